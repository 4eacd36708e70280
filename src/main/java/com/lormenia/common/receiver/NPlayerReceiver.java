/*
 * Tracks what an external music player is doing and sends it control commands by broadcast.
 * onReceive takes the player's audio MEDIA_VIEW_NOW broadcasts, stores the track fields and the
 * play, stop or pause state, and passes them to every registered NPlayerListener. The state and
 * the last track data are static, so other code such as LockScreenReceiver reads them without an
 * instance. getInstance creates one shared receiver and keeps the first context it is given;
 * refresh and the control methods send their broadcasts through that context.
 */
package com.lormenia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lormenia.ui.MusicAppWidgetProvider;

import java.util.ArrayList;

public class NPlayerReceiver extends BroadcastReceiver {
	
	/**
	 * Incoming action handled by onReceive; the other two constants address the outgoing control
	 * commands.
	 */
	public static final String ACION_MEDIA_VIEW_NOW = "com.kt.olleh.intent.action.MEDIA_VIEW_NOW";
	public static final String ACTION_SVC_CTRL_COMMAND = "android.intent.action.MEDIA_CONTROL";
	public static final String DATATYPE_SVC_CTRL_COMMAND = "vnd.kaf.application.nplayer/app";

	/**
	 * Values of mCurrentState; LockScreenReceiver compares against 0 directly, so STATE_STOP must
	 * stay 0.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_PLAY = 1;
	public static final int STATE_PAUSE = 2;

	/**
	 * Called once per handled audio broadcast with the new state and the track fields; the
	 * receiver does not use the boolean result.
	 */
	public static interface NPlayerListener {
		public boolean stateChanged(Context context, int state, ContentValues data);
	}
	
	private static Context mContext;
	private static NPlayerReceiver mInstance;
	/**
	 * Static, so it can be read before any broadcast has arrived, and it is STATE_STOP until one
	 * does.
	 */
	private static int mCurrentState = STATE_STOP;
	private static ContentValues mCurrMusicData;
    
	/**
	 * Per-instance copies of the last track, read by getCurrentMusicId and getCurrentMusicPath.
	 */
	private String mId = null;
	private String mPath = null;
	private String mTitle = null;
	private String mArtist = null;
	private String mThumbPath = null;
	
	private ArrayList<NPlayerListener> mListeners = new ArrayList<NPlayerReceiver.NPlayerListener>();
	
	private NPlayerReceiver() {
		
		// The widget provider is added as a listener only if it already exists at construction;
		// one created later is not added here.
		MusicAppWidgetProvider appWidget = MusicAppWidgetProvider.getInstance();
		if(appWidget != null) addListener(appWidget);
	}
	
	public static NPlayerReceiver getInstance(Context context) {
		
		// Only the first context is kept and used for all later broadcasts; later calls never
		// replace it.
		if(mContext == null) mContext = context;
		if(mInstance == null) mInstance = new NPlayerReceiver();
		return mInstance;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Only audio items are handled; other media types and actions leave the stored state
    	// unchanged.
    	if(ACION_MEDIA_VIEW_NOW.equals(intent.getAction()) && "audio".equals(intent.getStringExtra("media_type")))
    	{
    		mId = intent.getStringExtra("contents_id");
    		mPath = intent.getStringExtra("file_path");
    		mTitle = intent.getStringExtra("title");
    		mArtist = intent.getStringExtra("artist"); 
    		mThumbPath = intent.getStringExtra("thumbnail_path");
    		if(mThumbPath != null && !mThumbPath.startsWith("content://")){ 
    			mThumbPath = "file://" + mThumbPath;
    		}
    		String status = intent.getStringExtra("status");
    		// A missing status becomes empty, and matching ignores case, so PLAY counts as play.
    		status = (status != null) ? status.toLowerCase() : "";
    		ContentValues data = new ContentValues();
    		data.put("contents_id", mId);
    		data.put("file_path", mPath);
    		data.put("title", mTitle);
    		data.put("artist", mArtist); 
    		data.put("thumbnail_path", mThumbPath);
    		
    		mCurrMusicData = data;
    		
    		// An unknown or missing status keeps the previous state, but the new track data is
    		// still stored and sent to listeners.
    		if(status.equals("play")) mCurrentState = STATE_PLAY;
    		else if(status.equals("stop")) mCurrentState = STATE_STOP;
    		else if(status.equals("pause")) mCurrentState = STATE_PAUSE;
    		
    		if(mListeners != null) {
    			
    			for(NPlayerListener listener : mListeners) {
    				// Listeners get the stored first context, not the one passed to onReceive.
    				listener.stateChanged(mContext, mCurrentState, data);
    			}
    		}
    	}
    }
    
    public static ContentValues getCurrentMusicData() {
    	
    	return mCurrMusicData;
    }
    
    public static int getCurrentPlayingState() {
    	
    	return mCurrentState;
    }
    
    public String getCurrentMusicId() {
    	
    	return mId;
    }
    
    public String getCurrentMusicPath() {
    	
    	return mPath;
    }
    
    public void refresh() {
    	
    	Intent intent = new Intent("android.intent.action.MEDIA_REQ_LIST_INFO");
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
		intent.putExtra("appid","cbox"); 
		// Asks the player for its current list info; only receivers holding the named permission
		// get this broadcast.
		mContext.sendBroadcast(intent, "com.kt.olleh.permission.BROADCAST_MEDIA_REQ_LIST_INFO");
    }
    
    public void play() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        intent.putExtra("status", "play");
        mContext.sendBroadcast(intent);
    }
    
    public void pause() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        intent.putExtra("status", "pause");
        mContext.sendBroadcast(intent);
    }
    
    public void resume() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        // resume sends the same play command as play.
        intent.putExtra("status", "play");
        mContext.sendBroadcast(intent);
    }
    
    public void stop() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        intent.putExtra("status", "stop");
        mContext.sendBroadcast(intent);
    }
    
    public void prev() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        intent.putExtra("status", "prev");
        mContext.sendBroadcast(intent);
    }
    
    public void next() {
    	
    	Intent intent = new Intent(ACTION_SVC_CTRL_COMMAND);
        intent.setType(DATATYPE_SVC_CTRL_COMMAND);
        intent.putExtra("status", "next");
        mContext.sendBroadcast(intent);
    }
    
    public void addListener(NPlayerListener listener) {
    	
    	// Duplicates are skipped, so a listener is notified once per broadcast.
    	if(!mListeners.contains(listener)) mListeners.add(listener);
    }
    
    public void removeListener(NPlayerListener listener) {
    	
    	mListeners.remove(listener);
    }
}
