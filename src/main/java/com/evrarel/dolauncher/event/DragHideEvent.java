/*
 * Event payload holding a list of HideAppModel entries and a separate list of strings.
 */
package com.evrarel.dolauncher.event;

import com.evrarel.dolauncher.model.HideAppModel;

import java.util.ArrayList;

public class DragHideEvent extends BaseEvent {
    public ArrayList<HideAppModel> mHideAppModels;
    public ArrayList<String> mHideList;
}
