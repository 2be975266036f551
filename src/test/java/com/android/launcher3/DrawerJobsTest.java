/*
 * Robolectric tests for the drawer. Each test starts the launcher with the default apps plus one
 * extra app, then opens the drawer by tapping the middle hotseat cell. They drive the drawer
 * through synthetic touches, back-key events and direct `performClick` calls. Results are read
 * from three places: the drawer adapter's bound items, workspace cells, and rows of the favorites
 * content provider. Helpers share the `launcher` and `drawer` fields set in `setUp`, and `idle()`
 * drains the main looper after actions that post work.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.longPress;
import static com.android.launcher3.LauncherTestSupport.touch;
import static com.android.launcher3.LauncherTestSupport.drawerIcon;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.launcher3.allapps.AllAppWidgetsContainerView;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.widget.DefaultWidgetProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The all-apps and widgets drawer, opened from the hotseat's all-apps button. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    private Launcher launcher;
    private AllAppWidgetsContainerView drawer;

    @Before
    public void setUp() {
        // Apps are installed before the launcher starts, so its first load already lists them.
        installDefaultApps();
        installApp("com.tencent.mm", "微信", false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = startLauncher().get();
        drawer = launcher.getAppsView();
        // Every test begins with the drawer open.
        tapAllAppsButton();
    }

    private void tapAllAppsButton() {
        CellLayout hotseat = launcher.getHotseat().getLayout();
        // The all-apps button is taken to be the hotseat cell at column `countX / 2`, row 0. For
        // example, with 5 columns that is column 2.
        int[] c = center(launcher, hotseat.getChildAt(hotseat.getCountX() / 2, 0));
        touch(launcher, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    private static void idle() {
        // This runs only the work already due on the main looper; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a fresh view holder for the position instead of reading on-screen children, so
     * positions scrolled out of view are read too. A position whose tag is not an `AppInfo` yields
     * null.
     */
    private AppInfo adapterItem(int position) {
        RecyclerView list = drawer.getRecycleView();
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        Object tag = holder.itemView.getTag();
        return tag instanceof AppInfo ? (AppInfo) tag : null;
    }

    private List<String> listedTitles() {
        ArrayList<String> titles = new ArrayList<>();
        // The loop covers every adapter position, including ones off screen; non-app rows are
        // skipped through the null check.
        for (int i = 0; i < drawer.getRecycleView().getAdapter().getItemCount(); i++) {
            AppInfo info = adapterItem(i);
            if (info != null) {
                titles.add(String.valueOf(info.title));
            }
        }
        return titles;
    }

    /** Long-presses the drawer's view and lets go over the first page's cell. */
    private void dragToCell(View view, int cellX, int cellY) {
        int[] start = center(launcher, view);
        // `longPress` is expected to start a drag, so the following moves carry the dragged item.
        longPress(launcher, start[0], start[1]);
        // Screen id 1 is the first workspace page.
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(page, loc);
        // A cell centre is the page's origin in the drag layer, plus its padding, plus `cellX`
        // whole cells, plus half a cell. For example, origin 0, padding 10 and cell width 100 with
        // `cellX` 2 give 0 + 10 + 200 + 50 = 260.
        int x = loc[0] + page.getPaddingLeft() + page.getCellWidth() * cellX + page.getCellWidth() / 2;
        int y = loc[1] + page.getPaddingTop() + page.getCellHeight() * cellY + page.getCellHeight() / 2;
        touch(launcher, MotionEvent.ACTION_MOVE, x, y);
        touch(launcher, MotionEvent.ACTION_UP, x, y);
    }

    private void chooseFromMenu(int menuButton, int option) {
        // The menu button and its option are looked up in the drag layer, because that is where
        // the opened menu is found. `idle()` then lets the posted change settle.
        drawer.findViewById(R.id.allAppsMoreLayout).performClick();
        launcher.getDragLayer().findViewById(menuButton).performClick();
        launcher.getDragLayer().findViewById(option).performClick();
        idle();
    }

    @Test
    public void theAllAppsButtonOpensEveryAppInPinyinOrderAndBackOrATapOutsideCloses() {
        assertTrue(launcher.isAppsViewVisible());
        // Titles are in alphabetical order, with the Chinese title sorted by its pinyin spelling.
        // The search test shows that typing "wei" matches it, which places it after "T…" and
        // before "Wh…".
        assertEquals(Arrays.asList("Camera", "Chrome", "Do Launcher", "Messages", "Phone", "Settings", "Twitter", "微信", "WhatsApp"),
                listedTitles());
        // Back is sent as a full key press, down then up.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(launcher.isAppsViewVisible());

        tapAllAppsButton();
        assertTrue(launcher.isAppsViewVisible());
        // A tap 30 px above the bottom edge at x = 2 is treated as a touch outside the drawer's
        // content.
        int bottom = launcher.getDragLayer().getHeight() - 30;
        touch(launcher, MotionEvent.ACTION_DOWN, 2, bottom);
        touch(launcher, MotionEvent.ACTION_UP, 2, bottom);
        assertFalse(launcher.isAppsViewVisible());
    }

    @Test
    public void horizontalPagesHoldOneRowMoreThanTheDesktopWithDots() {
        for (int i = 0; i < 30; i++) {
            installApp("com.example.app" + i, "App " + i, false);
        }
        // Restarting the loader makes the 30 new apps appear before the paging checks.
        launcher.getModel().startLoader();
        LauncherTestSupport.waitForLoader();
        chooseFromMenu(R.id.scrollDirectionBtn, R.id.secondSubOptLayout);

        assertEquals(View.VISIBLE, drawer.findViewById(R.id.appsPagedLayout).getVisibility());
        Point grid = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        // A drawer page holds one row more than the desktop grid. For example, a grid of x = 4, y
        // = 5 gives (5 + 1) × 4 = 24 icons per page.
        int perPage = (grid.y + 1) * grid.x;
        AllAppsPagedView pages = (AllAppsPagedView) drawer.findViewById(R.id.apps_page_view);
        // 39 is the 9 listed apps plus the 30 installed here; the page count is a ceiling
        // division. With 24 per page, (39 + 23) / 24 = 2 pages, and there is one dot per page.
        int pageCount = (39 + perPage - 1) / perPage;
        assertEquals(pageCount, pages.getChildCount());
        // The first page must be full, which holds whenever `perPage` is at most 39.
        assertEquals(perPage, ((CellLayout) pages.getChildAt(0)).getChildCount());
        assertEquals(pageCount, ((ViewGroup) drawer.findViewById(R.id.allAppsPageDots)).getChildCount());
    }

    @Test
    public void colourOrderIsChosenFromTheMenuAndKept() {
        chooseFromMenu(R.id.appSortBtn, R.id.secondSubOptLayout);
        // The menu's second sort option stores type 1 and hides the letter side bar; the first
        // option stores type 0.
        assertEquals(1, AllAppsUtils.getAppSortType(launcher));
        assertEquals(View.GONE, drawer.findViewById(R.id.sideBar).getVisibility());

        chooseFromMenu(R.id.appSortBtn, R.id.firstSubOptLayout);
        assertEquals(0, AllAppsUtils.getAppSortType(launcher));
    }

    @Test
    public void typingNarrowsTheListAndClearingShowsAllAgain() {
        EditText input = (EditText) drawer.findViewById(R.id.search_box_input);
        // "chr" leaves a single title, and "wei" matches the Chinese title through its pinyin. An
        // empty query restores all 9 apps.
        input.setText("chr");
        assertEquals(Arrays.asList("Chrome"), listedTitles());
        input.setText("wei");
        assertEquals(Arrays.asList("微信"), listedTitles());
        input.setText("");
        assertEquals(9, listedTitles().size());
    }

    @Test
    public void anAppDraggedFromTheDrawerIsAddedAtItsCellUnlessTheDesktopIsFrozen() {
        // (0, 3) is on the bottom row, which edit mode's strip of thumbnails would cover.
        dragToCell(drawerIcon(launcher, "Chrome"), 0, 3);
        assertFalse(launcher.isAppsViewVisible());
        assertEquals("Chrome", titleAt(launcher.getWorkspace().getScreenWithId(1), 0, 3));
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                "cellX=0 AND cellY=3 AND screen=1", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Chrome", c.getString(c.getColumnIndex("title")));

        // With the `desktop_freeze_key` preference on, a long press in the drawer shows a dialog
        // and the drawer stays open. Only the dialog and the drawer's visibility are checked here.
        LauncherUtils.setBooleanPref(launcher, "desktop_freeze_key", true);
        launcher.showAppsView();
        idle();
        int[] phone = center(launcher, drawerIcon(launcher, "Phone"));
        longPress(launcher, phone[0], phone[1]);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(launcher.isAppsViewVisible());
    }

    @Test
    public void theWidgetsTabListsProvidersAndADroppedOneIsBound() {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.weather", "com.example.weather.Widget");
        provider.providerInfo = new android.content.pm.ActivityInfo();
        provider.providerInfo.nonLocalizedLabel = "Weather";
        provider.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // The 100 × 100 minimum size gives the provider a cell span. Allowing binding lets the
        // drop bind the widget without a permission prompt.
        provider.minWidth = 100;
        provider.minHeight = 100;
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        shadowOf(manager).addInstalledProvider(provider);
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        // The loader is restarted so the widgets tab lists the newly added provider; exactly one
        // entry is expected.
        launcher.getModel().startLoader();
        LauncherTestSupport.waitForLoader();

        drawer.findViewById(R.id.widgetIdentifyLayout).performClick();
        idle();
        ViewGroup widgets = launcher.getWidgetsView();
        assertEquals(View.VISIBLE, widgets.getVisibility());
        assertEquals(1, widgets.getChildCount());
        // The widget is dropped on row 1 because row 0 of screen 1 holds the full-width clock (see
        // the last test).
        dragToCell(widgets.getChildAt(0), 0, 1);

        View bound = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 1);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) bound.getTag();
        assertEquals(provider.provider, info.providerName);
        // The bound id must resolve, through the `AppWidgetManager`, to the same provider that was
        // dragged.
        assertEquals(provider.provider, manager.getAppWidgetInfo(info.appWidgetId).provider);
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                "appWidgetId=? AND itemType=?", new String[]{String.valueOf(info.appWidgetId), "4"}, null);
        assertEquals(1, c.getCount());
    }

    @Test
    public void theSideBarJumpsToTheLettersSection() {
        // Sixty extra titles starting with B and Z fill the list, pushing the M section below the
        // first screen, as the assertion after the loader confirms.
        for (int i = 0; i < 30; i++) {
            installApp("com.example.b" + i, "B app " + i, false);
            installApp("com.example.z" + i, "Z app " + i, false);
        }
        launcher.getModel().startLoader();
        LauncherTestSupport.waitForLoader();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.sideBar).getVisibility());
        LinearLayoutManager layout = (LinearLayoutManager) drawer.getRecycleView().getLayoutManager();
        int messages = listedTitles().indexOf("Messages");
        assertTrue(layout.findLastVisibleItemPosition() < messages);
        // Sections B, C, D, M, ...: M is the fourth.
        drawer.onTouchingLetterChanged(0, 3, "M");
        idle();
        // After the jump the list has left position 0, and the first "M" title lies within the
        // visible range.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertTrue(layout.findFirstVisibleItemPosition() <= messages && messages <= layout.findLastVisibleItemPosition());
    }

    @Test
    public void theFirstRunPutsTheClockAcrossTheFirstScreen() {
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        View clock = page.getChildAt(0, 0);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) clock.getTag();
        // The first-run layout places the default clock widget at (0, 0) of screen 1, spanning
        // every column and one row.
        assertEquals(new ComponentName(launcher, DefaultWidgetProvider.class), info.providerName);
        assertEquals(page.getCountX(), info.spanX);
        assertEquals(1, info.spanY);
    }
}
