/*
 * Stores the set of hidden apps in the hideApps table, one row per insert holding a package name,
 * a class name and an integer flag. Rows are added one at a time with insertHideApp and removed
 * per package or all at once. isNotHidden answers membership by package name only, ignoring
 * className and flag, and queryAllHideApps rebuilds the whole list as HideAppModel objects,
 * logging each row.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class HideAppDao {
    protected static final String TAG = HideAppDao.class.getSimpleName();

    /**
     * Reads columns 1 to 3 by position as packageName, className and flag, skipping column 0; on
     * an exception the rows read so far are returned.
     */
    public static ArrayList<HideAppModel> queryAllHideApps() {
        Cursor c = null;
        ArrayList<HideAppModel> hideAppModels = new ArrayList<>();
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from hideApps where 1 = 1 ", null);
            if (c != null) {
                while (c.moveToNext()) {
                    String pkgName = c.getString(1);
                    String className = c.getString(2);
                    int flag = c.getInt(3);
                    DebugLog.debug(TAG, ":::findAllHideModels->>>",
                            "packageName = ", pkgName,
                            ",className = ", className,
                            ",flag =", flag);

                    HideAppModel hideAppModel = new HideAppModel();
                    hideAppModel.setClassName(className);
                    hideAppModel.setFlag(flag);
                    hideAppModel.setPackageName(pkgName);
                    hideAppModels.add(hideAppModel);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hideAppModels;
    }

    /**
     * Returns true when the row was inserted; no duplicate check is made here, so isNotHidden can
     * be called first to avoid two rows for one package.
     */
    public static boolean insertHideApp(HideAppModel hideAppModel) {
        ContentValues values = new ContentValues();
        values.put("packageName", hideAppModel.getPackageName());
        values.put("className", hideAppModel.getClassName());
        values.put("flag", hideAppModel.getFlag());
        long state = AppDatabase.getDatabase().insert("hideApps", null, values);

        DebugLog.debug(TAG, ":::insertValue->>>", "insert value ", values.toString(), "state", state);
        return state != -1L;
    }

    /**
     * Outcomes: a null cursor gives true, at least one matching row gives false, and any exception
     * also gives false, so a database error makes the app count as hidden.
     */
    public static boolean isNotHidden(String packageName) {
        Cursor c = null;
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from hideApps where packageName = ? ", new String[]{packageName});
            if (c == null) {
                return true;
            }
            int count = c.getCount();
            if (count > 0) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    /**
     * The where clause 1=1 matches every row, so all hidden apps are removed and the count of
     * removed rows is returned.
     */
    public static int deleteAllHideApps() {
        return AppDatabase.getDatabase().delete("hideApps", "1=1", null);
    }


    /**
     * Removes every row for pkgName at once, so duplicates inserted earlier go together; returns 0
     * when none exist.
     */
    public static int deleteHideApp(String pkgName) {
        return AppDatabase.getDatabase().delete("hideApps", "packageName = ?", new String[]{pkgName});
    }
}
