/*
 * Assigns integer ids to the kinds of popup the player can show, covering network changes,
 * playback, ringtone setting, download results and DRM failures. The class holds only constants.
 */
package com.lormenia.player.dialog;

public class PopupType {
/**
 * Zero is used only by NOT_EXIST_POPUP.
 */
public final static int NOT_EXIST_POPUP = 0;
	
public final static int WCDMA_DISCONNECTED_AND_WIFI_RECONNECT_CONFIRM = 1;
public final static int UPDATE_PLAYER = 2;
public final static int CONFIG_SAVE_OK =3;
public final static int STREAMING_CONTINUE_PLAY = 4;
public final static int NOT_EXIST_NEXT_CONTENTS = 5;
/**
 * NOT_EXIST_PREV_CONTENT (6) and NOT_EXIST_PREV_CONTENTS (19) differ by one letter but are
 * separate ids.
 */
public final static int NOT_EXIST_PREV_CONTENT = 6;
public final static int BELLSOUND_SET = 7;
public final static int BELLSOUND_SET_SUCCESS = 8;
public final static int WIFI_DISCONNECT = 9;
public final static int MOBILE_NETWORK_DISCONNECT = 10;
public final static int FILE_EXIST_MESSAGE = 11;

public final static int DOWNLOAD_SUCCESS_MESSAGE = 12;
public final static int CONTINUE_DOWNLOAD = 13;
public final static int DRM_CERTIFICATE_FAIL = 14;
public final static int DRM_NOTBUY = 15;
public final static int DRM_LIECENSE_DOWN_FAIL = 16;
public final static int DRM_CANNOT_PLAY = 17;
public final static int DRM_EXPIRED_LIESENCE = 18;
public final static int NOT_EXIST_PREV_CONTENTS = 19;
public final static int DRM_SHOWID_NOT_EXIST = 20;
public final static int DRM_SERVICE_CONNECT_FAIL = 21;
public final static int DRM_INIT_FAIL = 22;
public final static int DRM_KAF_GET_FAIL = 23;
public final static int DRM_FILE_OPNE_FAIL = 24;
public final static int DRM_CONTAINER_FAIL = 25;
public final static int DRM_SET_LIECENSEINFO_FAIL = 26;
public final static int DRM_ERROR_SYSTEM = 27;
public final static int DRM_ERROR_USERAUTH = 28;
public final static int DRM_ERROR_RO_NOTEXIST = 29;
public final static int DRM_ERROR_NETWORK = 30;
/**
 * From here ids are declared out of order, and 31, 32, 33 and 35 are not assigned. Every id in the
 * class is distinct, so a new id must avoid 0 to 30, 34 and 36 to 41.
 */
public final static int DRM_SERVICE_NOT_INSTALLED = 37;
public final static int DRM_ERROR_UNKNOWN = 34;
public final static int DRM_ERROR_LIECENSE = 40;
public final static int DRM_SERVICE_SERVER_UPGRADING = 39; 
public final static int DRM_SERVICE_NOT_CONNECTED_3G = 38; 
public final static int CONTENTSBOX_NOT_INSTALLED = 36;
public final static int BELLSOUND_FILE_NOTEXIST = 41; 
}
