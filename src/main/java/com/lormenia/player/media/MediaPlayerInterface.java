/*
 * Declares a media player contract with commands to prepare a source, attach a display, start,
 * pause, seek, stop, reset and release. It also has queries for video size, position, duration,
 * play state and audio session. A nested listener carries buffering, completion, error, info,
 * prepared, seek and video-size events. Most commands declare IllegalStateException, so
 * implementations may reject a call in the wrong player state.
 */
package com.lormenia.player.media;

import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

public interface MediaPlayerInterface {

	/**
	 * Each callback receives the player that raised it, so one listener can tell several players
	 * apart. Only onError and onInfo return a boolean.
	 */
	interface MediaPlayerListener {
        void onBufferingUpdate(MediaPlayerInterface mp, int percent);

        void onCompletion(MediaPlayerInterface mp);

        boolean onError(MediaPlayerInterface mp, int what, int extra);

        boolean onInfo(MediaPlayerInterface mp, int what, int extra);

        void onPrepared(MediaPlayerInterface mp);

        void onSeekComplete(MediaPlayerInterface mp);

        void onVideoSizeChanged(MediaPlayerInterface mp, int width, int height);
	}

	void initMedia() throws IllegalArgumentException, IllegalStateException, Exception;

	void setDisplay(SurfaceHolder sh) throws IllegalArgumentException, IllegalStateException;

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void reset() throws IllegalStateException;

	void pause();

	void seekTo(int msec) throws IllegalStateException;

	void release();

	int getVideoWidth();

	int getVideoHeight();

	int getCurrentPosition();

	int getDuration();
    
    boolean isPlaying();

    /**
     * The two overloads take the media source either as a path or as an open descriptor, and both
     * may throw IOException.
     */
    public void setDataAndPrepare(String path) throws IOException, IllegalArgumentException, IllegalStateException;
    
    public void setDataAndPrepare(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

	int getAudioSessionId();
}
