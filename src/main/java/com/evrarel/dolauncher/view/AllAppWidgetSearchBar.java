/*
 * A two-tab header that switches the all-apps screen between apps and widgets through the
 * AllAppsNavigator singleton. onFinishInflate finds the tab views, syncs the indicator with the
 * navigator's current state, and becomes the tabs' click listener. A tab click animates the
 * indicator and asks the navigator to switch only when that tab is not already showing.
 * getContext() must be a Launcher, because the switch casts it.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsNavigator;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.frame.util.DebugLog;

public class AllAppWidgetSearchBar extends LinearLayout implements View.OnClickListener{

    public AllAppWidgetSearchBar(Context context) {
        this(context, null);
    }

    public AllAppWidgetSearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppWidgetSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView navigationIndicator;
    private View appIdentifyLayout;
    private View widgetIdentifyLayout;
    private View allAppsMoreLayout;

    private void showWidgets() {
        if(AllAppsNavigator.getInstance().isShowingAllApps()) {
            animateTabSwitch(false);
            Launcher launcher = (Launcher) getContext();
            if (launcher.getAppsView() != null) {
                AllAppsNavigator.getInstance().switchToWidgets(launcher.getAppsView());
            }
        }
    }

    private void showAppsTab() {
        if(!AllAppsNavigator.getInstance().isShowingAllApps()) {
            animateTabSwitch(true);
            Launcher launcher = (Launcher) getContext();
            if (launcher.getAppsView() != null) {
                AllAppsNavigator.getInstance().switchToAllApps(launcher.getAppsView());
            }
        }
    }

    /**
     * true sets the widget tab to GONE and false to VISIBLE; calls made before inflation do
     * nothing.
     */
    public void setWidgetLayoutHidden(boolean visible) {
        if(widgetIdentifyLayout != null) {
            widgetIdentifyLayout.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    public void updateTabSwitch(boolean showAllApps) {
        DebugLog.info("tabSwitch", "updateTabSwitch =", showAllApps);
        int navigationIndicatorWidth = navigationIndicator.getWidth();
        // The indicator offset is 0 for apps and one indicator width for widgets.
        navigationIndicator.setTranslationX(showAllApps ? 0 : navigationIndicatorWidth);

        boolean bShareOpen = SharePhoneHelper.isSharePhoneOpen(getContext());
        // The condition reduces to !bShareOpen && showAllApps, so allAppsMoreLayout shows only on
        // the apps tab while share-phone mode is off.
        allAppsMoreLayout.setVisibility(!bShareOpen && (bShareOpen || showAllApps) ? VISIBLE : GONE);
    }

    public void animateTabSwitch(boolean showAllApps) {

        int navigationIndicatorWidth = navigationIndicator.getWidth();

        if(showAllApps) {
        // The 200 ms ViewPropertyAnimator starts by itself; no start() call is needed.
        navigationIndicator.animate().translationX(0).setDuration(200).setInterpolator(new LinearInterpolator());
        } else {
        navigationIndicator.animate().translationX(navigationIndicatorWidth).setDuration(200).setInterpolator(new LinearInterpolator());
        }

        boolean bShareOpen = SharePhoneHelper.isSharePhoneOpen(getContext());
        allAppsMoreLayout.setVisibility(!bShareOpen && (bShareOpen || showAllApps) ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if(v == appIdentifyLayout) {
            showAppsTab();
        } else if(v == widgetIdentifyLayout) {
            showWidgets();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        navigationIndicator = (ImageView) findViewById(R.id.navigation_indicator);

        appIdentifyLayout = findViewById(R.id.appIdentifyLayout);
        widgetIdentifyLayout = findViewById(R.id.widgetIdentifyLayout);
        allAppsMoreLayout = findViewById(R.id.allAppsMoreLayout);

        // Must follow the lookups above, since it reads navigationIndicator and allAppsMoreLayout.
        updateTabSwitch(AllAppsNavigator.getInstance().isShowingAllApps());

        appIdentifyLayout.setOnClickListener(this);
        widgetIdentifyLayout.setOnClickListener(this);
    }
}
