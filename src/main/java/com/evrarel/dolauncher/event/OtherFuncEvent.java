/*
 * Event payload holding a drag position, an ac item and a system-app flag.
 */
package com.evrarel.dolauncher.event;

import com.android.launcher3.ac;

public class OtherFuncEvent extends BaseEvent {
    public int dragPos;
    public ac itemInfo;
    public boolean isSystemApp;
}
