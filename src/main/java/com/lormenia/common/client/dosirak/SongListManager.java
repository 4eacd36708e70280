/*
 * Pages through the song list with one SongDownResponse whose list grows page by page.
 * responseParse handles the first reply and records the page, total and count. nextPage then
 * requests the following page through DosirakClient.postSongDown and adds its count, and isNext
 * says whether to fetch more. responseParse must run before nextPage, because nextPage uses
 * mSongDownResponse without creating it. delete resets everything.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;

import java.util.ArrayList;

public class SongListManager {

	private static final String Tag = "SongListManager";

	/**
	 * isNext stops once more than this many songs have been gathered.
	 */
	private static final int SONG_DOWN_MAX_LIST_COUNT = 10000;

	private int mTotalCount;
	private int mCurPage;
	private int mCurCount;
	private boolean mNextEmpty = false;
	private SongDownResponse mSongDownResponse;
	
	public SongListManager() {
	}

	public void delete() {
		
		if( mSongDownResponse != null ) {
			mSongDownResponse.deleteSongElements();
			mSongDownResponse = null;
		}
		
		mCurPage = 0;
		mCurCount = 0;
		mTotalCount = 0;
		
	}

	public ArrayList<SongElement> getSongElements() {
		
		if( mSongDownResponse == null ) {
			Debug.e(false, Tag, "getSongElements -- mSongDownResponse is null");
			return null;
		}
		
		return mSongDownResponse.getSongElements();
	}

	public boolean responseParse(String response) {
		
		boolean result = false;
		// Cleared here so that a new first page can lift an earlier end-of-list mark.
		mNextEmpty = false;

		if( mSongDownResponse == null ) {
			mSongDownResponse = new SongDownResponse();
		}

		if(mSongDownResponse.parse(response)) {

			PageInfoElement pageInfo = mSongDownResponse.getPageInfoElement();
			if( pageInfo != null ) {

				// Integer.decode reads "0x" as hex and a leading 0 as octal, so "010" gives 8.
				// Non-numeric text throws NumberFormatException.
				mCurPage =  Integer.decode(pageInfo.getCurPageNo());
				mTotalCount =  Integer.decode(pageInfo.getTotalSongCnt());
				mCurCount = mSongDownResponse.getParseCount();
				
				Debug.e(false, Tag, "parseSongDownResponse -- mTotalCount = "+mTotalCount);
				Debug.e(false, Tag, "parseSongDownResponse -- mCurCount = "+mCurCount);
				Debug.e(false, Tag, "parseSongDownResponse -- mCurPage = "+mCurPage);

				result = true;
			}
		}

		return result;
	}
	
	public int nextPage(DosirakClient client, int type) {
		
		int result = 0;
		// Incremented before the request, and kept even if the request returns null.
		mCurPage++;
		
		String response = client.postSongDown(mCurPage, type);
		
		if( response == null ) {
			return result;
		}
		
		// A failed parse, such as an empty page, marks the end of the list. An empty page also
		// sets the song list to null.
		if( !mSongDownResponse.parse(response) ) {
			
			mNextEmpty = true;
		} else {

			PageInfoElement pageInfo = mSongDownResponse.getPageInfoElement();
			if( pageInfo == null ) {
				return result;
			}

			int curCount = mSongDownResponse.getParseCount();
			mCurCount += curCount;
			result = curCount;
			
			Debug.e(false, Tag, "nextPage -- mTotalCount = "+mTotalCount);
			Debug.e(false, Tag, "nextPage -- mCurCount = "+mCurCount);
			Debug.e(false, Tag, "nextPage -- mCurPage = "+mCurPage);

		}

		return result;
	}

	/**
	 * With 40 of 100 songs gathered it returns true. At 100 of 100, after an empty page, or past
	 * 10000 songs it returns false.
	 */
	public boolean isNext() {

		boolean isNext = false;

		Debug.e(false, Tag, "isNext -- mCurCount = "+mCurCount+", mTotalCount = "+mTotalCount);
		if( mNextEmpty ) {
			Debug.e(false, Tag, "isNext -- mNextEmpty = "+mNextEmpty);
		} else if( SONG_DOWN_MAX_LIST_COUNT < mCurCount ) {
			Debug.e(false, Tag, "isNext -- SONG_DOWN_MAX_LIST_COUNT exceed");
		} else if( mCurCount < mTotalCount ) {
			isNext = true;
		}
		return isNext;
	}
	
	/**
	 * Returns the last reply's getResultCD value, or null before any parse.
	 */
	public String getSongDownResponse() {
		if( mSongDownResponse == null ) {
			return null;
		}
		
		return mSongDownResponse.getResultCD();
	}
}
