package com.android.launcher3;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;

import com.evrarel.dolauncher.model.ColorModel;

/**
 * A widget on the desktop. appWidgetId is the host's id, or NO_WIDGET_ID (-100) for a widget of
 * this app's own, such as the clock, which the launcher draws from its layout.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public static final int NO_WIDGET_ID = -100;

    public int appWidgetId;
    public ComponentName providerName;
    public AppWidgetHostView hostView;
    public ColorModel colorModel;

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        itemType = appWidgetId == NO_WIDGET_ID ? LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                : LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        spanX = -1;
        spanY = -1;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
        values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
    }
}
