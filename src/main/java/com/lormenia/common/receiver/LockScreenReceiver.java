/*
 * Launches the Lockscreen activity when the screen turns off, but only if the lock-screen setting
 * is on and NPlayerReceiver reports a state other than stopped.
 */
package com.lormenia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormenia.common.Debug;
import com.lormenia.common.component.LockScreenPreference;
import com.lormenia.ui.Lockscreen;

public class LockScreenReceiver extends BroadcastReceiver {

	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Debug.e(false, "LockScreenReceiver", "onReceive()");
		
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			 	
			Debug.e(false, "LockScreenReceiver", "ACTION_SCREEN_OFF");
			 
			if(LockScreenPreference.isLockSetting(context))
		    {
				int mCurrentState = NPlayerReceiver.getCurrentPlayingState();
				 
				// Both playing (1) and paused (2) launch the lock screen.
				if(mCurrentState != 0)//N Player가 정지 상태가 아니면,
				{
					Intent intentLock = new Intent(context, Lockscreen.class);
					// A receiver context has no activity task, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentLock);
				}
				
		    }
		} 
		
	}

}
