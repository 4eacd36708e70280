/*
 * Parses a login reply once BaseResponse.parse has run and isOK holds. It reads ETC.E_UNO,
 * URL-decodes it as EUC-KR and decrypts it with DosirakCryptoSystem. It then splits the plaintext
 * on "^" into the uno and token returned by getUno and getToken.
 */
package com.lormenia.common.client.dosirak;

import com.lormenia.common.Debug;
import com.lormenia.common.component.DosirakCryptoSystem;
import com.lormenia.player.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class LogInResponse extends BaseResponse {

	private static final String KEY_ETC = "ETC";
	private static final String KEY_E_UNO = "E_UNO";
	private static final String Tag = "LogInResponse";

	private String mEUno;
	private String mToken;
	private String mUno;
	public LogInResponse() {
	}

	@Override
	public boolean parse(String response) {
		super.parse(response);

		boolean result = false;
		if( isOK() ) {

			JSONObject etc = mResponseJson.optJSONObject(KEY_ETC);
			mEUno = etc.optString(KEY_E_UNO);
			try {
				mEUno = URLDecoder.decode(mEUno, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			Debug.e(false, Tag, "parse -- mEUno = "+mEUno);

			// URL decoding turns each '+' into a space, so every whitespace character is mapped
			// back to '+' before decryption.
			mEUno = mEUno.replaceAll("\\p{Space}", "+");
			Debug.e(false, Tag, "parse -- change space :: mEUno = "+mEUno);
			
			String debug = DosirakCryptoSystem.Decrypt(mEUno);
			Debug.e(false, Tag, "parse -- decryptEUno = "+debug);
			
			parseEUno(debug);
			// Set to true once isOK holds, even if parseEUno found the wrong number of parts.
			result = true;
		}

		return result;
	}

	private void parseEUno(String decryptEUno) {
		
		if( decryptEUno != null ) {
			
			// Needs exactly three parts: "a^123^xyz" gives uno "123" and token "xyz", and the
			// first part is dropped. Any other count leaves both fields unchanged.
			String[] tokens = decryptEUno.split("\\^");
			if( tokens.length != 3 ) {
				Log.e(Tag, "parseEUno -- error : token.length = "+tokens.length);
			} else {
				mUno = tokens[1];
				mToken = tokens[2];
			}

		}
	}
	
	public String getUno() {
		return mUno;
	}

	public String getToken() {
		return mToken;
	}
}
