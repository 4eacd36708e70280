/*
 * Reduces the current connection to one status code: offline, Wi-Fi, or a mobile case split by the
 * stored 3G permission flag, the roaming state and the stored roaming choice. getNetworkStatus
 * asks NetworkUtil.isOnline first, then reads the active network type, and reads the stored
 * preferences only for mobile networks. checkRoaming turns the stored roaming mode into a code.
 */
package com.lormenia.common.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lormenia.common.Debug;

public class NetworkStatus 
{
	public static final int NETWORK_NOT_ONLINE						= 0;
	public static final int NETWORK_ONLINE_WIFI						= 1;
	public static final int NETWORK_ONLINE_3G_PERMIT				= 2;
	public static final int NETWORK_ONLINE_3G_NOT_PERMIT			= 3;
	public static final int NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF		= 4; //3G도 사용이 안되고 WIFI도 OFF 상태임.
	public static final int NETWORK_ONLINE_3G_ROAMING_POPUP			= 5;
	public static final int NETWORK_ONLINE_3G_ROAMING_PERMIT		= 6;
	public static final int NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT	= 7;
	
	public static int getNetworkStatus(Context context)
	{
		int result = NETWORK_NOT_ONLINE;
		
		if(!NetworkUtil.isOnline(context))
		{	
			result = NETWORK_NOT_ONLINE;
		}
		else 
		{
			// Mobile, Wi-Fi and WiMAX are the only types handled; any other active type, for
			// example Ethernet, matches no case and leaves result at NETWORK_NOT_ONLINE.
			switch(NetworkUtil.getNetworkType(context))
			{
				case NetworkUtil.NETWORK_ERROR:
				{
					result = NETWORK_NOT_ONLINE;
					break;
				}
				case ConnectivityManager.TYPE_MOBILE:
				{
					if(NetworkUtil.get3GAccessFlag(context))
					{
						if(NetworkUtil.isRoamingNetwork(context))
						{
							result = checkRoaming(context);
						}		
						else
						{
							result = NETWORK_ONLINE_3G_PERMIT;
						}
					}
					else
					{
						// When 3G is not permitted, the two not-permitted codes are told apart by
						// whether the Wi-Fi radio is switched on.
						if(NetworkUtil.isWifiEnable(context))
						{
							result = NETWORK_ONLINE_3G_NOT_PERMIT;
						}
						else
						{
							result = NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF;
						}
					}
					break;
				}
				// WiMAX is reported with the same code as Wi-Fi.
				case ConnectivityManager.TYPE_WIMAX:
				case ConnectivityManager.TYPE_WIFI:
				{	
					result = NETWORK_ONLINE_WIFI;
					break;
				}
			}
			
			Debug.e(false, "NetworkStatus", "getNetworkStatus -- result = " + result);
		}
		
		
		return result;
	}
	
	/**
	 * 저장된 로밍설정값에 따른 상태를 반환한다. 설정값이 없으면 로밍 사용여부 팝업 상태를 반환한다.
	 */
	private static int checkRoaming(Context context)
	{
		int result = NETWORK_ONLINE_3G_ROAMING_POPUP;

		switch(NetworkUtil.getRoamingPreference(context))
		{
			case NetworkUtil.ROAMING_USE:
			{
				result = NETWORK_ONLINE_3G_ROAMING_PERMIT;
				break;
			}
			case NetworkUtil.ROAMING_NOT_USE:
			{
				result = NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT;
				break;
			}
			default : // ROAMING_NOT_SETTING
			{
				result = NETWORK_ONLINE_3G_ROAMING_POPUP;
				break;
			}
		}
				
		return result;
	}
}
