/*
 * Drop target view that takes all its behaviour from OpDropItemView; each of its three standard
 * constructors chains down to the three-argument superclass constructor.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;

public class SpecUninstallDropTargetView extends OpDropItemView {

    public SpecUninstallDropTargetView(Context context) {
        this(context, null);
    }

    public SpecUninstallDropTargetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecUninstallDropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
