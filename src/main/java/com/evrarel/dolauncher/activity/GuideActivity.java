/*
 * Hosts a guide-flow fragment chosen by a type code: 4098 opens ForgetPasswordFragment with a
 * visible transparent toolbar, and 4097 opens DesktopCloneFragment.saveEmail. Any other code
 * builds the class named by extra_transparent_fragment_classname, or finishes if that fails. On
 * destroy it checks the saved lock password and a pair of boolean preferences, then sends one of
 * two broadcasts to the launcher.
 */
package com.evrarel.dolauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.fragment.DesktopCloneFragment;
import com.evrarel.dolauncher.fragment.ForgetPasswordFragment;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;
import com.evrarel.lock.pattern.LockPatternUtils;

public class GuideActivity extends ActionBarHost {

    private int fragmentType = -1;

    /**
     * Only the type code is set, so the class-name fallback needs its extra added separately.
     */
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("extra_transparent_fragment", type);
        return intent;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayUtils.setTransparentStatusBar(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentType = getIntent().getIntExtra("extra_transparent_fragment", -1);
        String className = getIntent().getStringExtra("extra_transparent_fragment_classname");
        super.onCreate(savedInstanceState);

        // 4098: forgotten password page, shown with a visible toolbar
        if (fragmentType == 4098) {
            // From Lollipop on, the translation layout is pushed down by the status bar height, so
            // the visible toolbar is not drawn under the transparent status bar.
            if(toolbar != null){
                toolbar.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View view = findViewById(R.id.translation_layout);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = DisplayUtils.getStatusBarHeight(this);
                    view.setLayoutParams(params);
                }

                toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hide_search_sp, null));
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            }
        } else {
            // For every other type the toolbar is hidden but still styled.
            if(toolbar != null){
                toolbar.setVisibility(View.GONE);
                toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hide_search_sp, null));
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            }
        }
        View rootView = findViewById(R.id.rootView);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        final Bundle bundle = getIntent().getExtras();
        final BaseFragment fragment;
        switch (fragmentType){
            case 4098:
                fragment = ForgetPasswordFragment.newInstance();
                // Any failure here is swallowed and leaves the fragment null, so the activity
                // finishes: an unknown class, no public no-arg constructor, or a class that is not
                // a BaseFragment.
                break;
            case 4097:
                fragment = DesktopCloneFragment.saveEmail();
                break;
            default: {
                // Fall back to the fragment class named in the intent
                BaseFragment newFragment = null;
                try {
                    if (!TextUtils.isEmpty(className)) {
                        Class<BaseFragment> cls = (Class<BaseFragment>) Class.forName(className);
                        newFragment = cls.newInstance();
                    }
                }catch (Exception e){}
                fragment = newFragment;
                break;
            }
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 在此处监听返回键，并做相应操作；
            // Only the 4097 page reacts. If no lock password has been saved yet, the launcher is
            // told to exit the desktop, and the page finishes either way. The key is still passed
            // on to super afterwards.
            if (fragmentType == 4097) {
                if (TextUtils.isEmpty(LockPatternUtils.getPassword(this))) {
                    sendBroadcast(new Intent("com.evrarel.dolauncher.exit.desktop"));
                }

                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The set-default-home broadcast fires at most once. It needs the
        // show_set_default_home_first flag to be unset, a saved password and
        // default_home_has_appeared to be unset, and the flag is then set. If there is still no
        // password, the exit-desktop broadcast is sent instead.
        boolean show = LauncherUtils.getBooleanPref(this, "show_set_default_home_first");
        if(!show && !TextUtils.isEmpty(LockPatternUtils.getPassword(this)) && !LauncherUtils.getBooleanPref(GuideActivity.this, "default_home_has_appeared")){
            LauncherUtils.setBooleanPref(this, "show_set_default_home_first", true);
            sendBroadcast(new Intent("com.evrarel.dolauncher.set.default.home"));
        }else if (TextUtils.isEmpty(LockPatternUtils.getPassword(this))){
            sendBroadcast(new Intent("com.evrarel.dolauncher.exit.desktop"));
        }
        super.onDestroy();
    }
}
