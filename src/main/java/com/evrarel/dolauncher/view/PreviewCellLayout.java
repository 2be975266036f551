/*
 * Non-interactive cell grid for previews. It sizes itself from the grid point held by
 * ScreenLayoutHelper instead of the point passed in, refuses drops and swallows every touch, so
 * its children never get input.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.launcher3.CellLayout;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

public class PreviewCellLayout extends CellLayout {
    public PreviewCellLayout(Context context) {
        this(context, null);
    }

    public PreviewCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setGridSize(Point point, Context context) {
        // The caller's point is ignored here and in updateCellSize, so the grid and cell size
        // always follow the helper's current grid point.
        Point layout = ScreenLayoutHelper.getInstance().getGridPoint();
        super.setGridSize(layout, context);
    }

    @Override
    public void updateCellSize(Point point, Context context) {
        Point layout = ScreenLayoutHelper.getInstance().getGridPoint();
        super.updateCellSize(layout, context);
    }

    @Override
    public boolean acceptsDrops() {
        return false;
    }

    /**
     * Intercepting every event and then consuming it in onTouchEvent keeps the preview from
     * reacting to taps or drags.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
