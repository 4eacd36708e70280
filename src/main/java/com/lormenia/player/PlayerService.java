package com.lormenia.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.WindowManager;

import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.PlayerHandler;

/**
 * PlayerService 클래스
 * 플레이어 컨트롤 인터페이스 하나에 대한 메시지 핸들러와 MediaService 연결을 담당한다.
 * Initialization은 컨트롤 인터페이스가 바뀔 때마다 새 객체를 만든다.
 */
public class PlayerService {

	private IPlayerControl mPlayerControl = null;
	private PlayerHandler mHandler = null;

	/** MediaService 에 bind 한 Context, bind 하지 않았으면 null */
	private Context mBindContext = null;

	/**
	 * The handler is created on the calling thread, so the player service must be built on a
	 * thread with a looper (the main thread).
	 */
	public PlayerService(IPlayerControl control) {
		mPlayerControl = control;
		mHandler = new PlayerHandler();
	}

	public PlayerHandler getHandler() {
		return mHandler;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("OllehMediaPlayer", "[PlayerService.onServiceConnected] name=" + name);
			// The connection is handled on the handler, like every other player event.
			mHandler.send(PlayerHandler.MSG_SERVICE_CONNECTED, 0);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("OllehMediaPlayer", "[PlayerService.onServiceDisconnected] name=" + name);
			// Only a loss of a binding still held is an error, not the player's own unbind.
			if (mBindContext == null)
				return;
			// Error 145 asks whether to reconnect; yes calls connectMediaService again.
			if (I.R.getMessageSet() != null && mPlayerControl != null) {
				I.R.getMessageSet().handleErrorMessage(mPlayerControl.getContext(), ErrorType.MEDIA_SERVICE_DISCONNECT);
			}
		}
	};

	/**
	 * MediaService 에 bind 한다. MEDIA_CONTEXT_KEY 가 0 이면 MediaService 가 binder 를 주지 않으므로
	 * 0 이 아닌 ID 를 넣는다.
	 */
	public void connectMediaService(Context context) {
		Log.i("OllehMediaPlayer", "[PlayerService.connectMediaService] context=" + context);
		if (context == null)
			return;

		// A second call first drops the earlier binding, so one player service holds at most one.
		disconnectMediaService();

		Intent intent = new Intent(context, MediaService.class);
		intent.putExtra(MediaService.MEDIA_CONTEXT_KEY, MediaService.MEDIA_CONTEXT_VIDEO_ACTIVITY);
		if (context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mBindContext = context;
		}
	}

	/**
	 * connectMediaService 로 연결한 MediaService 와의 연결을 해제한다.
	 */
	public void disconnectMediaService() {
		if (mBindContext != null) {
			Log.i("OllehMediaPlayer", "[PlayerService.disconnectMediaService]");
			Context context = mBindContext;
			mBindContext = null;
			try {
				context.unbindService(mConnection);
			} catch (Exception e) {
				Log.w("OllehMediaPlayer", "[PlayerService.disconnectMediaService] Exception=" + e.toString());
			}
		}
	}

	/**
	 * PlayerHandler.MSG_SERVICE_CONNECTED 에서 호출된다. 컨트롤 인터페이스가 화면과 재생 상태를
	 * 다시 맞추도록 doUpdate 를 호출한다.
	 */
	public void onServiceConnected() {
		Log.i("OllehMediaPlayer", "[PlayerService.onServiceConnected] control=" + mPlayerControl);
		if (mPlayerControl != null) {
			mPlayerControl.doUpdate();
		}
	}

	/**
	 * 동영상 재생 중에는 화면이 꺼지지 않도록 한다. 컨트롤 인터페이스가 Activity 일 때만 적용된다.
	 */
	public void onScreenLock() {
		if (mPlayerControl instanceof Activity) {
			((Activity) mPlayerControl).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * onScreenLock 으로 켜 둔 화면 유지를 해제한다.
	 */
	public void onScreenRelease() {
		if (mPlayerControl instanceof Activity) {
			((Activity) mPlayerControl).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
