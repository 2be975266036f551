package com.evrarel.config;

/**
 * Build flags of the frame library. DebugLog writes only when DEBUG is true.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
