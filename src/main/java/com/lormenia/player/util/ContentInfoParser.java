/*
 * Keeps a list of parsed ContentInfo entries and a play order, which is a list of indices into
 * that list. The current play-order position and the current entry are updated together by
 * navigation, shuffle and removal. makeContentList fills both lists from the configuration and
 * must run before any call that reads the current entry or indexes the play order. Most getters
 * read one key from the current entry, and the indexed ones first map a play-order position to an
 * entry.
 */
package com.lormenia.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ContentInfoParser implements IParser {

    static final int REFERENCE_MAINLIST = 0;
    static final int REFERENCE_PLAYLIST = 1;

    /**
     * Decides how an index is resolved: REFERENCE_PLAYLIST maps it through mPlayList, while
     * REFERENCE_MAINLIST uses it directly as an mList index. It is not reassigned in this class.
     */
    int mReferenceType = REFERENCE_PLAYLIST;

    protected ArrayList<ContentInfo> mList = new ArrayList<ContentInfo>();
    protected ArrayList<Integer> mPlayList = new ArrayList<Integer>();
    /**
     * This is a position in mPlayList, not an mList index; mCurrentContent is
     * mList.get(mPlayList.get(position)).
     */
    protected int mCurrentPlayListPosition = 0;
    protected String mReturnUrl = null;
    protected ContentInfo mCurrentContent = null;

    protected String mLatestPathForLyrics = null;
    protected String mLatestParsedLyrics = null;

    public ContentInfoParser() {

        Log.i("OllehMediaPlayer", "[ContentInfoParser.ContentInfoParser]");
        mReturnUrl = null;
        mList.clear();
        mPlayList.clear();

    }

    @Override
    public int getIndex() {
        if (mReferenceType == REFERENCE_PLAYLIST) {
            return mCurrentPlayListPosition;
        } else {
            return mList.indexOf(mCurrentContent);
        }
    }

    @Override
    public boolean changeNextContent(boolean repeat) {
        Log.d("OllehMediaPlayer","[ContentInfoParser.changeNextContent] repeat=" + repeat);

        // Only audio with repeat wraps past the end. Example: with 3 entries at position 2, next
        // is 3, which becomes 0, or else false is returned with nothing changed. The audio test
        // reads the entry being left.
        int next = mCurrentPlayListPosition + 1;
        if (next >= mPlayList.size()) {
            if (isAudio() && repeat) {
                next = 0;
            } else {
                return false;
            }
        }

        mCurrentPlayListPosition = next;
        mCurrentContent = mList.get(mPlayList.get(mCurrentPlayListPosition));

        return true;
    }

    @Override
    public boolean changePrevContent(boolean repeat) {
        Log.d("OllehMediaPlayer","[ContentInfoParser.changePrevContent] repeat=" + repeat);

        // Mirrors changeNextContent: from position 0, audio with repeat moves to the last
        // position, and anything else returns false.
        int prev = mCurrentPlayListPosition - 1;
        if (prev < 0) {
            if (isAudio() && repeat) {
                prev = mPlayList.size() - 1;
            } else {
                return false;
            }
        }

        mCurrentPlayListPosition = prev;
        mCurrentContent = mList.get(mPlayList.get(mCurrentPlayListPosition));

        return true;
    }

    @Override
    public boolean makeContentList(Context context, boolean searchDuplication) {
        Log.i("OllehMediaPlayer","[ContentsInfoParser.parse]");

        ConfigData config = I.R.getConfig();
        if (config == null) {
            return false;
        }

        mReturnUrl = config.getParameterReturnUrl();

        if (I.R.getConfig().getParameterContentInfo() == null) {
            return false;
        }

        // 중복인 내용은 삭제하고 등록하여야 한다. 뒤로 들어온 내용이 삭제되고 앞의 내용만 등록된다.
        if(searchDuplication && mList.size() > 0) {
            for (int i = 0; i < config.getParameterContentInfo().length; i++) {
                for (int j = 0; j < mList.size(); j++) {
                    String param = config.getParameterContentInfo()[i];
                    ContentInfo oldInfo = mList.get(j);
                    if (param != null && oldInfo != null && param.equalsIgnoreCase(oldInfo.getContentInfo())) {
                        config.getParameterContentInfo()[i] = null;
                    }
                }
            }
        }

        // append list
        int arrayIndex = mList.size();
        // Indices start at the current list size, so appended entries continue the numbering.
        for (int i = 0; i < config.getParameterContentInfo().length; i++) {
            String param = config.getParameterContentInfo()[i];
            if (param != null) {
                ContentInfo info = new ContentInfo(param, arrayIndex);
                mList.add(info);
                arrayIndex++;
            }
        }

        // The play order is rebuilt as 0..n-1 on every call, which discards any shuffle.
        mPlayList.clear();
        for (int i = 0; i < mList.size(); i++) {
            Integer index = i;
            mPlayList.add(index);
        }

        // Only the first build picks the current entry. Later appends keep the current content and
        // move the position to it in the rebuilt list.
        if (mCurrentContent == null) {
            // mList must hold at least one entry here, or get(0) throws.
            mCurrentContent = mList.get(0);
            mCurrentPlayListPosition = 0;
        } else {
            mCurrentPlayListPosition = mList.indexOf(mCurrentContent);
        }

        return true;
    }

    @Override
    public void sendResult() {

        Log.i("OllehMediaPlayer","[ContentInfoParser.sendResult]");
        try {

            if(getCount() > 0) {
                Intent intent = new Intent("com.kt.olleh.intent.action.MEDIA_END_RECEIVED");
                intent.setType("vnd.kaf.application.nplayer/app");

                intent.putExtra("contents_id", "-1");
                if(getUrl() != null) {
                    intent.putExtra("file_path", getUrl());
                } else {
                    intent.putExtra("file_path", "");
                }
                intent.putExtra("contentsPlayedTime", Integer.toString(getPlayPosition()));

                // The player control interface cast to Context is tried first, with the
                // application context as the fallback; if both are null nothing is sent. Only
                // receivers holding the given permission get the broadcast.
                Context context = (Context) I.R.getPlayerControlInterface();
                if (context != null) {
                    context.sendBroadcast(intent, "com.kt.olleh.permission.BROADCAST_MEDIA_END");
                } else if (I.R.getApplicationContext() != null) {
                    I.R.getApplicationContext().sendBroadcast(intent, "com.kt.olleh.permission.BROADCAST_MEDIA_END");
                }
            }
        } catch(Exception e) {
            Log.w("OllehMediaPlayer","[ContentInfoParser.sendResult] exception=" + e.toString());
        }
    }

    @Override
    public int setIndex(int index, boolean shuffle) {

        try {
            // index is a play-order position. If it is out of range, the exception is logged
            // before any field changes, and the same index is still returned.
            if (mReferenceType == REFERENCE_PLAYLIST) {
                mCurrentContent = mList.get(mPlayList.get(index));
            } else {
                mCurrentContent = mList.get(index);
            }

            mCurrentPlayListPosition = index;

            I.R.setContinueInitialize(true);

            if(shuffle) {
                setShuffle();
            }
        } catch (Exception e) {
            Log.w("OllehMediaPlayer","[ContentInfoParser.setIndex] Exception=" + e.toString());
        }

        return index;
    }

    @Override
    public void release() {

        Log.i("OllehMediaPlayer","[ContentInfoParser.release]");
        mList.clear();
        mPlayList.clear();

    }

    @Override
    public boolean setShuffle() {

        boolean result = false;
        // Only non-empty audio play lists are shuffled. The current entry is swapped to the front
        // so that playback continues at position 0. Example: order [0,1,2,3] at position 2 gives
        // cur 2; a shuffle to [3,2,0,1] moves temp 3 into the slot 2 held, giving [2,3,0,1].
        // mCurrentContent is unchanged.
        if(mPlayList.size() > 0 && isAudio()) {
            int cur = mPlayList.get(mCurrentPlayListPosition);
            Log.d("OllehMediaPlayer","[ContentInfoParser.setSuffle] size=" + mPlayList.size() + ",cur=" + cur);

            Collections.shuffle(mPlayList, new Random());

            int temp = mPlayList.get(0);
            Log.d("OllehMediaPlayer","[ContentInfoParser.setSuffle] temp=" + temp);

            int pos = mPlayList.indexOf(cur);
            mPlayList.set(0, cur);
            mPlayList.set(pos, temp);

            mCurrentPlayListPosition = 0;
            result = true;
        }
        return result;
    }

    @Override
    public boolean resetSuffle() {
        boolean result = false;
        if (mPlayList.size() > 0) {
            // The position is converted to the current entry's mList index first. After sorting,
            // the play order is 0..n-1, so that index is also the entry's new position. Example:
            // [2,3,0,1] at position 0 becomes [0,1,2,3] at position 2.
            mCurrentPlayListPosition = mPlayList.get(mCurrentPlayListPosition);
            Collections.sort(mPlayList);
            mCurrentContent = mList.get(mCurrentPlayListPosition);
            result = true;
        }
        return result;
    }

    @Override
    public boolean isLastContent() {
        return (mCurrentPlayListPosition + 1) == mPlayList.size() ? true : false;
    }

    @Override
    public boolean isFirstContent() {
        return mCurrentPlayListPosition == 0 ? true : false;
    }

    @Override
    public boolean isAudio() {
        String type = getContentType();
        if(type != null) {
            type = type.toLowerCase();
            // The type is lowercased and also compared ignoring case, so "Audio/MPEG" and
            // "APPLICATION/OGG" both count as audio; a missing type is not audio.
            if(type.startsWith("audio") || type.compareToIgnoreCase("application/mp3") == 0
                    || type.compareToIgnoreCase("application/ogg") == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isVideo() {
        String type = getContentType();
        if(type != null) {
            type = type.toLowerCase();
            if(type.startsWith("video") || type.compareToIgnoreCase("application/video") == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLive() {

        String st = getServiceType();
        // A service type shorter than four characters counts as unknown; a first character of 'L'
        // marks live content, and isPreviewPlaying uses 'P' the same way.
        if (st == null ||st.length() < 4) {
            return false;
        }
        if (st.substring(0, 1).equalsIgnoreCase("L")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStreaming() {
        String st = getServiceType();

        ConfigData config = I.R.getConfig();
        // When the service type is missing or short, the storefront app treats content as
        // streaming and other apps do not. Otherwise the second character 'S' decides.
        if(config.getAppID() == ConfigData.APP_ID_STOREFRONT) {
            if (st == null || st.length() < 4) {
                return true;
            }
        } else {
            if (st == null || st.length() < 4) {
                return false;
            }
        }

        if(st.substring(1, 2).equalsIgnoreCase("S")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPreviewPlaying() {
        String st = getServiceType();
        if (st == null || st.length() < 4) {
            return false;
        }
        if (st.substring(0, 1).equalsIgnoreCase("P")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public String getString(String key) {
        if(mCurrentContent != null) {
            return mCurrentContent.get(key);
        }
        return null;
    }

    @Override
    public String getString(int index, String key) {
        int contentIndex = 0;
        // index is a play-order position, so after a shuffle getString(0, key) need not read mList
        // entry 0. An out-of-range index throws.
        if (mReferenceType == REFERENCE_PLAYLIST) {
            contentIndex = mPlayList.get(index).intValue();
        } else {
            contentIndex = index;
        }

        ContentInfo oldInfo = mList.get(contentIndex);
        if(oldInfo != null) {
            return oldInfo.get(key);
        }

        return null;
    }

    @Override
    public int getInt(String key) {
        String val = getString(key);
        // A missing value gives 0; a non-numeric value throws NumberFormatException, and the long
        // variants follow the same rule.
        return val != null ? Integer.parseInt(val) : 0;
    }

    @Override
    public int getInt(int index, String key) {
        String val = getString(index, key);
        return val != null ? Integer.parseInt(val) : 0;
    }

    @Override
    public long getLong(String key) {
        String val = getString(key);
        return val != null ? Long.parseLong(val) : 0;
    }

    @Override
    public long getLong(int index, String key) {
        String val = getString(index, key);
        return val != null ? Long.parseLong(val) : 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getPlayPosition() {
        int nPos = getInt(ContentInfo._PST);
        ConfigData config = I.R.getConfig();
        if(config != null) {
            if(config.getCategory() > 0) {// 카테고리가 있으면 MediaUtil에 저장된 위치를 사용한다.
                nPos = MediaUtil.getPlayPosition(getString(ContentInfo._CBID));
            }
        }
        return nPos;
    }

    @Override
    public void setPlayPosition(int milisec) {

        // The position is written both to the current entry and, with a positive category, to
        // MediaUtil, keeping both sources that getPlayPosition reads in step.
        if (mCurrentContent != null)
            mCurrentContent.set(ContentInfo._PST, Integer.toString(milisec));

        ConfigData config = I.R.getConfig();
        if (config != null) {
            if (config.getCategory() > 0) {
                MediaUtil.setPlayPosition(getString(ContentInfo._CBID), milisec);
            }
        }
    }

    @Override
    public String getContentType() {
        return getString(ContentInfo._CTP);
    }

    @Override
    public long getFileSize() {
        return getLong(ContentInfo._FSZ);
    }

    @Override
    public int getPlayTime() {
        return getInt(ContentInfo._PLT);
    }

    @Override
    public int getPlayEndTime() {
        return getInt(ContentInfo._PET);
    }

    @Override
    public String getSubject() {
        return getString(ContentInfo._SBJ);
    }

    @Override
    public String getSubject(int index) {
        return getString(index, ContentInfo._SBJ);
    }

    @Override
    public String getUrl() {
        return getString(ContentInfo._URL);
    }

    @Override
    public int getCboxId() {
        return getInt(ContentInfo._CBID);
    }

    @Override
    public int getCboxId(int index) {
        return getInt(index, ContentInfo._CBID);
    }

    @Override
    public String getThumbNailPath() {
        return getString(ContentInfo._TNP);
    }

    @Override
    public String getThumbNailPath(int index) {
        return getString(index, ContentInfo._TNP);
    }

    @Override
    public Uri getThumbNailUri() {
        Uri uri = null;
        String filePath = getThumbNailPath();
        if (filePath != null) {
            uri = Uri.parse(filePath);
        }
        return uri;
    }

    @Override
    public Uri getThumbNailUri(int index) {
        Uri uri = null;
        String filePath = getThumbNailPath(index);
        if (filePath != null) {
            uri = Uri.parse(filePath);
        }
        return uri;
    }

    @Override
    public String getAlbumName() {
        return getString(ContentInfo._ABT);
    }

    @Override
    public int getAlbumID() {
        return getInt(ContentInfo._ABI);
    }

    @Override
    public int getAlbumID(int index) {
        return getInt(index, ContentInfo._ABI);
    }

    @Override
    public String getArtistName() {
        return getString(ContentInfo._ART);
    }

    @Override
    public String getArtistName(int index) {
        return getString(index, ContentInfo._ART);
    }

    @Override
    public int getArtistID() {
        return getInt(ContentInfo._ATI);
    }

    @Override
    public String getTitleKey() {
        return getString(ContentInfo._TTK);
    }

    private String getServiceType() {
        return getString(ContentInfo._PCT);
    }

    @Override
    public boolean removeCurrentContentAndSetNext() {

        ContentInfo info = mCurrentContent;

        // remove(int) takes the play-order slot and returns the mList index it held. Removing that
        // entry shifts later mList entries down by one, so larger play-order values are
        // decremented. Example: mList [A,B,C] with order [1,2,0] at position 0 removes B, leaving
        // [A,C] and [1,0], so C becomes current.
        int listIndex = mPlayList.remove(mCurrentPlayListPosition);
        mList.remove(listIndex);
        for (int i = 0; i < mPlayList.size(); i++) {
            if (mPlayList.get(i) > listIndex) {
                mPlayList.set(i, mPlayList.get(i) - 1);
            }
        }

        if (mCurrentPlayListPosition >= mPlayList.size()) {
            mCurrentPlayListPosition = 0;
        }
        if (mPlayList.size() > 0) {
            mCurrentContent = mList.get(mPlayList.get(mCurrentPlayListPosition));
        }

        // Returns true once the list is empty, and then mCurrentContent still refers to the
        // removed entry.
        return mPlayList.size() > 0 ? false : true;
    }

    @Override
    public String getLyrics() {
        String lyrics = null;

        String filepath = getUrl();
        // Parsing runs only when the URL differs, ignoring case, from the cached one. The cache is
        // updated even when parsing fails, so that URL then yields null without a retry. A null
        // URL never matches and is parsed on every call.
        if (mLatestPathForLyrics == null || !mLatestPathForLyrics.equalsIgnoreCase(filepath)) {
            try {
                LyricsParser lp = new LyricsParser();
                lyrics = lp.parse(filepath);
            } catch (Exception e) {
                Log.w("OllehMediaPlayer","[ContentInfoParser.getLyrics] Exception=" + e.toString());
            }
            mLatestPathForLyrics = filepath;
            mLatestParsedLyrics = lyrics;
        }

        return mLatestParsedLyrics;
    }



	/**
	 * This parser reports no category, playlist id "-1" and no playlist membership, and rebuild
	 * does nothing.
	 */
	@Override
    public int getCategory() {
		return 0;
	}

	@Override
    public void rebuild(Context context) {
		
	}

	@Override
    public String getPlaylistID() {
		return "-1";
	}

	@Override
    public void setContentInPlaylist(boolean bIn) {
		
	}

	@Override
    public boolean getContentInPlaylist() {
		return false;
	}
	
}
