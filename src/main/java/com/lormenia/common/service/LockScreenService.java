/*
 * Keeps the keyguard lock state in process-wide static fields and, while the service runs, listens
 * for screen-on and screen-off broadcasts through LockScreenReceiver. setLock re-enables the
 * system keyguard and releaseLock disables it; mLockScreen guards both, so a repeated call in the
 * same direction does nothing. exitKeyGuard asks the system to leave the keyguard and resets the
 * shared lock when the answer arrives. Binding is not supported.
 */
package com.lormenia.common.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lormenia.common.Debug;
import com.lormenia.common.receiver.LockScreenReceiver;

/**
 * 잠금기능 설정을 수행하는 서비스
 */
public class LockScreenService extends Service{
    /**
     * True after setLock; false after releaseLock, after the exitKeyGuard result, and on every
     * service creation.
     */
    public static boolean mLockScreen = false;

    /**
     * Created lazily by setLock and then reused; exitKeyGuard clears it, so the next setLock
     * creates a new one.
     */
    private static KeyguardManager.KeyguardLock mKeyLock;

    private LockScreenReceiver mReceiver;

    /**
     * 잠금상태 설정.
     * @param km KeyguardManager 서비스
     */
    public static void setLock(KeyguardManager km) {
        Debug.e(false, "LockScreenService", "setLock() -- mLockScreen = " + mLockScreen);

        if (! mLockScreen) {
            if (mKeyLock == null) {
                mKeyLock = km.newKeyguardLock("omp");
            }

            mKeyLock.reenableKeyguard();

            mLockScreen = true;
        }
    }

    /**
     * 잠금상태 해제.
     */
    public static void releaseLock() {
        Debug.e(false, "LockScreenService", "releaseLock() -- mLockScreen = " + mLockScreen);

        // Calling this before any setLock does nothing, because the lock object is still null.
        if (mLockScreen && mKeyLock != null) {
            mKeyLock.disableKeyguard();

            mLockScreen = false;
        }
    }

    public static void exitKeyGuard(KeyguardManager km) {
        
        // The result arrives later on this callback, after exitKeyGuard has already returned.
        km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            @Override
            public void onKeyguardExitResult(boolean success) {
                // Whatever the outcome, the lock is re-enabled, dropped and the flag cleared;
                // success only changes the log line.
                mKeyLock.reenableKeyguard();
                mKeyLock = null;
                mLockScreen = false;
                
                if (success) {
                    Debug.e(false, "LockScreenService", "exitKeyGuard() -- Keyguard exited securely");
                } else {
                    Debug.e(false, "LockScreenService", "exitKeyGuard() -- Keyguard exit failed");
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.e(false, "LockScreenService", "onCreate()");
        
        // Resets the shared flag on each service start, so state left over from an earlier run is
        // discarded.
        mLockScreen = false;

        // Screen on and off broadcasts reach only receivers registered at runtime, so this cannot
        // be declared in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Debug.e(false, "LockScreenService", "onDestroy()");

        // Undoes the registration made in onCreate; the null check and reset keep a second
        // onDestroy from unregistering twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    } 
}
