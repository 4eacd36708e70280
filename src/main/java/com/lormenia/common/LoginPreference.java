/*
 * Key names for the shared login preference file: separate id-type, id and password keys for each
 * service, a SIM serial key, and the string codes stored under each id-type key.
 */
package com.lormenia.common;

public class LoginPreference {
	
	public static final String LOG_IN_PREFERENCE = "LoginPreference";
	
	public static final String UCLOUD_ID_TYPE = "ucloud_id_type";
	public static final String UCLOUD_ID = "ucloud_id";
	public static final String UCLOUD_PASSWORD = "ucloud_pw";
	
	public static final String DOSIRAK_ID_TYPE = "dosirak_id_type";
	public static final String DOSIRAK_ID = "dosirak_id";
	public static final String DOSIRAK_PASSWORD = "dosirak_pw";
	public static final String SIM_SERIAL = "sim_serial";
	
	/**
	 * The codes are stored as strings, and the same values appear under both services, so a code
	 * only has meaning together with the key it was read from.
	 */
	public static final String DOSIRAK_ID_TYPE_OLLEH_MUSIC = "1";
	public static final String DOSIRAK_ID_TYPE_MUZE = "2";
	
	public static final String UCLOUD_ID_TYPE_QOOK = "1";
	public static final String UCLOUD_ID_TYPE_SHOW = "2";
	public static final String UCLOUD_ID_TYPE_OLLEH = "3";
	public static final String UCLOUD_ID_TYPE_HOME = "4";	
	public static final String UCLOUD_ID_TYPE_OFFICE = "5";
	

}
