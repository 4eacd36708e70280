/*
 * Small popup for naming a picture playlist, pre-filled from the "name" extra. OK or the
 * keyboard's Done action validates the text: it rejects a blank name and the reserved name "앨범"
 * (compared ignoring case) with a toast, and otherwise returns the name with RESULT_OK. Cancel, or
 * the back key inside the editor, finishes with RESULT_CANCELED.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.player.util.Log;

/**
 * 플레이리스트 추가 팝업화면에 대한 액티비티<br>
 * - 텍스트 입력창과 추가/취소 버튼으로 구성
 */
public class PictureAddListActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	private DSEditText mEditText = null;
	private Button mOk = null;
	private Button mCancel = null;

	/** 
	 * 뷰 생성
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Clearing FLAG_DIM_BEHIND keeps the screen behind the popup at full brightness.
    	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	setContentView(R.layout.playlist_add_activity);

    	mEditText = (DSEditText)findViewById(R.id.playlist_add_edit_text);
    	mOk = (Button)findViewById(R.id.playlist_add);
    	mCancel = (Button)findViewById(R.id.playlist_cancel);
    	mOk.setOnClickListener(this);
    	mCancel.setOnClickListener(this);

    	// The back key is caught by the edit text itself, so leaving through it still reports
    	// CANCELED to the caller.
    	mEditText.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
			@Override
			public boolean onBackKeyDown() {
				setResult(RESULT_CANCELED);
				finish();
				
				return false;
			}
		});
    }
	
	/** 
	 * 플레이리스트 이름 설정
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The caller must supply a non-null "name" extra, because its length is read two lines
		// below.
		String name = getIntent().getStringExtra("name");
		mEditText.setText(name);
		// Selecting the whole pre-filled name means the first keystroke replaces it.
		mEditText.setSelection(0, name.length());

		mEditText.setOnEditorActionListener(this);
	}
    
    /** 
     * 버튼 클릭 이벤트
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_add:
			String name = mEditText.getText().toString();

		    // Only the blank check trims; the reserved-name check and the returned value use the
		    // text exactly as typed, so " 앨범" is accepted.
		    if(name.trim().length() == 0) {
		    	I.R.showToastMessage(this, R.string.toast_playlist_noname);
		    	
			}
		    else{
		    	Log.d("OllehMediaPlayer", "[PictureAddListActivity.onClick] name="+name);
		    	if(name.equalsIgnoreCase("앨범")){
		    		I.R.showToastMessage(this, R.string.toast_invalied_name);
		    	}
		    	else{
		    		if(mEditText.getText().length() > 0) {
				        Intent i = new Intent();
				        i.putExtra("name", name);  
				        setResult(RESULT_OK, i);
			    	}else{
			    		setResult(RESULT_CANCELED);
			    	}
		        	finish();
		    	}
		    }
			
	        break;
		case R.id.playlist_cancel:
			setResult(RESULT_CANCELED);
	        finish();
	        break;
		}
	}

	/** 
	 * 키패드 관련 이벤트
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    // Returns true only when input is rejected and a toast is shown. Valid input goes through
	    // onClick(mOk), which repeats the checks and finishes the activity.
	    boolean handled = false;
	    switch (actionId) {
	        case EditorInfo.IME_ACTION_DONE:
	           {
	        	   String name = mEditText.getText().toString();
	        	   if(name.trim().length() == 0) {
	        		   I.R.showToastMessage(this, R.string.toast_playlist_noname);
	        		   handled = true;
	        	   }else if(name.equalsIgnoreCase("앨범")){
		    		   I.R.showToastMessage(this, R.string.toast_invalied_name);
		    		   handled = true;
		    	   }else{
		        	   onClick(mOk);
		           }
	        	   break;
	           }
	        default:
	        	break;
	    }
	    return handled;
	}
}
