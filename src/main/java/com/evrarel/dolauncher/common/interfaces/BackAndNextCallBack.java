package com.evrarel.dolauncher.common.interfaces;

import com.android.launcher3.DragSource;

/**
 * 桌面回调接口，用于负一屏、负二屏等回调
 */
public interface BackAndNextCallBack {
    /**
     * The back and next targets each get their own enter, over and exit calls, all with the
     * current drag object.
     */
    public void enterBack(DragSource.DragObject d);
    public void overBack(DragSource.DragObject d);
    public void exitBack(DragSource.DragObject d);
    public void enterNext(DragSource.DragObject d);
    public void overNext(DragSource.DragObject d);
    public void exitNext(DragSource.DragObject d);
}
