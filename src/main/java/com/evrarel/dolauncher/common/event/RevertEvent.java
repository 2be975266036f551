/*
 * Event carrying the position of an item to revert.
 */
package com.evrarel.dolauncher.common.event;

/**
 * 恢复事件
 */
public class RevertEvent extends BaseEvent {
    public int revertPos;
}
