package com.lormenia.common.component;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lormenia.player.initialization.ConfigData;

/**
 * Thumbnail URIs and the player launch.
 *
 * The player Activity is started as every launcher in the tree does it: action
 * android.intent.action.MEDIA_VIEW, type vnd.kaf.application.nplayer/app, with the extras that
 * ConfigData.parsingIntent and checkInputParameters read (appid, listType, category, playType,
 * drmType, listId, contentsInfo).
 *
 * contentsInfo[0] of startPlayerWithCategory (category != 0, read by CursorParser):
 *
 *     "_id=<mediaId>;abi=<albumId>;ati=<artistId>;pli=<playlistId>;"
 *
 * The keys are ContentInfo._CBID, _ABI, _ATI and _PLI, each pair ends with ';', and a pair whose
 * value is null is left out (for example "_id=12;" for a video). "_id=" is always first, so
 * ConfigData.checkInputParameters finds the media id. The ids are passed as the caller gives them,
 * so "-1" stays "-1".
 *
 * contentsInfo[0] of startPlayer (category 0, read by ContentInfoParser):
 *
 *     "url=<fileUri>;sbj=<title>;ctp=<mime>;tnp=<artUri>;art=<artist>;pct=<C..A|C..V>;"
 *
 * pct is "C" + "ST" (streaming) or "DN" (downloaded file) + "A" (audio) or "V" (video), the form
 * ConfigData.checkInputParameters builds for kun.
 */
public class PlayerUtil {

	public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	private static final String PLAYER_ACTION = "android.intent.action.MEDIA_VIEW";
	private static final String PLAYER_TYPE = "vnd.kaf.application.nplayer/app";

	public static Uri getAudioThumbUri(Context context, int albumId) {
		return ContentUris.withAppendedId(sArtworkUri, albumId);
	}

	/**
	 * The last segment is the video id, as ImageLoader reads it.
	 */
	public static Uri getVideoThumbUri(Context context, int videoId) {
		return ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoId);
	}

	/**
	 * The last segment is the image id, as ImageLoader reads it.
	 */
	public static Uri getImageThumbUri(Context context, int imageId) {
		return ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
	}

	/**
	 * Plays one file that is already on the device, as a one-entry list.
	 */
	public static void startPlayer(Context context, String fileUri, String title, String mime, String artUri, String artist) {
		startPlayer(context, fileUri, title, mime, artUri, artist, 0, false);
	}

	/**
	 * stMode marks fileUri as a stream URL rather than a file. A stream is sent with appid
	 * "storefront", because the player skips a missing file under "cbox". isDrm goes into the
	 * drmType extra.
	 */
	public static void startPlayer(Context context, String fileUri, String title, String mime, String artUri, String artist, int isDrm, boolean stMode) {
		boolean isVideo = mime != null && mime.toLowerCase().startsWith("video");

		String pct = "C" + (stMode ? "ST" : "DN") + (isVideo ? "V" : "A");
		String contentInfo = "url=" + fileUri + ";"
				+ "sbj=" + title + ";"
				+ "ctp=" + mime + ";"
				+ "tnp=" + artUri + ";"
				+ "art=" + artist + ";"
				+ "pct=" + pct + ";";

		Intent intent = makePlayerIntent(stMode ? "storefront" : "cbox", isVideo ? "NV" : "NA", 0, "");
		intent.putExtra("drmType", isDrm);
		intent.putExtra("contentsInfo", new String[] { contentInfo });
		context.startActivity(intent);
	}

	/**
	 * Plays a media store list from the item mediaId. category is one of the ConfigData audio or
	 * video categories, whose top byte tells audio from video. playType "R" turns shuffle on, "S"
	 * turns it off and "" keeps the setting. mime is not needed: the player reads it from the list.
	 */
	public static void startPlayerWithCategory(Context context, int category, String mime, String mediaId, String albumId, String artistId, String playlistId, String playType) {
		boolean isAudio = (category & ConfigData.MEDIA_MASK) == ConfigData.MEDIA_AUDIO;

		String contentInfo = makePair("_id", mediaId)
				+ makePair("abi", albumId)
				+ makePair("ati", artistId)
				+ makePair("pli", playlistId);

		Intent intent = makePlayerIntent("cbox", isAudio ? "NA" : "NV", category, playType);
		intent.putExtra("listId", playlistId);
		intent.putExtra("contentsInfo", new String[] { contentInfo });
		context.startActivity(intent);
	}

	private static Intent makePlayerIntent(String appId, String listType, int category, String playType) {
		Intent intent = new Intent();
		intent.setAction(PLAYER_ACTION);
		intent.setType(PLAYER_TYPE);
		intent.putExtra("appid", appId);
		intent.putExtra("listType", listType);
		intent.putExtra("category", category);
		intent.putExtra("playType", playType);
		return intent;
	}

	private static String makePair(String key, String value) {
		if (value == null) {
			return "";
		}
		return key + "=" + value + ";";
	}
}
