/*
 * Static helpers for the all apps board. They build a dialog that returns to the first desktop
 * page, find and dismiss the menu overlays that AllAppsMenuController adds to the DragLayer, and
 * switch between apps and widgets through AllAppsNavigator while setting the search bar mode. They
 * also read the sort and scroll-direction preferences, which return 0 while share phone mode is
 * open, and compare lists by position.
 */
package com.evrarel.dolauncher.allapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.AllAppWidgetsContainerView;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.AppInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.search.AppUsageTracker;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.view.AllAppsOptionContainer;
import com.evrarel.dolauncher.view.AllAppsSubContainer;
import com.evrarel.dolauncher.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AllAppsUtils {

    /**
     * Returns null when either argument is null; otherwise it returns the dialog that
     * CustomAlertDialog.showDialog creates.
     */
    public static Dialog createFreezeDesktopDialog(final Launcher launcher, final Workspace workspace) {
        Dialog dialog = null;
        if (launcher != null && workspace != null) {
            CharSequence message = launcher.getText(R.string.freeze_desktop_tip);
            int theme = 0;
            int confirmButton = R.string.title_setting;
            int cancelButton = R.string.title_cancel;
            dialog = CustomAlertDialog.showDialog(launcher, theme, 0, message, confirmButton, cancelButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // The positive case falls through into the negative case, so both
                                // buttons dismiss the dialog. The positive button first shows the
                                // workspace and snaps to page 0 with duration 300.
                                case DialogInterface.BUTTON_POSITIVE:
                                    launcher.showWorkspace(0, false);
                                    workspace.snapToPage(0, 300);
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
            // Not cancelable, so the back key does not close it and only the buttons dismiss it.
            dialog.setCancelable(false);
        }
        return dialog;
    }

    /**
     * Returns the first option or sub-option menu container attached to the drag layer.
     */
    @Nullable
    public static View findAllAppsContainer(@Nullable DragLayer dragLayer) {
        // Scans the children in order and returns the first option or sub overlay found. It
        // returns null for a null layer or when no overlay is attached.
        if (dragLayer != null) {
            int childCount = dragLayer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = dragLayer.getChildAt(i);
                if (child != null &&
                        (child instanceof AllAppsOptionContainer || child instanceof AllAppsSubContainer)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Shows the top menu unless a menu container is already attached.
     */
    public static void showNavigationIfNeeded(@Nullable View view) {
        // Looks in the application's launcher drag layer. If either overlay is already attached
        // the top menu is not shown, which avoids adding the same view twice.
        if (view != null && view instanceof AllAppWidgetsContainerView) {
            AllAppsMenuController navigationController = ((AllAppWidgetsContainerView)view).getNavigationController();
            LauncherApplication app = LauncherApplication.getInstance();
            if (app != null && app.getLauncher() != null &&app.getLauncher().getDragLayer() != null) {
                View allAppsContainer = findAllAppsContainer(app.getLauncher().getDragLayer());
                if (navigationController != null &&allAppsContainer == null) {
                    navigationController.showTopMenu();
                }
            }
        }
    }

    /**
     * Any container that is not a sub container is treated as the top menu; both cases are hidden
     * with their disappear animation.
     */
    public static void dismissMenuContainer(@Nullable View menuContainer, @Nullable View view) {
        if (menuContainer != null && view != null && view instanceof AllAppWidgetsContainerView) {
            AllAppsMenuController navigationController = ((AllAppWidgetsContainerView)view).getNavigationController();
            if (navigationController != null) {
                if (menuContainer instanceof AllAppsSubContainer) {
                    navigationController.hideSubMenu();
                } else
                    navigationController.hideTopMenu();
            }
        }
    }

    /**
     * Passes both lists unchanged to the apps view's side bar and does nothing without a launcher
     * or apps view.
     */
    public static void updateAppsView(@Nullable Launcher launcher, ArrayList<String> reveivedAppAllList, ArrayList<String> addAppInfoList) {
        if (launcher != null && launcher.getAppsView() != null) {
            launcher.getAppsView().updateSideBarSections(reveivedAppAllList, addAppInfoList);
        }
    }

    /**
     * Switches only when the navigator reports that widgets are showing. The search bar mode is
     * set to true on every call.
     */
    public static void showAllApps(AllAppWidgetsContainerView view) {
        if (view != null) {
            if (!AllAppsNavigator.getInstance().isShowingAllApps())
                AllAppsNavigator.getInstance().switchToAllApps(view);

            if (view.getSearchBarController() != null)
                view.getSearchBarController().updateMode(true);
        }
    }

    /**
     * Normally returns the stored value, or 0 when none is stored. While share phone mode is open
     * it returns 0 whatever is stored, so isAppSortDefault reports true.
     */
    public static int getAppSortType(Context context) {
        if (!SharePhoneHelper.isSharePhoneOpen(context)) {
            return LauncherUtils.getIntPref(context, "extra_sort_app_type", 0);
        } else {
            return 0;
        }
    }

    public static int getScrollDirectionType(Context context) {
        if (!SharePhoneHelper.isSharePhoneOpen(context)) {
            return LauncherUtils.getIntPref(context, "extra_scroll_direction_type", 0);
        } else {
            return 0;
        }
    }

    public static boolean isAppSortDefault(Context context) {
        return (getAppSortType(context) == 0);
    }

    public static boolean isScrollDirectionDefault(Context context) {
        return (getScrollDirectionType(context) == 0);
    }

    /**
     * True only if the list is visible, sorted app mode is on and the list is filtered; a null
     * view gives false.
     */
    public static boolean isSearchActive(Context context, AllAppsRecyclerView mAllAppsRecyclerView) {
        return (mAllAppsRecyclerView != null
                && mAllAppsRecyclerView.getVisibility() == View.VISIBLE
                && AppUsageTracker.getInstance().isSortAllAppMode(context)
                && mAllAppsRecyclerView.isFiltered());
    }

    /**
     * Two lists that both count as empty are unchanged. The comparison uses AppInfo.equals and
     * depends on order, so [a, b] against [b, a] is changed.
     */
    public static boolean isAppListChanged(List<AppInfo> f, List<AppInfo> s) {
        boolean isFEmpty = LauncherUtils.isEmpty(f);
        boolean isSEmpty = LauncherUtils.isEmpty(s);
        if (isFEmpty != isSEmpty) {
            return true;
        }
        if (isSEmpty) {
            return false;
        }

        final int sizeF = f.size();
        final int sizeS = s.size();
        if (sizeF != sizeS) {
            return true;
        }

        for (int i = 0; i < sizeF; i++) {
            AppInfo appInfoF = f.get(i);
            AppInfo appInfoS = s.get(i);
            if (!appInfoF.equals(appInfoS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty entries in the first list are not treated as changes.
     */
    public static boolean isStringListChanged(List<String> f, List<String> s) {
        boolean isFEmpty = LauncherUtils.isEmpty(f);
        boolean isSEmpty = LauncherUtils.isEmpty(s);
        if (isFEmpty != isSEmpty) {
            return true;
        }
        if (isSEmpty) {
            return false;
        }

        final int sizeF = f.size();
        final int sizeS = s.size();
        if (sizeF != sizeS) {
            return true;
        }

        // Sizes have already matched. An empty entry in f is skipped, so ["", "x"] against ["y",
        // "x"] is unchanged, but the reverse order of arguments is changed.
        for (int i = 0; i < sizeF; i++) {
            String appInfoF = f.get(i);
            String appInfoS = s.get(i);
            if (!TextUtils.isEmpty(appInfoF)
                    && !appInfoF.equals(appInfoS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches only when the navigator reports that apps are showing. The search bar mode is set
     * to false on every call.
     */
    public static void hideAllApps(AllAppWidgetsContainerView view) {
        if (view != null) {
            if (AllAppsNavigator.getInstance().isShowingAllApps())
                AllAppsNavigator.getInstance().switchToWidgets(view);

            if (view.getSearchBarController() != null)
                view.getSearchBarController().updateMode(false);
        }
    }

    public static boolean isEnglishOrChineseLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Country and language are tested separately: fr-CA passes through the country CA, en-IN
        // through the language en, and de-DE fails.
        if (configuration.locale != null &&
                ("GB".equalsIgnoreCase(configuration.locale.getCountry())
                        || "US".equalsIgnoreCase(configuration.locale.getCountry())
                        || "CA".equalsIgnoreCase(configuration.locale.getCountry())
                        || "EN".equalsIgnoreCase(configuration.locale.getLanguage())
                        || "CN".equalsIgnoreCase(configuration.locale.getCountry())
                        || "TW".equalsIgnoreCase(configuration.locale.getCountry())
                        || "ZH".equalsIgnoreCase(configuration.locale.getLanguage())
                )
        ) {
            return true;
        } else {
            return false;
        }
    }
}
