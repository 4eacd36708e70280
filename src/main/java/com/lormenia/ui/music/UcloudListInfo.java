/*
 * Holds one cloud file row for UcloudListAdapter: the FileElement it was built from, a downloaded
 * flag, a size string formatted by Util.sizeToString, and the art URI, title and artist set by the
 * adapter's media lookups.
 */
package com.lormenia.ui.music;

import android.net.Uri;

import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.FileElement;

public class UcloudListInfo {

    private String mTitle;    // music / video / photo title
    private String mArtist;   // music / video / photo artist
    private Uri mAlbumArtUri;
    /**
     * Starts false, so a new entry shows a download button and gets no local lookup in add().
     */
    private boolean mIsDownloaded = false;
    private FileElement mFileElement;

    /**
     * Null until setRedableFileSize is called; getView shows whatever is stored here.
     */
    private String mReadableFileSize;

    public UcloudListInfo(FileElement file) {
        mFileElement = file;
    }

    public FileElement getFileElement() {
        return mFileElement;
    }

    // set file download or not
    public void setDownloadeState(Boolean flag) {
        mIsDownloaded = flag;
    }

    public boolean getDownloadeState() {
        return mIsDownloaded;
    }

    public String getReadableFileSize() {
        return mReadableFileSize;
    }

    public void setRedableFileSize(long size) {
        mReadableFileSize = Util.sizeToString(size);
    }

    public void setAlbumArtUri(Uri uri) {
        mAlbumArtUri = uri;
    }

    public Uri getAlbumArtUri() {
        return mAlbumArtUri;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtist() {
        return mArtist;
    }
}
