/*
 * Holds one caption language class from a SAMI file: the name, lang and SAMI type read from its
 * style rule, plus the cues meant for it. SmiParser creates one per class selector and feeds it
 * style properties through putBeforeHashMap and sync text through put. The cue map is created on
 * the first successful put, so a class that no sync refers to keeps a null map, and getLagugeList
 * skips it.
 */
package com.lormenia.player.smi;

import java.util.HashMap;

public class LangugeTag extends Tag {

	private String className = null;
	private String name = null;
	private String lang = "ko-KR";
	private String samiType = null;
	private HashMap<Integer, StartTextAndStyleID> mainMap = null;
	
	public HashMap<String, String> mbeforeHashMap = null;
	
	public LangugeTag(String name)
	{
		super();
		this.name = name;
	}
	/**
	 * Start is cut down to a multiple of 100, so 1234 and 1299 both go to key 1200. A later cue in
	 * the same slot is appended after the earlier text and takes the earlier style ID when it has
	 * none.
	 */
	public void put(String strStart, String text, String styleID)
	{
		try {
			// A start that is not a plain integer drops the cue, because the NumberFormatException
			// is ignored.
			int start = Integer.parseInt(strStart);
			start = ((start / 100) * 100);
			if(mainMap == null)
			{
				mainMap = new HashMap<Integer,LangugeTag.StartTextAndStyleID>();
			}
			if(mainMap.get(start) != null)
			{
				String beforetext =  mainMap.get(start).getStartText();
				text = beforetext+text;
				String beforeStyle = mainMap.get(start).getStyleID();
				if(styleID == null)
				{
					styleID = beforeStyle;
				}
				mainMap.remove(start);
			}
			
			mainMap.put(start, new StartTextAndStyleID(text, styleID));
			
		} catch (NumberFormatException e) {
		}
	}
	public HashMap<Integer, StartTextAndStyleID> getHashMap()
	{
		return mainMap;
	}
	
	public class StartTextAndStyleID
	{
		private String mStartText = null;;
		private String mStyleID = null;
	
		public StartTextAndStyleID(String text, String styleID)
		{
			super();
			mStartText = text;
			mStyleID = styleID;
		}
		public String getStartText() {
			return mStartText;
		}

		public void setStartText(String mStartText) {
			this.mStartText = mStartText;
		}

		public String getStyleID() {
			return mStyleID;
		}

		public void setmtyleID(String styleID) {
			this.mStyleID = styleID;
		}
		
	}
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getSamiType() {
		return samiType;
	}
	public void setSamiType(String samiType) {
		this.samiType = samiType;
	}
	
	@Override
	public void putBeforeHashMap(String beforeStr, String afterStr) {
		// Keys are upper-cased and tested by substring in the order NAME, LANG, SAMITYPE. Any
		// other key is kept only if mbeforeHashMap is non-null.
		String tmp = beforeStr.toUpperCase();
		if(tmp.contains("NAME"))
		{
			setName(afterStr);
		}
		else if(tmp.contains("LANG"))
		{
			setLang(afterStr);
		}
		else if(tmp.contains("SAMITYPE"))
		{
			setSamiType(afterStr);
		}
		else
		{
			if(mbeforeHashMap != null)
				mbeforeHashMap.put(beforeStr, afterStr);
		}		
	}
	
}
