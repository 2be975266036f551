/*
 * Builds app models from the launcher's app list and places app shortcuts on workspace pages.
 * addAppShortcuts sorts the chosen models alphabetically, makes a ShortcutInfo from each one and
 * passes it to addShortcutToWorkspace. That method scans the pages for a vacant cell through
 * tryPlaceInLayout and placeViewInCell, and adds a new page when none has room. placeView attaches
 * the view and writes its position to the launcher database. startBatchCreate launches
 * BatchCreateActivity, with a custom animation where supported.
 */
package com.evrarel.dolauncher.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.BatchCreateActivity;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.comparator.AppAlphabetComparator;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.AppListHelper;
import com.evrarel.dolauncher.model.AppInfoModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shortcuts
 */

public class ShortcutHelper {

    /**
     * Wraps each launcher app in an AppInfoModel. Returns an empty list when the application, the
     * launcher or the app list is missing. When initPyTitle is set, a model without a pyTitle gets
     * one built from its segmented title, keeping only ASCII letters, digits and ideographs in the
     * range U+4E00 to U+9FA5.
     */
    public static ArrayList<AppInfoModel> loadAppModels(boolean initPyTitle) {
        ArrayList<AppInfoModel> appModels = new ArrayList<>();
        LauncherApplication app = LauncherApplication.getInstance();
        if (app == null || app.getLauncher() == null)
            return appModels;

        ArrayList<AppInfo> launcherApps = AppListHelper.getLauncherApps(app.getLauncher());
        if (LauncherUtils.isEmpty(launcherApps))
            return appModels;

        int count = launcherApps.size();
        for (int i=0; i<count; i++) {
            AppInfo appInfo = launcherApps.get(i);
            AppInfoModel appInfoModel = new AppInfoModel(appInfo);
            if (initPyTitle  && TextUtils.isEmpty(appInfoModel.getPyTitle())) {
                String appTitle = LauncherUtils.getSegmentText(String.valueOf(appInfoModel.title));
                // If segmentation yields nothing, pyTitle becomes null, so the comparators fall
                // back to the title. A segmented text "Mail 2!" becomes "Mail2". If every
                // character is stripped, the result is an empty string, which the comparators
                // treat like a missing pyTitle.
                appInfoModel.pyTitle = !TextUtils.isEmpty(appTitle)
                        ? appTitle.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "").trim() : null;
            }
            appModels.add(appInfoModel);
        }

        return appModels;
    }




    /**
     * With CLEAR_TOP, if BatchCreateActivity is already in the task, the activities above it are
     * finished and that instance is reused. The animation bundle is passed only when
     * jellyBeanOrLater is set.
     */
    public static void startBatchCreate(Activity activity) {
        Intent i = new Intent(activity, BatchCreateActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (LauncherUtils.jellyBeanOrLater) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeCustomAnimation(activity, R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
            activity.startActivity(i, options.toBundle());
        }else {
            activity.startActivity(i);
        }
    }

    /**
     * Removes the view from its old parent first when one is given, since an Android view can have
     * only one parent. Then it sets the container, adds the view at the item's screen and cells,
     * and saves that same position to the database, so the stored item matches what is shown.
     */
    private static void placeView(Context context, Workspace workspace, View childView, ViewGroup shortcutsAndWidgets, ItemInfo info, int containerId) {
        if (shortcutsAndWidgets != null) {
            shortcutsAndWidgets.removeView(childView);
        }

        info.container = containerId;
        workspace.addInScreen(childView, info.container, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
        LauncherModel.addOrMoveItemInDatabase(context, info, info.container, info.screenId, info.cellX, info.cellY);
    }

    /**
     * Marks the item's cells as occupied before placing it, so later findVacantCell calls on this
     * page skip those cells. Every item placed this way gets container id -100.
     */
    private static void placeViewInCell(Context context, Workspace workspace, View childView, ViewGroup shortcutsAndWidgets, ItemInfo info, CellLayout layout) {
        if(layout != null) {
            layout.markCellsOccupied(info.cellX, info.cellY, info.spanX, info.spanY, true);
        }

        placeView(context, workspace, childView, shortcutsAndWidgets, info, -100);
    }

    /**
     * Sorts the caller's list in place, so the caller's list is reordered too, then adds the
     * shortcuts in that order so pages fill alphabetically. The locale check sets the comparator
     * flag, which switches it to a case-insensitive compare.
     */
    public static void addAppShortcuts(Launcher launcher, ArrayList<AppInfoModel> shortcuts) {
        if (launcher == null || LauncherUtils.isEmpty(shortcuts))
            return;

        final boolean isChineseLocale = AllAppsUtils.isEnglishOrChineseLocale(launcher);
        Collections.sort(shortcuts, new AppAlphabetComparator(isChineseLocale));
        int count = shortcuts.size();

        for (int i=0; i<count; i++) {
            AppInfoModel appInfoModel = shortcuts.get(i);
            ShortcutInfo info = appInfoModel.makeShortcut();
            ShortcutHelper.addShortcutToWorkspace(info, launcher);
        }
    }

    /**
     * One view is created and reused for every placement attempt. It is attached only when a
     * vacant cell is found. The scan starts at index 1 when custom content sits to the left, which
     * skips that page.
     */
    public static void addShortcutToWorkspace(ShortcutInfo info, Launcher launcher) {
        if (launcher == null || info == null)
            return;

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null)
            return;

        int launcherChildCount = workspace.getChildCount();
        View itemView = launcher.createShortcut(info);
        int startIndex = launcher.hasCustomContentToLeft() ? 1 : 0;

        // try each workspace page for a free cell, then fall back to the last page
        for(int i = startIndex; i < launcherChildCount; ++i) {
            CellLayout cl = (CellLayout)workspace.getChildAt(i);
            // A page whose id is -201 is committed before it is tried, so tryPlaceInLayout reads
            // the page id only after the commit.
            if (workspace.getIdForScreen(cl) == -201L) {
                workspace.commitExtraEmptyScreen();
            }

            if(ShortcutHelper.tryPlaceInLayout(launcher, workspace, itemView, null, cl, info)) {
                return;
            }
        }

        // When no page has room, a new empty page is added and committed if that succeeds, and the
        // last child page is then tried. The result of that attempt is not checked, so the
        // shortcut stays unplaced if that page is also full.
        if(workspace.addExtraEmptyScreen()) {
            workspace.commitExtraEmptyScreen();
        }
        ShortcutHelper.tryPlaceInLayout(launcher, workspace, itemView, null, (CellLayout)workspace.getChildAt(workspace.getChildCount() - 1), info);
    }

    /**
     * On success, writes the page id and the cell found in loc into info before placing, because
     * the placement and the database write read those fields. Returns false and leaves info
     * unchanged when the page has no vacant span.
     */
    private static boolean tryPlaceInLayout(Context context, Workspace workspace, View childView, ViewGroup shortcutsAndWidgets, CellLayout layout, ItemInfo info) {
        int[] loc = new int[2];
        if(layout.findVacantCell(info.spanX, info.spanY, loc)) {
            info.screenId = workspace.getIdForScreen(layout);
            info.cellX = loc[0];
            info.cellY = loc[1];
            ShortcutHelper.placeViewInCell(context, workspace, childView, shortcutsAndWidgets, info, layout);
            return true;
        } else {
            return false;
        }
    }
}
