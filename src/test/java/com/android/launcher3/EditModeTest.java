/*
 * Robolectric tests that drive edit mode and workspace helpers through synthetic touches on the
 * running Launcher. They check both the views in each `CellLayout` and the matching rows in the
 * favorites provider. Items are staged by inserting provider rows directly, broadcasting the
 * favorites-update action and waiting for the loader. Extra screens come from committing the
 * workspace's extra empty screen. The helpers build on each other: `cellCenter` gives drag-layer
 * coordinates, `pickUp` long-presses, `pickUpAndMoveTo` adds moves, `dragTo` adds the release, and
 * `idle` runs posted work up to one second ahead.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.longPress;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.edit.EditModeController;
import com.evrarel.dolauncher.layout.WorkspaceHelper;
import com.evrarel.dolauncher.view.GridAlignEdit;
import com.evrarel.dolauncher.widget.DefaultWidgetProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Edit mode through the Launcher: the screen thumbnails, the back-page target, the sort-out box,
 * the align panel, folders left with one item, and the workspace page helpers. Page 1 holds the
 * clock widget on row 0 and WhatsApp, Twitter and Settings on row 3.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private Launcher launcher;
    private Workspace workspace;
    private CellLayout page1;

    @Before
    public void setUp() {
        installDefaultApps();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = startLauncher().get();
        workspace = launcher.getWorkspace();
        page1 = workspace.getScreenWithId(1);
    }

    private static void idle() {
        // Unlike a plain idle, this advances the main looper clock by 1 s, so delayed posts and
        // short animations finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private long addScreen() {
        // Turns the extra empty page into a real screen and returns its id. `idle()` lets the new
        // page be laid out before it is used.
        long id = workspace.commitExtraEmptyScreen();
        idle();
        return id;
    }

    /**
     * Unlike the drawer test's helper, this ignores page padding. For example, origin (0, 100),
     * cell 120 × 150 and cell (1, 1) give (0 + 120 + 60, 100 + 150 + 75) = (180, 325).
     */
    private int[] cellCenter(CellLayout page, int x, int y) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(page, loc);
        return new int[]{loc[0] + page.getCellWidth() * x + page.getCellWidth() / 2,
                loc[1] + page.getCellHeight() * y + page.getCellHeight() / 2};
    }

    private void touch(int action, int[] at) {
        LauncherTestSupport.touch(launcher, action, at[0], at[1]);
    }

    /** Holds a finger on the view past the long-press timeout; whether a drag began. */
    private boolean pickUp(View view) {
        int[] at = center(launcher, view);
        longPress(launcher, at[0], at[1]);
        // Returns whether the long press started a drag, so callers can assert on it.
        return launcher.getDragController().isDragging();
    }

    /** Long-presses the view and drags it to the point. */
    private void pickUpAndMoveTo(View view, int[] to) {
        assertTrue(pickUp(view));
        // The first move goes 5 px past the target and the second onto it, so the drag sees motion
        // and ends exactly over the point.
        touch(MotionEvent.ACTION_MOVE, new int[]{to[0] + 5, to[1]});
        touch(MotionEvent.ACTION_MOVE, to);
    }

    private void dragTo(View view, int[] to) {
        pickUpAndMoveTo(view, to);
        touch(MotionEvent.ACTION_UP, to);
        idle();
    }

    /** A tap on the hotseat's all-apps button. */
    private void openDrawer() {
        CellLayout hotseat = launcher.getHotseat().getLayout();
        int[] button = center(launcher, hotseat.getChildAt(hotseat.getCountX() / 2, 0));
        touch(MotionEvent.ACTION_DOWN, button);
        touch(MotionEvent.ACTION_UP, button);
    }

    /** Edit mode as a long-press on an empty part of the current page enters it. */
    private void enterEditMode() {
        // Cell (1, 1) is taken to be empty, which holds on page 1 because its items sit on rows 0,
        // 2 and 3 at most.
        int[] empty = cellCenter((CellLayout) workspace.getPageAt(workspace.getCurrentPage()), 1, 1);
        longPress(launcher, empty[0], empty[1]);
        touch(MotionEvent.ACTION_UP, empty);
        idle();
    }

    private RecyclerView thumbnails() {
        return (RecyclerView) launcher.findViewById(R.id.screen_thumb_list);
    }

    private int count(String where, String... args) {
        // Try-with-resources closes the cursor even if `getCount` throws.
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, where, args, null)) {
            return c.getCount();
        }
    }

    private int cell(String title, String column) {
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "title=?",
                new String[]{title}, null)) {
            // Fails the test when no row has the title; otherwise reads the column from the first
            // match.
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndex(column));
        }
    }

    private long insertRow(String title, String pkg, long container, long screen, int x, int y, int type) {
        ContentValues values = new ContentValues();
        // Each row gets an explicit `_id` from `newItemId`. The id is returned so a folder's
        // children can use it as their container.
        long id = LauncherRuntime.getInstance().newItemId();
        values.put(LauncherSettings.Favorites._ID, id);
        values.put("title", title);
        if (pkg != null) {
            // Only app rows get an intent, launching component `pkg + ".Main"`; folder rows pass a
            // null `pkg`.
            values.put("intent", AppInfo.makeLaunchIntent(new ComponentName(pkg, pkg + ".Main")).toUri(0));
        }
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("spanX", 1);
        values.put("spanY", 1);
        launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        return id;
    }

    /** A folder at (0, 2) of the screen with Settings, Camera and more, the model reloaded. */
    private FolderIcon folderOf(long screen, String... more) {
        long folder = insertRow("Tools", null, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, 0, 2,
                LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
        // Children use the folder's id as their container, and their `cellX` gives their order
        // inside it. For example, two extras get `cellX` 2 and 3, after 0 and 1.
        insertRow("Settings", "com.android.settings", folder, 1, 0, 0, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        insertRow("Camera", "com.android.camera", folder, 1, 1, 0, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        for (int i = 0; i < more.length; i++) {
            insertRow(more[i], "com.android.chrome", folder, 1, i + 2, 0, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        }
        // The broadcast asks the launcher to reload favorites. The main looper is drained so the
        // broadcast is delivered, then the loader is waited on and the bind is idled through.
        launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
        shadowOf(Looper.getMainLooper()).idle();
        waitForLoader();
        idle();
        // `page1` is looked up again after the reload, so later checks read the page that is now
        // bound.
        page1 = workspace.getScreenWithId(1);
        return (FolderIcon) workspace.getScreenWithId(screen).getChildAt(0, 2);
    }

    @Test
    public void anAppDraggedFromTheDrawerToTheThumbnailOfScreen2LandsThereForGood() {
        LauncherTestSupport.installApp("com.example.maps", "Maps", false);
        launcher.getModel().startLoader();
        waitForLoader();
        long screen2 = addScreen();
        openDrawer();
        View maps = LauncherTestSupport.drawerIcon(launcher, "Maps");
        // The drawer icon is long-pressed to start a drag. After `idle()` the screen-preview strip
        // shows two thumbnails: screen 1 and the added screen.
        pickUp(maps);
        idle();
        assertTrue(launcher.getDragController().isDragging());
        assertTrue(launcher.getScreenPreviewEdit().isShown());
        assertEquals(2, thumbnails().getAdapter().getItemCount());

        // Releasing over the second thumbnail drops the app at (0, 0) of that screen and stores
        // that screen id. Edit mode is off afterwards.
        int[] to = center(launcher, thumbnails().getChildAt(1));
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle();

        assertEquals("Maps", titleAt(workspace.getScreenWithId(screen2), 0, 0));
        assertEquals(screen2, cell("Maps", "screen"));
        assertFalse(EditModeController.getInstance().isEditMode());
    }

    @Test
    public void editModesSettingsControlOpensTheSettings() {
        enterEditMode();
        View settings = launcher.findViewById(R.id.edit_settings);
        assertTrue(settings.isShown());
        // Earlier started-activity intents are drained, so the next one read is the one from the
        // settings click.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }
        settings.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AgentActivity.class.getName(), started.getComponent().getClassName());
        // The settings activity must be started with the `extra_fragment` int extra set to 256.
        assertEquals(256, started.getIntExtra("extra_fragment", -1));
    }

    @Test
    public void tappingAThumbnailTurnsTheWorkspaceToItsScreen() {
        long screen2 = addScreen();
        enterEditMode();
        // A long press on empty space also puts the launcher in sort-out mode, which shows the
        // thumbnails.
        assertTrue(launcher.isSortOutAppMode());
        thumbnails().getChildAt(1).performClick();
        assertEquals(workspace.getPageIndexForScreenId(screen2), workspace.getCurrentPage());
    }

    @Test
    public void holdingADraggedIconOverTheBackTargetTurnsToThePreviousPage() {
        long screen2 = addScreen();
        workspace.setCurrentPage(workspace.getPageIndexForScreenId(screen2));
        openDrawer();
        View back = launcher.findViewById(R.id.back_page_target);
        pickUpAndMoveTo(LauncherTestSupport.drawerIcon(launcher, "Chrome"), center(launcher, workspace));
        int[] over = center(launcher, back);
        // x is set 4 px short of the target's width, which lies inside the target when it sits at
        // the left edge. Holding there for 600 ms lets the page turn back to screen 1. The drag is
        // then cancelled so none is left open.
        over[0] = back.getWidth() - 4;
        touch(MotionEvent.ACTION_MOVE, over);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(workspace.getPageIndexForScreenId(1), workspace.getCurrentPage());
        launcher.getDragController().cancelDrag();
    }

    private View boxItem(String title) {
        ViewGroup box = (ViewGroup) launcher.findViewById(R.id.sort_out_box);
        // Only children tagged with an `ItemInfo` are compared by title; returns null when nothing
        // matches.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getTag() instanceof ItemInfo
                    && title.equals(String.valueOf(((ItemInfo) box.getChildAt(i).getTag()).title))) {
                return box.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void iconsDroppedInTheSortOutBoxCanBePlacedOnAnEmptyCell() {
        View box = launcher.findViewById(R.id.sort_out_box);
        enterEditMode();
        // The three apps on row 3 are at columns 1 to 3. Moving columns 1 and 2 into the box
        // leaves (1, 3) empty, and the third app remains at (3, 3) for the next drag.
        dragTo(page1.getChildAt(1, 3), center(launcher, box));
        enterEditMode();
        dragTo(page1.getChildAt(2, 3), center(launcher, box));
        assertNull(titleAt(page1, 1, 3));
        assertTrue(boxItem("Twitter") != null);

        // A short row is centred: an icon let go over the first one takes its slot.
        enterEditMode();
        dragTo(page1.getChildAt(3, 3), center(launcher, boxItem("Twitter")));
        // The app dropped over the first box item becomes child 0 of the box.
        assertEquals("Settings", String.valueOf(((ItemInfo) ((ViewGroup) box).getChildAt(0).getTag()).title));

        enterEditMode();
        // Dragging from the box to the empty cell (1, 1) places the app there, records its cell in
        // the database and removes it from the box.
        dragTo(boxItem("WhatsApp"), cellCenter(page1, 1, 1));
        assertEquals("WhatsApp", titleAt(page1, 1, 1));
        assertEquals(1, cell("WhatsApp", "cellX"));
        assertEquals(1, cell("WhatsApp", "cellY"));
        assertNull(boxItem("WhatsApp"));
    }

    @Test
    public void alignPacksThePageInReadingOrderWidgetsIncluded() {
        View clock = page1.getChildAt(0, 0);
        LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) clock.getTag();
        page1.removeView(clock);
        // The clock is moved to row 2 of screen 1 in the database and bound again, so aligning has
        // to bring it back up.
        LauncherModel.addOrMoveItemInDatabase(launcher, widget, widget.container, 1, 0, 2);
        launcher.bindAppWidget(widget);
        enterEditMode();
        GridAlignEdit align = (GridAlignEdit) launcher.findViewById(R.id.grid_align_edit);
        assertTrue(align.isShown());
        align.getOpAlignLayout().performClick();
        idle();

        // Packing in reading order puts the widget on row 0 and the three apps on row 1 in columns
        // 0 to 2. The widget's row must also read `cellY` 0.
        assertTrue(page1.getChildAt(0, 0).getTag() instanceof LauncherAppWidgetInfo);
        assertEquals("WhatsApp", titleAt(page1, 0, 1));
        assertEquals("Twitter", titleAt(page1, 1, 1));
        assertEquals("Settings", titleAt(page1, 2, 1));
        assertEquals(1, count("_id=? AND cellY=0", String.valueOf(widget.id)));
        assertEquals(2, cell("Settings", "cellX"));
        assertEquals(1, cell("Settings", "cellY"));
    }

    @Test
    public void alignKeepsAWidgetThatFindsNoRoomOnceTheItemsBeforeItArePacked() {
        long screen2 = addScreen();
        insertRow("WhatsApp", "com.whatsapp", LauncherSettings.Favorites.CONTAINER_DESKTOP, screen2, 0, 0,
                LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        // A column-high clock at the right, a three-wide one on row 2: packed, the first takes column 1.
        for (int[] clock : new int[][]{{3, 0, 1, 4}, {0, 2, 3, 1}}) {
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, new ComponentName(launcher, DefaultWidgetProvider.class).flattenToString());
            values.put(LauncherSettings.Favorites.APPWIDGET_ID, LauncherAppWidgetInfo.NO_WIDGET_ID);
            // Each entry reads {cellX, cellY, spanX, spanY}. The provider, the no-widget id and
            // the spans are written over the plain row that `insertRow` just added.
            values.put("spanX", clock[2]);
            values.put("spanY", clock[3]);
            launcher.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(
                    insertRow("Clock", null, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen2, clock[0], clock[1],
                            LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET))});
        }
        launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
        shadowOf(Looper.getMainLooper()).idle();
        waitForLoader();
        workspace.setCurrentPage(workspace.getPageIndexForScreenId(screen2));
        idle();
        ViewGroup items = workspace.getScreenWithId(screen2).getShortcutsAndWidgets();
        // One app and two clocks are bound on the new screen.
        assertEquals(3, items.getChildCount());

        enterEditMode();
        int[] align = center(launcher, ((GridAlignEdit) launcher.findViewById(R.id.grid_align_edit)).getOpAlignLayout());
        // The align control is tapped with real touches rather than `performClick`.
        touch(MotionEvent.ACTION_DOWN, align);
        touch(MotionEvent.ACTION_UP, align);
        idle();
        items = workspace.getScreenWithId(screen2).getShortcutsAndWidgets();
        int widgets = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            widgets += items.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo ? 1 : 0;
        }
        // Both widgets must still be on the page after aligning, even the one that finds no room
        // once the items before it are packed.
        assertEquals(2, widgets);
    }

    @Test
    public void aFolderLeftWithOneItemBecomesAPlainShortcutAtItsCell() {
        // The folder holds two apps. Since their order in the opened folder is not fixed, the test
        // checks index 1 when index 0 is not the one wanted.
        int[] folder = center(launcher, folderOf(1));
        touch(MotionEvent.ACTION_DOWN, folder);
        touch(MotionEvent.ACTION_UP, folder);
        ViewGroup content = (ViewGroup) launcher.getOpenFolder().getContent();
        View settings = content.getChildAt(0);
        if (!"Settings".equals(String.valueOf(((ItemInfo) settings.getTag()).title))) {
            settings = content.getChildAt(1);
        }
        dragTo(settings, cellCenter(page1, 2, 1));

        assertEquals("Settings", titleAt(page1, 2, 1));
        // With one item left, the folder is replaced at its cell (0, 2) by a plain shortcut. Its
        // row is deleted, and the remaining app's row becomes a desktop row at that cell.
        assertTrue(page1.getChildAt(0, 2).getTag() instanceof ShortcutInfo);
        assertEquals("Camera", titleAt(page1, 0, 2));
        assertEquals(0, count("title=?", "Tools"));
        assertEquals(1, count("title='Camera' AND container=-100 AND cellX=0 AND cellY=2"));
    }

    @Test
    public void clearLayoutAnimatedEmptiesThePageAndShowsItAgain() {
        // All children and all desktop rows of screen 1 are removed, and the page ends with alpha
        // 1 once the animation has run.
        WorkspaceHelper.clearLayoutAnimated(page1, launcher);
        idle();
        assertEquals(0, page1.getChildCount());
        assertEquals(1f, page1.getAlpha(), 0f);
        assertEquals(0, count("container=-100 AND screen=1"));
    }

    @Test
    public void placeFolderContentsPutsTheItemsOnThePageWhenThereIsRoom() {
        FolderInfo folder = folderOf(1).getFolderInfo();
        // Here the items are placed from (0, 1) in folder order and the folder row is deleted.
        WorkspaceHelper.placeFolderContents(launcher, workspace, folder);
        assertEquals("Settings", titleAt(page1, 0, 1));
        assertEquals("Camera", titleAt(page1, 1, 1));
        assertEquals(0, count("title=?", "Tools"));
        assertEquals(1, count("title='Camera' AND container=-100 AND cellX=1 AND cellY=1"));
    }

    @Test
    public void placeFolderContentsWithoutRoomSaysSoAndKeepsTheFolderOnItsScreen() {
        long screen2 = addScreen();
        // The folder holds 17 items: the two built-in apps plus 15 more. Placing them triggers the
        // `screen_no_position` toast, the folder stays on screen 1, and the workspace turns to
        // that screen.
        FolderInfo folder = folderOf(1, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O")
                .getFolderInfo();
        workspace.setCurrentPage(workspace.getPageIndexForScreenId(screen2));
        WorkspaceHelper.placeFolderContents(launcher, workspace, folder);
        idle();
        assertEquals(launcher.getString(R.string.screen_no_position), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.screenId);
        assertEquals(workspace.getPageIndexForScreenId(1), workspace.getCurrentPage());
        assertTrue(page1.getChildAt(0, 2) instanceof FolderIcon);
    }

    @Test
    public void screensAreCountedWithoutTheLeftAndExtraPagesAndAnEmptyLastOneIsSeen() {
        assertFalse(WorkspaceHelper.isLastScreenEmpty(launcher));
        // An uncommitted extra empty screen is not counted as a user screen, but it does count as
        // an empty last screen.
        workspace.addExtraEmptyScreen();
        assertEquals(1, WorkspaceHelper.countUserScreens(workspace));
        assertTrue(WorkspaceHelper.isLastScreenEmpty(launcher));
        // Committing it brings the user screen count to 2.
        addScreen();
        assertEquals(2, WorkspaceHelper.countUserScreens(workspace));
    }
}
