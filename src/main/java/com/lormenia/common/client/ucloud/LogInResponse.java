/*
 * Parses a login reply, recording its result code and message and, on success, the location from
 * its authorization object. isOK compares the stored code with ResponseCode.OK.
 */
package com.lormenia.common.client.ucloud;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInResponse {

	private static final String Tag = "LogInResponse";
	
	private static final String KEY_LOGIN_RESPONSE = "LoginResponse";
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	private static final String AUTHORIZATION = "authorization";
	private static final String LOCATION = "location";
	
	private int		mResultCD;
	private String	mResultMSG;
	private String  mLocation;
	
	
	public void parse(String result) {
		
		// The code is reset first, so null input, invalid JSON or a missing LoginResponse object
		// all end as SERVER_ERROR.
		mResultCD = ResponseCode.SERVER_ERROR;
	
		if (result == null){			
			return;
		}
	
		try {
			JSONObject srcJSON = new JSONObject(result);
			JSONObject responseJSON = srcJSON.getJSONObject(KEY_LOGIN_RESPONSE);
			// optInt returns 0 when "code" is absent, and 0 equals OK, so a reply with no code is
			// treated as success.
			mResultCD = responseJSON.optInt(KEY_CODE);
			mResultMSG = responseJSON.optString(KEY_MESSAGE);
			if(isOK()){ 
				// If authorization or location is missing on success, the catch leaves mLocation
				// unset while isOK still returns true.
				JSONObject authorization_responseJSON = responseJSON.getJSONObject(AUTHORIZATION);
				mLocation = authorization_responseJSON.getString(LOCATION);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public int getResultCD() { return mResultCD; }
	public String getResultMSG() { return mResultMSG; }
	public String getLocation() { return mLocation; }
	
	public boolean isOK() { return ResponseCode.OK == mResultCD; }
	
}
