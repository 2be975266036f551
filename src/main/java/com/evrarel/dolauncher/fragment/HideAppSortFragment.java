/*
 * Lets the user pick apps to hide from a sorted, paged grid, then applies the choice. onCreate
 * builds the layout, sizes the bottom bar from the status bar and polls every 200 ms with message
 * 8192 until the launcher model has apps. Message 8193 then loads and sorts them and shows them
 * with one page dot per 25 apps. The confirm button starts a three-step countdown through 8195.
 * After the countdown, a pool thread records each package to hide, posts a patch event, starts the
 * privacy service and finishes. searchApps filters on a pool thread and returns its result as
 * 8194, which is shown in a separate search pager.
 */
package com.evrarel.dolauncher.fragment;

import android.content.Intent;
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
import com.android.launcher3.LauncherModel;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.HideAppActivity;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.common.event.DragHideEvent;
import com.evrarel.dolauncher.common.interfaces.PageNotifyCallBack;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.service.PrivacyOpService;
import com.evrarel.dolauncher.service.StepWindowService;
import com.evrarel.dolauncher.sharephone.SortPageAdapter;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.LazyViewPager;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.MessageCallback;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HideAppSortFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, PageNotifyCallBack, MessageCallback, Comparator {

    private FrameLayout pagerFrame;

    private LazyViewPager appPager;
    private LazyViewPager searchPager;
    private LinearLayout dotsLayout;
    private LinearLayout opLayout;
    private RelativeLayout bottomLayout;
    private TextView startOpText;
    private ProgressBar loadingBar;

    /**
     * Number of dots setupPageDots builds; it is set to ceil(size / 25) just before each call, so
     * 51 apps give 3.
     */
    private int pageCount;
    /**
     * Sorted full list that searches filter; loadAllApps replaces it, and release swaps in an
     * empty list.
     */
    private ArrayList<AppInfoModel> allAppInfos = new ArrayList();

    /**
     * Rebuilt whenever a refresh is asked for; the app adapter below is created once and only
     * refreshed after that.
     */
    private SortPageAdapter searchPageAdapter;
    private SortPageAdapter appPageAdapter;

    /**
     * Returns a fragment with no argument bundle attached.
     */
    public static HideAppSortFragment newInstance() {
        return new HideAppSortFragment();
    }


    @Override
    public void onMessage(int messageId, Message message) {

        switch (messageId) {

            // Polls until the launcher model holds apps: each run rechecks and, if none are there,
            // schedules itself again 200 ms later; removeMessages keeps at most one poll queued.
            case 8192:
                handler.removeMessages(8192);
                Launcher launcher = LauncherApplication.getInstance().getLauncher();
                if(launcher != null && !LauncherUtils.isEmpty(launcher.getModel().getAllApps())) {
                    sendEmptyMessage(8193);
                } else {
                    sendEmptyDelayed(8192, 200L);
                }
                break;
            // Apps are ready, so they are loaded and shown on the app pager.
            case 8193:
                handler.removeMessages(8193);
                loadAllApps();
                break;
            // The search result list from searchApps; the search pager is shown with a freshly
            // built adapter (reset true), starting at page 0.
            case 8194:
                handler.removeMessages(8194);
                ArrayList resultApp = (ArrayList)message.obj;
                switchPages(resultApp, true, true, 0);
                break;
            case 8195:
                handler.removeMessages(8195);

                // arg1 is the number of countdown steps left. With arg1 = 3 the step window shows
                // "3", "2" and "1" 300 ms apart, and then 0 becomes -1 and the apps are applied.
                // The click handler sends arg1 = 3.
                int order = message.arg1 - 1;
                if (order < 0) {
                    applyHideApps();
                } else {
                    StepWindowService.start2(activity, String.valueOf(message.arg1));
                    Message msg = handler.obtainMessage(8195, order, 0);
                    handler.sendMessageDelayed(msg, 300L);
                }
                break;
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareApps(((AppInfoModel)object1), ((AppInfoModel)object2));
    }

    /**
     * Allowed apps sort first: the arguments are swapped because Boolean orders false before true.
     * Ties then compare pinyin titles ignoring case when both have one, then plain titles, so an
     * app with an empty title, which has no pinyin title, sorts before the others.
     */
    public int compareApps(AppInfoModel info1, AppInfoModel info2) {

        int result =  Boolean.valueOf(info2.isAllowed()).compareTo(Boolean.valueOf(info1.isAllowed()));

        if (result == 0) {
            // The pinyin comparison applies only when both apps have a pinyin title; otherwise the
            // result stays 0 and the plain titles decide.
            if (!TextUtils.isEmpty(info1.getPyTitle()) && !TextUtils.isEmpty(info2.getPyTitle())) {
                result = info1.getPyTitle().compareToIgnoreCase(info2.getPyTitle());
            }
            if (result == 0) {
                // String.valueOf turns a null title into the text "null", which is then compared
                // like any other title.
                result = String.valueOf(info1.title).compareToIgnoreCase(String.valueOf(info2.title));
            }
            return result;
        }

        return result;
    }

    @Override
    public void notifyDifferentPageItem(ArrayList<AppInfoModel> appInfos, int count, int itemCount) {

        // A null or empty list leaves the pages as they are.
        if (LauncherUtils.isEmpty(appInfos))
            return;

        int pageIndex = (int)Math.floor(1.0D * itemCount / 25);
        updatePages(appInfos, false, pageIndex);
    }

    @Override
    public void onFragmentShow() {

    }

    @Override
    public void onFragmentHide() {

    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Taps are ignored while LauncherUtils.isActionBarBusy reports true; otherwise the
        // countdown starts with 3 steps.
        if (view == startOpText) {
            if (!LauncherUtils.isActionBarBusy(actionBarHost)) {
                sendMessage(8195, handler.obtainMessage(8195, 3, 0));
            }
        }
    }

    /**
     * One listener serves two topics: a kill-launcher event with a payload finishes the activity,
     * and power-off marks a HideAppActivity host as locked.
     */
    private KeyValueCallback<BaseEvent> topicListener = new KeyValueCallback<BaseEvent>() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void put(String key, BaseEvent object) {
            if ("topic_kill_launcher".equals(key)) {
                if (object != null && "topic_kill_launcher".equals(key)) {
                    activity.finish();
                }
            } else if ("topic_power_off".equals(key) && activity != null && activity instanceof HideAppActivity) {
                ((HideAppActivity)activity).setLocked(true);
            }
        }
    };


    /**
     * Left empty because onCreate inflates and wires contentView itself.
     */
    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentView is inflated and assigned here in onCreate, not in onCreateContentView.
        contentView = View.inflate(activity, R.layout.fragment_share_phone, null);
        pagerFrame = (FrameLayout) contentView.findViewById(R.id.viewPagerFrameLayout);
        appPager = (LazyViewPager) contentView.findViewById(R.id.viewPager);
        searchPager = (LazyViewPager) contentView.findViewById(R.id.searchViewPager);

        this.dotsLayout = ((LinearLayout) this.contentView.findViewById(R.id.ll_dot));
        this.loadingBar = ((ProgressBar) this.contentView.findViewById(R.id.share_phone_pb));

        opLayout = (LinearLayout) this.contentView.findViewById(R.id.opScreenModLayout);
        bottomLayout = (RelativeLayout) this.contentView.findViewById(R.id.bottomLayout);
        startOpText = (TextView) this.contentView.findViewById(R.id.startOpTV);
        startOpText.setText(android.R.string.ok);


        // The bottom bar height is the status bar height plus the icon bottom margin, and the
        // pager frame's bottom margin is set to the same value so the pages end where the bar
        // starts; for example, 24 + 48 gives 72 px for both.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);

        int useHeight = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.private_icon_bottom_margin);

        FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.height = useHeight;
        bottomLayout.setLayoutParams(bottomLayoutParams);

        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) this.pagerFrame.getLayoutParams();
        frameParams.bottomMargin = useHeight;
        this.pagerFrame.setLayoutParams(frameParams);

        // A status bar taller than 10 px puts the button row 2 dp above that height; otherwise the
        // row gets a fixed 14 dp bottom margin.
        if (statusBarHeight > 10) {
            RelativeLayout.LayoutParams opParams = (RelativeLayout.LayoutParams) opLayout.getLayoutParams();
            opParams.bottomMargin = (statusBarHeight + DisplayUtils.dpToPx(activity, 2f));
            opParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            opLayout.setLayoutParams(opParams);
        } else {
            RelativeLayout.LayoutParams opParams = (RelativeLayout.LayoutParams) opLayout.getLayoutParams();
            opParams.bottomMargin = DisplayUtils.dpToPx(activity,14f);
            opLayout.setLayoutParams(opParams);
        }

        LollipopDrawablesCompat.setBackground(startOpText,
                R.drawable.ripple_background_op, null);
        // Clicks on the confirm text go to onClick, which starts the countdown.
        startOpText.setOnClickListener(this);

        // First poll for launcher apps; the progress bar shown next stays visible until
        // setupPageDots hides it.
        sendEmptyDelayed(8192, 200L);
        loadingBar.setVisibility(View.VISIBLE);

        // Both topics use the same listener, and onDestroy unregisters both.
        NotificationCenter.getInstance().register("topic_kill_launcher", topicListener);
        NotificationCenter.getInstance().register("topic_power_off", topicListener);
    }


    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unregister("topic_kill_launcher", topicListener);
        NotificationCenter.getInstance().unregister("topic_power_off", topicListener);

        // Adapters and the app list are released before the base teardown.
        releaseAdapters();

        super.onDestroy();
    }

    /**
     * Rebuilds one dot per page and marks the dot at position. A position outside 0..pageCount-1
     * marks no dot. Every call replaces the pager's page-change listeners with one that repaints
     * the dots layout.
     */
    public void setupPageDots(ViewPager viewPager, int position) {

        // Dots are rebuilt from scratch on each call because pageCount can change between calls.
        this.dotsLayout.removeAllViews();

        int x = 0;

        // Adds one dot per loop pass until x reaches pageCount, then marks the chosen dot,
        // installs the listener and hides the progress bar; with pageCount 0 no dot is added and
        // getChildAt returns null.
        while (true) {

            if (x >= this.pageCount) {

                View selectedDot = this.dotsLayout.getChildAt(position);

                if (selectedDot != null) {
                    selectedDot.findViewById(R.id.v_dot)
                            .setBackgroundResource(R.drawable.dot_selected);
                }

                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int state) {
                    }

                    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                    }

                    // Repaints all dots: the selected page gets dot_selected and every other dot
                    // gets dot_normal, so exactly one dot shows as selected.
                    public void onPageSelected(int position) {
                        int length = dotsLayout.getChildCount();
                        if (length > 0) {
                            int i = 0;

                            while (true) {
                                if (i >= length) {
                                    return;
                                }

                                if (position == i) {

                                    dotsLayout
                                            .getChildAt(i).findViewById(R.id.v_dot)
                                            .setBackgroundResource(R.drawable.dot_selected);
                                } else {
                                    dotsLayout
                                            .getChildAt(i).findViewById(R.id.v_dot)
                                            .setBackgroundResource(R.drawable.dot_normal);
                                }

                                i += 1;
                            }
                        }
                    }
                });

                // The first page build also ends the loading state.
                this.loadingBar.setVisibility(View.GONE);
                return;
            }


            View dotView = View.inflate(this.activity, R.layout.ui_dot, null);
            this.dotsLayout.addView(dotView);
            x += 1;
        }
    }

    /**
     * Refreshes whichever pager is visible without switching; the refresh flag only matters on the
     * search side, where it forces a new adapter.
     */
    public void updatePages(ArrayList<AppInfoModel> appInfoModels, boolean refresh, int position) {

        if (searchPager.getVisibility() == View.VISIBLE) {
            showSearchPages(appInfoModels, refresh, position);
        } else {
            showAppPages(appInfoModels, position);
        }
    }

    /**
     * Shows one pager and hides the other before filling it; reset is used only on the search
     * path.
     */
    public void switchPages(ArrayList<AppInfoModel> appAdapters, boolean isSearching, boolean reset, int position) {

        if (isSearching) {

            searchPager.setVisibility(View.VISIBLE);
            appPager.setVisibility(View.GONE);
            showSearchPages(appAdapters, reset, position);
        } else {
            searchPager.setVisibility(View.GONE );
            appPager.setVisibility(View.VISIBLE);
            showAppPages(appAdapters, position);
        }
    }

    private void showAppPages(ArrayList<AppInfoModel> appAdapters, int position) {

        // The first call creates the adapter with this list; later calls only call refreshPages on
        // it, while pageCount is always recomputed from the list passed in.
        if (appPageAdapter == null) {
            appPageAdapter = new SortPageAdapter(SortPageAdapter.PageSort.hide_app,
                    appAdapters, activity, this, null);
            appPager.setAdapter(appPageAdapter);
        } else {
            appPageAdapter.refreshPages();
        }

        // ceil(size / 25), so 26 apps give 2 pages and 0 apps give 0.
        pageCount = (int)Math.ceil(1.0D * appAdapters.size() / 25);
        setupPageDots(appPager, position);
    }

    private void showSearchPages(ArrayList<AppInfoModel> appAdapters, boolean refresh, int position) {

        // A new search adapter is built when none exists or when refresh is true, so each new
        // search result gets its own adapter.
        if (searchPageAdapter == null || refresh) {
            searchPageAdapter = new SortPageAdapter(SortPageAdapter.PageSort.hide_app,
                    appAdapters, activity, this, null);
            searchPager.setAdapter(searchPageAdapter);
        } else {
            searchPageAdapter.refreshPages();
        }

        pageCount = (int)Math.ceil(1.0D * appAdapters.size() / 25);
        setupPageDots(searchPager, position);
    }

    public void searchApps(final String key) {

        // stopNestedScroll exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appPager.stopNestedScroll();
            searchPager.stopNestedScroll();
        }
        // Filtering runs on a pool thread over allAppInfos, and the result is sent back as message
        // 8194 for display.
        ThreadPool.execute(new Runnable() {

            @Override public void run() {

                ArrayList<AppInfoModel> searchApps = new ArrayList<AppInfoModel>();

                // A non-empty key keeps apps whose title contains it after both are upper-cased,
                // so "ma" matches "Maps" and "Gmail"; a null or empty key keeps every app.
                if (!TextUtils.isEmpty(key)) {

                    if (!LauncherUtils.isEmpty(allAppInfos)) {

                        for (AppInfoModel appInfo : allAppInfos) {
                            // A null title becomes "null" here, and empty titles are skipped by
                            // the check below.
                            String text = String.valueOf(appInfo.title);
                            if (!TextUtils.isEmpty(text) && text.toUpperCase().contains(key.toUpperCase())) {
                                searchApps.add(appInfo);
                            }
                        }
                    }
                } else {
                    if (!LauncherUtils.isEmpty(allAppInfos)) {
                        searchApps.addAll(allAppInfos);
                    }
                }

                sendMessage(8194, handler.obtainMessage(8194, searchApps));
            }
        });
    }

    private void loadAllApps() {

        ArrayList<AppInfoModel> appInfos = ScreenLayoutHelper.loadAppInfos(true);

        // In-place sort with compareApps: allowed apps come first, then the rest by title.
        Collections.sort(appInfos, this);

        this.allAppInfos = appInfos;
        this.switchPages(allAppInfos, false, false, 0);
    }

    private void releaseAdapters() {

        // Each adapter is released and cleared so no later call reuses it.
        if (searchPageAdapter != null) {
            searchPageAdapter.release();
            searchPageAdapter = null;
        }

        if (appPageAdapter != null) {
            appPageAdapter.release();
            appPageAdapter = null;
        }

        // Swaps in an empty app list so no search started after destroy can read the apps.
        if(!LauncherUtils.isEmpty(allAppInfos)) {
            allAppInfos = new ArrayList<AppInfoModel>();
        }
    }

    private void applyHideApps() {

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Holds the activity's lock, so a second apply run waits until the first has
                // posted and finished.
                synchronized (activity) {

                    ArrayList<HideAppModel> hideApps =
                            ScreenLayoutHelper.getInstance().getHideApps();
                    LauncherApplication application =
                            LauncherApplication.getInstance();
                    ArrayList<String> hideList = new ArrayList<String>();

                    // For each app to hide, its package goes into hideList once even if listed
                    // twice. It is inserted into the hide table only when not already hidden. It
                    // is passed to hidePackageFromDatabase for the current user on every pass.
                    if (!LauncherUtils.isEmpty(hideApps)) {

                        int size = hideApps.size();
                        for (int i = 0; i < size; i++) {

                            HideAppModel hideAppModel = hideApps.get(i);
                            if (!hideList.contains(hideAppModel.getPackageName()))
                                hideList.add(hideAppModel.getPackageName());

                            if (HideAppDao.isNotHidden(hideAppModel.getPackageName())) {
                                HideAppDao.insertHideApp(hideAppModel);
                            }
                            LauncherModel.hidePackageFromDatabase(application, hideAppModel.getPackageName(), UserHandleCompat.myUserHandle());
                        }
                    }

                    // The event carries both the full model list and the unique package names, and
                    // it is posted even when there were no apps to hide.
                    DragHideEvent event = new DragHideEvent();
                    event.mHideAppModels = hideApps;
                    event.mHideList = hideList;

                    NotificationCenter.getInstance().post("topic_patch_hide_apps", event);
                    // The privacy service is started and the activity finished from this pool
                    // thread, after the event is posted.
                    activity.startService(new Intent(activity, PrivacyOpService.class));
                    activity.finish();
                }
            }
        });
    }

}
