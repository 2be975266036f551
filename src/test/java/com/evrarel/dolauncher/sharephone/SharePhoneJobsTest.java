/*
 * Robolectric tests that drive the guest-sharing screen through the launcher's own views. setUp
 * installs the default apps and starts the launcher. It then deletes each guest GuestDao returns
 * and clears the share helper's app map, so every test begins from the same state. openSharePhone,
 * addGuest and startSharing reach the screen, popups and dialogs by clicking the same views a user
 * would. homeTitles and favoriteTitles take the launcher's visible items and its favorites rows
 * before and after sharing, and the tests compare those lists. settle must follow any step that
 * hands work to background threads, so that their results are posted and the loader has finished
 * before the tests assert.
 */
package com.evrarel.dolauncher.sharephone;

import static com.android.launcher3.GuideJobsTest.PATTERN;
import static com.android.launcher3.GuideJobsTest.draw;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.service.PrivacyOpService;
import com.evrarel.lock.pattern.LockPatternProxy;
import com.evrarel.lock.pattern.LockPatternUtils;
import com.evrarel.lock.pattern.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SharePhoneJobsTest {
    private Launcher launcher;
    private ActivityController<SharePhoneActivity> controller;

    @Before
    public void setUp() {
        installDefaultApps();
        launcher = startLauncher().get();
        // Takes the activity queued while the launcher started off the queue, so the
        // getNextStartedActivity call in openSharePhone returns the intent from the share switch
        // click.
        shadowOf(launcher).getNextStartedActivity();
        for (GuestModel guest : GuestDao.queryAllGuests()) {
            GuestDao.deleteGuest(guest.getUserId());
        }
        // The helper is reached through getInstance, so its map is cleared here to keep apps
        // picked in one test out of the next.
        SharePhoneHelper.getInstance().getShareAppMap().clear();
    }

    private SharePhoneActivity openSharePhone() {
        launcher.findViewById(R.id.share_switch_layout).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SharePhoneActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, because Robolectric records started
        // activities instead of launching them; setup() creates, starts and resumes it.
        controller = Robolectric.buildActivity(SharePhoneActivity.class, intent).setup();
        // Runs work the activity posted while starting, such as filling the guest name and the app
        // pages.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    private void addGuest(SharePhoneActivity activity, String name) {
        activity.findViewById(R.id.userNameFrameLayout).performClick();
        // The name click opens a popup; the latest popup window the application shadow records is
        // that guest list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.manageGuestIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(name);
        // Confirms the name dialog; the idle that follows lets the guest list and the shown name
        // update before callers read them.
        dialog.findViewById(R.id.dialog_button2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Depth-first walk of the whole tree; isShown is false when any ancestor is hidden, so views
     * under hidden pages are walked but never collected.
     */
    private static void find(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The app cells that the picker shows. */
    static List<View> cells(android.app.Activity activity) {
        List<View> out = new ArrayList<>();
        find(activity.getWindow().getDecorView(), R.id.shareFrameLayout, out);
        return out;
    }

    static void tap(android.app.Activity activity, String title) {
        for (View cell : cells(activity)) {
            // The first visible cell whose name text equals the title exactly is clicked; a
            // missing title fails the test instead of passing silently.
            if (title.equals(((TextView) cell.findViewById(R.id.shareGridAppName)).getText().toString())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    /** The titles of the items in the hotseat and on the workspace's pages, sorted. */
    static List<String> homeTitles(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        List<CellLayout> layouts = new ArrayList<>();
        // The hotseat goes first and then each workspace page in screen order, but the sort below
        // makes that order irrelevant.
        layouts.add(launcher.getHotseat().getLayout());
        for (long id : launcher.getWorkspace().getScreenOrder()) {
            layouts.add(launcher.getWorkspace().getScreenWithId(id));
        }
        for (CellLayout layout : layouts) {
            ViewGroup items = layout.getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                Object tag = items.getChildAt(i).getTag();
                if (tag instanceof ItemInfo) {
                    // Only children tagged with an ItemInfo count; String.valueOf turns a null
                    // title into "null" instead of throwing.
                    titles.add(String.valueOf(((ItemInfo) tag).title));
                }
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private List<String> favoriteTitles() {
        List<String> titles = new ArrayList<>();
        // Reads only the title column of every favorites row, with no filter, so the list covers
        // what the launcher has stored and not just what it shows.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"title"},
                null, null, null);
        while (c.moveToNext()) {
            titles.add(String.valueOf(c.getString(0)));
        }
        c.close();
        Collections.sort(titles);
        return titles;
    }

    /** Runs the main looper until the copy task's background work has come back. */
    static void settle() {
        // 100 rounds, each idling the main looper for 100 ms and sleeping 10 ms, give background
        // threads at least one real second to post their results back.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        waitForLoader();
    }

    /** Grants usage access, picks the apps for a new guest Ann and presses start. */
    private SharePhoneActivity startSharing(String... titles) {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op to allowed for this app, since starting a share is checked
        // against that permission.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        SharePhoneActivity activity = openSharePhone();
        addGuest(activity, "Ann");
        for (String title : titles) {
            tap(activity, title);
        }
        activity.findViewById(R.id.startOpTV).performClick();
        settle();
        return activity;
    }

    @Test
    public void guests() {
        SharePhoneActivity activity = openSharePhone();
        TextView name = activity.findViewById(R.id.showGuestTV);
        // Before any guest is added, the shown name is the default Guest.
        assertEquals("Guest", name.getText().toString());
        addGuest(activity, "Ann");
        assertEquals("Ann", name.getText().toString());
        // Two guests after adding Ann: the default guest plus Ann.
        assertEquals(2, GuestDao.queryAllGuests().size());
        addGuest(activity, "Ann");
        ShadowLooper.idleMainLooper();
        // A second Ann is refused with the repeat_nick_name toast.
        assertEquals(activity.getString(R.string.repeat_nick_name), ShadowToast.getTextOfLatestToast());
        // A name of only spaces adds no guest and leaves Ann selected, as the next two checks
        // show.
        addGuest(activity, "  ");
        assertEquals(2, GuestDao.queryAllGuests().size());
        assertEquals("Ann", name.getText().toString());
    }

    @Test
    public void thePickerLockedWhenTheScreenWentOffShowsItsAppsAgainAfterThePattern() {
        LockPatternUtils.savePattern(launcher, Arrays.asList(new LockPatternView.Cell(0, 0), new LockPatternView.Cell(0, 1),
                new LockPatternView.Cell(0, 2), new LockPatternView.Cell(1, 2)));
        SharePhoneActivity activity = openSharePhone();
        // The screen-off broadcast locks the picker, and translation_layout, which holds the apps,
        // is hidden until the pattern is drawn.
        launcher.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.findViewById(R.id.translation_layout).isShown());
        draw((LockPatternView) activity.findViewById(R.id.lock).findViewById(R.id.lock_board_patternview), PATTERN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.translation_layout).isShown());
    }

    @Test
    public void sharingShowsOnlyThePickedAppsUntilThePatternIsDrawn() {
        List<String> before = homeTitles(launcher);
        List<String> rowsBefore = favoriteTitles();
        // Start finishes the activity, and afterwards both the visible home items and the stored
        // favorites hold only the two picked apps.
        assertTrue(startSharing("WhatsApp", "Twitter").isFinishing());
        assertEquals(Arrays.asList("Twitter", "WhatsApp"), homeTitles(launcher));
        assertEquals(Arrays.asList("Twitter", "WhatsApp"), favoriteTitles());
        // The launcher database is copied under sharePhone/database, and the restore below depends
        // on that copy.
        File snapshot = new File(launcher.getApplicationInfo().dataDir, "sharePhone/database/launcher.db");
        assertTrue(snapshot.exists());

        List<LockPatternView.Cell> pattern = Arrays.asList(new LockPatternView.Cell(0, 0), new LockPatternView.Cell(0, 1),
                new LockPatternView.Cell(0, 2), new LockPatternView.Cell(1, 2));
        LockPatternUtils.savePattern(launcher, pattern);
        // The lock proxy is taken from LScreenManager's view, and onPatternDetected is called on
        // it directly with the saved cells rather than by drawing.
        LockPatternProxy lock = LScreenManager.getInstance().getView().findViewById(R.id.lock);
        lock.onPatternDetected(pattern);
        settle();
        // After the pattern, home items and favorites rows match the lists taken before sharing.
        assertEquals(before, homeTitles(launcher));
        assertEquals(rowsBefore, favoriteTitles());
    }

    @Test
    public void privacyServiceSendsTheGuestHomeFromAnAppNotShared() {
        startSharing("WhatsApp", "Twitter");
        // Starting a share starts PrivacyOpService; its intent is reused so the service built
        // below gets the same extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrivacyOpService.class.getName(), started.getComponent().getClassName());
        UsageStatsManager usage = (UsageStatsManager) launcher.getSystemService(Context.USAGE_STATS_SERVICE);
        // WhatsApp moves to the foreground 2 s in the past; since it was shared, startCommand
        // sends nobody home.
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis() - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        PrivacyOpService service = Robolectric.buildService(PrivacyOpService.class, started).create().startCommand(0, 1).get();
        assertNull(shadowOf(service).getNextStartedActivity());
        // Chrome, which was not shared, moves to the foreground 1 s in the past; once the
        // service's posted check runs, it starts an activity with the home category.
        shadowOf(usage).addEvent("com.android.chrome", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = shadowOf(service).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void deletingAGuestDropsItButNeverTheDefaultGuest() {
        SharePhoneActivity activity = openSharePhone();
        addGuest(activity, "Ann");
        activity.findViewById(R.id.userNameFrameLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.popGuestListView);
        // Long-presses the second row, which is Ann, then clicks the first and confirms in the
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        list.performItemClick(null, 0, 0);
        popup.getContentView().findViewById(R.id.manageGuestIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Ann is gone and the default guest remains, so the shown name falls back to Guest.
        assertEquals(1, GuestDao.queryAllGuests().size());
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.showGuestTV)).getText().toString());
    }

    @Test
    public void searchNarrowsThePagesToMatchingTitles() {
        SharePhoneActivity activity = openSharePhone();
        activity.findViewById(R.id.showSearchView).performClick();
        ((EditText) activity.findViewById(R.id.searchInput)).setText("wh");
        settle();
        List<View> shown = cells(activity);
        assertEquals(1, shown.size());
        assertEquals("WhatsApp", ((TextView) shown.get(0).findViewById(R.id.shareGridAppName)).getText().toString());
    }

    @Test
    public void startingWithNoAppPickedSaysSoAndSharesNothing() {
        List<String> before = favoriteTitles();
        SharePhoneActivity activity = startSharing();
        // The activity stays open, shows the need_to_allow_app toast, and leaves the favorites
        // rows unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.need_to_allow_app), ShadowToast.getTextOfLatestToast());
        assertEquals(before, favoriteTitles());
    }

    @Test
    public void closingWhenTheSavedGuestIsGoneLeavesTheTableAsItIs() {
        // The saved guest id 7 belongs to no guest this test adds, so destroying the activity must
        // neither add nor drop rows.
        LauncherUtils.setStringPref(launcher, "current_guest_id", "7");
        openSharePhone();
        controller.pause().stop().destroy();
        assertEquals(1, GuestDao.queryAllGuests().size());
    }
}
