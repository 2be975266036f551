/*
 * Manages the home screen pages and drag and drop onto them. screens maps every screen id,
 * including the left screen and the extra empty page, to its CellLayout, while screenOrder lists
 * only user screen ids in page order; code that adds or removes pages keeps both in step with the
 * child views. A drag from a page detaches the icon's view and records it in dragInfo. onDragOver,
 * acceptDrop and onDrop each call findDropLayout to pick the hotseat or current page and the cell
 * under the finger, and onDropCompleted reattaches or removes the original view. Changes to
 * screenOrder are saved through the model.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.util.LongArrayMap;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.edit.EditModeController;

import java.util.ArrayList;

/**
 * The home screen: a page (CellLayout) per screen id, in the order of workspaceScreens, with
 * the hotseat below. The left screen (CUSTOM_CONTENT_SCREEN_ID) comes first when the Launcher
 * has one; during a drag an extra empty page (EXTRA_EMPTY_SCREEN_ID) waits at the end for a
 * drop. Items are dropped into free cells of the page or the hotseat under the finger, or into
 * a folder.
 */
public class Workspace extends PagedView implements DropTarget, DragSource, DragController.DragListener {
    /**
     * Negative, so they never match an id handed out by commitExtraEmptyScreen, which counts up
     * from FIRST_SCREEN_ID; isCurrentScreenValid treats any negative id as not a user screen.
     */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;
    public static final long CUSTOM_CONTENT_SCREEN_ID = -301;
    public static final long FIRST_SCREEN_ID = 1;

    public enum State { NORMAL, SPRING_LOADED, OVERVIEW }

    private Launcher launcher;
    private DragController dragController;
    /**
     * Every page by screen id, with the left screen and the extra empty page included; with a left
     * screen, a user screen's page index is its screenOrder index plus one.
     */
    private final LongArrayMap<CellLayout> screens = new LongArrayMap<>();
    private final ArrayList<Long> screenOrder = new ArrayList<>();
    /**
     * Set only in startDrag, for a drag from a page or the hotseat; null for copies dragged in
     * from outside.
     */
    private CellLayout.DragInfo dragInfo;
    private State state = State.NORMAL;
    private boolean switchingState;
    /**
     * Written by findDropLayout and read right after it by acceptDrop, onDrop and onDragOver.
     */
    private final int[] tmpCell = new int[2];
    private final Rect tmpRect = new Rect();
    /**
     * The layout last given a drag outline, so the outline can be cleared when the drag moves
     * elsewhere or leaves.
     */
    private CellLayout dragOverLayout;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any page is inserted, since pages are inflated with the Launcher's inflater;
     * the long-click listener is passed on to every page.
     */
    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
        setOnLongClickListener(launcher);
    }

    // ---- screens

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        screens.clear();
        screenOrder.clear();
    }

    /** Adds a page for the screen id, before the extra empty page if there is one. */
    public CellLayout insertNewWorkspaceScreen(long screenId) {
        CellLayout page = (CellLayout) launcher.getLayoutInflater().inflate(R.layout.workspace_screen, this, false);
        // The new page goes before the extra empty page when it exists, else last: with pages
        // [left, 1, 2, extra], index is 3 and the id is put at screenOrder position 2.
        int index = getChildCount();
        if (screens.get(EXTRA_EMPTY_SCREEN_ID) != null) {
            index = indexOfChild(screens.get(EXTRA_EMPTY_SCREEN_ID));
        }
        screens.put(screenId, page);
        screenOrder.add(index - (hasCustomContent() ? 1 : 0), screenId);
        addView(page, index);
        return page;
    }

    /** Puts the left screen's view on a page of its own, first. */
    public void createCustomContentContainer(View content) {
        CellLayout page = (CellLayout) launcher.getLayoutInflater().inflate(R.layout.workspace_screen, this, false);
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(0, 0, 1, 1);
        lp.fullScreen = true;
        // A view can have only one parent, so the content is first taken out of a CellLayout that
        // still holds it.
        if (content.getParent() instanceof CellLayout) {
            ((CellLayout) content.getParent()).removeView(content);
        }
        page.addView(content, lp);
        screens.put(CUSTOM_CONTENT_SCREEN_ID, page);
        addView(page, 0);
        // Every existing page moved one index right, so this keeps currentPage on the same page;
        // the left screen is not added to screenOrder.
        currentPage++;
    }

    public boolean hasCustomContent() {
        return screens.get(CUSTOM_CONTENT_SCREEN_ID) != null;
    }

    /** The first page that takes drops: the first after the left screen. */
    public int getFirstDropPage() {
        return hasCustomContent() ? 1 : 0;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    /** The user's screen ids, in order. */
    public ArrayList<Long> getScreenOrder() {
        return screenOrder;
    }

    public CellLayout getScreenWithId(long screenId) {
        return screens.get(screenId);
    }

    public long getIdForScreen(CellLayout layout) {
        // Reverse lookup by page: it returns the negative special ids for the left screen and the
        // extra page, and -1 for a layout not in the map.
        int index = screens.indexOfValue(layout);
        return index < 0 ? -1 : screens.keyAt(index);
    }

    public long getScreenIdForPageIndex(int index) {
        View page = getChildAt(index);
        return page instanceof CellLayout ? getIdForScreen((CellLayout) page) : -1;
    }

    public int getPageIndexForScreenId(long screenId) {
        CellLayout page = screens.get(screenId);
        return page == null ? -1 : indexOfChild(page);
    }

    public void snapToScreenId(long screenId) {
        int index = getPageIndexForScreenId(screenId);
        if (index >= 0) {
            snapToPage(index);
        }
    }

    /** The screen id of the current page. */
    public long getCurrentContainerId() {
        return getScreenIdForPageIndex(getCurrentPage());
    }

    /** Whether the current page is one of the user's screens. */
    public boolean isCurrentScreenValid() {
        return getCurrentContainerId() >= 0;
    }

    /** Makes the current page a user screen: a new one when it is not. */
    public void addScreenIfNeeded() {
        // From the left screen or the extra page, the extra page is created if needed, committed
        // as a user screen and snapped to.
        if (!isCurrentScreenValid()) {
            if (screens.get(EXTRA_EMPTY_SCREEN_ID) == null) {
                addExtraEmptyScreen();
            }
            snapToScreenId(commitExtraEmptyScreen());
        }
    }

    /** Adds the extra empty page at the end; false when it is already there. */
    public boolean addExtraEmptyScreen() {
        if (screens.get(EXTRA_EMPTY_SCREEN_ID) != null) {
            return false;
        }
        CellLayout page = (CellLayout) launcher.getLayoutInflater().inflate(R.layout.workspace_screen, this, false);
        screens.put(EXTRA_EMPTY_SCREEN_ID, page);
        addView(page);
        return true;
    }

    /** Turns the extra empty page into a user screen with a new id, which it returns. */
    public long commitExtraEmptyScreen() {
        return commitExtraEmptyScreen(-1);
    }

    /**
     * Turns the extra empty page into the user screen screenId, or into one with a new id when
     * that id is taken or not a user id. Returns the id.
     */
    public long commitExtraEmptyScreen(long screenId) {
        CellLayout page = screens.get(EXTRA_EMPTY_SCREEN_ID);
        if (page == null) {
            addExtraEmptyScreen();
            page = screens.get(EXTRA_EMPTY_SCREEN_ID);
        }
        // A negative or already used id is replaced by one more than the largest in screenOrder,
        // and at least FIRST_SCREEN_ID: order [1, 2, 5] gives 6, an empty order gives 1.
        if (screenId < 0 || screens.get(screenId) != null) {
            screenId = FIRST_SCREEN_ID;
            for (long id : screenOrder) {
                screenId = Math.max(screenId, id + 1);
            }
        }
        // The page keeps its place, last among the children, and only its key changes; appending
        // to screenOrder matches that place.
        screens.remove(EXTRA_EMPTY_SCREEN_ID);
        screens.put(screenId, page);
        screenOrder.add(screenId);
        saveScreenOrder();
        return screenId;
    }

    /**
     * Takes the extra empty page away, if it is still empty, and with stripEmptyScreens also
     * the user's empty screens; onComplete runs after delay.
     */
    public void removeExtraEmptyScreen(boolean animate, Runnable onComplete, int delay, boolean stripEmptyScreens) {
        CellLayout page = screens.get(EXTRA_EMPTY_SCREEN_ID);
        // The extra page goes only while it holds no views; if it was the current page, the view
        // jumps to the new last page. onComplete is posted even when nothing was removed.
        if (page != null && page.getChildCount() == 0) {
            boolean current = indexOfChild(page) == getCurrentPage();
            screens.remove(EXTRA_EMPTY_SCREEN_ID);
            removeView(page);
            if (current) {
                setCurrentPage(getChildCount() - 1);
            }
        }
        if (stripEmptyScreens) {
            stripEmptyScreens(animate);
        }
        if (onComplete != null) {
            postDelayed(onComplete, delay);
        }
    }

    /** Removes the user's screens that hold nothing, but keeps the first one. */
    public void stripEmptyScreens(boolean animate) {
        boolean changed = false;
        // Iterates over a copy because removal changes screenOrder. The size check runs before
        // each removal, so one user screen always remains; if all are empty, it is the last one in
        // order.
        for (Long id : new ArrayList<>(screenOrder)) {
            CellLayout page = screens.get(id);
            if (screenOrder.size() > 1 && page.getChildCount() == 0) {
                int index = indexOfChild(page);
                screens.remove(id);
                screenOrder.remove(id);
                removeView(page);
                // Keeps currentPage on the same page when a page at or before it goes, but never
                // below the first drop page: pages [left, 1, 2 empty, 3] with current 3 give
                // current 2, still screen 3.
                if (currentPage >= index && currentPage > getFirstDropPage()) {
                    currentPage--;
                }
                changed = true;
            }
        }
        if (changed) {
            setCurrentPage(currentPage);
            saveScreenOrder();
        }
    }

    private void saveScreenOrder() {
        LauncherRuntime.getInstance().getModel().updateWorkspaceScreenOrder(getContext(), screenOrder);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updatePageIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updatePageIndicator();
    }

    private void updatePageIndicator() {
        if (launcher != null && launcher.getPageIndicators() != null) {
            // The left screen gets no dot: with it and four pages, current page 1 shows three dots
            // with the first active, and on the left screen the index -1 selects none. launcher is
            // null for pages added before setup.
            launcher.getPageIndicators().setPageCount(getChildCount() - getFirstDropPage(), currentPage - getFirstDropPage());
        }
    }

    @Override
    protected void onPageSwitched(int page) {
        updatePageIndicator();
        if (launcher != null) {
            launcher.onWorkspacePageSwitched(page);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (launcher != null && hasCustomContent() && getPageWidth() > 0) {
            // Progress is 1 with the left screen fully shown (scroll 0) and 0 from one page width
            // on; width 1080 and scroll 540 give 0.5.
            float progress = 1f - Math.min(1f, Math.max(0f, l / (float) getPageWidth()));
            launcher.onLeftScreenScroll(progress);
        }
    }

    // ---- states

    public boolean isInOverviewMode() {
        return state == State.OVERVIEW;
    }

    public boolean isInSpringLoadedMode() {
        return state == State.SPRING_LOADED;
    }

    public boolean isSwitchingState() {
        return switchingState;
    }

    public void setState(State state) {
        switchingState = true;
        this.state = state;
        switchingState = false;
    }

    public Folder getOpenFolder() {
        return launcher == null ? null : launcher.getOpenFolder();
    }

    // ---- items

    /**
     * Adds an item's view at its cell of a screen, or of the hotseat (where the cell is x).
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
        CellLayout layout;
        // In the hotseat, x is the position and the row is forced to 0; spans below 1 become 1. An
        // unknown screen id finds no layout, and the view is not added.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = launcher.getHotseat().getLayout();
            y = 0;
        } else {
            layout = getScreenWithId(screenId);
        }
        if (layout == null) {
            return;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, Math.max(1, spanX), Math.max(1, spanY));
        // Folder icons and widgets don't get the Launcher as click listener; every item gets it as
        // long-click listener.
        if (!(child instanceof FolderIcon) && !(child.getTag() instanceof LauncherAppWidgetInfo)) {
            child.setOnClickListener(launcher);
        }
        child.setOnLongClickListener(launcher);
        layout.addViewToCellLayout(child, -1, View.NO_ID, lp, true);
    }

    /** Removes the views (and folder entries) of these packages' apps for the user. */
    public void removeItemsByPackageName(ArrayList<String> packageNames, UserHandleCompat user) {
        if (packageNames == null) {
            return;
        }
        ArrayList<CellLayout> layouts = new ArrayList<>();
        // Covers every page, the left screen and the extra page included, and the hotseat.
        for (int i = 0; i < screens.size(); i++) {
            layouts.add(screens.valueAt(i));
        }
        layouts.add(launcher.getHotseat().getLayout());
        for (CellLayout layout : layouts) {
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View child = layout.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof FolderInfo) {
                    FolderInfo folder = (FolderInfo) tag;
                    // Matching entries leave the folder's contents, but the folder icon view
                    // itself is not removed here.
                    for (ShortcutInfo info : new ArrayList<>(folder.contents)) {
                        if (isOfPackages(info, packageNames, user)) {
                            folder.remove(info);
                        }
                    }
                } else if (tag instanceof ItemInfo && isOfPackages((ItemInfo) tag, packageNames, user)) {
                    layout.removeView(child);
                }
            }
        }
    }

    private static boolean isOfPackages(ItemInfo info, ArrayList<String> packageNames, UserHandleCompat user) {
        Intent intent = info.getIntent();
        // A null user matches items of every user; an item with no intent or no component never
        // matches.
        return intent != null && intent.getComponent() != null && (user == null || user.equals(info.user))
                && packageNames.contains(intent.getComponent().getPackageName());
    }

    // ---- dragging from here

    public CellLayout.DragInfo getDragInfo() {
        return dragInfo;
    }

    /** Starts dragging an item's view out of its page or the hotseat. */
    public void startDrag(View child, DragSource source, boolean accessible) {
        Object tag = child.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }
        Bitmap bitmap = createDragBitmap(child);
        // The view is hidden and detached from its layout but kept in dragInfo, so onDropCompleted
        // can reattach it after a failed drop or remove it after a drop elsewhere.
        if (child.getParent() instanceof CellLayout) {
            dragInfo = new CellLayout.DragInfo(child, (ItemInfo) tag);
            child.setVisibility(View.INVISIBLE);
            ((CellLayout) child.getParent()).detachView(child);
        }
        dragController.startDrag(child, bitmap, source, tag, DragController.DRAG_ACTION_MOVE);
    }

    /** The centre of the drag view held at (x, y) of the drag layer, written to result. */
    public static float[] getDragPoint(Launcher launcher, int x, int y, int xOffset, int yOffset, DragView dragView,
                                       float[] result) {
        // The offsets are where the drag view was grabbed: touch x 500, xOffset 40 and width 120
        // give a centre x of 520.
        result[0] = x - xOffset + dragView.getWidth() / 2f;
        result[1] = y - yOffset + dragView.getHeight() / 2f;
        return result;
    }

    /** Turns a point of the Launcher's drag layer into one of v's content (its scroll counted). */
    public static void mapPointToView(View v, float[] xy, Matrix matrix) {
        // Requires v's context to be the Launcher. Subtracting v's place in the drag layer and
        // adding its scroll gives content coordinates: point 300, with v at 100 and scrolled 1080,
        // becomes 1280.
        int[] loc = new int[2];
        ((Launcher) v.getContext()).getDragLayer().getLocationInDragLayer(v, loc);
        xy[0] += v.getScrollX() - loc[0];
        xy[1] += v.getScrollY() - loc[1];
    }

    /**
     * Drags a copy of a view from outside the pages (the drawer): its app, or a widget of its
     * provider, is what a drop adds.
     */
    public void beginDragShared(View child, Point touch, DragSource source, boolean accessible) {
        Object tag = child.getTag();
        // A widget provider from the drawer becomes a new widget item with no app-widget id yet
        // and the provider's spans, which acceptDrop checks for room.
        if (tag instanceof AppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo provider = LauncherAppWidgetProviderInfo.fromProviderInfo(getContext(),
                    (AppWidgetProviderInfo) tag);
            LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(AppWidgetManager.INVALID_APPWIDGET_ID,
                    provider.info.provider);
            widget.spanX = provider.spanX;
            widget.spanY = provider.spanY;
            tag = widget;
        }
        // Cleared so that onDrop builds a new view instead of moving one.
        dragInfo = null;
        dragController.startDrag(child, createDragBitmap(child), source, tag, DragController.DRAG_ACTION_COPY);
    }

    static Bitmap createDragBitmap(View v) {
        // At least 1x1, because Bitmap.createBitmap rejects a zero width or height, as for a view
        // not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // An extra empty page is added when the last page holds anything besides the dragged view
        // itself; dragging the only icon off the last page adds none, since that page would then
        // be empty.
        CellLayout last = getChildCount() > 0 ? (CellLayout) getChildAt(getChildCount() - 1) : null;
        if (last != null && last.getChildCount() > (dragInfo != null && dragInfo.view.getParent() == last ? 1 : 0)) {
            addExtraEmptyScreen();
        }
        state = State.SPRING_LOADED;
    }

    @Override
    public void onDragEnd() {
        // The extra page is removed only if still empty, because a drop onto it has already
        // committed it as a user screen; empty user screens are not stripped here.
        state = State.NORMAL;
        removeExtraEmptyScreen(false, null, 0, false);
        if (EditModeController.getInstance().isEditMode()) {
            launcher.exitSpringLoadedDragModeDelayed(true, 0, null);
        }
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        // A drop elsewhere removes the original view and a failed drop reattaches it, while a drop
        // back on the workspace leaves it where onDrop put it; it is made visible again in every
        // case.
        if (dragInfo != null) {
            View view = dragInfo.view;
            if (success && target != this) {
                if (view.getParent() instanceof CellLayout) {
                    ((CellLayout) view.getParent()).removeView(view);
                }
            } else if (!success && view.getParent() instanceof CellLayout) {
                ((CellLayout) view.getParent()).attachView(view);
            }
            view.setVisibility(View.VISIBLE);
        }
        dragInfo = null;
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

    // ---- dropping here

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == View.VISIBLE && state != State.OVERVIEW;
    }

    @Override
    public void getDropBounds(Rect bounds) {
        // The drop area is the workspace's rect in the drag layer, grown to include the hotseat
        // when it is visible.
        launcher.getDragLayer().getDescendantRect(this, bounds);
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null && hotseat.getVisibility() == View.VISIBLE) {
            launcher.getDragLayer().getDescendantRect(hotseat, tmpRect);
            bounds.union(tmpRect);
        }
    }

    /** The page or hotseat layout under the drag, with its cell written to tmpCell. */
    private CellLayout findDropLayout(DragObject d) {
        CellLayout layout;
        Hotseat hotseat = launcher.getHotseat();
        // The hotseat is tested first, against the drag position in drag-layer coordinates;
        // otherwise only the current page counts, and the left screen takes no drops.
        launcher.getDragLayer().getDescendantRect(hotseat, tmpRect);
        if (tmpRect.contains(d.x, d.y)) {
            layout = hotseat.getLayout();
        } else {
            View page = getChildAt(getCurrentPage());
            if (!(page instanceof CellLayout) || getCurrentPage() < getFirstDropPage()) {
                return null;
            }
            layout = (CellLayout) page;
        }
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(layout, loc);
        layout.pointToCellExact(d.x - loc[0], d.y - loc[1], tmpCell);
        return layout;
    }

    private static ItemInfo itemOf(DragObject d) {
        return d.dragInfo instanceof ItemInfo ? (ItemInfo) d.dragInfo : null;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        ItemInfo item = itemOf(d);
        CellLayout layout = findDropLayout(d);
        if (item == null || layout == null) {
            return false;
        }
        // The hotseat takes only apps, shortcuts and folders, each as one cell, so a 2x2 widget
        // over it is refused.
        boolean hotseat = layout == launcher.getHotseat().getLayout();
        int spanX = hotseat ? 1 : item.spanX;
        int spanY = hotseat ? 1 : item.spanY;
        if (hotseat && !(item instanceof ShortcutInfo || item instanceof AppInfo || item instanceof FolderInfo)) {
            return false;
        }
        View over = layout.getChildAt(tmpCell[0], tmpCell[1]);
        // An app or shortcut over a folder icon is accepted whatever the room, since it goes into
        // the folder; anything else needs its whole span free.
        if (over instanceof FolderIcon && (item instanceof ShortcutInfo || item instanceof AppInfo)) {
            return true;
        }
        return layout.isRegionVacant(tmpCell[0], tmpCell[1], spanX, spanY);
    }

    @Override
    public void onDrop(DragObject d) {
        ItemInfo item = itemOf(d);
        CellLayout layout = findDropLayout(d);
        boolean hotseat = layout == launcher.getHotseat().getLayout();
        View over = layout.getChildAt(tmpCell[0], tmpCell[1]);
        // Into a folder: an app becomes a shortcut whose rank is the current entry count, so it
        // comes last (a folder of 3 gives rank 3). It is saved with the folder's id as container
        // and added, and a view dragged from a page is removed because the folder now holds the
        // item.
        if (over instanceof FolderIcon && !(item instanceof FolderInfo)) {
            ShortcutInfo shortcut = item instanceof AppInfo ? ((AppInfo) item).makeShortcut() : (ShortcutInfo) item;
            FolderInfo folder = (FolderInfo) over.getTag();
            shortcut.rank = folder.contents.size();
            LauncherModel.addOrMoveItemInDatabase(getContext(), shortcut, folder.id, 0, shortcut.rank, 0);
            folder.add(shortcut);
            if (dragInfo != null) {
                ((CellLayout) dragInfo.view.getParent()).removeView(dragInfo.view);
            }
            return;
        }
        long container = hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // In the hotseat the screen column holds the cell position, so a drop on hotseat cell 3
        // saves screen 3.
        long screenId = hotseat ? tmpCell[0] : getIdForScreen(layout);
        // A drop on the extra page first commits it, so the item is saved with a real user screen
        // id.
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            screenId = commitExtraEmptyScreen();
        }
        if (hotseat) {
            item.spanX = 1;
            item.spanY = 1;
        }
        View view;
        // A view dragged from a page is moved: it is taken out of its layout here and added again
        // below.
        if (dragInfo != null && dragInfo.view.getParent() != null) {
            view = dragInfo.view;
            ((CellLayout) view.getParent()).removeView(view);
        } else {
            if (item instanceof LauncherAppWidgetInfo) {
                launcher.addAppWidgetFromDrop((LauncherAppWidgetInfo) item, container, screenId, tmpCell);
                return;
            }
            if (item instanceof AppInfo) {
                item = ((AppInfo) item).makeShortcut();
            }
            view = item instanceof FolderInfo ? FolderIcon.fromXml(R.layout.folder_icon, launcher, layout, (FolderInfo) item,
                    launcher.getModel().getIconCache()) : launcher.createShortcut((ShortcutInfo) item);
        }
        LauncherModel.addOrMoveItemInDatabase(getContext(), item, container, screenId, tmpCell[0], hotseat ? 0 : tmpCell[1]);
        addInScreen(view, container, screenId, tmpCell[0], item.cellY, item.spanX, item.spanY);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d, PointF delta) {
        ItemInfo item = itemOf(d);
        CellLayout layout = findDropLayout(d);
        // Clears the outline on the previous layout when the drag moves between a page and the
        // hotseat.
        if (dragOverLayout != null && dragOverLayout != layout) {
            dragOverLayout.setDragOutline(0, 0, 0, 0);
        }
        dragOverLayout = layout;
        if (layout != null && item != null) {
            boolean hotseat = layout == launcher.getHotseat().getLayout();
            // The outline shows only where the span fits; spans of 0 clear it.
            if (layout.isRegionVacant(tmpCell[0], tmpCell[1], hotseat ? 1 : item.spanX, hotseat ? 1 : item.spanY)) {
                layout.setDragOutline(tmpCell[0], tmpCell[1], hotseat ? 1 : item.spanX, hotseat ? 1 : item.spanY);
            } else {
                layout.setDragOutline(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        if (dragOverLayout != null) {
            dragOverLayout.setDragOutline(0, 0, 0, 0);
            dragOverLayout = null;
        }
    }
}
