/*
 * Wraps the ResolveInfo of a launcher activity together with the PackageManager that loads its
 * label and icon and the user profile it belongs to.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A launchable activity, as the package manager resolves it for MAIN/LAUNCHER.
 */
public class LauncherActivityInfoCompat {
    private final PackageManager pm;
    private final ResolveInfo info;
    private final UserHandleCompat user;

    public LauncherActivityInfoCompat(PackageManager pm, ResolveInfo info, UserHandleCompat user) {
        this.pm = pm;
        this.info = info;
        this.user = user;
    }

    /**
     * A new ComponentName is built on every call from the activity's package and class names.
     */
    public ComponentName getComponentName() {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public UserHandleCompat getUser() {
        return user;
    }

    /**
     * Label and icon are loaded through the package manager on each call, not cached.
     */
    public CharSequence getLabel() {
        return info.loadLabel(pm);
    }

    public Drawable getIcon() {
        return info.loadIcon(pm);
    }

    public ApplicationInfo getApplicationInfo() {
        return info.activityInfo.applicationInfo;
    }
}
