package com.evrarel.frame.util;

/**
 * Builds the text that a file image's cache key is hashed from: a changed file (time or size)
 * or another extra gives another key.
 */
public class CacheKeyBuilder {

    public static String build(String uri, long lastModified, long length, String extra) {
        return AppUtils.concat(uri, "#", lastModified, "#", length, "#", extra);
    }
}
