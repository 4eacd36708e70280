/*
 * Wraps the platform connectivity and Wi-Fi services and a private preference file named by
 * NETWORK_SETTING. The query methods read the active network from ConnectivityManager on each
 * call. The setters and getters persist two user choices in that file: a boolean 3G-access flag
 * and an int roaming mode. NetworkStatus combines these results into one status code.
 */
package com.lormenia.common.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lormenia.common.Debug;

/**
 * Network 상태를 알 수 있는 유틸을 제공한다.
 *
 */
public class NetworkUtil
{
	public static final String NETWORK_SETTING = "network_setting";
	/**
	 * Returned by getNetworkType when no network is active, kept apart from the
	 * ConnectivityManager type values it otherwise returns.
	 */
	public static final int NETWORK_ERROR = -2;
	
	/**
	 * Stored under ROAMING_3G_ACCESS; ROAMING_NOT_SETTING is also what getRoamingPreference reads
	 * back when nothing is stored or after removeRoamingPreference.
	 */
	public static final int ROAMING_NOT_SETTING							= 0x00;
	public static final int ROAMING_USE 								= 0x01;
	public static final int ROAMING_NOT_USE								= 0x02;
	
	public static final String SETTING_3G_ACCESS = "setting_3g_access";
	public static final String ROAMING_3G_ACCESS = "roaming_3g_access";
	
	/**
	 * 현재 네트워크가 로밍 중인지 여부를 반환한다.
	 */
	public static boolean isRoamingNetwork(Context context)
	{
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// Precondition: an active network must exist, because getActiveNetworkInfo returns null
		// otherwise; NetworkStatus calls this only inside its online branch.
		result = netInfo.isRoaming(); 
		 
		return result;
	}

	/**
	 * WIFI, WCDMA, HSPA+ 등의 (ALL NETWORK TYPE)을 반환한다.
	 */
	public static int getNetworkType(Context context)
	{
		int type = NETWORK_ERROR;

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		
		if(netInfo == null)
		{
			Debug.e(false, "NetworkUtil", "getNetworkType -- netInfo is null");
			type = NETWORK_ERROR;
		}
		else 
		{
			// Returns a ConnectivityManager type constant such as TYPE_MOBILE or TYPE_WIFI, not a
			// mobile subtype such as HSPA+.
			type = netInfo.getType();
			
			Debug.e(false, "NetworkUtil", "getNetworkType -- netType = " + type);
		}
		
		return type;
	}
	
	/**
	 * wifi, hspa+, mobile network
	 * network가 있는지 판별한다. (연결 중인 상태도 포함)
	 */
	public static boolean isOnline(Context context)
	{
		boolean result = false;		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		 
		// A network still being set up counts as online, since connecting is accepted as well as
		// connected.
		result =  (netInfo != null) && netInfo.isConnectedOrConnecting();	
		 
		return result;
	}
	
	/**
	 * Wifi 가 ON 되어 있는지 여부
	 */
	public static boolean isWifiEnable(Context context)
	{
		boolean result = false;
		
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		result = wifi.isWifiEnabled();
		
		Debug.e(false, "NetworkUtil", "isWifiEnable -- result = " + result);
		
		return result;
	}
	

	public static void set3GAccessFlag(Context context, boolean bUse)
	{
		SharedPreferences sp = context.getSharedPreferences(NETWORK_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(SETTING_3G_ACCESS, bUse);
		// commit writes the change synchronously before returning.
		edit.commit();
	}
	

	public static Boolean get3GAccessFlag(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NETWORK_SETTING, Context.MODE_PRIVATE);
		
		// Defaults to false, so 3G counts as not permitted until set3GAccessFlag stores true.
		return sp.getBoolean(SETTING_3G_ACCESS, false);
	}
	

	public static void removeRoamingPreference(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(NETWORK_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		// Removing the key makes getRoamingPreference fall back to ROAMING_NOT_SETTING, which
		// NetworkStatus reports as the roaming popup state.
		edit.remove(ROAMING_3G_ACCESS);
		edit.commit();
	}	

	public static void setRoamingPreference(Context context, int nRoamingMode)
	{
		SharedPreferences sp = context.getSharedPreferences(NETWORK_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		// Any int is stored as given; a value other than ROAMING_USE or ROAMING_NOT_USE is treated
		// like an unset value by NetworkStatus.checkRoaming.
		edit.putInt(ROAMING_3G_ACCESS, nRoamingMode);
		edit.commit();
	}
	
	public static int getRoamingPreference(Context context)
	{
		int nRoamingMode = ROAMING_NOT_SETTING;
		
		SharedPreferences sp = context.getSharedPreferences(NETWORK_SETTING, Context.MODE_PRIVATE);
		nRoamingMode = sp.getInt(ROAMING_3G_ACCESS, ROAMING_NOT_SETTING);
		
		return nRoamingMode;
	}
}
