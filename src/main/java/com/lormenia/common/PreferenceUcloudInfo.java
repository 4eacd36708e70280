/*
 * Stores one boolean alarm flag in its own preference file. Reads default to true when the flag
 * was never written, and the result comes back boxed as a Boolean from a primitive, so it is never
 * null.
 */
package com.lormenia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUcloudInfo {

    public final static String ALARM_INFO = "alarm_Info";
    
    public final static String UCLOUD_PREFERENCE = "ucloud_preference";
    
    public static void setAlarmInfo(Context context, boolean bFlag) {
        SharedPreferences prefs = context.getSharedPreferences(UCLOUD_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean(ALARM_INFO, bFlag) ;
        edit.commit();
    }
   
    public static Boolean getAlarmInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(UCLOUD_PREFERENCE, Context.MODE_PRIVATE);

        return prefs.getBoolean(ALARM_INFO, true);
    }
}
