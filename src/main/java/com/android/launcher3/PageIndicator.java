/*
 * Keeps a row of inflated dot views in step with a page count and marks one dot as the active one.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrarel.anolelauncher.R;

/**
 * A dot per home screen page; the current page's dot is highlighted.
 */
public class PageIndicator extends LinearLayout {
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Trims dots from the end, then inflates missing ones, then sets every dot's background. A
     * negative count removes all dots, and an activePage outside 0..count-1, such as -1, leaves no
     * dot selected.
     */
    public void setPageCount(int count, int activePage) {
        while (getChildCount() > Math.max(0, count)) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            addView(View.inflate(getContext(), R.layout.ui_dot, null));
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).findViewById(R.id.v_dot)
                    .setBackgroundResource(i == activePage ? R.drawable.dot_selected : R.drawable.dot_normal);
        }
    }
}
