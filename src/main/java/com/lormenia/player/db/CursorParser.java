package com.lormenia.player.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.ContentInfo;
import com.lormenia.player.util.ContentInfoParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.MediaUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Parser for a category other than 0: the list comes from MediaStore or the app's playlists
 * through MediaUtil.makeCursor, and each row becomes a ContentInfo under the same keys that
 * ContentInfoParser reads. Play order, shuffle, bookmarks and sendResult are those of
 * ContentInfoParser.
 */
public class CursorParser extends ContentInfoParser {

    private int mCategory = 0;
    private String mMediaID = null;
    private String mAlbumID = null;
    private String mArtistID = null;
    private String mPlaylistID = null;

    /**
     * Entries removed from the custom playlist while this list plays; they stay in the list.
     */
    private HashSet<ContentInfo> mRemovedFromPlaylist = new HashSet<ContentInfo>();

    /**
     * contentsInfo[0] is a "key=value;" string like the ones ContentInfo parses: "_id" is the
     * media to start with, "abi", "ati" and "pli" are the album, artist and playlist ids that the
     * category filters on.
     */
    public CursorParser(int category, String[] contentsInfo) {
        super();
        Log.i("OllehMediaPlayer", "[CursorParser.CursorParser] category=" + category);
        mCategory = category;

        if (contentsInfo != null && contentsInfo.length > 0 && contentsInfo[0] != null) {
            ContentInfo info = new ContentInfo(contentsInfo[0], 0);
            mMediaID = info.get(ContentInfo._CBID);
            mAlbumID = info.get(ContentInfo._ABI);
            mArtistID = info.get(ContentInfo._ATI);
            mPlaylistID = info.get(ContentInfo._PLI);
        }
        Log.d("OllehMediaPlayer", "[CursorParser.CursorParser] _id=" + mMediaID + ", abi=" + mAlbumID
                + ", ati=" + mArtistID + ", pli=" + mPlaylistID);
    }

    /**
     * Replaces the list with the rows of the category's cursor; the row with the given media id
     * becomes current, or the first row when none matches. An empty or failed query keeps the
     * old list and returns false.
     */
    @Override
    public boolean makeContentList(Context context, boolean setRealValue) {
        Log.i("OllehMediaPlayer", "[CursorParser.makeContentList]");

        ConfigData config = I.R.getConfig();
        if (config != null) {
            mReturnUrl = config.getParameterReturnUrl();
        }

        Cursor cursor = MediaUtil.makeCursor(context, mCategory, mMediaID, mAlbumID, mArtistID, mPlaylistID);
        if (cursor == null) {
            return false;
        }

        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
        int current = 0;
        try {
            // makeCursor leaves the cursor on the matching row, or after the last one.
            if (cursor.isAfterLast() == false) {
                current = cursor.getPosition();
            }

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(makeContentInfo(cursor, list.size()));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.w("OllehMediaPlayer", "[CursorParser.makeContentList] Exception=" + e.toString());
        } finally {
            cursor.close();
        }

        Log.d("OllehMediaPlayer", "[CursorParser.makeContentList] count=" + list.size() + ", current=" + current);
        if (list.size() == 0) {
            return false;
        }
        if (current < 0 || current >= list.size()) {
            current = 0;
        }

        mList.clear();
        mList.addAll(list);
        mPlayList.clear();
        for (int i = 0; i < mList.size(); i++) {
            mPlayList.add(mList.get(i).getIndex());
        }
        mCurrentPlayListPosition = current;
        mCurrentContent = mList.get(current);
        mRemovedFromPlaylist.clear();

        return true;
    }

    /**
     * The row's columns go under the ContentInfo keys. The entry starts from an empty string, so
     * it has its index and no raw content string.
     */
    private ContentInfo makeContentInfo(Cursor cursor, int index) {
        ContentInfo info = new ContentInfo("", index);

        putColumn(info, cursor, MediaStore.MediaColumns._ID, ContentInfo._CBID);
        putColumn(info, cursor, MediaStore.MediaColumns.DATA, ContentInfo._URL);
        putColumn(info, cursor, MediaStore.MediaColumns.TITLE, ContentInfo._SBJ);
        putColumn(info, cursor, MediaStore.MediaColumns.MIME_TYPE, ContentInfo._CTP);
        putColumn(info, cursor, MediaStore.MediaColumns.SIZE, ContentInfo._FSZ);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.DURATION, ContentInfo._PLT);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.BOOKMARK, ContentInfo._PST);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.ARTIST_ID, ContentInfo._ATI);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.ARTIST, ContentInfo._ART);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.ALBUM_ID, ContentInfo._ABI);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.ALBUM, ContentInfo._ABT);
        putColumn(info, cursor, MediaStore.Audio.AudioColumns.TITLE_KEY, ContentInfo._TTK);

        // Audio covers are the album art of the row's album; the last path segment is the album
        // id that DSAudioGalleryAdapter reads.
        String albumId = info.get(ContentInfo._ABI);
        if (isAudio() && albumId != null) {
            info.set(ContentInfo._TNP, PlayerUtil.sArtworkUri + "/" + albumId);
        }
        return info;
    }

    private void putColumn(ContentInfo info, Cursor cursor, String column, String key) {
        int index = cursor.getColumnIndex(column);
        if (index >= 0) {
            String value = cursor.getString(index);
            if (value != null) {
                info.set(key, value);
            }
        }
    }

    /**
     * Queries the category again, starting from the current entry. Shuffle is applied again when
     * the config has it on, as parsingParameterSub does for a new list.
     */
    @Override
    public void rebuild(Context context) {
        Log.i("OllehMediaPlayer", "[CursorParser.rebuild]");
        String current = getString(ContentInfo._CBID);
        if (current != null) {
            mMediaID = current;
        }
        if (makeContentList(context, false)) {
            ConfigData config = I.R.getConfig();
            if (config != null && config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE)) {
                setShuffle();
            }
        }
    }

    @Override
    public int getCategory() {
        return mCategory;
    }

    /**
     * "-1" when no playlist id was given, the same value ContentInfoParser returns.
     */
    @Override
    public String getPlaylistID() {
        return mPlaylistID != null ? mPlaylistID : "-1";
    }

    /**
     * True for an entry of a custom playlist that has not been removed from it.
     */
    @Override
    public boolean getContentInPlaylist() {
        if ((mCategory & ConfigData.PL_MASK) != ConfigData.PL_CUSTOM || mCurrentContent == null) {
            return false;
        }
        return !mRemovedFromPlaylist.contains(mCurrentContent);
    }

    @Override
    public void setContentInPlaylist(boolean contentInPlaylist) {
        if (mCurrentContent == null) {
            return;
        }
        if (contentInPlaylist) {
            mRemovedFromPlaylist.remove(mCurrentContent);
        } else {
            mRemovedFromPlaylist.add(mCurrentContent);
        }
    }

    @Override
    public boolean isAudio() {
        return (mCategory & ConfigData.MEDIA_MASK) == ConfigData.MEDIA_AUDIO;
    }

    @Override
    public boolean isVideo() {
        return (mCategory & ConfigData.MEDIA_MASK) == ConfigData.MEDIA_VIDEO;
    }

    /**
     * Local files: never streamed, live, DRM or preview.
     */
    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public boolean isPreviewPlaying() {
        return false;
    }

    @Override
    public void release() {
        super.release();
        mRemovedFromPlaylist.clear();
    }
}
