/*
 * Hosts the playlist screens inside a parent activity, starting MyPlaylistActivity as the first
 * view and showing or hiding the parent's navigator as screens are pushed and popped. Request 7070
 * results and dialog creation are routed to whichever hosted activity owns the current view.
 */
package com.lormenia.ui.music.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormenia.R;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.playlist.MyPlayListItemActivity;

public class MyPlaylistGroup extends NavigationActivityGroup {
	private View mNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNavigator = getParent().findViewById(R.id.navigator);
		
		Intent intent = new Intent(this, MyPlaylistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		View view = getLocalActivityManager().startActivity("AudioPlaylistMain", intent).getDecorView();
		replaceView(view);
	}

	/**
	 * Request 7070 goes to the current view's activity when it is MyPlaylistActivity, since that
	 * activity started the request through this parent; super still runs for every request.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 7070) {
			View v = getCurView();
			Context c = v.getContext();

			if (c instanceof MyPlaylistActivity) {
				((MyPlaylistActivity)c).onActivityResult(requestCode, resultCode, data);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected Dialog onCreateDialog(int id) {
		View v = getCurView();
		Context c = v.getContext();

		if (c instanceof MyPlaylistActivity) {
			return ((MyPlaylistActivity)c).onCreateDialog(id, null);
		} else if (c instanceof MyPlayListItemActivity) {
			return ((MyPlayListItemActivity)c).onCreateDialog(id, null);
		}

		return super.onCreateDialog(id);
	}
	
	@Override
	public void onBackPressed() {
		View v = getCurView();
		Context c = v.getContext();
		
		if(c instanceof MyPlayListItemActivity)
			((MyPlayListItemActivity)c).resetPlayList();
		
		// After popping a screen, the navigator is shown only when one screen remains in history.
		super.onBackPressed(false);
		
		if (history.size() > 1)
			mNavigator.setVisibility(View.GONE);
		else
			mNavigator.setVisibility(View.VISIBLE);		
	}
	
	public void hideNavigator() {
		mNavigator.setVisibility(View.GONE);
	}
	
	protected void showNavigator() {
		mNavigator.setVisibility(View.VISIBLE);
	}
}
