/*
 * Six drag callbacks, enter, over and exit for each of the back and next targets, all given the
 * current drag object.
 */
package com.evrarel.dolauncher.common.interfaces;

import com.android.launcher3.DropTarget;

/**
 * 桌面回调接口，用于负一屏、负二屏等回调
 */
public interface BackAndNextCallBack {
    public void enterBack(DropTarget.DragObject d);
    public void overBack(DropTarget.DragObject d);
    public void exitBack(DropTarget.DragObject d);
    public void enterNext(DropTarget.DragObject d);
    public void overNext(DropTarget.DragObject d);
    public void exitNext(DropTarget.DragObject d);
}
