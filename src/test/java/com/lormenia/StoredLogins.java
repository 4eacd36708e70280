package com.lormenia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lormenia.common.component.DosirakCryptoSystem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device and the stored logins for the intro's automatic sign-in: the device on Wi-Fi with the
 * permission that an app for SDK 10 gets at install, its SIM, and both logins stored as the
 * settings login screen stores them.
 */
public final class StoredLogins {

	public static final String SIM = "8982300000000000001";

	private StoredLogins() {
	}

	/** On Wi-Fi, with READ_PHONE_STATE granted. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	public static void setSim(String serial) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber(serial);
	}

	/** Stores both logins of stubs/data/accounts.txt as the login screen stores them, for the SIM of the given serial. */
	public static void store(String savedSim, String musicPw, String cloudPw) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE).edit()
				.putString("dosirak_id", DosirakCryptoSystem.Encrypt("musictest"))
				.putString("dosirak_pw", DosirakCryptoSystem.Encrypt(musicPw))
				.putString("dosirak_id_type", "1")
				.putString("ucloud_id", DosirakCryptoSystem.Encrypt("cloudtest"))
				.putString("ucloud_pw", DosirakCryptoSystem.Encrypt(cloudPw))
				.putString("ucloud_id_type", "3")
				.commit();
		app.getSharedPreferences("sim_serial", Context.MODE_PRIVATE).edit().putString("sim_serial", savedSim).commit();
	}
}
