/*
 * Defines the schema of the single table that caches resource rows and opens the database file at
 * version 1 through SQLiteOpenHelper. The table and column names are public so
 * ShabiResourcesDBManager can build queries and updates from them.
 */
package melvoza.shabi.sdk.database;

import melvoza.shabi.sdk.util.LogUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShabiResourcesDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "ShabiResourcesDBHelper";

	private static final String DATABASE_NAME = "shabi_sdk.db";

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
	 * onCreate or onUpgrade runs.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "shabi_resources";
	public static final String ID = "id";
	public static final String APP_CODE = "app_code";
	public static final String CONTENT_CODE = "content_code";
	public static final String CONTENT_LENGTH = "content_length";
	public static final String RESOURCE_KEY = "resource_key";
	public static final String VALUE = "value";
	public static final String CHECKSUM = "checksum";
	public static final String CREATED_DATE = "created_date";
	public static final String UPDATED_DATE = "updated_date";
	public static final String LAST_VIEWED_DATE = "last_viewed_date";

	/**
	 * The id is assigned by SQLite and starts at 1. The text columns reject NULL, while the length
	 * and the three date columns may stay NULL. ShabiResourcesDBManager writes the dates as Unix
	 * times.
	 */
	private static final String TABLE_CREATE = "create table " + TABLE_NAME + "(" +
	                                 		ID + " integer primary key autoincrement, " +
	                                 		APP_CODE + " text not null, " +
	                                 		CONTENT_CODE + " text not null, " +
	                                 		CONTENT_LENGTH + " integer, " +
	                                 		RESOURCE_KEY + " text not null, " +
	                                 		VALUE + " text not null, " +
	                                 		CHECKSUM + " text not null, " +
	                                 		CREATED_DATE + " integer, " +
	                                 		UPDATED_DATE + " integer, "+
	                                 		LAST_VIEWED_DATE + " integer"+
	                                 ");";

	public ShabiResourcesDBHelper(Context context) {
		// The application context is used, so the helper holds no reference to a shorter-lived
		// Context such as an Activity.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no schema yet, so edits to TABLE_CREATE do not
		// reach databases that already exist.
		LogUtil.debug(TAG, "onCreate() was called. " + TABLE_CREATE);
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
