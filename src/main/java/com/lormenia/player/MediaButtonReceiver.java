package com.lormenia.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.Log;

/**
 * MediaService 가 AudioManager 에 등록하는 미디어 버튼 수신기.
 * 키는 MediaService 의 PlayerBroadcastReceiver 가 처리한다.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;

		MediaService media = I.R.getMediaService();
		// Without a running media service there is no player to control.
		if (media == null || media.getReceiver() == null) {
			Log.d("OllehMediaPlayer", "[MediaButtonReceiver.onReceive] no media service");
			return;
		}

		try {
			media.getReceiver().onReceive(context, intent);
		} catch (IllegalStateException e) {
			// PlayerBroadcastReceiver.onMediaButton ends with abortBroadcast, which throws on a
			// receiver that is not the one being delivered to. By then the key has been handled,
			// so the broadcast is aborted here instead.
			Log.d("OllehMediaPlayer", "[MediaButtonReceiver.onReceive] key handled");
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
