/*
 * Parses one page of the song list: PAGE_INFO goes into a PageInfoElement, then each
 * SONG_LIST.SONG entry goes into a SongElement appended to mSongElement. The list is kept across
 * calls, so successive pages build up in it, while mCount holds only the latest page's size. A
 * non-OK reply or an empty page clears the list and sets it to null.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongDownResponse  extends BaseResponse {
	
	private static final String KEY_SONG = "SONG";
	
	private static final String KEY_SONG_LIST = "SONG_LIST";
	private static final String Tag = "SongDownResponse";
	private ArrayList<SongElement> mSongElement = new ArrayList<SongElement>();
	private PageInfoElement mPageInfoElement;
	private int mCount;
	public SongDownResponse() {
		
	}
	
	public int getParseCount() {
		return mCount;
	}

	@Override
	public boolean parse(String response) {
		super.parse(response);
		
		boolean result = false;
		if ( isOK() ) {
			
			try {
				
				mPageInfoElement = new PageInfoElement();
				mPageInfoElement.parse(mResponseJson);

				JSONObject songListObj = mResponseJson.getJSONObject(KEY_SONG_LIST);
				JSONArray jArray = songListObj.optJSONArray(KEY_SONG);
				// A missing SONG array still counts as success and leaves the list and mCount
				// unchanged.
				if( jArray != null ) {

					int arraySize = jArray.length();
					Debug.e(false, Tag, "parse -- songArray() = "+arraySize);

					if(arraySize < 1) {
						// Sets the list to null, so getSongElements returns null until songs are parsed again.
						deleteSongElements();
						return false;
					}

					mCount = arraySize;
					// Recreates the list after deleteSongElements has set it to null.
					if( mSongElement == null ) {
						mSongElement = new ArrayList<SongElement>();
					}
					JSONObject element;
					SongElement songElement;
					
					for(int i = 0 ; i < arraySize ; i++) {
						songElement = new SongElement();
						element = jArray.getJSONObject(i);
						songElement.parse(element);

						mSongElement.add(songElement);
					}

				}
				result = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			deleteSongElements();
		}
		
		return result;
	}

	public ArrayList<SongElement> getSongElements() {
		return mSongElement;
	}
	
	public PageInfoElement getPageInfoElement() {
		return mPageInfoElement;
	}

	/**
	 * Clearing before nulling also empties any list a caller got earlier from getSongElements.
	 */
	public void deleteSongElements() {
		
		if( mSongElement != null ) {
			mSongElement.clear();
			mSongElement = null;
		}
	}
}
