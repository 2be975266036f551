/*
 * Persists search history entries in the customSearch table as content text, a navTime long and an
 * integer search type. insertSearchHistory appends rows without checking for duplicates, and
 * isContentAbsent lets a caller test first by exact content match. queryAllSearchHistory reads the
 * full table and deleteAllSearchHistory clears it.
 */
package com.evrarel.dolauncher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrarel.dolauncher.data.AppDatabase;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class SearchHistoryDao {
    protected static final String TAG = SearchHistoryDao.class.getSimpleName();

    /**
     * Reads columns 1 to 3 by position as content, navTime and searchType, skipping column 0; with
     * no ORDER BY the rows come in whatever order SQLite yields.
     */
    public static ArrayList<SearchHistory> queryAllSearchHistory() {
        Cursor c = null;
        ArrayList<SearchHistory> searchHistories = new ArrayList<>();
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from customSearch where 1 = 1 ", null);
            if (c != null) {
                while (c.moveToNext()) {
                    String content = c.getString(1);
                    long time = c.getLong(2);
                    int type = c.getInt(3);
                    DebugLog.debug(TAG, ":::findAllContentItems->>>",
                            "content = ", content,
                            ",time = ", time,
                            ",type =", type);

                    SearchHistory searchHistory = new SearchHistory();
                    searchHistory.setContent(content);
                    // The value read as time goes into setNavTime, matching the navTime key used
                    // when inserting.
                    searchHistory.setNavTime(time);
                    searchHistory.setSearchType(type);
                    searchHistories.add(searchHistory);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return searchHistories;
    }

    /**
     * Returns true unless insert reports -1; the same content can be stored more than once.
     */
    public static boolean insertSearchHistory(SearchHistory searchHistory) {
        ContentValues values = new ContentValues();
        values.put("content", searchHistory.getContent());
        values.put("navTime", searchHistory.getNavTime());
        values.put("searchType", searchHistory.getSearchType());
        long state = AppDatabase.getDatabase().insert("customSearch", null, values);

        DebugLog.debug(TAG, ":::insertValue->>>", "insert value ", values.toString(), "state", state);
        return state != -1L;
    }

    /**
     * True when no row has exactly this content or the cursor is null; false when a row exists or
     * the query throws, so on a database error the content is treated as already present.
     */
    public static boolean isContentAbsent(String content) {
        Cursor c = null;
        try {
            c = AppDatabase.getDatabase().rawQuery("select * from customSearch where content = ? ", new String[]{content});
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
     * Clears the whole history and returns the number of deleted rows.
     */
    public static int deleteAllSearchHistory() {
        return AppDatabase.getDatabase().delete("customSearch", "1=1", null);
    }
}
