/*
 * Holds the integer result codes for login replies. Zero means success and every failure code is
 * negative; LogInResponse falls back to SERVER_ERROR.
 */
package com.lormenia.common.client.ucloud;

public class ResponseCode {
	public static final int OK = 0;
	public static final int WRONG_PASSWORD = -1;
	public static final int DUP_LOGIN = -2;
	public static final int NOT_KT_USER = -3;
	public static final int UNREGISTER_UCLOUD = -4;
	public static final int UNREGISTER_BILLING = -5;
	public static final int DUPLICATION_ERROR = -17;
	public static final int INVALID_PARAM = -98;
	public static final int SERVER_ERROR = -99;
}
