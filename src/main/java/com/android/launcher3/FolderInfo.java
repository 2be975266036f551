package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder and the shortcuts in it. Listeners (its icon and its open folder) follow changes.
 */
public class FolderInfo extends ItemInfo {
    public interface FolderListener {
        void onItemsChanged();
    }

    /** The shortcuts in the folder. */
    public ArrayList<ShortcutInfo> contents = new ArrayList<>();
    /** The title in pinyin and Latin segments, for sorting. */
    public String pyTitle;
    public boolean opened;
    private final ArrayList<FolderListener> listeners = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public FolderInfo(FolderInfo info) {
        super(info);
        contents.addAll(info.contents);
        pyTitle = info.pyTitle;
    }

    public void add(ShortcutInfo item) {
        contents.add(item);
        notifyChanged();
    }

    public void remove(ShortcutInfo item) {
        contents.remove(item);
        notifyChanged();
    }

    public void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onItemsChanged();
        }
    }
}
