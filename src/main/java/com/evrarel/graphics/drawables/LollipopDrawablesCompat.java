package com.evrarel.graphics.drawables;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

/**
 * Sets drawables, ripples included, that are resolved against a theme.
 */
public class LollipopDrawablesCompat {

    /** theme may be null: the drawable's theme attributes are then left unresolved. */
    public static void setBackground(View view, int drawableRes, Resources.Theme theme) {
        setBackground(view, drawableRes, theme, false);
    }

    /** With keepPadding the view keeps its padding instead of taking the drawable's. */
    public static void setBackground(View view, int drawableRes, Resources.Theme theme, boolean keepPadding) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(ResourcesCompat.getDrawable(view.getResources(), drawableRes, theme));
        if (keepPadding) {
            view.setPadding(left, top, right, bottom);
        }
    }
}
