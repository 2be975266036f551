/*
 * Search panel view that shows a RecyclerView of cards: an app-results or frequent-apps card, a
 * web-search card and search-history cards. setup must supply the Launcher, and
 * firstInitSearchContent loads the app list and history and shows frequent apps. Once text is
 * typed, afterTextChanged runs doQuery on a ThreadPool thread, which filters app titles and calls
 * buildSearchCards. buildSearchCards hands the card list to a Handler as message 4098, so
 * RecyclerView updates run on the handler's thread and only the newest pending list is applied.
 * Taps outside the input and on the dismiss arrow leave search mode through SearchModeManager, and
 * pending updates are dropped on detach.
 */
package com.evrarel.dolauncher.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.adapter.SearchCardAdapter;
import com.evrarel.dolauncher.common.comparator.CommonAppComparator;
import com.evrarel.dolauncher.common.interfaces.SearchCallback;
import com.evrarel.dolauncher.dao.SearchHistoryDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.AppListHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.SearchCard;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.ClearEditText;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchContentContainer extends LinearLayout implements
        TextWatcher, View.OnClickListener,TextView.OnEditorActionListener, SearchCallback,Comparator {

    private static final String TAG = SearchContentContainer.class.getSimpleName();
    ClearEditText searchEditText;
    ImageView dismissButton;
    private RecyclerView contentRecycleView;
    private LinearLayoutManager layoutManager;
    /**
     * Volatile because doQuery reads it on a pool thread while clearHistory and refreshHistory
     * replace it.
     */
    private volatile ArrayList<SearchHistory> historyList = new ArrayList<SearchHistory>();
    private Launcher launcher;
    /**
     * Last app list produced by doQuery, written on a pool thread; clearHistory and refreshHistory
     * rebuild cards from it.
     */
    private volatile ArrayList<AppInfo> favourApps = new ArrayList<AppInfo>();
    /**
     * Snapshot of launcher apps taken by firstInitSearchContent; doQuery filters this list, so it
     * is empty until then.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    /**
     * Set true by firstInitSearchContent and cleared by the first non-empty text; afterTextChanged
     * never sets it back to true.
     */
    private boolean favourMode;       //Home推荐应用的模式

    public SearchContentContainer(final Context context) {
        this(context, null);
    }

    public SearchContentContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchContentContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        // Views are not looked up here; onFinishInflate binds them once the layout's children
        // exist.
        super(context, attrs, defStyle);
    }

    private void initViews(final Context context) {
        contentRecycleView = (RecyclerView) findViewById(R.id.searchContentRecycleView);
        layoutManager = new LinearLayoutManager(context);
        contentRecycleView.setLayoutManager(layoutManager);
        //禁止Over Scroll
        contentRecycleView.setOverScrollMode(OVER_SCROLL_NEVER);

        searchEditText = (ClearEditText) findViewById(R.id.et_search);
        dismissButton = (ImageView) findViewById(R.id.dismiss_search_button);
        dismissButton.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs this view, and
     * card lists posted from pool threads are applied there. arg1 carries the action mode and obj
     * the card list.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 4098:
                    // Skips this card update when a newer one is queued, so when several are queued
                    // only the latest is applied.
                    if(handler.hasMessages(4098))
                        break;
                    ArrayList<SearchCard> cards = null;
                    if(msg.obj != null) {
                        cards = (ArrayList<SearchCard>) msg.obj;
                    }
                    updateRecycleView(cards,msg.arg1);
                    break;
            }
        }
    };

    /**
     * Card order is apps (4096, where 2 marks frequent apps and 1 query results), then web search
     * (4099), then history (4097) followed by a 4098 card. The list is never applied directly but
     * posted to handler, which is what lets pool threads call this.
     */
    private void buildSearchCards(final Launcher launcher, final ArrayList<SearchHistory> historyList,
                                  final ArrayList<AppInfo> queryApps,final int actionMode) {
        final ArrayList<SearchCard> searchCards = new ArrayList<SearchCard>();

        /*=====================加入频繁使用或应用搜索结果=================*/
        if(favourMode){
            final ArrayList<AppInfo> frequentApps = AppUsageTracker.getInstance().getFrequentApps(launcher);
            if (!LauncherUtils.isEmpty(frequentApps))
                searchCards.add(new SearchCard(4096,frequentApps, 2,102));
        }else if(!LauncherUtils.isEmpty(queryApps)){
            searchCards.add(new SearchCard(4096,queryApps, 1,102));
        }

         /*=====================加入网页搜索=================*/
        if(!favourMode && !TextUtils.isEmpty(searchEditText.getText()) &&
                com.evrarel.dolauncher.util.LauncherUtils.hasNonSpace(searchEditText.getText().toString())
                && !SharePhoneHelper.isSharePhoneOpen(getContext()))
        searchCards.add(new SearchCard(4099));

        /*=====================加入历史搜索=================*/
        final String curPageTitle = ScreenLayoutHelper.getInstance().getTitle();
        // History appears only when there is history, share-phone is closed and the current screen
        // layout has a non-empty title.
        if (!LauncherUtils.isEmpty(historyList) &&
                !SharePhoneHelper.isSharePhoneOpen(launcher) && !TextUtils.isEmpty(curPageTitle)) {
            searchCards.add(new SearchCard(4097, historyList, 0,102));
            searchCards.add(new SearchCard(4098,null, 0,102));
        }

        // Mode 1 discards queued updates so its list is the newest and is not skipped by the
        // handler; mode 2 updates queue behind earlier ones, and only the last of them is applied.
        if(actionMode == 1){
                if(handler.hasMessages(4098))
                    handler.removeMessages(4098);
        }
        handler.sendMessage(handler.obtainMessage(4098,actionMode,0,searchCards));

    }

    //更新列表View
    private void updateRecycleView(ArrayList<SearchCard> mSearchCards,int actionMode) {

        // Nothing is shown without a RecyclerView and a Launcher from setup. Mode 1, or a missing
        // adapter, creates a new SearchCardAdapter; other modes swap the cards into the existing
        // adapter and refresh it.
        if (contentRecycleView == null || launcher == null) {
            return;
        }
        if (contentRecycleView.getAdapter() != null && actionMode != 1) {
            DebugLog.info(TAG, "->SearchManager: updateRecycleView method-2");
            SearchCardAdapter searchCardAdapter = (SearchCardAdapter) contentRecycleView.getAdapter();
            searchCardAdapter.setCards(mSearchCards);
            searchCardAdapter.notifyDataSetChanged();
        } else {
            {
                DebugLog.info(TAG, "->SearchManager: updateRecycleView method-1");
                SearchCardAdapter searchCardAdapter = new SearchCardAdapter(launcher, mSearchCards,this);
                contentRecycleView.setAdapter(searchCardAdapter);
            }
        }

    }

    /**
     * Only SearchHistory objects may be passed; anything else throws ClassCastException.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareHistory((SearchHistory)lhs,(SearchHistory)rhs);
    }

    //搜索历史排序
    public int compareHistory(SearchHistory sl, SearchHistory sr) {
        // Orders by navTime descending: with lhs at 100 and rhs at 200, Long(200).compareTo(100)
        // is positive, so the newer entry sorts first. A null on either side counts as equal.
        int diff = 0;
        if (sl != null && sr != null) {
            diff = new Long(sr.getNavTime()).compareTo(new Long(sl.getNavTime()));
        }
        return diff;
    }

    /**
     * Drops every queued card update and callback, as onDetachedFromWindow also does.
     */
    public void cancelPendingMessages() {
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public ClearEditText getClearEditText(){
      return searchEditText;
    }
    public RecyclerView getContentRecycleView(){
      return contentRecycleView;
    }
    public ImageView getDismissSearchArrow(){
        return dismissButton;
    }

    public void performSearch(final String query) {
        // The text is cleared after 500 ms only when the URL search reports success; otherwise the
        // query stays in the box.
        if (SearchHelper.openSearchUrl(launcher, query)) {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.setText("");
                }
            }, 500);
        }
    }

    //实时查询
    public void doQuery(final String query,final  Launcher launcher){
        // Filters on a ThreadPool thread. History is filtered by the raw query, and apps by a
        // case-insensitive substring match on the title, so "cal" matches "Calendar" and
        // "Calculator"; an empty query keeps all apps. More than one result is sorted with
        // CommonAppComparator, stored in favourApps and posted as a mode 2 update.
        final String queryText = String.valueOf(query);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SearchHistory> historyList = AppListHelper.filterSearchHistory(query,SearchContentContainer.this.historyList);
                final ArrayList<AppInfo> queryApps = new ArrayList<AppInfo>();
                if(!TextUtils.isEmpty(queryText)){
                    if(!LauncherUtils.isEmpty(allApps)){
                        for (AppInfo appInfo : allApps) {
                            final String title = String.valueOf(appInfo.title);
                            if (!TextUtils.isEmpty(title)
                                    && title.toUpperCase().contains(queryText.toUpperCase())) {
                                queryApps.add(appInfo);
                            }
                        }
                    }
                }else{
                    if(!LauncherUtils.isEmpty(allApps)){
                        queryApps.addAll(allApps);
                    }
                }

                if(!LauncherUtils.isEmpty(queryApps) && queryApps.size() > 1)
                    Collections.sort(queryApps, new CommonAppComparator());
                favourApps = queryApps;
                DebugLog.info(TAG, "->doQuery.  enterFavour mode =", favourMode);
                buildSearchCards(launcher, historyList,favourApps, 2);
            }
        });
    }


    @Override
    public void afterTextChanged(Editable editable) {
        // favourMode survives only while the text stays empty. Once any text appears it turns
        // false, and emptying the box later does not restore it, so every later edit, including an
        // empty one, runs a query.
        favourMode = TextUtils.isEmpty(editable) && favourMode;
        DebugLog.info(TAG, "->doQuery mode =",favourMode,",s =", String.valueOf(editable));
        //非Home默认推荐模式下，才切换实时搜索界面
        if(!favourMode) {
            DebugLog.info(TAG, "->进入应用推荐模式");
            doQuery(String.valueOf(editable), launcher);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onClick(View v) {
        if (v == dismissButton) {
            if (SearchModeManager.getInstance().isSearchMode()) {
                SearchModeManager.getInstance().exitSearchMode(launcher, launcher.getSearchDropTargetBar(),this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing queued messages first keeps a pending card list from reaching the RecyclerView
        // after the view leaves the window.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Reacts to the IME search action or an Enter key event; the event counts as handled even
        // when the box is empty and nothing is searched.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (!TextUtils.isEmpty(searchEditText.getText())) {
                performSearch(searchEditText.getText().toString());
            }
            handled = true;
        }
        return handled;
    }

    /**
     * 是否消费编辑模式的单击事件
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // On a press, search mode is left when the touch falls outside both the input and the
        // dismiss arrow, or inside the result list while in search mode. Other presses and all
        // other actions go to the default LinearLayout handling.
        boolean handled;
        if (ev.getAction() == MotionEvent.ACTION_DOWN && searchEditText != null && dismissButton != null) {
            //点击箭头不退出编辑模式
            if ((!com.evrarel.dolauncher.util.LauncherUtils.isPointInView((int) ev.getRawX(), (int) ev.getRawY(), searchEditText) &&
                    !com.evrarel.dolauncher.util.LauncherUtils.isPointInView((int) ev.getRawX(), (int) ev.getRawY(), dismissButton))
                    || (com.evrarel.dolauncher.util.LauncherUtils.isPointInView((int) ev.getRawX(), (int) ev.getRawY(), contentRecycleView)
                    && SearchModeManager.getInstance().isSearchMode())){
                SearchModeManager.getInstance().exitSearchMode(launcher, launcher.getSearchDropTargetBar(),this);
                handled = true;

            } else {
                handled = super.onTouchEvent(ev);
            }
        }else {
            handled = super.onTouchEvent(ev);
        }

        return handled;
    }

    @Override
    public void searchText(String text) {
        performSearch(text);
    }

    @Override
    public void queryInHTML(View view) {
        if (!TextUtils.isEmpty(searchEditText.getText())) {
            performSearch(searchEditText.getText().toString());
        }
    }

    @Override
    public void queryInGooglePlay() {
          // Delegates to searchCurrentText, which searches the current box text through
          // SearchHelper.openMarketSearch.
          searchCurrentText();
    }

    @Override
    public void clearHistory() {
        // Deletes all stored history, then rebuilds the cards with an empty history so the history
        // cards disappear, keeping the last app results.
        SearchHistoryDao.deleteAllSearchHistory();
        historyList = new ArrayList<SearchHistory>();
        buildSearchCards(launcher, historyList,favourApps, 2);
    }



    /**
     * Must be called before any card can show: updateRecycleView returns early while launcher is
     * null, and the click and touch handlers also use it.
     */
    public void setup(final Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * 初始化进入search模式
     */
    public void firstInitSearchContent() {
        // Entry into search mode: reloads the app list and history, turns favour mode on and posts
        // a mode 1 update, which replaces the adapter and discards queued updates.
        DebugLog.info(TAG, "->firstInitSearchContent.");
        allApps = AppListHelper.getLauncherApps(getContext());
        historyList = SearchHistoryDao.queryAllSearchHistory();
        favourMode = true;
        buildSearchCards(launcher, historyList,null, 1);
    }

    public void searchCurrentText() {
        if (!TextUtils.isEmpty(searchEditText.getText())) {
            final String query = searchEditText.getText().toString();
            // Works like performSearch but through the market search; the box clears after 500 ms
            // only on success.
            if (SearchHelper.openMarketSearch(launcher, query)) {
                searchEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEditText.setText("");
                    }
                }, 500);
            }
        }
    }


    //有搜索历史更新即做一次更新操作
    public void refreshHistory() {
        DebugLog.info(TAG, "->updateHistoryIfNecessary.");
        // Reloads history from the database and rebuilds cards with the current favourApps as a
        // mode 2 update.
        historyList = SearchHistoryDao.queryAllSearchHistory();
        buildSearchCards(launcher,historyList,favourApps, 2);
    }

    /**
     * 软键盘呼出
     */
    public void requestSearchFocus() {
        // Needs both the inflated input and a Launcher from setup; otherwise it does nothing.
        if (searchEditText != null && launcher != null) {
            searchEditText.requestFocus();
            LauncherUtils.showSoftInput(launcher, searchEditText);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * 软键盘收回
     */
    public void clearSearchFocus() {
        // Counterpart of requestSearchFocus: drops focus and hides the keyboard under the same
        // null checks.
        if (searchEditText != null && launcher != null) {
            searchEditText.clearFocus();
            LauncherUtils.hideSoftInput(launcher, searchEditText);
        }
    }
}
