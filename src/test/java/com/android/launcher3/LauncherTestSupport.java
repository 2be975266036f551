package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The device's part for the Launcher's tests: installed apps, and the home screen started as the
 * HOME intent starts it.
 */
public final class LauncherTestSupport {
    private LauncherTestSupport() {
    }

    /** Installs an app with a launcher activity, answering also the given intent filters. */
    public static ComponentName installApp(String packageName, String label, boolean system, IntentFilter... filters) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = packageName;
        ai.name = packageName + ".Main";
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(ai);
        ComponentName component = new ComponentName(packageName, ai.name);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, main);
        for (IntentFilter filter : filters) {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        return component;
    }

    public static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** A phone, a messenger, a browser, a camera and some apps of the default desktop. */
    public static void installDefaultApps() {
        installApp("com.android.dialer", "Phone", true, filter(Intent.ACTION_DIAL, null));
        installApp("com.android.messaging", "Messages", true, filter(Intent.ACTION_SENDTO, "smsto"));
        IntentFilter browser = filter(Intent.ACTION_VIEW, "http");
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addCategory(Intent.CATEGORY_APP_BROWSER);
        installApp("com.android.chrome", "Chrome", false, browser);
        installApp("com.android.camera", "Camera", true, filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        installApp("com.android.settings", "Settings", true);
        installApp("com.whatsapp", "WhatsApp", false);
        installApp("com.twitter.android", "Twitter", false);
    }

    /** Starts the Launcher as the HOME intent does and waits until it has bound its items. */
    public static ActivityController<Launcher> startLauncher() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        waitForLoader();
        return controller;
    }

    /** Runs the loader thread and the main thread until both are idle. */
    public static void waitForLoader() {
        for (int i = 0; i < 3; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The centre of the view, in the drag layer's coordinates. */
    public static int[] center(Launcher launcher, View view) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(view, loc);
        return new int[]{loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /** A finger's event at (x, y) of the drag layer; the main thread then runs what it posted. */
    public static void touch(Launcher launcher, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.getDragLayer().dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y) and held there past the long-press timeout. */
    public static void longPress(Launcher launcher, int x, int y) {
        touch(launcher, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    /** The drawer's icon of the app with this title, as its list shows it. */
    public static View drawerIcon(Launcher launcher, String title) {
        ViewGroup list = launcher.getAppsView().getRecycleView();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof AppInfo && title.equals(String.valueOf(((AppInfo) tag).title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not shown");
    }

    /** The title of the item shown at the cell, or null. */
    public static String titleAt(CellLayout layout, int x, int y) {
        View view = layout == null ? null : layout.getChildAt(x, y);
        return view != null && view.getTag() instanceof ItemInfo ? String.valueOf(((ItemInfo) view.getTag()).title) : null;
    }
}
