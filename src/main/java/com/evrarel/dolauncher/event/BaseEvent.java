/*
 * Empty base class for event payload objects; it carries no state.
 */
package com.evrarel.dolauncher.event;

/**
 * 事件模型基类
 */
public class BaseEvent {

    public BaseEvent() {
    }
}
