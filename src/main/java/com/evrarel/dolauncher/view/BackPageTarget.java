/*
 * Drag target whose accessibility confirmation is the slide-to-left text. It accepts only items
 * that AbstractFrameTarget.isSupportedItem allows and reports drag movement to a callback field
 * held by that base class.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.android.launcher3.DragSource;
import com.evrarel.anolelauncher.R;

/**
 * Drop target that passes enter, over and exit events to callback after the base handling, but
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
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        if(callback != null)
        callback.enterBack(d);
    }

    @Override
    public void onDrop(DragObject d) {
        super.onDrop(d);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        if(callback != null)
        callback.exitBack(d);
    }

    @Override
    protected boolean acceptsDrop(DragSource source, Object dropTargetData) {
        return AbstractFrameTarget.isSupportedItem(dropTargetData);
    }

    @Override
    public void onDragOver(DragObject d, PointF delta) {
        super.onDragOver(d, delta);
        // Runs on every over event, so the callback sees each movement while the drag stays inside
        // this target.
        if(callback != null)
        callback.overBack(d);
    }

    @Override
    protected String getAccessibilityDropConfirmation() {
        return getResources().getString(R.string.slide_to_left);
    }

    /**
     * Left empty, so a drop runs only the base handling reached through onDrop.
     */
    @Override
    void finishDrop(DragObject d) {

    }
}
