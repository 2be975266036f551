/*
 * Robolectric tests of the desktop settings screen as the launcher opens it. Each test clicks a
 * row and checks what follows: the activity started, the dialog shown, the toast text, the backup
 * file, or the grid and items on the launcher's pages. Backup and restore finish off the main
 * thread, so tests poll with waitUntil for their toast or end state. Storage permission is granted
 * only in tests that call grantStorage, so the others run without it.
 */
package com.evrarel.dolauncher.fragment;

import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.confirm;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.follow;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.loadingShows;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.openSettings;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.shownItems;
import static com.evrarel.dolauncher.fragment.SettingsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DeskSettingJobsTest {
    private Launcher launcher;
    private AgentActivity settings;

    @Before
    public void setUp() {
        // Backup and restore need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installDefaultApps();
        launcher = startLauncher().get();
        // Clears the activity the launcher started at launch so it is not read as one started by a
        // test.
        shadowOf(launcher).getNextStartedActivity();
        settings = openSettings(launcher);
    }

    private static void grantStorage() {
        // Without this grant, backup asks for the permission instead of writing; the denied test
        // relies on that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File backupFile() {
        // The file that backup must write and restore reads, inside FileUtils.getBackupDir().
        return new File(FileUtils.getBackupDir(), "launcher.backup");
    }

    private void backUp() {
        settings.findViewById(R.id.backupLayout).performClick();
        // Backup asks for confirmation first; confirm taps yes on that dialog.
        confirm();
    }

    private static boolean toastIs(int resId) {
        // False when no toast has shown, since the latest toast text is then null.
        return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowItsRows() {
        int[] rows = {R.id.shareLayout, R.id.aboutLayout, R.id.helpLayout, R.id.facebookLayout, R.id.praiseLayout,
                R.id.screenGridLayout, R.id.backupLayout, R.id.restoreLayout};
        for (int row : rows) {
            assertTrue(settings.findViewById(row).isShown());
        }
    }

    @Test
    public void aboutShowsVersionAndWhatIsNew() {
        settings.findViewById(R.id.aboutLayout).performClick();
        AgentActivity about = follow(settings, AgentActivity.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        about.findViewById(R.id.what_is_new).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backupWritesTheFileWhenStorageIsGranted() {
        grantStorage();
        backUp();
        // The success toast only appears once the background write ends, so the file size is
        // checked after it.
        waitUntil(() -> toastIs(R.string.desktop_backup_success));
        assertTrue(backupFile().length() > 0);
    }

    @Test
    public void backupWritesNothingWhenStorageIsDenied() {
        backUp();
        // The request code is taken from the screen's own permission request, so the denial
        // reaches the handler that waits for it.
        int code = shadowOf(settings).getLastRequestedPermission().requestCode;
        settings.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(backupFile().exists());
    }

    @Test
    public void restoreBringsBackTheGridAndTheItems() {
        grantStorage();
        // Item ids shown before the backup; restore must bring back exactly this set.
        TreeSet<Long> saved = shownItems(launcher);
        backUp();
        waitUntil(() -> toastIs(R.string.desktop_backup_success));

        // The state is changed three ways: one favorite is deleted, the grid is saved as 5x5 and a
        // reload is broadcast. Waiting for 5 columns on page 1 makes sure the change is visible
        // before comparing.
        launcher.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "title=?", new String[]{"Twitter"});
        ScreenLayoutHelper.getInstance().saveGrid(launcher, new Point(5, 5));
        launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
        waitUntil(() -> launcher.getWorkspace().getScreenWithId(1).getCountX() == 5);
        assertFalse(shownItems(launcher).equals(saved));

        settings.findViewById(R.id.restoreLayout).performClick();
        confirm();
        // Restore ends by finishing the settings screen, so that marks the point where the
        // launcher is checked.
        waitUntil(() -> settings.isFinishing());
        // The default 4x4 grid and the saved ids must both come back.
        assertEquals(4, launcher.getWorkspace().getScreenWithId(1).getCountX());
        assertEquals(4, launcher.getWorkspace().getScreenWithId(1).getCountY());
        assertEquals(saved, shownItems(launcher));
        assertTrue(toastIs(R.string.desktop_restore_success));
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        grantStorage();
        settings.findViewById(R.id.restoreLayout).performClick();
        waitUntil(() -> toastIs(R.string.not_backup_desktop));
        // With no backup file there is only a toast and no confirmation dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void failedRestoreHidesTheLoadingView() throws Exception {
        grantStorage();
        // An empty file makes restore ask for confirmation. The file is deleted before tapping
        // yes, so the restore itself fails. The failure toast and the hidden loading dialog are
        // then checked.
        assertTrue(backupFile().createNewFile());
        settings.findViewById(R.id.restoreLayout).performClick();
        assertTrue(backupFile().delete());
        confirm();
        waitUntil(() -> toastIs(R.string.desktop_restore_failure));
        waitUntil(() -> !loadingShows());
    }

    @Test
    public void switchHomeOpensTheChooserAndDefaultFollowsThePreferredHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // A second home app made preferred for the home filter makes this launcher not the
        // default.
        ComponentName other = installApp("com.other.home", "Other home", false, home);
        PackageManager pm = launcher.getPackageManager();
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        assertFalse(DefaultLauncherUtil.isDefaultLauncher(launcher));

        // A new settings screen is opened after the preference changes.
        AgentActivity shown = openSettings(launcher);
        shown.findViewById(R.id.switchHomeLayout).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        // The chooser is the platform resolver, started with the home category so it lists home
        // apps.
        assertEquals("com.android.internal.app.ResolverActivity", chooser.getComponent().getClassName());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

        // Moving the preferred home to Launcher makes isDefaultLauncher flip to true.
        pm.clearPackagePreferredActivities(other.getPackageName());
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(launcher, Launcher.class));
        assertTrue(DefaultLauncherUtil.isDefaultLauncher(launcher));
    }

    @Test
    public void shareOpensAShareSheetWithTheAppsLink() {
        settings.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, and its text must include
        // the app's package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.evrarel.anolelauncher"));
    }
}
