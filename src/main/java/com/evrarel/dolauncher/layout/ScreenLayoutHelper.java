/*
 * Rearranges the launcher's favorites rows for a new desktop grid, creates default hotseat,
 * desktop and widget entries on first install, and stores grid, icon, backup and undo settings.
 * switchGridIntelligent groups rows into hotseat, folder and per-screen lists, seats the hotseat,
 * keeps desktop entries that still fit their cell, moves the rest to free cells or added screens,
 * and inserts every row through the favorites URI. Occupancy tables are boolean[cellX][cellY]
 * indexed [column][row]; markOccupiedCells returns false on success. The getInstance singleton
 * shares cachedGrid, init flags and the snapshots that undoLayout replays after
 * refreshShortcutModels and refreshContainerIds.
 */
package com.evrarel.dolauncher.layout;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.GridProfile;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherRuntime;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.AppWidgetManagerCompat;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.clone.CloneManager;
import com.evrarel.dolauncher.common.comparator.HotSeatUpdateComparator;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.fragment.DeskSettingFragment;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.dolauncher.search.AppUsageTracker;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.widget.DefaultWidgetProvider;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ScreenLayoutHelper {

    private static final String TAG = ScreenLayoutHelper.class.getSimpleName();

    //用于恢复的屏幕id集合
    private ArrayList<Long> containerIds;

    //用于恢复的桌面条目集合
    private ArrayList<ShortAndWidgetModel> shortcutModels;

    /**
     * Stays null until setGridSize first runs; after that the same Point is reused, and
     * getGridSize reports 0x0 while it is still null.
     */
    private Point gridSize = null;

    /**
     * Raised by reloadModel just before LauncherModel.reloadAll and read back through
     * isGridChanged; only an explicit setGridChanged call lowers it again.
     */
    private boolean gridChanged = false;

    private boolean iconChanged = false;

    private String title;

    public boolean enabled;

    private boolean undoAvailable = false;
    /**
     * Three states: null means markInitPending was never called, true means it was called and not
     * yet consumed, false means consumeInitPending has consumed it.
     */
    private Boolean initPending = null;

    public boolean backupSaved = false;
    public boolean undoSaved = false;

    private boolean backupCreated = false;
    private boolean hasUndo = false;

    /**
     * Shared Point that loadGridSize and loadCurrentGrid overwrite in place and return, so a
     * caller keeping the result sees it change on the next load; saveGrid swaps in the caller's
     * own Point as the new instance.
     */
    Point cachedGrid = new Point();
    /**
     * Replaced with a fresh Point on every computeNextGrid call.
     */
    Point nextGrid = new Point();
    /**
     * Replaced by setGridPoint with the caller's object, not a copy of it.
     */
    Point gridPoint = new Point();
    /**
     * Replaced by setIconSize; it is not the PointF that loadIconSize builds and returns.
     */
    PointF iconSize = new PointF();

    private boolean widgetInitDone;
    private boolean desktopInitDone;
    private boolean hotseatInitDone;
    private boolean searchInitDone;

    /**
     * Holds a DeviceProfile constructed by setDeviceProfile from the argument, not the argument
     * itself.
     */
    private DeviceProfile deviceProfile;

    /**
     * Public, so it can be read directly as well as through getContainerId; resetContainerId
     * writes -1 into it.
     */
    public long containerId;

    /**
     * Refilled in place by setHideApps, which loadAppInfos calls with the latest hidden-app table
     * on every run.
     */
    private ArrayList<HideAppModel> hideApps = new ArrayList<>();

    private ArrayList<AppInfoModel> appInfos = new ArrayList<>();

    /**
     * Public; written by setInited and by the background task of loadThemeInBackground once clone
     * sources have been fetched.
     */
    public boolean inited = false;

    /**
     * Returns the snapshot taken by refreshShortcutModels, or null before that call and after
     * clearShortcutModels.
     */
    private ArrayList<ShortAndWidgetModel> getShortcutModels() {
        return shortcutModels;
    }

    /**
     * Returns the snapshot taken by refreshContainerIds, or null before that call and after
     * clearContainerIds.
     */
    private ArrayList<Long> getContainerIds() {
        return containerIds;
    }

    //计算当前索引将要放到的行数
    public static int computeRow(int index, int cellX, int cellY) {
        // The index wraps modulo cellX*cellY first, so numbering restarts at row 0 on each full
        // grid; e.g. cellX 4, cellY 5: index 9 gives row 2, while index 22 becomes 22 % 20 = 2 and
        // gives row 0.
        index = index % (cellX * cellY);
        // The loop finds the i with i*cellX <= index <= (i+1)*cellX-1, which is index / cellX;
        // max(cellX, cellY) passes always reach the last row because the wrapped index is below
        // cellX*cellY.
        for (int i = 0; i < Math.max(cellX, cellY); i++) {
            //判断索引所在的范围
            if (index >= i * cellX && index <= (i + 1) * cellX - 1)
                return i;
        }
        //第一行
        return 0;
    }

    /**
     * Places each leftover model on screen extraPages + currentScreenId +
     * extraScreenCountFirstRound. When findFreeSpot fails, the grid is cleared, the counter goes
     * up and the model is tried again there, so it and later models land one screen further; a
     * model too big for an empty grid is left out. It returns the final counter, which
     * includes the start value passed in.
     */
    private static int placeRemaining(int cellX, int cellY, ArrayList<ContentValues> itemList, int extraPages,
                                      int currentScreenId, ArrayList<ShortAndWidgetModel> newModels,
                                      boolean[][] nextOccupied, int size, int extraScreenCountFirstRound) {
        int[] nextEmpty;
        // 处理后续所有的,仍然使用同样的索引
        for(int i=0; i < size; i++) {
            // A fresh two-slot array per model receives the column and row chosen by findFreeSpot.
            nextEmpty = new int[2];
            ContentValues modelCv = toContentValues(newModels.get(i));
            if(findFreeSpot(newModels.get(i).spanX, newModels.get(i).spanY, nextEmpty, cellX, cellY, nextOccupied)) {
                // Worked example: extraPages 0, currentScreenId 2 and a start value of 1 put the
                // first leftovers on screen 3; after one overflow the counter is 2 and the rest go
                // to screen 4.
                modelCv.put("screen", extraPages + currentScreenId + extraScreenCountFirstRound);
                modelCv.put("cellX", nextEmpty[0]);
                modelCv.put("cellY", nextEmpty[1]);
                modelCv.put("spanX", newModels.get(i).spanX);
                modelCv.put("spanY", newModels.get(i).spanY);
                // -100 is the desktop container value of LauncherSettings.Favorites, so a leftover
                // is written as a desktop row whatever container its model held.
                modelCv.put("container", -100);
                itemList.add(modelCv);
                // markValuesOccupied returns false when the span is at least 1x1 and its cells
                // were marked; only then is the screen passed to the runtime screen state through
                // advance.
                if(!markValuesOccupied(nextOccupied, modelCv, cellX, cellY)) {
                    LauncherRuntime.getInstance().getScreenState().advance(extraPages + currentScreenId + extraScreenCountFirstRound);
                }

            } else {
                // The same table is reset instead of reallocated, so from here nextOccupied stands
                // for the next added screen.
                clearGrid(nextOccupied, cellX, cellY);
                ++extraScreenCountFirstRound;
                // 在新的一屏上重试当前条目
                if (findFreeSpot(newModels.get(i).spanX, newModels.get(i).spanY, new int[2], cellX, cellY, nextOccupied)) {
                    // Example: when the 4x5 grid is full, a 2x2 widget fails, the grid is cleared,
                    // the counter goes from 1 to 2, the probe on the empty grid succeeds, and
                    // stepping i back makes the next pass seat the widget on the new screen.
                    i--;
                }
            }
        }
        // Because the start value is included, a caller adding the result to its extra-screen
        // count also counts the first overflow screen, e.g. a start of 1 with no overflow returns
        // 1.
        return extraScreenCountFirstRound;
    }

    // 根据网格列数计算图标之间的间距
    public static int getMaxIconsPerRow(Launcher launcher, int iconSize) {
        // -1 comes back for a null launcher or a column count other than 3, 4 or 5; 0 comes back
        // when the icons alone are wider than the usable width.
        int icons = -1;
        if (launcher != null) {
            icons = 0;
            //通过设备获得屏幕的宽度
            int width = LauncherUtils.getScreenWidth(launcher);
            //容器四周的inset
            int inset = launcher.getResources().getDimensionPixelSize(R.dimen.container_bounds_inset);
            //额外间距 6dp
            int pad = DisplayUtils.dpToPx(launcher, 6.0F);
            //获得当前的device profile
            GridProfile deviceProfile = launcher.getDeviceProfile().grid;
            //读取当前的grid的参数
            Point gridSize = ScreenLayoutHelper.getInstance().loadGridSize(LauncherApplication.getInstance(), deviceProfile);
            if (gridSize.x == 3) {
                // Three icons leave four gaps, edges included, so the leftover width is split four
                // ways and rounded up; e.g. width 1080, iconSize 200, inset+pad 40: 1080 - 600 -
                // 80 = 400, ceil(400 / 4) = 100.
                int remainSpace = width - iconSize * 3 - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    //进行向正无穷的取整
                    icons = (int) Math.ceil(remainSpace / 4F);
                    icons = icons > 0 ? icons : 0;
                } else {
                    icons = 0;
                }
            } else if (gridSize.x == 4) {
                // Four icons divide the leftover by 6 and five by 8, twice the column count minus
                // 2; when the leftover is negative the 4-column branch keeps the 0 assigned above.
                int remainSpace = width - iconSize * 4 - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    icons = (int) Math.ceil(remainSpace / 6F);
                    icons = icons > 0 ? icons : 0;
                }
            } else if (gridSize.x == 5) {
                int remainSpace = width - iconSize * 5 - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    icons = (int) Math.ceil(remainSpace / 8F);
                    icons = icons > 0 ? icons : 0;
                } else {
                    icons = 0;
                }
            } else {
                //不支持的列数
                icons = -1;
            }

        }
        return icons;
    }

    /**
     * Copies all 24 model fields under the favorites column names, _id included, so an inserted
     * row carries the model's id; callers then overwrite screen, cell, span or container as each
     * placement needs.
     */
    @NonNull
    public static ContentValues toContentValues(ShortAndWidgetModel model) {
        ContentValues cv = new ContentValues();
        cv.put("_id", model._id);
        cv.put("title", model.title);
        cv.put("intent", model.intent);
        cv.put("container", model.container);
        cv.put("itemType", model.itemType);
        cv.put("iconType", model.iconType);
        cv.put("icon", model.icon);
        cv.put("uri", model.uri);
        cv.put("iconPackage", model.iconPackage);
        cv.put("iconResource", model.iconResource);
        cv.put("displayMode", model.displayMode);
        cv.put("profileId", model.profileId);
        cv.put("rank", model.rank);
        cv.put("options", model.options);
        cv.put("restored", model.restored);
        cv.put("modified", model.modified);
        cv.put("appWidgetProvider", model.appWidgetProvider);
        cv.put("appWidgetId", model.appWidgetId);
        cv.put("isShortcut", model.isShortcut);
        cv.put("screen", model.screen);
        cv.put("cellX", model.cellX);
        cv.put("cellY", model.cellY);
        cv.put("spanX", model.spanX);
        cv.put("spanY", model.spanY);
        return cv;
    }

    // 针对5列的布局,对应index构造一个item,注意这个index指item的index
    @NonNull
    private static ShortcutInfo buildItemFor5Cols(int index, AppInfo appInfo, int rowNum) {
        // endRows is the last row index; items 0 to 8 go on it and items from 9 on one row higher,
        // e.g. rowNum 5 gives rows 4 and 3.
        int endRows = rowNum - 1;
        ShortcutInfo info = new ShortcutInfo(appInfo);
        if (index >= 9) {
            info.cellY = endRows - 1;
        } else {
            info.cellY = endRows;
        }

        // The +1 shifts every item one column right with wrap-around: index 0 lands in column 1,
        // index 3 in column 4, index 4 back in column 0.
        info.cellX = (index + 1) % 5;
        info.spanX = 1;
        info.spanY = 1;
        info.container = -100L;
        // Items 0 to 3 fill columns 1 to 4 of screen 1, and every later item goes on screen 2,
        // which therefore starts at column 0.
        if (index < 4) {
            info.screenId = 1;
        } else {
            info.screenId = 2;
        }
        info.title = appInfo.title;
        return info;
    }

    /**
     * InstanceHolder is only loaded on the first call, so the single instance is created lazily,
     * and JVM class initialization runs that creation once even with concurrent callers.
     */
    public static ScreenLayoutHelper getInstance() {
        //获取内部类的实例对象
        return InstanceHolder.INSTANCE;
    }

    //从cursor中返回一个ShortAndWidgetModel
    @NonNull
    public static ShortAndWidgetModel fromCursor(Cursor c) {
        // Column positions are looked up for every row; getColumnIndexOrThrow raises
        // IllegalArgumentException for an absent column, while profileId is looked up with
        // getColumnIndex, which returns -1 instead of throwing.
        final int idIndex = c.getColumnIndexOrThrow("_id");
        final int intentIndex = c.getColumnIndexOrThrow("intent");
        final int titleIndex = c.getColumnIndexOrThrow("title");
        final int containerIndex = c.getColumnIndexOrThrow("container");
        final int screenIndex = c.getColumnIndexOrThrow("screen");
        final int cellXIndex = c.getColumnIndexOrThrow("cellX");
        final int cellYIndex = c.getColumnIndexOrThrow("cellY");
        final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
        final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
        final int iconIndex = c.getColumnIndexOrThrow("icon");
        final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
        final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
        final int uriIndex = c.getColumnIndexOrThrow("uri");
        final int displayModeIndex = c.getColumnIndexOrThrow("displayMode");
        final int profileIdIndex = c.getColumnIndex("profileId");

        final int rankIndex = c.getColumnIndexOrThrow("rank");
        final int optionsIndex = c.getColumnIndexOrThrow("options");
        final int restoredIndex = c.getColumnIndexOrThrow("restored");
        final int modifiedIndex = c.getColumnIndexOrThrow("modified");
        final int appWidgetProviderIndex = c.getColumnIndexOrThrow("appWidgetProvider");
        final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
        final int isShortCutIndex = c.getColumnIndexOrThrow("isShortcut");

        final int spanXIndex = c.getColumnIndexOrThrow("spanX");
        final int spanYIndex = c.getColumnIndexOrThrow("spanY");
        ShortAndWidgetModel s = new ShortAndWidgetModel();

        s.profileId = c.getInt(profileIdIndex);
        s.displayMode = c.getInt(displayModeIndex);

        s.uri = c.getString(uriIndex);
        s.icon = c.getBlob(iconIndex);
        s.iconPackage = c.getString(iconPackageIndex);
        s.iconResource = c.getString(iconResourceIndex);

        s.iconType = c.getInt(iconTypeIndex);
        s.itemType = c.getInt(itemTypeIndex);

        s.cellY = c.getInt(cellYIndex);
        s.cellX = c.getInt(cellXIndex);

        s.container = c.getInt(containerIndex);
        s.screen = c.getInt(screenIndex);

        s.title = c.getString(titleIndex);
        s.intent = c.getString(intentIndex);

        s.appWidgetId = c.getInt(appWidgetIdIndex);
        s.isShortcut = c.getInt(isShortCutIndex);

        s.spanX = c.getInt(spanXIndex);
        s.spanY = c.getInt(spanYIndex);

        // The row's _id is kept on the model so toContentValues can write the same id again when
        // the row is reinserted.
        s._id = c.getInt(idIndex);
        s.rank = c.getInt(rankIndex);
        s.options = c.getInt(optionsIndex);
        s.restored = c.getInt(restoredIndex);
        s.modified = c.getInt(modifiedIndex);
        s.appWidgetProvider = c.getString(appWidgetProviderIndex);

        return s;
    }


    /**
     * Splits one desktop entry between two lists: plain icons always go to needRelocated; a
     * widget-like entry (itemType 4 or 5, a positive appWidgetId or a provider name) goes there
     * only while it fits, otherwise its span is replaced with the provider's and it goes to
     * needScaled. switchGridIntelligent passes newModels and newImplicitModels as these lists.
     */
    private static void classifyModel(int cellX, int cellY, Context context,
                                      ArrayList<ShortAndWidgetModel> needRelocated,
                                      ArrayList<ShortAndWidgetModel> needScaled,
                                      ShortAndWidgetModel appModel) {
        //widget类型的条目需要判断是否要重新计算跨度
        if ((appModel.itemType == 4 ||
                appModel.itemType == 5) ||
                (appModel.appWidgetId > 0 || !TextUtils.isEmpty(appModel.appWidgetProvider))) {
            // Example on a 4x5 grid: a 2x2 widget passes (2 < 4 and 2 < 5) and is relocated; a 4x1
            // widget fails because spanX must be strictly below cellX. With appWidgetId -1 and no
            // provider only the width test matters.
            boolean needReSize = true;
            //跨度在网格范围之内则不需要重新计算
            if (appModel.spanX < cellX
                    && (appModel.spanY < cellY || (appModel.appWidgetId == -1 && TextUtils.isEmpty(appModel.appWidgetProvider)))) {
                needReSize = false;
            }
            if (!needReSize) {
                needRelocated.add(appModel);

            } else {
                // The provider spans replace the stored ones without any cap here;
                // addItemsToScreen caps them at the grid when the entry is written.
                LauncherAppWidgetProviderInfo appWidgetInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context,
                        AppWidgetManagerCompat.getInstance(context).getAppWidgetInfo(appModel.appWidgetId));
                appModel.spanX = appWidgetInfo.spanX;
                appModel.spanY = appWidgetInfo.spanY;
                needScaled.add(appModel);
            }
        } else {
            needRelocated.add(appModel);
        }
    }

    //添加到Screen中，默认坐标0，0
    private static void addItemsToScreen(int cellX, int cellY, ArrayList<ContentValues> itemList,
                                         int extraPages, int currentScreenId, ArrayList<ShortAndWidgetModel> newImplicitModels) {
        // Each model gets a screen of its own, starting one past extraPages + currentScreenId;
        // e.g. extraPages 1, currentScreenId 2 and three models use screens 4, 5 and 6, and the
        // caller then adds the model count to its extra-screen counter.
        if (LauncherUtils.isEmpty(newImplicitModels))
            return;

        int size = newImplicitModels.size();

        for (int i = 0; i < size; i++) {
            ContentValues modelCv = toContentValues(newImplicitModels.get(i));

            //每个条目单独放到后面新的一屏
            modelCv.put("screen", extraPages + currentScreenId + i + 1);

            modelCv.put("cellX", 0);
            modelCv.put("cellY", 0);
            //如果跨度超过了，则以预设值替代
            modelCv.put("spanX", newImplicitModels.get(i).spanX > cellX ? cellX : newImplicitModels.get(i).spanX);
            // Spans are capped at the grid, e.g. a 5x2 widget on a 4-column grid is written as
            // 4x2.
            modelCv.put("spanY", newImplicitModels.get(i).spanY > cellY ? cellY : newImplicitModels.get(i).spanY);
            modelCv.put("container", -100);

            itemList.add(modelCv);
            LauncherRuntime.getInstance().getScreenState().advance(extraPages + currentScreenId + i + 1);
        }
    }

    /**
     * Walks newModels in order from begin and stops at the first one with no free cell, so later
     * models are not tried on this screen. Each placed model goes on screen currentScreenId +
     * extraPages at the cell findFreeSpot wrote into the reused nextEmpty array.
     */
    private static void placeItemsInScreen(int cellX, int cellY, ArrayList<ContentValues> itemList,
                                           int extraPages, int currentScreenId, boolean[][] nextOccupied,
                                           ArrayList<ShortAndWidgetModel> newModels, int size,
                                           ArrayList<ShortAndWidgetModel> needScaled, int begin, int[] nextEmpty) {
        int i = begin;
        while (i < size && findFreeSpot(newModels.get(i).spanX, newModels.get(i).spanY, nextEmpty, cellX, cellY, nextOccupied)) {
            ContentValues modelCv = toContentValues(newModels.get(i));
            modelCv.put("screen",currentScreenId + extraPages);
            modelCv.put("cellX", nextEmpty[0]);
            modelCv.put("cellY", nextEmpty[1]);
            modelCv.put("spanX", newModels.get(i).spanX);
            modelCv.put("spanY", newModels.get(i).spanY);
            modelCv.put("container", -100);
            itemList.add(modelCv);
            //标记位置图标占用
            if(!markValuesOccupied(nextOccupied, modelCv, cellX, cellY)) {
                LauncherRuntime.getInstance().getScreenState().advance(currentScreenId + extraPages);
            }
            // Removing from needScaled rather than newModels keeps this loop's indexes stable
            // while the caller's leftover list shrinks to the models still to place.
            needScaled.remove(newModels.get(i));
            i++;
        }
    }

    //将条目逐个放到已有屏幕的空位中,放不下的放到新的一屏
    private static void placeByScreenMap(int cellX, int cellY, ArrayList<ContentValues> itemList,
                                         ArrayList<ShortAndWidgetModel> rescaled, HashMap<Integer,
            boolean[][]> nextOccupied, int size, int maxScreenId) {
        // For each model, screens are tried in ascending id order and the first with room takes
        // it; implicitModels begins as a copy of the list and loses each placed model, so it ends
        // holding only what no screen could take. With an empty map everything goes 1x1 on screen
        // 1.
        if (nextOccupied.size() > 0) {
            ArrayList<ShortAndWidgetModel> implicitModels = new ArrayList<>();
            ArrayList<Map.Entry<Integer, boolean[][]>> entries = new ArrayList<>(nextOccupied.entrySet());
            //按照screenId升序排列
            Collections.sort(entries, new Comparator<Map.Entry<Integer, boolean[][]>>() {
                public int compare(final Map.Entry<Integer, boolean[][]> a, final Map.Entry<Integer, boolean[][]> b) {
                    return a.getKey().compareTo(b.getKey());
                }
            });
            //将传递过来的模型放到隐式模型中 作为执行的基准
            implicitModels.addAll(rescaled);

            int entrySize = entries.size();
            for (int i = 0; i < size; i++) {
                int j = 0;
                while (j < entrySize) {
                    Map.Entry<Integer, boolean[][]> entry = entries.get(j);
                    int screenId = entry.getKey();
                    int[] newSpot = new int[2];
                    boolean[][] nextOccupied2 = entry.getValue();
                    ShortAndWidgetModel newModel = rescaled.get(i);

                    //逐屏尝试放置
                    if (findFreeSpot(newModel.spanX, newModel.spanY, newSpot, cellX, cellY, nextOccupied2)) {
                        // markOccupiedCells returns false once the span is marked; a true result,
                        // from a span below 1, leaves the model for the next screen in the scan.
                        if (!markOccupiedCells(nextOccupied2, newSpot[0], newSpot[1], newModel.spanX, newModel.spanY, cellX, cellY)) {
                            ContentValues cvOfNewModel = toContentValues(newModel);
                            cvOfNewModel.put("screen", screenId);
                            cvOfNewModel.put("cellX", newSpot[0]);
                            cvOfNewModel.put("cellY", newSpot[1]);
                            cvOfNewModel.put("container", -100);
                            itemList.add(cvOfNewModel);
                            LauncherRuntime.getInstance().getScreenState().advance(screenId);
                            implicitModels.remove(newModel);
                            // break ends the screen scan for this model only; the outer loop
                            // continues with the next model.
                            break;
                        }
                    }
                    j++;
                }
            }
            if (!LauncherUtils.isEmpty(implicitModels)) {
                // All models left over share one added screen numbered maxScreenId + 1 and are
                // laid out row by row in 1x1 cells, whatever their original spans.
                placeGrid(itemList, implicitModels, cellX, cellY, maxScreenId + 1);
                LauncherRuntime.getInstance().getScreenState().advance(maxScreenId + 1);
            }
        } else {
            //否则直接从第1屏开始放置
            placeGrid(itemList, rescaled, cellX, cellY, 1);
            LauncherRuntime.getInstance().getScreenState().advance(1L);
        }
    }

    //将内容写入到数据库中
    private static void insertValues(Context context, ArrayList<ContentValues> values) {
        // Rows are inserted one at a time in list order, each through its own resolver call, so in
        // switchGridIntelligent the folder rows go in before hotseat and desktop rows.
        ContentResolver cr = context.getContentResolver();
        for (ContentValues val : values) {
            cr.insert(LauncherSettings.Favorites.CONTENT_URI, val);

            DebugLog.info(TAG, ">>>insert value, screen =" + val.get("screen") +
                    ",cellx =" + val.get("cellX") + ",cellY =" +
                    val.get("cellY") + ",container =" +
                    val.get("container") + "，title =" +
                    val.get("title") + ",intent =" +
                    val.get("intent"));
        }
    }

    /**
     * Seats the first hotseat entry in slot 0; as in every hotseat placer here, the screen value
     * is written equal to cellX. container is not overwritten, so the row keeps the model's value,
     * -101 for entries sorted into the hotseat list.
     */
    private static void placeOneHotseat(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                        ArrayList<ContentValues> itemList) {
        ContentValues modelCv = toContentValues(implicitFirstScreen.get(0));
        modelCv.put("screen", 0);
        modelCv.put("cellX", 0);
        modelCv.put("cellY", 0);
        modelCv.put("spanX", 1);
        modelCv.put("spanY", 1);
        itemList.add(modelCv);
    }

    //放置图标的时候使用1*1模式
    private static void placeGrid(ArrayList<ContentValues> itemList, ArrayList<ShortAndWidgetModel> rescaled,
                                  int cellX, int cellY, int screenId) {
        // An empty or null list returns at once and adds no rows.
        if (LauncherUtils.isEmpty(rescaled)) return;

        for (int i = 0; i < rescaled.size(); i++) {
            ContentValues modelCv = toContentValues(rescaled.get(i));
            // Example with cellX 4: item 5 goes to row 1, column 1; every entry is written 1x1 on
            // the given screen, whatever the model's span.
            int row = ScreenLayoutHelper.computeRow(i, cellX, cellY);
            // 当前所在的列
            int curRow = i % cellX;
            modelCv.put("screen", screenId);
            modelCv.put("cellX", curRow);
            modelCv.put("cellY", row);
            modelCv.put("spanX", 1);
            modelCv.put("spanY", 1);
            modelCv.put("container", -100);
            itemList.add(modelCv);
        }
    }

    /**
     * hotSeats is 2 or 4, the cellCount chosen in switchGridIntelligent. Two seats use slots 0 and
     * 2; four seats use 0, 1, 3 and 4, so slot 2 stays empty, while three entries take 0, 1 and 3
     * and two take 1 and 3. Entries beyond the seat count go to appInferiorList in sorted order.
     */
    private static void placeHotseat(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                     ArrayList<ContentValues> itemList, int hotSeats,
                                     ArrayList<ShortAndWidgetModel> appInferiorList) {
        if (LauncherUtils.isEmpty(implicitFirstScreen)) return;

        // Sorting decides which entries keep a seat, because only the first two or four after
        // HotSeatUpdateComparator are placed.
        Collections.sort(implicitFirstScreen, new HotSeatUpdateComparator());


        int size = implicitFirstScreen.size();
        // With two seats and five entries, entries 0 and 1 take slots 0 and 2 and entries 2 to 4
        // move to appInferiorList.
        if (hotSeats == 2) {
            if (size > hotSeats) {
                placeTwoHotseatWide(implicitFirstScreen, itemList);
                for (int i = 2; i < size; i++) {
                    appInferiorList.add(implicitFirstScreen.get(i));
                }
            } else if (size == 2) {
                placeTwoHotseatWide(implicitFirstScreen, itemList);
            } else if (size == 1) {
                placeOneHotseat(implicitFirstScreen, itemList);
            }
        } else {

            // With four seats and five entries, entries 0 to 3 take slots 0, 1, 3 and 4 and entry
            // 4 moves to appInferiorList.
            if (size > hotSeats) {
                placeFourHotseat(implicitFirstScreen, itemList);
                for (int i = 4; i < size; i++) {
                    appInferiorList.add(implicitFirstScreen.get(i));
                }
            } else if (size == 4) {
                placeFourHotseat(implicitFirstScreen, itemList);
            } else if (size == 3) {
                placeThreeHotseat(implicitFirstScreen, itemList);
            } else if (size == 2) {
                placeTwoHotseat(implicitFirstScreen, itemList);
            } else if (size == 1) {
                placeOneHotseat(implicitFirstScreen, itemList);
            }
        }
    }


    /**
     * Logs one line per screen with its id, entry count and titles, to show the grouping produced
     * by sortModelsByScreen; nothing is changed.
     */
    public static void logScreenMap(HashMap<Integer, ArrayList<ShortAndWidgetModel>> xMap) {
        for (Map.Entry<Integer, ArrayList<ShortAndWidgetModel>> entry : xMap.entrySet()) {
            int key = entry.getKey();
            ArrayList<ShortAndWidgetModel> implicitModels = entry.getValue();

            StringBuffer buffer = new StringBuffer();
            buffer.append("[screenId =" + key + ",size =" + implicitModels.size() + ":::");
            for (ShortAndWidgetModel info : implicitModels) {
                buffer.append(info.title);
                buffer.append(">>>");
            }
            DebugLog.info(TAG, "-->>logScreenMap:", buffer.toString(), "\n");
        }
    }

    /**
     * Routes the first size models: container -101 to the hotseat list, container 0 or above to
     * inFolders, any other container to the desktop grouping. Desktop entries with a negative
     * screen are dropped, icons are also listed in hasSwappedScreenApps, and widget-like entries
     * are dropped when info4SwitchScreen is true, which switchGridIntelligent passes as
     * shouldShow.
     */
    private static void sortModelsByScreen(boolean info4SwitchScreen,
                                           ArrayList<ShortAndWidgetModel> models,
                                           ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                           ArrayList<ShortAndWidgetModel> hasSwappedScreenApps,
                                           HashMap<Integer, ArrayList<ShortAndWidgetModel>> screenMap,
                                           ArrayList<Integer> screenIdCache,
                                           ArrayList<ShortAndWidgetModel> inFolders, int size) {

        for (int i = 0; i < size; i++) {
            ShortAndWidgetModel model = models.get(i);

            // -101 marks hotseat rows; a container of 0 or more is treated as the id of a folder.
            if (-101 == model.container) {
                implicitFirstScreen.add(model);
            } else if (model.container >= 0) {
                inFolders.add(model);
            } else {
                // An entry counts as an icon only when itemType is neither 4 nor 5, appWidgetId is
                // exactly -1 and there is no provider; anything else takes the widget branch.
                if (model.itemType != 4 && model.itemType != 5
                        && model.appWidgetId == -1 && TextUtils.isEmpty(model.appWidgetProvider)) {
                    //screen小于0为异常的数据,跳过
                    if (model.screen < 0) {
                        continue;
                    }
                    if (!hasSwappedScreenApps.contains(model)) {
                        hasSwappedScreenApps.add(model);
                    }
                    //获取传入的集合中屏幕的链表
                    ArrayList<ShortAndWidgetModel> modelsInTheScreen = screenMap.get(model.screen);
                    //当这个屏幕没有
                    if (LauncherUtils.isEmpty(modelsInTheScreen)) {
                        ArrayList<ShortAndWidgetModel> implicitModels = new ArrayList<>();
                        //将其加到链表中
                        implicitModels.add(model);
                        screenMap.put(model.screen, implicitModels);
                    } else {
                        //当这个屏幕中的链表无model元素时更新它
                        if (!screenMap.get(model.screen).contains(model)) {
                            screenMap.get(model.screen).add(model);
                        }
                    }
                } else {
                    //widget等条目在info4SwitchScreen为true时跳过
                    if (model.screen < 0 || info4SwitchScreen) {
                        continue;
                    }
                    ArrayList<ShortAndWidgetModel> modelsInTheScreen = screenMap.get(model.screen);
                    if (LauncherUtils.isEmpty(modelsInTheScreen)) {
                        ArrayList<ShortAndWidgetModel> implicitModels = new ArrayList<>();
                        implicitModels.add(model);
                        screenMap.put(model.screen, implicitModels);
                    } else {
                        if (!screenMap.get(model.screen).contains(model)) {
                            screenMap.get(model.screen).add(model);
                        }
                    }
                }
                // Reached for every entry that was not skipped, so screenIdCache ends holding
                // exactly the keys of screenMap, each once.
                if (!screenIdCache.contains(model.screen)) {
                    screenIdCache.add(model.screen);
                }
            }
        }
    }

    // 清空布局占用，全部置为false
    private static void clearGrid(boolean[][] occupied, int cellX, int cellY) {
        // The outer variable runs over cellX columns and the inner over cellY rows, so it clears
        // the [column][row] layout of tables allocated as new boolean[cellX][cellY].
        for (int y = 0; y < cellX; y++) {
            for (int x = 0; x < cellY; x++) {
                occupied[y][x] = false;
            }
        }
    }

    /**
     * Thin wrapper around Utilities.findVacantCell; callers read the chosen column and row from
     * empty[0] and empty[1] only when it returns true.
     */
    public static boolean findFreeSpot(int spanX, int spanY, int[] empty, int cellX, int cellY, boolean [][] occupied) {
        return Utilities.findVacantCell(empty, spanX, spanY, cellX, cellY, occupied);
    }

    /**
     * Matches exact container, screen, cell and span, so an entry overlapping the spot with
     * another origin or size is not found. A thrown query or null cursor both give false, and the
     * cursor is closed in finally even after the early returns. Being static synchronized, it
     * shares the class lock with loadShortcutModels.
     */
    public static synchronized boolean isItemExists(Context context, long screenId, long container,
                                                    int cellX, int cellY, int spanX, int spanY) {
        ContentResolver resolver = context.getContentResolver();
        String selection = "container=? and screen=? and cellX=? and cellY=? and spanX=? and spanY=?";
        String[] whereArgs = new String[]{String.valueOf(container), String.valueOf(screenId),
                String.valueOf(cellX), String.valueOf(cellY), String.valueOf(spanX), String.valueOf(spanY)};

        Cursor cursor = null;
        try {
            cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI, null, selection,
                    whereArgs, "title ASC");
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    //已有条目占据该位置
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 将从(cellX, cellY)开始、跨度为spanX*spanY的单元格标记为占用.
     * 跨度小于1时返回true,否则返回false.
     */
    public static boolean markOccupiedCells(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY, int cellX_limit, int cellY_limit) {
        // Callers treat false as "placed". Cells past the grid's edge are not marked.
        boolean wrongCell= true;
        if(spanX >= 1 && spanY >= 1) {
            // Example: a 3-wide span at column 2 of a 4-column grid marks columns 2 and 3 only and
            // still returns false.
            for(int x = 1; x <= spanX && cellX + x - 1 < cellX_limit; x++) {
                for(int y = 1; y <= spanY && cellY + y - 1 < cellY_limit; y++) {
                    // occupied is indexed [column][row], matching the new boolean[cellX][cellY]
                    // allocations.
                    occupied[cellX + x - 1][cellY + y - 1] = true;
                }
            }
            wrongCell = false;
        }
        return wrongCell;
    }

    /**
     * Reads origin and span from the keys the placers write; a null row returns true, which the
     * placement loops treat as not placed.
     */
    private static boolean markValuesOccupied(boolean[][] occupied, ContentValues modelCv, int cellX, int cellY) {
        if(modelCv == null)
            return true;

        int cpX = modelCv.getAsInteger("spanX");
        int cpY = modelCv.getAsInteger("spanY");
        int cx = modelCv.getAsInteger("cellX");
        int cy = modelCv.getAsInteger("cellY");

        return markOccupiedCells(occupied, cx, cy, cpX, cpY, cellX, cellY);
    }

    /**
     * Marks the model's stored cell and span; switchGridIntelligent uses it for entries kept in
     * place and does not read the result.
     */
    private static boolean markModelOccupied(boolean[][] occupied, ShortAndWidgetModel newModel, int cellX, int cellY) {
        return markOccupiedCells(occupied, newModel.cellX, newModel.cellY, newModel.spanX, newModel.spanY, cellX, cellY);
    }

    /**
     * Maps 4 or more columns to 5 and 3 or fewer to 3, e.g. a 4x6 grid gives 5; going through
     * loadGridSize also rewrites the singleton's cachedGrid.
     */
    public static float getIconSizeForGrid(Context context, GridProfile deviceProfile) {
        Point gridSize = ScreenLayoutHelper.getInstance().loadGridSize(context, deviceProfile);

        if (gridSize.x == 4 || gridSize.x >= 5) {
            return 5;
        } else if (gridSize.x <= 3) {
            return 3;
        } else {
            return 0;
        }

    }

    /**
     * Same mapping as getIconSizeForGrid but from the given Point, with no preference reads: 4 or
     * more columns give 5, 3 or fewer give 3.
     */
    public static int getColumnCount(Point grid) {
        if (grid.x == 4 || grid.x >= 5) {
            return 5;
        } else if (grid.x <= 3) {
            return 3;
        } else {
            return 0;
        }

    }

    // 针对4列的布局，对应index构造一项item,注意这个index指item的index.
    @NonNull
    private static ShortcutInfo buildItemFor4Cols(int index, AppInfo appInfo, int rowNum) {
        // Example with rowNum 5: items 0 to 6 go on row 4 and items from 7 on row 3.
        int endRows = rowNum - 1;
        ShortcutInfo info = new ShortcutInfo(appInfo);
        if (index >= 7) {
            info.cellY = endRows - 1;
        } else {
            info.cellY = endRows;
        }
        // index 0 lands in column 1 and index 2 in column 3; index 3 wraps to column 0.
        info.cellX = (index + 1) % 4;
        info.spanX = 1;
        info.spanY = 1;
        info.container = -100L;

        // Only items 0 to 2 go on screen 1, filling columns 1 to 3 of its bottom row; all later
        // items go on screen 2.
        if (index < 3) {
            info.screenId = 1;
        } else {
            info.screenId = 2;
        }
        info.title = appInfo.title;

        return info;
    }

    /**
     * Used with four seats and exactly two entries: they take slots 1 and 3, leaving 0, 2 and 4
     * free, with the screen value equal to cellX.
     */
    private static void placeTwoHotseat(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                        ArrayList<ContentValues> itemList) {

        ContentValues leftCv = toContentValues(implicitFirstScreen.get(0));
        leftCv.put("screen", 1);
        leftCv.put("cellX", 1);
        leftCv.put("cellY", 0);
        leftCv.put("spanX", 1);
        leftCv.put("spanY", 1);

        ContentValues rightCv = toContentValues(implicitFirstScreen.get(1));
        rightCv.put("screen", 3);
        rightCv.put("cellX", 3);
        rightCv.put("cellY", 0);
        rightCv.put("spanX", 1);
        rightCv.put("spanY", 1);

        itemList.add(leftCv);
        itemList.add(rightCv);
    }

    // 针对3列的布局，对应index构造一项item,注意这个index指item的index.
    @NonNull
    private static ShortcutInfo buildItemFor3Cols(int index, AppInfo appInfo, int rowNum) {
        // Items 0 to 4 use the last row, 5 to 7 the row above and 8 to 10 the one above that; from
        // index 11 cellY is not assigned here and keeps the value new ShortcutInfo gave it.
        ShortcutInfo info = new ShortcutInfo(appInfo);
        int endRows = rowNum - 1;
        if (index < 2) {
            info.cellY = endRows;
        } else if (index >= 2 && index <= 4) {
            info.cellY = endRows;
        } else if (index >= 5 && index <= 7) {
            info.cellY = endRows - 1;
        } else if (index >= 8 && index <= 10) {
            info.cellY = endRows - 2;
        }
        // index 0 goes to column 1 and index 1 to column 2 on screen 1; index 2 wraps to column 0
        // and starts screen 2.
        info.cellX = (index + 1) % 3;
        info.spanX = 1;
        info.spanY = 1;
        info.container = -100L;

        if (index < 2) {
            info.screenId = 1;
        } else {
            info.screenId = 2;
        }
        info.title = appInfo.title;

        return info;
    }

    /**
     * Three entries with four seats take slots 0, 1 and 3, leaving 2 and 4 free.
     */
    private static void placeThreeHotseat(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                          ArrayList<ContentValues> itemList) {

        ContentValues leftCv = toContentValues(implicitFirstScreen.get(0));
        leftCv.put("screen", 0);
        leftCv.put("cellX", 0);
        leftCv.put("cellY", 0);
        leftCv.put("spanX", 1);
        leftCv.put("spanY", 1);

        ContentValues centerCv = toContentValues(implicitFirstScreen.get(1));
        centerCv.put("screen", 1);
        centerCv.put("cellX", 1);
        centerCv.put("cellY", 0);
        centerCv.put("spanX", 1);
        centerCv.put("spanY", 1);

        ContentValues rightCv = toContentValues(implicitFirstScreen.get(2));
        rightCv.put("screen", 3);
        rightCv.put("cellX", 3);
        rightCv.put("cellY", 0);
        rightCv.put("spanX",1);
        rightCv.put("spanY",1);

        itemList.add(leftCv);
        itemList.add(centerCv);
        itemList.add(rightCv);
    }

    /**
     * Fills slots 0, 1, 3 and 4 and leaves slot 2 empty, the same gap autoCreateDefaultItems
     * leaves for grids other than 3 columns.
     */
    private static void placeFourHotseat(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                         ArrayList<ContentValues> itemList) {

        ContentValues leftFirstCv = toContentValues(implicitFirstScreen.get(0));
        leftFirstCv.put("screen", 0);
        leftFirstCv.put("cellX", 0);
        leftFirstCv.put("cellY", 0);
        leftFirstCv.put("spanX", 1);
        leftFirstCv.put("spanY", 1);

        ContentValues leftSecondCv = toContentValues(implicitFirstScreen.get(1));
        leftSecondCv.put("screen", 1);
        leftSecondCv.put("cellX", 1);
        leftSecondCv.put("cellY", 0);
        leftSecondCv.put("spanX", 1);
        leftSecondCv.put("spanY", 1);

        ContentValues rightFirstCv = toContentValues(implicitFirstScreen.get(2));
        rightFirstCv.put("screen", 3);
        rightFirstCv.put("cellX", 3);
        rightFirstCv.put("cellY", 0);
        rightFirstCv.put("spanX", 1);
        rightFirstCv.put("spanY", 1);

        ContentValues rightSecondCv = toContentValues(implicitFirstScreen.get(3));
        rightSecondCv.put("screen", 4);
        rightSecondCv.put("cellX", 4);
        rightSecondCv.put("cellY", 0);
        rightSecondCv.put("spanX", 1);
        rightSecondCv.put("spanY", 1);

        itemList.add(leftFirstCv);
        itemList.add(leftSecondCv);
        itemList.add(rightFirstCv);
        itemList.add(rightSecondCv);
    }

    /**
     * Two-seat layout for narrow grids: slots 0 and 2, with the screen value equal to cellX.
     */
    private static void placeTwoHotseatWide(ArrayList<ShortAndWidgetModel> implicitFirstScreen,
                                            ArrayList<ContentValues> itemList) {
        ContentValues firstCv = toContentValues(implicitFirstScreen.get(0));
        firstCv.put("screen", 0);
        firstCv.put("cellX", 0);
        firstCv.put("cellY", 0);
        firstCv.put("spanX", 1);
        firstCv.put("spanY", 1);

        ContentValues secondCv = toContentValues(implicitFirstScreen.get(1));
        secondCv.put("screen", 2);
        secondCv.put("cellX", 2);
        secondCv.put("cellY", 0);
        secondCv.put("spanX", 1);
        secondCv.put("spanY", 1);

        itemList.add(firstCv);
        itemList.add(secondCv);
    }

    /**
     * Reads every favorites row, ordered by title, into new models; a thrown or null query gives
     * an empty list. The cursor is closed in finally even when fromCursor throws for an absent
     * column.
     */
    public static synchronized ArrayList<ShortAndWidgetModel> loadShortcutModels(Context context) {
        ArrayList<ShortAndWidgetModel> shortcutModels = new ArrayList<>();
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();
        try {
            c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null,
                    null, null, "title ASC");
        } catch (Exception e) {
        }
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        //从cursor中读取对象
                        ShortAndWidgetModel item = fromCursor(c);
                        shortcutModels.add(item);

                        Log.i("add model", "add model == " + item.toString());
                    }
                }
            } finally {
                c.close();
            }
        }
        return shortcutModels;
    }

    /**
     * Builds one AppInfoModel per app in the launcher model, skipping this launcher's own package.
     * The hidden-app table is read and handed to the singleton before the null checks, so
     * setHideApps runs even when an empty list is returned.
     */
    public static ArrayList<AppInfoModel> loadAppInfos(boolean needPyTitle) {
        ArrayList<AppInfoModel> appModelList = new ArrayList<>();
        ArrayList<HideAppModel> hideAppList = HideAppDao.queryAllHideApps();

        ScreenLayoutHelper.getInstance().setHideApps(hideAppList);
        LauncherApplication app = LauncherApplication.getInstance();
        if (app == null || app.getLauncher() == null || app.getLauncher().getModel() == null) {
            return appModelList;
        }
        String packageName = app.getPackageName();

        ArrayList<AppInfo> appList = app.getLauncher().getModel().getAllApps();

        if (!LauncherUtils.isEmpty(appList)) {
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppInfo info = appList.get(i);
                if (packageName.equals(info.componentName.getPackageName()))
                    continue;
                AppInfoModel model = new AppInfoModel(info);

                // allowed is true exactly when the app appears in the hidden-app list, that is
                // when indexOfHideApp returns a position other than -1.
                model.setAllowed(com.evrarel.dolauncher.util.LauncherUtils.indexOfHideApp(info, hideAppList) != -1);

                // Only a missing pyTitle is computed: the segmented title keeps ASCII letters,
                // digits and CJK ideographs in U+4E00 to U+9FA5, and an empty segment result
                // leaves pyTitle null.
                if (needPyTitle && TextUtils.isEmpty(model.getPyTitle())) {
                    String originTitle = LauncherUtils.getSegmentText(String.valueOf(model.title));
                    originTitle =
                            !TextUtils.isEmpty(originTitle) ?
                                    originTitle.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "").trim() : null;

                    model.pyTitle = originTitle;
                }

                appModelList.add(model);
            }
        }
        return appModelList;
    }

    /**
     * Holder whose static field is initialized on first access from getInstance.
     */
    private static class InstanceHolder {
        private static final ScreenLayoutHelper INSTANCE  = new ScreenLayoutHelper();
    }

    /**
     * 计算hotseat的size,列数为4或5及以上时返回4,3及以下时返回2
     */
    public static int getHotseatSize(Launcher launcher) {
        int hotSeatSize = 0;
        // loadCurrentGrid also refreshes the shared cachedGrid; e.g. a 5x6 grid gives 4 seats and
        // a 3x4 grid gives 2.
        Point gridSize = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        if (gridSize.x == 4 || gridSize.x >= 5) {
             hotSeatSize = 4;
        } else if (gridSize.x <= 3) {
            hotSeatSize = 2;
        } else {
            hotSeatSize = 0;
        }
        return hotSeatSize;
    }

    /**
     * 根据网格列数计算每列可用的宽度
     */
    public static int calcMaxRowItems(Launcher launcher) {
        int icons = 0;
        if (launcher != null) {
            int width = LauncherUtils.getScreenWidth(launcher);
            int inset = launcher.getResources().getDimensionPixelSize(R.dimen.container_bounds_inset);
            int pad = DisplayUtils.dpToPx(launcher, 6.0F);
            GridProfile deviceProfile = launcher.getDeviceProfile().grid;
            //读取当前的网格
            Point gridSize = ScreenLayoutHelper.getInstance().loadGridSize(launcher, deviceProfile);

            if (gridSize.x == 3) {
                // Column width is the screen width minus both side margins, divided by the column
                // count and rounded up; e.g. 1080 - 2 * 40 = 1000 on 4 columns gives 250. Other
                // column counts or a null launcher give 0.
                int remainSpace = width - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    icons = (int) Math.ceil(remainSpace / 3F);
                    icons = icons > 0 ? icons : 0;
                } else {
                    icons = 0;
                }
            } else if (gridSize.x == 4) {
                int remainSpace = width - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    icons = (int) Math.ceil(remainSpace / 4F);
                    icons = icons > 0 ? icons : 0;
                }
            } else if (gridSize.x == 5) {
                int remainSpace = width - (inset + pad) * 2;
                if (remainSpace >= 0) {
                    icons = (int) Math.ceil(remainSpace / 5F);
                    icons = icons > 0 ? icons : 0;
                }
            }
        }

        return icons;
    }

    /**
     * True when sharing mode is on or at least one hidden app is stored; the hidden-app table is
     * queried on every call.
     */
    public static boolean hasLayoutData(Context context) {
        return (SharePhoneHelper.isSharePhoneOpen(context) || !LauncherUtils.isEmpty(HideAppDao.queryAllHideApps()));
    }

    /**
     * gridChanged is set first, so it is already true when LauncherModel.reloadAll runs.
     */
    public static void reloadModel(final Context context) {
        ScreenLayoutHelper.getInstance().setGridChanged(true);
        LauncherModel.reloadAll(context);
    }

    //首次安装时按网格自动创建hotseat和桌面上的默认图标
    public static void autoCreateDefaultItems(Launcher launcher) {
        Point point = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        // The default app list feeds the desktop part below, where each entry's position in the
        // list picks its cell through the column builders.
        ArrayList list = AppUsageTracker.getInstance().getDefaultApps(launcher);
        // The first-install flag is written before any entry is created, so it stays set even if
        // creation stops partway.
        LauncherUtils.setBooleanPref(launcher, "first_install_to_init", Boolean.valueOf(true));
        Workspace workspace = launcher.getWorkspace();
        if (point.x == 3) {
            HashMap<Integer, AppInfo> hotseatApps = AppListHelper.mapQuickApps(launcher);
            if (hotseatApps != null && hotseatApps.size() > 0) {
                for (Map.Entry<Integer, AppInfo> entry : hotseatApps.entrySet()) {
                    int index = entry.getKey().intValue();
                    AppInfo appInfo = entry.getValue();
                    ShortcutInfo info = new ShortcutInfo(appInfo);
                    info.cellY = 0;
                    // On 3-column grids quick-app index 0 keeps slot 0 and later indexes move one
                    // right (1 to 2, 2 to 3), leaving slot 1 free; screenId mirrors cellX as in
                    // the hotseat placers.
                    info.cellX = index >= 1 ? index + 1 : index;
                    info.spanX = 1;
                    info.spanY = 1;
                    info.container = -101L;
                    info.screenId = index >= 1 ? index + 1 : index;
                    info.title = appInfo.title;
                    DebugLog.info(TAG, ":::autoCreate item>", "index =", index, ",app =", info.toString());
                    // The database row and the view are created only when no row has exactly this
                    // container, screen, cell and span.
                    if (!isItemExists(launcher, info.screenId, info.container, info.cellX, info.cellY, info.spanX, info.spanY)) {
                        DebugLog.info(TAG, ":::autoCreate not exist>", info.toString());
                        LauncherModel.addOrMoveItemInDatabase(launcher, info, info.container, info.screenId, info.cellX, info.cellY);
                        if (workspace != null) {
                            View view = launcher.createShortcut(info);
                            if (view != null) {
                                workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                                        info.spanY);
                            }
                        }
                    }
                }
            }
        } else {
            HashMap<Integer, AppInfo> hotseatApps = AppListHelper.mapDefaultApps(launcher);
            if (hotseatApps != null && hotseatApps.size() > 0) {
                for (Map.Entry<Integer, AppInfo> entry : hotseatApps.entrySet()) {
                    int index = entry.getKey().intValue();
                    AppInfo appInfo = entry.getValue();
                    ShortcutInfo info = new ShortcutInfo(appInfo);
                    info.cellY = 0;
                    // Here indexes from 2 move one right, giving slots 0, 1, 3 and 4 and leaving
                    // slot 2 free.
                    info.cellX = index >= 2 ? index + 1 : index;
                    info.spanX = 1;
                    info.spanY = 1;
                    info.container = -101L;
                    info.screenId = index >= 2 ? index + 1 : index;
                    info.title = appInfo.title;
                    DebugLog.info(TAG, ":::autoCreate item>", "index =", index, ",app =", info.toString());
                    if (!isItemExists(launcher, info.screenId, info.container, info.cellX, info.cellY, info.spanX, info.spanY)) {
                        DebugLog.info(TAG, ":::autoCreate not exist>", info.toString());
                        LauncherModel.addOrMoveItemInDatabase(launcher, info, info.container, info.screenId, info.cellX, info.cellY);
                        if (workspace != null) {
                            View view = launcher.createShortcut(info);
                            if (view != null) {
                                workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                                        info.spanY);
                            }
                        }
                    }
                }
            }
        }
        if (!LauncherUtils.isEmpty(list)) {
            DebugLog.info(TAG, "::auto create >>Desktop row =" + point.y + ",column = " + point.x,
                    ",create icon list =", list.size());
            int size = list.size();
            // Desktop defaults go through the column-specific builders, which use screens 1 and 2
            // near the bottom rows; column counts other than 3, 4 or 5 create no desktop entries.
            if (point.x == 5) {
                for (int i = 0; i < size; i++) {
                    ShortcutInfo info = buildItemFor5Cols(i, (AppInfo) list.get(i), point.y);
                    // Without a workspace layout stays null, so the database row is still written
                    // but no view is added.
                    CellLayout layout = workspace == null ? null : workspace.getScreenWithId(info.screenId);
                    if (layout == null && workspace != null) {
                        workspace.addExtraEmptyScreen();
                        // When the first lookup gives null, the lookup is retried once after
                        // workspace.addExtraEmptyScreen().
                        layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(info.screenId));
                    }
                    if (!isItemExists(launcher, info.screenId, info.container, info.cellX, info.cellY, info.spanX, info.spanY)) {
                        DebugLog.info(TAG, ":::autoCreate not exist>", info.toString());
                        // The database row uses the builder's screenId; only after that is
                        // screenId replaced with the id the workspace reports for the found
                        // layout, and the view is added under that id.
                        LauncherModel.addOrMoveItemInDatabase(launcher, info, info.container, info.screenId, info.cellX, info.cellY);
                        if (workspace != null && layout != null) {
                            info.screenId = workspace.getIdForScreen(layout);
                            View view = launcher.createShortcut(info);
                            if (view != null) {
                                workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                                        info.spanY);
                            }
                        }
                    }
                }
            } else if (point.x == 4) {
                for (int i = 0; i < size; i++) {
                    ShortcutInfo info = buildItemFor4Cols(i, (AppInfo) list.get(i), point.y);
                    CellLayout layout = workspace == null ? null : workspace.getScreenWithId(info.screenId);
                    if (layout == null && workspace != null) {
                        workspace.addExtraEmptyScreen();
                        layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(info.screenId));
                    }
                    if (!isItemExists(launcher, info.screenId, info.container, info.cellX, info.cellY, info.spanX, info.spanY)) {
                        DebugLog.info(TAG, ":::autoCreate not exist>", info.toString());
                        LauncherModel.addOrMoveItemInDatabase(launcher, info, info.container, info.screenId, info.cellX, info.cellY);
                        if (workspace != null && layout != null) {
                            info.screenId = workspace.getIdForScreen(layout);
                            View view = launcher.createShortcut(info);
                            if (view != null) {
                                workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                                        info.spanY);
                            }
                        }
                    }
                }
            } else if (point.x == 3) {
                for (int i = 0; i < size; i++) {
                    ShortcutInfo info = buildItemFor3Cols(i, (AppInfo) list.get(i), point.y);
                    CellLayout layout = workspace == null ? null : workspace.getScreenWithId(info.screenId);
                    if (layout == null && workspace != null) {
                        workspace.addExtraEmptyScreen();
                        layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(info.screenId));
                    }
                    if (!isItemExists(launcher, info.screenId, info.container, info.cellX, info.cellY, info.spanX, info.spanY)) {
                        DebugLog.info(TAG, ":::autoCreate not exist>", info.toString());
                        LauncherModel.addOrMoveItemInDatabase(launcher, info, info.container, info.screenId, info.cellX, info.cellY);
                        if (workspace != null && layout != null) {
                            info.screenId = workspace.getIdForScreen(layout);
                            View view = launcher.createShortcut(info);
                            if (view != null) {
                                workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                                        info.spanY);
                            }
                        }
                    }
                }
            }
        }
    }

    //首次安装时在第1屏顶部创建默认的widget
    public static void autoCreateDefaultWidget(Launcher launcher) {
        // Does nothing unless the launcher, its workspace and its widget host all exist; the init
        // flag is written before the widget is built.
        if (launcher != null && launcher.getWorkspace() != null && launcher.getAppWidgetHost() != null) {
            LauncherUtils.setBooleanPref(launcher, "first_install_to_init_widget", Boolean.valueOf(true));
            ComponentName name = new ComponentName(launcher, DefaultWidgetProvider.class);
            LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo(-100, name);
            // The widget spans every column of the current grid and one row, at the top-left of
            // screen 1.
            widgetInfo.spanX = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher).x;
            widgetInfo.spanY = 1;
            widgetInfo.minSpanX = 1;
            widgetInfo.minSpanY = 1;
            widgetInfo.user = UserHandleCompat.myUserHandle();
            widgetInfo.cellX = 0;
            widgetInfo.cellY = 0;
            widgetInfo.screenId = 1L;
            widgetInfo.container = -100L;
            LauncherModel.checkItemInfo(widgetInfo);
            Workspace workspace = launcher.getWorkspace();
            CellLayout layout = workspace.getScreenWithId(widgetInfo.screenId);
            if (layout == null) {
                workspace.addExtraEmptyScreen();
                layout = workspace.getScreenWithId(workspace.commitExtraEmptyScreen(widgetInfo.screenId));
            }
            // It is written and bound only when that whole top row is vacant; otherwise nothing is
            // created, though the init flag was already set.
            if (layout != null && layout.isRegionVacant(widgetInfo.cellX, widgetInfo.cellY, widgetInfo.spanX, widgetInfo.spanY)) {
                LauncherModel.addOrMoveItemInDatabase(launcher, widgetInfo, widgetInfo.container, widgetInfo.screenId, widgetInfo.cellX,
                        widgetInfo.cellY);
                launcher.bindAppWidget(widgetInfo);
            }
        }
    }

    //只标记默认widget已初始化,不创建widget
    public static void skipDefaultWidget(Launcher launcher) {
        LauncherUtils.setBooleanPref(launcher, "first_install_to_init_widget", Boolean.valueOf(true));
    }


    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * The preference holds two digits written by backupGrid, columns then rows, e.g. "45" for 4
     * columns and 5 rows. A missing value or a 0 digit gives null.
     */
    public Point readBackupGrid(Context context) {
        final String backupGrid = LauncherUtils.getStringPref(context, "back_up_screen_grid");
        if (!TextUtils.isEmpty(backupGrid)) {
            // Only the first two characters are read, each parsed on its own as one decimal digit.
            char[] splits = backupGrid.toCharArray();
            if (splits != null) {
                int xValue = Integer.parseInt(String.valueOf(splits[0]));
                int yValue = Integer.parseInt(String.valueOf(splits[1]));
                if (xValue > 0 && yValue > 0) {
                    return new Point(xValue, yValue);
                }
            }
        }
        return null;
    }

    /**
     * Lookup order: the two-digit "screen_grid_key_new" value; without it the single
     * "screen_grid_key" int, used for both columns and rows; otherwise the given profile's columns
     * and rows. E.g. "46" gives 4x6 and a stored int 4 gives 4x4. The result is the shared
     * cachedGrid, overwritten in place.
     */
    public Point loadGridSize(Context context, GridProfile grid) {
        final String screenGridAdv = LauncherUtils.getStringPref(context, "screen_grid_key_new");
        if (!TextUtils.isEmpty(screenGridAdv)) {
            char[] splits = screenGridAdv.toCharArray();
            if (splits != null) {
                int xValue = Integer.parseInt(String.valueOf(splits[0]));
                int yValue = Integer.parseInt(String.valueOf(splits[1]));
                if (xValue > 0 && yValue > 0) {
                    cachedGrid.x = xValue;
                    cachedGrid.y = yValue;
                } else {    //如果是0的话.返回到默认
                    // A 0 digit falls straight back to the profile here, whereas loadCurrentGrid
                    // tries the legacy int key first.
                    cachedGrid.x = grid.numColumns;
                    cachedGrid.y = grid.numRows;
                }
            } else {
                int colum = LauncherUtils.getIntPref(context, "screen_grid_key", 0);
                if (colum != 0) {
                    cachedGrid.x = colum;
                    cachedGrid.y = colum;
                } else {
                    cachedGrid.x = grid.numColumns;
                    cachedGrid.y = grid.numRows;
                }
            }
        } else {
            int colum = LauncherUtils.getIntPref(context, "screen_grid_key", 0);
            if (colum != 0) {
                cachedGrid.x = colum;
                cachedGrid.y = colum;
            } else {
                //使用设备配置的默认值
                cachedGrid.x = grid.numColumns;
                cachedGrid.y = grid.numRows;
            }
        }
        return cachedGrid;
    }

    /**
     * Same lookup as loadGridSize using the launcher's own device profile, except that a 0 digit
     * in the two-digit key first tries the legacy "screen_grid_key" int before the profile.
     */
    public Point loadCurrentGrid(Launcher launcher) {
        final String screenGridAdv = LauncherUtils.getStringPref(launcher, "screen_grid_key_new");
        if (!TextUtils.isEmpty(screenGridAdv)) {
            char[] splits = screenGridAdv.toCharArray();
            if (splits != null) {
                int xValue = Integer.parseInt(String.valueOf(splits[0]));
                int yValue = Integer.parseInt(String.valueOf(splits[1]));
                if (xValue > 0 && yValue > 0) {
                    cachedGrid.x = xValue;
                    cachedGrid.y = yValue;
                } else {
                    int colum = LauncherUtils.getIntPref(launcher, "screen_grid_key", 0);
                    if (colum != 0) {   //尝试读取
                        cachedGrid.x = colum;
                        cachedGrid.y = colum;
                    } else {
                        cachedGrid.x = launcher.getDeviceProfile().grid.numColumns;
                        cachedGrid.y = launcher.getDeviceProfile().grid.numRows;
                    }
                }
            } else {
                int colum = LauncherUtils.getIntPref(launcher, "screen_grid_key", 0);
                if (colum != 0) {
                    cachedGrid.x = colum;
                    cachedGrid.y = colum;
                } else {
                    cachedGrid.x = launcher.getDeviceProfile().grid.numColumns;
                    cachedGrid.y = launcher.getDeviceProfile().grid.numRows;
                }
            }
        } else {
            int colum = LauncherUtils.getIntPref(launcher, "screen_grid_key", 0);
            if (colum != 0) {
                cachedGrid.x = colum;
                cachedGrid.y = colum;
            } else {
                cachedGrid.x = launcher.getDeviceProfile().grid.numColumns;
                cachedGrid.y = launcher.getDeviceProfile().grid.numRows;
            }
        }
        return cachedGrid;
    }

    /**
     * Starts from the cell size GridHelper gives for the launcher and overrides x with the saved
     * icon size and y with the saved text size; the PointF GridHelper returned is changed in place
     * and returned, or null is returned as is.
     */
    public PointF loadIconSize(Launcher launcher, boolean isMore) {
        //网格处理
        PointF iconSize = GridHelper.getCellSizeForLauncher(launcher, isMore);
        //不为0做处理
        float screenIcon = LauncherUtils.getFloatPref(launcher, "screen_icon_size", 0.0F);
        float screenText = LauncherUtils.getFloatPref(launcher, "screen_icon_text", 0.0F);

        // Saved values of 0 or below, including the 0 default when nothing was saved, leave
        // GridHelper's values untouched.
        if(screenIcon > 0 && iconSize != null) {
            iconSize.x = screenIcon;
        }

        if(screenText > 0 && iconSize != null) {
            iconSize.y = screenText;
        }

        return iconSize;
    }

    /**
     * After the first call the same Point is reused, so a reference taken from getGridSize follows
     * later changes.
     */
    public void setGridSize(int cellX, int cellY) {
        if (gridSize == null) {
            gridSize = new Point(cellX, cellY);
        } else {
            gridSize.set(cellX, cellY);
        }
    }

    public void setContainerId(long containerId) {
        this.containerId = containerId;
    }


    //保存图标大小
    public void saveIconSize(Context context, float size) {
        LauncherUtils.setFloatPref(context, "screen_icon_size", size);
    }

    /**
     * Null or non-positive sizes are ignored. The value is stored as the decimal strings of x and
     * y joined, e.g. 4 and 6 become "46", the form the grid readers parse digit by digit.
     */
    public void saveGrid(final Context context, final Point grid) {
        if (grid != null && grid.x > 0 && grid.y > 0) {
            // From here cachedGrid is the caller's Point, which later loadGridSize and
            // loadCurrentGrid calls overwrite.
            cachedGrid = grid;
            //将cache中的数值保存到本地
            LauncherUtils.setStringPref(context, "screen_grid_key_new", String.valueOf(grid.x) + String.valueOf(grid.y));
        }
    }

    public void setGridPoint(Point gridPoint) {
        this.gridPoint = gridPoint;
    }

    public void setIconSize(PointF iconSize) {
        this.iconSize = iconSize;
    }

    //设置设备的信息
    public void setDeviceProfile(DeviceProfile deviceProfile) {
        if (deviceProfile != null) {
            // A new DeviceProfile is built from the argument, so later changes to the caller's
            // object are not seen through getDeviceProfile.
            this.deviceProfile = new DeviceProfile(deviceProfile, false);
        } else {
            this.deviceProfile = null;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Clears and refills the field's own list, so the caller's list is copied in, not kept; null
     * or empty input leaves the field empty.
     */
    public void setHideApps(ArrayList<HideAppModel> hideApps) {
        if (this.hideApps == null) {
            this.hideApps = new ArrayList<>();
        } else {
            this.hideApps.clear();
        }

        if (!LauncherUtils.isEmpty(hideApps)) {
            this.hideApps.addAll(hideApps);
        }
    }

    public void setGridChanged(boolean gridChanged) {
        this.gridChanged = gridChanged;
    }

    public void setIconChanged(boolean iconChanged) {
        this.iconChanged = iconChanged;
    }

    /**
     * Needs snapshots from refreshShortcutModels and refreshContainerIds; when either is null or
     * empty it returns false, but only after flushing and reloading.
     */
    public boolean undoLayout(Launcher launcher, Workspace workspace) {
        if (launcher == null || workspace == null)
            return false;

        LauncherModel.flushPendingChanges(launcher);
        // 重新加载
        LauncherModel.reloadAll(launcher);

        ArrayList<ShortAndWidgetModel> shortcutModels = getShortcutModels();
        ArrayList<Long> ids = getContainerIds();

        if (LauncherUtils.isEmpty(shortcutModels) || LauncherUtils.isEmpty(ids)) {
            return false;
        }

        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        for (ShortAndWidgetModel item : shortcutModels) {
            cvs.add(toContentValues(item));
        }

        // Screen ids are replayed in snapshot order, the first with true and the rest with false,
        // before any row is inserted.
        for (int i =0; i < ids.size(); i++) {
            DebugLog.info("undoMethod", "::undo revert screen =", ids.get(i));
            if (i == 0) {
                LauncherRuntime.getInstance().getScreenState().advance(ids.get(i), true);
            } else {
                LauncherRuntime.getInstance().getScreenState().advance(ids.get(i), false);
            }
        }

        // Rows go back with the _id, screen and cell values captured in the snapshot.
        insertValues(launcher, cvs);
        return true;
    }

    /**
     * 按新的网格重新排列所有条目并写入数据库
     *
     * @param info4SwitchScreen        完成后是否发送刷新广播
     * @param shouldShow               是否来自设置界面,为true时跳过widget并更新设置界面的状态
     * @param cellX                    X轴数
     * @param cellY                    Y轴数
     * @param models                   所有需要排列的条目
     * @param ids                      需要交给LauncherModel处理的id集合
     * @param launcher                 launcher对象
     * @return                         最后是否完成设置网格的操作
     */
    public boolean switchGridIntelligent(boolean info4SwitchScreen, boolean shouldShow, int cellX,int cellY,
                                         ArrayList<ShortAndWidgetModel> models,ArrayList<Long> ids, Launcher launcher) {
        // Every failure inside, including the empty-input case, returns false; when shouldShow is
        // true the settings screen is told through notifyCloneFailed.
        try {
            if (LauncherUtils.isEmpty(models)) {
                if(shouldShow) DeskSettingFragment.notifyCloneFailed();
                return false;
            }
            //保存新的网格
            ScreenLayoutHelper.getInstance().saveGrid(launcher, new Point(cellX, cellY));
            //hotseat中的图标
            ArrayList<ShortAndWidgetModel> implicitFirstScreen = new ArrayList<>();
            // needScaled only receives the icon list from sortModelsByScreen and feeds the desktop
            // count logged below; screenMap and screenIdCache drive the desktop pass.
            ArrayList<ShortAndWidgetModel> needScaled = new ArrayList<>();
            HashMap<Integer, ArrayList<ShortAndWidgetModel>> screenMap = new HashMap<>();
            ArrayList<Integer> screenIdCache = new ArrayList<>();
            //文件夹中的图标
            ArrayList<ShortAndWidgetModel> inFolders = new ArrayList<>();

            // step1 按屏幕对条目分类
            sortModelsByScreen(shouldShow, models, implicitFirstScreen, needScaled, screenMap, screenIdCache, inFolders, models.size());

            logScreenMap(screenMap);

            DebugLog.info(TAG, ",folder number：" + inFolders.size());
            DebugLog.info(TAG, ",hotSeat icon number：" + implicitFirstScreen.size());
            DebugLog.info(TAG, ",desktop icon number：" + needScaled.size());

            DebugLog.info(TAG, "::: step1.");
            //重新加载模型
            reloadModel(launcher);
            // reloadModel has already raised gridChanged and started LauncherModel.reloadAll;
            // itemList then collects the whole new layout, folder rows first, and is inserted in
            // one pass at the end.
            ArrayList<ContentValues> itemList = new ArrayList<>();

            //文件夹中的图标直接加入itemList
            if (!LauncherUtils.isEmpty(inFolders)) {
                int size = inFolders.size();
                for (int i = 0; i < size; i++) {
                    itemList.add(toContentValues(inFolders.get(i)));
                }
            }
            // Grids of 4 or more columns get four hotseat seats, narrower ones two, e.g. cellX 3
            // gives 2.
            int cellCount = cellX >= 4 ? 4 : 2;

            //放置hotseat图标,放不下的放入appInferiorList
            ArrayList<ShortAndWidgetModel> appInferiorList = new ArrayList<>();

            // Hotseat entries that find no seat land in appInferiorList and are placed on the
            // desktop after all screens are laid out.
            placeHotseat(implicitFirstScreen, itemList, cellCount, appInferiorList);

            // 额外增加的屏幕数
            int extraScreens = 0;
            // 处理第一遍,尽量按照原有顺序处理
            if (LauncherUtils.isEmpty(screenIdCache) || screenMap.size() <= 0) {
                //使用第一屏作为桌面的起点开始
                placeGrid(itemList, appInferiorList, cellX, cellY, 1);
                // With no desktop entries the hotseat overflow is laid out 1x1 on screen 1.
                LauncherRuntime.getInstance().getScreenState().advance(1L);
            } else {
                // Screens are handled in ascending id order while extraScreens counts screens
                // added so far, shifting later screens back; e.g. one overflow screen and two
                // widget screens added for screen 1 send screen 2's entries to screen 5.
                Collections.sort(screenIdCache);
                int size = screenIdCache.size();
                //逐个去尝试
                for (int i = 0; i < size; i++) {
                    //分别获得screenid
                    int currentScreenId = screenIdCache.get(i);
                    // Shared by placeItemsInScreen for every free-cell lookup on this screen.
                    int[] newSpot = new int[2];
                    //依据宽度和高度设置一个布尔表
                    boolean[][] nextOccupied = new boolean[cellX][cellY];
                    // newModels gets entries re-placed by free-cell search on this screen;
                    // newImplicitModels gets widgets that each receive a screen of their own.
                    ArrayList<ShortAndWidgetModel> newModels = new ArrayList<ShortAndWidgetModel>();
                    ArrayList<ShortAndWidgetModel> newImplicitModels = new ArrayList<ShortAndWidgetModel>();

                    ArrayList<ShortAndWidgetModel> modelsPerScreen = screenMap.get(screenIdCache.get(i));

                    if(!LauncherUtils.isEmpty(modelsPerScreen)) {
                        int models_size = modelsPerScreen.size();
                        for (int j = 0; j < models_size; j++) {
                            // The outer test needs appWidgetId other than -100 and spanX below
                            // cellX, and spanY below cellY unless the entry has a negative
                            // appWidgetId and no provider; failing entries are sized from their
                            // provider below.
                            ShortAndWidgetModel appModel = modelsPerScreen.get(j);
                            //跨度在网格范围之内的条目尽量保持原来的位置,否则按widget重新计算跨度
                            if(appModel.appWidgetId != -100 && appModel.spanX < cellX
                                    && (appModel.spanY < cellY
                                    || (appModel.appWidgetId < 0 && TextUtils.isEmpty(appModel.appWidgetProvider)))) {
                                // An entry keeps its old cell when it lies wholly inside the new
                                // grid; e.g. going from 5 to 4 columns, an icon at column 3 stays
                                // while one at column 4 (4 + 1 > 4) is re-placed. Only its screen
                                // moves, by extraScreens.
                                if (appModel.cellX + appModel.spanX <= cellX &&
                                        appModel.cellY + appModel.spanY <= cellY &&
                                        appModel.cellX < cellX && appModel.cellY < cellY &&
                                        appModel.spanX <= cellX && appModel.spanY <= cellY) {
                                    ContentValues modelCv = toContentValues(appModel);
                                    modelCv.put("screen", extraScreens + currentScreenId);
                                    itemList.add(modelCv);

                                    LauncherRuntime.getInstance().getScreenState().advance(extraScreens + currentScreenId);
                                    markModelOccupied(nextOccupied, appModel, cellX, cellY);
                                    continue;
                                }
                                // Entries that no longer fit their old cell: icons and small
                                // widgets join newModels, larger widgets take provider spans and
                                // join newImplicitModels.
                                classifyModel(cellX, cellY, launcher, newModels, newImplicitModels, appModel);
                            } else {
                                try {
                                    // Provider spans are capped at the grid, e.g. a 5x3 provider
                                    // span on a 4x5 grid becomes 4x3.
                                    LauncherAppWidgetProviderInfo appWidgetInfo = LauncherAppWidgetProviderInfo.fromProviderInfo
                                            (launcher, AppWidgetManagerCompat.getInstance(launcher).getAppWidgetInfo(appModel.appWidgetId));
                                    appModel.spanX = appWidgetInfo.spanX >= cellX ? cellX : appWidgetInfo.spanX;
                                    appModel.spanY = appWidgetInfo.spanY >= cellY ? cellY : appWidgetInfo.spanY;
                                    newImplicitModels.add(appModel);

                                    DebugLog.info(TAG, "->处理widget图标方式1： s= ", appModel.toString());
                                } catch (Exception e) {
                                    // When the provider lookup throws, an entry with appWidgetId
                                    // -100 is stretched to the full grid width and other entries
                                    // keep their stored spans capped at the grid; either way it
                                    // gets a screen of its own.
                                    if(appModel.appWidgetId == -100) {
                                        appModel.spanX = cellX;
                                        appModel.spanY = appModel.spanY >= cellY?cellY:appModel.spanY;

                                        DebugLog.info(TAG, "->处理widget图标方式2-1： s= ", appModel.toString());
                                    } else {
                                        appModel.spanX = appModel.spanX >= cellX?cellX:appModel.spanX;
                                        appModel.spanY = appModel.spanY >= cellY?cellY:appModel.spanY;

                                        DebugLog.info(TAG, "->处理widget图标方式2-2： s= ", appModel.toString());
                                    }
                                    newImplicitModels.add(appModel);
                                }
                            }
                        }
                    }

                    // Only entries that lost their old cell are re-placed here; entries kept in
                    // place have already marked nextOccupied, so the search avoids them.
                    if (!LauncherUtils.isEmpty(newModels)) {
                        // 尽量使用原来的显示模式放置图标
                        int newModelsSize = newModels.size();
                        // Starts as a copy of newModels; placeItemsInScreen removes each model it
                        // seats, leaving the first one that did not fit and all after it.
                        ArrayList<ShortAndWidgetModel> needRelocated = new ArrayList<ShortAndWidgetModel>();
                        needRelocated.addAll(newModels);
                        // 把之前的布局全部铺满
                        placeItemsInScreen(cellX, cellY, itemList, extraScreens, currentScreenId, nextOccupied,
                                newModels, newModelsSize, needRelocated, 0, newSpot);
                        // Leftovers go on fresh screens with a new empty table, since this screen
                        // has no room for the next model in order.
                        if(!LauncherUtils.isEmpty(needRelocated)) {
                            // 把剩余无法放置的图标按照默认尺寸铺满
                            boolean[][] nextOccupied2 = new boolean[cellX][cellY];

                            // placeRemaining starts its counter at 1 and returns it, so leftovers
                            // begin on screen extraScreens + currentScreenId + 1 and extraScreens
                            // grows by the screens they used, e.g. 1 when all fit on one screen.
                            extraScreens += placeRemaining(cellX, cellY, itemList, extraScreens, currentScreenId, needRelocated,
                                    nextOccupied2, needRelocated.size(), 1);
                        }
                    }

                    // Widget screens come after any overflow screens, because extraScreens was
                    // already raised by placeRemaining.
                    addItemsToScreen(cellX, cellY, itemList, extraScreens, currentScreenId, newImplicitModels);
                    // The widgets' own screens push the later screens back.
                    extraScreens += newImplicitModels.size();
                }
                // 将hotseat放不下的图标放到桌面的空位中
                HashMap<Integer, boolean[][]> occupiedMap = new HashMap<Integer, boolean[][]>();
                // The hotseat overflow is fitted into free cells of the screens just laid out:
                // occupancy is rebuilt per screen from desktop rows in itemList, and maxScreenId
                // records the highest screen used, starting from 0.
                if (!LauncherUtils.isEmpty(appInferiorList)) {
                    int inferiorSize = appInferiorList.size();
                    int maxScreenId = 0;
                    if (!LauncherUtils.isEmpty(itemList)) {
                        int itemSize = itemList.size();
                        for (int i = 0; i < itemSize; i++) {
                            ContentValues values = itemList.get(i);
                            int container = values.getAsInteger("container");
                            int screen = values.getAsInteger("screen");
                            // Folder and hotseat rows are skipped; folder rows keep their original
                            // container, which is 0 or above.
                            if (container != -100) {
                                continue;
                            }
                            if (screen >= maxScreenId) {
                                maxScreenId = screen;
                            }
                            // A screen already in the map gets this row marked into its existing
                            // table.
                            if (occupiedMap.containsKey(screen) && occupiedMap.get(screen) != null) {
                                markValuesOccupied(occupiedMap.get(screen), values, cellX, cellY);
                            } else {
                                // A screen enters the map only when its first row marks cells; a
                                // row whose span is below 1 does not create the table.
                                boolean[][] occupied = new boolean[cellX][cellY];
                                if (!markValuesOccupied(occupied, values, cellX, cellY)) {
                                    occupiedMap.put(screen, occupied);
                                }
                            }
                        }
                    }
                    // Rows added by placeByScreenMap are appended after everything else in
                    // itemList.
                    placeByScreenMap(cellX, cellY, itemList, appInferiorList, occupiedMap, inferiorSize, maxScreenId);
                }
            }

            // All rows are inserted before the workspace screen order is updated with ids.
            insertValues(launcher, itemList);
            // The screen order is only sent when a model exists and ids is non-empty.
            if (launcher.getModel() != null && !LauncherUtils.isEmpty(ids)) {
                launcher.getModel().updateWorkspaceScreenOrder(launcher, ids);
            }
            // From the settings screen the hotseat-init flag becomes true on success; the catch
            // block sets it to false on failure.
            if(shouldShow)
                ScreenLayoutHelper.getInstance().setHotseatInitDone(true);
            // The refresh broadcast is sent only when info4SwitchScreen is true, after every row
            // is written.
            if(info4SwitchScreen) {
                //通知刷新
                launcher.sendBroadcast(new Intent("com.evrarel.dolauncher.update.favorites"));
            }
            return true;
        } catch (Exception e) {
            DebugLog.error(TAG, ":switch screen grid intelligent by items occur exception.");
            if(shouldShow) {
                ScreenLayoutHelper.getInstance().setHotseatInitDone(false);
                DeskSettingFragment.notifyCloneFailed();
            }
            return false;
        }
    }

    /**
     * Same two-digit format as readBackupGrid, read from the undo preference written by
     * saveUndoGrid.
     */
    public Point readUndoGrid(Context context) {
        final String undoGrid = LauncherUtils.getStringPref(context, "undo_screen_grid");
        if (!TextUtils.isEmpty(undoGrid)) {
            char[] splits = undoGrid.toCharArray();
            if (splits != null) {
                int xValue = Integer.parseInt(String.valueOf(splits[0]));
                int yValue = Integer.parseInt(String.valueOf(splits[1]));
                if (xValue > 0 && yValue > 0) {
                    return new Point(xValue, yValue);
                }
            }
        }
        return null;
    }

    public Point computeNextGrid(Launcher launcher) {
        Point curGrid = loadCurrentGrid(launcher);
        // Adds one row to the current grid, e.g. 4x5 gives 4x6, without saving it; the new Point
        // is also kept in nextGrid.
        nextGrid = new Point(curGrid.x, curGrid.y + 1);
        return nextGrid;
    }

    public void resetGridSize() {
        if(gridSize != null) {
            // The Point object is kept and zeroed, so holders of an earlier getGridSize result see
            // 0x0.
            gridSize.set(0, 0);
        }
    }

    public void saveIconText(Context context, float size) {
        LauncherUtils.setFloatPref(context, "screen_icon_text", size);
    }

    public void setUndoAvailable(boolean undoAvailable) {
        this.undoAvailable = undoAvailable;
    }

    public float getUndoIconSize(Context context) {
        return LauncherUtils.getFloatPref(context, "undo_icon_size", 0.0F);
    }

    public Point getGridSize() {
        // Never returns null; before setGridSize runs, each call returns a fresh 0x0 Point that is
        // not stored.
        return gridSize != null ? gridSize : new Point(0, 0);
    }

    //根据当前的网格信息进行备份
    public void backupGrid(Launcher launcher) {
        // Stores the current grid in the two-digit form readBackupGrid parses, e.g. 5x6 as "56".
        Point point = loadCurrentGrid(launcher);
        if (point != null) {
            LauncherUtils.setStringPref(launcher, "back_up_screen_grid", String.valueOf(point.x) + String.valueOf(point.y));
        }
    }

    public void setBackupSaved(boolean backupSaved) {
        this.backupSaved = backupSaved;
    }

    public float getUndoIconText(Context context) {
        return LauncherUtils.getFloatPref(context, "undo_icon_text", 0.0F);
    }

    //保存撤销用的网格
    public void saveUndoGrid(Launcher launcher) {
        // Same as backupGrid but under the undo key that readUndoGrid reads.
        Point point = loadCurrentGrid(launcher);
        if (point != null) {
            LauncherUtils.setStringPref(launcher, "undo_screen_grid", String.valueOf(point.x) + String.valueOf(point.y));
        }
    }

    public void setUndoSaved(boolean undoSaved) {
        this.undoSaved = undoSaved;
    }

    public boolean isGridChanged() {
        return gridChanged;
    }

    //获取备份的图标大小
    public float getBackupIconSize(Context context) {

        return LauncherUtils.getFloatPref(context, "back_up_icon_size", 0.0F);
    }

    public void saveUndoIconSize(Launcher launcher) {
        // Saves x of loadIconSize, the icon size, and skips the write when loadIconSize returns
        // null.
        PointF iconSize = loadIconSize(launcher, false);
        if (iconSize != null) {
            LauncherUtils.setFloatPref(launcher, "undo_icon_size", iconSize.x);
        }
    }

    public void setBackupCreated(boolean backupCreated) {
        this.backupCreated = backupCreated;
    }

    public boolean isUndoAvailable() {
        return undoAvailable;
    }

    //获取备份的icon text
    public float getBackupIconText(Context context) {
        return LauncherUtils.getFloatPref(context, "back_up_icon_text", 0.0F);
    }

    public void markInitPending() {
        initPending = true;
    }

    //保存撤销用的图标文字大小
    public void saveUndoIconText(Launcher launcher) {
        // Saves y of loadIconSize, the text size, under the undo key; nothing is written when
        // loadIconSize returns null.
        PointF iconSize = loadIconSize(launcher, false);
        if (iconSize != null) {
            LauncherUtils.setFloatPref(launcher, "undo_icon_text", iconSize.y);
        }
    }

    public void setHasUndo(boolean hasUndo) {
        this.hasUndo = hasUndo;
    }

    //保存备份的图标大小
    public void saveBackupIconSize(Launcher launcher) {
        // Saves the icon size, x of loadIconSize, under the backup key read by getBackupIconSize.
        PointF iconSize = loadIconSize(launcher, false);
        if (iconSize != null) {
            LauncherUtils.setFloatPref(launcher, "back_up_icon_size", iconSize.x);
        }
    }

    //读取待初始化标志,为true时读取后清除
    public boolean consumeInitPending() {
        // Returns true once per markInitPending: the first call after marking flips the flag to
        // false, and later calls, or calls before any marking, return false.
        boolean shouldInitApps;
        if (initPending != null) {
            if (initPending) {
                shouldInitApps = true;
                initPending = false;
            } else {
                shouldInitApps = initPending;
            }
        } else {
            shouldInitApps = false;
        }
        return shouldInitApps;

    }

    //更新shortcutModels
    public ArrayList<ShortAndWidgetModel> refreshShortcutModels(Context context) {
        // Takes a fresh snapshot of every favorites row for undoLayout, replacing any earlier one.
        shortcutModels = loadShortcutModels(context);

        return shortcutModels;
    }

    //保留备份的icon text
    public void saveBackupIconText(Launcher launcher) {
        // Saves the text size, y of loadIconSize, under the backup key read by getBackupIconText.
        PointF iconSize = loadIconSize(launcher, false);
        if (iconSize != null) {
            LauncherUtils.setFloatPref(launcher, "back_up_icon_text", iconSize.y);
        }
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    //如果已经备份了
    public boolean isBackupSaved() {
        return backupSaved;
    }

    public ArrayList<Long> refreshContainerIds(Context context) {
        // Snapshot of workspace screen ids from the database, replayed to the screen state by
        // undoLayout.
        containerIds = LauncherModel.loadWorkspaceScreensDb(context);

        return containerIds;
    }

    public void setWidgetInitDone(boolean widgetInitDone) {
        this.widgetInitDone = widgetInitDone;
    }

    public boolean isUndoSaved() {
        return undoSaved;
    }

    public void setDesktopInitDone(boolean desktopInitDone) {
        this.desktopInitDone = desktopInitDone;
    }

    public boolean isBackupCreated() {
        return backupCreated;
    }

    public void setHotseatInitDone(boolean hotseatInitDone) {
        this.hotseatInitDone = hotseatInitDone;
    }

    //是否有了undo的能力
    public boolean hasUndo() {
        return hasUndo;
    }

    public void setSearchInitDone(boolean searchInitDone) {
        this.searchInitDone = searchInitDone;
    }

    public Point getGridPoint() {
        return gridPoint;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public PointF getIconSize() {
        return iconSize;
    }

    //将容器ids清空
    public void clearContainerIds() {
        // After clearing, undoLayout returns false until refreshContainerIds runs again.
        containerIds = null;
    }

    //在后台加载数据并记录结果
    public void loadThemeInBackground(final Launcher launcher) {
        // Fetches clone sources on a ThreadPool thread and then sets inited to whether any exist;
        // isInited returns the earlier value until that task finishes.
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                CloneManager.getInstance().fetchCloneSources(launcher);
                inited = CloneManager.getInstance().hasCloneSources();
            }
        });
    }

    public void clearShortcutModels() {
        // After clearing, undoLayout returns false until refreshShortcutModels runs again.
        shortcutModels = null;
    }

    /**
     * Returns the live list that setHideApps refills, creating it when null, so callers see later
     * refreshes.
     */
    public ArrayList<HideAppModel> getHideApps() {
        if (hideApps == null) {
            hideApps = new ArrayList<>();
        }
        return hideApps;
    }

    /**
     * Returns the field's own list, created when null; clearAppInfos empties this same list in
     * place.
     */
    public ArrayList<AppInfoModel> getAppInfos() {
        if (appInfos == null) {
            appInfos = new ArrayList<>();
        }
        return appInfos;
    }

    public void clearAppInfos() {
        if (appInfos == null) {
            appInfos = new ArrayList<>();
        } else {
            appInfos.clear();
        }
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isWidgetInitDone() {
        return widgetInitDone;
    }

    public boolean isDesktopInitDone() {
        return desktopInitDone;
    }

    public boolean isHotseatInitDone() {
        return hotseatInitDone;
    }

    public boolean isSearchInitDone() {
        return searchInitDone;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }


    public long getContainerId() {
        return containerId;
    }

    public void resetContainerId() {
        // Sets the public containerId field to -1, the value getContainerId returns until
        // setContainerId runs.
        containerId = -1;
    }
}
