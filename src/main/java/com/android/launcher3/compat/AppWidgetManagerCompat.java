/*
 * Wraps the system AppWidgetManager to read the provider info of a bound widget id; each
 * getInstance call builds a new wrapper on the application context.
 */
package com.android.launcher3.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Looks up the providers of bound app widgets.
 */
public class AppWidgetManagerCompat {
    private final AppWidgetManager appWidgetManager;

    private AppWidgetManagerCompat(Context context) {
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    public static AppWidgetManagerCompat getInstance(Context context) {
        return new AppWidgetManagerCompat(context.getApplicationContext());
    }

    /**
     * Null when no provider is bound to the id.
     */
    public AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return appWidgetManager.getAppWidgetInfo(appWidgetId);
    }
}
