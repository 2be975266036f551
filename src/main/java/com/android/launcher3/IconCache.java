/*
 * Caches one icon bitmap per component and user; each is built on first request and reused until
 * remove drops its package. Every method locks this object, so calls from different threads share
 * the map. The intent lookup resolves through the package manager and falls back to a single
 * default icon, which is built lazily.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.launcher3.compat.LauncherActivityInfoCompat;
import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.util.AppKey;

import java.util.HashMap;
import java.util.Iterator;

/**
 * App icons at the launcher's icon size, kept per component and user. An intent that resolves
 * to no activity gets the default icon.
 */
public class IconCache {
    private final Context context;
    private final HashMap<AppKey, Bitmap> cache = new HashMap<>();
    private Bitmap defaultIcon;

    public IconCache(Context context) {
        this.context = context;
    }

    public synchronized Bitmap getIcon(LauncherActivityInfoCompat info) {
        AppKey key = new AppKey(info.getComponentName(), info.getUser());
        Bitmap icon = cache.get(key);
        // A missing entry is built at the launcher's icon size and stored, so each component and
        // user is converted only once.
        if (icon == null) {
            icon = Utilities.createIconBitmap(info.getIcon(), context);
            cache.put(key, icon);
        }
        return icon;
    }

    public synchronized Bitmap getIcon(Intent intent, UserHandleCompat user) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component != null) {
            // A cached explicit component skips resolving the intent.
            Bitmap icon = cache.get(new AppKey(component, user));
            if (icon != null) {
                return icon;
            }
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolved = intent == null ? null : pm.resolveActivity(intent, 0);
        // A null intent, or one that matches no activity, gets the shared default icon, which is
        // never stored under a key.
        if (resolved == null || resolved.activityInfo == null) {
            return getDefaultIcon();
        }
        // The nested call to the locked getIcon works because the lock is reentrant; its result is
        // cached under the key of the resolved info.
        return getIcon(new LauncherActivityInfoCompat(pm, resolved, user));
    }

    public synchronized Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            Drawable icon = context.getPackageManager().getDefaultActivityIcon();
            defaultIcon = Utilities.createIconBitmap(icon, context);
        }
        return defaultIcon;
    }

    /** Forgets the icons of a package, after it changed or went away. */
    public synchronized void remove(String packageName) {
        // Entries are removed through the key iterator, because removing from the map inside a
        // for-each over it would throw.
        for (Iterator<AppKey> it = cache.keySet().iterator(); it.hasNext(); ) {
            if (it.next().componentName.getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }
}
