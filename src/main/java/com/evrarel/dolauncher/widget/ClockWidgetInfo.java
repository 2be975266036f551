/*
 * Describes a clock widget to the launcher's custom widget interface: a fixed label, preview and
 * layout resources, a vertical span of one cell, and a horizontal span taken from the live grid.
 */
package com.evrarel.dolauncher.widget;

import android.graphics.Point;

import com.android.launcher3.Launcher;
import com.android.launcher3.CustomAppWidget;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.util.LauncherUtils;

public class ClockWidgetInfo implements CustomAppWidget {

    /**
     * Held only so getSpanX() can read the grid that is currently in use.
     */
    Launcher launcher;

    public ClockWidgetInfo(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public String getLabel() {
        return "flashClockWidget";
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.ic_clock_preview;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.widget_clock;
    }

    /**
     * Looks up the current grid on every call rather than caching it, so the default width follows
     * grid changes; if loadCurrentGrid returns a Point with x = 5, the widget spans 5 cells.
     */
    @Override
    public int getSpanX() {
        Point grid = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        return grid.x;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getResizeMode() {
        return 3;
    }

    public String getTagName() {
        return LauncherUtils.getTagName();
    }

    /**
     * Returns the plain class name, ClockWidgetInfo, without the package.
     */
    public String getWidgetClassName() {
        return ClockWidgetInfo.class.getSimpleName();
    }
}
