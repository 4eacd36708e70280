/*
 * Runs media playback as an Android service. It owns one MediaPlayerInterface at a time, tracks
 * its life in mMediaStatus with the MEDIA_STATE_* values, and receives the player's prepared,
 * seek, completion, error, buffering and size callbacks. Start intents go through initService,
 * which parses parameters and posts an update to the player handler. The control methods (doInit,
 * doReady, doStart, doStop, doNext and others) then reach ready, open and start, and onPrepared
 * and onSeekComplete finish that chain by starting playback. One background thread posts position
 * polls to MediaSeekHandler, another stops and releases queued streaming-video players, and status
 * goes out through PlayerBroadcastReceiver and a foreground notification for non-video media.
 */
package com.lormenia.player.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.SurfaceHolder;

import com.lormenia.R;
import com.lormenia.player.IPlayerControl;
import com.lormenia.player.MediaButtonReceiver;
import com.lormenia.player.PlayerBroadcastReceiver;
import com.lormenia.player.dialog.DSProcessingPopupManager;
import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.smi.SmiParser;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.MediaButtonHelper;
import com.lormenia.player.util.NAudioEffectEx;
import com.lormenia.player.util.PlayerHandler;
import com.lormenia.ui.player.PlayerActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Implements both the player listener and IPlayerControl, so the service can register itself as
 * the control interface whenever none is set and receive the same doStop, doNext and doClose calls
 * an activity would.
 */
public class MediaService extends Service implements MediaPlayerInterface.MediaPlayerListener, IPlayerControl {

	/**
	 * Binder per context id from onBind; a second bind with the same id replaces the earlier
	 * binder.
	 */
	private Hashtable<Integer, MediaServiceBinder> mBinderTable = null;
	/**
	 * Progress listeners per context id; onPrepared walks every entry and calls
	 * onUpdateProgressUI, and onUnbind drops the entry for the unbinding id.
	 */
	private Hashtable<Integer, MediaUpdateListener> mCallbackTable = null;
	/**
	 * Reused Date and formatter that turn a millisecond play time into the notification text
	 * without allocating on each call.
	 */
	public Date mDate = null;
	public SimpleDateFormat mDf = null;
	private PlayerBroadcastReceiver mPlayerBroadcastReceiver = null;
	/*Media Service default, video, audio */
	public static final String MEDIA_CONTEXT_KEY = "MediaID";

	/**
	 * Callback that clients register through setMediaUpdateListener; it fires once each time a
	 * player reaches the prepared state.
	 */
	public interface MediaUpdateListener {
		public abstract void onUpdateProgressUI();
	}

	private MediaPlayerInterface mPlayer = null;
	private AudioManager mAudio = null;
	private ComponentName mRemoteControlResponder;
	/**
	 * Context ids that clients put under MEDIA_CONTEXT_KEY; onBind and setMediaUpdateListener
	 * treat id 0 as no id and store nothing for it.
	 */
	public static final int MEDIA_CONTEXT_VIDEO_ACTIVITY = 0x01; // Video
	public static final int MEDIA_CONTEXT_MUSIC_ACTIVITY = 0x02; // Audio
	public static final int MEDIA_CONTEXT_WIDGET = 0x03; // Audio
	
	/**
	 * Player life states in rising order: NULL (no player), INIT (created), READY (data set,
	 * preparing), PREPARED, START, PAUSE and STOP.
	 */
	public static final int MEDIA_STATE_NULL = 0;
	public static final int MEDIA_STATE_INIT = 1;
	public static final int MEDIA_STATE_READY = 2;
	public static final int MEDIA_STATE_PREPARED = 3;
	public static final int MEDIA_STATE_START = 4;
	public static final int MEDIA_STATE_PAUSE = 5;
	public static final int MEDIA_STATE_STOP = 6;

	/**
	 * COMPLETION and DESTROY share the value 7, so a state check cannot tell a finished track from
	 * a destroyed service.
	 */
	public static final int MEDIA_STATE_COMPLETION = MEDIA_STATE_STOP + 1;
	public static final int MEDIA_STATE_DESTROY = MEDIA_STATE_COMPLETION;

	private int mMediaStatus = MEDIA_STATE_NULL;

	/**
	 * Player kinds passed to initMedia and kept in mMediaType; getType reports the last requested
	 * kind even if creation failed.
	 */
	public static final int MEDIA_TYPE_DEFAULT = 0;
	public static final int MEDIA_TYPE_DRM = 1;
	public static final int MEDIA_TYPE_RTSP = 2;

	/**
	 * Codes passed as the what argument of onError when this class catches an exception itself;
	 * onError maps 0x10 to 0x40 to specific error dialogs and any other value, including 0x50, to
	 * the unknown error.
	 */
	public static final int MEDIA_TYPE_EXCEPTION = 0x10;
	public static final int MEDIA_ILLEGALARGUMENT_EXCEPTION = 0x20;
	public static final int MEDIA_ILLEGALSTATE_EXCEPTION = 0x30;
	public static final int MEDIA_IO_EXCEPTION = 0x40;
	public static final int MEDIA_EXTRA_EXCEPTION = 0x50;

	private int mMediaType = MEDIA_TYPE_DEFAULT;
	/**
	 * Handler and thread for position polling; both are created on the first initMedia call and
	 * kept across tracks until onDestroy calls releaseThread.
	 */
	private MediaSeekHandler mHandler = null;
	private MediaSeekThread mThread = null;
	/**
	 * Thread that stops and releases players handed over by releaseMedia; it lives from onCreate
	 * to onDestroy.
	 */
	private MediaReleaseThread mReleaseThread = null;

	/**
	 * Sets every field to its empty value and builds the HH:mm:ss formatter in GMT, so a duration
	 * of 125000 ms formats as 00:02:05 with no local offset added.
	 */
	public MediaService() {
		super();
		mPlayer = null;
		mAudio = null;
		mMediaStatus = MEDIA_STATE_NULL;
		mMediaType = MEDIA_TYPE_DEFAULT;
		mHandler = null;
		mThread = null;
		mReleaseThread = null;
		mBinderTable = new Hashtable<Integer, MediaServiceBinder>();
		mCallbackTable = new Hashtable<Integer, MediaUpdateListener>();

		mDate = new Date();
		mDf = new SimpleDateFormat("HH:mm:ss");
		mDf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
	}

	/**
	 * Id used for both startForeground and the implicit cancel in stopForeground.
	 */
	private static final int NOTI_ID = 9234;

	/**
	 * Besides state reset, registers the broadcast receiver, prepares the media button component,
	 * starts the release thread once, and drops any leftover foreground notification.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("DemoAvApp", "[MediaService.onCreate]");
		
		I.R.setMediaService(this);
		mPlayer = null;
		mMediaStatus = MEDIA_STATE_NULL;
		mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/* player Receiver callBack register */
		mPlayerBroadcastReceiver = new PlayerBroadcastReceiver(this);
		mPlayerBroadcastReceiver.registerReceiver();
		mRemoteControlResponder = new ComponentName(this,
				MediaButtonReceiver.class);

		if (mReleaseThread == null) {
			mReleaseThread = new MediaReleaseThread();
			mReleaseThread.start();
		}

		resetNotification();
	}

	/**
	 * Returns false only while the AudioManager or the responder component is missing, which
	 * onCreate fills in.
	 */
	public boolean registerMediaButtonEventReceiver() {

		if (this.mAudio == null || this.mRemoteControlResponder == null)
			return false;

		this.mAudio.registerMediaButtonEventReceiver(mRemoteControlResponder);
		return true;
	}

	public boolean unregisterMediaButtonEventReceiver() {
		if (this.mAudio == null || this.mRemoteControlResponder == null)
			return false;

		this.mAudio
				.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		return true;
	}

	/**
	 * Both start entry points run initService; START_NOT_STICKY keeps the system from restarting
	 * the service with a null intent after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DemoAvApp", "[MediaService.onStartCommand] intent=" + intent + ", startId=" + startId);
		I.R.setServiceAlive(true);
		initService(intent);
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("DemoAvApp", "[MediaService.onStart] intent=" + intent + ", startId=" + startId);
		I.R.setServiceAlive(true);
		initService(intent);
	}

	/**
	 * Acts only on the MEDIA_AOD_SVC action and only when a config exists after initialization. An
	 * intent with a "status" extra is a control command passed to the broadcast receiver. Without
	 * it, the first request makes this service the control interface and parses the whole intent,
	 * while later requests proceed only when checkInputParameters accepts them; both paths release
	 * the current player before asking the handler for MSG_PLAYER_UPDATE.
	 */
	public void initService(Intent intent) {
		String status = null;
		if (intent == null) {
			Log.i("DemoAvApp", "[MediaService.serviceStart] intent=" + intent);
			return;
		}

		// Registers the media button receiver on every non-null start, before the config check, so
		// buttons work even when parameters are rejected.
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudio,
				mRemoteControlResponder);
		Log.d("DemoAvApp", "[MediaService.serviceStart] intent Action Name : "
				+ intent.getAction());
		I.R.createInitialization(this, this);
		
		/* init Intent Parameter */
		if (I.R.getConfig() == null){
			Log.d("DemoAvApp","[MediaService.serviceStart] config is null.");
			return;
		}

		if (intent.getAction() != null){
			if(intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_AOD_SVC")){
				if ((status = intent.getStringExtra("status")) != null) {
					Log.d("DemoAvApp","[MediaService.serviceStart] status=" + status);
					if (I.R.getPlayerControlInterface() == null){
						I.R.setPlayerControlInterface(this);
					}
					// The continue flag is set before forwarding so the command handling sees
					// initialization as still in progress.
					I.R.setContinueInitialize(true);
					if (mPlayerBroadcastReceiver != null){
						mPlayerBroadcastReceiver.mediaControl(intent);
					}
				}else{
					// No control interface yet: this service becomes it and the full intent is
					// parsed as a fresh session.
					if (I.R.getPlayerControlInterface() == null) {
						I.R.setPlayerControlInterface(this);
						I.R.getConfig().parsingIntent(intent);
						releaseMedia();
						I.R.setContinueInitialize(true);
						I.R.getPlayerService().getHandler()
								.send(PlayerHandler.MSG_PLAYER_UPDATE, 0);
					} else {
						// An existing session is replaced only for accepted parameters; the open
						// popup and queued messages are cleared first so no dialog from the old
						// track stays up.
						if (I.R.getConfig().checkInputParameters(intent) == true) {

							if (I.R.getMessageSet() != null) {
								I.R.getMessageSet()
										.getMessageHandle()
										.currentClosePopup();
								I.R.getMessageSet()
										.clearMessageList();
							}
							releaseMedia();
							I.R.getConfig()
									.parsingParameter(intent);
							I.R.setContinueInitialize(true);
							I.R.getPlayerService().getHandler()
									.send(PlayerHandler.MSG_PLAYER_UPDATE, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the thread whose Looper was current when initMedia created it; handles one message
	 * kind, the periodic position poll from MediaSeekThread.
	 */
	class MediaSeekHandler extends Handler {
		public static final int SEEK_MEDIA_POSITION = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the position only in START or PAUSE; pos stays 0 otherwise, and only a
			// positive value is saved as the resume time. Example: in PAUSE with position 42000,
			// config gets 42000 and the control interface and broadcast receiver both see 42000
			// (interaction code 2).
			case SEEK_MEDIA_POSITION: {
				int pos = 0;
				if (mPlayer != null
						&& I.R.getConfig() != null
						&& (mMediaStatus == MEDIA_STATE_START || mMediaStatus == MEDIA_STATE_PAUSE)) {
					pos = mPlayer.getCurrentPosition();
					if (pos > 0)
						I.R.getConfig()
								.setMediaPlayTime(pos);
				}
				// a started player that still reports position 0 is not reported
				if ((mMediaStatus == MEDIA_STATE_START)
						&& (pos == 0)) {
					break;
				}
				if (I.R.getPlayerControlInterface() != null)
					I.R.getPlayerControlInterface().updateProgress(pos);
				if(mPlayerBroadcastReceiver != null)
					mPlayerBroadcastReceiver.sendInteractionStatus(2, pos, 0);
			}
				break;
			}
		}
	}

	/**
	 * Polling loop that posts SEEK_MEDIA_POSITION only while the service is in START, every 100 ms
	 * for video and every 1000 ms otherwise; sleep interruptions are ignored and the loop ends
	 * only when done is set.
	 */
	class MediaSeekThread extends Thread {
		private boolean done = false;
		private boolean out = false;

		public MediaSeekThread() {
			done = false;
			out = false;
		}

		public void run() {
			while (!done && done == false) {
				if (MediaService.this.getState() == MEDIA_STATE_START && mHandler != null) {
					mHandler.sendMessage(Message.obtain(mHandler,
							MediaSeekHandler.SEEK_MEDIA_POSITION, 0, 0));
				}
				try {
					if(I.R.getParser() != null && I.R.getParser().isVideo() == true){
						sleep(100);						
					}else{
						sleep(1000);
					}
				} catch (InterruptedException e) {

				}

				if (done)
					break;
			}
			// Marks the loop finished so requestExitAndWait can stop waiting.
			out = true;
		}

		/**
		 * Sets done, then makes the calling thread sleep 20 ms at a time for up to 100 rounds
		 * (about 2 seconds) while waiting for out; if the loop has still not ended, it blocks in
		 * join until it does.
		 */
		public void requestExitAndWait() {
			done = true;
			for (int i = 0; i < 100; i++) {
				if (!this.isStop()) {
					try {
						sleep(20);
					} catch (InterruptedException ex) {
						break;
					}
				}
				if (this.isStop())
					break;
			}
			if (!this.isStop()) {
				try {
					join();
				} catch (InterruptedException ex) {
				}
			}
		}

		public synchronized boolean isStop() {
			return out;
		}
	}

	/**
	 * Stops the poll thread first, then removes any poll message already queued, so no position
	 * read runs against a player released afterwards.
	 */
	private void releaseThread() {

		if (mThread != null) {
			mThread.requestExitAndWait();
			mThread = null;
		}
		if (mHandler != null) {
			mHandler.removeMessages(MediaSeekHandler.SEEK_MEDIA_POSITION);
			mHandler = null;
		}
	}

	private void releaseMediaReleaseThread() {
		if (mReleaseThread != null) {
			mReleaseThread.requestExitAndWait();
			mReleaseThread = null;
		}
	}

	/**
	 * Order matters: polling stops before releaseMedia so no poll touches the player, and the
	 * release thread is stopped last because its exit drains every player releaseMedia may just
	 * have queued.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		I.R.setServiceAlive(false);
		Log.d("DemoAvApp", "[MediaService.onDestroy]");
		mMediaStatus = MEDIA_STATE_DESTROY;
		mBinderTable.clear();
		mCallbackTable.clear();

		releaseThread();
		releaseMedia();
		releaseMediaReleaseThread();

		if(mPlayerBroadcastReceiver != null) {
			mPlayerBroadcastReceiver.unregisterReceiver();
			mPlayerBroadcastReceiver = null;
		}

		I.R.releaseInitialization();
		I.R.setMediaService(null);
	}

	/**
	 * Local binder; clients reach the service object directly through getService.
	 */
	public class MediaServiceBinder extends Binder {
		public MediaService getService() {
			return MediaService.this;
		}
	}

	/**
	 * An intent without a non-zero MEDIA_CONTEXT_KEY gets a null binder, so that client gets no
	 * service object from this bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("DemoAvApp", "[MediaService.onBind]");
		int id = intent.getIntExtra(MEDIA_CONTEXT_KEY, 0);
		MediaServiceBinder binder = null;
		if (id != 0) {
			Log.i("DemoAvApp", "[MediaService.onBind] ID : " + id);
			if (mBinderTable.containsKey(id))
				mBinderTable.remove(id);

			binder = new MediaServiceBinder();
			mBinderTable.put(id, binder);
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		Log.d("DemoAvApp", "[MediaService.unBind]");
		int id = intent.getIntExtra(MEDIA_CONTEXT_KEY, 0);
		if (id != 0) {
			Log.i("DemoAvApp", "[MediaService.unBind] ID : " + id);
			if (mBinderTable.containsKey(id))
				mBinderTable.remove(id);

			if (mCallbackTable.containsKey(id))
				mCallbackTable.remove(id);
		}

		if (I.R.getPlayerControlInterface() == null){
			I.R.setPlayerControlInterface(this);
		}
		return true;

	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayerInterface mp,int width, int height) {
		Log.d("DemoAvApp", "[MediaService.onVideoSizeChanged] width="
				+ width + ",height=" + height);

		I.R.setVideoWidth(width);
		I.R.setVideoHeight(height);

		if(I.R.getPlayerControlInterface() instanceof PlayerActivity) {
			PlayerActivity pa = (PlayerActivity) I.R.getPlayerControlInterface();
			if(pa != null)
				pa.getViewPanel().resizeVideoView();
		}

		return;
	}

	@Override
	public void onBufferingUpdate(MediaPlayerInterface mp,int percent) {

		if (I.R.getProcessMessageSet() == null)
			return;
		if (I.R.getPlayerControlInterface() == null)
			return;

		if (I.R.getPlayerControlInterface() instanceof Activity
				&& I.R.getPlayerControlInterface() instanceof PlayerActivity) {

			PlayerActivity pa = (PlayerActivity) I.R.getPlayerControlInterface();
			boolean isKUN = false;

			try {
				if(I.R.getConfig() != null &&
						I.R.getConfig().getAppID() == ConfigData.APP_ID_KUN){
					isKUN = true;
				}else{
					isKUN = false;
				}
			} catch (Exception e) {
				Log.d("DemoAvApp", "[MediaService.onbufferingUpdate] Exception"
						+ e.toString());
			}

			if (pa.getControllerPanel() != null && isKUN == false) {
				pa.getControllerPanel().setBuffering(percent);
			}else if(isKUN == true ){
				DSProcessingPopupManager pops = I.R
						.getProcessMessageSet();
				Context context =  (Context) I.R.getPlayerControlInterface();
				if (I.R.getConfig() != null && I.R.getConfig().isStreamConnecting()) {
					pops.showProcessPopup(context, 2,
							getResources().getString(R.string.streaming),
							getResources().getString(R.string.connecting), percent);
				} else {
					pops.showProcessPopup(context, 2,
							getResources().getString(R.string.streaming),
							getResources().getString(R.string.buffering), percent);
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayerInterface mp) {
		Log.d("DemoAvApp", "[MediaService.onCompletion]");

		mMediaStatus = MEDIA_STATE_COMPLETION;
		ConfigData cfg = I.R.getConfig();
		/* set play Time */
		/* control for close config and parser */

		if (I.R.getPlayerControlInterface() == null)
			return;
		if (cfg == null)
			return;

		cfg.setMediaPlayTime(0);

		IParser in = I.R.getParser();
		if (in != null) {
			in.setPlayPosition(0);
		} else {
			return;
		}

		if (in.isAudio() && cfg.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE)) {

			PlayerHandler handle = I.R.getPlayerService().getHandler();
			if (handle != null) {
				handle.send(PlayerHandler.MSG_PLAYER_STOP,0);
				handle.send(PlayerHandler.MSG_PLAYER_UPDATE,0);
			}
		} else {
		
			I.R.setContinueInitialize(true);		
			I.R.getPlayerControlInterface().doNext();		
		}
	}

	@Override
	public boolean onError(MediaPlayerInterface mp,int what, int extra) {
		Log.e("DemoAvApp", 
				"[MediaService.onError] what=" + what
				+ ", extra=" + extra);

		boolean failResult = false;

		IPlayerControl ip = Initialization.INSTANCE.getPlayerControlInterface();

		if (ip != null) {
			
			Log.e("DemoAvApp","[MediaService.onError] mMediaStatus = " +mMediaStatus);
			try{
				// For streams in START, PAUSE, STOP or READY the error is absorbed: with the
				// network in use an exit timer fires after 10000 ms, and otherwise it is treated
				// as a network drop and ignored. A null parser throws here and falls through to
				// the normal handling.
				if (I.R.getParser().isStreaming() && (mMediaStatus == MEDIA_STATE_START || mMediaStatus == MEDIA_STATE_PAUSE || mMediaStatus == MEDIA_STATE_STOP || mMediaStatus == MEDIA_STATE_READY)) {
					if(I.R.getNetworkManager() != null && I.R.getNetworkManager().isCurrentUsingNetworkState() == true){
						Log.d("DemoAvApp","[MediaService.onError] it will be stop after 10sec if not run");						
						try{ I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_PLAYER_EXIT_TIMER, 10000);
						}catch(Exception e){}
						return true;
					} else {
						Log.d("DemoAvApp","[MediaService.onError] ignore because it seems to be network error");
						return true;
					}
				}
			}catch(Exception e){
				Log.w("DemoAvApp", "[MediaService.onError] exception=" + e.toString());
			}

			// Without a message set there is no dialog to show, so playback closes and the player
			// exits; if posting the exit fails, the package is restarted through ActivityManager.
			if (I.R.getMessageSet() == null) {
				ip.doClose();
				try {
					I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_EXIT_PLAYER, 0);
				} catch (Exception e) {
					Log.i("DemoAvApp", "[MethodList.playerExitHandler] kill proess");
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.restartPackage(this.getPackageName());
				}
				/* play close */
			} else {

				// Stops first so the error dialog appears over a halted player.
				ip.doStop();
				switch (what) {
				case MEDIA_TYPE_EXCEPTION:
					I.R.getMessageSet().handleErrorMessage(ip.getContext(), ErrorType.MEDIA_ERROR_TYPE);
					break;

				case MEDIA_ILLEGALARGUMENT_EXCEPTION:
					I.R.getMessageSet().handleErrorMessage(ip.getContext(), ErrorType.MEDIA_ERROR_ILLEGALARGUMENT);
					break;

				case MEDIA_ILLEGALSTATE_EXCEPTION:
					I.R.getMessageSet().handleErrorMessage(ip.getContext(), ErrorType.MEDIA_ERROR_ILLEGALSTATE);
					break;

				case MEDIA_IO_EXCEPTION:
					I.R.getMessageSet().handleErrorMessage(ip.getContext(), ErrorType.MEDIA_ERROR_IO);
					break;

				default:
					I.R.getMessageSet().
						handleErrorMessage(ip.getContext(), ErrorType.MEDIA_ERROR_UNKNOWN);
					break;

				}
			}
			if (mPlayer != null)
				releaseMedia();

			failResult = true;
		}
		return failResult;
	}

	@Override
	public boolean onInfo(MediaPlayerInterface mp,int what, int extra) {
		
		Log.d("DemoAvApp", "[MediaService.onInfo]");
		return false;
	}

	@Override
	public void onPrepared(MediaPlayerInterface mp) {
		
		Log.i("DemoAvApp", "[MediaService.onPrepared]");
		if (mMediaStatus != MEDIA_STATE_READY) {
			Log.d("DemoAvApp", "[MediaService.onPrepared] prev state is not MEDIA_STATE_READY.");
			return;
		}
		mMediaStatus = MEDIA_STATE_PREPARED;
		if (I.R.getPlayerControlInterface() == null)
			return;
		
		// Get data duration.
		I.R.getConfig().setMediaDuration(getDurationMedia());

		if (I.R.getConfig() != null)
			I.R.getConfig().setStreamConnecting(false);
	
		if (I.R.getProcessMessageSet() != null) {
			I.R.getProcessMessageSet().closePopup(2);
		}
		
		Enumeration<MediaUpdateListener> em = mCallbackTable.elements();
		if (em != null) {
			while (em.hasMoreElements()) {
				MediaUpdateListener mul = em.nextElement();
				if (mul != null)
					mul.onUpdateProgressUI();
			}
		}

		try {
			I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_PLAYER_START, 0);
		} catch (Exception e) {
			I.R.getPlayerControlInterface().doStart();
		}
		// Runs after the start request, so the playback data reflects the prepared item.
		I.R.updatePlaybackData(getContext());		
	}

	@Override
	public void onSeekComplete(MediaPlayerInterface mp) {
		
		Log.d("DemoAvApp", "[MediaService.onSeekComplete]");

		if (I.R.getConfig() != null)
			I.R.getConfig().setStreamConnecting(false);

		if (I.R.getProcessMessageSet() != null) {
			I.R.getProcessMessageSet().closePopup(2);
		}

		if (I.R.getPlayerControlInterface() != null) {

			I.R.getPlayerControlInterface().completeSeeking();
		}
	}

	/**
	 * True only when the id is registered and it is the single entry; for example ids {1, 2} give
	 * false for both.
	 */
	public boolean isCallbackOnlyOne(int id){
		
		Log.d("DemoAvApp", "[MediaService.isCallbackOnlyOne]");
		boolean result = false;
		
		if(mCallbackTable.containsKey(id)){
			if(mCallbackTable.size() > 1){
				Log.d("DemoAvApp", "[MediaService.isCallbackOnlyOne] count=" + mCallbackTable.size());
			}else
				result = true;
		}
		
		return result;
	}

	public void resetMediaUpdateListener() {
		
		Log.d("DemoAvApp", "[MediaService.resetMedlaServiceListener]");
		mCallbackTable.clear();
	}
	
	/**
	 * Id 0 is ignored; a known id has its listener replaced. Synchronized on the table so
	 * concurrent registrations don't interleave the remove and put.
	 */
	public void setMediaUpdateListener(MediaUpdateListener eventListener, int id) {
		
		Log.d("DemoAvApp", "[MediaService.setMediaServiceListener]");
		synchronized (mCallbackTable) {
			if (id != 0) {
				if (mCallbackTable.containsKey(id)) {
					mCallbackTable.remove(id);
				}
				mCallbackTable.put(id, eventListener);
			}
		}
	}

	/**
	 * Sets mMediaType before the switch and recreates the player each time for MEDIA_TYPE_DEFAULT,
	 * releasing any previous one and attaching the equalizer to the new audio session.
	 * MEDIA_TYPE_RTSP changes nothing about the player; any other value, including MEDIA_TYPE_DRM,
	 * takes the default branch and reports MEDIA_TYPE_EXCEPTION. The poll handler and thread are
	 * then created if they do not exist yet.
	 */
	public void initMedia(int type) {
		
		Log.i("DemoAvApp", "[MediaService.initMedia] type : " + type);

		mMediaType = type;

		try {
			switch (mMediaType) {
			case MEDIA_TYPE_DEFAULT: {

				if (mPlayer != null) {
					releaseMedia();
					mPlayer = null;
				}

				if (mPlayer == null) {
					mPlayer = new DefaultPlayer(this);

					NAudioEffectEx audioEffect = I.R.getAudioEffectEx();
					int sessionId = mPlayer.getAudioSessionId();

					if (audioEffect != null) {
						audioEffect.setEqualizer(sessionId);
					}
				}
				mPlayer.initMedia();
				mMediaStatus = MEDIA_STATE_INIT;

			}
				break;
			case MEDIA_TYPE_RTSP:
				break;
			default:
				Log.d("DemoAvApp", 
						"[MediaService.initMedia] Error : MEDIA_TYPE_ERROR");
				onError(null,MEDIA_TYPE_EXCEPTION, 0);
				break;
			}

			// init thread to seek complete
			if (mHandler == null)
				mHandler = new MediaSeekHandler();

			if (mThread == null) {
				mThread = new MediaSeekThread();
				mThread.start();
			}

		} catch (IllegalArgumentException e) {
			// Each failure releases the player and reports its own code; the
			// IllegalArgumentException path stays silent for the DRM type.
			Log.d("DemoAvApp","[MediaService.initMedia] Error : IllegalArgumentException");
			releaseMedia();
			if(mMediaType !=  MEDIA_TYPE_DRM){				
				onError(null,MEDIA_ILLEGALARGUMENT_EXCEPTION, 0);
			}
		} catch (IllegalStateException e) {
			Log.d("DemoAvApp","[MediaService.initMedia] Error : IllegalStateException");
			releaseMedia();
			onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
		} catch (Exception e) {
			Log.d("DemoAvApp","[MediaService.initMedia] Error : Exception");
			releaseMedia();
			onError(null,MEDIA_EXTRA_EXCEPTION, 0);
		}
	}

	/**
	 * Queue of players handed over by releaseMedia; mList is locked for every push and pop because
	 * the service thread pushes while this thread pops.
	 */
	class MediaReleaseThread extends Thread {
		private boolean done = false;
		private boolean out = false;
		private LinkedList<MediaPlayerInterface> mList = null;

		public MediaReleaseThread() {

			Log.i("DemoAvApp","[MediaService.MediaRelease] create media release");
			done = false;
			out = false;
			mList = new LinkedList<MediaPlayerInterface>();
		}

		/**
		 * Returns null on an empty queue instead of throwing, which both loops use as their end
		 * condition.
		 */
		private MediaPlayerInterface pop() {
			synchronized (mList) {
				MediaPlayerInterface mp = null;

				try {
					mp = mList.remove();
				} catch (NoSuchElementException e) {
					mp = null;
				}
				return mp;
			}
		}

		private void push(MediaPlayerInterface mp) {
			Log.i("DemoAvApp","[MediaService.MediaRelease] push=" + mp);
			synchronized (mList) {
				if (mp != null) {
					mList.add(mp);
				}
			}
		}

		/**
		 * Releases at most one player per second, calling stop and ignoring IllegalStateException
		 * from it so release still runs. Once done is set, the second loop drains whatever
		 * remains, so three queued players at exit are all released before out is set.
		 */
		public void run() {
			Log.i("DemoAvApp","[MediaService.MediaRelease] start");
			while (!done && done == false) {
				try {
					MediaPlayerInterface mp = pop();
					if (mp != null) {
						Log.d("DemoAvApp","[MediaService.MediaRelease] release mediaPlayer=" + mp);
						try {
							mp.stop();
						} catch (IllegalStateException e) {
						}						
						mp.release();
						
					}
				} catch (Exception e) {
				}

				try {
					sleep(1 * 1000);
				} catch (InterruptedException e) {
				}

				if (done)
					break;
			}
			MediaPlayerInterface rest;
			while ((rest = pop()) != null) {
				try {
					try {
						rest.stop();
					} catch (IllegalStateException e) {
					}
					rest.release();
				} catch (Exception e) {
				}
			}
			out = true;
		}

		/**
		 * Same handshake as the poll thread: up to 100 sleeps of 20 ms (about 2 seconds) on the
		 * calling thread, then an unbounded join.
		 */
		public void requestExitAndWait() {
			Log.i("DemoAvApp","[MediaService.MediaRelease] stop");
			done = true;
			for (int i = 0; i < (20 * 5); i++) {
				if (!this.isStop()) {
					try {
						sleep(20);
					} catch (InterruptedException ex) {
						break;
					}
				}
				if (this.isStop())
					break;
			}
			if (!this.isStop()) {
				try {
					join();
				} catch (InterruptedException ex) {
				}
			}
		}

		public synchronized boolean isStop() {
			return out;
		}
	}

	/**
	 * Always drops the foreground notification first. A non-DRM streaming video not left by a
	 * prev/next button goes to the release thread so the caller doesn't wait on it; otherwise the
	 * player is stopped when PREPARED, PAUSE or START and then released, or only released in any
	 * other state. Subtitles are cleared and the prev/next flag reset, and the broadcast sends the
	 * state from before the reset to NULL.
	 */
	public void releaseMedia() {
		
		Log.i("DemoAvApp", "[MediaService.releaseMedia]");

		resetNotification();
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.releaseMedia]mplayer is aleady null");
			mMediaStatus = MEDIA_STATE_NULL;
			return;
		} else {
			
			// streaming video players are released on the release thread
			if (I.R.getParser() != null
					&& I.R.getParser().isVideo() == true
					&& I.R.getParser().isStreaming() == true
					&& I.R.getParser().isDrm() == false
					&& I.R.isPanelPrevNextButtonClicked() == false) {
				mReleaseThread.push(mPlayer);
			} else if (I.R.getMediaService() != null
					&& (I.R.getMediaService().getState() == MEDIA_STATE_PREPARED
							|| I.R.getMediaService().getState() == MEDIA_STATE_PAUSE || I.R
							.getMediaService().getState() == MEDIA_STATE_START))
			{
				mPlayer.stop();
				mPlayer.release();
			} else
				mPlayer.release();

			I.R.setPanelPrevNextButtonClicked(false);
			mPlayer = null;
			// when Video, Release the smiParser..
			if (I.R.getSmiParser() != null){
				I.R.setSmiParser(null);
			}
			if(mPlayerBroadcastReceiver !=null) {
				mPlayerBroadcastReceiver.sendInteractionStatus(
						1, mMediaStatus, 0);
				mPlayerBroadcastReceiver.sendStatusBroadcast("STOP");
			}
			
			mMediaStatus = MEDIA_STATE_NULL;
		}
	}

	/**
	 * Calls stop on the player only in PREPARED, PAUSE or START; the player is kept, and the state
	 * becomes STOP whatever it was.
	 */
	public void stopMedia() {
		
		Log.i("DemoAvApp", "[MediaService.stopMedia]");
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.stopMedia] mplayer is null");
			return;
		} else {
			if (I.R.getMediaService() != null
					&& (I.R.getMediaService().getState() == MEDIA_STATE_PREPARED
							|| I.R.getMediaService().getState() == MEDIA_STATE_PAUSE || I.R
							.getMediaService().getState() == MEDIA_STATE_START))
				mPlayer.stop();
			if(mPlayerBroadcastReceiver !=null) {
				mPlayerBroadcastReceiver.sendInteractionStatus(
						1, mMediaStatus, 0);
				mPlayerBroadcastReceiver.sendStatusBroadcast("STOP");
			}
			mMediaStatus = MEDIA_STATE_STOP;
		}
	}

	/**
	 * Sets the surface, then data and prepare; READY is set only after that returns, and it is the
	 * state onPrepared requires. Every failure releases the player and reports an error unless the
	 * type is DRM.
	 */
	public void openMedia(FileDescriptor fd, SurfaceHolder sh) {
		
		Log.d("DemoAvApp", "[MediaService.openMedia] from file descriptor, mPlayer=" + mPlayer);
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.openMedia] mplayer is null");
			return;
		} else {
			try {
				mPlayer.setDisplay(sh);
				mPlayer.setDataAndPrepare(fd);
				mMediaStatus = MEDIA_STATE_READY;
			} catch (IllegalArgumentException e) {
				Log.e("DemoAvApp","[MediaService.openMedia] Error : IllegalArgumentException");
				releaseMedia();
				if(getType() != MEDIA_TYPE_DRM){					
					onError(null,MEDIA_ILLEGALARGUMENT_EXCEPTION, 0);
				}
			} catch (IllegalStateException e) {
				Log.e("DemoAvApp","[MediaService.openMedia] Error : IllegalStateException");
				releaseMedia();
				if(getType() != MEDIA_TYPE_DRM){
					onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
				}
			} catch (IOException e) {
				Log.e("DemoAvApp","[MediaService.openMedia] Error : IOException");
				releaseMedia();
				if(getType() != MEDIA_TYPE_DRM){
					onError(null,MEDIA_IO_EXCEPTION, 0);
				}
			}
		}
	}

	/**
	 * A failing setDisplay is logged and opening continues. For video, subtitle setting 0 clears
	 * subtitles, 1 installs the "KR" map and 2 the "US" map from the file at the current full
	 * path; any other value loads and parses the file but installs nothing. Prepare errors then
	 * release and report, with IllegalArgumentException reported for every type.
	 */
	public void openMedia(String path, SurfaceHolder sh) {
		
		Log.i("DemoAvApp", "[MediaService.openMedia] form path : " + path);
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.openMedia] mplayer is null");
			return;
		} else {
			if (sh != null) {
				Log.d("DemoAvApp", "[MediaService.openMedia] SurfaceHolder=" + sh);
				try{
					mPlayer.setDisplay(sh);
				}catch(Exception e){
					Log.d("DemoAvApp", "[MediaService.openMedia] setDisplay exception=" + e.toString());
				}
			}
			// video case: load subtitles
			if (I.R.getConfig() != null
					&& I.R.getParser() != null
					&& I.R.getParser().isVideo() == true) {

				int smiType = I.R.getConfig().getSmiLanguge();
				Log.d("DemoAvApp", "[MediaService.openMedia] smi languge : "
						+ smiType);
				if (smiType == 0) {
					I.R.setSmiParser(null);
				} else {
					SmiParser smi = new SmiParser(I.R
							.getFullPath());

					if (smi.loadDataFile() == true) {
						if (smi.parsing() == true) {

							if (I.R.getConfig() != null) {
								if (smiType == 2) {
									smi.setSmiMap(smi
											.getStraingMapforLang("US"));
									I.R.setSmiParser(smi);
								} else if (smiType == 1) {
									smi.setSmiMap(smi
											.getStraingMapforLang("KR"));
									I.R.setSmiParser(smi);
								}
							}
						}
					}
				}
			}

			Log.d("DemoAvApp", "[MediaService.openMedia] setDataSource, state : "
					+ mMediaStatus);
			try {
				mPlayer.setDataAndPrepare(path);
				mMediaStatus = MEDIA_STATE_READY;
			} catch (IllegalArgumentException e) {
				Log.w("DemoAvApp","[MediaService.openMedia] Error : IllegalArgumentException");
				releaseMedia();
				onError(null,MEDIA_ILLEGALARGUMENT_EXCEPTION, 0);
			} catch (IllegalStateException e) {
				Log.w("DemoAvApp","[MediaService.openMedia] IllegalStateException");
				releaseMedia();
				if(getType() != MEDIA_TYPE_DRM){
					onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
				}
			} catch (IOException e) {
				Log.w("DemoAvApp","[MediaService.openMedia] Error : IOException");
				releaseMedia();
				if(getType() != MEDIA_TYPE_DRM){
					onError(null,MEDIA_IO_EXCEPTION, 0);
				}
			}
		}
	}

	/**
	 * Seek completion comes back through onSeekComplete; an IllegalStateException releases the
	 * player and reports it.
	 */
	public void seekToMedia(int pos) {
		
		Log.d("DemoAvApp", "[MediaService.seekToMedia]");

		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.seekToMedia] mplayer is null");
			return;
		} else {
			try {
				mPlayer.seekTo(pos);
			} catch (IllegalStateException e) {
				Log.e("DemoAvApp","[MediaService.seekToMedia] Error : IllegalStateException");
				releaseMedia();
				onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
			}
		}
	}

	/**
	 * Does nothing without a player, when already started, or when the config says the user
	 * paused. Non-video media becomes a foreground service with a notification before starting;
	 * START is set and PLAY broadcast only after start returns.
	 */
	public void startMedia() {
		Log.d("DemoAvApp", "[MediaService.startMedia]");

		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.startMedia] mplayer is null");
			return;
		} else if (mMediaStatus == MEDIA_STATE_START) {
			Log.d("DemoAvApp",
					"[MediaService.startMedia] mplayer is already started.");
			return;
		}
		
		// If the user paused, don't start
		if (I.R.getConfig().isPaused()) {
			Log.d("DemoAvApp",
					"[MediaService.start] User pause mode");
			return;
		} else {
			Log.d("DemoAvApp",
					"[MediaService.start] User pause mode is false");
		}

		IParser in = I.R.getParser();

		if (in.isVideo() == false) {
			setNotification();
		}

		try {
			mPlayer.start();
			mMediaStatus = MEDIA_STATE_START;
			if(mPlayerBroadcastReceiver !=null) {
				mPlayerBroadcastReceiver.sendInteractionStatus(
						1, mMediaStatus, 0);
				mPlayerBroadcastReceiver.sendStatusBroadcast("PLAY");
			}
		} catch (IllegalStateException e) {
			Log.e("DemoAvApp","[MediaService.startMedia] Error : IllegalStateException");
			releaseMedia();
			onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
		}
	}

	/** Gives an opened player the surface that its screen made again. */
	public void setDisplay(SurfaceHolder sh) {
		if (mPlayer != null) {
			mPlayer.setDisplay(sh);
		}
	}

	/**
	 * The notification goes away before the checks, so even a call with no player leaves the
	 * service in the background.
	 */
	public void pauseMedia() {
		
		Log.d("DemoAvApp", "[MediaService.pauseMedia]");
		
		resetNotification();
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.pauseMedia] mplayer is null");
			return;
		} else if (mMediaStatus == MEDIA_STATE_PAUSE) {
			Log.d("DemoAvApp", "[MedaiService.puaseMedia] mplayer is already paused");
			return;
		}
		
		try {
			mPlayer.pause();
			mMediaStatus = MEDIA_STATE_PAUSE;
			if(mPlayerBroadcastReceiver !=null) {
				mPlayerBroadcastReceiver.sendInteractionStatus(
						1, mMediaStatus, 0);
				mPlayerBroadcastReceiver.sendStatusBroadcast("PAUSE");
			}
		} catch (IllegalStateException e) {
			Log.d("DemoAvApp","[MediaService.pauseMedia] Error : IllegalStateException");
			releaseMedia();
			onError(null,MEDIA_ILLEGALSTATE_EXCEPTION, 0);
		}
	}

	/**
	 * False when no player exists; otherwise whatever the player reports.
	 */
	public boolean isPlayingMedia() {
		
		boolean state = false;
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.isPlayingMedia] mplayer is null");
			state = false;
		} else {
			state = mPlayer.isPlaying();
		}

		return state;
	}

	/**
	 * 0 without a player; the value is the player's duration in its own units, which onPrepared
	 * stores as the media duration.
	 */
	public int getDurationMedia() {
		
		int duration = 0;
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.getDurationMedia] mplayer is null");
			duration = 0;
		} else {
			duration = mPlayer.getDuration();
			Log.i("DemoAvApp", "[MediaService.getDurationMedia] duration : "
					+ duration);
		}
		return duration;
	}

	public int getCurrentMediaPosition() {
		
		int pos = 0;
		if (mPlayer == null) {
			Log.d("DemoAvApp", "[MediaService.getCurrentMediaPosition] mplayer is null");
			pos = 0;
		} else {
			pos = mPlayer.getCurrentPosition();
			Log.i("DemoAvApp", "[MediaService.getCurrentMediaPosition] pos : "
					+ pos);
		}
		return pos;
	}

	/**
	 * Re-fetches the AudioManager if missing, then reads the music stream volume.
	 */
	public int getMediaVolume() {
		
		int vol = 0;
		if (mAudio == null) {
			Log.d("DemoAvApp", "[MediaService.getMediaVolume] mAudio is null");
			mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		vol = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i("DemoAvApp", "[MediaService.getMediaVolume] volume : " + vol);
		return vol;
	}

	/**
	 * Flags 0 change the music volume without showing the system volume panel.
	 */
	public void setMediaVolume(int vol) {
		
		Log.d("DemoAvApp", "[MediaService.setMediaVolume] set volume to : " + vol);
		
		if (mAudio == null) {
			Log.d("DemoAvApp","[MediaService.setMediaVolume] mAudio is null");
			mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}

	public int getMediaMaxVolume() {
		
		Log.d("DemoAvApp", "[MediaService.getMediaMaxVolume]");
		if (mAudio == null) {
			Log.d("DemoAvApp","[MediaService.getMediaMaxVolume] mAudio is null");
			mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Same value as getState.
	 */
	public int state() {
		return mMediaStatus;
	}
	
	/**
	 * Title defaults to the app name; with a parser it is the subject, and the text is the play
	 * time formatted HH:mm:ss. Preview playback with an end time shows that end time, otherwise a
	 * play time of 0 or less falls back to the config duration, so a 185000 ms track reads
	 * 00:03:05. The ongoing notification opens the MEDIA_VIEW intent and startForeground posts it
	 * under NOTI_ID.
	 */
	private void setNotification() {
		
		Log.d("DemoAvApp", "[MediaService.setNotification]");
		NotificationManager notificationManager = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);

		String text = getResources().getText(R.string.app_name).toString();
		String desc = text;
		
		if(I.R.getParser() != null){
			text = I.R.getParser().getSubject();
			int playTime = I.R.getParser().getPlayTime();
			if ( I.R.getParser().isPreviewPlaying() && I.R.getParser().getPlayEndTime() > 0 ) {
				playTime = I.R.getParser().getPlayEndTime();
			}else{
				if (playTime <= 0)
	                playTime = I.R.getConfig().getMediaDuration();
			}
			mDate.setTime(playTime);
			desc = mDf.format(mDate);
		}
		
		Intent notificationIntent = new Intent("android.intent.action.MEDIA_VIEW");

		notificationIntent.setType("vnd.kaf.application.nplayer/app");
		notificationIntent.putExtra("appid", "noti");

		Notification notification = new Notification(R.drawable.notification, text, 0);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, text, desc, contentIntent);
		
		startForeground(NOTI_ID, notification);
	}

	/**
	 * stopForeground(true) leaves the foreground state and removes the notification posted with
	 * NOTI_ID.
	 */
	private void resetNotification() {
		
		NotificationManager notificationManager = (NotificationManager) 
		getSystemService(Context.NOTIFICATION_SERVICE);
		
		stopForeground(true);
	}

	@Override
	public void doInit() {
		Log.d("DemoAvApp", "[MediaService.doInit]");
		init();
	}

	public void init() {
		Log.d("DemoAvApp", "[MediaService.init]");
		I.R.initialize();
	}

	/**
	 * Creates or reuses the player, then opens the current path with no surface; a video surface
	 * arrives later through setDisplay.
	 */
	@Override
	public void doReady() {
		Log.d("DemoAvApp", "[MediaService.doReady]");
		ready();
		open(null);
	}

	/**
	 * Picks DRM only for a non-streaming DRM item and DEFAULT otherwise. In INIT the player is
	 * rebuilt only when the kind differs, and a streaming item is marked as connecting. In NULL or
	 * STOP it is always built, and in any other state the player is stopped first and then
	 * rebuilt.
	 */
	public void ready() {
		
		IParser parser = Initialization.INSTANCE.getParser();
		ConfigData config = Initialization.INSTANCE.getConfig();

		if (mMediaStatus == MEDIA_STATE_INIT) {
			if (parser != null) {
				if (parser.isStreaming() == false && parser.isDrm() == true) {
					if (getType() != MEDIA_TYPE_DRM)
						initMedia(MEDIA_TYPE_DRM);
				} else {
					if (getType() != MEDIA_TYPE_DEFAULT)
						initMedia(MEDIA_TYPE_DEFAULT);
				}
				if (parser.isStreaming() == true && config != null) {
					config.setStreamConnecting(true);
				}
			}
		} else if (mMediaStatus == MEDIA_STATE_NULL || mMediaStatus == MEDIA_STATE_STOP) {
			if (parser != null && parser.isStreaming() == false
					&& parser.isDrm() == true) {
				initMedia(MEDIA_TYPE_DRM);
			} else {
				initMedia(MEDIA_TYPE_DEFAULT);
			}
		} else {
			stopMedia();
			if (parser != null && parser.isStreaming() == false
					&& parser.isDrm() == true) {
				initMedia(MEDIA_TYPE_DRM);
			} else {
				initMedia(MEDIA_TYPE_DEFAULT);
			}
		}
	}

	/**
	 * For APP_ID_CONTENTS_BOX a missing path or file skips straight to the next item; for other
	 * apps a null path just leaves the player unopened.
	 */
	public void open(SurfaceHolder sh) {
		String filepath = I.R.getFullPath();
		Log.d("DemoAvApp", "[MediaService.open] file:" + filepath);
		if (I.R.getConfig() != null && I.R.getConfig().getAppID() == ConfigData.APP_ID_CONTENTS_BOX) {
			if (filepath == null) {
				I.R.setContinueInitialize(true);
				I.R.getPlayerControlInterface().doNext();
				return;
			}
			File f = new File(filepath);
			if (!f.exists()) {
				I.R.setContinueInitialize(true);
				I.R.getPlayerControlInterface().doNext();
				return;
			}
		}
		if (filepath != null) {
			openMedia(filepath, sh);
			Log.d("DemoAvApp", "[MediaService.open] path open Media : " + filepath);
		}
	}

	@Override
	public void doStart() {
		Log.d("DemoAvApp", "[MediaService.doStart]");
		start();
	}

	/**
	 * From PAUSE it resumes; from PREPARED it may seek first. A preview whose saved time is at or
	 * past its end restarts from 0: end 30000 and saved 31000 give 0. A saved time above 0 on
	 * non-live media is seeked to, for example 45000, and startMedia then runs from onSeekComplete
	 * through completeSeeking. Other states do nothing.
	 */
	public void start() {
		
		IParser in = I.R.getParser();
		ConfigData cfg = I.R.getConfig();
		if(cfg == null || in == null){
			Log.d("DemoAvApp", "[MediaService.start] config or parser is null");
			return;
		}
		
		if (mMediaStatus == MEDIA_STATE_PAUSE) {
			startMedia();
		} else if (mMediaStatus == MEDIA_STATE_PREPARED) {
			
			if (in != null && in.isPreviewPlaying() && in.getPlayEndTime() > 0) {
				if (cfg.getMediaPlayTime() >= in.getPlayEndTime()) {
					Log.d("DemoAvApp", "[MediaService.start] playTime=0");
					cfg.setMediaPlayTime(0); 
				}
			}

			if (cfg.getMediaPlayTime() > 0 && in.isLive() == false) {
				seekToMedia(cfg.getMediaPlayTime());
			} else {
				startMedia();
			}
		}
	}

	@Override
	public void doPause() {
		Log.d("DemoAvApp", "[MediaService.doPause]");
		pause();
	}

	/**
	 * Pauses only from START; exceptions are logged and not passed on.
	 */
	public void pause() {

		try {
			if (getState() == MediaService.MEDIA_STATE_START) {
				pauseMedia();
			}
		} catch (Exception e) {
			Log.w("DemoAvApp","[MediaService.pause] Exception=" + e.toString());
		}
	}

	@Override
	public void doStop() {
		Log.d("DemoAvApp", "[MediaService.doStop]");
		stop();
	}

	/**
	 * From START or PAUSE on video or streaming media, the saved time is written as the resume
	 * position, pulled back to one second before the end when it lies in the final second:
	 * duration 60000 and time 59500 give 59000, while 58000 stays. A time of 0, or any other media
	 * kind, stores position 0. The result is then sent and the player released; an exception
	 * resets both times to 0 and still sends the result.
	 */
	public void stop() {
		Log.d("DemoAvApp", "[MediaService.stop] getState()=" + getState());

		try {
			if (getState() == MediaService.MEDIA_STATE_START
					|| getState() == MediaService.MEDIA_STATE_PAUSE) {
				int playTime = 0;
				ConfigData cfg = I.R.getConfig();

				// when user stop the player, write current play position
				if (I.R.getParser() != null && (I.R.getParser().isVideo() ||
						I.R.getParser().isStreaming()) ) {

					playTime = I.R.getConfig().getMediaPlayTime();
					if (playTime >= (cfg.getMediaDuration() - 3000) && 
							playTime > (cfg.getMediaDuration()-1000)) {
						playTime = (cfg.getMediaDuration()-1000);
					}
				}
				if (playTime > 0) {
					I.R.getParser().setPlayPosition(playTime);
				} else {
					Log.d("DemoAvApp", "[MediaService.stop] [1] playTime=0");
					I.R.getConfig().setMediaPlayTime(0);
					I.R.getParser().setPlayPosition(0);
				}
			}
			Log.d("DemoAvApp", "[MediaService.stop] I.getParser().getPlayPosition="
					+ I.R.getParser().getPlayPosition());
			I.R.getParser().sendResult();

			if (I.R.getParser() != null
					&& I.R.getParser().isVideo() == true) {
				releaseMedia();
			} else
				releaseMedia();

		} catch (Exception e) {
			Log.w("DemoAvApp",
					"[MediaService.stop] Exception=" + e.toString());
			if (I.R.getConfig() != null) {
				Log.d("DemoAvApp", "[MediaService.stop] [2] playTime=0");
				I.R.getConfig().setMediaPlayTime(0);
			}
			if (I.R.getParser() != null) {
				I.R.getParser().setPlayPosition(0);
				I.R.getParser().sendResult();
			}
		}
	}

	@Override
	public void doClose() {
		Log.d("DemoAvApp", "[MediaService.doClose]");
		close();
	}

	/**
	 * Writes the saved time as the position only from PAUSE or START, sends the result and
	 * releases the player, then releases the parser, sends the playlist info and stops the
	 * service, which leads to onDestroy.
	 */
	public void close() {

		Log.d("DemoAvApp", "[MediaService.close]");

		ConfigData cfg = I.R.getConfig();
		if (cfg != null && I.R.getParser() != null) {

			int playTime = cfg.getMediaPlayTime();
			if (getState() == MediaService.MEDIA_STATE_PAUSE || getState() == MediaService.MEDIA_STATE_START) {
				Log.d("DemoAvApp",
						"[MediaService.close] write current position, state="
								+ getState());
				I.R.getParser().setPlayPosition(playTime);
			}

			I.R.getParser().sendResult();
			releaseMedia();
		}

		I.R.releaseParser();
		I.R.sendNowPlayListInfo();
		I.R.setServiceAlive(false);

		stopSelf();
	}

	@Override
	public void doNext() {
		Log.d("DemoAvApp", "[MediaService.doNext]");
		next();
	}

	/**
	 * Stops through the control interface before looking at the list. With no items nothing more
	 * happens; if changeNextContent succeeds the control interface updates and a PAUSE status is
	 * broadcast, otherwise it closes.
	 */
	public void next() {

		IParser parser = I.R.getParser();
		ConfigData config = I.R.getConfig();

		I.R.getPlayerControlInterface().doStop();

		if (config != null) {
			if (parser == null)
				return;
			/* check data count */
			if (parser.getCount() > 0) {
				if (parser.changeNextContent(config.isFlag(3))) {
					I.R.getPlayerControlInterface().doUpdate();
					if(mPlayerBroadcastReceiver !=null) {
						mPlayerBroadcastReceiver.sendInteractionStatus(
								1, mMediaStatus, 0);
						mPlayerBroadcastReceiver.sendStatusBroadcast("PAUSE");
					}
				} else {
					I.R.getPlayerControlInterface().doClose();
				}
			}
		}
	}

	@Override
	public void doPrev() {
		Log.d("DemoAvApp", "[MediaService.doPrev]");
		prev();
	}

	/**
	 * Unlike next, it stops only when config and parser exist and does not check the item count.
	 */
	public void prev() {

		IParser parser = I.R.getParser();
		ConfigData config = I.R.getConfig();

		if (config != null) {
			if (parser == null)
				return;

			I.R.getPlayerControlInterface().doStop();

			if (parser.changePrevContent(config.isFlag(3))) {
				I.R.getPlayerControlInterface().doUpdate();
				if(mPlayerBroadcastReceiver !=null) {
					mPlayerBroadcastReceiver.sendInteractionStatus(
							1, mMediaStatus, 0);
					mPlayerBroadcastReceiver.sendStatusBroadcast("PAUSE");
				}
			} else {
				I.R.getPlayerControlInterface().doClose();
			}
		}
	}

	/**
	 * For audio, an already playing START returns at once, and PAUSE or PREPARED start playback
	 * unless a call is in progress. Any other path releases a player not in NULL or STOP and, for
	 * audio only, re-runs initialization, setting the continue flag first for repeat-one.
	 */
	@Override
	public void doUpdate() {
		Log.d("DemoAvApp", "[MediaService.doUpdate]");

		IParser parser = I.R.getParser();
		ConfigData config = I.R.getConfig();

		if (parser == null) {
			Log.d("DemoAvApp", "[MediaService.doUpdate] parser is null.");
			return;
		} else if (config == null) {
			Log.d("DemoAvApp", "[MediaService.doUpdate] config is null.");
			return;
		} else {
			Log.d("DemoAvApp", "[MediaService.doUpdate] update control panel");
		}

		int curState = getState();
		if ((parser.isVideo() == false) && parser.isAudio()) {
			Log.i("DemoAvApp", "[MediaService.doUpdate] Audio, curState : " + curState);
			if (curState == MEDIA_STATE_START) {
				if (isPlayingMedia() == true) {
					return;
				}

			} else if (curState == MEDIA_STATE_PAUSE || curState == MEDIA_STATE_PREPARED) {
				if (config.isPhone() == false) {
					startMedia();
					return;
				} else {
					Log.d("DemoAvApp", "[MediaService.doUpdate] this phone is busy now.");
					return;
				}
			}
		}

		if (curState != MEDIA_STATE_NULL && curState != MEDIA_STATE_STOP) {
			releaseMedia();
		}

		if (I.R.getParser() != null && I.R.getParser().isAudio() == true) {

			if (parser.isAudio() == true && config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE)) {
				I.R.setContinueInitialize(true);
			}
			doInit();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public int getState() {
		return mMediaStatus;
	}

	public int getType() {
		return mMediaType;
	}

	
	/**
	 * Ends a preview at its end time: with end 30000, a progress of 30100 moves to the next item.
	 */
	@Override
	public void updateProgress(int time) {
		
		IParser parser = I.R.getParser();
		if (parser != null) {
			
			if (parser.isPreviewPlaying() && parser.getPlayEndTime() > 0
					&& time >= parser.getPlayEndTime())
				doNext();
		}
	}

	
	/**
	 * Starts only from PREPARED, so a seek made while already playing or paused leaves the state
	 * alone.
	 */
	@Override
	public void completeSeeking() {
		
		Log.d("DemoAvApp", "[MediaService.completeSeeking]");
		if (getState() == MediaService.MEDIA_STATE_PREPARED) {
			startMedia();
		}
	}
	
	public MediaPlayerInterface getPlayer(){
		return mPlayer;
	}
	
	public PlayerBroadcastReceiver getReceiver(){
		return mPlayerBroadcastReceiver;
	}
}
