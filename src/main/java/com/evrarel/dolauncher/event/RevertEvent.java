/*
 * Event payload holding one integer position for a revert.
 */
package com.evrarel.dolauncher.event;

public class RevertEvent extends BaseEvent {
    public int revertPos;
}
