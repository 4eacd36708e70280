/*
 * Defines integer codes for player error conditions, grouped as device and setup failures,
 * download status, ringtone setting, player status, network connection and media errors. The class
 * holds only constants, so callers compare or pass these ints directly.
 */
package com.lormenia.player.dialog;

public class ErrorType {
	public final static	int NO_USIM_CARD 	= 1;
	public final static int ILLEGAL_COPIED_APPLICATION = 2;
	public final static int MYAGENT_RELATED_ERROR = 3;
	public final static int INITIALIZATION_ERROR = 4;
	public final static int PARAMETER_INVALID = 5;
	public final static int NO_SD_CARD = 6;
	
	// Download Status 
	public final static int DOWNLOAD_INVALID_URL_PARAMETER = 49;
	public final static int DOWNLOAD_NETWORK_ERROR = 50;
	public final static int DOWNLOAD_INVALID_HTTP_RESPONSE = 51;
	public final static int DOWNLOAD_CDR_PROCESS_FAILED = 52;
	public final static int NETWORK_ERROR_WHEN_DOWNLOAD_SO_END = 53;
	public final static int DOWNLOAD_ALREADY_DOWNLOADED_CONTENTS = 54;
	public final static int DOWNLOAD_FILE_CREATE_ERROR = 55;
	public final static int DOWNLOAD_GET_DEVICE_INFO_FAILED = 56;
	public final static int DOWNLOAD_ERROR_INTERNAL = 57;
	public final static int DOWNLOAD_NOT_ENOUGH_SPACE = 58;
	public final static int DOWNLOAD_NOT_ENOUGH_SPACE_END = 59;
	
	//SeotDal 
	public final static int BELLSOUND_SET_FAILED = 65;
	
	// Player Status
	public final static int LOW_BATTERY = 66;
	
	// NetWork statue
	public final static int NET_CONNECT_ERROR_ROAMINGINTERNET = 17;
	public final static int NET_CONNECT_ERROR_INTERNET = 18;
	public final static int NET_CONNECT_ERROR_KAF_E_USER_CANCELED = 19;
	public final static int NET_CONNECT_ERROR_WCDMA_ONLY = 20;
	public final static int NET_CONNECT_DISABLE_DUN = 21;
	public final static int NET_CONNECT_ONLY_NESPOT_NEEDED = 22;
	public final static int NET_CONNECT_ONLY_NESPOT_PUBLIC_NEEDED = 23;
	public final static int NET_CONNECT_ERROR = 24;
	public final static int WIFI_DISCONNECTED_AND_WCDMA_RECONNECT_CONFIRM = 25;
	public final static int NET_CONNECT_CHANGE_NETWORK = 26;
	public final static int NET_CONNECT_ERROR_WIFI_PRIVATE = 27;
	public final static int NET_CONNECT_ERROR_WLAN_DISABLED = 28;
	public final static int NET_CONNECT_ERROR_WLAN_DISCONNECT = 29;
	public final static int NET_CONNECT_ERROR_NON_EAP_AKA = 31;
	public final static int NET_CONNECT_ERROR_WIFI_CONNECT = 33;
	public final static int NET_CONNECT_ERROR_ROAMING = 34;
	
	
	//Media Error 
	public final static int MEDIA_ERROR_TYPE  = 146;
	/**
	 * 0xff is 255, the largest code in the class.
	 */
	public final static int MEDIA_ERROR_UNKNOWN  = 0xff;
	public final static int MEDIA_ERROR_ILLEGALARGUMENT  = 0x93;
	public final static int MEDIA_ERROR_ILLEGALSTATE  = 0x94;
	public final static int MEDIA_ERROR_IO  = 0x95;
	public final static int MEDIA_SERVICE_DISCONNECT  = 0x91;
	
	
	

}
