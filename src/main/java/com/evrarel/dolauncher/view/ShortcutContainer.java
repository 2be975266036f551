/*
 * FrameLayout that adds nothing beyond its three standard constructors, which each chain to the
 * three-argument FrameLayout constructor, so it lays out children exactly as FrameLayout does.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShortcutContainer extends FrameLayout {

    public ShortcutContainer(Context context) {
        this(context, null);
    }

    public ShortcutContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
