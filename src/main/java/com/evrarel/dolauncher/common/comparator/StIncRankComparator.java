/*
 * Orders android.content.pm.ShortcutInfo objects with manifest-declared shortcuts first, because
 * the Boolean compare runs nxt against pre, and then by ascending rank, e.g. rank 1 before rank 4.
 * Before N_MR1, or with a null argument, every pair compares equal.
 */
package com.evrarel.dolauncher.common.comparator;

import android.annotation.TargetApi;
import android.content.pm.ShortcutInfo;
import android.os.Build;

import java.util.Comparator;

public class StIncRankComparator implements Comparator<ShortcutInfo> {

	@Override
	@TargetApi(Build.VERSION_CODES.N_MR1)
	public int compare(ShortcutInfo pre, ShortcutInfo nxt) {
		if (null == pre || null == nxt) {
			return 0;
		}
		int dis = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			dis = Boolean.valueOf(nxt.isDeclaredInManifest()).compareTo(pre.isDeclaredInManifest());
		}
		if (dis != 0) {
			return dis;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			dis = Integer.valueOf(pre.getRank()).compareTo(nxt.getRank());
		}
		return dis;
	}
	
}
