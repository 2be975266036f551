package com.android.launcher3.allapps;

/**
 * A section goes on in the current row while the row still has room for at least
 * minAppsPerRow of its apps (or all of them), the merged row block stays within
 * minRowsInMergedSection rows, and fewer than maxAllowableMerges sections were merged in a row.
 */
public class SectionMergeAlgorithm implements AppsList.MergeAlgorithm {
    private final int minAppsPerRow;
    private final int minRowsInMergedSection;
    private final int maxAllowableMerges;

    public SectionMergeAlgorithm(int minAppsPerRow, int minRowsInMergedSection, int maxAllowableMerges) {
        this.minAppsPerRow = minAppsPerRow;
        this.minRowsInMergedSection = minRowsInMergedSection;
        this.maxAllowableMerges = maxAllowableMerges;
    }

    @Override
    public boolean continueMerging(int sectionAppCount, int mergedAppCount, int numAppsPerRow, int mergeCount) {
        int roomLeft = numAppsPerRow - mergedAppCount % numAppsPerRow;
        int rows = (mergedAppCount + sectionAppCount + numAppsPerRow - 1) / numAppsPerRow;
        return roomLeft >= Math.min(minAppsPerRow, sectionAppCount) && rows <= minRowsInMergedSection
                && mergeCount < maxAllowableMerges;
    }
}
