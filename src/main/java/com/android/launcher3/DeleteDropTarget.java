/*
 * Drop target that deletes dropped shortcuts, folders and widgets from the launcher database, and
 * also takes folders and widgets off the launcher's views.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Takes an item off the home screen (and out of launcher.db); the app stays installed.
 */
public class DeleteDropTarget extends ButtonDropTarget {
    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean supportsDrop(DragSource source, Object info) {
        // Drawer app entries are refused: only these three item kinds are taken, and only from a
        // source that enables drop targets.
        return source.isDropTargetEnabled() && (info instanceof ShortcutInfo || info instanceof FolderInfo
                || info instanceof LauncherAppWidgetInfo);
    }

    @Override
    protected void completeDrop(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (item instanceof FolderInfo) {
            // The folder's contents are deleted together with it.
            LauncherModel.deleteFolderAndContentsFromDatabase(getContext(), (FolderInfo) item);
            launcher.removeFolder((FolderInfo) item);
        } else {
            LauncherModel.deleteItemFromDatabase(getContext(), item);
            if (item instanceof LauncherAppWidgetInfo) {
                launcher.removeAppWidget((LauncherAppWidgetInfo) item);
            }
        }
    }
}
