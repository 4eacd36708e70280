/*
 * Parses a server-time reply: when isOK holds, it stores TIME as a string and returns true.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

public class ServerTimeResponse extends BaseResponse  {

	private static final String KEY_TIME = "TIME";

	private static final String Tag = "ServerTimeResponse";

	private String mTime;
	
	public ServerTimeResponse() {
	}

	@Override
	public boolean parse(String response) {
		super.parse(response);

		boolean result = false;
		if( isOK() ) {
			// optString gives "" rather than null for a missing key.
			mTime = mResponseJson.optString(KEY_TIME);
			Debug.e(false, Tag, "parse -- mTime = "+mTime);
			result = true;
		}
		
		return result;
	}

	public String getTime() {
		return mTime;
	}

}
