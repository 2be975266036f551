/*
 * Drag callbacks for the recycle target: enter, exit and completed drop, plus a check of a thumb
 * over its own position.
 */
package com.evrarel.dolauncher.common.interfaces;

import com.android.launcher3.DropTarget;

/**
 * 垃圾桶接口
 */
public interface RecycleDropCallBack {
    public void enterThumb(DropTarget.DragObject d);
    public void exitThumb(DropTarget.DragObject d);
    public void dropCompleted(DropTarget.DragObject d);
    public void checkThumbOverSelfPos(int pos,DropTarget.DragObject d);
}
