/*
 * Wraps a UserHandle so that profiles are compared and hashed by the handle they hold, as AppKey
 * does.
 */
package com.android.launcher3.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user profile an item belongs to.
 */
public class UserHandleCompat {
    private final UserHandle user;

    private UserHandleCompat(UserHandle user) {
        this.user = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public static UserHandleCompat fromUser(UserHandle user) {
        // A null handle yields null rather than a wrapper, so every wrapper built here or in
        // myUserHandle holds a non-null handle, which equals and hashCode rely on.
        return user == null ? null : new UserHandleCompat(user);
    }

    public UserHandle getUser() {
        return user;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserHandleCompat && user.equals(((UserHandleCompat) other).user);
    }

    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public String toString() {
        return user.toString();
    }
}
