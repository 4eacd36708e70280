package com.lormenia.ui.player.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.ConvertUtil;

/**
 * Horizontal bar with a background, a buffering layer, the progress up to the position and a
 * draggable thumb. The drawables and the bar height come from DSHorizontalProgressStyle; missing
 * ones fall back to the player_progress drawables and ConvertUtil.progressHeight_Default.
 */
public class DSHorizontalProgress extends View {

	public interface onProgressListener {
		/**
		 * Asked on touch down; false leaves the touch unhandled.
		 */
		boolean onEnabled();

		/**
		 * The position when the thumb is released.
		 */
		void onMoved(int pos);

		/**
		 * Each position while the thumb is dragged.
		 */
		void onMoving(int pos);
	}

	/**
	 * Alpha of the progress drawable when it is drawn as the buffering layer.
	 */
	private static final int BUFFER_ALPHA = 0x80;

	private Drawable mBackground = null;
	private Drawable mProgress = null;
	private Drawable mControl = null;
	private int mBarHeight = 0;

	private int mMin = 0;
	private int mMax = 0;
	private int mPos = 0;
	private int mBufferPercent = 0;
	private boolean mIsMoving = false;

	private onProgressListener mListener = null;

	public DSHorizontalProgress(Context context) {
		this(context, null);
	}

	public DSHorizontalProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DSHorizontalProgressStyle);
		mBackground = a.getDrawable(R.styleable.DSHorizontalProgressStyle_progress_bg);
		mProgress = a.getDrawable(R.styleable.DSHorizontalProgressStyle_progress);
		mControl = a.getDrawable(R.styleable.DSHorizontalProgressStyle_control_btn);
		mBarHeight = a.getDimensionPixelSize(R.styleable.DSHorizontalProgressStyle_progress_height,
				I.U.convertHdipToMdpi(context, ConvertUtil.progressHeight_Default));
		a.recycle();

		if (mBackground == null)
			mBackground = context.getResources().getDrawable(R.drawable.player_progress_bg);
		if (mProgress == null)
			mProgress = context.getResources().getDrawable(R.drawable.player_progress_bar);
		if (mControl == null)
			mControl = context.getResources().getDrawable(R.drawable.player_progress_control);
	}

	public void setOnProgressListener(onProgressListener listener) {
		mListener = listener;
	}

	/**
	 * The position is kept inside the new range. invalidate asks for a redraw.
	 */
	public void setRange(int min, int max, boolean invalidate) {
		mMin = min;
		mMax = (max < min) ? min : max;
		mPos = clamp(mPos);
		if (invalidate)
			invalidate();
	}

	public void setRangeMax(int max, boolean invalidate) {
		setRange(mMin, max, invalidate);
	}

	/**
	 * Ignored while the thumb is dragged, so playback updates do not pull it from under the
	 * finger.
	 */
	public void setPos(int pos) {
		if (mIsMoving)
			return;
		mPos = clamp(pos);
		invalidate();
	}

	public void setBufferingPercent(int percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;
		mBufferPercent = percent;
		invalidate();
	}

	private int clamp(int pos) {
		if (pos > mMax)
			pos = mMax;
		if (pos < mMin)
			pos = mMin;
		return pos;
	}

	private int getControlWidth() {
		return (mControl != null && mControl.getIntrinsicWidth() > 0) ? mControl.getIntrinsicWidth() : mBarHeight;
	}

	private int getControlHeight() {
		return (mControl != null && mControl.getIntrinsicHeight() > 0) ? mControl.getIntrinsicHeight() : mBarHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int wanted = Math.max(getControlHeight(), mBarHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	/**
	 * The bar is inset by half a thumb at each end, so the thumb stays inside the view at both
	 * ends of the range.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int half = getControlWidth() / 2;
		int left = getPaddingLeft() + half;
		int right = getWidth() - getPaddingRight() - half;
		if (right <= left)
			return;

		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int top = centerY - mBarHeight / 2;
		int bottom = top + mBarHeight;
		int length = right - left;

		if (mBackground != null) {
			mBackground.setBounds(left, top, right, bottom);
			mBackground.draw(canvas);
		}

		if (mProgress != null) {
			if (mBufferPercent > 0) {
				mProgress.setAlpha(BUFFER_ALPHA);
				mProgress.setBounds(left, top, left + length * mBufferPercent / 100, bottom);
				mProgress.draw(canvas);
				mProgress.setAlpha(0xff);
			}
			mProgress.setBounds(left, top, left + getOffset(length), bottom);
			mProgress.draw(canvas);
		}

		if (mControl != null) {
			int x = left + getOffset(length);
			int h = getControlHeight();
			mControl.setBounds(x - half, centerY - h / 2, x - half + getControlWidth(), centerY - h / 2 + h);
			mControl.draw(canvas);
		}
	}

	private int getOffset(int length) {
		if (mMax <= mMin)
			return 0;
		return (int) ((long) length * (mPos - mMin) / (mMax - mMin));
	}

	private int getPosFromX(float x) {
		int half = getControlWidth() / 2;
		int left = getPaddingLeft() + half;
		int length = getWidth() - getPaddingRight() - half - left;
		if (length <= 0 || mMax <= mMin)
			return mMin;
		return clamp(mMin + (int) ((long) (x - left) * (mMax - mMin) / length));
	}

	/**
	 * A drag starts only when the view is enabled and the listener allows it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null && !mListener.onEnabled())
				return false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			mIsMoving = true;
			mPos = getPosFromX(event.getX());
			invalidate();
			if (mListener != null)
				mListener.onMoving(mPos);
			return true;

		case MotionEvent.ACTION_MOVE:
			if (!mIsMoving)
				return false;
			mPos = getPosFromX(event.getX());
			invalidate();
			if (mListener != null)
				mListener.onMoving(mPos);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsMoving)
				return false;
			if (event.getAction() == MotionEvent.ACTION_UP)
				mPos = getPosFromX(event.getX());
			mIsMoving = false;
			invalidate();
			if (mListener != null)
				mListener.onMoved(mPos);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
