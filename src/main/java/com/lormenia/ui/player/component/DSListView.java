package com.lormenia.ui.player.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place while it is activated and a drag listener is
 * set. A drag starts on a touch in the left quarter of a row, where the move handle is drawn.
 * drag(from, to) comes for each row the finger passes, one row at a time; drop(from, to) comes on
 * release with the start and end rows.
 */
public class DSListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener mDragListener = null;
	private DropListener mDropListener = null;
	private boolean mActivation = false;

	private int mStartPosition = INVALID_POSITION;
	private int mDragPosition = INVALID_POSITION;

	public DSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setOnDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/**
	 * Deactivating also ends a drag in progress, without a drop.
	 */
	public void setActivation(boolean activation) {
		mActivation = activation;
		if (!activation) {
			mStartPosition = INVALID_POSITION;
			mDragPosition = INVALID_POSITION;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mActivation && mDragListener != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() < getWidth() / 4) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				mStartPosition = position;
				mDragPosition = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			int y = (int) ev.getY();
			int position = pointToPosition(getWidth() / 2, y);
			if (position != INVALID_POSITION) {
				// One row per step, so a listener that moves rows by exchanging neighbours
				// follows the finger.
				while (mDragPosition != position && mDragListener != null) {
					int next = (position > mDragPosition) ? mDragPosition + 1 : mDragPosition - 1;
					mDragListener.drag(mDragPosition, next);
					mDragPosition = next;
				}
			}

			// Scrolls near the top and bottom edges so rows out of sight can be reached.
			int edge = getHeight() / 8;
			if (y < edge) {
				smoothScrollBy(-edge / 2, 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(edge / 2, 0);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDropListener != null) {
				mDropListener.drop(mStartPosition, mDragPosition);
			}
			mStartPosition = INVALID_POSITION;
			mDragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
