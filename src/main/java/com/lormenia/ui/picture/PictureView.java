/*
 * Shows one bitmap scaled to fit and centred in the view, and lets the user pinch-zoom it and drag
 * it while it is larger than the view. Taps and flings are turned into previous/next requests to a
 * PictureListener. setImage computes the fit scale and resets the pan offsets. onTouch feeds the
 * detectors and turns single-finger moves into deltas for scaleModify. ScaleListener changes
 * mScaleFactor and the scaled size, and scaleModify rebuilds the image matrix from that shared
 * state. setImage reads the view's current size, so a view that has not been laid out yet gives a
 * fit factor of 0.
 */
package com.lormenia.ui.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.lormenia.player.util.Log;

public class PictureView extends ImageView implements View.OnTouchListener {
	/**
	 * Holds 0.2 only until setImage replaces it with the fit factor; afterwards it stays between
	 * mFitScaleFactor and 5.
	 */
	private float mScaleFactor = 0.2f;
	private int mBmpWidth;
	private int mBmpHeight;
	private int mBmpScaledWidth;
	private int mBmpScaledHeight;
	/**
	 * Scale at which the whole bitmap fits the view; onScale uses it as the lower zoom bound.
	 */
	private float mFitScaleFactor;

	private Bitmap mBitmap = null;

	// 전 좌표
	private int mPrevX = 0;
	private int mPrevY = 0;
	// Scale 에 따른 화면이동 정도
	private int mMoveX = 0;
	private int mMoveY = 0;
	/**
	 * Centred offset at fit scale, computed once per setImage.
	 */
	private int mBaseX = 0;
	private int mBaseY = 0;

	private Matrix mMatrix = new Matrix();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public interface PictureListener {
		public void goNext();
		public void goPrev();
	}
	
	PictureListener mActivityListener = null;

	public PictureView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context,new GestureListener());
		setFocusable(true);
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context,new GestureListener());
		setFocusable(true);
	}

	public void setPictureListener(PictureListener listener) {
		mActivityListener = listener;
	}
	
	/**
	 * Fits by the smaller ratio so both sides fit. Example: a 1080x1920 view and a 2000x1000
	 * bitmap give scaleW 0.54 and scaleH 1.92, so the fit is 0.54 and the scaled size is 1080x540.
	 * The base offset is then x=0 and y=960-270=690.
	 */
	public void setImage(Bitmap bmp) {
		mBitmap = bmp;
		setImageBitmap(mBitmap);

		// Clearing the pan offsets makes a new or rotated image start centred instead of keeping
		// the old drag position.
		mMatrix.reset();
		mMoveX = 0;
		mMoveY = 0;
		mBmpWidth = mBitmap.getWidth();
		mBmpHeight = mBitmap.getHeight();

		int vw = getWidth();
		int vh = getHeight();
		float scaleW = (float) vw / (float) mBmpWidth;
		float scaleH = (float) vh / (float) mBmpHeight;

		mFitScaleFactor = Math.min(scaleW, scaleH);
		mScaleFactor = mFitScaleFactor;

		mMatrix.postScale(mFitScaleFactor, mFitScaleFactor);
		mBmpScaledWidth = (int) (mBmpWidth * mFitScaleFactor);
		mBmpScaledHeight = (int) (mBmpHeight * mFitScaleFactor);
		mBaseX = vw / 2 - mBmpScaledWidth / 2;
		mBaseY = vh / 2 - mBmpScaledHeight / 2;
		mMatrix.postTranslate(mBaseX, mBaseY);
		setImageMatrix(mMatrix);
		
		invalidate();
	}
	
	public void releaseImage() {
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		// Drops the view's reference so it no longer draws the recycled bitmap.
		setImageBitmap(null);
	}

	/**
	 * Rebuilds the matrix from scratch (scale, then translate) on every call. On each axis,
	 * panning happens only when the scaled image is larger than the view. move is the candidate
	 * left edge, and it is clamped so no gap shows at either side. Example: view width 1000 and
	 * scaled width 1600 give posX=-300. With mMoveX=0 and distX=50, move=-250 is accepted, mMoveX
	 * becomes 50 and the left edge is -250. With distX=400, move=100 is at least 0, so mMoveX
	 * becomes 300 and the left edge is 0.
	 */
	private void scaleModify(int distX, int distY) {
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		int posX = getWidth() / 2 - mBmpScaledWidth / 2;
		int posY = getHeight() / 2 - mBmpScaledHeight / 2;

		int move = posX + mMoveX + distX;

		Log.d("OllehMediaPlayer","[PictureView.scaleModify] move="+move+",moveX="+mMoveX);
		// 이미지 확대에 따라 프리뷰보다 커질때만 동작하도록
		if (mBmpScaledWidth > getWidth()) {
			if (mBmpScaledWidth + move < getWidth()) {
				// Right-edge clamp: storing posX keeps mMoveX consistent, because posX+mMoveX
				// equals the clamped edge width-scaledWidth.
				mMoveX = posX;
				posX = getWidth() - mBmpScaledWidth;
			} else if (move >= 0) {
				mMoveX = -posX;
				posX = 0;
			} else {
				mMoveX = mMoveX + distX;
				posX = mMoveX + posX;
			}
		}

		// Same clamping as the horizontal axis, applied to height.
		move = posY + mMoveY + distY;
		if (mBmpScaledHeight > getHeight()) {
			if (mBmpScaledHeight + move < getHeight()) {
				mMoveY = posY;
				posY = getHeight() - mBmpScaledHeight;
			} else if (move >= 0) {
				mMoveY = -posY;
				posY = 0;
			} else {
				mMoveY = mMoveY + distY;
				posY = mMoveY + posY;
			}
		}

		// 이미지 변경
		mMatrix.postTranslate(posX, posY);
		setImageMatrix(mMatrix);
	}

	/**
	 * Rotates 90 degrees about the bitmap centre into a new bitmap. If memory runs out, the
	 * current bitmap is kept. It then calls setImage, so the result is re-fitted and re-centred.
	 */
	public void rotateImage() {
		float angle = 90;

		if (angle != 0 && mBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, (float) mBitmap.getWidth() / 2,
					(float) mBitmap.getHeight() / 2);

			try {
				Bitmap converted = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				// createBitmap may return the same instance, and recycling it would destroy the
				// image about to be shown.
				if (mBitmap != converted) {
					mBitmap.recycle();
					mBitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
				// Changing bitmap failed! Display the original image.
			}
		}
		setImage(mBitmap);
	}

	// override onTouch
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees every event first, so pinches are tracked whatever the pointer
		// count.
		mScaleDetector.onTouchEvent(event);

		if(event.getPointerCount() == 1) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPrevX = x;
				mPrevY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Deltas are measured from the previous event, not the down point, because
				// scaleModify accumulates them into mMoveX.
				int distX = x - mPrevX;
				int distY = y - mPrevY;
	
				scaleModify(distX, distY);
	
				mPrevX = x;
				mPrevY = y;
				break;
			case MotionEvent.ACTION_UP:
				mPrevX = 0;
				mPrevY = 0;
				break;
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// The pointer that stays down becomes the reference for the next single-pointer move.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mPrevX = (int) event.getX(keep);
			mPrevY = (int) event.getY(keep);
		}
		
		// Returning true consumes every event, so tap and fling detection happens only through
		// this detector.
		mGestureDetector.onTouchEvent(event);

		return true;
	}

	// 크기 조절
	private class ScaleListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float oldFactor = mScaleFactor;

			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(mFitScaleFactor,Math.min(mScaleFactor, 5.0f));

			mBmpScaledWidth = (int) (mBmpWidth * mScaleFactor);
			mBmpScaledHeight = (int) (mBmpHeight * mScaleFactor);

			mMoveX = (int) (mMoveX * mScaleFactor / oldFactor);
			mMoveY = (int) (mMoveY * mScaleFactor / oldFactor);

			scaleModify(0, 0);
			
			invalidate();
			return true;
		}
	}
	
	/**gesture detector - 해당 데이터 화면 터치시 각 이벤트(onSingleTapConfirmed, onFling)에 대한 작업을 처리한다.*/
	private class GestureListener extends GestureDetector.SimpleOnGestureListener  {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only the outer quarters act. With w=1080, w1=270 and w2=270*3=810 (integer division
			// first), so x<270 calls goPrev, x>810 calls goNext and the middle does nothing.
			if(e.getPointerCount()==1 && mActivityListener != null){
				int w = getWidth();
				float x = e.getX();
				float w1 = w/4;
				float w2 = w/4*3;
				if(x<w1){
					mActivityListener.goPrev();
				}
				if(x>w2){
					mActivityListener.goNext();
				}
			}
			return super.onSingleTapConfirmed(e);
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			ViewConfiguration vc = ViewConfiguration.get(getContext());
			float unspecifiedDistance = vc.getScaledTouchSlop() * 2;
			float end = e1.getX();
			float start = e2.getX();
			
			if (!(Math.abs(end - start) < unspecifiedDistance)) {
				if(mActivityListener != null){
					if (end > start) {
						mActivityListener.goNext();
					}
					if (end < start) {
						mActivityListener.goPrev();
					}
				}
			}
			return true;
		}
	}

}
