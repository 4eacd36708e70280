/*
 * Holds one banner entry read from a JSON object: title, image URL and a one-line caption. parse
 * fills every field, using empty strings for absent keys; getMainCopy then chooses which caption
 * text to show.
 */
package com.lormenia.common.client.ollehTV;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentElement {
	private static final String Tag = "ContentElement";
	
	private static final String KEY_TITLE = "title";
	private static final String KEY_IMAGE_URL = "image_url";
	private static final String KEY_MAIN_COPY = "main_copy";
	private static final String KEY_NAME_1 = "name1";
	private static final String KEY_VALUE_1 = "value1";
	private static final String KEY_NAME_2 = "name2";
	private static final String KEY_VALUE_2 = "value2";
	private static final String KEY_NAME = "출연";
	private static final String KEY_SUB_TEXT = "sub_text";
	
	private String mTitle;
	private String mImageUrl;
	private String mMainCopy;
	private String mActor;
	private String mSubText;
	
	public String getTitle() { return mTitle; }
	/**
	 * parse must run first, since the fields are null until then. The order of preference is main
	 * copy, then the cast line, then sub text; null is returned when all three are empty.
	 */
	public String getMainCopy() 
	{
		if (mMainCopy.length() > 0)
		{
			return mMainCopy;
		}
		else if (mActor.length() > 0)
		{
			return mActor;
		}
		else if (mSubText.length() > 0)
		{
			return mSubText;
		}
		return null;
	}
	public String getImageUrl() { return mImageUrl; }
	
	public void parse(JSONObject json) throws JSONException
	{
		// optString gives "" for a missing key, so every field is non-null after parse. A
		// malformed percent escape makes URLDecoder throw IllegalArgumentException, which is not
		// caught here.
		mTitle = URLDecoder.decode(json.optString(KEY_TITLE));
		mImageUrl = URLDecoder.decode(json.optString(KEY_IMAGE_URL));
		mMainCopy = URLDecoder.decode(json.optString(KEY_MAIN_COPY));
		mActor = "";
		// The name2/value2 pair is checked before name1/value1. When a name equals KEY_NAME,
		// ignoring case, the actor line becomes "name : value"; if neither name matches, mActor
		// stays "".
		String aN = URLDecoder.decode(json.optString(KEY_NAME_2));
		String aV = URLDecoder.decode(json.optString(KEY_VALUE_2));
		if(aN.equalsIgnoreCase(KEY_NAME)) {
			mActor = aN + " : "+aV ;
		}else{
			aN = URLDecoder.decode(json.optString(KEY_NAME_1));
			aV = URLDecoder.decode(json.optString(KEY_VALUE_1));
			if(aN.equalsIgnoreCase(KEY_NAME)) {
				mActor = aN + " : "+aV;
			}
		}
		mSubText = URLDecoder.decode(json.optString(KEY_SUB_TEXT));
	}
}
