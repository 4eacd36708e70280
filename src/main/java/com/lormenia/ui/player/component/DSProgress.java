package com.lormenia.ui.player.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lormenia.R;

/**
 * Progress bar of the popups: popup_progress_bg across the view and popup_progress_bar up to the
 * percent given to setProgress.
 */
public class DSProgress extends View {

	private Drawable mBackground = null;
	private Drawable mBar = null;
	private double mPercent = 0;

	public DSProgress(Context context) {
		super(context);
		mBackground = context.getResources().getDrawable(R.drawable.popup_progress_bg);
		mBar = context.getResources().getDrawable(R.drawable.popup_progress_bar);
	}

	/**
	 * percent runs from 0 to 100; values outside are drawn as the nearest end.
	 */
	public void setProgress(double percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;
		mPercent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();

		if (mBackground != null) {
			mBackground.setBounds(left, top, right, bottom);
			mBackground.draw(canvas);
		}
		if (mBar != null && mPercent > 0) {
			mBar.setBounds(left, top, left + (int) ((right - left) * mPercent / 100), bottom);
			mBar.draw(canvas);
		}
	}
}
