package com.lormenia.player.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.lormenia.player.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * MediaPlayerInterface over android.media.MediaPlayer. Every framework callback is passed on to
 * the listener with this object as the player, and framework error codes go through unchanged,
 * so MediaService reports them with its default message.
 */
public class DefaultPlayer implements MediaPlayerInterface,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private MediaPlayer mMediaPlayer = null;
	private MediaPlayerListener mListener = null;

	/**
	 * The framework player is made here, because MediaService reads the audio session id before
	 * it calls initMedia.
	 */
	public DefaultPlayer(MediaPlayerListener listener) {
		Log.i("OllehMediaPlayer", "[DefaultPlayer.DefaultPlayer]");
		mListener = listener;
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public void initMedia() throws IllegalArgumentException,
			IllegalStateException, Exception {
		Log.i("OllehMediaPlayer", "[DefaultPlayer.initMedia]");
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) throws IllegalArgumentException,
			IllegalStateException {
		mMediaPlayer.setDisplay(sh);
	}

	@Override
	public void start() throws IllegalStateException {
		mMediaPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		mMediaPlayer.stop();
	}

	@Override
	public void reset() throws IllegalStateException {
		mMediaPlayer.reset();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		mMediaPlayer.seekTo(msec);
	}

	/**
	 * Listeners are dropped first, so no callback reaches the service after the release.
	 */
	@Override
	public void release() {
		Log.i("OllehMediaPlayer", "[DefaultPlayer.release]");
		mListener = null;
		mMediaPlayer.release();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * Prepares asynchronously: MediaService sets its READY state only after this returns, and it
	 * ignores an onPrepared that arrives before that.
	 */
	@Override
	public void setDataAndPrepare(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		Log.d("OllehMediaPlayer", "[DefaultPlayer.setDataAndPrepare] path=" + path);
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void setDataAndPrepare(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		Log.d("OllehMediaPlayer", "[DefaultPlayer.setDataAndPrepare] fd=" + fd);
		mMediaPlayer.setDataSource(fd);
		mMediaPlayer.prepareAsync();
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null)
			mListener.onBufferingUpdate(this, percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null)
			mListener.onCompletion(this);
	}

	/**
	 * Without a listener the error is not handled, so the framework goes on to onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("OllehMediaPlayer", "[DefaultPlayer.onError] what=" + what + ", extra=" + extra);
		if (mListener != null)
			return mListener.onError(this, what, extra);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mListener != null)
			return mListener.onInfo(this, what, extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mListener != null)
			mListener.onPrepared(this);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mListener != null)
			mListener.onSeekComplete(this);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mListener != null)
			mListener.onVideoSizeChanged(this, width, height);
	}
}
