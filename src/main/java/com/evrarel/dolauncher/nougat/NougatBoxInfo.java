package com.evrarel.dolauncher.nougat;

import android.graphics.Point;

import com.android.launcher3.ac;

/**
 * Holds one box's position, info object and index, with nothing beyond the setters and getters.
 */
@SuppressWarnings("unused")
public class NougatBoxInfo {
    private Point position;
    private ac info;
    private int index;

    public ac getInfo() {
        return info;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(Point position) {
        this.position = position;
    }
    public void setInfo(ac info) {
        this.info = info;
    }

    public int getIndex() {
        return index;
    }
}
