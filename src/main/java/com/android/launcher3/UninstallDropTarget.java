package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;

/**
 * Asks the system to uninstall a dragged app; the icon goes back to its place. System apps
 * can't be uninstalled.
 */
public class UninstallDropTarget extends ButtonDropTarget {
    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean supportsDrop(DragSource source, Object info) {
        Pair<ComponentName, Integer> app = info instanceof ItemInfo ? Utilities.getAppInfoFlags((ItemInfo) info) : null;
        return source.isDropTargetEnabled() && app != null && app.first != null && (app.second & AppInfo.FLAG_SYSTEM) == 0;
    }

    @Override
    protected void completeDrop(DragObject d) {
        startUninstallActivity(launcher, (ItemInfo) d.dragInfo);
        d.cancelled = true;
    }

    /** Starts the system's uninstall screen for the item's app; false when it has none. */
    public static boolean startUninstallActivity(Launcher launcher, ItemInfo info) {
        Pair<ComponentName, Integer> app = Utilities.getAppInfoFlags(info);
        if (app == null || app.first == null || (app.second & AppInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", app.first.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
        return true;
    }
}
