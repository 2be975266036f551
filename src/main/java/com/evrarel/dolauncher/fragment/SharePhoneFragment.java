/*
 * Lets the user pick installed apps on a paged grid and send them to the launcher's desktop.
 * onCreate builds the views, clears the earlier selection and posts message 8192, which re-polls
 * every 200 ms until the launcher model has apps. Then 8193 loads, sorts and shows all apps in
 * appViewPager. filterApps matches titles on a ThreadPool thread and returns the result through
 * message 8194, which shows it in searchViewPager; only one of the two pagers is visible at a
 * time. Tapping the start button posts 8195, which finishes the activity and adds the selected
 * apps as launcher shortcuts.
 */
package com.evrarel.dolauncher.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.sharephone.SortPageAdapter;
import com.evrarel.dolauncher.shortcut.ShortcutHelper;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.LazyViewPager;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.MessageCallback;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 分享自己手机界面<br/>
 */
public class SharePhoneFragment extends BaseFragment implements SearchView.OnQueryTextListener, MessageCallback, Comparator{

    private LazyViewPager appViewPager;// 全部应用Viewpager
    private LazyViewPager searchViewPager;// 查找应用Viewpager
    private FrameLayout viewPagerFrame;
    private LinearLayout dotsLayout;// 显示点的Layout
    private ProgressBar progressBar;// 过渡动画

    private LinearLayout opScreenLayout;
    private RelativeLayout bottomLayout;
    private TextView startOpTextView;
    /**
     * Written by both showAppPage and showSearchPage just before setupDots reads it, so it
     * describes whichever pager was shown last.
     */
    private int pageCount;// 页数

    private SortPageAdapter appPageAdapter;// App展示的Adapter
    private SortPageAdapter searchPageAdapter;// 查找后的Adapter
    /**
     * Sorted full list from loadApps. filterApps reads it on a worker thread, and releasePages
     * swaps in a new empty list instead of clearing this one.
     */
    private ArrayList<AppInfoModel> allApps = new ArrayList<AppInfoModel>();

    /**
     * Guards launchSelectedApps against re-entry and is set back to false at the end of every
     * call.
     */
    private boolean isLaunching = false;

    /**
     * Same handling as the about screen: other keys and null payloads are ignored, and a kill
     * event finishes the activity.
     */
    private KeyValueCallback<BaseEvent> killListener = new KeyValueCallback<BaseEvent>() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void put(String key, BaseEvent value) {
            if (!"topic_kill_launcher".equals(key) || value == null || !"topic_kill_launcher".equals(key)) {
                return;
            }

            activity.finish();
        }
    };

    public static SharePhoneFragment newInstance() {
        return new SharePhoneFragment();
    }

    /**
     * The adapter is created once, over the list passed on the first call. Later calls only
     * refresh its pages, so the list they pass is not handed to the adapter.
     */
    private void showAppPage(ArrayList<AppInfoModel> appsToDisplay, int sendPosition) {
        if (appPageAdapter == null) {
            appPageAdapter = new SortPageAdapter(SortPageAdapter.PageSort.batch, appsToDisplay, activity);
            appViewPager.setAdapter(appPageAdapter);
        } else {
            appPageAdapter.refreshPages();
        }

        // One dot per page, computed as ceil(size / 25). For example, 51 apps give ceil(2.04) = 3
        // dots, and an empty list gives 0.
        pageCount = (int) Math.ceil(appsToDisplay.size() * 1.0 / 25.0);
        setupDots(appViewPager, sendPosition);
    }

    private void showSearchPage(ArrayList<AppInfoModel> appsToDisplay, boolean isEmptyKey, int sendPosition) {
        // A new adapter replaces the old one whenever isEmptyKey is true, which message 8194
        // always passes; otherwise the existing pages are only refreshed.
        if (searchPageAdapter == null || isEmptyKey) {
            searchPageAdapter = new SortPageAdapter(SortPageAdapter.PageSort.batch, appsToDisplay, activity);
            searchViewPager.setAdapter(searchPageAdapter);
        } else {
            searchPageAdapter.refreshPages();
        }

        pageCount = (int) Math.ceil(appsToDisplay.size() * 1.0 / 25.0);
        setupDots(searchViewPager, sendPosition);
    }

    private void loadApps() {
        // The list is sorted in place with this fragment as the Comparator, so compare and
        // compareApps decide the display order.
        ArrayList<AppInfoModel> appInfos = ShortcutHelper.loadAppModels(true);
        Collections.sort(appInfos, this);
        allApps = appInfos;
        showPage(allApps, false, false, 0);
    }

    /**
     * Called from onDestroy. Both adapters are released and nulled, so any later show would build
     * fresh ones.
     */
    private void releasePages() {
        if (searchPageAdapter != null) {
            searchPageAdapter.release();
            searchPageAdapter = null;
        }

        if (appPageAdapter != null) {
            appPageAdapter.release();
            appPageAdapter = null;
        }

        if (!LauncherUtils.isEmpty(allApps)) {
            allApps = new ArrayList<AppInfoModel>();
        }
    }

    /**
     * Reads the selection collected in ScreenLayoutHelper, which onCreate cleared. With nothing
     * selected, it shows a toast and returns. Otherwise, when the application holds a launcher, it
     * finishes the activity, shows the workspace and adds the apps as shortcuts. Without a
     * launcher, nothing further happens.
     */
    private void launchSelectedApps() {
        if (!isLaunching) {
            isLaunching = true;

            ArrayList<AppInfoModel> appInfos = ScreenLayoutHelper.getInstance().getAppInfos();
            if (LauncherUtils.isEmpty(appInfos)) {
                LauncherUtils.showToast(activity, R.string.need_to_select_app);
                isLaunching = false;
                return;
            }

            LauncherApplication app = LauncherApplication.getInstance();
            if(app != null && app.getLauncher() != null) {
                Launcher launcher = app.getLauncher();
                activity.finish();
                launcher.showWorkspace(false);
                ShortcutHelper.addAppShortcuts(launcher, appInfos);
            }
        }

        isLaunching = false;
    }

    /**
     * Allowed apps sort before disallowed ones, because the arguments are swapped for a descending
     * Boolean order. Ties are broken by pinyin title ignoring case when both apps have one, then
     * by title ignoring case, so an app with an empty title, which has no pinyin title, sorts first.
     */
    public int compareApps(AppInfoModel app1, AppInfoModel app2) {
        int r = new Boolean(app2.isAllowed()).compareTo(new Boolean(app1.isAllowed()));
        if (r == 0) {
            if (!TextUtils.isEmpty(app1.getPyTitle()) && !TextUtils.isEmpty(app2.getPyTitle())) {
                r = app1.getPyTitle().compareToIgnoreCase(app2.getPyTitle());
            }

            if (r == 0) {
                r = String.valueOf(app1.title).compareToIgnoreCase(String.valueOf(app2.title));
            }

        }

        return r;
    }

    @Override
    public void onMessage(int msgId, Message msg) {
        switch (msgId) {
            case 8192:
                // Drops any other queued 8192, so at most one poll is pending.
                handler.removeMessages(8192);
                Launcher launcher = LauncherApplication.getInstance().getLauncher();
                // Waits until the launcher exists and its model lists apps, retrying every 200 ms
                // for as long as either is missing.
                if (launcher == null || LauncherUtils.isEmpty(launcher.getModel().getAllApps())) {
                    sendEmptyDelayed(8192, 200L);
                    return;
                }

                // Loading is handed to 8193 through the queue rather than run inline here.
                sendEmptyMessage(8193);
                break;

            case 8193:
                handler.removeMessages(8193);
                loadApps();
                break;

            case 8194:
                handler.removeMessages(8194);
                // msg.obj holds the list built in filterApps. It is shown in the search pager from
                // page 0 with a fresh adapter.
                ArrayList<AppInfoModel> appsToDisplay = (ArrayList<AppInfoModel>) msg.obj;
                showPage(appsToDisplay, true, true, 0);
                break;

            case 8195:
                handler.removeMessages(8195);
                launchSelectedApps();
                break;
        }
    }

    /**
     * Inflates one dot per page and marks the dot at sendPosition as selected. It replaces any
     * earlier page listeners on the pager, so only this pager's listener moves the selection. It
     * also hides the progress bar that onCreate made visible.
     */
    public void setupDots(ViewPager sendViewPager, int sendPosition) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View view = View.inflate(activity, R.layout.ui_dot, null);
            dotsLayout.addView(view);
        }

        // getChildAt returns null for an index out of range, for example position 0 with zero
        // pages, and then no dot is marked.
        View view = dotsLayout.getChildAt(sendPosition);
        if(view != null){
            View dotView = view.findViewById(R.id.v_dot);
            dotView.setBackgroundResource(R.drawable.dot_selected);
        }
        sendViewPager.clearOnPageChangeListeners();
        sendViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int childCount = dotsLayout.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        if (position == i) {
                            View v = dotsLayout.getChildAt(i);
                            View dotView = v.findViewById(R.id.v_dot);
                            dotView.setBackgroundResource(R.drawable.dot_selected);
                        } else {
                            View v = dotsLayout.getChildAt(i);
                            View dotView = v.findViewById(R.id.v_dot);
                            dotView.setBackgroundResource(R.drawable.dot_normal);
                        }
                    }
                }
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String keyword) {
        return false;
    }

    /**
     * Matching is a case-insensitive substring test on each title, run off the main thread. A null
     * or empty keyword copies all apps. The result reaches the views only through message 8194.
     */
    public void filterApps(final String keyword){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling on both pagers is stopped before their content changes; the call
            // needs API 21, hence the version check.
            appViewPager.stopNestedScroll();
            searchViewPager.stopNestedScroll();
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppInfoModel> appsToDisplay = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    if (!LauncherUtils.isEmpty(allApps)) {
                        for (AppInfoModel info : allApps) {
                            String title = String.valueOf(info.title);
                            if (!TextUtils.isEmpty(title)) {
                                // Both sides are upper-cased with the default locale. For example,
                                // keyword "cam" matches the title "Camera".
                                if (title.toUpperCase().contains(keyword.toUpperCase())) {
                                    appsToDisplay.add(info);
                                }
                            }
                        }
                    }
                } else {
                    if (!LauncherUtils.isEmpty(allApps)) {
                        appsToDisplay.addAll(allApps);
                    }
                }

                sendMessage(8194, handler.obtainMessage(8194, appsToDisplay));
            }
        });
    }

    /**
     * Makes exactly one of the two pagers visible and fills it; isEmptyKey matters only for the
     * search pager.
     */
    public void showPage(ArrayList<AppInfoModel> appsToDisplay, boolean isSearch, boolean isEmptyKey, int sendPosition) {
        if (isSearch) {
            searchViewPager.setVisibility(View.VISIBLE);
            appViewPager.setVisibility(View.GONE);
            showSearchPage(appsToDisplay, isEmptyKey, sendPosition);
        } else {
            searchViewPager.setVisibility(View.GONE);
            appViewPager.setVisibility(View.VISIBLE);
            showAppPage(appsToDisplay, sendPosition);
        }
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    /**
     * Raw Comparator bridge used by Collections.sort. It casts both arguments to AppInfoModel, so
     * any other element type throws ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        AppInfoModel entry1 = (AppInfoModel) o1;
        AppInfoModel entry2 = (AppInfoModel) o2;
        return this.compareApps(entry1, entry2);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Posts 8195 only when none is already queued, so quick repeated taps queue a single
        // launch.
        if(v == startOpTextView && !handler.hasMessages(8195)){
            handler.sendEmptyMessage(8195);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(activity, R.layout.fragment_share_phone, null);

        viewPagerFrame = (FrameLayout) contentView.findViewById(R.id.viewPagerFrameLayout);
        appViewPager = (LazyViewPager) contentView.findViewById(R.id.viewPager);
        searchViewPager = (LazyViewPager) contentView.findViewById(R.id.searchViewPager);
        dotsLayout = (LinearLayout) contentView.findViewById(R.id.ll_dot);
        progressBar = (ProgressBar) contentView.findViewById(R.id.share_phone_pb);

        opScreenLayout = (LinearLayout) contentView.findViewById(R.id.opScreenModLayout);
        bottomLayout = (RelativeLayout) contentView.findViewById(R.id.bottomLayout);
        startOpTextView = (TextView) contentView.findViewById(R.id.startOpTV);
        startOpTextView.setText(R.string.send_to_desktop);

        // The bottom bar is made taller by this inset plus a fixed margin, and the pager frame
        // gets the same height as its bottom margin, so the pages end above the bar.
        int navBarHeight = DisplayUtils.getBottomInset(activity);

        int bottomHeight = navBarHeight + getResources().getDimensionPixelSize(R.dimen.private_icon_bottom_margin);
        FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.height = bottomHeight;
        bottomLayout.setLayoutParams(bottomLayoutParams);

        FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) viewPagerFrame.getLayoutParams();
        viewPagerParams.bottomMargin = bottomHeight;
        viewPagerFrame.setLayoutParams(viewPagerParams);

        // Above a 10 px inset, the button row is lifted by the inset plus 2 dp and aligned to the
        // bottom. Otherwise it gets a fixed 14 dp bottom margin.
        if (navBarHeight > 10) {
            RelativeLayout.LayoutParams opScreenLayoutParams = (RelativeLayout.LayoutParams) opScreenLayout.getLayoutParams();
            opScreenLayoutParams.bottomMargin = navBarHeight + DisplayUtils.dpToPx(activity, 2.0F);
            opScreenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            opScreenLayout.setLayoutParams(opScreenLayoutParams);
        } else {
            RelativeLayout.LayoutParams opScreenLayoutParams = (RelativeLayout.LayoutParams) opScreenLayout.getLayoutParams();
            opScreenLayoutParams.bottomMargin = DisplayUtils.dpToPx(activity, 14.0F);
            opScreenLayout.setLayoutParams(opScreenLayoutParams);
        }

        LollipopDrawablesCompat.setBackground(startOpTextView, R.drawable.ripple_background_op, null);
        startOpTextView.setOnClickListener(this);

        // Clears the selection held by the ScreenLayoutHelper singleton, so apps picked in an
        // earlier session are not sent.
        ScreenLayoutHelper.getInstance().clearAppInfos();

        // Starts the load poll; the progress bar then stays visible until setupDots hides it.
        sendEmptyDelayed(8192, 200L);
        progressBar.setVisibility(View.VISIBLE);
        NotificationCenter.getInstance().register("topic_kill_launcher", killListener);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before the pages are released and before super.onDestroy runs.
        NotificationCenter.getInstance().unregister("topic_kill_launcher", killListener);

        releasePages();
        super.onDestroy();
    }
}
