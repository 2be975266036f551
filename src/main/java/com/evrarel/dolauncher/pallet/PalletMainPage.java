/*
 * A quick-settings panel for a launcher: it shows toggles for airplane mode, Wi-Fi, Bluetooth,
 * sound mode and auto-rotate, a brightness slider with an auto checkbox, and four shortcut icons.
 * After inflation, init finds the views, sizes the gaps and reads every state from the system
 * through PalletVolumeUtils before wiring clicks to onClick. Content observers registered while
 * attached keep brightness, rotation and airplane icons in step with outside changes. Wi-Fi is
 * tracked by a small state machine: toggleWifi, notifyWifiChanged and updateWifiState post
 * messages to wifiHandler, which polls the connection and persists the resulting WifiState code in
 * a preference.
 */
package com.evrarel.dolauncher.pallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.permission.PermissionHelper;
import com.evrarel.dolauncher.util.ViewUtils;
import com.evrarel.frame.util.DebugLog;

public class PalletMainPage extends LinearLayout implements OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Ringer modes the situation toggle cycles through; the int codes are fixed per constant and
     * are not read in this file.
     */
    public static enum SoundMode {
        sound(301), mute(302), vibrate(303);

        int type;

        SoundMode(int state) {
            this.type = state;
        }
    }

    /**
     * Wi-Fi toggle states; the code from getState is what gets stored under "key_wifi_state" and
     * matched back in updateWifiState, with 401 (close) as the default when nothing is stored.
     */
    public static enum WifiState {
        close(401), open(402), connecting(403);

        int state;

        WifiState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Three brightness bands produced by resolveBrightVolumeState from slider progress; the band
     * chooses the brightness icon.
     */
    public static enum BrightVolumeState {
        mini(201), middle(202), high(203);

        int type;

        BrightVolumeState(int state) {
            this.type = state;
        }
    }

    private FrameLayout flightModeLayout;
    private FrameLayout wifiLayout;
    private FrameLayout bluetoothLayout;
    private FrameLayout situationLayout;
    private FrameLayout rotateLayout;
    private ImageView calculatorView;
    private ImageView sysView;
    private ImageView cameraView;
    private ImageView flashLightView;

    private ImageView flightIcon;
    private ImageView wifiIcon;
    private ImageView bluetoothIcon;
    private ImageView situationIcon;
    private ImageView rotateCloseIcon;
    private ImageView rotateOpenIcon;
    private ImageView brightDisplayIcon;
    private ImageView autoCheckIcon;
    private SeekBar brightnessSeekBar;
    private View brightAutoCheckLayout;

    /**
     * Defaults only hold until updateAllComponentStatus runs in init and overwrites them from the
     * system.
     */
    private BrightVolumeState brightVolumeState = BrightVolumeState.mini;
    private WifiState wifiState = WifiState.close;

    /**
     * Cached toggle states; the toggle methods flip them only when the matching PalletVolumeUtils
     * setter reports success, so a failed write leaves the cache unchanged.
     */
    private boolean flightMode;
    private boolean bluetoothOpen;
    private boolean rotateOpen;
    private SoundMode soundMode = SoundMode.sound;
    private boolean flashLightOpen;
    private boolean brightAuto;

    /**
     * Set false while the user drags the brightness slider and true again when the drag ends.
     */
    boolean seekBarIdle = true;

    /**
     * None of the constructors calls init; setup happens in onFinishInflate, so an instance built
     * in code without inflating its children keeps null view fields, which the null checks in the
     * update methods tolerate.
     */
    public PalletMainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PalletMainPage(Context context) {
        super(context);
    }

    public PalletMainPage(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: findViews must fill the fields before adjustMargins and the update methods
     * dereference them, and listeners are attached last so that state loading cannot trigger click
     * handling.
     */
    private void init() {
        findViews();
        adjustMargins();
        updateAllComponentStatus();
        setListeners();
    }

    /**
     * Each URI is watched with notifyForDescendants true; the brightness URIs all lead to
     * updateBrightness, rotation to an animated updateRotateState and airplane mode to
     * updateFlightMode.
     */
    private void registerObservers() {
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_auto_brightness_adj"), true, autoBrightnessAdjObserver);
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, brightnessModeObserver);
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("airplane_mode_on"), true,airplaneModeObserver);
    }

    /**
     * Every clickable child routes to the single onClick, which dispatches on view id, and the
     * slider reports to this class's SeekBar callbacks.
     */
    private void setListeners() {
        flashLightView.setOnClickListener(this);
        calculatorView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        sysView.setOnClickListener(this);
        flightModeLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        situationLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        brightAutoCheckLayout.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The casts assume the layout ids point at those widget types; a different widget under one of
     * these ids throws ClassCastException during inflation.
     */
    private void findViews() {
        flightModeLayout = (FrameLayout) findViewById(R.id.flightModeLayout);
        flightIcon = (ImageView) findViewById(R.id.flightIV);
        wifiLayout = (FrameLayout) findViewById(R.id.wifiLayout);
        wifiIcon = (ImageView) findViewById(R.id.wifiIV);
        bluetoothLayout = (FrameLayout) findViewById(R.id.blueToothLayout);
        bluetoothIcon = (ImageView) findViewById(R.id.blueToothIV);
        situationLayout = (FrameLayout) findViewById(R.id.situationLayout);
        situationIcon = (ImageView) findViewById(R.id.situationIV);
        rotateLayout = (FrameLayout) findViewById(R.id.rotateLayout);
        rotateOpenIcon = (ImageView) findViewById(R.id.rotateOpenIV);
        rotateCloseIcon = (ImageView) findViewById(R.id.rotateCloseIV);
        brightDisplayIcon = (ImageView) findViewById(R.id.brightDisplayIV);
        autoCheckIcon = (ImageView) findViewById(R.id.autoCheckIv);
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
        brightAutoCheckLayout = findViewById(R.id.brightAutoCheckLayout);

        calculatorView = (ImageView) findViewById(R.id.calculatorFL);
        cameraView = (ImageView) findViewById(R.id.cameraFL);
        sysView = (ImageView) findViewById(R.id.sysFL);
        flashLightView = (ImageView) findViewById(R.id.flashLightFL);

        ViewUtils.setupToggleLayout(flightModeLayout);
        ViewUtils.setupToggleLayout(wifiLayout);
        ViewUtils.setupToggleLayout(bluetoothLayout);
        ViewUtils.setupToggleLayout(situationLayout);
        ViewUtils.setupToggleLayout(rotateLayout);

        ViewUtils.setupShortcutIcon(calculatorView);
        ViewUtils.setupShortcutIcon(cameraView);
        ViewUtils.setupShortcutIcon(sysView);
        ViewUtils.setupShortcutIcon(flashLightView);
    }

    /**
     * Spreads the five top toggles and the four bottom shortcuts evenly across the screen width.
     * The casts expect each child's params to be LinearLayout.LayoutParams, so every one of these
     * views must sit directly in a LinearLayout.
     */
    private void adjustMargins() {
        int imgWH = getResources().getDimensionPixelSize(R.dimen.advanced_pallet_img_wh);
        int screenW = LauncherUtils.getScreenWidth(getContext());
        int margin = getResources().getDimensionPixelSize(R.dimen.advanced_pallet_margin_gap);

        int topMargin = getResources().getDimensionPixelSize(R.dimen.advanced_pallet_top_panel_margin);
        // Width left after the outer margins, the panel margins and five icons is split into four
        // gaps, set as right margins on the first four toggles; for example, screen 1080, margin
        // 20, top margin 30 and icon 150 give (1080 - 40 - 60 - 750) / 4 = 57.5, rounded to 58.
        int topPlaceMargin = Math.round((screenW - margin * 2 - topMargin * 2 - imgWH * 5) * 1F / 4);
        LayoutParams flightParams = (LayoutParams) flightModeLayout.getLayoutParams();
        LayoutParams wifiParams = (LayoutParams) wifiLayout.getLayoutParams();
        LayoutParams bluetoothParams = (LayoutParams) bluetoothLayout.getLayoutParams();
        LayoutParams situationParams = (LayoutParams) situationLayout.getLayoutParams();

        flightParams.rightMargin = topPlaceMargin;
        wifiParams.rightMargin = topPlaceMargin;
        bluetoothParams.rightMargin = topPlaceMargin;
        situationParams.rightMargin = topPlaceMargin;

        wifiLayout.setLayoutParams(wifiParams);
        bluetoothLayout.setLayoutParams(bluetoothParams);
        flightModeLayout.setLayoutParams(flightParams);
        situationLayout.setLayoutParams(situationParams);

        LayoutParams flashLightParams = (LayoutParams) flashLightView.getLayoutParams();
        LayoutParams cameraParams = (LayoutParams) cameraView.getLayoutParams();
        LayoutParams calculatorParams = (LayoutParams) calculatorView.getLayoutParams();
        LayoutParams sysParams = (LayoutParams) sysView.getLayoutParams();

        // Four icons leave five gaps: each shortcut gets a left margin and the last one also a
        // right margin; with screen 1080, margin 20 and icon 150 that is (1080 - 40 - 600) / 5 =
        // 88.
        int bottomPlaceMargin = Math.round((screenW - margin * 2 - imgWH * 4) * 1F / 5);

        flashLightParams.leftMargin = bottomPlaceMargin;
        calculatorParams.leftMargin = bottomPlaceMargin;
        cameraParams.leftMargin = bottomPlaceMargin;
        sysParams.leftMargin = bottomPlaceMargin;
        sysParams.rightMargin = bottomPlaceMargin;

        flashLightView.setLayoutParams(flashLightParams);
        cameraView.setLayoutParams(cameraParams);
        calculatorView.setLayoutParams(calculatorParams);
        sysView.setLayoutParams(sysParams);
    }

    private static final String TAG = PalletMainPage.class.getSimpleName();
    /**
     * new Handler() binds to the Looper of the thread creating this view, so onChange runs there
     * and can touch the views directly. All five observers are registered in onAttachedToWindow and
     * unregistered in onDetachedFromWindow.
     */
    private final ContentObserver brightnessObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateBrightness();
        }
    };

    /**
     * The brightness level, the auto-adjust value and the brightness mode each feed the slider, so
     * a change to any of the three reruns the same updateBrightness.
     */
    private final ContentObserver autoBrightnessAdjObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateBrightness();
        }
    };

    private final ContentObserver brightnessModeObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateBrightness();
        }
    };

    /**
     * Passes true so that a rotation change, including one made through toggleRotate, is shown
     * with the swap animation.
     */
    private final ContentObserver rotationObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateRotateState(true);
        }
    };

    /**
     * The icon is refreshed here rather than in toggleFlightMode, which only writes the setting.
     */
    private final ContentObserver airplaneModeObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateFlightMode();
        }
    };


    private void openCalculator() {
        PalletVolumeUtils.startCalculator(getContext());
    }

    private void openCamera() {
        PalletVolumeUtils.startCamera(getContext());
    }

    private void openSystemSettings() {
        PalletVolumeUtils.startSettings(getContext());
    }

    /**
     * PalletVolumeUtils returns the mode it switched to, so the icon is redrawn from that value
     * without reading the ringer again.
     */
    private void switchSoundMode() {
        soundMode = PalletVolumeUtils.switchSoundMode(getContext(), soundMode);
        updateSoundMode(false);
    }

    /**
     * Flips the cached flag and asks the Launcher activity for a permission with request code 10;
     * nothing is asked when the context is not a Launcher, and the icon is not redrawn here.
     */
    private void toggleFlashLight() {
        flashLightOpen = !flashLightOpen;
        if(getContext() != null && getContext() instanceof Launcher)
            PermissionHelper.request((Launcher)getContext(), 10);
    }

    /**
     * Each branch persists the new state immediately and starts two watchers on wifiHandler: an
     * immediate poll (4100) that keeps re-polling every 500 ms until the radio matches the state,
     * and a final check (4099) after 180000 ms, three minutes, that settles the state from the
     * real connection whatever happened. Nothing changes when setWifiEnabled reports failure.
     */
    private void toggleWifi() {
        // From close, enabling puts the toggle in connecting and starts the frame animation; the
        // poll switches to the open icon once a connection is seen.
        if (this.wifiState == WifiState.close) {
            if (PalletVolumeUtils.setWifiEnabled(getContext(), true)) {
                this.wifiState = WifiState.connecting;
                LauncherUtils.setIntPref(getContext(), "key_wifi_state", this.wifiState.getState());
                startWifiAnimation();
                this.wifiHandler.sendEmptyMessage(4100);
                this.wifiHandler.sendEmptyMessageDelayed(4099, 180000);
            }
        } else if (this.wifiState == WifiState.open) {
            if (PalletVolumeUtils.setWifiEnabled(getContext(), false)) {
                this.wifiState = WifiState.close;
                LauncherUtils.setIntPref(getContext(), "key_wifi_state", this.wifiState.getState());
                updateWifiIcon(false);
                this.wifiHandler.sendEmptyMessage(4100);
                this.wifiHandler.sendEmptyMessageDelayed(4099, 180000);
            }
        } else if (wifiState == WifiState.connecting) {
            if (PalletVolumeUtils.setWifiEnabled(getContext(), false)) {
                this.wifiState = WifiState.close;
                LauncherUtils.setIntPref(getContext(), "key_wifi_state", this.wifiState.getState());
                updateWifiIcon(false);
                this.wifiHandler.sendEmptyMessage(4100);
                this.wifiHandler.sendEmptyMessageDelayed(4099, 180000);
            }
        }
    }

    /**
     * Created on the constructing thread's Looper like the observers, so handleMessage can touch
     * wifiIcon directly. The three codes are 4098 for an external change, 4100 for the 500 ms poll
     * and 4099 for the three-minute final check.
     */
    private Handler wifiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // External change via notifyWifiChanged: cancels both timers and sets the state
                // straight from the current connection.
                case 4098:
                    removeMessages(4098);
                    if (wifiHandler.hasMessages(4099)) {
                        wifiHandler.removeMessages(4099);
                    }
                    if (wifiHandler.hasMessages(4100)) {
                        wifiHandler.removeMessages(4100);
                    }
                    boolean open = PalletVolumeUtils.isWifiConnected(getContext());
                    wifiState = open ? WifiState.open : WifiState.close;
                    LauncherUtils.setIntPref(getContext(), "key_wifi_state", wifiState.getState());
                    DebugLog.info(TAG, "-> BROADCAST_WIFI_CHANGE ,open =", open);
                    updateWifiIcon(open);
                    break;
                // Poll step: compares the stored state with the live connection and either settles
                // (clearing timers) or re-posts itself in 500 ms.
                case 4100:
                    removeMessages(4100);
                    open =PalletVolumeUtils.isWifiConnected(getContext());
                    DebugLog.info(TAG, "-> INTERVAL_WIFI_DELAY ,open =", open);
                    // The else if below belongs to this outer check, because the inner if (open)
                    // already has its own else.
                    if (wifiState == WifiState.open || wifiState == WifiState.connecting)
                        if (open) {
                            if (wifiHandler.hasMessages(4099)) {
                                wifiHandler.removeMessages(4099);
                                if (wifiHandler.hasMessages(4100)) {
                                    wifiHandler.removeMessages(4100);
                                }
                            }
                            DebugLog.info(TAG, "->wifi: connect-type-1.");
                            updateWifiIcon(true);
                        } else {
                            // Restarts the animation if something replaced the animated drawable
                            // while the toggle is still connecting.
                            if ((wifiState == WifiState.connecting)
                                    && wifiIcon != null
                                    && !(wifiIcon.getDrawable() instanceof AnimationDrawable)) {
                                startWifiAnimation();
                                DebugLog.info(TAG, "->wifi: connect-type-2-1.");
                            }
                            wifiHandler.sendEmptyMessageDelayed(4100, 500);
                            DebugLog.info(TAG, "->wifi: connect-type-2.");
                        }
                    else if (wifiState == WifiState.close) {
                        if (open) {
                            wifiHandler.sendEmptyMessageDelayed(4100, 500);
                            DebugLog.info(TAG, "->wifi: connect-type-3.");
                        } else {
                            // The final check is cancelled only when one is still queued, and any
                            // queued poll only along with it.
                            if (wifiHandler.hasMessages(4099)) {
                                wifiHandler.removeMessages(4099);
                                if (wifiHandler.hasMessages(4100)) {
                                    wifiHandler.removeMessages(4100);
                                }
                            }
                            updateWifiIcon(false);
                            DebugLog.info(TAG, "->wifi: connect-type-4.");
                        }
                    }
                    break;
                // Three minutes after a toggle, whatever the polls concluded, the state and icon
                // are taken from the real connection and persisted.
                case 4099:
                    removeMessages(4099);
                    if (wifiHandler.hasMessages(4100)) {
                        wifiHandler.removeMessages(4100);
                    }
                    open = PalletVolumeUtils.isWifiConnected(getContext());
                    wifiState = open ? WifiState.open : WifiState.close;
                    LauncherUtils.setIntPref(getContext(), "key_wifi_state", wifiState.getState());
                    DebugLog.info(TAG, "-> FINAL_DETECT_WIFI_DELAY ,open =", open);
                    updateWifiIcon(open);
                    break;
            }
        }
    };

    /**
     * Restores the Wi-Fi toggle when the panel is rebuilt: the persisted code tells whether a
     * connect was in progress, and the live radio decides whether that is still true.
     */
    private void updateWifiState() {
        boolean connected = PalletVolumeUtils.isWifiConnected(getContext());
        boolean open = PalletVolumeUtils.isWifiOn(getContext());
        // A stored code outside 401 to 403 matches no branch and leaves wifiState at its previous
        // value.
        int stat = LauncherUtils.getIntPref(getContext(), "key_wifi_state", 401);
        if (stat == WifiState.close.getState()) {
            wifiState = WifiState.close;
        } else if (stat == WifiState.open.getState()) {
            wifiState = WifiState.open;
        } else if (stat == WifiState.connecting.getState()) {
            wifiState = WifiState.connecting;
        }
        DebugLog.info(TAG, "->   wifiOpen =", connected,",enabled =", open, ",wifiState =",wifiState.getState());
        // Only a persisted connecting state with the radio on but no connection yet resumes the
        // animation; everything else snaps to the real connection.
        if (!connected && wifiState == WifiState.connecting && open) {
            startWifiAnimation();
            // Timers are re-armed only when already queued, so a fresh view with an empty handler
            // shows the animation but starts no polls; the final check restarts its full 180000
            // ms.
            if (wifiHandler.hasMessages(4100)) {
                wifiHandler.removeMessages(4100);
                wifiHandler.sendEmptyMessage(4100);
            }
            if (wifiHandler.hasMessages(4099)) {
                wifiHandler.removeMessages(4099);
                wifiHandler.sendEmptyMessageDelayed(4099, 180000);
            }
        } else {
            // Persisting here overwrites a stale connecting code, so a later rebuild does not
            // resume an animation.
            wifiState = connected ? WifiState.open : WifiState.close;
            LauncherUtils.setIntPref(getContext(), "key_wifi_state", this.wifiState.getState());
            updateWifiIcon(connected);
        }
    }

    /**
     * true shows the connected icon and false the off icon; setting a new resource also replaces
     * any running frame animation.
     */
    private void updateWifiIcon(boolean wifi) {
        if (wifiIcon != null) {
            wifiIcon.clearAnimation();
            wifiIcon.setImageResource(wifi ? R.drawable.ic_wifi_open_3 : R.drawable.ic_wifi_close);
        }
    }

    /**
     * Requires wifi_anim_open to inflate to an AnimationDrawable, or the cast throws;
     * setOneShot(false) makes it loop until the image is replaced.
     */
    private void startWifiAnimation() {
        if (wifiIcon != null) {
            wifiIcon.setImageResource(R.drawable.wifi_anim_open);
            AnimationDrawable aniDrawable = (AnimationDrawable) wifiIcon.getDrawable();
            aniDrawable.start();
            aniDrawable.setOneShot(false);
        }
    }

    /**
     * From Android M on, without the write-settings grant the airplane settings screen is opened
     * instead and the flag is left alone; the icon itself changes only through
     * airplaneModeObserver or updateFlightMode.
     */
    private void toggleFlightMode() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             boolean canWriteSystem = Settings.System.canWrite(getContext());
            if(!canWriteSystem) {
                PalletVolumeUtils.openAirplaneModeSettings(getContext());
            } else {
                if (PalletVolumeUtils.setAirplaneMode(getContext(), !flightMode)) {
                    flightMode = !flightMode;
                }
            }
        } else {
            if (PalletVolumeUtils.setAirplaneMode(getContext(), !flightMode)) {
                flightMode = !flightMode;
            }
        }
    }

    /**
     * The cached flag flips and the icon is redrawn without re-reading the adapter, so it trusts
     * the success result of toggleBluetooth.
     */
    private void toggleBluetooth() {
        if(PalletVolumeUtils.toggleBluetooth()) {
            bluetoothOpen = !bluetoothOpen;
            updateBluetoothState(false);
        }
    }

    /**
     * Stops the write-settings page from opening on every tap: set once the page has been shown,
     * cleared after any call that finds the grant, or by resetWriteSettingsPrompt.
     */
    boolean writeSettingsPrompted = false;
    // 返回值：true：已有写入系统设置权限，或者不需要
    // false：无写入系统设置权限，并且已引导用户授权；
    private boolean checkWriteSettingsPermission() {
        // 1 means writing is allowed, either because the grant exists or because the version is
        // below M; 0 means it is missing.
        int result = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWriteSystem = Settings.System.canWrite(getContext());
            if(!canWriteSystem) {
                result = 0;
            }
        }
        if(result == 0) {
            if(!writeSettingsPrompted) {
                PalletVolumeUtils.openWriteSettingsPage(getContext());
                writeSettingsPrompted = true;
            }
        }
        return result == 1;

    }

    /**
     * After the setting is written, the icons are changed by rotationObserver, which reruns
     * updateRotateState with animation.
     */
    private void toggleRotate() {
        if(checkWriteSettingsPermission()) {
            writeSettingsPrompted = false;
            if(PalletVolumeUtils.setAutoRotate(getContext(), !rotateOpen))
                rotateOpen = !rotateOpen;
        }
    }

    /**
     * The checkbox is redrawn even when setBrightnessAuto fails, so it then shows the unchanged
     * cached value.
     */
    private void toggleBrightAuto() {
        if(checkWriteSettingsPermission()) {
            writeSettingsPrompted = false;
            if (PalletVolumeUtils.setBrightnessAuto(this.getContext(), !brightAuto))
                brightAuto = !brightAuto;
            updateBrightAutoState();
        }
    }

    /**
     * In auto mode the slider is disabled with a grey thumb and the auto icon; in manual mode it
     * is enabled with a green thumb and the band icon from the last updateBrightness or
     * setBrightness.
     */
    private void updateBrightAutoState() {
        if (autoCheckIcon != null && brightnessSeekBar != null) {
            autoCheckIcon.setImageResource(brightAuto ? R.drawable.pallet_check_yes : R.drawable.pallet_check_no);
            if (brightDisplayIcon != null) {
                if (brightAuto) {
                    brightnessSeekBar.setEnabled(false);
                    brightDisplayIcon.setImageResource(R.drawable.ic_brightness_auto);
                    brightnessSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ball_gary,null));
                } else {
                    brightnessSeekBar.setEnabled(true);
                    brightnessSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_ball_green,null));
                    updateBrightnessIcon(brightVolumeState);
                }
            }
        }
    }

    /**
     * Every toggle is re-read from the system.
     */
    public void updateAllComponentStatus() {
        DebugLog.info(TAG, "->updateAllComponentStatus");
        // Wi-Fi goes first so that a connect started before the panel was rebuilt resumes;
        // rotation is passed false so loading does not play the swap animation.
        updateWifiState();
        updateBluetoothState(true);
        updateFlightMode();
        updateSoundMode(true);
        updateBrightness();
        updateRotateState(false);
        updateFlashLightState();
    }

    /**
     * true reads the adapter state; false only redraws from the cached flag, as toggleBluetooth
     * does after flipping it.
     */
    public void updateBluetoothState(boolean getState) {
        if(getState)
            bluetoothOpen = PalletVolumeUtils.isBluetoothEnabled();
        if (bluetoothIcon != null) {
            bluetoothIcon.setImageResource(bluetoothOpen ? R.drawable.ic_bluetooth_open : R.drawable.ic_bluetooth_close);
        }
    }

    /**
     * Swaps the two rotation icons: the outgoing icon turns by 46 degrees while visible, is then
     * reset to no rotation and hidden, and the incoming icon fades in from alpha 0 to 1. Which
     * icon goes out depends on rotateOpen, which must already hold the new state.
     */
    public void playRotateAnimation() {
        rotateCloseIcon.clearAnimation();
        rotateOpenIcon.clearAnimation();
        AnimatorSet set = new AnimatorSet();
        // A duration set on an AnimatorSet applies to every child animation when the set starts,
        // so all four animators run for 300 ms each.
        set.setDuration(300);
        ObjectAnimator  rotateCloseAnimator = ObjectAnimator.ofFloat(rotateCloseIcon,"rotation",0F,46F);
        ObjectAnimator  rotateCloseAnimator2 = ObjectAnimator.ofFloat(rotateCloseIcon,"rotation",0F,-46F);
        ObjectAnimator  rotateOpenAnimator = ObjectAnimator.ofFloat(rotateOpenIcon,"rotation",0F,46F);
        ObjectAnimator  rotateOpenAnimator2 = ObjectAnimator.ofFloat(rotateOpenIcon,"rotation",0F,-46F);
        ObjectAnimator  aCloseAnimator = ObjectAnimator.ofFloat(rotateCloseIcon,"alpha",0F,1F);
        ObjectAnimator  aOpenAnimator = ObjectAnimator.ofFloat(rotateOpenIcon,"alpha",0F,1F);
        rotateCloseAnimator.setDuration(500);
        rotateOpenAnimator2.setDuration(500);
        rotateOpenAnimator.setDuration(500);
        rotateCloseAnimator2.setDuration(500);
        aCloseAnimator.setDuration(1000);
        aOpenAnimator.setDuration(1000);
        // Rotation now off: the open icon turns counter-clockwise and disappears, then the closed
        // icon fades in.
        if(!rotateOpen) {
            set.playSequentially(rotateOpenAnimator2,aCloseAnimator);
            rotateOpenAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    rotateCloseIcon.setAlpha(0f);
                    rotateOpenIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rotateCloseIcon.setRotation(0);
                    rotateOpenIcon.setRotation(0);
                    rotateOpenIcon.setAlpha(0f);
                }
            });
            aCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rotateOpenIcon.setAlpha(0f);
                    rotateCloseIcon.setAlpha(1f);
                }
            });
            set.start();
        } else {
            // Rotation now on: the closed icon turns clockwise and disappears, then the open icon
            // fades in.
            set.playSequentially(rotateCloseAnimator,aOpenAnimator);
            rotateCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    rotateCloseIcon.setAlpha(1f);
                    rotateOpenIcon.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rotateCloseIcon.setRotation(0);
                    rotateOpenIcon.setRotation(0);
                    rotateCloseIcon.setAlpha(0f);
                }
            });
            aOpenAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rotateOpenIcon.setAlpha(1f);
                    rotateCloseIcon.setAlpha(0f);
                }
            });
            set.start();
        }
    }


    /**
     * Always re-reads the system setting; with anim false the icons are switched by alpha alone,
     * exactly one fully visible.
     */
    public void updateRotateState(boolean anim) {
        if (rotateOpenIcon == null || rotateCloseIcon == null) return;
        rotateOpen = PalletVolumeUtils.isScreenAutoRotate(getContext());
        if(anim) {
            playRotateAnimation();
        }else {
            rotateCloseIcon.setAlpha(rotateOpen ? 0F : 1F);
            rotateOpenIcon.setAlpha(rotateOpen ? 1F : 0F);
        }

    }



    /**
     * The flag is taken from PalletManager's isAvailable, not from the value toggleFlashLight
     * flipped.
     */
    public void updateFlashLightState() {
        if (flashLightView != null) {
            flashLightOpen = PalletManager.getInstance().isAvailable();
            flashLightView.setImageResource(flashLightOpen ? R.drawable.ic_flashlight_open : R.drawable.ic_flashlight_close);
        }
    }

    /**
     * true re-reads the ringer mode. switchSoundMode passes false because
     * PalletVolumeUtils.switchSoundMode has already returned the new mode.
     */
    public void updateSoundMode(boolean soundState) {
        if (situationIcon != null) {
            if(soundState)
                this.soundMode = PalletVolumeUtils.getSoundMode(getContext());
            if (soundMode == SoundMode.sound) {
                situationIcon.setImageResource(R.drawable.ic_sound);
            } else if (soundMode == SoundMode.mute) {
                situationIcon.setImageResource(R.drawable.ic_mute);
            } else if (soundMode == SoundMode.vibrate) {
                situationIcon.setImageResource(R.drawable.ic_vibration);
            }
            // Runs on every redraw of the situation icon, whether the mode was read from the
            // system or just switched.
            PalletVolumeUtils.refreshPalletBoxVolumes();
        }
    }

    /**
     * Replaces any queued external-change message with one to run next, so a burst of
     * notifications ends in a single resync.
     */
    public void notifyWifiChanged() {
        if (wifiHandler != null) {
            if (wifiHandler.hasMessages(4098))
                wifiHandler.removeMessages(4098);
            if (!wifiHandler.hasMessages(4098))
                wifiHandler.sendEmptyMessage(4098);
        }
    }

    /**
     * The local variable shadows the field and is copied into it so toggleFlightMode flips from
     * the real setting.
     */
    public void updateFlightMode() {
        boolean flightMode = PalletVolumeUtils.isAirplaneModeOn(getContext());
        this.flightMode = flightMode;
        if (flightIcon != null) {
            flightIcon.setImageResource(flightMode ? R.drawable.ic_flight_mode_open : R.drawable.ic_flight_mode_close);
        }
    }

    /**
     * Allows the write-settings page to open again on the next tap that needs it.
     */
    public void resetWriteSettingsPrompt() {
        this.writeSettingsPrompted = false;
    }

    /**
     * Maps the system brightness onto the 0 to 100 slider, derives the band, and redraws the icon
     * and auto state. setProgress here does not write brightness back because onProgressChanged
     * acts only on user changes.
     */
    public void updateBrightness() {
        DebugLog.info(TAG, "->updateBrightness.");
        if(brightnessSeekBar != null) {
            brightAuto = PalletVolumeUtils.isSystemBrightnessAuto(getContext());
            int progress = 0;
            if(brightAuto) {
                // In auto mode an adjustment of exactly 100 is handled by showing the raw screen
                // brightness rather than the adjustment value.
                if(PalletVolumeUtils.getAutoBrightnessAdj(getContext()) == 100F) {
                    progress = Math.round(PalletVolumeUtils.getSystemScreenBrightness(getContext()) * 100F / 255);
                    brightnessSeekBar.setProgress(progress);
                } else {
                    // The auto adjustment ranges from -1 to 1 and is mapped linearly onto 0 to
                    // 100: -1 gives 0, 0 gives 50 and 0.5 gives 75.
                    progress = Math.round(((PalletVolumeUtils.getAutoBrightnessAdj(getContext()) + 1) / 2 * 100));
                    brightnessSeekBar.setProgress(progress);
                }
            }else {
                // Manual brightness 0 to 255 is scaled to a percentage: 128 gives 12800 / 255 =
                // 50.2, rounded to 50.
                progress = Math.round(PalletVolumeUtils.getSystemScreenBrightness(getContext()) * 100F / 255);
                brightnessSeekBar.setProgress(progress);
            }

            brightVolumeState = resolveBrightVolumeState(progress, BrightVolumeState.mini);
            updateBrightnessIcon(brightVolumeState);
            updateBrightAutoState();
        }
    }

    /**
     * 0 or less is mini, 1 to 99 is middle and 100 or more is high; the branches cover every int,
     * so the passed default is always replaced.
     */
    private BrightVolumeState resolveBrightVolumeState(int progress, BrightVolumeState brightVolumeState) {
        if(progress <= 0) {
            brightVolumeState = BrightVolumeState.mini;
        } else if(progress < 100 ) {
            brightVolumeState = BrightVolumeState.middle;
        } else if(progress >= 100) {
            brightVolumeState = BrightVolumeState.high;
        }
        return brightVolumeState;
    }

    /**
     * Unknown ids fall through without action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flightModeLayout:
                toggleFlightMode();
                break;
            case R.id.wifiLayout:
                toggleWifi();
                break;
            case R.id.blueToothLayout:
                toggleBluetooth();
                break;
            case R.id.situationLayout:
                switchSoundMode();
                break;
            case R.id.rotateLayout:
                toggleRotate();
                break;
            case R.id.brightAutoCheckLayout:
                toggleBrightAuto();
                break;
            case R.id.flashLightFL:
                toggleFlashLight();
                break;
            case R.id.cameraFL:
                openCamera();
                break;
            case R.id.calculatorFL:
                openCalculator();
                break;
            case R.id.sysFL:
                openSystemSettings();
                break;
        }
    }

    /**
     * Observers are registered only while attached, matching the unregistering in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObservers();
    }

    @Override
    protected void onDetachedFromWindow() {
        DebugLog.info(TAG,"->onDetachedFromWindow");
        if(airplaneModeObserver != null)
            getContext().getContentResolver().unregisterContentObserver(airplaneModeObserver);
        if(brightnessObserver != null)
            getContext().getContentResolver().unregisterContentObserver(brightnessObserver);
        if(autoBrightnessAdjObserver != null)
            getContext().getContentResolver().unregisterContentObserver(autoBrightnessAdjObserver);
        if(brightnessModeObserver != null)
            getContext().getContentResolver().unregisterContentObserver(brightnessModeObserver);
        if(rotationObserver != null)
            getContext().getContentResolver().unregisterContentObserver(rotationObserver);
        // Dropping every queued message stops the 500 ms polls and the three-minute check from
        // running on a detached view.
        if(wifiHandler != null)
            wifiHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * The only call to init, so children exist before findViews runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * Only drags by the user write brightness; programmatic setProgress from updateBrightness is
     * ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar == brightnessSeekBar && fromUser) {
            setBrightness(progress);
        }
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(seekBar == brightnessSeekBar) {
            seekBarIdle = false;
        }
    }

    /**
     * Converts the slider value to a 0 to 1 fraction and writes it; true asks PalletVolumeUtils to
     * treat it as the auto adjustment. On a failed write updateBrightness re-reads the system so
     * the slider snaps back.
     */
    private void setBrightness(int progress) {
        BrightVolumeState destBrightState = resolveBrightVolumeState(progress, BrightVolumeState.mini);
        // Progress 50 becomes 0.5 and 100 becomes 1.0.
        float f = progress * 1F / 100;
        // The auto branch writes without checking the write-settings grant, relying on the
        // setter's result instead.
        if(brightAuto) {
            if(PalletVolumeUtils.setScreenBrightness(getContext(), f,true)) {
                brightVolumeState = destBrightState;
            }else
                updateBrightness();
        } else {
            // In manual mode a missing grant opens the settings page at most once and leaves
            // brightness and band unchanged.
            if(checkWriteSettingsPermission()) {
                writeSettingsPrompted = false;
                if(PalletVolumeUtils.setScreenBrightness(getContext(), f,false)) {
                    brightVolumeState = destBrightState;
                }else
                    updateBrightness();
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar == brightnessSeekBar) {
            seekBarIdle = true;
        }
    }

    /**
     * A band value outside the three constants leaves the icon as it is.
     */
    private void updateBrightnessIcon(BrightVolumeState state) {
        if (brightDisplayIcon != null) {
            if (state == BrightVolumeState.high) {
                brightDisplayIcon.setImageResource(R.drawable.ic_brightness_max);
            } else if (state == BrightVolumeState.middle) {
                brightDisplayIcon.setImageResource(R.drawable.ic_brightness_normal);
            } else if (state == BrightVolumeState.mini) {
                brightDisplayIcon.setImageResource(R.drawable.ic_brightness_mini);
            }
        }
    }
}
