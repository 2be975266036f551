/*
 * Orders apps by their color model: first by ascending color type, then by components 0, 1 and 2
 * of the HSL array, each in descending order. Apps without a color model, or whose HSL array is
 * null or not of length 3, compare equal to the other app.
 */
package com.evrarel.dolauncher.common.comparator;

import com.android.launcher3.AppInfo;

import java.util.Comparator;

public class ColorSortComparator implements Comparator<AppInfo> {
	
	@Override
	public int compare(AppInfo l, AppInfo r) {
		if (null == l || null == r || null == l.colorModel || null == r.colorModel) {
			return 0;
		}
		
		int l_type = l.colorModel.getColorType();
		int r_type = r.colorModel.getColorType();
		int dis = Integer.valueOf(l_type).compareTo(r_type);
		if (0 != dis) {
			return dis;
		}
		
		float[] l_colors = l.colorModel.getHsl();
		float[] r_colors = r.colorModel.getHsl();
		if (null == l_colors || null == r_colors || l_colors.length != 3 ||  r_colors.length != 3) {
			return 0;
		}
		// Comparing r to l reverses the order, so a larger component sorts earlier, e.g. 200
		// before 30.
		dis = Float.valueOf(r_colors[0]).compareTo(l_colors[0]);
		if (0 != dis) {
			return dis;
		}
		
		dis = Float.valueOf(r_colors[1]).compareTo(l_colors[1]);
		if (0 != dis) {
			return dis;
		}

		dis = Float.valueOf(r_colors[2]).compareTo(l_colors[2]);
		
		return dis;
	}
}
