/*
 * Keeps three on/off lock screen flags as booleans in one private preference file, read and
 * written through static getters and setters that share two helpers. Each call fetches the
 * preference file again from the given Context, so the class holds no state of its own.
 */
package com.lormenia.common.component;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The three lock screen settings, kept in one preference file. Every flag is off until the
 * setting screen turns it on.
 */
public class LockScreenPreference {

	/**
	 * All three keys live in this one file, so a different name here would start every flag off
	 * again, because the new file holds no saved values.
	 */
	private static final String LOCK_SCREEN_PREFERENCE = "LockScreenPreference";

	private static final String LOCK_SETTING = "lock_setting";
	private static final String DIRECT_UNLOCK = "direct_unlock";
	private static final String HIDE_STATUS_BAR = "hide_status_bar";

	public static boolean isLockSetting(Context context) {
		return getBoolean(context, LOCK_SETTING);
	}

	public static boolean isDirectUnlock(Context context) {
		return getBoolean(context, DIRECT_UNLOCK);
	}

	public static boolean isHideStatusBar(Context context) {
		return getBoolean(context, HIDE_STATUS_BAR);
	}

	public static void setLockSetting(Context context, boolean on) {
		putBoolean(context, LOCK_SETTING, on);
	}

	public static void setDirectUnlock(Context context, boolean on) {
		putBoolean(context, DIRECT_UNLOCK, on);
	}

	public static void setHideStatusBar(Context context, boolean on) {
		putBoolean(context, HIDE_STATUS_BAR, on);
	}

	private static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(LOCK_SCREEN_PREFERENCE, Context.MODE_PRIVATE);
		// A key that has never been written reads as false, which is why every flag starts off.
		return prefs.getBoolean(key, false);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(LOCK_SCREEN_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		// commit writes the file on the calling thread before it returns, so a getter called right
		// afterwards sees the new value.
		edit.commit();
	}
}
