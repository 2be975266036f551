/*
 * Tests for the shortcut box that opens when a drawer app with dynamic shortcuts is long-pressed.
 * StartedShortcuts shadows LauncherApps so that starting a shortcut only records "package/id" in a
 * static list. setUp installs two extra apps, grants shortcut host permission, publishes three
 * shortcuts for the first app and two for the second, then starts the launcher with the drawer
 * open. openBox long-presses an icon and lifts the finger, returning the box's layout, or null
 * when no box is open. The tests check row order and position, closing with back, starting a
 * shortcut by tap, dragging one onto the desktop, and the plain drag for an app without shortcuts.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.longPress;
import static com.android.launcher3.LauncherTestSupport.touch;
import static com.android.launcher3.LauncherTestSupport.drawerIcon;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app-shortcut box that a long-press on a drawer app with shortcuts opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NougatBoxTest.StartedShortcuts.class)
public class NougatBoxTest {
    /** The device's LauncherApps, which also tells which shortcuts were started. */
    @Implements(LauncherApps.class)
    public static class StartedShortcuts extends ShadowLauncherApps {
        /**
         * Static, so it outlives a test; setUp clears it before each one.
         */
        static final List<String> started = new ArrayList<>();

        @Implementation
        protected void startShortcut(String packageName, String shortcutId, Rect bounds, Bundle options, UserHandle user) {
            // Nothing is launched; the shortcut is only recorded, e.g. the first app's "s1" as
            // "com.example.mail/s1".
            started.add(packageName + "/" + shortcutId);
        }
    }

    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        installDefaultApps();
        installApp("com.example.mail", "Mail", false);
        Context mail = RuntimeEnvironment.getApplication().createPackageContext("com.example.mail", 0);
        LauncherApps apps = (LauncherApps) RuntimeEnvironment.getApplication().getSystemService(Context.LAUNCHER_APPS_SERVICE);
        shadowOf(apps).setHasShortcutHostPermission(true);
        installApp("com.example.maps", "Maps", false);
        Context maps = RuntimeEnvironment.getApplication().createPackageContext("com.example.maps", 0);
        // The labels are given out of rank order, so the box has to sort them. The first three go
        // to the first app and the last two to the second. Each id is "s" + rank, so "Second"
        // (rank 1) gets the id s1.
        String[] labels = {"Third", "First", "Second", "Home", "Work"};
        int[] ranks = {2, 0, 1, 0, 1};
        for (int i = 0; i < labels.length; i++) {
            shadowOf(apps).addDynamicShortcut(new android.content.pm.ShortcutInfo.Builder(i < 3 ? mail : maps, "s" + ranks[i])
                    .setShortLabel(labels[i]).setRank(ranks[i])
                    .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                    .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        }
        StartedShortcuts.started.clear();
        // Touch mode is set before the launcher starts.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = startLauncher().get();
        launcher.showAppsView();
        // Lets the drawer finish opening, so the icons have positions to touch.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the drawer app and lifts the finger where it was. */
    private ViewGroup openBox(String title) {
        View icon = drawerIcon(launcher, title);
        int[] c = center(launcher, icon);
        longPress(launcher, c[0], c[1]);
        touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
        // A null result makes any later call on the box fail, so callers that expect a box fail at
        // once when none opened.
        return launcher.isNougatShortcutOn() ? launcher.getNougatTouchBox().getShortcutLayout() : null;
    }

    private static String label(View row) {
        return String.valueOf(((TextView) row.findViewById(R.id.scTipView)).getText());
    }

    @Test
    public void longPressShowsTheShortcutsByRankAndBackClosesThem() {
        ViewGroup box = openBox("Mail");
        assertTrue(launcher.isAppsViewVisible());
        // The three rows of the first app.
        assertEquals(3, box.getChildCount());
        List<String> shown = Arrays.asList(label(box.getChildAt(0)), label(box.getChildAt(1)), label(box.getChildAt(2)));
        // Either direction is accepted, but the rows must follow rank order.
        assertTrue(shown.toString(), shown.equals(Arrays.asList("First", "Second", "Third"))
                || shown.equals(Arrays.asList("Third", "Second", "First")));
        int[] icon = center(launcher, drawerIcon(launcher, "Mail"));
        Rect frame = new Rect();
        launcher.getDragLayer().getDescendantRect(box, frame);
        // The box must open near its icon: its vertical center lies within half the drag layer's
        // height of the icon's center.
        assertTrue(Math.abs(frame.centerY() - icon[1]) < launcher.getDragLayer().getHeight() / 2);

        // Back closes only the box, and the drawer stays open, so a second box can be opened right
        // away; it has the two rows of the second app.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(launcher.isNougatShortcutOn());
        assertTrue(launcher.isAppsViewVisible());
        assertEquals(2, openBox("Maps").getChildCount());
    }

    @Test
    public void tappingAShortcutStartsIt() {
        ViewGroup box = openBox("Mail");
        for (int i = 0; i < box.getChildCount(); i++) {
            // Only the row labelled "Second" is tapped, so exactly s1 is started.
            if ("Second".equals(label(box.getChildAt(i)))) {
                int[] c = center(launcher, box.getChildAt(i));
                touch(launcher, MotionEvent.ACTION_DOWN, c[0], c[1]);
                touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
            }
        }
        assertEquals(Arrays.asList("com.example.mail/s1"), StartedShortcuts.started);
        assertFalse(launcher.isNougatShortcutOn());
    }

    @Test
    public void aShortcutDraggedOutBecomesASavedShortcutItem() {
        ViewGroup box = openBox("Mail");
        View row = box.getChildAt(0);
        String title = label(row);
        int[] c = center(launcher, row);
        // A long-press on a row starts a drag of that shortcut and closes both the box and the
        // drawer.
        longPress(launcher, c[0], c[1]);
        assertFalse(launcher.isNougatShortcutOn());
        assertFalse(launcher.isAppsViewVisible());
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(page, loc);
        // Center of column 3 in screen 1: drag-layer x of the page + left padding + 3 cell widths
        // + half a cell; with x 0, padding 10 and cells 100 wide this gives 10 + 300 + 50 = 360.
        // The y value is worked out the same way for row 2.
        int x = loc[0] + page.getPaddingLeft() + page.getCellWidth() * 3 + page.getCellWidth() / 2;
        int y = loc[1] + page.getPaddingTop() + page.getCellHeight() * 2 + page.getCellHeight() / 2;
        touch(launcher, MotionEvent.ACTION_MOVE, x, y);
        touch(launcher, MotionEvent.ACTION_UP, x, y);

        // The dropped item is a ShortcutInfo in cell (3, 2) and carries the row's label.
        ShortcutInfo added = (ShortcutInfo) page.getChildAt(3, 2).getTag();
        assertEquals(title, String.valueOf(added.title));
        // It is also saved in the favorites table at that cell, with the shortcut item type.
        Cursor c2 = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                "cellX=3 AND cellY=2 AND screen=1", null, null);
        assertTrue(c2.moveToFirst());
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT, c2.getInt(c2.getColumnIndex("itemType")));
        int[] item = center(launcher, page.getChildAt(3, 2));
        touch(launcher, MotionEvent.ACTION_DOWN, item[0], item[1]);
        touch(launcher, MotionEvent.ACTION_UP, item[0], item[1]);
        // A tap on the desktop item starts the saved shortcut, making exactly one entry in the
        // list.
        assertEquals(1, StartedShortcuts.started.size());
    }

    @Test
    public void anAppWithoutShortcutsStartsTheUsualDrag() {
        // This app has no shortcuts, so the long-press starts the usual icon drag instead of a
        // box.
        View icon = drawerIcon(launcher, "Chrome");
        int[] c = center(launcher, icon);
        longPress(launcher, c[0], c[1]);
        assertFalse(launcher.isNougatShortcutOn());
        assertTrue(launcher.getDragController().isDragging());
        assertFalse(launcher.isAppsViewVisible());
    }
}
