/*
 * Opens launcher.db lazily through SQLiteOpenHelper on the first call, creating both tables from
 * the LauncherSettings SQL. Each query, insert, update and delete checks the first path segment
 * against the two table names, runs on that table and notifies the uri's observers when rows
 * change. Favorites inserts also raise the runtime's highest item id.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves launcher.db: the favorites and workspaceScreens tables, addressed by the last path
 * segment of the uri. An insert replaces the row that has the same _id. close() lets the file be
 * replaced (restore, guest mode); the next call opens it again.
 */
public class LauncherProvider extends ContentProvider {
    public static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(LauncherSettings.Favorites.CREATE_SQL);
            db.execSQL(LauncherSettings.WorkspaceScreens.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized with close so a reopen cannot race a close; a new helper is built after each
     * close.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new DatabaseHelper(getContext());
        }
        return helper.getWritableDatabase();
    }

    /** Closes the database so that its file may be swapped; the next call reopens it. */
    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!LauncherSettings.Favorites.TABLE_NAME.equals(table)
                && !LauncherSettings.WorkspaceScreens.TABLE_NAME.equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets this cursor's observers hear the notifyChange calls for the same uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row with an existing _id replaces it; on failure (id -1) nothing is notified and null
        // is returned.
        long id = db().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        if (LauncherSettings.Favorites.TABLE_NAME.equals(table(uri))) {
            // Ignored by the runtime until its counter has been read from the table.
            LauncherRuntime.getInstance().updateMaxItemId(id);
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(table(uri), values, selection, selectionArgs);
        // Observers hear only about updates and deletes that changed at least one row.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
