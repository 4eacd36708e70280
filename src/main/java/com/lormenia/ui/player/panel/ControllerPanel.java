/*
 * Drives the player screen's control panel. It finds the title, controller, seek, volume, repeat,
 * shuffle, lyrics and subtitle views in the hosting PlayerActivity, wires listeners to them, and
 * turns user input into calls on the media service, the parser, the config flags and the activity.
 * Playback code pushes state back in through setPlayTime, setMaxPlayTime, setBuffering, setVolume
 * and updatePlayButton, which redraw the bars, time labels, icons and subtitles. Whether the panel
 * counts as shown is decided by isShownPlayPanel and toggled by taps; for playing video a delayed
 * hide message is posted on the player service handler. setMaxVolume must run before setVolume,
 * and setMaxPlayTime before setPlayTime, because both setters clamp or refuse against those
 * maxima.
 */
package com.lormenia.ui.player.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.player.dialog.PopupType;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.DSError;
import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.smi.LangugeTag;
import com.lormenia.player.smi.SmiParser;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.NGestureListener;
import com.lormenia.player.util.PlayerHandler;
import com.lormenia.ui.music.PopupPlayListDialogView;
import com.lormenia.ui.player.PlayerActivity;
import com.lormenia.ui.player.component.DSHorizontalProgress;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * This class is implementation of ControllerPanel(Play Panel)
 * 
 * @class ControllerPanel
 */
public class ControllerPanel extends Panel {

	/**
	 * One detector shared by every instance because it is static. It is created on the first touch
	 * of the video layout and then fed each of that layout's touch events.
	 */
	static private GestureDetector mGesture = null;

	protected ViewGroup mTitleLayout = null;
	protected ViewGroup mSubTitleLayout = null;
	protected ViewGroup mAudioLayout = null;
	protected ViewGroup mVideoLayout = null;
	protected ViewGroup mVideoSeekLayout = null;
	protected ViewGroup mControllerLayout = null;
	protected ViewGroup mCoverFlowSlot = null;
	protected ViewGroup mCoverFlowTitle = null;
	protected ImageView mTitleHomeButton = null;
	protected ImageView mTitleListButton = null;
	protected TextView mTitleSubjectView = null;
	protected TextView mTitleArtistView = null;
	protected LinearLayout mTitleTextLayout = null;
	protected DSHorizontalProgress mVideoSeekBar = null;
	protected DSHorizontalProgress mMusicSeekBar = null;
	protected TextView mPlayTimeText = null;
	protected TextView mRemainTimeText = null;
	protected TextView mLyricsView = null;
	protected ImageView mCoverFlowPlayPause = null;
	protected ImageView mPrevButton = null;
	protected ImageView mPlayButton = null;
	protected ImageView mNextButton = null;

	protected ImageView mPlayNoRepeatButton = null;
	protected ImageView mPlayRepeatAllButton = null;
	protected ImageView mPlayRepeatOneButton = null;
	protected ImageView mPlayNoShuffleButton = null;
	protected ImageView mPlayShuffleButton = null;

	protected ImageView mVolumeMute = null;
	protected ImageView mVolumeMax = null;
	protected DSHorizontalProgress mVolumeBar = null;

	private ViewGroup mVolumeMuteLayout = null;
	private ViewGroup mVolumeMaxLayout = null;

	/**
	 * True while the user drags a seek bar. setPlayTime ignores playback updates during that time,
	 * so the thumb does not jump back under the finger.
	 */
	protected boolean mIsMovingSeekBar = false;
	/**
	 * Duration in milliseconds. It is the upper bound for both seek bars and the clamp limit in
	 * setPlayTime.
	 */
	protected int mMaxPlayTime = 0;
	protected int mPlayTime = 0;
	/**
	 * Buffering percentage last applied to the seek bars, capped at 100 by setBuffering.
	 */
	protected int mPlayBuffer = 0;

	/**
	 * Stays 0 until setMaxVolume runs, and setVolume does nothing until it is positive.
	 */
	protected int mMaxVolume = 0;
	/**
	 * Last volume shown on the bar. The mute listener leaves it unchanged and saves it as the
	 * config's old volume, so the max listener can restore it.
	 */
	protected int mVolume = 0;

	protected boolean mIsVolumeMute = false;

	protected long mPrevControlInputTime = 0;
	/**
	 * True after setHideTimer posts the hide message, false after resetHideTimer drops it.
	 */
	protected boolean mEnableHidePanel = false;
	/**
	 * Recomputed by the seek bar's onEnabled, which sets it to false for live content. The seek
	 * listener's onMoved and onMoving do nothing while it is false.
	 */
	public boolean mSeekable = true;

	protected boolean mIsPlaying = false;
	protected boolean mIsVideo = false;

	/**
	 * Reused for every time label. With the GMT formatter, a Date of N milliseconds prints as
	 * elapsed time; for example, 125000 gives 00:02:05.
	 */
	protected Date mDate = new Date(0);
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");

	// SMI
	private GestureDetector mFlingGesture = null;
	/**
	 * Reference to the SMI parser's map from cue time, rounded to 100 ms, to the cue text and
	 * style ID. It is re-read on each setSmiText call and cleared when defaults are reapplied.
	 */
	private HashMap<Integer, LangugeTag.StartTextAndStyleID> mSmiMap = null;
	public TextView mSmiView = null;
	protected ViewGroup mSmiLayout = null;

	/**
	 * Constructor for Controller Panel.<br>
	 * 
	 * @param context
	 * 
	 */
	public ControllerPanel(Context context) {
		// The context must be a PlayerActivity, because initPanel and several listeners cast it
		// without checking.
		super(context);
		initPanel();

		mIsMovingSeekBar = false;
		mMaxPlayTime = 0;
		mPlayTime = 0;
		mPlayBuffer = 0;
		mIsVolumeMute = false;
		mMaxVolume = 0;
		mVolume = 0;
		// GMT keeps the formatter from shifting durations by the device's time zone offset. In a
		// zone at +9 h, 0 ms would otherwise read 09:00:00.
		mDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
		mSmiMap = null;
	}

	/**
	 * Initialize Panel and Listener.<br>
	 * 
	 */
	@Override
	public void initPanel() {
		Log.d("SampleApp", "[ControllerPanel.initPanel]");
		// Without a context nothing is looked up or wired, and every view field stays null.
		if (mContext != null) {
			PlayerActivity activity = (PlayerActivity) mContext;

			// initialize
			mTitleLayout = (ViewGroup) activity.findViewById(R.id.title_layout);
			mSubTitleLayout = (ViewGroup) activity
					.findViewById(R.id.sub_title_layout);
			mAudioLayout = (ViewGroup) activity
					.findViewById(R.id.audio_layout);
			mVideoLayout = (ViewGroup) activity
					.findViewById(R.id.video_layout);
			mControllerLayout = (ViewGroup) activity
					.findViewById(R.id.controller_layout);
			mCoverFlowSlot = (ViewGroup) activity
					.findViewById(R.id.cover_flow_slot);
			mCoverFlowTitle = (ViewGroup) activity
					.findViewById(R.id.cover_flow_title);
			mTitleHomeButton = (ImageView) activity
					.findViewById(R.id.title_navi_button);
			mTitleListButton = (ImageView) activity
					.findViewById(R.id.title_list_button);
			mTitleTextLayout = (LinearLayout) activity
					.findViewById(R.id.title_text_layout);
			mTitleSubjectView = (TextView) activity
					.findViewById(R.id.player_title_text);
			// Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the
			// text.
			mTitleSubjectView.setSelected(true);
			mTitleArtistView = (TextView) activity
					.findViewById(R.id.player_artist_text);
			mVideoSeekLayout = (LinearLayout) activity
					.findViewById(R.id.video_seek_layout);
			mVideoSeekBar = (DSHorizontalProgress) activity
					.findViewById(R.id.seek_bar);
			mMusicSeekBar = (DSHorizontalProgress) activity
					.findViewById(R.id.seek_bar2);
			mPlayTimeText = (TextView) activity
					.findViewById(R.id.play_time_text);
			mRemainTimeText = (TextView) activity
					.findViewById(R.id.remain_time_text);
			mLyricsView = (TextView) activity.findViewById(R.id.lyrics_view);
			mVolumeMuteLayout = (ViewGroup) activity
					.findViewById(R.id.volume_mute_layout);
			mVolumeMaxLayout = (ViewGroup) activity
					.findViewById(R.id.volume_max_layout);
			mVolumeBar = (DSHorizontalProgress) activity
					.findViewById(R.id.volume_bar);
			mVolumeMute = (ImageView) activity.findViewById(R.id.volume_mute);
			mVolumeMax = (ImageView) activity.findViewById(R.id.volume_max);
			mCoverFlowPlayPause = (ImageView) activity
					.findViewById(R.id.cover_flow_play_pause);
			mPrevButton = (ImageView) activity.findViewById(R.id.prev_btn);
			mPlayButton = (ImageView) activity.findViewById(R.id.play_btn);
			mNextButton = (ImageView) activity.findViewById(R.id.next_btn);

			mPlayNoRepeatButton = (ImageView) activity
					.findViewById(R.id.play_no_repeat_btn);
			mPlayRepeatOneButton = (ImageView) activity
					.findViewById(R.id.play_repeat_one_btn);
			mPlayRepeatAllButton = (ImageView) activity
					.findViewById(R.id.play_repeat_all_btn);
			mPlayShuffleButton = (ImageView) activity
					.findViewById(R.id.play_shuffle_btn);
			mPlayNoShuffleButton = (ImageView) activity
					.findViewById(R.id.play_no_shuffle_btn);
			mSmiLayout = (ViewGroup) activity.findViewById(R.id.Smi_layout);
			mSmiView = (TextView) activity.findViewById(R.id.SmiView);

			// When config flag 256 is off, the subtitle layout starts invisible. The tap handler
			// in mPanelListener turns this same flag on when it shows the panel and off when it
			// hides it.
			if (I.R.getConfig() != null) {
				if (I.R.getConfig().isFlag(256) == false) {
					mSubTitleLayout.setVisibility(View.INVISIBLE);
				}
			}

			// listener
			initListener();
		}
	}

	/**
	 * Initialize Panel and Listener.<br>
	 * 
	 */
	public void initListener() {
		// Listener ( touch event will be added only layout)
		if (mAudioLayout != null) {
			// The audio area and the lyrics view share mPanelListener, so a tap on either toggles
			// the panel and a horizontal fling skips content.
			mAudioLayout.setOnTouchListener(mPanelListener);
		}
		if (mVideoLayout != null) {
			// The click listener makes the layout clickable, so its own touch handling claims the
			// gesture. Later move and up events then keep reaching the touch listener below, even
			// though that listener returns false.
			mVideoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			mVideoLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("SampleApp",
							"[ControllerPanel.onTouch]");
					// The detector is built lazily on the first touch and then kept in the static
					// field for every later event.
					if (mGesture == null) {
						mGesture = new GestureDetector(new NGestureListener());
					}
					mGesture.onTouchEvent(event);
					return false;
				}
			});

		}
		if (mCoverFlowTitle != null) {
			// Returning true consumes every touch on the cover flow title, so it is not passed on
			// to other handlers.
			mCoverFlowTitle.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// NGesture Event over on Gallery
					return true;
				}
			});
		}
		// Both title buttons are wired without null checks, so the layout must contain them.
		mTitleHomeButton.setOnClickListener(mCloseButtonListener);
		mTitleListButton.setOnClickListener(mListButtonListener);

		if (mLyricsView != null) {
			mLyricsView.setOnTouchListener(mPanelListener);
		}
		// Button
		if (mCoverFlowPlayPause != null) {
			// The cover flow, previous, play and next buttons share one listener that branches on
			// the view ID.
			mCoverFlowPlayPause.setOnClickListener(mCenterButtonListener);
		}
		if (mPrevButton != null) {
			mPrevButton.setOnClickListener(mCenterButtonListener);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(mCenterButtonListener);
		}
		if (mNextButton != null) {
			mNextButton.setOnClickListener(mCenterButtonListener);
		}

		// The volume icons and the layouts around them share the same two listeners, so tapping
		// either area has the same effect.
		if (mVolumeMuteLayout != null) {
			mVolumeMuteLayout.setOnClickListener(mVolumeMuteListener);
		}
		if (mVolumeMaxLayout != null) {
			mVolumeMaxLayout.setOnClickListener(mVolumeMaxListener);
		}
		// Volume
		if (mVolumeMute != null) {
			mVolumeMute.setOnClickListener(mVolumeMuteListener);
		}
		if (mVolumeMax != null) {
			mVolumeMax.setOnClickListener(mVolumeMaxListener);
		}
		if (mVolumeBar != null) {
			mVolumeBar.setOnProgressListener(mVolumeBarListener);
		}
		// Both seek bars report to the same listener, so a drag on either one seeks the same media
		// service.
		if (mVideoSeekBar != null) {
			mVideoSeekBar.setOnProgressListener(mSeekBarListener);
		}
		if (mMusicSeekBar != null) {
			mMusicSeekBar.setOnProgressListener(mSeekBarListener);
		}

		// All three repeat buttons share a listener that picks the next mode from which button was
		// pressed. setPlayRepeat makes one of them visible at a time.
		if (mPlayNoRepeatButton != null) {
			mPlayNoRepeatButton.setOnClickListener(mPlayRepeatListener);
		}
		if (mPlayRepeatOneButton != null) {
			mPlayRepeatOneButton.setOnClickListener(mPlayRepeatListener);
		}
		if (mPlayRepeatAllButton != null) {
			mPlayRepeatAllButton.setOnClickListener(mPlayRepeatListener);
		}

		if (mPlayShuffleButton != null) {
			mPlayShuffleButton.setOnClickListener(mPlayShuffleListener);
		}
		if (mPlayNoShuffleButton != null) {
			mPlayNoShuffleButton.setOnClickListener(mPlayShuffleListener);
		}
	}

	/**
	 * Initialize object value for panel.<br>
	 * 
	 */
	protected void initObjectByDefaultValue() {
		// initialize value

		MediaService MediaService = I.R.getMediaService();
		// Pushes the cached play state into the views, so values set earlier through
		// setMaxPlayTime, setPlayTime or setVolume survive. The play icon follows the media
		// service when there is one.
		if (MediaService != null) {
			updatePlayButton(MediaService.isPlayingMedia());
		}

		if (mVideoSeekBar != null) {
			// With mMaxPlayTime at 0 the range is 0 to 0, so any position shows at the start until
			// setMaxPlayTime arrives.
			mVideoSeekBar.setRange(0, mMaxPlayTime, false);
			mVideoSeekBar.setPos(mPlayTime);
			mVideoSeekBar.setBufferingPercent(mPlayBuffer);
		}

		if (mMusicSeekBar != null) {
			mMusicSeekBar.setRange(0, mMaxPlayTime, false);
			mMusicSeekBar.setPos(mPlayTime);
			mMusicSeekBar.setBufferingPercent(mPlayBuffer);
		}

		if (mVolumeBar != null) {
			mVolumeBar.setRange(0, mMaxVolume, false);
			mVolumeBar.setPos(mVolume);
		}

		// The subtitle font size comes from the config. The view and the cached map are cleared so
		// no cue from earlier content stays on screen.
		if (mSmiView != null) {
			if (I.R.getConfig() != null) {
				mSmiView.setTextSize(I.R.getConfig()
						.getSmiFontSize(I.R.getApplicationContext()));
			}
			mSmiView.setText("");
			mSmiMap = null;
		}
	}

	/**
	 * Set Gallery Button.<br>
	 */
	public void setGalleryButton(int index) {
		// A negative index hides the cover flow play/pause icon and skips the rest.
		if (index < 0) {
			if (mCoverFlowPlayPause != null) {
				mCoverFlowPlayPause.setVisibility(View.INVISIBLE);
			}
			return;
		}

		PlayerActivity activity = (PlayerActivity) mContext;
		if (mCoverFlowPlayPause != null && mCoverFlowSlot != null) {
			mCoverFlowPlayPause.setVisibility(View.VISIBLE);

			// Only the item the parser is currently on can show a pause icon, and only while the
			// activity state equals MEDIA_STATE_START. Every other centred item shows play.
			if (I.R.getParser().getIndex() != index) {
				mCoverFlowPlayPause
						.setImageResource(R.drawable.gallery_btn_play);
			} else {
				if (activity.getState() == MediaService.MEDIA_STATE_START) {
					mCoverFlowPlayPause
							.setImageResource(R.drawable.gallery_btn_pause);
				} else {
					mCoverFlowPlayPause
							.setImageResource(R.drawable.gallery_btn_play);
				}
			}
		}
	}

	/**
	 * Repeat the content
	 */
	protected void repeatContent(boolean isRepeat, boolean isOne) {
		Log.i("SampleApp",
				"[PlayerActivity.mControllerCallback.onRepeat]");
		ConfigData config = I.R.getConfig();
		IParser parser = I.R.getParser();
		// Nothing changes for streaming content, an empty list or a missing parser. The two config
		// flags are kept mutually exclusive: (true, true) sets repeat-one only, (true, false) sets
		// repeat only, and (false, any) clears both.
		if (parser != null && !parser.isStreaming()) {
			if (parser.getCount() > 0) {
				if (isRepeat == true) {
					if (isOne == true) {
						config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT, false);
						config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE, true);
					} else {
						config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE, false);
						config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT, true);
					}
				} else {
					config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE, false);
					config.setFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT, false);
				}

				// The buttons are redrawn from the stored flags rather than the arguments, so they
				// show what the config holds. The first argument is read from flag 3.
				setPlayRepeat(config.isFlag(3), config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE));
			}
		}
	}

	/**
	 * Shuffle the content
	 */
	protected void shuffleContent(boolean isShuffle) {
		Log.i("SampleApp",
				"[PlayerActivity.mControllerCallback.onShuffle]");
		ConfigData config = I.R.getConfig();
		IParser parser = I.R.getParser();
		// The shuffle flag changes only when it differs from the request and the parser's
		// setShuffle or resetSuffle returns true. The buttons are redrawn from the flag either
		// way, which also puts them back if the parser refused.
		if (parser != null && !parser.isStreaming()) {
			if (isShuffle == true) {
				if (config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE) == false
						&& parser.setShuffle()) {
					config.setFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE, true);
				}
			} else {
				if (config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE) == true
						&& parser.resetSuffle()) {
					config.setFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE, false);
				}
			}
			setPlayShuffle(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE));
		}
	}

	/**
	 * Release ControllerPanel
	 */
	@Override
	public void releasePanel() {

	}

	/**
	 * Show Audio ControllerPanel
	 */
	protected void showAudioContollerPanel(boolean musicListLink) {
		ViewGroup[] group = null;
		// If the title or controller is hidden, both fade in together, plus the subtitle layout
		// when musicListLink is true. If both are already showing, only a hidden subtitle layout
		// is faded in, and only when musicListLink is true; otherwise nothing changes.
		if ((mTitleLayout.getVisibility() != View.VISIBLE)
				|| (mControllerLayout.getVisibility() != View.VISIBLE)) {
			if (musicListLink) {
				group = new ViewGroup[] { mTitleLayout, mSubTitleLayout,
						mControllerLayout };
			} else {
				group = new ViewGroup[] { mTitleLayout, mControllerLayout };
			}
		} else {
			if (musicListLink
					&& (mSubTitleLayout.getVisibility() != View.VISIBLE)) {
				group = new ViewGroup[] { mSubTitleLayout };
				Log.d("SampleApp",
						"[ControllerPanel.showAudioControllerPanel] showSubTitle="
								+ musicListLink);
			}
		}

		if (group != null) {
			showPanel(group, View.VISIBLE, 500);
		}
	}

	/**
	 * Show ControllerPanel
	 */
	public void showControllerPanel(boolean isPlaying, boolean isVideo) {
		Log.i("SampleApp",
				"[ContollerPanel.showControllerPanel] isPlaying : " + isPlaying
						+ " , isVideo : " + isVideo);
		PlayerActivity activity = (PlayerActivity) mContext;

		if (activity != null) {
			// Showing the panel always clears the fullscreen flag, so the status bar comes back
			// along with the controls.
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (mLyricsView != null) {
			IParser parser = I.R.getParser();

			if (parser != null) {
				// Lyrics are reloaded from the parser every time. Null or empty lyrics leave the
				// view transparent, so no tinted box is drawn.
				String lyrics = parser.getLyrics();
				mLyricsView.setText(lyrics);

				if (lyrics != null && lyrics.length() > 0) {
					mLyricsView.setBackgroundColor(0x60000000);
				} else {
					mLyricsView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		// These cached flags drive the hide timer here and the conditions in the volume, seek and
		// button listeners.
		mIsPlaying = isPlaying;
		mIsVideo = isVideo;

		// isShownPlayPanel also swaps the title text and video seek layouts and may hide the
		// subtitle layout, so it runs before anything is faded in.
		if (isShownPlayPanel() == false) {
			if (mIsVideo == true) {
				showPanel(new ViewGroup[] { mTitleLayout, mControllerLayout },
						View.VISIBLE, 500);
			} else {
				ConfigData config = I.R.getConfig();
				// In landscape, audio sets all three layouts to GONE instead of showing them.
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mTitleLayout.setVisibility(View.GONE);
					mSubTitleLayout.setVisibility(View.GONE);
					mControllerLayout.setVisibility(View.GONE);
				} else {
					// The subtitle layout joins the fade-in only when config flag 256 is set.
					showAudioContollerPanel(config.isFlag(256) == true);
				}
			}
			updatePlayButton(mIsPlaying);
			// Only playing video auto-hides. Paused video and all audio keep the panel until the
			// user taps, so any pending hide message is dropped.
			if (mIsPlaying && mIsVideo) {
				setHideTimer();
			} else {
				resetHideTimer();
			}
		} else {
			// When the panel is already shown, the call only restarts or cancels the auto-hide
			// countdown.
			if (mIsPlaying && mIsVideo) {
				setHideTimer();
			} else {
				resetHideTimer();
			}
		}
	}

	/**
	 * Hide Controller Panel
	 */
	public void hidePlayPanel() {
		Log.d("SampleApp", "[ContollerPanel.hidePlayPanel]");
		// Does nothing unless isShownPlayPanel reports the panel as shown. A pending hide message
		// is dropped first so it cannot fire again.
		if (isShownPlayPanel()) {
			resetHideTimer();
			PlayerActivity activity = (PlayerActivity) mContext;
			// Video fades out the title and controller and enters fullscreen.
			if (mIsVideo) {
				showPanel(new ViewGroup[] { mTitleLayout, mControllerLayout },
						View.INVISIBLE, 500);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				// Audio never hides the title and controller: they are faded back in if either is
				// hidden. Only the subtitle layout is faded out, and fullscreen stays off.
				if (mTitleLayout.getVisibility() != View.VISIBLE
						|| mControllerLayout.getVisibility() != View.VISIBLE) {
					showPanel(new ViewGroup[] { mTitleLayout,
							mControllerLayout }, View.VISIBLE,
							500);
				}

				if (mSubTitleLayout.getVisibility() == View.VISIBLE) {
					showPanel(new ViewGroup[] { mSubTitleLayout },
							View.INVISIBLE, 500);
				}
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Set Hide timer
	 */
	public void setHideTimer() {
		// Cancelling first means repeated calls restart the 3500 ms countdown instead of stacking
		// messages. For example, a call at t=0 and another at t=2000 leave one message due at
		// t=5500.
		resetHideTimer();
		Log.d("SampleApp", "[ControllerPanel.setHideTimer]");
		Handler handler = Initialization.INSTANCE.getPlayerService()
				.getHandler();
		if (handler != null) {
			if (handler.hasMessages(PlayerHandler.MSG_PLAYER_HIDE_PANEL)) {
				handler.removeMessages(PlayerHandler.MSG_PLAYER_HIDE_PANEL);
			}
			// No view is touched here; only the delayed message is queued on the player service
			// handler.
			handler.sendMessageDelayed(
					Message.obtain(handler, PlayerHandler.MSG_PLAYER_HIDE_PANEL,
							null), 3500);
		}

		mEnableHidePanel = true;
	}

	/**
	 * Reset Hide timer
	 */
	public void resetHideTimer() {
		Log.d("SampleApp", "[ControllerPanel.resetHideTimer]");
		// A null service or handler only skips the removal; the flag below is still cleared.
		if (I.R.getPlayerService() != null) {
			PlayerHandler handler = I.R.getPlayerService()
					.getHandler();
			if (handler != null) {
				if (handler.hasMessages(PlayerHandler.MSG_PLAYER_HIDE_PANEL)) {
					handler.removeMessages(PlayerHandler.MSG_PLAYER_HIDE_PANEL);
				}
			}
		}
		mEnableHidePanel = false;
	}

	/**
	 * Returns whether the play panel is shown, hiding the sub title layout
	 * when it is not.
	 */
	public boolean isShownPlayPanel() {
		// Shown means the title and controller are both visible and the subtitle layout matches
		// the media type: hidden for video, visible for audio. For example, audio with title and
		// controller visible but the subtitle hidden counts as not shown.
		boolean isShown = true;
		Log.d("SampleApp", "[ContollerPanel.isShownPlayPanel]");

		// This runs as a side effect on every call: video shows the seek row and hides the title
		// text, and audio does the reverse.
		if (mIsVideo == true) {
			if (mTitleTextLayout != null) {
				mTitleTextLayout.setVisibility(View.INVISIBLE);
			}
			if (mVideoSeekLayout != null) {
				mVideoSeekLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (mVideoSeekLayout != null) {
				mVideoSeekLayout.setVisibility(View.INVISIBLE);
			}
			if (mTitleTextLayout != null) {
				mTitleTextLayout.setVisibility(View.VISIBLE);
			}
		}

		if (mTitleLayout.getVisibility() != View.VISIBLE
				|| mControllerLayout.getVisibility() != View.VISIBLE) {
			isShown = false;
		} else {
			if (mIsVideo) {
				if (mSubTitleLayout.getVisibility() == View.VISIBLE) {
					isShown = false;
				}
			} else {
				if (mSubTitleLayout.getVisibility() != View.VISIBLE) {
					isShown = false;
				}
			}
		}
		// When the answer is false, the subtitle layout is forced invisible, so a half-shown state
		// is reset before a caller fades layouts in.
		if (!isShown) {
			if (mSubTitleLayout != null) {
				mSubTitleLayout.setVisibility(View.INVISIBLE);
			}
		}
		return isShown;
	}

	/**
	 * Update Play Button by playing or not
	 */
	public void updatePlayButton(boolean state) {
		// Keeps mIsPlaying in step with the state passed in, so listeners checking it see the same
		// value the icons show.
		if (mIsPlaying != state) {
			mIsPlaying = state;
		}

		// The controller play button and the cover flow icon are switched together.
		if (mIsPlaying) {
			if (mPlayButton != null) {
				mPlayButton.setBackgroundResource(R.drawable.x_ds_center_pause_btn);
			}
			if (mCoverFlowPlayPause != null) {
				mCoverFlowPlayPause.setImageResource(R.drawable.gallery_btn_pause);
			}
		} else {
			if (mPlayButton != null) {
				mPlayButton.setBackgroundResource(R.drawable.x_ds_center_play_btn);
			}
			if (mCoverFlowPlayPause != null) {
				mCoverFlowPlayPause.setImageResource(R.drawable.gallery_btn_play);
			}
		}

	}

	/**
	 * Update Controller Button by Live or streaming
	 */
	public void updateControllButton(boolean bLive, boolean bStreaming) {
		// Clickability is only ever turned off here. Passing false does not re-enable buttons
		// disabled earlier.
		if (bLive) {
			mPrevButton.setClickable(false);
			mPlayButton.setClickable(false);
			mNextButton.setClickable(false);
		}

		// For streaming, only the no-repeat and no-shuffle buttons are made unclickable; the other
		// repeat and shuffle buttons keep their state.
		if (bStreaming) {
			if (mPlayNoRepeatButton != null) {
				mPlayNoRepeatButton.setClickable(false);
			}
			if (mPlayNoShuffleButton != null) {
				mPlayNoShuffleButton.setClickable(false);
			}
		}
	}

	/**
	 * Set Max Volume
	 */
	public void setMaxVolume(int volume) {
		// Must run before setVolume, which ignores every call while mMaxVolume is 0 or less.
		mMaxVolume = volume;
		mVolumeBar.setRangeMax(mMaxVolume, true);
	}

	/**
	 * Set the volume value.<br>
	 */
	public void setVolume(int volume) {

		Log.d("SampleApp", "[ControllerPanel.setVolume] volume=" + volume);
		
		// Calls made before setMaxVolume are dropped entirely, including the mute icon update.
		if(mMaxVolume <=0) {
			Log.d("SampleApp", "[ControllerPanel.setVolume] not yet prepared: mMaxVolume="+mMaxVolume);
			return ;
		}
		// The new value is applied only when the previously stored volume lies between 0 and
		// mMaxVolume.
		if( mVolume < 0 
				|| (mVolume >0 && mVolume > mMaxVolume) 
				|| ( mMaxVolume <=0 ) ) {
			;
		}else {
			mVolume = volume;
			mVolumeBar.setPos(volume);
			Log.d("SampleApp", "[ControllerPanel.setVolume] setPos : " + volume);
		}
		// Zero shows the mute icon and sets the mute flag. Any other value switches back to the
		// minimum-volume icon only if the panel was muted, so the icon is not reset on every
		// update.
		if (mVolume == 0) {
			mIsVolumeMute = true;
			mVolumeMute.setBackgroundResource(R.drawable.player_vol_mute);
		} else if (mIsVolumeMute == true) {
			mIsVolumeMute = false;
			mVolumeMute.setBackgroundResource(R.drawable.player_vol_min);
		}
	}

	/**
	 * Set the volume Enable<br>
	 */
	public void setVolumeEnable(boolean enable) {
		if (mVolumeBar != null) {
			mVolumeBar.setEnabled(enable);
		}
	}

	/**
	 * Sets(overlays) the title subject and title artist to the panel<br>
	 * 
	 * @param subject
	 *            subject name
	 * @param artist
	 *            artist name
	 */
	public void setTitleText(String subject, String artist) {
		Log.d("SampleApp", "[ControllerPanel.setTitleText]");
		// Both text views are set without null checks, so initPanel must have found them.
		mTitleSubjectView.setText(subject);
		mTitleArtistView.setText(artist);
	}

	/**
	 * Sets Repeat option button.<br>
	 */
	public void setPlayRepeat(boolean repeat, boolean once) {
		// The chosen repeat button is made visible and the other two become GONE. (true, true)
		// shows repeat-one, (true, false) shows repeat-all, and repeat false shows no-repeat
		// whatever once is.
		if (repeat == true) {
			if (once == true) {
				if (mPlayRepeatOneButton != null) {
					mPlayRepeatOneButton.setVisibility(View.VISIBLE);
				}
				if (mPlayNoRepeatButton != null) {
					mPlayNoRepeatButton.setVisibility(View.GONE);
				}
				if (mPlayRepeatAllButton != null) {
					mPlayRepeatAllButton.setVisibility(View.GONE);
				}
			} else {
				if (mPlayRepeatAllButton != null) {
					mPlayRepeatAllButton.setVisibility(View.VISIBLE);
				}
				if (mPlayNoRepeatButton != null) {
					mPlayNoRepeatButton.setVisibility(View.GONE);
				}
				if (mPlayRepeatOneButton != null) {
					mPlayRepeatOneButton.setVisibility(View.GONE);
				}
			}
		} else {
			if (mPlayNoRepeatButton != null) {
				mPlayNoRepeatButton.setVisibility(View.VISIBLE);
			}
			if (mPlayRepeatAllButton != null) {
				mPlayRepeatAllButton.setVisibility(View.GONE);
			}
			if (mPlayRepeatOneButton != null) {
				mPlayRepeatOneButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets Shuffle Option button
	 * 
	 * @param shuffle
	 *            shuffle state
	 */
	public void setPlayShuffle(boolean shuffle) {
		Log.i("SampleApp",
				"[ControllerPanel.setPlayShuffle] isShuffle : " + shuffle);
		// The visible button reflects the state, and isPlayShuffle reads that visibility back.
		if (shuffle) {
			if (mPlayShuffleButton != null) {
				mPlayShuffleButton.setVisibility(View.VISIBLE);
			}
			if (mPlayNoShuffleButton != null) {
				mPlayNoShuffleButton.setVisibility(View.GONE);
			}

		} else {
			if (mPlayNoShuffleButton != null) {
				mPlayNoShuffleButton.setVisibility(View.VISIBLE);
			}
			if (mPlayShuffleButton != null) {
				mPlayShuffleButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Return whether shuffle is play or not
	 * 
	 * @return shuffle
	 */
	public boolean isPlayShuffle() {
		// The state is read from the shuffle button's visibility, not from the config, so it
		// follows the last setPlayShuffle call. Without a shuffle button it is always false.
		if (mPlayShuffleButton != null) {
			if (mPlayShuffleButton.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set max play time.<br>
	 * 
	 * @param msec
	 *            max play time ( millisecond )
	 */
	public void setMaxPlayTime(int msec) {
		// Both seek bars get the new maximum. setPlayTime clamps to it, so until this runs every
		// position clamps to 0.
		mMaxPlayTime = msec;
		if (mVideoSeekBar != null) {
			mVideoSeekBar.setRangeMax(mMaxPlayTime, true);
		}
		if (mMusicSeekBar != null) {
			mMusicSeekBar.setRangeMax(mMaxPlayTime, true);
		}
	}

	/**
	 * set current play time(position).<br>
	 * 
	 * @param msec
	 *            current play time ( millisecond )
	 */
	public void setPlayTime(int msec) {
		try {
			// While the user drags a seek bar, every playback update is skipped, including
			// subtitles and the time labels.
			if (this.mIsMovingSeekBar == false) {
				// Clamps to the range 0 to mMaxPlayTime. For example, with a max of 180000, 181500
				// becomes 180000 and -20 becomes 0.
				if (msec > mMaxPlayTime) {
					msec = mMaxPlayTime;
				}

				if (msec < 0) {
					msec = 0;
				}

				// Subtitles use the real clamped position before the live override below sets it
				// to zero.
				if (this.mSmiView != null) {
					setSmiText(msec);
				}

				// Live content pins the bars and the elapsed label at 0, while subtitles still
				// follow real time.
				if (I.R.getParser() != null
						&& I.R.getParser().isLive()) {
					// only seek bar point to start
					msec = 0;
				}

				this.mPlayTime = msec;

				if (mVideoSeekBar != null) {
					mVideoSeekBar.setPos(msec);
				}
				if (mMusicSeekBar != null) {
					mMusicSeekBar.setPos(msec);
				}
				// Only audio picks the pattern: a duration over 3,600,000 ms uses HH:mm:ss,
				// otherwise mm:ss, so 125000 ms reads 02:05. Video keeps whatever pattern was last
				// applied, initially HH:mm:ss.
				if (I.R.getParser().isAudio() && mPlayTimeText != null) {
					if (mMaxPlayTime > (60 * 60 * 1000)) {
						mDateFormat.applyPattern("HH:mm:ss");
					} else {
						mDateFormat.applyPattern("mm:ss");
					}
				}
				mDate.setTime(msec);
				mPlayTimeText.setText(mDateFormat.format(mDate));
				// The second label shows the full duration in the same format, not the time left.
				mDate.setTime(mMaxPlayTime);
				mRemainTimeText.setText(mDateFormat.format(mDate));
			}
		} catch (Exception e) {
			// Any exception during the update is logged, and the rest of the update is skipped.
			Log.w("SampleApp", "[ControllerPanel.setPlayTime] Exception=" + e.toString());
		}
	}

	/**
	 * Set SMI Text
	 * 
	 * @param msec
	 *            time
	 */
	public void setSmiText(int msec) {
		// Cue keys are multiples of 100 ms, so the position is truncated to one. For example,
		// 12345 becomes 12300 and looks up key 12300.
		int smiTimer = (msec / 100) * 100;

		try {

			if (this.mSmiView != null) {
				SmiParser smiParser = I.R.getSmiParser();

				if (smiParser != null) {
					// The map is re-read from the parser on every call, so a newly loaded subtitle
					// map takes effect at the next update.
					mSmiMap = smiParser.getSmiMap();

					if (mSmiMap != null) {
						// Positions under 100 ms clear the text. This is also what happens when
						// setSmiText(0) runs before a seek.
						if (smiTimer == 0) {
							mSmiView.setText("");
						} else {
							// Text changes only when a cue starts exactly at this key, so between
							// cues the last text stays. A key that no update lands on is skipped.
							if (mSmiMap.get(smiTimer) != null) {
								String start_text = mSmiMap.get(smiTimer)
										.getStartText();

								if (start_text != null) {
									String styleid = mSmiMap.get(smiTimer)
											.getStyleID();

									// A cue without a style ID is styled with "P".
									if (styleid != null) {
										I.R.getSmiParser()
												.setSMITextViewStyle(
														this.mSmiView, styleid);
									} else {
										I.R.getSmiParser().setSMITextViewStyle(
												this.mSmiView, "P");
									}

									// Cue text may contain HTML markup, which is rendered through
									// Html.fromHtml.
									mSmiView.setText(Html
											.fromHtml(start_text));
								}
							}
						}
					} else {
						// With no map there are no subtitles, so the view is cleared.
						mSmiView.setText("");
					}
				}
			}
		} catch (Exception e) {
			Log.w("SampleApp", "[ControllerPanel.setSmiText] Exception=" + e.toString());
		}
	}

	/**
	 * Set Buffer time .<br>
	 * 
	 * @param percent
	 *            whole
	 */
	public void setBuffering(int percent) {
		// Values above 100 are capped; lower values, including negative ones, pass through
		// unchanged.
		if (percent > 100) {
			percent = 100;
		}

		// Views are updated only when the value changes, so repeated identical reports do no work.
		if (mPlayBuffer != percent) {
			mPlayBuffer = percent;

			if (mVideoSeekBar != null) {
				mVideoSeekBar.setBufferingPercent(mPlayBuffer);
			}
			if (mMusicSeekBar != null) {
				mMusicSeekBar.setBufferingPercent(mPlayBuffer);
			}
		}
	}

	/**
	 * Retrieve max play time.<br>
	 * 
	 * @return the max play time
	 */
	public int getMaxPlayTime() {
		return mMaxPlayTime;
	}

	/**
	 * Set enable setSeekEnable<br>
	 * 
	 * @param enable
	 */
	public void setSeekEnable(boolean enable) {
		if (mVideoSeekBar != null) {
			mVideoSeekBar.setEnabled(enable);
		}
		if (mMusicSeekBar != null) {
			mMusicSeekBar.setEnabled(enable);
		}
	}

	public void setRemainTimeExpression(boolean isRemain) {
	}

	/**
	 * The seek listener sets this true in onMoving and false in onMoved; while it is true,
	 * setPlayTime does nothing.
	 */
	public void setMovingSeekBar(boolean isMoving) {
		mIsMovingSeekBar = isMoving;
	}

	public boolean getMovingSeekBar() {
		return mIsMovingSeekBar;
	}

	/**
	 * Set My List Button Setting<br>
	 */
	public void setMyListButton() {
		ConfigData oConfig = I.R.getConfig();

		if (oConfig != null) {
			int category = oConfig.getCategory();

			// When the second byte is 1 (for example 0x0102 & 0xff00 = 0x0100 = 256), the button
			// becomes a delete-from-playlist button, shown only if the current content is in the
			// playlist. Otherwise the low byte decides: 0x0200 hides the button and 0x0201 shows
			// the plain list button. mListButtonListener uses the same test.
			if ((category & 0xff00) == 256) {
				if ((I.R.getParser() != null)
						&& (I.R.getParser()
								.getContentInPlaylist() == true)) {
					mTitleListButton
							.setBackgroundResource(R.drawable.x_ds_title_list_del_btn);
					mTitleListButton.setVisibility(View.VISIBLE);
				} else {
					mTitleListButton.setVisibility(View.GONE);
				}
			} else {
				if ((category & 0xff) == 0) {
					mTitleListButton.setVisibility(View.GONE);
				} else {
					mTitleListButton
							.setBackgroundResource(R.drawable.x_ds_title_list_btn);
					mTitleListButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Touch listener of the panel area: a tap toggles the play panel and a
	 * horizontal fling moves to the previous or next content.<br>
	 * 
	 */
	protected View.OnTouchListener mPanelListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector is created lazily on the first touch and reused for every view that
			// uses this listener.
			if (mFlingGesture == null) {
				mFlingGesture = new GestureDetector(
						new GestureDetector.SimpleOnGestureListener() {

							@Override
							public boolean onSingleTapConfirmed(MotionEvent ev) {
								Log.d("SampleApp",
										"[ControllerPanel.mPanelListener.OnClick]");

								MediaService MediaService = I.R.getMediaService();
								IParser parser = I.R
										.getParser();
								ConfigData oConfig = I.R.getConfig();
								boolean isPlaying = false;

								if (parser != null) {
									if (MediaService != null) {
										isPlaying = MediaService
												.isPlayingMedia();
									}

									boolean isVideo = parser.isVideo();

									// A tap hides a shown panel and shows a hidden one. The choice
									// is stored in config flag 256, which initPanel and
									// showControllerPanel read for the subtitle layout.
									if (isShownPlayPanel()) {
										oConfig.setFlag(256, false);
										hidePlayPanel();
									} else {
										oConfig.setFlag(256, true);
										showControllerPanel(isPlaying, isVideo);
									}
									Log.d("SampleApp",
											"[ControllerPanel.mPanelListener.OnClick] done");
								}
								return true;
							}

							@Override
							public boolean onFling(MotionEvent e1,
									MotionEvent e2, float velocityX,
									float velocityY) {

								Log.d(
										"SampleApp",
										"[ControllerPanel.mPanelListener.onFling]"
												+ " velocityX=" + velocityX
												+ ", e2.getX()=" + e2.getX()
												+ ", e1.getX()=" + e1.getX());

								// A fling needs both speed over 500 px/s and travel over 100 px.
								// For example, moving from x=200 to x=350 at 800 px/s goes to the
								// previous item, and the mirror image goes to the next. Skipping
								// reuses the button listener with the button view.
								if (velocityX > 500) {
									if ((e2.getX() - e1.getX()) > 100) {
										mCenterButtonListener
												.onClick(mPrevButton);
										return true;
									}
								} else {
									if (velocityX < -500) {
										if ((e1.getX() - e2.getX()) > 100) {
											mCenterButtonListener
													.onClick(mNextButton);
											return true;
										}
									}
								}
								return false;
							}
						});
			}

			// Returning true for every event, including the first down, keeps the rest of the
			// gesture arriving, so the detector can recognise taps and flings.
			mFlingGesture.onTouchEvent(event);

			return true;
		}

	};

	/**
	 * Click listener of the title close button.<br>
	 * 
	 */
	protected View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SampleApp",
					"[ControllerPanel.mCloseButtonListener.onClick]");
			MediaService MediaService = I.R.getMediaService();
			IParser parser = I.R.getParser();
			if (MediaService != null && parser != null) {
				// For playing video, the auto-hide countdown is restarted before the close
				// request.
				if (mIsPlaying && mIsVideo) {
					setHideTimer();
				}
			}
			PlayerActivity activity = (PlayerActivity) mContext;
			// For the contents-box app, the contents box is called first, and if it reports not
			// installed the player stays open. In every other case, video closes through doClose
			// and audio finishes the activity.
			if ((I.R.getConfig() != null)
					&& (I.R.getConfig().getAppID() == ConfigData.APP_ID_CONTENTS_BOX))
			{
				DSError rc = I.R.callContentsBox();

				if (rc == DSError.DS_CONTENTBOX_NOT_INSTALLED){
					// do nothing
				} else {
					if (mIsVideo)
						activity.doClose();
					else
						activity.finish();
				}
			} else {
				if (mIsVideo)
					activity.doClose();
				else
					activity.finish();
			}
		}
	};

	/**
	 * Set List Button.<br>
	 * 
	 */
	protected View.OnClickListener mListButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SampleApp",
					"[ControllerPanel.mListButtonListener.OnClick]");
			ConfigData oConfig = I.R.getConfig();
			IParser parser = I.R.getParser();

			if ((oConfig != null) && (parser != null)) {
				int category = oConfig.getCategory();
				// Uses the same category test as setMyListButton: playlist categories delete the
				// current content from the playlist, and others open the playlist popup.
				if ((category & 0xff00) == 256) {
					int iMsg = R.string.toast_playlist_delted;
					String playlistId = parser.getPlaylistID();

					int mediaId = parser.getCboxId();

					// A result of 0 or less means nothing was removed, which is reported as
					// already deleted. Otherwise the content is marked as out of the playlist and
					// the button is hidden. The playlist ID is parsed as an int.
					if (I.M.deletePlaylistMembers(mContext, parser.isAudio(),
							Integer.valueOf(playlistId),
							String.valueOf(mediaId)) <= 0) {
						iMsg = R.string.toast_playlist_already_delted;
					} else {
						parser.setContentInPlaylist(false);
						mTitleListButton.setVisibility(View.GONE);
						iMsg = R.string.toast_playlist_delted;
					}

					I.R.showToastMessage(mContext, iMsg);
				} else {
					PopupPlayListDialogView playListPopup = new PopupPlayListDialogView(
							mContext, parser);
					playListPopup.show();
				}

			}
		}
	};

	/**
	 * Volume mute Listener.<br>
	 */
	protected View.OnClickListener mVolumeMuteListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("SampleApp",
					"[ControllerPanel.mVolumeMuteListener.onClick] ");

			MediaService MediaService = I.R.getMediaService();

			Log.i("SampleApp",
					"[ControllerPanel.mVolumeMuteListener.onCheckedChanged] "
							+ "mIsPlaying=" + mIsPlaying + ", mIsVideo="
							+ mIsVideo);
			
			// For playing video, the panel is shown again, which also restarts its auto-hide
			// timer.
			if (mIsPlaying && mIsVideo) {
				showControllerPanel(mIsPlaying, mIsVideo);
			}

			// Mute does not change mVolume. It saves a positive value as the config's old volume
			// and sets only the media and the bar to 0; for example, at volume 7 the media goes to
			// 0 while mVolume stays 7.
			mIsVolumeMute = true;
			mVolumeMute.setBackgroundResource(R.drawable.player_vol_mute);

			if (mVolume > 0) {
				I.R.getConfig().setOldVolume(mVolume);
			}

			if (MediaService != null) {
				MediaService.setMediaVolume(0);
			}
			if (mVolumeBar != null) {
				mVolumeBar.setPos(0);
			}

		}
	};

	/**
	 * Interface of volume max listener.<br>
	 * 
	 */
	protected View.OnClickListener mVolumeMaxListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("SampleApp",
					"[ControllerPanel.mVolumeMuteListener.onClick] ");

			MediaService MediaService = I.R.getMediaService();

			Log.i("SampleApp",
					"[ControllerPanel.mVolumeMuteListener.onCheckedChanged] "
							+ "mIsPlaying=" + mIsPlaying + ", mIsVideo="
							+ mIsVideo);

			if (mIsPlaying && mIsVideo) {
				showControllerPanel(mIsPlaying, mIsVideo);
			}

			mIsVolumeMute = false;
			mVolumeMute.setBackgroundResource(R.drawable.player_vol_min);

			// mVolume is restored from the saved old volume only when it is 0. After a mute
			// through the button it is still nonzero, so that value is reapplied directly; for
			// example, 7 comes back as 7.
			if (mVolume == 0) {
				mVolume = I.R.getConfig().getOldVolume();
			}

			if (MediaService != null) {

				MediaService.setMediaVolume(mVolume);
			}
			if (mVolumeBar != null) {

				mVolumeBar.setPos(mVolume);
			}
		}
	};

	protected DSHorizontalProgress.onProgressListener mVolumeBarListener = new DSHorizontalProgress.onProgressListener() {

		// The volume bar is always draggable.
		public boolean onEnabled() {
			return true;
		}

		public void onMoved(int pos) {
			Log.i("SampleApp",
					"[ControllerPanel.mVolumeBarListener.onMoved]");

			MediaService MediaService = I.R.getMediaService();
			Log.d("SampleApp",
					"[ControllerPanel.mVolumeBarListener.onMoved] "
							+ "mVolume : " + mVolume);

			// Release restarts the auto-hide countdown for playing video. onMoving cancels it, so
			// the panel stays up for the whole drag.
			if (mIsPlaying && mIsVideo) {
				setHideTimer();
			}

			// Only a changed position updates the mute state, the icon and the media volume.
			if (mVolume != pos) {
				mVolume = pos;
				if (mVolume == 0) {
					mIsVolumeMute = true;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_mute);
				} else if (mIsVolumeMute == true) {
					mIsVolumeMute = false;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_min);
				}
				if (MediaService != null) {

					MediaService.setMediaVolume(mVolume);
				}
			}
		}

		public void onMoving(int pos) { 
			Log.i("SampleApp",
					"[ControllerPanel.mVolumeBarListener.onMoving]");

			MediaService MediaService = I.R.getMediaService();

			Log.d("SampleApp",
					"[ControllerPanel.mVolumeBarListener.onMoving] "
							+ "mVolume :" + mVolume + " ,mIsVolumeMute :"
							+ mIsVolumeMute);

			if (mIsPlaying && mIsVideo) {
				resetHideTimer();
			}

			// Each step of the drag is applied to the media immediately, not only on release.
			if (mVolume != pos) {
				Log.d("SampleApp",
						"[ControllerPanel.mVolumeBarListener.onMoving] "
								+ "mvolume != pos  :" + pos);
				mVolume = pos;
				if (mVolume == 0) {
					mIsVolumeMute = true;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_mute);
				} else if (mIsVolumeMute == true) {
					mIsVolumeMute = false;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_min);
				}
				if (MediaService != null) {

					MediaService.setMediaVolume(mVolume);
				}
			} else {
				Log.d("SampleApp",
						"[ControllerPanel.mVolumeBarListener.onMoving] "
								+ "mvolume == pos  :" + pos);
				// An unchanged position still sets the mute flag and icon from mVolume and sends
				// that volume to the media service again.
				if (mVolume == 0) {
					mIsVolumeMute = true;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_mute);
				} else {
					mIsVolumeMute = false;
					mVolumeMute.setBackgroundResource(R.drawable.player_vol_min);
				}
				if (MediaService != null) {

					MediaService.setMediaVolume(mVolume);
				}
			}
		}

	};

	/**
	 * Interface of seek bar listener.<br>
	 * 
	 */
	protected DSHorizontalProgress.onProgressListener mSeekBarListener = new DSHorizontalProgress.onProgressListener() {

		// Called before a drag. Live content is not seekable, and an exception here leaves
		// mSeekable true.
		public boolean onEnabled() {
			mSeekable = true;

			try {
				IParser p = I.R.getParser();
				if (p != null) {
					if (p.isLive()) {
							mSeekable = false;
					}
				}
			} catch (Exception e) {
				Log.d("SampleApp",
						"[ControllerPanel.mCenterButtonListener.onClick] Exception="
								+ e.toString());
			}

			return mSeekable;
		}

		public void onMoved(int pos) {
			if (mSeekable) {
				Log.d("SampleApp",
						"[ControllerPanel.mSeekBarListener.onMoved] pos=" + pos);

				if (mIsPlaying && mIsVideo) {
					setHideTimer();
				}

				// The drag has ended, so setPlayTime may update the bars again.
				mIsMovingSeekBar = false;
				if (mPlayTime != pos) {
					MediaService MediaService = I.R.getMediaService();
					PlayerActivity activity = (PlayerActivity) mContext;
					mPlayTime = pos;
					if (MediaService != null && activity != null) {
						// Seeking happens only in activity states 4 and 5. In other states the
						// target is stored in mPlayTime and the method returns without seeking.
						if (activity.getState() != 4
								&& activity.getState() != 5) {
							return;
						}
						
						// The subtitle is cleared before the jump so an old cue does not stay on
						// screen.
						setSmiText(0);
						
						// If playback is already within the last 3000 ms, the drag is undone by
						// showing the real position instead of seeking.
						if ((MediaService.getCurrentMediaPosition() > (getMaxPlayTime() - 3000))) {
							setPlayTime(MediaService.getCurrentMediaPosition());
						} else {
							// Targets are capped at 3000 ms before the end. For example, with a
							// duration of 200000, a drop at 199000 seeks to 197000.
							if ((mPlayTime > (getMaxPlayTime() - 3000))) {
								mPlayTime = getMaxPlayTime() - 3000;
							}
							if (I.R.getParser() != null
									&& (I.R.getParser()
											.isStreaming() || I.R.getParser().isDrm())) {
								activity.showLoading();
							}
							if (I.R.getConfig() != null) {
								I.R.getConfig().setPause(false);
							}
							// State 5 is started before the seek; the pause flag is cleared in
							// either state.
							if (activity.getState() == 5) {
								activity.doStart();
							}
							MediaService.seekToMedia(mPlayTime);
							// Both seek bars stay disabled after the seek until
							// setSeekEnable(true) is called.
							setSeekEnable(false);
						}
					}
				}
			}
		}

		public void onMoving(int pos) {
			if (mSeekable) {
				Log.d("SampleApp",
						"[ControllerPanel.mSeekBarListener.onMoving] pos=" + pos);

				// Cancelling the hide timer during the drag keeps a playing video's panel visible;
				// onMoved restarts the timer on release.
				if (mIsPlaying && mIsVideo) {
					resetHideTimer();
				}

				mIsMovingSeekBar = true;
			}
		}
	};

	/**
	 * Click listener of the cover flow, previous, play and next buttons.<br>
	 * 
	 */
	protected View.OnClickListener mCenterButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("SampleApp",
					"[ControllerPanel.mCenterButtonListener.onClick] id : "
							+ v.getId());
			PlayerActivity activity = (PlayerActivity) mContext;
			MediaService MediaService = I.R.getMediaService();
			ConfigData config = I.R.getConfig();
			IParser parser = I.R.getParser();
			// The state is read once here, while some branches below read activity.getState()
			// again.
			int state = activity.getState();

			// Nothing happens without both a media service and a parser. For playing video, the
			// panel is shown again first.
			if (MediaService != null && parser != null) {
				if (mIsPlaying && mIsVideo) {
					showControllerPanel(mIsPlaying, mIsVideo);
				}
				switch (v.getId()) {
				case R.id.cover_flow_play_pause:
					int index = activity.getViewPanel().getCenterIndex();
					// Pressing play on an item other than the one loaded stops playback and loads
					// that item. If setIndex returns a different index, the player is closed
					// instead.
					if (index != I.R.getParser().getIndex()) {
						// selected center item is not playing item
						I.R.getPlayerControlInterface().doStop();
						I.R.getConfig().setPause(false);
						I.R.setContinueInitialize(true);
						if (I.R.getParser().setIndex(index, false) == index) {
							I.R.getPlayerControlInterface().doUpdate();
						} else {
							I.R.getPlayerControlInterface().doClose();
						}
					} else {
						// For the loaded item, this behaves like the play button.
						if (activity.getState() == 4) {
							Log.i("SampleApp",
									"[PlayerActivity.mControllerCallback.onPlayPause]");
							activity.doPause();
							config.setPause(true);
						} else {
							if (config != null && config.isPhone()) {
								// phone call
								Log.d(
										"SampleApp",
										"[ControllerPanel.mCenterButtonListener.onClick] "
												+ "this phone is busy now");
							} else {
								config.setPause(false);

								if ((state == 5)
										|| (state == 3)) {
									MediaService.startMedia();
									activity.setButtonAndEqualize();
								} else if ((state == 0)
										|| (state == 6)) {
									I.R.setContinueInitialize(true);
									activity.doInit();
								}
							}
						}
					}
					break;
				case R.id.play_btn:
					Log.i("SampleApp",
							"[PlayerActivity.mControllerCallback.onPlayPause]");
					// State 4 pauses and records the pause in the config. Otherwise, unless the
					// config reports a phone call, the pause flag is cleared: states 5 or 3 resume
					// through the media service, states 0 or 6 restart initialisation, and other
					// states do nothing.
					if (activity.getState() == 4) {
						activity.doPause();
						config.setPause(true);
					} else {
						if (config != null && config.isPhone()) {
							Log.d(
									"SampleApp",
									"[ControllerPanel.mCenterButtonListener.onClick] "
											+ "this phone is busy now"); // phone
																			// call
						} else {
							config.setPause(false);

							if ((state == 5)
									|| (state == 3)) {
								MediaService.startMedia();
								activity.setButtonAndEqualize();
							} else if ((state == 0)
									|| (state == 6)) {
								I.R.setContinueInitialize(true);
								activity.doInit();
							}
						}
					}
					break;
				case R.id.prev_btn:
					// The popup appears at the first item for video, or for audio when repeat is
					// off; audio with repeat on moves back. Without a message set, the move is
					// attempted anyway.
					if (((parser.isVideo() && parser.isFirstContent())
							|| (parser.isAudio()
									&& parser.isFirstContent() && !config
									.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT)))
							&& I.R.getMessageSet() != null) {
						I.R.getMessageSet().handlePopupMessage(activity,
								PopupType.NOT_EXIST_PREV_CONTENTS);
					} else {
						I.R.setContinueInitialize(true);
						I.R.setPanelPrevNextButtonClicked(true);
						// The bars and time labels are reset to 0, and both flags are set before
						// doPrev is called.
						setPlayTime(0);
						activity.doPrev();
					}
					break;
				case R.id.next_btn:
					// Mirrors the previous-button case, applied at the last item.
					if (((parser.isVideo() && parser.isLastContent())
							|| (parser.isAudio()
									&& parser.isLastContent() && !config
									.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT)))
							&& I.R.getMessageSet() != null) {
						I.R.getMessageSet().handlePopupMessage(mContext,
								PopupType.NOT_EXIST_NEXT_CONTENTS);
					} else {
						I.R.setContinueInitialize(true);
						setPlayTime(0);
						I.R.setPanelPrevNextButtonClicked(true);
						activity.doNext();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Click listener of the repeat option buttons.<br>
	 * 
	 */
	protected View.OnClickListener mPlayRepeatListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SampleApp",
					"[ControllerPanel.mPlayRepeatListener.onClick]");
			// Each click advances the mode one step: no-repeat goes to repeat-one, repeat-one to
			// repeat-all, and repeat-all to no-repeat. The visible button shows the current mode.
			if (mPlayNoRepeatButton == v) {
				repeatContent(true, true);
			} else if (mPlayRepeatOneButton == v) {
				repeatContent(true, false);
			} else if (mPlayRepeatAllButton == v) {
				repeatContent(false, false);
			}
		}
	};

	/**
	 * Click listener of the shuffle option buttons.<br>
	 * 
	 */
	protected View.OnClickListener mPlayShuffleListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SampleApp",
					"[ControllerPanel.mPlayShuffleListener.onClick]");
			// Tapping the visible button asks for the opposite state, and shuffleContent then
			// redraws from whatever the config ends up holding.
			if (mPlayShuffleButton == v) {
				shuffleContent(false);
			} else if (mPlayNoShuffleButton == v) {
				shuffleContent(true);
			}
		}
	};
}
