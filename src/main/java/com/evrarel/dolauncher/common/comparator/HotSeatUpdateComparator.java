/*
 * Orders shortcut and widget models by ascending screen value, e.g. screen 0 before screen 2. A
 * null model compares equal to anything.
 */
package com.evrarel.dolauncher.common.comparator;

import com.evrarel.dolauncher.model.ShortAndWidgetModel;

import java.util.Comparator;

public class HotSeatUpdateComparator implements Comparator<ShortAndWidgetModel> {
    @Override
    public int compare(ShortAndWidgetModel pre, ShortAndWidgetModel nxt) {
        if (null == pre || null == nxt)
            return 0;
        return new Integer(pre.screen).compareTo(new Integer(nxt.screen));
    }
}
