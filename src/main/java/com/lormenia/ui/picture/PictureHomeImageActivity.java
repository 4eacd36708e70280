/*
 * Single-image picker used to choose a home image. It shows the same newest-first MediaStore
 * gallery grid as the multi-select picker. Every tap clears all flags and then toggles the tapped
 * one, so exactly one image is checked at a time. Complete looks up that image's file path in
 * MediaStore and returns it as "homeImagePath".
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lormenia.R;
import com.lormenia.player.util.Log;

import java.util.ArrayList;

public class PictureHomeImageActivity extends Activity implements View.OnClickListener {
	View mButtonLayout;
	
	GridView mGridView = null;
	Cursor mCursor = null;
	PictureGalleryAdapter mAdapter = null;
	int taskPosition = -1;
	int mListID;
	ArrayList<Integer> mArray = new ArrayList<Integer>();
	ImageView mComplete;

	boolean mSelectMode = true;
	/**
	 * Grid position, used as an index into mArray rather than as an image id.
	 */
	int mSelectedId = -1;	// grid view에서 선택된 이미지의 위치
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_home_image_activity);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		mButtonLayout = findViewById(R.id.pic_additem_button_layout);
		mGridView = (GridView) findViewById(R.id.grid_additem_view);
		mComplete = (ImageView) findViewById(R.id.btn_pic_additem_complete);
		mComplete.setOnClickListener(this);
        
        mListID = getIntent().getIntExtra("list_id", -1);
        
        // 갤러리 표시
		mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		mCursor.moveToFirst();
		// Collects image _id values in the same row order the adapter displays.
		while(!mCursor.isAfterLast()) {
			mArray.add(mCursor.getInt(mCursor.getColumnIndex("_id")));
			if(!mCursor.moveToNext()) break;
		}
    		
   		mAdapter = new PictureGalleryAdapter(PictureHomeImageActivity.this, -1, mGridView, mCursor);
   		mGridView.setAdapter(mAdapter);

   		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            		// Clearing first and then toggling always leaves only the tapped row checked.
            		// Tapping the same image twice keeps it selected (false after clearing, then
            		// true). The clear does not redraw by itself; onClickView's notify does.
            		mAdapter.clearCheckedFlags();
            		mSelectedId = arg2;
            		mAdapter.onClickView(arg1, arg2);	
            }
        });
	}
		
	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic_additem_complete:

			mAdapter.getCheckedFlags();
			int count = mAdapter.getCheckedFlagsCount();
			
			// After any tap the count is exactly 1, so 0 here means no image was tapped.
			if(count == 0) {
				setResult(RESULT_CANCELED);
				finish();
				break;					
			}
			
			Log.d("OllehMediaPlayer", "mSelectedId="+mSelectedId+", id="+mArray.get(mSelectedId).toString());

			
			// id 값으로 파일 패스 얻어오기
			Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, "_id=?", new String[]{mArray.get(mSelectedId).toString()}, null);
			Log.d("OllehMediaPlayer", "result count="+c.getCount());
			c.moveToFirst();
			String path = c.getString(0);
			c.close();
			
			Intent i = new Intent();
			i.putExtra("homeImagePath", path);
			setResult(RESULT_OK, i);
			finish();
			
			break;

		case R.id.btn_back:
			mArray.clear();
			mArray = null;
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
