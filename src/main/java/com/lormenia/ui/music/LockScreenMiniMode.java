/*
 * Lock-screen player panel that shows the current track's title and artist and offers play/pause,
 * previous and next buttons. When built, it reads the shared playback state from NPlayerReceiver.
 * It then keeps in step through stateChanged callbacks, caching the last state in mCurrentState so
 * the play button knows whether to send "play" or "pause". Commands go out through
 * MiniModeView.sendPlayerControlCommand. A stop is not shown at once: a delayed message rechecks
 * the state two seconds later before switching to the idle screen with all buttons disabled.
 */
package com.lormenia.ui.music;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.receiver.NPlayerReceiver;

public class LockScreenMiniMode extends LinearLayout implements View.OnClickListener, NPlayerReceiver.NPlayerListener {

	Button mBtnPlay;
	Button mBtnPrev;
	Button mBtnNext;
	
	TextView mTitle;
	TextView mArtist;
	
	NPlayerReceiver mNPlayerReceiver;
	
	// 0: stopped, 1: playing, 2: paused
	int mCurrentState = 0;
	
	/**
	 * Runs two seconds after a stop report and shows the idle screen only if the receiver's state
	 * is still 0 then, so a stop followed quickly by a new play or pause leaves the track on
	 * screen.
	 */
	final Handler mStopHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (NPlayerReceiver.getCurrentPlayingState() == 0) {
				showIdleScreen();
			}
			return false;
		}
	});
		
	public LockScreenMiniMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	} // end LockScreenMiniMode

	public LockScreenMiniMode(Context context) {
		super(context);
		init();
	} // end LockScreenMiniMode

	
	/**
	 * The views are looked up before the listener is registered, because stateChanged and the stop
	 * handler both write to them.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.minimode_lock_screen, this, true);
		
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnPlay.setOnClickListener(this);
		
		mBtnPrev = (Button) findViewById(R.id.btn_pre);
		mBtnPrev.setOnClickListener(this);
		
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.txt_music_title);
		mArtist = (TextView) findViewById(R.id.txt_music_artist);
		
		// Seeds the panel from the receiver's static state so it is right before any callback
		// arrives; a nonzero state with null music data leaves the text and buttons as inflated.
		mCurrentState = NPlayerReceiver.getCurrentPlayingState();
		if (mCurrentState == 0) {
			showIdleScreen();
		} else {
			showMusicData(NPlayerReceiver.getCurrentMusicData());
		}
		
		mNPlayerReceiver = NPlayerReceiver.getInstance(getContext());
		mNPlayerReceiver.addListener(this);
		mNPlayerReceiver.refresh();
		
	} // end init
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mNPlayerReceiver.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached panel stops getting state callbacks; onAttachedToWindow adds the listener
		// back if the view is shown again.
		mNPlayerReceiver.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
    protected void finalize() {
        mNPlayerReceiver.removeListener(this);
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        } // end catch
    } // end finalize
	
	@Override
	public void onClick(View v) {
		final Context context = getContext();
		switch (v.getId()) {
		case R.id.btn_next:
			MiniModeView.sendPlayerControlCommand(context, "next");
			break;
		case R.id.mini_icon:
			if (NPlayerReceiver.getCurrentPlayingState() != 0) {
				Intent intent = new Intent();
				intent.setType("vnd.kaf.application.nplayer/app");
				intent.setAction("android.intent.action.MEDIA_VIEW");
				intent.putExtra("appid", "cbox");
				intent.putExtra("fromMini", true);
				getContext().startActivity(intent);
			} // end if
			break;
		case R.id.btn_pre:
			MiniModeView.sendPlayerControlCommand(context, "prev");
			break;
		case R.id.btn_play:
			// Uses the cached state: 2 (paused) sends play, 1 (playing) sends pause, and 0 sends
			// nothing.
			if (mCurrentState == 2) {
				MiniModeView.sendPlayerControlCommand(context, "play");
			} else if (mCurrentState == 1) {
				MiniModeView.sendPlayerControlCommand(context, "pause");
			} // end if..else
			break;
		default:
			break;
		} // end switch
	} // end onClick
	
	@Override
	public boolean stateChanged(Context context, int playingState, ContentValues values) {
		if (playingState == 1) {
			showPlayingScreen();
			// The button shows the action a tap will perform: pause while playing, play while
			// paused or stopped.
			mBtnPlay.setBackgroundResource(R.drawable.widget_pause_selector);
			showMusicData(values);
		} else if (playingState == 2) {
			showPlayingScreen();
			mBtnPlay.setBackgroundResource(R.drawable.widget_play_selector);
			showMusicData(values);
		} else if (playingState == 0) {
			mBtnPlay.setBackgroundResource(R.drawable.widget_play_selector);
			// The track text stays until the delayed recheck, but mCurrentState becomes 0 below,
			// so play taps in the meantime send nothing.
			mStopHandler.sendEmptyMessageDelayed(0, 2000);
		} // end if..else
		mCurrentState = playingState;
		return false;
	} // end stateChanged
	
	private void showIdleScreen() {
		mTitle.setText(R.string.no_music_being_played);
		mArtist.setText(R.string.play_after_choosing_music_lockscreen);
		mBtnPlay.setEnabled(false);
		mBtnPrev.setEnabled(false);
		mBtnNext.setEnabled(false);
	}

	private void showPlayingScreen() {
		mBtnPlay.setEnabled(true);
		mBtnPrev.setEnabled(true);
		mBtnNext.setEnabled(true);
	}

	/**
	 * Null values change nothing and keep the previous track text; the selected state is set
	 * because TextView marquee scrolling only runs on a selected view.
	 */
	private void showMusicData(ContentValues values) {

		if (values != null) {
			showPlayingScreen();
			String title = values.getAsString("title");
			String artist = values.getAsString("artist");
			mTitle.setText(title);
			mTitle.setSelected(true);
			mArtist.setText(artist);
			mArtist.setSelected(true);
		}
	}
}
