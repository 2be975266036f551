/*
 * Drives the pallet box that a downward swipe opens, through simulated touches and clicks, and
 * checks each control against Robolectric's shadowed system services: wifi, bluetooth, ringer
 * mode, rotation and airplane settings, brightness, volume streams, the torch and the shortcut
 * apps. setUp resets the PalletManager singleton, installs apps, starts the launcher and drains
 * its first started activity, so that later getNextStartedActivity calls see only what a test
 * triggers. The touch and click helpers idle the main looper after each step, so posted work has
 * run before any assertion. Where the write-settings app op is refused, the tests check that the
 * box opens a system settings screen instead of writing the setting.
 */
package com.evrarel.dolauncher.pallet;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.filter;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PalletJobsTest {
    private Launcher launcher;
    private PalletBox box;
    private ContentResolver resolver;
    private AudioManager audio;

    @Before
    public void setUp() {
        // Clears the static PalletManager instance before the launcher starts, so a test never
        // begins with one that an earlier test left behind.
        PalletManager.instance = null;
        installDefaultApps();
        // Provides an app that answers ACTION_SETTINGS; the sysFL shortcut test expects that
        // action to be started.
        installApp("com.android.settings", "Settings", true, filter(Settings.ACTION_SETTINGS, null));
        launcher = startLauncher().get();
        // Discards any activity queued during launch, so later getNextStartedActivity calls return
        // only what the test itself started.
        shadowOf(launcher).getNextStartedActivity();
        box = launcher.getPalletBox();
        resolver = launcher.getContentResolver();
        audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Builds a single-pointer event at (x, y), using the current uptime as both down time and
     * event time, dispatches and recycles it, then idles the main looper so that handlers posted
     * by the touch have run before the caller asserts.
     */
    private void touch(View target, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a 100-pixel downward drag from a third of the way down the drag layer; on a
     * 1920-pixel-high layer, for example, it moves from y=640 to y=740.
     */
    private void swipeDown() {
        View dragLayer = launcher.getDragLayer();
        int x = dragLayer.getWidth() / 2;
        int y = dragLayer.getHeight() / 3;
        touch(dragLayer, MotionEvent.ACTION_DOWN, x, y);
        touch(dragLayer, MotionEvent.ACTION_MOVE, x, y + 100);
        touch(dragLayer, MotionEvent.ACTION_UP, x, y + 100);
    }

    /** Drags the slider's thumb to the given part of its width, as a finger does. */
    private void slide(int id, float fraction) {
        SeekBar bar = (SeekBar) box.findViewById(id);
        int y = bar.getHeight() / 2;
        // The x position is the given fraction of the track between the paddings, offset by the
        // left padding: a 500-pixel bar with 20-pixel paddings gives 20 + round(460 * 0.8) = 388
        // for 0.8.
        int x = bar.getPaddingLeft() + Math.round((bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction);
        // The press starts at the bar's middle and then moves to x, so the progress is reached by
        // dragging rather than by a single press at the target.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    private void click(int id) {
        box.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id that Robolectric recorded for the ImageView's drawable, which lets
     * the tests compare icons by resource id.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) box.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the WRITE_SETTINGS app op for the launcher's uid and package; passing false gives
     * MODE_ERRORED, which makes the airplane and brightness controls take their fallback path.
     */
    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) launcher.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), launcher.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private boolean torchOn() {
        // Reads the shadowed torch state of camera "0", the id that addCameraWithFlash registers.
        return shadowOf((CameraManager) launcher.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    /**
     * Registers camera "0" as having a flash and switches its torch off explicitly, so torchOn
     * starts from false.
     */
    private void addCameraWithFlash() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) launcher.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        cameraManager.setTorchMode("0", false);
    }

    @Test
    public void swipeDownShowsTheMainPageTheDotsFollowAndBackOrATapOutsideHides() {
        swipeDown();
        assertTrue(launcher.isPalletBoxOn());
        ViewPager pager = (ViewPager) box.findViewById(R.id.palletViewPager);
        assertEquals(0, pager.getCurrentItem());
        // The first dot is selected while page 0 shows, and the selection moves to the second dot
        // as soon as the pager changes page.
        assertEquals(R.drawable.dot_selected, icon(R.id.pageIndicator1));
        pager.setCurrentItem(1);
        assertEquals(R.drawable.dot_normal, icon(R.id.pageIndicator1));
        assertEquals(R.drawable.dot_selected, icon(R.id.pageIndicator2));
        launcher.onBackPressed();
        assertFalse(launcher.isPalletBoxOn());

        swipeDown();
        // Reopening the box shows page 0 again, even though it was left on page 1.
        assertEquals(0, pager.getCurrentItem());
        View dragLayer = launcher.getDragLayer();
        // A press 5 pixels above the drag layer's bottom edge, away from the box, hides it without
        // a further move or up event.
        touch(dragLayer, MotionEvent.ACTION_DOWN, dragLayer.getWidth() / 2, dragLayer.getHeight() - 5);
        assertFalse(launcher.isPalletBoxOn());
    }

    @Test
    public void wifiToggleTurnsWifiOnAndOffAndTheIconFollows() {
        WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off, so the first click has to turn it on.
        wifi.setWifiEnabled(false);
        swipeDown();
        click(R.id.wifiLayout);
        assertTrue(wifi.isWifiEnabled());
        // The icon follows connectivity, so a connected wifi network is reported and the looper is
        // idled for a second before the test checks for the open icon.
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_wifi_open_3, icon(R.id.wifiIV));
        click(R.id.wifiLayout);
        assertFalse(wifi.isWifiEnabled());
        // Once wifi is off, the closed icon shows straight after the click, with no network report
        // needed.
        assertEquals(R.drawable.ic_wifi_close, icon(R.id.wifiIV));
    }

    @Test
    public void bluetoothToggleTurnsTheAdapterOnAndOff() {
        swipeDown();
        click(R.id.blueToothLayout);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.ic_bluetooth_open, icon(R.id.blueToothIV));
        click(R.id.blueToothLayout);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.ic_bluetooth_close, icon(R.id.blueToothIV));
    }

    @Test
    public void soundToggleGoesToVibrateThenMute() {
        swipeDown();
        // Each click moves the ringer one step: the first click sets vibrate, the second sets
        // silent, and the icon changes with each step.
        click(R.id.situationLayout);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.ic_vibration, icon(R.id.situationIV));
        click(R.id.situationLayout);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.ic_mute, icon(R.id.situationIV));
    }

    /** A finger's tap on the view through the drag layer, and the animations it starts run to their end. */
    private void tap(int id) {
        int[] at = center(launcher, box.findViewById(id));
        touch(launcher.getDragLayer(), MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(launcher.getDragLayer(), MotionEvent.ACTION_UP, at[0], at[1]);
        // Two seconds of looper time lets the animations started by the tap finish before the icon
        // alpha is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Checks both the view alpha and the image alpha, so an icon that an animation left faded
     * fails even though it is visible.
     */
    private void assertIconShown(int id) {
        ImageView icon = (ImageView) box.findViewById(id);
        assertEquals(1f, icon.getAlpha(), 0f);
        assertEquals(255, icon.getImageAlpha());
    }

    @Test
    public void rotationToggleWritesAutoRotateAndItsIconStaysShown() {
        swipeDown();
        // The rotation toggle is reached by a real tap through the drag layer rather than by
        // performClick; each tap flips ACCELEROMETER_ROTATION and must leave the matching icon at
        // full alpha.
        tap(R.id.rotateLayout);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertIconShown(R.id.rotateOpenIV);
        tap(R.id.rotateLayout);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertIconShown(R.id.rotateCloseIV);
    }

    @Test
    public void airplaneToggleWritesTheSettingOrOpensItsScreenWhenRefused() {
        swipeDown();
        // performClick without idling is enough here, because the write to AIRPLANE_MODE_ON is
        // checked straight away.
        box.findViewById(R.id.flightModeLayout).performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));
        box.findViewById(R.id.flightModeLayout).performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));

        // With write-settings refused, the click starts the airplane-mode settings screen for a
        // result and leaves the setting at 0.
        allowWriteSettings(false);
        click(R.id.flightModeLayout);
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started.intent.getAction());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));
    }

    @Test
    public void brightnessSliderWritesTheSettingAndAnOutsideChangeIsNotWrittenBack() {
        swipeDown();
        slide(R.id.brightnessSeekBar, 0.8f);
        int progress = ((SeekBar) box.findViewById(R.id.brightnessSeekBar)).getProgress();
        assertTrue(progress > 50);
        // The slider's progress runs from 0 to 100 and is scaled to the 0–255 setting; progress
        // 80, for example, writes round(0.8 * 255) = 204.
        assertEquals(Math.round(progress / 100f * 255), Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // An outside write of 100, followed by a change notification, moves the slider to 39 (100
        // / 255 is about 39.2 percent). The setting stays at 100, so moving the slider did not
        // write back the rescaled value round(0.39 * 255) = 99.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39, ((SeekBar) box.findViewById(R.id.brightnessSeekBar)).getProgress());
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // With write-settings refused, the drag starts the manage-write-settings screen for a
        // result, without FLAG_ACTIVITY_NEW_TASK, and the brightness stays at 100.
        allowWriteSettings(false);
        slide(R.id.brightnessSeekBar, 0.2f);
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void autoBrightnessCheckSetsTheMode() {
        swipeDown();
        // Each click flips SCREEN_BRIGHTNESS_MODE between automatic and manual, and the check icon
        // shows the automatic state.
        click(R.id.brightAutoCheckLayout);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(R.drawable.pallet_check_yes, icon(R.id.autoCheckIv));
        click(R.id.brightAutoCheckLayout);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void volumeSlidersSetTheirStreamsAndAnOutsideChangeMovesTheSliderOnly() {
        swipeDown();
        ((ViewPager) box.findViewById(R.id.palletViewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        int[] bars = {R.id.ringToneSoundSeekBar, R.id.mediaSoundSeekBar, R.id.flexSoundSeekBar};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM};
        for (int i = 0; i < bars.length; i++) {
            slide(bars[i], 0.5f);
            int progress = ((SeekBar) box.findViewById(bars[i])).getProgress();
            // Each stream's volume is its maximum scaled by progress / 100 and rounded; a maximum
            // of 15 at progress 50 gives round(7.5) = 8.
            assertEquals(Math.round(audio.getStreamMaxVolume(streams[i]) * progress / 100f), audio.getStreamVolume(streams[i]));
        }

        // With a maximum of 200, an outside volume of 3 is 1.5 percent. After the volume-change
        // broadcast the media slider shows 1, while the stream keeps 3, so the update moved only
        // the slider.
        shadowOf(audio).setStreamMaxVolume(200);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        launcher.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((SeekBar) box.findViewById(R.id.mediaSoundSeekBar)).getProgress());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Shared start for the torch tests: a camera with a flash, CAMERA granted, the box open and
     * one click, after which the torch must be on.
     */
    private void turnTheTorchOnWithTheCameraGranted() throws Exception {
        addCameraWithFlash();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        swipeDown();
        click(R.id.flashLightFL);
        assertTrue(torchOn());
    }

    @Test
    public void torchWithTheCameraGrantedTurnsOnAndOffAndTheIconFollows() throws Exception {
        turnTheTorchOnWithTheCameraGranted();
        assertEquals(R.drawable.ic_flashlight_open, icon(R.id.flashLightFL));
        click(R.id.flashLightFL);
        assertFalse(torchOn());
        assertEquals(R.drawable.ic_flashlight_close, icon(R.id.flashLightFL));
    }

    @Test
    public void torchWithoutTheCameraAsksAndTheGrantTurnsItOn() throws Exception {
        addCameraWithFlash();
        shadowOf(launcher.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        swipeDown();
        click(R.id.flashLightFL);
        // With CAMERA denied, the click leaves the torch off and instead asks for CAMERA under
        // REQUEST_TORCH.
        assertFalse(torchOn());
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Launcher.REQUEST_TORCH, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Granting the permission and then delivering the result through
        // onRequestPermissionsResult completes the pending turn-on, and the icon follows.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(torchOn());
        assertEquals(R.drawable.ic_flashlight_open, icon(R.id.flashLightFL));
    }

    @Test
    public void cameraShortcutTurnsTheTorchOffAndStartsTheCamera() throws Exception {
        turnTheTorchOnWithTheCameraGranted();
        // One click both turns the lit torch off and starts an activity in the com.android.camera
        // package.
        click(R.id.cameraFL);
        assertFalse(torchOn());
        assertEquals("com.android.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void calculatorAndSettingsShortcutsStartTheirAppsAndAMissingAppShowsAToast() {
        swipeDown();
        // The calculator is not installed yet, so the click shows the abandoned_promises_title
        // toast instead of starting anything.
        click(R.id.calculatorFL);
        assertEquals(launcher.getString(R.string.abandoned_promises_title), ShadowToast.getTextOfLatestToast());
        click(R.id.sysFL);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // After the calculator is installed and the model reloaded with startLoader and
        // waitForLoader, the same shortcut starts it.
        installApp("com.android.calculator2", "Calculator", true);
        launcher.getModel().startLoader();
        waitForLoader();
        click(R.id.calculatorFL);
        assertEquals("com.android.calculator2", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }
}
