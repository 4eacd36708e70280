/*
 * Holds the names and addresses shared by the player's database code: the database file name and
 * version, table names, integer codes for each kind of content address, column names, and SQL
 * ordering clauses. Nested classes group these by data set: per-item playback statistics, the
 * system media catalogue, picture lists with their members, and playlists with their members. Most
 * addresses are built from AUTHORITY plus an audio or video segment, so callers pick the media
 * kind with a boolean. Only Media points at the platform MediaStore instead of this app's
 * authority.
 */
package com.lormenia.player.db;

import android.net.Uri;
import android.provider.MediaStore;

public class OMPStore {
	
	public static final String DATABASE_NAME = "OMPStore.DB";
	public static final int DATABASE_VERSION = 20120102;	
	public static final String AUTHORITY = "com.lormenia.player.MediaStore";
	
	/* playlist database control */
	public static final String TBL_PLAYINFO = "TBL_PLAYINFO";
	public static final String TBL_VIDEO_PLAYLIST = "TBL_VIDEO_PLAYLIST";
	public static final String TBL_VIDEO_PLAYLIST_MEMBERS = "TBL_VIDEO_PLAYLIST_MEMBERS";
	
	/* URI Type */
	public static final int AUDIO_PLAYBACK_INFO = 1;
	public static final int VIDEO_PLAYBACK_INFO = 2;
	
	public static final int AUDIO_PLAYLISTS = 11;	
	public static final int VIDEO_PLAYLISTS = 12;
	
	public static final int AUDIO_PLAYLIST_MEMBERS = 21;
	public static final int VIDEO_PLAYLIST_MEMBERS = 22;	
	public static final int AUDIO_RECENT_PLAYLIST_MEMBERS = 23;
	public static final int AUDIO_PLAYBACK_PLAYLIST_MEMBERS = 24;	
	public static final int VIDEO_RECENT_PLAYLIST_MEMBERS = 25;
	public static final int VIDEO_PLAYBACK_PLAYLIST_MEMBERS = 26;
	
	public static final int IMAGE_LIST = 27;
	public static final int IMAGE_LIST_MEMBERS = 28;
	public static final String TBL_IMAGE_LIST = "TBL_IMAGE_LIST";
	public static final String TBL_IMAGE_LIST_MEMEBERS = "TBL_IMAGE_LIST_MEMBERS";
	
	
	/**
	 * Columns of the per-item playback statistics table. _ID holds the media item's own id, which
	 * the statistics code uses to match rows against MediaStore ids.
	 */
	public static final class PlaybackInfo {
		public static final String _ID = "_id";
		public static final String DATA = "_data";
		public static final String SIZE = "_size";
		public static final String MIME_TYPE = "mime_type";
		public static final String TITLE = "title";
		public static final String TITLE_KEY = "title_key";
		public static final String DURATION = "duration";
		public static final String BOOKMARK = "bookmark";
		public static final String ARTIST_ID = "artist_id";
		public static final String ARTIST = "artist";
		public static final String ALBUM_ID = "album_id";
		public static final String ALBUM = "album";
		public static final String MEDIA_TYPE = "media_type";

		public static final String LATEST_PLAYBACK = "latest_playback";
		public static final String PLAYBACK_COUNT = "playback_count";

		public static Uri getContentUri(boolean isAudio) {
			return Uri.parse("content://" + AUTHORITY + (isAudio ? "/audio" : "/video") + "/playbackinfo");
		}		
	}

	public static final class Media {
		public static Uri getContentUri(boolean isAudio) {
			return isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		
		/**
		 * Orders titles by a rank taken from the first character, then by title ignoring case. The
		 * WHEN branches are tried in order and the first match wins. A first character in
		 * 0x4E00–0x9FBF therefore ranks 3, even though that range lies inside 0x3131–0xD7A3. Other
		 * characters in 0x3131–0xD7A3 rank 1, ASCII letters rank 2 and anything else ranks 4.
		 * Example: titles "Zebra", "9 Lives" and one starting with 0xAC00 come out as the 0xAC00
		 * title, then "Zebra", then "9 Lives".
		 */
		public static final String DEFAULT_SORT_ORDER = "(" 
				+ "case when substr(" + MediaStore.Audio.Media.TITLE + ", 1, 1)"
						+ " between '" + Character.toString((char) 0x4E00) + "'"
						+ " and '" + Character.toString((char) 0x9FBF) + "'"
						+ " then 3"
						
				+ " when substr(" + MediaStore.Audio.Media.TITLE + " ,1, 1)"
						+ " between '" + Character.toString((char) 0x3131) + "'"
						+ " and '" + Character.toString((char) 0xD7A3) + "'"
						+ " then 1"
						
				+ " when substr(" + MediaStore.Audio.Media.TITLE + ", 1, 1)"
						+ " between 'A' and 'Z'"
						+ " then 2"
						
				+ " when substr(" + MediaStore.Audio.Media.TITLE + ", 1, 1)"
						+ " between 'a' and 'z'"
						+ " then 2"
						
				+ " else " + "4"
				+ " end), " + MediaStore.Audio.Media.TITLE + " collate nocase";		
	}
	
	public static final class ImageLists {
		public static final String TITLE = MediaStore.Images.ImageColumns.TITLE;
		public static final String _ID = "_id";
		public static final String SHOW_ORDER = "show_order";

		/**
		 * Picture list address; unlike the playlist addresses it has no audio or video segment.
		 */
		public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/picture/list");
		/**
		 * Ranks a first character in 0x3131–0xD7A3 as 3, 'A'–'Z' as 4, and 'a'–'z' and everything
		 * else as 5. Equal ranks fall back to the title ignoring case, so titles starting with 'a'
		 * and with '9' are ordered by title alone.
		 */
		public static final String DEFAULT_SORT_ORDER = "(" 
			+ "case when substr(" + TITLE + " ,1, 1)"
					+ " between '" + Character.toString((char) 0x3131) + "'"
					+ " and '" + Character.toString((char) 0xD7A3) + "'"
					+ " then 3"
					
			+ " when substr(" + TITLE + ", 1, 1)"
					+ " between 'A' and 'Z'"
					+ " then 4"
					
			+ " when substr(" + TITLE + ", 1, 1)"
					+ " between 'a' and 'z'"
					+ " then 5"
					
			+ " else " + "5"
			+ " end), " + TITLE + " collate nocase";
		
		public static final class Members {
			public static final String _ID = "_id";
			public static final String LIST_ID = "list_id";
			public static final String IMAGE_ID = "image_id";
			public static final String DATA = "_data";
			public static final String TITLE = MediaStore.Images.Media.TITLE;
			
			public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/picture/list/members");
		}
	}
	
	public static final class Playlists {
		public static final String DATA = "_data";
		public static final String NAME = "name";
		public static final String DATE_ADDED = "date_added";
		public static final String DATE_MODIFIED = "date_modified";
		public static final String _ID = "_id";
		public static final String PLAYBACK_PLAYLIST = "playback";
		public static final String RECENT_PLAYLIST = "recent";

		public static Uri getContentUri(boolean isAudio) {
			return Uri.parse("content://" + AUTHORITY + (isAudio ? "/audio" : "/video") + "/playlists");
		}
		
		/**
		 * Uses the same ranks as ImageLists.DEFAULT_SORT_ORDER, applied to NAME instead of TITLE.
		 */
		public static final String DEFAULT_SORT_ORDER = "(" 
			+ "case when substr(" + NAME + " ,1, 1)"
					+ " between '" + Character.toString((char) 0x3131) + "'"
					+ " and '" + Character.toString((char) 0xD7A3) + "'"
					+ " then 3"
					
			+ " when substr(" + NAME + ", 1, 1)"
					+ " between 'A' and 'Z'"
					+ " then 4"
					
			+ " when substr(" + NAME + ", 1, 1)"
					+ " between 'a' and 'z'"
					+ " then 5"
					
			+ " else " + "5"
			+ " end), " + NAME + " collate nocase";
		
		public static final class Members {
			public static String DEFAULT_SORT_ORDER = "play_order";			
			
			public static final String PLAYLIST_ID = "playlist_id";
			public static final String PLAY_ORDER = "play_order";
			public static final String VIDEO_ID = "video_id";
			public static final String AUDIO_ID = "audio_id";
			public static final String _ID = "_id";
			
			public static final String DATE_ADDED = "date_added";
			public static final String DATE_MODIFIED = "date_modified";

			public static final String DATA = "_data";
			public static final String SIZE = "_size";
			public static final String MIME_TYPE = "mime_type";
			public static final String TITLE = "title";
			public static final String DURATION = "duration";
			public static final String BOOKMARK = "bookmark";

			public static Uri getContentUri(boolean isAudio, int playlistID) {
				return Uri.parse("content://" + AUTHORITY + (isAudio ? "/audio" : "/video") + "/playlist/" + playlistID + "/members");
			}

			/**
			 * Builds the same address from text. The string is inserted unchanged, so it must be a
			 * bare id to match what the int form produces.
			 */
			public static Uri getContentUri(boolean isAudio, String playlistID) {
				return Uri.parse("content://" + AUTHORITY + (isAudio ? "/audio" : "/video") + "/playlist/" + playlistID + "/members");
			}
		}
	}

}
