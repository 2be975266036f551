/*
 * Hosts the launcher's app drawer: installed apps shown either as a scrolling grid built from
 * AppsList and AllAppsGridAdapter or as pages in AllAppsPagedView, next to a widgets view, a
 * search bar and a letter side bar. App changes go into the shared AppsList. The set, add and
 * update paths then pick list or paged display from the scroll-direction preference and reload the
 * pages when paged. Search and sort results arrive through the SearchBarController callbacks and
 * replace what the store shows until clearSearchResult restores the full list. As a drag source, a
 * long press starts a workspace drag from the point onTouch last recorded, and the drop callbacks
 * leave spring-loaded mode afterwards. setSearchBarController needs the views found in
 * onFinishInflate and, like setNavigationController, may run only once.
 */
package com.android.launcher3.allapps;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.AllAppsPagedView;
import com.android.launcher3.BaseContainerView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeleteDropTarget;
import com.android.launcher3.DragSource;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherStateListener;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Folder;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.widget.WidgetsContainerView;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsMenuController;
import com.evrarel.dolauncher.allapps.AllAppsNavigator;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.edit.EditModeController;
import com.evrarel.dolauncher.nougat.NougatBoxInfo;
import com.evrarel.dolauncher.search.AppUsageTracker;
import com.evrarel.dolauncher.search.SearchModeManager;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.SideBar;
import com.evrarel.dolauncher.view.blur.BlurView;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AllAppWidgetsContainerView extends BaseContainerView implements View.OnLongClickListener,
        View.OnTouchListener, SearchBarController.Callbacks, LauncherStateListener, DragSource,
        SideBar.LetterChangeListener {
    private static final String TAG = AllAppWidgetsContainerView.class.getSimpleName();
    /**
     * Kept so that repeated long presses on a frozen desktop reuse a dialog that is still showing
     * instead of creating another one.
     */
    private Dialog freezeDialog;
    private Launcher launcher;
    private View revealView;
    private View contentFrame;
    private View contentView;
    private BlurView blurView;
    private View darkBgView;
    private ViewGroup searchBoxContainer;
    private View searchBarView;
    private SearchBarController searchBarController;
    private AllAppsMenuController navigationController;

    /**
     * Single app model shared by the grid adapter, the list view, the search controller and the
     * paged view, so a change made here shows up in each of them.
     */
    private AppsList appsStore;
    private AllAppsRecyclerView appsListView;
    private AllAppsGridAdapter gridAdapter;
    private GridLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Collects printable keys typed while the search field lacks focus. It is emptied, with its
     * spans cleared and the cursor put back at 0, whenever search results are cleared or the sort
     * view opens with no list.
     */
    private SpannableStringBuilder searchText = null;
    /**
     * (-1, -1) means no press outside the content is pending. ACTION_DOWN outside the content sets
     * it, and ACTION_UP or ACTION_CANCEL reads and resets it.
     */
    private final Point touchDownPoint = new Point(-1, -1);
    /**
     * Updated on every down and move by onTouch. onLongClick uses it as the drag origin and as the
     * NougatBoxInfo position.
     */
    private final Point lastTouchPoint = new Point();
    /**
     * Set by showSortAppsView, cleared by clearSearchResult, and reported through isSortMode.
     */
    private boolean sortMode = false;
    /**
     * Starts true, so the first setListMode(true) changes no visibility, while setListMode(false)
     * swaps in the paged layout.
     */
    private boolean listMode = true;
    private SideBar sideBar;
    private AllAppsPagedView pagedView;
    private View appsPagedLayout;
    private LinearLayout pageDots;
    /**
     * Minimum padding on the scroll-bar side of the list. A value of 0 also lets onMeasure choose
     * the full-merge section sizer on phones.
     */
    private int startMargin;
    private int listPadding;

    private WidgetsContainerView widgetsView;
    private View allAppsView;

    /**
     * Grid size last pushed to the list, adapter and store. Both start at 0, so the first measure
     * with real counts always applies them.
     */
    private int lastCellCountX;
    private int lastCellCountY;

    public AllAppWidgetsContainerView(Context context) {
        this(context, null);
    }

    public AllAppWidgetsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the model, adapter, layout manager and item decoration before inflation, so
     * onFinishInflate only has to attach them to the inflated list view.
     */
    public AllAppWidgetsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        // The cast needs the hosting context to be a Launcher; any other context throws
        // ClassCastException here.
        launcher = (Launcher) context;
        startMargin = res.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);

        // Load the all apps recycler view
        appsStore = new AppsList(context);
        gridAdapter = new AllAppsGridAdapter(launcher, appsStore, this, launcher, this);
        appsStore.setAdapter(gridAdapter);
        layoutManager = gridAdapter.getLayoutManager();
        itemDecoration = gridAdapter.getItemDecoration();
        listPadding = res.getDimensionPixelSize(R.dimen.all_apps_list_top_bottom_padding);

        searchText = new SpannableStringBuilder();
        // Puts a cursor at position 0 so TextKeyListener has somewhere to insert typed characters
        // in dispatchKeyEvent.
        Selection.setSelection(searchText, 0);
    }

    /**
     * Valid only after onFinishInflate, because appsListView is still null before inflation
     * finishes.
     */
    public SearchBarController createSearchBarController() {
        return new DefaultSearchController(this.getContext(), this, this.appsListView);
    }

    /**
     * Hands the controller the app store and this view as callbacks, then puts its view into the
     * search box container. The paged view is emptied, and its pages come back on the next
     * loadApps.
     */
    public void setSearchBarController(SearchBarController searchBarController) {
        if (this.searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        this.searchBarController = searchBarController;
        this.searchBarController.initialize(appsStore, this);

        final View searchBar = searchBarController.getView(searchBoxContainer);
        searchBoxContainer.addView(searchBar);
        searchBoxContainer.setVisibility(View.VISIBLE);
        this.searchBarView = searchBar;
        pagedView.removeAllPages();
        pagedView.updatePageIndicator();
    }

    /**
     * Prefers the context when it is a Launcher, otherwise uses the stored launcher field, and
     * returns null when neither is available.
     */
    public AllAppsMenuController createNavigationController() {
        if (this.getContext() instanceof Launcher) {
            return new AllAppsMenuController((Launcher) this.getContext(), this);
        }
        if (launcher != null) {
            return new AllAppsMenuController(launcher, this);
        }
        return null;
    }

    /**
     * A second call throws, so the controller keeps a single owner for the life of this view.
     */
    public void setNavigationController(AllAppsMenuController navigationController) {
        if (this.navigationController != null) {
            throw new RuntimeException("Expected option more bar controller to only be set once");
        }
        this.navigationController = navigationController;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        boolean isRtl = Utilities.isRtl(this.getResources());
        gridAdapter.setRtl(isRtl);

        contentFrame = findViewById(R.id.content);
        // Passes focus that lands on the search box container or the content view on to the app
        // list, so key navigation starts on the apps.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    appsListView.requestFocus();
                }
            }
        };

        searchBoxContainer = findViewById(R.id.search_box_container);
        searchBoxContainer.setOnFocusChangeListener(listener);

        contentView = findViewById(R.id.all_apps_container);
        contentView.setOnFocusChangeListener(listener);

        blurView = findViewById(R.id.allAppsBlurView);
        darkBgView = findViewById(R.id.allAppsDarkBg);
        revealView = findViewById(R.id.all_apps_reveal);
        appsListView = findViewById(R.id.apps_list_view);
        appsListView.setApps(appsStore);
        appsListView.setLayoutManager(layoutManager);
        appsListView.setAdapter(gridAdapter);
        appsListView.setHasFixedSize(true);
        blurView.setBlurEnabled(true);
        if (itemDecoration != null) {
            appsListView.addItemDecoration(itemDecoration);
        }

        sideBar = findViewById(R.id.sideBar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sideBar.getLayoutParams();
        // The side bar starts with 30dp top and bottom margins. updateSideBarLayout later changes
        // these based on how many index letters there are.
        params.topMargin = DisplayUtils.dpToPx(launcher, 30f);
        int bottom = DisplayUtils.dpToPx(launcher, 30f);
        params.bottomMargin = bottom <= 0 ? 0 : bottom;
        sideBar.setLayoutParams(params);
        sideBar.setOnTouchingLetterChangedCallBack(this);

        appsPagedLayout = findViewById(R.id.appsPagedLayout);
        pagedView = findViewById(R.id.apps_page_view);
        pageDots = findViewById(R.id.allAppsPageDots);
        pagedView.setPageIndicator(pageDots);

        widgetsView = findViewById(R.id.widgets_view);
        allAppsView = findViewById(R.id.all_apps_view);

        pagedView.updatePageIndicator();
        // Shows the list or the pages according to the scroll-direction preference. Because
        // listMode starts true, passing true leaves visibility as inflated.
        setListMode(AllAppsUtils.isScrollDirectionDefault(this.getContext()));
    }

    @Override
    protected void applyInsets(Rect insets, Rect contentInsets) {
        boolean isRtl = Utilities.isRtl(this.getResources());
        // A transparent InsetDrawable carries the horizontal content insets as drawable padding.
        // That padding is read back into padding and passed to the list and the adapter.
        InsetDrawable insetDrawable = new InsetDrawable(getResources().getDrawable(R.drawable.transparent),
                contentInsets.left, 0, contentInsets.right, 0);

        Rect padding = new Rect();
        insetDrawable.getPadding(padding);
        // setBackground exists only from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.setBackground(insetDrawable);
            // The reveal view gets its own drawable from the constant state instead of sharing the
            // content view's instance.
            revealView.setBackground(insetDrawable.getConstantState().newDrawable());
        } else {
            contentView.setBackgroundDrawable(insetDrawable);
            revealView.setBackgroundDrawable(insetDrawable.getConstantState().newDrawable());
        }

        appsListView.setPaddingRect(padding);
        gridAdapter.setInsets(padding);

        contentFrame.setPadding(0, contentInsets.top, 0, contentInsets.bottom);
        contentView.setPadding(0, 0, 0, 0);

        // The start side gets the larger of startMargin and the scroll bar width, and the other
        // side gets just the scroll bar width. With insets of 0, startMargin 48 and scroll bar 24,
        // an LTR list gets left 48 and right 24.
        int maxScrollbarWidth = Math.max(startMargin, appsListView.getMaxScrollbarWidth());
        int maxVerticalPadding = listPadding;

        if (isRtl) {
            appsListView.setPadding(contentInsets.left + appsListView.getMaxScrollbarWidth(), maxVerticalPadding,
                    contentInsets.right + maxScrollbarWidth, maxVerticalPadding);
        } else {
            appsListView.setPadding(contentInsets.left + maxScrollbarWidth, maxVerticalPadding,
                    contentInsets.right + appsListView.getMaxScrollbarWidth(), maxVerticalPadding);
        }

        if (searchBarView != null) {
            Rect searchPadding = new Rect();
            if (searchBarView.getBackground() != null) {
                searchBarView.getBackground().getPadding(searchPadding);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)searchBoxContainer.getLayoutParams();
            // Lowers the search box by the top inset plus the status bar height, minus the
            // background's own top padding. For example, inset 0, background padding 8 and status
            // bar 72 give a margin of 64.
            layoutParams.topMargin = insets.top - searchPadding.top + DisplayUtils.getStatusBarHeight(launcher);
            searchBoxContainer.requestLayout();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the bounds set on the container when there are any, so the column count follows the
        // drawer's own width instead of the full measure width.
        int widthSize = !bounds.isEmpty()
                ? bounds.width()
                : MeasureSpec.getSize(widthMeasureSpec);

        DeviceProfile grid = launcher.getDeviceProfile();
        grid.updateAppsViewNumCols(getResources(), widthSize);
        // Reconfigures the grid only when the column or row count changes, which avoids rebuilding
        // sections on every measure pass.
        if (lastCellCountX != grid.allAppsNumCols || lastCellCountY != grid.allAppsNumRows) {
            lastCellCountX = grid.allAppsNumCols;
            lastCellCountY = grid.allAppsNumRows;

            boolean canUseFastScroller = (startMargin == 0 || !grid.isPhone);

            AppsList.MergeAlgorithm scrollBarSizer;
            if (canUseFastScroller) {
                scrollBarSizer = new FullMergeAlgorithm();
            } else {
                // On phones with a start margin, sections are merged by SectionMergeAlgorithm
                // sized from half the columns, rounded up; 5 columns give 3.
                scrollBarSizer = new SectionMergeAlgorithm((int)Math.ceil(lastCellCountX / 2f), 3, 2);
            }

            appsListView.setNumAppsPerRow(grid, lastCellCountX);
            gridAdapter.setNumAppsPerRow(lastCellCountX);
            appsStore.setNumAppsPerRow(lastCellCountX, scrollBarSizer);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercept keys for searching
        if (!searchBarController.isSearchFieldFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
            final int unicodeChar = event.getUnicodeChar();
            final boolean isKeyNotWhitespace = (unicodeChar > 0 &&
                    !Character.isWhitespace(unicodeChar) && !Character.isSpaceChar(unicodeChar));
            if (isKeyNotWhitespace) {
                // Printable, non-space characters go into searchText. Once the buffer holds text,
                // focus moves to the search field. The event is still passed to super either way.
                boolean gotKey = TextKeyListener.getInstance().onKeyDown(this, searchText,
                        event.getKeyCode(), event);
                if (gotKey && searchText.length() > 0) {
                    DebugLog.info(TAG, "->focusSearchField.");
                    searchBarController.focusSearchField();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Guards run in order: touch mode, apps view visible with no workspace state switch, then
     * dragging enabled. Any failing guard returns false, so the long press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!v.isInTouchMode()) {
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        if (!launcher.isAppsViewVisible() || workspace.isSwitchingState()) {
            return false;
        }

        if (!launcher.isDraggingEnabled()) {
            return false;
        }

        // A frozen desktop shows a dialog instead of starting a drag
        if (LauncherUtils.getBooleanPref(launcher, "desktop_freeze_key")) {
            if (freezeDialog == null || !freezeDialog.isShowing()) {
                freezeDialog = AllAppsUtils.createFreezeDesktopDialog(launcher, workspace);
            }
            return true;
        }

        // Start a drag
        if (v.getTag() != null && v.getTag() instanceof AppInfo) {
            // App icons are not dragged while isNougatShortcutOn is true.
            if (launcher.isNougatShortcutOn()) {
                return false;
            }

            AppInfo appInfo = (AppInfo) v.getTag();
            String packageName = appInfo.getIntent().getComponent().getPackageName();
            // If startNougatBoxMode returns non-null, the touch box gets the app and touch point
            // with index 1, and the shared drag starts without entering edit mode. Otherwise the
            // drag also opens the workspace in edit mode.
            if (launcher.startNougatBoxMode(v, packageName) != null) {
                NougatBoxInfo shortcutInfo = new NougatBoxInfo();
                shortcutInfo.setPosition(lastTouchPoint);
                shortcutInfo.setInfo(appInfo);
                shortcutInfo.setIndex(1);

                launcher.getNougatTouchBox().setTouchBoxListener(shortcutInfo);
                launcher.getWorkspace().beginDragShared(v, lastTouchPoint, this, false);
            } else {
                launcher.getWorkspace().beginDragShared(v, lastTouchPoint, this, false);
                beginDragToWorkspace(v, workspace);
            }
        } else {
            launcher.getWorkspace().beginDragShared(v, lastTouchPoint, this, false);
            beginDragToWorkspace(v, workspace);
        }

        // Drag paths still return false, leaving the event unconsumed after the drag has started.
        return false;
    }

    /**
     * Skipped in sort-out-app mode. Otherwise it opens edit mode on a workspace page and switches
     * the launcher into spring-loaded drag mode.
     */
    private void beginDragToWorkspace(View view, Workspace workspace) {
        if (launcher.isSortOutAppMode()) {
            return;
        }

        // Page 0 or a negative page becomes page 1; page 3 stays 3.
        int workspacePage = workspace.getCurrentPage() <= 0 ? 1 : workspace.getCurrentPage();
        EditModeController.getInstance().enterEditMode(launcher, workspace, workspacePage, 202);
        launcher.enterSpringLoadedDragMode();
    }

    /**
     * Treats a tap outside the app content as a request to close the drawer. Returning true on the
     * press captures the gesture so this view also receives the release.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        DeviceProfile grid = launcher.getDeviceProfile();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!bounds.isEmpty()) {
                    Rect rect = new Rect(bounds);
                    // The content area is widened by half an icon on each side. With bounds
                    // 100..900 and an 80px icon, only presses left of 60 or right of 940 count as
                    // outside.
                    rect.inset(-grid.allAppsIconSizePx / 2, 0);
                    if (ev.getX() < rect.left || ev.getX() > rect.right) {
                        touchDownPoint.set(x, y);
                        return true;
                    }
                } else {
                    if (ev.getX() < getPaddingLeft() || ev.getX() > getWidth() - getPaddingRight()) {
                        touchDownPoint.set(x, y);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchDownPoint.x > -1) {
                    float dist = (float) Math.hypot(ev.getX() - touchDownPoint.x, ev.getY() - touchDownPoint.y);
                    // Only a release within the touch slop of the recorded press returns to the
                    // workspace. A drag that moves farther falls through and is not treated as a
                    // tap.
                    if (dist < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        ((Launcher) getContext()).showWorkspace(true);
                        return true;
                    }
                }
            }
            // ACTION_UP falls through to here, so a release that did not close the drawer still
            // clears the pending press.
            case MotionEvent.ACTION_CANCEL: {
                touchDownPoint.set(-1, -1);
                break;
            }
        }
        return false;
    }

    public AllAppsRecyclerView getRecycleView() {
        return appsListView;
    }

    @Override
    public void onScrollProgress(Launcher launcher, float scrollProgress) {

    }

    /**
     * Entering the state hides the side bar and the widgets view. Leaving it ends search mode,
     * hides the pallet box when it is on, and switches the search bar between app and widget mode
     * to match the navigator.
     */
    @Override
    public void onLauncherStateChanged(Launcher launcher, boolean previousState, boolean currentState) {
        if (currentState) {
            if (sideBar != null && sideBar.getVisibility() != View.GONE) {
                sideBar.setVisibility(View.GONE);
            }
            if (widgetsView != null && widgetsView.getVisibility() == View.VISIBLE) {
                widgetsView.setVisibility(View.GONE);
            }
        } else {
            SearchModeManager.getInstance().exitSearchModeFromApp();
            if (this.launcher.isPalletBoxOn()) {
                this.launcher.getPalletBox().hide();
            }
            boolean showingAllApps = AllAppsNavigator.getInstance().isShowingAllApps();
            searchBarController.updateMode(showingAllApps);
        }
    }

    @Override
    public void onDragStart(Launcher launcher, boolean animateBackground, boolean isDropAllowed) {
        // A drag that may not drop here resets the search bar right away.
        if (!isDropAllowed) {
            this.searchBarController.reset();
        }
    }

    @Override
    public void onDragEnd(Launcher launcher, boolean animateBackground, boolean isDropAllowed) {
        // After a drag that allowed a drop, the search is reset, the list scrolls to the top and
        // all apps is shown again. Otherwise only the side bar visibility is recalculated.
        if (isDropAllowed) {
            this.searchBarController.reset();
            appsListView.scrollToTop();
            AllAppsUtils.showAllApps(this);
        } else {
            this.updateSideBarVisibility();
        }
    }

    @Override
    public boolean isDropAllowed() {
        return true;
    }

    @Override
    public boolean isDragAllowed() {
        // Drags start from here but are never accepted back into this view.
        return false;
    }

    @Override
    public boolean isDropTargetEnabled() {
        return true;
    }

    @Override
    public boolean isFlingEnabled() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
        // Leaves spring-loaded mode after a 300ms delay and unlocks the screen orientation, as
        // onDropCompleted does.
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.unlockScreenOrientation(false);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        // Spring-loaded mode is left here unless the drop succeeded onto the workspace, a delete
        // target or a folder.
        if (isFlingToDelete || !success || (target != launcher.getWorkspace() &&
                !(target instanceof DeleteDropTarget) && !(target instanceof Folder))) {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        launcher.unlockScreenOrientation(false);

        if (!success) {
            boolean outOfSpace = false;
            // A failed drop onto the workspace is checked against the current page. If that page
            // has no vacant cell of the item's span, the out-of-space message is shown unless
            // isNougatShortcutOn is true.
            if (target instanceof Workspace) {
                // Check whether the current page still has room for the dragged item
                int currentPage = launcher.getCurrentWorkspaceScreen();
                CellLayout cellLayout = (CellLayout) ((Workspace)target).getChildAt(currentPage);
                ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                if (cellLayout != null) {
                    outOfSpace = cellLayout.findVacantCell(itemInfo.spanX,
                            itemInfo.spanY, new int[2]) == false;
                }
            }

            if (outOfSpace && !launcher.isNougatShortcutOn()) {
                launcher.showOutOfSpaceMessage(false);
            }

            // Cleans up the drag view right away after a failed drop instead of deferring it.
            d.deferDragViewCleanup = false;
        }
    }

    /**
     * Only records the touch point for onLongClick. Returning false lets normal click and
     * long-click handling continue.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Interception and direct delivery share one handler, so taps outside the content are caught
     * whether they start over a child or over empty space.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouchEvent(ev);
    }

    /**
     * A null result list is ignored. Results also turn off the tracker's sort-all-apps mode.
     */
    @Override
    public void onSearchResult(String query, ArrayList<com.android.launcher3.util.AppKey> apps) {
        DebugLog.info(TAG, "->onSearchResult.");
        if (apps != null) {
            AppUsageTracker.getInstance().setSortAllAppMode(getContext(), false);
            final boolean showingAllApps = AllAppsNavigator.getInstance().isShowingAllApps();
            // In all-apps mode the results replace the store's contents and go to the list or the
            // pages. In widget mode only the widget view is filtered by the query.
            if (showingAllApps) {
                appsStore.setSearchResults(apps, false);
                if (AllAppsUtils.isScrollDirectionDefault(launcher)) {
                    gridAdapter.setLastSearchQuery(query);
                    appsListView.refreshList();
                } else {
                    pagedView.onAllAppsUpdated(this.appsStore, false);
                }
            } else {
                launcher.refreshWidgetView(widgetsView, query);
            }
        }
    }

    /**
     * Both branches enter sort mode. A null list also empties the typed-key buffer, as
     * clearSearchResult does.
     */
    @Override
    public void showSortAppsView(ArrayList<com.android.launcher3.util.AppKey> sortApps) {
        DebugLog.info(TAG, "->showSortAppsView.");
        if (sortApps != null) {
            sortMode = true;
            AppUsageTracker.getInstance().setSortAllAppMode(getContext(), true);
            appsStore.setSearchResults(sortApps, true);
            appsListView.refreshList();
        } else {
            sortMode = true;
            AppUsageTracker.getInstance().setSortAllAppMode(getContext(), true);
            appsStore.setSearchResults(null, true);
            appsListView.refreshList();
            searchText.clear();
            searchText.clearSpans();
            Selection.setSelection(searchText, 0);
        }
    }

    @Override
    public void clearSearchResult() {
        DebugLog.info(TAG, "->clearSearchResult.");
        sortMode = false;
        AppUsageTracker.getInstance().setSortAllAppMode(getContext(), false);
        // In widget mode the widget view is refreshed only while the apps view is visible and the
        // workspace is not switching state. The typed-key buffer is emptied in every case.
        final boolean showingAllApps = AllAppsNavigator.getInstance().isShowingAllApps();
        if (showingAllApps) {
            appsStore.setSearchResults(null, false);
            if (AllAppsUtils.isScrollDirectionDefault(launcher)) {
                appsListView.refreshList();
            } else {
                pagedView.onAllAppsUpdated(this.appsStore, false);
            }
        } else if (launcher.isAppsViewVisible()) {
            if (!launcher.getWorkspace().isSwitchingState()) {
                launcher.refreshWidgetView(widgetsView, null);
            }
        }
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
    }

    public void resetViews() {
        appsListView.reset();
        widgetsView.reset();
    }

    /**
     * Ratio of the drawer icon size to the workspace icon size; 54px over 60px gives 0.9.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile grid = launcher.getDeviceProfile();
        return (float) grid.allAppsIconSizePx / grid.iconSizePx;
    }

    public View getRevealView() {
        return revealView;
    }

    public View getSearchBarView() {
        return searchBarView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getBlurView() { return blurView; }

    public View getDarkBgView() {
        return darkBgView;
    }

    public View getWidgetContentView() {
        return widgetsView;
    }

    public AllAppsMenuController getNavigationController() {
        return navigationController;
    }

    public SearchBarController getSearchBarController() {
        // Returns null until setSearchBarController has run.
        return this.searchBarController != null ? this.searchBarController : null;
    }

    /**
     * setApps, addApps and updateApps share the same path: after changing the store they pick the
     * display mode, and in paged mode they reload every page from the store. removeApps only
     * changes the store.
     */
    public void setApps(List<AppInfo> list) {
        appsStore.setApps(list);
        if (AllAppsUtils.isScrollDirectionDefault(this.getContext())) {
            setListMode(true);
        } else {
            setListMode(false);
            pagedView.loadApps(appsStore.getApps(), true);
        }
    }

    public void addApps(List<AppInfo> list) {
        appsStore.addApps(list);
        if (AllAppsUtils.isScrollDirectionDefault(this.getContext())) {
            setListMode(true);
        } else {
            setListMode(false);
            pagedView.loadApps(appsStore.getApps(), true);
        }
    }

    public void removeApps(List<AppInfo> list) {
        appsStore.removeApps(list);
    }

    public void updateApps(List<AppInfo> list) {
        appsStore.updateApps(list);
        if (AllAppsUtils.isScrollDirectionDefault(this.getContext())) {
            setListMode(true);
        } else {
            setListMode(false);
            pagedView.loadApps(appsStore.getApps(), true);
        }
    }

    /**
     * Recalculates the side bar, then reloads the pages or refreshes the list store, whichever the
     * current scroll-direction preference selects.
     */
    public void refreshAppsMode() {
        updateSideBarVisibility();
        if (!AllAppsUtils.isScrollDirectionDefault(this.getContext())) {
            setListMode(false);
            pagedView.loadApps(appsStore.getApps(), true);
        } else {
            setListMode(true);
            appsStore.refresh();
        }
    }

    /**
     * The side bar shows only with default sort, an English or Chinese locale, list scrolling and
     * no active search. If any of these fails, it is hidden.
     */
    public void updateSideBarVisibility() {
        if (sideBar != null) {
            boolean isEnglishOrChinese = AllAppsUtils.isAppSortDefault(this.getContext())
                    && AllAppsUtils.isEnglishOrChineseLocale(this.getContext())
                    && AllAppsUtils.isScrollDirectionDefault(this.getContext())
                    && !AllAppsUtils.isSearchActive(this.getContext(), appsListView);
            sideBar.setVisibility(isEnglishOrChinese ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Visibility is swapped only when the mode actually changes, but the field is always updated.
     */
    public void setListMode(boolean listMode) {
        if (this.listMode != listMode) {
            appsPagedLayout.setVisibility(listMode ? View.GONE : View.VISIBLE);
            appsListView.setVisibility(listMode ? View.VISIBLE : View.GONE);
            updateSideBarVisibility();
        }
        this.listMode = listMode;
    }

    /**
     * The letter index picks a fast-scroll section from the store. An empty section list or an
     * out-of-range index does nothing, and so does paged mode.
     */
    @Override
    public void onTouchingLetterChanged(float ration, int items, String s) {
        if (AllAppsUtils.isScrollDirectionDefault(launcher) && appsListView.getVisibility() != View.GONE) {
            final List<AppsList.FastScrollSection> apps = appsStore.getFastScrollerSections();
            if (!LauncherUtils.isEmpty(apps) && items < apps.size()) {
                AppsList.FastScrollSection info = apps.get(items);
                final float mappedRatio = info.touchFraction;
                String sectionName = appsListView.getSectionName(mappedRatio);
                DebugLog.info(TAG, "-> ration =", mappedRatio, ",s =", s, ",name =", sectionName);
            }
        }
    }

    @Override
    public void onTouchReleased() {
        // Ends the list's fast scroll when the finger leaves the side bar, but only while list
        // mode is showing.
        if (AllAppsUtils.isScrollDirectionDefault(launcher) && appsListView.getVisibility() != View.GONE) {
            DebugLog.info(TAG, "-> ration = onFastScrollCompleted");
            appsListView.onFastScrollCompleted();
        }
    }

    /**
     * Sections are updated only while the all-apps view is visible, so widget mode keeps the side
     * bar as it was.
     */
    public void updateSideBarSections(ArrayList<String> nameList, ArrayList<String> indexList) {
        if (allAppsView != null && allAppsView.getVisibility() == VISIBLE) {
            sideBar.updateSections(nameList, indexList);
            updateSideBarLayout(indexList);
        }
    }

    /**
     * Hidden on an empty index, an active search, paged mode, non-default sort or another locale.
     * Six or more letters get 30dp margins, and fewer get 120dp, so a bar with 4 letters is inset
     * 120dp top and bottom.
     */
    public void updateSideBarLayout(ArrayList<String> indexList) {
        if (LauncherUtils.isEmpty(indexList) || AllAppsUtils.isSearchActive(this.getContext(), this.appsListView)
                || !AllAppsUtils.isScrollDirectionDefault(this.getContext())
                || !AllAppsUtils.isAppSortDefault(this.getContext())
                || !AllAppsUtils.isEnglishOrChineseLocale(this.getContext())) {
            sideBar.setVisibility(GONE);
        } else {
            sideBar.setVisibility(VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sideBar.getLayoutParams();
            params.topMargin = indexList.size() >= 6 ? DisplayUtils.dpToPx(launcher, 30f) :
                    DisplayUtils.dpToPx(launcher, 120f);
            params.bottomMargin = indexList.size() >= 6 ? DisplayUtils.dpToPx(launcher, 30f) :
                    DisplayUtils.dpToPx(launcher, 120f);
            sideBar.setLayoutParams(params);
        }
    }

    public boolean isSortMode() {
        return sortMode;
    }

    /**
     * Refreshes the store first, so paged mode reloads its pages from the updated app list.
     */
    public void refreshApps() {
        appsStore.refresh();
        updateSideBarVisibility();
        if (!AllAppsUtils.isScrollDirectionDefault(this.getContext())) {
            pagedView.loadApps(appsStore.getApps(), true);
        }
    }

    /**
     * Does nothing unless all three views exist. true shows the all-apps view and hides the
     * widgets view, false does the reverse, and the side bar is recalculated either way.
     */
    public void setWidgetMode(boolean isWidget) {
        if (widgetsView != null && allAppsView != null && sideBar != null) {
            widgetsView.setVisibility(isWidget ? View.GONE : View.VISIBLE);
            allAppsView.setVisibility(isWidget ? View.VISIBLE : View.GONE);
            updateSideBarVisibility();
        }
    }
}
