package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evrarel.dolauncher.util.DisplayUtils;

/**
 * A drop target of the left screen's drag bar: an icon with its label beside it.
 */
public class OpDropItemView extends TextView {

    /**
     * Where a drag over the bar stands: over no target, over the revert target, over the other
     * target, or over the revert target while only it is offered.
     */
    public enum DragStatus {
        normal, hoverRevert, hoverOther, dropToRevert
    }

    public OpDropItemView(Context context) {
        this(context, null);
    }

    public OpDropItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpDropItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.WHITE);
        setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 6));
    }

    public void setDrawable(int resId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
