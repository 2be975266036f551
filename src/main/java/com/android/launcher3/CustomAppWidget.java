package com.android.launcher3;

/**
 * A widget of the launcher's own that it draws from a layout, without an app widget host.
 */
public interface CustomAppWidget {
    String getLabel();

    int getPreviewImage();

    int getIcon();

    int getWidgetLayout();

    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();

    /** AppWidgetProviderInfo's RESIZE_ flags. */
    int getResizeMode();
}
