/*
 * Hosts the artist screens as child activities inside one tab, starting with
 * MusicStorageArtistActivity and swapping child views through replaceView. After each back step it
 * hides the parent's navigator view while more than one screen remains in history, and shows it
 * once only the root is left. onPause passes the pause on to the visible child, so the detail and
 * all-song screens close their open row slides.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormenia.R;
import com.lormenia.ui.NavigationActivityGroup;

public class MusicStorageArtistGroup extends NavigationActivityGroup {
	private View mNavigator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The navigator belongs to the parent activity's layout, so getParent() must be set and
		// its layout must contain R.id.navigator.
		mNavigator = getParent().findViewById(R.id.navigator);

		Intent intent = new Intent(this, MusicStorageArtistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View view = getLocalActivityManager().startActivity("artistMain",
				intent).getDecorView();
		replaceView(view);
	}
	
	@Override
	public void onBackPressed() {
		onBackPressed(false);
	}
	
	@Override
	public void onBackPressed(boolean bRefresh) {
		super.onBackPressed(bRefresh);

		// history comes from NavigationActivityGroup and is checked after the pop; a size of 2
		// means a screen besides the root is still on top, so the navigator stays hidden.
		if (history.size() > 1) {
			hideNavigator();
		} else {
			showNavigator();
		}
	}

	protected void hideNavigator() {
		mNavigator.setVisibility(View.GONE);
	}

	protected void showNavigator() {
		mNavigator.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		View v = getCurView();
		Context c = v.getContext();

		// Only these two child types get the extra call; any other current child is not paused
		// here.
		if (c instanceof MusicStorageArtistDetailActivity) {
			((MusicStorageArtistDetailActivity)c).onPause();
		} else if (c instanceof MusicStorageArtistAllSongActivity) {
			((MusicStorageArtistAllSongActivity)c).onPause();
		}
		
		super.onPause();
	}
}
