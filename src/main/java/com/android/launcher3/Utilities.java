package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers of the launcher core.
 */
public final class Utilities {
    public static final boolean ATLEAST_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    private Utilities() {
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The bitmap as PNG bytes, for the icon column; null when it can't be written. */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? out.toByteArray() : null;
    }

    /** Draws an icon into a square bitmap of the launcher's icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
                return bitmap;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Finds the first cell, row by row, where a spanX x spanY block is free in occupied
     * ([x][y]), and writes it into vacant. False when there is none.
     */
    public static boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount,
                                         boolean[][] occupied) {
        for (int y = 0; y + spanY <= yCount; y++) {
            for (int x = 0; x + spanX <= xCount; x++) {
                if (isRegionFree(occupied, x, y, spanX, spanY)) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isRegionFree(boolean[][] occupied, int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (occupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The component an item launches and its app flags (AppInfo.FLAG_SYSTEM). */
    public static Pair<ComponentName, Integer> getAppInfoFlags(ItemInfo info) {
        if (info instanceof AppInfo) {
            return Pair.create(((AppInfo) info).componentName, ((AppInfo) info).flags);
        }
        if (info instanceof ShortcutInfo && info.getIntent() != null) {
            return Pair.create(info.getIntent().getComponent(), ((ShortcutInfo) info).flags);
        }
        return null;
    }

    /** Whether the package is installed for the user. */
    public static boolean isPackageInstalled(Context context, String packageName, UserHandleCompat user) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
