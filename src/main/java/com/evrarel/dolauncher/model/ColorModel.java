/*
 * Pairs one color's HSL values with its packed RGB int and an integer color type. The constructor
 * and setHsl keep the caller's array itself, so later writes to that array show through getHsl.
 */
package com.evrarel.dolauncher.model;

public class ColorModel {

    public float[] mHsl;

    public int mRgb;

    public int mColorType;

    public ColorModel(float[] hsl, int rgb, int colorType) {
        this.mHsl = hsl;
        this.mRgb = rgb;
        this.mColorType = colorType;
    }

    public int getColorType() {
        return mColorType;
    }

    public float[] getHsl() {
        return mHsl;
    }

    public int getRgb() {
        return mRgb;
    }

    public void setColorType(int colorType) {
        this.mColorType = colorType;
    }

    public void setHsl(float[] hsl) {
        this.mHsl = hsl;
    }

    public void setRgb(int rgb) {
        this.mRgb = rgb;
    }
}
