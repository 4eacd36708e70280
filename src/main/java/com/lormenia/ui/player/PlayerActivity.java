package com.lormenia.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;

import com.lormenia.R;
import com.lormenia.player.IPlayerControl;
import com.lormenia.player.PlayerService;
import com.lormenia.player.dialog.DSProcessingPopupManager;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.PlayerHandler;
import com.lormenia.ui.player.panel.ControllerPanel;
import com.lormenia.ui.player.panel.ViewPanel;

/**
 * 플레이어 화면.
 * 화면이 떠 있는 동안 플레이어 컨트롤 인터페이스가 되고, 재생은 MediaService 에 맡긴다.
 */
public class PlayerActivity extends Activity implements IPlayerControl, ViewPanel.SurfaceListener {

	public static final String ACTION_MEDIA_VIEW_WIDGET = "android.intent.action.MEDIA_VIEW.WIDGET";
	public static final String ACTION_PLAY_LIST_VIEW = "android.intent.action.PLAY_LIST_VIEW";

	private ViewPanel mViewPanel = null;
	private ControllerPanel mControllerPanel = null;

	/** MediaService 에 bind 한 플레이어 서비스 */
	private PlayerService mPlayerService = null;

	private boolean mIsSurfaceCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("OllehMediaPlayer", "[PlayerActivity.onCreate] intent=" + getIntent());

		setContentView(R.layout.player_activity);
		setScreenSize();

		// Does nothing when MediaService already created it; this activity then takes over the
		// control from the service.
		I.R.createInitialization(this, this);
		I.R.setPlayerControlInterface(this);
		I.R.setActivityStarted(true);
		I.R.setPlayerActivityState(I.R.AS_CREATED);

		mViewPanel = new ViewPanel(this);
		mViewPanel.setOnSurfaceViewListener(this);
		mControllerPanel = new ControllerPanel(this);

		// A recreated activity does not hand its launch intent to the player a second time.
		if (savedInstanceState == null || I.R.getSendIntentFlag(this) == false) {
			handleIntent(getIntent());
		}

		// MediaService is started as well as bound, so audio keeps playing after this activity
		// is gone. Playback starts once the service is connected (PlayerService.onServiceConnected).
		startService(new Intent(this, MediaService.class));
		mPlayerService = I.R.getPlayerService();
		mPlayerService.connectMediaService(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("OllehMediaPlayer", "[PlayerActivity.onNewIntent] intent=" + intent);
		setIntent(intent);

		if (handleIntent(intent) && I.R.getPlayerService() != null) {
			I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_PLAYER_UPDATE, 0);
		} else {
			updatePanel();
		}
	}

	/**
	 * Hands the intent to ConfigData the way MediaService.initService does. Calls from the mini
	 * player, the widget and the play list show the content that is already playing and are not
	 * parsed.
	 * 
	 * @return true when new content was taken
	 */
	private boolean handleIntent(Intent intent) {
		if (intent == null)
			return false;

		String action = intent.getAction();
		String appid = intent.getStringExtra("appid");
		boolean fromMini = intent.getBooleanExtra("fromMini", false);
		Log.d("OllehMediaPlayer", "[PlayerActivity.handleIntent] action=" + action + ", appid=" + appid + ", fromMini=" + fromMini);

		if (fromMini || ACTION_MEDIA_VIEW_WIDGET.equals(action) || ACTION_PLAY_LIST_VIEW.equals(action))
			return false;

		I.R.setSendIntentFlag(this, true);
		if (I.R.getConfig().checkInputParameters(intent) == false)
			return false;

		if (I.R.getMessageSet() != null) {
			I.R.getMessageSet().getMessageHandle().currentClosePopup();
			I.R.getMessageSet().clearMessageList();
		}
		if (I.R.getMediaService() != null) {
			I.R.getMediaService().releaseMedia();
		}
		I.R.getConfig().parsingParameter(intent);
		I.R.setContinueInitialize(true);
		return true;
	}

	private void setScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		I.R.setScreenWidth(display.getWidth());
		I.R.setScreenHeight(display.getHeight());
	}

	/**
	 * Shows the current content of the parser on both panels.
	 */
	private void updatePanel() {
		IParser parser = I.R.getParser();
		ConfigData config = I.R.getConfig();
		MediaService media = I.R.getMediaService();
		if (parser == null || config == null || mControllerPanel == null)
			return;

		I.R.initDisplayMode(this);

		mControllerPanel.setTitleText(parser.getSubject(), parser.getArtistName());
		mControllerPanel.setMyListButton();
		mControllerPanel.updateControllButton(parser.isLive(), parser.isStreaming());
		mControllerPanel.setPlayRepeat(config.isFlag(3), config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE));
		mControllerPanel.setPlayShuffle(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE));
		mControllerPanel.setRemainTimeExpression(config.isFlag(ConfigData.PLAYER_OPTION_SHOW_REMAIN_TIME));

		// Until the media is prepared the length comes from the parser.
		int playTime = parser.getPlayTime();
		if (playTime <= 0)
			playTime = config.getMediaDuration();
		mControllerPanel.setMaxPlayTime(playTime);

		if (media != null) {
			mControllerPanel.setMaxVolume(media.getMediaMaxVolume());
			mControllerPanel.setVolume(media.getMediaVolume());
			mControllerPanel.setVolumeEnable(true);
		} else {
			mControllerPanel.setVolumeEnable(false);
		}

		if (parser.isVideo()) {
			mViewPanel.showVideoView();
		} else {
			mViewPanel.releaseVideoView();
			mViewPanel.setThumbNailUri(parser.getThumbNailUri());
			mViewPanel.showThumbNailView();
		}
		mControllerPanel.showControllerPanel(media != null && media.isPlayingMedia(), parser.isVideo());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setScreenSize();

		// Audio switches between the album art (portrait) and the cover flow (landscape).
		IParser parser = I.R.getParser();
		if (parser != null && mViewPanel != null) {
			if (parser.isVideo()) {
				mViewPanel.resizeVideoView();
			} else {
				mViewPanel.showThumbNailView();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		I.R.setPlayerActivityState(I.R.AS_RESTARTED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		I.R.setPlayerActivityState(I.R.AS_STARTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		I.R.setPlayerActivityState(I.R.AS_RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		I.R.setPlayerActivityState(I.R.AS_PAUSED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		I.R.setPlayerActivityState(I.R.AS_STOPPED);

		// A video has no surface while the activity is hidden.
		if (I.R.getParser() != null && I.R.getParser().isVideo() && getState() == MediaService.MEDIA_STATE_START) {
			doPause();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("OllehMediaPlayer", "[PlayerActivity.onDestroy]");
		I.R.setPlayerActivityState(I.R.AS_DESTROYED);
		I.R.setActivityStarted(false);
		if (isFinishing()) {
			I.R.setSendIntentFlag(this, false);
		}

		if (mControllerPanel != null) {
			mControllerPanel.releasePanel();
		}
		if (mViewPanel != null) {
			mViewPanel.releaseVideoView();
			mViewPanel.releasePanel();
		}

		if (mPlayerService != null) {
			mPlayerService.disconnectMediaService();
			mPlayerService = null;
		}

		// Another player screen may have taken the control already.
		if (I.R.getPlayerControlInterface() == this) {
			if (mControllerPanel != null) {
				mControllerPanel.resetHideTimer();
			}
			// A video is closed with its screen; audio keeps playing in MediaService.
			if (isFinishing() && I.R.getParser() != null && I.R.getParser().isVideo() && I.R.getMediaService() != null) {
				I.R.getMediaService().doClose();
			}
			// MediaService takes the control back, or nobody when it is gone.
			I.R.setPlayerControlInterface(I.R.getMediaService());
		}
		super.onDestroy();
	}

	public ControllerPanel getControllerPanel() {
		return mControllerPanel;
	}

	public ViewPanel getViewPanel() {
		return mViewPanel;
	}

	/**
	 * Called after MediaService.startMedia: shows the play state and applies the equalizer to the
	 * current audio session again.
	 */
	public void setButtonAndEqualize() {
		MediaService media = I.R.getMediaService();
		if (media != null && mControllerPanel != null) {
			mControllerPanel.updatePlayButton(media.isPlayingMedia());
		}
		I.R.getAudioEffectEx();
	}

	/**
	 * Shows the loading popup until the seek completes (MediaService.onSeekComplete closes it).
	 */
	public void showLoading() {
		DSProcessingPopupManager pops = I.R.getProcessMessageSet();
		if (pops != null) {
			pops.showIndicatorPopup(this, 2, getString(R.string.streaming), getString(R.string.buffering));
		}
	}

	/* IPlayerControl */

	@Override
	public void doInit() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doInit]");
		MediaService media = I.R.getMediaService();
		if (media != null) {
			media.doInit();
		}
	}

	@Override
	public void doReady() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doReady]");
		MediaService media = I.R.getMediaService();
		if (media == null)
			return;

		media.ready();
		if (I.R.getParser() != null && I.R.getParser().isVideo()) {
			// Without a surface the video is opened in surfaceCreated.
			if (mIsSurfaceCreated) {
				media.open(mViewPanel.getSurfaceHolder());
			}
		} else {
			media.open(null);
		}
	}

	@Override
	public void doStart() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doStart]");
		MediaService media = I.R.getMediaService();
		if (media == null)
			return;

		media.doStart();
		if (mControllerPanel != null && I.R.getConfig() != null && I.R.getConfig().getMediaDuration() > 0) {
			mControllerPanel.setMaxPlayTime(I.R.getConfig().getMediaDuration());
		}
		setButtonAndEqualize();
	}

	@Override
	public void doPause() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doPause]");
		MediaService media = I.R.getMediaService();
		if (media == null)
			return;

		media.doPause();
		if (mControllerPanel != null) {
			mControllerPanel.updatePlayButton(media.isPlayingMedia());
		}
	}

	@Override
	public void doStop() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doStop]");
		MediaService media = I.R.getMediaService();
		if (media == null)
			return;

		media.doStop();
		if (mControllerPanel != null) {
			mControllerPanel.updatePlayButton(false);
		}
	}

	@Override
	public void doClose() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doClose]");
		MediaService media = I.R.getMediaService();
		if (media != null) {
			media.doClose();
		}
		finish();
	}

	@Override
	public void doNext() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doNext]");
		MediaService media = I.R.getMediaService();
		if (media != null) {
			media.doNext();
		}
	}

	@Override
	public void doPrev() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doPrev]");
		MediaService media = I.R.getMediaService();
		if (media != null) {
			media.doPrev();
		}
	}

	@Override
	public void doUpdate() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.doUpdate]");
		MediaService media = I.R.getMediaService();
		IParser parser = I.R.getParser();
		if (media == null || parser == null)
			return;

		updatePanel();
		if (parser.isVideo()) {
			// MediaService.doUpdate initializes audio only; a video is initialized here, and is
			// opened once its surface exists.
			if (media.getState() == MediaService.MEDIA_STATE_NULL || media.getState() == MediaService.MEDIA_STATE_STOP) {
				media.doInit();
			}
		} else {
			media.doUpdate();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public int getState() {
		MediaService media = I.R.getMediaService();
		if (media == null)
			return MediaService.MEDIA_STATE_NULL;
		return media.getState();
	}

	@Override
	public void updateProgress(int time) {
		if (mControllerPanel != null) {
			mControllerPanel.setPlayTime(time);
		}
		MediaService media = I.R.getMediaService();
		if (media != null) {
			media.updateProgress(time);
		}
	}

	@Override
	public void completeSeeking() {
		Log.d("OllehMediaPlayer", "[PlayerActivity.completeSeeking]");
		MediaService media = I.R.getMediaService();
		if (media == null)
			return;

		media.completeSeeking();
		if (mControllerPanel != null) {
			// ControllerPanel disables the seek bars when it starts a seek.
			mControllerPanel.setSeekEnable(true);
			mControllerPanel.updatePlayButton(media.isPlayingMedia());
		}
	}

	/* ViewPanel.SurfaceListener */

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("OllehMediaPlayer", "[PlayerActivity.surfaceCreated]");
		mIsSurfaceCreated = true;

		// doReady waits for the surface when the video is not opened yet; a video paused in
		// onStop gets the new surface when its screen comes back.
		MediaService media = I.R.getMediaService();
		if (media != null && media.getState() == MediaService.MEDIA_STATE_INIT) {
			media.open(holder);
		} else if (media != null && media.getState() == MediaService.MEDIA_STATE_PAUSE) {
			media.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("OllehMediaPlayer", "[PlayerActivity.surfaceChanged] width=" + width + ", height=" + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("OllehMediaPlayer", "[PlayerActivity.surfaceDestroyed]");
		mIsSurfaceCreated = false;
	}
}
