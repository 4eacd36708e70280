/*
 * Holds one song's download URL, read from "DownLoadUrL" and URL-decoded as EUC-KR.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MP3DownElement {
	
	private static final String KEY_DOWNLOAD_URL = "DownLoadUrL";

	private static final String Tag = "MP3DownElement";

	private String mDownloadUrl;
	
	public MP3DownElement() {
		
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	public void parse(JSONObject response) throws JSONException {
		try {
			mDownloadUrl = URLDecoder.decode(response.optString(KEY_DOWNLOAD_URL), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Decoding turns '+' and "%20" into spaces, so each whitespace character is re-encoded as
		// "%20": "a b.mp3" becomes "a%20b.mp3".
		mDownloadUrl = mDownloadUrl.replaceAll("\\p{Space}", "%20");
		Debug.e(false, Tag, "parse -- mDownloadUrl = "+mDownloadUrl);
	}

}
