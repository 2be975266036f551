/*
 * Contract for tracking tasks of one type through paired register and unregister calls.
 */
package com.evrarel.dolauncher.thread;

public interface TaskObserver<T> {
     void register(Task<T> task);

     void unregister(Task<T> task);

}
