/*
 * Lists every song on external storage, sorted by the script of the title's first character and
 * then by title, ignoring case. The CASE tests U+4E00 to U+9FBF before U+3131 to U+D7A3 because
 * the first range lies inside the second, so titles 사랑, Apple, 愛 and 7 Rings come out in that
 * order. LoadList runs the query off the main thread, and its result becomes the adapter and the
 * IndexedListActivity cursor, which onResume then requeries. onDestroy cancels a pending load, and
 * in that case the loaded cursor is closed instead of shown.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.ui.IndexedListActivity;

public class MusicStorageSongActivity extends IndexedListActivity {
	// 한자(3), 한글(1), 영문(2), 기타(4) 순으로 정렬
	private static final String SORT_ORDER = "("
			+ "case " + "when substr(" + Media.TITLE
			+ ", 1, 1) between '"
			+ String.valueOf('\u4e00') + "' " + "and '"
			+ String.valueOf('\u9fbf') + "' " + "then "
			+ 3 + " " + "when substr("
			+ Media.TITLE + " ,1, 1) between '"
			+ String.valueOf('\u3131') + "' and '"
			+ String.valueOf('\ud7a3') + "' "
			+ "then " + 1 + " "
			+ "when substr(" + Media.TITLE + ", 1, 1) between 'A' and 'Z' "
			+ "then " + 2 + " "
			+ "when substr(" + Media.TITLE + ", 1, 1) between 'a' and 'z' "
			+ "then " + 2 + " " + "else "
			+ 4 + " " + "end), " + Media.TITLE
			+ " collate nocase";

	private MusicStorageSongListAdapter mAdapter;
	private LoadList mLoadTask;
	private View mLoading;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The loading view is shown in onPreExecute and hidden once the result arrives, even when
		// the query returned null.
		mLoading = findViewById(R.id.loading);
		mLoadTask = new LoadList();
		mLoadTask.execute();
	}

	private class LoadList extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected void onPreExecute() {
			mLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs on a worker thread; with no selection, every row of the audio table is
			// returned, ordered by SORT_ORDER.
			return getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI, null, null, null, SORT_ORDER);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// Runs on the main thread, where views and the adapter may be touched; a null cursor
			// leaves the list without an adapter.
			if (cursor != null) {
				if(cursor.getCount() == 0){
					findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.no_item).setVisibility(View.GONE);
				}

				mAdapter = new MusicStorageSongListAdapter(mContext, cursor);
				setAdapter(mAdapter);
				setCursor(cursor);
			}
			
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(cursor);
		}

		@Override
		protected void onCancelled(Cursor cursor) {
			// Called instead of onPostExecute once cancel() has been requested, so the cursor that
			// will never be bound is closed here.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onResume() {
		// May be null while the load is still running, in which case nothing is requeried.
		Cursor c = getCursor();
		if(c != null)
			c.requery();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(mLoadTask != null){
			// cancel(false) lets a running query finish; its cursor then goes to onCancelled and
			// is closed.
			mLoadTask.cancel(false);
		}
		if(mAdapter != null){
			mAdapter.stop();
       	 	mAdapter.recycle();
		}
		Util.recursiveRecycle( getWindow().getDecorView() );

		super.onDestroy();
	}

}
