/*
 * Describes one launchable activity for the app drawer. The second constructor fills it from a
 * launcher activity record: it builds the launch intent, derives the sort title from the label,
 * loads the icon through the icon cache and sets the system flag. The copy constructor duplicates
 * another entry, and makeShortcut turns an entry into a shortcut item.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.android.launcher3.compat.LauncherActivityInfoCompat;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.ColorModel;

/**
 * A launchable app, as the drawer lists it. flags is 1 for a system app, which can't be
 * uninstalled.
 */
public class AppInfo extends ItemInfo {
    public static final int FLAG_SYSTEM = 1;

    public Intent intent;
    public ComponentName componentName;
    public Bitmap iconBitmap;
    public int flags;
    /** The title in pinyin and Latin segments, for sorting. */
    public String pyTitle;
    public ColorModel colorModel;

    public AppInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public AppInfo(Context context, LauncherActivityInfoCompat info, UserHandleCompat user, IconCache iconCache) {
        this();
        componentName = info.getComponentName();
        // The entry starts outside any container.
        container = ItemInfo.NO_ID;
        this.user = user;
        intent = makeLaunchIntent(componentName);
        title = info.getLabel();
        // String.valueOf turns a null label into the text "null", so the segment text is never
        // built from null.
        pyTitle = LauncherUtils.getSegmentText(String.valueOf(title));
        iconBitmap = iconCache.getIcon(info);
        ApplicationInfo appInfo = info.getApplicationInfo();
        // Only the system bit of the package flags is checked, so flags ends as FLAG_SYSTEM or 0
        // and no other package flag is carried over.
        flags = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? FLAG_SYSTEM : 0;
    }

    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        // The intent is copied so that changing the copy's intent leaves the source's alone, while
        // the bitmap and color model stay shared references.
        intent = new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        flags = info.flags;
        pyTitle = info.pyTitle;
        colorModel = info.colorModel;
    }

    public static Intent makeLaunchIntent(ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public String getPyTitle() {
        return pyTitle;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }
}
