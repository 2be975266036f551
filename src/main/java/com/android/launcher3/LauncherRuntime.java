package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;

/**
 * The launcher's state for the whole process: its model, icons, device profile and item ids.
 * setApplicationContext must come first, from the Application.
 */
public class LauncherRuntime {
    private static Context appContext;
    private static LauncherRuntime instance;

    private final IconCache iconCache;
    private final LauncherModel model;
    private final ScreenState screenState;
    private final AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegate();
    private DeviceProfile deviceProfile;
    private long maxItemId = -1;

    /**
     * The workspace screens as the favorites' screen ids need them. advance(id) makes sure the
     * screen exists in workspaceScreens, after the others; with reset, the table is first
     * emptied so the given screen starts a new order.
     */
    public static class ScreenState {
        private final Context context;

        ScreenState(Context context) {
            this.context = context;
        }

        public void advance(long screenId) {
            advance(screenId, false);
        }

        public synchronized void advance(long screenId, boolean reset) {
            if (reset) {
                context.getContentResolver().delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
            }
            if (LauncherModel.loadWorkspaceScreensDb(context).contains(screenId)) {
                return;
            }
            Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                    new String[]{"MAX(" + LauncherSettings.WorkspaceScreens.SCREEN_RANK + ")"}, null, null, null);
            int rank = 0;
            if (c != null) {
                if (c.moveToFirst() && !c.isNull(0)) {
                    rank = c.getInt(0) + 1;
                }
                c.close();
            }
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.WorkspaceScreens._ID, screenId);
            values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, rank);
            context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
        }
    }

    /** Completes actions started from accessibility: a click on a drop target confirms it. */
    public static class AccessibilityDelegate {
        public void handleAccessibleDrop(View target, ItemInfo item, String confirmation) {
            if (confirmation != null) {
                target.announceForAccessibility(confirmation);
            }
        }
    }

    /** The runtime belongs to the Application: a new one starts a new runtime. */
    public static synchronized void setApplicationContext(Context context) {
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            instance = null;
        }
    }

    public static synchronized LauncherRuntime getInstance() {
        if (instance == null) {
            instance = new LauncherRuntime();
        }
        return instance;
    }

    private LauncherRuntime() {
        if (appContext == null) {
            throw new IllegalStateException("LauncherRuntime used before setApplicationContext");
        }
        iconCache = new IconCache(appContext);
        model = new LauncherModel(appContext, iconCache);
        screenState = new ScreenState(appContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        appContext.registerReceiver(model, filter);
    }

    /** Stops listening for package changes; the process is ending. */
    public void onTerminate() {
        appContext.unregisterReceiver(model);
    }

    public Context getContext() {
        return appContext;
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public ScreenState getScreenState() {
        return screenState;
    }

    public AccessibilityDelegate getAccessibilityDelegate() {
        return accessibilityDelegate;
    }

    public synchronized DeviceProfile getDeviceProfile(Context context) {
        if (deviceProfile == null) {
            deviceProfile = new DeviceProfile(context);
        }
        return deviceProfile;
    }

    /** A new id for a favorites row, above every id the table holds. */
    public synchronized long newItemId() {
        if (maxItemId < 0) {
            maxItemId = 0;
            Cursor c = appContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                    new String[]{"MAX(" + LauncherSettings.Favorites._ID + ")"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    maxItemId = c.getLong(0);
                }
                c.close();
            }
        }
        return ++maxItemId;
    }

    synchronized void updateMaxItemId(long id) {
        if (maxItemId >= 0 && id > maxItemId) {
            maxItemId = id;
        }
    }

    /** The table's ids may have changed under us (restore, guest mode): count again. */
    synchronized void resetMaxItemId() {
        maxItemId = -1;
    }
}
