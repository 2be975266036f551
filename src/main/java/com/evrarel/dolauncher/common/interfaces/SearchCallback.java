package com.evrarel.dolauncher.common.interfaces;

import android.view.View;

/**
 * 搜索栏回调事件接口
 */
public interface SearchCallback {
    public void searchText(String text);// 搜索框搜索文字
    public void clearHistory();// 删除历史记录
    public void queryInGooglePlay(); // google play 搜索
    /**
     * Unlike the other calls, this one receives the View that triggered it.
     */
    public void queryInHTML(View v); // 联网搜索
}
