/*
 * Base for the login helpers. Subclasses fill the id, password and id-type fields that the getters
 * return, and implement clearing the stored credentials.
 */
package com.lormenia.common;

import android.content.Context;

public abstract class LogInUtil {

	protected String mID;
	protected String mPW;
	protected String mIDType;

	public LogInUtil() {

	}

	public String getID() {
		return mID;
	}

	public String getPW() {
		return mPW;
	}

	public String getIDType() {
		return mIDType;
	}

	public abstract void clearInfo(Context context);

}
