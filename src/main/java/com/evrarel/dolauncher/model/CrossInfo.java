/*
 * Mutable holder for a position with an optional size and bitmap.
 */
package com.evrarel.dolauncher.model;

import android.graphics.Bitmap;

public class CrossInfo {

    public int height;
    public int width;
    public int position;
    public Bitmap bitmap;

    /**
     * Position-only form: height and width stay 0 and bitmap stays null until their setters are
     * called.
     */
    public CrossInfo(int position) {
        this.position = position;
    }

    /**
     * The argument order is height before width, the reverse of the usual width-by-height order.
     */
    public CrossInfo(int height, int width, int position) {
        this.height = height;
        this.width = width;
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
