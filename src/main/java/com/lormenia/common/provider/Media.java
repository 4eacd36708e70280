package com.lormenia.common.provider;

import android.net.Uri;

/**
 * Files this application has put on the device (cloud and music store downloads), served by
 * MediaProvider.
 *
 * Columns: _id, contents_type, audio_id, _data, _display_name, _size, mime_type, date_modified.
 * contents_type is 1 cloud music, 2 store drm tab, 4 cloud video, 5 other store tabs, 6 cloud image.
 * For types 2 and 5, _data holds the song ID and _display_name the file path.
 */
public final class Media {

	public static final String AUTHORITY = "com.lormenia.common.provider.Media";

	public static final class Audio {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/audio");
	}
}
