/*
 * Hosts the equalizer screen. If SingletonRegistry provides an NAudioEffectEx, that object fills
 * the list and wires the OK button; otherwise a toast is shown and the activity finishes at once.
 * Back presses call setPresetNoChange before the default handling.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.player.util.NAudioEffectEx;

/*
 * NAudioEffectEx 클래스에서 fillEqData() 함수를 불러와서 이퀄라이저 기능을 수행한다.
 */
public class SettingEqualizerActivity extends Activity {
    private NAudioEffectEx audioEffectEx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_equalizer_activity);

        ImageButton mOKbtn = (ImageButton) findViewById(R.id.eq_com_btn);
        audioEffectEx = SingletonRegistry.R.getAudioEffectEx();
        if (audioEffectEx != null) {
            ListView equalizerView = (ListView) findViewById(R.id.eq_list);
            audioEffectEx.fillEqData(this, equalizerView, mOKbtn);
        }
        else {
        	// Without audio effect support there is nothing to show, so the screen closes right
        	// after the message.
        	SingletonRegistry.R.showToastMessage(this, "이 휴대폰에서는 이퀄라이저\n기능을 지원하지 않습니다.");
        	finish();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Runs before super.onKeyDown handles the back key, so the call happens before the
    	// activity closes.
    	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
    		if (audioEffectEx != null) 
    			audioEffectEx.setPresetNoChange();
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
