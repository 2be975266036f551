/*
 * Event carrying a desk-setting feedback type and whether that setting change succeeded.
 */
package com.evrarel.dolauncher.common.event;

import com.evrarel.dolauncher.fragment.DeskSettingFragment;

/**
 * 桌面变化通知广播。此类广播是由桌面设置里面变化引起的
 */
public class DeskSettingEvent extends BaseEvent {
    public DeskSettingFragment.FeedBackType eventType;
    public boolean isSuccess;
}
