package com.evrarel.dolauncher.model;

import android.content.Context;

import com.evrarel.dolauncher.util.DisplayUtils;

/**
 * The screen size of the application's display, read at each call so that a rotation shows.
 */
public class ScreenInfo {

    private final Context context;

    public ScreenInfo(Context context) {
        this.context = context;
    }

    public int getScreenWidth() {
        return DisplayUtils.getScreenWidth(context);
    }

    public int getScreenHeight() {
        return DisplayUtils.getScreenHeight(context);
    }
}
