package com.lormenia.ui.player.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lormenia.R;
import com.lormenia.player.initialization.I;

/** 
 * The panel abstract class has some functions
 */
public abstract class Panel {

	/**
	 * The ViewPlayer context
	 */
	protected final Context mContext;
	

	/**
	 * Fade in out animation
	 */
	Animation mFadeOut = null;
	Animation mFadeIn = null;

	/**
	 * The Panel constructor 
	 * @param context Application context
	 */
	public Panel(Context context) {
		mContext = context;
		// Both animations are loaded once and shared by every showPanel call, so the duration set
		// by the latest call applies to whichever panel runs the animation.
		mFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		mFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);		
	}

	/**
	 * To initialize panel
	 */
	public abstract void initPanel();

	/**
	 * To release panel
	 */
	public abstract void releasePanel();

	/**
	 * This function to resize pixel layout
	 * @param layout
	 * @param isWidth
	 * @param isHeight
	 */
	protected void resizeLayoutParams(android.view.View layout, boolean isWidth, boolean isHeight) {
		// The stored values are converted in place, so calling this twice on the same view scales
		// them twice.
		ViewGroup.LayoutParams param = layout.getLayoutParams(); // LayoutParams
		if (isWidth) {
			param.width = I.U.convertPixelWidth(param.width);
		}

		if (isHeight) {
			param.height = I.U.convertPixelHeight(param.height);
		}
		layout.setLayoutParams(param);
	}

	/**
	 * This function to make fade in out animation to a panel
	 * @param panel panel
	 * @param visibility visibility state
	 * @param duration duration
	 */
	protected void showPanel(ViewGroup panel, int visibility, int duration) {
		if (panel != null) {
			// Only INVISIBLE fades out; any other value, GONE included, fades in and makes the
			// panel VISIBLE.
			if (visibility == View.INVISIBLE) {
				// isShown also depends on the ancestors, so a panel under a hidden parent is left
				// untouched.
				if (panel.isShown()) {
					mFadeOut.setDuration(duration);
					panel.setAnimation(mFadeOut);
					mFadeOut.start();
					panel.setVisibility(visibility);
				}
			} else {
				if (!panel.isShown()) {
					mFadeIn.setDuration(duration);
					panel.setAnimation(mFadeIn);
					panel.setVisibility(View.VISIBLE);
					mFadeIn.start();
				}
			}

		}
	}

	/**
	 * This function to make fade in out animation to  panels
	 * @param panels panel array
	 * @param visibility visibility state
	 * @param duration duration
	 */
	protected void showPanel(ViewGroup[] panels, int visibility, int duration) {
		if (panels != null) {
			// Unlike the single-panel version, there is no isShown check. One animation is shared
			// and started once, so the panels fade together; a null element throws.
			if (visibility == View.INVISIBLE) {
				mFadeOut.setDuration(duration);
				for (int i = 0; i < panels.length; i++) {
					panels[i].setAnimation(mFadeOut);
				}
				mFadeOut.start();
				for (int i = 0; i < panels.length; i++) {
					panels[i].setVisibility(visibility);
				}
			} else {
				mFadeIn.setDuration(duration);
				for (int i = 0; i < panels.length; i++) {
					panels[i].setAnimation(mFadeIn);
				}				
				for (int i = 0; i < panels.length; i++) {
					panels[i].setVisibility(visibility);
				}
				mFadeIn.start();
			}
		}
	}
}
