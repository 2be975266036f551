/*
 * Callbacks for clicking or dragging a shortcut unit, given its ShortcutInfo, view and unit
 * position.
 */
package com.evrarel.dolauncher.common.interfaces;

import android.content.pm.ShortcutInfo;
import android.view.View;

/**
 * 桌面图标jia快捷方式
 */
public interface ShortcutCallback {
    public void clickNougatShortcutUnit(ShortcutInfo info, View v, int unitPos); // 点击图标事件回调
    public void dragNougatShortcutUnit(ShortcutInfo info, View v, int unitPos); // 拖拽图标事件回调
}
