/*
 * Builds device keys, encrypted user parameters and common query strings for the dosirak client,
 * using static methods with no shared state. getMkey and getE_Mkey take an identifier from
 * getMkeySource or getE_MkeySource and pass it to DosirakCryptoSystem.Encrypt. makeEncryptParam
 * moves a caller's calendar forward by the seconds elapsed since baseTime and formats it through
 * getDate, makeTimestamp and getTimeString. It then joins that timestamp with Muno and token using
 * "^" and encrypts the result. getCommonParameter chains makeParameter fragments into one query
 * string.
 */
package com.lormenia.common.client.dosirak;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.lormenia.common.Debug;
import com.lormenia.common.component.DosirakCryptoSystem;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DosirakUtil {

	private static final String Tag = "DosirakUtil";

	/**
	 * Encrypts the phone-number-first identifier chosen by getMkeySource.
	 */
	public static String getMkey(Context context) {
		String mKeySource = getMkeySource(context);
		if( mKeySource == null ) return null;
		
		String mKey = DosirakCryptoSystem.Encrypt(mKeySource);
		return mKey;
	}

	/**
	 * Same as getMkey, but starts from the IMEI-first identifier of getE_MkeySource.
	 */
	public static String getE_Mkey(Context context) {
		String mKeySource = getE_MkeySource(context);
		if( mKeySource == null ) return null;

		String mKey = DosirakCryptoSystem.Encrypt(mKeySource);
		return mKey;
	}

	public static String makeEncryptParam(GregorianCalendar greCalendar, long baseTime, String Muno, String token) {
		// baseTime must be in the seconds returned by currentTimeSeconds: with baseTime 1000 and a
		// current time of 1090, the calendar moves 90 seconds forward. The caller's calendar is
		// changed in place, so passing the same object again adds the offset a second time.
		int timeDiffSec = (int) (currentTimeSeconds() - baseTime);
		greCalendar.add( Calendar.SECOND, timeDiffSec ) ;

		String timestamp = makeTimestamp(greCalendar);
		// The layout is timestamp^Muno^token, the same three "^"-separated parts that
		// LogInResponse.parseEUno splits out of the login reply.
		String eUser = timestamp + "^" + Muno + "^" + token;
		Debug.e(false, Tag, "makeEncryptParam -- eUser = "+eUser);

		String encryptEUser = DosirakCryptoSystem.Encrypt(eUser);
		Debug.e(false, Tag, "makeEncryptParam -- encryptEUser = "+encryptEUser);

		return encryptEUser;
	}

	/**
	 * Values are joined without encoding. With form "x" the result is
	 * "&partner=PARTNER_ID&separator=AR&method=3g&g_siteDomain=x"; with a null form the last pair
	 * is left out.
	 */
	public static String getCommonParameter(Context context, String form) {
		String parameter = makeParameter("partner", "PARTNER_ID");
		parameter += makeParameter("separator", "AR");
		
		String method = getMethodValue(context);
		
		parameter += makeParameter("method", method);
		if( form != null ) {
			parameter += makeParameter("g_siteDomain", form);
		}
		
		Debug.e(false, Tag, "getCommonParameter -- parameter = "+parameter);
		
		return parameter;
	}
	
	/**
	 * Returns "3g" whatever the context.
	 */
	private static String getMethodValue(Context context){
		
		String state = "3g";
		
		return state;
	}

	/**
	 * Returns null when there is no telephony service or the line number is null or empty.
	 * Otherwise it returns the number formatted by PhoneNumberUtils, with "+82" replaced by "0".
	 */
	public static String getPhoneNum(Context context) {
		String phoneNum = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			phoneNum = telephonyManager.getLine1Number();
		}

		String formatPhoneNum;
		if (phoneNum != null && (phoneNum == null || phoneNum.length() != 0)) {

			formatPhoneNum = PhoneNumberUtils.formatNumber(phoneNum);
			if( formatPhoneNum.startsWith("+82") ) {
				formatPhoneNum = formatPhoneNum.replace("+82", "0");
				Debug.e(false, Tag, "getMkey -- convert formatPhoneNum = "+formatPhoneNum);
			}

		} else {
			formatPhoneNum = null;
		}

		return formatPhoneNum;
	}

	/**
	 * Chooses the phone number, else the Wi-Fi MAC address if it is non-empty, else the literal
	 * "android_id", so it never returns null.
	 */
	public static String getMkeySource(Context context) {
		String phoneNum =  getPhoneNum(context);
		if( phoneNum == null ) {

			String macAddress = null;
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if( wifiMan != null ){
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if( wifiInfo != null ) {
					macAddress =  wifiInfo.getMacAddress();
				}
			} 
			
			if( macAddress != null && macAddress.length() > 0 )
			{
				Debug.e(false, Tag, "getMkey -- macAddress = "+macAddress);
				phoneNum = macAddress;
			} else {
				phoneNum = "android_id";
			}

		}

		return phoneNum;
	}

	/**
	 * Uses the same fallback chain as getMkeySource but starts from getDeviceId. An empty device
	 * ID is kept, because only null triggers the fallback.
	 */
	public static String getE_MkeySource(Context context) {
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			imei = telephonyManager.getDeviceId();
		}

		if( imei != null ) {
			Debug.e(false, Tag, "getE_Mkey -- imei = "+imei);
		} else {

			String macAddress = null;
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if( wifiMan != null ){
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if( wifiInfo != null ) {
					macAddress =  wifiInfo.getMacAddress();
				}
			} 
			
			if( macAddress != null && macAddress.length() > 0 )
			{
				Debug.e(false, Tag, "getE_Mkey -- macAddress = "+macAddress);
				imei = macAddress;
			} else {
				imei = "android_id";
			}
			
		}

		return imei;
	}

	/**
	 * Concatenates year, month, day, hour and minute, each padded to two digits. MONTH is
	 * zero-based, so one is added, and HOUR is 12-hour, so March gives "03" and 14:05 gives "0205".
	 */
	public static String getDate(GregorianCalendar greCalendar) {
		String result;

		String strYear = getTimeString(greCalendar.get(Calendar.YEAR));
		String strMonth = getTimeString(greCalendar.get(Calendar.MONTH) + 1);
		String strDate = getTimeString(greCalendar.get(Calendar.DATE));
		String strHour = getTimeString(greCalendar.get(Calendar.HOUR));
		String strMinute = getTimeString(greCalendar.get(Calendar.MINUTE));

		result = strYear + strMonth + strDate + strHour + strMinute;

		Debug.e(false, Tag, "getDate -- result = "+result);
		return result;
	}

	/**
	 * Appends two-digit seconds to getDate, so a four-digit year gives 14 characters.
	 */
	private static String makeTimestamp(GregorianCalendar greCalendar) {
		String result;

		result = getDate(greCalendar);

		String strSecond = getTimeString(greCalendar.get(Calendar.SECOND));
		result += strSecond;

		Debug.e(false, Tag, "makeTimestamp -- result = "+result);
		return result;
	}

	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	private static String getTimeString(int time) {
		String result;
		result = String.valueOf(time);

		if (time < 10) {
			result = '0' + result;
		}
		return result;
	}

	/**
	 * Whole seconds since the epoch, truncated by integer division, so 1999 ms gives 1.
	 */
	public static long currentTimeSeconds() {

		long curtimeFull = System.currentTimeMillis();
		long curtime = curtimeFull / 1000;

		curtime = System.currentTimeMillis() / 1000;

		return curtime;
	}

	private static String makeParameter(String key, String value) {
		return "&"+key+"="+value;
	}

}
