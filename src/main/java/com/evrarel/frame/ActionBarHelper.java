package com.evrarel.frame;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Finishes a fragment's menu for its host's action bar.
 */
public class ActionBarHelper {

    /**
     * With an action bar, the items that have an icon are shown on it, if there is room, rather
     * than in the overflow.
     */
    public void configureMenu(AppCompatActivity activity, Menu menu) {
        if (menu == null || activity.getSupportActionBar() == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }
}
