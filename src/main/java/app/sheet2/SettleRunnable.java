package app.sheet2;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runnable that later settles the side sheet to targetState.
 */
public final class SettleRunnable implements Runnable {
    public final SideSheetBehavior behavior;
    public final int targetState;

    public SettleRunnable(SideSheetBehavior behavior, int targetState) {
        this.behavior = behavior;
        this.targetState = targetState;
    }

    @Override
    public final void run() {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        // Does nothing if the view is gone by the time this runs.
        View view = (View) sideSheetBehavior.p.get();
        if (view != null) {
            sideSheetBehavior.u(view, this.targetState, false);
        }
    }
}
