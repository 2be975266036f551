/*
 * Background service that finds the foreground app on a repeating alarm and a 500 ms handler loop,
 * then enforces the launcher's privacy state. refreshPrivacyState reads preferences and the
 * hide-app, guest and share-phone stores to choose share_phone, hide_apps or none.
 * checkForegroundApp detects the top package and, when it changes, calls updateOverlayForState.
 * That method either sends the user home from apps outside the shared set or shows a full-screen
 * pattern-lock window over hidden apps. A successful unlock fades the window out, and the state
 * none or a kill topic from NotificationCenter stops the service.
 */
package com.evrarel.dolauncher.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.IconCache;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.ShareModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.lock.pattern.LockPatternProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivacyOpService extends Service
		implements LockPatternProxy.ResultCallback {

	private static final String TAG = PrivacyOpService.class.getSimpleName();

	/**
	 * The numeric status is only used in the debug log of checkForegroundApp.
	 */
	public enum  PrivacyState{
		share_phone(201),
		hide_apps(202),
		none(203);

		int status;

		PrivacyState(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	/**
	 * Taken from LauncherApplication and may be null at creation; the overlay window and lock view
	 * are only built once it is non-null.
	 */
	private Launcher launcher;
	private IconCache iconCache;

	private String selfPkgName;

	private ActivityManager activityManager;
	private UsageStatsManager usageStatsManager;
	/**
	 * Updated by opChangedListener whenever the usage-stats op changes for this package, so access
	 * granted later switches detection to the usage-stats path without a restart.
	 */
	private boolean hasUsageAccess = false;
	private AppOpsManager appOpsManager;
	private AppOpsManager.OnOpChangedListener opChangedListener;

	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;

	//    -------------------- about app lock view ----------------------
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowLayoutParams;
	private View lockView;
	private LockPatternProxy lockPattern;
	private FrameLayout appInfoContainer;
	private ImageView appIcon;

	/**
	 * previousPkgName holds the last package acted on. An overlay update only happens when the
	 * detected package differs from it, and it is reset to null when the launcher itself is on
	 * top.
	 */
	private String currentPkgName;
	private String previousPkgName;
	/**
	 * Both lists are replaced as a whole by refreshPrivacyState; shareApps is only consulted in
	 * share_phone and hideApps only in hide_apps.
	 */
	private ArrayList<HideAppModel> hideApps = new ArrayList<>();
	private ArrayList<ShareModel> shareApps = new ArrayList<>();

	/**
	 * Stays hide_apps until the first onStartCommand calls refreshPrivacyState.
	 */
	private PrivacyState privacyState = PrivacyState.hide_apps;

	/**
	 * A hide-app change re-reads the state; both kill topics set none before stopSelf, so any
	 * check that is still queued reposts the kill topic and schedules nothing.
	 */
	private KeyValueCallback<BaseEvent> eventListener = new KeyValueCallback<BaseEvent>() {
		@Override
		public void put(String key, BaseEvent param) {
			if ("topic_home_share_phone_open".equals(key)
					|| "topic_home_share_phone_close".equals(key)) {


			} else if ("topic_hide_apps_change".equals(key)) {
				refreshPrivacyState();
			} else if ("topic_kill_launcher".equals(key)) {
				privacyState = PrivacyState.none;
				stopSelf();
			} else if ("topic_kill_service".equals(key)) {
				privacyState = PrivacyState.none;
				stopSelf();
			} else if ("topic_home_key_press".equals(key)) {
				if (privacyState == PrivacyState.hide_apps) {

				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		DebugLog.info(TAG, ">>>privacyService start.");
		// Lets checkForegroundApp recognise the launcher itself on top and hide the lock.
		selfPkgName = getPackageName();
		setTheme(R.style.AppDefaultTheme);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		Intent pollIntent = new Intent(this, PrivacyOpService.class);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The PendingIntent targets this service, so each alarm tick arrives as an onStartCommand
		// call.
		pendingIntent = PendingIntent.getService(this, 0, pollIntent, PendingIntent.FLAG_IMMUTABLE);

		// Without a launcher, iconCache stays null and the lock view keeps its default icon.
		if (LauncherApplication.getInstance().getLauncher() != null
				&& LauncherApplication.getInstance().getLauncher().getModel() != null) {
			iconCache = LauncherApplication.getInstance().getLauncher().getModel().getIconCache();
		}

		if (LauncherApplication.getInstance().getLauncher() != null
				&& LauncherApplication.getInstance().getLauncher() != null) {
			launcher = LauncherApplication.getInstance().getLauncher();
		}

		// Read once here; later changes arrive through opChangedListener.
		hasUsageAccess = LauncherUtils.hasUsageStatsAccess(this);

		if (LauncherUtils.kitKatOrLater) {
			usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				opChangedListener = new AppOpsManager.OnOpChangedListener() {
					@Override
					public void onOpChanged(String op, String packageName) {
						hasUsageAccess = LauncherUtils.hasUsageStatsAccess(PrivacyOpService.this);
					}
				};
				appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getPackageName(), opChangedListener);
			}
		}

		// initLockView attaches the view with the layout params built by initWindowParams, so this
		// order is required.
		initWindowParams();
		initLockView();

		startPolling();

		// Each registration is undone in onDestroy with the same listener.
		NotificationCenter.getInstance().register("topic_kill_launcher", eventListener);
		NotificationCenter.getInstance().register("topic_hide_apps_change", eventListener);
		NotificationCenter.getInstance().register("topic_home_share_phone_close", eventListener);
		NotificationCenter.getInstance().register("topic_home_share_phone_open", eventListener);
		NotificationCenter.getInstance().register("topic_kill_service", eventListener);
		NotificationCenter.getInstance().register("topic_home_key_press", eventListener);
	}

	@Override
	public void onDestroy() {
		DebugLog.info(TAG, ">>>privacyService onDestroy.");
		// removeView throws when the view was never attached, e.g. after addView failed, so the
		// error is ignored.
		if (windowManager != null && lockView != null) {
			try {
				windowManager.removeView(lockView);
			}catch (Exception e){

			}
		}

		if (appOpsManager != null && opChangedListener != null) {
			appOpsManager.stopWatchingMode(opChangedListener);
			opChangedListener = null;
		}

		// Cancels the alarm and drops queued checks so none run after destruction.
		stopPolling();
		// The handler is nulled after clearing, so scheduleStateCheck and stopPolling, which use
		// it, must not run after this point.
		if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

		NotificationCenter.getInstance().unregister("topic_kill_launcher", eventListener);
		NotificationCenter.getInstance().unregister("topic_hide_apps_change", eventListener);
		NotificationCenter.getInstance().unregister("topic_home_share_phone_close", eventListener);
		NotificationCenter.getInstance().unregister("topic_home_share_phone_open", eventListener);
		NotificationCenter.getInstance().unregister("topic_kill_service", eventListener);
		NotificationCenter.getInstance().unregister("topic_home_key_press", eventListener);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.info(TAG, ">>>privacyService onStartCommand.");
		// Every start, including each alarm tick, re-reads the state before checking, so changed
		// preferences or stores take effect on the next tick; exceptions from the check are only
		// printed.
		refreshPrivacyState();
		try {
			LauncherUtils.debugLog("onStart at ", Long.valueOf(SystemClock.elapsedRealtime()));
			checkForegroundApp();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, the main
	 * thread, so checks run on the UI thread that owns lockView.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 4097 and 4096 start and stop polling, 4099 runs an unguarded check and 4100 runs the
			// periodic check with its exceptions caught; only 4100 is sent in this class.
			switch (msg.what) {
				case 4097:
					startPolling();
					break;
				case 4096:
					stopPolling();
					break;
				case 4099:
					checkForegroundApp();
					break;
				case 4100:
					try {
						checkForegroundApp();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	private void startPolling() {
		// Clears the earlier alarm and the pending check first, so repeated starts leave one of
		// each.
		stopPolling();
		// Fires at once, then about every 500 ms of elapsed real time, without waking the device;
		// Android may stretch a repeating interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(),
				500L,
				pendingIntent);

		scheduleStateCheck(500L);
	}

	private void scheduleStateCheck(long delayMillis) {
		// Below Lollipop only the alarm drives checks. From Lollipop, removeMessages drops any
		// queued 4100 before reposting, so at most one check is pending.
		if (!LauncherUtils.lollipopOrLater) {
			return;
		}
		handler.removeMessages(4100);
		handler.sendEmptyMessageDelayed(4100, delayMillis);
	}

	private void stopPolling() {
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
		handler.removeMessages(4100);
	}

	/**
	 * Skipped while launcher is null, which leaves windowManager and windowLayoutParams null until
	 * checkForegroundApp retries.
	 */
	private void initWindowParams() {
		if (launcher == null) {
			return;
		}

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		windowLayoutParams = new WindowManager.LayoutParams();
		windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		windowLayoutParams.format = PixelFormat.RGBA_8888;
		windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		// The window is sized to the full screen, so with the flags below it covers whatever app
		// is underneath.
		windowLayoutParams.width = LauncherUtils.getScreenWidth(launcher);
		windowLayoutParams.height = LauncherUtils.getScreenHeight(launcher);

		if (LauncherUtils.SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
			// Without overlay permission, TYPE_TOAST is the fallback window type. From Android 8 an
			// overlay must be TYPE_APPLICATION_OVERLAY.
			windowLayoutParams.type =  LauncherUtils.canDrawOverlays(launcher) ?
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE)
					: WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			windowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		// NOT_FOCUSABLE keeps the window from taking key focus, and NOT_TOUCH_MODAL lets touches
		// outside it pass to the windows below.
		windowLayoutParams.flags = 0;

		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// LAYOUT_IN_SCREEN is added unless DefaultLauncherUtil.isSamsung() is true and the SDK is
		// above KitKat.
		if (!DefaultLauncherUtil.isSamsung() || LauncherUtils.SDK_VERSION <= Build.VERSION_CODES.KITKAT) {
			windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		windowLayoutParams.windowAnimations = R.style.window_lock_screen_anim;

		windowLayoutParams.x = 0;
		windowLayoutParams.y = 0;
	}

	/**
	 * Inflates the lock layout, adds a 52 dp app icon 85 dp from the top of the info area, wires
	 * the pattern callbacks to this service, and attaches the view hidden.
	 */
	private void initLockView() {
		if (launcher == null) {
			return;
		}
		lockView = LayoutInflater.from(launcher).inflate(R.layout.layout_home_service, null);
		lockPattern = (LockPatternProxy) lockView.findViewById(R.id.lock);
		appInfoContainer = (FrameLayout) lockView.findViewById(R.id.lock_board_appinfo);

		// 创建应用图标img
		appIcon = new ImageView(launcher);
		appIcon.setImageResource(R.drawable.ic_app);
		int pxHW = DisplayUtils.dpToPx(launcher, 52f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pxHW, pxHW);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.topMargin = DisplayUtils.dpToPx(launcher, 85f);
		appInfoContainer.addView(appIcon, params);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			lockPattern.setPaddingRelative(0, DisplayUtils.dpToPx(launcher, 20f),
					0, DisplayUtils.dpToPx(launcher, 10f));
		} else {
			lockPattern.setPadding(0, DisplayUtils.dpToPx(launcher, 20f),
					0, DisplayUtils.dpToPx(launcher, 10f));
		}

		lockPattern.setBackgroundResource(R.color.transparent);
		lockPattern.setResultCallback(this);
		lockView.setVisibility(View.GONE);

		lockView.findViewById(R.id.lock_board_more).setVisibility(View.GONE);

		// addView fails for a view that already has a parent, so any parent is detached first.
		if (lockView.getParent() != null && lockView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) lockView.getParent();
			parent.removeView(lockView);
		}

		// A window the system refuses leaves lockView inflated but not attached; a hidden app is
		// then sent home, as it cannot be covered.
		try {
			windowManager.addView(lockView, windowLayoutParams);
		}catch (Exception e){

		}
	}

	private void checkForegroundApp() {
		// In state none the loop stops here: the kill topic is posted, which stops the service,
		// and no next check is scheduled.
		if(privacyState == PrivacyState.none){
			NotificationCenter.getInstance().post("topic_kill_service", new BaseEvent());
			return;
		}

		// Rescheduled before any early return below, so the loop continues even when detection
		// yields nothing.
		scheduleStateCheck(500L);
		// A lock view missing because no launcher existed at creation is built here once
		// LauncherApplication has one.
		if (lockView == null) {
			launcher = LauncherApplication.getInstance().getLauncher();
			initWindowParams();
			initLockView();
		}
		// Before KitKat the top task is read; from KitKat the usage-stats path is used when access
		// is granted, otherwise the legacy ActivityManager path.
		if (!LauncherUtils.kitKatOrLater) {
			// 方案1
			ActivityManager.RunningTaskInfo runningTaskInfo = LauncherUtils.getTopTask(activityManager);
			if (runningTaskInfo == null) {
				return;
			}
			currentPkgName = runningTaskInfo.topActivity.getPackageName();
		} else if (hasUsageAccess) {
			// 方案2
			currentPkgName = LauncherUtils.getForegroundPackage(usageStatsManager);
			// An empty usage-stats answer reuses the last package; that equals previousPkgName, so
			// no update follows.
			if (TextUtils.isEmpty(currentPkgName)) {
				currentPkgName = previousPkgName;
			}
		} else {
			// 方法3
			currentPkgName = LauncherUtils.getForegroundPackageLegacy(activityManager);

		}
		DebugLog.info(TAG, "pkgNameCurrent ="+currentPkgName+",pkgName_before ="+previousPkgName+ ",current status =" + privacyState.getStatus());
		// With the launcher on top, the lock hides and previousPkgName is cleared, so returning to
		// the same app counts as a change; e.g. hidden app A, then the launcher, then A again
		// shows the lock again.
		if (TextUtils.equals(selfPkgName, currentPkgName)) {
			previousPkgName = null;
			lockView.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(currentPkgName) && !"com.android.systemui".equals(currentPkgName)
				&& !TextUtils.equals(currentPkgName, previousPkgName)) {
			// Only a non-empty package other than the system UI that differs from the last one
			// gets here, so staying in one app does not re-lock it or resend home every 500 ms.
			previousPkgName = currentPkgName;
			updateOverlayForState();
		}
	}

	/**
	 * 根据当前状态
	 * 显示顶层的view
	 */
	private void updateOverlayForState() {
		// In share_phone, apps in shareApps and the system UI pass. Any other app hides the lock
		// and sends the user home when this launcher is the default; otherwise the launcher asks
		// to become the default.
		if (privacyState == PrivacyState.share_phone) {
			if ((!LauncherUtils.isEmpty(shareApps) && SharePhoneHelper.indexOfPackage(currentPkgName, shareApps) != -1)
					|| currentPkgName.contains("com.android.systemui")) {

				DebugLog.info(TAG, ">>>opTopViewForCurrentState op share apps.");
				lockView.setVisibility(View.GONE);
			} else {

				// go to home
				DebugLog.info(TAG, ">>>opTopViewForCurrentState op unShare apps.");
				lockView.setVisibility(View.GONE);

				if (DefaultLauncherUtil.isDefaultLauncher(this)) {
					LauncherUtils.goHome(this);

					// After going home, a workspace on page 0 is moved to page 1 over 200 ms.
					if(LauncherApplication.getInstance().getLauncher() != null
							&& LauncherApplication.getInstance().getLauncher().getWorkspace()!= null
							&& LauncherApplication.getInstance().getLauncher().getWorkspace().getCurrentPage() == 0){
						LauncherApplication.getInstance().getLauncher().getWorkspace().snapToPage(1, 200);
					}

				} else {
					Launcher launcher = LauncherApplication.getInstance().getLauncher();
					if(launcher!=null){
						DefaultLauncherUtil.setAsDefaultLauncher(launcher);
					}
				}
			}
		} else if (privacyState == PrivacyState.hide_apps) {
			// In hide_apps, the lock stays hidden while LScreenManager reports its content page;
			// otherwise it shows for a hidden app and hides for any other.
			if(LScreenManager.getInstance().getLockPageStatus() == LScreenManager.LockPageStatus.content){
				lockView.setVisibility(View.GONE);
			}else if (!LauncherUtils.isEmpty(hideApps) &&
					com.evrarel.dolauncher.util.LauncherUtils.indexOfHiddenPackage(currentPkgName, hideApps) != -1) {
				DebugLog.info(TAG, ">>>opTopViewForCurrentState op hide apps.");

				// lock app
                lockView.setVisibility(View.VISIBLE);
				if (lockView.getParent() == null) {
					LauncherUtils.goHome(this);
				}
                // Alpha is reset to 1 because a previous unlock faded it to 0.
                lockView.setAlpha(1.0f);
				// The icon comes from the launcher's full app list by package; when the package is
				// not found or no icon cache exists, the previous icon stays.
				if (LauncherApplication.getInstance().getLauncher() != null
						&& LauncherApplication.getInstance().getLauncher().getModel() != null) {
					ArrayList<AppInfo> applications = LauncherApplication.getInstance().getLauncher().getModel().getAllApps();
					if (!LauncherUtils.isEmpty(applications)) {
						int indexSlice = com.evrarel.dolauncher.util.LauncherUtils.indexOfPackage(currentPkgName, applications);
						if (indexSlice != -1 && appIcon != null && iconCache != null) {
							Bitmap icon = iconCache.getIcon(applications.get(indexSlice).intent, UserHandleCompat.myUserHandle());
							appIcon.setImageBitmap(icon);
						}
					}
				}
			} else {
				DebugLog.info(TAG, ">>>opTopViewForCurrentState op unHide apps.");
				lockView.setVisibility(View.GONE);
			}
		} else {
			DebugLog.info(TAG, ">>>opTopViewForCurrentState op Service destroy.");
			NotificationCenter.getInstance().post("topic_kill_service", new BaseEvent());
		}
	}

	/**
	 * 获取当前的服务状态
	 */
	private PrivacyState refreshPrivacyState() {
		ArrayList<HideAppModel> hideAppModels = HideAppDao.queryAllHideApps();
		ArrayList<ShareModel> shareModels = new ArrayList<>();
		boolean share = false;

		// An empty guest-id preference falls back to the first stored guest; with no guests,
		// userId stays empty and sharing cannot turn on.
		String userId = LauncherUtils.getStringPref(this, "current_guest_id");
		if (TextUtils.isEmpty(userId)) {
			ArrayList<GuestModel> guestModels = GuestDao.queryAllGuests();
			if (!LauncherUtils.isEmpty(guestModels)) {
				userId = guestModels.get(0).getUserId();
			}
		}

		// 分屏游客可见程序
		HashMap<String, ArrayList<ShareModel>> shareAppMap = SharePhoneHelper.getInstance().getShareAppMap();
		boolean shareStatus = LauncherUtils.hasPref(this, "share_phone_key");
		// With share_phone_key present and a guest id, the shared apps come from the one-key
		// preference, else this guest's entry in the in-memory map, else the guest's stored
		// string. The one-key path turns sharing on even if it parses empty; the other two need a
		// non-empty list.
		if (shareStatus) {
			if (!TextUtils.isEmpty(userId)) {
				if (LauncherUtils.hasPref(this, "share_phone_one_key_open")) {

					shareModels.clear();
					shareModels.addAll(SharePhoneHelper.parseShareModels(LauncherUtils.getStringPref(this, "share_phone_one_key_open")));
					share = true;
				} else if (shareAppMap.containsKey(userId)
						&& !LauncherUtils.isEmpty(shareAppMap.get(userId))) {
					shareModels = shareAppMap.get(userId);
					share = true;
				} else {
					GuestModel guestModel = GuestDao.queryGuestByUserId(userId);
					if (guestModel != null) {
						shareModels = SharePhoneHelper.parseShareModels(guestModel.getShareAppStr());
						share = !LauncherUtils.isEmpty(shareModels);
					}
				}

			}
		} else {
			share = shareStatus;
		}
		// Share-phone wins over hidden apps; with neither, the state is none and the next check
		// stops the service.
		if (share) {
			privacyState = PrivacyState.share_phone;
			shareApps = shareModels;
			hideApps = hideAppModels;
		} else if (!LauncherUtils.isEmpty(hideAppModels)) {
			privacyState = PrivacyState.hide_apps;
			shareApps = new ArrayList<>();
			hideApps = hideAppModels;
		} else {
			privacyState = PrivacyState.none;
			shareApps = new ArrayList<>();
			hideApps = new ArrayList<>();
		}
		return privacyState;
	}

	@Override
	public void onUnlockFailure() {

	}

	/**
	 * The overlay fades to transparent and is then hidden.
	 */
	@Override
	public void onUnlockSuccess() {
		// The board is reset on every success, but the fade runs only in hide_apps; in other
		// states the lock view is left as it is.
		lockPattern.setupPatternBoard();
		if (privacyState == PrivacyState.hide_apps) {
			// Alpha goes from 1 to 0 over 1 s and the view is set GONE at the end;
			// updateOverlayForState restores alpha 1 for the next lock.
			ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(lockView, "alpha", 1.0f, 0.0f);
			alphaAnimator.setDuration(1000);
			alphaAnimator.start();
			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (float) animation.getAnimatedValue();
					lockView.setAlpha(alpha);
					DisplayUtils.setViewClickable(lockView, true);
				}
			});
			alphaAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					lockView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onMenuItemClick(int viewId) {
		// Only the forget-password item is handled; a service context needs NEW_TASK to start an
		// activity.
		if (viewId == R.id.lock_board_menus_forget_passwd) {
			startActivity(GuideActivity.newIntent(this, 4098).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

}
