/*
 * Reads and writes guest rows in the shareApps table through static methods that all go to
 * AppDatabase.getDatabase(). Update, insert and delete hand back what the database returns and let
 * exceptions propagate. The read methods catch any exception, print it, and fall back to an empty
 * list, false or null. Rows are mapped by column position, indexes 1 to 5 as userId, accountName,
 * nickName, shareAppStr and editMode, so those positions must stay in step with the table layout
 * and with the column names the write methods use.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrarel.dolauncher.common.comparator.GuestIndexComparator;
import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Database access for guests, stored in the shareApps table.
 * 好友数据的数据库操作类, 数据表--shareApps.
 */
public class GuestDao{
    protected final static String tag = GuestDao.class.getSimpleName();

    /**
     * The row is matched by oUserID, not by model.getUserId(), so this can change a guest's userId
     * in place. All five columns are overwritten from the model. It returns the number of rows
     * updated, which is 0 when no row has oUserID.
     */
    public static int updateGuest(String oUserID, GuestModel model){
        ContentValues values = new ContentValues();
        values.put("userId", model.getUserId());
        values.put("accountName", model.getAccountName());
        values.put("nickName", model.getNickName());
        values.put("shareAppStr", model.getShareAppStr());
        values.put("editMode", model.getEditMode());
        return AppDatabase.getDatabase().update("shareApps",
                values, "userId = ?", new String[]{oUserID});
    }

    /**
     * Find all guests's data, sorted when there is more than one. @return
     * 查找所有好友GuestModel. 返回所有好友GuestModel列表。
     */
    public static ArrayList<GuestModel> queryAllGuests() {
        ArrayList<GuestModel> guestModels = new ArrayList<GuestModel>();
        Cursor cursor = null;
        try {
            // The where 1 = 1 clause selects every row; rows arrive in database order and only the
            // sort below sets a defined order.
            cursor = AppDatabase.getDatabase().rawQuery("select * from shareApps where 1 = 1 ", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is not read; getString and getInt take positions, not names, so
                    // positions 1 to 5 must match the table's column order.
                    String userID = cursor.getString(1);
                    String accountName = cursor.getString(2);
                    String nickName = cursor.getString(3);
                    String shareAppStr = cursor.getString(4);
                    int editMode = cursor.getInt(5);
                    DebugLog.debug(tag, ":::findAllGuestModels->>>", "userID = ", userID, ",accountName = ", accountName, ",nickName =", nickName, ",shareAppStr =", shareAppStr, ",editMode =", editMode);
                    GuestModel model = new GuestModel(userID, accountName, nickName, shareAppStr, editMode);
                    guestModels.add(model);
                }
                // Sorting is skipped for zero or one guest. With two or more, GuestIndexComparator
                // decides which guest is first, and filterVisibleApps in AppListHelper takes
                // element 0 as the default guest.
                if (!LauncherUtils.isEmpty(guestModels) && guestModels.size() > 1) {
                    Collections.sort(guestModels, new GuestIndexComparator());
                }
            }
        } catch (Exception e) {
            // If a row fails mid-loop, the guests built so far are still returned, unsorted,
            // because the sort is never reached.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return guestModels;
    }

    /**
     * Insert guest's data in the database. @return boolean.true-->success；false-->failed。
     * 插入好友数据 ,返回:boolean.true-->success；false-->failed。
     */
    public static boolean insertGuest(GuestModel model) {
        ContentValues values = new ContentValues();
        values.put("userId", model.getUserId());
        values.put("accountName", model.getAccountName());
        values.put("nickName", model.getNickName());
        values.put("shareAppStr", model.getShareAppStr());
        values.put("editMode", model.getEditMode());
        long state = AppDatabase.getDatabase().insert("shareApps", null, values);
        DebugLog.debug(tag, ":::insertValue->>>", "insert value ", values.toString(), "state", state);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so any other value counts
        // as success.
        return state != -1;
    }

    /**
     * Query guest data by userId. @return boolean. Whether a guest with this userId exists.
     * 根据userId查找好友数据. 返回:是否存在该好友。
     */
    public static boolean hasGuest(String mUserID) {
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getDatabase().rawQuery("select * from shareApps where userId = ? ", new String[]{mUserID});
            // Only the first row is checked, so one match or several both give true; a failed
            // query gives false, the same as no match.
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return true
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Query guest data by nickName. @return boolean. Whether a guest with this nickName exists.
     * 根据好友昵称查询好友数据. 返回:是否存在该昵称。
     */
    public static boolean hasNickName(String nickName) {
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getDatabase().rawQuery("select * from shareApps where nickName = ? ", new String[]{nickName});
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Query guest's data by user ID. @return GuestModel.The guest's data, or null.
     * 根据userID查询好友数据. 返回:GuestModel,好友相关数据。
     */
    public static GuestModel queryGuestByUserId(String userID){
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getDatabase().rawQuery("select * from shareApps where userId = ? ", new String[]{userID});
            // When several rows share this userId, only the first one returned is turned into a
            // model. A null result means either no match or a failed query.
            if (cursor != null && cursor.moveToNext()) {
                String mUserID = cursor.getString(1);
                String accountName = cursor.getString(2);
                String nickName = cursor.getString(3);
                String shareAppStr = cursor.getString(4);
                int editMode = cursor.getInt(5);
                DebugLog.debug(tag, ":::findGuestDataByUserID->>>", "userID = ", mUserID, ",accountName = ", accountName, ",nickName =", nickName
                        , ",shareAppStr =", shareAppStr, ",editMode =", editMode);
                GuestModel guestModel = new GuestModel(mUserID, accountName, nickName, shareAppStr, editMode);
                return guestModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Delete the specified guest. @return int. The number of deleted rows.
     * 删除指定好友. 返回:int,删除的行数.
     */
    public static int deleteGuest(String userID) {
        // Returns the number of rows removed, which is 0 when no row has this userId.
        return AppDatabase.getDatabase().delete("shareApps", "userId = ?", new String[]{userID});
    }
}
