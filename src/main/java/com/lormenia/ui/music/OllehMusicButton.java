/*
 * Image button whose constructors each store the given context and register the button as its own
 * click listener, so a tap from any inflation path hands that context to InstallUtil.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormenia.common.component.InstallUtil;

public class OllehMusicButton extends ImageView implements View.OnClickListener {
	private Context mContext;
	
	public OllehMusicButton(Context context) {
		super(context);
		
		mContext = context;
		setOnClickListener(this);
	}
	public OllehMusicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		setOnClickListener(this);
	}
	public OllehMusicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InstallUtil.startOllehMusic(mContext);
	}

}
