/*
 * Extends the launcher's app record with one mutable allowed flag. Both constructors pass straight
 * to the AppInfo constructors, so every new instance starts with the flag false until setAllowed
 * is called.
 */
package com.evrarel.dolauncher.model;

import android.content.Context;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.compat.LauncherActivityInfoCompat;
import com.android.launcher3.compat.UserHandleCompat;

public class AppInfoModel extends AppInfo {

    private boolean mAllowed;

    public AppInfoModel(Context context, LauncherActivityInfoCompat info, UserHandleCompat user, IconCache iconCache) {
        super(context, info, user, iconCache);
    }

    public AppInfoModel(AppInfo other) {
        super(other);
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public void setAllowed(boolean allowed) {
        this.mAllowed = allowed;
    }
}
