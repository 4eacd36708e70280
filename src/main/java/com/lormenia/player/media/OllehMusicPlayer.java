/*
 * Implements the player contract together with Android's ServiceConnection callback. Every player
 * command has an empty body, and every query returns 0 or false. Only the two connection callbacks
 * act: each logs the component's package name under the same fixed tag.
 */
package com.lormenia.player.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.lormenia.player.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class OllehMusicPlayer implements MediaPlayerInterface,
		ServiceConnection {

	@Override
	public void initMedia() throws IllegalArgumentException,
			IllegalStateException, Exception {

	}

	@Override
	public void setDisplay(SurfaceHolder sh) throws IllegalArgumentException,
			IllegalStateException {

	}


	@Override
	public void start() throws IllegalStateException {

	}

	@Override
	public void stop() throws IllegalStateException {

	}

	@Override
	public void reset() throws IllegalStateException {

	}

	@Override
	public void pause() {

	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {

	}

	@Override
	public void release() {

	}

	/**
	 * Video width, height, position, duration and audio session all return 0 whatever was
	 * requested before, so callers see no media.
	 */
	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	/**
	 * Always reports false, so play state never changes after start or pause.
	 */
	@Override
	public boolean isPlaying() {
		return false;
	}

	/**
	 * Neither overload keeps the path or descriptor, so the queries below still report zero
	 * afterwards.
	 */
	@Override
	public void setDataAndPrepare(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		
	}

	@Override
	public void setDataAndPrepare(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * The IBinder argument is not stored, so connecting changes no player state.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Calls getPackageName on name without a null check, so a null ComponentName throws
		// NullPointerException here.
		Log.i("OllehMediaPlayer", "[OllehMusicPlayer.onServiceConnected] name=" + name.getPackageName());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("OllehMediaPlayer", "[OllehMusicPlayer.onServiceDisconnected] name=" + name.getPackageName());
	}

}
