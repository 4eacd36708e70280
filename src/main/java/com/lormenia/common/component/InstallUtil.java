package com.lormenia.common.component;

import android.content.Context;
import android.content.Intent;

import com.lormenia.ui.LoadingActivity;

/**
 * Opens the partner apps. Their package names are not known here, so each request goes through
 * LoadingActivity, which asks the app store service for the app's page by its REQ_TYPE.
 */
public class InstallUtil {

	public static void startOllehMusic(Context context) {
		startLoading(context, "REQ_OLLEH_MUSIC");
	}

	public static void startOllehTV(Context context) {
		startLoading(context, "REQ_OLLEH_TV");
	}

	public static void startOllehEBook(Context context) {
		startLoading(context, "REQ_OLLEH_EBOOK");
	}

	public static void startOllehComics(Context context) {
		startLoading(context, "REQ_OLLEH_COMICS");
	}

	private static void startLoading(Context context, String reqType) {
		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra("REQ_TYPE", reqType);
		context.startActivity(intent);
	}
}
