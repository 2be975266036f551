/*
 * Orders guest models by user id from highest to lowest by comparing nxt to pre, so ids 3 and 7
 * sort as 7, 3. Nulls compare equal.
 */
package com.evrarel.dolauncher.common.comparator;

import com.evrarel.dolauncher.model.GuestModel;

import java.util.Comparator;

public class GuestIndexComparator implements Comparator<GuestModel> {

    @Override
    public int compare(GuestModel pre, GuestModel nxt) {
        if (null == pre || null == nxt)
            return 0;

        return new Integer(nxt.getUserId()).compareTo(new Integer(pre.getUserId()));
    }
}
