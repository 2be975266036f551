/*
 * Runs the launcher's left screen: a pattern lock that, once passed, reveals a grid of hidden apps
 * plus a freeze switch and a phone-sharing tile. The constructor inflates the layout, wires every
 * listener, restores the freeze preference and starts loading hidden apps. After that the launcher
 * drives it through the LScreenCallback lifecycle and scroll hooks. Hidden-app changes arrive from
 * NotificationCenter topics, grid drag callbacks and direct event calls, and most are funnelled
 * through one Handler whose message codes reload, filter, remove and redraw the shared
 * hideAppList. Which page shows (lock, content or overview) is held in lockPageStatus and applied
 * by setLockPageStatus; the scroll handler sends the page back to the lock when the screen slides
 * away.
 */
package com.evrarel.dolauncher.lscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.AppInfo;
import com.android.launcher3.DragController;
import com.android.launcher3.DragSource;
import com.android.launcher3.InfoDropTarget;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.PagedView;
import com.android.launcher3.UninstallDropTarget;
import com.android.launcher3.Workspace;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.activity.HideAppActivity;
import com.evrarel.dolauncher.adapter.HideAppsAdapter;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.common.event.DragHideEvent;
import com.evrarel.dolauncher.common.event.OtherFuncEvent;
import com.evrarel.dolauncher.common.event.RemoveAppEvent;
import com.evrarel.dolauncher.common.event.RevertEvent;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.dao.PrivacyFavoritesDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.lscreen.base.LScreenCallback;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.service.PrivacyOpService;
import com.evrarel.dolauncher.sharephone.SharePhoneActivity;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.sharephone.backup.DatabaseCopyTask;
import com.evrarel.dolauncher.sharephone.backup.SharePhoneCallback;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.DragGridView;
import com.evrarel.dolauncher.view.FloatSnowLayout;
import com.evrarel.dolauncher.view.HideResumeBar;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;
import com.evrarel.lock.pattern.LockPatternProxy;
import com.evrarel.lock.pattern.LockPatternView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One object serves as click, touch, animation, page-switch, launcher-drag, grid-drag and
 * lock-result listener, so the constructor can pass this to each view it wires; several of these
 * interface methods have empty bodies.
 */
public class LScreenManager implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, PagedView.PageSwitchListener, DragController.DragListener, LScreenCallback, DragGridView.OnDragListener, LockPatternProxy.ResultCallback {
    private static final String TAG = LScreenManager.class.getSimpleName();
    /**
     * Set by the constructor to the manager built most recently and not cleared in this class, so
     * getInstance returns null until one has been constructed.
     */
    private static volatile LScreenManager instance = null;

    private Launcher launcher = null;
    private Vibrator mVibrator;
    /**
     * Hidden items in grid order. The adapter is built on this list, but the Handler's 4097 case
     * swaps in a new list object, so the adapter only sees the change after refreshHideApps passes
     * it in again through setData.
     */
    private ArrayList<ItemInfo> hideAppList = new ArrayList<>();
    /**
     * Starts as tip and becomes both when a grid drag begins.
     */
    private HideResumeBar.OpState resumeBarState = HideResumeBar.OpState.tip;
    private boolean freezeEnabled = false;//是否启用冰封功能
    /**
     * Starts at lockHide; the constructor applies it through setLockPageStatus, so the lock is the
     * first thing shown.
     */
    private LockPageStatus lockPageStatus = LockPageStatus.lockHide;

    /**
     * setLockPageStatus picks views by the constant alone; lockOverView and lockOverViewSpec show
     * exactly the same views.
     */
    public enum LockPageStatus {
        lockHide(101),
        content(102),
        lockOverView(103),
        lockOverViewSpec(104);
        int status;

        LockPageStatus(int i) {
            status = i;
        }
    }

    private View rootView;
    private LinearLayout globalLayout;
    private FrameLayout targetLayout;
    private HideResumeBar resumeBar;
    protected FrameLayout resumeFrame;
    protected FrameLayout otherFunctionFrame;

    private DragGridView hideAppsGrid;

    private FrameLayout freezeSwitchLayout;
    private ImageView freezeSwitchIcon;
    private FloatSnowLayout freezeSnowLayout;

    private FrameLayout sharePhoneLayout;

    private View contentLayout;
    private LinearLayout emptyHideLayout;
    private ImageView emptyIcon;

    private View lockLayout;
    private View overViewLayout;
    private LockPatternProxy lockPattern;
    private View lockMoreView;
    private View lockMenuView;
    private ImageView resetPwdIcon;
    private LockPatternView lockPatternView;

    private HideAppsAdapter hideAppsAdapter;

    /**
     * Fade-in started by onUnlockSuccess; onScrollProgress cancels it on every scroll step.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Offset from the previous scroll step, used by updateLockOnScroll to tell whether the screen
     * is sliding closed.
     */
    private float lastOffset;
    /**
     * True between the start and end of the lock menu's exit animation; animateLockMenuOut starts
     * nothing while it is set.
     */
    private boolean animating;

    public static LScreenManager getInstance() {
        return instance;
    }

    /**
     * Builds the whole screen once, then publishes itself through instance. Views must be looked
     * up before setLockPageStatus and setFreezeEnabled run, since both touch them.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public LScreenManager(Launcher launcher) {
        DebugLog.info(TAG, ">>>", "LScreen onConstructor.");

        this.launcher = launcher;
        instance = this;

        // Edge length of the app icon added to the lock board below.
        int size52 = DisplayUtils.dpToPx(launcher, 52.0F);
        mVibrator = (Vibrator) launcher.getSystemService(Context.VIBRATOR_SERVICE);

        rootView = LayoutInflater.from(launcher).inflate(R.layout.ui_left_screen, null);
        // Lets the layout extend under the status and navigation bars; globalLayout gets a 43 dp
        // top margin further down to stay clear of the status bar.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        globalLayout = (LinearLayout) rootView.findViewById(R.id.left_global_layout);
        targetLayout = (FrameLayout) rootView.findViewById(R.id.leftScreenTarget);

        resumeBar = (HideResumeBar) rootView.findViewById(R.id.drop_function_layout);
        resumeFrame = (FrameLayout) resumeBar.findViewById(R.id.frame_resume_hide);
        otherFunctionFrame = (FrameLayout) resumeBar.findViewById(R.id.frame_other_function);

        hideAppsGrid = (DragGridView) rootView.findViewById(R.id.newHideAppsGridView);

        freezeSwitchLayout = (FrameLayout) rootView.findViewById(R.id.freeze_switch_layout);
        freezeSwitchIcon = (ImageView) rootView.findViewById(R.id.freeze_switch_iv);
        freezeSnowLayout = (FloatSnowLayout) rootView.findViewById(R.id.freezeAnimLayout);

        sharePhoneLayout = (FrameLayout) rootView.findViewById(R.id.share_switch_layout);

        contentLayout = rootView.findViewById(R.id.leftScreenContentLayout);
        emptyHideLayout = (LinearLayout) rootView.findViewById(R.id.emptyHideLayout);
        emptyIcon = (ImageView) rootView.findViewById(R.id.emptyIcon);

        FrameLayout appLayout = (FrameLayout) rootView.findViewById(R.id.lock_board_appinfo);
        lockLayout = rootView.findViewById(R.id.leftLockLayout);
        overViewLayout = rootView.findViewById(R.id.overViewLayout);

        lockPattern = (LockPatternProxy) rootView.findViewById(R.id.lock);
        lockMoreView = rootView.findViewById(R.id.lock_board_more);
        resetPwdIcon = (ImageView) rootView.findViewById(R.id.resetPwdIcon);
        resetPwdIcon.setOnClickListener(this);
        LollipopDrawablesCompat.setBackground(sharePhoneLayout, R.drawable.ripple_ls_share_phone, null);

        ImageView appImg = new ImageView(launcher);
        appImg.setImageResource(R.drawable.ic_app);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(size52, size52);
        imgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        imgParams.topMargin = DisplayUtils.dpToPx(launcher, 85.0F);
        appLayout.addView(appImg, imgParams);

        // The freeze and share tiles split the screen width minus 36 dp and keep a 163:171 shape.
        // E.g. a 1080 px screen at density 3 gives (1080 − 108) / 2 = 486 px wide and round(486 ×
        // 171 / 163) = 510 px high.
        int width = Math.round((LauncherUtils.getScreenWidth(launcher) - DisplayUtils.dpToPx(launcher, 36.0F)) / 2.0f);
        int height = Math.round((width * 171.0f) / 163.0f);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sharePhoneLayout.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) freezeSwitchLayout.getLayoutParams();
        params2.width = width;
        params1.width = width;
        params2.height = height;
        params1.height = height;
        sharePhoneLayout.setLayoutParams(params1);
        freezeSwitchLayout.setLayoutParams(params2);
        lockPattern.setBackgroundResource(R.color.transparent);
        lockPattern.setResultCallback(this);
        final Workspace workspace = launcher.getWorkspace();
        if (workspace != null) {
            lockPatternView = (LockPatternView) rootView.findViewById(R.id.lock_board_patternview);
            // Touches on the pattern view ask the workspace not to intercept, so drawing a pattern
            // does not swipe the page; returning false still lets the pattern view handle the
            // event.
            lockPatternView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    workspace.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            workspace.setPageSwitchListener(this);
        }
        // Both branches apply 20 dp top and 10 dp bottom padding; only the setter differs with
        // Utilities.ATLEAST_JB_MR1.
        if (Utilities.ATLEAST_JB_MR1) {
            lockPattern.setPaddingRelative(0, DisplayUtils.dpToPx(launcher, 20.0F), 0, DisplayUtils.dpToPx(launcher, 10.0F));
        } else {
            lockPattern.setPadding(0, DisplayUtils.dpToPx(launcher, 20.0F), 0, DisplayUtils.dpToPx(launcher, 10.0F));
        }

        freezeSwitchLayout.setBackgroundResource(R.drawable.ic_ls_freeze_c);
        freezeSwitchLayout.setOnClickListener(this);
        sharePhoneLayout.setOnClickListener(this);
        emptyHideLayout.setOnClickListener(this);
        LollipopDrawablesCompat.setBackground(emptyIcon, R.drawable.ripple_background_hide, null);
        emptyIcon.setOnClickListener(this);

        // Must follow the lookups of lockLayout, contentLayout and overViewLayout, which it
        // changes.
        setLockPageStatus(lockPageStatus);

        // A 400 ms long press on a grid cell starts a drag.
        hideAppsGrid.setDragResponseMS(400L);
        hideAppsGrid.setDragListener(this);
        hideAppsGrid.setFastScrollEnabled(true);

        // The adapter is built on the same list object, so later edits to hideAppList are visible
        // to it until the 4097 case replaces the list.
        hideAppsAdapter = new HideAppsAdapter(hideAppList, launcher);
        hideAppsGrid.setAdapter(hideAppsAdapter);
        resumeBar.setState(resumeBarState, false);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) globalLayout.getLayoutParams();
        params.topMargin = DisplayUtils.dpToPx(launcher, 43.0F);
        globalLayout.setLayoutParams(params);
        // Reads the stored switch; setFreezeEnabled then writes it back the same way, storing true
        // or removing the key for false.
        setFreezeEnabled(LauncherUtils.getBooleanPref(launcher, "desktop_freeze_key"));
        // Queries the hidden-app table and queues message 4096, which waits until all apps are
        // loaded before filling the grid.
        reloadHideApps();
        SharePhoneHelper.loadShareApps();

        // Both topics feed eventListener; onDestroy unregisters exactly these two.
        NotificationCenter.getInstance().register("topic_patch_hide_apps", this.eventListener);
        NotificationCenter.getInstance().register("topic_remove_hide_app", this.eventListener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onResume() {
        DebugLog.info(TAG, ">>>", "LScreen onResume.");
        // Only when the workspace is on page 0 does this put the blur and dark backgrounds at full
        // opacity, matching what onScrollProgress sets for an offset of 1.
        if (launcher != null && launcher.getWorkspace() != null
                && launcher.getBlurView() != null
                && launcher.getLauncherDarkBg() != null
                && launcher.getWorkspace().getCurrentPage() == 0) {
            launcher.getBlurView().setBitmapAlpha(255);
            launcher.getBlurView().setAlpha(1.0f);
            launcher.getLauncherDarkBg().setAlpha(1.0f);
        }
    }

    @Override
    public void onShowScreen() {
        DebugLog.info(TAG, ">>>", "LScreen onShowScreen.");

        // Redraws the grid, resets the pattern board, then reapplies the freeze switch so a snow
        // animation paused by onHideScreen starts again.
        refreshHideApps();
        if (lockPattern != null) {
            lockPattern.setupPatternBoard();
        }

        setFreezeEnabled(freezeEnabled);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onHideScreen() {
        DebugLog.info(TAG, ">>>", "LScreen onHideScreen.");

        // Pauses the snow without changing freezeEnabled, so onShowScreen can resume it;
        // dismissLock closes both lock menus.
        if (freezeSnowLayout != null) {
            freezeSnowLayout.pause();
        }
        dismissLock();
    }

    @Override
    public void onPause() {
        DebugLog.info(TAG, ">>>", "LScreen onPause.");

    }

    @Override
    public void onBackPressed() {
        DebugLog.info(TAG, ">>>", "LScreen onBackPressed.");
        dismissLock();
    }

    @Override
    public void onStop() {
        DebugLog.info(TAG, ">>>", "LScreen onStop.");

    }

    @Override
    public void onDestroy() {
        DebugLog.info(TAG, ">>>", "LScreen onDestroy.");

        if (freezeSnowLayout != null) {
            freezeSnowLayout.stop();
        }
        // Clears every queued message, including a 4096 poll that would otherwise keep posting
        // itself every 200 ms.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        NotificationCenter.getInstance().unregister("topic_patch_hide_apps", this.eventListener);
        NotificationCenter.getInstance().unregister("topic_remove_hide_app", this.eventListener);
    }

    @Override
    public void onUnlockSuccess() {
        // Resets the board first in either branch. When phone sharing is open, a correct pattern
        // ends sharing and the page stays locked; otherwise lockPageStatus is set to content
        // directly, without setLockPageStatus, and contentLayout fades in from alpha 0 to 1 over
        // 1000 ms, with applyAlpha called on each frame.
        lockPattern.setupPatternBoard();
        if (SharePhoneHelper.isSharePhoneOpen(launcher)) {
            stopSharePhone();
        } else {
            lockPageStatus = LockPageStatus.content;
            lockLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.GONE);
            alphaAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1);
            alphaAnimator.setDuration(1000);
            alphaAnimator.start();
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    contentLayout.setAlpha(value);
                    DisplayUtils.applyAlpha(contentLayout, true);
                }
            });
        }
    }

    @Override
    public void onScrollProgress(float slideOffset) {
        // slideOffset drives the backgrounds directly: bitmap alpha is 255 × offset truncated, so
        // 0.5 gives 127, and view alpha equals the offset. Backgrounds are skipped in overview
        // mode, but the fade-in is cancelled and the lock and search bar are updated on every
        // call.
        if (launcher != null) {
            if (launcher.getBlurView() != null
                    && launcher.getWorkspace() != null
                    && !launcher.getWorkspace().isInOverviewMode()
                    && launcher.getLauncherDarkBg() != null) {
                launcher.getBlurView().setBitmapAlpha((int) (255 * slideOffset));
                launcher.getBlurView().setAlpha(slideOffset);
                launcher.getLauncherDarkBg().setAlpha(slideOffset);
            }

            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            updateLockOnScroll(slideOffset);
            updateSearchBarAlpha(slideOffset);
        }
    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void onUnlockFailure() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.info(TAG, ">>>", "LScreen onSaveInstanceState.");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle instanceState) {
        DebugLog.info(TAG, ">>>", "LScreen onRestoreInstanceState.");
    }

    /**
     * Handles message 4100. A null obj changes nothing. Otherwise the list is cleared and rebuilt:
     * each model is mapped to indices in the loaded apps and every in-range match is added once,
     * judged by contains. A model with no matching app triggers reloadHideApps, whose later 4097
     * replaces this list. An empty model list leaves the grid empty. A redraw is queued and the
     * hide broadcast is always sent.
     */
    private void updateHideAppList(Message msg) {
        if (msg.obj != null) {
            ArrayList<HideAppModel> models = (ArrayList<HideAppModel>) msg.obj;
            hideAppList.clear();
            if (!LauncherUtils.isEmpty(models)) {
                int size = models.size();
                for (int i = 0; i < size; i++) {
                    // Fetched again for each model; when no apps are loaded, that model adds
                    // nothing and triggers no reload.
                    ArrayList<AppInfo> apps = launcher.getModel().getAllApps();
                    if (!LauncherUtils.isEmpty(apps)) {
                        int appSize = apps.size();
                        HideAppModel model = models.get(i);
                        ArrayList<Integer> positions = com.evrarel.dolauncher.util.LauncherUtils.findAppIndices(model, apps);
                        if (!LauncherUtils.isEmpty(positions)) {
                            int posSize = positions.size();
                            for (int p = 0; p < posSize; p++) {
                                int position = positions.get(p);
                                if (position < appSize) {
                                    AppInfo info = apps.get(position);
                                    if (!hideAppList.contains(info)) {
                                        hideAppList.add(info);
                                    }
                                }
                            }
                        } else {
                            //直接从隐藏应用表中获取所有的应用信息
                            reloadHideApps();
                        }
                    }
                }
            }

            messageHandler.sendEmptyMessage(4099);
            launcher.sendBroadcast(new Intent("com.evrarel.update.app.hide"));
        }
    }

    /**
     * Gives the adapter the current list object, clears its drag position with -101 and swaps
     * between the grid and the empty placeholder, whose click opens the hidden-app screen.
     */
    public void refreshHideApps() {
        if (hideAppsAdapter != null) {
            hideAppsAdapter.setData(hideAppList);
            hideAppsAdapter.setDragPosition(-101);
            hideAppsAdapter.notifyDataSetChanged();
        }

        if (LauncherUtils.isEmpty(hideAppList)) {
            hideAppsGrid.setVisibility(View.GONE);
            emptyHideLayout.setVisibility(View.VISIBLE);

        } else {
            hideAppsGrid.setVisibility(View.VISIBLE);
            emptyHideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (LauncherUtils.isEmpty(hideAppList) && position == 0) {
            openHideApps();
        } else if (!LauncherUtils.isEmpty(hideAppList) && position == hideAppList.size()) {
            openHideApps();
        } else {
            launchHideApp(null, position);
        }
    }

    private void launchHideApp(View view, int index) {
        if (hideAppsAdapter != null && index >= 0) {
            ItemInfo itemInfo = HideAppsAdapter.getItemAt(hideAppList, index);
            // A null item does nothing. Any type other than AppInfo or ShortcutInfo throws.
            if (itemInfo != null) {
                Intent intent;

                if (itemInfo instanceof AppInfo) {
                    intent = ((AppInfo) itemInfo).intent;
                } else if (itemInfo instanceof ShortcutInfo) {
                    intent = ((ShortcutInfo) itemInfo).intent;
                } else {
                    throw new IllegalArgumentException("Input must be a Shortcut or AppInfo");
                }
                // startActivitySafely gets no view and no tag, only the item's intent.
                launcher.startActivitySafely(null, intent, null);
            }
        }
    }

    /**
     * Relocks only while the offset is shrinking and has reached 0.01 or less, and only when the
     * content is showing. E.g. 0.05 then 0.008 relocks, but 0 followed by 0 does not, since the
     * offset must strictly drop.
     */
    private void updateLockOnScroll(float slideOffset) {
        if (slideOffset < lastOffset && slideOffset <= 0.01f) {
            //如果当前界面为主界面，则还原
            if (contentLayout.getVisibility() == View.VISIBLE) {
                setLockPageStatus(LockPageStatus.lockHide);
            }
        }
        lastOffset = slideOffset;
    }

    /**
     * Drives the snow animation and switch icon and persists the choice: true is stored under
     * desktop_freeze_key, false removes the key, so getBooleanPref reads false again.
     */
    private void setFreezeEnabled(boolean enabled) {
        freezeEnabled = enabled;
        if (freezeEnabled) {
            freezeSnowLayout.start();
            freezeSwitchIcon.setImageResource(R.drawable.ic_freeze_switch_o);
            LauncherUtils.putValue(launcher, "desktop_freeze_key", true);
        } else {
            freezeSnowLayout.pause();
            freezeSwitchIcon.setImageResource(R.drawable.ic_freeze_switch_c);
            LauncherUtils.removePref(launcher, "desktop_freeze_key");
        }
    }

    /**
     * True only for a ShortcutInfo or AppInfo whose flags field is not exactly 1; any other type,
     * including null, gives false. It is an equality test, so flags 3 counts as deletable.
     */
    public static boolean isDeletable(ItemInfo info) {
        if (info instanceof ShortcutInfo) {
            return ((ShortcutInfo) info).flags != 1;
        } else if (info instanceof AppInfo) {
            return ((AppInfo) info).flags != 1;
        }
        return false;
    }

    @Override
    public void onMenuItemClick(int id) {
        if (id == R.id.lock_board_menus_forget_passwd) {
            launcher.startActivity(GuideActivity.newIntent(launcher, 4098));
            ScreenLayoutHelper.getInstance().setUndoAvailable(true);
        }
    }

    /**
     * Serialises hidden-app work by code: 4096 waits for the app list, 4097 filters it, 4098
     * removes one package, 4099 redraws and 4100 rebuilds from models. Each case first drops
     * queued messages with its own code, so a repeat already waiting in the queue is discarded.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<HideAppModel> models = null;
            switch (msg.what) {
                case 4096:
                    removeMessages(4096);
                    if (msg.obj != null) {
                        models = (ArrayList<HideAppModel>) msg.obj;
                    }
                    // This re-posts itself every 200 ms, carrying the same models, until
                    // launcher.getModel().isAllAppsLoaded() is true and getAllApps() is non-empty. Only
                    // then does it hand off to 4097, unless onDestroy clears the queue first.
                    if (launcher != null && launcher.getModel().isAllAppsLoaded() && !LauncherUtils.isEmpty(launcher.getModel().getAllApps())) {
                        // arg1 257 marks the hand-off; case 4097 ignores messages without it.
                        messageHandler.sendMessage(messageHandler.obtainMessage(4097, 257, 0, models));
                    } else {
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4096, models), 200);
                    }
                    break;
                case 4097:
                    removeMessages(4097);
                    if (msg.arg1 == 257) {
                        ArrayList<AppInfo> apps = launcher.getModel().getAllApps();
                        if (msg.obj != null) {
                            models = (ArrayList<HideAppModel>) msg.obj;
                        }
                        // With no models, hideAppList keeps its old contents and no redraw is
                        // queued.
                        if (!LauncherUtils.isEmpty(models)) {
                            ArrayList<ItemInfo> result = com.evrarel.dolauncher.util.LauncherUtils.filterHiddenApps(apps, models);
                            // Replaces the list object; the 4099 redraw passes the new one to the
                            // adapter.
                            hideAppList = result;
                            messageHandler.sendEmptyMessage(4099);
                        }
                    }
                    break;
                case 4098:
                    removeMessages(4098);
                    removeHideAppFromMessage(msg);
                    break;
                case 4099:
                    removeMessages(4099);
                    refreshHideApps();
                    break;
                case 4100:
                    removeMessages(4100);
                    updateHideAppList(msg);
                    break;
            }
        }
    };

    private void reloadHideApps() {
        ArrayList<HideAppModel> models = HideAppDao.queryAllHideApps();
        // The same models list is cached in ScreenLayoutHelper; removeHideAppFromMessage later
        // removes entries from that cached list in place.
        ScreenLayoutHelper.getInstance().setHideApps(models);
        messageHandler.sendMessage(messageHandler.obtainMessage(4096, models));
        // The lock service stops with the Launcher: each start brings it back for the hidden apps.
        if (!LauncherUtils.isEmpty(models)) {
            launcher.startService(new Intent(launcher, PrivacyOpService.class));
        }
    }

    /**
     * Handles message 4098 with an ItemInfo in obj. It removes every hidden item of that package
     * from the grid list, the table and the cached models, then chooses by arg1: 100 (uninstall
     * from onOtherFuncEvent) deletes its favourites records, any other value (onRevertEvent sends
     * 0) broadcasts a revert for that one package. The lock service is restarted while any hidden
     * app remains in the table.
     */
    private void removeHideAppFromMessage(final Message msg) {
        if (msg.obj != null) {
            ItemInfo info = (ItemInfo) msg.obj;
            String pkgName = info.getIntent().getComponent().getPackageName();

            if (!LauncherUtils.isEmpty(hideAppList)) {
                ArrayList<ItemInfo> result = com.evrarel.dolauncher.util.LauncherUtils.filterByPackage(pkgName, hideAppList);
                if (!LauncherUtils.isEmpty(result)) {
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        hideAppList.remove(result.get(i));
                    }
                }
            }
            // The redraw is queued before the table and cache are updated; it runs only after this
            // method returns.
            messageHandler.sendEmptyMessage(4099);
            HideAppDao.deleteHideApp(pkgName);
            ArrayList<HideAppModel> models = ScreenLayoutHelper.getInstance().getHideApps();
            if (!LauncherUtils.isEmpty(models)) {
                ArrayList<HideAppModel> result = com.evrarel.dolauncher.util.LauncherUtils.filterHiddenByPackage(pkgName, models);
                if (!LauncherUtils.isEmpty(result)) {
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        models.remove(result.get(i));
                    }
                }
            }

            if (msg.arg1 != 100) {
                ArrayList<String> list = new ArrayList<>();
                list.add(pkgName);
                DebugLog.info(TAG, ":::patchHideApps> removeHideAppFromMsg pkg =", pkgName);
                launcher.sendBroadcast(new Intent("com.evrarel.update.app.revert").putStringArrayListExtra("revert_pkg_name", list));
            } else {
                PrivacyFavoritesDao.deleteByPackage(pkgName);
            }

            if (!LauncherUtils.isEmpty(HideAppDao.queryAllHideApps())) {
                launcher.startService(new Intent(launcher, PrivacyOpService.class));
            }
        }
    }

    @Override
    public void onDrop(int id, float dropX, float dropY) {
        if (resumeBar != null) {
            if (!LauncherUtils.isEmpty(hideAppList) && id < hideAppList.size()) {
                ItemInfo info = hideAppList.get(id);
                if (info != null) {
                    resumeBar.onDrop(id, info, !isDeletable(info), dropX, dropY);
                }

            }
        }
    }

    @Override
    public void onPositionChanged(int fromPosition, int toPosition) {
        synchronized (this) {
            if (!LauncherUtils.isEmpty(hideAppList)) {
                int size = hideAppList.size();
                ItemInfo info = HideAppsAdapter.getItemAt(hideAppList, fromPosition);
                if (info != null) {
                    if (toPosition != hideAppList.size()) {
                        if (fromPosition < toPosition && fromPosition < size && toPosition < size) {
                            while (fromPosition < toPosition) {
                                Collections.swap(hideAppList, fromPosition, fromPosition + 1);
                                fromPosition++;
                            }
                        } else if (fromPosition > toPosition && fromPosition < size && toPosition < size) {
                            while (fromPosition > toPosition) {
                                Collections.swap(hideAppList, fromPosition, fromPosition - 1);
                                fromPosition--;
                            }
                        }
                        if (info != null && info instanceof AppInfo && toPosition < hideAppList.size()) {
                            AppInfo appInfo = (AppInfo) info;
                            hideAppList.set(toPosition, appInfo);
                        }
                        hideAppsAdapter.setData(hideAppList);
                        hideAppsAdapter.setDragPosition(toPosition);
                        hideAppsAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                hideAppsAdapter.setData(hideAppList);
                hideAppsAdapter.setDragPosition(-101);
                hideAppsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDragStart(int id) {
        if (mVibrator != null) {
            // A 100 ms vibration marks the start of the drag, even when the id is out of range.
            mVibrator.vibrate(100);
        }
        if (resumeBar != null && !LauncherUtils.isEmpty(hideAppList) && id < hideAppList.size()) {
            ItemInfo info = hideAppList.get(id);
            if (info != null) {
                // Starting a drag switches the bar to show both targets, passing whether this item
                // is a system app, which can't be deleted.
                resumeBarState = HideResumeBar.OpState.both;
                resumeBar.setState(resumeBarState, !isDeletable(info));
            }
        }
    }

    @Override
    public void onDragMove(int pos, WindowManager windowManager, ImageView itemPic, float dragX, float dragY) {
        // Passes the item under the drag and the finger position to the resume bar so it can react
        // as the item nears its targets; windowManager and itemPic are only checked for null.
        if (resumeBar != null && windowManager != null) {
            if (itemPic != null) {
                if (!LauncherUtils.isEmpty(hideAppList) && pos < hideAppList.size()) {
                    ItemInfo dragInfo = hideAppList.get(pos);
                    if (dragInfo != null) {
                        resumeBar.updateDragStatus(dragInfo, dragX, dragY);
                    }
                }
            }
        }
    }

    @Override
    public void onDragStart(DragSource dragSource, Object dragInfo, int action) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The posted task reads lockMenuView when it runs, so if a new menu was shown in the meantime,
     * the new one is removed.
     */
    public void hideLockMenuDelayed(long delay) {
        if (lockMenuView != null) {
            lockMenuView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideLockMenu();
                }
            }, delay);
        }
    }

    /**
     * Routes the two registered topics by name; any other topic is ignored.
     */
    private KeyValueCallback<BaseEvent> eventListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String s, BaseEvent event) {
            if ("topic_patch_hide_apps".equals(s)) {
                onDragHideEvent(event);
            } else if ("topic_remove_hide_app".equals(s)) {
                onRemoveAppEvent(event);
            }
        }
    };

    /**
     * Removes just the entry at the index returned for the package, where -1 means none; the
     * hidden-app table is not touched here.
     */
    private void onRemoveAppEvent(final BaseEvent event) {
        if (event != null && event instanceof RemoveAppEvent) {
            RemoveAppEvent removeAppEvent = (RemoveAppEvent) event;

            if (!LauncherUtils.isEmpty(hideAppList)) {
                int index = com.evrarel.dolauncher.util.LauncherUtils.indexOfShortcutByPackage(removeAppEvent.removePackageName, hideAppList);
                if (index != -1 && index < hideAppList.size()) {
                    hideAppList.remove(index);
                    messageHandler.sendEmptyMessage(4099);
                }
            }
        }
    }

    /**
     * preList copies the old hidden items before the 4100 rebuild is queued. With new models, the
     * listed apps leave the workspace, and each old package missing from the new models is deleted
     * from the table once and reverted; e.g. old {A, B} and new {B, C} reverts A only. With no
     * models, every stored package is deleted and reverted.
     */
    private void onDragHideEvent(final BaseEvent event) {
        if (event != null && event instanceof DragHideEvent) {
            DragHideEvent dragEvent = (DragHideEvent) event;

            ArrayList<HideAppModel> mHideAppModels = dragEvent.mHideAppModels;
            ArrayList<ItemInfo> preList = new ArrayList<>();
            preList.addAll(hideAppList);
            messageHandler.sendMessage(messageHandler.obtainMessage(4100, mHideAppModels));
            if (!LauncherUtils.isEmpty(mHideAppModels)) {
                DebugLog.info(TAG, ":::patchHideApps> hide spec apps.");
                LauncherUtils.showToast(launcher, R.string.apps_hide_success);
                if (launcher.getWorkspace() != null) {
                    launcher.getWorkspace().removeItemsByPackageName(dragEvent.mHideList, UserHandleCompat.myUserHandle());
                }
                launcher.sendBroadcast(new Intent("com.evrarel.update.app.hide"));

                //若之前的列表不为空，则需要删除
                if (!LauncherUtils.isEmpty(preList)) {
                    ArrayList<String> pkgs = new ArrayList<>();
                    for (ItemInfo info : preList) {
                        if (info != null && info.getIntent() != null && info.getIntent().getComponent() != null
                                && !TextUtils.isEmpty(info.getIntent().getComponent().getPackageName())) {
                            int mpos = com.evrarel.dolauncher.util.LauncherUtils.indexOfHiddenPackage(info.getIntent().getComponent().getPackageName(), mHideAppModels);
                            if (mpos == -1) {
                                //该应用已不在新的隐藏列表中，需要恢复
                                if (!TextUtils.isEmpty(info.getIntent().getComponent().getPackageName())
                                        && !pkgs.contains(info.getIntent().getComponent().getPackageName())) {
                                    pkgs.add(info.getIntent().getComponent().getPackageName());

                                    //需要从hide表中删除
                                    HideAppDao.deleteHideApp(info.getIntent().getComponent().getPackageName());
                                    DebugLog.info(TAG, ":::deletePkg =", info.getIntent().getComponent().getPackageName());
                                }
                            }
                        }
                    }
                    // Sent even when no package was collected, in which case the list is empty.
                    launcher.sendBroadcast(new Intent("com.evrarel.update.app.revert").putStringArrayListExtra("revert_pkg_name", pkgs));
                }
            } else {
                DebugLog.info(TAG, ":::patchHideApps> remove all hide apps.");
                ArrayList<HideAppModel> models = HideAppDao.queryAllHideApps();
                if (!LauncherUtils.isEmpty(models)) {
                    ArrayList<String> packages = new ArrayList<>();
                    for (HideAppModel model : models) {
                        if (!TextUtils.isEmpty(model.getPackageName()) && !packages.contains(model.getPackageName())) {
                            packages.add(model.getPackageName());
                        }
                    }
                    HideAppDao.deleteAllHideApps();
                    launcher.sendBroadcast(new Intent("com.evrarel.update.app.revert").putStringArrayListExtra("revert_pkg_name", packages));
                }
            }
        }
    }

    /**
     * Acts on the item dragged onto the resume bar's other-function target. A non-system app gets
     * the uninstall screen, and its removal is checked on the launcher's next resume. A system app
     * gets its details screen instead, and the grid is redrawn, which clears the drag position.
     */
    public void onOtherFuncEvent(BaseEvent event) {
        if (event != null && event instanceof OtherFuncEvent) {
            final OtherFuncEvent other = (OtherFuncEvent) event;
            final ItemInfo info = other.itemInfo;
            final int pos = other.dragPos;
            if (!other.isSystemApp) {
                // The pair's first element is the ComponentName whose package the resume check
                // tests.
                final Pair pair = Utilities.getAppInfoFlags(info);
                final UserHandleCompat user = info.user;
                if (!UninstallDropTarget.startUninstallActivity(launcher, info)) {
                    DebugLog.error(TAG, ": cannot to start the uninstall activity for packageName:", info.title);
                } else {
                    //检查是否卸载成功
                    Runnable checkUninstallCallback = new Runnable() {

                        @Override
                        public void run() {
                            // This runs when the launcher next resumes, after the uninstall screen
                            // closes. The app counts as removed only when Utilities.isPackageInstalled returns false, and
                            // only then is it removed with arg1 100.
                            String pkgName = ((ComponentName) pair.first).getPackageName();
                            boolean success = !Utilities.isPackageInstalled(launcher, pkgName, user);
                            if (success) {
                                // The dragged item itself is removed: the list may have changed
                                // since the drop.
                                messageHandler.sendMessage(messageHandler.obtainMessage(4098, 100, 0, info));
                            } else {
                                DebugLog.error(TAG, ": uninstall the app::", info.title, " fail.");
                            }
                        }
                    };
                    launcher.addOnResumeCallback(checkUninstallCallback);
                }
            } else {
                InfoDropTarget.startDetailsActivityForInfo(info, launcher);
                refreshHideApps();
            }
        }
    }

    /**
     * lockMenuView is kept after removal, so later calls only repeat the removal.
     */
    private void hideLockMenu() {
        if (lockMenuView != null && targetLayout != null) {
            targetLayout.removeView(lockMenuView);
        }
    }

    /**
     * 显示重置密码菜单
     */
    private void showLockMenu() {
        final boolean isHorizontal = launcher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int res = isHorizontal ? R.layout.lock_board_top_menus_land : R.layout.lock_board_top_menus;
        // Each call removes the previous menu view, whose exit animation then never ends, and
        // inflates and adds a new one, using a layout chosen by orientation.
        hideLockMenu();
        animating = false;
        lockMenuView = LayoutInflater.from(launcher).inflate(res, null);
        Button forgetPasswdBtn = (Button) lockMenuView.findViewById(R.id.lock_board_menus_forget_passwd);
        forgetPasswdBtn.setText(R.string.reset_passwd_title);
        LollipopDrawablesCompat.setBackground(forgetPasswdBtn, R.drawable.background_button_flat, null);
        // Added at full size, then given new params with a status-bar-height top margin so the
        // card sits below the status bar.
        targetLayout.addView(lockMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = DisplayUtils.getStatusBarHeight(launcher);
        lockMenuView.setLayoutParams(params);
        // Touching the backdrop reaches onTouch, which dismisses both menus.
        lockMenuView.setOnTouchListener(this);

        forgetPasswdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startResetPassword();
                animateLockMenuOut();
            }
        });

        Animation animation = AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_appear);
        lockMenuView.findViewById(R.id.lock_board_menus_cardview).startAnimation(animation);
    }

    /**
     * Hides the pattern view's own top menu at once and plays the exit animation on the
     * reset-password menu, which removes it when the animation ends.
     */
    private void dismissLock() {
        if (lockPattern != null) {
            lockPattern.hideTopMenuDelayed(0L);
        }
        animateLockMenuOut();
    }

    private void startResetPassword() {
        // Opens GuideActivity built with 4097 and the reset_password extra; CLEAR_TOP reuses an
        // open instance.
        Intent intent = GuideActivity.newIntent(launcher, 4097);
        intent.putExtra("reset_password", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.startActivity(intent);
        ScreenLayoutHelper.getInstance().setUndoAvailable(true);
    }

    private void toggleFreeze() {
        setFreezeEnabled(!freezeEnabled);
    }

    private void openSharePhone() {
        // Sharing opens only when this launcher is the default home app; otherwise the set-default
        // dialog is shown and nothing else happens.
        if (!DefaultLauncherUtil.isDefaultLauncher(launcher)) {
            LauncherUtils.buildSetDefaultDialog(launcher);
        } else {
            Intent intent = new Intent(launcher, SharePhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (LauncherUtils.jellyBeanOrLater) {
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeCustomAnimation(launcher, R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
                launcher.startActivity(intent, options.toBundle());
            } else {
                launcher.startActivity(intent);
            }
            ScreenLayoutHelper.getInstance().setUndoAvailable(true);
        }
    }

    /**
     * Opens HideAppActivity with the dialog appear and disappear animations when
     * LauncherUtils.jellyBeanOrLater is set, and plainly otherwise.
     */
    private void openHideApps() {
        //打开隐藏应用分类和隐藏列表
        Intent intent = new Intent(launcher, HideAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (LauncherUtils.jellyBeanOrLater) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeCustomAnimation(launcher, R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
            launcher.startActivity(intent, options.toBundle());
        } else {
            launcher.startActivity(intent);
        }
        ScreenLayoutHelper.getInstance().setUndoAvailable(true);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.resetPwdIcon:
                showLockMenu();
                break;

            case R.id.freeze_switch_layout:
                toggleFreeze();
                break;

            case R.id.share_switch_layout:
                openSharePhone();
                break;

            case R.id.emptyHideLayout:
            case R.id.emptyIcon:
                openHideApps();
                break;

            case R.id.leftScreenTarget:
                animateLockMenuOut();
                break;

        }
    }

    /**
     * 淡入淡出效果
     */
    private void fadeView(float slideOffset, View v) {
        // Alpha falls three times as fast as the offset grows: 0.1 gives 0.7 and 0.2 gives 0.4,
        // reaching 0 at an offset of about 0.33.
        v.setAlpha(1 - slideOffset * 3);
        DisplayUtils.applyAlpha(v, false);
    }

    private void updateSearchBarAlpha(float slideOffset) {
        // Only in the WORKSPACE state. In sort mode the bar stays invisible; otherwise it fades
        // with the offset. lockMoreView, made invisible by setLockPageStatus, becomes visible
        // again here on the next scroll step.
        if (launcher.getLauncherResumeState() == Launcher.State.WORKSPACE) {
            if (launcher.getSearchDropTargetBar() != null) {
                if (launcher.isSortOutAppMode()) {
                    //整理模式下始终隐藏
                    if (launcher.getSearchDropTargetBar().getVisibility() != View.INVISIBLE) {
                        launcher.getSearchDropTargetBar().setVisibility(View.INVISIBLE);
                    }
                } else {
                    /**
                     * 搜索栏渐变效果
                     * **/
                    fadeView(slideOffset, launcher.getSearchDropTargetBar());
                }
            }

            if (lockMoreView != null && lockMoreView.getVisibility() == View.INVISIBLE) {
                lockMoreView.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onPageSwitch(View newPage, int newPageIndex) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so the touch is never consumed here.
        if (v == lockMenuView) {
            dismissLock();
        }
        return false;
    }

    /**
     * Same views as setLockPageStatus(lockHide), and also hides the search drop-target bar.
     */
    public void resetLockPage() {
        lockPageStatus = LockPageStatus.lockHide;
        lockLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        overViewLayout.setVisibility(View.GONE);
        hideLockMenu();
        if (launcher != null && launcher.getSearchDropTargetBar() != null
                && launcher.getSearchDropTargetBar().getVisibility() != View.INVISIBLE) {
            launcher.getSearchDropTargetBar().setVisibility(View.INVISIBLE);
        }
    }


    public LockPageStatus getLockPageStatus() {
        return lockPageStatus;
    }

    /**
     * Shows exactly one of the lock, content or overview layouts. lockHide also removes the reset
     * menu but leaves lockMoreView alone; the other three make lockMoreView invisible.
     */
    public void setLockPageStatus(LockPageStatus lockPageStatus) {
        this.lockPageStatus = lockPageStatus;

        if (this.lockPageStatus == LockPageStatus.lockHide) {
            lockLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.GONE);
            hideLockMenu();
        } else if (this.lockPageStatus == LockPageStatus.content) {
            contentLayout.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.GONE);
            lockMoreView.setVisibility(View.INVISIBLE);
        } else if (this.lockPageStatus == LockPageStatus.lockOverView) {
            contentLayout.setVisibility(View.GONE);
            lockLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.VISIBLE);
            lockMoreView.setVisibility(View.INVISIBLE);
        } else if (this.lockPageStatus == LockPageStatus.lockOverViewSpec) {
            contentLayout.setVisibility(View.GONE);
            lockLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.VISIBLE);
            lockMoreView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts 4098 with arg1 0 and arg2 111; arg1 is not 100, so removeHideAppFromMessage takes the
     * revert-broadcast branch, and arg2 is not read there.
     */
    public void onRevertEvent(BaseEvent event) {
        if (event != null && event instanceof RevertEvent) {
            RevertEvent revertEvent = (RevertEvent) event;
            if (!LauncherUtils.isEmpty(hideAppList)
                    && revertEvent.revertPos < hideAppList.size()) {
                ItemInfo model = hideAppList.get(revertEvent.revertPos);
                if (model != null) {
                    DebugLog.info(TAG, ":::removeHideAppFromMsg send.");
                    messageHandler.sendMessage(messageHandler.obtainMessage(4098, 0, 111, model));
                }
            }
        }
    }

    /**
     * sharing blocks a second copy task while one runs; both callbacks clear it. On success the
     * two sharing preferences are removed and a close broadcast is sent from the application
     * context.
     */
    public void stopSharePhone() {

        if (sharing) {
            return;
        }
        sharing = true;
        final LauncherApplication application = LauncherApplication.getInstance();
        DatabaseCopyTask databaseCopyTask = new DatabaseCopyTask(application, new SharePhoneCallback() {

            @Override
            public void onSuccess() {
                sharing = false;
                if (LauncherUtils.getBooleanPref(application, "share_phone_key")) {
                    LauncherUtils.removePref(application, "share_phone_key");
                }
                if (LauncherUtils.hasPref(application, "share_phone_one_key_open")) {
                    LauncherUtils.removePref(application, "share_phone_one_key_open");
                }
                application.sendBroadcast(new Intent("com.evrarel.dolauncher.sharephone.close"));
            }

            @Override
            public void onFailure() {
                sharing = false;
            }
        });
        databaseCopyTask.execute("stopSharePhone");
    }

    /**
     * Set only by stopSharePhone and its two callbacks.
     */
    private boolean sharing = false;

    /**
     * Does nothing while an exit animation is running or before any menu exists; the listener is
     * this, whose onAnimationEnd removes the menu.
     */
    public void animateLockMenuOut() {
        if (!animating) {
            Animation animation = AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_disappear);
            animation.setAnimationListener(this);
            if (lockMenuView != null) {
                lockMenuView.findViewById(R.id.lock_board_menus_cardview).startAnimation(animation);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks animateLockMenuOut from restarting the exit animation until it ends.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the flag, then posts the menu removal instead of removing the view inside the
        // animation callback.
        animating = false;
        hideLockMenuDelayed(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public View getLockMoreView() {
        return lockMoreView;
    }
}
