/*
 * LinearLayout whose only override, onTouchEvent, passes each event straight to the superclass, so
 * touch handling stays that of a plain LinearLayout; the constructors chain to the three-argument
 * form.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SpecOpLinearLayout extends LinearLayout {

    public SpecOpLinearLayout(Context context) {
        this(context, null);
    }

    public SpecOpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecOpLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
