/*
 * LinearLayout that records the latest down or move touch position in its own coordinates and
 * exposes it through getLastTouchPoint. After recording, it still passes the event on to
 * LinearLayout's normal touch handling. It implements the p interface with constant answers: every
 * boolean method returns false, the a and j callbacks are empty, and the icon scale factor is 1.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.p;
import com.android.launcher3.q;

public class DragShortcutLayout extends LinearLayout implements p {

    /**
     * One Point instance is reused, and getLastTouchPoint returns that same object. Callers
     * therefore see later updates, and any change they make to it alters the stored value.
     * Coordinates are cut to int, so an x of 12.8 is stored as 12.
     */
    private final Point mLastTouchPoint = new Point();

    public DragShortcutLayout(Context context) {
        super(context);
    }

    public DragShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragShortcutLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public Point getLastTouchPoint() {
        return mLastTouchPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared without masking, so only these exact codes update the point. Up
        // and cancel events leave the last recorded value in place.
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mLastTouchPoint.set((int) event.getX(), (int) event.getY());
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean c_() {
        return false;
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

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1.0f;
    }
}
