/*
 * Callback fired with the chosen clone source and its list position.
 */
package com.evrarel.dolauncher.clone;

import com.evrarel.dolauncher.model.CloneSource;

/**
 * 已知桌面列表项监听回调接口
 */
public interface CloneCallback {
    public void onCloneSourceSelected(CloneSource cloneSource, int position);
}
