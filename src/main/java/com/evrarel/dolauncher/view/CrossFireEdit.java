package com.evrarel.dolauncher.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DragController;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget.DragObject;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.adapter.CrossAdapter;
import com.evrarel.dolauncher.common.interfaces.BackAndNextCallBack;
import com.evrarel.dolauncher.common.interfaces.RecycleDropCallBack;
import com.evrarel.dolauncher.common.interfaces.WorkSpaceCallback;
import com.evrarel.dolauncher.model.CrossInfo;

import java.util.ArrayList;

/**
 * The edit-mode panel: the back-page target and a strip of screen thumbnails (a
 * DropControlRecycleViewTarget showing a CrossAdapter). A tap on a thumbnail turns the workspace
 * to that screen; an item dropped on a thumbnail moves to the first free cell of that screen, or
 * goes back where it was when there is none; a drag held over the back target turns the workspace
 * back a page every half second.
 */
public class CrossFireEdit extends LinearLayout implements RecycleDropCallBack, BackAndNextCallBack,
        DragController.DragListener {
    private static final int BACK_PAGE_DELAY = 500;

    private Launcher launcher;
    private Workspace workspace;
    private DropControlRecycleViewTarget thumbList;
    private BackPageTarget backTarget;
    private CrossAdapter adapter;
    private boolean previewShown;
    /** The thumbnail under the drag, and the one under it when it was let go. */
    private int overPosition = -1;
    private int dropPosition = -1;

    private final Runnable backPage = new Runnable() {
        @Override
        public void run() {
            int page = workspace.getCurrentPage() - 1;
            if (page >= workspace.getFirstDropPage()) {
                workspace.snapToPage(page);
                postDelayed(this, BACK_PAGE_DELAY);
            }
        }
    };

    public CrossFireEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        launcher = (Launcher) getContext();
        thumbList = (DropControlRecycleViewTarget) findViewById(R.id.screen_thumb_list);
        thumbList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        thumbList.setLauncher(launcher);
        thumbList.setCrossFireEdit(this);
        thumbList.setDragCallBack(this);
        backTarget = (BackPageTarget) findViewById(R.id.back_page_target);
        backTarget.setLauncher(launcher);
        backTarget.setCrossFireEdit(this);
        backTarget.setNextAndBackCallback(this);
    }

    public boolean isPreviewShown() {
        return previewShown;
    }

    /** The panel shows the thumbnails and the back target. */
    public void setThumbPreviewMode() {
        thumbList.setVisibility(VISIBLE);
        backTarget.setVisibility(VISIBLE);
    }

    /**
     * Shows a thumbnail per item, the one of page index highlighted, and takes drags while shown.
     */
    public void showPreview(ArrayList<CrossInfo> items, boolean compact, int index, Workspace workspace,
                            WorkSpaceCallback callback) {
        this.workspace = workspace;
        adapter = new CrossAdapter(index, compact, items, launcher, workspace, callback);
        thumbList.setAdapter(adapter);
        DragController dragController = launcher.getDragController();
        dragController.addDropTarget(thumbList);
        dragController.addDragListener(thumbList);
        dragController.addDropTarget(backTarget);
        dragController.addDragListener(backTarget);
        dragController.addDragListener(this);
        previewShown = true;
        setVisibility(VISIBLE);
        // The pages end above the strip, so that each cell stays a place to drop.
        MarginLayoutParams strip = (MarginLayoutParams) getLayoutParams();
        workspace.setPadding(0, 0, 0, strip.height + strip.bottomMargin - ((MarginLayoutParams) workspace.getLayoutParams()).bottomMargin);
    }

    public void hidePreview() {
        removeCallbacks(backPage);
        DragController dragController = launcher.getDragController();
        dragController.removeDropTarget(thumbList);
        dragController.removeDragListener(thumbList);
        dragController.removeDropTarget(backTarget);
        dragController.removeDragListener(backTarget);
        dragController.removeDragListener(this);
        previewShown = false;
        setVisibility(GONE);
        launcher.getWorkspace().setPadding(0, 0, 0, 0);
    }

    /** A drop on the strip begins: the thumbnail under it is the one that takes the item. */
    public void onDropAnimationStart() {
        dropPosition = overPosition;
    }

    // ---- the thumbnails

    @Override
    public void enterThumb(DragObject d) {
        overPosition = -1;
    }

    @Override
    public void exitThumb(DragObject d) {
        if (!d.dragComplete) {
            overPosition = -1;
        }
    }

    @Override
    public void checkThumbOverSelfPos(int pos, DragObject d) {
        if (pos >= 0 && pos != adapter.getCurrentPosition()) {
            adapter.setCurrentPosition(pos);
        }
        overPosition = pos;
    }

    @Override
    public void dropCompleted(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (item instanceof AppInfo) {
            item = ((AppInfo) item).makeShortcut();
        }
        CrossInfo target = dropPosition >= 0 ? adapter.getItem(dropPosition) : null;
        View page = target == null ? null : workspace.getChildAt(target.position);
        int[] cell = new int[2];
        if (page instanceof CellLayout && ((CellLayout) page).findVacantCell(item.spanX, item.spanY, cell)) {
            LauncherModel.addOrMoveItemInDatabase(launcher, item, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    workspace.getIdForScreen((CellLayout) page), cell[0], cell[1]);
        } else {
            if (page != null) {
                launcher.showOutOfSpaceMessage(false);
            }
            if (d.dragInfo instanceof AppInfo) {
                return;
            }
        }
        View view = item instanceof FolderInfo ? FolderIcon.fromXml(R.layout.folder_icon, launcher, workspace,
                (FolderInfo) item, launcher.getModel().getIconCache()) : launcher.createShortcut((ShortcutInfo) item);
        workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
    }

    // ---- the back target

    @Override
    public void enterBack(DragObject d) {
        postDelayed(backPage, BACK_PAGE_DELAY);
    }

    @Override
    public void overBack(DragObject d) {
    }

    @Override
    public void exitBack(DragObject d) {
        removeCallbacks(backPage);
    }

    @Override
    public void enterNext(DragObject d) {
    }

    @Override
    public void overNext(DragObject d) {
    }

    @Override
    public void exitNext(DragObject d) {
    }

    // ---- the drag

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        overPosition = -1;
    }

    @Override
    public void onDragEnd() {
        removeCallbacks(backPage);
        overPosition = -1;
    }
}
