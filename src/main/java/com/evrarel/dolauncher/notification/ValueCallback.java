package com.evrarel.dolauncher.notification;

/**
 * Callback that receives one value of type T per call.
 */
public interface ValueCallback<T> {

  /**
   * Receives a value.
   *
   * @param value an element.
   */
  void accept(T value);

}
