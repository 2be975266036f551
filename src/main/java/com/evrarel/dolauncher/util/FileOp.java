/*
 * Builds launcher directory paths on external storage and falls back to the application's internal
 * files directory when external storage is not mounted or cannot be read. getAppDir returns the
 * root folder. getDirByType adds a DirType subfolder under that root and creates it on demand, and
 * getBackupDir is the public wrapper for the Backup subfolder. The fallback path calls
 * LauncherApplication.getInstance(), so these methods need the application's onCreate to have run
 * first.
 */
package com.evrarel.dolauncher.util;

import android.os.Environment;

import com.evrarel.dolauncher.application.LauncherApplication;

import java.io.File;

public class FileOp {


    private static final String logTag = FileOp.class.getSimpleName();
    /**
     * Computed once when the class loads, from the external storage root, whatever the mount state
     * is at that moment.
     */
    public static final String wallPaperDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TWallPaper";
    public static final String themeDir = wallPaperDir + File.separator + "theme";
    private static String charset = "UTF-8";

    /**
     * Only builds the File object; unlike getDirByType, it never creates the directory.
     */
    public static File getAppDir()  {
        String sLogPath = File.separator + "AnoleLauncher";
        String sRoot;
        // Any state other than mounted, including read-only, uses internal storage.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sRoot = LauncherApplication.getInstance().getFilesDir().getPath();
        } else {
            try {
                sRoot = Environment.getExternalStorageDirectory().getPath();
            } catch (Exception e) {
                sRoot = LauncherApplication.getInstance().getFilesDir().getPath();
            }
        }

        File dir = new File(sRoot + sLogPath);

        return dir;
    }


    private static File getDirByType(DirType dirType) {
        File file = null;
        // A null type returns the root folder itself, and that folder is not created.
        if (dirType == null) {
            file = getAppDir();
        } else {
            file = new File(getAppDir().getPath() + File.separator + dirType.getValue() + File.separator);

            try {
                if (!file.exists()) {
                    // The result of mkdirs is ignored, so the returned File may still not exist.
                    // Only a SecurityException is caught, and it is printed.
                    file.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File getBackupDir() {
        return getDirByType(DirType.Backup);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public enum PathStatus {
        SUCCESS,
        EXITS,
        ERROR
    }

    /**
     * Each value is the subfolder name placed under the app root. For example, Backup resolves to
     * <root>/AnoleLauncher/backup.
     */
    private enum DirType {
        Cache("cache"),
        Log("log"),
        Image("image"),
        Backup("backup"),
        Temp("temp"),
        Theme("theme");

        private String value;

        DirType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
