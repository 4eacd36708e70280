/*
 * Holds five permission name strings for media broadcasts as constants, so code can refer to them
 * by field name instead of repeating the literal names. The nested permission class only groups
 * these names.
 */
package com.lormenia;

/* Automatically generated file. DO NOT MODIFY */
/** Application manifest file */

public final class Manifest {
    public static final class permission {
        public static final String BROADCAST_MEDIA_CONTROL="com.kt.olleh.permission.BROADCAST_MEDIA_CONTROL";
        public static final String BROADCAST_MEDIA_LIST_VIEW="com.kt.olleh.permission.BROADCAST_MEDIA_LIST_VIEW";
        public static final String BROADCAST_MEDIA_NOW="com.kt.olleh.permission.BROADCAST_MEDIA_NOW";
        public static final String BROADCAST_MEDIA_REQ_LIST_INFO="com.kt.olleh.permission.BROADCAST_MEDIA_REQ_LIST_INFO";
        public static final String BROADCAST_MEDIA_VIEW="com.kt.olleh.permission.BROADCAST_MEDIA_VIEW";
    }
}
