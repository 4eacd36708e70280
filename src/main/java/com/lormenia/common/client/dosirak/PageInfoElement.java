/*
 * Reads the PAGE_INFO object of a reply and keeps the current page number, total song count and
 * songs per page as strings. SongListManager turns the first two into ints with Integer.decode.
 */
package com.lormenia.common.client.dosirak;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoElement {

	private static final String KEY_PAGE_INFO = "PAGE_INFO";
	private static final String KEY_SONG_CNT_IN_PAGE = "SONG_CNT_IN_PAGE";
	private static final String KEY_TOTAL_SONG_CNT = "TOTAL_SONG_CNT";
	private static final String KEY_CUR_PAGE_NO = "CUR_PAGE_NO";
	private static final String Tag = "PageInfoElement";
	

	private String mCurPageNo;
	private String mTotalSongCnt;
	private String mSongCntInPage;
	public PageInfoElement() {
	}
	
	public String getCurPageNo() {
		return mCurPageNo;
	}
	
	public String getTotalSongCnt() {
		return mTotalSongCnt;
	}
	
	public String getSongCntInPage() {
		return mSongCntInPage;
	}

	public void parse(JSONObject response) throws JSONException {
		
		// getJSONObject and getString throw JSONException on a missing key, leaving the fields
		// already read set. SongDownResponse catches the exception.
		JSONObject obj = response.getJSONObject(KEY_PAGE_INFO);
		mCurPageNo = obj.getString(KEY_CUR_PAGE_NO);
		mTotalSongCnt = obj.getString(KEY_TOTAL_SONG_CNT);
		mSongCntInPage = obj.getString(KEY_SONG_CNT_IN_PAGE);

	}
	
}
