package com.lormenia.ui.search;

import com.lormenia.common.Util;

/**
 * One storage search result. Ids are kept as the strings the media store cursor gives.
 */
public class SearchItem {

    private String mId;
    private String mTitle;
    private String mArtist;
    private String mAlbumId;
    private String mArtistId;
    private String mPath;
    private String mType;
    private long mDuration;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    public String getArtistId() {
        return mArtistId;
    }

    public void setArtistId(String artistId) {
        mArtistId = artistId;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Duration in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * The duration as display text, "mm:ss" or "HH:mm:ss" from one hour on.
     */
    public String getDuration() {
        return Util.getDuration(mDuration, false);
    }
}
