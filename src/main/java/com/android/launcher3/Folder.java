package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;

import java.util.Comparator;

/**
 * An open folder over the home screen: its title and its icons, which start their apps.
 */
public class Folder extends LinearLayout implements FolderInfo.FolderListener {
    /** Folder items in their order: by rank, then by cell. */
    public static final Comparator<ShortcutInfo> ITEM_POS_COMPARATOR = new Comparator<ShortcutInfo>() {
        @Override
        public int compare(ShortcutInfo a, ShortcutInfo b) {
            if (a.rank != b.rank) {
                return a.rank - b.rank;
            }
            if (a.cellY != b.cellY) {
                return a.cellY - b.cellY;
            }
            return a.cellX - b.cellX;
        }
    };

    private Launcher launcher;
    private FolderInfo info;
    private FolderIcon folderIcon;
    private TextView title;
    private GridLayout content;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Folder fromXml(Launcher launcher) {
        Folder folder = (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder, null);
        folder.launcher = launcher;
        folder.title = (TextView) folder.findViewById(R.id.folder_name);
        folder.content = (GridLayout) folder.findViewById(R.id.folder_content);
        return folder;
    }

    public void bind(FolderInfo info, FolderIcon icon) {
        this.info = info;
        this.folderIcon = icon;
        info.addListener(this);
        onItemsChanged();
    }

    public void unbind() {
        if (info != null) {
            info.removeListener(this);
        }
    }

    public FolderInfo getInfo() {
        return info;
    }

    public View getContent() {
        return content;
    }

    public FolderIcon getFolderIcon() {
        return folderIcon;
    }

    public void refreshFolderInfo(FolderInfo info) {
        this.info = info;
        onItemsChanged();
    }

    @Override
    public void onItemsChanged() {
        title.setText(info.title);
        content.removeAllViews();
        content.setColumnCount(Math.max(1, Math.min(4, (int) Math.ceil(Math.sqrt(info.contents.size())))));
        for (ShortcutInfo item : info.contents) {
            View view = launcher.createShortcut(item);
            view.setOnClickListener(launcher);
            content.addView(view, new GridLayout.LayoutParams(
                    new ViewGroup.LayoutParams(launcher.getDeviceProfile().iconSizePx * 2, ViewGroup.LayoutParams.WRAP_CONTENT)));
        }
    }
}
