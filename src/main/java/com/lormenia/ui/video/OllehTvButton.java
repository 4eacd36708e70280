/*
 * An ImageView that acts as its own click listener: each constructor keeps the given context and
 * registers this view, so every tap calls InstallUtil.startOllehTV with that stored context.
 */
package com.lormenia.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormenia.common.component.InstallUtil;

public class OllehTvButton extends ImageView implements View.OnClickListener {
	private Context mContext;
	
	public OllehTvButton(Context context) {
		super(context);
		mContext = context;
		setOnClickListener(this);
	}

	public OllehTvButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnClickListener(this);
	}

	public OllehTvButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOnClickListener(this);
	}

	public void onClick(View v) {
		InstallUtil.startOllehTV(mContext);
	}

}
