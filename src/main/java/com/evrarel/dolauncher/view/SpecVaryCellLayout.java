/*
 * CellLayout variant that takes every touch itself: onInterceptTouchEvent and onTouchEvent both
 * return true, so touches never reach its children. Its a and b overrides ignore the Point passed
 * in and forward LayoutHelper's grid size to the superclass instead. d returns false, and onDraw
 * adds nothing to CellLayout's drawing.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.launcher3.CellLayout;
import com.evrarel.dolauncher.helper.LayoutHelper;

public class SpecVaryCellLayout extends CellLayout {


    public SpecVaryCellLayout(Context context) {
        super(context);
    }

    public SpecVaryCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecVaryCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void a(Point size) {
        // The grid size is read on each call, so a change in LayoutHelper takes effect the next
        // time a or b runs.
        super.a(LayoutHelper.getInstance().getGridSize());
    }

    @Override
    public void b(Point size) {
        super.b(LayoutHelper.getInstance().getGridSize());
    }

    @Override
    public boolean d() {
        return false;
    }
}
