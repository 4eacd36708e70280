/*
 * Tracks one open slide panel in a list by its position. openSlide closes any current panel and
 * then shows the new one. closeSlide hides a panel either at once or after a slide animation. A
 * shared animation listener hides the panel held in mCloseView when the closing animation ends.
 */
package com.lormenia.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;

import com.lormenia.R;
import com.lormenia.common.Debug;

public class SlideAdapter extends CursorAdapter {
	private final static String TAG = "SlideAdapter";

	/**
	 * -1 means no slide is open; closeSlide acts only while this value is non-negative and
	 * mSlideView is set.
	 */
	private int mSlideIndex;
	private LinearLayout mSlideView;
	/**
	 * Panel whose closing animation is still running; the listener hides and clears it when the
	 * animation ends.
	 */
	private LinearLayout mCloseView;

	private AnimationSet mInAnim;
	private AnimationSet mOutAnim;

	public SlideAdapter(Context context, Cursor c) {
		super(context, c);

		mInAnim = (AnimationSet) AnimationUtils.loadAnimation(context,
				R.anim.push_left_in);
		mOutAnim = (AnimationSet) AnimationUtils.loadAnimation(context,
				R.anim.push_left_out);
		
		mInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation 처리한 후 close상태로 설정
				if (mCloseView != null) {
					mCloseView.setVisibility(View.GONE);
					mCloseView = null;
				}
			}
		});

		mSlideIndex = -1;
		mSlideView = null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	public int getSlideIndex() {
		Debug.e(false, TAG, "getSlideIndex :: index = "
				+ mSlideIndex);
		
		return mSlideIndex;
	}

	public void resetSlideIndex() {
		Debug.e(false, TAG, "resetSlideIndex");
		
		mSlideIndex = -1;
	}

	public void openSlide(int pos, LinearLayout slide, boolean isAnimation) {
		Debug.e(false, TAG, "getSlideIndex :: pos = "
				+ pos + " slide = " + slide);

		// Closing first means at most one panel is tracked. With pos -1 the panel is shown, but
		// closeSlide will not close it.
		closeSlide(isAnimation);

		mSlideIndex = pos;
		mSlideView = slide;
		mSlideView.setVisibility(View.VISIBLE);
        if (isAnimation)
        {
            mSlideView.setAnimation(mOutAnim);
            mOutAnim.start();
        }
	}

	public void closeSlide(boolean isAnimation) {
		if (mSlideView != null) {
			if (-1 < mSlideIndex) {
				Debug.e(false, TAG, "closeSlide");
				
				if (isAnimation) {
					// A panel from an earlier close that is still animating is hidden at once,
					// since only one mCloseView is kept.
					if (mCloseView != null) {
						mCloseView.setVisibility(View.GONE);
					}
					mCloseView = mSlideView;
					mCloseView.setAnimation(mInAnim);
					mInAnim.start();
				} else {
					// Hidden right away when not animating; otherwise the listener hides it when the
					// animation ends.
					mSlideView.setVisibility(View.GONE);
				}

				mSlideIndex = -1;
				mSlideView = null;
			}
		}
	}
}
