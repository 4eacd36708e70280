/*
 * Parses the RESULT block shared by the service's JSON replies and keeps its code and message.
 * Subclasses can read the full parsed document through mResponseJson once parse has run.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	private static final String Tag = "BaseResponse";
	private static final String KEY_RESULT = "RESULT";
	private static final String KEY_RESULT_CD = "RESULT_CD";
	private static final String KEY_RESULT_MSG = "RESULT_MSG";
	
	private String mResultCD;
	private String mResultMSG;
	
	protected JSONObject mResponseJson;
	
	public BaseResponse() {
		
	}
	
	/**
	 * Returns true only for valid JSON that has a RESULT object; mResponseJson is stored before
	 * RESULT is looked up, so a reply without RESULT still leaves the parsed document there while
	 * returning false.
	 */
	public boolean parse(String data) {
		boolean bRet = false;
		
		if (data == null) {
			return bRet;
		}
		
		try {
			mResponseJson = new JSONObject(data);
			JSONObject resultJSON = mResponseJson.getJSONObject(KEY_RESULT);
			
			// optString gives an empty string for a missing key, so after parse returns true the
			// code and message are never null.
			mResultCD = resultJSON.optString(KEY_RESULT_CD);
			mResultMSG = resultJSON.optString(KEY_RESULT_MSG);

			Debug.e(false, Tag, "parse -- mResultCD = " + mResultCD);
			Debug.e(false, Tag, "parse -- mResultMSG = " + mResultMSG);
			
			bRet = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public String getResultCD() {
		return mResultCD;
	}
	
	public String getResultMSG() {
		return mResultMSG;
	}
	
	public boolean isOK() {
		// Null before any successful parse, so this is false then; it is true only when the code
		// is exactly DP000.
		return mResultCD == null? false : mResultCD.equals("DP000");
	}
}
