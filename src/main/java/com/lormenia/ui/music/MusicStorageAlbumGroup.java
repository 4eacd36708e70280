/*
 * Hosts the album screens as a stack of child activity views inside a parent screen, starting with
 * the album list under the id "albumMain". It controls the parent's navigator view, showing it
 * only when the history has one entry left and hiding it while a deeper screen is on top. Pausing
 * forwards onPause to a detail screen currently on top so its open slide closes.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormenia.R;
import com.lormenia.ui.NavigationActivityGroup;

public class MusicStorageAlbumGroup extends NavigationActivityGroup {

	private View mNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The navigator belongs to the parent's layout, so this group must run inside a parent
		// activity.
		mNavigator = getParent().findViewById(R.id.navigator);
		Intent intent = new Intent(this, MusicStorageAlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View view = getLocalActivityManager().startActivity("albumMain", intent).getDecorView();
		replaceView(view);
	}

	@Override
	public void onBackPressed() {
		// A plain back press never asks the previous screen to refresh.
		onBackPressed(false);
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		super.onBackPressed(bRefresh);
		// Checked after the base class has handled the back step, so the size reflects the screen
		// now shown.
		if (history.size() > 1) {
			mNavigator.setVisibility(View.GONE);
		} else {
			mNavigator.setVisibility(View.VISIBLE);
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
    	// The current view's context is the child activity that owns it.
    	View v = this.getCurView();
		Context c = v.getContext();
		if( c instanceof MusicStorageAlbumDetailActivity)
		{
			((MusicStorageAlbumDetailActivity)c).onPause();
		}
		super.onPause();
	}
}
