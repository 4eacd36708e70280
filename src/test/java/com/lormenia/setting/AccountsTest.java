/*
 * Drives the settings login screen and the intro's start-up sign-in through Robolectric, with
 * StubServers answering sign-in requests. StoredLogins writes saved logins and a SIM serial before
 * the home screen starts. Sign-in requests run on real threads, so tests wait in await, which
 * sleeps and idles the main looper until a condition holds. Results are read from the
 * application's two clients, the latest toast or dialog, and the LoginPreference shared
 * preferences, where ids and passwords are kept encrypted with DosirakCryptoSystem. The last test
 * calls LogInResponse.parse directly on JSON text.
 */
package com.lormenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.client.dosirak.LogInResponse;
import com.lormenia.common.component.DosirakCryptoSystem;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingLoginActivity;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in to the music store and the cloud on the settings login screen, the automatic sign-in
 * at the intro from the stored logins, and the wipe of those logins when the SIM changes. The
 * servers are the replacement of stubs/ (accounts in stubs/data/accounts.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The application under test; it is cast to OMPApplication to reach its two clients.
	 */
	private Application mApp;
	/**
	 * Set only by openLogin, so tearDown pauses a screen only in tests that opened one.
	 */
	private SettingLoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		mApp = RuntimeEnvironment.getApplication();
		StoredLogins.device();
	}

	/** Leaves the login screen, so that its one-second state timer stops with this test. */
	@After
	public void tearDown() {
		// Null when the test never opened the login screen.
		if (mLogin != null) {
			new Instrumentation().callActivityOnPause(mLogin);
			ShadowLooper.idleMainLooper();
		}
	}

	private OMPApplication app() {
		return (OMPApplication) mApp;
	}

	/**
	 * The preferences that the login screen and the intro both read and write.
	 */
	private SharedPreferences logins() {
		return mApp.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE);
	}

	/** Home → settings → the login row. */
	private SettingLoginActivity openLogin() {
		// clickAndLaunch returns the activity that each click starts.
		Activity home = AppRunner.startHome();
		SettingActivity setting = AppRunner.clickAndLaunch(home, R.id.btn_setting);
		mLogin = AppRunner.clickAndLaunch(setting, R.id.setting_login);
		return mLogin;
	}

	/** Runs the main looper until the condition holds: the app's AsyncTasks work on real threads. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// 750 rounds of 20 ms allow about 15 seconds of sleeping before the test fails.
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			// Idling after each sleep runs the callbacks that worker threads posted to the main
			// thread.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Checked once more, so a timeout fails with a message instead of passing silently.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Fills the section's fields, presses its login button and waits for the reply. */
	private static void signIn(SettingLoginActivity login, int idField, int pwField, int button, String id, String pw)
			throws InterruptedException {
		((EditText) login.findViewById(idField)).setText(id);
		((EditText) login.findViewById(pwField)).setText(pw);
		// The click shows a progress dialog at once; it is taken as the latest dialog, so the wait
		// ends when that dialog closes.
		login.findViewById(button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
	}

	private static String alertText() {
		// After a refused sign-in, the alert is the newest dialog, and its text is in
		// R.id.message.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		return ((TextView) alert.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void musicStoreSignInAndOut() throws Exception {
		SettingLoginActivity login = openLogin();
		// The music section's row is clicked before its fields are used; the cloud tests do not
		// need this.
		login.findViewById(R.id.olleh_music).performClick();
		signIn(login, R.id.txt_olleh_music_id, R.id.txt_olleh_music_password, R.id.btn_olleh_music_login, "musictest", "music1234");

		assertTrue(app().getDosirakClient().isLogIn());
		assertEquals(login.getString(R.string.login_olleh_music_success), ShadowToast.getTextOfLatestToast());
		// The id and password are stored only in encrypted form, so they are decrypted to compare.
		assertEquals("musictest", DosirakCryptoSystem.Decrypt(logins().getString("dosirak_id", null)));
		assertEquals("music1234", DosirakCryptoSystem.Decrypt(logins().getString("dosirak_pw", null)));
		// The store login records type "1"; the cloud login below records "3".
		assertEquals("1", logins().getString("dosirak_id_type", null));
		// The id field stays disabled while signed in.
		assertFalse(login.findViewById(R.id.txt_olleh_music_id).isEnabled());

		// the same button signs out: the stored login goes, which every screen checks first
		login.findViewById(R.id.btn_olleh_music_login).performClick();
		// Removing the id and type keys is what counts as signed out.
		assertFalse(logins().contains("dosirak_id") || logins().contains("dosirak_id_type"));
		assertEquals(login.getString(R.string.logout_is_completed), ShadowToast.getTextOfLatestToast());
		EditText id = login.findViewById(R.id.txt_olleh_music_id);
		assertTrue(id.isEnabled());
		// Sign-out clears the id field and enables it again.
		assertEquals("", id.getText().toString());
	}

	@Test
	public void cloudSignInAndOut() throws Exception {
		SettingLoginActivity login = openLogin();
		signIn(login, R.id.txt_ucloud_id, R.id.txt_ucloud_password, R.id.btn_ucloud_login, "cloudtest", "cloud1234");

		assertTrue(app().getUcloudClient().isLogIn());
		assertEquals(login.getString(R.string.login_ucloud_success), ShadowToast.getTextOfLatestToast());
		assertEquals("cloudtest", DosirakCryptoSystem.Decrypt(logins().getString("ucloud_id", null)));
		assertEquals("cloud1234", DosirakCryptoSystem.Decrypt(logins().getString("ucloud_pw", null)));
		assertEquals("3", logins().getString("ucloud_id_type", null));

		login.findViewById(R.id.btn_ucloud_login).performClick();
		assertFalse(logins().contains("ucloud_id") || logins().contains("ucloud_id_type"));
		assertEquals(login.getString(R.string.logout_is_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.txt_ucloud_id).isEnabled());
	}

	@Test
	public void refusedSignIns() throws Exception {
		SettingLoginActivity login = openLogin();
		login.findViewById(R.id.olleh_music).performClick();

		// the store's DP002 (wrong password) and DP001 (not a member) both ask to join first
		signIn(login, R.id.txt_olleh_music_id, R.id.txt_olleh_music_password, R.id.btn_olleh_music_login, "musictest", "wrong");
		// A wrong password and an unknown id lead to the same alert.
		assertEquals(login.getString(R.string.login_alert_olleh_music), alertText());
		signIn(login, R.id.txt_olleh_music_id, R.id.txt_olleh_music_password, R.id.btn_olleh_music_login, "nobody", "music1234");
		assertEquals(login.getString(R.string.login_alert_olleh_music), alertText());
		assertFalse(app().getDosirakClient().isLogIn());

		// the cloud's -1 and -4 each have their message
		signIn(login, R.id.txt_ucloud_id, R.id.txt_ucloud_password, R.id.btn_ucloud_login, "cloudtest", "wrong");
		// For the cloud, a wrong password and an unknown id each lead to a different alert.
		assertEquals(login.getString(R.string.login_alert_ucloud_wrong_password), alertText());
		signIn(login, R.id.txt_ucloud_id, R.id.txt_ucloud_password, R.id.btn_ucloud_login, "nobody", "cloud1234");
		assertEquals(login.getString(R.string.login_alert_ucloud_unregister_ucloud), alertText());
		assertFalse(app().getUcloudClient().isLogIn());
		// Refused sign-ins store no type key for either service.
		assertFalse(logins().contains("ucloud_id_type") || logins().contains("dosirak_id_type"));

		// an empty field ends the attempt before any request or dialog
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txt_ucloud_id)).setText("cloudtest");
		((EditText) login.findViewById(R.id.txt_ucloud_password)).setText("");
		// An empty password on the cloud side and an empty id on the store side are each tried
		// once.
		login.findViewById(R.id.btn_ucloud_login).performClick();
		((EditText) login.findViewById(R.id.txt_olleh_music_id)).setText("");
		((EditText) login.findViewById(R.id.txt_olleh_music_password)).setText("music1234");
		login.findViewById(R.id.btn_olleh_music_login).performClick();
		ShadowLooper.idleMainLooper();
		// The same dialog object is still the latest, so neither a progress dialog nor an alert
		// appeared.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(app().getUcloudClient().isLogIn() || app().getDosirakClient().isLogIn());
	}

	@Test
	public void joinAndFindLinksOpenTheBrowser() {
		SettingLoginActivity login = openLogin();
		// Buttons and addresses pair up by index; the info row opens the same page as the store's
		// join button.
		int[] buttons = { R.id.btn_olleh_music_join, R.id.btn_olleh_music_find_id_pw, R.id.btn_ucloud_join,
				R.id.btn_ucloud_find_id, R.id.btn_ucloud_find_pw, R.id.login_info };
		String[] urls = { "http://m.musicportal.example/AppMember/f_member.asp",
				"http://m.musicportal.example/?href=/member/f_FindInfoRoot.asp",
				"https://login.portal.example/wamui/MemSubscriptionFormMobile.do",
				"https://login.portal.example/wamui/CusFindIdMobile.do",
				"https://login.portal.example/wamui/CusFindPasswordMobile.do",
				"http://m.musicportal.example/AppMember/f_member.asp" };
		for (int i = 0; i < buttons.length; i++) {
			login.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so the next round sees the
			// next click's intent.
			Intent view = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}

	@Test
	public void introSignsInFromStoredLogins() throws Exception {
		// The current SIM matches the serial stored with the logins, so the intro may sign in.
		StoredLogins.setSim(StoredLogins.SIM);
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		AppRunner.startHome();
		// Both clients sign in without any screen being touched.
		await(() -> app().getDosirakClient().isLogIn() && app().getUcloudClient().isLogIn());
		assertTrue(logins().contains("dosirak_id") && logins().contains("ucloud_id"));
	}

	@Test
	public void introReportsRefusedStoredLogins() throws Exception {
		StoredLogins.setSim(StoredLogins.SIM);
		// Passwords the servers refuse.
		StoredLogins.store(StoredLogins.SIM, "changed", "changed");
		AppRunner.startHome();
		String music = mApp.getString(R.string.login_alert_olleh_music);
		String cloud = mApp.getString(R.string.login_alert_ucloud_wrong_password);
		// At the intro, refusals appear as toasts, one for each service.
		await(() -> ShadowToast.showedToast(music) && ShadowToast.showedToast(cloud));
		assertFalse(app().getDosirakClient().isLogIn() || app().getUcloudClient().isLogIn());
	}

	@Test
	public void simChangeWipesStoredLogins() throws Exception {
		SharedPreferences sim = mApp.getSharedPreferences("sim_serial", Context.MODE_PRIVATE);
		// another SIM: both logins go and the new serial is kept; no sign-in is tried
		StoredLogins.setSim(StoredLogins.SIM);
		// The stored logins belong to a different serial than the current SIM.
		StoredLogins.store("8982300000000000999", "music1234", "cloud1234");
		AppRunner.startHome();
		// Every login key is gone before any sign-in.
		assertTrue(logins().getAll().isEmpty());
		// The current serial replaces the old one.
		assertEquals(StoredLogins.SIM, sim.getString("sim_serial", null));

		// no SIM at all wipes them on every start
		StoredLogins.setSim(null);
		// With no SIM, logins stored under the known serial are wiped as well.
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		AppRunner.startHome();
		assertTrue(logins().getAll().isEmpty());
		// No serial is kept when there is no SIM.
		assertNull(sim.getString("sim_serial", null));
		// Waiting and then idling gives any sign-in that had started time to post its result
		// before the check.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(app().getDosirakClient().isLogIn() || app().getUcloudClient().isLogIn());
	}

	@Test
	public void logInResponseRestoresPlusAndSplitsEUno() throws Exception {
		// URL decoding turns the Base64 '+' into spaces; the reply puts them back before it decrypts
		String eUno = "";
		// Encrypts texts that differ by i until one ciphertext holds a '+', so the restore is
		// exercised.
		for (int i = 0; !eUno.contains("+"); i++) {
			// The plaintext has three fields split by '^': the second is the member number and the
			// third is the token.
			eUno = DosirakCryptoSystem.Encrypt("20240101000000^" + (100000 + i) + "^token" + i);
		}
		LogInResponse reply = new LogInResponse();
		// parse returns true for result DP000.
		assertTrue(reply.parse("{\"RESULT\":{\"RESULT_CD\":\"DP000\"},\"ETC\":{\"E_UNO\":\"" + eUno + "\"}}"));
		// The expected values come from the same split, so they match whatever i the loop ended
		// on.
		String[] fields = DosirakCryptoSystem.Decrypt(eUno).split("\\^");
		assertEquals(fields[1], reply.getUno());
		assertEquals(fields[2], reply.getToken());

		// a percent-encoded E_UNO gives the same
		LogInResponse encoded = new LogInResponse();
		// The ciphertext is percent-encoded here, so its '+' arrives as %2B.
		encoded.parse("{\"RESULT\":{\"RESULT_CD\":\"DP000\"},\"ETC\":{\"E_UNO\":\"" + URLEncoder.encode(eUno, "EUC-KR") + "\"}}");
		assertEquals(fields[2], encoded.getToken());

		// text of another shape still counts as signed in, without a member number
		LogInResponse odd = new LogInResponse();
		// Only two fields: parse still reports success.
		assertTrue(odd.parse("{\"RESULT\":{\"RESULT_CD\":\"DP000\"},\"ETC\":{\"E_UNO\":\""
				+ URLEncoder.encode(DosirakCryptoSystem.Encrypt("only^two"), "EUC-KR") + "\"}}"));
		// No member number is set.
		assertNull(odd.getUno());

		// a refusal is not OK and decrypts nothing
		LogInResponse refused = new LogInResponse();
		// DP002 makes parse return false, while getResultCD still gives the code.
		assertFalse(refused.parse("{\"RESULT\":{\"RESULT_CD\":\"DP002\",\"RESULT_MSG\":\"\"}}"));
		assertEquals("DP002", refused.getResultCD());
	}
}
