/*
 * Shows DeskSettingFragment directly in the proxy layout, with the same toolbar colours and
 * navigation icon as AgentActivity's type-256 path.
 */
package com.evrarel.dolauncher.activity;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.fragment.DeskSettingFragment;
import com.evrarel.frame.ActionBarHost;

public class DeskSettingActivity extends ActionBarHost {


    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_proxy, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The toolbar may be null, so it is styled only when present.
        if(toolbar != null){
            toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hide_search_sp, null));
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.toolBar_custom_bg_color, null));
        }

        showFragment(DeskSettingFragment.newInstance());
    }
}
