package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.p;
import com.android.launcher3.q;
import com.evrarel.anolelauncher.R;

/**
 * Drop target that passes enter, over and exit events to dragListener after the base handling, but
 * only when a listener is set.
 */
public class BackPageTarget extends AbstractFrameTarget {

    public BackPageTarget(Context context){
        this(context, (AttributeSet) null);
    }

    public BackPageTarget(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public BackPageTarget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void onEnter(q.a d) {
        super.onEnter(d);
        if(dragListener != null)
        dragListener.enterBack(d);
    }

    @Override
    public void onDrop(q.a d) {
        super.onDrop(d);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onExit(q.a d) {
        super.onExit(d);
        if(dragListener != null)
        dragListener.exitBack(d);
    }

    @Override
    protected boolean canAcceptDrop(p source, Object dropTargetData) {
        return AbstractFrameTarget.isAcceptableItem(dropTargetData);
    }

    @Override
    public void onOver(q.a d) {
        super.onOver(d);
        if(dragListener != null)
        dragListener.overBack(d);
    }

    @Override
    protected String getAccessibilityDropConfirmation() {
        return getResources().getString(R.string.slide_to_left);
    }

    @Override
    void onReset(q.a d) {

    }
}
