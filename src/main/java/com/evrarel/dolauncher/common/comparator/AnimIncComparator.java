/*
 * Orders views by the android.content.pm.ShortcutInfo in their tags. Manifest-declared shortcuts
 * come first, then rank goes from lowest to highest. Views without such a tag, or running on
 * releases before N_MR1, compare equal.
 */
package com.evrarel.dolauncher.common.comparator;

import android.annotation.TargetApi;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.view.View;

import java.util.Comparator;

public class AnimIncComparator implements Comparator<View> {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public int compare(View pre, View nxt) {
        if (null == pre || null == nxt || null == pre.getTag() || null == nxt.getTag())
            return 0;
        if (!(pre.getTag() instanceof ShortcutInfo) || !(nxt.getTag() instanceof ShortcutInfo))
            return 0;
        ShortcutInfo pre_shortcutInfo = (ShortcutInfo) pre.getTag();
        ShortcutInfo nxt_shortcutInfo = (ShortcutInfo) nxt.getTag();
        int dis = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The Boolean compare runs nxt against pre, so a declared shortcut (true) sorts ahead
            // of a dynamic one: pre true, nxt false gives false.compareTo(true) = -1.
            dis = Boolean.valueOf(nxt_shortcutInfo.isDeclaredInManifest()).compareTo(pre_shortcutInfo.isDeclaredInManifest());
        }
        if (dis != 0) {
            return dis;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Shortcuts of the same kind go by ascending rank, e.g. rank 2 before rank 5.
            dis = Integer.valueOf(pre_shortcutInfo.getRank()).compareTo(nxt_shortcutInfo.getRank());
        }
        return  dis;
    }
}
