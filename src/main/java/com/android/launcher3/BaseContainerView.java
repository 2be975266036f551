package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full-screen container whose content stands inside its padding: bounds is that content area,
 * in the container's coordinates.
 */
public abstract class BaseContainerView extends FrameLayout {
    protected final Rect bounds = new Rect();

    public BaseContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Lays the content out for the window insets and the content's own insets. */
    protected abstract void applyInsets(Rect insets, Rect contentInsets);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        applyInsets(new Rect(), new Rect());
    }
}
