/*
 * Drop target view that takes all its behaviour from OpDropItemView; its three standard
 * constructors each chain down to the three-argument superclass constructor.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;

public class RevertDropTargetView extends OpDropItemView {

    public RevertDropTargetView(Context context) {
        this(context, null);
    }

    public RevertDropTargetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevertDropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
