/*
 * Keeps one process-wide handle on the launcher's SQLite database. getInstance creates the
 * singleton on first use and opens a writable database through the nested helper. The helper
 * builds every table from LauncherUtils.createTableSqls on a fresh install and replays
 * LauncherUtils.upgradeTableSqls on upgrade. getDatabase reads the static instance, so it needs an
 * earlier getInstance call. close drops the helper so that a later getInstance reopens the
 * database.
 */
package com.evrarel.dolauncher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrarel.frame.util.DebugLog;

public class AppDatabase {
	
	private Context context;
	
	private SQLiteDatabase database;
	
	private DbOpenHelper helper;
	
	private static AppDatabase instance = null;
	
	public class DbOpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "examplesoft_launcher.db";  

	    private static final int DATABASE_VERSION = 2;

		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DebugLog.info("Create:", LauncherUtils.createTableSqls);
			for (String sql : LauncherUtils.createTableSqls) {  
				db.execSQL(sql);  
	        } 
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Going from version 1 to 2 runs one pass with version 1, which executes
    		// upgradeTableSqls[0].
    		for (int version = oldVersion; version < newVersion; ++version) {  
    			for (String sql : LauncherUtils.upgradeTableSqls[version-1]) {  
    				db.execSQL(sql);  
                }  
    		} 			
		}
    }
	
	
	public AppDatabase(Context context) {
		this.context = context;
	}
	
	private void ensureOpen() {
    	if (helper == null) {
    		helper = new DbOpenHelper(context);
    		database = helper.getWritableDatabase();
    	}
    }
	
	public static AppDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabase(context);
		}
		// This runs even for an existing instance, so a database shut by close is reopened here.
		instance.ensureOpen();
		return instance;
	}
	
	public static SQLiteDatabase getDatabase() {
		return instance.database;
	}
	
	public void close() {
		if (helper != null) {
			database.close();
			helper.close();
			helper = null;
		}
	}

}
