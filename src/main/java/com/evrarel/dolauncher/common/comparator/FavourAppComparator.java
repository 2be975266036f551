/*
 * Sorts app usage records by last use time, most recent first, since r is compared to l. Null
 * records compare equal.
 */
package com.evrarel.dolauncher.common.comparator;

import com.evrarel.dolauncher.model.AppUseModel;

import java.util.Comparator;

public class FavourAppComparator implements Comparator<AppUseModel> {

	@Override
	public int compare(AppUseModel l, AppUseModel r) {
		if (null == l || null == r) {
			return 0;
		}
		return new Long(r.getLastUseTime()).compareTo(l.getLastUseTime());
	}

}
