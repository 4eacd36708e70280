/*
 * Checks the device's active network before a download or stream, and reports problems as popups
 * through the shared message set. networkConnect reads the active network's type, compares it with
 * the type recorded at the last accepted connect, and picks one outcome: an error code, a confirm
 * popup for a network change, or acceptance. Each outcome is posted to a Handler, so popups and
 * the post-connect work in doAfterNetworkConnect run afterwards on the handler's thread.
 * networkClose clears the recorded network. networkDisconnectCallback reacts only when the network
 * that dropped is the one that was recorded.
 */
package com.lormenia.player.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.message.MessageSet;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.PlayerHandler;

/**
 * Holds the recorded network type and connect or close flags for one player context; most
 * collaborators are reached through the static I.R registry.
 */
public class PlayerNetworkManager {

	public static final int NETWORK_CONNECT_WHEN_DOWNLOAD = 0;	
	public static final int NETWORK_CONNECT_WHEN_STREAMING = 1;	
	/**
	 * Private message codes for the handler below; each maps to one switch case, so every code
	 * must stay distinct.
	 */
	private final int NETWORK_CONNECT_POPUP_OPEN			= 	1;	
	private final int NETWORK_CONNECT_POPUP_CLOSE			= 	2;	
	private final int DO_STATE_AFTER_CONNECT				=	3;
	private final int NET_CONNECT_ERROR_ROAMINGINTERNET		=	4;
	private final int NET_CONNECT_ERROR_INTERNET			=	5;
	private final int NET_CONNECT_ERROR_KAF_E_USER_CANCELLED =   6;
	private final int NET_CONNECT_ERROR_WCDMA_ONLY           =   7;	
	private final int NET_CONNECT_DISABLE_DUN                =   8;	
	private final int NET_CONNECT_ERROR                      =   9;

	private final int NET_CONNECT_ONLY_NESPOT_NEEDED 		 = 	16;

	private final int WIFI_DISCONNECTED_AND_WCDMA_RECONNECT_CONFIRM  = 17;

	private final int WCDMA_DISCONNECTED_AND_WIFI_RECONNECT_CONFIRM  = 18;
	
	private final int			NET_CONNECT_RETRY_ERROR 				= 19;
	private final int 		NET_CONNECT_CHANGED						= 20;
	private final int 		NET_CONNECT_ERROR_WIFI_PRIVATE					= 21;
	private final int 		NET_CONNECT_ERROR_WLAN_DISABLED				= 22;
	private final int 		NET_CONNECT_ERROR_WLAN_DISCONNECT				= 23;
	private final int 		NET_CONNECT_ERROR_NON_EAP_AKA				= 24;
	private final int NET_CONNECT_ONLY_NESPOT_PUBLIC_NEEDED            = 25;
	private final int NET_CONNECT_ONLY_WIFI = 26;
	private final int NET_CONNECT_ONLY_DOMESTIC = 27;

	private boolean mUsingNetwork = false;
	private boolean mNetworkFailed = false;	
	/**
	 * ConnectivityManager type of the last accepted network (0 mobile, 1 Wi-Fi, 6 WiMAX), or -1
	 * when none is recorded, as after networkClose.
	 */
	private int mCurrentConnectedNetwork = -1;
	/**
	 * Set true when networkConnect accepts a network, and false on networkClose or when
	 * networkDisconnectCallback sees the recorded network drop.
	 */
	private boolean mCurrentUsingNetworkState = false;
	
	private Context mContext = null;
	private MessageSet mMessageSet = null;
	/**
	 * Lets networkClose mark that a close arrived while a connect was in progress, so
	 * networkConnect does not post the post-connect step for a closed session.
	 */
	private boolean mIsNetworkConnecting = false;
	private boolean mIsNetworkCloseWhileNetworkConnecting = false;

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so every message
	 * below is handled later, after networkConnect has already returned its code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d("ExampleAvApp", "[PlayerNetworkManager.handler] what=" + msg.what);

			// Fetches the message set again if it was still null when the constructor ran.
			if (mMessageSet == null) {				
				mMessageSet = I.R.getMessageSet();
			}

			switch (msg.what) {

			// The popup open and close codes have empty cases, so posting them has no effect here.
			case NETWORK_CONNECT_POPUP_OPEN : 
				break;

			case NETWORK_CONNECT_POPUP_CLOSE :
				break;

			// The only message that runs player work instead of a popup; it is posted only when
			// networkConnect accepts a network.
			case DO_STATE_AFTER_CONNECT :
				doAfterNetworkConnect();
				break;

			case WIFI_DISCONNECTED_AND_WCDMA_RECONNECT_CONFIRM :	
				mMessageSet.handleErrorMessage(mContext, ErrorType.WIFI_DISCONNECTED_AND_WCDMA_RECONNECT_CONFIRM);
				break;

			// This reverse confirm code has an empty case and shows nothing.
			case WCDMA_DISCONNECTED_AND_WIFI_RECONNECT_CONFIRM :		
				break;

			case NET_CONNECT_ERROR_ROAMINGINTERNET 	:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_ROAMINGINTERNET);
				break;
			case NET_CONNECT_ERROR_INTERNET 		:		
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_INTERNET);				
				break;
			case NET_CONNECT_ERROR_KAF_E_USER_CANCELLED :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_KAF_E_USER_CANCELED);				
				break;
			case NET_CONNECT_ERROR_WCDMA_ONLY			:				
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_WCDMA_ONLY);
				break;
			case NET_CONNECT_DISABLE_DUN				:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_DISABLE_DUN);
				break;
			case NET_CONNECT_ERROR 						:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR);
				break;

			case NET_CONNECT_RETRY_ERROR 						:
				mMessageSet.handleErrorMessage(mContext, ErrorType.DOWNLOAD_NETWORK_ERROR);
				break;
				
			case NET_CONNECT_ONLY_NESPOT_PUBLIC_NEEDED :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ONLY_NESPOT_PUBLIC_NEEDED);
				break;

			case NET_CONNECT_ONLY_NESPOT_NEEDED			:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ONLY_NESPOT_NEEDED);
				break;
			case NET_CONNECT_CHANGED						:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_CHANGE_NETWORK);
				break;
			case 		NET_CONNECT_ERROR_WIFI_PRIVATE :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_WIFI_PRIVATE);
				break;
			case		NET_CONNECT_ERROR_WLAN_DISABLED :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_WLAN_DISABLED);
				break;
			case         NET_CONNECT_ERROR_WLAN_DISCONNECT :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_WLAN_DISCONNECT);
				break;
			case 		NET_CONNECT_ERROR_NON_EAP_AKA :
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_NON_EAP_AKA);
				break;
			case NET_CONNECT_ONLY_WIFI:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_WIFI_CONNECT);
				break;
			// The domestic-only code reuses the roaming error popup.
			case NET_CONNECT_ONLY_DOMESTIC:
				mMessageSet.handleErrorMessage(mContext, ErrorType.NET_CONNECT_ERROR_ROAMINGINTERNET);
				break;
			default :

				break;
			}
		}
	};

	/**
	 * The context is later used both for the connectivity service and as the owner of error
	 * popups.
	 */
	public PlayerNetworkManager(Context context) {
		mContext = context;
		this.mMessageSet = I.R.getMessageSet();
	}

	/**
	 * The result depends only on the configured app ID: any nonzero ID returns true, and the
	 * argument is not consulted.
	 */
	public boolean checkCurrentConnection(boolean isNotAllowChangeNetowrk){

		Log.d("ExampleAvApp", "[PlayerNetworkManager.checkCurrentConnection]");

		int appID = I.R.getConfig().getAppID();
		
		return appID != 0;
	}

	
	/**
	 * Returns 0 when the network is accepted or the check is skipped, -3 for roaming, -2 for no
	 * active network, and -1 for a network change or a video stream over mobile.
	 */
	public int networkConnect(boolean bRetry, boolean isNotAllowChangeNetowrk ) {

		// Clears any close flag left over from an earlier attempt before this attempt starts, so
		// only a close during this call can suppress the post-connect step.
		mIsNetworkCloseWhileNetworkConnecting = false;
		mIsNetworkConnecting = true;

		int ret = 0;

		Log.i("ExampleAvApp", "[PlayerNetworkManager.networkConnect] retry=" + bRetry + ", isNotAllowChangeNetwork=" + isNotAllowChangeNetowrk);

		this.mNetworkFailed = false;
		this.mUsingNetwork = true;


		// When the app ID is 0, nothing is checked and 0 is returned, with mUsingNetwork still set
		// true.
		if (checkCurrentConnection(isNotAllowChangeNetowrk)) { 	

			ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			int result = -1;

			// getActiveNetworkInfo returns null when there is no default network, which maps to -2
			// below.
			NetworkInfo active = conMgr.getActiveNetworkInfo();    

			// -3: roaming, -2: no active network, otherwise the network type
			if (active != null) {
				result = active.getType();
				// Roaming overrides the network type, so a roaming mobile connection yields -3
				// rather than 0.
				if(active.isRoaming() == true){
					           result = -3;
					          Log.e("ExampleAvApp" ,"[PlayerNetworkManager.networkConnect] roaming is = "+ active.isRoaming() + ", return = -3");
				}

				Log.d("ExampleAvApp", "[PlayerNetworkManager.netconect] result=" + result);
			}else{
				result = -2;
			}

			Log.d("ExampleAvApp", "[PlayerNetworkManager.networkConnect] prev=" + this.mCurrentConnectedNetwork + ", isWifi=" + this.isUsableWIFINetwork(this.mCurrentConnectedNetwork ) + ",curr=" + result+ ", isWifi=" + this.isUsableWIFINetwork(result));

			// Negative results leave the recorded network unchanged and return that same negative
			// value as the error code.
			if (result < 0){	
				handler.sendEmptyMessage(NETWORK_CONNECT_POPUP_CLOSE);
				ret = result;
				switch(result){
				case -3:
					handler.sendEmptyMessage(NET_CONNECT_ERROR_ROAMINGINTERNET);
					Log.e("ExampleAvApp" , "NET_CONNECT_ERROR_ROAMINGINTERNET");
					break;
				default:
					handler.sendEmptyMessage(NET_CONNECT_ERROR);
					Log.e("ExampleAvApp", "[PlayerNetworkManager.networkConnect] NET_CONNECT_ERROR [" + result+"]");
				}
			}
			else if ((this.mCurrentConnectedNetwork == 1 || this.mCurrentConnectedNetwork == 6) && result == 0){
				this.mCurrentConnectedNetwork = result;
				handler.sendEmptyMessage(WIFI_DISCONNECTED_AND_WCDMA_RECONNECT_CONFIRM);
				Log.d("ExampleAvApp", "[PlayerNetowrkManager.networkConnect] Download & WiFi -> 3G");
				ret = -1;
			}
			else{ 
				// While streaming, any other change from a recorded type posts a change popup,
				// such as recorded 0 and now 1. A first connect with -1 recorded passes through.
				if (I.R.getParser() !=null && I.R.getParser().isStreaming()){
					Log.d("ExampleAvApp", "[PlayerNetworkManager.networkConnect] streaming");
					if (this.mCurrentConnectedNetwork >=0 && this.mCurrentConnectedNetwork != result){
						Log.d("ExampleAvApp", "[PlayerNetworkManager.networkConnect] 3G or WIMAX -> WIFI");
						this.mCurrentConnectedNetwork = result;
						handler.sendEmptyMessage(NET_CONNECT_CHANGED);
						// This early return, like the other non-accept paths, leaves
						// mIsNetworkConnecting true; only the accept branch clears it.
						return -1;
					}
				}
				// Video streaming is refused over mobile (type 0) even when no earlier network was
				// recorded.
				if (I.R.getParser() !=null && I.R.getParser().isVideo() &&I.R.getParser().isStreaming() && result == 0){					
					this.mCurrentConnectedNetwork = result;
					handler.sendEmptyMessage(NET_CONNECT_ONLY_WIFI);
					Log.d("ExampleAvApp", "[PlayerNetowrkManager.networkConnect] 3G -> WiFi");

					ret = -1;
				}else{
					// If networkClose ran during this call, the recorded network stays -1 and no
					// post-connect step is posted, but the flag is cleared for the next attempt.
					if (mIsNetworkCloseWhileNetworkConnecting	== false){
						this.mCurrentConnectedNetwork = result;
						handler.sendEmptyMessage(DO_STATE_AFTER_CONNECT);
					}else{
						mIsNetworkCloseWhileNetworkConnecting	= false;
					}
					this.mCurrentUsingNetworkState = true;
					this.mIsNetworkConnecting = false;	
				}
			}
		}

		return ret;

	}

	/**
	 * Resets the recorded network to -1, so the next networkConnect treats any network as a first
	 * connect with no change prompt.
	 */
	public void networkClose(){
		Log.i("ExampleAvApp", "[PlayerNetworkManager.networkClose]");



		this.mCurrentConnectedNetwork = -1;
		this.mUsingNetwork = false;
		mCurrentUsingNetworkState = false;
		if (mIsNetworkConnecting){
			mIsNetworkCloseWhileNetworkConnecting = true;
		}
	}


	public int getCurrentConnectedNetwork() {
		return this.mCurrentConnectedNetwork;
	}


	/**
	 * Receives a lost network's type and, when it is the recorded network and media is in use,
	 * stops playback or reports the failed download.
	 */
	public void networkDisconnectCallback(int type) {
		
		Log.i("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] type=" + type);

		// Only mobile (0), Wi-Fi (1) and WiMAX (6) losses are considered; any other type is
		// ignored.
		if (type == 1 || type == 0 || type == 6){	
			try{
				// Returns early when neither a download nor a stream is active. If this check
				// throws, the exception is only logged and processing continues.
				if (!I.R.isDownloading() && 
					I.R.getParser() != null && !I.R.getParser().isStreaming())
				{
					Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] not using network");
					return;
				}

			}catch(Exception e){
				Log.w("ExampleAvApp","[PlayerNetworkManagernetworkDisconnectCallback] Exception=" + e.toString());
			}
			// The checks below call the parser directly, so a null parser ends the callback here.
			if (I.R.getParser() == null){		
				Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] parser is null");
				return;
			}
			Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] mCurrentConnectedNetwork="+ this.mCurrentConnectedNetwork);
			Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] networkType=" + type);

			// Example: recorded 1 and lost type 0 is ignored, because playback is not using the
			// network that dropped.
			if ( (mCurrentConnectedNetwork == 1 && type == 1) 
				|| (mCurrentConnectedNetwork == 6 && type == 6)
				|| (mCurrentConnectedNetwork == 0 && type == 0)){
				
				Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback].restart");
				if (I.R.getNetworkManager() != null) {

					// Clears the state on the registry's network manager, which may be a different
					// instance from this one.
					I.R.getNetworkManager().setCurrentUsingNetworkState(false);
				}

				if (I.R.getPlayerService() != null){
					PlayerHandler handler = I.R.getPlayerService().getHandler();
					// Cancels any pending player exit timer, so the error popup shown next is not
					// closed by that timer.
					if (handler!=null && handler.hasMessages(PlayerHandler.MSG_PLAYER_EXIT_TIMER)){
						handler.removeMessages(PlayerHandler.MSG_PLAYER_EXIT_TIMER);
					}
				}
				// A stream is paused and flagged as stopped for a sub activity before the popup.
				// Failures in that step are logged, and the popup is still shown.
				if (I.R.getParser().isStreaming()){
					Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback].Streaming error.");
					try{
						I.R.getPlayerControlInterface().doPause();
						if (I.R.getConfig() != null){
							I.R.getConfig().setFlag(ConfigData.PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY, true);
						}
					}catch(Exception e){
						Log.i("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] exception=" + e.toString());
					}
					this.mMessageSet.handleErrorMessage(this.mContext, ErrorType.NETWORK_ERROR_WHEN_DOWNLOAD_SO_END);
					Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] call popup");
				}else{
					// Without streaming, a popup is shown only when a download is running.
					if (I.R.isDownloading()){
						Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback].Download error.");
						this.mMessageSet.handleErrorMessage(this.mContext, ErrorType.NETWORK_ERROR_WHEN_DOWNLOAD_SO_END);
						Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] call popup");
					}
					Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] no popup");	
				}
			}
		}else{
			Log.d("ExampleAvApp", "[PlayerNetworkManager.networkDisconnectCallback] don't care");
		}

	}

	/**
	 * Runs on the handler thread after an accepted connect and is reached only through
	 * DO_STATE_AFTER_CONNECT.
	 */
	private void doAfterNetworkConnect(){

		Log.i("ExampleAvApp", "[PlayerNetworkManager.doAfterNetworkConnect] complete");				

		try{

			// Resets the retry count first, so a later failure starts counting again from the
			// configured start.
			I.R.getConfig().resetNetworkRetryCount();	

			IParser parser = I.R.getParser();	

			// Only a streaming source is moved to ready here; other sources are left as they are.
			if (parser != null && parser.isStreaming()) {					
				I.R.getPlayerControlInterface().doReady();	

			}

		}catch(Exception e){		
			Log.w("ExampleAvApp", "[PlayerNetworkManager.doAfterNetworkConnect] Exception=" + e.toString());

			// Any failure here calls networkClose, so the next networkConnect starts from a fresh
			// state.
			networkClose();
		}
	}

	/**
	 * Only type 1 counts as Wi-Fi; WiMAX (6) returns false. The result is used in networkConnect's
	 * log line.
	 */
	private boolean isUsableWIFINetwork(int currentConnectedNetwork){
		if (currentConnectedNetwork == 1){
			return true;
		}
		return false;
	}

	private boolean isUsableWIFINetwork(){
		return isUsableWIFINetwork(this.mCurrentConnectedNetwork);
	}


	private void setUsingNetwork(boolean usingNetwork) {		
		this.mUsingNetwork = usingNetwork;
	}

	private boolean isUsingNetwork()
	{
		return this.mUsingNetwork;
	}

	private void setNetworkFailed(boolean failed)
	{
		this.mNetworkFailed = failed;
	}

	private boolean isNetworkFailed()
	{
		return this.mNetworkFailed;
	}
	
	/**
	 * Written by networkDisconnectCallback through the registry and read by callers deciding
	 * whether the network is still in use.
	 */
	public void setCurrentUsingNetworkState(boolean bState){
		mCurrentUsingNetworkState = bState;
	}
	
	public boolean isCurrentUsingNetworkState(){
		return mCurrentUsingNetworkState;
	}
	
}
