/*
 * Collects the shared INSTANCE objects for initialization, conversion, playback information,
 * playlists, playlist members and theme into public static final fields. Any class can then reach
 * each one through a single short static reference.
 */
package com.lormenia.player.initialization;

import com.lormenia.common.provider.Theme;
import com.lormenia.player.db.PlaybackInfo;
import com.lormenia.player.db.Playlist;
import com.lormenia.player.db.PlaylistMembers;
import com.lormenia.player.util.ConvertUtil;

public class I {

    /*
     * Initialization class
     */
    public static final Initialization R = Initialization.INSTANCE;

    /**
     * Holds the ConvertUtil instance. Like every field here, it is assigned once when the class
     * loads and never reassigned.
     */
    public static final ConvertUtil U = ConvertUtil.INSTANCE;

    /*
     * Playback Information
     */
    public static final PlaybackInfo I = PlaybackInfo.INSTANCE;

    /*
     * Playlist
     */
    public static final Playlist P = Playlist.INSTANCE;

    /*
     * Playlist members
     */
    public static final PlaylistMembers M = PlaylistMembers.INSTANCE;

    /*
     * Theme
     */
    public static final Theme T = Theme.INSTANCE;
}
