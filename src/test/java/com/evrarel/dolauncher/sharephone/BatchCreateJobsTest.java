/*
 * Checks the batch picker that sends chosen apps to the desktop. openPicker asks ShortcutHelper to
 * start it, takes the started intent from the launcher, builds the activity from that intent and
 * idles so its list loads. rows counts favorites rows by title, which shows that each pick adds
 * exactly one row. homeTitles, tap and settle are borrowed from SharePhoneJobsTest.
 */
package com.evrarel.dolauncher.sharephone;

import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.BatchCreateActivity;
import com.evrarel.dolauncher.shortcut.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The drawer's "create icon": the batch "send to desktop" picker. */
@RunWith(RobolectricTestRunner.class)
public class BatchCreateJobsTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        installDefaultApps();
        launcher = startLauncher().get();
        // Discards the launch-time activity, so openPicker receives the picker's intent.
        shadowOf(launcher).getNextStartedActivity();
    }

    private BatchCreateActivity openPicker() {
        ShortcutHelper.startBatchCreate(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        BatchCreateActivity activity = Robolectric.buildActivity(BatchCreateActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private int rows(String title) {
        // Matches the title exactly through a bound argument; the cursor is closed once it has
        // been counted.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "title=?",
                new String[]{title}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void pickedAppsAreSentToTheDesktop() {
        String[] picked = {"Settings", "WhatsApp", "Twitter"};
        int[] before = new int[picked.length];
        // The titles on home before picking. Each pick is appended and the list sorted, so the
        // final comparison relies on homeTitles returning its titles in sorted order.
        List<String> shown = SharePhoneJobsTest.homeTitles(launcher);
        BatchCreateActivity activity = openPicker();
        for (int i = 0; i < picked.length; i++) {
            // Counts are taken before the tap, so apps that already have desktop rows are handled
            // too.
            before[i] = rows(picked[i]);
            SharePhoneJobsTest.tap(activity, picked[i]);
        }
        activity.findViewById(R.id.startOpTV).performClick();
        SharePhoneJobsTest.settle();
        assertTrue(activity.isFinishing());
        for (int i = 0; i < picked.length; i++) {
            // Each picked app gains exactly one new row, and its title is used as the failure
            // message.
            assertEquals(picked[i], before[i] + 1, rows(picked[i]));
            shown.add(picked[i]);
        }
        Collections.sort(shown);
        assertEquals(shown, SharePhoneJobsTest.homeTitles(launcher));
    }

    @Test
    public void withNoneTheSelectionIsAskedFor() {
        BatchCreateActivity activity = openPicker();
        // With nothing picked, the button keeps the activity open and shows need_to_select_app as
        // a toast.
        activity.findViewById(R.id.startOpTV).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.need_to_select_app), ShadowToast.getTextOfLatestToast());
    }
}
