/*
 * Parses one semicolon-separated key=value string into a map of lowercased keys to raw values, and
 * keeps the source string and an index given by the caller. The public static fields are the key
 * names used to read and write that map. get reads a value and set overwrites one, lowercasing its
 * key.
 */
package com.lormenia.player.util;

import java.util.HashMap;
import java.util.StringTokenizer;

public class ContentInfo{

    /**
     * Keys are stored lowercase by the constructor and by set, but get compares exactly, so a key
     * passed to get must already be lowercase to match, as every constant here is.
     */
    public static String _URL = "url";						// contents file url 
    public static String _CID = "cid";
    public static String _SBJ = "sbj";						// contents title 
    public static String _CBID = "_id";						// contents id
    public static String _SID = "sid";
    public static String _EXT = "ext";						// file extention
    public static String _PTL = "plt";						// play time
    public static String _PST = "pst";						// play start position
    public static String _PET = "pet";						// play end position	
    public static String _FSZ = "fsz";						// file size
    public static String _NES = "nes";						
    public static String _PPC = "ppc";						
    public static String _CPR = "cpr";						
    public static String _CFE = "cfe";						
    public static String _PLC = "plc";
    public static String _EXD = "exd";						
    public static String _CTP = "ctp";						// file content-type
    public static String _NCN = "ncn";						
    public static String _PCT = "pct";						// play content type
    public static String _TNP = "tnp";						// thumbnail image path
    public static String _ABT = "abt";						// album name
    public static String _ABI = "abi";						// album id
    public static String _ART = "art";						// artist name
    public static String _ATI = "ati";						// artist id	
    public static String _TTK = "ttk";						// title key
	public static String _PLT = "plt";						
	public static String _MUT = "mut"; 						
	public static String _RTU = "rtu";					
	public static String _CTP2 = "ctp2";					
	public static String _CDR = "cdu";						
	public static String _CNT = "ds_cnt";					// play number counts
	public static String _PLI = "pli";						
	
    private String contentInfo = null;
    private int mIndex = 0;
    
    private HashMap<String, String> mContent = new HashMap<String, String>();
    
    /**
     * A null param leaves an empty map, a null raw string and index 0, and it also skips the
     * play-count reset at the end. Otherwise any parsed ds_cnt value is replaced by "0".
     */
    public ContentInfo(String param, int index) {
    	if (param == null) {
    		return;
    	}
    	contentInfo = param;
    	mIndex = index; // unique index
    	
    	String prevKey = null;
    	String prevData = null;
    	
    	StringTokenizer contentInfoSet = new StringTokenizer(param, ";");
    	while(contentInfoSet.hasMoreTokens()) {
    		String itemStr = contentInfoSet.nextToken();
    		if (itemStr == null || itemStr.length() == 0)
    			continue;

    		int pos = itemStr.indexOf("=");
            if(pos > 0) {
                String key = itemStr.substring(0, pos);
                String val = itemStr.substring(pos + 1, itemStr.length());
                mContent.put(key.toLowerCase() , val);
                prevData = val;
                prevKey = key.toLowerCase();
            } else if (prevKey != null && prevData != null) {
            	mContent.remove(prevKey);
            	prevData = prevData + ";" + itemStr;
            	mContent.put(prevKey, prevData);
            }
    	}
    	
    	set(_CNT, "0");
    }
    
    /**
     * Exact-case lookup that returns null for an absent key.
     */
    public String get(String key) {
    	return mContent.get(key);
    }
    
    public void set(String key, String value) {
    	mContent.put(key.toLowerCase(), value);
    }
    
    public String getContentInfo() {
    	return contentInfo;
    }
    
    public int getIndex() {
    	return mIndex;
    }

}
