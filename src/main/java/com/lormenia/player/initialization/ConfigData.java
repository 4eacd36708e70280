/*
 * Keeps the media player's settings and launch parameters in one object. A bitmask of player
 * options, the video fit mode and the caption font index are read from and written to the "config"
 * SharedPreferences file. checkInputParameters compares an incoming Intent with the one kept in
 * mPlayerRecvIntent to decide whether playback must be rebuilt. parsingParameter keeps that Intent
 * and then runs parsingParameterSub, whose first step, parsingIntent, fills the mParameter* fields
 * and mAppID. The object also holds playback time, duration, battery, call, streaming and pause
 * state, plus bit codes for media-database tabs and playlists and an SQL sort expression for
 * titles.
 */
package com.lormenia.player.initialization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lormenia.common.Util;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConfigData {
	public static final String TAG = "OllehMediaPlayer";
	public static final String CONFIG_KEY = "config";
	public static final String CONFIG_VALUE_PLAY_OPTION = "PlayOption";
	public static final String CONFIG_VIDEO_FIT_MODE = "VideoFitMode";
	public static final String CONFIG_CAPTION_FONT_INDEX = "CaptionFontIndex";
	public static final String CONFIG_EARSET_FLAG = "EarsetFlag";
	public static final String CONFIG_HOME_IMAGE_TYPE = "HomeImageType";
	public static final String CONFIG_HOME_IMAGE_PATH = "HomeImagePath";
	
	/**
	 * Every getSharedPreferences call in this class passes this mode together with CONFIG_KEY, so
	 * all reads and writes go to the same file.
	 */
	public static final int CONFIG_MODE = Context.MODE_PRIVATE;

	public static final boolean AUTO_LOGIN_ENABLED = true;
	public static final boolean GALLERY_ENABLED = true;

	// application ID
	public static final int APP_ID_LAUNCHER = 1;
	public static final int APP_ID_CONTENTS_BOX = 2;
	public static final int APP_ID_STOREFRONT = 3;
	public static final int APP_ID_KUN = 4;
	public static final int APP_ID_EBOOK = 5;
	public static final int APP_ID_MMSPLUS = 6;
	public static final int APP_ID_SFLOCAL = 7;


	// player option
	public static final int PLAYER_OPTION_PLAY_REPEAT = 0x01;	//전체반복
	/**
	 * Each option is its own bit, so several can be held at once in mPlayerOptionFlag; for example
	 * REPEAT_ONE together with SHUFFLE is 0x02|0x04 = 0x06.
	 */
	public static final int PLAYER_OPTION_PLAY_REPEAT_ONE = 0x02;	//한곡반복
	public static final int PLAYER_OPTION_PLAY_SHUFFLE = 0x04;	//랜덤 재생
	public static final int PLAYER_OPTION_SHOW_REMAIN_TIME = 0x08;	//재생시간 표시 방법 지정
	public static final int PLAYER_OPTION_CONTINUOUS_PLAY_WHEN_LOCAL = 0x10;
	public static final int PLAYER_OPTION_PAUSE_MUSIC_WHEN_OTHER_PROGRAM = 0x20;
	public static final int PLAYER_OPTION_CONTINUOUS_PLAY_AFTER_CALL = 0x40;
	public static final int PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY = 0x80;
	public static final int PLAYER_OPTION_LYRICS_VIEW = 0x0100;
	public static final int PLAYER_OPTION_VALUE_MAX_SINGLE_ITEMS = 0x01;
	
	private int mOldVolume = 0;
	
	// version of player
	public static final int PLAYER_VERSION_LITE = 1;
	public static final int PLAYER_VERSION_FULL = 2;

	public static final int SMI_LANGUGE_INVISIBLE = 0;
	public static final int SMI_LANGUGE_KOREA = 1;
	public static final int SMI_LANGUGE_ENGLISH = 2;

	/**
	 * Set by parsingIntent from the "appid" extra to one of the APP_ID_* values; resetConfig puts
	 * it back to 0, which parsingIntent treats as not yet set.
	 */
	protected int mAppID = 0;
	protected int mVersion = PLAYER_VERSION_LITE;	// default type is lite

	// option for player
	protected int mPlayerOptionFlag = 0;
	
	/**
	 * Filled by parsingIntent from the extras "appid", "listType", "contentsInfo", "listId",
	 * "return" and "playType" of the launch Intent.
	 */
	protected String mParameterAppID = null;
	protected String mParameterListType = null;
	protected String[] mParameterContentInfo = null;
	protected String mParameterListID = null;
	protected String mParameterReturnUrl = null;
	protected String mParameterPlayType = null;
	protected int mParameterCategory = 0;
	protected int mParameterDrmType = 0;

	/**
	 * resetConfig zeroes the play time but leaves the duration as it was.
	 */
	private int mMediaPlayTime = 0; // [ms]
	private int mMediaDuration = 0; // [ms]
	private int mBatteryPercent = 0;

	private boolean mIsPhone = false;
	/**
	 * Read and written only through the synchronized setter and getter, so a value set on one
	 * thread is seen by the others.
	 */
	private boolean mIsStreamConnecting = false;

	protected boolean mUserPause = false;
	/**
	 * Set to true by parsingParameter when it keeps a new Intent; resetIsNewContent is the only
	 * place that clears it.
	 */
	protected boolean mIsNewContent = false;

	/**
	 * Both values are loaded by loadConfig and saved by saveConfig; the defaults here apply until
	 * a load succeeds.
	 */
	protected int mVideoFitMode = 0;
	protected int mCaptionFontIndex = 1;
	/**
	 * The default 1 equals SMI_LANGUGE_KOREA.
	 */
	protected int mSmiLanguge = 1;
	protected int mSmiFontSize = 20;

	/*****************************************************************/
	// Database 정보
	public static final String DATABASE_NAME = "DSDataBase.db";
	public static final int DATABASE_VERSION = 210;

	// SELF_UPDATE
	public static final String SELF_UPDATE_CHECK = "SELF_UPDATE_CHECK";
	// DAILY CHECK
	public static final String DAILY_CHECK = "DAILY_CHECK";
	public static final String LATEST_CHECK_DATE = "LATEST_CHECK_DATE";

	private int mNetworkRetry = 0;

	// Home Image (-1 : 아직 불러오지 않음)
	private int mHomeImageType = -1;
	/**
	 * Loaded together with mHomeImageType; it stays null until a load or save runs, or when no
	 * path has been stored.
	 */
	private String mHomeImagePath = null;
	
	/**
	 * The last launch Intent accepted by parsingParameter. checkInputParameters compares new
	 * Intents against it, and resetConfig clears it so the next check treats any content as new.
	 */
	private Intent mPlayerRecvIntent = null;
	
	public static final int CAPTION_FONT_SMALL = 0;
	public static final int CAPTION_FONT_NORMAL = 1;
	public static final int CAPTION_FONT_LARGE = 2;
	
	
	/***************************     MEDIA DATABASE           *********************************************/
	
	
	public static final int MEDIA_MASK				= 0xff000000;
	/**
	 * The media kind uses the top byte (MEDIA_MASK), PL_* codes the second byte (PL_MASK) and
	 * TAB_* codes the low byte (TAB_MASK), so the three fields never overlap.
	 */
	public static final int MEDIA_UNKNOWN			= 0x00000000;
	public static final int MEDIA_AUDIO				= 0x01000000;
	public static final int MEDIA_VIDEO				= 0x02000000;
	public static final int TAB_MASK				= 0x000000ff;
	public static final int TAB_TITLE				= 0x00000001;
	public static final int TAB_ALBUM				= 0x00000002;
	public static final int TAB_ARTIST				= 0x00000004;
	public static final int TAB_DATE				= 0x00000008;
	public static final int PL_MASK					= 0x0000ff00;
	public static final int PL_COUNT				= 0x00000400;
	public static final int PL_CUSTOM				= 0x00000100;
	public static final int PL_RECENTLY				= 0x00000200;
	public static final int PL_LIST_COUNT			= 30;
	/**
	 * Each code ORs a media kind with a tab or playlist bit: AUDIO_ALBUM = 0x01000000|0x00000002 =
	 * 0x01000002, and masking it with MEDIA_MASK gives back MEDIA_AUDIO.
	 */
	public static final int AUDIO_TITLE				= (MEDIA_AUDIO|TAB_TITLE);
	public static final int AUDIO_ALBUM				= (MEDIA_AUDIO|TAB_ALBUM);
	public static final int AUDIO_ARTIST			= (MEDIA_AUDIO|TAB_ARTIST);
	public static final int AUDIO_PL_COUNT			= (MEDIA_AUDIO|PL_COUNT);
	public static final int AUDIO_PL_CUSTOM			= (MEDIA_AUDIO|PL_CUSTOM);
	public static final int AUDIO_PL_RECENTLY		= (MEDIA_AUDIO|PL_RECENTLY);
	public static final int VIDEO_TITLE				= (MEDIA_VIDEO|TAB_TITLE);
	public static final int VIDEO_DATE				= (MEDIA_VIDEO|TAB_DATE);
	public static final int VIDEO_PL_COUNT			= (MEDIA_VIDEO|PL_COUNT);
	public static final int VIDEO_PL_CUSTOM			= (MEDIA_VIDEO|PL_CUSTOM);
	public static final int VIDEO_PL_RECENTLY		= (MEDIA_VIDEO|PL_RECENTLY);
	public static final int VIDEO_FIT_EXPAND		= 0;
	public static final int VIDEO_FIT_SMALL			= 1;
	public static final int VIDEO_FIT_SCREEN		= 2;
	public static final String SORT_ORDER			= "(case when substr(title, 1, 1) between '" + String.valueOf('\u4e00') + "' and '" + String.valueOf('\u9FBF') + "' then 3"
														+ " when substr(title ,1, 1) between '" + String.valueOf('\u3131') + "' and '" + String.valueOf('\uD7A3') + "' then 1"
														+ " when substr(title, 1, 1) between 'A' and 'Z' then 2"
														+ " when substr(title, 1, 1) between 'a' and 'z' then 2"
														+ " else 4 end), title collate nocase";	

	
	/**
	 * Clears the launch parameters and runtime state, then reloads the saved options.
	 * mParameterCategory, mParameterDrmType, mMediaDuration, mUserPause and mIsNewContent are left
	 * untouched.
	 */
	public void resetConfig() {
		Log.d(TAG, "[ConfigData.resetConfig]");
		
		mAppID = 0;
		mParameterAppID = null;
		mParameterContentInfo = null;
		mParameterReturnUrl = null;
		mParameterListType = null;
		mParameterListID = null;
		mPlayerRecvIntent = null;
		mParameterPlayType = null;
		mPlayerOptionFlag = 0;

		mMediaPlayTime = 0;
		mBatteryPercent = 0;

		mIsPhone = false;
		mIsStreamConnecting = false;

		// Must run before the two setFlag calls, because loadConfig overwrites mPlayerOptionFlag
		// with the saved value. The two forced bits are not saved here.
		loadConfig(I.R.getApplicationContext());
		setFlag(PLAYER_OPTION_CONTINUOUS_PLAY_WHEN_LOCAL, true);
		setFlag(PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY, false);
		
	}

	/**
	 * OR sets the given bits and AND with their complement clears only those bits. For example,
	 * with flags 0x0C, setFlag(0x04, false) leaves 0x08. A mask with several bits changes all of
	 * them together.
	 */
	public void setFlag(int option, boolean onoff) {
		if (onoff) {
			mPlayerOptionFlag |= option;
		} else {
			mPlayerOptionFlag &= ~option;
		}
		Log.i(TAG, "[ConfigData.setFlag] option : " + option + ", onoff : " + onoff);
		Log.i(TAG, "[ConfigData.setFlag] playOption : " + mPlayerOptionFlag);
	}

	/**
	 * True when any bit of option is set, so isFlag(0x01|0x02) is true if either repeat bit is on.
	 */
	public boolean isFlag(int option) {
		if ((mPlayerOptionFlag & option) != 0) {
			return true;
		} else {
			return false;
		}
	}


	// preferenceData 에서 플레이어 옵션값을 불러온다.
	public void loadConfig(Context context) {
		// With a null context nothing is read, and the fields keep their current values.
		if (context != null) {
			SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY,
					ConfigData.CONFIG_MODE);

			mPlayerOptionFlag = Pref.getInt(ConfigData.CONFIG_VALUE_PLAY_OPTION, 0);
			mVideoFitMode = Pref.getInt(CONFIG_VIDEO_FIT_MODE, 0);
			mCaptionFontIndex = Pref.getInt(CONFIG_CAPTION_FONT_INDEX, CAPTION_FONT_NORMAL);
			
			// Also loads the home image fields, so after a successful loadConfig mHomeImageType is
			// no longer -1.
			loadHomeImageInfo(context);
			Log.i(TAG, "[ConfigData.loadConfig] playOption : " + mPlayerOptionFlag);	
		}
	}

	// 플레이어 옵션값을 preferenceData 에 저장한다.
	public void saveConfig(Context context) {
		// Only the option bits, fit mode and caption index are saved here. The home image and
		// earset values have their own save methods. commit writes synchronously.
		if (context != null) {
			SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY,
					ConfigData.CONFIG_MODE);

			SharedPreferences.Editor edit = Pref.edit();
			edit.putInt(ConfigData.CONFIG_VALUE_PLAY_OPTION, mPlayerOptionFlag);
			edit.putInt(CONFIG_VIDEO_FIT_MODE, mVideoFitMode);
			edit.putInt(CONFIG_CAPTION_FONT_INDEX, mCaptionFontIndex);
			edit.commit();
			Log.i(TAG, "[ConfigData.saveConfig] playOption : " + mPlayerOptionFlag);
		}

	}

	/**
	 * Loads lazily: while the type is -1 it reads the preferences. A missing key yields 0, and a
	 * null context leaves -1, which is then returned.
	 */
	public int getHomeImageType(Context context) {
		Log.i(TAG, "[ConfigData.getHomeImageType] mHomeImageType=" + mHomeImageType + ", mHomeImagePath=" + mHomeImagePath);
		if ( mHomeImageType == -1 ) {
			loadHomeImageInfo(context);
		}
		return mHomeImageType;
	}
	
	/**
	 * Does not load anything; the value is null until loadConfig, getHomeImageType or
	 * saveHomeImageInfo has run.
	 */
	public String getHomeImagePath() {
		return mHomeImagePath;
	}	

	private  void loadHomeImageInfo(Context context ) {
		if (context != null) {
			SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY, ConfigData.CONFIG_MODE);
			mHomeImageType = Pref.getInt(CONFIG_HOME_IMAGE_TYPE, 0);
			mHomeImagePath = Pref.getString(CONFIG_HOME_IMAGE_PATH, null);
			Log.i(TAG, "[ConfigData.loadHomeImageInfo] mHomeImageType=" + mHomeImageType + ", mHomeImagePath=" + mHomeImagePath);
		}
	}

	/**
	 * With a null context neither the stored values nor the in-memory fields change.
	 */
	public void saveHomeImageInfo(Context context,  int type, String path) {
		if (context != null) {
			mHomeImageType = type;
			mHomeImagePath = path;
			SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY, ConfigData.CONFIG_MODE);			
			SharedPreferences.Editor edit = Pref.edit();
			edit.putInt(CONFIG_HOME_IMAGE_TYPE, mHomeImageType);
			edit.putString(CONFIG_HOME_IMAGE_PATH, mHomeImagePath);
			edit.commit();
			Log.i(TAG, "[ConfigData.saveConfig] playOption : " + mPlayerOptionFlag);
		}
	}

	/**
	 * Static, so it needs no instance; unlike the instance methods there is no null check, so
	 * context must be non-null.
	 */
	public static void setEarsetFlag(Context context, boolean bUse){
		SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY, ConfigData.CONFIG_MODE);
		SharedPreferences.Editor edit = Pref.edit();
		edit.putBoolean(CONFIG_EARSET_FLAG, bUse);
		edit.commit();
	}
	
	/**
	 * A missing key yields false, which is autoboxed into the returned Boolean.
	 */
	public static Boolean getEarsetFlag(Context context){
		SharedPreferences Pref = context.getSharedPreferences(ConfigData.CONFIG_KEY, ConfigData.CONFIG_MODE);
		boolean bEarset = Pref.getBoolean(CONFIG_EARSET_FLAG, false);
		return bEarset;
	}

	/**
	 * Matches "appid" case-insensitively to an APP_ID_* value; an appid that matches none leaves
	 * mAppID unchanged. The whole body sits in one try block, so an exception is only logged and
	 * parsing stops, keeping the fields already set.
	 */
	public void parsingIntent(Intent intent) {
		Log.i(TAG, "[ConfigData.parsingIntent]");
		try {
			// A null Intent only sets the launcher ID; the other parameter fields keep their
			// earlier values.
			if (intent == null) {
				mAppID = APP_ID_LAUNCHER;
				return;
			}
			
			mParameterAppID = intent.getStringExtra("appid");

			if (mParameterAppID == null) {
				mAppID = APP_ID_LAUNCHER;
				// Stored as an empty string, so getParameterAppID returns "" rather than null for
				// a launch without appid.
				mParameterAppID = "";
			} else if (mParameterAppID.equalsIgnoreCase("noti")) {
				// "noti" keeps the current app ID and falls back to the launcher only when none
				// has been set.
				if (mAppID <= 0) {
					mAppID = APP_ID_LAUNCHER;
				}
			} else if (mParameterAppID.equalsIgnoreCase("cbox")) {
				mAppID = APP_ID_CONTENTS_BOX;
			} else if (mParameterAppID.equalsIgnoreCase("ebook")) {
				mAppID = APP_ID_EBOOK;
			} else if (mParameterAppID.equalsIgnoreCase("storefront")) {
				mAppID = APP_ID_STOREFRONT;
			} else if (mParameterAppID.equalsIgnoreCase("kun")) {
				mAppID = APP_ID_KUN;
			} else if (mParameterAppID.equalsIgnoreCase("mmsplus")) {
				mAppID = APP_ID_MMSPLUS;
			} else if (mParameterAppID.equalsIgnoreCase("sflocal")) {
				mAppID = APP_ID_SFLOCAL;
			}
			
			mParameterListType = intent.getStringExtra("listType");
			Log.d(TAG, "[ConfigData.parsingIntent] listType : "
					+ mParameterListType);					
		
			mParameterCategory = intent.getIntExtra("category", 0);
			Log.d(TAG, "[ConfigData.parsingIntent] category : "
					+ mParameterCategory);

			mParameterListID = intent.getStringExtra("listId");
			Log.d(TAG, "[ConfigData.parsingIntent] listID : "
					+ mParameterListID);
			
			mParameterReturnUrl = intent.getStringExtra("return");
			Log.d(TAG, "[ConfigData.parsingIntent] return : "
					+ mParameterReturnUrl);

			mParameterPlayType = intent.getStringExtra("playType");
			Log.d(TAG, "[ConfigData.parsingIntent] playType : "
					+ mParameterPlayType);

			// "R" turns shuffle on and "S" turns it off, compared case-sensitively; any other
			// value, or none, leaves the shuffle bit as loaded.
			if(mParameterPlayType != null && mParameterPlayType.equals("R")) {
				setFlag(PLAYER_OPTION_PLAY_SHUFFLE, true);
			} else if(mParameterPlayType != null && mParameterPlayType.equals("S")) {
				setFlag(PLAYER_OPTION_PLAY_SHUFFLE, false);
			}

			mParameterDrmType = intent.getIntExtra("drmType", 0);
			Log.d(TAG, "[ConfigData.parsingIntent] drmType : "
					+ mParameterDrmType);

			mParameterContentInfo = intent.getStringArrayExtra("contentsInfo");

			for (String contentInfo : mParameterContentInfo) {
				Log.d(TAG, "[ConfigData.parsingIntent] contentsInfo : "
						+ contentInfo);
			}
				
		} catch (Exception e) {
			Log.w(TAG, "[ConfigData.parsingIntent] Exception="
					+ e.toString());
		}

	}

	/**
	 * return 값이 false이면 새로 갱신하지 않음.
	 */
	public boolean checkInputParameters(Intent intent) {
		// Returns true when the Intent carries content that differs from mPlayerRecvIntent. Some
		// branches act at once instead: the "list" branch switches tracks, and the "kun" branch
		// rewrites the Intent's extras in place before the comparison.
		Log.i(TAG, "[ConfigData.checkInputParameters]");

		if (intent == null)
			return false;
		
		String appid = intent.getStringExtra("appid");
		Log.d(TAG, "[ConfigData.checkInputParameters] appid : " + appid);

		// Without appid the result is always false, but if no Intent has been kept yet,
		// parsingParameter(null) runs first, which through parsingIntent sets the launcher app ID.
		if (appid == null) {
			if ( mPlayerRecvIntent == null) {
				parsingParameter(null);
			}
			
			return false;
		}

		if (appid.equalsIgnoreCase("noti") || appid.equalsIgnoreCase("cancel"))
			return false;
		
		String listType = intent.getStringExtra("listType");
		
		// A listType beginning with "A" is accepted only from the same appid with the same second
		// character. For example, a previous "AV" and a new "AA" from the same app give 'A' != 'V'
		// and return false. charAt(1) needs both listType strings to be at least two characters
		// long.
		if(listType != null && listType.startsWith("A") && ( !appid.equalsIgnoreCase(mParameterAppID) || mParameterListType == null || listType.charAt(1) != mParameterListType.charAt(1)) ) {
			return false;
		}

		// Selects another item of the current list instead of loading a new one, so the result is
		// false even when the track changes.
		if (appid.equalsIgnoreCase("list")) {
			IParser parser = I.R.getParser();

			if (parser != null) {
				int index = intent.getIntExtra("index", 0);
				// The index must be in range and differ from the current one. With a count of 5
				// and a current index of 2, index 5 or 2 is ignored and index 3 switches tracks.
				if( index >= 0 && index < parser.getCount()  && index != parser.getIndex() ) {
					parser.setIndex(index, isFlag(PLAYER_OPTION_PLAY_SHUFFLE));
					MediaService media = I.R.getMediaService();
					if( media != null ) {
						media.releaseMedia();
					}
					I.R.getConfig().setPause(false);
				}
			}

			return false;
		}
		
		//////////////////////////////////////////////////////
		if(appid.equalsIgnoreCase("kun")) {
		
			String param = intent.getStringExtra("parameter");
			Log.d(TAG, "[ConfigData.checkInputParameters] parameter :" + param );
			String svc_type = intent.getStringExtra("svc_type");
			String ctn_type = intent.getStringExtra("cnt_type");
			
			Log.d(TAG, "[ConfigData.checkInputParameters] svc_type:"+ svc_type+", ctn_type:" + ctn_type);
				
			
			String pct = "C";	
			String tempPCT =  ("ST".equals(svc_type) ) ? "ST":"DN";	
		
			// The URL scheme overrides svc_type, and rtsp is checked first.
			if (param.indexOf("url=rtsp://") >= 0 ) 
				tempPCT = "ST";
			else if (param.indexOf("url=http://") >= 0 )
				tempPCT = "DN";
			pct = pct + tempPCT;
			
			// substring(0,5) is reached only when the length is at least 5; a null or shorter
			// cnt_type is treated as audio.
			if( ctn_type != null && ctn_type.length() >= 5 && "video".equalsIgnoreCase(ctn_type.substring(0,5))) {
				listType = "NV";
				pct = pct + "V";
			}
			else {
				listType = "NA";
				pct = pct + "A";
			}
			
			Log.d(TAG, "[ConfigData.checkInputParameters]listType :" + mParameterListType);
			
						
			// Renames the keys ";id=" and ";ctp=" before appending new pct and ctp entries, so the
			// appended ";ctp=" does not clash with the original one.
			param = param.replace(";id=", ";cid=");
			param = param.replace(";ctp=", ";ctp2=");
			param += ";pct="+pct;
			param += ";ctp="+ctn_type+";";

			Log.d(TAG, "[ConfigData.checkInputParameters] modify contentsInfo[0] :" + param);
			
			// The Intent is modified in place, so the checks below, and any later parsingParameter
			// call, see the rewritten listType and contentsInfo.
			intent.putExtra("listType", listType);   			
			String[] temp = {param};
			intent.putExtra("contentsInfo", temp);
			
		}
		
		// Before any Intent has been kept, new content is reported only when contentsInfo is
		// present.
		if (mPlayerRecvIntent == null) {
			Log.d(TAG, "[ConfigData.checkInputParameters] no prev intent");
			String[] temp = intent.getStringArrayExtra("contentsInfo");
			if (temp == null)
				return false;
			
			return true;
		}

		String revAppID = mPlayerRecvIntent.getStringExtra("appid");
		if (!appid.equalsIgnoreCase(revAppID)) {
			Log.d(TAG, "[ConfigData.checkInputParameters] diff appid ==> prev appid"
					+ revAppID + ", new appid=" + appid);
			return true;
		}
		
		// A missing category extra counts as 0 on both sides.
		int category = intent.getIntExtra("category", 0);
		int prevCategory = mPlayerRecvIntent.getIntExtra("category", 0);

		if (category != prevCategory) {
			Log.d(TAG, "[ConfigData.checkInputParameters] category="
					+ category+ ", prev category=" + prevCategory);
			
			
			return true;
		}
		
		// For a nonzero category, the value after "_id=" in the first contentsInfo entry is
		// compared with parser.getCboxId(). For "a=1;_id=77;b=2" the text "77" is compared; if the
		// id is 77 the result is false. Without a parser or "_id=", the content counts as new.
		if (category != 0) {	// cbox case.
			
			IParser parser = I.R.getParser();
			
	
			if (parser != null) {
				int pos = -1;
				String[] temp = intent.getStringArrayExtra("contentsInfo");					
				
				if (temp == null)
					return false;
				
				String curString = null;
				
				// Assumes a non-empty array; temp[0] is read without a length check.
				pos = temp[0].indexOf("_id=");
				
				
				curString = ""+parser.getCboxId();
				Log.d(TAG, "_AUDIO_INFO_ [1] pos=" + pos + ", curString=" + curString);
																	
				if (pos >= 0) {	// cboxId의 "; " 적용 되는 경우.
					int end = temp[0].indexOf(";", pos);
					String cmpString = null;
					if (end > pos) {
						cmpString = temp[0].substring(pos + 4, end);
					}
					else {
						cmpString = temp[0].substring(pos + 4);
					}
					Log.d(TAG, "_AUDIO_INFO_ [3] pos=" + pos + ", cmpString=" + cmpString);

					if (curString != null && curString.equalsIgnoreCase(cmpString)) {
						Log.d(TAG, "[ConfigData.checkInputParameters] same content");
						return false;
					}
				}
			}
			
			Log.d(TAG, "[ConfigData.checkInputParameters] new content _");
			
			return true; //Cbox 인 경우, media Id(cboxId) 와 새로 들어는 id(cboxId) 가 동일하지 않는다면, 새 곡으로 간주								
		}
		
		// For category 0, both contentsInfo arrays are compared with null entries dropped, in
		// order and ignoring case: {"a", null, "B"} and {"A", "b"} count as the same.
		String[] temp = intent.getStringArrayExtra("contentsInfo");
		String[] temp2 = mPlayerRecvIntent.getStringArrayExtra("contentsInfo");

		if (temp == null)
			return false;

		if (temp2 == null) {
			Log.d(TAG, "[ConfigData.checkInputParameters] new content!!!");
			return true;
		}

		List<Object> tempArray = new ArrayList<Object>();
		List<Object> tempArray2 = new ArrayList<Object>();
		boolean isNew = false;

		// null 항목은 제외하고 비교한다.
		for (int i = 0; i < temp.length; i++) {
			if( temp[i] != null ) {
				tempArray.add(temp[i]);
			}
		}

		for (int i = 0; i < temp2.length; i++) {
			if( temp2[i] != null ) {
				tempArray2.add(temp2[i]);
			}
		}

		Log.d(TAG, "[ConfigData.checkInputParameters] new length = " + tempArray.size() + ", contentsInfo : " + (tempArray.isEmpty() ? null : tempArray.get(0)));
		Log.d(TAG, "[ConfigData.checkInputParameters] prev length = " + tempArray2.size() + ", contentsInfo : " + (tempArray2.isEmpty() ? null : tempArray2.get(0)));

		// 길이 및 값 비교
		if (tempArray.size() != tempArray2.size()) {
			Log.d(TAG, "[ConfigData.checkInputParameters] different tempArray = " + (tempArray.isEmpty() ? null : tempArray.get(0)) + ", tempArray2 = " + tempArray2.size());
			return true;
		}

		for(int i = 0; i < tempArray.size(); i++ ) {
			if( !((String) tempArray.get(i)).equalsIgnoreCase((String) tempArray2.get(i)) ) {
				isNew = true;
				break;
			}
		}

		if (isNew) {
			return true;
		}

		// Same content with a possibly new list ID: only mParameterListID is updated, and false
		// keeps playback running.
		String newListID = intent.getStringExtra("listId");
		setParameterListID(newListID);

		return false;
	}

	/**
	 * Keeps the Intent, marks new content and clears the pause only when listType is null or
	 * starts with "N". Other list types are still parsed, but mPlayerRecvIntent stays as it was.
	 */
	public void parsingParameter(Intent intent) {
		Log.d(TAG, "[ConfigData.parsingParameter]");

		if (intent != null) {
			String listType = intent.getStringExtra("listType");
			if (listType == null || listType.startsWith("N")) {
				mIsNewContent = true;
				I.R.getConfig().setPause(false);
				mPlayerRecvIntent = intent;
			}
		}
		parsingParameterSub(intent);
	}
	
	/**
	 * parsingIntent must run first so that the shuffle bit from "playType" is set before it is
	 * read below. When I.R.setContentParser() returns true, I.R.sendNowPlayListInfo() follows.
	 */
	public void parsingParameterSub(Intent intent) {
		Log.d(TAG, "[ConfigData.parsingParameterSub]");
		parsingIntent(intent);

		if (I.R.setContentParser()) {
			I.R.sendNowPlayListInfo();
		}
		
		if( isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE) ) {
			IParser parser = I.R.getParser();
			if( parser != null ) {
				parser.setShuffle();
			}
		}
	}

	/**
	 * The counter has no upper bound here; resetConfig does not clear it, only
	 * resetNetworkRetryCount does.
	 */
	public int getNetworkRetryCount() {
		return mNetworkRetry;
	}

	public void resetNetworkRetryCount() {
		mNetworkRetry = 0;
	}

	public void increaseNetworkRetryCount() {
		mNetworkRetry++;
	}

	public String getParameterAppID() {
		return mParameterAppID;
	}

	public String getParameterListType() {
		return mParameterListType;
	}

	public String getParameterListID() {
		return mParameterListID;
	}
	
	public String getParameterPlayType() {
		return mParameterPlayType;
	}	

	/**
	 * Also called by checkInputParameters when content is unchanged but listId may differ.
	 */
	public void setParameterListID(String nListID) {
		mParameterListID = nListID;
	}

	public String[] getParameterContentInfo() {
		return mParameterContentInfo;
	}

	/**
	 * Stores the given array reference as is.
	 */
	public void replaceParameterContentInfo(String[] newContentsInfo) {
		mParameterContentInfo = newContentsInfo;
	}

	public String getParameterReturnUrl() {
		return mParameterReturnUrl;
	}

	public int getCategory() {
		return mParameterCategory;
	}

	public void setCategory(int category) {
		mParameterCategory = category;
	}

	public int getVersion() {
		return mVersion;
	}

	public int getAppID() {
		return mAppID;
	}

	public void setAppID(int appid) {
		mAppID = appid;
	}
	
	public Intent getRecvIntent() {
		return mPlayerRecvIntent;
	}

	public void setMediaPlayTime(int msec) {
		mMediaPlayTime = msec;
	}

	public int getMediaPlayTime() {
		return mMediaPlayTime;
	}

	public void setMediaDuration(int msec) {
		mMediaDuration = msec;
	}

	public int getMediaDuration() {
		return mMediaDuration;
	}

	public void setBatteryPercent(int percent) {
		mBatteryPercent = percent;
	}

	public int getBatteryPercent() {
		return mBatteryPercent;
	}

	public void setIsPhone(boolean isPhone) {
		mIsPhone = isPhone;
	}

	public boolean isPhone() {
		return mIsPhone;
	}

	synchronized public void setStreamConnecting(boolean isConnect) {
		mIsStreamConnecting = isConnect;
	}

	synchronized public boolean isStreamConnecting() {
		return mIsStreamConnecting;
	}

	/**
	 * Cleared by parsingParameter for new content and by the "list" track switch in
	 * checkInputParameters.
	 */
	public void setPause(boolean pause) {
		mUserPause = pause;
	}

	public boolean isPaused() {
		return mUserPause;
	}

	public boolean isNewContent() {
		return mIsNewContent;
	}

	public void resetIsNewContent() {
		mIsNewContent = false;
	}
	
	public void setOldVolume(int volume)
	{
		mOldVolume = volume;
	}
	public int getOldVolume()
	{
		return mOldVolume;
	}

	/**
	 * @return 크기로 설정(0:크게보기, 1:작게보기, 2:전체화면)
	 */
	public int getVideoFitMode() {
		return mVideoFitMode;
	}

	/**
	 * @param mode : 크기로 설정(0:크게보기, 1:작게보기, 2:전체화면)
	 */
	public void setVideoFitMode(int mode) {
		mVideoFitMode = mode;
	}

	public int getCaptionFontIndex() {
		return mCaptionFontIndex;
	}

	public void setCaptionFontIndex(int captionFontIndex) {
		mCaptionFontIndex = captionFontIndex;
	}

	public int getSmiLanguge() {
		return mSmiLanguge;
	}

	public void setSmiLanguge(int languge) {
		mSmiLanguge = languge;
	}

	/**
	 * Widths of exactly 360 or 400 from Util.getDeviceWidth use sizes 20/25/30; any other width
	 * uses 16/20/24. A caption index outside 0..2 gets the middle size. For example, width 720
	 * with CAPTION_FONT_LARGE gives 24.
	 */
	public int getSmiFontSize(Context context) {
		int smiFontSize = 20;

		int screenWidth = Util.getDeviceWidth(context);
		switch (screenWidth) {
		case 360:
		case 400:
			if (mCaptionFontIndex == CAPTION_FONT_SMALL) {
				smiFontSize = 20;
			} else if (mCaptionFontIndex == CAPTION_FONT_LARGE) {
				smiFontSize = 30;
			} else {
				smiFontSize = 25;				
			}
			break;
		default:
			if (mCaptionFontIndex == CAPTION_FONT_SMALL) {
				smiFontSize = 16;
			} else if (mCaptionFontIndex == CAPTION_FONT_LARGE) {
				smiFontSize = 24;
			} else {
				smiFontSize = 20;				
			}
		}
		return smiFontSize;
	}

}
