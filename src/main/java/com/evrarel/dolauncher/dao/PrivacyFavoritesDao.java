/*
 * Keeps launcher shortcut and widget records in the privacy_favorites table, grouped by the
 * specPackageName column. insertShortAndWidget writes every field of a ShortAndWidgetModel except
 * _id, queryByPackage reads the rows of one package back through readShortAndWidget, and
 * deleteByPackage drops them together. Unlike the other DAOs here, rows are read by column name
 * rather than position, so column order does not matter but the named columns must exist. Query
 * failures are printed and return the items collected up to that point.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class PrivacyFavoritesDao {
    private static final String TAG = PrivacyFavoritesDao.class.getSimpleName();

    /**
     * Maps the cursor's current row to a new ShortAndWidgetModel, appends it to queryItems and
     * also returns it; the cursor must already be positioned on a row.
     */
    @NonNull
    private static ShortAndWidgetModel readShortAndWidget(Cursor c, ArrayList<ShortAndWidgetModel> queryItems) {
        // Column indexes are looked up again for every row; getColumnIndexOrThrow raises
        // IllegalArgumentException for a missing column, which ends the whole query in the
        // caller's catch.
        final int idIndex = c.getColumnIndexOrThrow("_id");
        final int specPackageNameIndex = c.getColumnIndexOrThrow("specPackageName");
        final int titleIndex = c.getColumnIndexOrThrow("title");
        final int intentIndex = c.getColumnIndexOrThrow("intent");
        final int containerIndex = c.getColumnIndexOrThrow("container");
        final int screenIndex = c.getColumnIndexOrThrow("screen");
        final int cellXIndex = c.getColumnIndexOrThrow("cellX");
        final int cellYIndex = c.getColumnIndexOrThrow("cellY");
        final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
        final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
        final int iconIndex = c.getColumnIndexOrThrow("icon");
        final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
        final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
        final int uriIndex = c.getColumnIndexOrThrow("uri");
        final int displayModeIndex = c.getColumnIndexOrThrow("displayMode");
        // profileId alone uses getColumnIndex, which returns -1 instead of throwing when the
        // column is absent.
        final int profileIdIndex = c.getColumnIndex("profileId");
        final int rankIndex = c.getColumnIndexOrThrow("rank");
        final int optionsIndex = c.getColumnIndexOrThrow("options");

        final int restoredIndex = c.getColumnIndexOrThrow("restored");
        final int modifiedIndex = c.getColumnIndexOrThrow("modified");

        final int appWidgetProviderIndex = c.getColumnIndexOrThrow("appWidgetProvider");
        final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
        final int isShortcutIndex = c.getColumnIndexOrThrow("isShortcut");
        final int spanXIndex = c.getColumnIndexOrThrow("spanX");
        final int spanYIndex = c.getColumnIndexOrThrow("spanY");
        ShortAndWidgetModel anAppWidget = new ShortAndWidgetModel();
        anAppWidget.profileId = c.getInt(profileIdIndex);
        anAppWidget.displayMode = c.getInt(displayModeIndex);
        anAppWidget.uri = c.getString(uriIndex);

        // icon is read as a raw byte array, the same blob insertShortAndWidget stores.
        anAppWidget.icon =  c.getBlob(iconIndex);
        anAppWidget.iconPackage = c.getString(iconPackageIndex);
        anAppWidget.iconResource = c.getString(iconResourceIndex);

        anAppWidget.iconType =  c.getInt(iconTypeIndex);

        anAppWidget.itemType = c.getInt(itemTypeIndex);

        anAppWidget.cellY = c.getInt(cellYIndex);
        anAppWidget.cellX = c.getInt(cellXIndex);
        anAppWidget.container = c.getInt(containerIndex );
        anAppWidget.screen = c.getInt(screenIndex);

        anAppWidget.title =  c.getString(titleIndex);
        anAppWidget.intent = c.getString(intentIndex);

        anAppWidget.appWidgetId =  c.getInt(appWidgetIdIndex);
        anAppWidget.isShortcut = c.getInt(isShortcutIndex);

        anAppWidget.spanX = c.getInt(spanXIndex);
        anAppWidget.spanY = c.getInt(spanYIndex);

        // _id comes only from the table; insertShortAndWidget never writes it.
        anAppWidget._id = c.getInt(idIndex);
        anAppWidget.rank = c.getInt(rankIndex);
        anAppWidget.options = c.getInt(optionsIndex);
        anAppWidget.restored = c.getInt(restoredIndex);
        anAppWidget.modified = c.getInt(modifiedIndex);

        anAppWidget.appWidgetProvider = c.getString(appWidgetProviderIndex);
        anAppWidget.specPackageName = c.getString(specPackageNameIndex);

        queryItems.add(anAppWidget);
        return anAppWidget;
    }

    /**
     * Returns every record whose specPackageName equals the argument, in cursor order, with an
     * empty list when nothing matches or the query fails before the first row.
     */
    public static ArrayList<ShortAndWidgetModel> queryByPackage(String specPkgName) {
        Cursor c = null;
        ArrayList<ShortAndWidgetModel> queryItems = new ArrayList<>();
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from privacy_favorites where specPackageName = ? ",
                    new String[]{specPkgName});
            if (c != null) {
                while (c.moveToNext()) {
                    // The helper already adds the model to queryItems, so the returned reference
                    // is used here only for logging.
                    final ShortAndWidgetModel anAppWidget = readShortAndWidget(c, queryItems);
                    DebugLog.debug(TAG, ":::querySpecPkgNameItems->>>",
                            anAppWidget.toString() + "\n"
                    );
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return queryItems;
    }

    /**
     * Builds ContentValues from all model fields except _id, so any _id set on the model is not
     * stored; returns false only when insert reports -1.
     */
    public static boolean insertShortAndWidget(ShortAndWidgetModel shortAndWidgetModel) {
        ContentValues values = new ContentValues();
        values.put("title", shortAndWidgetModel.title);
        values.put("intent", shortAndWidgetModel.intent);
        values.put("container", shortAndWidgetModel.container);
        values.put("itemType", shortAndWidgetModel.itemType);

        values.put("iconType", shortAndWidgetModel.iconType);
        // The icon byte array is stored as it is; a null array becomes SQL NULL.
        values.put("icon", shortAndWidgetModel.icon);
        values.put("uri", shortAndWidgetModel.uri);
        values.put("iconPackage", shortAndWidgetModel.iconPackage);

        values.put("iconResource", shortAndWidgetModel.iconResource);
        values.put("displayMode", shortAndWidgetModel.displayMode);
        values.put("profileId", shortAndWidgetModel.profileId);
        values.put("rank", shortAndWidgetModel.rank);
        values.put("options", shortAndWidgetModel.options);
        values.put("restored", shortAndWidgetModel.restored);
        values.put("modified", shortAndWidgetModel.modified);

        values.put("appWidgetProvider", shortAndWidgetModel.appWidgetProvider);
        values.put("appWidgetId", shortAndWidgetModel.appWidgetId);
        values.put("isShortcut", shortAndWidgetModel.isShortcut);

        values.put("screen", shortAndWidgetModel.screen);
        values.put("cellX", shortAndWidgetModel.cellX);
        values.put("cellY", shortAndWidgetModel.cellY);
        values.put("spanX", shortAndWidgetModel.spanX);
        values.put("spanY", shortAndWidgetModel.spanY);
        // specPackageName is the value that queryByPackage and deleteByPackage later match on.
        values.put("specPackageName", shortAndWidgetModel.specPackageName);
        long state = AppDatabase.getDatabase().insert("privacy_favorites", null, values);
        DebugLog.debug(TAG, ":::insertValue->>>", values.toString(), ",state", state);
        return state != -1L;
    }

    /**
     * Removes all records of one package and returns how many rows were deleted, 0 when there were
     * none.
     */
    public static int  deleteByPackage(String specPkgName) {
        return AppDatabase.getDatabase().delete("privacy_favorites", "specPackageName = ?",
               new String[]{specPkgName});
    }

}
