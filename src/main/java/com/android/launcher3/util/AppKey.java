/*
 * Pairs a component with its user profile, so the same app in two profiles counts as two keys in
 * search results.
 */
package com.android.launcher3.util;

import android.content.ComponentName;

import com.android.launcher3.compat.UserHandleCompat;

/**
 * Identifies an app by its component and user.
 */
public class AppKey {
    public final ComponentName componentName;
    public final UserHandleCompat user;

    /**
     * Both parts must be non-null, since equals and hashCode call into them.
     */
    public AppKey(ComponentName componentName, UserHandleCompat user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppKey)) return false;
        AppKey other = (AppKey) o;
        return componentName.equals(other.componentName) && user.equals(other.user);
    }

    /**
     * Combines both hashes, so keys that are equal under equals hash alike.
     */
    @Override
    public int hashCode() {
        return componentName.hashCode() * 31 + user.hashCode();
    }
}
