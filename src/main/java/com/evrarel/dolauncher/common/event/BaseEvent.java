package com.evrarel.dolauncher.common.event;

/**
 * 事件
 */

public class BaseEvent {
}
