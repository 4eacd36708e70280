/*
 * Turns a REQ_TYPE extra into a service request: each of four known values starts a service by
 * MIME type with a fixed contents_id extra. The activity finishes as soon as it is paused.
 */
package com.lormenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormenia.R;

public class LoadingActivity extends Activity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		
		String req = getIntent().getStringExtra("REQ_TYPE");
		
		// A missing extra finishes at once; an unknown value starts nothing and leaves the loading
		// layout up until pause.
		if(req == null)
			finish();
		else if(req.equals("REQ_OLLEH_MUSIC"))
		{
			Intent intent = new Intent();
			intent.putExtra("contents_id", "20000003052534");
			intent.setType("vnd.olleh.app.store/vnd.contents.introduce");
			startService(intent);
		}
		else if(req.equals("REQ_OLLEH_TV"))
		{
			Intent intent = new Intent();
			intent.putExtra("contents_id", "51200004056386");
			intent.setType("vnd.olleh.app.store/vnd.contents.introduce");
			startService(intent);
		}
		else if(req.equals("REQ_OLLEH_EBOOK"))
		{
			Intent intent = new Intent();
			intent.putExtra("contents_id", "51200002757575");
			intent.setType("vnd.olleh.app.store/vnd.contents.introduce");
			startService(intent);
		}
		else if(req.equals("REQ_OLLEH_COMICS"))
		{
			Intent intent = new Intent();
			intent.putExtra("contents_id", "51200006045436");
			intent.setType("vnd.olleh.app.store/vnd.contents.introduce");
			startService(intent);
		}
	}

    @Override
    protected void onPause() {
	super.onPause();
	// Finishing on every pause means leaving this screen ends it, so it is never resumed.
	finish();
    }
    
}
