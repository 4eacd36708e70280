/*
 * Reads the user record from an init response whose "list" array must hold exactly one entry. From
 * that entry's "user" object it keeps webArchive, u and deleted, and takes the text after the last
 * colon of deleted as the deleted ID. Any other list size, or a parse error, leaves the remaining
 * fields null.
 */
package com.lormenia.common.client.ucloud;

import com.lormenia.common.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitResponse {
	
	
	private static final String Tag = "InitResponse";
	
	private static final String KEY_LIST						= "list";
	private static final String KEY_USER						= "user";
	private static final String KEY_WEB_ARCHIVE 				= "webArchive";
	private static final String KEY_U 							= "u";
	private static final String KEY_DELETED						= "deleted";
	
	private String mWebArchive;
	private String mU;
	private String mDeletedID;
	
	private String mDeleted;
	
	public void parse(String result)
	{
		if (result == null)
		{
			return;
		}
		
		try {
			JSONObject srcJSON;
			srcJSON = new JSONObject(result);
			JSONArray responseArrayList = srcJSON.getJSONArray(KEY_LIST); // Ucloud라면 반드시 list에 하나만 있어야 함
			if (1 != responseArrayList.length())
			{
				Debug.e(false, Tag, "parse -- 1 != responseArrayList.length()");
			}
			else
			{
				// Fields are assigned one by one, so a missing key leaves the fields read before
				// it set and the rest null; for example, webArchive can be set while u stays null.
				JSONObject responseUser = responseArrayList.getJSONObject(0).getJSONObject(KEY_USER);
				mWebArchive = responseUser.getString(KEY_WEB_ARCHIVE);
				mU = responseUser.getString(KEY_U);
				mDeleted = responseUser.getString(KEY_DELETED);
				mDeletedID = parseDeletedID(mDeleted);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last colon. "abc:12:34" gives "34", "abc:" gives "", and input
	 * with no colon gives null.
	 */
	private String parseDeletedID(String src)
	{
		String ret = null;
		if (src == null)
		{
			return ret;
		}
		
		int idx  = src.lastIndexOf(":");
		if (-1 != idx
				&& src.length() > idx)
		{
			ret = src.substring(idx+1);
		}
		
		return ret;
	}
	
	public String getWebArchive() { return mWebArchive; }
	public String getUserNo() { return mU; }
	public String getmDeletedID() { return mDeletedID; }
}
