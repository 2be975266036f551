/*
 * Runs the home screen activity. onCreate inflates the views, ties them to one DragController,
 * builds the left screen through a factory, registers a broadcast receiver and starts the model
 * loader. The loader's callbacks (bindScreens, bindItems, bindAllApplications, finishBindingItems)
 * then fill the workspace, hotseat and drawer, leaving out packages found in the hide table. The
 * state moves between WORKSPACE and APPS through showAppsView and showWorkspace, and showWorkspace
 * also closes any open folder, edit mode and app-shortcut box. Clicks launch items through
 * startActivitySafely, long-presses start drags or edit mode, and the app-shortcut box turns
 * LauncherApps shortcuts into launches or drags. Lifecycle calls are passed on to the left screen,
 * and runnables queued with addOnResumeCallback run once on the next onResume.
 */
package com.android.launcher3;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.LauncherApps;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.allapps.AllAppWidgetsContainerView;
import com.android.launcher3.compat.AppWidgetManagerCompat;
import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.widget.WidgetsContainerView;
import com.evrarel.dolauncher.allapps.AllAppsNavigator;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.common.event.RemoveAppEvent;
import com.evrarel.dolauncher.common.interfaces.ShortcutCallback;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.edit.EditModeController;
import com.evrarel.dolauncher.grid.GridOptimizeManager;
import com.evrarel.dolauncher.dao.PrivacyFavoritesDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.lscreen.LScreenManagerFactory;
import com.evrarel.dolauncher.lscreen.base.LScreenCallback;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.nougat.NougatShortcutLayout;
import com.evrarel.dolauncher.nougat.NougatTouchBox;
import com.evrarel.dolauncher.nougat.ShortcutRepository;
import com.evrarel.dolauncher.pallet.PalletBox;
import com.evrarel.dolauncher.pallet.PalletManager;
import com.evrarel.dolauncher.search.AppUsageTracker;
import com.evrarel.dolauncher.search.SearchContentContainer;
import com.evrarel.dolauncher.search.SearchHelper;
import com.evrarel.dolauncher.search.SearchModeManager;
import com.evrarel.dolauncher.service.PrivacyOpService;
import com.evrarel.dolauncher.view.CrossFireEdit;
import com.evrarel.dolauncher.view.GridAlignEdit;
import com.evrarel.dolauncher.view.ShortcutContainer;
import com.evrarel.dolauncher.view.blur.BlurView;
import com.evrarel.dolauncher.widget.ClockWidgetInfo;
import com.evrarel.dolauncher.widget.DefaultWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen activity. It shows the workspace (the left screen first, then the user's
 * pages), the hotseat and the drop target bar, binds what the model loads, starts apps, and
 * runs drags between them.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener, LauncherModel.Callbacks,
        ShortcutCallback {
    private static final String TAG = "Launcher";
    /**
     * Host id given to the AppWidgetHost. Widget ids stored in rows are allocated under this host,
     * so they only bind again under the same id.
     */
    public static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request code for the guide activity that onCreate starts.
     */
    public static final int REQUEST_GUIDE = 4097;
    /**
     * Request code matched in onRequestPermissionsResult: when the first permission is granted,
     * the pallet records are cleared and the pallet box refreshes.
     */
    public static final int REQUEST_TORCH = 10;
    /** The id of an app shortcut (LauncherApps) in the intent of its home-screen item. */
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";
    /**
     * Cap on the static debug log: addDumpLog drops the oldest line once the size passes this, so
     * at most 100 lines stay.
     */
    private static final int MAX_DUMP_LOGS = 100;
    /**
     * Shared by every Launcher instance because it is static, so all access goes through
     * synchronized blocks on the list.
     */
    private static final ArrayList<String> dumpLogs = new ArrayList<>();

    /** What the Launcher shows. */
    public enum State { WORKSPACE, APPS }

    /**
     * Only showAppsView sets APPS, while showWorkspace and enterSpringLoadedDragMode set
     * WORKSPACE. getLauncherResumeState returns it.
     */
    private State state = State.WORKSPACE;
    private LauncherModel model;
    private DeviceProfile deviceProfile;
    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private Hotseat hotseat;
    private SearchDropTargetBar searchDropTargetBar;
    private SearchContentContainer searchContainer;
    private PageIndicator pageIndicator;
    private BlurView blurView;
    private View darkBackground;
    private AppWidgetHost appWidgetHost;
    private LScreenCallback leftScreen;
    private PalletBox palletBox;
    /**
     * The folder shown in the drag layer, or null. openFolder and closeFolder keep this field and
     * FolderInfo.opened in step.
     */
    private Folder openFolder;
    private AllAppWidgetsContainerView appsView;
    private WidgetsContainerView widgetsView;
    /**
     * Non-null exactly while the app-shortcut box is shown, which is what isNougatShortcutOn
     * tests.
     */
    private NougatTouchBox nougatTouchBox;
    /**
     * True between enterEditMode and exitEditMode, the span in which the sort-out box is a drop
     * target.
     */
    private boolean sortOutAppMode;
    private CrossFireEdit screenPreviewEdit;
    private SortOutBoxLayout sortOutBox;
    private GridAlignEdit gridAlignEdit;
    /**
     * True until the first finishBindingItems. bindScreens uses it to go to the first drop page on
     * the first bind and to keep the current page on later binds.
     */
    private boolean firstBind = true;
    /**
     * Starts true because onResume has not run yet. onNewIntent ignores the home intent while this
     * is set.
     */
    private boolean paused = true;
    /**
     * Runnables queued by addOnResumeCallback, each run once on the next onResume and then
     * dropped.
     */
    private final ArrayList<Runnable> onResumeCallbacks = new ArrayList<>();

    /**
     * Handles the actions registered in onCreate. It runs on the main thread, so it touches the
     * views directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off is passed on to NotificationCenter subscribers under the power-off
                // topic.
                NotificationCenter.getInstance().post("topic_power_off", new BaseEvent());
            } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
                // The blur is redrawn from the new wallpaper before the subscribers hear of the
                // change.
                blurView.refresh();
                NotificationCenter.getInstance().post("topic_update_wallpaper", new BaseEvent());
            } else if ("com.evrarel.dolauncher.update.favorites".equals(action)
                    || "com.evrarel.dolauncher.sharephone.open".equals(action)
                    || "com.evrarel.dolauncher.sharephone.close".equals(action)) {
                // The favorites-update action and both share-phone actions reload the model. Only
                // the two share-phone actions also start PrivacyOpService.
                model.startLoader();
                if (!"com.evrarel.dolauncher.update.favorites".equals(action)) {
                    startService(new Intent(Launcher.this, PrivacyOpService.class));
                }
            } else if ("com.evrarel.update.app.revert".equals(action)) {
                // Revert: the saved rows of the listed packages go back into the favorites
                // provider first, so the reload that follows binds them.
                restoreHiddenItems(intent.getStringArrayListExtra("revert_pkg_name"));
                model.startLoader();
                NotificationCenter.getInstance().post("topic_hide_apps_change", new BaseEvent());
            } else if ("com.evrarel.update.app.hide".equals(action)) {
                // Hide: the items of every hidden package (the full list from the table, not only
                // the newly hidden ones) leave the workspace. The drawer is then rebound, which
                // filters those packages out again.
                workspace.removeItemsByPackageName(hiddenPackages(), UserHandleCompat.myUserHandle());
                bindAllApplications(model.getAllApps());
                NotificationCenter.getInstance().post("topic_hide_apps_change", new BaseEvent());
            } else if ("com.evrarel.dolauncher.roll.back.leftScreen".equals(action)) {
                // Snaps to page 0, which is the left-screen page when one exists.
                showWorkspace(0, true);
            } else if ("com.evrarel.dolauncher.set.default.home".equals(action)) {
                LauncherUtils.buildSetDefaultDialog(Launcher.this);
            } else if ("com.evrarel.dolauncher.exit.desktop".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object before anything below can read it.
        LauncherApplication.getInstance().setLauncher(this);
        LauncherRuntime runtime = LauncherRuntime.getInstance();
        model = runtime.getModel();
        deviceProfile = runtime.getDeviceProfile(this);
        // The model is prepared here, but startLoader only runs at the end of onCreate, once every
        // view the bind callbacks use has been found and set up.
        model.initialize(this);

        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        searchDropTargetBar = (SearchDropTargetBar) findViewById(R.id.search_drop_target_bar);
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        blurView = (BlurView) findViewById(R.id.blur_view);
        darkBackground = findViewById(R.id.launcher_dark_bg);
        palletBox = (PalletBox) findViewById(R.id.pallet_box);
        screenPreviewEdit = (CrossFireEdit) findViewById(R.id.cross_fire_edit);
        sortOutBox = (SortOutBoxLayout) findViewById(R.id.sort_out_box);
        gridAlignEdit = (GridAlignEdit) findViewById(R.id.grid_align_edit);
        appsView = (AllAppWidgetsContainerView) findViewById(R.id.apps_view);
        // The widget list lives inside the drawer view, so it is taken from the drawer instead of
        // looked up by id.
        widgetsView = (WidgetsContainerView) appsView.getWidgetContentView();

        // One controller is shared by the drag layer, workspace, drop target bar, sort-out box and
        // left screen. The workspace registers with it as both drag listener and drop target.
        dragController = new DragController(this);
        dragLayer.setup(this, dragController);
        workspace.setup(this, dragController);
        dragController.addDragListener(workspace);
        dragController.addDropTarget(workspace);
        hotseat.setup(this);
        searchDropTargetBar.setup(this, dragController);
        searchContainer = (SearchContentContainer) findViewById(R.id.search_content);
        searchContainer.setup(this);
        sortOutBox.setup(dragController);
        // Listens only between onStart and onStop.
        appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        findViewById(R.id.edit_settings).setOnClickListener(this);
        appsView.setSearchBarController(appsView.createSearchBarController());
        appsView.setNavigationController(appsView.createNavigationController());
        // The drawer is set to open on its app list.
        AllAppsNavigator.getInstance().switchToAllApps(appsView);

        // The left-screen manager takes the drag controller, so it is created after it. It gets
        // the saved state right away, and each lifecycle method below passes on to it.
        leftScreen = new LScreenManagerFactory().createManager(this, dragController);
        leftScreen.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction("com.evrarel.dolauncher.update.favorites");
        filter.addAction("com.evrarel.dolauncher.sharephone.open");
        filter.addAction("com.evrarel.dolauncher.sharephone.close");
        filter.addAction("com.evrarel.dolauncher.roll.back.leftScreen");
        filter.addAction("com.evrarel.dolauncher.set.default.home");
        filter.addAction("com.evrarel.dolauncher.exit.desktop");
        filter.addAction("com.evrarel.update.app.hide");
        filter.addAction("com.evrarel.update.app.revert");
        // From Android 13 a dynamic receiver must state whether other apps may send to it. Here it
        // is registered as not exported, and older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Loads the screens, items and apps, whose results come back through the bind callbacks.
        model.startLoader();
        ScreenLayoutHelper.getInstance().loadThemeInBackground(this);
        // The guide activity is started on every create, with REQUEST_GUIDE as its request code.
        startActivityForResult(GuideActivity.newIntent(this, REQUEST_GUIDE), REQUEST_GUIDE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hosted widgets get updates only between this call and stopListening in onStop.
        appWidgetHost.startListening();
        leftScreen.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queue is copied and cleared before any callback runs. A callback that queues another
        // therefore leaves it for the next resume and does not change the list being iterated.
        paused = false;
        leftScreen.onResume();
        ArrayList<Runnable> callbacks = new ArrayList<>(onResumeCallbacks);
        onResumeCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    @Override
    protected void onPause() {
        // Set before the drag is cancelled and the left screen pauses, so onNewIntent already sees
        // the activity as paused.
        paused = true;
        // Any drag in progress is cancelled when the activity leaves the foreground.
        dragController.cancelDrag();
        leftScreen.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        leftScreen.onStop();
        appWidgetHost.stopListening();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        unregisterReceiver(receiver);
        leftScreen.onDestroy();
        // Subscribers learn that the launcher is going away before the activity finishes
        // destroying.
        NotificationCenter.getInstance().post("topic_kill_launcher", new BaseEvent());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        leftScreen.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        leftScreen.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a home intent that arrives while the activity is resumed counts as a home press,
        // and it goes to the first drop page. A home intent that brings the activity back from the
        // background arrives while paused is still true, so it does nothing here.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME) && !paused) {
            NotificationCenter.getInstance().post("topic_home_key_press", new BaseEvent());
            showWorkspace(workspace.getFirstDropPage(), true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: pallet, folder, app-shortcut box, search
        // mode. On page 0 with a left screen, the left screen handles it. Otherwise showWorkspace
        // resets the other states without changing the page.
        if (isPalletBoxOn()) {
            palletBox.hide();
        } else if (openFolder != null) {
            closeFolder();
        } else if (isNougatShortcutOn()) {
            exitNougatBox();
        } else if (SearchModeManager.getInstance().isSearchMode()) {
            SearchModeManager.getInstance().exitSearchMode(this, searchDropTargetBar, searchContainer);
        } else if (workspace.getCurrentPage() == 0 && workspace.hasCustomContent()) {
            leftScreen.onBackPressed();
        } else {
            showWorkspace(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        leftScreen.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers the empty result array that Android gives when a permission
        // request is cancelled.
        if (requestCode == REQUEST_TORCH && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PalletManager.getInstance().clearRecords();
            palletBox.refreshContent();
        }
    }

    // ---- what the Launcher holds

    public LauncherModel getModel() {
        return model;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public DragController getDragController() {
        return dragController;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    public SearchDropTargetBar getSearchDropTargetBar() {
        return searchDropTargetBar;
    }

    public SearchContentContainer getCustomSearchContainer() {
        return searchContainer;
    }

    public PageIndicator getPageIndicators() {
        return pageIndicator;
    }

    public BlurView getBlurView() {
        return blurView;
    }

    public View getLauncherDarkBg() {
        return darkBackground;
    }

    public AppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public int getCurrentWorkspaceScreen() {
        return workspace.getCurrentPage();
    }

    public State getLauncherResumeState() {
        return state;
    }

    public boolean hasCustomContentToLeft() {
        // Tests only that a left-screen manager exists, not which page is current.
        return leftScreen != null;
    }

    /** The quick-settings panel, shown by a downward swipe on the workspace. */
    public PalletBox getPalletBox() {
        return palletBox;
    }

    public boolean isPalletBoxOn() {
        // The pallet counts as on only while VISIBLE; INVISIBLE and GONE both count as off.
        return palletBox.getVisibility() == View.VISIBLE;
    }

    public boolean isSortOutAppMode() {
        return sortOutAppMode;
    }

    /** The edit-mode panel of screen thumbnails. */
    public CrossFireEdit getScreenPreviewEdit() {
        return screenPreviewEdit;
    }

    /**
     * Edit mode on a long-press of an empty part of the workspace: the thumbnails, the sort-out
     * box and the align panel show, in place of the search bar.
     */
    private void enterEditMode() {
        // Passes the current page and the code 201 to EditModeController. onLongClick passes 200
        // and onNougatDragMoved passes 202.
        EditModeController.getInstance().enterEditMode(this, workspace, workspace.getCurrentPage(), 201);
        sortOutAppMode = true;
        searchDropTargetBar.setVisibility(View.INVISIBLE);
        // A tip is added only to an empty box, so entering edit mode again does not stack tips.
        if (sortOutBox.getChildCount() == 0) {
            sortOutBox.addTipView(false);
        }
        sortOutBox.setVisibility(View.VISIBLE);
        // The box takes drops only in this mode, and exitEditMode removes it again.
        dragController.addDropTarget(sortOutBox);
        GridOptimizeManager.getInstance().enterGridOptimizeMode(gridAlignEdit);
    }

    private void exitEditMode() {
        // The two modes are left separately because a long-press on an item enters
        // EditModeController's mode without sortOutAppMode.
        if (EditModeController.getInstance().isEditMode()) {
            EditModeController.getInstance().exitEditMode(this, workspace);
        }
        if (sortOutAppMode) {
            sortOutAppMode = false;
            searchDropTargetBar.setVisibility(View.VISIBLE);
            sortOutBox.setVisibility(View.GONE);
            dragController.removeDropTarget(sortOutBox);
            GridOptimizeManager.getInstance().exitGridOptimizeMode(gridAlignEdit);
        }
    }

    public boolean isDraggingEnabled() {
        // Drags are refused until the model reports the workspace as loaded.
        return model.isWorkspaceLoaded();
    }

    public void addOnResumeCallback(Runnable callback) {
        onResumeCallbacks.add(callback);
    }

    // ---- binding

    private static ArrayList<String> hiddenPackages() {
        // The hide table is read on each call, so every bind sees the current list. A null result
        // gives an empty list.
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<HideAppModel> hidden = HideAppDao.queryAllHideApps();
        if (hidden != null) {
            for (HideAppModel model : hidden) {
                packages.add(model.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Puts back on the home screen the rows that hiding kept in privacy_favorites: where they
     * were, or in the first free cell when that place is taken or gone.
     */
    private void restoreHiddenItems(ArrayList<String> packageNames) {
        // A revert broadcast without the package list restores nothing.
        if (packageNames == null) {
            return;
        }
        for (String packageName : packageNames) {
            for (ShortAndWidgetModel row : PrivacyFavoritesDao.queryByPackage(packageName)) {
                // Hotseat rows use the hotseat grid and other rows the workspace screen with their
                // id, which is null when that screen no longer exists.
                CellLayout layout = row.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT ? hotseat.getLayout()
                        : workspace.getScreenWithId(row.screen);
                // Rows whose container is a loaded folder keep their container and cells and mark
                // no cells.
                boolean inFolder = LauncherModel.itemsById.get(row.container) instanceof FolderInfo;
                // A row outside such a folder is placed again when its container is non-negative,
                // its layout is null, or its old region is taken.
                if (!inFolder && (row.container >= 0 || layout == null
                        || !layout.isRegionVacant(row.cellX, row.cellY, row.spanX, row.spanY))) {
                    int[] cell = new int[2];
                    layout = null;
                    // Screens are searched in workspace order, and the first with room for the
                    // span wins. For example, a 2x2 row with screens [3, 7] where only 7 has a
                    // free 2x2 region lands on 7, at the cell that findVacantCell writes into
                    // cell.
                    for (long screenId : workspace.getScreenOrder()) {
                        if (workspace.getScreenWithId(screenId).findVacantCell(row.spanX, row.spanY, cell)) {
                            layout = workspace.getScreenWithId(screenId);
                            break;
                        }
                    }
                    if (layout == null) {
                        // When no screen has room, the extra empty screen is committed and the row
                        // takes its first free cell.
                        layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen());
                        layout.findVacantCell(row.spanX, row.spanY, cell);
                    }
                    // A row that is placed again always goes to the desktop, even if it came from
                    // the hotseat.
                    row.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    row.screen = (int) workspace.getIdForScreen(layout);
                    row.cellX = cell[0];
                    row.cellY = cell[1];
                }
                if (!inFolder) {
                    // Cells are marked at once, so the next restored row in this loop cannot pick
                    // the same cells.
                    layout.markCellsOccupied(row.cellX, row.cellY, row.spanX, row.spanY, true);
                }
                // Each restored row gets a new item id instead of the id it had when it was
                // hidden.
                row._id = (int) LauncherRuntime.getInstance().newItemId();
                getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, ScreenLayoutHelper.toContentValues(row));
            }
            // A package's saved rows are deleted only after all of them were inserted.
            PrivacyFavoritesDao.deleteByPackage(packageName);
        }
    }

    @Override
    public void bindScreens(ArrayList<Long> screenIds) {
        // The current page survives a rebind. On the first bind, -1 selects the first drop page
        // instead.
        int page = firstBind ? -1 : workspace.getCurrentPage();
        closeFolder();
        // Every screen is rebuilt from scratch. The left-screen container is created before the
        // numbered screens, so it comes first.
        workspace.removeAllWorkspaceScreens();
        if (leftScreen != null) {
            workspace.createCustomContentContainer(leftScreen.getView());
        }
        // An empty list gets the first screen id added to it (the caller's list is changed), and
        // that order is written back so model and workspace agree.
        if (screenIds.isEmpty()) {
            screenIds.add(Workspace.FIRST_SCREEN_ID);
            model.updateWorkspaceScreenOrder(this, screenIds);
        }
        for (long id : screenIds) {
            workspace.insertNewWorkspaceScreen(id);
        }
        hotseat.resetLayout();
        // page is -1 on the first bind, so the workspace opens on its first drop page.
        workspace.setCurrentPage(page >= 0 ? page : workspace.getFirstDropPage());
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        // Items whose intent names a component in a hidden package are skipped. Items with a null
        // intent or component are not filtered.
        ArrayList<String> hidden = hiddenPackages();
        for (ItemInfo item : items) {
            Intent intent = item.getIntent();
            if (intent != null && intent.getComponent() != null && hidden.contains(intent.getComponent().getPackageName())) {
                continue;
            }
            if (item instanceof ShortcutInfo) {
                workspace.addInScreen(createShortcut((ShortcutInfo) item), item.container, item.screenId, item.cellX,
                        item.cellY, item.spanX, item.spanY);
            } else if (item instanceof FolderInfo) {
                // A folder's icon is inflated against the grid it will sit in: the hotseat or the
                // screen with its id.
                CellLayout parent = item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT ? hotseat.getLayout()
                        : workspace.getScreenWithId(item.screenId);
                FolderIcon icon = FolderIcon.fromXml(R.layout.folder_icon, this, parent, (FolderInfo) item,
                        model.getIconCache());
                workspace.addInScreen(icon, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
            } else if (item instanceof LauncherAppWidgetInfo) {
                bindAppWidget((LauncherAppWidgetInfo) item);
            }
        }
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        // Each app whose package is in the hide table is left out of the drawer list.
        ArrayList<String> hidden = hiddenPackages();
        ArrayList<AppInfo> shown = new ArrayList<>();
        for (AppInfo app : apps) {
            if (!hidden.contains(app.componentName.getPackageName())) {
                shown.add(app);
            }
        }
        appsView.setApps(shown);
        // The widget list is rebuilt too, with no filter.
        refreshWidgetView(widgetsView, null);
    }

    @Override
    public void finishBindingItems() {
        // Cleared here so later bindScreens calls keep the current page.
        firstBind = false;
        // The default items and the default widget are each created on every finished bind until
        // their own preference flag is set.
        if (!LauncherUtils.getBooleanPref(this, "first_install_to_init")) {
            ScreenLayoutHelper.autoCreateDefaultItems(this);
        }
        if (!LauncherUtils.getBooleanPref(this, "first_install_to_init_widget")) {
            ScreenLayoutHelper.autoCreateDefaultWidget(this);
        }
    }

    @Override
    public void bindPackagesRemoved(ArrayList<String> packageNames, UserHandleCompat user) {
        // Views leave the workspace first. Then each package's rows are deleted and a remove event
        // is posted under the hidden-app topic.
        workspace.removeItemsByPackageName(packageNames, user);
        for (String packageName : packageNames) {
            LauncherModel.deletePackageFromDatabase(this, packageName, user);
            RemoveAppEvent event = new RemoveAppEvent();
            event.removePackageName = packageName;
            NotificationCenter.getInstance().post("topic_remove_hide_app", event);
        }
    }

    /** Shows a widget at its cell: the launcher's own ones from their layout. */
    public void bindAppWidget(LauncherAppWidgetInfo info) {
        View view;
        // NO_WIDGET_ID marks a widget of the launcher's own, drawn from a layout with no
        // AppWidgetHost. Only the clock provider is known, and any other provider is left unbound
        // without a message.
        if (info.appWidgetId == LauncherAppWidgetInfo.NO_WIDGET_ID) {
            CustomAppWidget widget = getCustomAppWidget(info.providerName);
            if (widget == null) {
                return;
            }
            view = getLayoutInflater().inflate(widget.getWidgetLayout(), workspace, false);
        } else {
            AppWidgetProviderInfo provider = AppWidgetManagerCompat.getInstance(this).getAppWidgetInfo(info.appWidgetId);
            // No provider info for the id: the row stays in the model but gets no view.
            if (provider == null) {
                return;
            }
            AppWidgetHostView hostView = appWidgetHost.createView(this, info.appWidgetId, provider);
            hostView.setAppWidget(info.appWidgetId, provider);
            // The host view is kept on the info so other code can reach the live widget.
            info.hostView = hostView;
            view = hostView;
        }
        // With the info as its tag, the view is an ItemInfo view, so onLongClick can start a drag
        // on it.
        view.setTag(info);
        workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
    }

    /** Binds a widget dropped from the widget list and saves it at its cell; nothing when the bind is refused. */
    void addAppWidgetFromDrop(LauncherAppWidgetInfo info, long container, long screenId, int[] cell) {
        // A new id is taken from this host. If the system refuses to bind it without asking the
        // user, the id is deleted again and nothing is saved or shown.
        int appWidgetId = appWidgetHost.allocateAppWidgetId();
        if (!AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, info.providerName)) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        info.appWidgetId = appWidgetId;
        // The row is written with the new id before its view is added.
        LauncherModel.addOrMoveItemInDatabase(this, info, container, screenId, cell[0], cell[1]);
        bindAppWidget(info);
    }

    private CustomAppWidget getCustomAppWidget(ComponentName provider) {
        // Matches only this app's DefaultWidgetProvider component, and each match creates a new
        // ClockWidgetInfo.
        if (new ComponentName(this, DefaultWidgetProvider.class).equals(provider)) {
            return new ClockWidgetInfo(this);
        }
        return null;
    }

    public void removeAppWidget(LauncherAppWidgetInfo info) {
        // Widgets of the launcher's own hold no host id, so there is nothing to release.
        if (info.appWidgetId != LauncherAppWidgetInfo.NO_WIDGET_ID) {
            appWidgetHost.deleteAppWidgetId(info.appWidgetId);
        }
    }

    /** An icon view for the shortcut, at the icon and title size of the settings, with cell layout params. */
    public View createShortcut(ShortcutInfo info) {
        // The hotseat grid is the inflate parent. Because attach is false, it only supplies cell
        // layout params.
        return createShortcut(hotseat.getLayout(), info);
    }

    /** With preview, the icon only shows (the grid preview of the settings): taps do nothing. */
    public View createShortcut(ShortcutInfo info, boolean preview) {
        // Inflated against the workspace, with the same size and click handling as the other
        // overloads.
        View view = createShortcut(workspace, info);
        if (preview) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    public View createShortcut(ViewGroup parent, ShortcutInfo info) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, parent, false);
        // Icon size in dp (x) and text size (y) come from the settings, and null keeps the
        // layout's defaults. For example, x = 48 on a screen with density 2.0 gives a 96 px icon.
        PointF size = ScreenLayoutHelper.getInstance().loadIconSize(this, false);
        if (size != null) {
            view.setIconAndTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.x,
                    getResources().getDisplayMetrics()), size.y);
        }
        view.applyFromShortcutInfo(info);
        // Every shortcut's taps go to onClick, which launches from the view's tag.
        view.setOnClickListener(this);
        return view;
    }

    /** The drawer's widget list. */
    public WidgetsContainerView getWidgetsView() {
        return widgetsView;
    }

    /** Shows in the widget list the providers whose label holds the query (all for null). */
    public void refreshWidgetView(WidgetsContainerView view, String query) {
        if (view == null) {
            return;
        }
        ArrayList<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(this).getInstalledProviders()) {
            String label = info.loadLabel(getPackageManager());
            // Case-insensitive substring match: the query "clo" keeps a provider labelled "Clock".
            // A null label never matches a non-null query.
            if (query == null || (label != null && label.toLowerCase().contains(query.toLowerCase()))) {
                providers.add(info);
            }
        }
        view.setWidgets(providers);
    }

    // ---- folders

    public Folder getOpenFolder() {
        return openFolder;
    }

    public void openFolder(FolderIcon icon) {
        // Only one folder is open at a time, so any other folder is closed first.
        closeFolder();
        Folder folder = Folder.fromXml(this);
        folder.bind(icon.getFolderInfo(), icon);
        // The folder is added centred in the drag layer, at its own wrapped size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        dragLayer.addView(folder, lp);
        openFolder = folder;
        icon.getFolderInfo().opened = true;
    }

    public void closeFolder() {
        if (openFolder != null) {
            // Clears the open flag and unbinds before the view leaves the drag layer, then drops
            // the reference.
            openFolder.getInfo().opened = false;
            openFolder.unbind();
            dragLayer.removeView(openFolder);
            openFolder = null;
        }
    }

    /** Takes a folder off the home screen (its rows are the caller's). */
    public void removeFolder(FolderInfo info) {
        // The folder is closed first if it is the open one, so its view is not left in the drag
        // layer.
        if (openFolder != null && openFolder.getInfo() == info) {
            closeFolder();
        }
        CellLayout layout = info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT ? hotseat.getLayout()
                : workspace.getScreenWithId(info.screenId);
        if (layout != null) {
            // The loop runs backwards so removeViewAt does not shift children not yet checked.
            // Every child whose tag is this same info object is removed.
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                if (layout.getChildAt(i).getTag() == info) {
                    layout.removeViewAt(i);
                }
            }
        }
    }

    // ---- states

    public AllAppWidgetsContainerView getAppsView() {
        return appsView;
    }

    public boolean isAppsViewVisible() {
        return appsView.getVisibility() == View.VISIBLE;
    }

    /** Opens the drawer over the home screen. */
    public void showAppsView() {
        // Any open folder closes before the drawer shows over the workspace. The workspace stays
        // visible underneath.
        closeFolder();
        state = State.APPS;
        appsView.setVisibility(View.VISIBLE);
        // The drawer is told the new state only after it is made visible.
        appsView.onLauncherStateChanged(this, false, true);
    }

    private void hideAppsView() {
        // The drawer is told only when it was visible, so repeated calls do not send state
        // changes.
        if (isAppsViewVisible()) {
            appsView.setVisibility(View.GONE);
            appsView.onLauncherStateChanged(this, true, false);
        }
    }

    public void showWorkspace(boolean animated) {
        showWorkspace(-1, animated);
    }

    /** Back to the home screen, on the page given (-1: stay). */
    public void showWorkspace(int page, boolean animated) {
        // Every overlay state is dropped first, so this works from any state.
        closeFolder();
        exitEditMode();
        exitNougatBox();
        hideAppsView();
        state = State.WORKSPACE;
        workspace.setState(Workspace.State.NORMAL);
        workspace.setVisibility(View.VISIBLE);
        // A negative page keeps the current page. Otherwise animated snaps to the page and the
        // other case jumps straight to it.
        if (page >= 0) {
            if (animated) {
                workspace.snapToPage(page);
            } else {
                workspace.setCurrentPage(page);
            }
        }
    }

    public void enterSpringLoadedDragMode() {
        // The workspace shows its drop state while a dragged item is in flight, with the drawer
        // hidden.
        hideAppsView();
        state = State.WORKSPACE;
        workspace.setState(Workspace.State.SPRING_LOADED);
    }

    public void exitSpringLoadedDragModeDelayed(boolean successfulDrop, int delay, final Runnable onComplete) {
        // Runs after delay ms on the workspace's handler.
        workspace.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A drag that never left the drawer (the shortcut box's) keeps the drawer.
                if (isAppsViewVisible()) {
                    workspace.setState(Workspace.State.NORMAL);
                } else {
                    showWorkspace(true);
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, delay);
    }

    public void unlockScreenOrientation(boolean immediate) {
        Runnable unlock = new Runnable() {
            @Override
            public void run() {
                // Returns the orientation to the system's choice.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        };
        if (immediate) {
            unlock.run();
        } else {
            // Applied 500 ms later unless immediate is set.
            workspace.postDelayed(unlock, 500);
        }
    }

    public void showOutOfSpaceMessage(boolean isHotseatFull) {
        // The hotseat has its own out-of-space message.
        Toast.makeText(this, isHotseatFull ? R.string.hotseat_out_of_space : R.string.out_of_space, Toast.LENGTH_SHORT).show();
    }

    void onWorkspacePageSwitched(int page) {
        // Does nothing without the left-screen page. Page 0 is that page, so arriving there shows
        // it and any other page hides it.
        if (!workspace.hasCustomContent()) {
            return;
        }
        if (page == 0) {
            leftScreen.onShowScreen();
        } else {
            leftScreen.onHideScreen();
        }
    }

    void onLeftScreenScroll(float progress) {
        // Passes the scroll progress on to the left screen unchanged.
        leftScreen.onScrollProgress(progress);
    }

    // ---- input

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Apps and shortcuts both launch from the intent of their ItemInfo tag.
        if (tag instanceof ShortcutInfo || tag instanceof AppInfo) {
            startActivitySafely(v, ((ItemInfo) tag).getIntent(), tag);
        } else if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
        } else if (v == searchDropTargetBar.getSearchBar()) {
            // The browser is prepared before search mode is entered.
            SearchHelper.prepareBrowserForSearch(this);
            SearchModeManager.getInstance().enterSearchMode(this);
        } else if (v.getId() == R.id.all_apps_button) {
            showAppsView();
        } else if (v.getId() == R.id.edit_settings) {
            // Opens AgentActivity with the code 256.
            startActivity(AgentActivity.newIntent(this, 256));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Does nothing while loading or during another drag. Returning false lets the view keep
        // its default long-press handling.
        if (!isDraggingEnabled() || dragController.isDragging()) {
            return false;
        }
        // An item inside a cell grid starts a drag from the workspace, with EditModeController
        // entered first.
        if (v.getTag() instanceof ItemInfo && v.getParent() instanceof CellLayout) {
            EditModeController.getInstance().enterEditMode(this, workspace, workspace.getCurrentPage(), 200);
            workspace.startDrag(v, workspace, false);
            return true;
        }
        // A long-press on a workspace page itself opens edit mode, but only from the first drop
        // page on.
        if (v.getParent() == workspace && workspace.indexOfChild(v) >= workspace.getFirstDropPage()) {
            enterEditMode();
            return true;
        }
        return false;
    }

    /** Starts the intent as a new task and records the launch; false when it can't start. */
    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        // A null intent reports failure without a toast.
        if (intent == null) {
            return false;
        }
        try {
            // An intent that carries a shortcut id is started through LauncherApps for this user
            // and is not recorded in AppUsageTracker.
            if (intent.hasExtra(EXTRA_SHORTCUT_ID)) {
                ((LauncherApps) getSystemService(LAUNCHER_APPS_SERVICE)).startShortcut(intent.getPackage(),
                        intent.getStringExtra(EXTRA_SHORTCUT_ID), null, null, Process.myUserHandle());
                return true;
            }
            // The NEW_TASK flag goes on a copy, so the stored intent stays unchanged. Only a
            // launch that did not throw is recorded.
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            AppUsageTracker.getInstance().recordLaunchIntent(intent, this);
            return true;
        } catch (ActivityNotFoundException | SecurityException | IllegalStateException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to launch " + intent, e);
            return false;
        }
    }

    // ---- the app-shortcut box

    /** Shows the package's app shortcuts beside its icon; null when it has none. */
    public NougatTouchBox startNougatBoxMode(View v, String packageName) {
        List<android.content.pm.ShortcutInfo> shortcuts = ShortcutRepository.getInstance().getShortcutsForPackage(this, packageName);
        // Checked before any open box is closed, so a package with no shortcuts leaves the current
        // box showing.
        if (LauncherUtils.isEmpty(shortcuts)) {
            return null;
        }
        exitNougatBox();
        // Inflated without attaching, then added to the drag layer as a child.
        ShortcutContainer container = (ShortcutContainer) getLayoutInflater().inflate(R.layout.nougat_box, dragLayer, false);
        NougatShortcutLayout layout = (NougatShortcutLayout) container.findViewById(R.id.nougat_shortcut_layout);
        dragLayer.addView(container);
        nougatTouchBox = new NougatTouchBox(container, layout, this, this);
        int[] origin = new int[2];
        // The icon's position on screen anchors the box.
        v.getLocationOnScreen(origin);
        nougatTouchBox.showTouchFrame(container, new ArrayList<>(shortcuts), origin, v);
        return nougatTouchBox;
    }

    public NougatTouchBox getNougatTouchBox() {
        return nougatTouchBox;
    }

    public boolean isNougatShortcutOn() {
        return nougatTouchBox != null;
    }

    void exitNougatBox() {
        if (nougatTouchBox != null) {
            // The reference is cleared after closing, which turns isNougatShortcutOn false.
            nougatTouchBox.exitTouchBox();
            nougatTouchBox = null;
        }
    }

    /** A drag that started with the box open moved away: the box closes and the drag goes to the workspace. */
    void onNougatDragMoved() {
        exitNougatBox();
        if (isAppsViewVisible()) {
            // From the drawer, edit mode opens on page 1 or later: page 0 becomes 1, and page 3
            // stays 3. Spring-loaded mode then hides the drawer.
            EditModeController.getInstance().enterEditMode(this, workspace, Math.max(1, workspace.getCurrentPage()), 202);
            enterSpringLoadedDragMode();
        }
    }

    private static Intent shortcutIntent(android.content.pm.ShortcutInfo info) {
        // These intents carry a package but no component, so bindItems does not filter them by
        // hidden package, and startActivitySafely routes them by EXTRA_SHORTCUT_ID.
        return new Intent(Intent.ACTION_MAIN).setPackage(info.getPackage()).putExtra(EXTRA_SHORTCUT_ID, info.getId());
    }

    @Override
    public void clickNougatShortcutUnit(android.content.pm.ShortcutInfo info, View v, int unitPos) {
        // The box closes before the launch.
        exitNougatBox();
        startActivitySafely(v, shortcutIntent(info), info);
    }

    /** Drags the app shortcut out of the box; dropped on the home screen, it becomes a shortcut item. */
    @Override
    public void dragNougatShortcutUnit(android.content.pm.ShortcutInfo info, View v, int unitPos) {
        // A new shortcut item built from the app shortcut. It has a title, an intent with the
        // shortcut id and an icon, and gets its place when it is dropped.
        ShortcutInfo item = new ShortcutInfo();
        item.title = info.getShortLabel();
        item.intent = shortcutIntent(info);
        android.graphics.drawable.Drawable icon = ((LauncherApps) getSystemService(LAUNCHER_APPS_SERVICE))
                .getShortcutIconDrawable(info, getResources().getDisplayMetrics().densityDpi);
        item.iconBitmap = icon == null ? null : Utilities.createIconBitmap(icon, this);
        // The drag starts while the box is still shown, because v and its parent layout are the
        // drag source and drag view.
        dragController.startDrag(v, Workspace.createDragBitmap(v), (NougatShortcutLayout) v.getParent(), item,
                DragController.DRAG_ACTION_COPY);
        exitNougatBox();
        enterSpringLoadedDragMode();
    }

    // ---- debug log

    public static void addDumpLog(String tag, String log, boolean debugLog) {
        if (debugLog) {
            Log.d(tag, log);
        }
        // The list is static, so every change is synchronized on it.
        synchronized (dumpLogs) {
            dumpLogs.add(tag + ": " + log);
            // For example, the 101st line makes the size 101 and the oldest line is dropped, back
            // to 100.
            if (dumpLogs.size() > MAX_DUMP_LOGS) {
                dumpLogs.remove(0);
            }
        }
    }

    public static void dumpDebugLogsToConsole() {
        // The lock is held while logging, so no add changes the list during the loop.
        synchronized (dumpLogs) {
            for (String log : dumpLogs) {
                Log.d(TAG, log);
            }
        }
    }
}
