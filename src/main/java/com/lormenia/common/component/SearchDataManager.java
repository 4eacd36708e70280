package com.lormenia.common.component;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Search history, one row per query in columns _id and item. The newest query comes first, and a
 * query searched again moves to the top instead of being stored twice.
 *
 * The cursors returned are copies, so they stay usable after close().
 */
public class SearchDataManager {

	private static final String DATABASE_NAME = "search_history.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_HISTORY = "history";
	private static final String KEY_ID = "_id";
	private static final String KEY_ITEM = "item";

	private static final String[] COLUMNS = new String[] { KEY_ID, KEY_ITEM };
	private static final String ORDER = KEY_ID + " DESC";

	private final Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private int mOpenCount;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_ITEM + " TEXT NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
			onCreate(db);
		}
	}

	public SearchDataManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns this, or null when the database cannot be opened. The search screens share one
	 * manager between the UI thread and their history lookup task, so each open() is paired with
	 * its own close(), and the database stays open until the last of them has closed.
	 */
	public synchronized SearchDataManager open() {
		try {
			if (mDbHelper == null) {
				mDbHelper = new DatabaseHelper(mContext);
			}
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException e) {
			return null;
		}
		mOpenCount++;
		return this;
	}

	public synchronized void close() {
		if (mOpenCount > 0 && --mOpenCount == 0) {
			mDbHelper.close();
			mDb = null;
		}
	}

	public synchronized void insertHistory(String item) {
		mDb.delete(TABLE_HISTORY, KEY_ITEM + "=?", new String[] { item });

		ContentValues values = new ContentValues();
		values.put(KEY_ITEM, item);
		mDb.insert(TABLE_HISTORY, null, values);
	}

	/**
	 * Queries that contain text anywhere. '%' and '_' in text are not escaped.
	 */
	public synchronized Cursor findHistory(String text) {
		Cursor c = mDb.query(TABLE_HISTORY, COLUMNS, KEY_ITEM + " LIKE ?", new String[] { "%" + text + "%" },
				null, null, ORDER);
		return copy(c);
	}

	public synchronized Cursor fetchAllHistories() {
		Cursor c = mDb.query(TABLE_HISTORY, COLUMNS, null, null, null, null, ORDER);
		return copy(c);
	}

	/**
	 * Reads the rows into memory and closes the database cursor.
	 */
	private Cursor copy(Cursor c) {
		MatrixCursor result = new MatrixCursor(COLUMNS);
		while (c.moveToNext()) {
			result.addRow(new Object[] { c.getLong(0), c.getString(1) });
		}
		c.close();
		return result;
	}
}
