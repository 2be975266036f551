/*
 * Process-wide object reached through getInstance once onCreate has run. onCreate builds
 * ScreenInfo, initialises LauncherRuntime and the app database, and prepares share phone guests.
 * The object also holds the current Launcher activity. onTerminate stops the runtime, closes the
 * database and finishes the launcher, in that order.
 */
package com.evrarel.dolauncher.app;

import android.app.Application;
import android.support.annotation.Nullable;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherRuntime;
import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.ScreenInfo;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;

public class LauncherApplication extends Application {
    private AppDatabase dataStore;

    /**
     * Assigned in onCreate, so getInstance returns null before that.
     */
    private static LauncherApplication instance;
    private ScreenInfo screenInfo;
    private Launcher launcher;

    public static LauncherApplication getInstance() {
        return instance;
    }

    /**
     * Finishes any previously stored launcher before storing the new one, so at most one launcher
     * is held.
     */
    public void setLauncher(Launcher launcher) {
        if(this.launcher != null)
            this.launcher.finish();
        this.launcher = launcher;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    @Nullable
    public Launcher getLauncher() {
        return launcher;
    }

    /**
     * Finishes the held launcher and clears the reference; it does nothing when none is held.
     */
    public void releaseLauncher() {
        if(launcher != null) {
            this.launcher.finish();
            this.launcher = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        screenInfo = new ScreenInfo(this);

        LauncherRuntime.setApplicationContext(this);
        LauncherRuntime.getInstance();
        // A failure to open the database is ignored and dataStore stays null, which onTerminate
        // checks before closing.
        try {
            dataStore = AppDatabase.getInstance(this);
        } catch (Exception ignored) {
        }

        SharePhoneHelper.getOrCreateGuests(true, this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LauncherRuntime.getInstance().onTerminate();
        if(dataStore != null)
            dataStore.close();
        releaseLauncher();
    }
}
