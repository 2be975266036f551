/*
 * Exercises the home screen through raw touches on the drag layer. Tests tap an icon, long-press
 * to drag one to a new page or onto the delete, uninstall and info targets, and reload items
 * written straight into the favorites provider. Each test gets a Launcher with the default apps
 * from setUp. Results are checked in the views, by cell title, and in the provider or the intents
 * the Launcher started. The touch helper idles the main looper after each event, so every step
 * sees the effects of the one before.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.touch;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.longPress;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.dao.AppUseDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    /**
     * Kept so the drag test can destroy this Launcher and check that a fresh one reads the moved
     * item back.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private int bottom;

    @Before
    public void setUp() {
        installDefaultApps();
        controller = startLauncher();
        launcher = controller.get();
        // Drops the guide start the Launcher makes on first run, so getNextStartedActivity in the
        // tests returns only starts the test causes.
        shadowOf(launcher).getNextStartedActivity();
        // Index of the last row of screen 1, where the default desktop apps sit; on a 5-row page
        // it is 4.
        bottom = launcher.getWorkspace().getScreenWithId(1).getCountY() - 1;
    }

    /** Long-presses the view and moves the finger to (x, y) of the drag layer, holding there. */
    private void pickUpAndMoveTo(View icon, int x, int y) {
        int[] start = center(launcher, icon);
        // Holding past the long-press timeout starts the drag, which the assertion checks before
        // any move.
        longPress(launcher, start[0], start[1]);
        assertTrue(launcher.getDragController().isDragging());
        touch(launcher, MotionEvent.ACTION_MOVE, start[0] + 5, start[1]);
        // The finger stays down, so the caller can keep moving it or lift it to drop.
        touch(launcher, MotionEvent.ACTION_MOVE, x, y);
    }

    private Cursor favorite(String title) {
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "title=?",
                new String[]{title}, null);
        // Callers use only the cursor's count, which is 0 when no row has the title.
        c.moveToFirst();
        return c;
    }

    @Test
    public void tappingAnIconStartsItsAppAndRecordsTheLaunch() {
        // Hotseat cell (0, 0) holds the dialer's icon, and a down then an up at its centre make a
        // tap.
        int[] icon = center(launcher, launcher.getHotseat().getLayout().getChildAt(0, 0));
        touch(launcher, MotionEvent.ACTION_DOWN, icon[0], icon[1]);
        touch(launcher, MotionEvent.ACTION_UP, icon[0], icon[1]);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.dialer", started.getComponent().getPackageName());
        // Each launch adds a use record, so one tap leaves exactly one for the package.
        assertEquals(1, AppUseDao.queryAppUseByPackage("com.android.dialer").size());
    }

    @Test
    public void draggingAnIconToAnotherPageMovesItThereForGood() {
        Workspace workspace = launcher.getWorkspace();
        View icon = workspace.getScreenWithId(1).getChildAt(1, bottom);
        int width = launcher.getDragLayer().getWidth();
        // The finger is held two pixels from the right edge, halfway down, which makes the drag
        // controller scroll to the next page.
        pickUpAndMoveTo(icon, width - 2, launcher.getDragLayer().getHeight() / 2);
        // Waiting just past SCROLL_DELAY lets the delayed scroll run. A new page is added and
        // becomes page 2 of 3.
        ShadowLooper.idleMainLooper(DragController.SCROLL_DELAY + 10, TimeUnit.MILLISECONDS);
        assertEquals(3, workspace.getPageCount());
        assertEquals(2, workspace.getCurrentPage());
        // A further second lets the page scroll settle, so the new page's location is final before
        // it is measured.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CellLayout newPage = (CellLayout) workspace.getPageAt(2);
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(newPage, loc);
        // Centre of cell (2, 1). With cellWidth 80, cellHeight 100, left padding 16 and the page
        // at (0, 0), x = 16 + 160 + 40 = 216 and y = 100 + 50 = 150.
        int x = loc[0] + newPage.getPaddingLeft() + newPage.getCellWidth() * 2 + newPage.getCellWidth() / 2;
        int y = loc[1] + newPage.getCellHeight() + newPage.getCellHeight() / 2;
        touch(launcher, MotionEvent.ACTION_MOVE, x, y);
        touch(launcher, MotionEvent.ACTION_UP, x, y);

        // Screen ids are not page indexes: id 1 is the first page, so the new page's id must be
        // above it.
        long newScreen = workspace.getIdForScreen(newPage);
        assertTrue(newScreen > 1);
        assertEquals("WhatsApp", titleAt(newPage, 2, 1));
        assertNull(titleAt(workspace.getScreenWithId(1), 1, bottom));

        // The restarted Launcher loads its items again, so the move must have been stored as well
        // as shown.
        controller.pause().stop().destroy();
        Launcher again = startLauncher().get();
        assertEquals("WhatsApp", titleAt(again.getWorkspace().getScreenWithId(newScreen), 2, 1));
        assertNull(titleAt(again.getWorkspace().getScreenWithId(1), 1, bottom));
    }

    private void dropOn(View icon, int targetId) {
        // The drag starts with the finger parked near the top-left corner, and the target view is
        // looked up only after the drag is under way.
        pickUpAndMoveTo(icon, 1, 1);
        View target = launcher.findViewById(targetId);
        int[] c = center(launcher, target);
        touch(launcher, MotionEvent.ACTION_MOVE, c[0], c[1]);
        touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    @Test
    public void deleteTargetRemovesTheIconAndItsRow() {
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        // Dropping the icon from cell (2, bottom) on the delete text removes both the view and its
        // provider row.
        dropOn(page.getChildAt(2, bottom), R.id.delete_target_text);
        assertNull(titleAt(page, 2, bottom));
        assertEquals(0, favorite("Twitter").getCount());
    }

    @Test
    public void uninstallAndInfoTargetsStartTheSystemScreensAndKeepTheIcon() {
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        // Uninstall only starts an ACTION_DELETE intent with a package: URI; the icon stays in its
        // cell.
        dropOn(page.getChildAt(2, bottom), R.id.uninstall_target_text);
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.twitter.android", uninstall.getDataString());
        assertEquals("Twitter", titleAt(page, 2, bottom));

        dropOn(page.getChildAt(2, bottom), R.id.info_target_text);
        Intent info = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("Twitter", titleAt(page, 2, bottom));
        // After both drops, the row is still there exactly once.
        assertEquals(1, favorite("Twitter").getCount());
    }

    private long insertRow(ContentValues values) {
        // The id is taken from the runtime and written explicitly. It is returned so child rows
        // can use it as their container.
        long id = LauncherRuntime.getInstance().newItemId();
        values.put(LauncherSettings.Favorites._ID, id);
        launcher.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        return id;
    }

    private ContentValues appRow(String pkg, String title, long container, int cellX, int cellY) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The intent column holds the launch intent for the component pkg.Main that installApp
        // registers, serialized with toUri(0).
        values.put("intent", AppInfo.makeLaunchIntent(new android.content.ComponentName(pkg, pkg + ".Main")).toUri(0));
        values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        values.put("container", container);
        values.put("screen", 1);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", 1);
        values.put("spanY", 1);
        return values;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reloadShowsRowsWrittenToTheProviderAndFoldersOpenToTheirItems() {
        ContentValues folder = new ContentValues();
        folder.put("title", "Tools");
        folder.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
        folder.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
        folder.put("screen", 1);
        folder.put("cellX", 0);
        folder.put("cellY", 2);
        folder.put("spanX", 1);
        folder.put("spanY", 1);
        // The folder row is written first, so its id exists for the two app rows that name it as
        // their container.
        long folderId = insertRow(folder);
        insertRow(appRow("com.android.settings", "Settings", folderId, 0, 0));
        insertRow(appRow("com.android.camera", "Camera", folderId, 1, 0));
        insertRow(appRow("com.twitter.android", "Twitter", LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 1));

        // This broadcast makes the Launcher reload its items from the provider. The main looper
        // delivers it, and waitForLoader runs the reload on the worker thread and binds the
        // result.
        launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
        shadowOf(Looper.getMainLooper()).idle();
        waitForLoader();

        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        assertEquals("Twitter", titleAt(page, 0, 1));
        View icon = page.getChildAt(0, 2);
        assertTrue(icon instanceof FolderIcon);
        // The preview draws its icons whole over the see-through plate, and fades as a whole.
        Bitmap preview = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Drawable drawable = ((ImageView) icon.findViewById(R.id.folder_icon_preview)).getDrawable();
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(preview));
        // At (35, 35), inside the preview's icons, the pixel is fully opaque; after setAlpha(0)
        // the same pixel must be fully transparent.
        assertEquals(255, Color.alpha(preview.getPixel(35, 35)));
        drawable.setAlpha(0);
        // Drawing blends over what is already there, so the bitmap is cleared first; otherwise the
        // old opaque pixel would remain.
        preview.eraseColor(Color.TRANSPARENT);
        drawable.draw(new Canvas(preview));
        assertEquals(0, Color.alpha(preview.getPixel(35, 35)));
        // Alpha is set back to full so the folder icon is left as it was before the click.
        drawable.setAlpha(255);
        icon.performClick();
        Folder open = launcher.getOpenFolder();
        assertNotNull(open);
        android.view.ViewGroup content = (android.view.ViewGroup) open.getContent();
        // Both app rows show in the open folder, with the one at cellX 0 first.
        assertEquals(2, content.getChildCount());
        assertEquals("Settings", String.valueOf(((ItemInfo) content.getChildAt(0).getTag()).title));
        content.getChildAt(1).performClick();
        // Clicking the second item launches the camera package straight from the folder.
        assertEquals("com.android.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }
}
