/*
 * Keeps usage records of apps in the apps_non_active table, converting between rows and
 * AppUseModel objects. The read methods catch exceptions, print them, and fall back to an empty
 * list or false. Insert and delete let exceptions propagate and return the database's own result.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class InactiveAppDao{
    private final static String tag = InactiveAppDao.class.getSimpleName();

    public static ArrayList<AppUseModel> queryAllInactiveApps() {
        Cursor cursor = null;
        ArrayList<AppUseModel> useModels = new ArrayList<AppUseModel>();
        try{
            // Every row is read, and the list keeps the database's order because nothing sorts it.
            cursor = AppDatabase.getDatabase().rawQuery("select * from apps_non_active where 1 = 1 " , null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    // Columns are read by position 1 to 6 and column 0 is skipped. This order must
                    // track the names insertInactiveApp writes: launchPackage, launchClass,
                    // lastUseTime, installTime, launchCount, foregroundTime.
                    String launchPackage = cursor.getString(1);
                    String launchClass = cursor.getString(2);
                    long lastUseTime = cursor.getLong(3);
                    long installTime = cursor.getLong(4);
                    long launchCount = cursor.getLong(5);
                    long foregroundTime = cursor.getLong(6);
                    AppUseModel useModel = new AppUseModel();
                    useModel.setLaunchClass(launchClass);
                    useModel.setLastUseTime(lastUseTime);
                    useModel.setLaunchPackage(launchPackage);
                    useModel.setInstallTime(installTime);
                    useModel.setLaunchCount(launchCount);
                    useModel.setForegroundTime(foregroundTime);
                    useModels.add(useModel);
                }
            }
        } catch(Exception e){
            // A failure while reading still returns the models built up to that point, never null.
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return useModels;
    }

    public static boolean insertInactiveApp(AppUseModel model){
        ContentValues values = new ContentValues();
        values.put("launchPackage", model.getLaunchPackage());
        values.put("launchClass", model.getLaunchClass());
        values.put("lastUseTime", model.getLastUseTime());
        values.put("installTime", model.getInstallTime());
        values.put("launchCount", model.getLaunchCount());
        values.put("foregroundTime", model.getForegroundTime());
        // insert returns -1 on error. Nothing here stops a second row for the same package;
        // lacksInactivePackage returns true only while none exists.
        long state = AppDatabase.getDatabase().insert("apps_non_active", null, values);
        DebugLog.debug(tag, ":::insertValue->>>", values.toString(), ",state", state);
        return state != -1;
    }

    /**
     * Returns true when the specified package has no row in apps_non_active, false when it has one
     * or the query fails.
     * 指定包名在apps_non_active表中没有记录时返回true, 有记录或查询出错时返回false.
     */
    public static boolean lacksInactivePackage(String packageName){
        Cursor cursor = null;
        try{
            cursor = AppDatabase.getDatabase().rawQuery("select * from apps_non_active where launchPackage = ? ", new String[]{packageName});
            if (cursor != null) {
                // getCount counts all rows for the package, so one row or several both give false.
                if (cursor.getCount() > 0) {
                    DebugLog.info(tag, ":::hasEmptySpecPkgValue false = ", packageName);
                    return false;
                }
            }
            DebugLog.info(tag, ":::hasEmptySpecPkgValue  true= ", packageName);
        } catch (Exception e){
            e.printStackTrace();
            // A failed query answers false, the same as an existing row, so callers cannot tell
            // the two cases apart.
            return false;
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /** Deletes the rows of the specified package from apps_non_active. @return int. The number of deleted rows.
     * 从apps_non_active表删除指定包名的记录. 返回:删除的行数. */
    public static int deleteInactiveApp(String packageName){
        // Removes every row with this package and returns how many were removed; the result is 0
        // when there are none.
        return AppDatabase.getDatabase().delete("apps_non_active", "launchPackage = ?", new String[]{packageName});
    }
}
