/*
 * Carries the state of one download item between processes as a Parcelable. The two-argument
 * constructor fills the display fields from a purchased-item or cloud-file element, chosen by a
 * numeric type. writeToParcel, CREATOR and readFromParcel all move the same ten fields in one
 * fixed order, so adding or reordering a field in one place without the others shifts every later
 * value. The callback interface in this document sends an instance this way and reads the reply
 * back into the caller's own object.
 */
package com.lormenia.common.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.client.ucloud.FileElement;

/**
 *  Download정보를 담기위한 Class.
 */
public class DownloadInfo implements Parcelable {
    // Download Id
    public int mId;

    // Download Service의 상태 정보
    public int mState;

    // 진행률
    public int mProgress;

    /**
     * Type code set by the constructor: 11 and 14 treat the element as a SongElement, 12, 13 and
     * 15 as a FileElement, and any other value leaves title, size, date and action at null or
     * zero.
     */
    public int mFileType;

    /**
     * Written with writeValue, which supports only types Parcel knows (such as Parcelable or
     * Serializable) and throws at write time for any other.
     */
    public Object mElement;

    public String mTitle;

    /**
     * Filled only for types 11 to 15; stays 0 for every other type.
     */
    public int mSize;

    /**
     * Set only for the cloud types 12, 13 and 15; purchased items leave it null.
     */
    public String mLastModified;

    /**
     * Intent action for the list screen that matches the type, for example type 13 selects the
     * video cloud screen.
     */
    public String mAction;

    public int mErrorCode;

    public DownloadInfo() {
    }

    /**
     * 화면에 뿌려질 때 각 Category에 따라서 Title과 Size값을 정리해주고 Action을 Setting 한다.
     * @param key Download 종류에 맞는 Object
     * @param type Download종류에 따른 type
     */
    public DownloadInfo(Object key, int type) {
        // Both fields are stored before the switch, so an unknown type still keeps its element.
        mFileType = type;
        mElement = key;

        switch (mFileType) {
            // 구매한 음악(11) / 동영상(14)
            case 11:
            case 14:
                if (mFileType == 11) {
                    mAction = "com.obigo.intent.action.MUSIC_PURCHASED_LIST_ACTIVITY";
                } else {
                    mAction = "com.obigo.intent.action.VIDEO_PURCHASED_LIST_ACTIVITY";
                }
                // A type code that does not match the element's class fails here with a
                // ClassCastException, for example type 11 given a FileElement.
                SongElement sEl = (SongElement) key;
                mTitle = sEl.getSongTitle();
                mSize = Integer.valueOf(sEl.getFileSize());

                break;
            // ucloud 음악(12) / 동영상(13) / 사진(15)
            case 12:
            case 13:
            case 15:
                if (mFileType == 12) {
                    mAction = "com.obigo.intent.action.MUSIC_UCLOUD_ACTIVITY";
                } else if (mFileType == 13) {
                    mAction = "com.obigo.intent.action.VIDEO_UCLOUD_ACTIVITY";
                } else {
                    mAction = "com.lormenia.intent.action.PICTURE_UCLOUD_ACTIVITY";
                }
                FileElement fEl = (FileElement) key;
                mTitle = fEl.getDisplayName();
                mSize = Integer.valueOf(fEl.getSize());
                mLastModified = fEl.getLastModified();

                break;
            default:
                break;
        }
    }


    /**
     * Returns 0, so no contents are flagged as holding file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mState);
        dest.writeInt(mProgress);
        dest.writeInt(mFileType);
        // writeValue tags the value with its type so readValue can rebuild it; a null element is
        // written and read back as null.
        dest.writeValue(mElement);
        dest.writeString(mTitle);
        dest.writeInt(mSize);
        dest.writeString(mLastModified);
        dest.writeString(mAction);
        dest.writeInt(mErrorCode);
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            DownloadInfo info = new DownloadInfo();
            info.mId = source.readInt();
            info.mState = source.readInt();
            info.mProgress = source.readInt();
            info.mFileType = source.readInt();
            // This class's loader is passed so the app's own element classes can be resolved when
            // the parcel is read.
            info.mElement = source.readValue(DownloadInfo.class.getClassLoader());
            info.mTitle = source.readString();
            info.mSize = source.readInt();
            info.mLastModified =  source.readString();
            info.mAction = source.readString();
            info.mErrorCode = source.readInt();

            return info;
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Reads in the same order as createFromParcel but fills this existing instance; the callback
     * Proxy uses it to copy reply data into the caller's object.
     */
    public void readFromParcel(Parcel in) {
        mId = in.readInt();
        mState = in.readInt();
        mProgress = in.readInt();
        mFileType = in.readInt();
        mElement = in.readValue(DownloadInfo.class.getClassLoader());
        mTitle = in.readString();
        mSize = in.readInt();
        mLastModified = in.readString();
        mAction = in.readString();
        mErrorCode = in.readInt();
    }
}
