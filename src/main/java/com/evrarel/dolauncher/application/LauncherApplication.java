/*
 * Application object that stores itself as a static singleton in onCreate and builds the
 * ScreenInfo and helper objects there. It holds at most one Launcher at a time: setLauncher
 * finishes any earlier one before storing the new one, and clearLauncher finishes it and drops the
 * reference. getInstance returns null until onCreate has run.
 */
package com.evrarel.dolauncher.application;

import android.app.Application;

import com.android.launcher3.Launcher;
import com.android.launcher3.ae;
import com.evrarel.dolauncher.common.AppHelper;
import com.evrarel.dolauncher.model.ScreenInfo;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.frame.log.LogUtil;

public class LauncherApplication extends Application {

    /**
     * Set in onCreate and never cleared, so anything that calls getInstance before onCreate gets
     * null.
     */
    private static LauncherApplication instance;
    private AppHelper appHelper;
    private ScreenInfo screenInfo;
    private com.android.launcher3.Launcher launcher;

    public LauncherApplication() {
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    /**
     * The previously held Launcher is finished before it is replaced, so only the newest
     * registered instance stays open.
     */
    public void setLauncher(Launcher launcher) {
        if (this.launcher != null) {
            this.launcher.finish();
        }
        this.launcher = launcher;
    }

    public ScreenInfo getScreenInfo() {
        return this.screenInfo;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public void clearLauncher() {
        if (launcher != null) {
            this.launcher.finish();
            launcher = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        screenInfo = new ScreenInfo(this);
        ae.a(this);
        ae.a();
        // If AppHelper.init throws, the exception is swallowed and appHelper stays null, which is
        // why onTerminate checks it before calling release.
        try {
            this.appHelper = AppHelper.init(this);
        } catch (Exception e) {
        }
        SharePhoneHelper.init(true, this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ae.a().d();
        if (this.appHelper != null) {
            this.appHelper.release();
        }
        // Finishes the held Launcher and drops the reference to it after the helpers are released.
        clearLauncher();
        LogUtil.log("", "-launcher_tag onTerminate.");
    }
}
