package com.lormenia.ui.player.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lormenia.player.initialization.I;

/**
 * Busy indicator: a ring of dots in which the bright dot steps round once start() is called. Type
 * 0 is the small size, 40 in the units of I.U.convertHdipToMdpi, which DSPopUp counts it as.
 */
public class DSIndicator extends View {

	private static final int INDICATOR_SMALL = 40;
	private static final int DOT_COUNT = 8;
	private static final int FRAME_INTERVAL = 100;

	private int mSize = 0;
	private int mStep = 0;
	private boolean mStarted = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable mFrame = new Runnable() {
		public void run() {
			mStep = (mStep + 1) % DOT_COUNT;
			invalidate();
			postDelayed(this, FRAME_INTERVAL);
		}
	};

	public DSIndicator(Context context, int type) {
		super(context);
		// Only the small type is used.
		mSize = I.U.convertHdipToMdpi(context, INDICATOR_SMALL);
	}

	public void start() {
		mStarted = true;
		removeCallbacks(mFrame);
		postDelayed(mFrame, FRAME_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mStarted) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float dot = radius / 5f;
		float ring = radius - dot;

		for (int i = 0; i < DOT_COUNT; i++) {
			// The dot at the current step is brightest and the ones behind it fade.
			int age = (mStep - i + DOT_COUNT) % DOT_COUNT;
			mPaint.setColor(0xffffffff);
			mPaint.setAlpha(255 - age * 200 / DOT_COUNT);
			double angle = 2 * Math.PI * i / DOT_COUNT;
			canvas.drawCircle(cx + (float) (ring * Math.sin(angle)), cy - (float) (ring * Math.cos(angle)), dot, mPaint);
		}
	}
}
