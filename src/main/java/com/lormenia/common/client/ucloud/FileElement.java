/*
 * Describes one cloud folder or file entry and can be passed between Android components as a
 * Parcelable. FolderListResponse builds instances from JSON; the local path and state are set
 * afterwards through setters. writeToParcel, CREATOR and readFromParcel must keep the same field
 * order.
 */
package com.lormenia.common.client.ucloud;

import android.os.Parcel;
import android.os.Parcelable;

public class FileElement implements Parcelable{
	private String mDisplayName;
	private String mSize;
	private String mLastModified;
	private String mMediaType;
	private String mPresentOnServer;
	private String mRef;
	
	//local 경로 저장
	private String mLocalPath;
	/**
	 * No meaning is given to this state here; it defaults to 0 and is parcelled with the rest.
	 */
	public int mState;		// file element의 상태 저장

	/**
	 * Used only by CREATOR, which fills every field straight from the parcel.
	 */
	private FileElement()
	{
		
	}
	
	public FileElement(String name, String size, String lastModified,
			String mediaType, String presentOnServer, String ref) {
		super();
		this.mDisplayName = name;
		this.mSize = size;
		this.mLastModified = lastModified;
		this.mMediaType = mediaType;
		this.mPresentOnServer = presentOnServer;
		this.mRef = ref;
	}
	
	/**
	 * Compares by display name and size only. This element's name and size must be non-null;
	 * folder entries are built with a null size.
	 */
	public boolean isEqual(FileElement e) {
		if(mDisplayName.equals(e.getDisplayName()) && mSize.equals(e.getSize()))
			return true;
		else 
			return false;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}

	public String getSize() {
		return mSize;
	}

	public String getLastModified() {
		return mLastModified;
	}

	public String getMediaType() {
		return mMediaType;
	}
	
	public String getRef() {
		return mRef;
	}
	
	public void setLocalPath(String path) {
		mLocalPath = path;
	}
	
	public String getLocalPath() {
		return mLocalPath;
	}
	
	public int getState() {
		return mState;
	}
	
	public void setState(int state) {
		mState = state;
	}
	
	/**
	 * Does a case-insensitive substring match on the display name. Neither the display name nor
	 * the keyword may be null.
	 */
	public boolean contains(String keyword) {
		if(mDisplayName.toLowerCase().contains(keyword.toLowerCase())) 
			return true;
		else 
			return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: six strings, the local path,
	 * then the state int. Adding a field means changing writeToParcel, CREATOR and readFromParcel
	 * together.
	 */
	public static final Creator<FileElement> CREATOR = new Creator<FileElement>() {  
	    @Override
	    public FileElement createFromParcel(Parcel source) {  

	    	FileElement fEl = new FileElement();
	    	
	    	fEl.mDisplayName = source.readString();
	    	fEl.mSize = source.readString();
			fEl.mLastModified = source.readString();
			fEl.mMediaType = source.readString();
			// mPresentOnServer has no getter, but it is still carried through the parcel.
			fEl.mPresentOnServer = source.readString();
			fEl.mRef = source.readString();
			fEl.mLocalPath = source.readString();
			fEl.mState = source.readInt();
	    	
	    	return fEl;  
	    }  
	    @Override
	    public FileElement[] newArray(int size) {  
	        return new FileElement[size];  
	    }  
	};  
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDisplayName);
		dest.writeString(mSize);
		dest.writeString(mLastModified);
		dest.writeString(mMediaType);
		dest.writeString(mPresentOnServer);
		dest.writeString(mRef);
		dest.writeString(mLocalPath);
		dest.writeInt(mState);
	}
	
	/**
	 * Overwrites this instance in place, using the same order as createFromParcel.
	 */
	public void readFromParcel(Parcel in)
	{
		mDisplayName = in.readString();
		mSize = in.readString();
		mLastModified = in.readString();
		mMediaType = in.readString();
		mPresentOnServer = in.readString();
		mRef = in.readString();
		mLocalPath = in.readString();
		mState = in.readInt();
	}
}
