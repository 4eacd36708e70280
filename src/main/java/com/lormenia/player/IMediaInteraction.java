package com.lormenia.player;

/**
 * Listener of the ACTION_MEDIA_INTERACTION status broadcast, registered with
 * PlayerBroadcastReceiver.addListener.
 */
public interface IMediaInteraction {

	/** status EXTRA_STATUS_SERVICE_CONNECTED (3) */
	public abstract void serviceConnected();

	/** status EXTRA_STATUS_UPDATE (1) */
	public abstract void changeUI();
}
