package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * A widget provider with the cells its minimum size takes on the current grid.
 */
public class LauncherAppWidgetProviderInfo {
    public final AppWidgetProviderInfo info;
    public int spanX;
    public int spanY;

    private LauncherAppWidgetProviderInfo(AppWidgetProviderInfo info, int spanX, int spanY) {
        this.info = info;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /** Throws NullPointerException for a null provider (an id that is not bound). */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context, AppWidgetProviderInfo info) {
        DeviceProfile profile = LauncherRuntime.getInstance().getDeviceProfile(context);
        return new LauncherAppWidgetProviderInfo(info, profile.spanForSize(info.minWidth, true),
                profile.spanForSize(info.minHeight, false));
    }
}
