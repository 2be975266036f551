/*
 * Event carrying package names and hide models for apps hidden through dragging.
 */
package com.evrarel.dolauncher.common.event;

import com.evrarel.dolauncher.model.HideAppModel;

import java.util.ArrayList;

/**
 * 拖拽隐藏引起应用隐藏机制
 */

public class DragHideEvent extends BaseEvent {
    public ArrayList<String> mHideList;
    public ArrayList<HideAppModel> mHideAppModels;
}
