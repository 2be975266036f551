package com.evrarel.dolauncher.adapter;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;

import java.util.ArrayList;

/**
 * The apps whose titles match the search text: the first 10, or all of them when expanded by the
 * card's bottom expander.
 */
public class FavourListAdapter extends AppCellAdapter {

    public FavourListAdapter(Launcher launcher, ArrayList<AppInfo> apps, boolean expanded) {
        super(launcher, apps, expanded, 10);
    }
}
