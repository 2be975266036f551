package com.evrarel.dolauncher.common.comparator;

import android.annotation.TargetApi;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.view.View;

import java.util.Comparator;

public class AnimDecComparator implements Comparator<View> {

    /**
     * The reverse of AnimIncComparator: views are ordered by their android.content.pm.ShortcutInfo
     * tag, dynamic shortcuts first, then descending rank. Views without such a tag, or on releases
     * before N_MR1, compare equal.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public int compare(View l_view, View r_view) {
        if (null == l_view || null == r_view || null == l_view.getTag() || null == r_view.getTag())
            return 0;
        if (!(l_view.getTag() instanceof ShortcutInfo) || !(r_view.getTag() instanceof ShortcutInfo))
            return 0;
        ShortcutInfo l_shortcutInfo = (ShortcutInfo) l_view.getTag();
        ShortcutInfo r_shortcutInfo = (ShortcutInfo) r_view.getTag();
        int dis = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Boolean order puts false first, so dynamic shortcuts come before declared ones.
            dis = Boolean.valueOf(l_shortcutInfo.isDeclaredInManifest()).compareTo(r_shortcutInfo.isDeclaredInManifest());
        }
        if (dis != 0) {
            return dis;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            dis = Integer.valueOf(r_shortcutInfo.getRank()).compareTo(l_shortcutInfo.getRank());
        }
        return  dis;
    }
}
