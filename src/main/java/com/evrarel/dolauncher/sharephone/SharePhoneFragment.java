/*
 * Lets the user pick which apps a guest may use, then starts sharing the phone with that guest.
 * The work runs through handler message codes. A first poll waits for the launcher's app list.
 * Apps are then loaded, sorted and paged into a main pager. A search filters a snapshot on a pool
 * thread and shows the hits in a second pager. The start button runs a countdown that ends in a
 * check that some app is allowed, then a database copy task and, on success, the hand-off to the
 * share helper. The guest id, the loaded list and both page adapters are shared by these steps.
 * Event topics registered in onCreate can switch the guest or close the screen.
 */
package com.evrarel.dolauncher.sharephone;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.android.launcher3.Workspace;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.sharephone.backup.DatabaseCopyTask;
import com.evrarel.dolauncher.sharephone.backup.SharePhoneCallback;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.common.event.SwitchGuestEvent;
import com.evrarel.dolauncher.common.interfaces.PageNotifyCallBack;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.model.ShareModel;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.service.StepWindowService;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.LazyViewPager;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.MessageCallback;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The fragment is its own Comparator, so loadApps can sort with this.
 */
public class SharePhoneFragment extends BaseFragment implements SearchView.OnQueryTextListener, PageNotifyCallBack, MessageCallback, Comparator {
    private FrameLayout viewPagerContainer;
    private LazyViewPager viewPager,searchViewPager;
    private LinearLayout dotsLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout opScreenLayout;

    private TextView startButton;
    private ProgressBar progressBar;

    /**
     * Number of dots to draw. Both show methods recompute it as ceil(size / 25) just before
     * setupDots reads it.
     */
    private int pageCount;

    /**
     * Sorted list for the current guest: search copies it and confirmShare filters it. loadApps
     * replaces it and releaseAdapters clears it.
     */
    private ArrayList<AppInfoModel> allApps=new ArrayList<AppInfoModel>();

    private SortPageAdapter appPageAdapter;
    private SortPageAdapter searchPageAdapter;

    /**
     * Guest whose apps are shown. onCreate sets it from the arguments or the saved preference, and
     * a guest-switch event replaces it.
     */
    private String guestId;
    /**
     * Stops shareApps from starting a second copy task while one runs; both task callbacks reset
     * it.
     */
    private boolean sharing=false;
    public static SharePhoneFragment newInstance() {
        return new SharePhoneFragment();
    }

    /**
     * One listener serves all three topics registered in onCreate and branches on the topic key.
     */
    private KeyValueCallback<BaseEvent> eventListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String key, BaseEvent value) {
            if ("topic_switch_guest".equals(key)){
                if (value!=null && value instanceof SwitchGuestEvent){
                    final GuestModel guestModel= ((SwitchGuestEvent) value).switchToGuest;
                    guestId = guestModel.getUserId();
                    // Reloads with force set, so the main pager gets a new adapter built for the
                    // new guest instead of a refresh of the old one.
                    sendMessage(8193, handler.obtainMessage(8193, true));
                }
            }else if ("topic_kill_launcher".equals(key)){
                if (value!=null && "topic_kill_launcher".equals(key)){
                    activity.finish();
                }
            } else if ("topic_power_off".equals(key)){
                // Only a SharePhoneActivity host is told to show its search; any other host
                // ignores the power-off topic.
                if (activity!=null && activity instanceof SharePhoneActivity){
                    ((SharePhoneActivity)activity).setSearchShown(true);
                }
            }
        }
    };

    /**
     * Sorts with compare, so allowed apps come first, then the list replaces allApps and is shown
     * in the main pager from page 0. With force a new adapter is built; otherwise an existing one
     * is refreshed.
     */
    private void loadApps(String guestId, boolean force){
        ArrayList<AppInfoModel> apps = SharePhoneHelper.getShareableApps(guestId, true);
        Collections.sort(apps, this);
        allApps = apps;

        switchPager(allApps, false, false, 0, force);
    }

    /**
     * A new adapter is built on first use, or when clear or recreateSearch is set. Otherwise the
     * current adapter redraws its pages and apps only sets the dot count.
     */
    private void showSearchPages(ArrayList<AppInfoModel> apps, boolean clear, int currentPage, boolean recreateSearch) {
        if (searchPageAdapter==null || clear || recreateSearch){
            searchPageAdapter=new SortPageAdapter(SortPageAdapter.PageSort.share_phone,apps,activity,this,guestId);
            searchViewPager.setAdapter(searchPageAdapter);
        }else{
            searchPageAdapter.refreshPages();
        }
        // 25 apps fit on a page, matching SortPageAdapter. For example, 26 apps give ceil(1.04) =
        // 2 pages, and an empty list gives 0 dots.
        pageCount = (int) Math.ceil(apps.size() * 1.0 / 25.0);
        setupDots(searchViewPager,currentPage);
    }

    /**
     * Same steps as showSearchPages for the main pager, but without a clear flag.
     */
    private void showAppPages(ArrayList<AppInfoModel> apps, int currentPage, boolean recreate) {
        if (appPageAdapter == null || recreate) {
            appPageAdapter = new SortPageAdapter(SortPageAdapter.PageSort.share_phone, apps, activity,this,guestId);
            viewPager.setAdapter(appPageAdapter);
        } else {
            appPageAdapter.refreshPages();
        }
        pageCount = (int) Math.ceil(apps.size() * 1.0 / 25.0);
        setupDots(viewPager,currentPage);
    }

    /**
     * Releases both page adapters and nulls them, so the next show call must build new ones, then
     * empties the loaded list.
     */
    private void releaseAdapters(){
        if (searchPageAdapter!=null){
            searchPageAdapter.release();
            searchPageAdapter=null;
        }
        if (appPageAdapter!=null){
            appPageAdapter.release();
            appPageAdapter=null;
        }

        if (!LauncherUtils.isEmpty(allApps)){
            allApps.clear();
        }
    }

    /**
     * Writes this guest's share selection from the helper's map into the guest record. Nothing
     * happens without a guest id, a stored guest, or a map entry for that id.
     */
    private void saveGuestShareApps() {
        if (TextUtils.isEmpty(guestId)) {
            return;
        }
        GuestModel guest = GuestDao.queryGuestByUserId(guestId);
        HashMap<String, ArrayList<ShareModel>> map = SharePhoneHelper.getInstance().getShareAppMap();
        if (guest != null && map.containsKey(guestId)) {
            ArrayList<ShareModel> apps = map.get(guestId);
            String shareApps = SharePhoneHelper.serializeShareModels(apps);
            guest.setShareAppStr(shareApps);
            GuestDao.updateGuest(guestId, guest);
        }
    }

    /**
     * Two checks must pass before sharing: the helper's map holds a non-empty list for this guest,
     * and at least one loaded app reports isAllowed. If either fails, the same toast is shown.
     */
    private void confirmShare() {
        HashMap<String, ArrayList<ShareModel>> map = SharePhoneHelper.getInstance().getShareAppMap();
        if (!map.containsKey(guestId) || LauncherUtils.isEmpty(map.get(guestId))) {
            LauncherUtils.showToast(activity, R.string.need_to_allow_app);
            return;
        }
        ArrayList<AppInfoModel> allowAddrs = filterAllowed(allApps);
        if (LauncherUtils.isEmpty(allowAddrs)){
            LauncherUtils.showToast(activity, R.string.need_to_allow_app);
            return;
        }
        shareApps(allowAddrs);

    }

    /**
     * Moves the launcher workspace to page index 1. Returns quietly when the application or its
     * launcher is not available.
     */
    private void showWorkspacePage() {
        if (LauncherApplication.getInstance() == null ||
                LauncherApplication.getInstance().getLauncher() == null) {
            return;
        }
        Workspace workspace = LauncherApplication.getInstance().getLauncher().getWorkspace();
        if (workspace != null) {
            workspace.snapToPage(1);
        }
    }

    /**
     * Allowed apps sort before the rest, because the Boolean comparison is reversed: true is
     * greater than false. Ties use the pinyin title ignoring case when both apps have one, then
     * the title ignoring case, so an app with an empty title, which has no pinyin title, sorts first.
     */
    public int compareApps(AppInfoModel app1, AppInfoModel app2) {
        int result = new Boolean(app2.isAllowed()).compareTo(new Boolean(app1.isAllowed()));
        if (result == 0) {
            if (!TextUtils.isEmpty(app1.getPyTitle()) && !TextUtils.isEmpty(app2.getPyTitle())) {
                result = app1.getPyTitle().compareToIgnoreCase(app2.getPyTitle());
            }
            if (result == 0) {
                // String.valueOf turns a null title into the text null, so this comparison does
                // not throw.
                String tla = String.valueOf(app1.title);
                String tlb = String.valueOf(app2.title);
                return tla.compareToIgnoreCase(tlb);
            }
        }
        return result;
    }

    /**
     * Keeps the allowed, non-null apps in their input order. An empty input gives null rather than
     * an empty list.
     */
    public ArrayList<AppInfoModel> filterAllowed(ArrayList<AppInfoModel> apps) {
        if (LauncherUtils.isEmpty(apps)) {
            return null;
        }
        ArrayList<AppInfoModel> filtrated = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            AppInfoModel app = apps.get(i);
            if (app != null && app.isAllowed()) {
                filtrated.add(app);
            }
        }
        return filtrated;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onMessage(int what, Message msg) {
        // Each case first drops any queued messages with its own code, so a burst of requests
        // collapses into the one being handled.
        switch (what) {
            case 8192: {
                // wait until the workspace has loaded
                handler.removeMessages(8192);
                Launcher launcher = LauncherApplication.getInstance().getLauncher();
                // Retries every 200 ms until the launcher exists and its model has apps, then
                // loads without forcing a new adapter.
                if (launcher == null || LauncherUtils.isEmpty(launcher.getModel().getAllApps())) {
                    sendEmptyDelayed(8192, 200);
                    break;
                }
                sendMessage(8193, handler.obtainMessage(8193, false));
                break;
            }
            case 8193: {
                handler.removeMessages(8193);
                // obj carries the force flag: false from the first load, true after a guest
                // switch.
                boolean force = (boolean) msg.obj;
                loadApps(guestId, force);
                break;
            }
            case 8194: {
                handler.removeMessages(8194);
                ArrayList list = (ArrayList) msg.obj;
                // Search results always go to the search pager with clear set, so each search
                // builds a fresh adapter shown from page 0.
                switchPager(list, true, true, 0, false);
                break;
            }
            case 8195: {
                // count down, then confirm the share
                handler.removeMessages(8195);
                // arg1 is the number still to show. Starting at 3, the service is passed 3, 2 and
                // 1 at 500 ms steps, and the message carrying 0 confirms. onClick starts at 0, so
                // it confirms at once.
                int count = msg.arg1;
                int countDown = --count;
                if (countDown < 0) {
                    confirmShare();
                    break;
                }
                StepWindowService.start2(activity, String.valueOf(msg.arg1));
                Message message = handler.obtainMessage(8195, countDown, 0);
                handler.sendMessageDelayed(message, 500);
                break;
            }
            case 8196: {
                handler.removeMessages(8196);
                showWorkspacePage();
                break;
            }
            case 8197: {
                handler.removeMessages(8197);
                break;
            }
        }
    }

    /**
     * Builds one dot per page from pageCount, so that field must be set first. A selectedPosition
     * past the last dot leaves every dot normal.
     */
    public void setupDots(ViewPager pager, int selectedPosition) {
        // 指示当前页的点
        dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View view = View.inflate(activity, R.layout.ui_dot, null);
            dotsLayout.addView(view);
        }
        View selectedDot = dotsLayout.getChildAt(selectedPosition);
        if (selectedDot != null)
            selectedDot.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

        // The pager keeps one listener: the one added last, which repaints the current dots.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = dotsLayout.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (position == i) {
                            dotsLayout.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                        } else {
                            dotsLayout.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Hiding the progress bar here ends the loading state that onCreate shows, once pages are
        // first drawn.
        progressBar.setVisibility(View.GONE);
    }

    public void search(final String key) {
        // stopNestedScroll is only called on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            viewPager.stopNestedScroll();
            searchViewPager.stopNestedScroll();
        }
        // Copies allApps on the calling thread, so the pool task works on a snapshot that loadApps
        // or releaseAdapters cannot change under it.
        final ArrayList<AppInfoModel> apps = new ArrayList<AppInfoModel>(allApps);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppInfoModel> searchList = new ArrayList<AppInfoModel>();
                // An empty key returns every app. Otherwise titles match as a case-insensitive
                // substring; for example, key cam matches Camera.
                if (TextUtils.isEmpty(key)) {
                    if (!LauncherUtils.isEmpty(apps)) {
                        searchList.addAll(apps);
                    }
                } else {
                    if (!LauncherUtils.isEmpty(apps)) {
                        for (AppInfoModel info : apps) {
                            String title = String.valueOf(info.title);
                            if (!TextUtils.isEmpty(title) && title.toUpperCase().contains(key.toUpperCase())) {
                                searchList.add(info);
                            }
                        }
                    }
                }
                // Results return to the handler as code 8194 instead of touching views from the
                // pool thread.
                sendMessage(8194, handler.obtainMessage(8194, searchList));
            }
        });
    }

    @Override
    public void notifyDifferentPageItem(ArrayList<AppInfoModel> apps, int position, int selectedPosition) {
        if (LauncherUtils.isEmpty(apps)) {
            return;
        }
        // Keeps the pager on the page that holds selectedPosition: position 30 gives floor(30 /
        // 25) = page 1. Whichever pager is visible is refreshed without building a new adapter.
        int currentPage = (int) Math.floor(selectedPosition * 1.0 / 25.0);
        refreshPages(apps, false, currentPage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == startButton){
            // When promptUsageAccessIfNeeded returns true, the countdown is not started.
            if (LauncherUtils.promptUsageAccessIfNeeded(actionBarHost)){
                return;
            }
            // arg1 of 0 makes the countdown confirm on its first message.
            sendMessage(8195, handler.obtainMessage(8195, 0, 0));
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument takes priority; the saved preference, which shareApps also writes, is the
        // fallback.
        Bundle data = getArguments();
        if (data != null) {
            guestId = data.getString("current_guest_id");
        }
        if (TextUtils.isEmpty(guestId)) {
            guestId = LauncherUtils.getStringPref(activity, "current_guest_id");
        }

        contentView = View.inflate(activity, R.layout.fragment_share_phone, null);
        viewPagerContainer = (FrameLayout) contentView.findViewById(R.id.viewPagerFrameLayout);
        viewPager=(LazyViewPager) contentView.findViewById(R.id.viewPager);
        searchViewPager=(LazyViewPager) contentView.findViewById(R.id.searchViewPager);
        dotsLayout = (LinearLayout) contentView.findViewById(R.id.ll_dot);
        progressBar = (ProgressBar) contentView.findViewById(R.id.share_phone_pb);

        opScreenLayout = (LinearLayout) contentView.findViewById(R.id.opScreenModLayout);
        bottomLayout=(RelativeLayout)contentView.findViewById(R.id.bottomLayout);
        startButton=(TextView)contentView.findViewById(R.id.startOpTV);
        startButton.setText(R.string.title_share);

        // The bottom bar gets the navigation inset plus its own margin, and the pager container
        // gets the same bottom margin, so pages end above the bar.
        int navHeight = DisplayUtils.getBottomInset(activity);
        int bottomHeight=getResources().getDimensionPixelSize(R.dimen.private_icon_bottom_margin);
        int totalBottomHeight = navHeight+bottomHeight;

        FrameLayout.LayoutParams bottomLayoutFL = (FrameLayout.LayoutParams)bottomLayout.getLayoutParams();
        bottomLayoutFL.height = totalBottomHeight;
        bottomLayout.setLayoutParams(bottomLayoutFL);

        FrameLayout.LayoutParams viewPagerFL = (FrameLayout.LayoutParams)viewPagerContainer.getLayoutParams();
        viewPagerFL.bottomMargin = totalBottomHeight;
        viewPagerContainer.setLayoutParams(viewPagerFL);

        // An inset above 10 px counts as a visible navigation bar. The button row then sits 2 dp
        // above it; otherwise it sits 14 dp from the bottom.
        if (navHeight>10){
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)opScreenLayout.getLayoutParams();
            rl.bottomMargin = navHeight+DisplayUtils.dpToPx(activity, 2.0F);
            rl.addRule(RelativeLayout.ALIGN_BOTTOM);
            opScreenLayout.setLayoutParams(rl);

        }else{
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)opScreenLayout.getLayoutParams();
            rl.bottomMargin = DisplayUtils.dpToPx(activity,14.0F);
            opScreenLayout.setLayoutParams(rl);
        }
        LollipopDrawablesCompat.setBackground(startButton,R.drawable.ripple_background_op,null);
        startButton.setOnClickListener(this);


        // Starts the poll for the launcher's app list; the progress bar stays until setupDots
        // hides it.
        sendEmptyDelayed(8192, 200);
        progressBar.setVisibility(View.VISIBLE);
        // These three registrations are matched by the three unregistrations in onDestroy.
        NotificationCenter.getInstance().register("topic_switch_guest", eventListener);
        NotificationCenter.getInstance().register("topic_power_off", eventListener);
        NotificationCenter.getInstance().register("topic_kill_launcher",eventListener);
    }

    @Override
    public void onDestroy() {
        // Saves the guest's selection before the listeners are removed and the adapters and app
        // list are released.
        saveGuestShareApps();
        NotificationCenter.getInstance().unregister("topic_switch_guest", eventListener);
        NotificationCenter.getInstance().unregister("topic_power_off", eventListener);
        NotificationCenter.getInstance().unregister("topic_kill_launcher", eventListener);
        releaseAdapters();
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Both query listener methods return false, leaving the event to SearchView's default
        // handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /**
     * Routes to whichever pager switchPager last made visible. Adapters are never recreated from
     * here.
     */
    public void refreshPages(ArrayList<AppInfoModel> apps, boolean clear, int currentPage) {
        if (searchViewPager.getVisibility()==View.VISIBLE){
            showSearchPages(apps,clear,currentPage,false);
        } else {
            showAppPages(apps, currentPage, false);
        }
    }

    /**
     * Shows one pager and hides the other; refreshPages later reads this visibility.
     */
    public void switchPager(ArrayList<AppInfoModel> apps, boolean search, boolean clear, int currentPage, boolean recreate) {
        if (search){
            searchViewPager.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            showSearchPages(apps,clear,currentPage,recreate);
        }else{
            searchViewPager.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            showAppPages(apps, currentPage, recreate);
        }
    }
    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    public void shareApps(final ArrayList<AppInfoModel> apps) {
        // The guest id and selection are saved on every call, even while a share is running; only
        // the copy task is guarded by sharing.
        LauncherUtils.setStringPref(activity, "current_guest_id", guestId);
        saveGuestShareApps();
        if (sharing){
            return;
        }
        sharing=true;
        // On success, the workspace is moved to page 1 before the helper opens sharing with the
        // chosen apps and this fragment's handler. On failure, only the flag is reset and an error
        // logged.
        DatabaseCopyTask task = new DatabaseCopyTask(activity, new SharePhoneCallback() {
            @Override
            public void onFailure() {
                sharing=false;
                DebugLog.error("->doShareAllowAppsFlow","share the desktop failure of backup");
            }

            @Override
            public void onSuccess() {
                sharing=false;
                showWorkspacePage();
                SharePhoneHelper.openSharePhone(activity, apps, handler);
            }
        }
        );
        task.execute(new String[]{"startSharePhone"});
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Raw Comparator entry used by Collections.sort; any element that is not an AppInfoModel
        // throws ClassCastException.
        AppInfoModel app1 = (AppInfoModel) lhs;
        AppInfoModel app2 = (AppInfoModel) rhs;
        return compareApps(app1, app2);
    }
}
