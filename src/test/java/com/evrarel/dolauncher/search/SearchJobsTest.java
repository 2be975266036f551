/*
 * Exercises the launcher's search panel: entering it from the search bar, the cards it lists,
 * typing, the keyboard's search action, history entries, the web and store buttons, and leaving it
 * by the arrow, by an outside tap or by Back. setUp starts the launcher with a store app installed
 * and resets the search history to a single "news" entry; tearDown empties the history again, so
 * no rows carry over between tests. The panel's queries run on a pool, so awaitCards polls the
 * adapter's view types, sleeping and idling the main looper until they match the expected list.
 * The helpers then reach into a card by its adapter position and into that card's inner list by
 * position.
 */
package com.evrarel.dolauncher.search;

import static com.android.launcher3.LauncherTestSupport.center;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.adapter.FavourAppAdapter;
import com.evrarel.dolauncher.adapter.FavourListAdapter;
import com.evrarel.dolauncher.dao.SearchHistoryDao;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.view.ClearEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private Launcher launcher;
    private SearchContentContainer panel;
    private ClearEditText field;

    @Before
    public void setUp() {
        installDefaultApps();
        installApp("com.android.vending", "Play Store", true);
        launcher = startLauncher().get();
        // Discards the activity started during launch, so each test's getNextStartedActivity sees
        // only its own starts.
        shadowOf(launcher).getNextStartedActivity();
        panel = launcher.getCustomSearchContainer();
        field = panel.getClearEditText();
        SearchHistoryDao.deleteAllSearchHistory();
        // Seeds exactly one history row; the tests expect it as the first entry of the history
        // card.
        SearchHistoryDao.insertSearchHistory(new SearchHistory("news", 1, 0));
    }

    @After
    public void tearDown() {
        SearchHistoryDao.deleteAllSearchHistory();
    }

    private void enterSearch() {
        launcher.getSearchDropTargetBar().getSearchBar().performClick();
        // 300 ms of looper time lets the panel's delayed work after the click run before the test
        // inspects it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread until the panel shows the given card types (its queries run on a pool). */
    private void awaitCards(int... types) {
        String want = Arrays.toString(types);
        String got = null;
        // Gives up after 1000 rounds of a 10 ms real sleep plus 10 ms of looper time, about ten
        // seconds, and reports both the last types seen and the expected ones. The sleep gives the
        // pool threads time to finish, and the idle delivers their results.
        for (int i = 0; i < 1000; i++) {
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            RecyclerView.Adapter<?> adapter = panel.getContentRecycleView().getAdapter();
            // A missing adapter counts as zero cards.
            int[] now = new int[adapter == null ? 0 : adapter.getItemCount()];
            for (int k = 0; k < now.length; k++) {
                now[k] = adapter.getItemViewType(k);
            }
            got = Arrays.toString(now);
            if (want.equals(got)) {
                // One more idle after the match lets work posted with the final result run before
                // the test reads the views.
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("cards " + got + ", expected " + want);
    }

    private View cardView(int cardPosition, int id) {
        // Throws NullPointerException if the card at that position has no bound view holder yet.
        return panel.getContentRecycleView().findViewHolderForAdapterPosition(cardPosition).itemView.findViewById(id);
    }

    /** The item view at position in the inner list of the card at cardPosition. */
    private View inner(int cardPosition, int listId, int position) {
        return ((RecyclerView) cardView(cardPosition, listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView.Adapter<?> apps() {
        // The app list inside the first card; which adapter it holds depends on whether the field
        // is empty.
        return ((RecyclerView) cardView(0, R.id.favourAppRecycleView)).getAdapter();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void enteringSearchFocusesTheFieldAndShowsFrequentAppsAndHistory() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        assertEquals(View.INVISIBLE, launcher.getSearchDropTargetBar().getVisibility());
        assertTrue(field.hasFocus());
        assertTrue(apps() instanceof FavourAppAdapter);
        // Entering search shows five frequent apps and puts the seeded "news" entry first in the
        // history card at position 1.
        assertEquals(5, apps().getItemCount());
        assertEquals("news", text(inner(1, R.id.searchHistoryRecycleView, 0).findViewById(R.id.searchContentText)));
    }

    @Test
    public void typingNarrowsTheAppResultsAndClearingListsAllAppsAgain() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        field.setText("chr");
        // "chr" leaves two cards and a single app, Chrome, whose item launches its package.
        awaitCards(4096, 4099);
        assertEquals(1, apps().getItemCount());
        assertEquals("Chrome", text(inner(0, R.id.favourAppRecycleView, 0)));
        inner(0, R.id.favourAppRecycleView, 0).performClick();
        assertEquals("com.android.chrome", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        field.setText("");
        awaitCards(4096, 4097, 4098);
        // Clearing the text swaps the list to FavourListAdapter with every app the model knows,
        // rather than the FavourAppAdapter of five items shown on entry.
        assertTrue(apps() instanceof FavourListAdapter);
        assertEquals(launcher.getModel().getAllApps().size(), apps().getItemCount());
    }

    @Test
    public void searchKeyOpensTheQueryInTheBrowserAndStoresTheWord() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        field.setText("weather");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The query is opened as a Google search URL in the Chrome package, and the word becomes
        // the second history row after "news".
        assertEquals("https://www.google.com/?gws_rd=cr#q=weather", started.getDataString());
        assertEquals("com.android.chrome", started.getPackage());
        assertEquals("weather", SearchHistoryDao.queryAllSearchHistory().get(1).getContent());

        // Text that is already a URL is opened unchanged rather than searched.
        field.setText("http://example.com/a");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.com/a", shadowOf(launcher).getNextStartedActivity().getDataString());

        // Empty text starts nothing and stores nothing, so the history holds news, weather and the
        // URL: three rows.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(3, SearchHistoryDao.queryAllSearchHistory().size());
    }

    @Test
    public void tappingAHistoryEntrySearchesItAgain() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        inner(1, R.id.searchHistoryRecycleView, 0).findViewById(R.id.searchContentLayout).performClick();
        assertEquals("https://www.google.com/?gws_rd=cr#q=news", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearingHistoryEmptiesItInTheDatabase() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        // The clear control is item 1 of the history list, right after the single seeded entry;
        // once used, the database is empty and only the first card remains.
        inner(1, R.id.searchHistoryRecycleView, 1).findViewById(R.id.searchClearTV).performClick();
        assertTrue(SearchHistoryDao.queryAllSearchHistory().isEmpty());
        awaitCards(4096);
    }

    @Test
    public void webAndPlayButtonsStartTheBrowserQueryAndTheStoreSearch() {
        enterSearch();
        awaitCards(4096, 4097, 4098);
        field.setText("maps");
        // Both buttons use the current text: the store button opens a market search in the store
        // package, and the web button opens the Google query.
        awaitCards(4099);
        cardView(0, R.id.search_gp).performClick();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://search?q=maps", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        cardView(0, R.id.search_html).performClick();
        assertEquals("https://www.google.com/?gws_rd=cr#q=maps", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAppLaunchedOftenLeadsTheFrequentApps() {
        AppOpsManager appOps = (AppOpsManager) launcher.getSystemService(Context.APP_OPS_SERVICE);
        // With usage-stats access refused, five launches through startActivitySafely are enough to
        // put Twitter first among the frequent apps.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), launcher.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        Intent twitter = new Intent(Intent.ACTION_MAIN).setClassName("com.twitter.android", "com.twitter.android.Main");
        for (int i = 0; i < 5; i++) {
            launcher.startActivitySafely(null, twitter, null);
        }
        enterSearch();
        awaitCards(4096, 4097, 4098);
        assertEquals("Twitter", text(inner(0, R.id.favourAppRecycleView, 0)));
    }

    @Test
    public void theArrowAndATapOutsideTheFieldLeaveSearch() {
        enterSearch();
        // The arrow restores the search bar and hides the panel without any looper idling.
        panel.getDismissSearchArrow().performClick();
        assertEquals(View.VISIBLE, launcher.getSearchDropTargetBar().getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        enterSearch();
        awaitCards(4096, 4097, 4098);
        long now = SystemClock.uptimeMillis();
        // A press near the panel's bottom-left corner, away from the field, ends search mode and
        // shows the search bar again.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, panel.getHeight() - 10, 0);
        launcher.getDragLayer().dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, launcher.getSearchDropTargetBar().getVisibility());
        assertEquals(false, SearchModeManager.getInstance().isSearchMode());
    }

    @Test
    public void backLeavesSearchAndTheSearchBarShowsAgain() {
        // Enters search by a real touch on the bar's center through the activity, not by
        // performClick, and then leaves it with a full Back key press.
        int[] bar = center(launcher, launcher.getSearchDropTargetBar().getSearchBar());
        touch(launcher, MotionEvent.ACTION_DOWN, bar[0], bar[1]);
        touch(launcher, MotionEvent.ACTION_UP, bar[0], bar[1]);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(SearchModeManager.getInstance().isSearchMode());
        assertEquals(View.VISIBLE, launcher.getSearchDropTargetBar().getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
