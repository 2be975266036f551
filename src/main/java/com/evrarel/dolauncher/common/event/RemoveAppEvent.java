/*
 * Event naming the package of an app to be removed.
 */
package com.evrarel.dolauncher.common.event;

/**
 * 删除应用，用于删除应用、分裂后删除应用
 */
public class RemoveAppEvent extends BaseEvent {
    public String removePackageName;
}
