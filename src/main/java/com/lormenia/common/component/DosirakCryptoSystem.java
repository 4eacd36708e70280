package com.lormenia.common.component;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for the login values and the encrypted request parameters.
 *
 * Encrypt gives AES/CBC/PKCS5Padding output as standard Base64 text ('+', '/', '=' padding, no
 * line breaks). LogInResponse puts back the '+' that URL decoding turns into spaces before it calls
 * Decrypt. Key and IV are fixed, so the same text always gives the same output, and the server side
 * must use the same pair. Only javax.crypto and java.util.Base64 are used, so the class also runs
 * outside Android.
 */
public class DosirakCryptoSystem {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final Charset CHARSET = Charset.forName("UTF-8");

	private static final byte[] KEY = "lormenia-dosirak".getBytes(CHARSET);
	private static final byte[] IV = "dosirak-lormenia".getBytes(CHARSET);

	/**
	 * Returns null for null text or when the cipher fails.
	 */
	public static String Encrypt(String plainText) {
		if( plainText == null ) return null;

		try {
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(CHARSET));
			return new String(encodeBase64(encrypted), CHARSET);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null for null text and for text that is not Base64 or was not made by Encrypt.
	 */
	public static String Decrypt(String encryptedText) {
		if( encryptedText == null ) return null;

		try {
			byte[] encrypted = java.util.Base64.getDecoder().decode(encryptedText.getBytes(CHARSET));
			byte[] plain = getCipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
			return new String(plain, CHARSET);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Standard Base64 with padding and no line breaks.
	 */
	public static byte[] encodeBase64(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	private static Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
