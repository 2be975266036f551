/*
 * Hosts one fragment chosen by the starting intent. newIntent stores a type code, and onCreate
 * maps 256, 257 and 258 to DeskSettingFragment, AboutFragment and BlankFragment. Any other code
 * falls back to instantiating the class named by the extra_fragment_classname string. All intent
 * extras become the fragment's arguments, and if no fragment can be built the activity finishes at
 * once.
 */
package com.evrarel.dolauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.clone.CloneManager;
import com.evrarel.dolauncher.fragment.AboutFragment;
import com.evrarel.dolauncher.fragment.BlankFragment;
import com.evrarel.dolauncher.fragment.DeskSettingFragment;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;

public class AgentActivity extends ActionBarHost {

    private int fragmentType = -1;

    /**
     * Only the type code is stored here, so the class-name fallback also needs
     * extra_fragment_classname and a type outside 256–258, such as the default -1.
     */
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, AgentActivity.class);
        intent.putExtra("extra_fragment", type);
        return intent;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_proxy, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested and both extras are read before super.onCreate, because
        // Android rejects feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentType = getIntent().getIntExtra("extra_fragment", -1);
        String className = getIntent().getStringExtra("extra_fragment_classname");
        super.onCreate(savedInstanceState);

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CloneManager.getInstance().fetchCloneSources(AgentActivity.this);
            }
        });

        if(toolbar != null){
            toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hide_search_sp, null));
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.toolBar_custom_bg_color, null));
        }

        final Bundle bundle = getIntent().getExtras();
        final BaseFragment fragment;
        switch (fragmentType){
            case 256:
                fragment = DeskSettingFragment.newInstance();
                break;
            case 257:
                fragment = AboutFragment.newInstance();
                break;
            case 258:
                fragment = BlankFragment.newInstance();
                break;
            default: {
                // Fall back to the fragment class named in the intent
                BaseFragment newFragment = null;
                try {
                    if (!TextUtils.isEmpty(className)) {
                        // A failure here is swallowed and leaves the fragment null: an unknown
                        // class, no public no-arg constructor, or a class that is not a
                        // BaseFragment (the cast is checked on assignment).
                        Class<BaseFragment> cls = (Class<BaseFragment>) Class.forName(className);
                        newFragment = cls.newInstance();
                    }
                }catch (Exception e){}
                fragment = newFragment;
                break;
            }
        }

        if (fragment != null) {
            // The whole extras bundle, including the type code and class name, becomes the
            // fragment's arguments.
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            finish();
        }
    }
}
