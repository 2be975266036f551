package com.evrarel.dolauncher.notification;

/**
 * Callback that receives String-keyed values, one key and value per call.
 */
public interface KeyValueCallback<T> {

  /**
   * Set an element associated to key
   *
   * @param key a key.
   * @param value a value.
   */
  void put(String key, T value);

}
