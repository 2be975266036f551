package com.evrarel.dolauncher.common.interfaces;

import com.android.launcher3.DragSource;

/**
 * 垃圾桶接口
 */
public interface RecycleDropCallBack {
    /**
     * enterThumb and exitThumb report the drag passing over the trash, and dropCompleted reports
     * the drop.
     */
    public void enterThumb(DragSource.DragObject d);
    public void exitThumb(DragSource.DragObject d);
    public void dropCompleted(DragSource.DragObject d);
    public void checkThumbOverSelfPos(int pos,DragSource.DragObject d);
}
