/*
 * Lets the user pick desktop rows, columns, icon size and icon text size on four seek-bar pages,
 * shown in a ViewPager with a tab strip inside a sliding drawer, and previews the grid live on a
 * HotScreenGrid. Each seek-bar change updates the position and value fields, compares them with
 * the saved layout to set change flags, records the pending values in ScreenLayoutHelper and posts
 * a preview message. Tapping the effect menu item saves an undo snapshot and the new values, then
 * rearranges shortcuts on a ThreadPool worker; loading and closing are driven by handler messages
 * handled in onMessage. An undo dialog, offered while a pref flag is set, restores the snapshot
 * through the same message path.
 */
package com.evrarel.dolauncher.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.DeskSettingEvent;
import com.evrarel.dolauncher.common.event.GridEvent;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.GridHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.sharephone.ViewListPagerAdapter;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.view.AdvanceSlidingDrawer;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.dolauncher.view.CustomSeekBar;
import com.evrarel.dolauncher.view.HotScreenGrid;
import com.evrarel.dolauncher.view.PagerSlidingTabStrip;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

/**
 * The fragment is its own listener for pager pages, the menu item, drawer touches, drawer open and
 * close, and seek-bar progress, so each callback compares the source view with its fields to
 * decide what happened.
 */
public class ScreenLayoutFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MenuItem.OnMenuItemClickListener, View.OnTouchListener, SlidingDrawer.OnDrawerCloseListener,
        SlidingDrawer.OnDrawerOpenListener, CustomSeekBar.OnProgressChangeListener {

    private static final String TAG = ScreenLayoutFragment.class.getSimpleName();

    /**
     * Handler message codes; onMessage removes any further queued copies of the same code before
     * acting, so a burst of one kind is handled once.
     */
    private static final int MSG_EVENT_SWITCH_GRID = 0x1001;
    private static final int MSG_EVENT_SHOW_LOADING = 0x1002;
    private static final int MSG_EVENT_HIDE_LOADING = 0x1003;
    private static final int MSG_EVENT_UPDATE_RESULT = 0x1004;

    /**
     * Taken from LauncherApplication in onCreate; the activity is finished when it isn't
     * available.
     */
    private Launcher launcher;

    private ViewPager screenPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab titles and tab views are indexed 0 to 3 in the same order as the pager pages: rows,
     * columns, icon size, icon text size.
     */
    private TextView[] tabTitles;
    private View[] tabViews;

    private CustomSeekBar rowSeekBar, columnSeekBar, iconSizeSeekBar, iconTextSeekBar;

    private AdvanceSlidingDrawer drawer;
    private ImageView drawerHandle;
    private LinearLayout drawerContent;

    private Dialog undoDialog;

    /**
     * Seek-bar positions for each setting; incoming progress is compared with these, so a repeated
     * position triggers no work.
     */
    private int rowIndex;
    private int columnIndex;
    private int iconSizeIndex;
    private int iconTextSizeIndex;

    /**
     * Actual layout values derived from the positions; they form the preview, are saved when
     * applied, and are compared with the stored layout in computeChangeFlags.
     */
    private int rowCount;
    private int columnCount;
    private float iconSize;
    private float iconTextSize;

    private HotScreenGrid hotScreenGrid;

    /**
     * Drives the drawer handle image: close shows the up arrow, open the down arrow, onTouch the
     * white up arrow.
     */
    public enum HandleStatus {
        open(401), close(402), onTouch(403);
        private int status;

        private HandleStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Starts as open because openDrawer opens the drawer while the view is created.
     */
    private HandleStatus handleStatus = HandleStatus.open;

    /**
     * Set in configureMenu; until then setChangeFlags ignores updates.
     */
    private MenuItem effectMenuItem;

    /**
     * Last result of computeChangeFlags, stored only once the menu item exists and read when the
     * effect item is tapped; it starts all false.
     */
    private boolean[] changeFlags = new boolean[2];

    /**
     * Label lists filled from GridHelper; gridCountLabels is shared by both the row and the column
     * seek bars.
     */
    final ArrayList<String> iconTextSizeLabels = new ArrayList<>();
    final ArrayList<String> iconSizeLabels = new ArrayList<>();
    final ArrayList<String> gridCountLabels = new ArrayList<>();

    /**
     * The arguments bundle stays empty; the starting values come from ScreenLayoutHelper when the
     * view is created.
     */
    public static ScreenLayoutFragment newInstance() {
        Bundle args = new Bundle();
        ScreenLayoutFragment fragment = new ScreenLayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setTitle(R.string.screen_grid);

        // Without a launcher none of the layout below can be loaded, so the activity is finished
        // instead.
        if (LauncherApplication.getInstance() != null && LauncherApplication.getInstance().getLauncher() != null) {
            launcher = LauncherApplication.getInstance().getLauncher();
        } else {
            DebugLog.error("current screen grid set page is invalid.");
            activity.finish();
        }
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_screen_set, null);
        screenPager = (ViewPager) contentView.findViewById(R.id.screenLayoutSetPager);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.pageIndicator);
        drawer = (AdvanceSlidingDrawer) contentView.findViewById(R.id.screenSetSlidingDrawer);
        drawer.setOnTouchListener(this);
        drawerHandle = (ImageView) contentView.findViewById(R.id.handle_sd_bt);
        drawerContent = (LinearLayout) contentView.findViewById(R.id.content_sd_ll);
        hotScreenGrid = (HotScreenGrid) contentView.findViewById(R.id.hotScreenGrid);
        // The grid comes back as x = columns, y = rows; the PointF holds x = icon size, y = icon
        // text size.
        Point point = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        PointF iconSizeAndIconText = ScreenLayoutHelper.getInstance().loadIconSize(launcher, false);
        // Both values must load or the page closes. Order matters: applyGridValues fills the
        // fields buildSeekBarPages reads, and setPagerViews must run before setupTabs binds the
        // tab strip to the pager.
        if (point != null && iconSizeAndIconText != null) {
            adjustHotseatMargin();
            applyGridValues(point, iconSizeAndIconText);

            // Arguments here are passed as rows, then columns, taken from point.y and point.x.
            ArrayList<View> seekBarPages = buildSeekBarPages(inflater, point.y, point.x, iconSize, iconTextSize);
            setPagerViews(seekBarPages);
            setupTabs(inflater);
            openDrawer();
            showUndoDialogDelayed();

        } else {
            DebugLog.error("current screen grid set page is invalid.");
            activity.finish();
        }
    }

    /**
     * Converts the loaded values to seek-bar positions, stores them as the current positions, then
     * inflates the four pages and binds each bar; the bars exist only after createSeekBarViews
     * runs inside this method.
     */
    @NonNull
    private ArrayList<View> buildSeekBarPages(LayoutInflater inflater, int row, int column, float iconSize, float iconText) {

        GridHelper.fillIconSizeLabels(gridCountLabels, iconSizeLabels, iconTextSizeLabels, activity);

        // Counts of 3, 4 or 5 map to positions 0, 1, 2; for example 4 rows by 5 columns gives row
        // position 1 and column position 2. Any other count leaves position 0.
        int mappedRow = 0;
        int mappedColumn = 0;

        if (row == 3) {
            mappedRow = 0;
        } else if (row == 4) {
            mappedRow = 1;
        } else if (row == 5) {
            mappedRow = 2;
        }

        if (column == 3) {
            mappedColumn = 0;
        } else if (column == 4) {
            mappedColumn = 1;
        } else if (column == 5) {
            mappedColumn = 2;
        }

        // The icon size position depends on the larger grid side, so the same pixel size can map
        // to different positions on different grids.
        int mappedIconSize = GridHelper.getIconSizeIndex(launcher, iconSize, Math.max(row, column));
        int iconTextIndex = GridHelper.getGridSpan(iconText, column, row);

        // Stored so later progress callbacks are compared against the positions the bars start at.
        this.rowIndex = mappedRow;
        this.columnIndex = mappedColumn;
        this.iconSizeIndex = mappedIconSize;
        this.iconTextSizeIndex = iconTextIndex;

        ArrayList<View> views = createSeekBarViews(inflater);

        bindSeekBar(rowSeekBar, gridCountLabels, mappedRow);
        bindSeekBar(columnSeekBar, gridCountLabels, mappedColumn);
        bindSeekBar(iconSizeSeekBar, iconSizeLabels, mappedIconSize);
        bindSeekBar(iconTextSeekBar, iconTextSizeLabels, iconTextIndex);

        // All four bars report to this fragment; onProgressChanged tells them apart by identity.
        rowSeekBar.setResponseOnTouch(this);
        columnSeekBar.setResponseOnTouch(this);
        iconSizeSeekBar.setResponseOnTouch(this);
        iconTextSeekBar.setResponseOnTouch(this);

        return views;
    }

    @NonNull
    private ArrayList<View> createSeekBarViews(LayoutInflater inflater) {
        ArrayList<View> views = new ArrayList<>();
        View rowView = inflater.inflate(R.layout.layout_grid_seek_bar, null);
        View columnView = inflater.inflate(R.layout.layout_grid_seek_bar, null);
        View iconView = inflater.inflate(R.layout.layout_grid_seek_bar, null);
        View iconTextView = inflater.inflate(R.layout.layout_grid_seek_bar, null);
        views.add(rowView);
        views.add(columnView);
        views.add(iconView);
        views.add(iconTextView);

        rowSeekBar = (CustomSeekBar) rowView.findViewById(R.id.customSeekBar);
        columnSeekBar = (CustomSeekBar) columnView.findViewById(R.id.customSeekBar);
        iconSizeSeekBar = (CustomSeekBar) iconView.findViewById(R.id.customSeekBar);
        iconTextSeekBar = (CustomSeekBar) iconTextView.findViewById(R.id.customSeekBar);
        return views;
    }

    @Override
    public void configureMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.switch_grid_effect, menu);
        effectMenuItem = menu.findItem(R.id.menu_effect);
        setChangeFlags(computeChangeFlags());
        super.configureMenu(menu, inflater);

        effectMenuItem.setOnMenuItemClickListener(this);
    }

    @Override
    public void onProgressChanged(View view, int progress) {
        if (view == rowSeekBar) {
            onRowSelected(progress);
        } else if (view == columnSeekBar) {
            onColumnCountSelected(progress);
        } else if (view == iconSizeSeekBar) {
            onIconSizeSelected(progress);
        } else if (view == iconTextSeekBar) {
            onIconTextSizeSelected(progress);
        }
    }

    @Override
    public void onMessage(int msgCode, Message message) {
        switch (msgCode) {
            case MSG_EVENT_SWITCH_GRID:
                // Dropping queued duplicates means only this grid's preview is drawn.
                handler.removeMessages(MSG_EVENT_SWITCH_GRID);
                showGridPreview(((GridEvent) message.obj).gridF);
                break;
            case MSG_EVENT_SHOW_LOADING:
                handler.removeMessages(MSG_EVENT_SHOW_LOADING);
                postShowLoading();
                break;
            case MSG_EVENT_HIDE_LOADING:
                handler.removeMessages(MSG_EVENT_HIDE_LOADING);
                // arg1 of 1 means success: hide the loading indicator and close the screen; 2
                // means failure: only hide it. Any other value does nothing.
                if (message.arg1 == 1) {
                    postHideLoading();
                    activity.finish();
                } else if (message.arg1 == 2) {
                    postHideLoading();
                }
                break;
            case MSG_EVENT_UPDATE_RESULT:
                handler.removeMessages(MSG_EVENT_UPDATE_RESULT);
                handleUpdateResult(message);
                break;
            default:
                break;
        }
    }

    private void setPagerViews(ArrayList<View> items) {
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(items);
        screenPager.setAdapter(adapter);
    }

    /**
     * Labels are set before progress so the position refers to the given label list.
     */
    public void bindSeekBar(CustomSeekBar seekBar, ArrayList<String> tepTexts, int checkedIndex) {
        seekBar.setLabels(tepTexts);
        seekBar.setProgress(checkedIndex);

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                /* 有效拦截ViewPager的滑动事件 */
                screenPager.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the seek bar itself, so dragging still
                // works.
                return false;
            }
        });
    }

    private void setupTabs(LayoutInflater inflater) {
        // The fixed size of 4 matches the page count built in createSeekBarViews, as highlightTab
        // loops over exactly four titles.
        tabViews = new View[4];
        tabTitles = new TextView[4];
        View baseRowView = inflater.inflate(R.layout.layout_normal_tab, null);
        View baseColumnView = inflater.inflate(R.layout.layout_normal_tab, null);
        View baseIconView = inflater.inflate(R.layout.layout_normal_tab, null);
        View baseTextView = inflater.inflate(R.layout.layout_normal_tab, null);

        TextView tvRow = (TextView) baseRowView.findViewById(R.id.tag_name);
        tvRow.setText(R.string.desktop_rows);
        TextView tvColumn = (TextView) baseColumnView.findViewById(R.id.tag_name);
        tvColumn.setText(R.string.desktop_column);
        TextView tvIconSize = (TextView) baseIconView.findViewById(R.id.tag_name);
        tvIconSize.setText(R.string.icon_size);
        TextView tvIconText = (TextView) baseTextView.findViewById(R.id.tag_name);
        tvIconText.setText(R.string.icon_text_size);

        tabViews[0] = baseRowView;
        tabViews[1] = baseColumnView;
        tabViews[2] = baseIconView;
        tabViews[3] = baseTextView;

        tabTitles[0] = tvRow;
        tabTitles[1] = tvColumn;
        tabTitles[2] = tvIconSize;
        tabTitles[3] = tvIconText;

        // Page 0 is highlighted up front, matching the setCurrentItem call below.
        highlightTab(0, tabTitles);

        tabStrip.setViewPager(screenPager, tabViews);
        // Page changes reach onPageSelected through the tab strip, which keeps the title colours
        // in step.
        tabStrip.setOnPageChangeListener(this);
        screenPager.setCurrentItem(0, false);
    }

    /**
     * The selected title gets the dark colour, every other one gray; a null array, before tabs are
     * set up, is skipped.
     */
    private void highlightTab(int position, TextView[] titles) {
        if (titles == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if (i == position) {
                titles[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.seek_bar_dark, null));
            } else {
                titles[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.seek_bar_gray, null));
            }
        }
    }

    private void onRowSelected(int index) {
        if (index != rowIndex) {
            rowIndex = index;
            // The row count is looked up with GridHelper.getColumnCount, the same mapping used for
            // columns; icon size is then recomputed because its pixel value depends on the larger
            // of the two counts.
            rowCount = GridHelper.getColumnCount(rowIndex);
            iconSize = GridHelper.getIconSizeForIndex(launcher, iconSizeIndex, Math.max(columnCount, rowCount));
            setChangeFlags(computeChangeFlags());
            dispatchGridChange();
        }
    }

    /**
     * Same steps as onRowSelected, for the column side.
     */
    private void onColumnCountSelected(int index) {
        if (index != columnIndex) {
            columnIndex = index;
            columnCount = GridHelper.getColumnCount(columnIndex);
            iconSize = GridHelper.getIconSizeForIndex(launcher, iconSizeIndex, Math.max(columnCount, rowCount));
            setChangeFlags(computeChangeFlags());
            dispatchGridChange();
        }
    }

    private void onIconSizeSelected(int index) {
        if (index != iconSizeIndex) {
            iconSizeIndex = index;
            // Keeps the chosen size position but derives the pixel value from the current grid's
            // larger side.
            iconSize = GridHelper.getIconSizeForIndex(launcher, iconSizeIndex, Math.max(columnCount, rowCount));
            setChangeFlags(computeChangeFlags());
            dispatchGridChange();
        }
    }

    private void onIconTextSizeSelected(int index) {
        if (index != iconTextSizeIndex) {
            iconTextSizeIndex = index;
            // The text size depends on the position plus both current counts.
            iconTextSize = GridHelper.lookupGridValue(iconTextSizeIndex, columnCount, rowCount);
            setChangeFlags(computeChangeFlags());
            dispatchGridChange();
        }
    }

    /**
     * [0]: anything differs from the saved layout, [1]: the grid itself differs.
     */
    private boolean[] computeChangeFlags() {
        Point point = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        boolean[] isChange = new boolean[2];
        PointF pointF = ScreenLayoutHelper.getInstance().loadIconSize(launcher, false);
        // If either saved value fails to load, both flags stay false and the effect item shows
        // off. A grid difference sets both flags; an icon or text size change alone sets only the
        // first. For example saved 4 by 4 and current 4 by 5 gives true, true.
        if (point != null && pointF != null) {
            if (point.y != rowCount || point.x != columnCount) {
                isChange[0] = true;
                isChange[1] = true;
            } else if (pointF.x != iconSize || pointF.y != iconTextSize) {
                isChange[0] = true;
                isChange[1] = false;
            } else {
                isChange[0] = false;
                isChange[1] = false;
            }
        }
        return isChange;
    }

    private void dispatchGridChange() {
        // The Point keeps x = columns, y = rows, the same as the loaded layout.
        Point grid = new Point(columnCount, rowCount);
        PointF iconAndTextP = new PointF(iconSize, iconTextSize);
        GridEvent gridEvent = new GridEvent();
        gridEvent.gridF = grid;
        gridEvent.iconAndTextP = iconAndTextP;

        // Pending values go to ScreenLayoutHelper and the desktop_has_changed pref is set;
        // applyGridLayout returns early unless that pref exists.
        ScreenLayoutHelper.getInstance().setGridPoint(grid);
        ScreenLayoutHelper.getInstance().setIconSize(iconAndTextP);
        LauncherUtils.setBooleanPref(launcher, "desktop_has_changed", true);

        // Replacing any pending switch message keeps only the latest preview.
        handler.removeMessages(MSG_EVENT_SWITCH_GRID);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_EVENT_SWITCH_GRID, gridEvent), 0);
    }

    private void setChangeFlags(boolean[] changeFlags) {
        // Ignored before configureMenu, so changeFlags stays all false until the menu exists.
        if (effectMenuItem != null) {
            this.changeFlags = changeFlags;
            effectMenuItem.setIcon(this.changeFlags[0] ? R.drawable.ic_effect_on : R.drawable.ic_effect_off);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Applies only when something differs; changeFlags[1], the grid-changed flag, is passed as
        // the undo argument.
        if (menuItem == effectMenuItem) {
            if (changeFlags[0]) {
                Point point = new Point(columnCount, rowCount);
                PointF sp = new PointF(iconSize, iconTextSize);
                applyGridLayout(point, sp, changeFlags[1]);
            }
        }
        // Returning false leaves the click unconsumed, so default menu handling still sees it.
        return false;
    }

    @Override
    public void onDrawerClosed() {
        setHandleStatus(HandleStatus.close);
    }

    @Override
    public void onDrawerOpened() {
        setHandleStatus(HandleStatus.open);
    }

    /**
     * Records the state so onTouch can skip a repeated press.
     */
    private void setHandleStatus(HandleStatus status) {
        this.handleStatus = status;
        if (status == HandleStatus.close) {
            drawerHandle.setImageResource(R.drawable.sliding_drawer_up);
        } else if (status == HandleStatus.open) {
            drawerHandle.setImageResource(R.drawable.sliding_drawer_down);
        } else if (status == HandleStatus.onTouch) {
            drawerHandle.setImageResource(R.drawable.sliding_drawer_up_white);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == drawer) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press an open drawer keeps the down arrow and a closed one shows the
                    // white arrow; nothing changes if already in the touch state.
                    if (handleStatus != HandleStatus.onTouch) {
                        setHandleStatus(drawer.isOpened() ? HandleStatus.open : HandleStatus.onTouch);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After release the open state is read again 200 ms later, so the image
                    // follows the drawer state once the release has been handled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHandleStatus(drawer.isOpened() ? HandleStatus.open : HandleStatus.close);
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
        }
        // Returns false so the drawer still receives the event.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        highlightTab(position, tabTitles);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDestroy() {
        closeDrawer();
        removeHandlerCallbacks();
        clearPagerAnimations();
        super.onDestroy();
    }

    public void showGridPreview(Point grid) {
        // Null until the view is created, so a preview message arriving earlier is skipped.
        if (hotScreenGrid != null) {
            hotScreenGrid.showGrid(grid.x, grid.y, launcher);
        }
    }

    /**
     * Not cancelable, so it is left only through yes or no, both of which clear the prompt flag in
     * dismissUndoDialog.
     */
    public void showUndoDialog() {
        String message = getString(R.string.screen_layout_undo_tip);
        Dialog dialog = CustomAlertDialog.showDialog(activity, R.string.screen_grid, 0, message, R.string.yes, R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        onUndoDialogClick(dialogInterface, whichButton);
                    }
                }
        );

        dialog.setCancelable(false);
        undoDialog = dialog;
    }

    private void onUndoDialogClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            dismissUndoDialog(dialog);
            undoScreenLayout();
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            dismissUndoDialog(dialog);
        }
    }

    private void dismissUndoDialog(DialogInterface dialog) {
        dialog.dismiss();
        // Removing grid_switch_judge_undo stops showUndoDialogDelayed from offering the dialog on
        // the next visit.
        if (LauncherUtils.hasPref(activity, "grid_switch_judge_undo")) {
            LauncherUtils.removePref(activity, "grid_switch_judge_undo");
        }
    }

    /**
     * Saves the chosen layout and rearranges icons off the UI thread. Because the
     * desktop_has_changed pref is removed here, a second tap without a new seek-bar change returns
     * early and does nothing.
     */
    public void applyGridLayout(final Point point, final PointF sp, boolean undo) {
        // Locks on the activity, the same object undoScreenLayout locks while it queues its work.
        synchronized (activity) {
            boolean toArrange = LauncherUtils.hasPref(launcher, "desktop_has_changed");
            if (toArrange) {
                LauncherUtils.removePref(launcher, "desktop_has_changed");
            } else {
                return;
            }

            // The show message uses arg1 0; the hide messages sent later use 1 for success and 2
            // for failure.
            sendMessage(MSG_EVENT_SHOW_LOADING, handler.obtainMessage(MSG_EVENT_SHOW_LOADING, 0, 0));
            // The undo snapshot must be taken before saveGridValues overwrites the stored layout,
            // or undo would restore the new values.
            ScreenLayoutHelper.getInstance().saveUndoGrid(launcher);
            ScreenLayoutHelper.getInstance().saveUndoIconSize(launcher);
            ScreenLayoutHelper.getInstance().saveUndoIconText(launcher);

            saveGridValues(point, sp);

            ScreenLayoutHelper.getInstance().setUndoSaved(true);

            // With undo true (the grid size changed) shortcut models and container ids are
            // refreshed and undo_op_key is set; otherwise they are cleared and the key removed.
            if (undo) {
                ScreenLayoutHelper.getInstance().refreshShortcutModels(launcher);
                ScreenLayoutHelper.getInstance().refreshContainerIds(launcher);
                LauncherUtils.setBooleanPref(launcher, "undo_op_key", true);
            } else {
                ScreenLayoutHelper.getInstance().clearContainerIds();
                ScreenLayoutHelper.getInstance().clearShortcutModels();
                LauncherUtils.removePref(launcher, "undo_op_key");
            }

            // 对图标做重新排列
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a ThreadPool thread; point.x is passed as columns and point.y as
                    // rows.
                    ArrayList<ShortAndWidgetModel> models = ScreenLayoutHelper.loadShortcutModels(launcher);
                    if (ScreenLayoutHelper.getInstance().switchGridIntelligent(true, false, point.x, point.y,
                            models, null, launcher)) {
                        // On success the screen hides loading and finishes after 1000 ms, and
                        // topic_update_grid listeners are told the grid was updated.
                        sendDelayed(MSG_EVENT_HIDE_LOADING, handler.obtainMessage(MSG_EVENT_HIDE_LOADING, 1, 0), 1000);
                        DeskSettingEvent eventData = new DeskSettingEvent();
                        eventData.eventType = DeskSettingFragment.FeedBackType.updateGrid;
                        eventData.isSuccess = true;
                        NotificationCenter.getInstance().post("topic_update_grid", eventData);
                    } else {
                        sendMessage(MSG_EVENT_HIDE_LOADING, handler.obtainMessage(MSG_EVENT_HIDE_LOADING, 2, 0));
                    }
                }
            });
        }
    }

    /**
     * Restores the snapshot taken by applyGridLayout on a worker thread and reports the outcome
     * through MSG_EVENT_UPDATE_RESULT.
     */
    private void undoScreenLayout() {
        synchronized (activity) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    sendMessage(MSG_EVENT_SHOW_LOADING, handler.obtainMessage(MSG_EVENT_SHOW_LOADING, 3, 0));
                    Point originPoint = ScreenLayoutHelper.getInstance().readUndoGrid(launcher);
                    float originIconSize = ScreenLayoutHelper.getInstance().getUndoIconSize(launcher);
                    float originIconText = ScreenLayoutHelper.getInstance().getUndoIconText(launcher);

                    // A missing grid or a non-positive size means no usable snapshot, so loading
                    // is hidden without finishing the screen.
                    if (originIconSize <= 0 || originIconText <= 0 || originPoint == null) {
                        sendMessage(MSG_EVENT_HIDE_LOADING, handler.obtainMessage(MSG_EVENT_HIDE_LOADING, 2, 0));
                        LauncherUtils.showToast(activity, R.string.screen_layout_undo_failure);
                        return;
                    }

                    // The stored values are rewritten before undoLayout runs on the workspace.
                    ScreenLayoutHelper.getInstance().saveGrid(launcher, originPoint);
                    ScreenLayoutHelper.getInstance().saveIconSize(launcher, originIconSize);
                    ScreenLayoutHelper.getInstance().saveIconText(launcher, originIconText);
                    ScreenLayoutHelper.getInstance().setSearchInitDone(true);
                    boolean undoSuccess = ScreenLayoutHelper.getInstance().undoLayout(launcher, launcher.getWorkspace());
                    // The Boolean result travels in obj and is unboxed in handleUpdateResult.
                    sendMessage(MSG_EVENT_UPDATE_RESULT, handler.obtainMessage(MSG_EVENT_UPDATE_RESULT, undoSuccess));
                }
            });
        }
    }

    private void handleUpdateResult(Message msg) {
        // Success refreshes the hotseat, broadcasts the favorites update, notifies listeners, then
        // hides and finishes after 1000 ms; failure only hides and clears the undo state the same
        // way a non-grid apply does.
        if ((Boolean) msg.obj) {
            if (launcher != null && launcher.getHotseat() != null) {
                launcher.getHotseat().resetLayout();
                launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
            }

            DeskSettingEvent eventData = new DeskSettingEvent();
            eventData.eventType = DeskSettingFragment.FeedBackType.updateGrid;
            eventData.isSuccess = true;
            NotificationCenter.getInstance().post("topic_update_grid", eventData);

            sendDelayed(MSG_EVENT_HIDE_LOADING, handler.obtainMessage(MSG_EVENT_HIDE_LOADING, 1, 0), 1000);
        } else {
            sendMessage(MSG_EVENT_HIDE_LOADING, handler.obtainMessage(MSG_EVENT_HIDE_LOADING, 2, 0));
            LauncherUtils.showToast(activity, R.string.screen_layout_undo_failure);
            ScreenLayoutHelper.getInstance().clearShortcutModels();
            ScreenLayoutHelper.getInstance().clearContainerIds();
            LauncherUtils.removePref(launcher, "undo_op_key");
        }
    }

    private void showUndoDialogDelayed() {
        // Offered only while grid_switch_judge_undo is true and no undo dialog is already showing;
        // the dialog appears 800 ms later.
        if (LauncherUtils.getBooleanPref(launcher, "grid_switch_judge_undo")) {
            if (undoDialog == null || !undoDialog.isShowing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUndoDialog();
                    }
                }, 800);
            }
        }
    }

    /**
     * Point x and y are columns and rows; PointF x and y are icon size and text size.
     */
    private void saveGridValues(Point point, PointF sp) {
        ScreenLayoutHelper.getInstance().saveGrid(launcher, point);
        ScreenLayoutHelper.getInstance().saveIconSize(launcher, sp.x);
        ScreenLayoutHelper.getInstance().saveIconText(launcher, sp.y);
    }

    /**
     * Fills the fields from the stored values and has the preview grid load the launcher's current
     * layout.
     */
    private void applyGridValues(Point point, PointF sp) {
        columnCount = point.x;
        rowCount = point.y;
        iconSize = sp.x;
        iconTextSize = sp.y;
        hotScreenGrid.loadGrid(launcher);
        DebugLog.info(TAG, ":::fetch screen icon size =", iconSize, "icon text size =", iconTextSize, ",row =", rowCount, ",column =", columnCount);
    }

    private void openDrawer() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        // Drawer height is the content height plus the handle height, so the opened drawer shows
        // the whole content.
        params.height = drawerContent.getLayoutParams().height + drawerHandle.getLayoutParams().height;
        drawer.setLayoutParams(params);
        drawer.setOnDrawerCloseListener(this);
        drawer.setOnDrawerOpenListener(this);
        drawer.open();
    }

    /**
     * The bottom margin equals the hotseat height so the preview grid ends above the hotseat; when
     * the hotseat has no layout params the margin is left as it was.
     */
    private void adjustHotseatMargin() {
        if (launcher != null && launcher.getHotseat() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) hotScreenGrid.getLayoutParams();
            FrameLayout.LayoutParams hotParams = (FrameLayout.LayoutParams) launcher.getHotseat().getLayoutParams();
            if (hotParams != null) {
                layoutParams.bottomMargin = hotParams.height;
            }
            hotScreenGrid.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns true only when an open drawer was closed; the handle image is set here directly to
     * the up arrow.
     */
    public boolean closeDrawer() {
        if (drawerHandle != null && drawer != null && drawer.isOpened()) {
            drawerHandle.setImageResource(R.drawable.sliding_drawer_up);
            drawer.close();
            return true;
        } else {
            return false;
        }
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void clearPagerAnimations() {
        if (screenPager != null) {
            screenPager.clearDisappearingChildren();
        }
    }
}
