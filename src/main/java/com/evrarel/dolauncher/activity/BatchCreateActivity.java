/*
 * Full-screen host for SharePhoneFragment with a custom action bar that switches between a title
 * and a search field. In search mode every edit in the field is passed to the fragment's
 * filterApps, and leaving search mode clears the field and hides the keyboard. Its insets, margins
 * and transparent system bars are set up by hand because content is laid out under the status and
 * navigation bars.
 */
package com.evrarel.dolauncher.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.fragment.SharePhoneFragment;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;

public class BatchCreateActivity extends ActionBarHost implements TextWatcher, View.OnClickListener {

    private ImageView backIcon;
    private ImageView searchIcon;

    private TextView tipText;
    private EditText searchInput;
    private RelativeLayout actionBarLayout;
    private LinearLayout searchEditLayout;

    /**
     * Public so other code can read whether the search field is showing; setSearchMode keeps it in
     * step with the views.
     */
    public boolean searchMode = false;

    private void setTitleText() {
        tipText.setText(R.string.batch_create_icons);
    }

    private void showBatchFragment() {
        BaseFragment fragment = SharePhoneFragment.newInstance();
        fragment.setArguments(new Bundle());
        showFragment(fragment);
    }

    /**
     * Back from the custom icon is two-step: the first press leaves search mode, and only a press
     * outside search mode finishes the activity.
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


    /**
     * Toggles the title/search-icon pair against the search edit layout. When entering, the field
     * is cleared before the watcher is attached, and when leaving, the watcher is removed before
     * clearing, so neither reset triggers filterApps. The search icon only listens for clicks
     * while search mode is off.
     */
    public void setSearchMode(boolean mode) {
        searchMode = mode;
        if (mode) {
            tipText.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            searchEditLayout.setVisibility(View.VISIBLE);
            searchInput.setText("");
            searchInput.requestFocus();
            searchInput.addTextChangedListener(this);
            searchIcon.setOnClickListener(null);
            LauncherUtils.showSoftInput(this, searchInput);
        } else {
            tipText.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
            searchEditLayout.setVisibility(View.GONE);
            searchInput.removeTextChangedListener(this);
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
        // Text is forwarded only when the shown fragment is a SharePhoneFragment; otherwise the
        // edit is ignored.
        if (getCurrentFragment() != null && getCurrentFragment() instanceof SharePhoneFragment) {
            ((SharePhoneFragment) getCurrentFragment()).filterApps(String.valueOf(s.toString()));
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both arguments are ignored, so every transition for this activity uses the custom dialog
        // appear and disappear animations.
        super.overridePendingTransition(R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From Lollipop on, the status and navigation bars are drawn by the window with colour 0,
        // fully transparent, over content laid out full screen.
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
        // Features are requested before super.onCreate, which must come before any content is set.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);;
        super.onCreate(savedInstanceState);

        View rootView = findViewById(R.id.rootView);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // This shared layout is shown with its lock panel hidden and the translation layout
        // visible, because this screen has no lock.
        rootView.findViewById(R.id.translation_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.leftLockLayout).setVisibility(View.GONE);
        backIcon = (ImageView) rootView.findViewById(R.id.hideBackIcon);
        searchIcon = (ImageView) rootView.findViewById(R.id.hideSearchIcon);
        tipText = (TextView) rootView.findViewById(R.id.hideTipTV);
        searchInput = (EditText) rootView.findViewById(R.id.searchInput);
        searchEditLayout = (LinearLayout) rootView.findViewById(R.id.searchEditLayout);
        actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.customActionBarLayout);

        // 设置actionbar margin 高度
        final View margin = rootView.findViewById(R.id.domo_activity_actionbar_margin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) margin.getLayoutParams();
        // The spacer covers both the standard action bar height and the status bar, so content
        // starts below the custom action bar drawn under the status bar.
        params.height = getResources().getDimensionPixelSize(android.support.design.R.dimen.abc_action_bar_default_height_material) + DisplayUtils.getStatusBarHeight(this);
        margin.setLayoutParams(params);

        RelativeLayout.LayoutParams actionContainLayParams = (RelativeLayout.LayoutParams) actionBarLayout.getLayoutParams();
        actionContainLayParams.leftMargin = DisplayUtils.dpToPx(this, 24);
        actionContainLayParams.rightMargin = DisplayUtils.dpToPx(this, 24);
        // The action bar gets 24dp side margins and is pushed down by the status bar height, since
        // the window draws behind the status bar.
        actionContainLayParams.topMargin = DisplayUtils.getStatusBarHeight(this);
        actionBarLayout.setLayoutParams(actionContainLayParams);

        backIcon.setOnClickListener(this);
        setupActionBar();

        setTitleText();
        // This call also attaches the search icon's click listener, so it must follow the view
        // lookups.
        setSearchMode(false);
        showBatchFragment();

    }
}
