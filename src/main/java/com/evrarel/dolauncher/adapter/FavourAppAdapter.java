package com.evrarel.dolauncher.adapter;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;

import java.util.ArrayList;

/**
 * The frequent apps of the search page, in the 5-column grid: one row, or all of them when
 * expanded by the "more" control.
 */
public class FavourAppAdapter extends AppCellAdapter {

    public FavourAppAdapter(Launcher launcher, ArrayList<AppInfo> apps, boolean expanded) {
        super(launcher, apps, expanded, 5);
    }
}
