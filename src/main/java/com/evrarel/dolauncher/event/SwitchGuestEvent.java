/*
 * Event payload holding the GuestModel to switch to.
 */
package com.evrarel.dolauncher.event;

import com.evrarel.dolauncher.model.GuestModel;

public class SwitchGuestEvent extends BaseEvent {

    public GuestModel switchToGuest;
}
