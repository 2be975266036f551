/*
 * Robolectric tests that drive the launcher's left screen by touch and clicks: hidden apps behind
 * a pattern lock, the picker that hides apps, the restore and other-function drop targets, the
 * freeze switch, and the PrivacyOpService lock window. setUp installs the default apps, empties
 * the hidden-app tables and saves a four-cell pattern. Each test then calls start, which pre-hides
 * the given packages and sets controller, launcher and left; the helpers and tearDown read those
 * fields, so start must come first. unlock, dragHidden and hiddenPackages act on the left screen
 * and read back its grid and the HideAppDao rows.
 */
package com.android.launcher3;

import static com.android.launcher3.GuideJobsTest.PATTERN;
import static com.android.launcher3.GuideJobsTest.draw;
import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.titleAt;
import static com.android.launcher3.LauncherTestSupport.touch;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.HideAppActivity;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.service.PrivacyOpService;
import com.evrarel.lock.pattern.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The left screen: hidden apps under the pattern lock, and the freeze switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LeftScreenJobsTest {
    /**
     * Set by start; a test that restarts the launcher destroys the old controller itself, so
     * tearDown only ever destroys the latest one.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    /**
     * The view LScreenManager returns right after start, so it belongs to the current launcher and
     * is fetched again on every restart.
     */
    private View left;

    /** The app database outlives a test: it starts and ends with no hidden app. */
    private static void clearHiddenApps() {
        // The returned instance is not kept; the call is made before the static DAO and
        // getDatabase calls that follow.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        HideAppDao.deleteAllHideApps();
        // A null where-clause deletes every row of the table, so no favorite from an earlier test
        // survives.
        AppDatabase.getDatabase().delete("privacy_favorites", null, null);
    }

    @Before
    public void setUp() {
        installDefaultApps();
        clearHiddenApps();
        // The lock pattern runs along the top row and then one cell down on the right; the lock
        // views in these tests are unlocked with PATTERN.
        com.evrarel.lock.pattern.LockPatternUtils.savePattern(RuntimeEnvironment.getApplication(), Arrays.asList(
                new LockPatternView.Cell(0, 0), new LockPatternView.Cell(0, 1), new LockPatternView.Cell(0, 2),
                new LockPatternView.Cell(1, 2)));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        clearHiddenApps();
    }

    /** Starts the Launcher, with the packages already hidden, and shows the left screen. */
    private void start(String... hidden) {
        // Rows go in before startLauncher, so the launcher loads with these apps already hidden;
        // start("a.b") stores the package "a.b" with the class "a.b.Main" and 0 as the third
        // value.
        for (String pkg : hidden) {
            HideAppDao.insertHideApp(new HideAppModel(pkg, pkg + ".Main", 0));
        }
        controller = startLauncher();
        launcher = controller.get();
        // The hotseat, drawer and left screen are read only after every app is loaded.
        waitUntil(() -> launcher.getModel().isAllAppsLoaded());
        launcher.getWorkspace().setCurrentPage(0);
        left = LScreenManager.getInstance().getView();
        // Forgets activities started during startup, so getNextStartedActivity in a test sees only
        // what that test caused.
        shadowOf(launcher).clearNextStartedActivities();
    }

    private GridView hiddenGrid() {
        return (GridView) left.findViewById(R.id.newHideAppsGridView);
    }

    private void unlock(int... dots) {
        draw((LockPatternView) left.findViewById(R.id.lock_board_patternview), dots);
    }

    /** Long-presses the hidden app at the position and drops it on the target. */
    private void dragHidden(int position, int targetId) {
        // Touch coordinates come from the on-screen center of the grid cell at this position.
        int[] app = center(launcher, hiddenGrid().getChildAt(position));
        touch(launcher, MotionEvent.ACTION_DOWN, app[0], app[1]);
        // Holding the finger down for 1.5 s of looper time lets the long-press fire and start a
        // drag; without this pause the gesture is a tap, which opens the app instead.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        int[] target = center(launcher, left.findViewById(targetId));
        touch(launcher, MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(launcher, MotionEvent.ACTION_UP, target[0], target[1]);
    }

    /**
     * Keeps the order that queryAllHideApps returns, which the list comparisons in the tests
     * depend on.
     */
    private ArrayList<String> hiddenPackages() {
        ArrayList<String> packages = new ArrayList<>();
        for (HideAppModel model : HideAppDao.queryAllHideApps()) {
            packages.add(model.getPackageName());
        }
        return packages;
    }

    @Test
    public void twoAppsPickedInTheHidePickerLeaveTheHomeScreenForTheLockedLeftScreen() {
        start();
        unlock(PATTERN);
        // The empty cell is clicked only after the pattern, while the hidden grid is shown; it
        // should start the picker activity.
        left.findViewById(R.id.emptyIcon).performClick();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HideAppActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built from the exact intent the launcher sent, so its extras reach it.
        HideAppActivity activity = Robolectric.buildActivity(HideAppActivity.class, picker).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The screen going off locks the picker, and the pattern shows its apps again.
        launcher.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The picker has its own lock view inside R.id.lock, separate from the left screen's.
        draw((LockPatternView) activity.findViewById(R.id.lock).findViewById(R.id.lock_board_patternview), PATTERN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.viewPager).isShown());
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewPager);
        // The first page of the pager holds the RecyclerView of apps that can be hidden; its first
        // two rows are the apps picked below.
        RecyclerView apps = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals("Camera", ((TextView) apps.getChildAt(0).findViewById(R.id.shareGridAppName)).getText().toString());
        assertEquals("Chrome", ((TextView) apps.getChildAt(1).findViewById(R.id.shareGridAppName)).getText().toString());
        apps.getChildAt(0).findViewById(R.id.shareFrameLayout).performClick();
        apps.getChildAt(1).findViewById(R.id.shareFrameLayout).performClick();
        activity.findViewById(R.id.startOpTV).performClick();
        waitUntil(() -> activity.isFinishing());
        // Three cells means the two picked apps plus the cell after them that opens the picker
        // again.
        waitUntil(() -> hiddenGrid().getCount() == 3);

        // The countdown showed 3, 2, 1 before the apps were hidden.
        assertEquals("3", shadowOf(activity).getNextStartedService().getStringExtra("com.evrarel.applock.EXTRA_STEP"));
        // Both packages are stored, in the order they were picked.
        assertEquals(Arrays.asList("com.android.camera", "com.android.chrome"), hiddenPackages());
        // The picked apps are gone from hotseat columns 3 and 4.
        assertNull(titleAt(launcher.getHotseat().getLayout(), 3, 0));
        assertNull(titleAt(launcher.getHotseat().getLayout(), 4, 0));
        launcher.showAppsView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup drawer = launcher.getAppsView().getRecycleView();
        // Only the drawer rows that are currently laid out are checked; neither picked title may
        // appear among them.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            String title = String.valueOf(((ItemInfo) drawer.getChildAt(i).getTag()).title);
            assertFalse(title, title.equals("Camera") || title.equals("Chrome"));
        }
        launcher.showWorkspace(false);

        // The left screen locks again when it scrolls away, and a new start keeps them hidden.
        launcher.onLeftScreenScroll(0.5f);
        launcher.onLeftScreenScroll(0f);
        assertFalse(hiddenGrid().isShown());
        // A full restart reloads from the database: the hotseat slot stays empty and the grid
        // still has 2 apps + 1 picker cell.
        controller.pause().stop().destroy();
        start();
        assertNull(titleAt(launcher.getHotseat().getLayout(), 4, 0));
        assertEquals(3, hiddenGrid().getCount());
    }

    @Test
    public void aWrongPatternKeepsTheHiddenAppsCoveredAndTheRightOneShowsThem() {
        start("com.whatsapp");
        // These dots differ from the saved pattern, so the lock must reject them.
        unlock(0, 1, 2, 4);
        assertEquals(launcher.getString(R.string.lockpattern_need_to_unlock_wrong),
                ((TextView) left.findViewById(R.id.lock_board_header)).getText().toString());
        assertFalse(hiddenGrid().isShown());

        unlock(PATTERN);
        assertTrue(hiddenGrid().isShown());
        // DOWN and UP with no looper time between them are a tap, which launches the hidden app
        // instead of dragging it.
        int[] app = center(launcher, hiddenGrid().getChildAt(0));
        touch(launcher, MotionEvent.ACTION_DOWN, app[0], app[1]);
        touch(launcher, MotionEvent.ACTION_UP, app[0], app[1]);
        assertEquals("com.whatsapp", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // The cell after the hidden apps opens the picker.
        int[] more = center(launcher, hiddenGrid().getChildAt(1));
        touch(launcher, MotionEvent.ACTION_DOWN, more[0], more[1]);
        touch(launcher, MotionEvent.ACTION_UP, more[0], more[1]);
        assertEquals(HideAppActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void droppingAHiddenAppOnRestorePutsItBackWhereItWas() {
        start();
        // Removes the app from the launcher's database while it still sits in hotseat column 4;
        // the restart below then loads it as hidden.
        LauncherModel.hidePackageFromDatabase(launcher, "com.android.camera", com.android.launcher3.compat.UserHandleCompat.myUserHandle());
        controller.pause().stop().destroy();
        start("com.android.camera", "com.whatsapp");
        // After the restart, the hidden app's hotseat slot is empty.
        assertNull(titleAt(launcher.getHotseat().getLayout(), 4, 0));
        unlock(PATTERN);
        ArrayList<String> topics = new ArrayList<>();
        // Records every topic published on the hide-apps channel, which a lock service would
        // listen to.
        KeyValueCallback<Object> lockService = (topic, value) -> topics.add(topic);
        NotificationCenter.getInstance().register("topic_hide_apps_change", lockService);
        // Position 0 is the first package passed to start.
        dragHidden(0, R.id.item_resume_hide);
        // Restore puts the app back in the same hotseat cell it was hidden from.
        waitUntil(() -> "Camera".equals(titleAt(launcher.getHotseat().getLayout(), 4, 0)));
        // Unregistered before the check, so nothing published later adds to the list; exactly one
        // change event is expected.
        NotificationCenter.getInstance().unregister("topic_hide_apps_change", lockService);
        assertEquals(Arrays.asList("topic_hide_apps_change"), topics);
        assertEquals(Arrays.asList("com.whatsapp"), hiddenPackages());
        // One app left hidden plus the picker cell.
        assertEquals(2, hiddenGrid().getCount());
    }

    @Test
    public void droppingAHiddenAppOnTheOtherCellUninstallsItOrShowsTheInfoOfASystemApp() {
        start("com.android.camera", "com.android.chrome", "com.whatsapp");
        unlock(PATTERN);
        // Position 0 is a system app, which cannot be uninstalled, so the drop opens its
        // app-details settings.
        dragHidden(0, R.id.item_other_function);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // Position 2 is an ordinary app; the drop asks to uninstall it with a package: data URI.
        dragHidden(2, R.id.item_other_function);
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.whatsapp", uninstall.getDataString());

        // The app is uninstalled; back from the uninstall screen, it is no longer hidden.
        controller.pause();
        // The intent filter and the package are removed from the shadow package manager before the
        // broadcast, so the launcher no longer finds the app.
        shadowOf(launcher.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        shadowOf(launcher.getPackageManager()).removePackage("com.whatsapp");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        // The grid shrinks from 4 cells (three apps + picker) to 3 while the launcher is still
        // paused.
        waitUntil(() -> hiddenGrid().getCount() == 3);
        controller.resume();
        // The database list is checked only after resume, waiting until just the two remaining
        // packages are left.
        waitUntil(() -> hiddenPackages().equals(Arrays.asList("com.android.camera", "com.android.chrome")));
    }

    @Test
    public void theFreezeSwitchSetsTheKeyAndSnows() {
        start();
        unlock(PATTERN);
        View snow = left.findViewById(R.id.snow1);
        // The click turns freeze on and writes the pref.
        left.findViewById(R.id.freeze_switch_layout).performClick();
        // The snow falls for as long as freeze is on: the main thread is run a task at a time.
        for (int i = 0; i < 10 && snow.getAlpha() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(LauncherUtils.getBooleanPref(launcher, "desktop_freeze_key"));
        assertTrue(snow.getAlpha() > 0);

        // A second click turns freeze off: the key is removed, not set to false, and the snow is
        // hidden at once, with no looper time.
        left.findViewById(R.id.freeze_switch_layout).performClick();
        assertFalse(LauncherUtils.hasPref(launcher, "desktop_freeze_key"));
        assertEquals(0f, snow.getAlpha(), 0f);
    }

    @Test
    public void theLockServiceCoversAHiddenAppInTheForegroundUntilThePatternIsDrawn() {
        Context app = RuntimeEnvironment.getApplication();
        // Allows the usage-stats app op for this app, so the service can read the usage events
        // added below.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        start("com.whatsapp");
        // The launcher started the lock service during start; that same intent builds it here.
        Intent started = shadowOf(launcher).getNextStartedService();
        ServiceController<PrivacyOpService> lockService = Robolectric.buildService(PrivacyOpService.class, started).create();
        PrivacyOpService service = lockService.get();
        // The poll's PendingIntent must say it is immutable: Android 12 and up refuse it otherwise.
        assertTrue(shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).isImmutable());
        // The views added through the service's WindowManager; the last one added is the lock
        // overlay.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View lock = windows.get(windows.size() - 1);
        // A foreground event one second old makes the hidden app the app in front when the service
        // polls.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                "com.whatsapp", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // startCommand(flags 0, startId 2) runs one poll; idling the main looper lets the overlay
        // show.
        lockService.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock.getVisibility());

        draw((LockPatternView) lock.findViewById(R.id.lock_board_patternview), PATTERN);
        // 1100 ms of looper time lets the unlock fade finish before alpha and visibility are
        // checked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(0f, lock.getAlpha(), 0f);
        assertEquals(View.GONE, lock.getVisibility());
        // A further poll with the same foreground event must not cover the app again, since the
        // pattern was already drawn.
        lockService.startCommand(0, 3);
        assertEquals(0f, lock.getAlpha(), 0f);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        service.onMenuItemClick(R.id.lock_board_menus_forget_passwd);
        // The service is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK on the
        // activity it starts.
        assertTrue((shadowOf(launcher).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        lockService.destroy();
    }

    @Test
    public void aHiddenAppIsSentHomeWhenTheSystemRefusesTheLockWindow() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        start("com.whatsapp");
        // The real WindowManager, to which the proxy passes every call except addView.
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowContextImpl services = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        // Swaps the application's window service for a proxy whose addView throws
        // BadTokenException, as when the system refuses an overlay window.
        services.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return method.invoke(windows, args);
                }));
        // The finally block puts the real window service back even if an assertion fails, so later
        // tests are unaffected.
        try {
            ServiceController<PrivacyOpService> lockService = Robolectric.buildService(PrivacyOpService.class,
                    shadowOf(launcher).getNextStartedService()).create();
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                    "com.whatsapp", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
            lockService.startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // With no lock window, the service sends the user to the home screen instead of
            // leaving the hidden app in front.
            assertTrue(shadowOf(launcher).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            lockService.destroy();
        } finally {
            services.removeSystemService(Context.WINDOW_SERVICE);
        }
    }
}
