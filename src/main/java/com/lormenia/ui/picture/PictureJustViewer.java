/*
 * Full-screen viewer for a single image file given by the "path" extra, titled with the
 * "display_name" extra. List controls from the shared detail layout are hidden. An ImageTask
 * decodes the file off the main thread and hands the bitmap to the PictureView in onPostExecute.
 * Back cancels the task, releases the image and finishes with RESULT_OK.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormenia.R;

import java.util.ArrayList;

public class PictureJustViewer extends Activity implements View.OnClickListener {	

	private PictureView mImageView;
	
	private TextView mTextView;
	int mCurrentPos = 0, mImageID, mListID;
	ArrayList<Integer> mArray;
	int mCount;
	
	Bitmap mCurrent;
	private String mBitmapPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		mBitmapPath = i.getStringExtra("path");
		
		setContentView(R.layout.picture_detail_activity);

		mTextView = (TextView) findViewById(R.id.picture_title_text);
		mTextView.setText(i.getStringExtra("display_name"));
		
		findViewById(R.id.button_list_view).setVisibility(View.GONE);
		findViewById(R.id.picture_list_slide).setVisibility(View.GONE);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		mImageView = (PictureView)findViewById(R.id.picture_detail_image);

		if(mImgTask != null) {
			if(!mImgTask.isCancelled()) {
				mImgTask.cancel(true);
			}
			mImgTask = null;
		}
		mImgTask = new ImageTask(this, mImageView);
		// Decoding runs in doInBackground; the view is only touched on the UI thread in
		// onPostExecute.
		mImgTask.execute(mBitmapPath);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_OK);
			// AsyncTask does not call onPostExecute after a cancel, so an unfinished decode cannot
			// set a bitmap on the view after releaseImage.
			if(mImgTask != null) {
				mImgTask.cancel(true);
			}
			mImageView.releaseImage();
			finish();
			break;
		}
	}
	
	ImageTask mImgTask = null;
	
	class ImageTask extends AsyncTask<String, Void, Bitmap> {

		private Context mContext;
		private PictureView mView;
		public ImageTask(Context context, PictureView v) {
			mContext = context;
			mView = v;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String path = params[0];
			Bitmap result = null;
			try {
				// decodeFile returns null for an unreadable or non-image file, and a caught
				// exception also leaves the result null.
				result = BitmapFactory.decodeFile(path);
			} catch(Exception e) {
				
			}
			return result;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves the view unchanged instead of showing an empty image.
			if(result != null) {
				mView.setImage(result);				
				super.onPostExecute(result);
			}
		}
	}
}
