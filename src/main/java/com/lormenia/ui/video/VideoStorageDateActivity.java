/*
 * Lists on-device videos newest first. onCreate queries MediaStore synchronously and binds the
 * cursor to an adapter only when it has rows; an empty result just shows the no-item view. The
 * parent tab activity calls closeSlide and requery when tabs change or it resumes, and onDestroy
 * stops the adapter before the cursor is closed.
 */
package com.lormenia.ui.video;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.common.Util;

public class VideoStorageDateActivity extends Activity {
	/**
	 * DATE_MODIFIED descending, so the most recently changed file comes first.
	 */
	private static final String SORT_ORDER = MediaStore.Video.Media.DATE_MODIFIED + " desc";
	private VideoStorageDateListAdapter mAdapter;
	private Cursor videoCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_storage_song_activity);
		ListView listView = (ListView)findViewById(R.id.list);
		videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, SORT_ORDER);
		// With a null or empty cursor, mAdapter stays null, so closeSlide and requery only touch
		// the cursor or do nothing.
		if (videoCursor != null) {
			if (videoCursor.getCount() == 0) {
				findViewById(R.id.no_item).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.no_item).setVisibility(View.GONE);
				mAdapter = new VideoStorageDateListAdapter(this, videoCursor);
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(mAdapter);
				listView.setOnTouchListener(mAdapter);
			}
		}
		listView.setItemsCanFocus(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(mAdapter != null) {
			// The adapter is stopped and recycled while the cursor is still open; the cursor is
			// closed afterwards.
			mAdapter.stop();
			mAdapter.recycle();
		}
		if(videoCursor != null) {
			videoCursor.close();
		}
		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	public void closeSlide() {
		if(mAdapter != null) {
			mAdapter.closeSlide(false);
		}
	}
	
	/**
	 * The adapter is notified before the cursor requery runs.
	 */
	public void requery() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(videoCursor != null) {
			videoCursor.requery();
		}
	}
}
