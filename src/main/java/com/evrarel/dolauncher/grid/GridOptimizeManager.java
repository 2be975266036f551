/*
 * Holds one process-wide flag for grid optimize mode and shows or hides a GridAlignEdit view to
 * match it. The instance is built on the first getInstance call through the holder class, and
 * isGridOptimizeMode reads the flag.
 */
package com.evrarel.dolauncher.grid;

import android.view.View;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.view.GridAlignEdit;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

/**
 * Grid optimizing control class.
 * 网格优化模式控制类.
 *
 */
public class GridOptimizeManager {
    private final static String TAG = GridOptimizeManager.class.getSimpleName();
    protected boolean gridOptimizeMode;

    private GridOptimizeManager() {
        super();
        gridOptimizeMode = false;
    }

    private static class SingletonHolder {
        private static final GridOptimizeManager instance = new GridOptimizeManager();
    }

    public static GridOptimizeManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Open the grid optimization mode.
     * 进入网格优化模式
     */
    public void enterGridOptimizeMode(GridAlignEdit opAlignEdit) {
        // With a null view nothing changes and the flag keeps its old value, whereas exit clears
        // the flag even then.
        if (opAlignEdit != null) {
            // The ripple background is applied only when the layout exists; the view is made
            // visible either way.
            if (opAlignEdit.getOpAlignLayout() != null) {
                LollipopDrawablesCompat.setBackground(opAlignEdit.getOpAlignLayout(), R.drawable.ripple_background_op, null);
            }
            opAlignEdit.setVisibility(View.VISIBLE);
            gridOptimizeMode = true;
            DebugLog.info(TAG, "::launcher enterGridOptimizeMode.");
        }
    }

    /**
     * Exits grid optimization mode.
     * 退出网格优化模式
     */
    public void exitGridOptimizeMode(GridAlignEdit opAlignEdit) {
        if (opAlignEdit != null) {
            opAlignEdit.setVisibility(View.GONE);
        }
        // Cleared whether or not a view was passed in.
        gridOptimizeMode = false;
        DebugLog.info(TAG, "::launcher exitGridOptimizeMode.");
    }

    /**
     * Get the grid optimization mode for the state.@return boolean.
     * 判断是否处于网格优化模式. 返回:布尔值
     */
    public boolean isGridOptimizeMode() {
        return gridOptimizeMode;
    }
}
