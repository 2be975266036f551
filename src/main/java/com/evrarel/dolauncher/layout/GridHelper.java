/*
 * Maps stored grid and icon settings to and from positions in fixed lookup tables, and derives
 * cell and icon dimensions for the launcher grid. getGridSpan and lookupGridValue convert between
 * a rounded grid value and its index in the table for a column/row pair. getIconSizeIndex and
 * getIconSizeForIndex do the same for icon sizes, choosing a table by column count and by the
 * device-size class that DisplayUtils reports. computeIconParams and getIconDimensionsForProfile
 * pick hard-coded numbers by exactly matching the closest grid profile's minimum width and height
 * in dp, and fall back to a default set otherwise. getMaxScreenGridApps and
 * generateShortcutViewMap build a full preview grid of shortcut views from the launcher's all-apps
 * list. All members are static and share no state beyond the constant tables.
 */
package com.evrarel.dolauncher.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.GridProfile;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helps working to manipulate the grid layout.
 */
public class GridHelper {

    /**
     * Tag passed to DebugLog by the app-list and shortcut-map methods below.
     */
    private static final String logTag = GridHelper.class.getSimpleName();

    /**
     * column counts
     */
    private static final int[] columnCounts = {3, 4, 5};

    /**
     * small screen icon sizes for 3 columns
     *   42 44 46
     * 48 50 52 54
     */
    private static final int[] iconSizes3Group1 = {42, 44, 46, 48, 50, 52, 54};

    /**
     * middle screen icon sizes for 3 columns
     *  40 44 48
     * 52 56 60 64
     */
    private static final int[] iconSizes3Group2 = {40, 44, 48, 52, 56, 60, 64};

    /**
     * large screen icon sizes for 3 columns
     *   40 44 48
     * 52 56 60 64
     */
    private static final int[] iconSizes3Group3 = {40, 44, 48, 52, 56, 60, 64};

    /**
     * small screen icon sizes for 4 columns
     * 36 38 40 42
     * 44 46 48
     */
    private static final int[] iconSizes4Group1 = {36, 38, 40, 42, 44, 46, 48};

    /**
     * middle screen icon sizes for 4 columns
     *   46 48 50 52
     * 54 56 58
     */
    private static final int[] iconSizes4Group2 = {46, 48, 50, 52, 54, 56, 58};

    /**
     * large screen icon sizes for 4 columns
     * 40 44 48 52
     * 56 60 64
     */
    private static final int[] iconSizes4Group3 = {40, 44, 48, 52, 56, 60, 64};

    /**
     * small screen icon sizes for 5 columns
     * 30 32 34 36 38
     * 40 42
     */
    private static final int[] iconSizes5Group1 = {30, 32, 34, 36, 38, 40, 42};

    /**
     * middle screen icon sizes for 5 columns
     * 42 44 46 48 50
     * 52 54
     */
    private static final int[] iconSizes5Group2 = {42, 44, 46, 48, 50, 52, 54};

    /**
     * large screen icon sizes for 5 columns
     * 46 48 50 52 54
     * 56 58
     */
    private static final int[] iconSizes5Group3 = {46, 48, 50, 52, 54, 56, 58};

    /**
     * grid values
     * for 3 columns, 3 rows
     */
    private static final int[] gridCells33 = {10, 11, 12, 13, 14};
    /**
     * for 3 columns, 4 rows
     */
    private static final int[] gridCells34 = {10, 11, 12, 13, 14};
    /**
     * for 3 columns, 5 rows
     */
    private static final int[] gridCells35 = {10, 11, 12, 13, 14};
    /**
     * for 4 columns, 3 rows
     */
    private static final int[] gridCells43 = {10, 11, 12, 13, 14};
    /**
     * for 4 columns, 4 rows
     */
    private static final int[] gridCells44 = {10, 11, 12, 13, 14};
    /**
     * for 4 columns, 5 rows
     */
    private static final int[] gridCells45 = {10, 11, 12, 13, 14};
    /**
     * for 5 columns, 3 rows
     */
    private static final int[] gridCells53 = {10, 11, 12, 13, 14};
    /**
     * for 5 columns, 4 rows
     */
    private static final int[] gridCells54 = {10, 11, 12, 13, 14};
    /**
     * for 5 columns, 5 rows
     */
    private static final int[] gridCells55 = {10, 11, 12, 13, 14};

    /**
     * Default Constructor
     */
    private GridHelper() {
    }

    /**
     * Rounds gridValue to the nearest int and returns its index in the gridCells table for the
     * column/row pair. It returns 2 when the pair has no table or the value is absent. For
     * example, 12.4 rounds to 12, which is index 2; 13.6 rounds to 14, which is index 4; 9.0
     * matches nothing and yields 2.
     */
    public static int getGridSpan(float gridValue, int column, int row) {
        int gridType = 2;
        // Rounding sends halfway values up, so 11.5 selects the 12 entry.
        final int cellValue = Math.round(gridValue);
        if (column == 3 && row == 3) {
            // The current gridType is passed in as the fallback, so a miss keeps the default of 2.
            gridType = indexOfValue(gridType, cellValue, gridCells33);
        } else if (column == 3 && row == 4) {
            gridType = indexOfValue(gridType, cellValue, gridCells34);
        } else if (column == 3 && row == 5) {
            gridType = indexOfValue(gridType, cellValue, gridCells35);
        } else if (column == 4 && row == 3) {
            gridType = indexOfValue(gridType, cellValue, gridCells43);
        } else if (column == 4 && row == 4) {
            gridType = indexOfValue(gridType, cellValue, gridCells44);
        } else if (column == 4 && row == 5) {
            gridType = indexOfValue(gridType, cellValue, gridCells45);
        } else if (column == 5 && row == 3) {
            gridType = indexOfValue(gridType, cellValue, gridCells53);
        } else if (column == 5 && row == 4) {
            gridType = indexOfValue(gridType, cellValue, gridCells54);
        } else if (column == 5 && row == 5) {
            gridType = indexOfValue(gridType, cellValue, gridCells55);
        }
        return gridType;
    }

    /**
     * get the columns count for some grid-type
     * @param gridType
     * @return
     */
    public static int getColumnCount(int gridType) {
        // Maps 0, 1 and 2 to 3, 4 and 5 columns, and any larger index falls back to 3 columns. A
        // negative gridType passes this check and throws ArrayIndexOutOfBoundsException.
        return gridType < columnCounts.length ? columnCounts[gridType] : columnCounts[0];
    }

    /**
     * return the grid value that 'gridType' maps to for the given columns and rows,
     * or 2 when there is no mapping
     * @param gridType
     * @return
     */
    public static int lookupGridValue(int gridType, int column, int row) {
        // Inverse of getGridSpan: with the current tables, gridType 0 through 4 returns 10 through
        // 14 for any supported pair.
        int result = 2;
        if (column == 3 && row == 3) {
            // Each branch checks only the upper bound, so a negative gridType throws instead of
            // returning the default.
            if (gridType < gridCells33.length) {
                result = gridCells33[gridType];
            }
        } else if (column == 3 && row == 4) {
            if (gridType < gridCells34.length) {
                result = gridCells34[gridType];
            }
        } else if (column == 3 && row == 5) {
            if (gridType < gridCells35.length) {
                result = gridCells35[gridType];
            }
        } else if (column == 4 && row == 3) {
            if (gridType < gridCells43.length) {
                result = gridCells43[gridType];
            }
        } else if (column == 4 && row == 4) {
            if (gridType < gridCells44.length) {
                result = gridCells44[gridType];
            }
        } else if (column == 4 && row == 5) {
            if (gridType < gridCells45.length) {
                result = gridCells45[gridType];
            }
        } else if (column == 5 && row == 3) {
            if (gridType < gridCells53.length) {
                result = gridCells53[gridType];
            }
        } else if (column == 5 && row == 4) {
            if (gridType < gridCells54.length) {
                result = gridCells54[gridType];
            }
        } else if (column == 5 && row == 5) {
            if (gridType < gridCells55.length) {
                result = gridCells55[gridType];
            }
        }
        return result;
    }

    /**
     * Returns the index of the first entry equal to cellVal, or the supplied fallback when none
     * matches.
     */
    private static int indexOfValue(int gridType, int cellVal, int[] cellValues) {
        // The scan stops at the first match, so with duplicate entries the lowest index wins. An
        // empty table always returns the fallback.
        int result = gridType;
        int count = cellValues.length;
        for (int i = 0; i < count; i ++) {
            if (cellVal == cellValues[i]) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * get the icon-size index for the given icon size
     * @param iconSize
     * @param column
     * @return
     */
    public static int getIconSizeIndex(Context context, float iconSize, int column) {
        // Defaults to index 3 when the column count is not 3, 4 or 5, when no device-size check is
        // true, or when the rounded size is not in the chosen table. The size checks run small,
        // then medium, then large, so the first true one picks the table. Example: column 4 on a
        // medium device with iconSize 55.8 rounds to 56, which is index 5 in that table.
        int iconIdx = 3;
        final int cellVal = Math.round(iconSize);
        if (column == 3) {
            if (DisplayUtils.isSmallDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes3Group1);
            } else if (DisplayUtils.isMediumDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes3Group2);
            } else if (DisplayUtils.isLargeDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes3Group3);
            }
        } else if (column == 4) {
            if (DisplayUtils.isSmallDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes4Group1);
            } else if (DisplayUtils.isMediumDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes4Group2);
            } else if (DisplayUtils.isLargeDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes4Group3);
            }
        } else if (column == 5) {
            if (DisplayUtils.isSmallDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes5Group1);
            } else if (DisplayUtils.isMediumDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes5Group2);
            } else if (DisplayUtils.isLargeDevice(context)) {
                iconIdx = indexOfValue(iconIdx, cellVal, iconSizes5Group3);
            }
        }
        return iconIdx;
    }

    /**
     * Inverse of getIconSizeIndex, using the same column and device-size selection to read a size
     * from a table. Example: column 5 on a small device with index 2 returns 34. An unknown
     * column, no matching size class, or an index past the table's end leaves the initial value,
     * while a negative index throws.
     */
    public static int getIconSizeForIndex(Context context, int iconIndex, int column) {
        int result = 3;
        if (column == 3) {
            if (DisplayUtils.isSmallDevice(context)) {
                if (iconIndex < iconSizes3Group1.length) {
                    result = iconSizes3Group1[iconIndex];
                }
            } else if (DisplayUtils.isMediumDevice(context)) {
                if (iconIndex < iconSizes3Group2.length) {
                    result = iconSizes3Group2[iconIndex];
                }
            } else if (DisplayUtils.isLargeDevice(context)) {
                if (iconIndex < iconSizes3Group3.length) {
                    result = iconSizes3Group3[iconIndex];
                }
            }
        } else if (column == 4) {
            if (DisplayUtils.isSmallDevice(context)) {
                if (iconIndex < iconSizes4Group1.length) {
                    result = iconSizes4Group1[iconIndex];
                }
            } else if (DisplayUtils.isMediumDevice(context)) {
                if (iconIndex < iconSizes4Group2.length) {
                    result = iconSizes4Group2[iconIndex];
                }
            } else if (DisplayUtils.isLargeDevice(context)) {
                if (iconIndex < iconSizes4Group3.length) {
                    result = iconSizes4Group3[iconIndex];
                }
            }
        } else if (column == 5) {
            if (DisplayUtils.isSmallDevice(context)) {
                if (iconIndex < iconSizes5Group1.length) {
                    result = iconSizes5Group1[iconIndex];
                }
            } else if (DisplayUtils.isMediumDevice(context)) {
                if (iconIndex < iconSizes5Group2.length) {
                    result = iconSizes5Group2[iconIndex];
                }
            } else if (DisplayUtils.isLargeDevice(context)) {
                if (iconIndex < iconSizes5Group3.length) {
                    result = iconSizes5Group3[iconIndex];
                }
            }
        }
        return result;
    }

    /**
     * Reads the stored grid as a Point, and getCellSizeForPoint then uses x as columns and y as
     * rows.
     */
    public static PointF getCellSizeForLauncher(Launcher launcher, boolean inlandscape) {
        // 获取当前的网格状态
        Point launchPoint = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        return getCellSizeForPoint(launcher, inlandscape, launchPoint);
    }

    private static PointF getCellSizeForPoint(Launcher launcher, boolean inlandscape, Point launchPoint) {

        DeviceProfile profile = launcher.getDeviceProfile();
        // computeIconParams takes the larger of rows and columns, so swapping the two would not
        // change the result.
        return computeIconParams(inlandscape, profile.grid, launchPoint.y, launchPoint.x);
    }

    // convenience help methods
    public static PointF selectCellPoint(boolean inlandscape, int column, float cellX5, float cellY5, float cellX4, float cellY4,
                                         float cellX3, float cellY3, float cellXOther, float cellYOther,
                                         float cellWidth5, float cellWidth4, float cellWidth3, float cellWidthOther) {
        // Both fields start at 0, and landscape sets only x, so y stays 0 in that case.
        PointF cellPoint = new PointF();
        // Landscape picks one width per column count from the cellWidth arguments, while portrait
        // picks an x/y pair from the cellX/cellY arguments. Any count other than 3, 4 or 5 uses
        // the Other values.
        if (inlandscape) {
            if (column == 5) {
                cellPoint.x = cellWidth5;
            } else if (column == 4) {
                cellPoint.x = cellWidth4;
            } else if (column == 3) {
                cellPoint.x = cellWidth3;
            } else {
                cellPoint.x = cellWidthOther;
            }
        } else {
            if (column == 3) {
                cellPoint.x = cellX3;
                cellPoint.y = cellY3;
            } else if (column == 4) {
                cellPoint.x = cellX4;
                cellPoint.y = cellY4;
            } else if (column == 5) {
                cellPoint.x = cellX5;
                cellPoint.y = cellY5;
            } else {
                cellPoint.x = cellXOther;
                cellPoint.y = cellYOther;
            }
        }

        return cellPoint;
    }

    // compute icon params, tuned per known screen size (min width / min height in dp)
    public static PointF computeIconParams(boolean inlandscape, GridProfile device, int rows, int columns) {
        DebugLog.info("updateIconParams", ">>> current phone minWidthDps =" + device.closestProfile.minWidthDps + "，" + "minHeightDps =" + device.closestProfile.minHeightDps);
        PointF cellPoint;
        // The larger of columns and rows selects the per-count values, so a 4-column by 5-row grid
        // is treated as 5. Example: a 335 by 567 profile in portrait with that grid gets (48, 11);
        // in landscape it gets x = 48 and y = 0.
        int maxCount = Math.max(columns, rows);
        // Each branch needs both minimum dimensions to equal the listed numbers exactly, including
        // 491.33f. A profile that differs by any fraction falls through to the final default
        // branch.
        if (device.closestProfile.minWidthDps == 255 && device.closestProfile.minHeightDps == 300) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    44, 10, 48, 11, 52, 12, 52, 12,
                    44, 48, 52, 52);
        } else if (device.closestProfile.minWidthDps == 255 && device.closestProfile.minHeightDps == 400) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    44, 10, 48, 11, 52, 12, 52, 12,
                    44, 48, 52, 52);
        } else if (device.closestProfile.minWidthDps == 275 && device.closestProfile.minHeightDps == 420) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    44, 11, 48, 12, 52, 13, 48, 12,
                    44, 48, 52, 48);
        } else if (device.closestProfile.minWidthDps == 255 && device.closestProfile.minHeightDps == 450) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    44, 11, 48, 12, 52, 13, 48, 12,
                    44, 48, 52, 48);
        } else if (device.closestProfile.minWidthDps == 296 && device.closestProfile.minHeightDps == 491.33f) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    44, 11, 48, 12, 52, 13, 48, 12,
                    44, 48, 52, 48);
        } else if (device.closestProfile.minWidthDps == 335 && device.closestProfile.minHeightDps == 567) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    48, 11, 52, 12, 56, 13, 52, 12,
                    48, 52, 56, 52);
        } else if (device.closestProfile.minWidthDps == 359 && device.closestProfile.minHeightDps == 567) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    48, 11, 52, 12, 56, 13, 52, 12,
                    48, 52, 56, 52);
        } else if (device.closestProfile.minWidthDps == 406 && device.closestProfile.minHeightDps == 694) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    52, 12, 54, 13, 56, 14, 52, 12,
                    52, 54, 56, 52);
        } else if (device.closestProfile.minWidthDps == 575 && device.closestProfile.minHeightDps == 904) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    52, 12, 54, 13, 56, 14, 52, 12,
                    52, 54, 56, 52);
        } else if (device.closestProfile.minWidthDps == 727 && device.closestProfile.minHeightDps == 1207) {
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    52, 12, 54, 13, 56, 14, 52, 12,
                    52, 54, 56, 52);
        } else {
            // Default values for any profile not listed above; with 4 as the count in portrait
            // they give (52, 13).
            cellPoint = selectCellPoint(inlandscape, maxCount,
                    48, 12, 52, 13, 56, 14, 52, 12,
                    48, 52, 56, 52);
        }
        return cellPoint;
    }

    public static ArrayList<AppInfo> getMaxScreenGridApps(int maxCount, int column) {
        // The grid holds maxCount times column apps. A product of zero or less leaves the list
        // empty, since neither filling loop runs.
        int fetchCount = maxCount * column;
        ArrayList<AppInfo> fetchAppList = new ArrayList<>();
        LauncherApplication application = LauncherApplication.getInstance();
        // If the application, its launcher or its model is missing, the empty list is returned and
        // nothing is logged.
        if (application != null && application.getLauncher() != null && application.getLauncher().getModel() != null) {
            LauncherModel localModel = application.getLauncher().getModel();
            if (localModel != null) {
                ArrayList<AppInfo> localAppList = localModel.getAllApps();
                // An empty all-apps list returns early, which also keeps the modulo below from
                // dividing by zero.
                if (LauncherUtils.isEmpty(localAppList)) {
                    DebugLog.info();
                    return fetchAppList;
                }
                int localAppCount = localAppList.size();
                // all apps count is enough
                if (localAppCount >= fetchCount) {
                    for (int i = 0; i < fetchCount; i ++) {
                        fetchAppList.add(localAppList.get(i));
                    }
                } else {
                    fetchAppList.addAll(fetchAppList);
                    // not enough apps: repeat them until the grid is filled
                    int ix = 0;
                    // With fewer apps than cells, the all-apps list is cycled: 3 apps a, b, c with
                    // fetchCount 9 give a, b, c, a, b, c, a, b, c.
                    while (fetchAppList.size() < fetchCount) {
                        fetchAppList.add(localAppList.get(ix % localAppCount));
                        ix++;
                    }
                }
            }
        }
        // Logs each chosen app's index, title and package. Concatenating an empty string turns a
        // null title into the text null, but componentName is dereferenced directly, so every
        // entry needs one.
        if (!LauncherUtils.isEmpty(fetchAppList)) {
            for (int j = 0; j < fetchAppList.size(); j ++) {
                AppInfo info = fetchAppList.get(j);
                String title = info.title + "";
                String packageName = info.componentName.getPackageName();
                DebugLog.info(logTag, ":::getMaxScreenGridDisplayApps>>>", "index =", j, ",title =", title + ",packageName =", packageName);
            }
        }
        return fetchAppList;
    }

    /**
     * Builds one shortcut view per preview app and keys it by its ShortcutInfo. Calling
     * getMaxScreenGridApps with (column, row) makes the app count column times row, enough to fill
     * every cell.
     */
    public static HashMap<ShortcutInfo, View> generateShortcutViewMap(int column, int row, Launcher launcher) {
        HashMap<ShortcutInfo,View> hashMap = new HashMap<>();
        ArrayList<AppInfo> appList = getMaxScreenGridApps(column, row);
        if (!LauncherUtils.isEmpty(appList) && launcher != null && launcher.getWorkspace() != null) {
            final int appSize = appList.size();
            DebugLog.info(logTag, ":::fetchAppSize =", appList.size(), "column =", column, "row =", row);
            for (int i = 0; i < appSize; i ++) {
                AppInfo appInfo = appList.get(i);
                ShortcutInfo shortcutInfo = appInfo.makeShortcut();
                // Cells fill row by row in column order: with 4 columns, app 5 lands at cellX 1,
                // and its row comes from ScreenLayoutHelper.computeRow.
                int cellX = i % column;
                int cellY = ScreenLayoutHelper.computeRow(i, column, row);
                shortcutInfo.cellX = cellX;
                shortcutInfo.cellY = cellY;
                // Every preview shortcut gets the same fixed screenId and container and a 1 by 1
                // span, so only cellX and cellY differ between them.
                shortcutInfo.screenId = 100;
                shortcutInfo.container = -100;
                shortcutInfo.spanX = 1;
                shortcutInfo.spanY = 1;
                View v = launcher.createShortcut(shortcutInfo, true);
                hashMap.put(shortcutInfo, v);
            }
        } else {
            // Reached when the app list is empty or when the launcher or its workspace is missing;
            // the returned map is then empty.
            DebugLog.info(logTag, ":::generateShortcutViewGridMap failed by invalid launcher status!");
        }
        return hashMap;
    }


    /**
     * Appends, without clearing, the labels for the column choices 3, 4 and 5 and two icon-size
     * label lists, so calling it twice on the same lists duplicates every entry.
     */
    public static void fillIconSizeLabels(ArrayList<String> columnArray, ArrayList<String> iconSizeArrayGroup1, ArrayList<String> iconSizeArrayGroup2, Activity activity) {
        int size = 3;
        for (int i = 0; i < size; i ++) {
            columnArray.add(String.valueOf(i + 3));
        }
        String littleStr = activity.getString(R.string.icon_little);
        String midStr = activity.getString(R.string.icon_middle);
        String largeStr = activity.getString(R.string.icon_large);
        // Group 1 has seven entries, matching the seven sizes in each iconSizes table, with
        // little, middle and large at positions 0, 3 and 6 and empty strings between.
        for (int j = 0; j < 7; j ++) {
            if (j == 0) {
                iconSizeArrayGroup1.add(littleStr);
            } else if (j == 3) {
                iconSizeArrayGroup1.add(String.valueOf(midStr));
            } else if (j == 6) {
                iconSizeArrayGroup1.add(String.valueOf(largeStr));
            } else {
                iconSizeArrayGroup1.add(String.valueOf(""));
            }
        }
        // Group 2 has five entries, matching the length of the gridCells tables, with labels at
        // positions 0, 2 and 4.
        for (int i = 0; i < 5; i ++) {
            if (i == 0) {
                iconSizeArrayGroup2.add(littleStr);
            } else if (i == 2) {
                iconSizeArrayGroup2.add(String.valueOf(midStr));
            } else if (i == 4) {
                iconSizeArrayGroup2.add(String.valueOf(largeStr));
            } else {
                iconSizeArrayGroup2.add(String.valueOf(""));
            }
        }
    }

    /**
     * Returns three values from DisplayUtils.dpToPx: the icon size, a gap, and their sum plus a 16
     * dp padding. Column 5 uses smallIconSize with a 12 dp gap, 4 uses middleIconSize with 16 dp,
     * 3 uses largeIconSize with 20 dp, and any other count uses normalIconSize with 12 dp.
     */
    public static int[] getIconDimensions(Launcher launcher, int column,
                                          int smallIconSize, int middleIconSize, int largeIconSize, int normalIconSize) {
        int iconDimens[] = new int[3];
        int extPaddingVal = DisplayUtils.dpToPx(launcher, 16f);
        if (column == 5) {
            iconDimens[0] = DisplayUtils.dpToPx(launcher, smallIconSize);
            iconDimens[1] = DisplayUtils.dpToPx(launcher, 12f);
            iconDimens[2] = iconDimens[0] + iconDimens[1] + extPaddingVal;
        } else if (column == 4) {
            iconDimens[0] = DisplayUtils.dpToPx(launcher, middleIconSize);
            iconDimens[1] = DisplayUtils.dpToPx(launcher, 16f);
            iconDimens[2] = iconDimens[0] + iconDimens[1] + extPaddingVal;
        } else if (column == 3) {
            // Example: column 3 with largeIconSize 72 gives the conversions of 72 dp and 20 dp,
            // and a total of those two plus the converted 16 dp padding.
            iconDimens[0] = DisplayUtils.dpToPx(launcher, largeIconSize);
            iconDimens[1] = DisplayUtils.dpToPx(launcher, 20f);
            iconDimens[2] = iconDimens[0] + iconDimens[1] + extPaddingVal;
        } else {
            iconDimens[0] = DisplayUtils.dpToPx(launcher, normalIconSize);
            iconDimens[1] = DisplayUtils.dpToPx(launcher, 12f);
            iconDimens[2] = iconDimens[0] + iconDimens[1] + extPaddingVal;
        }
        return iconDimens;
    }

    // icon sizes tuned per known screen size (min width / min height in dp)
    public static int[] getIconDimensionsForProfile(Launcher launcher, int column, DeviceProfile device) {
        // Every branch assigns, so the result is never null. Profiles are matched exactly on both
        // minimum dimensions, as in computeIconParams; for example, 406 by 694 passes 66, 70, 74
        // and 66, so a 4-column grid gets a 70 dp icon.
        int iconDimensions[] = null;
        if (device.grid.closestProfile.minWidthDps == 255 && device.grid.closestProfile.minHeightDps == 300) {
            iconDimensions = getIconDimensions(launcher, column, 56, 60, 64, 64);
        } else if (device.grid.closestProfile.minWidthDps == 255 && device.grid.closestProfile.minHeightDps == 400) {
            iconDimensions = getIconDimensions(launcher, column, 56, 60, 64, 64);
        } else if (device.grid.closestProfile.minWidthDps == 275 && device.grid.closestProfile.minHeightDps == 420) {
            iconDimensions = getIconDimensions(launcher, column, 56, 60, 64, 60);
        } else if (device.grid.closestProfile.minWidthDps == 255 && device.grid.closestProfile.minHeightDps == 450) {
            iconDimensions = getIconDimensions(launcher, column, 56, 60, 64, 60);
        } else if (device.grid.closestProfile.minWidthDps == 296 && device.grid.closestProfile.minHeightDps == 491.33f) {
            iconDimensions = getIconDimensions(launcher, column, 56, 60, 64, 60);
        } else if (device.grid.closestProfile.minWidthDps == 335 && device.grid.closestProfile.minHeightDps == 567) {
            iconDimensions = getIconDimensions(launcher, column, 64, 68, 72, 68);
        } else if (device.grid.closestProfile.minWidthDps == 359 && device.grid.closestProfile.minHeightDps == 567) {
            iconDimensions = getIconDimensions(launcher, column, 64, 68, 72, 68);
        } else if (device.grid.closestProfile.minWidthDps == 406 && device.grid.closestProfile.minHeightDps == 694) {
            iconDimensions = getIconDimensions(launcher, column, 66, 70, 74, 66);
        } else if (device.grid.closestProfile.minWidthDps == 575 && device.grid.closestProfile.minHeightDps == 904) {
            iconDimensions = getIconDimensions(launcher, column, 70, 74, 78, 70);
        } else if (device.grid.closestProfile.minWidthDps == 727 && device.grid.closestProfile.minHeightDps == 1207) {
            iconDimensions = getIconDimensions(launcher, column, 70, 74, 78, 70);
        } else {
            // Default sizes for unlisted profiles, the same as those for the 335 and 359 wide
            // profiles.
            iconDimensions = getIconDimensions(launcher, column, 64, 68, 72, 68);
        }
        return iconDimensions;
    }

}
