/*
 * Rearranges the items on the workspace page nearest the screen centre when the align button is
 * tapped. Folders, shortcuts and widgets are lifted off the page, sorted by their old row and
 * column, and put back one by one into vacant cells the page reports. Each new position is written
 * to the launcher database. The Launcher comes from the context or from setLauncher, and
 * onFinishInflate wires the button to onClick, which calls alignGridCell. The aligning flag keeps
 * a second pass from starting while one is running, and every exit of the posted work clears it.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridAlignEdit extends FrameLayout implements View.OnClickListener {
    private static final String LOG_TAG = GridAlignEdit.class.getSimpleName();
    /**
     * Null unless the context was a Launcher or setLauncher was called. alignGridCell does nothing
     * while it is null.
     */
    private Launcher launcher;
    private LinearLayout alignOpLayout;
    /**
     * True while the posted alignment runs. Every return path inside it sets it back to false.
     */
    private boolean aligning = false;
    public GridAlignEdit(Context context) {
        this(context, null);
    }

    public GridAlignEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridAlignEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachLauncher(context);
    }

    private void attachLauncher(Context context) {
        if (context instanceof Launcher) {
            this.launcher = (Launcher) context;
        }
    }

    /**
     * Pairs a lifted view with its tag so the list can be sorted by the tag's cell.
     */
    public static final class AlignItem {
        public AlignItem(View view, ItemInfo info) {
            this.view = view;
            this.info = info;
        }

        public View view;
        public ItemInfo info;
    }

    /**
     * Sorts ascending by row, then column. Items at (x 2, y 0), (0, 1) and (1, 0) sort as (1, 0),
     * (2, 0), (0, 1), so items keep their reading order when placed again.
     */
    public static final Comparator<AlignItem> CELL_ORDER =
            new Comparator<AlignItem>() {
                public int compare(AlignItem lhs, AlignItem rhs) {
                    return compareItems(lhs, rhs);
                }

                private int compareItems(AlignItem lhs, AlignItem rhs) {
                    return lhs.info.cellY != rhs.info.cellY ?
                            (lhs.info.cellY - rhs.info.cellY) :
                            (lhs.info.cellX - rhs.info.cellX);
                }
            };
    /**
     * The work runs in a Runnable posted to this view, so it happens after the current click
     * handling returns.
     */
    private void alignGridCell(final Launcher launcher) {
        if (launcher == null || aligning) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                aligning = true;
                DebugLog.info(LOG_TAG, ":::alignGridCell start.");
                Workspace ws = launcher.getWorkspace();
                if (ws == null) {
                    aligning = false;
                    return;
                }
                // The page is resolved through its screen id, and that id is stored into every
                // moved item so each stays on the same page.
                final int screenIndex = ws.getPageNearestToCenterOfScreen();
                final long screenId = ws.getScreenIdForPageIndex(screenIndex);
                final CellLayout page = ws.getScreenWithId(screenId);
                if (page == null) {
                    aligning = false;
                    return;
                }
                // Here cellX and cellY are the grid's column and row counts, the bounds of the
                // scan below.
                int cellX = page.getCountX();
                int cellY = page.getCountY();

                final List<ShortcutInfo> savedShortcutItems
                        = new ArrayList<>();
                final List<FolderInfo> savedFolderItems
                        = new ArrayList<>();
                final List<LauncherAppWidgetInfo> savedWidgetItems
                        = new ArrayList<>();
                final List<AlignItem> savedOtherItems
                        = new ArrayList<>();
                // A view spanning several cells is met once per cell, and the contains checks keep
                // each info once. Views with other tags stay where they are.
                for (int y = 0; y < cellY; y++) {
                    for (int x = 0; x < cellX; x++) {
                        View v = page.getChildAt(x, y);
                        if (v == null || v.getTag() == null) {
                            continue;
                        }
                        if (v.getTag() instanceof FolderInfo) {
                            FolderInfo info = (FolderInfo) v.getTag();
                            if (!savedFolderItems.contains(info)) {
                                savedFolderItems.add(info);
                                savedOtherItems.add(new AlignItem(v, info));
                                // removeViewInLayout takes the view out without requesting a
                                // layout pass. The addInScreen calls below add new views in its
                                // place.
                                page.removeViewInLayout(v);
                            }
                        } else if (v.getTag() instanceof ShortcutInfo) {
                            ShortcutInfo info = (ShortcutInfo) v.getTag();
                            if (!savedShortcutItems.contains(info)) {
                                savedShortcutItems.add(info);
                                savedOtherItems.add(new AlignItem(v, info));
                                page.removeViewInLayout(v);
                            }
                        } else if (v.getTag() instanceof LauncherAppWidgetInfo) {
                            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) v.getTag();
                            if (!savedWidgetItems.contains(info)) {
                                savedWidgetItems.add(info);
                                savedOtherItems.add(new AlignItem(v, info));
                                page.removeViewInLayout(v);
                            }
                        } else {
                            DebugLog.info(LOG_TAG, ":::the tag of view is external.");
                        }
                    }
                }
                // Nothing to move: the page held no folder, shortcut or widget.
                if (LauncherUtils.isEmpty(savedOtherItems)) {
                    aligning = false;
                    return;
                }
                // Sorting uses the old cellX and cellY, which are still unchanged here. Placing in
                // that order lets earlier items claim vacant cells first.
                Collections.sort(savedOtherItems, CELL_ORDER);
                // Uses the Launcher field, not the parameter; the cache is handed to
                // FolderIcon.fromXml when folders are rebuilt.
                IconCache holder = GridAlignEdit.this.launcher.getModel().getIconCache();
                int N = savedOtherItems.size();
                // The removed views are not added back. Folders and shortcuts get new views built
                // from their updated info, and widgets are bound again.
                for (int i = 0; i < N; i++) {
                    AlignItem alignItem = savedOtherItems.get(i);
                    if (alignItem == null || alignItem.info == null) {
                        continue;
                    }
                    if (alignItem.info instanceof FolderInfo) {
                        FolderInfo info = (FolderInfo) alignItem.info;
                        // Spans below 1 are raised to 1 for the search, so an item with a zero
                        // span still asks for one cell.
                        int spanX = Math.max(1, info.spanX);
                        int spanY = Math.max(1, info.spanY);
                        int[] xy = new int[2];
                        // xy holds the chosen cell only when findVacantCell returns true. The info is updated
                        // first so the model write and the add both use the new position.
                        if (page.findVacantCell(spanX, spanY, xy)) {
                            info.screenId = screenId;
                            info.cellX = xy[0];
                            info.cellY = xy[1];
                            FolderIcon fi = FolderIcon.fromXml(
                                    R.layout.folder_icon, GridAlignEdit.this.launcher,
                                    page, info, holder);
                            // The database write and addInScreen run only when an icon was built.
                            if (fi != null) {
                                LauncherModel.updateItemInDatabase(GridAlignEdit.this.launcher, info);
                                ws.addInScreen(fi,
                                        info.container,
                                        info.screenId, info.cellX, info.cellY,
                                        info.spanX, info.spanY);
                            }
                        } else {
                            DebugLog.info(LOG_TAG, "::can not find vacant for folder!");
                        }
                    } else if (alignItem.info instanceof ShortcutInfo) {
                        ShortcutInfo info = (ShortcutInfo) alignItem.info;
                        int spanX = Math.max(1, info.spanX);
                        int spanY = Math.max(1, info.spanY);
                        int[] xy = new int[2];
                        if (page.findVacantCell(spanX, spanY, xy)) {
                            info.screenId = screenId;
                            info.cellX = xy[0];
                            info.cellY = xy[1];
                            // createShortcut builds the icon from info, which already holds the
                            // new cell.
                            View sv = GridAlignEdit.this.launcher.createShortcut(info);
                            if (sv != null) {
                                LauncherModel.updateItemInDatabase(GridAlignEdit.this.launcher, info);
                                ws.addInScreen(sv,
                                        info.container,
                                        info.screenId, info.cellX, info.cellY,
                                        info.spanX, info.spanY);
                            }
                        } else {
                            DebugLog.info(LOG_TAG, "::can not find vacant for shortcut!");
                        }
                    } else if (alignItem.info instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) alignItem.info;
                        int spanX = Math.max(1, info.spanX);
                        int spanY = Math.max(1, info.spanY);
                        int[] xy = new int[2];
                        if (page.findVacantCell(spanX, spanY, xy)) {
                            info.screenId = screenId;
                            info.cellX = xy[0];
                            info.cellY = xy[1];
                            // The widget's new cell is saved first, and then bindAppWidget builds
                            // its view from the updated info.
                            LauncherModel.updateItemInDatabase(GridAlignEdit.this.launcher, info);
                            GridAlignEdit.this.launcher.bindAppWidget(info);
                        } else {
                            DebugLog.info(LOG_TAG, "::can not find vacant for widget!");
                            // Bound again at its stored cell, so the widget stays on the page.
                            GridAlignEdit.this.launcher.bindAppWidget(info);
                        }
                    }
                }

                // Reached after every item is handled, so the next tap can run again.
                aligning = false;
            }
        });
     }

    /**
     * Replaces whatever Launcher was taken from the context.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public LinearLayout getOpAlignLayout() {
        return alignOpLayout;
    }

    @Override
    public void onClick(View v) {
        // Only the align button starts alignment; any other view routed here is ignored.
        if (v == alignOpLayout) {
            alignGridCell(launcher);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a LinearLayout with this id, or the cast or setOnClickListener
        // fails.
        alignOpLayout = (LinearLayout) findViewById(R.id.alignOpBtn);
        alignOpLayout.setOnClickListener(this);
    }
}
