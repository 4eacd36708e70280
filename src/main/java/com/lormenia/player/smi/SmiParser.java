/*
 * Loads a SAMI subtitle file and parses it into per-class cue maps and named text styles. Calls go
 * in this order: the constructor, then loadDataFile, which fills sBuf and creates langMap, then
 * parsing, then the lookups. parsing walks sBuf tag by tag, handing <STYLE ...> blocks to
 * StyleParsing and <SYNC ...> blocks to syncParsing; each returns where the walk resumes, or -1 to
 * abort. Style rules become StyleTags in styleMap or LangugeTags in langMap, and each sync's text
 * goes to the LangugeTag named by its paragraph class.
 */
package com.lormenia.player.smi;

import android.graphics.Typeface;
import android.widget.TextView;

import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class SmiParser {
	/**
	 * Passed as mode to getStraingMapforLang, "KR" matches the lang ko-KR, because that lang is
	 * upper-cased and tested by substring.
	 */
	public final static String LANGUGE_KOREA = "KR";
	public final static String LANGUGE_ENGLISH = "US";
	public final static String STYLE_DEFAULT = "P";
	public final static int SEEK_THREAD_TIMER = 100;
	private HashMap<Integer, LangugeTag.StartTextAndStyleID> mSmiMap = null;
	
	private HashMap<String, Object> langMap = null;
	private HashMap<String, Object> styleMap = null;
	private StringBuffer sBuf = null;
	/**
	 * Stays set until the first tag closed by '>', and that tag must be exactly <SAMI>, in any
	 * case.
	 */
	private boolean firstCheck = true;
	private String filepath = null;
	/**
	 * Drops the text after the last dot so loadDataFile can add .smi or .sami; "/movies/a.mp4"
	 * becomes "/movies/a".
	 */
	public SmiParser(String filepath)
	{
		Log.d("OllehMediaPlayer", "[SmiParser.SmiParser]");
		this.langMap = null;
		this.styleMap = null;
		this.sBuf = null;
		this.firstCheck = true;
		this.filepath = filepath;
		if(this.filepath != null)
			{
				int index = this.filepath.lastIndexOf(".");
				if(index != -1)
				{
					this.filepath = this.filepath.substring(0, index);
				}
			}
	}
	/**
	 * After this, loadDataFile returns false, since the path is gone.
	 */
	public void releaseSMIParser()
	{
		if(this.langMap != null)
			this.langMap.clear();
		if(this.styleMap != null)
			this.styleMap.clear();
		this.sBuf = null;
		this.filepath = null;
		I.R.setSmiParser(null);
		setSmiMap(null);
	}
	/**
	 * Returns false when nothing is loaded, when the first tag is not <SAMI>, or when a style or
	 * sync block lacks its terminator. Tag text goes to a block parser only when it reaches a
	 * space, so <SYNC Start=...> is parsed, while a tag closed by '>' first, such as a bare
	 * <STYLE>, is stepped over.
	 */
	public Boolean parsing()
	{
		Log.d("OllehMediaPlayer", "[SmiParser.parsing]");
		// cursor into sBuf; -1 marks a failed parse
		int i = 0;
		if(sBuf != null)
		{
			// capacity() equals the text length only because loadDataFile trims the buffer.
			while(i != -1 && i < sBuf.capacity())
			{
				char c = sBuf.charAt(i);
				if(c == '<')
				{
					String temp = String.valueOf(c);
					i++;
					while(i < sBuf.capacity())
					{
						c = sBuf.charAt(i);
						temp += String.valueOf(c);
						
						if(c == '>')
						{
							if(firstCheck && !temp.equalsIgnoreCase("<SAMI>"))
							{
								i = -1;
								break;
							}
							firstCheck = false;
							i++;
							break;
						}
						else if(c == ' ')
						{
							// Both block parsers start at this space and return the '<' of the
							// next closing or sync tag, where the walk resumes.
							if(temp.toUpperCase().contains("STYLE"))
							{
								i = StyleParsing(i);
								break;
							}
							else if(temp.toUpperCase().contains("SYNC"))
							{
								i = syncParsing(i);
								break;
							}
						}
						i++;
					}
				}
				else
				{
					i++;
				}
			}
			if(i == - 1)
			{
				Log.w("OllehMediaPlayer", "[SmiParser.parsing] parsing is failed");
				return false;
			}
			else
			{
				Log.d("OllehMediaPlayer", "[SmiParser.parsing] final parsing");
			}
		}
		else
		{
			Log.w("OllehMediaPlayer", "[SmiParser.parsing] StringBuffer is null");
			return false;
		}
		return true;
	}
	/**
	 * Reads CSS rules up to the closing style tag, which is found only as </STYLE>, </Style> or
	 * </style>. Text gathers until '{'. For ".KRCC {" a LangugeTag KRCC goes into langMap, and for
	 * "#big {" a StyleTag big goes into styleMap; each name is the trimmed text between the first
	 * '.' or '#' and the '{'.
	 */
	public int StyleParsing(int offset)
	{
		String beforelText = "";
		String afterText = "";
		Tag tagObjec = null;
		int end = 0;
		end = sBuf.indexOf("</STYLE>", offset);
		if(end == -1)
		{
			end = sBuf.indexOf("</Style>", offset);
		}
		if(end == -1)
		{
			end = sBuf.indexOf("</style>", offset);
		}
		if(sBuf != null && end != -1)
		{
			// Replaced on each call, so only the last style block's StyleTags survive.
			styleMap = new HashMap<String, Object>();
			for(int i = offset; i <= end; i++)
			{
				char c = sBuf.charAt(i);
				beforelText += String.valueOf(c);
				if(c == '{')
				{
					// A selector containing P in either case, and neither "." nor "#", counts as
					// the default style.
					if(!beforelText.contains(".") && !beforelText.contains("#") && beforelText.toUpperCase().contains(STYLE_DEFAULT))
					{
						tagObjec = new StyleTag(STYLE_DEFAULT);
						styleMap.put(STYLE_DEFAULT, tagObjec);
						
					}
					else if (beforelText.toUpperCase().contains("."))
					{
						int s = beforelText.indexOf(".");
						int e = beforelText.indexOf("{");
						if(s != -1 && e != -1)
						{
							afterText = beforelText.substring(s+1, e);
							afterText = afterText.trim();
							tagObjec = new LangugeTag(afterText);
							
							langMap.put(afterText, (LangugeTag)tagObjec);
						}
						
					}
					else if (beforelText.toUpperCase().contains("#"))
					{
						int s = beforelText.indexOf("#");
						int e = beforelText.indexOf("{");
						if(s != -1 && e != -1)
						{
							afterText = beforelText.substring(s+1, e);
							afterText = afterText.trim();
							tagObjec = new StyleTag(afterText);
							styleMap.put(afterText, tagObjec);
							
						}
					}
					beforelText = "";
					afterText = "";
				}
				else if (c == ':')
				{
					// The trimmed text before ':' names the property and the text up to the next
					// ';' is its untrimmed value, so "margin-left:8pt;" passes margin-left and 8pt
					// to the current rule. Jumping to the ';' skips the value, and a declaration
					// that comes before any selector is dropped.
					int s = i;
					int e = sBuf.indexOf(";", s);
					if(s != -1 && e != -1 && tagObjec != null)
					{
						afterText = beforelText.substring(0, beforelText.length()-1).trim();
						String contents = sBuf.substring(s+1, e);
						tagObjec.putBeforeHashMap(afterText, contents);
						i=e;
					}
					beforelText = "";
					afterText = "";
				}
			}
		}
		else
		{
			Log.w("OllehMediaPlayer", "[SmiParser.StyleParsing] String Buffer is empty Or Tag error");
			return -1;
		}
		return end;
	}
	/**
	 * Reads one sync block, from the space after <SYNC to the next <SYNC, or to </BODY> for the
	 * last one. At each '=' the text up to the next '>' is a value, classed by what came before
	 * it: START first, else CLASS, else ID. For "<SYNC Start=1234><P Class=KRCC>Hi<br><br>Yo" it
	 * calls put on KRCC with "1234", then "Hi<br>Yo" plus everything up to the next <SYNC, then
	 * null.
	 */
	public int syncParsing(int offset)
	{
		String beforelText = "";
		String start = null;
		String className = null;
		String styldId = null;
		int end = 0;
		end = indexOfIgnoreCase("<SYNC", offset);
		if(end == -1)
		{
			end = indexOfIgnoreCase("</BODY>", offset);
		}
		if(sBuf != null && end != -1)
		{
			for(int i = offset; i <= end; i++)
			{
				char c = sBuf.charAt(i);
				beforelText += String.valueOf(c);
				if(c == '=')
				{
					int s = i;
					int e = sBuf.indexOf(">", s);
					String st = null;
					if(e != -1)
					{
						st = sBuf.substring(i+1, e);
					}
					i = e;
					if(st != null)
					{
						if(beforelText.toUpperCase().contains("START"))
						{
							start = st;
						}
						else if (beforelText.toUpperCase().contains("CLASS"))
						{
							// "KRCC ID=big" splits into class KRCC and style ID big; the ID is
							// everything after the first '='.
							int StyleTagNumIndex = st.indexOf(" ");
							if(StyleTagNumIndex != -1)
							{
								className = st.substring(0, StyleTagNumIndex);
								if(st.toUpperCase().contains("ID"))
								{
									styldId = st.substring(st.indexOf("=")+1);
								}
							}
							else
							{
								className = st;
							}
						}
						else if (beforelText.toUpperCase().contains("ID"))
						{
							styldId = st;
						}

						// Once start and class are known, the rest of the block is the cue text
						// and the loop ends. A class not in langMap drops the cue.
						if(start != null && className != null)
						{
							String text = sBuf.substring(e+1, end);
							if(text != null)
							{
								text = text.replaceAll("<br><br>", "<br>");
								if(langMap.get(className) != null)
								{
									if(langMap.get(className) instanceof LangugeTag)
									{
										LangugeTag l = (LangugeTag)langMap.get(className);
										l.put(start, text, styldId);
									}
								}
								break;
							}
						}
						beforelText = "";
					}
				}
			}
		}
		else
		{
			Log.w("OllehMediaPlayer", "[SmiParser.syncParsing] String Buffer is empty Or Tag error");
			return -1;
		}
		return end;
	}
	/**
	 * Only sBuf characters are upper-cased, so upperStr must already be upper case, as both
	 * callers' literals are. Returns the first match at or after from, or -1.
	 */
	private int indexOfIgnoreCase(String upperStr, int from)
	{
		for(int j = from; j + upperStr.length() <= sBuf.length(); j++)
		{
			int k = 0;
			while(k < upperStr.length() && Character.toUpperCase(sBuf.charAt(j + k)) == upperStr.charAt(k))
				k++;
			if(k == upperStr.length())
				return j;
		}
		return -1;
	}
	/**
	 * Lists the lang of each class that received a cue, in HashMap order. The array is sized to
	 * langMap, so slots past the filled ones stay null. Returns null when nothing is loaded.
	 */
	public String[] getLagugeList()
	{
		String[] list = null;
		if(langMap != null)
		{
			Log.d("OllehMediaPlayer","[SmiParser.getLagugeList] ");
			Iterator<String> itr = langMap.keySet().iterator();
			int langMapSize = langMap.size();
			list = new String[langMapSize];
			int i = 0;
			while(itr.hasNext() && i < langMapSize)
			{
				String key = itr.next();
				if(langMap.get(key) != null && langMap.get(key) instanceof LangugeTag)
				{
					if(((LangugeTag)langMap.get(key)).getHashMap() != null)
					{
						list[i] = ((LangugeTag)langMap.get(key)).getLang();
						i++;
					}
				}
			}
		}
		return list;
	}
	/**
	 * Needs langMap, so loadDataFile must have succeeded first. Returns null for an unknown class
	 * or for a class without cues.
	 */
	public HashMap<Integer, LangugeTag.StartTextAndStyleID> getStraingMapforKey(String key)
	{
		if(langMap.get(key) != null)
		{
			if(langMap.get(key) instanceof LangugeTag)
			{
				return ((LangugeTag)langMap.get(key)).getHashMap();
			}
		}
		return null;
	}
	/**
	 * Picks the first class, in HashMap order, whose upper-cased lang contains mode, so mode must
	 * be upper case. Without a match it falls back to the first class iterated. Returns null when
	 * langMap is null or empty, and the chosen class may itself have no cues.
	 */
	public HashMap<Integer, LangugeTag.StartTextAndStyleID> getStraingMapforLang(String mode)
	{
		if(langMap != null)
		{
			String langCode = mode;

			String temp = "";
			Iterator<String> itr = langMap.keySet().iterator();
			while(itr.hasNext())
			{
				String key = itr.next();
				if(temp.isEmpty())
				{
					temp = key;
				}
				if(langMap.get(key) != null)
				{
					if(langMap.get(key) instanceof LangugeTag)
					{
						String lang = ((LangugeTag)langMap.get(key)).getLang();
						if(lang != null)
						{
							if(lang.toUpperCase().contains(langCode))
							{
								return ((LangugeTag)langMap.get(key)).getHashMap();
							}
						}
					}
				}
			}
			if(langMap.get(temp) instanceof LangugeTag)
				return ((LangugeTag)langMap.get(temp)).getHashMap();
		}
		return null;
	}
	public StyleTag getStyleTag(String key)
	{
		if(styleMap != null)
		{
			if(styleMap.get(key) != null)
			{
				if(styleMap.get(key) instanceof StyleTag)
				{
					
					return ((StyleTag)styleMap.get(key));
				}
			}
		}
		return null;
	}
	/**
	 * Applies color, gravity and a family typeface from the named StyleTag. The size comes from
	 * ConfigData when one is returned, else from the style. Nothing changes for a null view or an
	 * unknown KEY.
	 */
	public void setSMITextViewStyle(TextView text, String KEY)
	{
		if(text != null)
		{
			StyleTag tag = getStyleTag(KEY);
			if(tag != null)
			{
				text.setTextColor(tag.getTextColor());
				ConfigData config = I.R.getConfig();
				if(config!=null)
				{
					text.setTextSize(config.getSmiFontSize(I.R.getApplicationContext()));
				} else {
					text.setTextSize(tag.getTextSize());
				}
				text.setGravity(tag.getGravit());
				if(tag.getTextTypeface() != null)
				{
					Typeface typefcae = Typeface.create(tag.getTextTypeface(), Typeface.NORMAL);
					text.setTypeface(typefcae, tag.getTextStyle());
				}
			}
		}
	}
	/**
	 * Opens the path itself if it contains .smi or .sami, else the path plus .smi; if that file is
	 * missing, it tries the path plus .sami. The encoding comes from a byte-order mark, else
	 * EUC-KR, and the whole file goes into sBuf. Any open or read failure, including a null path,
	 * returns false.
	 */
	public boolean loadDataFile()
	{              
		FileInputStream fin = null;
		String filePath = filepath;

		Log.i("OllehMediaPlayer", "[SmiParser.loadDataFile] filepath = "+filePath);
		
		try {
			if(filePath.contains(".smi") || filePath.contains(".sami"))
				fin = new FileInputStream(filePath);
			else
				fin = new FileInputStream(filePath+".smi");
		} catch (FileNotFoundException e) {
			try {
				fin = new FileInputStream(filePath+".sami");
			} catch (FileNotFoundException e1) {
				Log.w("OllehMediaPlayer","[SmiParser.loadDataFile] extension <.smi/.sami> is FileNotFoundException");
				return false;
			}
		}catch(Exception e)
		{
			Log.w("OllehMediaPlayer","[SmiParser.loadDataFile] FileInputStream Exception "+e.toString());
			return false;
		}
		
		try {
			
			byte[] BOM = new byte[4];
			String chrSet = "EUC-KR";
			fin.read(BOM,0,4);
			int bomLen = 0;
			if((BOM[0]&0xFF) == 0xEF && (BOM[1]&0xFF) == 0xBB && (BOM[2]&0xFF) == 0xBF) //EF BB BF
			{
				chrSet = "UTF-8";
				bomLen = 3;
			}
			else if ((BOM[0]&0xFF) == 0xFE && (BOM[1]&0xFF) == 0xFF)
			{ //BE
				chrSet = "UTF-16BE";
				bomLen = 2;
			}
			else if ((BOM[0]&0xFF) == 0xFF && (BOM[1]&0xFF) == 0xFE && !((BOM[2]&0xFF) == 0x00 && (BOM[3]&0xFF) == 0x00))
			{ //LE
				chrSet = "UTF-16LE";
				bomLen = 2;
			}
			else if ((BOM[0]&0xFF) == 0x00 && (BOM[1]&0xFF) == 0x00 && (BOM[2]&0xFF) == 0xFE && (BOM[3]&0xFF) == 0xFF)
			{ //BE
				chrSet = "UTF-32BE";
				bomLen = 4;
			}
			else if ((BOM[0]&0xFF) == 0xFF && (BOM[1]&0xFF) == 0xFE && (BOM[2]&0xFF) == 0x00 && (BOM[3]&0xFF) == 0x00)
			{ //LE
				chrSet = "UTF-32LE";
				bomLen = 4;
			}
			String bomStr = new String(BOM, bomLen, 4 - bomLen, chrSet);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(fin, chrSet));
			sBuf = new StringBuffer();
			// read already consumed these four bytes and the reader starts after them, so those after
			// the byte-order mark are put back in front to keep the text contiguous.
			sBuf.append(bomStr);
			while(true)
			{
				String line = br.readLine();
				if(line == null) 
				{
					sBuf.trimToSize();
					break;
				}
				else 
				{
					sBuf.append(line+"\r\n");
				}
			}
			br.close();
			// Created only after a full read; StyleParsing and getStraingMapforKey use it without
			// a null check.
			langMap = new HashMap<String, Object>();
		} catch (UnsupportedEncodingException e) {
			Log.w("OllehMediaPlayer", "[SmiParser.loadDataFile] InputStreamReader UnsupportedEncodingException");
			return false;
		}catch (NullPointerException e)
		{
			Log.w("OllehMediaPlayer", "[SmiParser.loadDataFile] InputStreamReader NullPointerException");
			return false;
		}catch(IOException e)
		{
			Log.w("OllehMediaPlayer", "[SmiParser.loadDataFile] IOException"+e.toString());
			return false;
		}catch(Exception e)
		{
			Log.w("OllehMediaPlayer", "[SmiParser.loadDataFile] Exception"+e.toString());
			return false;
		}
		
		return true;
	}
	public HashMap<Integer, LangugeTag.StartTextAndStyleID> getSmiMap() {
		return mSmiMap;
	}
	public void setSmiMap(HashMap<Integer, LangugeTag.StartTextAndStyleID> smiMap) {
		Log.d("OllehMediaPlayer", "[SmiParser.setSmiMap] set map=" + smiMap + ", map size=" + (smiMap == null ? -1 : smiMap.size()));
		this.mSmiMap = smiMap;
	}

}
