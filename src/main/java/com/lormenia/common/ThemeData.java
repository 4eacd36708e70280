/*
 * Plain holder for one theme entry: whether it is the current theme, plus its name, icon, file
 * name and id.
 */
package com.lormenia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ThemeData {

    Context mContext;

    public boolean mIsCurrTheme;

    public String mThemeName;

    public Drawable mIcon;

    public String mFileName;

    public int mTID;

}
