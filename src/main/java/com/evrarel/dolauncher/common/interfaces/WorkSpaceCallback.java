/*
 * Callback asking the workspace to scroll to a given x, y position.
 */
package com.evrarel.dolauncher.common.interfaces;

/**
 * 桌面回调接口
 */
public interface WorkSpaceCallback {
    public void scrollWorkSpaceAtPosition(int x, int y);
}
