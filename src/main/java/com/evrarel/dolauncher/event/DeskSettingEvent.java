/*
 * Event payload holding a desk-setting feedback type and whether that action succeeded.
 */
package com.evrarel.dolauncher.event;

import com.evrarel.dolauncher.fragment.DeskSettingFragment;

public class DeskSettingEvent extends BaseEvent {

    public DeskSettingFragment.FeedBackType eventType;
    public boolean isSuccess;
}
