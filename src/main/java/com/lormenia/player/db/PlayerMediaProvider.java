/*
 * Stores per-item playback statistics, video playlists and picture lists in a private SQLite
 * database, and exposes them as a content provider. Audio playlist requests are passed through to
 * the system MediaStore instead. Each public operation maps its URI to a code, then either
 * forwards the call or picks a table and adds a filter to the caller's selection. The local
 * database is wiped whenever a different SD card identity is detected at startup, or when the
 * schema version rises. Inserts, updates and deletes notify observers of the URI they were called
 * with, and query results are registered against a matching URI.
 */
package com.lormenia.player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lormenia.player.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class PlayerMediaProvider extends ContentProvider {

	/**
	 * Owns the database file and its schema. Its constructor also compares the current SD card CID
	 * with the one saved in shared preferences, so it runs that check once per provider creation.
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Rows are keyed by the pair (_id, media_type), so the same _id can hold one audio row and
		 * one video row. A second insert of an existing pair fails.
		 */
		private final String CREATE_TBL_PLAYINFO = "CREATE TABLE TBL_PLAYINFO (_id INTEGER NOT NULL, media_type INTEGER NOT NULL, playback_count INTEGER DEFAULT '0' NOT NULL, latest_playback LONG DEFAULT '0' NOT NULL, title TEXT DEFAULT '' NOT NULL, mime_type TEXT DEFAULT '' NOT NULL, _data TEXT DEFAULT '' NOT NULL, _size INTEGER DEFAULT '0' NOT NULL, duration INTEGER DEFAULT '0' NOT NULL, artist_id INTEGER DEFAULT '0' NOT NULL, artist TEXT DEFAULT '' NOT NULL, album_id INTEGER DEFAULT '0' NOT NULL, album TEXT DEFAULT '' NOT NULL, bookmark INTEGER DEFAULT '0' NOT NULL, title_key TEXT DEFAULT '' NOT NULL,  PRIMARY KEY (_id, media_type) ); ";

		private final String CREATE_TBL_VIDEO_PLAYLIST = "CREATE TABLE TBL_VIDEO_PLAYLIST (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '' NOT NULL, _data TEXT DEFAULT '' NOT NULL, date_added LONG DEFAULT '0' NOT NULL, date_modified LONG DEFAULT '0' NOT NULL); ";

		/**
		 * Each member row carries its own copy of the file fields (path, title, size, duration and
		 * so on) rather than joining to another table. playlist_id links it to
		 * TBL_VIDEO_PLAYLIST._id.
		 */
		private final String CREATE_TBL_VIDEO_PLAYLIST_MEMBERS = "CREATE TABLE TBL_VIDEO_PLAYLIST_MEMBERS (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER DEFAULT '0' NOT NULL, video_id INTEGER DEFAULT '0' NOT NULL, play_order INTEGER DEFAULT '0' NOT NULL, _data TEXT DEFAULT '' NOT NULL, bookmark INTEGER DEFAULT '0' NOT NULL, duration INTEGER DEFAULT '0' NOT NULL, title TEXT DEFAULT '' NOT NULL, _size INTEGER DEFAULT '0' NOT NULL, mime_type TEXT DEFAULT '' NOT NULL, date_added LONG DEFAULT '0' NOT NULL, date_modified LONG DEFAULT '0' NOT NULL ); ";

		private final String CREATE_TBL_IMAGE_LIST = "CREATE TABLE TBL_IMAGE_LIST (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, title TEXT DEFAULT '' NOT NULL, show_order INTEGER DEFAULT '0' NOT NULL);";

		private final String CREATE_TBL_IMAGE_LIST_MEMBERS = "CREATE TABLE TBL_IMAGE_LIST_MEMBERS (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, list_id INTEGER DEFAULT '0' NOT NULL, image_id INTEGER DEFAULT '0' NOT NULL);";

		/**
		 * If the card CID can be read and differs from the saved one, the new CID is saved and all
		 * tables are dropped and recreated. On first run the saved value is empty, so any readable
		 * CID triggers the reset, which then acts on freshly created empty tables. A null CID
		 * (card missing or unreadable) keeps the existing data. Exceptions are logged and
		 * swallowed, so construction still completes.
		 */
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			Log.d("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper]");
			try {
				
				String cid = getExternalStorageCID();

				SharedPreferences sp = context.getSharedPreferences("PlayerMediaProvider", Context.MODE_PRIVATE);
				String savedCID = sp.getString("CID", "");
				Log.d("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper] cid=" + cid + ", savedCID=" + savedCID);
				// a different SD card was inserted: start with fresh tables
				if ( (savedCID.equalsIgnoreCase(cid) == false) && (cid != null) ) {
					// The new CID is committed before the tables are reset. A failure during the
					// reset therefore does not cause a second wipe on the next start.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("CID", cid);
					edit.commit();

					// Opening the database here runs onCreate or onUpgrade first if needed.
					// initTables then drops and recreates everything, and the database is closed
					// so later calls reopen it.
					SQLiteDatabase db = getWritableDatabase();
					initTables(db);
					db.close();
				}

			} catch (Exception e) {
				Log.w("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper] Exception=" + e.toString());
			}
		}

		/**
		 * All five CREATE statements run in one try block. If one fails, the exception is logged,
		 * the statements after it are skipped, and those tables stay missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper.onCreate] ");
			try {
				db.execSQL(CREATE_TBL_PLAYINFO);
				db.execSQL(CREATE_TBL_VIDEO_PLAYLIST);
				db.execSQL(CREATE_TBL_VIDEO_PLAYLIST_MEMBERS);
				db.execSQL(CREATE_TBL_IMAGE_LIST);
				db.execSQL(CREATE_TBL_IMAGE_LIST_MEMBERS);
			} catch (Exception e) {
				Log.w("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper.onCreate] Exception=" + e.toString());
			}
		}

		/**
		 * There is no migration: any higher version number drops every table and recreates it
		 * empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("NorthwindTunes", "[PlayerMediaProvider.PlayInfoHelper.onUpgrage] upgrading from version " + oldVersion + " to" + newVersion + ", which will destroy all old data");
			initTables(db);
		}

		/**
		 * Drops the tables in a fixed order and rebuilds them through onCreate. IF EXISTS lets
		 * this run on a partly created schema.
		 */
		private void initTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS TBL_PLAYINFO");
			db.execSQL("DROP TABLE IF EXISTS TBL_VIDEO_PLAYLIST");
			db.execSQL("DROP TABLE IF EXISTS TBL_VIDEO_PLAYLIST_MEMBERS");
			db.execSQL("DROP TABLE IF EXISTS TBL_IMAGE_LIST");
			db.execSQL("DROP TABLE IF EXISTS TBL_IMAGE_LIST_MEMBERS");
			onCreate(db);
		}
		
	    /**
	     * Only a read-write mount counts as available. Read-only, unmounted or removed states
	     * return false, and the CID is then not read.
	     */
	    private boolean isExternalStorageAvailable() {
	        String externalStorageState = Environment.getExternalStorageState();
	        if( externalStorageState.equals(Environment.MEDIA_MOUNTED) ) {
	            return true;
	        } else {
	            return false;
	        }
	    }
		
		/**
		 * Returns the first line of the card's cid file under the MMC host's sysfs directory, or
		 * null on any failure.
		 */
		private String getExternalStorageCID() {
			Log.d("NorthwindTunes", "[PlayerMediaProvider.getExternalStorageCID]");
			String sd_cid = null;
			

			if( isExternalStorageAvailable() ) {
				try {
					// find the card directory of the MMC host
					File input = new File("/sys/class/mmc_host/mmc1");
					String cid_directory = null;
					// listFiles returns null if the directory is absent. The loop then throws, and
					// the catch below leaves the result null.
					File[] children = input.listFiles();
					for (int i = 0; i < children.length; i++) {
						if (children[i].toString().contains("mmc1:")) {
							cid_directory = children[i].toString();
							// sid holds the last four characters of the matched child's path and
							// is only logged.
							String sid = ((String) children[i].toString().subSequence(cid_directory.length() - 4, cid_directory.length()));
							Log.d("NorthwindTunes", " SID of MMC = " + sid);
							break;
						}
					}

					// If no child matched, cid_directory stays null and the path becomes
					// "null/cid". Opening it fails, and the catch returns null.
					BufferedReader reader = new BufferedReader(new FileReader(cid_directory + "/cid"));
					try {
						sd_cid = reader.readLine();
					} finally {
						reader.close();
					}
					Log.d("NorthwindTunes", "[PlayerMediaProvider.getExternalStorageCID] CID of the MMC = " + sd_cid);
				} catch (Exception e) {
					Log.e("NorthwindTunes", "[PlayerMediaProvider.getExternalStorageCID] Can not read SD-card cid");
				}
			} else {
				Log.e("NorthwindTunes", "[PlayerMediaProvider.getExternalStorageCID] External Storage Not available!!");
			}
			


			return sd_cid;
		}
	}

	/**
	 * Created once in onCreate and shared by all operations, which each open their database
	 * through it.
	 */
	private DBOpenHelper mDBHelper;
	/**
	 * The codes are fixed: 1 and 2 are audio and video playback info, 11 and 12 are audio and
	 * video playlists, and 21 and 22 are playlist members by numeric id. 23 and 25 are the recent
	 * lists, 24 and 26 the most-played lists, and 27 and 28 the picture lists and their members.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "audio/playbackinfo", 1);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "video/playbackinfo", 2);

		// original Android Playlists(data provider)
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "audio/playlists", 11);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "video/playlists", 12);
		// Recent & Most Played Playlists
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "audio/playlist/recent/members", 23);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "audio/playlist/playback/members", 24);

		mUriMatcher.addURI("com.lormenia.player.MediaStore", "video/playlist/recent/members", 25);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "video/playlist/playback/members", 26);

		// original playlist members uri for android
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "audio/playlist/#/members", 21);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "video/playlist/#/members", 22);

		// ImageList
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "picture/list", 27);
		mUriMatcher.addURI("com.lormenia.player.MediaStore", "picture/list/members", 28);
	}

	public PlayerMediaProvider() {
		super();
	}

	@Override
	public boolean onCreate() {
		Log.d("NorthwindTunes", "[PlayerMediaProvider.onCreate]");
		
		// Raising this version number makes the helper call onUpgrade, which erases all stored
		// data.
		mDBHelper = new DBOpenHelper(this.getContext(), "OMPStore.DB", null, 20120102);

		Log.d("NorthwindTunes", "[PlayerMediaProvider.onCreate] mDBHelper=" + mDBHelper);

		return mDBHelper != null;

	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns null for an unmatched URI or when the database query throws. Forwarded audio
	 * playlist queries return whatever the system resolver returns, with no notification URI set
	 * here.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		String strLimitSize = null;

		Log.d("NorthwindTunes", "[PlayerMediaProvider.query] uri path=" + uri.toString());

		String tableName = "";
		// The caller's selection is wrapped in parentheses before any filter is appended. This
		// keeps an OR inside it from escaping the added condition: "a=1 OR b=2" becomes "(a=1 OR
		// b=2) AND media_type=16777216".
		String userWhere = ((selection == null || selection.length() == 0) ? "" : "(" + selection + ")");
		switch (mUriMatcher.match(uri)) {
			case 2 : // video/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					// The caller's selection is joined to the type filter with AND, so "title=?"
					// becomes "(title=?) AND media_type=33554432". An empty or null selection
					// becomes just the filter.
					userWhere += "media_type=" + 33554432;
				}
				break;
			case 1 : // audio/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 16777216;
				}
				break;
			case 11 : // audio/playlists
				{
					// Only the selection, arguments and sort order pass through to the system
					// audio playlists. Nothing is read from the local database.
					ret = this.getContext().getContentResolver().query(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, userWhere, selectionArgs, sortOrder);
					return ret;
				}
			case 21 : // audio/playlist/#/members
				{
					// For "audio/playlist/7/members" the segments are audio, playlist, 7, members,
					// so get(2) is "7". The matcher's # accepts digits only.
					String playlistID = uri.getPathSegments().get(2);
					if (sortOrder == null)
						sortOrder = android.provider.MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER;
					ret = getContext().getContentResolver().query(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistID)), projection, userWhere, selectionArgs, sortOrder);
					return ret;

				}
			case 12 : // video/playlists
				{
					tableName = "TBL_VIDEO_PLAYLIST";
				}
				break;
			case 22 : // video/playlist/#/members
				{
					// Members are filtered to the playlist id from the path. For
					// "video/playlist/5/members" with selection "title=?", the filter becomes
					// "(title=?) AND playlist_id=5".
					tableName = "TBL_VIDEO_PLAYLIST_MEMBERS";
					String playlistID = uri.getPathSegments().get(2);

					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "playlist_id=" + playlistID;

					if (sortOrder == null)
						sortOrder = OMPStore.Playlists.Members.DEFAULT_SORT_ORDER;
				}
				break;
			case 23 : // audio/playlist/recent/members
				{
					// The recent list ignores any caller sort order: newest latest_playback first,
					// at most 30 rows through the LIMIT argument.
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 16777216;
					sortOrder = "latest_playback DESC ";
					strLimitSize = String.valueOf(30);
				}
				break;
			case 25 : // video/playlist/recent/members
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 33554432;
					sortOrder = "latest_playback DESC ";
					strLimitSize = String.valueOf(30);
				}
				break;
			case 24 : // audio/playlist/playback/members
				{
					// The most-played list ignores any caller sort order: rows are ordered by
					// playback_count, highest first, and capped at 30.
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 16777216;
					sortOrder = "playback_count DESC ";
					strLimitSize = String.valueOf(30);
				}
				break;
			case 26 : // video/playlist/playback/members
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 33554432;
					sortOrder = "playback_count DESC ";
					strLimitSize = String.valueOf(30);
				}
				break;
			case 27 : // picture/list
				{
					// Picture lists and their members get no added filter, so the caller's
					// selection is used as given.
					tableName = "TBL_IMAGE_LIST";
				}
				break;
			case 28 : // picture/list/members
				{
					tableName = "TBL_IMAGE_LIST_MEMBERS";
				}
				break;
			// Unmatched URIs return null without touching the database.
			default :
				return ret;
		}

		try {
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			// strLimitSize is null except for the four recent and most-played cases, where it
			// becomes the query's LIMIT clause.
			ret = db.query(tableName, projection, userWhere, selectionArgs, null, null, sortOrder, strLimitSize);
			if (ret != null) {
				// Insert, update and delete notify the URI they were called with, so the recent and
				// most-played lists (the queries with a row limit) watch the playbackinfo URI of
				// their media type, where their rows are written; other queries watch their own URI.
				Uri notifyUri = (strLimitSize == null) ? uri : Uri.parse("content://com.lormenia.player.MediaStore/" + uri.getPathSegments().get(0) + "/playbackinfo");
				ret.setNotificationUri(getContext().getContentResolver(), notifyUri);
			}
		} catch (Exception e) {
			Log.w("NorthwindTunes", "[PlayerMediaProvider.query] Exception=" + e.toString());
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri ret = null;
		String tableName = "";

		Log.d("NorthwindTunes", "[PlayerMediaProvider.insert]");
		int match = mUriMatcher.match(uri);
		switch (match) {
			case 2 : // video/playbackinfo
				tableName = "TBL_PLAYINFO";
				// media_type is always set from the URI, overwriting any value the caller
				// supplied. A playback row therefore always matches the filter its query uses.
				initialValues.put("media_type", 33554432);
				break;
			case 1 : // audio/playbackinfo
				tableName = "TBL_PLAYINFO";
				initialValues.put("media_type", 16777216);
				break;
			case 11 : // audio/playlists
				// Inserts are forwarded to the system audio playlists, and the system's returned
				// URI is handed back unchanged.
				ret = getContext().getContentResolver().insert(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, initialValues);
				return ret;
			case 21 : // audio/playlist/#/members
				String playlistID = uri.getPathSegments().get(2);
				ret = getContext().getContentResolver().insert(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistID)), initialValues);
				return ret;
			case 12 : // video/playlists
				tableName = "TBL_VIDEO_PLAYLIST";
				break;
			case 22 : // video/playlist/#/members
				{
					tableName = "TBL_VIDEO_PLAYLIST_MEMBERS";
					String playlistID1 = uri.getPathSegments().get(2);
					// The playlist id from the path overrides any playlist_id in the values. It is
					// stored as the path text in an INTEGER column.
					initialValues.put("playlist_id", playlistID1);
				}
				break;
			case 27 : // picture/list
				{
					tableName = "TBL_IMAGE_LIST";
				}
				break;
			case 28 : // picture/list/members
				{
					tableName = "TBL_IMAGE_LIST_MEMBERS";
				}
				break;
			default :
				return ret;
		}

		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing. A
			// duplicate (_id, media_type) in TBL_PLAYINFO therefore yields null and sends no
			// notification.
			long rowID = db.insert(tableName, null, initialValues);
			if (rowID >= 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				ret = ContentUris.withAppendedId(uri, rowID);
			}
		} catch (Exception e) {
			Log.w("NorthwindTunes", "[PlayerMediaProvider.insert] Exception=" + e.toString());
		}
		return ret;

	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int ret = -1;
		long rowID = -1;

		String tableName = "";

		int match = mUriMatcher.match(uri);
		switch (match) {
			case 21 : // audio/playlist/#/members
				String playlistID = uri.getPathSegments().get(2);
				// Audio member bulk inserts go to the system resolver, and its count is returned
				// directly.
				ret = getContext().getContentResolver().bulkInsert(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistID)), values);
				return ret;
			case 22 : // video/playlist/#/members
				{
					tableName = "TBL_VIDEO_PLAYLIST_MEMBERS";
					String playlistID1 = uri.getPathSegments().get(2);
					// Every row gets the path's playlist id written into it before any insert
					// runs.
					for (ContentValues cv : values)
						cv.put("playlist_id", playlistID1);
				}
				break;
			case 28 : // picture/list/members
				{
					tableName = "TBL_IMAGE_LIST_MEMBERS";
					String playlistID2 = uri.getPathSegments().get(2);
				}
				break;
			default :
				return ret;
		}
		Log.d("NorthwindTunes", "[PlayerMediaProvider.bulkInsert] values length=" + values.length);

		ret = 0;
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// All rows share one transaction, so they are written together rather than committed
			// one by one.
			db.beginTransaction();
			int nInx = 0;
			for (nInx = 0; nInx < values.length; nInx++) {
				rowID = -1;
				try {
					// A failing row is logged and skipped, and the rest still go in. Five rows
					// with one duplicate return 4.
					rowID = db.insert(tableName, null, values[nInx]);
				} catch (Exception ex1) {
					Log.w("NorthwindTunes", "[PlayerMediaProvider.bulkInsert] 1 row insert : Exception=" + ex1.toString());
				}

				if (rowID >= 0)
					ret++;
			}
			// The transaction is marked successful even when some rows failed, so every row that
			// did insert is committed.
			db.setTransactionSuccessful();

			if (ret > 0)
				getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			Log.w("NorthwindTunes", "[PlayerMediaProvider.bulkInsert] Exception=" + e.toString());
		} finally {
			if (db != null) {
				// endTransaction always runs once the database is open. It commits if
				// setTransactionSuccessful was reached and rolls back otherwise.
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int ret = -1;
		String tableName = "";
		String userWhere = ((selection == null || selection.length() == 0) ? "" : "(" + selection + ")");
		switch (mUriMatcher.match(uri)) {
			case 2 : // video/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 33554432;
				}
				break;
			case 1 : // audio/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 16777216;
				}
				break;
			case 11 : // audio/playlists
				{
					// The parenthesized selection is passed to the system audio playlists, and
					// their count is returned.
					ret = getContext().getContentResolver().update(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, userWhere, selectionArgs);
					return ret;
				}
			case 21 : // audio/playlist/#/members
				{
					String playlistID = uri.getPathSegments().get(2);
					ret = getContext().getContentResolver().update(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistID)), values, userWhere, selectionArgs);
					return ret;
				}
			case 12 : // video/playlists
				{
					tableName = "TBL_VIDEO_PLAYLIST";
				}
				break;
			case 22 : // video/playlist/#/members
				{
					tableName = "TBL_VIDEO_PLAYLIST_MEMBERS";
					String playlistID = uri.getPathSegments().get(2);

					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					// Limits the update to members of the playlist named in the path, on top of
					// the caller's selection.
					userWhere += "playlist_id=" + playlistID;
				}
				break;
			case 27 : // picture/list
				{
					tableName = "TBL_IMAGE_LIST";
				}
				break;
			case 28 : // picture/list/members
				{
					tableName = "TBL_IMAGE_LIST_MEMBERS";
				}
				break;
			default :
				return ret;
		}

		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// For playback info, the media_type filter keeps an audio update from touching video
			// rows that share an _id.
			ret = db.update(tableName, values, userWhere, selectionArgs);
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (Exception e) {
			Log.w("NorthwindTunes", "[PlayerMediaProvider.update] Exception=" + e.toString());
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret = -1;
		String tableName = "";
		String userWhere = ((selection == null || selection.length() == 0) ? "" : "(" + selection + ")");

		Log.d("NorthwindTunes", "[PlayerMediaProvider.delete] selection=" + userWhere);

		switch (mUriMatcher.match(uri)) {
			case 2 : // video/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 33554432;
				}
				break;
			case 1 : // audio/playbackinfo
				{
					tableName = "TBL_PLAYINFO";

					// add the MEDIA bit
					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					userWhere += "media_type=" + 16777216;
				}
				break;
			case 11 : // audio/playlists
				{
					Log.d("NorthwindTunes", "[PlayerMediaProvider.delete] delete playlist, selection=" + userWhere);
					// The caller's selection is passed, wrapped in parentheses, to the system
					// audio playlists.
					ret = getContext().getContentResolver().delete(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, userWhere, selectionArgs);
					return ret;
				}
			case 21 : // audio/playlist/#/members
				{
					String playlistID = uri.getPathSegments().get(2);
					Log.d("NorthwindTunes",
							"[PlayerMediaProvider.delete] delete playlist member, playlistID=" + playlistID + ", selection=" + userWhere);
					ret = getContext().getContentResolver().delete(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistID)), userWhere, selectionArgs);
					return ret;
				}
			case 12 : // video/playlists
				{
					tableName = "TBL_VIDEO_PLAYLIST";
				}
				break;
			case 22 : // video/playlist/#/members
				{
					tableName = "TBL_VIDEO_PLAYLIST_MEMBERS";
					String playlistID1 = uri.getPathSegments().get(2);

					if ((userWhere != null) && (userWhere.length() > 0))
						userWhere += " AND ";
					// Removes only members of the playlist in the path. Rows in TBL_VIDEO_PLAYLIST
					// are left in place.
					userWhere += "playlist_id=" + playlistID1;
				}
				break;
			case 27 : // picture/list
				{
					tableName = "TBL_IMAGE_LIST";
				}
				break;
			case 28 : // picture/list/members
				{
					tableName = "TBL_IMAGE_LIST_MEMBERS";
				}
				break;
			default :
				return ret;
		}

		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Playback-info deletes are limited to one media type. For example, deleting with an
			// empty selection on audio/playbackinfo removes only rows where media_type=16777216.
			ret = db.delete(tableName, userWhere, selectionArgs);
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (Exception e) {
			Log.w("NorthwindTunes", "[PlayerMediaProvider.delete] Exception=" + e.toString());
		}
		return ret;
	}

}
