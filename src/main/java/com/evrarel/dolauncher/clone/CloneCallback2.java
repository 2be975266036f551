/*
 * Declares two no-argument notifications: one for a start, one for a stop.
 */
package com.evrarel.dolauncher.clone;

public interface CloneCallback2 {

    void onStart();

    void onStop();
}
