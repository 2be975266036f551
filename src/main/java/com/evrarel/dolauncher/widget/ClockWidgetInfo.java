package com.evrarel.dolauncher.widget;

import android.graphics.Point;

import com.android.launcher3.Launcher;
import com.android.launcher3.j;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.util.LauncherUtils;

public class ClockWidgetInfo implements j {

    /**
     * Held only so e() can read the grid that is currently in use.
     */
    Launcher launcher;

    public ClockWidgetInfo(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public String a() {
        return "flashClockWidget";
    }

    @Override
    public int b() {
        return R.drawable.ic_clock_preview;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int d() {
        return R.layout.widget_clock;
    }

    /**
     * The grid is loaded on every call, so the result follows grid changes made after
     * construction.
     */
    @Override
    public int e() {
        Point grid = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        return grid.x;
    }

    @Override
    public int f() {
        return 1;
    }

    @Override
    public int g() {
        return 1;
    }

    @Override
    public int h() {
        return 1;
    }

    @Override
    public int i() {
        return 3;
    }

    public String getTagName() {
        return LauncherUtils.getTagName();
    }

    /**
     * Renaming this class changes the returned name.
     */
    public String getWidgetClassName() {
        return ClockWidgetInfo.class.getSimpleName();
    }
}
