/*
 * Lists on-device videos ordered by title, using the grouped order below. The MediaStore query
 * runs in an AsyncTask, with a loading view shown until the result arrives. A non-null cursor is
 * handed to an adapter and to IndexedListActivity through setCursor, and requery later gets the
 * cursor back from there. If the activity is destroyed first, the task is cancelled and
 * onCancelled closes any cursor it returns.
 */
package com.lormenia.ui.video;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.ui.IndexedListActivity;

public class VideoStorageTitleActivity extends IndexedListActivity {
	// Hangul titles first, then Latin letters, then CJK ideographs, then everything else
	private static final String SORT_ORDER = "(case when substr(title, 1, 1) between '\u4e00' and '\u9fbf' then 3"
			+ " when substr(title ,1, 1) between '\u3131' and '\ud7a3' then 1"
			+ " when substr(title, 1, 1) between 'A' and 'Z' then 2"
			+ " when substr(title, 1, 1) between 'a' and 'z' then 2 else 4 end), title collate nocase";
	private VideoStorageTitleListAdapter mAdapter;
	private LoadList mLoadTask;
	private View mLoading;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLoading = findViewById(R.id.loading);
		mLoadTask = new LoadList();
		// Started once in onCreate; until onPostExecute runs, mAdapter and the stored cursor stay
		// null.
		mLoadTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(mLoadTask != null) {
			// Passing false lets a running query finish; the cursor it returns then goes to
			// onCancelled instead of onPostExecute.
			mLoadTask.cancel(false);
		}
		if(mAdapter != null) {
			mAdapter.recycle();
			mAdapter.stop();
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
	
	public void requery() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		Cursor c = getCursor();
		if(c != null) {
			c.requery();
		}
	}
	
	private class LoadList extends AsyncTask<Void, Void, Cursor> {
		
		@Override
		protected void onPreExecute() {
			mLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			return getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, SORT_ORDER);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// With a null cursor no adapter is made, but the loading view is still hidden.
			if(cursor != null) {
				if (cursor.getCount() == 0) {
					findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.no_item).setVisibility(View.GONE);
				}
				// The adapter is built even when there are no rows, unlike in the date list, so
				// requery can show videos added later.
				mAdapter = new VideoStorageTitleListAdapter(mContext, cursor);
				setAdapter(mAdapter);	
				setCursor(cursor);
			}
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(cursor);
		}

		@Override
		protected void onCancelled(Cursor cursor) {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
