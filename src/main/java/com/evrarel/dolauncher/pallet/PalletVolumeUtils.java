/*
 * Wraps Android system services and Settings.System entries for a quick-settings panel. It reads
 * and sets per-stream volumes as a ratio of each stream's maximum, cycles the ringer mode, and
 * writes airplane mode, auto-rotate and brightness settings. It also toggles Wi-Fi and Bluetooth,
 * and launches the camera, calculator or settings app found in the launcher's visible app list. On
 * Android M and later, setAirplaneMode, setAutoRotate, setScreenBrightness and setBrightnessAuto
 * write only after Settings.System.canWrite passes; openWriteSettingsPage leads to that
 * permission. The refresh helpers reach the panel through the application singleton's current
 * Launcher and its PalletBox.
 */
package com.evrarel.dolauncher.pallet;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.AppListHelper;
import com.evrarel.dolauncher.pallet.PalletMainPage.SoundMode;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

/**
 * 对系统音量控制， 转与屏幕亮度控制
 */
public class PalletVolumeUtils {

	private static final String TAG = PalletVolumeUtils.class.getSimpleName();

	private PalletVolumeUtils() {}

	/**
	 * Packs the music stream's volume into a Point with x as the maximum and y as the current
	 * level. Returns null if any audio service call throws, so callers must check for null. The
	 * other get*Volume methods use the same x/y layout for their own streams.
	 */
	public static Point getMediaVolume(Context context) {
		Point value = null;
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			DebugLog.info(TAG,"->getMediaVoiceVolume: max =", max,", current =",current);
			value = new Point(max, current);
		}catch(Exception e){}
		
		return value;
	}
	
	/**
	 * Maps ratio onto the stream's own scale by rounding max * ratio; for example, max 15 and
	 * ratio 0.5 give round(7.5) = 8. Ratio is used as given, without clamping, so 0 means silent
	 * and 1 means the maximum. Flags 0 asks the system to show no volume UI and play no sound.
	 * Failures are logged and otherwise ignored.
	 */
	public static void setMediaVolume(Context context, float ratio) {
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The current level is read only for the log line below.
			int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volume = Math.round(max * ratio);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			DebugLog.info(TAG,"->media: max =", max,", current =", current,",ratio =", ratio,",setVolume =", volume);
		}catch(Exception e){
			DebugLog.error(e);
		}
	}
	
	/**
	 * Alarm stream reading, with x as the maximum and y as the current level; null if the audio
	 * service throws.
	 */
	public static Point getAlarmVolume(Context context) {
		Point value = null;
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			int current = audio.getStreamVolume(AudioManager.STREAM_ALARM);
			DebugLog.info(TAG,"->getAlarmVoiceVolume: max =", max,", current =",current);
			value = new Point(max, current);
		}catch(Exception e){}
		
		return value;
	}
	
	/**
	 * Alarm counterpart of setMediaVolume; for example, max 7 and ratio 0.3 give round(2.1) = 2.
	 */
	public static void setAlarmVolume(Context context, float ratio) {
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			int current = audio.getStreamVolume(AudioManager.STREAM_ALARM);
			int volume = Math.round(max * ratio);
			audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
			DebugLog.info(TAG,"->alarm: max =", max,", current =", current,",ratio =", ratio,",setVolume =", volume);
		}catch(Exception e){
			DebugLog.error(e);
		}
	}
	
	/**
	 * Notification stream reading, with x as the maximum and y as the current level; null on
	 * failure.
	 */
	public static Point getNotificationVolume(Context context) {
		Point value = null;
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			int current = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			DebugLog.info(TAG,"->getNotificationVoiceVolume: max =", max,", current =",current);
			value = new Point(max, current);
		}catch(Exception e){}
		
		return value;
	}
	
	/**
	 * Notification counterpart of setMediaVolume, using the same rounding of max * ratio.
	 */
	public static void setNotificationVolume(Context context, float ratio) {
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			int current = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			int volume = Math.round(max * ratio);
            audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
            DebugLog.info(TAG,"->notification: max =", max,", current =", current,",ratio =", ratio,",setVolume =", volume);
		}catch(Exception e){
			DebugLog.error(e);
		}
	}
	
	/**
	 * Ring stream reading, with x as the maximum and y as the current level; null on failure.
	 */
	public static Point getRingVolume(Context context) {
		Point value = null;
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
			int current = audio.getStreamVolume(AudioManager.STREAM_RING);
			DebugLog.info(TAG,"->getPhoneRingVolume: max =", max,", current =",current);
			value = new Point(max, current);
		}catch(Exception e){}
		
		return value;
	}
	
	/**
	 * Ring counterpart of setMediaVolume; the ringer mode is not changed here even when the volume
	 * becomes 0.
	 */
	public static void setRingVolume(Context context, float ratio) {
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
			int current = audio.getStreamVolume(AudioManager.STREAM_RING);
			int volume = Math.round(max * ratio);
			audio.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			DebugLog.info(TAG,"->ring: max =", max,", current =", current,",ratio =", ratio,",setVolume =", volume);
		}catch(Exception e){
			DebugLog.error(e);
		}
	}
	
	/**
	 * Silent maps to mute and vibrate to vibrate; any other ringer mode, normal included, maps to
	 * sound. Unlike the volume getters, this method does not catch exceptions.
	 */
	public static SoundMode getSoundMode(Context context){
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringMode = audio.getRingerMode();
		if (ringMode == AudioManager.RINGER_MODE_SILENT) {
			return SoundMode.mute;
		}else if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
			return SoundMode.vibrate;
		}
		
		return SoundMode.sound;
	}
	
	/**
	 * Cycles sound to vibrate, vibrate to mute, and mute back to sound, then returns the mode now
	 * in effect. It works from the mode the caller passes in, not from a fresh read of the ringer.
	 * A null curMode matches no branch and is returned unchanged.
	 */
	public static SoundMode switchSoundMode(Context context, SoundMode curMode){
		SoundMode result = curMode;
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			// The result is assigned after setRingerMode returns; a failed switch returns curMode.
			if (curMode == SoundMode.sound) {
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				result = SoundMode.vibrate;
			}else if (curMode == SoundMode.vibrate) {
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				result = SoundMode.mute;
			}else if (curMode == SoundMode.mute) {
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				result = SoundMode.sound;
			}
		} catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * An alarm stream whose maximum is 0 counts as unsupported; any exception also yields false.
	 */
	public static boolean isSupportAlarmClocks(Context context){
		try{
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			DebugLog.info(TAG,"-> isSupportAlarmClock: max = ", max);
			return max > 0;
		}catch(Exception e){}
		
		return false;
	}
	
	/**
	 * A missing entry defaults to 0, and only the value 1 counts as on.
	 */
	public static boolean isAirplaneModeOn(Context context) {  
        int airPlaneOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        return airPlaneOn == 1;
    }
	
	/**
	 * Starts the page only when the context is a Launcher activity, since startActivityForResult
	 * needs an activity. Any other context, or null, does nothing.
	 */
	public static void openAirplaneModeSettings(Context context){
		try{
			Intent settingPage_intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			if(context != null && context instanceof Launcher) {
				((Launcher)context).startActivityForResult(settingPage_intent, 4370);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Returns true only when the setting was written. On M and later without write permission it
	 * returns false and opens nothing. If the write throws, it falls back to opening the
	 * airplane-mode settings page.
	 */
	public static boolean setAirplaneMode(Context context, boolean onOff){
		boolean result = false;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.System.canWrite(context)){
					setAirplaneModeSetting(context, onOff);
					DebugLog.info(TAG,"->receive setFlightMode =", onOff);
					result = true;
				}
			}else{
				setAirplaneModeSetting(context, onOff);
				DebugLog.info(TAG,"->receive setFlightMode =", onOff);
				result = true;
			}
		}catch(Exception e){
			openAirplaneModeSettings(context);
		}
		
		return result;
	}
	
	/**
	 * Writes the flag and notifies observers of its settings URI. It then sends
	 * ACTION_AIRPLANE_MODE_CHANGED with no extras so that receivers learn of the change.
	 */
	private static void setAirplaneModeSetting(Context context, boolean onOff){
		ContentResolver cr = context.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON);
		Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, onOff ? 1 : 0);
		cr.notifyChange(uri, null);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);  
		context.sendBroadcast(intent);
	}
	
	/**
	 * A missing entry reads as 0; any nonzero value counts as auto-rotate on.
	 */
	public static boolean isScreenAutoRotate(Context context){
		int flag = Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		DebugLog.info(TAG,"->isScreenAutoRotate: flag =", flag);
		return flag != 0;
	}
	
	/**
	 * Uses the same permission gate as setAirplaneMode, but if the write throws it simply returns
	 * false with no fallback page.
	 */
	public static boolean setAutoRotate(Context context, boolean value){
		boolean result = false;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.System.canWrite(context)){
					setAutoRotateSetting(context, value);
					DebugLog.info(TAG,"->receive autoRotate =", value);
					result = true;
				}
			}else{
				setAutoRotateSetting(context, value);
				DebugLog.info(TAG,"->receive autoRotate =", value);
				result = true;
			}
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Writes 1 or 0 and notifies observers of the rotation setting's URI.
	 */
	private static void setAutoRotateSetting(Context context, boolean value){
		ContentResolver cr = context.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, value ? 1 : 0);
        cr.notifyChange(uri, null);
	}
	
	/**
	 * Counts both ENABLED and ENABLING as on; a null WifiManager gives false.
	 */
	public static boolean isWifiOn(Context context){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null && (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isBluetoothEnabled(){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null){
			return mBluetoothAdapter.isEnabled();
		}
		
		return false;
	}
	
	/**
	 * Returns true once a WifiManager exists and the request has been made; it does not wait for
	 * the radio to change state.
	 */
	public static boolean setWifiEnabled(Context context, boolean enable){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			wm.setWifiEnabled(enable);
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when Wi-Fi is enabled and the active network is a connected Wi-Fi network. Having
	 * no active network gives false.
	 */
	public static boolean isWifiConnected(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
		
		ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectionManager.getActiveNetworkInfo();
		if(wifiManager == null || wifiNetworkInfo == null) return false;
		
		return wifiManager.isWifiEnabled() && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiNetworkInfo.isConnected();
	}
	
	/**
	 * Flips the adapter to the opposite state. enable() and disable() are asynchronous, so
	 * isBluetoothEnabled may still report the old state right afterwards. Returns false only when
	 * the device has no Bluetooth adapter.
	 */
	public static boolean toggleBluetooth(){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null){
			if(mBluetoothAdapter.isEnabled()){
				mBluetoothAdapter.disable();
			}else{
				mBluetoothAdapter.enable();
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the system page for granting this package write-settings permission, which the setters
	 * above check on M and later. It starts only from a Launcher context.
	 */
	public static void openWriteSettingsPage(Context context) {
        Intent settingsIntent;
        // The "package:" URI points the page at this app's own entry.
        settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if(context != null && context instanceof Launcher) {
        	((Launcher)context).startActivityForResult(settingsIntent, 4371);
        	DebugLog.info(TAG,"-> start writeSetting page.");
        }
    }
	
	/**
	 * Applies the same permission gate, then delegates to setSystemBrightness with value taken as
	 * a 0..1 position. The result is false when permission is missing or the write fails.
	 */
	public static boolean setScreenBrightness(Context context, float value, boolean autoMode){
		boolean result = false;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.System.canWrite(context)){
					DebugLog.info(TAG,"->setBrightness =", value);
					result = setSystemBrightness(context, value, autoMode);
				}
			}else{
				DebugLog.info(TAG,"->setBrightness =", value);
				result = setSystemBrightness(context, value, autoMode);
			}
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Returns the raw SCREEN_BRIGHTNESS level, or 0 when the setting cannot be read.
	 */
	public static int getSystemScreenBrightness(Context context) {
		int brightness = 0;
		try{
			brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			return brightness;
		} catch (Exception e) {
			DebugLog.debug(TAG, "getSysScreenBrightness：", e);
		}
		
		return brightness;
	}
	
	/**
	 * Reads the "screen_auto_brightness_adj" float and falls back to 100 when it is missing or
	 * unreadable.
	 */
	public static float getAutoBrightnessAdj(Context context) {
		float brightness = 100;
		try{
			brightness = Settings.System.getFloat(context.getContentResolver(), "screen_auto_brightness_adj");
			return brightness;
		} catch (Exception e) {
			DebugLog.debug(TAG, "getSysScreenBrightness：", e);
		}
		
		return brightness;
	}
	
	/**
	 * In auto mode the 0..1 input becomes an adjustment in -1..1; for example, 0.75 gives (0.75 -
	 * 0.5) * 2 = 0.5. In manual mode it becomes a level in 0..255; 0.75 gives round(191.25) = 191.
	 * This method has no permission check, so a failed write is caught and reported as false.
	 */
	public static boolean setSystemBrightness(Context context, float brightness, boolean autoMode) {
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (autoMode){
				Uri uri = Settings.System.getUriFor("screen_auto_brightness_adj");
				float value = (brightness - 0.5f) * 2;
				DebugLog.debug(TAG, "opSysScreenBrightness： auto op, value =", value);
				Settings.System.putFloat(contentResolver, "screen_auto_brightness_adj", value);
				contentResolver.notifyChange(uri, null);
			}else{
				Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
				int value = Math.round(brightness * 255);
				Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value);
				contentResolver.notifyChange(uri, null);
				DebugLog.debug(TAG, "opSysScreenBrightness： manual op!");
			}
		 } catch (Exception e) {
			 DebugLog.debug(TAG, "opSysScreenBrightness：", e);
			 return false;
		 }
		
		return true;
	}
	
	/**
	 * True only for SCREEN_BRIGHTNESS_MODE_AUTOMATIC; a missing setting gives false.
	 */
	public static boolean isSystemBrightnessAuto(Context context) {
		try {
			int autoFlag = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			return autoFlag == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			DebugLog.debug(TAG, "isBrightnessAuto：", e);
		}
		
		return false;
	}
	
	/**
	 * Applies the same permission gate as the other setters, then delegates to setBrightnessMode.
	 */
	public static boolean setBrightnessAuto(Context context, boolean isAuto){
		boolean result = false;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.System.canWrite(context)){
					DebugLog.info(TAG,"->setBrightnessAuto =", isAuto);
					result = setBrightnessMode(context, isAuto);
				}
			}else{
				DebugLog.info(TAG,"->setBrightnessAuto =", isAuto);
				result = setBrightnessMode(context, isAuto);
			}
		}catch(Exception e){}
		
		return result;
	}
	/**
	 * Writes automatic or manual mode and notifies observers of that URI; returns false if the
	 * write throws.
	 */
	public static boolean setBrightnessMode(Context context, boolean isAuto) {
		try {
			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isAuto
					? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			contentResolver.notifyChange(uri, null);
		} catch (Exception e) {
			Log.e(TAG, "opBrightnessMode：", e);
			return false;
		}
		
		return true;
	}

	/**
	 * Clears PalletManager's records when it is available. It then looks up which packages handle
	 * the image-capture and camera-button intents. Does nothing at all if the launcher, its model
	 * or its app list is not ready.
	 */
	public static void startCamera(Context context){
		if (PalletManager.getInstance().isAvailable()){
			PalletManager.getInstance().clearRecords();
		}
		
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent intent2 = new Intent(Intent.ACTION_CAMERA_BUTTON);
		ResolveInfo res1 = context.getPackageManager().resolveActivity(intent1, 0);
		ResolveInfo res2 = context.getPackageManager().resolveActivity(intent2, 0);
		String cameraPkgName = null;
		if (res1 != null && res1.activityInfo != null && !TextUtils.isEmpty(res1.activityInfo.packageName)){
			cameraPkgName = res1.activityInfo.packageName;
		}
		String buttonPkgName = null;
		if (res2 != null && res2.activityInfo != null && !TextUtils.isEmpty(res2.activityInfo.packageName)){
			buttonPkgName = res2.activityInfo.packageName;
		}
		
		LauncherApplication app = LauncherApplication.getInstance();
		if(app != null && app.getLauncher() != null && app.getLauncher().getModel() != null && !LauncherUtils.isEmpty(app.getLauncher().getModel().getAllApps())){
			Launcher launcher = app.getLauncher();
			ArrayList<AppInfo> appList = AppListHelper.filterVisibleApps(launcher, launcher.getModel().getAllApps());
			AppInfo curAppInfo = null;
			if(!LauncherUtils.isEmpty(appList)){
				// The first visible app, in list order, that matches either resolved package or
				// one of the two fixed camera package names is launched through its own intent. If
				// none matches, a toast is shown instead.
				for(AppInfo appInfo : appList){
					if (appInfo.componentName != null && !TextUtils.isEmpty(appInfo.componentName.getPackageName())){
						String pkgName = appInfo.componentName.getPackageName();
						if(pkgName.equals(cameraPkgName) || pkgName.equals(buttonPkgName)
								|| pkgName.equals("com.android.camera") || pkgName.equals("com.google.android.GoogleCamera")){
							curAppInfo = appInfo;
							break;
						}
					}
				}
			}
			
			if (curAppInfo != null){
				launcher.startActivitySafely(null, curAppInfo.intent, null);
			}else{
				LauncherUtils.showToast(context, R.string.abandoned_promises_title);
			}
		}
	}
	
	/**
	 * Finds the first visible app whose package name contains "calculator" in any letter case, or
	 * whose title contains the fixed string. It launches that app's intent or shows the toast; it
	 * does nothing if the launcher or app list is not ready.
	 */
	public static void startCalculator(Context context){
		LauncherApplication app = LauncherApplication.getInstance();
		if(app != null && app.getLauncher() != null && app.getLauncher().getModel() != null && !LauncherUtils.isEmpty(app.getLauncher().getModel().getAllApps())){
			Launcher launcher = app.getLauncher();
			ArrayList<AppInfo> appList = AppListHelper.filterVisibleApps(launcher, launcher.getModel().getAllApps());
			AppInfo curAppInfo = null;
			if(!LauncherUtils.isEmpty(appList)){
				for(AppInfo appInfo : appList){
					if((appInfo.componentName != null && !TextUtils.isEmpty(appInfo.componentName.getPackageName())
							&& appInfo.componentName.getPackageName().toLowerCase().contains("calculator"))
							|| (!TextUtils.isEmpty(appInfo.title) && String.valueOf(appInfo.title).contains("计算器"))){
						curAppInfo = appInfo;
						break;
					}
				}
			}
			
			if (curAppInfo != null){
				launcher.startActivitySafely(null, curAppInfo.intent, null);
			}else{
				LauncherUtils.showToast(context, R.string.abandoned_promises_title);
			}
		}
	}
	
	/**
	 * The list lookup only confirms that the package resolving ACTION_SETTINGS is a visible app.
	 * What gets launched is the generic settings intent, not the matched app's intent. If nothing
	 * resolves, no toast is shown.
	 */
	public static void startSettings(Context context){
		String pkgName = null;
		Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
		ResolveInfo res1 = context.getPackageManager().resolveActivity(settingsIntent, 0);
		if (res1 != null && res1.activityInfo != null){
			pkgName = res1.activityInfo.packageName;
		}
		
		LauncherApplication app = LauncherApplication.getInstance();
		if(app != null && app.getLauncher() != null && app.getLauncher().getModel() != null && !LauncherUtils.isEmpty(app.getLauncher().getModel().getAllApps())
				&& !TextUtils.isEmpty(pkgName)){
			Launcher launcher = app.getLauncher();
			ArrayList<AppInfo> appList = AppListHelper.filterVisibleApps(launcher, launcher.getModel().getAllApps());
			AppInfo curAppInfo = null;
			if(!LauncherUtils.isEmpty(appList)){
				for(AppInfo appInfo : appList){
					if (appInfo.componentName != null && pkgName.equals(appInfo.componentName.getPackageName())){
						curAppInfo = appInfo;
						break;
					}
				}
			}
			
			if (curAppInfo != null){
				launcher.startActivitySafely(null, settingsIntent, null);
			}else{
				LauncherUtils.showToast(context, R.string.abandoned_promises_title);
			}
		}
	}
	
	/**
	 * Hides the panel, doing nothing when the launcher or its PalletBox is null.
	 */
	public static void hidePalletBox(Launcher launcher){
		if (launcher != null){
			PalletBox palletBox = launcher.getPalletBox();
			if (palletBox != null){
				palletBox.hide();
			}
		}
	}
	
	/**
	 * Like the other refresh helpers, it finds the current Launcher through the application
	 * singleton and does nothing if any link in the chain is null.
	 */
	public static void refreshPalletBoxNetwork(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.refresh();
				}
			}
		}
	}
	
	public static void refreshPalletBoxBluetooth(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.update();
				}
			}
		}
	}
	
	public static void refreshPalletBoxAirplaneMode(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.reload();
				}
			}
		}
	}
	
	/**
	 * Calls syncState and then syncViews, in that order.
	 */
	public static void refreshPalletBoxAll(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.syncState();
					palletBox.syncViews();
				}
			}
		}
	}
	
	public static void refreshPalletBoxSound(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.invalidateState();
				}
			}
		}
	}
	
	public static void refreshPalletBoxVolumes(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (palletBox != null){
					palletBox.refreshViews();
				}
			}
		}
	}

	/**
	 * Unlike the other refresh helpers, this one checks launcher.isPalletBoxOn() instead of
	 * null-checking the PalletBox.
	 */
	public static void refreshPalletBoxTorch(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				PalletBox palletBox= launcher.getPalletBox();
				if (launcher.isPalletBoxOn()){
					palletBox.refreshContent();
				}
			}
		}
	}

	/**
	 * Returns false when the application or its launcher is not available.
	 */
	public static boolean isPalletBoxShown(){
		LauncherApplication app = LauncherApplication.getInstance();
		if (app != null){
			Launcher launcher = app.getLauncher();
			if (launcher != null){
				return launcher.isPalletBoxOn();
			}
		}
		return false;
	}
}
