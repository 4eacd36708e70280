package com.lormenia.common.component;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lormenia.common.Debug;

/**
 * Removes the media store rows of a file the caller has already deleted. A failure is logged and
 * dropped, as the file itself is gone either way.
 */
public class MediaFileUtil {

	private static final String TAG = "MediaFileUtil";

	/**
	 * albumArtUri is the album's art (sArtworkUri/albumId). It is removed only when no other song
	 * of the album is left.
	 */
	public static void deleteAudioFileById(Context context, int audioId, Uri albumArtUri) {
		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?",
					new String[] { String.valueOf(audioId) });

			if (albumArtUri != null) {
				String albumId = albumArtUri.getLastPathSegment();
				Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.ALBUM_ID + "=?",
						new String[] { albumId }, null);
				boolean lastSong = (c == null || c.getCount() == 0);
				if (c != null) c.close();

				if (lastSong) {
					resolver.delete(albumArtUri, null, null);
				}
			}
		} catch (Exception e) {
			Debug.e(false, TAG, "deleteAudioFileById -- " + e.toString());
		}
	}

	/**
	 * thumbUri is Video.Thumbnails/videoId, the form PlayerUtil.getVideoThumbUri gives. Its
	 * thumbnail rows are found by video_id.
	 */
	public static void deleteVideoFileById(Context context, int videoId, Uri thumbUri) {
		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
					new String[] { String.valueOf(videoId) });

			if (thumbUri != null) {
				resolver.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
						new String[] { String.valueOf(ContentUris.parseId(thumbUri)) });
			}
		} catch (Exception e) {
			Debug.e(false, TAG, "deleteVideoFileById -- " + e.toString());
		}
	}

	public static void deleteImageFileById(Context context, int imageId) {
		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
					new String[] { String.valueOf(imageId) });
			resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
					new String[] { String.valueOf(imageId) });
		} catch (Exception e) {
			Debug.e(false, TAG, "deleteImageFileById -- " + e.toString());
		}
	}
}
