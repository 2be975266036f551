package com.evrarel.dolauncher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.evrarel.anolelauncher.R;

/**
 * The clock widget. The launcher draws it itself from widget_clock on its first screen; other
 * hosts get the same layout through RemoteViews.
 */
public class DefaultWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, new RemoteViews(context.getPackageName(), R.layout.widget_clock));
    }
}
