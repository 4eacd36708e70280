package com.lormenia.player.util;

import android.content.Context;
import android.net.Uri;

/**
 * Contract for a list of playable content with a current position. The overloads taking an index
 * read any entry; those without one read the entry at the current index.
 */
public interface IParser {
    /** Get the count */
    int getCount();

    /** Set the index */
    int setIndex(int index, boolean setRealValue);

    /** Get the current index */
    int getIndex();

    /** Get the current play position */
    int getPlayPosition();
    void setPlayPosition(int position);

    /** Get the current play time */
    int getPlayTime();

    /** Get the current play end time */
    int getPlayEndTime();

    /** Get the following information from the specified index */
    String getString(int index, String attribute);
    /**
     * Typed lookups of a named attribute for the entry at the given index.
     */
    long   getLong(int index, String attribute);
    int    getInt(int index, String attribute);
    int    getCboxId(int index);
    String getSubject(int index);
    int    getAlbumID(int index);
    String getArtistName(int index);
    Uri    getThumbNailUri(int index);
    String getThumbNailPath(int index);

    /** Get the following information from the current index */
    String getUrl();
    String getTitleKey();
    long   getFileSize();
    int    getCboxId();
    String getSubject();
    int    getAlbumID();
    String getAlbumName();
    int    getArtistID();
    String getArtistName();
    String getLyrics();
    Uri    getThumbNailUri();
    String getThumbNailPath();
    /**
     * Typed lookups of a named attribute for the entry at the current index.
     */
    String getString(String attribute);
    long   getLong(String attribute);
    int    getInt(String attribute);
    int    getCategory();
    String getPlaylistID();
    
    /** Information of content */
    String getContentType();
    boolean isAudio();
    boolean isVideo();
    boolean isDrm();
    boolean isLive();
    boolean isStreaming();
    
    /** Perform the following operation for the next/previous content */
    boolean isFirstContent();
    boolean isLastContent();
    boolean changePrevContent(boolean changeIndex);
    boolean changeNextContent(boolean changeIndex);    
    
    /** Remove current content and set the next content */
    boolean removeCurrentContentAndSetNext();
        
    boolean makeContentList(Context context, boolean setRealValue);
    boolean getContentInPlaylist();
    void    setContentInPlaylist(boolean contentInPlaylist);
    
    /** setShuffle */
    boolean setShuffle();    
    boolean resetSuffle();
    
    /** Preview state */
    boolean isPreviewPlaying();
    
    /** Send the return values */
    void sendResult();
    void rebuild(Context context);
    void release();
}
