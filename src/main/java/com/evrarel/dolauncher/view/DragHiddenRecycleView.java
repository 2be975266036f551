/*
 * RecyclerView that implements the p interface with fixed answers: h and c_ return true, k and i
 * return false, and the a and j callbacks do nothing. Its icon scale factor is the ratio of two
 * values from the Launcher's device profile, which requires the view's Context to be a Launcher.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.m;
import com.android.launcher3.p;
import com.android.launcher3.q;

public class DragHiddenRecycleView extends RecyclerView implements p {

    private Launcher launcher;

    public DragHiddenRecycleView(Context context) {
        super(context);
    }

    public DragHiddenRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragHiddenRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean c_() {
        return true;
    }

    @Override
    public void a(View dragView, q.a options, boolean success, boolean showcase) {

    }

    @Override
    public void j() {

    }

    @Override
    public boolean i() {
        return false;
    }

    /**
     * Casting before dividing keeps the fraction, so 3/4 gives 0.75, not 0.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        if (launcher == null) {
            // The Launcher is cached from the context on first use. The cast throws
            // ClassCastException if the view lives in any other kind of context.
            launcher = (Launcher) getContext();
        }
        // The profile is read on every call, so later profile changes are picked up.
        m profile = launcher.getDeviceProfile();
        // Float division gives, for example, C = 72 and m = 48 a result of 1.5. An m of 0 yields
        // Infinity or NaN instead of throwing.
        return (float)profile.C/profile.m;
    }
}
