/*
 * Loads and clears the Dosirak login kept in the shared LoginPreference file. Call getInfo before
 * the inherited getters: it reads the id type and, only if one is saved, decrypts the stored id
 * and password into the base-class fields.
 */
package com.lormenia.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormenia.common.component.DosirakCryptoSystem;

public class DosirakLogInUtil extends LogInUtil {

	private static final String TAG = "DosirakLogInUtil";

	public DosirakLogInUtil() {
		super();
	}

	public boolean getInfo(Context context) {
		boolean checkInfo = false;
		SharedPreferences prefs = context.getSharedPreferences(LoginPreference.LOG_IN_PREFERENCE, Context.MODE_PRIVATE);

		// check information
		mIDType = prefs.getString(LoginPreference.DOSIRAK_ID_TYPE, null);
		// The id type serves as the saved marker. When it is absent, the method returns false and
		// mID and mPW keep whatever values they held before.
		if (mIDType == null) {
			// not saved	
			Debug.e(Debug.NETWORK_COMMON, TAG, "getInfo -- preference don't saved");
		} else {
			// saved
			Debug.e(Debug.NETWORK_COMMON, TAG, "getInfo -- preference saved");
			String id_tmp = prefs.getString(LoginPreference.DOSIRAK_ID, null);
			String pw_tmp = prefs.getString(LoginPreference.DOSIRAK_PASSWORD,null);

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
		edit.remove(LoginPreference.DOSIRAK_ID_TYPE);
		edit.remove(LoginPreference.DOSIRAK_ID);
		edit.remove(LoginPreference.DOSIRAK_PASSWORD);
		// commit writes the removal before it returns, so a getInfo call that follows sees no
		// saved login.
		edit.commit();
	}
}
