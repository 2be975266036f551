/*
 * Holds a launchable item's intent, icon bitmap, flags and colour model. It is built empty as a
 * shortcut, from an AppInfo as an application item, or as a copy of another ShortcutInfo. When
 * saved, only shortcut-type items add their bitmap to the row.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evrarel.dolauncher.model.ColorModel;

/**
 * An icon on the desktop, in the hotseat or in a folder that starts an intent. flags is 1 for
 * a system app's icon, which can't be uninstalled.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public Bitmap iconBitmap;
    public int flags;
    public ColorModel colorModel;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    /**
     * Copies the intent into a new Intent, while the bitmap and colour model are shared with the
     * AppInfo; the id is reset to ItemInfo.NO_ID.
     */
    public ShortcutInfo(AppInfo info) {
        super(info);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        id = ItemInfo.NO_ID;
        intent = new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        flags = info.flags;
        colorModel = info.colorModel;
    }

    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        intent = info.intent == null ? null : new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        flags = info.flags;
        colorModel = info.colorModel;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // Application items store no bitmap; if PNG writing fails, flattenBitmap returns null and
        // the icon column is put as null.
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && iconBitmap != null) {
            values.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.Favorites.ICON_TYPE_BITMAP);
            values.put(LauncherSettings.Favorites.ICON, Utilities.flattenBitmap(iconBitmap));
        }
    }
}
