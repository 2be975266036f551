/*
 * Sorts app usage records by launch count, most launched first, because r is compared to l. A null
 * record compares equal to anything.
 */
package com.evrarel.dolauncher.common.comparator;

import com.evrarel.dolauncher.model.AppUseModel;

import java.util.Comparator;

public class AppUseCountComparator implements Comparator<AppUseModel> {

	@Override
	public int compare(AppUseModel l, AppUseModel r) {
		if (null == l || null == r) {
			return 0;
		}
		return new Long(r.getLaunchCount()).compareTo(l.getLaunchCount());
	}
}
