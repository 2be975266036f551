package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The drawer of the screen-grid settings: a handle over a content panel that slides up and down
 * (android:handle and android:content name the two children).
 */
public class AdvanceSlidingDrawer extends SlidingDrawer {

    public AdvanceSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
