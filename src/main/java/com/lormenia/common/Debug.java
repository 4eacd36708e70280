package com.lormenia.common;

import android.util.Log;

/**
 * Category-gated logging: every call passes one of the boolean flags below, and nothing is written
 * unless that flag is true.
 */
public class Debug {

    /**
     * Internal level codes that log() maps to android.util.Log methods; the values only need to be
     * distinct.
     */
    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_WARN = 4;
    private static final int LEVEL_ERROR = 5;
    
    
    /* Network Common */
    // Sequence of Network Common
    public static final boolean NETWORK_COMMON = false;
    
    /* Ucloud */
    // Sequence of client
    public static final boolean UCLOUD_CLIENT = false;
    // Sequence of ucloud activity
    public static final boolean UCLOUD_ACTIVITY = false;
    // Sequence of image ucloud activity
    public static final boolean IMAGE_UCLOUD_ACTIVITY = false;
    // Sequence of video ucloud activity
    public static final boolean VIDEO_UCLOUD_ACTIVITY = false;
    // Sequence of ucloudListadaper
    public static final boolean UCLOUD_LIST_ADAPTER = false;
    public static final boolean FOLDER_LIST_RESPONSE = false;

    /* Dosirak */
    // Sequence of client
    public static final boolean DOSIRAK_CLIENT = false;

	/* tab naviagation group */
	public static final boolean NAVIGATION_GROUP_ACTIVITY = false;
	/* Setting Login */
	public static final boolean SETTING_LOGIN_ACTIVITY = false;
	/* search activity */
	public static final boolean SEARCH_ACTIVITY = false;
	public static final boolean INIT_RESPONSE = false;
	/* Dosirak Banner */
	public static final boolean DOSIRAK_BANNER_CLIENT = false;
	public static final boolean OLLEH_TV_CLIENT = false;
	/* scan sevice runtime log */
	public static final boolean SCAN_DOWNLOAD_SERVICE = false;
	
	public static final boolean BASE_HTTP_CLIENT = false;
	
    //Music purchased
    public static final boolean MUSIC_PURCHASED_LIST_ACTIVITY = false;
    public static final boolean MUSIC_PURCHASED_LIST_ADAPTER = false;
    
    /* client all */
    public static final boolean DEBUG_CLIENT_ALL = false;
    /* UI all */
    public static final boolean DEBUG_UI_ALL = false;
    
    /**
     * Gates every ImageLoader message. Callers still build their concatenated message string
     * before log() drops it, even when the flag is false.
     */
    public static final boolean IMAGE_LOADER = false;
    
    /* lockscreen */
    public static final boolean LOCKSCREEN = false;    
     
    /* slide adapter */
    public static final boolean SLIDE_ADAPTER = false;
    
    public static final boolean VOA_UI = false;
    
    
    /**
     * The first argument is a category flag, not a level; the level is fixed by which of v, d, i,
     * w or e is called.
     */
    public static void v(boolean type, String tag, String msg) {
        log(LEVEL_VERBOSE, type, tag, msg);
    }

    public static void d(boolean type, String tag, String msg) {
        log(LEVEL_DEBUG, type, tag, msg);
    }

    public static void i(boolean type, String tag, String msg) {
        log(LEVEL_INFO, type, tag, msg);
    }

    public static void w(boolean type, String tag, String msg) {
        log(LEVEL_WARN, type, tag, msg);
    }

    public static void e(boolean type, String tag, String msg) {
        log(LEVEL_ERROR, type, tag, msg);
    }

    /**
     * Writes the message at the given level when the category is enabled.
     */
    private static void log(int type, boolean category, String tag, String msg) {
        // A false category returns without logging. A level outside 1 to 5 also logs nothing,
        // because the switch has no default.
        if (category) {
            switch (type) {
            case LEVEL_VERBOSE:
                Log.v(tag, msg);
                break;

            case LEVEL_DEBUG:
                Log.d(tag, msg);
                break;

            case LEVEL_INFO:
                Log.i(tag, msg);
                break;
                
            case LEVEL_WARN:
                Log.w(tag, msg);
                break;
                
            case LEVEL_ERROR:
                Log.e(tag, msg);
                break;
            }
        }
    }

}
