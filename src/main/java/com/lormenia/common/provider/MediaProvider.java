/*
 * Keeps the application's download records in one SQLite table behind a content provider that
 * accepts a single collection URI for query, insert and delete. A shared helper creates the table
 * the first time the database is opened and hands out the database on each call. Insert and delete
 * notify observers of that URI, and the cursors that query returns watch it.
 */
package com.lormenia.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves Media.Audio.CONTENT_URI from one table. query and delete take the caller's selection and
 * arguments as given; insert returns the new row's URI, or null when the insert fails. Updates are
 * not supported, as nothing asks for one.
 */
public class MediaProvider extends ContentProvider {

	private static final String DATABASE_NAME = "media.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_AUDIO = "audio";

	private static final int AUDIO = 1;

	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the exact path audio matches, so a row URI such as audio/5 gets NO_MATCH and every
		// method rejects it with IllegalArgumentException.
		mUriMatcher.addURI(Media.AUTHORITY, "audio", AUDIO);
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_AUDIO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "contents_type INTEGER, audio_id INTEGER, _data TEXT, _display_name TEXT, "
					+ "_size INTEGER, mime_type TEXT, date_modified INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table throws away every stored download record when the version number
			// rises.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO);
			onCreate(db);
		}
	}

	private DBOpenHelper mDBHelper;

	@Override
	public boolean onCreate() {
		// Creating the helper does not open the database; it opens on the first
		// getReadableDatabase or getWritableDatabase call.
		mDBHelper = new DBOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (mUriMatcher.match(uri) != AUDIO) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_AUDIO, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the collection URI, so the notifyChange calls in insert and delete
		// mark it as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mUriMatcher.match(uri) != AUDIO) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_AUDIO, null, values);
		if (rowId < 0) {
			return null;
		}

		// The new row's URI is the collection URI plus its id, for example audio/12 for row 12.
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (mUriMatcher.match(uri) != AUDIO) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = db.delete(TABLE_AUDIO, selection, selectionArgs);
		// A selection that matches nothing sends no change notification.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not supported");
	}
}
