/*
 * Copies the launcher database file launcher.db between the app's databases directory and a share,
 * undo or backup location on a background thread, choosing the direction by the first string
 * passed to execute. doInBackground first closes the LauncherProvider. runAction then does the
 * copy and returns an integer code. onPostExecute hands that code to notifyResult, which calls the
 * matching CopyCallback method on the main thread. Saving actions return 4097 or 4098, restoring
 * actions return 4099 or 4100, and an unknown action returns 4102.
 */
package com.evrarel.dolauncher.sharephone.backup;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.AsyncTask;

import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.evrarel.dolauncher.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class DatabaseCopyTask extends AsyncTask {

    protected static final String TAG = DatabaseCopyTask.class.getSimpleName();
    private Context context;
    /**
     * May be null, and then results are dropped.
     */
    public CopyCallback callback;

    public DatabaseCopyTask(Context context, CopyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Copies the whole source into the target through FileChannel.transferTo; FileOutputStream
     * truncates the target first. Errors are printed and rethrown, and both channels are closed in
     * either case.
     */
    private void copyFile(File sourceFile, File targetFile) throws IOException {
        FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(targetFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Only params[0] is read, and it must be non-null. Save actions return 4097 on success, and
     * 4098 when launcher.db is absent or anything throws; restore actions return 4099 or 4100 in
     * the same way.
     */
    protected Integer runAction(String... params) {
        String str = params[0];
        int rst = -1;
        if(str.equals("startSharePhone")) {
            try {
                // startSharePhone saves the database under dataDir/sharePhone/database, and
                // stopSharePhone copies that file back.
                String launcher_db_path = context.getApplicationInfo().dataDir + "/databases/";
                File launcherFile = new File(launcher_db_path, "launcher.db");

                if (!launcherFile.exists()) {
                    rst = 4098;
                } else {
                    final String targetPath = context.getApplicationInfo().dataDir + "/sharePhone/database/";
                    File targetPathFile = new File(targetPath);
                    // The target directory must exist before the copy can open a file in it.
                    if (!targetPathFile.exists())
                        targetPathFile.mkdirs();

                    File targetFile = new File(targetPathFile, launcherFile.getName());
                    if (!targetFile.exists())
                        targetFile.createNewFile();

                    copyFile(launcherFile, targetFile);
                    rst = 4097;
                }
            } catch (Exception e) {
                rst = 4098;
            }
        } else if(str.equals("stopSharePhone")) {
            try {
                String launcher_db_path = context.getApplicationInfo().dataDir + "/databases/";
                File launcherFile = new File(launcher_db_path, "launcher.db");
                final String sourcePath = context.getApplicationInfo().dataDir + "/sharePhone/database/";
                File sourceFile = new File(sourcePath, launcherFile.getName());

                if(!sourceFile.exists()) {
                    rst = 4100;
                } else {
                    copyFile(sourceFile, launcherFile);
                    rst = 4099;
                }
            } catch (Exception e) {
                rst = 4100;
            }
        } else if(str.equals("desktopSwitch")) { //保存数据库过去
            try {
                // desktopSwitch and desktopUndo pair in the same way, using an undo/database
                // folder whose path is built from the package name rather than from dataDir.
                String launcher_db_path = "/data/data/" + context.getPackageName() + "/databases/";
                File launcherFile = new File(launcher_db_path, "launcher.db");

                if(!launcherFile.exists()) {
                    rst = 4098;
                } else {
                    final String targetPath = "/data/data/" + context.getPackageName() + "/undo/database/";
                    File targetPathFile = new File(targetPath);
                    if(!targetPathFile.exists())
                        targetPathFile.mkdirs();

                    File targetFile = new File(targetPathFile, launcherFile.getName());
                    if(!targetFile.exists())
                        targetFile.createNewFile();

                    copyFile(launcherFile, targetFile);
                    rst = 4097;
                }
            } catch (Exception e) {
                rst = 4098;
            }
        } else if(str.equals("desktopUndo")) { //恢复数据库过来
            try {
                String launcher_db_path = "/data/data/" + context.getPackageName() + "/databases/";
                File launcherFile = new File(launcher_db_path, "launcher.db");
                final String sourcePath = "/data/data/" + context.getPackageName() + "/undo/database/";
                File sourceFile = new File(sourcePath, launcherFile.getName());

                if(!sourceFile.exists()) {
                    rst = 4100;
                } else {
                    copyFile(sourceFile, launcherFile);
                    rst = 4099;
                }
            } catch (Exception e) {
                rst = 4100;
            }
        } else if(str.equals("desktopBackup")) {
            try {
                // The database folder comes from getDatabasePath, and the copy is kept as
                // launcher.backup in FileUtils' backup directory.
                String launcher_db_path = context.getDatabasePath("launcher.db").getParent();
                File launcherFile = new File(launcher_db_path, "launcher.db");

                if(!launcherFile.exists()) {
                    rst = 4098;
                } else {
                    File targetPathFile = FileUtils.getBackupDir();
                    File targetFile = new File(targetPathFile, "launcher.backup");
                    File oldFile = new File(targetPathFile, "launcher.db");
                    // A launcher.db left in the backup directory is deleted, so launcher.backup is
                    // the only copy there.
                    if(oldFile.exists())
                        oldFile.delete();
                    if(!targetFile.exists()) {
                        targetFile.createNewFile();
                    }
                    copyFile(launcherFile, targetFile);
                    rst = 4097;
                }
            } catch (Exception e) {
                rst = 4098;
            }
        } else if(str.equals("desktopRestore")) {
            try {
                String launcher_db_path = context.getDatabasePath("launcher.db").getParent();
                File launcherFile = new File(launcher_db_path, "launcher.db");
                File sourceFile = FileUtils.getBackupDir();
                File targetFile = new File(sourceFile, "launcher.backup");
                File oldFile = new File(sourceFile, "launcher.db");

                if(!targetFile.exists() && !oldFile.exists()) {
                    rst = 4100;
                } else {
                    // launcher.backup takes precedence; a lone launcher.db is restored and then
                    // renamed to launcher.backup, so later restores find the new name.
                    if(targetFile.exists()) {
                        copyFile(targetFile, launcherFile);
                    } else if(oldFile.exists()) {
                        copyFile(oldFile, launcherFile);
                        oldFile.renameTo(targetFile);
                    }
                    rst = 4099;
                }
            } catch (Exception e) {
                rst = 4100;
            }
        } else {
            // Returned at once, without going through rst.
            return 4102;
        }
        return rst;
    }
    /**
     * 根据对应的action 反馈到UI中的操作
     * @param action
     */
    protected void notifyResult(Integer action) {
        // Code 4098 calls onSourceMissing, 4100 and 4102 call onError, 4097 calls onCopied, 4099
        // calls onRecovered, and 4101 calls onUnknown and then onError; any other code does
        // nothing.
        super.onPostExecute(action);
        if (callback != null) {
            switch (action) {
                case 4098:
                    callback.onSourceMissing();
                    break;
                case 4100:
                case 4102:
                    callback.onError();
                    break;
                case 4097:
                    callback.onCopied();
                    break;
                case 4099:
                    callback.onRecovered();
                    break;
                case 4101:
                    callback.onUnknown();
                    callback.onError();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a worker thread; AsyncTask then delivers the returned code to onPostExecute on the
     * main thread.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // The provider lets go of launcher.db first: its copy is then whole, and a file copied
        // back is opened anew.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(LauncherSettings.AUTHORITY);
        ((LauncherProvider) client.getLocalContentProvider()).close();
        client.release();
        // The arguments are copied into a String[], so execute("...") works as well as
        // execute(new String[]{...}).
        return runAction(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // runAction always returns a boxed int, so this cast holds.
        notifyResult((Integer) result);
    }
}
