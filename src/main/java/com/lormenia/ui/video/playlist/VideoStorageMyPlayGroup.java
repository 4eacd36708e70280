/*
 * Hosts the video playlist screens as embedded local activities inside a parent activity, starting
 * with the playlist list and swapping the shown view as the user goes deeper. Dialog creation, and
 * results for request code 7070, are passed to whichever embedded activity owns the current view.
 * The parent's navigator bar is hidden while more than one view is on the history stack and shown
 * again at the root.
 */
package com.lormenia.ui.video.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormenia.R;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.playlist.MyPlayListItemActivity;

public class VideoStorageMyPlayGroup
       extends NavigationActivityGroup
{
	private View mNavigator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//로컬 activity 생성
		mNavigator = getParent().findViewById(R.id.navigator);
		Intent intent = new Intent(this, VideoStorageMyPlayListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing "VideoPlaylistMain" instance in the local
		// activity manager instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
    	View view = getLocalActivityManager().startActivity("VideoPlaylistMain", intent).getDecorView();
    	replaceView( view );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The add screen is started from the parent with this request code, so its result arrives
		// here and must be handed to the list activity by hand.
		if(requestCode == 7070)
		{
			View v = getCurView();
			Context c = v.getContext();
			
			if(c instanceof VideoStorageMyPlayListActivity)
			{
				((VideoStorageMyPlayListActivity)c).onActivityResult(requestCode, resultCode, data);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		View v = getCurView();
		Context c = v.getContext();
		
		if(c instanceof VideoStorageMyPlayListActivity)
		{
		    // showDialog is called on this group by the embedded screens, so dialog building is
		    // delegated to the screen currently shown.
		    return ((VideoStorageMyPlayListActivity)c).onCreateDialog(id, null);
		}
		else if(c instanceof MyPlayListItemActivity)
		{
		    return ((MyPlayListItemActivity)c).onCreateDialog(id, null);
		}
		
		return super.onCreateDialog(id);
	}	
	
	@Override
	public void onBackPressed()
	{
		 View v = getCurView();
		 Context c = v.getContext();
		
		 if(c instanceof MyPlayListItemActivity)
		 {
		     ((MyPlayListItemActivity)c).resetPlayList();
		 }

		// After going back, more than one entry left means a sub-screen is still shown and the
		// navigator stays hidden; at the root it is shown again.
		super.onBackPressed(false);		
       	
        if(history.size() > 1 )
        	mNavigator.setVisibility(View.GONE);
        else
        	mNavigator.setVisibility(View.VISIBLE);
	}

    public void hideNavigator()
    {
    	mNavigator.setVisibility(View.GONE);
    }
    
    protected void showNavigator()
    {
    	mNavigator.setVisibility(View.VISIBLE);
    }
}
