/*
 * Reads and writes per-app usage rows in the apps_use_analysis table of the database from
 * AppDatabase.getDatabase(), mapping each row to and from an AppUseModel. Inserts and updates both
 * build the same six-column ContentValues set, while the two queries read columns by position 1 to
 * 6 and so depend on the table's column order. All methods are static and keep no state. Nothing
 * here chooses between insertAppUse and updateAppUse; a caller can check queryAppUseByPackage
 * first. Query failures are printed and yield whatever rows were read before the error.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class AppUseDao {
    private static final String TAG = AppUseDao.class.getSimpleName();

    /**
     * Overwrites all six stored fields of every row whose launchPackage equals spcPkgName,
     * including launchPackage itself, so the model's package can rename the row; returns the
     * number of rows changed, 0 when no row matches.
     */
    public static int updateAppUse(String spcPkgName,AppUseModel appUseModel){
        ContentValues values = new ContentValues();
        values.put("launchPackage", appUseModel.getLaunchPackage());
        values.put("launchClass", appUseModel.getLaunchClass());
        values.put("lastUseTime", appUseModel.getLastUseTime());
        values.put("installTime", appUseModel.getInstallTime());
        values.put("launchCount", appUseModel.getLaunchCount());
        values.put("foregroundTime", appUseModel.getForegroundTime());
        return AppDatabase.getDatabase().update("apps_use_analysis",values, "launchPackage = ?", new String[]{spcPkgName});
    }

    /**
     * Loads every row of apps_use_analysis into a new list in cursor order; an empty table, a null
     * cursor or an early exception gives an empty or partial list, never null.
     */
    public static ArrayList<AppUseModel> queryAllAppUse(){
        Cursor c = null;
        ArrayList<AppUseModel> appUseAnalyses = new ArrayList<>();
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from apps_use_analysis where 1 = 1 ",null);
            if(c != null){
                while (c.moveToNext()) {
                    // Columns are read by position: index 0 is skipped and 1 to 6 must be
                    // launchPackage, launchClass, lastUseTime, installTime, launchCount and
                    // foregroundTime in that order, so a schema that reorders them mismaps fields
                    // or throws inside the try.
                    String launchPkgName = c.getString(1);
                    String launchClass = c.getString(2);
                    long lastUseTime = c.getLong(3);
                    long installTime = c.getLong(4);
                    long launchCount = c.getLong(5);
                    long foregroundTime = c.getLong(6);

                    AppUseModel appUseModel = new AppUseModel();
                    appUseModel.setLaunchClass(launchClass);
                    appUseModel.setLastUseTime(lastUseTime);
                    appUseModel.setLaunchPackage(launchPkgName);
                    appUseModel.setInstallTime(installTime);
                    appUseModel.setLaunchCount(launchCount);
                    appUseModel.setForegroundTime(foregroundTime);
                    appUseAnalyses.add(appUseModel);
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        } finally {
            if(c != null) {
                // Closing in finally releases the cursor on success, on exception and on an empty
                // result alike.
                c.close();
            }
        }
        return appUseAnalyses;
    }

    /**
     * Same positional mapping as queryAllAppUse but filtered with a bound launchPackage argument;
     * it returns a list because nothing here stops several rows sharing one package, and each
     * match is logged.
     */
    public static ArrayList<AppUseModel> queryAppUseByPackage(String specPkgName){
        Cursor c = null;
        ArrayList<AppUseModel> queryItems = new ArrayList<>();
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from apps_use_analysis where launchPackage = ? ",new String[]{specPkgName});
            if(c != null){
                while (c.moveToNext()) {
                    String launchPkgName = c.getString(1);
                    String launchClass = c.getString(2);

                    long lastUseTime = c.getLong(3);
                    long installTime = c.getLong(4);
                    long launchCount = c.getLong(5);
                    long foregroundTime = c.getLong(6);

                    AppUseModel appUseModel = new AppUseModel();
                    appUseModel.setLaunchClass(launchClass);
                    appUseModel.setLastUseTime(lastUseTime);
                    appUseModel.setLaunchPackage(launchPkgName);
                    appUseModel.setInstallTime(installTime );
                    appUseModel.setLaunchCount(launchCount );
                    appUseModel.setForegroundTime(foregroundTime );
                    queryItems.add(appUseModel);

                    DebugLog.debug(TAG, ":::querySpecPkgNameItems->>>",
                            appUseModel.toString() + "\n"
                    );
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return queryItems;
    }

    /**
     * Adds one row built from the model; the result is false only when insert reports -1, and the
     * new row id is otherwise discarded.
     */
    public static boolean insertAppUse(AppUseModel appUseModel){
        ContentValues values = new ContentValues();
        values.put("launchPackage", appUseModel.getLaunchPackage());
        values.put("launchClass", appUseModel.getLaunchClass());
        values.put("lastUseTime", appUseModel.getLastUseTime());
        values.put("installTime", appUseModel.getInstallTime());
        values.put("launchCount", appUseModel.getLaunchCount());
        values.put("foregroundTime", appUseModel.getForegroundTime());
        long state = AppDatabase.getDatabase().insert("apps_use_analysis", null, values);
        DebugLog.debug(TAG, ":::insertValue->>>", values.toString(), ",state", state);
        return  state != -1L;
    }

}
