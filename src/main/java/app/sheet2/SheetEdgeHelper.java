package app.sheet2;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Per-side geometry for a side sheet. The two subclasses mirror each other, so a change on one
 * side usually needs the matching change on the other.
 */
public abstract class SheetEdgeHelper {
    /**
     * Takes the inner and outer edge positions, and may leave the margin untouched.
     */
    public abstract void applyOffset(ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2);

    public abstract int getEdgeIndex();

    public abstract int getEdgeMargin(ViewGroup.MarginLayoutParams marginLayoutParams);

    public abstract int getExpandedOffset();

    public abstract int getHiddenOffset();

    public abstract int getOuterMargin();

    public abstract int getParentEdge(CoordinatorLayout coordinatorLayout);

    public abstract int getCollapsedOffset();

    public abstract <V extends View> int getViewOffset(V v);

    public abstract boolean isDraggedPastThreshold(View view, float f);

    public abstract boolean isFlingExpanding(float f);

    public abstract boolean isHorizontalFling(float f, float f2);

    public abstract boolean isPastHalfway(View view);

    public abstract float toFraction(int i);
}
