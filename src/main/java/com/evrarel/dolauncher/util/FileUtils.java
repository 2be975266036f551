/*
 * Works out the launcher's storage folders. getAppDir picks the AnoleLauncher folder under
 * external storage when it is mounted and under the app's internal files directory otherwise.
 * getTypeDir places a named subfolder below that and creates it on demand, and getBackupDir uses
 * it for the backup folder. The wallpaper and theme paths are fixed external-storage paths that
 * are built once, when the class loads.
 */
package com.evrarel.dolauncher.util;

import android.os.Environment;

import com.evrarel.dolauncher.app.LauncherApplication;

import java.io.File;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Evaluated when the class is first loaded, so it always points at external storage, whether
     * or not that storage is mounted.
     */
    public final static String WALLPAPER_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "TWallPaper";
    public final static String THEME_DIR = WALLPAPER_DIR + File.separator + "theme";
    private static String ENCODING = "UTF-8";

    public enum PathStatus {
        SUCCESS, EXITS, ERROR
    }

    private enum DirType {
        Cache("cache"), Log("log"), Image("image"), Backup("backup"), Temp("temp"), Theme("theme");
        private String value;

        DirType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static File getAppDir() {
        File dir;
        String state = Environment.getExternalStorageState();
        String path;
        String name = File.separator + "AnoleLauncher";
        // Any state other than mounted, such as read-only or removed, falls back to internal
        // storage.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            path = LauncherApplication.getInstance().getFilesDir().getPath();
        } else {
            // If reading the external path throws, the internal files directory is used instead,
            // so a path is always produced.
            try {
                path = Environment.getExternalStorageDirectory().getPath();
            } catch (Exception e) {
                path = LauncherApplication.getInstance().getFilesDir().getPath();
            }
        }
        dir = new File(path + name);
        return dir;
    }


    private static File getTypeDir(DirType type) {
        File dir;
        // A null type returns the app root itself, without creating it.
        if (type == null) {
            dir = getAppDir();
        } else {
            // For example, if the external root is /sdcard, the Backup type resolves to
            // /sdcard/AnoleLauncher/backup/.
            dir = new File(getAppDir().getPath() + File.separator + type.getValue() + File.separator);
            try {
                // Creates the folder and any missing parents on first use. A SecurityException is
                // printed, and the File is returned anyway.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    public static File getBackupDir() {
        return getTypeDir(DirType.Backup);
    }

    public static boolean isExternalMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }



}
