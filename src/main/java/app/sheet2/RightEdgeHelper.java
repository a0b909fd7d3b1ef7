package app.sheet2;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Edge geometry for a sheet anchored on the right. The hidden offset is behavior.m, and offsets
 * shrink as the sheet opens.
 */
public final class RightEdgeHelper extends SheetEdgeHelper {
    public final SideSheetBehavior<? extends View> behavior;

    public RightEdgeHelper(SideSheetBehavior<? extends View> behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int getEdgeIndex() {
        return 0;
    }

    @Override
    public final int getEdgeMargin(ViewGroup.MarginLayoutParams params) {
        return params.rightMargin;
    }

    @Override
    public final int getParentEdge(CoordinatorLayout parent) {
        return parent.getRight();
    }

    @Override
    public final <V extends View> int getViewOffset(V child) {
        // This measures the child's left edge minus behavior.o.
        return child.getLeft() - this.behavior.o;
    }

    @Override
    public final boolean isFlingExpanding(float velocityX) {
        // A negative (leftward) velocity opens a right sheet.
        return velocityX < 0.0f;
    }

    @Override
    public final boolean isPastHalfway(View child) {
        SideSheetBehavior<? extends View> sideSheetBehavior = this.behavior;
        // Compares the left edge with the midpoint of m and the expanded offset. For example,
        // m=1080 with an expanded offset of 664 gives 872.
        return child.getLeft() > (sideSheetBehavior.m + getExpandedOffset()) / 2;
    }

    @Override
    public final void applyOffset(ViewGroup.MarginLayoutParams params, int innerEdge, int outerEdge) {
        SideSheetBehavior<? extends View> sideSheetBehavior = this.behavior;
        if (innerEdge <= sideSheetBehavior.m) {
            // The right margin tracks the distance from innerEdge to m. Edges beyond m leave the
            // margin unchanged.
            params.rightMargin = sideSheetBehavior.m - innerEdge;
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
        return Math.abs((velocity * this.behavior.k) + ((float) child.getRight())) > 0.5f;
    }

    @Override
    public final int getOuterMargin() {
        return this.behavior.m;
    }

    @Override
    public final int getHiddenOffset() {
        return this.behavior.m;
    }

    @Override
    public final int getExpandedOffset() {
        SideSheetBehavior<? extends View> sideSheetBehavior = this.behavior;
        // With m=1080, l=400 and o=16 this gives 664. The clamp keeps it at 0 or above when m is
        // small.
        return Math.max(0, sideSheetBehavior.m - sideSheetBehavior.l - sideSheetBehavior.o);
    }

    @Override
    public final int getCollapsedOffset() {
        // On this side the collapsed and expanded offsets are the same value.
        return getExpandedOffset();
    }

    @Override
    public final float toFraction(int innerEdge) {
        float outerMargin = (float) this.behavior.m;
        // Hidden maps to 0 and expanded to 1. With m=1080 and an expanded offset of 664, an edge
        // at 872 gives 0.5.
        return (outerMargin - ((float) innerEdge)) / (outerMargin - ((float) getExpandedOffset()));
    }
}
