/*
 * One notice entry, filled by XmlParser from the child elements of one SEQ element. Each field
 * stays null when its tag is absent from that element.
 */
package com.lormenia.common.client.voc;

import com.lormenia.common.Debug;

import java.util.HashMap;

public class NotiResponse extends BaseResponse {
    public static final String TAG_SEQ = "SEQ";
    
    private static final String TAG_TITLE = "TITLE";
    
    private static final String TAG_CONTENTS = "CONTENTS";
    
    private static final String TAG_REG_DT = "REG_DT";
    
    private static final String TAG_REG_NAME = "REG_NAME";
    
    private static final String TAG_SORT_NUM = "SORT_NUM";
    
    public String mTitle;
    public String mContents;
    public String mRegDate;
    public String mRegName;
    public String mSortNum;
    
    /**
     * Reads only the five notice keys, so mReturnCode is not filled in for notice entries.
     * RequestHandler reports CODE_OK for the whole notice list instead.
     */
    @Override
    public void init(HashMap<String, String> itemMap) {
        Debug.e(false, "NotiResponse", "init ------");

        mTitle = itemMap.get(TAG_TITLE);
        mContents = itemMap.get(TAG_CONTENTS);
        mRegDate = itemMap.get(TAG_REG_DT);
        mRegName = itemMap.get(TAG_REG_NAME);
        // The key is the child element's local name, stored by parseNoti exactly as it appears in
        // the XML.
        mSortNum  =itemMap.get(TAG_SORT_NUM);
        
        Debug.e(false, "NotiResponse", "mTitle = " + mTitle);
        Debug.e(false, "NotiResponse", "mContents = " + mContents);
        Debug.e(false, "NotiResponse", "mRegDate = " + mRegDate);
        Debug.e(false, "NotiResponse", "mRegName = " + mRegName);
        Debug.e(false, "NotiResponse", "mSortNum = " + mSortNum);
        
    }

}
