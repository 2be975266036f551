/*
 * Cell layout for the all-apps pages that takes its grid size from the shared ScreenLayoutHelper
 * instead of the requested size whenever it is hosted by a Launcher, and refuses all drops. Both
 * sizing overrides follow the same rule, so grid dimensions and cell size are computed from the
 * same source.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

public class AllAppsCellLayout extends CellLayout
{
    public AllAppsCellLayout(Context context) {
        this(context, (AttributeSet) null);
    }
    public AllAppsCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AllAppsCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void setGridSize(Point targetXY, Context context) {
        // With a Launcher context targetXY is ignored and computeNextGrid decides the size; any
        // other context keeps the caller's requested size.
        if(context instanceof Launcher) {
            Launcher launcher = (Launcher)context;
            Point dimens = ScreenLayoutHelper.getInstance().computeNextGrid(launcher);
            super.setGridSize(dimens, launcher);
        } else{
            super.setGridSize(targetXY, context);

        }
    }

    @Override
    public void updateCellSize(Point targetXY, Context context) {
        if(context instanceof Launcher) {
            Launcher launcher = (Launcher)context;
            Point dimens = ScreenLayoutHelper.getInstance().computeNextGrid(launcher);
            super.updateCellSize(dimens, launcher);
        } else {
            super.updateCellSize(targetXY, context);
        }
    }

    /**
     * Returning false keeps dragged items from landing in the all-apps grid.
     */
    @Override
    public boolean acceptsDrops() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
