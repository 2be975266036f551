/*
 * Loads the launchable activities and the home screen's rows on one background handler thread and
 * posts the results to the main thread, where the registered Callbacks receive them. The static
 * itemsById map holds the rows of the last load plus every later write or delete made through the
 * static helpers, and each access here locks it. As a package BroadcastReceiver it reloads the app
 * list and reports packages that were fully removed. flushPendingChanges lets a caller wait for
 * queued loader work, which reloadAll does before it empties both tables.
 */
package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.android.launcher3.compat.LauncherActivityInfoCompat;
import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.util.LongArrayMap;
import com.evrarel.dolauncher.dao.PrivacyFavoritesDao;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * Loads the launchable apps and the home screen's items, and binds them to the Launcher. The
 * loading runs on the loader thread; the binding on the main thread. Writes to launcher.db go
 * straight through the provider, from the calling thread.
 */
public class LauncherModel extends BroadcastReceiver {
    /** What the model binds to: the Launcher. */
    public interface Callbacks {
        void bindScreens(ArrayList<Long> screenIds);

        void bindItems(ArrayList<ItemInfo> items);

        void bindAllApplications(ArrayList<AppInfo> apps);

        void finishBindingItems();

        void bindPackagesRemoved(ArrayList<String> packageNames, UserHandleCompat user);
    }

    /**
     * A single loader thread for the whole process, since the field is static; work posted to it
     * runs one task at a time in posting order.
     */
    private static final HandlerThread workerThread = new HandlerThread("launcher-loader", Process.THREAD_PRIORITY_BACKGROUND);
    private static final Handler worker;

    static {
        // getLooper returns null for a thread that has not been started, so start must come before
        // the Handler is built.
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    private final Context context;
    private final IconCache iconCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the model does not keep a destroyed Launcher alive; getCallbacks returns null
     * before initialize and after the Launcher is collected, and each bind step checks for that.
     */
    private WeakReference<Callbacks> callbacks;

    /**
     * Guarded by its own monitor: loadAllApps replaces the contents on the loader thread while
     * getAllApps copies them from any thread.
     */
    private final ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Both flags are volatile because they are written on the loader or main thread and read from
     * others; allAppsLoaded is set after the first load and is never cleared here.
     */
    private volatile boolean allAppsLoaded;
    private volatile boolean workspaceLoaded;
    /** The items of the last load, by id. */
    static final LongArrayMap<ItemInfo> itemsById = new LongArrayMap<>();

    LauncherModel(Context context, IconCache iconCache) {
        this.context = context;
        this.iconCache = iconCache;
    }

    public static Looper getWorkerLooper() {
        return workerThread.getLooper();
    }

    /**
     * Should come before startLoader; if no Callbacks is registered when the load finishes, the
     * binding is skipped but workspaceLoaded still becomes true.
     */
    public void initialize(Callbacks callbacks) {
        this.callbacks = new WeakReference<>(callbacks);
    }

    private Callbacks getCallbacks() {
        return callbacks == null ? null : callbacks.get();
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    /** The launchable apps, once loaded; a copy. */
    public ArrayList<AppInfo> getAllApps() {
        // Copying under the lock lets the caller iterate while a reload clears and refills the
        // list.
        synchronized (allApps) {
            return new ArrayList<>(allApps);
        }
    }

    public boolean isAllAppsLoaded() {
        return allAppsLoaded;
    }

    public boolean isWorkspaceLoaded() {
        return workspaceLoaded;
    }

    /** Loads apps and items on the loader thread and binds them. */
    public void startLoader() {
        // Cleared on the calling thread before posting, so isWorkspaceLoaded reads false until the
        // main thread has bound this load's result.
        workspaceLoaded = false;
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Apps are loaded before the workspace; both lists are built fresh for this load
                // and are not touched on this thread after they are posted.
                final ArrayList<AppInfo> apps = loadAllApps();
                final ArrayList<Long> screens = new ArrayList<>();
                final ArrayList<ItemInfo> items = new ArrayList<>();
                loadWorkspace(screens, items);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callbacks cb = getCallbacks();
                        if (cb != null) {
                            // The Launcher gets screens, then items, then apps, then the finish
                            // call, all in one main-thread task.
                            cb.bindScreens(screens);
                            cb.bindItems(items);
                            cb.bindAllApplications(apps);
                            cb.finishBindingItems();
                        }
                        workspaceLoaded = true;
                    }
                });
            }
        });
    }

    /**
     * Lists MAIN/LAUNCHER activities for the current user only; the AppInfo objects are built
     * outside the lock, so getAllApps keeps returning the previous list until the swap below.
     */
    private ArrayList<AppInfo> loadAllApps() {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserHandleCompat user = UserHandleCompat.myUserHandle();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            apps.add(new AppInfo(context, new LauncherActivityInfoCompat(pm, info, user), user, iconCache));
        }
        synchronized (allApps) {
            allApps.clear();
            allApps.addAll(apps);
        }
        allAppsLoaded = true;
        return apps;
    }

    /**
     * Screens start as the workspaceScreens ids in rank order; a desktop item whose screen is not
     * listed appends it after them, in the order rows are read (by _id).
     */
    private void loadWorkspace(ArrayList<Long> screens, ArrayList<ItemInfo> items) {
        screens.addAll(loadWorkspaceScreensDb(context));
        LongArrayMap<ItemInfo> loaded = new LongArrayMap<>();
        LongArrayMap<FolderInfo> folders = new LongArrayMap<>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<>();
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null,
                LauncherSettings.Favorites._ID);
        // With no cursor, items stay empty and itemsById keeps the previous load's entries.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ItemInfo item = itemFromCursor(c, userManager);
                if (item == null) {
                    continue;
                }
                loaded.put(item.id, item);
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                // A non-negative container is the _id of a folder row, so such rows are held back
                // as folder contents; a row in folder 12 goes to inFolders and waits for that
                // folder.
                if (item.container >= 0) {
                    inFolders.add((ShortcutInfo) item);
                } else {
                    items.add(item);
                    if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && !screens.contains(item.screenId)) {
                        screens.add(item.screenId);
                    }
                }
            }
        } finally {
            c.close();
        }
        // Attached only after all rows are read because a folder may have a larger _id than its
        // contents; contents whose folder row was not loaded are bound nowhere but still enter
        // itemsById.
        for (ShortcutInfo info : inFolders) {
            FolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.contents.add(info);
            }
        }
        // Reorders each folder's contents with Folder's comparator instead of the _id order they
        // were read in.
        for (int i = 0; i < folders.size(); i++) {
            Collections.sort(folders.valueAt(i).contents, Folder.ITEM_POS_COMPARATOR);
        }
        // The map is swapped in one locked step at the end, so other threads never see a
        // half-filled load.
        synchronized (itemsById) {
            itemsById.clear();
            for (int i = 0; i < loaded.size(); i++) {
                itemsById.put(loaded.keyAt(i), loaded.valueAt(i));
            }
        }
    }

    /** The item of a favorites row; null for an app that is no longer installed. */
    private ItemInfo itemFromCursor(Cursor c, UserManagerCompat userManager) {
        int itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE));
        ItemInfo item;
        switch (itemType) {
            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT: {
                ShortcutInfo info = new ShortcutInfo();
                info.itemType = itemType;
                try {
                    // A null or malformed intent column skips the row.
                    info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT)), 0);
                } catch (URISyntaxException | NullPointerException e) {
                    return null;
                }
                // Only shortcuts use their stored icon; a blob that fails to decode leaves the
                // bitmap null and falls through to the cache like an app.
                byte[] icon = c.getBlob(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON));
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && icon != null) {
                    info.iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                }
                if (info.iconBitmap == null) {
                    // An application whose intent no longer resolves is dropped; a shortcut
                    // without a stored icon keeps its row and takes the cache's icon.
                    if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                            && context.getPackageManager().resolveActivity(info.intent, 0) == null) {
                        return null;
                    }
                    info.iconBitmap = iconCache.getIcon(info.intent, UserHandleCompat.myUserHandle());
                }
                // Set from the installed package's system flag, so it follows the package, not the
                // row.
                info.flags = systemFlag(info.intent);
                item = info;
                break;
            }
            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                item = new FolderInfo();
                break;
            case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
            case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET: {
                // An absent or unparsable provider skips the row.
                String provider = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER));
                ComponentName name = provider == null ? null : ComponentName.unflattenFromString(provider);
                if (name == null) {
                    return null;
                }
                item = new LauncherAppWidgetInfo(c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)), name);
                // The constructor chose the type from the id; the stored type overrides that
                // choice.
                item.itemType = itemType;
                break;
            }
            // Rows of any other type are skipped.
            default:
                return null;
        }
        item.id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
        item.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE));
        item.container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER));
        item.screenId = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN));
        item.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
        item.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
        // Stored spans below 1 are read as 1, which also replaces the -1 spans a widget's
        // constructor sets; a SPANX of 0 becomes 1.
        item.spanX = Math.max(1, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX)));
        item.spanY = Math.max(1, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY)));
        item.rank = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK));
        // A profile serial number that matches no user falls back to the current user.
        UserHandleCompat user = userManager.getUserForSerialNumber(
                c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.PROFILE_ID)));
        item.user = user == null ? UserHandleCompat.myUserHandle() : user;
        return item;
    }

    private int systemFlag(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent without an explicit component never counts as a system app; neither does a
        // package that is not installed.
        if (component == null) {
            return 0;
        }
        try {
            int appFlags = context.getPackageManager().getApplicationInfo(component.getPackageName(), 0).flags;
            return (appFlags & ApplicationInfo.FLAG_SYSTEM) != 0 ? AppInfo.FLAG_SYSTEM : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ---- package changes

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without data there is no package name to act on.
        if (intent.getData() == null) {
            return;
        }
        final String packageName = intent.getData().getSchemeSpecificPart();
        // Only a removal that is not part of an update counts: an upgrade sends PACKAGE_REMOVED
        // with EXTRA_REPLACING true, so removed is false and just the app list reloads.
        final boolean removed = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Dropped from the icon cache before the reload so the new list builds fresh icons for the
        // package.
        iconCache.remove(packageName);
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Queued behind any load already on the loader thread, then posted to the main
                // thread.
                final ArrayList<AppInfo> apps = loadAllApps();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callbacks cb = getCallbacks();
                        if (cb == null) {
                            return;
                        }
                        // The removal is reported before the new app list is bound.
                        if (removed) {
                            ArrayList<String> packages = new ArrayList<>();
                            packages.add(packageName);
                            cb.bindPackagesRemoved(packages, UserHandleCompat.myUserHandle());
                        }
                        cb.bindAllApplications(apps);
                    }
                });
            }
        });
    }

    // ---- launcher.db

    /** The screen ids of workspaceScreens, in rank order. */
    public static ArrayList<Long> loadWorkspaceScreensDb(Context context) {
        // Returns an empty list when the provider gives no cursor.
        ArrayList<Long> screens = new ArrayList<>();
        Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK);
        if (c != null) {
            try {
                int idIndex = c.getColumnIndexOrThrow(LauncherSettings.WorkspaceScreens._ID);
                while (c.moveToNext()) {
                    screens.add(c.getLong(idIndex));
                }
            } finally {
                c.close();
            }
        }
        return screens;
    }

    /** Rewrites workspaceScreens with these screens, in this order. */
    public void updateWorkspaceScreenOrder(Context context, ArrayList<Long> screenIds) {
        ContentResolver cr = context.getContentResolver();
        // All rows are deleted and reinserted with rank equal to list position: [5, 2, 9] gives
        // ranks 0, 1 and 2.
        cr.delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
        for (int i = 0; i < screenIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.WorkspaceScreens._ID, screenIds.get(i));
            values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, i);
            cr.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
        }
    }

    /** Puts the item at this place and writes its whole row, with a new id for a new item. */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, long screenId,
                                               int cellX, int cellY) {
        // The place fields change in memory first, so the written row carries them.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        updateItemInDatabase(context, item);
    }

    /** Writes the item's whole row, with a new id for a new item. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        // Only a new item gets an id; because the provider replaces a row with the same _id, the
        // insert below both adds new items and updates existing ones.
        if (item.id == ItemInfo.NO_ID) {
            item.id = LauncherRuntime.getInstance().newItemId();
        }
        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        // Put after onAddToDatabase so the row always carries the item's id.
        values.put(LauncherSettings.Favorites._ID, item.id);
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // The map follows the write so later lookups such as deletePackageFromDatabase find the
        // item.
        synchronized (itemsById) {
            itemsById.put(item.id, item);
        }
    }

    /** An item about to be added must not stand in the model already. */
    public static void checkItemInfo(ItemInfo item) {
        synchronized (itemsById) {
            // Fails only when the id belongs to a different object; an unknown id or the same
            // object passes.
            if (item.id != ItemInfo.NO_ID && itemsById.get(item.id) != null && itemsById.get(item.id) != item) {
                throw new IllegalStateException("item id " + item.id + " is already in use");
            }
        }
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        // Removes only this row; a folder's contents need deleteFolderAndContentsFromDatabase.
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites._ID + "=?", new String[]{String.valueOf(item.id)});
        synchronized (itemsById) {
            itemsById.remove(item.id);
        }
    }

    public static void deleteFolderAndContentsFromDatabase(Context context, FolderInfo folder) {
        // One statement deletes the folder row and every row whose container is the folder's id,
        // while the map loses only the folder and the items listed in its contents.
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites._ID + "=? OR " + LauncherSettings.Favorites.CONTAINER + "=?",
                new String[]{String.valueOf(folder.id), String.valueOf(folder.id)});
        synchronized (itemsById) {
            itemsById.remove(folder.id);
            for (ShortcutInfo info : folder.contents) {
                itemsById.remove(info.id);
            }
        }
    }

    /** Deletes the rows of the package's apps for the user, wherever they are. */
    public static void deletePackageFromDatabase(Context context, String packageName, UserHandleCompat user) {
        // Matches come from the in-memory map, not the table, so rows never loaded or written here
        // are not found; they are collected first because deleteItemFromDatabase removes entries
        // from the map, which would skip items if done during this indexed loop.
        ArrayList<ItemInfo> removed = new ArrayList<>();
        synchronized (itemsById) {
            for (int i = 0; i < itemsById.size(); i++) {
                ItemInfo item = itemsById.valueAt(i);
                Intent intent = item.getIntent();
                // Items with no intent or no component never match.
                if (intent != null && intent.getComponent() != null && user.equals(item.user)
                        && packageName.equals(intent.getComponent().getPackageName())) {
                    removed.add(item);
                }
            }
        }
        for (ItemInfo item : removed) {
            deleteItemFromDatabase(context, item);
        }
    }

    /**
     * Hides the package's apps: their rows leave the home screen for privacy_favorites, from
     * which the Launcher puts them back when the package is restored.
     */
    public static void hidePackageFromDatabase(Context context, String packageName, UserHandleCompat user) {
        // Rows are copied to privacy_favorites, tagged with the package, before they are deleted;
        // this match checks the package only, while the deletion below also checks the user.
        for (ShortAndWidgetModel row : ScreenLayoutHelper.loadShortcutModels(context)) {
            try {
                Intent intent = row.intent == null ? null : Intent.parseUri(row.intent, 0);
                if (intent != null && intent.getComponent() != null
                        && packageName.equals(intent.getComponent().getPackageName())) {
                    row.specPackageName = packageName;
                    PrivacyFavoritesDao.insertShortAndWidget(row);
                }
            } catch (URISyntaxException e) {
                // Not an app's row.
            }
        }
        deletePackageFromDatabase(context, packageName, user);
    }

    /**
     * Empties launcher.db (favorites and screens) and the loaded items: the caller's rows that
     * follow become the whole home screen, which the Launcher shows on its next load.
     */
    public static void reloadAll(Context context) {
        // Waits for queued loader work first, so a load already running finishes before the tables
        // are emptied.
        flushPendingChanges(context);
        ContentResolver cr = context.getContentResolver();
        cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
        cr.delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
        synchronized (itemsById) {
            itemsById.clear();
        }
        // The next newItemId queries the table again; on the empty table it starts from 0 and
        // returns 1.
        LauncherRuntime.getInstance().resetMaxItemId();
    }

    /** Waits until the loader thread has finished what it was given. */
    public static void flushPendingChanges(Context context) {
        // On the loader thread itself the latch would never be counted down, so it returns at
        // once.
        if (Looper.myLooper() == workerThread.getLooper()) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // The posted task runs only after everything queued before it, so its countdown marks that
        // work as done.
        worker.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the thread's interrupt flag.
            Thread.currentThread().interrupt();
        }
    }
}
