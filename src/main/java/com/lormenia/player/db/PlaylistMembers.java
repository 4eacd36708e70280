package com.lormenia.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

import java.util.List;

/**
 * <code>PlaylistMembers</code> is a wrapper class of OMPStore attempting to manipulate members of
 * media playlist without a hassle.
 * <p>
 * This singleton class implements following requirements:
 * <ul>
 * <li>supports query, insert, delete and move items</li>
 * </ul>
 */
public enum PlaylistMembers {
    /**
     * Enum with a single constant gives one shared instance. It holds no state, so every method
     * works only through the given Context's ContentResolver.
     */
    INSTANCE;

    /**
     * <code>moveItem</code> exchanges positions of specified playlist members.
     * <p>
     * NOTE: A simple query may not return items in desired ORDER BY clause! Any swap logic should consider a situation
     * that both from and to positions are not existed in the playlist; use the built-in function whenever possible!
     *
     * @param from
     *            a source position
     * @param to
     *            a target position
     */
    public void moveItem(Context context, boolean isAudio, int playlistID, int from, int to) {
        // Equal positions are a no-op. On the video path this also keeps the three updates below
        // from running against one row.
        if (from == to) {
            // do nothing
        } else {
            if (isAudio == true) {
                // Audio uses the platform call, which moves the member and shifts the ones in
                // between. The video path below only exchanges the two play_order values.
                MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistID, from, to);
            } else {

                // Three-step swap through a parking value, e.g. from=2, to=5: row 2 becomes MAX,
                // row 5 becomes 2, then row MAX becomes 5. Moving "to" straight onto "from" would
                // leave two rows with the same play_order, and the last update could not tell them
                // apart. Assumes no member already holds Integer.MAX_VALUE.
                int tmpOrder = Integer.MAX_VALUE;
                try {
                    // Swap from and tmp
                    ContentValues values = new ContentValues();
                    values.put("play_order", tmpOrder);
                    String selection = "play_order" + "=?";
                    String[] selectionArgs = {
                        String.valueOf(from)
                    };
                    context.getContentResolver().update(OMPStore.Playlists.Members.getContentUri(isAudio, playlistID),
                            values, selection, selectionArgs);

                    // Swap to and from
                    values.clear();
                    values.put("play_order", String.valueOf(from));
                    selection = "play_order" + "=?";
                    String selectionArgs1[] = {
                        String.valueOf(to)
                    };
                    context.getContentResolver().update(OMPStore.Playlists.Members.getContentUri(isAudio, playlistID),
                            values, selection, selectionArgs1);

                    // Swap tmp and to
                    values.clear();
                    values.put("play_order", String.valueOf(to));
                    selection = "play_order" + "=?";
                    String selectionArgs2[] = {
                        String.valueOf(tmpOrder)
                    };
                    context.getContentResolver().update(OMPStore.Playlists.Members.getContentUri(isAudio, playlistID),
                            values, selection, selectionArgs2);
                } catch (Exception exception) {
                    // Exceptions are logged and not rethrown, so the caller gets no sign of a
                    // failed move.
                    Log.w("OllehMediaPlayer", "[PlaylistMembers.moveItem] Exception=" + exception.toString());
                }
            }
        }
    }

    /**
     * <code>isPlaylistMember</code> determines whether or not a media item is a member of desired playlist.
     *
     * @param playlistId
     *            a desired playlist id
     * @param _id
     *            an id of a media item
     * @return <b>true</b> on existence of given media item in the playlist
     */
    public boolean isPlaylistMember(Context context, boolean isAudio, int playlistId, int _id) {
        boolean bMember = false;

        // Matches on the media id column, not the member row id. Any matching row in the playlist
        // counts as membership.
        String selection = new StringBuilder(isAudio ? "audio_id" : "video_id")
                .append("=?").toString();
        String[] selectionArgs = {
            String.valueOf(_id)
        };
        Cursor cursor = context.getContentResolver().query(
                OMPStore.Playlists.Members.getContentUri(isAudio, playlistId), null, selection, selectionArgs,
                null);
        if ((cursor != null) && (cursor.getCount() > 0))
            bMember = true;

        cursor.close();
        return bMember;
    }

    /**
     * <code> getMembersCountInPlaylist</code> gets the size of playlist members
     */
    public int getMembersCountInPlaylist(Context context, boolean isAudio, int playlistID) {
        int count = 0;
        // An aggregate projection yields one row holding the count; 0 is returned when no row
        // comes back.
        String[] projection = {
            "count(1)"
        };
        Cursor cursor = context.getContentResolver().query(
                OMPStore.Playlists.Members.getContentUri(isAudio, playlistID), projection, null, null, null);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * <code> getLargestPlayOrderInPlaylist</code> gets the largest member's play order
     */
    public int getLargestPlayOrderInPlaylist(Context context, boolean isAudio, int playlistID) {
        // -1 on an empty playlist, so the next insert gets play_order 0.
        int paly_order = -1;
        String[] projection = {
            "play_order"
        };
        // LIMIT is appended to the sort clause so only the row with the highest play_order is
        // read.
        String sortOrder = "play_order" + " DESC LIMIT 1";

        Cursor cursor = context.getContentResolver().query(
                OMPStore.Playlists.Members.getContentUri(isAudio, playlistID), projection, null, null, sortOrder);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            paly_order = cursor.getInt(0);
        }
        cursor.close();
        return paly_order;
    }

    /**
     * <code> getPlaylistMembersCursor</code> query playlist members
     */
    public Cursor getPlaylistMembersCursor(Context context, boolean isAudio, int playlistType, int playlistID,
            String[] projection) {
        String listID = null;
        // Only the high byte of playlistType selects the list, e.g. 0x0203 & 0xFF00 = 0x0200 = 512
        // gives "recent". The low byte is ignored, and any other high byte leaves listID null.
        if ((playlistType & 0xFF00) == 256) {
            listID = String.valueOf(playlistID);
        } else if ((playlistType & 0xFF00) == 512) {
            listID = "recent";
        } else if ((playlistType & 0xFF00) == 1024) {
            listID = "playback";
        }
        Cursor cursor = context.getContentResolver().query(
                OMPStore.Playlists.Members.getContentUri(isAudio, listID), projection, null, null, null);
        Log.d("OllehMediaPlayer", "[PlayerMediaProvider.getPlaylistMembersCursor] cursor=" + cursor);
        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    /**
     * <code> insertPlaylistMembers</code> add item to playlist
     */
    public int insertPlaylistMembers(Context context, boolean isAudio, int playlistID, int _id, ContentValues values) {
        int rowID = -1;

        // A duplicate is refused with a toast and -1 is returned; nothing is inserted.
        if (isPlaylistMember(context, isAudio, playlistID, _id)) {
            I.R.showToastMessage(context, R.string.toast_already_added);
        } else {
            // Appends after the current largest play_order, e.g. largest 7 gives 8. This writes
            // into the caller's ContentValues.
            values.put("play_order",
                    getLargestPlayOrderInPlaylist(context, isAudio, playlistID) + 1);

            if (isAudio == true) {
                values.put("audio_id", _id);
            } else {
                values.put("video_id", _id);
            }
            Uri uri = context.getContentResolver().insert(
                    OMPStore.Playlists.Members.getContentUri(isAudio, playlistID), values);
            List<String> listPaths = uri.getPathSegments();
            // Row id is the last path segment of the returned URI, e.g. ".../42" gives 42. A
            // non-numeric segment throws NumberFormatException.
            rowID = Integer.valueOf(listPaths.get(listPaths.size() - 1));
        }

        return rowID;
    }

    /**
     * <code> bulkInsertPlaylistMembers</code> add items to playlist
     */
    public int bulkInsertPlaylistMembers(Context context, boolean isAudio, int playlistID, ContentValues[] values) {
        int rowID = -1;

        // Values go in as given, with no membership check and no play_order added. Returns the
        // count bulkInsert reports, not a row id.
        rowID = context.getContentResolver()
                .bulkInsert(OMPStore.Playlists.Members.getContentUri(isAudio, playlistID), values);

        return rowID;
    }

    /**
     * <code> insertPicturelistMembers</code> add item to Picturelist
     */
    public int insertPicturelistMembers(Context context, int playlistID, int id) {
        ContentValues value = new ContentValues();
        value.put("image_id", id);
        // Picture members carry their list in list_id rather than in the URI.
        value.put("list_id", playlistID);

        Uri uri = context.getContentResolver().insert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
        List<String> listPaths = uri.getPathSegments();
        return Integer.valueOf(listPaths.get(listPaths.size() - 1));
    }

    /**
     * <code> bulkInsertPicturelistMembers</code> add item to Picturelist
     */
    public int bulkInsertPicturelistMembers(Context context, int playlistID, ContentValues[] values) {
        return context.getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * <code> deletePlaylistMembers</code> remove item to playlist
     */
    public int deletePlaylistMembers(Context context, boolean isAudio, int playlistID, String membersIDs) {
        String selection = null;
        if (membersIDs != null) {
            // membersIDs is placed verbatim inside IN (...), so it must be a comma-separated id
            // list such as "3,7,12". Null gives a null selection, which deletes every member of
            // the playlist.
            selection = new StringBuilder(isAudio ? "audio_id"
                    : "video_id").append(" in (").append(membersIDs).append(")").toString();
        }
        return context.getContentResolver().delete(
                OMPStore.Playlists.Members.getContentUri(isAudio, playlistID), selection, null);
    }
}
