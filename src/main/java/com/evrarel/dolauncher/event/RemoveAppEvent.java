/*
 * Event payload holding the package name string for an app removal.
 */
package com.evrarel.dolauncher.event;

public class RemoveAppEvent extends BaseEvent{
    public String removePackageName;
}
