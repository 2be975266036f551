/*
 * Robolectric tests of the screen grid settings, reached from the launcher's settings row. Helpers
 * open the screen and drag the seek bar on one ViewPager tab at a time: rows, columns, icon size
 * or text size. They read the preview CellLayout and apply the change through the toolbar menu.
 * Results are checked on the launcher's first page and by the set of shown item ids. waitForLoader
 * follows each step so background work has finished before anything is read. The undo tests set
 * the grid_switch_judge_undo preference before opening, and then let a second pass so the undo
 * dialog can show.
 */
package com.evrarel.dolauncher.fragment;

import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.confirm;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.follow;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.loadingShows;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.openSettings;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.shownItems;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherRuntime;
import com.android.launcher3.LauncherSettings;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.activity.ScreenLayoutActivity;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.GridHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.view.HotScreenGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutJobsTest {
    /**
     * Tab indexes in the order the pager holds them.
     */
    private static final int ROWS = 0, COLUMNS = 1, ICON_SIZE = 2, TEXT_SIZE = 3;

    private Launcher launcher;
    private ScreenLayoutActivity screen;

    @Before
    public void setUp() {
        installDefaultApps();
        launcher = startLauncher().get();
        // Drops the activity started by the launcher at launch so it is not taken for one a test
        // started.
        shadowOf(launcher).getNextStartedActivity();
    }

    /** Settings, then the screen grid row. */
    private void openScreenGrid() {
        AgentActivity settings = openSettings(launcher);
        settings.findViewById(R.id.screenGridLayout).performClick();
        screen = follow(settings, ScreenLayoutActivity.class);
        waitForLoader();
    }

    /** Drags the seek bar of the tab to x and lets go. */
    private void slide(int tab, int x) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.screenLayoutSetPager);
        // Without smooth scrolling, scrollX matches the chosen page's left at once. The loop below
        // finds that page among the neighbor pages the pager also keeps as children.
        pager.setCurrentItem(tab, false);
        waitForLoader();
        View bar = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                bar = pager.getChildAt(i).findViewById(R.id.customSeekBar);
            }
        }
        // All three events use one timestamp and one x. An x below zero or near the width pushes
        // the thumb to the bar's ends; y stays at 10.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(now, now, action, x, 10, 0);
            bar.dispatchTouchEvent(ev);
            ev.recycle();
        }
        waitForLoader();
    }

    private void slideToEnd(int tab) {
        // Width minus one is the pager's last pixel, so the thumb goes to the far end.
        slide(tab, screen.findViewById(R.id.screenLayoutSetPager).getWidth() - 1);
    }

    private CellLayout preview() {
        return (CellLayout) ((HotScreenGrid) screen.findViewById(R.id.hotScreenGrid)).getChildAt(0);
    }

    private void apply() {
        ((Toolbar) screen.findViewById(com.evrarel.common.R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_effect, 0);
        waitUntil(() -> screen.isFinishing());
    }

    private CellLayout firstPage() {
        // Screen id 1 is the first desktop page.
        return launcher.getWorkspace().getScreenWithId(1);
    }

    private void applyFiveByFive() {
        openScreenGrid();
        slideToEnd(ROWS);
        slideToEnd(COLUMNS);
        // Both bars at their far end must give a 5x5 preview before it is applied.
        assertEquals(5, preview().getCountX());
        assertEquals(5, preview().getCountY());
        apply();
    }

    @Test
    public void fiveByFiveShowsInThePreviewAndOnThePagesWithEveryItem() {
        TreeSet<Long> items = shownItems(launcher);
        // The default grid has 4 columns.
        assertEquals(4, firstPage().getCountX());

        applyFiveByFive();
        assertEquals(5, firstPage().getCountX());
        assertEquals(5, firstPage().getCountY());
        assertEquals(items, shownItems(launcher));
    }

    @Test
    public void threeByThreeKeepsEveryItemOfAFullFiveByFivePage() {
        applyFiveByFive();
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // Every empty cell of the 5x5 page gets a Chrome item with a new id, so the page
                // is full with 25 items. The broadcast below reloads them.
                if (firstPage().getChildAt(x, y) == null) {
                    ContentValues values = new ContentValues();
                    values.put(LauncherSettings.Favorites._ID, LauncherRuntime.getInstance().newItemId());
                    values.put("title", "Chrome");
                    values.put("intent", AppInfo.makeLaunchIntent(new ComponentName("com.android.chrome", "com.android.chrome.Main")).toUri(0));
                    values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
                    values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
                    values.put("screen", 1);
                    values.put("cellX", x);
                    values.put("cellY", y);
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
                }
            }
        }
        launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
        waitForLoader();
        TreeSet<Long> items = shownItems(launcher);

        openScreenGrid();
        // A negative x drives the bar to its first step: 3 rows and 3 columns. Nine cells cannot
        // hold the 25 items, yet every id must still be shown.
        slide(ROWS, -screen.findViewById(R.id.screenLayoutSetPager).getWidth());
        slide(COLUMNS, -screen.findViewById(R.id.screenLayoutSetPager).getWidth());
        apply();
        assertEquals(3, firstPage().getCountX());
        assertEquals(items, shownItems(launcher));
    }

    @Test
    public void undoDialogRestoresTheOldGrid() {
        applyFiveByFive();
        // The preference is set after a 5x5 apply, so the next open offers to undo it. Idling one
        // second lets the delayed dialog appear, and yes must bring back 4x4.
        LauncherUtils.setBooleanPref(launcher, "grid_switch_judge_undo", true);
        openScreenGrid();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm();
        waitUntil(() -> screen.isFinishing());
        assertEquals(4, firstPage().getCountX());
        assertEquals(4, firstPage().getCountY());
    }

    @Test
    public void undoWithNothingSavedHidesTheLoadingView() {
        // Here undo is asked for with no earlier grid applied, so the failure toast shows and the
        // loading view must close.
        LauncherUtils.setBooleanPref(launcher, "grid_switch_judge_undo", true);
        openScreenGrid();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm();
        String failure = RuntimeEnvironment.getApplication().getString(R.string.screen_layout_undo_failure);
        waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !loadingShows());
    }

    @Test
    public void iconAndTextSizeChangeAndAreKept() {
        openScreenGrid();
        slideToEnd(ICON_SIZE);
        slideToEnd(TEXT_SIZE);
        apply();

        // Loading with false gives icon size in x and text size in y; the ends of the two bars are
        // 48 and 14.
        PointF kept = ScreenLayoutHelper.getInstance().loadIconSize(launcher, false);
        assertEquals(48f, kept.x, 0f);
        assertEquals(14f, kept.y, 0f);
        View icon = firstPage().getChildAt(1, 3);
        // 14 sp is turned into pixels with the device metrics; the half-pixel tolerance allows for
        // rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, launcher.getResources().getDisplayMetrics());
        assertEquals(px, ((BubbleTextView) icon).getTextSize(), 0.5f);
    }

    @Test
    public void slidingPastTheStartStopsAtTheFirstStep() {
        openScreenGrid();
        slide(ROWS, -screen.findViewById(R.id.screenLayoutSetPager).getWidth());
        assertEquals(3, preview().getCountY());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void everyIconSizeStepReadsBackAsItself() {
        // For 3 to 5 columns and steps 0 to 6, the size made for a step must map back to the same
        // step.
        for (int columns = 3; columns <= 5; columns++) {
            for (int step = 0; step < 7; step++) {
                int size = GridHelper.getIconSizeForIndex(launcher, step, columns);
                assertEquals(step, GridHelper.getIconSizeIndex(launcher, size, columns));
            }
        }
    }
}
