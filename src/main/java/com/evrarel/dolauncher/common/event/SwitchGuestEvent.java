/*
 * Event carrying the guest model to switch to.
 */
package com.evrarel.dolauncher.common.event;

import com.evrarel.dolauncher.model.GuestModel;

/**
 * Guest切换
 */
public class SwitchGuestEvent extends BaseEvent {
    public GuestModel switchToGuest;
}
