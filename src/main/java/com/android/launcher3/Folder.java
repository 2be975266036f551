/*
 * The view of an open folder, kept in step with its FolderInfo: bind registers it as a listener,
 * and every change rebuilds the whole icon grid. Icons start their apps through the launcher's
 * click handler. A long press starts a drag with this folder as the source; onDropCompleted then
 * takes the item out, or rebuilds the grid if the drop failed.
 */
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
import com.evrarel.dolauncher.layout.WorkspaceHelper;

import java.util.Comparator;

/**
 * An open folder over the home screen: its title and its icons, which start their apps. A long
 * press drags an icon out; a folder left with one item turns back into a plain shortcut.
 */
public class Folder extends LinearLayout implements FolderInfo.FolderListener, DragSource, View.OnLongClickListener {
    /** Folder items in their order: by rank, then by cell. */
    public static final Comparator<ShortcutInfo> ITEM_POS_COMPARATOR = new Comparator<ShortcutInfo>() {
        @Override
        public int compare(ShortcutInfo a, ShortcutInfo b) {
            // A lower rank comes first; equal ranks fall back to row, then to column.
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
    /** A shortcut dragged from outside (the sort-out box) while this folder is open. */
    private ShortcutInfo externalDragInfo;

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
        // From here on, every add or remove in info rebuilds this view until unbind.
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

    public void setExternalDragInfo(ShortcutInfo info) {
        externalDragInfo = info;
    }

    public void refreshFolderInfo(FolderInfo info) {
        this.info = info;
        // A new info drops any pending outside drag item before the rebuild.
        externalDragInfo = null;
        onItemsChanged();
    }

    @Override
    public void onItemsChanged() {
        title.setText(info.title);
        content.removeAllViews();
        // Columns are the square root of the item count rounded up, kept within 1 to 4: 0 items
        // give 1, 5 give 3, and 20 give 5, which becomes 4.
        content.setColumnCount(Math.max(1, Math.min(4, (int) Math.ceil(Math.sqrt(info.contents.size())))));
        for (ShortcutInfo item : info.contents) {
            View view = launcher.createShortcut(item);
            view.setOnClickListener(launcher);
            view.setOnLongClickListener(this);
            // Each cell is twice the icon size wide and as tall as its content.
            content.addView(view, new GridLayout.LayoutParams(
                    new ViewGroup.LayoutParams(launcher.getDeviceProfile().iconSizePx * 2, ViewGroup.LayoutParams.WRAP_CONTENT)));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // No second drag starts while one runs, and none starts when dragging is off; false leaves
        // the long press unconsumed.
        if (!launcher.isDraggingEnabled() || launcher.getDragController().isDragging()) {
            return false;
        }
        launcher.getDragController().startDrag(v, Workspace.createDragBitmap(v), this, v.getTag(),
                DragController.DRAG_ACTION_MOVE);
        // The dragged view is only hidden; a rebuild, as on a failed drop, creates fresh visible
        // views.
        v.setVisibility(INVISIBLE);
        return true;
    }

    /** The item left the folder for the target; a folder left with one item is dissolved. */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        if (!success) {
            onItemsChanged();
            return;
        }
        // The folder closes before the item is removed; the removal notifies every listener, so
        // the folder icon's preview updates too.
        launcher.closeFolder();
        info.remove((ShortcutInfo) d.dragInfo);
        // With one item left, the folder is turned back into a single shortcut.
        if (info.contents.size() == 1) {
            WorkspaceHelper.dissolveFolder(launcher, this);
        }
    }

    @Override
    public boolean isDropAllowed() {
        return true;
    }

    @Override
    public boolean isDragAllowed() {
        return true;
    }

    @Override
    public boolean isDropTargetEnabled() {
        return true;
    }

    @Override
    public boolean isFlingEnabled() {
        return false;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }
}
