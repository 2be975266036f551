package com.evrarel.dolauncher.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrarel.anolelauncher.R;

/**
 * Sizes the quick-settings panel's controls: each toggle and shortcut is advanced_pallet_img_wh
 * square, as PalletMainPage counts them when it spreads them over the width.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void setupToggleLayout(FrameLayout layout) {
        setSquare(layout);
    }

    public static void setupShortcutIcon(ImageView icon) {
        setSquare(icon);
    }

    private static void setSquare(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = lp.height = view.getResources().getDimensionPixelSize(R.dimen.advanced_pallet_img_wh);
        view.setLayoutParams(lp);
    }
}
