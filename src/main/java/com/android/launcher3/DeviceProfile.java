/*
 * Reads the display size and icon dimensions once and seeds the drawer grid from the grid profile.
 * The copy constructor derives the same profile for the other orientation. The helpers turn widths
 * and pixel sizes into column and cell counts.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evrarel.anolelauncher.R;

/**
 * Sizes of the launcher on this device: the screen, the icons, the drawer's grid.
 */
public class DeviceProfile {
    public GridProfile grid;
    public boolean isPhone;
    public boolean isLandscape;
    public int screenWidth;
    public int screenHeight;
    public int iconSizePx;
    public int iconPadding;
    public int allAppsIconSizePx;
    public int allAppsNumCols;
    public int allAppsNumRows;

    public DeviceProfile(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        grid = new GridProfile(context);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        isLandscape = screenWidth > screenHeight;
        // A device whose grid reports a smallest width under 600 dp counts as a phone.
        isPhone = grid.minWidthDps < 600;
        iconSizePx = res.getDimensionPixelSize(R.dimen.app_icon_size);
        iconPadding = res.getDimensionPixelSize(R.dimen.app_icon_padding);
        allAppsIconSizePx = iconSizePx;
        allAppsNumCols = grid.numColumns;
        allAppsNumRows = grid.numRows;
    }

    public DeviceProfile(DeviceProfile other, boolean isLandscape) {
        grid = other.grid;
        isPhone = other.isPhone;
        this.isLandscape = isLandscape;
        // When the orientations differ the two sides swap, so a 1080x1920 portrait profile copied
        // as landscape gives 1920x1080.
        screenWidth = isLandscape == other.isLandscape ? other.screenWidth : other.screenHeight;
        screenHeight = isLandscape == other.isLandscape ? other.screenHeight : other.screenWidth;
        iconSizePx = other.iconSizePx;
        iconPadding = other.iconPadding;
        allAppsIconSizePx = other.allAppsIconSizePx;
        allAppsNumCols = other.allAppsNumCols;
        allAppsNumRows = other.allAppsNumRows;
    }

    public static int computeCellWidth(int width, int count) {
        // Integer division drops the remainder, so 1080 over 7 gives 154; a count of 0 throws
        // ArithmeticException.
        return width / count;
    }

    /** As many drawer columns as icon cells fit across the width (the screen's when 0). */
    public void updateAppsViewNumCols(Resources res, int containerWidth) {
        int width = containerWidth > 0 ? containerWidth : screenWidth;
        // Each drawer cell is the icon plus four paddings: an icon of 48 and a padding of 8 give
        // 80, so a 1080 px width gets 13 columns, and never fewer than 1.
        int cellWidth = allAppsIconSizePx + 4 * iconPadding;
        allAppsNumCols = Math.max(1, width / cellWidth);
    }

    /** The cells that a size in pixels takes on the default grid, at least one. */
    public int spanForSize(int sizePx, boolean horizontal) {
        // Vertical cells divide the height by numRows + 2. A height of 1920 with 4 rows gives 320
        // px cells, so 500 px needs ceil(1.5625) = 2 cells; the result is clamped to 1..count.
        int cell = horizontal ? screenWidth / grid.numColumns : screenHeight / (grid.numRows + 2);
        int count = horizontal ? grid.numColumns : grid.numRows;
        return Math.max(1, Math.min(count, (int) Math.ceil(sizePx / (float) cell)));
    }
}
