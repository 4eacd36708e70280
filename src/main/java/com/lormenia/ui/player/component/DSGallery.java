package com.lormenia.ui.player.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery that reports touches and the item it comes to rest on. onTouch(true) comes on touch
 * down and onTouch(false) on release; once the scroll or fling has settled, onCenter gives the
 * centred position. isMoving is true from touch down until then.
 */
public class DSGallery extends Gallery {

	/**
	 * Interval of the settle check, in milliseconds.
	 */
	private static final int CHECK_INTERVAL = 100;

	private boolean mIsMoving = false;
	private boolean mIsTouched = false;
	private int mLastLeft = Integer.MIN_VALUE;

	/**
	 * Compares the centred child's left edge with the previous check. An unchanged edge with the
	 * finger up means the gallery has settled.
	 */
	private Runnable mSettleCheck = new Runnable() {
		public void run() {
			int left = getCenterChildLeft();
			if (!mIsTouched && left == mLastLeft) {
				mIsMoving = false;
				mLastLeft = Integer.MIN_VALUE;
				onCenter(getCenterIndex());
			} else {
				mLastLeft = left;
				postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	public DSGallery(Context context) {
		super(context);
	}

	/**
	 * Called with true when a touch starts and false when it ends.
	 */
	public void onTouch(boolean onTouch) {
	}

	/**
	 * Called with the centred position when the gallery has stopped moving.
	 */
	public void onCenter(int position) {
	}

	/**
	 * Gallery keeps the child nearest the centre selected while it scrolls.
	 */
	public int getCenterIndex() {
		return getSelectedItemPosition();
	}

	public boolean isMoving() {
		return mIsMoving;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsTouched = true;
			mIsMoving = true;
			removeCallbacks(mSettleCheck);
			onTouch(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouched = false;
			onTouch(false);
			mLastLeft = Integer.MIN_VALUE;
			removeCallbacks(mSettleCheck);
			postDelayed(mSettleCheck, CHECK_INTERVAL);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSettleCheck);
		mIsMoving = false;
		super.onDetachedFromWindow();
	}

	private int getCenterChildLeft() {
		View child = getSelectedView();
		return (child != null) ? child.getLeft() : 0;
	}
}
