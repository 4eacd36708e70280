package com.lormenia.player.util;

import android.content.ComponentName;
import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * AudioManager.registerMediaButtonEventReceiver 를 지원하지 않는 단말에서도 호출할 수 있도록
 * reflection 으로 호출한다.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
			ComponentName receiver) {
		if (audioManager == null || receiver == null)
			return;

		// A missing method or a failing call is only logged; the player works without the
		// media buttons.
		try {
			Method register = AudioManager.class.getMethod(
					"registerMediaButtonEventReceiver", ComponentName.class);
			register.invoke(audioManager, receiver);
		} catch (Exception e) {
			Log.w("OllehMediaPlayer", "[MediaButtonHelper.registerMediaButtonEventReceiverCompat] Exception=" + e.toString());
		}
	}
}
