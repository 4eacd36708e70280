/*
 * Turns a JSON array text into ContentElement objects in array order and keeps them in one list,
 * which getContentElement returns directly.
 */
package com.lormenia.common.client.ollehTV;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainContentsResponse {
	private ArrayList<ContentElement> mContentElement;
	
	public MainContentsResponse()
	{
		mContentElement = new ArrayList<ContentElement>();
	}
	
	public void parse(String result)
	{
		if (result == null)
		{
			return;
		}
		// On a JSONException, entries parsed before the bad item stay in the list. Calling parse
		// again appends to the same list.
		try {
			JSONArray jArray = new JSONArray(result);
			
			for (int i = 0; i < jArray.length(); i++)
			{
				ContentElement c = new ContentElement();
				JSONObject json = jArray.getJSONObject(i);
				c.parse(json);
				mContentElement.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<ContentElement> getContentElement() { return mContentElement; }
}
