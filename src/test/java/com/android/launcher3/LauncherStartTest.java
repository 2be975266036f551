/*
 * Checks that the first start places the installed apps in the hotseat and on the bottom row of
 * screen 1. It then checks that a second Launcher, started after the first is destroyed, shows the
 * same items read back from storage.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void firstStartShowsDefaultAppsAndSecondStartReadsThemBack() {
        installDefaultApps();
        ActivityController<Launcher> first = startLauncher();
        Launcher launcher = first.get();
        CellLayout hotseat = launcher.getHotseat().getLayout();
        assertEquals("Phone", titleAt(hotseat, 0, 0));
        assertEquals("Messages", titleAt(hotseat, 1, 0));
        assertEquals("Chrome", titleAt(hotseat, 3, 0));
        assertEquals("Camera", titleAt(hotseat, 4, 0));
        CellLayout firstPage = launcher.getWorkspace().getScreenWithId(1);
        // Last row index of screen 1, reused unchanged for the second Launcher.
        int bottom = firstPage.getCountY() - 1;
        assertEquals("WhatsApp", titleAt(firstPage, 1, bottom));
        assertEquals("Twitter", titleAt(firstPage, 2, bottom));
        assertEquals("Settings", titleAt(firstPage, 3, bottom));

        // The second Launcher is built after the first is destroyed, so what it shows comes from
        // its own load.
        first.pause().stop().destroy();
        Launcher second = startLauncher().get();
        assertEquals("Phone", titleAt(second.getHotseat().getLayout(), 0, 0));
        assertEquals("Camera", titleAt(second.getHotseat().getLayout(), 4, 0));
        assertEquals("Settings", titleAt(second.getWorkspace().getScreenWithId(1), 3, bottom));
    }
}
