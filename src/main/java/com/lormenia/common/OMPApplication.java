/*
 * Owns the two network clients and the download-service connection for the whole life of the
 * process, and hands them out through getters. On creation it binds the download service and
 * stores the screen size, in density-independent units, in the ScreenInfo preferences. On
 * termination it shuts both clients down and unbinds the service.
 */
package com.lormenia.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.service.IDownloadService;

public class OMPApplication extends Application {

	private DosirakClient  mDosirakClient;
	private UcloudClient   mUcloudClient;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or
	 * unbindDownloadService, so callers of getDownloader must handle null.
	 */
	private IDownloadService mService = null;
	
	@Override
	public void onCreate() {
	    
        Debug.e(Debug.DEBUG_CLIENT_ALL, "OMPApplication", "onCreate()");
        
		super.onCreate();
		mUcloudClient = new UcloudClient();
		mDosirakClient = new DosirakClient();
		
        Intent intent = new Intent(IDownloadService.class.getName());
        // Binds through an intent whose action is the interface's class name. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// Divides pixels by density; for example, 480x800 at density 1.5 stores 320x533, the cast
		// truncating 533.3.
		int w = (int)(display.getWidth() / metrics.density);
		int h = (int)(display.getHeight() / metrics.density);
		
		SharedPreferences sp = getSharedPreferences("ScreenInfo", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("width", w);
		edit.putInt("height", h);
		edit.putFloat("density", metrics.density);
		edit.commit();
		
	}

    @Override
    public void onTerminate() {
        Debug.e(Debug.DEBUG_CLIENT_ALL, "OMPApplication", "onTerminate()");
        super.onTerminate();
        mUcloudClient.shutdown();
        mDosirakClient.shutdown();
        // Once shut down, the clients are set to null, so both client getters return null from
        // here on.
        mUcloudClient = null;
        mDosirakClient = null;
        if(mConnection != null) {
            unbindService(mConnection);
        }
    }
    

	public UcloudClient getUcloudClient() {
		return mUcloudClient;
	}
	
	public DosirakClient getDosirakClient() {
		return mDosirakClient;
	}
	
    public IDownloadService getDownloader() { 
        return mService;
    }
    
    public void unbindDownloadService(){
        if(mConnection != null)
            unbindService(mConnection);
        mService = null;
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IDownloadService.Stub.asInterface(service);
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
}
