/*
 * Declares CODE_OK, a single result-code string constant.
 */
package com.lormenia.common.client.dosirak;

public class ErrorCode {
	public static final String CODE_OK = "DP000";
}
