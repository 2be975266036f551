package com.evrarel.dolauncher.notification;

/**
 * Holds one cached value, referenced weakly or strongly per getStrength().
 */
public interface CacheReference {

  /**
   * Get the strength of this reference.
   *
   * @return the strength.
   */
  ReferenceStrength getStrength();

  /**
   * Get the value referenced.
   *
   * @return an element
   */
  Object get();


  /**
   * Really clean a reference.
   */
  void release();

}
