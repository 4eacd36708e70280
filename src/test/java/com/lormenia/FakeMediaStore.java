/*
 * Stands in for the media store as a content provider over an in-memory SQLite database. target()
 * maps each uri to a view to read, a table to write and the where clause its id implies, and
 * query, insert, update, delete, openFile and getType all share that mapping. Albums, artists and
 * playlist members are SQL views over the audio and playlist tables, so they follow the rows with
 * no separate upkeep. install() must run before the static add*() helpers, which insert through
 * the app's ContentResolver and so reach insert(), where audio rows get their album and artist
 * ids. call() plays the scanner, adding a row for a file or finding the one it has.
 */
package com.lormenia;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media store (authority "media"), which Robolectric lacks: the host's part. Audio,
 * video, images, their thumbnails, album art, playlists and their members in one SQLite database,
 * with albums and artists derived from the audio rows. Tests put their files in with add*().
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * The audio columns that the members view adds to each playlist member, taken from the joined
	 * audio row under the alias a.
	 */
	private static final String AUDIO_COLUMNS = "a._data, a._display_name, a._size, a.mime_type, a.title, a.title_key, a.artist, a.artist_id, a.album, a.album_id, a.duration, a.bookmark, a.date_added, a.date_modified, a.year, a.track, a.is_music";

	/**
	 * Set in onCreate; with a null name the database lives in memory, so each new provider starts
	 * empty.
	 */
	private SQLiteOpenHelper mHelper;

	/** Registers the store for the running test. */
	public static void install() {
		// Binds a new FakeMediaStore to the media authority of the current test's application,
		// which creates its database.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Writes a file of the given bytes and puts it into the store as an audio row; returns its id. */
	public static long addAudio(File file, String title, String artist, String album, long durationMs) throws IOException {
		ContentValues values = fileValues(file, "audio/mpeg");
		values.put("title", title);
		// title_key is just the lower-cased title, so "Blue Sky" gives "blue sky".
		values.put("title_key", title.toLowerCase());
		values.put("artist", artist);
		values.put("album", album);
		values.put("duration", durationMs);
		// No album_id or artist_id is put here, because insert() derives them from the names.
		return store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Writes a file and puts it into the store as a video row; returns its id. */
	public static long addVideo(File file, String title, long durationMs) throws IOException {
		ContentValues values = fileValues(file, "video/mp4");
		values.put("title", title);
		values.put("duration", durationMs);
		values.put("bucket_id", bucketId(file));
		values.put("bucket_display_name", file.getParentFile().getName());
		return store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Writes a file and puts it into the store as an image row; returns its id. */
	public static long addImage(File file, long dateTaken) throws IOException {
		ContentValues values = fileValues(file, "image/jpeg");
		values.put("title", file.getName());
		values.put("datetaken", dateTaken);
		values.put("bucket_id", bucketId(file));
		values.put("bucket_display_name", file.getParentFile().getName());
		return store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The bucket id the media store gives a file's folder. */
	public static String bucketId(File file) {
		// Hashes the lower-cased absolute path of the parent folder with String.hashCode and
		// writes it in decimal, so all files in one folder share a bucket.
		return String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
	}

	private static ContentValues fileValues(File file, String mime) throws IOException {
		file.getParentFile().mkdirs();
		// An existing file is left as it is; a missing one gets 1024 zero bytes, so _size below is
		// its real length.
		if (!file.exists()) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[1024]);
			}
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", file.getName());
		values.put("_size", file.length());
		values.put("mime_type", mime);
		// Dates are seconds since the epoch, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		values.put("date_added", now);
		values.put("date_modified", now);
		return values;
	}

	private static long store(Uri uri, ContentValues values) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Goes through the resolver rather than the database, so insert() fills the group ids and
		// notifies observers; the id is the last path segment of the uri it returns.
		return ContentUris.parseId(resolver.insert(uri, values));
	}

	@Override
	public boolean onCreate() {
		// A null name makes the database in-memory; with the version fixed at 1, onUpgrade has
		// nothing to do.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// is_music defaults to 1, so a row added by the add*() helpers or by call() counts
				// in the albums and artists views, which filter on it.
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, bookmark INTEGER, date_added INTEGER, date_modified INTEGER, year INTEGER, track INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, album TEXT, duration INTEGER, bookmark INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT)");
				db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
				db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
				db.execSQL("CREATE TABLE album_art (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, _data TEXT)");
				db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
				// One row per album_id; album_key is the album name itself, and album_art is the
				// _data of the album_art row with that album_id, or null when there is none.
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album AS album_key, artist, artist_id, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear, (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art FROM audio WHERE is_music = 1 GROUP BY album_id");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key, count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks FROM audio WHERE is_music = 1 GROUP BY artist_id");
				// Member rows keep the map row's _id as _id, so the id in a member uri names the
				// map row, not the audio row.
				db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order, " + AUDIO_COLUMNS + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Where a uri reads from and writes to: view, table, and the where clause that it implies. */
	private static final class Target {
		String view;
		String table;
		String where;
		String[] args = new String[0];
	}

	private static Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		Target t = new Target();
		String kind = path.get(1) + "/" + path.get(2);
		String id = path.size() > 3 ? path.get(3) : null;
		switch (kind) {
		case "audio/media": t.view = t.table = "audio"; break;
		case "audio/albums": t.view = "albums"; t.table = "audio"; break;
		case "audio/artists": t.view = "artists"; t.table = "audio"; break;
		// Album art is keyed by album id, not by row id, and returns early so that the _id clause
		// below is not added.
		case "audio/albumart": t.view = t.table = "album_art"; if (id != null) { t.where = "album_id = ?"; t.args = new String[] { id }; } return t;
		case "audio/playlists":
			// A uri such as external/audio/playlists/7/members/3 gives the members view, the map
			// table, "playlist_id = ? AND _id = ?" and args {"7", "3"}; without the last segment
			// only the playlist clause is kept.
			if (path.size() > 4 && "members".equals(path.get(4))) {
				t.view = "members";
				t.table = "audio_playlists_map";
				t.where = "playlist_id = ?";
				t.args = path.size() > 5 ? new String[] { id, path.get(5) } : new String[] { id };
				if (path.size() > 5) {
					t.where += " AND _id = ?";
				}
				return t;
			}
			t.view = t.table = "audio_playlists";
			break;
		case "video/media": t.view = t.table = "video"; break;
		case "video/thumbnails": t.view = t.table = "videothumbnails"; break;
		case "images/media": t.view = t.table = "images"; break;
		case "images/thumbnails": t.view = t.table = "thumbnails"; break;
		default: throw new IllegalArgumentException("Unknown uri " + uri);
		}
		if (id != null) {
			t.where = "_id = ?";
			t.args = new String[] { id };
		}
		return t;
	}

	/**
	 * Joins the uri's clause and the caller's selection with AND, keeping the selection in
	 * parentheses so that an OR stays inside it: "_id = ?" and "a = 1 OR b = 2" give "_id = ? AND
	 * (a = 1 OR b = 2)". With no uri clause the selection is returned as it is, null included.
	 */
	private static String where(Target t, String selection) {
		if (t.where == null) {
			return selection;
		}
		return selection == null || selection.isEmpty() ? t.where : t.where + " AND (" + selection + ")";
	}

	/**
	 * The uri's args come first, because where() puts the uri's clause first: {"5"} and {"x"} give
	 * {"5", "x"}.
	 */
	private static String[] args(Target t, String[] selectionArgs) {
		if (selectionArgs == null || selectionArgs.length == 0) {
			return t.args;
		}
		String[] all = new String[t.args.length + selectionArgs.length];
		System.arraycopy(t.args, 0, all, 0, t.args.length);
		System.arraycopy(selectionArgs, 0, all, t.args.length, selectionArgs.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		// Reads from the view, so albums, artists and members are answered by their SQL. The
		// notification uri ties the cursor to the notifyChange calls that the writes make.
		Cursor c = mHelper.getReadableDatabase().query(t.view, projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		// Works on a copy, so the ids added below do not change the caller's values.
		ContentValues row = new ContentValues(values);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if ("audio".equals(t.table)) {
			putGroupId(db, row, "album", "album_id");
			putGroupId(db, row, "artist", "artist_id");
		} else if ("audio_playlists_map".equals(t.table)) {
			// The playlist comes from the uri: an insert at external/audio/playlists/7/members
			// sets playlist_id to 7, whatever the values say.
			row.put("playlist_id", t.args[0]);
		}
		long id = db.insert(t.table, null, row);
		// SQLiteDatabase.insert returns -1 on failure; then no uri is returned and nothing is
		// notified.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/** Gives a new audio row the id of its album or artist by name, as the media scanner does. */
	private static void putGroupId(SQLiteDatabase db, ContentValues row, String name, String idColumn) {
		// Keeps an id the caller gave, and assigns none when the row has no name.
		if (row.containsKey(idColumn) || !row.containsKey(name)) {
			return;
		}
		// The first part lists the ids of rows that already have this name, and the second gives
		// the next free id, so moveToFirst takes an existing id when there is one. With album A as
		// 1 and B as 2, a new B gets 2 and a new C gets 3; in an empty table the max is null, so
		// the first id is 1.
		try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + name + " = ? UNION ALL SELECT ifnull(max(" + idColumn + "), 0) + 1 FROM audio",
				new String[] { row.getAsString(name) })) {
			c.moveToFirst();
			row.put(idColumn, c.getLong(0));
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		// Deletes from the table, not the view, under the same combined clause that query uses.
		int count = mHelper.getWritableDatabase().delete(t.table, where(t, selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		// A move is asked for with ?move=true on a uri that names one member. Here the last
		// segment is read as the member's current play_order, and the values carry its new one.
		if ("true".equals(uri.getQueryParameter("move")) && t.args.length == 2) {
			return moveMember(uri, t.args[0], Integer.parseInt(t.args[1]), values.getAsInteger("play_order"));
		}
		int count = mHelper.getWritableDatabase().update(t.table, values, where(t, selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * MediaStore.Audio.Playlists.Members.moveItem: the member at play_order "from" goes to "to"
	 * and the ones between shift by one, as the device's media store of the app's time did it.
	 */
	private int moveMember(Uri uri, String playlist, int from, int to) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String[] args = { playlist, String.valueOf(from), String.valueOf(to) };
		// One transaction, so a failure partway leaves every play_order as it was.
		db.beginTransaction();
		try {
			// Parks the moved member at -1 so the shift cannot collide with it, shifts the members
			// between, then puts it at "to". Moving 1 to 3 in orders 0 to 4: 1 becomes -1, 2 and 3
			// become 1 and 2, and -1 becomes 3.
			db.execSQL("UPDATE audio_playlists_map SET play_order = -1 WHERE playlist_id = ? AND play_order = ?", new String[] { playlist, String.valueOf(from) });
			if (from < to) {
				db.execSQL("UPDATE audio_playlists_map SET play_order = play_order - 1 WHERE playlist_id = ? AND play_order > ? AND play_order <= ?", args);
			} else {
				db.execSQL("UPDATE audio_playlists_map SET play_order = play_order + 1 WHERE playlist_id = ? AND play_order < ? AND play_order >= ?", args);
			}
			db.execSQL("UPDATE audio_playlists_map SET play_order = ? WHERE playlist_id = ? AND play_order = -1", new String[] { String.valueOf(to), playlist });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return 1;
	}

	/** Opens the file of a row (its _data), as the media store does for openInputStream. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Target t = target(uri);
		// Reads the first row that the uri's own clause matches; when there is no row, or its
		// _data is null, the file is reported as not found.
		try (Cursor c = mHelper.getReadableDatabase().query(t.view, new String[] { "_data" }, t.where, t.args, null, null, null)) {
			if (!c.moveToFirst() || c.getString(0) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	/**
	 * The media scanner's part (MediaScannerConnection.scanFile and MediaStore.scanFile call
	 * "scan_file" with the file's path): puts the file in as an audio, video or image row by its
	 * extension, or finds the row it already has, and answers with the row's uri; another file gets
	 * no row and no uri, as a failed scan.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		File file = new File(arg);
		String name = file.getName();
		// The extension is what follows the last dot, lower-cased: "Song.MP3" gives "mp3" here and
		// the title "Song" below.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		Uri table;
		String mime;
		if (ext.equals("mp3")) {
			table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			mime = "audio/mpeg";
		} else if (ext.equals("mp4") || ext.equals("3gp")) {
			table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			mime = "video/mp4";
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			mime = "image/jpeg";
		} else {
			// Any other extension gets an empty bundle, with no EXTRA_STREAM uri.
			return new Bundle();
		}
		Bundle result = new Bundle();
		// A file already in the store, matched by its absolute path, gets its row's uri back and
		// no second row.
		try (Cursor c = query(table, new String[] { "_id" }, "_data = ?", new String[] { file.getAbsolutePath() }, null)) {
			if (c.moveToFirst()) {
				result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, c.getLong(0)));
				return result;
			}
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		values.put("_size", file.length());
		values.put("mime_type", mime);
		values.put("title", name.substring(0, name.length() - ext.length() - 1));
		long now = System.currentTimeMillis() / 1000;
		values.put("date_added", now);
		values.put("date_modified", now);
		// The tables are compared by identity, which holds because table was set from these same
		// constants above.
		if (table == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
			values.put("title_key", values.getAsString("title").toLowerCase());
		} else if (table == MediaStore.Video.Media.EXTERNAL_CONTENT_URI || table == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
			values.put("bucket_id", bucketId(file));
			values.put("bucket_display_name", file.getParentFile().getName());
		}
		// Calls insert() directly rather than through the resolver, so the group ids and the
		// notification still happen; a failed insert puts a null uri.
		result.putParcelable(Intent.EXTRA_STREAM, insert(table, values));
		return result;
	}

	/** A row's MIME type, as the device's media store answers it (ContentResolver.loadThumbnail asks). */
	@Override
	public String getType(Uri uri) {
		Target t = target(uri);
		// A type exists only for a single row of audio, video or images; a uri without an id, or
		// one for another view, gives null.
		if (t.where == null || !List.of("audio", "video", "images").contains(t.view)) {
			return null;
		}
		try (Cursor c = mHelper.getReadableDatabase().query(t.view, new String[] { "mime_type" }, t.where, t.args, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
