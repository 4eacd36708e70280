/*
 * Enum singleton that loads the theme list from the asset theme/theme.xml, keeps the selected
 * theme id in a private preference file, and resolves themed images. getList parses the XML on
 * first use, and parsing then calls getCurrentThemeId to point mCurrentItem at the stored theme;
 * setTheme stores a new id and sets mCurrentItem directly. getDrawable and setListItemSelector
 * read mCurrentItem, so before a theme is resolved they fall back to the default folder and the
 * standard selector. The list and the current item are plain fields shared by every caller.
 */
package com.lormenia.common.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lormenia.R;
import com.lormenia.common.Util;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 테마 설정 관련 Provider 
 *
 */
public enum Theme {
	/**
	 * The single constant gives one shared instance, so mList and mCurrentItem are shared by all
	 * code that uses Theme.
	 */
	INSTANCE;
	
	public static final String THEME_PREFERENCE = "theme_preference"; 
	
	public static final String TID = "tid"; 
	
	/**
	 * Fields are filled from the matching child elements of an item element in theme.xml; any
	 * child that is absent stays null.
	 */
	public class ThemeItem
	{
		public String tid;
		public String name;
		public String path;
		public String icon;
	}
	
	/**
	 * Filled by parsing; while it is empty, getList parses again.
	 */
	ArrayList<ThemeItem> mList = new ArrayList<ThemeItem>();
	String version;
	
	/**
	 * Null until setTheme runs or getCurrentThemeId finds a matching id; read by getDrawable and
	 * setListItemSelector.
	 */
	ThemeItem mCurrentItem;
	
	/**
	 * 테마 설정
	 */
	public void setTheme(Context context, ThemeItem item)
	{
		SharedPreferences sp = context.getSharedPreferences(THEME_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putString(TID, item.tid);
		edit.commit();
		
		mCurrentItem = item;
	}
	
	/**
	 * 설정된 테마ID 반환
	 */
	public String getCurrentThemeId(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(THEME_PREFERENCE, Context.MODE_PRIVATE);
		// Falls back to "0" when nothing is stored; if no parsed item has that id, mCurrentItem
		// keeps its previous value and the id is still returned.
		String tid = sp.getString(TID, "0");

		for(int i=0; i<mList.size(); i++)
		{
			ThemeItem item = mList.get(i);
			if(item.tid.equals(tid))
			{
				mCurrentItem = item;
				break;
			}
		}
		
		return tid;
	}
	
	/**
	 * 테마 리스트 
	 */
	public ArrayList<ThemeItem> getList(Context context)
	{
		// Parsing happens only while the list is empty, so a file that yields no items is read
		// again on every call.
		if(mList.size() == 0)
		{
			parsing(context);
		}
		
		return mList;
	}
	
	/**
	 * 테마 리스트 XML 파일 파싱
	 */
	public void parsing(Context context) {
		
		// ensure list empty
		mCurrentItem = null;
		// Clearing first stops a repeated parse from appending duplicates, and resetting
		// mCurrentItem drops the reference into the old list.
		mList.clear();

		
		Resources res = context.getResources();
		AssetManager asset = res.getAssets();
		
		int event;
 
        // Each flag marks that the parser is inside that child element, so the next TEXT event
        // goes to the matching field; the flag is cleared at its end tag.
        boolean tid_tag = false;
        boolean name_tag = false;
        boolean path_tag = false;
        boolean icon_tag = false;
        
        ThemeItem item = null;
        
        // Any exception from opening or parsing is caught below; mList keeps the items completed
        // before it, and the stored id is still resolved against them afterwards.
        try {
        	InputStream is = asset.open("theme/theme.xml");
	    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	 
	    	XmlPullParser xpp = factory.newPullParser();	 
	    	xpp.setInput( is, "utf-8" );
	 
	    	event = xpp.getEventType();
	    	while (event != XmlPullParser.END_DOCUMENT) {
	    		
	    		switch (event) {
		    		case XmlPullParser.START_DOCUMENT:
		    			break;
		    		case XmlPullParser.START_TAG:
		    			String name = xpp.getName();
		    			
		    			if(name.equals("item")) {
		    				item = new ThemeItem();
		    			} else if(name.equals("path")) {
		    				path_tag = true;
		    			} else if(name.equals("name")) {
		    				name_tag = true;
		    			} else if(name.equals("id")) {
		    				tid_tag = true;
		    			} else if(name.equals("icon")) {
		    				icon_tag = true;
		    			}
		    			
		    			break;
		    		case XmlPullParser.TEXT:
		    			
		    			// Whitespace between tags also arrives as TEXT but is ignored because no
		    			// flag is set then. Example: <item><id>2</id><name>Red</name></item> sets
		    			// tid to "2", then name to "Red".
		    			if(name_tag) {
		    				item.name = xpp.getText();
		    			} else if(tid_tag) {
		    				item.tid = xpp.getText();
		    			} else if(path_tag) {
		    				item.path = xpp.getText();
		    			} else if(icon_tag) {
		    				item.icon = xpp.getText();
		    			}
		    			
		    			break;
		    			
		    		case XmlPullParser.END_TAG:
		    			
		    			name = xpp.getName();
		    			
		    			if(name.equals("item")) {
		    				// An item is added only at its closing tag, so one cut off before that
		    				// is not added.
		    				mList.add(item);
		    			} else if(name.equals("name")) {
		    				name_tag = false;
		    			} else if(name.equals("path")) {
		    				path_tag = false;
		    			} else if(name.equals("id")) {
		    				tid_tag = false;
		    			} else if(name.equals("icon")) {
		    				icon_tag = false;
		    			}
		    			
		    			break;
	    		}
	    		
	    		event = xpp.next();
	    	}     	
	    	
	    	is.close();
	 
        } catch (Exception e) { 
        }
        
        // ensure current theme
        getCurrentThemeId(context);
	}
	
	/**
	 * Theme 이미지 Drawable 생성
	 */
	public Drawable getDrawable(Context context, String name)
	{	
		Resources res = context.getResources();
		AssetManager asset = res.getAssets();
		
		Drawable img = null;
		
		String path = null;
		
		if(mCurrentItem != null) path = mCurrentItem.path;
		// No current theme, or one without a path, uses the default folder.
		if(path == null) path = "default";
		
		String width = "normal";
		int deviceWidth = Util.getDeviceWidth(context);
		// Picks an asset subfolder by the exact width from Util.getDeviceWidth; only 360 and 400
		// have their own folders, so 411 uses normal. Example: width 360, path red, name icon_play
		// opens theme/w360dp/red/icon_play.png.
		switch(deviceWidth)
		{
			case 360:
				width = "w360dp";
				break;
			case 400:
				width = "w400dp";
				break;
			default:
				width = "normal";
				break;
		}
		
		// 타겟 테마에서 자원 검색
		InputStream is;
		try 
		{
			is = asset.open("theme/" + width + "/" + path + "/" + name + ".png");
			img = Drawable.createFromStream(is, null);
			is.close();
		} 
		catch (Exception e) 
		{
		}
		
		// default 에서 자원 검색
		if(img == null && !path.equals("default"))
		{
			try 
			{
				is = asset.open("theme/" + width + "/default/" + name + ".png");
				img = Drawable.createFromStream(is, null);
				is.close();
			} 
			catch (Exception e) 
			{
			}
		}
		
		// 앱 리소스에서 검색
		if(img == null)
		{
			// Last fallback is the app's own drawable of the same name; getIdentifier returns 0
			// when none exists, and the result then stays null.
			int id = res.getIdentifier("drawable/" + name, null, context.getPackageName());
			if(id != 0) img = res.getDrawable(id);
		}
		

		return img;
	}
	
	public void setListItemSelector(Context context, View view)
	{
		if(view != null)
		{
			// Only the theme whose path is red gets the red selector; every other theme, and no
			// theme, gets the standard selector.
			if(mCurrentItem != null && mCurrentItem.path.equals("red"))
			{
				view.setBackgroundResource(R.drawable.setting_bg_red_selector);
			}
			else
			{
				view.setBackgroundResource(R.drawable.setting_bg_selector);
			}
		}
	}
}
