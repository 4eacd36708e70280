/*
 * Draws an ImageView's content rotated about the view's centre by mDegree degrees. setDegree only
 * stores the angle, so the new rotation shows on the next redraw.
 */
package com.lormenia.ui.picture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DSImageView extends ImageView{
    float mDegree = 0.0f;
	
	public DSImageView(Context context) {
		super(context);
	}
	public DSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DSImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public void setDegree(float dgree) {
        mDegree = dgree;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so the rotated transform does not carry over to
        // anything drawn on this canvas after the view.
        canvas.save();
        canvas.rotate(mDegree, getWidth()/2, getHeight()/2);            
        super.onDraw(canvas);
        canvas.restore();
    }	
}
