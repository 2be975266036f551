/*
 * Static helpers that act on the launcher's workspace pages (CellLayouts) and its folders. They
 * clear a page with a fade after deleting its items from the database, turn a one-item folder into
 * a plain shortcut, and spread a folder's items onto the page nearest the centre or into the
 * hotseat. Placement runs in two steps: hasVacantCells simulates occupancy on a boolean grid to
 * decide whether every item fits, then addShortcutToScreen puts each item in a real vacant cell,
 * writing it with LauncherModel before adding its view through Workspace.addInScreen. The
 * remaining methods inspect or count pages and derive a drop distance in pixels from the screen
 * and grid sizes.
 */
package com.evrarel.dolauncher.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Folder;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.IconCache;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class WorkspaceHelper {
    private static final String LOG_TAG = WorkspaceHelper.class.getSimpleName();

    private WorkspaceHelper() {}

    /**
     * Deletes every item on the page from the database at once, but removes their views only when
     * a 600 ms alpha fade ends. A null layout, launcher or workspace makes this a no-op.
     */
    public static synchronized void clearLayoutAnimated(final CellLayout layout, final Launcher launcher) {
        if (layout == null || launcher == null) {
            return;
        }

        final Workspace workspace = launcher.getWorkspace();

        if (workspace == null) {
            return;
        }

        int cellCountX = layout.getCountX();
        int cellCountY = layout.getCountY();

        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();
        ArrayList<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
        ArrayList<LauncherAppWidgetInfo> itemInfos = new ArrayList<LauncherAppWidgetInfo>();

        View child = null;

        // A child spanning several cells is returned by getChildAt for each of those cells, so the
        // contains() checks below make sure each folder, shortcut or widget is deleted from the
        // database only once.
        for (int y = 0; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                child = layout.getChildAt(x, y);

                if (child != null && child.getTag() != null) {
                    if (child.getTag() instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) child.getTag();

                        if (!folderInfos.contains(folderInfo)) {
                            folderInfos.add(folderInfo);
                            // Deleting a folder also deletes the shortcuts inside it, so its
                            // contents need no separate pass.
                            LauncherModel.deleteFolderAndContentsFromDatabase(launcher, folderInfo);
                        }
                    } else if (child.getTag() instanceof ShortcutInfo) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) child.getTag();

                        if (!shortcutInfos.contains(shortcutInfo)) {
                            shortcutInfos.add(shortcutInfo);
                            LauncherModel.deleteItemFromDatabase(launcher, shortcutInfo);
                        }
                    } else if (child.getTag() instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo itemInfo = (LauncherAppWidgetInfo) child.getTag();

                        if (!itemInfos.contains(itemInfo)) {
                            itemInfos.add(itemInfo);
                            LauncherModel.deleteItemFromDatabase(launcher, itemInfo);
                        }
                    } else {
                        // Views whose tag is none of the three item types are left in the database
                        // untouched, though their views are still removed at the end of the fade.
                        DebugLog.info(LOG_TAG, ":::the tag of view is external.");
                    }
                }
            }
        }

        ValueAnimator animator = ObjectAnimator.ofFloat(layout, "alpha", new float[]{1.0f, 0.0f});
        animator.setDuration(600L);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Views are removed only after the 600 ms fade, so nothing disappears
                // mid-animation; the emptied page shows again.
                layout.getShortcutsAndWidgets().removeAllViewsInLayout();
                layout.setAlpha(1f);

                // Repaints every screen and then drops empty ones; it is handed to
                // removeExtraEmptyScreen rather than run directly here.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        invalidateScreens(workspace);
                        workspace.stripEmptyScreens(false);
                    }
                };

                DebugLog.info(LOG_TAG, "jesse_invoke -> removeExtraEmptyScreen condition15.");
                workspace.removeExtraEmptyScreen(true, runnable, 0, true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                layout.setTag(1);
            }
        });
    }

    /**
     * Acts only when the folder has exactly one item: its icon view and folder are removed, the
     * folder and its contents are deleted from the database, and a new ShortcutInfo built from
     * that item is written back and added as a 1x1 view in the folder's old container, screen and
     * cell. A null folder, content, info or contents list, or a missing launcher or workspace,
     * returns before anything changes.
     */
    public static void dissolveFolder(final Launcher launcher, Folder folder) {
        if (folder == null) {
            return;
        }

        if (folder.getContent() != null && folder.getInfo() != null) {

            if (folder.getInfo().contents == null) {
                return;
            }
        } else {
            return;
        }

        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        final FolderInfo folderInfo = folder.getInfo();
        // This runs for every folder that passes the checks above, including folders with more
        // than one item, which otherwise keep their contents and icon.
        ScreenLayoutHelper.getInstance().setEnabled(false);

        if (folderInfo.contents.size() == 1) {
            CellLayout layout = launcher.getWorkspace().getScreenWithId(folderInfo.screenId);

            if (layout != null) {
                layout.getShortcutsAndWidgets().removeView(folder.getFolderIcon());
            }

            launcher.removeFolder(folderInfo);
            // deleteFolderAndContentsFromDatabase also removes the row of the remaining item,
            // which is why addOrMoveItemInDatabase below writes the new shortcut before its view
            // is added.
            LauncherModel.deleteFolderAndContentsFromDatabase(launcher, folderInfo);

            ShortcutInfo shortcutInfo = new ShortcutInfo(folderInfo.contents.get(0));
            shortcutInfo.screenId = folderInfo.screenId;
            shortcutInfo.cellX = folderInfo.cellX;
            shortcutInfo.cellY = folderInfo.cellY;
            shortcutInfo.container = folderInfo.container;

            View view = launcher.createShortcut(shortcutInfo);

            if (view != null) {
                LauncherModel.addOrMoveItemInDatabase(launcher,
                        shortcutInfo, shortcutInfo.container, shortcutInfo.screenId,
                        shortcutInfo.cellX, shortcutInfo.cellY);
                launcher.getWorkspace().addInScreen(view, shortcutInfo.container, shortcutInfo.screenId,
                        shortcutInfo.cellX, shortcutInfo.cellY, 1, 1);
            }
        }
    }

    /**
     * Spreads a folder's items out, choosing the path by folderInfo.container: -100 places them on
     * the page nearest the screen centre, -101 puts the first item back in the hotseat cell the
     * folder held and the rest on that page. When the items do not fit, the folder icon is rebuilt
     * at its old position and a toast is shown instead. Any other container value does nothing.
     */
    public static synchronized void placeFolderContents(final Launcher launcher, final Workspace workspace, final FolderInfo folderInfo) {
        if (launcher == null || workspace == null || folderInfo == null) {
            return;
        }

        if (folderInfo.contents == null) {
            return;
        }

        ArrayList<ShortcutInfo> list = folderInfo.contents;
        // The target page is the one nearest the centre of the screen, not the page the folder
        // sits on.
        long pageId = workspace.getScreenIdForPageIndex(workspace.getPageNearestToCenterOfScreen());
        CellLayout layout = null;
        int size = 0;

        if (folderInfo.container == -100L) {
            if (LauncherUtils.isEmpty(list)) {
                return;
            }

            // Sorting changes folderInfo.contents in place, and placement follows this order, so
            // the item that sorts first is the one a hotseat folder puts back in the hotseat.
            Collections.sort(list, Folder.ITEM_POS_COMPARATOR);

            size = list.size();
            layout = workspace.getScreenWithId(pageId);

            // When the page near the centre has no layout or has id -201, it is re-resolved
            // through addExtraEmptyScreen() and commitExtraEmptyScreen(pageId) before anything is placed.
            if (layout == null || workspace.getIdForScreen(layout) == -201L) {
                workspace.addExtraEmptyScreen();
                layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(pageId));
            }

            // Every item needs its own cell here: a folder of 5 items on a page with only 4 free
            // cells takes the else branch and is kept.
            if (hasVacantCells(layout, size)) {
                // The folder's screenId is moved to the target page before it is removed, so it
                // now points at the page that receives the items rather than the page the folder
                // was on.
                folderInfo.screenId = workspace.getIdForScreen(layout);
                launcher.removeFolder(folderInfo);
                LauncherModel.deleteFolderAndContentsFromDatabase(launcher, folderInfo);

                // Each item is placed once; there is room for all of them
                for (int i = 0; i < size; i++) {
                    addShortcutToScreen(layout, workspace, launcher, list, i, false, -1);
                }
            } else {
                // The rebuilt icon's FolderInfo copies position and container from folderInfo, so
                // it reappears in the same cell on the folder's own screen, while the inflation
                // parent is the page near the centre.
                IconCache updateManager = launcher.getModel().getIconCache();

                layout = workspace.getScreenWithId(pageId);
                FolderInfo copyInfo = new FolderInfo(folderInfo);
                copyInfo.screenId = folderInfo.screenId;
                copyInfo.cellX = folderInfo.cellX;
                copyInfo.cellY = folderInfo.cellY;
                copyInfo.container = folderInfo.container;

                FolderIcon folderIcon = FolderIcon.fromXml(R.layout.folder_icon, launcher, layout, copyInfo, updateManager);

                if (folderIcon != null) {
                    workspace.addInScreen(folderIcon, copyInfo.container, copyInfo.screenId,
                            copyInfo.cellX, copyInfo.cellY, copyInfo.spanX, copyInfo.spanY);
                }

                String showTip = launcher.getString(R.string.screen_no_position);
                LauncherUtils.showToast(launcher, showTip);

                // After 300 ms the workspace scrolls to the folder's screen, so the user can see
                // the restored icon after the toast.
                workspace.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        workspace.snapToScreenId(folderInfo.screenId);
                    }
                }, 300L);
            }

        } else if (folderInfo.container == -101L) {
            if (LauncherUtils.isEmpty(list)) {
                return;
            }

            Collections.sort(list, Folder.ITEM_POS_COMPARATOR);

            size = list.size();
            layout = workspace.getScreenWithId(pageId);

            if (workspace.getIdForScreen(layout) == -201L) {
                workspace.addExtraEmptyScreen();
                layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(pageId));
            }

            // One item goes back into the hotseat cell, so only size - 1 cells are needed on the
            // page. A one-item hotseat folder gives expect 0, which hasVacantCells rejects, so
            // that folder's icon is restored instead.
            if (hasVacantCells(layout, size - 1)) {
                launcher.removeFolder(folderInfo);
                LauncherModel.deleteFolderAndContentsFromDatabase(launcher, folderInfo);

                // Each item is placed once; there is room for all of them
                for (int i = 0; i < size; i++) {
                    // folderInfo.cellX is passed so that item 0 lands in the hotseat cell the
                    // folder held; every later index is placed on the workspace page.
                    addShortcutToScreen(layout, workspace, launcher, list, i, true, folderInfo.cellX);
                }
            } else {
                IconCache updateManager = launcher.getModel().getIconCache();
                FolderInfo copyInfo = new FolderInfo(folderInfo);
                copyInfo.screenId = folderInfo.screenId;
                copyInfo.cellX = folderInfo.cellX;
                copyInfo.cellY = folderInfo.cellY;
                copyInfo.container = folderInfo.container;

                // Unlike the -100 branch, the icon is inflated with the hotseat layout as parent,
                // and no scroll to a screen follows the toast.
                FolderIcon folderIcon = FolderIcon.fromXml(R.layout.folder_icon, launcher, launcher.getHotseat().getLayout(), copyInfo, updateManager);

                if (folderIcon != null) {
                    workspace.addInScreen(folderIcon, copyInfo.container, copyInfo.screenId,
                            copyInfo.cellX, copyInfo.cellY, copyInfo.spanX, copyInfo.spanY);
                }

                String showTip = launcher.getString(R.string.screen_no_position);
                LauncherUtils.showToast(launcher, showTip);
            }
        }
    }

    /**
     * Walks the pages by index, maps each to its screen id and then its CellLayout, and for each
     * one that exists clears any pending view animation and forces a redraw. Zero screens does
     * nothing.
     */
    public static void invalidateScreens(Workspace workspace) {
        int cellLayoutCount = workspace.getScreenCount();

        if (cellLayoutCount > 0) {
            CellLayout layout = null;
            long layoutId = -1;

            for (int i = 0; i < cellLayoutCount; i++) {
                layoutId = workspace.getScreenIdForPageIndex(i);
                layout = workspace.getScreenWithId(layoutId);

                if (layout != null) {
                    DebugLog.info(LOG_TAG, ":::invalidate layout id =", layoutId, ",total count =", cellLayoutCount);
                    layout.clearAnimation();
                    layout.invalidate();
                }
            }
        }
    }

    /**
     * A null layout, or a layout with no child container, counts as empty just like one with zero
     * children.
     */
    private static boolean isLayoutEmpty(CellLayout layout) {
        return layout == null || layout.getShortcutsAndWidgets() == null ||
                layout.getShortcutsAndWidgets().getChildCount() <= 0;
    }

    // Marks the occupied cells, then claims free 1x1 cells until expect of them are found
    public static boolean hasVacantCells(CellLayout layout, int expect) {
        // Zero or negative expect always yields false, even on an empty page.
        if (layout == null || expect <= 0) {
            return false;
        }

        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();
        ArrayList<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
        ArrayList<LauncherAppWidgetInfo> itemInfos = new ArrayList<LauncherAppWidgetInfo>();

        View child = null;
        int[] seat = new int[2];
        int vacantCount = 0;

        int cellCountX = layout.getCountX();
        int cellCountY = layout.getCountY();
        // Indexed [x][y], so the grid is filled from each item's stored cellX, cellY and span
        // rather than from the view's geometry.
        boolean[][] occupied = new boolean[cellCountX][cellCountY];

        for (int y = 0; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                child = layout.getChildAt(x, y);

                if (child != null && child.getTag() != null) {
                    if (child.getTag() instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) child.getTag();

                        if (!folderInfos.contains(folderInfo)) {
                            folderInfos.add(folderInfo);
                            ScreenLayoutHelper.markOccupiedCells(occupied, folderInfo.cellX, folderInfo.cellY, folderInfo.spanX, folderInfo.spanY, cellCountX, cellCountY);
                        }
                    } else if (child.getTag() instanceof ShortcutInfo) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) child.getTag();

                        if (!shortcutInfos.contains(shortcutInfo)) {
                            shortcutInfos.add(shortcutInfo);
                            ScreenLayoutHelper.markOccupiedCells(occupied, shortcutInfo.cellX, shortcutInfo.cellY, shortcutInfo.spanX, shortcutInfo.spanY, cellCountX, cellCountY);
                        }
                    } else if (child.getTag() instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo itemInfo = (LauncherAppWidgetInfo) child.getTag();

                        if (!itemInfos.contains(itemInfo)) {
                            itemInfos.add(itemInfo);
                            ScreenLayoutHelper.markOccupiedCells(occupied, itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, cellCountX, cellCountY);
                        }
                    } else {
                        DebugLog.info(LOG_TAG, ":::the tag of view is external.");
                    }
                }
            }
        }

        // Each pass claims one free 1x1 spot and marks it, so the same spot is never counted
        // twice. The loop stops once expect spots are found or none remain. Example: a 4x4 page
        // with 13 cells taken and expect 5 finds 3 spots and returns false; with expect 3 it
        // returns true.
        do {
            if (vacantCount < expect && ScreenLayoutHelper.findFreeSpot(1, 1, seat, cellCountX, cellCountY, occupied)) {
                ScreenLayoutHelper.markOccupiedCells(occupied, seat[0], seat[1], 1, 1, cellCountX, cellCountY);
                vacantCount++;
                DebugLog.info(LOG_TAG, ":::find vacant: x =", seat[0], ", y =", seat[1], ",vacant num:", vacantCount);
                continue;
            }

            break;
        } while (true);

        if (vacantCount == expect) {
            DebugLog.info(LOG_TAG, ":::have not enough vacant!");
            return true;
        }

        return false;
    }

    /**
     * Places list[itemIndex] as a 1x1 shortcut and returns true only when its view was created and
     * added. With inHotseat, only index 0 goes to the hotseat at cell (CellX, 0); every other
     * index goes to a vacant cell on layout with container -100.
     */
    private static boolean addShortcutToScreen(CellLayout layout, Workspace workspace, Launcher launcher, ArrayList<ShortcutInfo> list, int itemIndex, boolean inHotseat, int CellX) {
        boolean result = false;
        ShortcutInfo shortcutInfo;
        View view;

        if (layout == null) {
            result = false;
        } else if (inHotseat && itemIndex == 0) {
            shortcutInfo = new ShortcutInfo(list.get(itemIndex));
            // A hotseat item's screen is its cell
            shortcutInfo.screenId = CellX;
            shortcutInfo.cellX = CellX;
            shortcutInfo.cellY = 0;
            shortcutInfo.container = -101L;

            // A null view from createShortcut leaves the database untouched and returns false.
            view = launcher.createShortcut(shortcutInfo);

            if (view != null) {
                LauncherModel.addOrMoveItemInDatabase(launcher, shortcutInfo, shortcutInfo.container,
                        shortcutInfo.screenId, shortcutInfo.cellX, shortcutInfo.cellY);
                workspace.addInScreen(view, shortcutInfo.container, shortcutInfo.screenId, shortcutInfo.cellX, shortcutInfo.cellY,
                        shortcutInfo.spanX, shortcutInfo.spanY);
                result = true;
            }

        } else {
            // Placement must not land on the page whose id is -201, so commitExtraEmptyScreen() runs before the seat
            // search.
            if (workspace.getIdForScreen(layout) == -201L) {
                // Unlike placeFolderContents, this call passes no page id, and layout is still
                // used below for the seat search and the screen id.
                workspace.commitExtraEmptyScreen();
            }

            int spanX = 1;
            int spanY = 1;
            int[] seat = new int[2];

            // When no free 1x1 cell exists or no view is created, this returns false.
            if (layout.findVacantCell(spanX, spanY, seat)) {
                shortcutInfo = new ShortcutInfo(list.get(itemIndex));
                shortcutInfo.screenId = workspace.getIdForScreen(layout);
                shortcutInfo.cellX = seat[0];
                shortcutInfo.cellY = seat[1];
                shortcutInfo.container = -100L;

                view = launcher.createShortcut(shortcutInfo);

                if (view != null) {
                    LauncherModel.addOrMoveItemInDatabase(launcher, shortcutInfo, shortcutInfo.container,
                            shortcutInfo.screenId, shortcutInfo.cellX, shortcutInfo.cellY);
                    workspace.addInScreen(view, -100L, shortcutInfo.screenId, shortcutInfo.cellX, shortcutInfo.cellY,
                            shortcutInfo.spanX, shortcutInfo.spanY);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Checks only the workspace's last child by view order. No launcher or workspace gives false,
     * while a workspace with no children gives true. Every child is cast to CellLayout.
     */
    public static boolean isLastScreenEmpty(Launcher launcher) {
        if (launcher == null || launcher.getWorkspace() == null) {
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        int count = workspace.getChildCount();

        if (count <= 0) {
            return true;
        }

        CellLayout layout = (CellLayout) workspace.getChildAt(count - 1);

        if (isLayoutEmpty(layout)) {
            return true;
        }

        return false;
    }

    /**
     * Takes the screen width minus 16 dp of padding, divides it by 3, 4 or 5 columns according to
     * the grid's x size, and returns half of (half the gap beside the icon + icon width). Example
     * with 1032 px left and an icon of 160 px on a 4-column grid: cell 258, (258 - 160) / 2 = 49,
     * 49 + 160 = 209, 209 * 0.5 = 104.5, rounded to 105.
     */
    public static float getAcceptDropDistance(final Launcher launcher) {
        float defaultPadding = 16.0f;
        int defaultPaddingPx = DisplayUtils.dpToPx(launcher, defaultPadding);

        // The icon size is truncated to whole dp before it is converted to pixels.
        int iconSize = (int) ScreenLayoutHelper.getInstance().loadIconSize(launcher, false).x;
        int iconSizePx = DisplayUtils.dpToPx(launcher, iconSize);
        int screenWidth = LauncherUtils.getScreenWidth(launcher);

        screenWidth = screenWidth - defaultPaddingPx;

        Point gridSize = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        float acceptDragDistance = 0.0f;
        int cellwidthPx = 0;

        // Grids of 3 columns or fewer all use thirds and grids of 5 or more all use fifths, so
        // every grid width yields a value.
        if (gridSize.x <= 3) {
            cellwidthPx = screenWidth / 3;
            // The gap is halved with integer division before the float multiply, and an icon wider
            // than its cell makes that half-gap negative.
            acceptDragDistance = Math.round(((cellwidthPx - iconSizePx) / 2 + iconSizePx) * 0.5f);
        } else if (gridSize.x <= 4) {
            cellwidthPx = screenWidth / 4;
            acceptDragDistance = Math.round(((cellwidthPx - iconSizePx) / 2 + iconSizePx) * 0.5f);
        } else if (gridSize.x >= 5) {
            cellwidthPx = screenWidth / 5;
            acceptDragDistance = Math.round(((cellwidthPx - iconSizePx) / 2 + iconSizePx) * 0.5f);
        }

        DebugLog.info(LOG_TAG, ",modifyAcceptDropDistance->", cellwidthPx, ",iconPx =", iconSizePx, ",temp =", acceptDragDistance);

        return acceptDragDistance;
    }

    /**
     * Counts the pages that have a CellLayout and whose id is neither -301 nor -201. Example: page
     * ids [-301, 1, 2, -201] give 2. A null workspace or no screens gives 0.
     */
    public static synchronized int countUserScreens(Workspace workspace) {
        if (workspace != null) {
            int count = workspace.getScreenCount();

            if (count > 0) {
                int total = 0;

                for (int i = 0; i < count; i++) {
                    long layoutId = workspace.getScreenIdForPageIndex(i);
                    CellLayout layout = workspace.getScreenWithId(layoutId);

                    if (layout != null) {
                        if (layoutId != -301L && layoutId != -201L) {
                            total += 1;
                        }
                    }
                }

                return total;
            }
        }

        return 0;
    }
}
