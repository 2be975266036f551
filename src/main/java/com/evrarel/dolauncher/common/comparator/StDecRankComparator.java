/*
 * Orders android.content.pm.ShortcutInfo objects with dynamic shortcuts before manifest-declared
 * ones, because false sorts before true, and then by rank from highest to lowest. Before N_MR1
 * neither key is read, so every pair compares equal, as do nulls.
 */
package com.evrarel.dolauncher.common.comparator;

import android.annotation.TargetApi;
import android.content.pm.ShortcutInfo;
import android.os.Build;

import java.util.Comparator;

public class StDecRankComparator implements Comparator<ShortcutInfo> {

	@Override
	@TargetApi(Build.VERSION_CODES.N_MR1)
	public int compare(ShortcutInfo l, ShortcutInfo r) {
		if (null == l || null == r) {
			return 0;
		}
		int dis = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			dis = Boolean.valueOf(l.isDeclaredInManifest()).compareTo(r.isDeclaredInManifest());
		}
		if (dis != 0) {
			return  dis;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			dis = Integer.valueOf(r.getRank()).compareTo(l.getRank());
		}
		return  dis;
	}
	
}
