/*
 * Static helpers for the frame: joining values into log text, unit and screen-size sums, bitmap
 * decode options, reads and writes of the default SharedPreferences, toasts posted to the main
 * thread, soft-keyboard calls, an XOR-and-Base64 text encoder, and intents for other apps. Each
 * intent helper goes through startActivitySafely, so a missing handler yields false instead of an
 * exception. No state is kept between calls beyond the constants read when the class loads.
 */
package com.evrarel.frame.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evrarel.frame.ActionBarHost;
import com.evrarel.widget.LoadingDialog;

import java.nio.charset.StandardCharsets;

/**
 * The frame's static helpers: log text, sizes, decode options, the default preferences, toasts,
 * the soft keyboard, loading dialogs and starting other apps.
 */
public class AppUtils {

    /**
     * Read once when the class loads, like STORAGE_ROOT below.
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /** The root of the shared external storage. */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The folder, under the app's cache dir, that cached images go to. */
    public static final String cacheDir = "images";

    /**
     * Joins the values with no separator; a null part appends "null", so concat("id=", null) gives
     * "id=null".
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Puts one space between values and none at the ends: formatLogMessage("a", 2, null) gives "a
     * 2 null".
     */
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

    /**
     * Both log helpers put a fixed label first and pass the rest to DebugLog.debug.
     */
    public static void logRequest(String url, String query) {
        DebugLog.debug("request:", url, query);
    }

    public static void logResponse(String response) {
        DebugLog.debug("response:", response);
    }

    /**
     * Divides by the display density: 90 px at density 3.0 gives 30 dp.
     */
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
        // getRealSize gives the whole display, system bars included, rather than only the area
        // left to apps.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stores a Boolean, Integer, Long, Float or String; other types are refused. */
    public static void putValue(Context context, String name, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof String) {
            editor.putString(name, (String) value);
        } else {
            // A null value reaches here too, since instanceof is false for null, so the message
            // ends in "null" and nothing is committed.
            throw new IllegalArgumentException(concat("unsupported preference value: ", value));
        }
        // commit() writes synchronously on the calling thread; its success flag is ignored.
        editor.commit();
    }

    /**
     * Each getter returns defValue when the key is absent; a key stored as another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getStringValue(Context context, String name, String defValue) {
        return getPrefs(context).getString(name, defValue);
    }

    public static boolean getBooleanValue(Context context, String name, boolean defValue) {
        return getPrefs(context).getBoolean(name, defValue);
    }

    public static int getIntPref(Context context, String name, int defValue) {
        return getPrefs(context).getInt(name, defValue);
    }

    public static float getFloatPref(Context context, String name, float defValue) {
        return getPrefs(context).getFloat(name, defValue);
    }

    public static void debugLog(Object... objs) {
        DebugLog.debug(objs);
    }

    /** Safe from any thread: the toast is posted to the main thread. */
    public static void showToast(final Context context, final CharSequence text) {
        // Posting to the main looper lets worker threads call this, and the application context
        // keeps the toast from holding an activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        // getText keeps any styling in the resource string.
        showToast(context, context.getText(resId));
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so it has an effect only while the view is
        // attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty text is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * XORs the UTF-8 bytes of content with those of key, repeated, and returns them in Base64.
     */
    public static String encode(String content, String key) {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        byte[] mask = key.getBytes(StandardCharsets.UTF_8);
        // The key repeats by index: with a 3-byte key, byte 4 is XORed with key byte 1. An empty
        // key leaves the bytes unchanged, so the result is plain Base64 of content; XORing again
        // with the same key restores the bytes.
        for (int i = 0; i < data.length && mask.length > 0; i++) {
            data[i] ^= mask[i % mask.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Returns false, instead of throwing, when no activity can handle the intent. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any exception, not only ActivityNotFoundException, is logged and turned into false.
            DebugLog.error(e.getMessage());
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        return startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openAppStorePage(Context context, String packageName) {
        // The market: scheme needs an installed store app; with none, openUrl returns false.
        return openUrl(context, concat("market://details?id=", packageName));
    }

    /** Opens the mail composer, addressed to address when one is given. */
    public static boolean sendEmail(Context context, String address) {
        // A null address gives a bare "mailto:", with no recipient filled in.
        return startActivitySafely(context, new Intent(Intent.ACTION_SENDTO,
                Uri.parse(concat("mailto:", address == null ? "" : address))));
    }

    /** Offers the text, and the image when one is given, to the apps that can send them. */
    public static void shareContent(Context context, String title, String message, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        if (image != null) {
            // insertImage stores the bitmap in the shared media store and returns its Uri text, or
            // null on failure; the share then falls back to text only.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, title, message);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                intent.setType("image/*");
            }
        }
        // The result is not reported to the caller; a failure is only logged by
        // startActivitySafely.
        startActivitySafely(context, Intent.createChooser(intent, title));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Only a null receiver is skipped; unregistering one that was never registered still
        // throws IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /** The host's bar is busy once it is gone or going: nothing new is started on it. */
    public static boolean isActionBarBusy(ActionBarHost host) {
        return host == null || host.isFinishing();
    }

    public static LoadingDialog createLoadingDialog(Context context, CharSequence message,
                                                    DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        // This method does not call show(); the caller does.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static void dismissLoadingDialog(LoadingDialog dialog) {
        // Null or already hidden dialogs are skipped, so this can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
