/*
 * Plain holder pairing a launcher item with an index and a position; the position can be set but
 * has no getter here.
 */
package com.evrarel.dolauncher.nougat;

import android.graphics.Point;

import com.android.launcher3.ItemInfo;

@SuppressWarnings("unused")
public class NougatBoxInfo {
    private Point position;
    private ItemInfo info;
    private int index;

    public ItemInfo getInfo() {
        return info;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(Point position) {
        this.position = position;
    }
    public void setInfo(ItemInfo info) {
        this.info = info;
    }

    public int getIndex() {
        return index;
    }
}
