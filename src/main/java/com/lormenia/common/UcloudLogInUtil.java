/*
 * Loads and clears the Ucloud login kept in the shared LoginPreference file. getInfo must run
 * before the inherited getters return anything: if a Ucloud id type is saved, it decrypts the
 * stored id and password with the same crypto helper the Dosirak login uses.
 */
package com.lormenia.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormenia.common.component.DosirakCryptoSystem;

public class UcloudLogInUtil extends LogInUtil {

	private static final String TAG = "UcloudLogInUtil";

	public UcloudLogInUtil() {
		super();
	}

	public boolean getInfo(Context context) {
		boolean checkInfo = false;

		SharedPreferences prefs = context.getSharedPreferences(LoginPreference.LOG_IN_PREFERENCE, Context.MODE_PRIVATE);

		// check information
		mIDType = prefs.getString(LoginPreference.UCLOUD_ID_TYPE, null);
		// A missing id type means nothing is saved. The method then returns false without touching
		// mID or mPW, which may still hold earlier values.
		if (mIDType == null) {
			// not saved
			Debug.e(Debug.NETWORK_COMMON, TAG, "getInfo -- preference don't saved");
		} else {
			// saved
			Debug.e(Debug.NETWORK_COMMON, TAG, "getInfo -- preference saved");
			String id_tmp = prefs.getString(LoginPreference.UCLOUD_ID, null);
			String pw_tmp = prefs.getString(LoginPreference.UCLOUD_PASSWORD, null);
			
			mID = DosirakCryptoSystem.Decrypt(id_tmp);
			mPW = DosirakCryptoSystem.Decrypt(pw_tmp);
			checkInfo = true;
		}
		return checkInfo;
	}

	@Override
	public void clearInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LoginPreference.LOG_IN_PREFERENCE, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(LoginPreference.UCLOUD_ID_TYPE);
		edit.remove(LoginPreference.UCLOUD_ID);
		edit.remove(LoginPreference.UCLOUD_PASSWORD);
		// Only the three Ucloud keys are removed; Dosirak entries in the same file are left as
		// they are.
		edit.commit();
	}
}
