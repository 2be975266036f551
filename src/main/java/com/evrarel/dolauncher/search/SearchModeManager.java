/*
 * Singleton that switches the launcher between its normal search bar and the full search panel,
 * and tracks which one is showing in the searchMode flag. Entering hides the drop-target bar and
 * shows SearchContentContainer. It then slides in the dismiss arrow and, when that animation ends,
 * clears the field and attaches the container as text and editor listener. Exiting undoes these
 * steps, empties the card adapter and clears the browser package kept in ScreenLayoutHelper. The
 * variants without a launcher argument look it up through LauncherApplication, and
 * enterSearchModeWithText queues a search to run after entry.
 */
package com.evrarel.dolauncher.search;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.android.launcher3.Launcher;
import com.android.launcher3.SearchDropTargetBar;
import com.evrarel.dolauncher.adapter.SearchCardAdapter;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.view.ClearEditText;
import com.evrarel.frame.util.DebugLog;

public class SearchModeManager {

    private static final String TAG = SearchModeManager.class.getSimpleName();

    /**
     * Set to true by an enterSearchMode call that passes its null checks, and back to false by the
     * next exitSearchMode call that passes its own; read through isSearchMode.
     */
    private boolean searchMode;

    private SearchModeManager(){
        searchMode = false;
    }

    public static SearchModeManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is built the first time getInstance touches this holder, and class
     * initialisation guarantees it is created once even across threads.
     */
    private static class SingletonHolder{

        private static final SearchModeManager INSTANCE = new SearchModeManager();
    }

    /**
     * entering into the search model
     * @param launcher  specify the launcher
     */
    public void enterSearchMode(Launcher launcher) {
        // launcher must be non-null here, because its getters run before the null checks of the
        // three-argument form.
        enterSearchMode(launcher, launcher.getSearchDropTargetBar(), launcher.getCustomSearchContainer());
    }


    /**
     * entering into the search model
     * @param launcher  specify the launcher
     * @param searchDropTargetBar   specify the search bar
     * @param searchContentContainer    specify the search content container
     */
    public void enterSearchMode(Launcher launcher, SearchDropTargetBar searchDropTargetBar,
                                final SearchContentContainer searchContentContainer) {
        DebugLog.info(TAG,"::launcher-> enter search mode.");
        // Any null argument makes entry a no-op and leaves searchMode unchanged.
        if(launcher == null || searchDropTargetBar == null || searchContentContainer == null) return;

        searchDropTargetBar.setVisibility(View.INVISIBLE);
        searchContentContainer.setVisibility(View.VISIBLE);

        // Without the arrow or the edit field, the panel is shown and the flag set, but no
        // animation runs and no listeners are attached.
        if((searchContentContainer.getDismissSearchArrow() == null) || (searchContentContainer.getClearEditText() == null)){
            searchMode = true;
            return;
        }

        final ImageView dismissSearchArrow = searchContentContainer.getDismissSearchArrow();
        final ClearEditText editText = searchContentContainer.getClearEditText();

        final boolean sharePhoneEnable = SharePhoneHelper.isSharePhoneOpen(launcher);

        String pkgName = ScreenLayoutHelper.getInstance().getTitle();
        final boolean isTitleEmpty = TextUtils.isEmpty(pkgName);
        DebugLog.info(TAG,":enter search mode: browser pkg =", pkgName);

        // With share-phone mode open or no browser package stored by prepareBrowserForSearch, the
        // keyboard offers no search action, and onAnimationEnd attaches no editor-action listener,
        // so pressing enter does not search through the container.
        editText.setImeOptions(sharePhoneEnable || isTitleEmpty ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_SEARCH);

        // The arrow slides from 50 pixels right of its place to its place over 200 ms; fillAfter
        // keeps it at the end position.
        final TranslateAnimation animation = new TranslateAnimation(50f, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        dismissSearchArrow.startAnimation(animation);

        // The listener can be set after startAnimation because the animation only begins on the
        // next drawing pass, which is when onAnimationStart is called.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editText.setVisibility(View.VISIBLE);
                editText.setHint("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clearing the text before addTextChangedListener keeps this reset from reaching
                // the container as a text change.
                editText.setText("");
                searchContentContainer.requestSearchFocus();
                searchContentContainer.firstInitSearchContent();
                editText.setOnEditorActionListener((sharePhoneEnable || isTitleEmpty) ? null : searchContentContainer);
                // Added on every entry and removed only in exitSearchMode, so entry and exit must
                // alternate or the container is called more than once per change.
                editText.addTextChangedListener(searchContentContainer);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Set at once, not at animation end, so isSearchMode reports true while the arrow is still
        // sliding.
        searchMode = true;
    }

    /**
     * entering text search mode
     * @param text  search text
     */
    public void enterSearchModeWithText(final String text){
        // Does nothing when the application, the launcher, the bar or the container is missing.
        final LauncherApplication application = LauncherApplication.getInstance();
        if(application != null) {
            final Launcher launcher = application.getLauncher();
            if(launcher != null) {
                final SearchDropTargetBar searchDropTargetBar = launcher.getSearchDropTargetBar();
                final SearchContentContainer searchContentContainer = launcher.getCustomSearchContainer();
                if((searchDropTargetBar!=null) && (searchContentContainer != null)) {
                    enterSearchMode(launcher, searchDropTargetBar, searchContentContainer);
                    // A zero-delay post runs the search on a later pass of the UI message queue,
                    // after the entry code above has returned; it does not wait for the 200 ms
                    // animation.
                    searchContentContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchContentContainer.performSearch(text);
                        }
                    },0);
                }
            }
        }
    }

    /**
     * exit from search mode
     * @param launcher  specify the launcher
     * @param searchDropTargetBar   specify the search bar
     * @param searchContentContainer specify the search content container
     */
    public void exitSearchMode(Launcher launcher, SearchDropTargetBar searchDropTargetBar,
                               SearchContentContainer searchContentContainer) {
        // Returns early on any null argument and leaves searchMode as it was.
        if(launcher == null || searchDropTargetBar == null || searchContentContainer == null) return;
        DebugLog.info(TAG,"::launcher-> exit search mode.");

        searchContentContainer.clearSearchFocus();
        searchContentContainer.cancelPendingMessages();
        searchDropTargetBar.setVisibility(View.VISIBLE);
        searchContentContainer.setVisibility(View.GONE);

        // The adapter must be a SearchCardAdapter for this cast; its cards are cleared and it is
        // detached, so no cards are kept after exit.
        if (searchContentContainer.getContentRecycleView() != null && searchContentContainer.getContentRecycleView().getAdapter() != null) {
            ((SearchCardAdapter)searchContentContainer.getContentRecycleView().getAdapter()).clearCards();

            searchContentContainer.getContentRecycleView().setAdapter(null);
        }

        // Removing the listener before setText("") keeps the clearing from being reported to the
        // container.
        if (searchContentContainer.getClearEditText() != null) {
            searchContentContainer.getClearEditText().removeTextChangedListener(searchContentContainer);

            ClearEditText editText = searchContentContainer.getClearEditText();
            editText.setText("");
        }

        // Drops the browser package stored by prepareBrowserForSearch, so openSearchUrl pins no
        // package until one is stored again.
        ScreenLayoutHelper.getInstance().setTitle(null);

        searchMode = false;
    }


    /**
     * get value of searchMode
     * @return value of searchMode
     */
    public boolean isSearchMode(){
        return searchMode;
    }

    /**
     * exit search mode from application
     */
    public void exitSearchModeFromApp(){
        // Does nothing when the application or its launcher is missing; otherwise exits using the
        // launcher's own bar and container.
        final LauncherApplication application = LauncherApplication.getInstance();
        if(application != null && application.getLauncher() != null) {
            final Launcher launcher = application.getLauncher();

            exitSearchMode(launcher, launcher.getSearchDropTargetBar(), launcher.getCustomSearchContainer());
        }
    }
}
