/*
 * Shows a full-screen clock over the keyguard with one button that either dismisses the keyguard
 * or only closes this screen. onCreate hands the KeyguardManager to LockScreenService, wires the
 * button and starts a 10-second Handler loop that redraws the clock. The first onResume after
 * creation or after onStop sets the window flags and draws the clock once, guarded by
 * m_finishDraw. isSecure and isLockPatternEnabled read the device's lock type from
 * Settings.Secure, so that onClick releases the lock only when direct unlock is on and no pattern
 * or password protects the device.
 */
package com.lormenia.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.component.LockScreenPreference;
import com.lormenia.common.service.LockScreenService;

import java.util.GregorianCalendar;

/**
 * 잠금화면 Activity 
 *
 */
public class Lockscreen extends Activity implements View.OnClickListener {

	/**
	 * True once LockScreenDraw has set the window flags and drawn the clock; onStop clears it so
	 * the next onResume draws again.
	 */
	private boolean m_finishDraw = false;
	private boolean mLockRelease = false;
	/**
	 * Clock refresh interval in milliseconds (10 seconds), used for the first tick and for every
	 * re-post.
	 */
	private static final long DEFAULT_TIMER = 10000L;

	/**
	 * Name of the Settings.Secure entry holding the lock's DevicePolicyManager password quality.
	 */
	public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Debug.i(false, "Lockscreen", "onCreate()");
        
        //타이틀바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.lockscreen);
        mLockRelease = false;
        
        //처음 보호되지 않은 잠금 화면이 보여질 때 실행한다.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Done before the button is wired, so LockScreenService already holds the KeyguardManager
        // when onClick may call releaseLock.
        LockScreenService.setLock(km);
        
        Button btn = (Button)findViewById(R.id.lock_screen_button);
        btn.setOnClickListener(this);
        
        // The background matches what onClick will do: the unlock look when direct unlock is on,
        // the lock-screen look otherwise.
        if (LockScreenPreference.isDirectUnlock(this)) btn.setBackgroundResource(R.drawable.unlock_selector);
        else btn.setBackgroundResource(R.drawable.to_lock_screen_selector);
        
        // The first tick comes only after DEFAULT_TIMER; the clock is drawn at once by
        // LockScreenDraw in onResume.
        startHandler();
    }
	
	public boolean isSecure() {
		ContentResolver contentResolver = getContentResolver();
        // A missing entry counts as PASSWORD_QUALITY_SOMETHING, which sends the check down the
        // pattern path.
        long mode = getLong(contentResolver, PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        
        boolean isPattern = false;
        boolean isPassword = false;
        
        if (mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
        	isPattern = true;
        }
        
        // Numeric, alphabetic and alphanumeric qualities count as a password; any other quality,
        // such as unspecified, leaves both flags false and the result false.
        if (mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC ||
        		mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {	//숫자, 문자, 문자숫자
        	isPassword = true;
        }
        
        boolean patternEnabled = isLockPatternEnabled(contentResolver);
        
        boolean secure = false;
        // A pattern quality alone is not enough: the pattern must also be switched on in settings.
        if (isPattern && patternEnabled) {
        	secure = true;
        } 
        
        if (isPassword) secure = true;
        
    	Debug.i(false, "Lockscreen", "isSecure() -- mode = " + mode);
    	Debug.i(false, "Lockscreen", "isSecure() -- isPattern = " + isPattern);
    	Debug.i(false, "Lockscreen", "isSecure() -- isPassword = " + isPassword);
    	Debug.i(false, "Lockscreen", "isSecure() -- patternEnabled = " + patternEnabled);
    	Debug.i(false, "Lockscreen", "isSecure() -- secure = " + secure);
		return secure;
	}
	
	/**
	 * True only when LOCK_PATTERN_ENABLED is 1 and the stored quality, read again here with the
	 * same default, is PASSWORD_QUALITY_SOMETHING.
	 */
	public boolean isLockPatternEnabled(ContentResolver contentResolver) {
		boolean enable = false;
		if (getBoolean(contentResolver, Settings.Secure.LOCK_PATTERN_ENABLED) && 
				getLong(contentResolver, PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) 
				== DevicePolicyManager.PASSWORD_QUALITY_SOMETHING)
			enable = true;
		return enable;
	}
	
	private long getLong(ContentResolver contentResolver, String secureSettingKey, long def) {
		return Settings.Secure.getLong(contentResolver, secureSettingKey, def);
	}
	
	private boolean getBoolean(ContentResolver contentResolver, String secureSettingKey) {
		// A missing setting reads as 0, so it gives false.
		return 1 == Settings.Secure.getInt(contentResolver, secureSettingKey, 0);
	}

	@Override
	public void onClick(View v) {
		//바로 풀기에 설정되있고, 보안 설정이 안되있을 경우만...
		if (LockScreenPreference.isDirectUnlock(this) && !isSecure()) {
			LockScreenService.releaseLock();
		}
		
		// finish runs in both cases, so with a secure lock or with direct unlock off a tap closes
		// this screen without calling releaseLock.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.i(false, "Lockscreen", "onResume()");
		
		// Skips the redraw on later resumes until onStop clears the flag.
		if(!m_finishDraw) LockScreenDraw();
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		Debug.i(false, "Lockscreen", "onPause()");
	}
	 
	@Override
	public void onStart() {
		super.onStart();
		Debug.i(false, "Lockscreen", "onStart()");
	}
	
	@Override
	public void onStop() {
		Debug.i(false, "Lockscreen", "onStop() -- mLockRelease = " + mLockRelease);
		// Finishing on every stop keeps this screen from staying in the back stack once it leaves
		// the foreground.
		finish();
		
		m_finishDraw = false;
		
		Debug.i(false, "Lockscreen", "onStop() -- mLockScreen = " + LockScreenService.mLockScreen);
		
		System.gc();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.i(false, "Lockscreen", "onDestroy()");
		try{
			// Stops the self-reposting clock tick so it does not run after destruction; any
			// exception here is ignored.
			mHandler.removeCallbacks(timeTickRunnable);
		}catch(Exception e){
			
		}
		System.gc();
	}
	
	/**
	 * Left empty so the back key cannot close the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Every key press is consumed by returning true; volume keys change the music stream and show
	 * the volume panel, and other keys still reach the default handling first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	       
		switch (keyCode){
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP :
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				super.onKeyDown(keyCode, event);
				break;
		}
		 
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 
		switch (keyCode){
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				// ADJUST_SAME leaves the level as it is and only keeps the volume panel on screen.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP :
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				super.onKeyUp(keyCode, event);
				break;
		} 
		
		return true;
	}
	
	private Handler mHandler;
    private Runnable timeTickRunnable;
     
    /**
     * Creates the Handler on the calling UI thread, so drawTime runs where it can touch views.
     */
    private void startHandler() {

         mHandler = new Handler();
         timeTickRunnable = new Runnable() {

             public void run() {
                 drawTime();
                 // 10초 간격으로 시간 갱신
                 mHandler.postDelayed(timeTickRunnable,DEFAULT_TIMER);
             }
         };
         mHandler.postDelayed(timeTickRunnable,DEFAULT_TIMER);
    }
	
	/**
	 * Shows a 12-hour clock from digit images; e.g. 13:07 gives HOUR 1 and AM_PM 1, so hour01 is
	 * hidden, hour02 shows widget_0+1, minute_01 widget_0, minute_02 widget_0+7, and the PM text
	 * is set.
	 */
	private void drawTime() {
		ImageView hour01 = (ImageView)findViewById(R.id.hour_01);
		ImageView hour02 = (ImageView)findViewById(R.id.hour_02);
		ImageView minute_01 = (ImageView)findViewById(R.id.minute_01);
		ImageView minute_02 = (ImageView)findViewById(R.id.minute_02);
		TextView txtAmPm = (TextView)findViewById(R.id.txt_am_pm);
		TextView date = (TextView)findViewById(R.id.txt_date);
		
		GregorianCalendar calendar = new GregorianCalendar();
		int ampm = calendar.get(GregorianCalendar.AM_PM);
		int hour = calendar.get(GregorianCalendar.HOUR);
		int minute = calendar.get(GregorianCalendar.MINUTE);
		
		// HOUR reads 0 at noon and midnight; both show as 12.
		if (hour == 0) hour = 12;

		// hour01 only changes visibility and gets no image here, so its picture comes from the
		// layout; the only two-digit hours are 10 to 12.
		if (hour < 10) hour01.setVisibility(View.GONE);
		else hour01.setVisibility(View.VISIBLE);
		
		hour = hour % 10;
		// The digit drawables must have consecutive IDs starting at widget_0.
		hour02.setImageResource(R.drawable.widget_0 + hour);
		
		if (minute < 10) {
			minute_01.setImageResource(R.drawable.widget_0);
		} else {
			int min01 = minute / 10;
			minute_01.setImageResource(R.drawable.widget_0 + min01);
		}
		
		int min02 = minute % 10;
		minute_02.setImageResource(R.drawable.widget_0 + min02);
		
		// AM_PM is 0 for AM and 1 for PM.
		if (ampm == 0) txtAmPm.setText(R.string.time_am);
		else txtAmPm.setText(R.string.time_pm);
		
		String dateString = makeDateString(calendar);
		date.setText(dateString);
	}
	
	private String makeDateString(GregorianCalendar calendar) {
		// MONTH is zero-based, so January becomes 1.
		int month = calendar.get(GregorianCalendar.MONTH) + 1;
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		int week = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		
		// DAY_OF_WEEK runs 1 (Sunday) to 7. The seven day strings must have consecutive IDs from
		// day_of_week_01, e.g. Wednesday (4) maps to day_of_week_01+3.
		String weekString = getString(R.string.day_of_week_01 + week - 1);
		String monthString = String.valueOf(month);
		String dayString = String.valueOf(day);
		
		// Day name, month number and month suffix, then day number and day suffix, joined with a
		// comma and spaces.
		String result = weekString + ", " + monthString + getString(R.string.month) + " " + dayString + getString(R.string.day);
		return result;
	}
	
    private void LockScreenDraw() {
    	// Turns off type-to-search and similar default key handling for this screen.
    	setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        
        int flags = 0;
        
        // The status bar is hidden only when the preference asks for it; showing over the keyguard
        // and keeping the screen on are always added.
        if (LockScreenPreference.isHideStatusBar(this)) flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	               | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		
		getWindow().addFlags(flags);
		
		drawTime();
    	m_finishDraw = true;
	}
}
// end class
