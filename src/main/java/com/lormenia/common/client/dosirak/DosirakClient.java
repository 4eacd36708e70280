/*
 * Talks to the music store's HTTP API on top of BaseHttpClient: it reads the server time, logs in,
 * requests paged song lists for three tabs and resolves download URLs or file streams. The calls
 * depend on state set in order. parseServertime must store the server calendar and base local time
 * before postLogin or any list or download request, because both feed makeEncryptParam.
 * parseLogInResponse must store mLogInResponse before makeSongDownParam or makeMP3DownParam read
 * its uno and token. Request methods return the raw EUC-KR body or null, and the matching parse
 * methods store results per tab in mSongListManager.
 */
package com.lormenia.common.client.dosirak;

import android.content.Context;
import android.os.Build;

import com.lormenia.common.Debug;
import com.lormenia.common.client.BaseHttpClient;
import com.lormenia.common.component.DosirakCryptoSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class DosirakClient extends BaseHttpClient {
	private static final String Tag = "DosirakClient";
	/**
	 * The one charset used both to URL-encode every parameter and to decode every response body.
	 */
	public static final String DEFAULT_CODE = "EUC-KR";
	
	public static final String PARTNER_URL = "/partner/kt_omj";

	public static final String API_GATEWAY_URL = "/api_gateway.asp";
	private static final String AUTH_URL = "/auth/b_userlogin.asp";
	
	private static final String MP3_DLIST_API = "MP3_DLIST";
	
	private static final String SONG_DOWN_LIST_API = "SONGDOWN_LIST";
	public static final String NON_DRM_REQUEST_VALUE = "SONGDOWN_OMJ";
	
	public static final String MUSIC_VIDEO_REQUEST_VALUE = "MVDOWN_OMJ";
	
	public static final String BASE_URL = "https://api.musicstore.example";
	
	private static final String GET_SERVER_TIME_URL = "/Includes/Commons/UTIL/getservertime.asp";
	
	public static final String PARAMETER_API = "api";
	public static final String PARAMETER_PARAM = "param";
	
	private static final String LOGIN_PARAM_E_USER_INFO = "e_UserInfo";
	private static final String LOGIN_PARAM_LOGIN_TYPE = "logintype";
	private static final String LOGIN_PARAM_VALUE_LOGIN_TYPE = "ID";
	private static final String LOGIN_PARAM_D_TYPE = "dtype";
	private static final String LOGIN_PARAM_VALUE_D_TYPE = "ANDROID";
	private static final String LOGIN_PARAM_MODEL = "model";
	private static final String LOGIN_PARAM_OS_VER = "osver";
	
	private static final String SONG_DOWN_PARAM_DEVKEY = "devkey";
	private static final String SONG_DOWN_PARAM_MKEY = "mkey";
	private static final String SONG_DOWN_PARAM_PAGE_NO = "pageno";
	private static final String SONG_DOWN_PARAM_PAGE_SIZE = "pageSize";
	private static final String SONG_DOWN_PARAM_VALUE_PAGE_SIZE = "50";
	
	public static final int SONG_DOWN_PARAM_FIRST_PAGE_NO = 1;
	public static final int SONG_DOWN_MAX_LIST_COUNT = 10000;

	/**
	 * These tab values double as indexes into mSongListManager, which has exactly three slots.
	 */
	public static final int TAB_NON_DRM = 0;
	public static final int TAB_DRM = 1;
	public static final int TAB_MUSIC_VIDEO = 2;
	
	private LogInResponse mLogInResponse;
	private ServerTimeResponse mServerTimeResponse;
	/**
	 * One slot per tab value 0 to 2; a slot stays null until a response is parsed for that tab and
	 * is set back to null by deleteSongDownResponse.
	 */
	private SongListManager[] mSongListManager = new SongListManager[3];
	/**
	 * Server clock captured by parseServertime; together with mBaseLocalTime it is passed to
	 * makeEncryptParam for every encrypted value.
	 */
	private GregorianCalendar mGregorianCalendar;
	
	/**
	 * Local time in seconds taken right after the server time was parsed, pairing a local moment
	 * with the server moment in mGregorianCalendar.
	 */
	private long mBaseLocalTime;
	private Context mContext;
	/**
	 * Id type stored by postLogin and reused by the common parameters of every later list and
	 * download request.
	 */
	private String mIDType;
	
	public DosirakClient() {
		super();
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Posts to the time endpoint with no parameters and returns the raw body, or null for no
	 * response, a non-200 status or an unreadable body; parseServertime turns this body into the
	 * calendar the encrypted parameters need.
	 */
	public String getServerTime() {
		Debug.v(false, Tag, "getServerTime()");
		
		String postURL = DosirakClient.BASE_URL + DosirakClient.GET_SERVER_TIME_URL;
		
		HttpResponse httpResponse = doHttpPost(postURL, null, null);
		
		String responseString = null;
		
		if (httpResponse == null) {
			return responseString;
		}
		
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
				return responseString;
			}
		}

		HttpEntity responseEntity = httpResponse.getEntity();
		// A 200 reply without an entity is not treated as an error here; the method simply returns
		// null through responseString.
		if (responseEntity != null) {
			try {
				responseString = EntityUtils.toString(responseEntity, DEFAULT_CODE);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		Debug.e(false, Tag, "getServerTime() -- responseString = " + responseString);
		
		return responseString;
	}
	
	/**
	 * Resets login-dependent state: drops the stored login reply, clears every tab (the -1 falls
	 * into the default branch of deleteSongDownResponse) and marks the client logged out.
	 */
	private void init() {
		mLogInResponse = null;
		deleteSongDownResponse(-1);
		setLogIn(false);
	}
	
	/**
	 * Clears earlier session state first, then sends the credentials encrypted with the
	 * synchronized time as e_UserInfo, plus login type, device type, model, SDK level and common
	 * parameters, all in the URL of a POST with no body. The raw body is returned; the login only
	 * takes effect once parseLogInResponse is called with it.
	 */
	public String postLogin(String id, String password, String idType) {
		init();
		
		mIDType = idType;
		Debug.v(false, Tag, "postLogin()");
		
		String postURL = DosirakClient.BASE_URL + DosirakClient.PARTNER_URL + DosirakClient.AUTH_URL;
		String eUserInfo = DosirakUtil.makeEncryptParam(mGregorianCalendar, mBaseLocalTime, id, password);
		String model;
		
		
		postURL = addParameter(postURL, LOGIN_PARAM_E_USER_INFO, eUserInfo, true);
		postURL = addParameter(postURL, LOGIN_PARAM_LOGIN_TYPE, LOGIN_PARAM_VALUE_LOGIN_TYPE, false);
		postURL = addParameter(postURL, LOGIN_PARAM_D_TYPE, LOGIN_PARAM_VALUE_D_TYPE, false);
		
		try {
			// Build.MODEL may contain spaces, which URL encoding turns into +; if the charset is
			// not supported the login is abandoned with null before any request is sent.
			model = URLEncoder.encode(Build.MODEL, DosirakClient.DEFAULT_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		postURL = addParameter(postURL, LOGIN_PARAM_MODEL, model, false);
		
		postURL = addParameter(postURL, LOGIN_PARAM_OS_VER, String.valueOf(Build.VERSION.SDK_INT), false);
		
		// mIDType was stored at the start of this call, so the common parameters carry the id type
		// of this login.
		postURL += DosirakUtil.getCommonParameter(mContext, mIDType);
		Debug.e(false, Tag, "postLogin -- postURL = " + postURL);
		
		HttpResponse httpResponse = doHttpPost(postURL, null, null);
		
		String responseString = null;
		if (httpResponse == null) {
			return responseString;
		}

		
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
				return responseString;
			}
		}

		HttpEntity responseEntity = httpResponse.getEntity();
		if (responseEntity != null) {
			try {
				responseString = EntityUtils.toString(responseEntity, DEFAULT_CODE);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		Debug.e(false, Tag, "postLogin -- responseString = " + responseString);
		
		return responseString;
	}

	// drmOption 1 requests the DRM list, anything else the non-DRM list
	public String postSongDown(int pageNo, int drmOption) {
		Debug.v(false, Tag, "postSongDown() -- pageNum = " + pageNo);
		
		String postURL = DosirakClient.BASE_URL + DosirakClient.PARTNER_URL + DosirakClient.API_GATEWAY_URL;
		String api;
		// Value 2, the music video tab, also takes the else branch to SONGDOWN_LIST;
		// makeSongDownParam then adds xmlUrlCode with the music video value to tell it apart.
		if (1 == drmOption) {
			api = MP3_DLIST_API;
		} else {
			api = SONG_DOWN_LIST_API;
		}
		
		
		postURL = addParameter(postURL, PARAMETER_API, api, true);
		
		// Building the param reads the server time fields and mLogInResponse, so this needs a
		// parsed server time and login first.
		String param = makeSongDownParam(pageNo, drmOption);
		
		postURL = addParameter(postURL, PARAMETER_PARAM, param, false);
		
		Debug.v(false, Tag, "postSongDown() -- postURL = " + postURL);
		
		HttpResponse httpResponse = doHttpPost(postURL, null, null);
		
		String responseString = null;
		if (httpResponse == null) {
			return responseString;
		}
		
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
				return responseString;
			}
		}

		HttpEntity responseEntity = httpResponse.getEntity();
		if (responseEntity != null) {
			try {
				// Unlike getServerTime, read errors here are only printed, and null is returned
				// because responseString stays unset.
				responseString = EntityUtils.toString(responseEntity, DEFAULT_CODE);

				Debug.e(false, Tag, "postSongDown -- responseString = " + responseString);
				Debug.e(false, Tag, "postSongDown -- responseString.length = " + responseString.length());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Debug.e(false, Tag, "postSongDown -- responseEntity is null");
		}
		
		return responseString;
	}
	
	/**
	 * Parsed reply of the most recent getDownloadUrl or getFileDownload call; each of them
	 * replaces it, even when parsing then fails.
	 */
	MP3DownResponse mMp3DownResponse;
	public MP3DownResponse getMP3DownResponse() {
		return mMp3DownResponse;
	}
	
	/**
	 * Requests download info through this client and returns the URL from the parsed
	 * MP3DownElement; it returns null when parse reports failure or when no element is present.
	 */
	public String getDownloadUrl(int tabType, SongElement songElement) {
		String downloadUrl = null;
		
		String response = getMP3Down(this, tabType, songElement.getSongID());
		
		mMp3DownResponse = new MP3DownResponse();
		boolean bRet = mMp3DownResponse.parse(response);
		if (true == bRet) {
			MP3DownElement downElement = mMp3DownResponse.getMP3DownElement();
			if (null == downElement) {
				Debug.e(false, Tag, "getFileDownload -- downElement is null");
				return null;
			}
			
			downloadUrl = downElement.getDownloadUrl();
		}
		return downloadUrl;
	}
	
	/**
	 * Same lookup as getDownloadUrl, but through a new BaseHttpClient, which then also issues the
	 * GET for the file with a User-Agent header of OMP. The caller receives the open content
	 * stream and owns reading and closing it; any failed step returns null.
	 */
	public InputStream getFileDownload(int tabType, SongElement songElement) {
		BaseHttpClient baseHttpClient = new BaseHttpClient();
		String response = getMP3Down(baseHttpClient, tabType, songElement.getSongID());

		mMp3DownResponse = new MP3DownResponse();
		boolean bRet = mMp3DownResponse.parse(response);
		if (false == bRet) {
			return null;
		}
		
		MP3DownElement downElement = mMp3DownResponse.getMP3DownElement();
		if (null == downElement) {
			Debug.e(false, Tag, "getFileDownload -- downElement is null");
			return null;
		}
		
		String downloadUrl = downElement.getDownloadUrl();
		InputStream inputStream = null;
		
		BasicHeader[] headers = new BasicHeader[1];
		headers[0] = new BasicHeader("User-Agent", "OMP");
			
		HttpEntity reponse = baseHttpClient.doHttpGet(downloadUrl, headers, null);
		if (reponse == null) {
			return null;
		}
		
		try {
			inputStream = reponse.getContent();
			// getContentLength reports -1 when the server sends no length, so this log line may
			// show -1 for a valid stream.
			Debug.e(false, Tag, "getFileDownload -- reponse.getContentLength() = " + reponse.getContentLength());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		if (null == inputStream) {
			Debug.e(false, Tag, "getFileDownload -- InputStream is null");
			return null;
		}
			
		return inputStream;
	}
			
	/**
	 * Chooses MV_DOWN for the music video tab and STM_INFO for both other tabs. The POST goes
	 * through the client passed in, which is this instance from getDownloadUrl and a new one from
	 * getFileDownload. Returns the raw body, or null as postSongDown does.
	 */
	public String getMP3Down(BaseHttpClient baseHttpClient, int tabType, String songId) {
		Debug.v(false, Tag, "getMP3Down()");
		
		String postURL = DosirakClient.BASE_URL + DosirakClient.PARTNER_URL + DosirakClient.API_GATEWAY_URL;
		String api;
		if (TAB_MUSIC_VIDEO == tabType) {
			api = "MV_DOWN";
		} else {
			api = "STM_INFO";
		}
		
		postURL = addParameter(postURL, PARAMETER_API, api, true);
		
		String param = makeMP3DownParam(songId, tabType);
		
		postURL = addParameter(postURL, PARAMETER_PARAM, param, false);
		
		Debug.v(false, Tag, "getMP3Down() -- postURL = " + postURL);
		
		HttpResponse httpResponse = baseHttpClient.doHttpPost(postURL, null, null);
		
		String responseString = null;
		if (httpResponse == null) {
			return responseString;
		}
		
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
				return responseString;
			}
		}

		HttpEntity responseEntity = httpResponse.getEntity();
		if (responseEntity != null) {
			try {
				responseString = EntityUtils.toString(responseEntity, DEFAULT_CODE);

				Debug.e(false, Tag, "getMP3DownUrl -- responseString = " + responseString);
				Debug.e(false, Tag, "getMP3DownUrl -- responseString.length = " + responseString.length());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Debug.e(false, Tag, "getMP3DownUrl -- responseEntity is null");
		}
		
		return responseString;
	}
	
	/**
	 * An index outside 0 to 2 matches no case and gives false, as does a tab whose list was never
	 * parsed.
	 */
	public boolean isNext(int tabRequest) {
		boolean bRet = false;
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (mSongListManager[tabRequest] != null) {
				bRet = mSongListManager[tabRequest].isNext();
			}
			break;
		}		
		return bRet;
	}

	/**
	 * Returns -1 for an unknown tab or a tab with no list yet; otherwise the tab's manager
	 * computes the page and receives this client and the tab.
	 */
	public int nextPage(int tabRequest) {
		int nextPage = -1;
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (mSongListManager[tabRequest] != null) {
				nextPage = mSongListManager[tabRequest].nextPage(this, tabRequest);
			}
			break;
		}
		
		return nextPage;
	}
			
	/**
	 * A new response always replaces the tab's previous list: an existing manager is cleared with
	 * delete() and reused, otherwise one is created. A null response leaves that cleared or new
	 * manager in place and returns false.
	 */
	public boolean parseSongDownResponse(int tabRequest, String response) {	
		boolean bRet = false;
		
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (null == mSongListManager[tabRequest]) {
				mSongListManager[tabRequest] = new SongListManager();
			} else {
				mSongListManager[tabRequest].delete();
			}
			
			if (null != response) {
				bRet = mSongListManager[tabRequest].responseParse(response);
			}
			break;
		}
			
		return bRet;
	}
	
	/**
	 * Returns the raw response text kept by the tab's manager, or null for an unknown or empty
	 * tab.
	 */
	public String getSongDownResponse(int tabRequest) {
		String songDownResponse = null;
		
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (mSongListManager[tabRequest] != null) {
				songDownResponse = mSongListManager[tabRequest].getSongDownResponse();
			}
			break;
		}
		
		return songDownResponse;
	}
	
	/**
	 * Null for a tab that was never parsed or was deleted, and also for an index outside 0 to 2,
	 * which matches no case.
	 */
	public ArrayList<SongElement> getSongElements(int tabRequest) {
		ArrayList<SongElement> songElements = null;
		
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (mSongListManager[tabRequest] == null) {
				Debug.e(false, Tag, "getSongElements -- mSongListManager is null");
				return null;
			}

			songElements = mSongListManager[tabRequest].getSongElements();
			break;
		}

		return songElements;
	}
	
	/**
	 * A tab value clears only that slot; any other value, such as the -1 from init, clears and
	 * nulls all three slots.
	 */
	public void deleteSongDownResponse(int tabRequest) {
		switch (tabRequest) {
		case TAB_NON_DRM:
		case TAB_DRM:
		case TAB_MUSIC_VIDEO:
			if (mSongListManager[tabRequest] != null) {
				mSongListManager[tabRequest].delete();
				mSongListManager[tabRequest] = null;
			}
			break;
			
		default:
			for (int i = 0; i < mSongListManager.length; i++) {
				if (mSongListManager[i] != null) {
					mSongListManager[i].delete();
					mSongListManager[i] = null;
				}
			}
		}
	}
	
	/**
	 * Reads the first 14 characters as a four-digit year followed by two digits each for month,
	 * day, hour, minute and second. The month is lowered by 1 because GregorianCalendar counts
	 * months from 0, so digits 07 become 6. mBaseLocalTime is taken right after the reply is
	 * parsed so both values describe about the same moment. A shorter string or non-digits make
	 * substring or parseInt throw, and a null time leaves both fields unchanged.
	 */
	public void parseServertime(String response) {
		if (response != null) {
			mServerTimeResponse = new ServerTimeResponse();
			mServerTimeResponse.parse(response);
			String serverTimeString = mServerTimeResponse.getTime();
			
			if (serverTimeString != null) {
				mBaseLocalTime = DosirakUtil.currentTimeSeconds();
				
				mGregorianCalendar = new GregorianCalendar(
					Integer.parseInt(serverTimeString.substring(0/*startIndex*/,4/*endIndex*/))/*year*/, 
					Integer.parseInt(serverTimeString.substring(4/*startIndex*/,6/*endIndex*/)) - 1/*month*/, 
					Integer.parseInt(serverTimeString.substring(6/*startIndex*/,8/*endIndex*/))/*day*/, 
					Integer.parseInt(serverTimeString.substring(8/*startIndex*/,10/*endIndex*/))/*hourOfDay*/, 
					Integer.parseInt(serverTimeString.substring(10/*startIndex*/,12/*endIndex*/))/*minute*/, 
					Integer.parseInt(serverTimeString.substring(12/*startIndex*/,14/*endIndex*/))/*second*/);
			}
		}
	}
	
	public String parseLogInResponse(String response) {
		if (response == null) {
			return null;
		}
		
		mLogInResponse = new LogInResponse();
		mLogInResponse.parse(response);
		// Only the DP000 result code marks the client logged in, but mLogInResponse is kept either
		// way and the caller gets the result code on failure as well as on success.
		if (mLogInResponse.isOK()){
			setLogIn(true);
		}
		return mLogInResponse.getResultCD();
	}
	
	/**
	 * Assembles e_uno, an xmlUrlCode for option 2, the page number, page size 50 and the common
	 * parameters, then URL-encodes and Base64-encodes the string. URL encoding turns the = and &
	 * between fields into %3D and %26, so the server receives the whole set as a single param
	 * value.
	 */
	private String makeSongDownParam(int pageNo, int drmOption) {
		// encrypted with the server-synchronized time
		String eUno = DosirakUtil.makeEncryptParam(mGregorianCalendar, mBaseLocalTime, mLogInResponse.getUno(), mLogInResponse.getToken());
		
		String param = "e_uno=" + eUno;
		
		switch (drmOption) {
		case 2:
			param = addParameter(param, "xmlUrlCode", MUSIC_VIDEO_REQUEST_VALUE, false);
			break;
		default:
			break;
		}

		param = addParameter(param, SONG_DOWN_PARAM_PAGE_NO, String.valueOf(pageNo), false);
		param = addParameter(param, SONG_DOWN_PARAM_PAGE_SIZE, SONG_DOWN_PARAM_VALUE_PAGE_SIZE, false);
		
		param += DosirakUtil.getCommonParameter(mContext, mIDType);
		Debug.e(false, Tag, "makeSongDownParam -- param = " + param);
        String urlEncode = null;
		try {
			urlEncode = URLEncoder.encode(param, DosirakClient.DEFAULT_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		Debug.e(false, Tag, "makeSongDownParam -- urlEncode = " + urlEncode);
		
		// URLEncoder output is plain ASCII, so getBytes with the default charset gives exactly
		// those characters before the Base64 step.
		byte[] base64Byte = DosirakCryptoSystem.encodeBase64(urlEncode.getBytes());
		String result = new String(base64Byte);
		Debug.e(false, Tag, "makeSongDownParam -- result = " + result);
		
		return result;
	}
	
	/**
	 * Adds the plain uno and song id and the mkey from DosirakUtil, plus a devkey only for the DRM
	 * and non-DRM tabs, so the music video tab sends none. The string is then encoded the same way
	 * as in makeSongDownParam.
	 */
	private String makeMP3DownParam(String songId, int tabType) {
		// encrypted with the server-synchronized time
		String eUno = DosirakUtil.makeEncryptParam(mGregorianCalendar, mBaseLocalTime, mLogInResponse.getUno(), mLogInResponse.getToken());
		String param = "e_uno=" + eUno;
		param = addParameter(param, "uno", mLogInResponse.getUno(), false);
		param = addParameter(param, "song_id", songId, false);

		String mkeyValue = DosirakUtil.getMkey(mContext);
		param = addParameter(param, SONG_DOWN_PARAM_MKEY, mkeyValue, false);
		
		if (TAB_DRM == tabType || TAB_NON_DRM == tabType) {
			String devKey = DosirakUtil.getE_MkeySource(mContext);
			param = addParameter(param, SONG_DOWN_PARAM_DEVKEY, devKey, false);
		}
		
		param += DosirakUtil.getCommonParameter(mContext, mIDType);
		Debug.e(false, Tag, "makeMP3DownParam -- param = " + param);
        String urlEncode = null;
		try {
			urlEncode = URLEncoder.encode(param, DosirakClient.DEFAULT_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		Debug.e(false, Tag, "makeMP3DownParam -- urlEncode = " + urlEncode);

		byte[] base64Byte = DosirakCryptoSystem.encodeBase64(urlEncode.getBytes());
		String result = new String(base64Byte);
		Debug.e(false, Tag, "makeMP3DownParam -- result = " + param);
		
		return result;
	}
}
