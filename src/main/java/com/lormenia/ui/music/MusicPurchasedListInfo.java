/*
 * Pairs a SongElement with its display time string and a downloaded flag for the purchased list.
 */
package com.lormenia.ui.music;

import com.lormenia.common.client.dosirak.SongElement;

/**
 *	music for purchased list information
 */
public class MusicPurchasedListInfo {

	// music element
	public SongElement mSongElement;

	public String mRedableTime;

	// flag for downloaded
	public boolean mIsDownloaded = false;

	/**
	 * Constructor
	 * @param element
	 */
	public MusicPurchasedListInfo(SongElement element) {

		mSongElement = element;

	}

	/**
	 * Formats seconds as mm:ss, or as hh:mm:ss from one hour upward: 3725 gives 01:02:05 and 125
	 * gives 02:05.
	 */
	public static String readableTime(int duration) {

		int hours = duration / 3600;
		int minutes = (duration % 3600) / 60;
		int seconds = (duration % 3600) % 60 % 60;

		StringBuilder sb = new StringBuilder();

		if(hours > 0)
			sb.append(String.format("%02d", hours)).append(":");
		sb.append(String.format("%02d", minutes)).append(":");
		sb.append(String.format("%02d", seconds));

		return sb.toString();

	}

}
