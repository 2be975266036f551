/*
 * Notifies a move of items across pages, given the list and the begin and to positions.
 */
package com.evrarel.dolauncher.common.interfaces;

import com.evrarel.dolauncher.model.AppInfoModel;

import java.util.ArrayList;

/**
 * 移动图标后发Notify
 */
public interface PageNotifyCallBack {
    public void notifyDifferentPageItem(ArrayList<AppInfoModel> list,int begin,int to);
}
