/*
 * Reads and writes rows of the shabi_resources table through a SQLiteDatabase supplied by the
 * caller and maps them to ShabiResourcesModel. Insert and update compile their statements on first
 * use and keep them on the instance, rebinding them on each later call. getResourcesByCreativeCode
 * stamps last_viewed_date on the row it returns, and getAllResources orders by that column, so
 * lookups affect which rows come first.
 */
package melvoza.shabi.sdk.database;

import melvoza.shabi.sdk.model.ShabiResourcesModel;
import melvoza.shabi.sdk.util.DateUtil;
import melvoza.shabi.sdk.util.ResourcesUtil;
import melvoza.shabi.sdk.util.StringUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShabiResourcesDBManager {
	/**
	 * The order matters: getAllResources reads each column by its index 0 to 6.
	 */
	private static final String[] COLUMNS = {
			ShabiResourcesDBHelper.ID,
			ShabiResourcesDBHelper.APP_CODE,
			ShabiResourcesDBHelper.CONTENT_CODE,
			ShabiResourcesDBHelper.CONTENT_LENGTH,
			ShabiResourcesDBHelper.RESOURCE_KEY,
			ShabiResourcesDBHelper.VALUE,
			ShabiResourcesDBHelper.CHECKSUM};
	/**
	 * CHANGES() reports how many rows the most recent INSERT, UPDATE or DELETE on this connection
	 * modified.
	 */
	private static final String QUERY_CHANGES = "SELECT CHANGES()";
	private static final String QUERY_SUM_CONTENT_LENGTH = "select sum(content_length) from shabi_resources";
	private static final String QUERY_INSERT = "INSERT INTO shabi_resources (app_code, content_code, content_length, resource_key, value, checksum, created_date) VALUES (?, ?, ?, ?, ?, ?, ?)";
	private static final String QUERY_UPDATE = "UPDATE shabi_resources SET content_length=?, value=?, checksum=?, updated_date=? WHERE id=?";
	/**
	 * SQLite's substr with start 0 yields one character fewer than the given length, so the last
	 * two characters of resource_key are dropped. For example, 'abc:1' (length 5) gives
	 * substr(...,0,4) = 'abc'.
	 */
	private static final String QUERY_GET_RESOURCE_BY_CREATIVE_CODE =
			"SELECT id, value FROM shabi_resources WHERE substr(resource_key, 0, length(resource_key) - 1) = ?";

	private SQLiteDatabase db;
	private SQLiteStatement mSQLiteStatementInsert;
	private SQLiteStatement mSQLiteStatementUpdate;

	public ShabiResourcesDBManager(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the new row id, or -1 if the insert fails. Every string field is trimmed, so a null
	 * field throws NullPointerException. Only created_date is stamped, so updated_date and
	 * last_viewed_date stay NULL.
	 */
	public long insertResource(final ShabiResourcesModel data) {
		if(mSQLiteStatementInsert == null) {
			mSQLiteStatementInsert = db.compileStatement(QUERY_INSERT);
		} else {
			// Clears the values bound by the previous call before new ones are bound.
			mSQLiteStatementInsert.clearBindings();
		}
		mSQLiteStatementInsert.bindString(1, data.getAppCode().trim());
		mSQLiteStatementInsert.bindString(2, data.getContentCode().trim());
		mSQLiteStatementInsert.bindLong(3, data.getContentLength());
		mSQLiteStatementInsert.bindString(4, data.getResourceKey().trim());
		mSQLiteStatementInsert.bindString(5, data.getValue().trim());
		mSQLiteStatementInsert.bindString(6, data.getChecksum().trim());
		mSQLiteStatementInsert.bindLong(7, DateUtil.getCurrentUnixTime());
		return mSQLiteStatementInsert.executeInsert();
	}

	/**
	 * Matches the row by data.getId() and returns the changed-row count, which is 0 when no row
	 * has that id.
	 */
	public int updateResource(final ShabiResourcesModel data) {
		if(mSQLiteStatementUpdate == null) {
			mSQLiteStatementUpdate = db.compileStatement(QUERY_UPDATE);
		} else {
			mSQLiteStatementUpdate.clearBindings();
		}
		mSQLiteStatementUpdate.bindLong(1, data.getContentLength());
		mSQLiteStatementUpdate.bindString(2, data.getValue().trim());
		mSQLiteStatementUpdate.bindString(3, data.getChecksum().trim());
		mSQLiteStatementUpdate.bindLong(4, DateUtil.getCurrentUnixTime());
		mSQLiteStatementUpdate.bindLong(5, data.getId());
		mSQLiteStatementUpdate.execute();
		return checkForChanges();
	}

	/**
	 * Returns -1 only if the query yields no row.
	 */
	private int checkForChanges() {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(QUERY_CHANGES, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Returns the number of rows deleted, which is 0 for an unknown id.
	 */
	public int deleteResource(long id) {
		return db.delete(ShabiResourcesDBHelper.TABLE_NAME, ShabiResourcesDBHelper.ID+"=?",
		                 new String[] {String.valueOf(id)});
	}

	public Map<String, ShabiResourcesModel> getAllResources() {
		Cursor cursor = null;
		Map<String, ShabiResourcesModel> resultMap = new LinkedHashMap<>();
		try {
			// In SQLite, NULL sorts first in ASC, so never-viewed rows come first, then rows by
			// view time, with creation time and id breaking ties.
			cursor = db.query(ShabiResourcesDBHelper.TABLE_NAME, COLUMNS, null, null, null, null,
			                  ShabiResourcesDBHelper.LAST_VIEWED_DATE + " ASC, " + ShabiResourcesDBHelper.CREATED_DATE + " ASC, " + ShabiResourcesDBHelper.ID + " ASC");
			while (cursor.moveToNext()) {
				final ShabiResourcesModel data = new ShabiResourcesModel();
				data.setId(cursor.getLong(0));
				data.setAppCode(cursor.getString(1));
				data.setContentCode(cursor.getString(2));
				data.setContentLength(cursor.getInt(3));
				data.setResourceKey(cursor.getString(4));
				data.setValue(cursor.getString(5));
				data.setChecksum(cursor.getString(6));
				// Rows with the same app code, content code and resource-key prefix before ':'
				// share a key. A later row replaces the earlier value but keeps the LinkedHashMap
				// position of the first.
				resultMap.put(ResourcesUtil.generateResourceMapKey(data.getAppCode(), data.getContentCode(), StringUtil.substringBefore(data.getResourceKey(), ":")), data);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultMap;
	}

	private void updateLastViewedDate(long id) {
		// Ids below 1 are skipped, because AUTOINCREMENT never assigns them.
		if(id >= 1) {
			final ContentValues values = new ContentValues();
			values.put(ShabiResourcesDBHelper.LAST_VIEWED_DATE, DateUtil.getCurrentUnixTime());
			db.update(ShabiResourcesDBHelper.TABLE_NAME, values, ShabiResourcesDBHelper.ID+"=?",
			          new String[]{String.valueOf(id)});
		}
	}

	public int getSumOfFiles() {
		Cursor cursor = null;
		try {
			// Totals content_length over all rows.
			cursor = db.rawQuery(QUERY_SUM_CONTENT_LENGTH, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	public String getResourcesByCreativeCode(final String creativeCode) {
		Cursor cursor = null;
		try {
			// Without ORDER BY, the row chosen among several matches is whichever SQLite returns
			// first.
			cursor = db.rawQuery(QUERY_GET_RESOURCE_BY_CREATIVE_CODE, new String[]{ creativeCode });
			if (cursor.moveToFirst()) {
				// As a side effect of the lookup, the row is marked as viewed now.
				updateLastViewedDate(cursor.getLong(0));
				return cursor.getString(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty string means no row matched.
		return "";
	}
}
