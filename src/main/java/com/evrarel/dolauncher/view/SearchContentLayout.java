/*
 * Search panel with an edit field, a dismiss arrow and a RecyclerView of cards built from app
 * results and filtered search history. Every text change copies the text and the history, filters
 * them on ThreadPool, and posts the resulting card list to the view's Handler as message 4098. The
 * Handler drops that message if a newer one is already queued and otherwise passes the list to the
 * SearchContentAdapter. setup must supply the Launcher and onFinishInflate must wire the child
 * views before most methods do anything. onGlobalLayout measures the soft keyboard from the
 * visible window frame, and touches outside the field or on the arrow hide the panel through
 * SearchManager.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.e_2;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.adapter.SearchContentAdapter;
import com.evrarel.dolauncher.common.CommonUtils;
import com.evrarel.dolauncher.data.SearchHistoryStore;
import com.evrarel.dolauncher.helper.SearchHelper;
import com.evrarel.dolauncher.listener.SearchCardListener;
import com.evrarel.dolauncher.manager.AppListManager;
import com.evrarel.dolauncher.manager.SearchManager;
import com.evrarel.dolauncher.model.SearchCard;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.SearchUtil;
import com.evrarel.dolauncher.util.ViewUtil;
import com.evrarel.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class SearchContentLayout extends LinearLayout implements TextWatcher, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener, SearchCardListener, Comparator<SearchHistory> {

    private static final String logTag = SearchContentLayout.class.getSimpleName();
    private RecyclerView contentRecycleView;
    private LinearLayoutManager layoutManager;
    ClearEditText clearEditText;
    ImageView dismissSearchArrow;
    /**
     * True means the keyboard is treated as hidden. onGlobalLayout flips it at the 300 px
     * threshold, and reset sets it back to true.
     */
    boolean isIdle = true;
    private Launcher launcher;
    /**
     * Replaced as a whole by setData and reloadHistory, and cleared in place by onClearHistory.
     * Background searches work on a copy of this list.
     */
    private ArrayList<SearchHistory> searchHistory = new ArrayList<>();
    /**
     * Last measured keyboard height; onGlobalLayout acts only when a new measurement differs from
     * it.
     */
    protected int keyboardHeight;
    protected int screenHeight;
    /**
     * Once a search runs with non-empty text, the background task sets this to false, and it stays
     * false until setData sets it again.
     */
    private boolean showAppResults;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4098:
                    // Skips this update when a newer card update is already queued.
                    if (handler.hasMessages(4098)) {
                        break;
                    }
                    ArrayList<SearchCard> searchCards = null;
                    // sendSearchCards always attaches a list, possibly an empty one, so obj is
                    // null only for a 4098 message posted by some other sender.
                    if(msg.obj != null) {
                        searchCards = (ArrayList<SearchCard>)msg.obj;
                    }
                    updateContent(searchCards);
                    break;
            }
        }
    };


    public SearchContentLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Builds the cards in a fixed order. The app card (4096) comes first, but only when
     * showAppResults is set and the app list is not empty. The history card (4097) and end card
     * (4098) follow, but only when history is not empty and SharePhoneHelper reports no sharing.
     * For example, with showAppResults false and two history entries the list is [4097, 4098]. An
     * empty list is still posted, so the panel is emptied. The message code 4098 is the Handler's
     * update code and is separate from the card type with the same value.
     */
    private void sendSearchCards(Launcher launcher, ArrayList<SearchHistory> history) {
        ArrayList<SearchCard> searchCards = new ArrayList<>();
        if (showAppResults) {
            ArrayList<e_2> apps = AppListManager.getInstance().getApps(launcher);
            if (!CommonUtils.isEmpty(apps)) {
                // 4096: 应用卡片
                searchCards.add(new SearchCard(4096, apps));
            }
        }
        if (!CommonUtils.isEmpty(history) && !SharePhoneHelper.isSharing(launcher)) {
            // 4097: 历史记录卡片, 4098: 结尾卡片
            searchCards.add(new SearchCard(4097, history));
            searchCards.add(new SearchCard(4098, null));
        }
        handler.sendMessage(handler.obtainMessage(4098, searchCards));
    }

    /**
     * call after inflate root view.
     *
     * @param context
     */
    private void initViews(Context context) {
        // Must run after inflation; the casts assume the inflated layout contains these ids with
        // these view types.
        this.contentRecycleView = (RecyclerView) findViewById(R.id.searchContentRecycleView);
        layoutManager = new LinearLayoutManager(context);
        contentRecycleView.setLayoutManager(layoutManager);
        this.clearEditText = (ClearEditText) findViewById(R.id.et_search);
        // Registering this view means every edit, including setText calls from code, reaches
        // afterTextChanged and starts a background search.
        clearEditText.addTextChangedListener(this);
        this.dismissSearchArrow = (ImageView) findViewById(R.id.dismiss_search_button);
        clearEditText.setOnEditorActionListener(this);
        dismissSearchArrow.setOnClickListener(this);
    }

    /**
     * Clears both the stored history and the in-memory list, then rebuilds the cards on the
     * calling thread with no text filter.
     */
    @Override
    public void onClearHistory() {
        SearchHistoryStore.clear();
        searchHistory.clear();
        sendSearchCards(launcher, searchHistory);
    }

    /**
     * Copies the Editable and the history on the calling thread, so the worker never reads objects
     * the UI may change while the task runs.
     */
    public void searchInBackground(final Editable editable, final Launcher launcher) {
        final Editable text = editable == null ? null : new SpannableStringBuilder(editable);
        final ArrayList<SearchHistory> historySnapshot = searchHistory == null ? null : new ArrayList<>(searchHistory);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // For example, the text "ab" turns showAppResults off for this search and for
                // every later one.
                showAppResults = TextUtils.isEmpty(text) && showAppResults;
                ArrayList<SearchHistory> histories = SearchHelper.filterHistory(text, historySnapshot);
                sendSearchCards(launcher, histories);
            }
        });
    }

    @Override
    public void onSearch(String s) {
        handleSearch(s);
    }

    /**
     * The adapter is created on the first call; later calls swap its cards and refresh it. Before
     * setup or inflation the update is dropped and not retried.
     */
    public void updateContent(ArrayList<SearchCard> data) {
        if (contentRecycleView == null || launcher == null) {
            return;
        }
        LogUtil.log(logTag, ">>> SearchManager update content layout.");
        if (contentRecycleView.getAdapter() == null) {
            SearchContentAdapter adapter = new SearchContentAdapter(launcher, data, this);
            contentRecycleView.setAdapter(adapter);
        } else {
            SearchContentAdapter adapter = (SearchContentAdapter) contentRecycleView.getAdapter();
            adapter.setCards(data);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Stores values only and does not rebuild the cards. The list is kept by reference, so
     * onClearHistory also empties the caller's list.
     */
    public void setData(ArrayList<SearchHistory> history, boolean isIdle, boolean showAppResults) {
        this.searchHistory = history;
        this.isIdle = isIdle;
        this.showAppResults = showAppResults;
    }


    /**
     * Also runs for changes made in code, such as the delayed setText("") in handleSearch, which
     * reruns the search with empty text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        searchInBackground(s, launcher);
    }

    /**
     * Removes pending card updates along with every other queued message and callback.
     * keyboardHeight is left unchanged.
     */
    public void reset() {
        isIdle = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * <p>请求输入框焦点并弹出软键盘</p>
     */
    public void showKeyboard() {
        // Does nothing until the edit field exists and setup has supplied the Launcher.
        if (clearEditText == null || launcher == null) {
            return;
        }
        clearEditText.requestFocus();
        CommonUtils.showSoftInput(launcher, clearEditText);
    }

    /**
     * Used as the Comparator for history entries and orders them by navTime, newest first.
     */
    @Override
    public int compare(SearchHistory lhs, SearchHistory rhs) {
        return compareByNavTime(lhs, rhs);
    }

    /**
     * @param h1 历史纪录
     * @param h2 与 h1 比较
     * @return 比较结果
     */
    public int compareByNavTime(SearchHistory h1, SearchHistory h2) {
        int res = 0;
        // If either entry is null, the result is 0, so the pair is treated as equal.
        if (h1 != null && h2 != null) {
            long time1 = h1.getNavTime();
            long time2 = h2.getNavTime();
            Long l1 = new Long(time2);
            // time2 is compared against time1, which reverses the order. For example, h1 at 200
            // and h2 at 100 give -1, so h1 sorts first.
            res = l1.compareTo(time1);
        }
        return res;
    }

    /**
     * <p>清除输入框焦点并收起软键盘</p>
     */
    public void hideKeyboard() {
        // Does nothing until the edit field exists and setup has supplied the Launcher.
        if (clearEditText == null || launcher == null) {
            return;
        }
        clearEditText.clearFocus();
        CommonUtils.hideSoftInput(launcher, clearEditText);
    }

    /**
     * The field is cleared 500 ms after SearchUtil.search reports success. That clear fires
     * afterTextChanged and rebuilds the cards for empty text. If the search fails, the text stays
     * in the field.
     */
    private void handleSearch(String target) {
        if (SearchUtil.search(launcher, target)) {
            clearEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearEditText.setText("");
                }
            }, 500);
        }
    }

    /**
     * Loads the full stored history and shows it without applying the current text as a filter.
     */
    public void reloadHistory() {
        searchHistory = SearchHistoryStore.load();
        sendSearchCards(launcher, searchHistory);
    }

    /**
     * Only the dismiss arrow is handled, and hiding is skipped when SearchManager reports that the
     * panel is not showing.
     */
    @Override
    public void onClick(View v) {
        if (v == dismissSearchArrow) {
            if (SearchManager.getInstance().isShowing()) {
                SearchManager.getInstance().hide(launcher,
                        launcher.getSearchDropTargetBar(), this);
            }
        }
    }

    /**
     * Removes queued card updates so that no adapter update runs after the view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    @Override
    public void onGlobalLayout() {
        if (SearchManager.getInstance().isShowing()) {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int statusBarHeight = ViewUtil.getStatusBarHeight(getContext());// 状态栏高度
            int screenHeight = getRootView().getHeight();// 屏幕高度
            if (r.top != statusBarHeight) {
                // r.top 与状态栏高度不一致时以状态栏高度为准
                r.top = statusBarHeight;
            }
            // For example, with a screen height of 1920, a status bar of 60 and a frame bottom of
            // 1200, the result is 1920-(1200-60) = 780, so the keyboard counts as shown. With a
            // frame bottom of 1920 the result is 60, under 300, so it counts as hidden.
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            LogUtil.logParts(logTag, "_morgan", "keyboard event:::screenH＝ ", screenHeight, " &keyboardH = ", keyboardHeight, " &r.bottom=", r.bottom, " &top=", r.top, " &statusBarH=", statusBarHeight);

            // Together, the height-change check and the isIdle guards fire each shown or hidden
            // callback once per change of state, not on every layout pass.
            if (keyboardHeight != this.keyboardHeight) {
                this.keyboardHeight = keyboardHeight;
                this.screenHeight = screenHeight;
                if (!isIdle && keyboardHeight < 300) {
                    SearchHelper.onKeyboardHidden(handler, contentRecycleView);
                    isIdle = true;
                } else if (isIdle && keyboardHeight >= 300) {
                    SearchHelper.onKeyboardShown(handler, contentRecycleView);
                    isIdle = false;
                }
            }
        }
    }

    /**
     * Reacts to the search action or to any Enter key event. With empty text it returns false and
     * leaves the event to the editor's default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (!TextUtils.isEmpty(clearEditText.getText())) {
                result = true;
                handleSearch(clearEditText.getText().toString());
            }
        }
        return result;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * On ACTION_DOWN, the panel hides when the touch is outside both the field and the arrow, or
     * inside the result list while SearchManager reports the panel as showing. The event is
     * consumed in that case. The hide call uses launcher directly, so setup must have run first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && clearEditText != null && dismissSearchArrow != null
                && ((!ViewUtil.isPointInView(clearEditText, (int) event.getRawX(), (int) event.getRawY())
                && !ViewUtil.isPointInView(dismissSearchArrow, (int) event.getRawX(), (int) event.getRawY()))
                || (ViewUtil.isPointInView(contentRecycleView, (int) event.getRawX(), (int) event.getRawY())
                && SearchManager.getInstance().isShowing()))) {

            SearchManager.getInstance().hide(launcher,
                    launcher.getSearchDropTargetBar(), this);

            return true;
        }
        return super.onTouchEvent(event);
    }

    // getter and setter methods.

    public ClearEditText getClearEditText() {
        return clearEditText;
    }

    public RecyclerView getContentRecycleView() {
        return contentRecycleView;
    }

    public ImageView getDismissSearchArrow() {
        return this.dismissSearchArrow;
    }

    /**
     * Stores the Launcher that updateContent, the keyboard methods, clicks and touches depend on.
     */
    public void setup(Launcher appsCustomize) {
        this.launcher = appsCustomize;
    }

}
