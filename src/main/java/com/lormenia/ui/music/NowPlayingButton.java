/*
 * Shows an image button that hides itself in playback state 0 and shows itself in states 1 and 2,
 * as reported by the shared NPlayerReceiver. The button registers itself as a listener in init and
 * again in onAttachedToWindow, and removes itself in onDetachedFromWindow. stateChanged switches
 * visibility as states arrive. A tap in any non-zero state starts the player screen through a
 * typed MEDIA_VIEW intent.
 */
package com.lormenia.ui.music;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormenia.common.receiver.NPlayerReceiver;

public class NowPlayingButton extends ImageView implements View.OnClickListener, NPlayerReceiver.NPlayerListener {
	private static final String DATATYPE_SVC_CTRL_COMMAND 	= "vnd.kaf.application.nplayer/app";
	
	private NPlayerReceiver mNPlayerReceiver;
	public NowPlayingButton(Context context) {
		super(context);
		init();
	}

	public NowPlayingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NowPlayingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		mNPlayerReceiver = NPlayerReceiver.getInstance( getContext() );
		mNPlayerReceiver.addListener( this );
		
		// 0: 정지 상태
		if(NPlayerReceiver.getCurrentPlayingState() == 0){
			// Only state 0 hides the button here; otherwise it keeps its layout visibility until
			// stateChanged runs.
			setVisibility(INVISIBLE);
		}
		mNPlayerReceiver.refresh();
		
		setOnClickListener( this );
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach removed it, so a view reattached to a window gets updates
		// again.
		mNPlayerReceiver.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		mNPlayerReceiver.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
        // A tap in state 0 does nothing.
        if (NPlayerReceiver.getCurrentPlayingState() != 0) {
            Intent intent = new Intent();
            intent.setType(DATATYPE_SVC_CTRL_COMMAND);
            intent.setAction("android.intent.action.MEDIA_VIEW");
            intent.putExtra("appid", "cbox");
            intent.putExtra("fromMini", true);

            // The intent names no component, so Android resolves the target from its type and
            // action.
            this.getContext().startActivity(intent);
        }
	}

	@Override
	public boolean stateChanged(Context context, int state, ContentValues data) {
		// States other than 0, 1 and 2 leave the visibility as it is.
		switch(state){
		case 0:
			setVisibility( View.INVISIBLE );
			break;
		case 1:
		case 2:
			setVisibility( View.VISIBLE );
			break;
		}
		return false;
	}
}
