package com.android.launcher3;

/**
 * A part of the Launcher that follows its state: the drawer shown or left, and drags from it.
 */
public interface LauncherStateListener {
    /** The Launcher goes to the workspace (toWorkspace) or to the drawer (toAllApps). */
    void onLauncherStateChanged(Launcher launcher, boolean toWorkspace, boolean toAllApps);

    void onDragStart(Launcher launcher, boolean animate, boolean isDropAllowed);

    void onDragEnd(Launcher launcher, boolean animate, boolean isDropAllowed);

    void onScrollProgress(Launcher launcher, float progress);
}
