package app.sheet2;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Edge geometry for a sheet anchored on the left. Offsets grow rightward from a negative hidden
 * position.
 */
public final class LeftEdgeHelper extends SheetEdgeHelper {
    public final SideSheetBehavior<? extends View> behavior;

    public LeftEdgeHelper(SideSheetBehavior<? extends View> behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int getEdgeIndex() {
        return 1;
    }

    @Override
    public final int getEdgeMargin(ViewGroup.MarginLayoutParams params) {
        return params.leftMargin;
    }

    @Override
    public final int getParentEdge(CoordinatorLayout parent) {
        return parent.getLeft();
    }

    @Override
    public final <V extends View> int getViewOffset(V child) {
        // This measures the child's right edge, not its left, shifted by behavior.o.
        return child.getRight() + this.behavior.o;
    }

    @Override
    public final boolean isFlingExpanding(float velocityX) {
        // A positive (rightward) velocity opens a left sheet.
        return velocityX > 0.0f;
    }

    @Override
    public final boolean isPastHalfway(View child) {
        // With l=400, o=16 and n=0 the expanded offset is 16 and the hidden offset is -416, so the
        // threshold is (16 + 416) / 2 = 216.
        return child.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
    }

    @Override
    public final void applyOffset(ViewGroup.MarginLayoutParams params, int innerEdge, int outerEdge) {
        if (innerEdge <= this.behavior.m) {
            params.leftMargin = outerEdge;
        }
    }

    @Override
    public final boolean isHorizontalFling(float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            float speed = Math.abs(velocityX);
            this.behavior.getClass();
            // fixed minimum fling speed
            if (speed > 500) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isDraggedPastThreshold(View child, float velocity) {
        return Math.abs((velocity * this.behavior.k) + ((float) child.getLeft())) > 0.5f;
    }

    @Override
    public final int getOuterMargin() {
        return this.behavior.o;
    }

    @Override
    public final int getHiddenOffset() {
        SideSheetBehavior<? extends View> sideSheetBehavior = this.behavior;
        // The hidden position lies fully past the left edge, for example -400 - 16 = -416.
        return (-sideSheetBehavior.l) - sideSheetBehavior.o;
    }

    @Override
    public final int getExpandedOffset() {
        SideSheetBehavior<? extends View> sideSheetBehavior = this.behavior;
        // Clamped at 0, so the expanded offset is never negative.
        return Math.max(0, sideSheetBehavior.n + sideSheetBehavior.o);
    }

    @Override
    public final int getCollapsedOffset() {
        return -this.behavior.l;
    }

    @Override
    public final float toFraction(int innerEdge) {
        float hiddenOffset = getHiddenOffset();
        // Linear map from hidden (0) to expanded (1). With -416..16, an edge at -200 gives 216 /
        // 432 = 0.5.
        return (((float) innerEdge) - hiddenOffset) / (((float) getExpandedOffset()) - hiddenOffset);
    }
}
