/*
 * Drop target that opens the system's app details screen for a dragged app and marks the drop
 * cancelled, so the item stays where it was.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;

/**
 * Opens the system's details screen of a dragged app; the icon goes back to its place.
 */
public class InfoDropTarget extends ButtonDropTarget {
    public InfoDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean supportsDrop(DragSource source, Object info) {
        // Accepts only from sources that allow drop targets, and only items that map to an app.
        return source.isDropTargetEnabled() && info instanceof ItemInfo && Utilities.getAppInfoFlags((ItemInfo) info) != null;
    }

    @Override
    protected void completeDrop(DragObject d) {
        startDetailsActivityForInfo((ItemInfo) d.dragInfo, launcher);
        d.cancelled = true;
    }

    public static void startDetailsActivityForInfo(ItemInfo info, Launcher launcher) {
        Pair<ComponentName, Integer> app = Utilities.getAppInfoFlags(info);
        // Without a component there is no package to show, so nothing starts.
        if (app == null || app.first == null) {
            return;
        }
        // NEW_TASK lets the settings screen open as its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.first.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }
}
