package com.lormenia.player.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that lets a listener handle Back before the input method does.
 */
public class DSEditText extends EditText {

    /**
     * 뒤로가기 키 리스너
     * 
     */
    public interface OnBackKeyListener {
        /**
         * 뒤로가기 버튼 선택
         */
        public boolean onBackKeyDown();
    }

    private OnBackKeyListener mListener = null;

    /**
     * 생성자 1
     * 
     * @param context 컨텍스트
     */
    public DSEditText(Context context) {
        super(context);
    }

    /**
     * 생성자 2
     * 
     * @param context 컨텍스트
     * @param attrs 속성
     */
    public DSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 생성자 3
     * 
     * @param context 컨텍스트
     * @param attrs 속성
     * @param defStyle 기본 스타일
     */
    public DSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 뒤로가기 키 리스너 설정
     * 
     * @param listener 뒤로가기 키 리스너
     */
    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mListener = listener;
    }

    /**
     * Runs before the IME sees the key, so Back can be caught while the soft keyboard is open.
     * Only ACTION_DOWN is intercepted.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mListener != null) {
                    // The listener's result is returned as is: true consumes the key. When a
                    // listener is set, the default handling is skipped either way.
                    return mListener.onBackKeyDown();
                }
                break;
            default:
                break;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
