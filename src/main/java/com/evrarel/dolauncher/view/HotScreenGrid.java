package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.dolauncher.layout.GridHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The preview of the screen-grid settings: a home screen page filled with the launcher's apps at
 * the grid being chosen.
 */
public class HotScreenGrid extends FrameLayout {

    private final PreviewCellLayout previewLayout;

    public HotScreenGrid(Context context) {
        this(context, null);
    }

    public HotScreenGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewLayout = new PreviewCellLayout(context);
        addView(previewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the grid the home screen has now.
     */
    public void loadGrid(Launcher launcher) {
        Point grid = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        showGrid(grid.x, grid.y, launcher);
    }

    /**
     * Fills every cell of a columns x rows grid with an app icon. The preview page takes its grid
     * from ScreenLayoutHelper's grid point.
     */
    public void showGrid(int columns, int rows, Launcher launcher) {
        previewLayout.removeAllViews();
        previewLayout.setGridSize(new Point(columns, rows), getContext());
        HashMap<ShortcutInfo, View> views = GridHelper.generateShortcutViewMap(columns, rows, launcher);
        for (Map.Entry<ShortcutInfo, View> entry : views.entrySet()) {
            ShortcutInfo info = entry.getKey();
            previewLayout.addViewToCellLayout(entry.getValue(), -1, View.NO_ID,
                    new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY), true);
        }
    }
}
