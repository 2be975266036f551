/*
 * Marker interface with no members, the typed unit that TaskObserver registers and unregisters.
 */
package com.evrarel.dolauncher.thread;

public interface Task<T> {}
