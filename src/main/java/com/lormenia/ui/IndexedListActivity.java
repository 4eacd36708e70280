/*
 * Hosts a list with an IndexBar and a large letter image, and ties the bar's visibility to list
 * scrolling. Touch-scrolling shows the bar, and going idle hides it unless a finger is on it.
 * While the bar is visible, each section header that reaches the top shows its letter. Subclasses
 * supply the cursor and an IndexedListAdapter through setCursor and setAdapter after onCreate. The
 * cursor is requeried on resume, and on destroy it is closed and the adapter's views are recycled.
 */
package com.lormenia.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.common.component.CharacterUtil;

public class IndexedListActivity extends Activity implements AbsListView.OnScrollListener {

	private ListView mListView;
	private int mLastIdx;
	private IndexBar mIndexBar;
	/**
	 * First visible position seen by the last onScroll call; a change in it is what triggers the
	 * header check.
	 */
	private int mCurrFirstItem = 0;
	private IndexedListAdapter mAdapter;
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_storage_song_activity);
        mListView = (ListView)this.findViewById(R.id.list);
        mIndexBar = (IndexBar)this.findViewById(R.id.indexbar);
        mIndexBar.setListView(mListView);
        mListView.setItemsCanFocus(false);        
        mListView.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		// The cursor is requeried on every resume. The empty view is shown or hidden here to match
		// the row count.
		if(mAdapter != null && mCursor != null) {
			mCursor.requery();
			View v = findViewById(R.id.no_item);
			if(v != null)
				v.setVisibility(mCursor.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
		super.onResume();
	}
	
	protected Cursor getCursor() {
		return mCursor;
	}

	protected void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	protected void setAdapter(ListAdapter adapter) {
		// The cast requires an IndexedListAdapter, so any other ListAdapter throws
		// ClassCastException. This must run after onCreate, which assigns mListView.
		mAdapter = (IndexedListAdapter)adapter;
		mListView.setAdapter(adapter);
		// An adapter that handles clicks is also cast to a touch listener, so it must implement
		// both, as IndexedListAdapter does.
		if(adapter instanceof AdapterView.OnItemClickListener)
		{	// Item Click 구현된 Adapter 들.
			mListView.setOnItemClickListener((AdapterView.OnItemClickListener)adapter);
			mListView.setOnTouchListener((View.OnTouchListener)adapter);
		}
	}
	
	@Override
	protected void onPause() {
		ImageView imgChar = (ImageView)findViewById(R.id.img_char);
		// The big letter and the bar are cleared so they are not left showing when the activity
		// returns.
		if(imgChar.getVisibility() == View.VISIBLE)
			imgChar.setVisibility(View.GONE);
		
		if(mIndexBar != null)
			mIndexBar.hide();
		
		if(mAdapter != null)
			mAdapter.closeSlide(false);
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {		
		if(mCursor != null)	{
			mCursor.close();
		}
		
		if(mAdapter!=null) {
			mAdapter.recycle();
			mAdapter = null;
		}
		
		mListView.setAdapter(null);
		
		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mCurrFirstItem != firstVisibleItem) {
			// Child 0 is the top visible row; its txt_alphabet_index text supplies the letter when
			// that view is visible.
			View child = view.getChildAt(0);
			if (child != null) {
				TextView alphabet = (TextView) child.findViewById(R.id.txt_alphabet_index);
				if (alphabet.getVisibility() == View.VISIBLE	// Alphabet/나머지를 표시하는 Text View 가 Invisible 인 Item 들은 Viewing 에서 Section 이 새로 생성되는 부분이 아니다. 
						&& mIndexBar.isShown())					// 또한 이 곳의 구문은 Scrolling 할 때 Indexing 되는 것을 보여주는 것이기 때문에 IndexBar 가 Visible 인 상태일때만 본다.
				{
					ImageView imgChar = (ImageView)findViewById(R.id.img_char);
					imgChar.setVisibility(View.VISIBLE);
					imgChar.setImageResource(CharacterUtil.getCharImage(alphabet.getText().charAt(0)));
				}
			}
		}
		// Updated on every call, so the header check runs once per change of the top row.
		mCurrFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		if (view == null)
			return;

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			ImageView imgChar = (ImageView)findViewById(R.id.img_char);
			if(imgChar != null && imgChar.getVisibility() == View.VISIBLE)
				imgChar.setVisibility(View.GONE);
			// A finger still on the bar keeps it shown; the bar's own up event hides it later.
			if(mIndexBar != null && !mIndexBar.isBeingTouched())
				mIndexBar.hide();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:			
			// Remembered so that a fling which starts without the list having moved can be told
			// apart.
			mLastIdx = view.getFirstVisiblePosition();
			if(mIndexBar != null)
				mIndexBar.show();
			break;
		case SCROLL_STATE_FLING:
			// If the first visible position is unchanged since the touch-scroll began, the fling
			// has not moved the list and the bar is hidden; otherwise the bar stays until idle.
			if (mIndexBar != null && mLastIdx == view.getFirstVisiblePosition()) {
				mIndexBar.hide();
	        }
			break;
		}
	}

}
