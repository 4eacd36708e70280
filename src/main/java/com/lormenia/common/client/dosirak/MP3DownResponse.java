/*
 * Parses a download reply: after the base parse, and only if isOK holds, it takes the
 * SONG_LIST.SONG array and keeps its first entry as an MP3DownElement.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MP3DownResponse extends BaseResponse {

	private static final String KEY_SONG = "SONG";
	
	private static final String KEY_SONG_LIST = "SONG_LIST";
	private static final String Tag = "MP3DownResponse";
	private MP3DownElement mMP3DownElement;
	 
	public MP3DownResponse() {
	}

	@Override
	public boolean parse(String response) {
		super.parse(response);
		
		boolean result = false;
		if ( isOK() ) {
			
			try {
				
				// Throws if SONG_LIST is missing; the catch then leaves the result false.
				JSONObject songListObj = mResponseJson.getJSONObject(KEY_SONG_LIST);
				JSONArray jArray = songListObj.optJSONArray(KEY_SONG);
				// A missing SONG array still returns true, without creating a new element.
				if( jArray != null ) {

					int arraySize = jArray.length();
					Debug.e(false, Tag, "parse -- songArray() = "+arraySize);

					// An empty array returns false.
					if(arraySize < 1) {
						return false;
					}

					JSONObject element;

					mMP3DownElement = new MP3DownElement();
					element = jArray.getJSONObject(0);
					mMP3DownElement.parse(element);

				}
				result = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}

	public MP3DownElement getMP3DownElement() {
		return mMP3DownElement;
	}
}
