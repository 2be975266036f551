/*
 * Event carrying a dragged item, its system-app flag and its drag position.
 */
package com.evrarel.dolauncher.common.event;

import com.android.launcher3.ItemInfo;

/**
 * 其他模块的功能回调，比如大图、自定义
 */

public class OtherFuncEvent extends BaseEvent {
    public ItemInfo itemInfo;
    public boolean isSystemApp;
    public int dragPos;
}
