/*
 * Keeps one record per process of whether the all apps board shows apps or widgets. Each switch is
 * forwarded to the AllAppsMenuController of the given AllAppWidgetsContainerView, and the flag is
 * updated only after a forwarded call. AllAppsUtils reads the flag to avoid switching to the view
 * that is already showing.
 */
package com.evrarel.dolauncher.allapps;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.android.launcher3.allapps.AllAppWidgetsContainerView;
import com.evrarel.frame.util.DebugLog;

/**
 * Switches the all apps board between its apps and widgets views.
 */
public class AllAppsNavigator {
    private static final String TAG = AllAppsNavigator.class.getSimpleName();

    /**
     * Starts false, so isShowingAllApps returns true until a switchToWidgets call succeeds.
     */
    private boolean showingWidgets = false;

    private AllAppsNavigator() {
    }

    /**
     * Holder class: INSTANCE is built once, when getInstance first loads this class.
     */
    private static class InstanceHolder {
        private static final AllAppsNavigator INSTANCE = new AllAppsNavigator();
    }

    public static AllAppsNavigator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null container, a container of another type, or a container without a navigation
     * controller leaves the flag unchanged and logs nothing.
     */
    public void switchToAllApps(@Nullable ViewGroup container) {
        if (container != null && container instanceof AllAppWidgetsContainerView) {
            AllAppWidgetsContainerView containerView = (AllAppWidgetsContainerView)container;
            if (containerView.getNavigationController() != null) {
                containerView.getNavigationController().switchToAllApps();
                showingWidgets = false;

                DebugLog.info(TAG, ": -> switch to all apps.");
            }
        }
    }

    public void switchToWidgets(@Nullable ViewGroup container) {
        if (container != null && container instanceof AllAppWidgetsContainerView) {
            AllAppWidgetsContainerView containerView = (AllAppWidgetsContainerView)container;
            if (containerView.getNavigationController() != null) {
                containerView.getNavigationController().switchToWidgets();
                showingWidgets = true;

                DebugLog.info(TAG, ": -> switch to all widgets.");
            }
        }
    }

    /**
     * Simply the inverse of showingWidgets, which only the two switch methods change.
     */
    public boolean isShowingAllApps() {
        return !showingWidgets;
    }
}
