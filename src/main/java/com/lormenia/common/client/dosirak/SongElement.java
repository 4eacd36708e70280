/*
 * Holds one song entry. parse fills eight string fields from JSON, URL-decoding each one and
 * keeping the raw text when decoding throws. mState is set only through setState or unparcelling.
 * As a Parcelable, writeToParcel, CREATOR and readFromParcel must use the same order: ID, title,
 * artist, album title, expiry date, play time, image path, size, then state. That order differs
 * from the declaration order. isEqual compares song IDs only.
 */
package com.lormenia.common.client.dosirak;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormenia.player.util.Log;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SongElement implements Parcelable {

	private static final String KEY_SONG_ID = "SONG_ID";
	private static final String KEY_SONG_TITLE = "SONG_TITLE";
	private static final String KEY_ARTIST_TITLE = "ARTIST_TITLE";
	private static final String KEY_ABM_TITLE = "ABM_TITLE";
	private static final String KEY_PLAY_TIME = "PLAY_TIME";
	private static final String KEY_ABM_IMG_PATH = "ABM_IMG_PATH";
	private static final String KEY_FILESIZE = "FILESIZE";
	private static final String KEY_CEXPDATE = "CEXPDATE";

	private static final String Tag = "SongElement";

	private String mSongID;			// 음원 아이디
	private String mSongTitle;		// 음원 명
	private String mArtistTitle;	// 아티스트 명
	private String mAbmTitle;
	private String mPlayTime;
	private String mAbmImgPath;		// 앨범 이미지 경로
	private String mFileSize;
	private String mCexpDate;		// 음원 만료일
	private int mState;				// donwload state
	
	public SongElement(){
	}
	
	/**
	 * Matches on song ID alone. mSongID must first be set by parse or a parcel, otherwise equals
	 * is called on null.
	 */
	public boolean isEqual(SongElement element) {
		
		return mSongID.equals(element.getSongID());
	}

	public String getSongID() {
		return mSongID;
	}

	public String getSongTitle() {
		return mSongTitle;
	}

	public String getArtistTitle() {
		return mArtistTitle;
	}

	public String getAbmTitle() {
		return mAbmTitle;
	}

	public String getCexpDate() {
		return mCexpDate;
	}

	public String getPlayTime() {
		return mPlayTime;
	}

	public String getAbmImgPath() {
		return mAbmImgPath;
	}

	public String getFileSize() {
		return mFileSize;
	}
	
	public int getState() {
		return mState;
	}
	
	/**
	 * The only way mState changes apart from unparcelling; parse never touches it.
	 */
	public void setState(int state) {
		mState = state;
	}

	/**
	 * optString yields "" for a missing key, so absent fields become empty strings. The
	 * one-argument URLDecoder.decode uses the platform default charset, unlike the EUC-KR decoding
	 * in MP3DownElement. It also turns '+' into a space, so "Love+Song" gives "Love Song".
	 */
	public void parse(JSONObject response) throws JSONException {
		// Declared outside each try so that the catch can store the raw, undecoded text.
		String name = null;
		try {
			name = response.optString(KEY_SONG_ID);
			// A malformed escape such as "%ZZ", or a trailing "50%", throws
			// IllegalArgumentException, and the catch stores the raw string instead.
			mSongID = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mSongID = name;
			Log.e("IllegalArgumentException", "parse -- mSongID = "+mSongID);
		}
		
		
		try {
			name = response.optString(KEY_SONG_TITLE);
			mSongTitle = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mSongTitle = name;
			Log.e("IllegalArgumentException", "parse -- mSongTitle = "+mSongTitle);
		}

		try {
			name = response.optString(KEY_ARTIST_TITLE);
			mArtistTitle = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mArtistTitle = name;
			Log.e("IllegalArgumentException", "parse -- mArtistTitle = "+mArtistTitle);
		}
		
		try {
			name = response.optString(KEY_ABM_TITLE);
			mAbmTitle = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mAbmTitle = name;
			Log.e("IllegalArgumentException", "parse -- mAbmTitle = "+mAbmTitle);
		}
		
		try{
			name = response.optString(KEY_PLAY_TIME);
			mPlayTime = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mPlayTime = name;
			Log.e("IllegalArgumentException", "parse -- mPlayTime = "+mPlayTime);
		}
		
		try{
			name = response.optString(KEY_ABM_IMG_PATH);
			mAbmImgPath = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mAbmImgPath = name;
			Log.e("IllegalArgumentException", "parse -- mAbmImgPath = "+mAbmImgPath);
		}
		
		try{
			name = response.optString(KEY_FILESIZE);
			mFileSize = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mFileSize = name;
			Log.e("IllegalArgumentException", "parse -- mFileSize = "+mFileSize);
		}
		
		try{
			name = response.optString(KEY_CEXPDATE);
			mCexpDate = URLDecoder.decode(name);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IllegalArgumentException", "parse -- IllegalArgumentException --- ");
			mCexpDate = name;
			Log.e("IllegalArgumentException", "parse -- mCexpDate = "+mCexpDate);
		}
	}
	
	/**
	 * No file descriptors are written, so no content flags are returned.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes CexpDate before PlayTime. createFromParcel and readFromParcel read in this exact
	 * order, so any change here must be mirrored in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSongID);
		dest.writeString(mSongTitle);
		dest.writeString(mArtistTitle);
		dest.writeString(mAbmTitle);
		dest.writeString(mCexpDate);
		dest.writeString(mPlayTime);
		dest.writeString(mAbmImgPath);
		dest.writeString(mFileSize);
		dest.writeInt(mState);
	}

	/**
	 * Builds a new SongElement from a parcel written by writeToParcel, reading the fields in its
	 * order.
	 */
	public static final Parcelable.Creator<SongElement> CREATOR = new Parcelable.Creator<SongElement>() {

		@Override
		public SongElement createFromParcel(Parcel source) {
			SongElement sEl = new SongElement();
			sEl.mSongID = source.readString();
			sEl.mSongTitle = source.readString();
			sEl.mArtistTitle = source.readString();
			sEl.mAbmTitle = source.readString();

			sEl.mCexpDate = source.readString();
			sEl.mPlayTime = source.readString();
			sEl.mAbmImgPath = source.readString();
			sEl.mFileSize = source.readString();
			sEl.mState = source.readInt();
			return sEl;
		}

		// Returns an array of nulls of the requested length.
		@Override
		public SongElement[] newArray(int size) {
			return new SongElement[size];
		}		
	};
	
	/**
	 * Refills this object in place from a parcel written by writeToParcel, using the same field
	 * order as CREATOR.
	 */
	public void readFromParcel(Parcel in){
		mSongID = in.readString();
		mSongTitle = in.readString();
		mArtistTitle = in.readString();
		mAbmTitle = in.readString();

		mCexpDate = in.readString();
		mPlayTime = in.readString();
		mAbmImgPath = in.readString();
		mFileSize = in.readString();
		mState = in.readInt();
	}	
}
