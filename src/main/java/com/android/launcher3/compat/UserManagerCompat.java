/*
 * Converts between user profiles and their serial numbers through one lazily created wrapper of
 * the system UserManager.
 */
package com.android.launcher3.compat;

import android.content.Context;
import android.os.UserManager;

/**
 * Maps user profiles to the serial numbers stored in the favorites table.
 */
public class UserManagerCompat {
    private static UserManagerCompat instance;
    private final UserManager userManager;

    private UserManagerCompat(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * Synchronized so that two threads calling first both get the same instance; the application
     * context keeps the singleton from holding an activity.
     */
    public static synchronized UserManagerCompat getInstance(Context context) {
        if (instance == null) {
            instance = new UserManagerCompat(context.getApplicationContext());
        }
        return instance;
    }

    public long getSerialNumberForUser(UserHandleCompat user) {
        return userManager.getSerialNumberForUser(user.getUser());
    }

    public UserHandleCompat getUserForSerialNumber(long serialNumber) {
        // An unknown serial number gives null, which fromUser passes through unchanged.
        return UserHandleCompat.fromUser(userManager.getUserForSerialNumber(serialNumber));
    }
}
