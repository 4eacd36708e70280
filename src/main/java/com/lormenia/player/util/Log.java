package com.lormenia.player.util;

/**
 * Class for logging
 *
 * This class provides some static methods which are able to display a message or not, according to the current log level.
 * The current possible log levels are:
 * <ul>
 *   <li>RELEASE: no logs are displayed</li>
 *   <li>ERROR: only log.e is performed</li>
 *   <li>WARN: both log.e and log.w are performed</li>
 *   <li>INFO: log.e, log.w and log.i are performed</li>
 *   <li>DEBUG: all log.x are allowed, except log.v</li>
 *   <li>VERBOSE: all log.x are allowed</li>
 * </ul>
 *
 * By default the log level is set on RELEASE, so nothing is displayed in the device log.
 *
 * In order to enable a log level, use the setLogLevel() static method.
 *
 */
public class Log
{
    /**
     * Enum that is using to save the log type received by the log() method
     */
    enum LOG_TYPE {E,W,I,D,V};

    /**
     * Enum used to set the desired log level
     * @see Log#setLogLevel(LOG_LEVEL)
     */
    enum LOG_LEVEL {RELEASE,ERROR,WARN,INFO,DEBUG,VERBOSE};

    /**
     * Current log level
     */
    private static LOG_LEVEL mLogLevel=LOG_LEVEL.RELEASE; // Log disabled by default

    /**
     * Set the desired log level
     * @param logLevel the new log level
     * @see Log#LOG_LEVEL
     */
    public static void setLogLevel(LOG_LEVEL logLevel)
    {
        // The level is static, so it applies to every later log call in the process. LOG_LEVEL is
        // package-private, so only code in this package can name a level to pass here.
        mLogLevel=logLevel;
    }

    /**
     * Perform a android.util.Log.e() if current log level allows it
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg)
    {
        log(LOG_TYPE.E,tag,msg);
    }

    /**
     * Perform a android.util.Log.w() if current log level allows it
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg)
    {
        log(LOG_TYPE.W,tag,msg);
    }

    /**
     * Perform a android.util.Log.i() if current log level allows it
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg)
    {
        log(LOG_TYPE.I,tag,msg);
    }

    /**
     * Perform a android.util.Log.d() if current log level allows it
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg)
    {
        log(LOG_TYPE.D,tag,msg);
    }

    /**
     * Perform a android.util.Log.v() if current log level allows it
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg)
    {
        log(LOG_TYPE.V,tag,msg);
    }

    /**
     * Perform a android.util.Log on the corresponding level if current log level allows it
     * @param msgType the log type
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    private static void log(LOG_TYPE msgType,String tag,String msg)
    {
        if (mLogLevel!=LOG_LEVEL.RELEASE) // Don't log anything if desired log level is RELEASE
        {
            switch (msgType)
            {
            case E:
                // Errors are written at every level except RELEASE.
                android.util.Log.e(tag,msg);
                break;
            case W:
                // Warnings are written at WARN and above.
                if (mLogLevel!=LOG_LEVEL.ERROR) { android.util.Log.w(tag,msg); }
                break;
            case I:
                // Info is written at INFO, DEBUG and VERBOSE.
                if ((mLogLevel!=LOG_LEVEL.ERROR)&&
                        (mLogLevel!=LOG_LEVEL.WARN)) { android.util.Log.i(tag,msg); }
                break;
            case D:
                // Debug is written at DEBUG and VERBOSE only.
                if ((mLogLevel==LOG_LEVEL.VERBOSE)||
                        (mLogLevel==LOG_LEVEL.DEBUG)) { android.util.Log.d(tag,msg); }
                break;
            case V:
                if (mLogLevel==LOG_LEVEL.VERBOSE) { android.util.Log.v(tag,msg); }
                break;
            }
        }
    }
}
