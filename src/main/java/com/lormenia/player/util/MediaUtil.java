/*
 * Reads and writes the saved playback position (the MediaStore bookmark column) of one media item,
 * and builds the cursor of items to play for a packed category code. The category int is split by
 * masks: the top byte picks audio or video, bits 8–15 pick a playlist kind (0x100, 0x200 or
 * 0x400), and the low byte picks an album, artist or album-plus-artist filter or a date or title
 * sort. makeCursor sends playlist kinds to I.M and everything else to a ContentResolver query
 * built by the private helpers, then moves the cursor to the requested item. The bookmark methods
 * take the current category from I.R's config.
 */
package com.lormenia.player.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;

public class MediaUtil {

    /**
     * Newest modification time first; chosen by getSortOrder when the category's low byte is 8.
     */
    private static final String DATE_SORT_ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    // Hangul first, then Latin letters, then CJK ideographs, then everything else
    private static final String TITLE_SORT_ORDER =
            "(case when substr(title, 1, 1) between '" + String.valueOf('\u4e00') + "' and '" + String.valueOf('\u9fbf') + "' then 3" +
                    " when substr(title ,1, 1) between '" + String.valueOf('\u3131') + "' and '" + String.valueOf('\ud7a3') + "' then 1" +
                    " when substr(title, 1, 1) between 'A' and 'Z' then 2" +
                    " when substr(title, 1, 1) between 'a' and 'z' then 2" +
                    " else 4 end), title collate nocase";
    /**
     * _ID must stay at index 0, because getProjection replaces element 0 with an aliased id column
     * for custom playlists.
     */
    private static final String[] AUDIO_PROJECTION =
            new String[]{
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.MIME_TYPE,
                    MediaStore.Audio.AudioColumns.ARTIST_ID,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.BOOKMARK,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.TITLE_KEY
            };
    /**
     * As in the audio list, index 0 is the id slot that getProjection overwrites.
     */
    private static final String[] VIDEO_PROJECTION =
            new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.BOOKMARK,
                    MediaStore.Video.VideoColumns.SIZE
            };
    private int mSelectedTitle = 0;

    /**
     * Returns the stored bookmark in milliseconds, or 0 when there is no config, the category is
     * 0, no row has this id, or the query throws.
     */
    public static int getPlayPosition(String _id) {
        Log.d("_MUSIC_INFO_", "[MediaUtil.getPlayPosition] _id=" + _id);
        Context context = I.R.getApplicationContext();
        ConfigData config = I.R.getConfig();
        if (config == null) {
            return 0;
        }
        if (config.getCategory() == 0) {
            return 0;
        }

        Uri uri = null;
        String strColumn = null;
        int nPos = 0;
        Cursor cursor = null;

        try {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            strColumn = MediaStore.Audio.Media.BOOKMARK;
            // upper byte of the category selects the media type (0x02 = video)
            if ((config.getCategory() & ~0xffffff) == 0x02000000) {
                // Only a top byte of exactly 0x02 switches to the video table; every other nonzero
                // category reads the audio table.
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                strColumn = MediaStore.Audio.Media.BOOKMARK;
            }
            // The id is bound as a selection argument, so at most the one row with that _id is
            // read.
            cursor = context.getContentResolver().query(uri, new String[]{strColumn}, "_id=?", new String[]{
                    _id
            }, null);
            Log.d("_MUSIC_INFO_", "[MediaUtil.getPlayPosition] media count=" + cursor.getCount());
            // moveToFirst is false on an empty result, which leaves nPos at 0.
            if (cursor != null && cursor.moveToFirst()) {
                // The bookmark is read as a long and narrowed to int.
                nPos = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                Log.d("_MUSIC_INFO_", "[MediaUtil.getPlayPosition] pos=" + nPos);
            }
        } catch (Exception e) {
            Log.w("_MUSIC_INFO_", "[MediaUtil.getPlayPosition] Exception=" + e.toString());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return nPos;
    }

    /**
     * Writes the bookmark for one item and returns true only when the provider reports exactly one
     * updated row; an unknown id updates zero rows and returns false.
     */
    public static boolean setPlayPosition(String _id, int miliSec) {
        Log.d("_MUSIC_INFO_", "[MediaUtil.setPlayPosition] _id=" + _id + ", miliSec=" + miliSec);
        boolean bResult = false;
        Context context = I.R.getApplicationContext();
        ConfigData config = I.R.getConfig();
        if (config == null) {
            return bResult;
        }
        if (config.getCategory() == 0) {
            return bResult;
        }

        Uri uri = null;
        String strColumn = null;

        try {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            strColumn = MediaStore.Audio.Media.BOOKMARK;
            if ((config.getCategory() & ~0xffffff) == 0x02000000) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                strColumn = MediaStore.Audio.Media.BOOKMARK;
            }
            ContentValues value = new ContentValues();
            // The position is put as its decimal string, for example 90500 becomes "90500".
            value.put(strColumn, Integer.toString(miliSec));
            int nAppliedRows = context.getContentResolver().update(uri, value, "_id=?", new String[]{
                    _id
            });
            Log.d("_MUSIC_INFO_", "[MediaUtil.setPlayPosition] nAppliedRows=" + nAppliedRows);
            if (nAppliedRows == 1) {
                bResult = true;
            }
        } catch (Exception e) {
            Log.w("_MUSIC_INFO_", "[MediaUtil.setPlayPosition] Exception=" + e.toString());
        }
        return bResult;
    }

    public int getSelectedTitle() {
        return mSelectedTitle;
    }

    /**
     * Builds the cursor for the given category and leaves it positioned on the row whose _ID
     * equals strMediaID. Example: nCategory 0x01000006 with no playlist id gives an audio query on
     * the whole audio table, filtered by album and artist id, with no sort order.
     */
    public static Cursor makeCursor(Context context, int nCategory, String strMediaID, String strAlbumID, String strArtistID, String strPlaylistID) {
        Cursor cursor = null;
        // Any top byte other than 0x01, including 0x02, is treated as video by every helper below.
        boolean bAudio = (nCategory & ~0xffffff) == 0x01000000;
        // The three playlist flags are compared as whole values of bits 8–15, so combined bits
        // such as 0x300 match none of them and fall through to the plain query.
        boolean bCustomPlaylist = (nCategory & 0x0000FF00) == 0x100;
        boolean bRecentPlaylist = (nCategory & 0x0000FF00) == 0x200;
        boolean bCountPlaylist = (nCategory & 0x0000FF00) == 0x400;
        Log.d("OllehMediaPlayer", "[MediaUtil.makeCursor] strPlaylistID=" + strPlaylistID);
        // -1 means no playlist; a null or non-numeric id keeps it, and getUri then queries the
        // whole audio table.
        int nPlaylistID = -1;
        if (strPlaylistID != null) {
            try {
                nPlaylistID = Integer.valueOf(strPlaylistID);
            } catch (Exception e) {
                Log.w("OllehMediaPlayer", "[MediaUtil.makeCursor] Integer.getInteger(strPlaylistID) Exception=" + e.toString());
            }
        }

        // Recent and count playlists pass a null projection, leaving the column choice to I.M.
        if (bRecentPlaylist || bCountPlaylist) {
            try {
                cursor = I.M.getPlaylistMembersCursor(context, bAudio, nCategory, nPlaylistID, null);
            } catch (Exception e) {
                Log.w("OllehMediaPlayer", "[MediaUtil.makeCursor] from PlayerMediaStore Exception=" + e.toString());
            }
        } else if (bCustomPlaylist) {
            // Custom playlists get the aliased projection so their rows expose the media id as
            // _id.
            String[] PROJECTION = getProjection(bAudio, bCustomPlaylist);
            cursor = I.M.getPlaylistMembersCursor(context, bAudio, nCategory, nPlaylistID, PROJECTION);
        } else {
            try {
                Uri uri = getUri(bAudio, nPlaylistID);
                String[] PROJECTION = getProjection(bAudio, bCustomPlaylist);
                String selection = getSelection(bAudio, nCategory);
                // Selection arguments are built only when there is a selection; for video the
                // selection is always null.
                String[] selectionArgs = selection == null ? null : getSelectionArgs(nCategory, strAlbumID, strArtistID);
                String sortingOrder = getSortOrder(nCategory);
                cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, sortingOrder);
            } catch (Exception e) {
                Log.w("OllehMediaPlayer", "[MediaUtil.makeCursor] from MediaScan Exception=" + e.toString());
            }
        }

        // position 조절
        try {
            // Scans from the first row until the _ID matches; with no match the cursor ends after
            // the last row. Any exception during the scan is logged and the cursor is returned as
            // it stands.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String strID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                if (strMediaID.equals(strID)) {
                    break;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.w("OllehMediaPlayer", "[MediaUtil.makeCursor] find ID Exception=" + e.toString());
        }
        return cursor;
    }

    /**
     * Returns a copy of the audio or video column list, swapping index 0 for custom playlists.
     */
    private static String[] getProjection(boolean bAudio, boolean bCustomPlaylist) {
        String[] PROJECTION = null;
        Log.d("OllehMediaPlayer", "[MediaUtil.getProjection] isCustomPlaylist=" + bCustomPlaylist);

        if (bAudio) {
            // Cloning keeps the static array unchanged; writing index 0 in place would alter the
            // projection of every later call.
            PROJECTION = AUDIO_PROJECTION.clone();
            if (bCustomPlaylist) {
                // Renames the audio_id column to _id, the name the scan in makeCursor reads.
                PROJECTION[0] = "audio_id AS _id";
            }
        } else {
            PROJECTION = VIDEO_PROJECTION.clone();
            if (bCustomPlaylist) {
                PROJECTION[0] = "video_id AS _id";
            }
        }
        return PROJECTION;
    }

    /**
     * Audio with a playlist id of 0 or more uses that playlist's members URI; video ignores the
     * playlist id.
     */
    private static Uri getUri(boolean bAudio, int nPlaylistID) {
        Uri uri = null;
        if (bAudio) {
            if (nPlaylistID >= 0) {
                uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nPlaylistID);
            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }

    /**
     * Low byte 6 filters on both album and artist, 2 on album only, 4 on artist only; any other
     * value returns null, which queries without a filter.
     */
    private static String getSelection(boolean bAudio, int nCategory) {
        String selection = null;
        if (!bAudio) {
            return selection;
        }
        if ((nCategory & 0xff) == 6) {
            selection = AudioColumns.ALBUM_ID + "=? and " + AudioColumns.ARTIST_ID + "=?";
        } else if ((nCategory & 0xff) == 2) {
            selection = AudioColumns.ALBUM_ID + "=?";
        } else if ((nCategory & 0xff) == 4) {
            selection = AudioColumns.ARTIST_ID + "=?";
        }
        return selection;
    }

    /**
     * Argument order must match the placeholders built by getSelection: album id before artist id
     * for value 6.
     */
    private static String[] getSelectionArgs(int nCategory, String strAlbumID, String strArtistID) {
        String[] selectionArgs = null;
        if ((nCategory & 0xff) == 6) {
            selectionArgs = new String[]{strAlbumID, strArtistID
            };
        } else if ((nCategory & 0xff) == 2) {
            selectionArgs = new String[]{strAlbumID
            };
        } else if ((nCategory & 0xff) == 4) {
            selectionArgs = new String[]{strArtistID
            };
        }
        return selectionArgs;
    }

    /**
     * The low byte is checked before the playlist bits, so a category with low byte 8 or 1 takes
     * that sort even when bit 0x100 is set.
     */
    private static String getSortOrder(int nCategory) {
        String sortingOrder = null;
        if ((nCategory & 0xff) == 8) {
            sortingOrder = DATE_SORT_ORDER;
        } else if ((nCategory & 0xff) == 1) {
            // Rows are ranked by the class of the first title character, and ties fall back to
            // case-insensitive title order; "apple" and "Zebra" both rank 2, then "apple" sorts
            // first.
            sortingOrder = TITLE_SORT_ORDER;
        } else if ((nCategory & 0xff00) == 0x100) {
            sortingOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        }

        return sortingOrder;
    }
}
