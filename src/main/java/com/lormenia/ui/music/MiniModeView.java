/*
 * Compact player strip that shows the current track as "title - artist" beside an icon; tapping
 * either one opens the player app's view when something is playing or paused. Like the lock-screen
 * panel, it seeds itself from NPlayerReceiver's static state, listens for stateChanged callbacks,
 * and delays the idle text by two seconds after a stop. Unlike that panel, init also registers the
 * shared receiver as a broadcast receiver with the view's context. It also holds the static
 * sendPlayerControlCommand, which both views use to send play, pause, prev and next.
 */
package com.lormenia.ui.music;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.ui.OMPImageView;

public class MiniModeView extends LinearLayout implements View.OnClickListener, NPlayerReceiver.NPlayerListener {

	OMPImageView mIcon;
	TextView mTitle;

	NPlayerReceiver mNPlayerReceiver;

	// 0: stopped, 1: playing, 2: paused
	int mCurrentState = 0;
	Context mContext;

	/**
	 * Posted two seconds after a stop report; shows the idle text only if the receiver still
	 * reports state 0, so a quick restart does not blank the title.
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


	public MiniModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	} // end MiniModeView


	public MiniModeView(Context context) {
		super(context);
		mContext = context;
		init();
	} // end MiniModeView

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.minimode, this, true);

		mIcon = (OMPImageView) findViewById(R.id.mini_icon);
		mIcon.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.txt_music_title);
		mTitle.setOnClickListener(this);

		// Seeds the title from the receiver's static state before any callback; a nonzero state
		// with null data leaves the inflated text.
		mCurrentState = NPlayerReceiver.getCurrentPlayingState();
		if (mCurrentState == 0) {
			showIdleScreen();
		} else {
			showMusicData(NPlayerReceiver.getCurrentMusicData());
		}

		mNPlayerReceiver = NPlayerReceiver.getInstance(getContext());
		mNPlayerReceiver.addListener(this);
		// Listens for the MEDIA_VIEW_NOW action limited to the player's MIME type; a
		// malformed-type exception is only printed, which leaves the filter without a data type.
		IntentFilter f = new IntentFilter();
		f.addAction("com.kt.olleh.intent.action.MEDIA_VIEW_NOW");
		try {
			f.addDataType("vnd.kaf.application.nplayer/app");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		getContext().registerReceiver(mNPlayerReceiver, f);
		mNPlayerReceiver.refresh();
	} // end init

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mNPlayerReceiver.addListener(this);
	} // end onAttachedToWindow

	@Override
	protected void onDetachedFromWindow() {
		// Only the listener goes here; the screen unregisters the receiver (HomeActivity.onDestroy).
		mNPlayerReceiver.removeListener(this);
		super.onDetachedFromWindow();
	} // end onDetachedFromWindow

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
		switch (v.getId()) {
		case R.id.mini_icon:
		case R.id.txt_music_title:
			// State 0 means there is nothing to open, so taps while stopped are ignored; any other
			// view id falls out of the switch and does nothing.
			if (NPlayerReceiver.getCurrentPlayingState() != 0) {
				Intent intent = new Intent();
				intent.setType("vnd.kaf.application.nplayer/app");
				intent.setAction("android.intent.action.MEDIA_VIEW");
				intent.putExtra("appid", "cbox");
				intent.putExtra("fromMini", true);
				getContext().startActivity(intent);
			} // end if
			break;
		} // end switch
	} // end onClick

	
	/**
	 * Sends a command string such as "play", "pause", "prev" or "next". When the service is not
	 * alive, the command goes in the status extra of a start-service intent with lifeCycle 1;
	 * otherwise it is broadcast as MEDIA_CONTROL with the same status extra.
	 */
	public static void sendPlayerControlCommand(Context context, String command) {
		if (!SingletonRegistry.service.isServiceAlive()) {
			Intent intent = new Intent("android.intent.action.MEDIA_AOD_SVC");
			
			intent.setType("vnd.kaf.application.nplayer/app");
			intent.putExtra("lifeCycle", 1);
			intent.putExtra("status", command);
			context.startService(intent);
		} else {
			Intent intent = new Intent("android.intent.action.MEDIA_CONTROL");
			intent.setType("vnd.kaf.application.nplayer/app");
			intent.putExtra("status", command);
			context.sendBroadcast(intent);
		}
	}
	
	@Override
	public boolean stateChanged(Context context, int playingState, ContentValues values) {
		// States 1 and 2 are handled alike here, since the strip has no play button; only the text
		// is updated.
		if (playingState == 1) {
			showPlayingScreen();
			showMusicData(values);
		} else if (playingState == 2) {
			showPlayingScreen();
			showMusicData(values);
		} else if (playingState == 0) {
			// The title is left as it is until the delayed recheck decides whether to show the
			// idle text.
			mStopHandler.sendEmptyMessageDelayed(0, 2000);
		} // end if..else
		mCurrentState = playingState;
		return false;
	} // end stateChanged

	/**
	 * Sets a fixed idle message; unlike the lock-screen panel, there is no artist line and no
	 * buttons to disable.
	 */
	private void showIdleScreen() {
		mTitle.setText("재생중인 곡이 없습니다.");
	} // end showIdleScreen

	private void showPlayingScreen() {
		mTitle.setVisibility(View.VISIBLE);
	} // end showPlayingScreen

	private void showMusicData(ContentValues values) {

		if (values != null) {
			showPlayingScreen();
			String title = values.getAsString("title");
			String artist = values.getAsString("artist");
			// A missing field is shown as empty. For example, title "A" with no artist shows
			// "A - ".
			mTitle.setText((title == null ? "" : title) + " - " + (artist == null ? "" : artist));
			mTitle.setSelected(true);
		}
	} // end showMusicData
} // end MiniModeView
