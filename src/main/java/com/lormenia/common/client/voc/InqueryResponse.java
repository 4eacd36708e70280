/*
 * Reply to an inquiry request: on top of the base return code, it reads the IDEA_SEQ sequence
 * number and the ERR_MSG text from the same reply map.
 */
package com.lormenia.common.client.voc;

import com.lormenia.common.Debug;

import java.util.HashMap;

public class InqueryResponse extends BaseResponse {
    static final String TAG_SEQ = "IDEA_SEQ"; // sequence number
    static final String TAG_ERR_MSG = "ERR_MSG"; // 에러메시지
    
    public String mSeq;
    public String mErrMsg;

    @Override
    public void init(HashMap<String, String> itemMap) {
        Debug.e(false, "BaseResponse", "init ------");
        super.init(itemMap);
        
        mErrMsg = itemMap.get(TAG_ERR_MSG);
        mSeq = itemMap.get(TAG_SEQ);
        
        Debug.e(false, "VocResponse", "mErrMsg = " + mErrMsg);
        Debug.e(false, "VocResponse", "mSeq = " + mSeq);
    }
}
