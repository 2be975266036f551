package com.evrarel.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The frame's static helpers: log text, sizes and decode options.
 */
public class AppUtils {

    /** The folder, under the app's cache dir, that cached images go to. */
    public static final String cacheDir = "images";

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String formatLogMessage(Object... objs) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(obj);
        }
        return sb.toString();
    }

    public static void logRequest(String url, String query) {
        DebugLog.debug("request:", url, query);
    }

    public static void logResponse(String response) {
        DebugLog.debug("response:", response);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static BitmapFactory.Options newDecodeOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opts;
    }

    public static Point getScreenSize(WindowManager wm) {
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
