/*
 * Plays a timed slideshow of MediaStore images whose ids come in the launching Intent, starting at
 * its position extra, and returns the index of the last image shown. A Timer ticks every 4000 ms
 * from the start, and each tick goes to a Handler so the image changes on the UI thread. A tap or
 * running past the last image ends the show through finishShow().
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lormenia.R;
import com.lormenia.ui.picture.gallery.SlideSwitcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowActivity extends Activity {
	private SlideSwitcher imageSwitcher;
	private Button btnNext;
	Timer mTimer;
	ArrayList<Integer> mArray;
	Bitmap mCurrent;
	int mImageID;
	int mListID;
	int mCount;
	/**
	 * Index of the next image; once a tick has run it is one past the image on screen.
	 */
	int mCurrentPos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slideshow_activity);
		
		final Intent intent = getIntent();
		mCurrentPos = intent.getIntExtra("position", 0);
		mArray = intent.getIntegerArrayListExtra("list");
		
		imageSwitcher = (SlideSwitcher) findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				final ImageView iv = new ImageView(SlideShowActivity.this);
				iv.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return iv;
			}
		});
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);
		imageSwitcher.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finishShow();
			}
			
		});	
		
		
		 final Handler handler = new Handler() {
			@Override
			 public void handleMessage(Message msg) {
				// With 5 ids the ticks show indexes 0 to 4, and the sixth tick finds 5 and ends
				// the show.
				if ( mCurrentPos >= mArray.size() ) {
					finishShow();
				} else {
					imageSwitcher.setImageURI(ContentUris.withAppendedId(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mArray.get(mCurrentPos++)));
				}	
			}
		};
		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);	
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTask, 0, 4000); 
	}
	public void finishShow () {
		Intent returnIntent = new Intent();
		// Steps back to the image on screen: starting at 2, one tick shows index 2 and leaves 3,
		// so a tap returns 2.
		mCurrentPos--;
		returnIntent.putExtra("current_pos",mCurrentPos);
		mTimer.cancel();
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
	
}
