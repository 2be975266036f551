package com.evrarel.dolauncher.lscreen;

import com.android.launcher3.Launcher;
import com.android.launcher3.DragController;
import com.evrarel.dolauncher.lscreen.base.LScreenCallback;

/**
 * No.
 */
public class LScreenManagerFactory {

    /**
     * Create a screen manager for the given launcher.
     *
     * @param launcher The launcher the manager works with.
     * @param config   Not used.
     *
     * @return A new screen manager.
     */
    public LScreenCallback createManager(Launcher launcher, DragController config) {
        // A new manager is built on every call, and nothing is cached or shared between launchers.
        return new LScreenManager(launcher);
    }

}
