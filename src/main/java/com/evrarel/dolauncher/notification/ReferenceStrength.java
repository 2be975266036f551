package com.evrarel.dolauncher.notification;

/**
 * Chooses whether a cached value stays collectable by the garbage collector.
 */
public enum ReferenceStrength {

  /**
   * Refer to the reference with a weak reference.
   */
  WEAK,

  /**
   * Refer to the reference with a real reference.
   */
  STRONG
  
}
