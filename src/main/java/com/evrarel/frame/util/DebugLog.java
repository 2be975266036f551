/*
 * Sends varargs log messages under one fixed tag, only when the build's debug flag is set,
 * formatting the arguments through AppUtils.formatLogMessage.
 */
package com.evrarel.frame.util;

import android.util.Log;

import com.evrarel.config.BuildConfig;

public class DebugLog {

    /**
     * Read once from BuildConfig.DEBUG, so release builds skip every call here.
     */
    public static final boolean debugEnabled = BuildConfig.DEBUG;

    public static void verbose(final Object... objs) {
        // A null array returns without logging.
        if (!debugEnabled || objs == null) {
            return;
        }
        Log.v("DoLauncher", AppUtils.formatLogMessage(objs));
    }

    public static void info(final Object... objs) {
        if (!debugEnabled || objs == null) {
            return;
        }
        Log.i("DoLauncher", AppUtils.formatLogMessage(objs));
    }

    public static void debug(final Object... objs) {

        if (!debugEnabled || objs == null) {
            return;
        }

        Log.d("DoLauncher", AppUtils.formatLogMessage(objs));
    }

    public static void error(final Object... objs) {
        if (!debugEnabled || objs == null) {
            return;
        }
        Log.e("DoLauncher", AppUtils.formatLogMessage(objs));
    }

}
