package com.evrarel.dolauncher.lscreen;

import com.android.launcher3.Launcher;
import com.android.launcher3.n;
import com.evrarel.dolauncher.lscreen.manager.ScreenManager;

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
    public ScreenManager createManager(Launcher launcher, n config) {
        // A new manager is built on every call, and nothing is cached or shared between launchers.
        return new LScreenManager(launcher);
    }

}
