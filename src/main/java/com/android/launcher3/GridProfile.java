/*
 * Picks the default grid by comparing the screen's size in dp with a fixed table, then copying the
 * rows and columns of the nearest entry.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The default grid for this screen: the known profile closest to the screen's size in dp gives
 * the default columns and rows. closestProfile is that known profile.
 */
public class GridProfile {
    /**
     * The arguments are width, height, rows and columns, so (335, 567, 5, 4) means 5 rows of 4.
     */
    private static final GridProfile[] KNOWN_PROFILES = {
            new GridProfile(255, 300, 3, 3),
            new GridProfile(255, 400, 4, 4),
            new GridProfile(275, 420, 4, 4),
            new GridProfile(255, 450, 4, 4),
            new GridProfile(296, 491.33f, 4, 4),
            new GridProfile(335, 567, 5, 4),
            new GridProfile(359, 567, 5, 4),
            new GridProfile(406, 694, 5, 4),
            new GridProfile(575, 904, 5, 5),
            new GridProfile(727, 1207, 5, 5),
    };

    public float minWidthDps;
    public float minHeightDps;
    public int numRows;
    public int numColumns;
    public GridProfile closestProfile;

    private GridProfile(float minWidthDps, float minHeightDps, int numRows, int numColumns) {
        this.minWidthDps = minWidthDps;
        this.minHeightDps = minHeightDps;
        this.numRows = numRows;
        this.numColumns = numColumns;
        closestProfile = this;
    }

    public GridProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side is the width and the longer side the height, so the result is the same
        // in either orientation.
        minWidthDps = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        minHeightDps = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
        float best = Float.MAX_VALUE;
        for (GridProfile profile : KNOWN_PROFILES) {
            float dw = profile.minWidthDps - minWidthDps;
            float dh = profile.minHeightDps - minHeightDps;
            float distance = dw * dw + dh * dh;
            // Uses squared distance, and the first entry wins ties: a 360 x 640 screen is 5032
            // from (406, 694) against 5330 from (359, 567), so it gets 5 rows and 4 columns.
            if (distance < best) {
                best = distance;
                closestProfile = profile;
            }
        }
        numRows = closestProfile.numRows;
        numColumns = closestProfile.numColumns;
    }
}
