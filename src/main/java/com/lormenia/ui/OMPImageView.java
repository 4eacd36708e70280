/*
 * Image view that draws its background and image from names given in custom XML attributes or
 * passed in code, turning a base name into a pressed/not-pressed StateListDrawable. The XML
 * constructor applies the names at once. The code constructor only stores them and registers the
 * view as its own click listener, so its drawables appear only through applyImage or applyImages.
 * An image attribute overrides both background and src.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormenia.common.Debug;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

public class OMPImageView extends ImageView implements View.OnClickListener {
	final String NS = "http://schemas.android.com/apk/res/com.lormenia";
	final String ATTR_BG = "background";
	final String ATTR_SRC = "src";
	final String ATTR_IMAGE = "image";
	String mSrcFileName;
	String mBackgroundFileName;
	String mImageFileName;

	boolean mIsPressed = false;

	public OMPImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mSrcFileName = attrs.getAttributeValue(NS, ATTR_SRC);
		mBackgroundFileName = attrs.getAttributeValue(NS, ATTR_BG);
		mImageFileName = attrs.getAttributeValue(NS, ATTR_IMAGE);

		applyTheme();
	}

	/**
	 * Stores src and background without drawing them; applyTheme is not called here.
	 */
	public OMPImageView(Context context, String src, String background) {
		super(context);

		mSrcFileName = src;
		mBackgroundFileName = background;

		setOnClickListener(this);
	}

	/**
	 * Sets a single unsuffixed drawable as the background rather than as the image.
	 */
	public void applyImage(String image) {
		Context context = getContext();
		setBackgroundDrawable(I.T.getDrawable(context, image));
	}

	/**
	 * Given 'tab', the foreground image uses 'tab_sel' while pressed and 'tab_nor' otherwise.
	 */
	public void applyImages(String images) {
		Context context = getContext();

		int[] state_np = new int[] { -android.R.attr.state_pressed };
		int[] state_p = new int[] { android.R.attr.state_pressed };
		StateListDrawable d = new StateListDrawable();
		d.addState(state_np, I.T.getDrawable(context, images + "_nor"));
		d.addState(state_p, I.T.getDrawable(context, images + "_sel"));
		setImageDrawable(d);
	}

	private void applyTheme() {
		Debug.i(false, "OllehMediaPlayer", "[OMPImageView.applyTheme] image=" + mImageFileName + ",src="
				+ mSrcFileName + ",background=" + mBackgroundFileName);
		Context context = getContext();

		// When image is set, background and src are ignored entirely.
		if (mImageFileName != null) {
			setBackgroundDrawable(I.T.getDrawable(context, mImageFileName));
		} else {
			// 설정이 없으면 패스한다.
			if (mBackgroundFileName != null) {
				int[] state_np = new int[] { -android.R.attr.state_pressed };
				int[] state_p = new int[] { android.R.attr.state_pressed };
				StateListDrawable d = new StateListDrawable();
				d.addState(state_np, I.T.getDrawable(context, mBackgroundFileName + "_nor"));
				d.addState(state_p, I.T.getDrawable(context, mBackgroundFileName + "_sel"));
				setBackgroundDrawable(d);
			}

			// Background and src are applied independently of each other.
			if (mSrcFileName != null) {
				int[] state_np = new int[] { -android.R.attr.state_pressed };
				int[] state_p = new int[] { android.R.attr.state_pressed };
				StateListDrawable d = new StateListDrawable();
				d.addState(state_np, I.T.getDrawable(context, mSrcFileName + "_nor"));
				d.addState(state_p, I.T.getDrawable(context, mSrcFileName + "_sel"));
				setImageDrawable(d);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

	}

	@Override
	public void onClick(View view) {
		Log.e("OMPImageView", "onClick");
		// Redraws the view after each click.
		invalidate();
	}
}
