/*
 * Lets the user pick several photos from the device's MediaStore images, newest first, and returns
 * their ids to the caller. onCreate reads every image _id into mArray in cursor order and hands
 * the same cursor to a PictureGalleryAdapter, which keeps one check flag per row. While
 * mSelectMode is true, a tap toggles that row's flag. The complete button maps the checked flag
 * indices back through mArray and returns the ids together with the incoming list_id.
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
import com.lormenia.ui.OMPImageView;

import java.util.ArrayList;

public class PictureAddItemActivity extends Activity implements View.OnClickListener {
	View mButtonLayout;
	
	GridView mGridView = null;
	Cursor mCursor = null;
	PictureGalleryAdapter mAdapter = null;
	int taskPosition = -1;
	int mListID;
	/**
	 * Image _id values in cursor row order, so flag index i from the adapter corresponds to
	 * mArray.get(i).
	 */
	ArrayList<Integer> mArray = new ArrayList<Integer>();
    OMPImageView mAddAll;
	ImageView mComplete;

	boolean mSelectMode = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_add_item_activity);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		mButtonLayout = findViewById(R.id.pic_additem_button_layout);
		mGridView = (GridView) findViewById(R.id.grid_additem_view);
		mComplete = (ImageView) findViewById(R.id.btn_pic_additem_complete);
		mComplete.setOnClickListener(this);
        
        mAddAll = (OMPImageView) findViewById(R.id.playlist_add_all_btn);
        mAddAll.setOnClickListener(this);
        
        // Defaults to -1 when the extra is absent; it is only echoed back in the OK result.
        mListID = getIntent().getIntExtra("list_id", -1);
        
        // 갤러리 표시
		mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if(mCursor != null) {
    		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
    		// and mArray stays empty.
    		mCursor.moveToFirst();
    		while(!mCursor.isAfterLast()) {
    			mArray.add(mCursor.getInt(mCursor.getColumnIndex("_id")));
    			if(!mCursor.moveToNext()) break;
    		}
        	
       		// A list id of -1 makes the adapter read the cursor as MediaStore image rows rather
       		// than playlist rows.
       		mAdapter = new PictureGalleryAdapter(PictureAddItemActivity.this, -1, mGridView, mCursor);
       		mGridView.setAdapter(mAdapter);

       		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                	if(mSelectMode) {
                		mAdapter.onClickView(arg1, arg2);	
                	}
                	else {
                    	// Passes the tapped position plus the whole id list so the detail screen
                    	// can locate the image among all the others.
                    	Intent i = new Intent(PictureAddItemActivity.this, PictureDetailActivity.class);
                    	i.putExtra("position", arg2);
                    	i.putIntegerArrayListExtra("list", mArray);
                    	startActivity(i);
                	}
                }
            });
        }
	}
		
	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_add_all_btn:
			if (mAdapter != null)
				mAdapter.setAllFlagChecked();
			break;
		case R.id.btn_pic_additem_complete:
			if(mAdapter == null) {
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			// This is the adapter's own array, so its length equals the cursor row count taken
			// when the adapter was built.
			boolean[] flags = mAdapter.getCheckedFlags();
			int count = mAdapter.getCheckedFlagsCount();
			
			if(count == 0) {
				setResult(RESULT_CANCELED);
				finish();
				break;					
			}
			
			// Example: flags [false, true, true] with mArray [30, 20, 10] yields list [20, 10],
			// keeping the newest-first order.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i=0; i<flags.length; i++) {
				if(flags[i]) {
					list.add(mArray.get(i));
				}
			}
			
			Intent i = new Intent();
			i.putIntegerArrayListExtra("list", list);
			i.putExtra("list_id", mListID);
			setResult(RESULT_OK, i);
			finish();
			
			break;

		case R.id.btn_back:
			// Drops the id list before leaving; the result is always CANCELED on this path.
			if ( mArray != null ) {
				mArray.clear();
				mArray = null;
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
