/*
 * Identifies a URI string's scheme by its prefix, the scheme name followed by "://". parse tests
 * the constants in declaration order and returns UNKNOWN when the string is null or matches no
 * prefix. getUriCategory maps the result to a category name used in cache paths, and stripPrefix
 * returns the part after the prefix.
 */
package com.evrarel.frame.http.image;

import android.net.Uri;

public enum  Scheme {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    ASSETS("assets"),
    DRAWABLE("drawable"),
    PACKAGE("package"),
    APK("apk"),
    /**
     * UNKNOWN's prefix is just "://", so it only matches strings that begin with those three
     * characters.
     */
    UNKNOWN("");
    private String scheme;
    private String uriPrefix;

    Scheme(String scheme) {
        this.scheme = scheme;
        this.uriPrefix = scheme + "://";
    }

    public static Scheme parse(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s.matchesUriPrefix(uri)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    public static String getUriCategory(Uri uri) {
        String category = "unknown";
        // uri must not be null; APK, UNKNOWN and any other unlisted scheme give "unknown".
        switch (parse(uri.toString())) {
            case HTTP:
            case HTTPS:
                category = "internet";
                break;
            case FILE:
                category = "file";
                break;
            case CONTENT:
                category = "content";
                break;
            case ASSETS:
                category = "asset";
                break;
            case DRAWABLE:
                category = "drawable";
                break;
            case PACKAGE:
                category = "package";
                break;
            default:
                break;
        }

        return category;
    }

    private boolean matchesUriPrefix(String uri) {
        return uri.startsWith(uriPrefix);
    }

    public String stripPrefix(String uri) {
        if (!matchesUriPrefix(uri)) {
            throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri,
                    scheme));
        }
        return uri.substring(uriPrefix.length());
    }
}
