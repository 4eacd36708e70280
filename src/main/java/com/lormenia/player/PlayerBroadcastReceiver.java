/*
 * Bridges Android system broadcasts and the player's own intents to the shared player objects
 * reached through I.R. registerReceiver installs two filters on the supplied Context, and
 * onReceive dispatches each action to phone, network, battery, headset, update or media-control
 * handling. Media-button presses and commands are not applied directly: they are re-broadcast as
 * ACTION_MEDIA_INTERACTION intents, which this same receiver catches and routes through
 * onInteraction to onMediaCommand or to the registered IMediaInteraction listeners.
 * sendStatusBroadcast reports the current item and play status outward, and its mStart* fields
 * carry that item between calls until a STOP clears them.
 */
package com.lormenia.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.dialog.PopupType;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.message.MessageSet;
import com.lormenia.player.network.PlayerNetworkManager;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.PlayerHandler;
import com.lormenia.ui.MusicAppWidgetProvider;
import com.lormenia.ui.player.PlayerActivity;

import java.util.LinkedList;

public class PlayerBroadcastReceiver extends BroadcastReceiver{
	public static final String ACTION_NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";	
	
	public static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
	public static final String ACTION_AUDIO_BECOMING_NOISY = "android.media.AUDIO_BECOMING_NOISY";
	
	public static final String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
	/**
	 * Holds the same action string as ACTION_MEDIA_VIEW, so both constants name one action.
	 */
	public static final String ACTION_PLAYER_LIST_RECEIVED = "android.intent.action.MEDIA_VIEW";
		
	/**
	 * Used as a suffix only: onReceive matches any action containing the application package name
	 * followed by this text.
	 */
	public static final String ACTION_UPDATE_PLAYER = ".action.SELF_UPDATE_CHECK_RECEIVERD";
	public static final String ACTION_MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";	
	
	public static final String ACTION_MEDIA_BACKGROUND = "android.intent.action.MEDIA_AOD_SVC";
	public static final String ACTION_ANDROID_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	private final Context mContext;
	
	/**
	 * Set only when the receiver is built with a MediaService context; onChangedPhoneState
	 * dereferences it for ringing and off-hook calls.
	 */
	private MediaService mMedia = null;
	
	/**
	 * Describe the item last reported by sendStatusBroadcast; a reported STOP resets all three to
	 * null, so a later call without a config sends nothing.
	 */
	private String mStartAppID = null;
	private String mStartContentsID = null;
	private String mStartFilePath = null;
	
	public static final  String ACTION_MEDIA_CONTROL_PLAY = "android.intent.action.MEDIA_CONTROL.PLAY";
	public static final  String ACTION_MEDIA_CONTROL_PAUSE = "android.intent.action.MEDIA_CONTROL.PAUSE";
	public static final  String ACTION_MEDIA_CONTROL_NEXT = "android.intent.action.MEDIA_CONTROL.NEXT";
	public static final  String ACTION_MEDIA_CONTROL_PREV = "android.intent.action.MEDIA_CONTROL.PREV";
	public static final  String ACTION_MEDIA_CONTROL = "android.intent.action.MEDIA_CONTROL";
	
	public static final  String ACTION_MEDIA_REQ_LIST = "android.intent.action.MEDIA_REQ_LIST_INFO";
	
	public static final String ACTION_MEDIA_INTERACTION = "com.lormenia.action.MEDIA_INTERACTION";
	
	public static final String ACTION_MEDIA_LIST_VIEW = "android.intent.action.MEDIA_LIST_VIEW";
	
	public static final String ACTION_MEDIA_VIEW = "android.intent.action.MEDIA_VIEW";

	/**
	 * Values carried under EXTRA_NAME_MEDIA_STATUS in ACTION_MEDIA_INTERACTION broadcasts;
	 * onInteraction reacts to SERVICE_CONNECTED and UPDATE, and POSITION only travels outward.
	 */
	public static final int EXTRA_STATUS_UPDATE = 1;
	public static final int EXTRA_STATUS_POSITION = 2;
	public static final int EXTRA_STATUS_SERVICE_CONNECTED = 3;
	
	public static final String EXTRA_NAME_MEDIA_STATUS = "status";
	
	private static final String EXTRA_NAME_MEDIA_COMMAND = "command";

	/**
	 * Must stay positive, because onInteraction forwards a command to onMediaCommand only when the
	 * extra is greater than zero; -1 means the intent carries no command.
	 */
	private static final int EXTRA_COMMAND_PLAY = 1;
	private static final int EXTRA_COMMAND_NEXT_PLAY = 2;
	private static final int EXTRA_COMMAND_PREV_PLAY = 3;
	private static final int EXTRA_COMMAND_PAUSE = 4;
	private static final int EXTRA_COMMAND_STOP = 5;
	
	/**
	 * Notified from onInteraction; addListener keeps entries unique and unregisterReceiver empties
	 * the list.
	 */
	private LinkedList<IMediaInteraction> mListener = new LinkedList<IMediaInteraction>();
	
	/**
	 * Internal codes that onReceive derives from the TelephonyManager state strings before calling
	 * onChangedPhoneState.
	 */
	private static final int PHONE_STATE_IDLE = 0;
	private static final int PHONE_STATE_OFFHOOK = 1;
	private static final int PHONE_STATE_RINGING = 2;
	
	public PlayerBroadcastReceiver(Context context)
	{
		mContext = context;		
		if(mContext instanceof MediaService) {
			mMedia = (MediaService) context;
		}
		mStartAppID = null;
		mStartContentsID = null;
		mStartFilePath = null;
	}
	
	public void registerReceiver()
	{
		// The first filter takes system events plus the internal interaction action; this receiver
		// later sends interaction broadcasts to itself through it.
		Log.i("OllehMediaPlayer", "[PlayerBroadcastReceiver.registerReceiver]");	
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_PHONE_STATE_CHANGED);		
		iFilter.addAction(ACTION_BATTERY_CHANGED);
		iFilter.addAction(ACTION_NETWORK_CHANGED);	
		iFilter.addAction(ACTION_ANDROID_SMS_RECEIVED);		
		iFilter.addAction(ACTION_AUDIO_BECOMING_NOISY);
		iFilter.addAction(ACTION_MUSIC_SERVICE_COMMAND);
		iFilter.addAction(ACTION_MEDIA_INTERACTION);
		mContext.registerReceiver(this, iFilter);
	
		// Because this filter declares a MIME type, Android delivers these actions here only when
		// the intent carries that type and the default category.
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(ACTION_MEDIA_CONTROL_PLAY);
		mediaFilter.addAction(ACTION_MEDIA_CONTROL_PAUSE);
		mediaFilter.addAction(ACTION_MEDIA_CONTROL_NEXT);
		mediaFilter.addAction(ACTION_MEDIA_CONTROL_PREV);
		mediaFilter.addAction(ACTION_MEDIA_CONTROL);
		
		mediaFilter.addAction(ACTION_MEDIA_REQ_LIST);		
		mediaFilter.addAction(ACTION_MEDIA_LIST_VIEW);
		mediaFilter.addAction(ACTION_MEDIA_VIEW);
		
		// A malformed type is only logged; the filter is still registered, but without the type.
		try {
			mediaFilter.addDataType("vnd.kaf.application.nplayer/app");
		} catch (IntentFilter.MalformedMimeTypeException e) {	
			Log.e("OllehMediaPlayer", "[PlayerBroadcastReceiver.registerReceiver] Exception=" + e.toString());
		}
		
		mediaFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mContext.registerReceiver(this,  mediaFilter);		
	}
	
	public void unregisterReceiver()
	{
		// One unregisterReceiver call removes both registrations made above, since Android tracks
		// them by receiver instance.
		if(mContext != null) {
			Log.d("OllehMediaPlayer", "[MediaManager.unregisterReceiver]");
			mContext.unregisterReceiver(this);
		}	
		mListener.clear();		
	}
	
	private void resetStartContentInfo()
	{
		mStartAppID = null;
		mStartContentsID = null;
		mStartFilePath = null;
	}
	
	/**
	 * Refreshes the home-screen widget if one exists and shows the initialization toast; it never
	 * reads a parser, which is what the name refers to.
	 */
	public static void sendStatusBroadcastWithoutParser(Context mContext, String pStatus) {
		MusicAppWidgetProvider mAppWidgetProvider = MusicAppWidgetProvider.getInstance();
		if(mAppWidgetProvider!=null) {
			mAppWidgetProvider.notifyChange(mContext, 0);
		}
		Toast.makeText(mContext, mContext.getString(com.lormenia.R.string.init_application), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds a now-playing broadcast from the current parser and config; nothing is sent while
	 * there is no context, no parser, or no application tag in mStartAppID.
	 */
	public void sendStatusBroadcast(String pStatus)
	{
		if(mContext != null) {
			IParser mParser = I.R.getParser();
			if(mParser != null) {
				// Default used when no config exists, so the STOP-to-PAUSE rule below still sees
				// the contents-box id in that case.
				int appID = ConfigData.APP_ID_CONTENTS_BOX;
				if(I.R.getConfig()!=null)
				{
					appID = I.R.getConfig().getAppID();
					// Maps the configured app id to a short tag; an unrecognised id leaves
					// mStartAppID at its previous value, possibly null.
					if(appID == ConfigData.APP_ID_CONTENTS_BOX) {
						mStartAppID = "cbox";	
					} else if(appID == ConfigData.APP_ID_STOREFRONT) {
						mStartAppID = "storefront";
					} else if(appID == ConfigData.APP_ID_KUN) {
						mStartAppID = "kun";	
					} else if(appID == ConfigData.APP_ID_EBOOK) {
						mStartAppID = "ebook";	
					} else if(appID == ConfigData.APP_ID_MMSPLUS) {
						mStartAppID = "mmsplus";
					} else if(appID == ConfigData.APP_ID_SFLOCAL) {
						mStartAppID = "sflocal";
					}
				} 
				// The contents id is always reported as "-1"; only the file path varies, and it
				// becomes an empty string when the parser has no URL.
				mStartContentsID = "-1";	
				
				if(I.R.getParser() != null && I.R.getParser().getUrl() != null) {
					mStartFilePath = I.R.getParser().getUrl();
				} else {
					mStartFilePath = "";
				}
				
				// A requested STOP is downgraded to PAUSE for video, and for audio in the
				// contents-box app until the service reaches MEDIA_STATE_COMPLETION; e.g. audio
				// still in MEDIA_STATE_START there is reported as PAUSE.
				if(pStatus.equalsIgnoreCase("STOP")){
					if(mParser.isVideo()){
						Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.sendStatusBroadcast] video!!! ");
						pStatus = "PAUSE";
					}else {
						MediaService mService = I.R.getMediaService();
						if(mService!=null) {
							if(mService.getState()!=MediaService.MEDIA_STATE_COMPLETION && appID == ConfigData.APP_ID_CONTENTS_BOX){
								Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.sendStatusBroadcast] audio playback is not completed yet");
								pStatus = "PAUSE";
							}
							Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.sendStatusBroadcast] status="+mService.getState());
						} 
					}
				}
				
				if(mStartAppID != null) {
					Log.i("OllehMediaPlayer", "[PlayerBroadcastReceiver.sendStatusBroadcast] status : "+pStatus);					
					Intent aIntent = new Intent("com.kt.olleh.intent.action.MEDIA_VIEW_NOW");
					aIntent.setType("vnd.kaf.application.nplayer/app");
					aIntent.putExtra("appid", mStartAppID);
					aIntent.putExtra("contents_id", mStartContentsID);
					aIntent.putExtra("file_path", mStartFilePath);
					aIntent.putExtra("title", mParser.getSubject());
					// Artist and thumbnail are added only for audio; video sends just title, path
					// and the media type.
					if(mParser.isAudio()) {
						aIntent.putExtra("artist", mParser.getArtistName());
						aIntent.putExtra("thumbnail_path", mParser.getThumbNailPath());
						aIntent.putExtra("media_type", "audio");						
					} else {
						aIntent.putExtra("media_type", "video");												
					} 
						aIntent.putExtra("status", pStatus);
					// Sent with a receiver permission, so only apps holding that permission get
					// the broadcast.
					mContext.sendBroadcast(aIntent, "com.kt.olleh.permission.BROADCAST_MEDIA_NOW");
						
					// Only a STOP that survived the downgrade above clears the start info.
					if(pStatus.equalsIgnoreCase("STOP")){
						resetStartContentInfo();
					}
					
					// On PLAY while no call is active, the on-screen play button is refreshed when
					// the control interface is the player activity.
					if(pStatus.equalsIgnoreCase("PLAY")) {
						ConfigData aData = I.R.getConfig();
						if(!aData.isPhone())
						{
							if(I.R.getPlayerControlInterface() instanceof PlayerActivity)
							{
								PlayerActivity aActivity = (PlayerActivity)I.R.getPlayerControlInterface().getContext();
								aActivity.getControllerPanel().updatePlayButton(true);
							}
						}
					}

					}
			}			
		}
	}
	
	public void onChangedBattery(int percent)
	{
		
	}
	
	//Phone Status (Idle, OffHook, Ringing)
	public void onChangedPhoneState(int state)
	{
		// Ringing and off-hook both pause; idle restores the flag and restarts playback.
		Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onChangedPhoneState] :" + state);
		
		if(state == PlayerBroadcastReceiver.PHONE_STATE_RINGING || state == PlayerBroadcastReceiver.PHONE_STATE_OFFHOOK) {
			if(I.R.getConfig()!=null) {
				I.R.getConfig().setIsPhone(true);
				// Pauses only when mMedia.state() reports 4 or 5; other states are left untouched,
				// though the phone flag is still set.
				if(mMedia.state()==4 || mMedia.state()==5) {
					if(I.R.getMediaService() != null) {
						I.R.getMediaService().doPause();
					}	
				}
			} else { 
				// Without a config the media is released instead of paused.
				mMedia.releaseMedia();
			}
		} else if(state == PlayerBroadcastReceiver.PHONE_STATE_IDLE) {
			// Waits 1.5 seconds on the calling thread before clearing the phone flag and calling
			// doStart; an interrupt just ends the wait early.
			try {
				Thread.sleep(1500);
			} catch(Exception e) {}
				
			
			if(I.R.getConfig() != null) {
				I.R.getConfig().setIsPhone(false);
			}
			if(I.R.getMediaService() != null) {
				I.R.getMediaService().doStart();
			}
		}
	}
		
	/**
	 * Fallback used by onReceive when no network manager exists; it still tries to mark the
	 * network unused through I.R and shows the download network error.
	 */
	public void onNetworkDisConnect(int networktype)
	{
		Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onNetworkDisConnect] :" + networktype);
		MessageSet mSet = Initialization.INSTANCE.getMessageSet();
		// Everything here depends on a message set; with none, the disconnect is only logged.
		if(mSet != null) {
			if(I.R.getNetworkManager() != null) {
				I.R.getNetworkManager().setCurrentUsingNetworkState(false);
			}
			if(I.R.getPlayerService() != null) {
				PlayerHandler  mHandler = I.R.getPlayerService().getHandler();
				// Cancels a pending exit timer so the player is not closed while the error message
				// is shown.
				if(mHandler!=null&&mHandler.hasMessages(PlayerHandler.MSG_PLAYER_EXIT_TIMER)) {
					mHandler.removeMessages(PlayerHandler.MSG_PLAYER_EXIT_TIMER);
				}
			}
			mSet.handleErrorMessage(mContext, ErrorType.DOWNLOAD_NETWORK_ERROR);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Fetched once per broadcast; the noisy-audio and music-command branches rely on it, the
		// latter inside its try block.
		IPlayerControl control = I.R.getPlayerControlInterface();
		
		if(action.equals(ACTION_MEDIA_INTERACTION)) {
			onInteraction(intent);
		}else if(action.equalsIgnoreCase(ACTION_MEDIA_LIST_VIEW)) {						
			I.R.callPlayerList("cbox");
		}else if(action.equalsIgnoreCase(ACTION_MEDIA_VIEW)) {			
			I.R.callMediaView(intent);
		}else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {	
			// Media buttons are handled only when a config exists and the earset flag stored for
			// this context is on.
			if(I.R.getConfig() !=null && ConfigData.getEarsetFlag(mContext)) {
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] Intent.ACTION_MEDIA_BUTTON");
				onMediaButton(intent);	
			}
		} else if(action.equals(ACTION_PHONE_STATE_CHANGED)) {
			String extra_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] extra_state : "+ extra_state);
			// Any other call-state string is ignored.
			if(extra_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				onChangedPhoneState(PlayerBroadcastReceiver.PHONE_STATE_IDLE);				
			} else if(extra_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				onChangedPhoneState(PlayerBroadcastReceiver.PHONE_STATE_OFFHOOK);								
			} else if(extra_state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				onChangedPhoneState(PlayerBroadcastReceiver.PHONE_STATE_RINGING);				
			}
		} else if(action.equals(ACTION_BATTERY_CHANGED)) {	
			// Converts level to a percentage; e.g. level 37 with scale 50 gives 37*100/50 = 74. A
			// missing scale defaults to 100, and a zero or negative scale skips the call.
			int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			
			if(nScale>0) {				
				int nPercent = nLevel*100/nScale;
				onChangedBattery(nPercent);
			} 			
		} else if(action.equals(ACTION_NETWORK_CHANGED)) {	
			// A missing network-info extra ends in the catch below, so it is only logged.
			try {
				NetworkInfo aNetworkInfo =  (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State aState = aNetworkInfo.getState();			
				int networktype = aNetworkInfo.getType();
				// Only a DISCONNECTED state triggers handling; the network manager takes it when
				// present, otherwise onNetworkDisConnect does.
				if(aState == NetworkInfo.State.DISCONNECTED) {
					Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] networkType : "+aState.name());
					PlayerNetworkManager networkManager = I.R.getNetworkManager();
					if(networkManager !=null) {
						networkManager.networkDisconnectCallback(networktype);
					} else {
						onNetworkDisConnect(networktype);
						Log.w("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] networkManger is NULL");
					}
				} else {
					Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] network state : "+aState.name());
				}				
			} catch(Exception e) {
				Log.w("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] ACTION_NETWORK_CHANGED Exception");
			}
		} else if (action.contains(mContext.getApplicationContext().getPackageName() + PlayerBroadcastReceiver.ACTION_UPDATE_PLAYER)) {
			// On a successful self-update result, initialization is told not to continue before
			// the player update starts.
			boolean result = intent.getExtras().getBoolean("result");
			Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] self update result="+result);
			if (result) {
				I.R.setContinueInitialize(false);
				I.R.updatePlayer();
			} 
		} else if (action.equals(ACTION_AUDIO_BECOMING_NOISY)) {
			// Marks the config paused before pausing, so the pause is recorded even if no control
			// interface exists.
			ConfigData aData = I.R.getConfig();
			if(aData!=null) {
				aData.setPause(true);
				if(control!=null) {
					control.doPause();
				}				
			}			
		}  else if (action.equals(ACTION_MUSIC_SERVICE_COMMAND)) {
			try{
				String mServiceCmd = intent.getStringExtra("command");
				String mFromPlayer = intent.getStringExtra("fromPlayer");
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] MUSIC_SERVICE_COMMAND : "+mServiceCmd+", fromPlayer="+mFromPlayer);
				// Pauses only for a "pause" command from another player (fromPlayer absent or not
				// naming this one, case-insensitively), and only while audio is loaded, nothing is
				// downloading and the process message is hidden; a null command ends in the catch.
				if((mFromPlayer == null || mFromPlayer.compareToIgnoreCase("OllehMediaPlayer")!=0) &&
					mServiceCmd.compareToIgnoreCase("pause") == 0 &&
					I.R.getParser()!=null &&
					I.R.getParser().isAudio() &&
					I.R.isDownloading()==false &&
					I.R.getProcessMessageSet().isShown()==false)
				{
					control.doPause();
					Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] pause player");
				}
			}catch(Exception e) {
				Log.w("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] MUSIC pause command: Exception="+e.toString());
			}
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_CONTROL_PLAY)) { 
			// Each specific control action writes its own status extra, overriding any status the
			// sender supplied, before the shared mediaControl path runs.
			intent.putExtra("status", "PLAY");
			mediaControl(intent);
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_CONTROL_PAUSE))  { 
			intent.putExtra("status", "PAUSE");
			mediaControl(intent);
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_CONTROL_NEXT)) { 
			intent.putExtra("status", "NEXT");
			mediaControl(intent);
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_CONTROL_PREV)) { 
			intent.putExtra("status", "PREV");
			mediaControl(intent);
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_CONTROL)) { 
			// The generic action relies on the sender's own "status" extra.
			mediaControl(intent);
		} else if (action.equalsIgnoreCase(ACTION_MEDIA_REQ_LIST)) {
			Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] ACTION_MEDIA_REQ_LIST");
			// The play list info is sent first; a status broadcast follows only for START (PLAY)
			// or PAUSE, so other service states send just the list.
			I.R.sendNowPlayListInfo();
			try {
				String mStatus	 = null;
				MediaService mService = I.R.getMediaService();				
				if(mService!=null) {
					int serviceState = mService.getState();
					if(serviceState==MediaService.MEDIA_STATE_START) {
						mStatus = "PLAY";
					} else if(serviceState==MediaService.MEDIA_STATE_PAUSE) {
						mStatus = "PAUSE";
					}
				} 				
				if(mStatus!=null) {
					sendStatusBroadcast(mStatus);
				}				 
			}catch(Exception e) {
				Log.w("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] ACTION_MEDIA_REQ_LIST, Exception="+e.toString());
			}			
		}else if (intent.getAction().equalsIgnoreCase(ACTION_ANDROID_SMS_RECEIVED)){
			try {
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] SMS Call isVideo? : "+I.R.getParser().isVideo());
				// For video, the controller panel is shown with the current playing state when an
				// SMS arrives; failures such as a missing parser are caught and logged.
				if(I.R.getParser() != null && I.R.getParser().isVideo()){
					PlayerActivity aActivity = (PlayerActivity)I.R.getPlayerControlInterface().getContext();
					Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] SMS Call ActionName : "+aActivity);
					if(aActivity.getControllerPanel() != null && I.R.getMediaService()!= null){
						aActivity.getControllerPanel().showControllerPanel(
								I.R.getMediaService().isPlayingMedia(), I.R.getParser().isVideo());
					}
				}
			} catch(Exception e) {
				Log.w("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] Exception="+e.toString());
			}
		}
	}
	
	/**
	 * Acts on key-up only and translates each key into an interaction broadcast, so the actual
	 * command runs later in onMediaCommand.
	 */
	private void onMediaButton(Intent intent) {
		KeyEvent mKeyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if( mKeyEvent != null ) {			
			int actionType = mKeyEvent.getAction();    
			int KeyCode = mKeyEvent.getKeyCode();
			
			Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onMediaButton] action="+actionType + ", keycode="+KeyCode);
			
			switch(KeyCode) {	        	
	        case KeyEvent.KEYCODE_HEADSETHOOK:
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: 
	        	// The hook and play/pause keys toggle on the service state: START sends PAUSE,
	        	// PAUSE sends PLAY, and any other state sends nothing.
	        	if(KeyEvent.ACTION_UP == actionType) {
		        	MediaService mMediaService = I.R.getMediaService();
		        	if(mMediaService != null) {
		        		int stat = mMediaService.getState(); 
		        		if(stat == MediaService.MEDIA_STATE_START) {
		        			sendInteractionCommand(EXTRA_COMMAND_PAUSE);	        			
		        		} else if(stat == MediaService.MEDIA_STATE_PAUSE){
		        			sendInteractionCommand(EXTRA_COMMAND_PLAY);
		        		}
		        	}
	        	}
	            break;	           
	        case KeyEvent.KEYCODE_MEDIA_NEXT:
	        	if(KeyEvent.ACTION_UP == actionType) sendInteractionCommand(EXTRA_COMMAND_NEXT_PLAY);
	        	 break;	        
	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: 
	        	if(KeyEvent.ACTION_UP == actionType) sendInteractionCommand(EXTRA_COMMAND_PREV_PLAY);
	        	break;    	        
	        default:
	        	break;	            
			} 
			// Runs for every non-null key event, including key-down and unhandled keys, ending
			// delivery of this ordered broadcast to later receivers.
			abortBroadcast(); 
		}
	}
	
	/**
	 * Applies a textual status (PLAY, PAUSE, STOP, NEXT, PREV, compared case-insensitively) to the
	 * current control interface; a null or unknown status does nothing.
	 */
	public void mediaControl(Intent intent) {
		Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] intent="+intent);
		
		// && binds tighter than ||, so this runs when a non-video parser is loaded, or otherwise
		// when switchAudioParser(null) returns true.
		if(I.R.getParser()!=null &&
			I.R.getParser().isVideo()==false ||
			I.R.switchAudioParser(null)) {			
		
			IPlayerControl control = I.R.getPlayerControlInterface();	
			
			String status = intent.getStringExtra("status");
			if (status == null) {
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control status is null");
			} else if (status.equalsIgnoreCase("PLAY")) {				
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control play");	
				if (control != null) {
					Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] status="+control.getState());
					// PLAY also clears the config's pause flag, which the PAUSE branch and
					// noisy-audio handling set.
					I.R.setContinueInitialize(true);
					I.R.getConfig().setPause(false);	
					// Resumes with doStart only from PAUSE or PREPARED; from any other state
					// doUpdate is used instead.
					if (control.getState() != MediaService.MEDIA_STATE_PAUSE 
							&& control.getState() != MediaService.MEDIA_STATE_PREPARED) {
						control.doUpdate();
					} else {
						control.doStart();
					}
				}				
			} else if (status.equalsIgnoreCase("PAUSE")) { 
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control pause");
				if(I.R.getConfig()!=null) {
					I.R.getConfig().setPause(true);
				}
				if (control != null) {
					control.doPause();					
				}
			} else if (status.equalsIgnoreCase("STOP"))  { 
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control stop");
				if (control != null) {
					control.doStop();
				}
			} else if (status.equalsIgnoreCase("NEXT")) { 
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control next");
				if (control != null) {
					
					IParser mParser = I.R.getParser();					
					// At the last item a popup replaces the skip; with no parser or no message
					// set, doNext runs anyway.
					if(mParser!=null && mParser.isLastContent() && I.R.getMessageSet()!=null) {						
						I.R.getMessageSet().handlePopupMessage(mContext,  PopupType.NOT_EXIST_NEXT_CONTENTS);
					} else {
						I.R.setContinueInitialize(true);
						control.doNext();
					}					
				}
			} else if (status.equalsIgnoreCase("PREV")) { 
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.mediaControl] media control prev");
				if (control != null) {
					
					IParser mParser = I.R.getParser();					
					// Same rule as NEXT, using the first item and the previous-contents popup.
					if(mParser!=null && mParser.isFirstContent() && I.R.getMessageSet()!=null) {						
						I.R.getMessageSet().handlePopupMessage(mContext,  PopupType.NOT_EXIST_PREV_CONTENTS);
					} else {
						I.R.setContinueInitialize(true);
						control.doPrev();
					}
				}
			}
		}
	}
	 

	/**
	 * Commands go out as a broadcast and come back through this receiver's first filter to
	 * onMediaCommand, so they take effect only while registered.
	 */
	public void  sendInteractionCommand(int command)
	{
		if(mContext != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_MEDIA_INTERACTION);
			intent.putExtra(EXTRA_NAME_MEDIA_COMMAND, command);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * data1 is attached only for UPDATE (as media_status) and POSITION (as position);
	 * SERVICE_CONNECTED carries the status alone.
	 */
	public void  sendInteractionStatus(int status, int data1, int data2)
	{
		if(mContext != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_MEDIA_INTERACTION);
			intent.putExtra(EXTRA_NAME_MEDIA_STATUS, status);
			switch(status) {
			case EXTRA_STATUS_UPDATE:
				intent.putExtra("media_status",data1);					
				break;
			case EXTRA_STATUS_POSITION:
				intent.putExtra("position",data1);								
				break;
			}
			mContext.sendBroadcast(intent);
		}
	}
		
	/**
	 * Duplicate adds are ignored, so each listener is notified at most once per status.
	 */
	public void addListener(IMediaInteraction obj) {
		if(!mListener.contains(obj)) {
			mListener.add(obj);
		}
	}
	
	public void removeListener(IMediaInteraction obj) {
		if(mListener.contains(obj)) {
			mListener.remove(obj);
		}
	}
	
	
	/**
	 * One intent may carry both a command and a status; the command runs first, then listeners are
	 * notified.
	 */
	protected void onInteraction(Intent intent) {
		int command = intent.getIntExtra(EXTRA_NAME_MEDIA_COMMAND, -1);		
		if (command > 0) {
			onMediaCommand(intent);
		}
		
		int status = intent.getIntExtra(EXTRA_NAME_MEDIA_STATUS, -1);
		switch (status) {
		case EXTRA_STATUS_SERVICE_CONNECTED:					
			// Null entries are skipped; listeners are visited in insertion order.
			for(int i=0; i<mListener.size(); i++) {
				IMediaInteraction obj = mListener.get(i);
				if(obj != null) {
					obj.serviceConnected();
				}				
			}
			break;
		case EXTRA_STATUS_UPDATE:
			for(int i=0; i<mListener.size(); i++) {
				IMediaInteraction obj = mListener.get(i);					
				if(obj != null) {
					obj.changeUI();
				}						
			}
			break;
		}
	}
	
	/**
	 * Unlike mediaControl, PLAY here resumes with doStart only from PAUSE (not PREPARED), and
	 * NEXT/PREV skip without the first- or last-item popup.
	 */
	protected void onMediaCommand(Intent intent) {
		IPlayerControl control = I.R.getPlayerControlInterface();
		int command = intent.getIntExtra(EXTRA_NAME_MEDIA_COMMAND, -1);
		if (command >= 0) {
			switch (command) {
			case EXTRA_COMMAND_PLAY:
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] media command play");
				if (control != null) {
					// Any state other than PAUSE goes through doUpdate instead of a plain start.
					if (control.getState() == MediaService.MEDIA_STATE_PAUSE) {
						control.doStart();
					} else {
						control.doUpdate();
					} 
				}				
				break;
			case EXTRA_COMMAND_NEXT_PLAY:
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] media command next play");
				if (control != null) {
					I.R.setContinueInitialize(true);
					control.doNext();
				}
				break;
			case EXTRA_COMMAND_PREV_PLAY:
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] media command prev play");
				if (control != null) {
					I.R.setContinueInitialize(true);
					control.doPrev();
				}
				break;
			case EXTRA_COMMAND_PAUSE:
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] media command pause");
				if (control != null) {
					control.doPause();
				}
				break;
			case EXTRA_COMMAND_STOP:
				Log.d("OllehMediaPlayer", "[PlayerBroadcastReceiver.onReceive] media command stop");
				if (control != null) {
					control.doStop();
				}
			break;
			}
		}
	}	
}
