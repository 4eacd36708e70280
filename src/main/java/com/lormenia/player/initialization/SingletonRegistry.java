package com.lormenia.player.initialization;

import com.lormenia.common.provider.Theme;
import com.lormenia.player.db.PlaybackInfo;
import com.lormenia.player.util.ConvertUtil;

/**
 * Named shortcuts to the shared singletons, like I. R, INSTANCE, initialization and service are
 * all Initialization.INSTANCE; the names only tell what the caller uses it for.
 */
public class SingletonRegistry {

    public static final Initialization R = Initialization.INSTANCE;

    public static final Initialization INSTANCE = Initialization.INSTANCE;

    public static final Initialization initialization = Initialization.INSTANCE;

    /*
     * Player service state (isServiceAlive)
     */
    public static final Initialization service = Initialization.INSTANCE;

    /*
     * Playback Information
     */
    public static final PlaybackInfo playInfo = PlaybackInfo.INSTANCE;

    /*
     * Theme
     */
    public static final Theme themeLoader = Theme.INSTANCE;

    public static final ConvertUtil util = ConvertUtil.INSTANCE;
}
