/*
 * Builds parameter maps for notice, feedback and inquiry requests to one feedback server and turns
 * each reply into response objects. Each request configures a fresh SmartCommunicationLibrary,
 * ties it to a new RequestHandler on the Looper of the handler created with the client, and runs
 * the blocking request on its own thread. The library posts the reply as a Message to that
 * handler. The handler's handleMessage then picks a parser by api mode and calls onResult on the
 * Looper thread. The listener must be set before any reply arrives.
 */
package com.lormenia.common.client.voc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.client.dosirak.DosirakUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import olleh.com.smartcommunicationlibrary.SmartCommunicationLibrary;

/**
 * Sends notice, voc and inquiry requests, each through its own SmartCommunicationLibrary, and reports
 * every reply to the listener from RequestHandler.
 */
public class VocClient {
    
    public static final String OMP_APP_ID = "APP_ID_PLACEHOLDER";
    
    /**
     * File names of the three endpoints. Each also serves as the api mode that RequestHandler
     * compares to choose how to read the reply.
     */
    public static final String API_VOC = "VOC_IF102.asp";
    public static final String API_NOTICE = "Notice_IF101.asp";
    public static final String API_INQUERY = "VOC_IF104.asp";

    private static final String VOC_SERVER = "feedback.example:442";
    
    private static final String INTERFACE_API = "Interface";
    
    /**
     * Sent as OS_GUBUN in every request.
     */
    private static final String OS = "A";

    /**
     * Passed to each library as its timeoutInterval.
     */
    private static final int TIME_OUT = 10000;
    
    private VocResponseListener mVocResponseListener;
    /**
     * Names the API of the latest request. Each reply is handled with the API its own request was
     * sent to.
     */
    private String mApiMode;

    /**
     * Replaced by a new instance on each request, so settings never carry over between requests.
     * Each handler keeps its own reference and reads resultCode from it.
     */
    private SmartCommunicationLibrary mSmartCommunicationLibrary = new SmartCommunicationLibrary();
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs VocClient, and Android throws if that thread has none. Only its Looper is used,
     * by the per-request handlers.
     */
    private RequestHandler mRequestHandler = new RequestHandler();
    
    public void setVocResponseListener(VocResponseListener listener) {
        mVocResponseListener = listener;
    }

    /**
     * Asks for the notice list. responseType 0 pairs with handleMessage reading msg.obj as a
     * StringBuffer of XML.
     */
    public void requestNotice(final Context context) {
        mApiMode = API_NOTICE;
        mSmartCommunicationLibrary = new SmartCommunicationLibrary();
        
        final HashMap<String, String> itemMap = new HashMap<String, String>();
        itemMap.put("APPID", OMP_APP_ID);
        // DEVICE_ID is added only when DosirakUtil returns a value; otherwise the request goes out
        // without that key.
        String deviceID = DosirakUtil.getMkeySource(context);
        Debug.e(false, "requestNotice", "deviceID = " + deviceID);
        if (deviceID != null)
            itemMap.put("DEVICE_ID", deviceID);
        itemMap.put("OS_GUBUN", OS);
        itemMap.put("NOTICE_YN", "Y");
        
        mSmartCommunicationLibrary.serverName = VOC_SERVER;
        mSmartCommunicationLibrary.interfaceName = INTERFACE_API;
        mSmartCommunicationLibrary.responseType = 0;
        // A new handler per request fixes this request's api mode and library. A later request
        // that reassigns the fields therefore cannot change how this reply is read.
        final RequestHandler handler = new RequestHandler(mRequestHandler.getLooper(), mApiMode, mSmartCommunicationLibrary);
        mSmartCommunicationLibrary.targetHandler = handler;
        mSmartCommunicationLibrary.timeoutInterval = TIME_OUT;

        // The request runs off the calling thread. It reads through handler rather than the
        // fields, which a newer request may already have replaced.
        Thread thread = new Thread() {
            @Override
            public void run() {
                handler.mSmartCommunicationLibrary.request(handler.mApiMode, itemMap);
            }
        };
        thread.start();
    }
    
    /**
     * Sends feedback text with optional contact details, and null arguments are left out of the
     * map. returnCode is the flag string built by getReplyCode.
     */
    public void requestVoc(final Context context, String desc, String userName, String eMail, String twitter, String returnCode) {
        mApiMode = API_VOC;
        mSmartCommunicationLibrary = new SmartCommunicationLibrary();
        
        final HashMap<String, String> itemMap = new HashMap<String, String>();
        itemMap.put("APPID", OMP_APP_ID);
        String deviceID = DosirakUtil.getMkeySource(context);
        if (deviceID != null)
            itemMap.put("DEVICE_ID", deviceID);
        itemMap.put("OS_GUBUN", OS);
        itemMap.put("VOC_TITLE", context.getString(R.string.app_name));
        if (desc != null)
            itemMap.put("VOC_DESC", desc);

        Date today = new Date();
        // Registration time as twelve digits, year through minute, in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String date = dateFormat.format(today);
        Debug.e(false, "date", "date = " + date);
        
        if (date != null)
            itemMap.put("VOC_REGDT", date); 
        if (userName != null) {
            itemMap.put("USER_NAME", userName);
        }
        
        String phoneNum = DosirakUtil.getPhoneNum(context);
        if (phoneNum != null) {
            itemMap.put("URSER_PHONE", phoneNum);
        }
        
        if (eMail != null) {
            itemMap.put("USER_EMAIL", eMail);
        }
        
        if (twitter != null) {
            itemMap.put("USER_TWITTOR", twitter);
        }
        
        if (returnCode != null) {
            itemMap.put("VOC_RETURN_CODE", returnCode);
        }
        
        mSmartCommunicationLibrary.serverName = VOC_SERVER;
        mSmartCommunicationLibrary.interfaceName = INTERFACE_API;
        // responseType 1 pairs with handleMessage reading msg.obj as a HashMap of reply fields.
        mSmartCommunicationLibrary.responseType = 1;
        final RequestHandler handler = new RequestHandler(mRequestHandler.getLooper(), mApiMode, mSmartCommunicationLibrary);
        mSmartCommunicationLibrary.targetHandler = handler;
        mSmartCommunicationLibrary.timeoutInterval = TIME_OUT;
        
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                handler.mSmartCommunicationLibrary.request(handler.mApiMode, itemMap);
            }
        };
        thread.start();
    }
    
    /**
     * Works like requestVoc but targets the inquiry endpoint and uses IDEA_ keys where requestVoc
     * uses VOC_ ones. The reply becomes an InqueryResponse.
     */
    public void requestInquiry(final Context context, String desc, String userName, String eMail, String twitter, String returnCode) {
        mApiMode = API_INQUERY;
        mSmartCommunicationLibrary = new SmartCommunicationLibrary();
        
        final HashMap<String, String> itemMap = new HashMap<String, String>();
        itemMap.put("APPID", OMP_APP_ID);
        String deviceID = DosirakUtil.getMkeySource(context);
        if (deviceID != null)
            itemMap.put("DEVICE_ID", deviceID);
        itemMap.put("OS_GUBUN", OS);
        itemMap.put("IDEA_TITLE", context.getString(R.string.app_name));
        if (desc != null)
            itemMap.put("IDEA_DESC", desc);

        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String date = dateFormat.format(today);
        Debug.e(false, "date", "date = " + date);
        
        if (date != null)
            itemMap.put("IDEA_REGDT", date); 
        if (userName != null) {
            itemMap.put("USER_NAME", userName);
        }
        
        String phoneNum = DosirakUtil.getPhoneNum(context);
        if (phoneNum != null) {
            itemMap.put("URSER_PHONE", phoneNum);
        }
        
        if (eMail != null) {
            itemMap.put("USER_EMAIL", eMail);
        }
        
        if (twitter != null) {
            itemMap.put("USER_TWITTOR", twitter);
        }
        
        if (returnCode != null) {
            itemMap.put("IDEA_RETURN_CODE", returnCode);
        }
        
        mSmartCommunicationLibrary.serverName = VOC_SERVER;
        mSmartCommunicationLibrary.interfaceName = INTERFACE_API;
        mSmartCommunicationLibrary.responseType = 1;
        final RequestHandler handler = new RequestHandler(mRequestHandler.getLooper(), mApiMode, mSmartCommunicationLibrary);
        mSmartCommunicationLibrary.targetHandler = handler;
        mSmartCommunicationLibrary.timeoutInterval = TIME_OUT;
        
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                handler.mSmartCommunicationLibrary.request(handler.mApiMode, itemMap);
            }
        };
        thread.start();
       
    }
    
    /**
     * Builds a four-character flag string in the order phone, message, e-mail, twitter. For
     * example, tel=true, msg=false, email=true, twitter=false gives "1010".
     */
    public static String getReplyCode(boolean tel, boolean msg, boolean email, boolean twitter) {
        String _tel = "0";
        String _msg = "0";
        String _email = "0";
        String _twitter = "0";
        
        if (tel)
            _tel = "1";
        if (msg)
            _msg = "1";
        if (email)
            _email = "1";
        if (twitter)
            _twitter = "1";
        
        String result = _tel + _msg + _email + _twitter;
        Debug.e(false, "getReplyCode", "result = " + result);
        
        return result;
    }
    
    /**
     * Receives one library's reply on the client's Looper and hands the parsed result to the
     * listener.
     */
    class RequestHandler extends Handler {

        private String mApiMode;
        private SmartCommunicationLibrary mSmartCommunicationLibrary;

        /**
         * Used only for mRequestHandler. Its api mode and library stay null, and it serves just as
         * the source of the Looper.
         */
        RequestHandler() {
        }

        RequestHandler(Looper looper, String apiMode, SmartCommunicationLibrary library) {
            super(looper);
            mApiMode = apiMode;
            mSmartCommunicationLibrary = library;
        }
        
        /**
         * Success needs both msg.what 0 and a library resultCode of 200. Anything else is reported
         * as onResult(msg.what, null, null), with msg.obj read as a String for logging only.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d("RESULT","msg.what :"+msg.what);
            
            if(msg.what == 0 && mSmartCommunicationLibrary.resultCode == 200 ) {
                // The notice path reports CODE_OK together with the parsed entry list, which is
                // empty when no complete SEQ element was read.
                if(mApiMode.equals(API_NOTICE)) {
                    StringBuffer jsonBuf = (StringBuffer)msg.obj;
                    System.out.print("result :"+jsonBuf.toString());
                    
                    XmlParser parser = new XmlParser();
                    parser.parseNoti((StringBuffer)msg.obj);
                    mVocResponseListener.onResult(msg.what, BaseResponse.CODE_OK, parser.getNotiResponse());

                } else if (mApiMode.equals(API_VOC)) {
                    
                    HashMap<String, String> resultMap = (HashMap<String, String>)msg.obj;
                    VocResponse response = new VocResponse();
                    // Fills mReturnCode, mSeq and mErrMsg from the reply map.
                    response.init(resultMap);
                    
                    // 서버의 "000"은 등록 완료(CODE_OK)로 전달한다.
                    if (response.mReturnCode.equals("000"))
                        response.mReturnCode = BaseResponse.CODE_OK; 
                    
                    // Codes other than "000" are passed on as the server sent them, for example
                    // "201" for over-long contents.
                    mVocResponseListener.onResult(msg.what, response.mReturnCode, response);
                    
                } else if (mApiMode.equals(API_INQUERY)) {
                    HashMap<String, String> resultMap = (HashMap<String, String>)msg.obj;
                    InqueryResponse response = new InqueryResponse();
                    response.init(resultMap);
                    
                    if (response.mReturnCode.equals("000"))
                        response.mReturnCode = BaseResponse.CODE_OK; 
                    
                    mVocResponseListener.onResult(msg.what, response.mReturnCode, response);
                    
                }
        } else {
                String result = (String)msg.obj;
                Log.d("RESULT","result :"+result);
                mVocResponseListener.onResult(msg.what, null, null);
            }
        }
    }

}
