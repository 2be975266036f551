package com.evrarel.dolauncher.clone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Another launcher on the device: a package the PackageManager knows, whose provider, guarded by
 * a permission, serves its favorites and workspaceScreens.
 */
public class OtherLauncherProvider extends ContentProvider {
    /**
     * Order must match the Object[] built in add, since MatrixCursor.addRow needs one value per
     * column.
     */
    private static final String[] COLUMNS = {"_id", "title", "intent", "container", "screen", "cellX", "cellY",
            "spanX", "spanY", "itemType", "appWidgetId"};
    private final ArrayList<Object[]> favorites = new ArrayList<>();
    /**
     * Desktop screen ids in order of first use; a screen's index here is the screenRank that query
     * reports.
     */
    private final ArrayList<Long> screens = new ArrayList<>();

    public static OtherLauncherProvider install(String packageName, String label, String authority, String permission) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        ProviderInfo info = new ProviderInfo();
        info.name = OtherLauncherProvider.class.getName();
        info.packageName = packageName;
        info.authority = authority;
        info.readPermission = permission;
        info.applicationInfo = pi.applicationInfo;
        pi.providers = new ProviderInfo[]{info};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        // The package is installed first so the provider's package is known; create(info) gives
        // the provider this authority and read permission.
        return Robolectric.buildContentProvider(OtherLauncherProvider.class).create(info).get();
    }

    /** A row: an app (the package's Main activity) or, for a null package, a folder. */
    public OtherLauncherProvider add(long id, String packageName, long container, int screen, int cellX, int cellY) {
        // A null package makes a folder row: no intent, the title "Tools" and itemType 2. An app
        // gets itemType 0. For example, add(5, "com.x", -100, 0, 1, 2) gives an intent for
        // com.x/com.x.Main at cell 1,2 with a 1x1 span and appWidgetId -1.
        String intent = packageName == null ? null : new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(packageName, packageName + ".Main")).toUri(0);
        favorites.add(new Object[]{id, packageName == null ? "Tools" : packageName, intent, container, screen, cellX,
                cellY, 1, 1, packageName == null ? 2 : 0, -1});
        // Only rows in container -100 record a screen, and repeats are skipped. Adding items on
        // screen 3, then 1, then 3 gives 3 rank 0 and 1 rank 1.
        if (container == -100 && !screens.contains((long) screen)) {
            screens.add((long) screen);
        }
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the last path segment is checked; projection, selection and sort order are ignored
        // for both answers.
        if ("workspaceScreens".equals(uri.getLastPathSegment())) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "screenRank"});
            for (int i = 0; i < screens.size(); i++) {
                c.addRow(new Object[]{screens.get(i), i});
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(COLUMNS);
        for (Object[] row : favorites) {
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
