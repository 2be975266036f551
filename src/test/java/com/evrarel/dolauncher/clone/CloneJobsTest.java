/*
 * Tests for copying another launcher's desktop into this one. OtherLauncherProvider.install
 * publishes a provider for another launcher with the given favorites rows; CloneManager finds such
 * sources in the background, and fetching waits for that lookup to finish after a launcher or
 * screen starts. The copy is started either from the clone row of the settings screen
 * (AgentActivity) or from the offer shown at the end of GuideActivity. favorites reads this
 * launcher's database back as strings, so a copy, or the lack of one, shows up as changed or
 * unchanged rows.
 */
package com.evrarel.dolauncher.clone;

import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherTestSupport;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.fragment.DesktopCloneFragment;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.CloneSource;
import com.evrarel.lock.pattern.LockPatternView.Cell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CloneJobsTest {
    /**
     * Package of the other launcher; its provider authority and read permission are built from it.
     */
    private static final String LAUNCHER3 = "com.android.launcher3";
    private Launcher launcher;

    @Before
    public void setUp() {
        installDefaultApps();
    }

    /**
     * A launcher3 desktop on a 5x5 grid (this one starts on 4x4): four hotseat apps, a folder of two
     * on screen 1, an app on screen 2.
     */
    private static void installLauncher3(String label) {
        // Each add is id, package, container, screen, cellX, cellY, as the assertions read them
        // back. Container -101 is the hotseat and -100 the desktop; row 5 has no package and is
        // the folder, and rows 6 and 7 name 5 as their container, so they go inside it. Eight rows
        // in all, matching the eight favorites asserted after a copy.
        OtherLauncherProvider.install(LAUNCHER3, label, LAUNCHER3 + ".settings",
                LAUNCHER3 + ".permission.READ_SETTINGS")
                .add(1, "com.android.dialer", -101, 0, 0, 0).add(2, "com.android.messaging", -101, 1, 1, 0)
                .add(3, "com.android.chrome", -101, 3, 3, 0).add(4, "com.android.camera", -101, 4, 4, 0)
                .add(5, null, -100, 1, 1, 0).add(6, "com.whatsapp", 5, 0, 0, 0)
                .add(7, "com.android.settings", 5, 0, 1, 0).add(8, "com.twitter.android", -100, 2, 4, 4);
    }

    private static void click(View view) {
        // Idling after the click lets posted work, such as showing a dialog, run before the next
        // step.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitUntil(BooleanSupplier done) {
        // At most 300 rounds. Each sleeps 10 ms of real time, letting background threads make
        // progress, then advances the main looper by 100 ms; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the start (or screen) and waits until the clone sources it fetches on the pool are in. */
    private static <T> T fetching(Supplier<T> start) {
        // Kept as a reference: the wait ends only when getCloneSources returns a different list
        // object, so the lookup must replace the list, not change it in place.
        final ArrayList<CloneSource> before = CloneManager.getInstance().getCloneSources();
        T result = start.get();
        // It also waits until the layout helper's init state matches whether any source was found.
        waitUntil(() -> CloneManager.getInstance().getCloneSources() != before
                && ScreenLayoutHelper.getInstance().isInited() == CloneManager.getInstance().hasCloneSources());
        return result;
    }

    private void startLauncher() {
        launcher = fetching(() -> LauncherTestSupport.startLauncher().get());
    }

    private Activity openSettings() {
        startLauncher();
        return fetching(() -> Robolectric.buildActivity(AgentActivity.class, AgentActivity.newIntent(launcher, 256))
                .setup().get());
    }

    /** launcher.db's favorites, one "title container screen cellX cellY" a row. */
    private ArrayList<String> favorites() {
        ArrayList<String> rows = new ArrayList<>();
        // Sorted by _id, so two reads of the same rows compare equal.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"title", "container", "screen", "cellX", "cellY"}, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getLong(1) + " " + c.getLong(2) + " " + c.getInt(3) + " " + c.getInt(4));
        }
        c.close();
        return rows;
    }

    private static void finishClone(Activity screen) {
        // The screen finishes once the copy is done; waitForLoader then lets the launcher reload
        // the new rows.
        waitUntil(screen::isFinishing);
        waitForLoader();
    }

    @Test
    public void cloneFromSettingsCopiesTheOtherDesktopOntoThisGridAndTheLauncherShowsIt() {
        installLauncher3("Launcher3");
        Activity settings = openSettings();
        click(settings.findViewById(R.id.cloneLayout));
        // Button 2 of the clone dialog confirms the copy.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2));
        finishClone(settings);

        // All eight rows were copied, including the folder and its two apps.
        assertEquals(8, favorites().size());
        CellLayout page1 = launcher.getWorkspace().getScreenWithId(1);
        // The workspace takes the other launcher's 5x5 grid.
        assertEquals(5, page1.getCountX());
        assertEquals(5, page1.getCountY());
        View folder = page1.getChildAt(1, 0);
        assertTrue(folder instanceof FolderIcon);
        assertEquals(2, ((FolderInfo) folder.getTag()).contents.size());
        // Rows keep their screen and cell from the source, e.g. screen 2 cell (4, 4) and hotseat
        // column 4.
        assertEquals("com.twitter.android", titleAt(launcher.getWorkspace().getScreenWithId(2), 4, 4));
        assertEquals("com.android.camera", titleAt(launcher.getHotseat().getLayout(), 4, 0));
    }

    @Test
    public void theSecondSourceChosenIsTheOneCopied() {
        installLauncher3("Launcher3");
        OtherLauncherProvider.install("org.adw.launcher", "ADW", "org.adw.launcher.settings",
                "org.adw.launcher.permission.READ_SETTINGS").add(1, "com.android.settings", -100, 1, 2, 2);
        Activity settings = openSettings();
        click(settings.findViewById(R.id.cloneLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.cloneItemsRecycleView);
        // One dialog row per source found.
        assertEquals(2, rows.getChildCount());
        // Picking the second row makes the tip name that source, and confirming copies only its
        // single row.
        click(rows.getChildAt(1));
        assertTrue(((TextView) dialog.findViewById(R.id.cloneSpecDesktopTipTV)).getText().toString().contains("ADW"));
        click(dialog.findViewById(R.id.dialog_button2));
        finishClone(settings);

        assertEquals(1, favorites().size());
        assertEquals("com.android.settings", titleAt(launcher.getWorkspace().getScreenWithId(1), 2, 2));
    }

    /** Sets the guide's pattern and address and saves them; returns the clone offer, if any. */
    private Dialog finishGuide(Activity guide) {
        DesktopCloneFragment fragment = (DesktopCloneFragment) ((GuideActivity) guide).getCurrentFragment();
        List<Cell> pattern = Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(1, 2));
        // The same pattern is given twice, once to draw it and once to confirm it.
        fragment.onPatternDetected(pattern);
        fragment.onPatternDetected(pattern);
        ((TextView) guide.findViewById(R.id.guide_security_email_edittext)).setText("me@example.com");
        click(guide.findViewById(R.id.guide_save_button));
        // 1.5 s of looper time lets the save finish and an offer dialog appear; getLatestDialog
        // returns null if none was shown.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return ShadowDialog.getLatestDialog();
    }

    private Activity openGuide() {
        return Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(launcher, 4097)).setup().get();
    }

    @Test
    public void noOtherLauncherHidesTheCloneRowAndTheGuideEndsWithoutAnOffer() {
        Activity settings = openSettings();
        ArrayList<String> before = favorites();
        // With no other launcher, the clone row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.cloneLayout).getVisibility());
        Activity guide = openGuide();
        // With no source, the guide finishes without an offer and the desktop is unchanged.
        assertNull(finishGuide(guide));
        assertTrue(guide.isFinishing());
        assertEquals(before, favorites());
    }

    @Test
    public void yesAtTheEndOfTheGuideClones() {
        installLauncher3("Launcher3");
        startLauncher();
        Activity guide = openGuide();
        Dialog offer = finishGuide(guide);
        assertTrue(offer.isShowing());
        // Button 2 of the offer starts the copy; afterwards the folder from the source is in cell
        // (1, 0) of screen 1.
        click(offer.findViewById(R.id.dialog_button2));
        finishClone(guide);
        assertTrue(launcher.getWorkspace().getScreenWithId(1).getChildAt(1, 0) instanceof FolderIcon);
    }

    @Test
    public void cancelAtTheEndOfTheGuideLeavesTheDesktop() {
        installLauncher3("Launcher3");
        startLauncher();
        Activity guide = openGuide();
        ArrayList<String> before = favorites();
        // Button 1 of the offer declines, so the guide finishes and the favorites stay the same.
        click(finishGuide(guide).findViewById(R.id.dialog_button1));
        assertTrue(guide.isFinishing());
        assertEquals(before, favorites());
    }

    @Test
    public void aLauncherWithAnEmptyLabelIsStillOffered() {
        installLauncher3("");
        startLauncher();
        // A source whose label is empty is still found and counted.
        assertEquals(1, CloneManager.getInstance().getCloneSources().size());
    }
}
