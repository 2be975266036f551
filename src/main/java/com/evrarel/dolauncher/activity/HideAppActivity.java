/*
 * Full-screen host for HideAppSortFragment behind an optional pattern lock. The layout has a lock
 * panel (leftLockLayout with a LockPatternProxy board) and a content panel (translation_layout),
 * and setLocked shows one and hides the other. A successful unlock resets the board, fades the
 * content in and broadcasts a roll-back request to the launcher. The custom action bar switches
 * between a title and a search field, and in search mode each edit goes to the fragment's
 * searchApps. The forgotten-password menu item opens GuideActivity with type 4098.
 */
package com.evrarel.dolauncher.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.fragment.HideAppSortFragment;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;
import com.evrarel.lock.pattern.LockPatternProxy;

public class HideAppActivity extends ActionBarHost implements TextWatcher, View.OnClickListener, LockPatternProxy.ResultCallback {

    private ImageView backIcon;

    private ImageView searchIcon;

    private TextView tipText;
    private EditText searchInput;
    private RelativeLayout actionBarLayout;
    private LinearLayout searchEditLayout;

    /**
     * Lock panel; shown only while locked.
     */
    private View leftLockLayout;
    /**
     * Content panel; shown only while unlocked, and faded in after an unlock.
     */
    private View translationLayout;
    private LockPatternProxy lockPattern;

    public boolean searchMode = false;

    /**
     * Mirrors which panel is visible; set through setLocked or onUnlockSuccess.
     */
    private boolean locked = false;

    private void showHideAppFragment() {
        BaseFragment fragment = HideAppSortFragment.newInstance();
        fragment.setArguments(new Bundle());
        showFragment(fragment);
    }

    /**
     * Back from the custom icon first leaves search mode, and only a press outside search mode
     * finishes.
     */
    private void handleBack() {
        if (searchMode) {
            setSearchMode(false);
        } else {
            finish();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_hide_app, null);
    }

    @Override
    public void onMenuItemClick(int id) {
        switch (id){
            case R.id.lock_board_menus_forget_passwd: {
                // 4098: forgotten password page
                Intent intent = GuideActivity.newIntent(this, 4098);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Entering search mode clears and focuses the field, then removes the watcher before re-adding
     * it, so repeated calls never register this activity twice. Leaving clears the field while the
     * watcher is still attached, so HideAppSortFragment receives searchApps with an empty string.
     */
    public void setSearchMode(boolean mode) {
        searchMode = mode;
        if (mode) {
            tipText.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            searchEditLayout.setVisibility(View.VISIBLE);
            searchInput.setText("");
            searchInput.requestFocus();
            searchInput.removeTextChangedListener(this);
            searchInput.addTextChangedListener(this);
            searchIcon.setOnClickListener(null);
            LauncherUtils.showSoftInput(this, searchInput);
        } else {
            tipText.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
            searchEditLayout.setVisibility(View.GONE);
            searchInput.setText("");
            searchInput.clearFocus();
            searchIcon.setOnClickListener(this);
            LauncherUtils.hideSoftInput(this, searchInput);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits are forwarded only when the current fragment is a HideAppSortFragment.
        if (getCurrentFragment() != null && getCurrentFragment() instanceof HideAppSortFragment) {
            ((HideAppSortFragment) getCurrentFragment()).searchApps(String.valueOf(s.toString()));
        }
    }

    @Override
    public void onUnlockSuccess() {
        // The pattern board is reset first, so it is blank if the lock is shown again later.
        lockPattern.setupPatternBoard();
        locked = false;
        leftLockLayout.setVisibility(View.GONE);
        translationLayout.setVisibility(View.VISIBLE);
        // Fades the content panel from alpha 0 to 1 over 1000 ms. The update listener also applies
        // each value and keeps the panel on a hardware layer while the fade runs.
        final ValueAnimator animAlphaTranslationIn = ObjectAnimator.ofFloat(translationLayout, "alpha", 0.0f, 1.0f);
        animAlphaTranslationIn.setDuration(1000);
        animAlphaTranslationIn.start();
        animAlphaTranslationIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAlpha = (Float) animation.getAnimatedValue();
                translationLayout.setAlpha(curAlpha);
                DisplayUtils.setHardwareLayer(translationLayout, true);
            }
        });
        sendBroadcast(new Intent("com.evrarel.dolauncher.roll.back.leftScreen"));
    }

    @Override
    public void onUnlockFailure() {

    }

    /**
     * Keeps the two panels mutually exclusive: locked shows only the lock panel, unlocked shows
     * only the content.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (this.locked) {
            leftLockLayout.setVisibility(View.VISIBLE);
            translationLayout.setVisibility(View.GONE);
        } else {
            leftLockLayout.setVisibility(View.GONE);
            translationLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The arguments are ignored, so every transition uses the custom dialog appear and
        // disappear animations.
        super.overridePendingTransition(R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From Lollipop on, the window draws both system bars with colour 0, fully transparent,
        // over full-screen content.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchIcon) {
            setSearchMode(true);
        } else if (v == backIcon) {
            handleBack();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets any content.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);;
        super.onCreate(savedInstanceState);

        View rootView = findViewById(R.id.rootView);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        backIcon = (ImageView) rootView.findViewById(R.id.hideBackIcon);
        searchIcon = (ImageView) rootView.findViewById(R.id.hideSearchIcon);
        tipText = (TextView) rootView.findViewById(R.id.hideTipTV);
        searchInput = (EditText) rootView.findViewById(R.id.searchInput);
        searchEditLayout = (LinearLayout) rootView.findViewById(R.id.searchEditLayout);
        actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.customActionBarLayout);
        leftLockLayout = rootView.findViewById(R.id.leftLockLayout);
        translationLayout = rootView.findViewById(R.id.translation_layout);
        lockPattern = (LockPatternProxy) rootView.findViewById(R.id.lock);

        // 设置actionbar margin 高度
        final View margin = rootView.findViewById(R.id.domo_activity_actionbar_margin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) margin.getLayoutParams();
        // The spacer height is the default action bar height plus the status bar height, so
        // content clears both.
        params.height = getResources().getDimensionPixelSize(android.support.design.R.dimen.abc_action_bar_default_height_material) + DisplayUtils.getStatusBarHeight(this);
        margin.setLayoutParams(params);

        FrameLayout lockAppInfo = (FrameLayout) rootView.findViewById(R.id.lock_board_appinfo);
        // Adds the app icon to the lock board's info area at 52dp square, centred horizontally and
        // 85dp from the top.
        ImageView logoIV = new ImageView(this);
        logoIV.setImageResource(R.drawable.ic_app);
        int logoSize = DisplayUtils.dpToPx(this, 52);
        FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(logoSize, logoSize);
        logoParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        logoParam.topMargin = DisplayUtils.dpToPx(this, 85);
        lockAppInfo.addView(logoIV, logoParam);

        int paddingTop = DisplayUtils.dpToPx(this, 20);
        int paddingDown = DisplayUtils.dpToPx(this, 10);
        // setPaddingRelative exists only from API 17, so older devices get plain padding (20dp
        // top, 10dp bottom).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            lockPattern.setPaddingRelative(0, paddingTop, 0, paddingDown);
        }else{
            lockPattern.setPadding(0, paddingTop, 0, paddingDown);
        }
        lockPattern.setBackgroundResource(R.color.transparent);
        lockPattern.setResultCallback(this);

        // The activity opens unlocked; the lock panel appears only if setLocked(true) is called
        // later.
        setLocked(false);

        RelativeLayout.LayoutParams actionContainLayParams = (RelativeLayout.LayoutParams) actionBarLayout.getLayoutParams();
        actionContainLayParams.leftMargin = DisplayUtils.dpToPx(this, 24);
        actionContainLayParams.rightMargin = DisplayUtils.dpToPx(this, 24);
        actionContainLayParams.topMargin = DisplayUtils.getStatusBarHeight(this);
        actionBarLayout.setLayoutParams(actionContainLayParams);

        backIcon.setOnClickListener(this);
        setupActionBar();

        setSearchMode(false);
        showHideAppFragment();

    }
}
