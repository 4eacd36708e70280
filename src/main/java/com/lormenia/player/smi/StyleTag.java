/*
 * Holds the text appearance set by one CSS rule of a SAMI style block: alignment, color, size,
 * margins, font family and weight. SmiParser passes each property name and raw value to
 * putBeforeHashMap, which picks the setter and converts the text to Android values. Unknown
 * properties are kept as strings. Defaults are white text and background, size 20, bottom-centered
 * and normal style.
 */
package com.lormenia.player.smi;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.HashMap;

public class StyleTag extends Tag {

	private String mName = null;
	private HashMap<String, String> mbeforeHashMap = null;
	
	private int mGravit = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private int mTextColor = Color.WHITE;
	private float mTextSize = 20;
	private int mBackgroundColor = Color.WHITE;
	private int mMarginTop = 0;
	private int mMarginLeft = 0;
	private int mMarginRight = 0;
	private int mMarginBottom = 0;
	private String mTextTypeface = null;
	private int mTextStyle = Typeface.NORMAL;
	public StyleTag(String name)
	{
		super();
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	public HashMap<String, String> getBeforeHashMap() {
		return mbeforeHashMap;
	}

	@Override
	public void setName(String name) {
		this.mName = name;	
	}
	
	@Override
	public void putBeforeHashMap(String beforeStr, String afterStr) {
		// Names must match exactly apart from case; values reach the setters as given.
		if(beforeStr.equalsIgnoreCase("font-size"))
		{
			setTextSize(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("text-align"))
		{
			setGravit(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("color")||beforeStr.equalsIgnoreCase("font-color"))
		{
			setTextColor(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("background-color"))
		{
			setBackgroundColor(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("margin-top"))
		{
			setMarginTop(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("margin-right"))
		{
			setMarginRight(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("margin-bottom"))
		{
			setMarginBottom(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("margin-left"))
		{
			setMarginLeft(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("font-family"))
		{
			setTextTypeface(afterStr);
		}
		else if(beforeStr.equalsIgnoreCase("font-weight")||beforeStr.equalsIgnoreCase("font-style"))
		{
			setTextStyle(afterStr);
		}
		else
		{
			// Created lazily, so getBeforeHashMap returns null until an unknown property arrives.
			if(mbeforeHashMap == null)
			{
				mbeforeHashMap = new HashMap<String, String>();
			}
			mbeforeHashMap.put(beforeStr, afterStr);
		}
	}
	public int getGravit() {
		return mGravit;
	}


	/**
	 * Only left and right change the horizontal part; center or any other value stays centered,
	 * and the text is always bottom-aligned.
	 */
	public void setGravit(String mGravit) {
		int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		if(mGravit.equalsIgnoreCase("left"))
		{
			gravity = Gravity.BOTTOM | Gravity.LEFT;
		}
		else if(mGravit.equalsIgnoreCase("right"))
		{
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		this.mGravit = gravity;
	}


	public int getTextColor() {
		return mTextColor;
	}


	/**
	 * Color.parseColor accepts forms such as #RRGGBB; a value it cannot parse gives white instead
	 * of an error.
	 */
	public void setTextColor(String mTextColor) {
		int color = Color.WHITE;
		try{
			color = Color.parseColor(mTextColor);
		}catch(Exception e)
		{
		}
		this.mTextColor = color;
	}


	public float getTextSize() {
		return mTextSize;
	}


	/**
	 * All non-digits are collected and that string is removed from the value, so "28pt" gives 28.
	 * If the non-digits are not one contiguous run, as in "18.5pt", parseInt throws
	 * NumberFormatException to the caller. The size only grows: 16pt keeps 20, while 28pt raises
	 * it to 28.
	 */
	public void setTextSize(String mTextSize) {
		String pt = mTextSize.replaceAll("\\p{Digit}", "");
		mTextSize = mTextSize.replace(pt, "");
		int p = Integer.parseInt(mTextSize);
		if(this.mTextSize < p)
		{
			this.mTextSize = p;
		}
	}


	public int getBackgroundColor() {
		return mBackgroundColor;
	}


	public void setBackgroundColor(String mBackgroundColor) {
		int color = Color.WHITE;
		try{
			color = Color.parseColor(mBackgroundColor);
		}catch(Exception e)
		{
		}
		this.mBackgroundColor = color;
	}


	public int getMarginTop() {
		return mMarginTop;
	}


	/**
	 * Uses the same digit extraction as setTextSize, but the parsed value replaces the margin.
	 */
	public void setMarginTop(String mMarginTop) {
		String pt = mMarginTop.replaceAll("\\p{Digit}", "");
		mMarginTop = mMarginTop.replace(pt, "");
		int p = Integer.parseInt(mMarginTop);
		this.mMarginTop = p;
	}


	public int getMarginLeft() {
		return mMarginLeft;
	}


	public void setMarginLeft(String mMarginLeft) {
		String pt = mMarginLeft.replaceAll("\\p{Digit}", "");
		mMarginLeft = mMarginLeft.replace(pt, "");
		int p = Integer.parseInt(mMarginLeft);
		this.mMarginLeft = p;
	}


	public int getMarginRight() {
		return mMarginRight;
	}


	public void setMarginRight(String mMarginRight) {
		String pt = mMarginRight.replaceAll("\\p{Digit}", "");
		mMarginRight = mMarginRight.replace(pt, "");
		int p = Integer.parseInt(mMarginRight);
		this.mMarginRight = p;
	}


	public int getMarginBottom() {
		return mMarginBottom;
	}


	public void setMarginBottom(String mMarginBottom) {
		String pt = mMarginBottom.replaceAll("\\p{Digit}", "");
		mMarginBottom = mMarginBottom.replace(pt, "");
		int p = Integer.parseInt(mMarginBottom);
		this.mMarginBottom = p;
	}


	public String getTextTypeface() {
		return mTextTypeface;
	}


	/**
	 * Keeps the first family of a comma list, untrimmed, for Typeface.create.
	 */
	public void setTextTypeface(String mTextTypeface) {
		String font = mTextTypeface;
		if( mTextTypeface.contains(",") )
		{
			String[] list = mTextTypeface.split(",");
			font = list[0];
		}
		this.mTextTypeface = font;
	}


	public int getTextStyle() {
		return mTextStyle;
	}


	/**
	 * Unknown words reset the style to NORMAL. Bold followed by italic, in either order, combines
	 * into BOLD_ITALIC, so a rule with font-weight bold and font-style italic gets both.
	 */
	public void setTextStyle(String mTextStyle) {
		int style = Typeface.NORMAL;
		if(mTextStyle.equalsIgnoreCase("normal"))
		{
			style = Typeface.NORMAL;
		}
		else if(mTextStyle.equalsIgnoreCase("BOLD"))
		{
			style = Typeface.BOLD;
		}
		else if(mTextStyle.equalsIgnoreCase("ITALIC"))
		{
			style = Typeface.ITALIC;
		}
		if( this.mTextStyle == Typeface.BOLD && style == Typeface.ITALIC || this.mTextStyle == Typeface.ITALIC && style == Typeface.BOLD)
		{
			style = Typeface.BOLD_ITALIC;
		}
		this.mTextStyle = style;
	}

}
