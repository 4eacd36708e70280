/*
 * Holds the return code shared by every feedback-server reply and reads it from a parsed reply
 * map. The constants are the codes the listener can receive, with the server's "000" mapped to
 * CODE_OK.
 */
package com.lormenia.common.client.voc;

import com.lormenia.common.Debug;

import java.util.HashMap;

public class BaseResponse {
    public static final String CODE_OK = "100"; // 등록완료
    public static final String CODE_BAD_PARAMETER = "200"; // 필수 항목 오류(Null)
    public static final String CODE_OVER_MAX_CHARACTER = "201"; // 고객 Contents 글자 수 초과
    public static final String CODE_INVALID_APP_ID = "202"; // APP ID 오류
    public static final String CODE_SERVER_ERROR = "203"; // 시스템 오류
    public static final String CODE_ETC_ERROR = "299"; // 기타 오류
    
    private static final String TAG_RTN_CODE = "RTN_CODE";
    
    public String mReturnCode;
    
    /**
     * Leaves mReturnCode null when the map has no RTN_CODE entry. Subclasses call this first, then
     * read their own keys from the same map.
     */
    public void init(HashMap<String, String> itemMap) {
        Debug.e(false, "BaseResponse", "init ------");
        mReturnCode = itemMap.get(TAG_RTN_CODE);
        Debug.e(false, "BaseResponse", "mReturnCode = " + mReturnCode);
    }

}
