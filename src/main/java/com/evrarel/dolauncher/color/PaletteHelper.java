/*
 * Derives a color category for launcher items from icon colors. applyPaletteColor builds a Palette
 * from an AppInfo's icon bitmap and takes the vibrant swatch, falling back to the most populous
 * one. setColorModel converts the chosen swatch's RGB and HSL into a ColorModel, tagged with the
 * bucket classifyHue computes, and stores it on the item. applyPaletteColor is synchronized on the
 * class, so only one call runs at a time.
 */
package com.evrarel.dolauncher.color;

import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.Swatch;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.ColorModel;

import java.util.List;

public class PaletteHelper {

    protected static final String TAG = PaletteHelper.class.getSimpleName();

    private PaletteHelper() {
    }

    /**
     * Expects HSL as {hue 0..360, saturation 0..1, lightness 0..1}. Lightness is tested first,
     * then saturation, then hue in 15-degree bands, so a very light, saturated color still lands
     * in 24. Example: {200, 0.5, 0.5} gives 14, and {10, 0.1, 0.5} gives 25 because saturation is
     * at most 0.15. A null or short array, or a hue outside 0..360 such as NaN, returns 0.
     */
    public static int classifyHue(float[] hsl) {
        int category = 0;

        if(hsl == null || hsl.length < 3) return category;

        if (hsl[2] <= 0.15) {
            category = 26; // Black & White & Gray >> Dark Black
        } else if (hsl[2] >= 0.85) {
            category = 24; // Black & White & Gray >> White
        } else if (hsl[1] <= 0.15) {
            category = 25; // Black & White & Gray >> Gray
        } else if ((hsl[0] >= 0 && hsl[0] < 15) || (hsl[0] >= 345 && hsl[0] <= 360)) {
            category = 1; // Red
        } else if (hsl[0] >= 15 && hsl[0] < 30) {
            category = 2; // Orange
        } else if (hsl[0] >= 30 && hsl[0] < 45) {
            category = 3; // Yellow-Orange
        } else if (hsl[0] >= 45 && hsl[0] < 60) {
            category = 4; // Yellow
        } else if (hsl[0] >= 60 && hsl[0] < 75) {
            category = 5; // Yellow-Green
        } else if (hsl[0] >= 75 && hsl[0] < 90) {
            category = 6; // Yellow-Green
        } else if (hsl[0] >= 90 && hsl[0] < 105) {
            category = 7; // Green
        } else if (hsl[0] >= 105 && hsl[0] < 120) {
            category = 8; // Green
        } else if (hsl[0] >= 120 && hsl[0] < 135) {
            category = 9; // Green
        } else if (hsl[0] >= 135 && hsl[0] < 150) {
            category = 10; // Blue-Green
        } else if (hsl[0] >= 150 && hsl[0] < 165) {
            category = 11; // Blue-Green
        } else if (hsl[0] >= 165 && hsl[0] < 180) {
            category = 12; // Blue-Green
        } else if (hsl[0] >= 180 && hsl[0] < 195) {
            category = 13; // Blue
        } else if (hsl[0] >= 195 && hsl[0] < 210) {
            category = 14; // Blue
        } else if (hsl[0] >= 210 && hsl[0] < 225) {
            category = 15; // Blue
        } else if (hsl[0] >= 225 && hsl[0] < 240) {
            category = 16; // Blue Violet
        } else if (hsl[0] >= 240 && hsl[0] < 255) {
            category = 17; // Blue Violet
        } else if (hsl[0] >= 255 && hsl[0] < 270) {
            category = 18; // Blue Violet
        } else if (hsl[0] >= 270 && hsl[0] < 285) {
            category = 19; // Violet
        } else if (hsl[0] >= 285 && hsl[0] < 300) {
            category = 20; // Violet
        } else if (hsl[0] >= 300 && hsl[0] < 315) {
            category = 21; // Violet
        } else if (hsl[0] >= 315 && hsl[0] < 330) {
            category = 22; // Red Violet
        } else if (hsl[0] >= 330 && hsl[0] < 345) {
            category = 23; // Red Violet
        }

        return category;
    }

    /**
     * Because the comparison is >=, a tie goes to the later swatch in the list. Returns null when
     * there are no swatches or the largest population is 0.
     */
    public static Swatch findMostPopulousSwatch(Palette palette) {
        Swatch hsp = null;

        List<Swatch> list = palette.getSwatches();
        if (!LauncherUtils.isEmpty(list)) {
            int p = 0;
            for (Swatch swatch : list) {
                if (swatch.getPopulation() >= p) {
                    p = swatch.getPopulation();
                    hsp = swatch;
                }
            }

            if (hsp != null && p > 0) {
                return hsp;
            }
        }

        return null;
    }

    /**
     * Only AppInfo objects with a live, unrecycled icon bitmap are processed; anything else
     * returns without change. Up to 24 colors are extracted. The default filters are removed, so
     * near-black and near-white colors can also form swatches.
     */
    public static synchronized void applyPaletteColor(Object obj) {
        if(obj == null) return;

        if (obj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) obj;
            if(appInfo.iconBitmap != null && !appInfo.iconBitmap.isRecycled()) {
                Palette palette = Palette.from(appInfo.iconBitmap).maximumColorCount(24).clearFilters().generate();

                if (palette != null) {
                    Swatch swatch = palette.getVibrantSwatch();

                    if (swatch != null) {
                        setColorModel(appInfo, swatch);
                    } else {
                        swatch = findMostPopulousSwatch(palette);
                        if (swatch != null) {
                            setColorModel(appInfo, swatch);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same ColorModel is assigned to whichever of the three item types the object is. Any
     * other object is left untouched.
     */
    private static void setColorModel(Object obj, Swatch swatch) {
        int rgb = swatch.getRgb();
        float[] hsl = swatch.getHsl();
        int hueColor = classifyHue(hsl);
        ColorModel colorModel = new ColorModel(hsl, rgb, hueColor);

        if (obj instanceof AppInfo) {
            ((AppInfo)obj).colorModel = colorModel;
        }  else if (obj instanceof ShortcutInfo) {
            ((ShortcutInfo)obj).colorModel = colorModel;
        } else if (obj instanceof LauncherAppWidgetInfo) {
            ((LauncherAppWidgetInfo)obj).colorModel = colorModel;
        }
    }
}
