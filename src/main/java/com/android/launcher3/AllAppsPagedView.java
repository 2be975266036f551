/*
 * Shows all apps as pages of a fixed grid and starts drags from them onto the workspace. loadApps
 * rebuilds the pages when the app list changes or a reload is forced, and addShortcut puts each
 * icon in the first page with a vacant cell, adding a page when none has one. cellLayouts maps
 * page keys to page layouts and is cleared together with the child views; getLayoutScreenId reads
 * it back to fill an item's screenId. onTouch records the finger position on icons, and
 * onLongClick starts the drag from that point. onPageSwitch keeps currentPage and the dot
 * indicator in step.
 */
package com.android.launcher3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.edit.EditModeController;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.nougat.NougatBoxInfo;
import com.evrarel.dolauncher.nougat.NougatTouchBox;
import com.evrarel.dolauncher.view.AllAppsCellLayout;
import com.evrarel.frame.util.DebugLog;

import java.util.List;

public class AllAppsPagedView extends PagedView implements View.OnLongClickListener, View.OnTouchListener, PagedView.PageSwitchListener, LauncherStateListener, DragSource {
    private final static String TAG = AllAppsPagedView.class.getSimpleName();

    /**
     * Keys are the page indexes passed to createPage, so a key equals the page's child index at
     * the moment it is created.
     */
    com.android.launcher3.util.LongArrayMap<CellLayout> cellLayouts = new com.android.launcher3.util.LongArrayMap<CellLayout>();
    /**
     * Updated by onTouch on each down and move over an icon, then read by onLongClick, so a drag
     * starts at the last touch position.
     */
    private final Point touchPoint = new Point();
    private Launcher launcher;
    private LinearLayout pageIndicator;
    private List<AppInfo> apps; // 计算不同的应用列表
    private Dialog dialog; // 桌面冻结提示弹窗
    /**
     * Written only by onPageSwitch and not reset when pages are removed, which is why
     * updatePageIndicator checks whether a dot exists at this index.
     */
    private int currentPage; // 当前页面
    private int cellCountX;
    private int cellCountY;

    public AllAppsPagedView(Context context) {
        this(context, null);
    }

    public AllAppsPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates without attaching, so the caller decides the insertion index, and registers the
     * page under the given key.
     */
    private AllAppsCellLayout createPage(int pageCount) {
        AllAppsCellLayout layout = (AllAppsCellLayout) launcher.getLayoutInflater()
                .inflate(R.layout.all_apps_screen, this, false);
        layout.setOnLongClickListener(longClickListener);
        layout.setOnClickListener(launcher);
        layout.setSoundEffectsEnabled(false);
        cellLayouts.put(pageCount, layout);
        return layout;
    }

    private void init(Context context) {
        // The cast requires a Launcher context; any other Context throws ClassCastException.
        this.launcher = (Launcher) context;
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawnWithCacheEnabled(true);

        // cellCountX times cellCountY is the page capacity that loadApps uses to size the page
        // count.
        cellCountX = ScreenLayoutHelper.getInstance().computeNextGrid(launcher).x;
        cellCountY = ScreenLayoutHelper.getInstance().computeNextGrid(launcher).y;
    }

    /**
     * Does nothing in sort-out mode; otherwise it enters edit mode on the chosen workspace page
     * and then spring-loaded drag mode.
     */
    private void beginDragToWorkspace(View v, Workspace workspace) {
        if (!launcher.isSortOutAppMode()) {
            int screenId = workspace.getCurrentPage(); // 当前屏幕不大于0时，使用屏幕1
            screenId = screenId <= 0 ? 1 : screenId;

            // Start the drag onto the workspace
            EditModeController.getInstance().enterEditMode(launcher, workspace, screenId, 202);
            launcher.enterSpringLoadedDragMode();
        }
    }

    /**
     * Marking the cells occupied first means the next findVacantCell on this layout skips them.
     * The container is set even when the layout is null.
     */
    private void placeItemInLayout(View v, ItemInfo shortcutInfo, AllAppsCellLayout layout) {
        if (layout != null) {
            layout.markCellsOccupied(shortcutInfo.cellX, shortcutInfo.cellY, shortcutInfo.spanX, shortcutInfo.spanY, true);
        }
        shortcutInfo.container = -100;

        if (layout != null) {
            // The view's own params are reused, so the icon must already carry
            // CellLayout.LayoutParams or the cast throws.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            lp.cellX = shortcutInfo.cellX;
            lp.cellY = shortcutInfo.cellY;
            layout.addViewToCellLayout(v, -1, v.getId(), lp, true);
        }
    }

    /**
     * On success it writes screenId and the cell coordinates into shortcutInfo and places the
     * view; on failure shortcutInfo is left untouched.
     */
    private boolean tryPlaceInLayout(View v, AllAppsCellLayout layout, ItemInfo shortcutInfo) {
        boolean placed = false;
        int[] coordinates = new int[2];
        if (layout.findVacantCell(shortcutInfo.spanX, shortcutInfo.spanY, coordinates)) {
            shortcutInfo.screenId = getLayoutScreenId(layout);
            shortcutInfo.cellX = coordinates[0];
            shortcutInfo.cellY = coordinates[1];
            placeItemInLayout(v, shortcutInfo, layout);
            placed = true;
        }
        return placed;
    }

    /**
     * page页面切换时回调
     */
    private void registerPageSwitchListener() {
        setPageSwitchListener(this);
    }

    /**
     * 更新page indicator圆点
     */
    public void updatePageIndicator() {
        // Dots are rebuilt from scratch, one per page; only the dot at currentPage is given the
        // selected drawable here.
        if (pageIndicator != null) {
            pageIndicator.removeAllViews();
            for (int i = 0; i < getChildCount(); i++) {
                View dot = View.inflate(getContext(), R.layout.ui_dot, null);
                pageIndicator.addView(dot);
            }
            View selectView = pageIndicator.getChildAt(currentPage);
            if(selectView!=null){
                selectView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            }
        }
    }

    private void releaseResources() {
        apps = null;
        if (cellLayouts != null && cellLayouts.size() > 0) {
            cellLayouts.clear();
        }
    }

    /**
     * Returns the page's key, or -1 for a layout that was never registered. Example: a page made
     * by createPage(2) returns 2.
     */
    public long getLayoutScreenId(CellLayout layout) {
        int index = cellLayouts.indexOfValue(layout);
        return index != -1 ? cellLayouts.keyAt(index) : -1;
    }

    /**
     * 删除所有的页面，且删除CELLLAYOUT列表
     */
    public void removeAllPages() {
        // The map is cleared with the views so that getLayoutScreenId finds no stale pages.
        if (cellLayouts != null && cellLayouts.size() > 0) {
            cellLayouts.clear();
        }
        removeAllViews();
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        // Spring-loaded mode ends after 300 ms on a fling-delete or a failed drop, or when the
        // target is not the workspace, a delete target or a folder; a successful drop on the
        // workspace leaves it running.
        if (isFlingToDelete || !success
                || (target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget) && !(target instanceof Folder))) {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        launcher.unlockScreenOrientation(false);

        // Display an error message if the drag failed due to there not being enough space on the
        // target layout we were dropping on.
        if (!success) {
            // The message appears only when a failed drop on the workspace finds no vacant cell of
            // the item's span on the current screen, and never while the nougat shortcut is on.
            boolean showOutOfSpaceMessage = false;
            if (target instanceof Workspace) {
                int currentScreen = launcher.getCurrentWorkspaceScreen();
                Workspace workspace = (Workspace) target;
                CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                if (layout != null) {
                    showOutOfSpaceMessage = !layout.findVacantCell(itemInfo.spanX, itemInfo.spanY, new int[2]);
                }
            }
            if (showOutOfSpaceMessage && !launcher.isNougatShortcutOn()) {
                launcher.showOutOfSpaceMessage(false);
            }

            d.deferDragViewCleanup = false;
        }
    }

    /**
     * 设置页面指示器
     */
    public void setPageIndicator(LinearLayout pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    /**
     * 添加快捷图标
     */
    public void addShortcut(Launcher launcher, AppInfo info, ShortcutInfo shortcutInfo) {
        // A null info is allowed; it just leaves the icon without an AppInfo tag, which
        // onLongClick treats as a plain workspace drag.
        if (launcher == null || shortcutInfo == null) {
            return;
        }

        int pageCount = getChildCount();
        View icon = launcher.createShortcut(shortcutInfo);
        if (icon != null) {
            icon.setTag(null);
            icon.setTag(info);
            // This view listens to the icon so that onTouch can track the touch point for
            // onLongClick.
            icon.setOnLongClickListener(this);
            icon.setOnTouchListener(this);

            // 查找一个空闲的Cell
            for (int i = 0; i < pageCount; i++) {
                // Pages are scanned from index 0, and each child is assumed to be an
                // AllAppsCellLayout.
                if (tryPlaceInLayout(icon, (AllAppsCellLayout) getChildAt(i), shortcutInfo)) {
                    return;
                }
            }

            // 如果没能在已经存在的Cell中找到空闲的地方，进行扩充
            AllAppsCellLayout layout = createPage(pageCount);
            addView(layout, pageCount);
            // The new page was inserted at index pageCount, so it is now the last child.
            tryPlaceInLayout(icon, (AllAppsCellLayout) getChildAt(getChildCount() - 1), shortcutInfo);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher launcher, boolean toWorkspace, boolean toAllApps) {
    }

    public void onAllAppsUpdated(com.android.launcher3.allapps.AppsList apps, boolean force) {
        // Reloads only while the apps view is visible.
        if (apps != null && launcher != null && launcher.isAppsViewVisible()) {
            DebugLog.info(TAG, "-> method2 invoked!");
            loadApps(apps.getApps(), force);
        }
    }

    public void loadApps(List<AppInfo> infos, boolean force) {
        DebugLog.info(TAG, "->loadAllAppsPaged , if force =", force);
        // The stored list from the previous call is compared with the new one; force rebuilds even
        // when they match.
        boolean isChanged = AllAppsUtils.isAppListChanged(apps, infos);
        if (isChanged || force) { // 如果应用列表发生了变化
            DebugLog.info(TAG, "->loadAllAppsPaged success invoked.");
            removeAllPages();

            // An empty list leaves no pages and clears the stored list.
            if (LauncherUtils.isEmpty(infos)) {
                apps = null;
                return;
            }

            int appSize = infos.size();
            // Example: 45 apps on a 4×5 grid give 45 / 20 = 2.25, rounded up to 3 pages.
            int cellLayoutCount = (int) Math.ceil(appSize * 1.0f / (cellCountX * cellCountY));
            cellLayouts.clear();
            for (int i = 0; i < cellLayoutCount; i++) {
                AllAppsCellLayout layout = createPage(i);
                addView(layout, i);
            }
            // Because the pages already exist, addShortcut fills them in order from page 0 and
            // only adds a page if every one is full.
            for (int i = 0; i < appSize; i++) {
                AppInfo app = infos.get(i);
                ShortcutInfo shortcutInfo = app.makeShortcut();
                addShortcut(launcher, app, shortcutInfo);
            }
            updatePageIndicator();
        }

        // The list is stored even when nothing was rebuilt, so the next comparison is made against
        // it.
        apps = infos;
    }

    @Override
    protected void getLastPageBounds(int[] temp) {
        // Needs at least one page; with none, getChildAt returns null and reading its bounds
        // throws.
        View lastChild = this.getChildAt(getPageCount() - 1);
        temp[0] = lastChild.getTop();
        temp[1] = lastChild.getBottom();
    }

    @Override
    public void onDragStart(Launcher launcher, boolean isInEdit, boolean willTriggerPageSnap) {

    }

    @Override
    public boolean isDropAllowed() {
        return true;
    }

    @Override
    public boolean isDragAllowed() {
        return false;
    }

    @Override
    public void onDragEnd(Launcher launcher, boolean isInEdit, boolean becomeCurrentScreen) {

    }

    @Override
    public void onDragCancelled() {
        // Cancelling ends the drag the same way a failed drop does.
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.unlockScreenOrientation(false);
    }

    @Override
    public boolean isDropTargetEnabled() {
        return true;
    }

    @Override
    public boolean isFlingEnabled() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile grid = launcher.getDeviceProfile();
        // Example: an all-apps icon of 96 px against a workspace icon of 120 px gives 0.8.
        return ((float) grid.allAppsIconSizePx / grid.iconSizePx);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The stored list is the one last passed to loadApps: it is let go, not cleared.
        releaseResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered once the view has been inflated, so page switches reach onPageSwitch.
        registerPageSwitchListener();
    }

    @Override
    public boolean onLongClick(View v) {
        // A drag starts only in touch mode, while the apps view is visible, the workspace is not
        // switching state and dragging is enabled.
        if (!v.isInTouchMode()) {
            return false;
        }

        final Workspace workspace = launcher.getWorkspace();
        final boolean canDragging = launcher.isAppsViewVisible() && !workspace.isSwitchingState();
        if (!canDragging) {
            return false;
        }

        // 判断拖拽功能是否已经开启
        if (!launcher.isDraggingEnabled()) {
            return false;
        }

        // 检查桌面是否已经冻结 ( 桌面加锁 )
        if (LauncherUtils.getBooleanPref(launcher, "desktop_freeze_key")) {
            // When the desktop is frozen, the long click is consumed to show the freeze dialog; a
            // dialog that is already showing is reused instead of a second one being created.
            if (dialog == null || !dialog.isShowing()) {
                dialog = AllAppsUtils.createFreezeDesktopDialog(launcher, workspace);
            }
            return true;
        }

        if (v.getTag() != null && v.getTag() instanceof AppInfo) {
            // 如果不是神奇栏模式( 局部模式 )
            if (!launcher.isNougatShortcutOn()) {
                final AppInfo info = (AppInfo) v.getTag();
                final String packageName = info.getIntent().getComponent().getPackageName();
                if(launcher.startNougatBoxMode(v, packageName) != null){
                    // 神奇拖拽栏位操作 ( 开启 )
                    NougatBoxInfo boxInfo = new NougatBoxInfo();
                    boxInfo.setPosition(touchPoint);
                    boxInfo.setInfo(info);
                    boxInfo.setIndex(1);
                    NougatTouchBox nougatBox = launcher.getNougatTouchBox();
                    nougatBox.setTouchBoxListener(boxInfo);
                    workspace.beginDragShared(v, touchPoint, this, false);
                }else{
                    workspace.beginDragShared(v, touchPoint, this, false);
                    beginDragToWorkspace(v, workspace);
                }
            }
        } else {
            workspace.beginDragShared(v, touchPoint, this, false);
            beginDragToWorkspace(v, workspace);
        }
        // Returns false even after a drag has started.
        return false;
    }

    @Override
    public void onPageSwitch(View newPage, int newPageIndex) {
        // Every dot is redrawn so that exactly the new page is selected; currentPage is updated
        // even without an indicator, so a later updatePageIndicator marks the right dot.
        if (pageIndicator != null) {
            int count = pageIndicator.getChildCount();
            if (count <= 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                if (newPageIndex == i) {
                    pageIndicator.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                } else {
                    pageIndicator.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }
        currentPage = newPageIndex;
    }

    @Override
    public void onScrollProgress(Launcher mLauncher, float progress) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only down and move are recorded, in the icon's own coordinates; returning false lets the
        // icon's normal touch handling, including long-click detection, carry on.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) ev.getX(), (int) ev.getY());
                break;
        }
        return false;
    }
}
