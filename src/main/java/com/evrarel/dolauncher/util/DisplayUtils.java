package com.evrarel.dolauncher.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, unit conversions and small view-state helpers.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The height of the navigation bar: the part of the real display that applications can't use.
     * 0 when the device has no on-screen bar.
     */
    public static int getBottomInset(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }

    /**
     * The shorter side of the screen in dp: below 360 a device is small, below 600 medium, else
     * large.
     */
    private static float getSmallestWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }

    public static boolean isSmallDevice(Context context) {
        return getSmallestWidthDp(context) < 360;
    }

    public static boolean isMediumDevice(Context context) {
        float width = getSmallestWidthDp(context);
        return width >= 360 && width < 600;
    }

    public static boolean isLargeDevice(Context context) {
        return getSmallestWidthDp(context) >= 600;
    }

    /**
     * Lets the window draw under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Makes the view's visibility follow the alpha just set on it: shown while any alpha is left,
     * hidden at 0. A view that fades in (fadeIn) is shown from its first frame.
     */
    public static void applyAlpha(View view, boolean fadeIn) {
        view.setVisibility(fadeIn || view.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A hardware layer keeps alpha animations cheap; without it the view draws normally.
     */
    public static void setHardwareLayer(View view, boolean enabled) {
        view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    public static void setViewClickable(View view, boolean clickable) {
        view.setClickable(clickable);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
