package com.android.launcher3.allapps;

/**
 * Every section goes on in the row of the one before: no empty cells.
 */
public class FullMergeAlgorithm implements AppsList.MergeAlgorithm {
    @Override
    public boolean continueMerging(int sectionAppCount, int mergedAppCount, int numAppsPerRow, int mergeCount) {
        return true;
    }
}
