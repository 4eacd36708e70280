package com.lormenia.player;

import android.content.Context;

/**
 * Control interface of the player. MediaService is the background controller and PlayerActivity
 * the screen controller; Initialization holds whichever one is current.
 */
public interface IPlayerControl {

	public abstract void doInit();

	public abstract void doReady();

	public abstract void doStart();

	public abstract void doPause();

	public abstract void doStop();

	public abstract void doClose();

	public abstract void doNext();

	public abstract void doPrev();

	public abstract void doUpdate();

	public abstract Context getContext();

	/**
	 * Returns one of the MediaService.MEDIA_STATE_* values.
	 */
	public abstract int getState();

	public abstract void updateProgress(int time);

	public abstract void completeSeeking();
}
