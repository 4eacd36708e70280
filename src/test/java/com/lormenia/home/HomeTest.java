/*
 * Drives the launch intro and the home screen under Robolectric and checks each outcome through
 * what the shadows record: started activities and services, the latest dialog, preferences and a
 * killed process. Robolectric's queues of started activities and services hand out each intent
 * once, so a check must read them in the order the code under test starts them, and leftovers from
 * the home's own start stay queued until drained. lastStartedService and findStartedService drain
 * that service queue. LockScreenTest also calls lastStartedService. Every test runs between
 * Playback.freshProcess in setUp and Playback.stop in tearDown.
 */
package com.lormenia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.KeyEvent;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.common.LoginPreference;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.IntroActivity;
import com.lormenia.ui.LoadingActivity;
import com.lormenia.ui.MusicAppWidgetProvider;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.picture.PictureMainActivity;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingHelpActivity;
import com.lormenia.ui.video.VideoMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The start and the home screen: the intro's timer, the home buttons and the partner apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Playback.freshProcess();
	}

	@After
	public void tearDown() {
		// JUnit runs this even after a failed assertion, so Playback.stop is reached whether or
		// not the test passed.
		Playback.stop();
	}

	/** Starts the intro as the launcher does, presses back, and lets its timer pass. */
	@Test
	public void introIgnoresBackAndOpensHomeAfterItsTimer() {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager's own launch intent for the package, so the intro receives the
		// intent a launcher would send rather than one built here.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();

		// Back is sent as a full down and up pair through dispatchKeyEvent, the way a real press
		// arrives; the checks below show it neither finishes the intro nor starts anything.
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 3900 ms of main-looper time, then 100 more below: together 4000 ms. Nothing may start
		// within the first 3900 ms and home must start by 4000 ms, which pins the intro's timer
		// inside that window.
		ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
		assertFalse(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent home = shadowOf(intro).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The whole flag set is compared, not single bits, so adding any other flag to this intent
		// fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(intro.isFinishing());
		assertTrue(AppRunner.launch(home) instanceof HomeActivity);
	}

	/** Music, video, photo, settings and help start their screens (each section's own tests open them). */
	@Test
	public void homeButtonsStartTheirSections() {
		Activity home = AppRunner.startHome();
		assertStarts(home, R.id.btn_music, MusicMainActivity.class);
		assertStarts(home, R.id.btn_video, VideoMainActivity.class);
		assertStarts(home, R.id.btn_photo, PictureMainActivity.class);
		assertStarts(home, R.id.btn_setting, SettingActivity.class);
		assertStarts(home, R.id.btn_info, SettingHelpActivity.class);
	}

	/**
	 * Clicks the button, then takes the next started activity from the queue. Each call therefore
	 * sees only what its own click started, and a click that starts nothing yields null, which
	 * fails on getComponent.
	 */
	private static void assertStarts(Activity home, int button, Class<? extends Activity> section) {
		home.findViewById(button).performClick();
		assertEquals(section.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The e-book and comic buttons ask the app store service for the partner app's page. */
	@Test
	public void partnerAppsAskTheStoreForTheirPage() {
		Activity home = AppRunner.startHome();
		// The contents ids are compared exactly as the service receives them, as strings.
		assertStoreIntro(home, R.id.btn_ebook, "REQ_OLLEH_EBOOK", "51200002757575");
		assertStoreIntro(home, R.id.btn_comic, "REQ_OLLEH_COMICS", "51200006045436");
	}

	/**
	 * Traces one partner button: the click starts LoadingActivity with REQ_TYPE; setup runs its
	 * create, start and resume, during which it starts a service of the store's intro type with
	 * the contents id. lastStartedService keeps only the last queued service, so services the home
	 * started earlier do not disturb the check.
	 */
	private static void assertStoreIntro(Activity home, int button, String reqType, String contentsId) {
		home.findViewById(button).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(reqType, request.getStringExtra("REQ_TYPE"));
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, request).setup();
		Intent service = lastStartedService();
		assertEquals("vnd.olleh.app.store/vnd.contents.introduce", service.getType());
		assertEquals(contentsId, service.getStringExtra("contents_id"));
		assertFalse(loading.get().isFinishing());
		// The loading screen stays open after sending its request; only leaving it, here by
		// pausing, makes it finish.
		loading.pause();
		assertTrue(loading.get().isFinishing());
	}

	/** A loading request without REQ_TYPE asks nothing and closes at once. */
	@Test
	public void loadingWithoutRequestTypeCloses() {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.startHome();
		// Drains what the home started, so the null check below sees only services the loading
		// screen might start.
		lastStartedService();
		LoadingActivity loading = AppRunner.launch(new Intent(app, LoadingActivity.class));
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The home image follows the stored type on every resume; a large picture is subsampled. */
	@Test
	public void homeImageFollowsTheStoredType() throws Exception {
		Activity home = AppRunner.startHome();
		ImageView image = home.findViewById(R.id.home_image);
		// With type 1 and no path the home shows home_image_01; type 0 at the end gives
		// home_image_02.
		I.R.setHomeImageType(home, 1, null);
		resume(home);
		assertEquals(R.drawable.home_image_01, shadowOf(image.getDrawable()).getCreatedFromResId());

		I.R.setHomeImageType(home, 2, picture("small.png", 400).getAbsolutePath());
		resume(home);
		// A 400 px picture is narrower than any screen it is checked on here, so it is shown at
		// its own width.
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		int screen = home.getWindowManager().getDefaultDisplay().getWidth();
		// A picture three times the screen width must come out exactly as wide as the screen: on a
		// 480 px screen the file is 1440 px and the shown bitmap 480 px.
		I.R.setHomeImageType(home, 2, picture("large.png", screen * 3).getAbsolutePath());
		resume(home);
		assertEquals(screen, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		I.R.setHomeImageType(home, 0, null);
		resume(home);
		assertEquals(R.drawable.home_image_02, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Writes a PNG of the given width and 10 px height into the app's files directory, replacing
	 * any file of that name, and returns it.
	 */
	private static File picture(String name, int width) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Pauses and then resumes the same activity through the instrumentation, so its resume runs
	 * again without a new instance; the image and roaming tests need the home to read the stored
	 * state again on resume.
	 */
	private static void resume(Activity activity) {
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
	}

	/** Offline: the not-connected dialog; retry checks again and stays quiet once a network is up. */
	@Test
	public void offlineShowsTheNotConnectedDialogUntilRetryFindsANetwork() {
		// A null active network is how the shadow ConnectivityManager reports no connection at
		// all.
		setNetwork(null);
		AppRunner.startHome();
		Dialog first = assertDialog(R.string.network_not_conneted);
		// Retry while still offline creates a new dialog instance instead of showing the first
		// again, as assertNotSame proves.
		first.findViewById(R.id.button2).performClick();
		Dialog again = assertDialog(R.string.network_not_conneted);
		assertNotSame(first, again);

		// Connected Wi-Fi, not roaming. After retry the dialog closes and no newer dialog is
		// created, since the latest one is still the same instance.
		setNetwork(network(ConnectivityManager.TYPE_WIFI, false));
		again.findViewById(R.id.button2).performClick();
		assertFalse(again.isShowing());
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	/** Mobile data without the 3G consent and Wi-Fi off: consenting stores the flag and ends the dialogs. */
	@Test
	public void mobileWithoutConsentAsksFor3gWhenWifiIsOff() {
		Application app = RuntimeEnvironment.getApplication();
		setNetwork(network(ConnectivityManager.TYPE_MOBILE, false));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		AppRunner.startHome();
		Dialog dialog = assertDialog(R.string.network_3G_permit_init_popup);
		// The consent button stores the 3G flag and closes the dialog without opening another.
		dialog.findViewById(R.id.button2).performClick();
		assertTrue(NetworkUtil.get3GAccessFlag(app));
		assertFalse(dialog.isShowing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	/** Mobile data without consent but Wi-Fi on, or with consent at home: no dialog. */
	@Test
	public void mobileWithWifiOnOrConsentShowsNoDialog() {
		Application app = RuntimeEnvironment.getApplication();
		setNetwork(network(ConnectivityManager.TYPE_MOBILE, false));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		AppRunner.startHome();
		// getLatestDialog stays null, so no dialog was created at all, not just one that was
		// hidden.
		assertNull(ShadowDialog.getLatestDialog());

		// Consent alone, even with Wi-Fi off, keeps the 3G dialog from being created.
		NetworkUtil.set3GAccessFlag(app, true);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		AppRunner.startHome();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Roaming with consent: the roaming dialog until answered; allow ends it, deny is stored. */
	@Test
	public void roamingAsksOnceAndStoresTheAnswer() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkUtil.set3GAccessFlag(app, true);
		setNetwork(network(ConnectivityManager.TYPE_MOBILE, true));
		Activity home = AppRunner.startHome();
		Dialog dialog = assertDialog(R.string.network_3G_roaming_popup);
		// button1 refuses roaming: ROAMING_NOT_USE is stored and the network status turns into the
		// not-permitted roaming state.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(NetworkUtil.ROAMING_NOT_USE, NetworkUtil.getRoamingPreference(app));
		assertEquals(NetworkStatus.NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT, NetworkStatus.getNetworkStatus(app));

		// Removing the stored answer and resuming brings the dialog back, so the stored answer is
		// what keeps it away.
		NetworkUtil.removeRoamingPreference(app);
		resume(home);
		dialog = assertDialog(R.string.network_3G_roaming_popup);
		// button2 allows roaming: ROAMING_USE is stored and the dialog closes with nothing after
		// it.
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(NetworkUtil.ROAMING_USE, NetworkUtil.getRoamingPreference(app));
		assertFalse(dialog.isShowing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	/**
	 * Replaces the active network the shadow ConnectivityManager reports; null stands for no
	 * network.
	 */
	private static void setNetwork(NetworkInfo info) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static NetworkInfo network(int type, boolean roaming) {
		// A connected network of the given type with subtype 0 and marked available; roaming is
		// set afterwards on the returned info, since this newInstance call takes no roaming
		// argument.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		info.setRoaming(roaming);
		return info;
	}

	/** The latest dialog, showing the message. */
	static Dialog assertDialog(int message) {
		// Checks only the most recent dialog: it must exist, be showing and carry the given string
		// in R.id.message. Earlier dialogs are not examined. Returned so callers can press its
		// buttons.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		return dialog;
	}

	/** The home asks the store service for an update; a positive reply offers it and starts the update. */
	@Test
	public void updateCheckOffersTheUpdateOnAPositiveReply() {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.bindDownloadService();
		AppRunner.startHome();
		// Skips queued services of other types; the check's data is the package name as a plain
		// URI string.
		Intent check = findStartedService("vnd.olleh.app.store/vnd.update.check");
		assertEquals(app.getPackageName(), check.getData().toString());

		// The reply action is the package name plus this fixed suffix and must match letter for
		// letter what the home listens for; idling the main looper then delivers it.
		app.sendBroadcast(new Intent(app.getPackageName() + ".action.SELF_UPDATE_CHECK_RECEIVERD").putExtra("result", true));
		ShadowLooper.idleMainLooper();
		// Confirming starts the update service with the APP type and the package name;
		// ShadowProcess records the kill instead of ending the test process.
		assertDialog(R.string.confirm_to_update).findViewById(R.id.button2).performClick();
		Intent update = lastStartedService();
		assertEquals("com.kt.olleh.intent.action.UPDATE", update.getAction());
		assertEquals("APP", update.getStringExtra("type"));
		assertEquals(app.getPackageName(), update.getStringExtra("package_name"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A negative reply offers nothing; the receiver is gone, so closing the home does not fail. */
	@Test
	public void updateCheckIgnoresANegativeReply() {
		Application app = RuntimeEnvironment.getApplication();
		// Built through a controller so the same home can be paused, stopped and destroyed at the
		// end.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		Intent reply = new Intent(app.getPackageName() + ".action.SELF_UPDATE_CHECK_RECEIVERD").putExtra("result", false);
		app.sendBroadcast(reply);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		// A positive reply after the negative one still shows nothing: the first reply, negative,
		// leaves no receiver to act on the second.
		app.sendBroadcast(reply.putExtra("result", true));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		// Destroying the home after its receiver is gone must not throw.
		home.pause().stop().destroy();
	}

	/** A service-state change with another SIM clears both stored logins; the same SIM keeps them. */
	@Test
	public void simChangeClearsStoredLogins() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimSerialNumber("8982-OLD");
		// commit writes synchronously, so the stored serial matches the telephony one before the
		// home starts.
		app.getSharedPreferences("sim_serial", Context.MODE_PRIVATE).edit().putString("sim_serial", "8982-OLD").commit();
		SharedPreferences logins = app.getSharedPreferences(LoginPreference.LOG_IN_PREFERENCE, Context.MODE_PRIVATE);
		logins.edit().putString(LoginPreference.UCLOUD_ID_TYPE, "3").putString(LoginPreference.UCLOUD_ID, "u")
				.putString(LoginPreference.DOSIRAK_ID_TYPE, "1").putString(LoginPreference.DOSIRAK_ID, "d").commit();
		AppRunner.startHome();

		// The shadow delivers the new service state to the listener the home registered; with the
		// serial unchanged the logins survive.
		telephony.setServiceState(new ServiceState());
		assertEquals("u", logins.getString(LoginPreference.UCLOUD_ID, null));

		// 8982-NEW now differs from the stored 8982-OLD, so the next state change removes all four
		// login keys and stores the new serial for later comparisons.
		telephony.setSimSerialNumber("8982-NEW");
		telephony.setServiceState(new ServiceState());
		assertFalse(logins.contains(LoginPreference.UCLOUD_ID_TYPE));
		assertFalse(logins.contains(LoginPreference.UCLOUD_ID));
		assertFalse(logins.contains(LoginPreference.DOSIRAK_ID_TYPE));
		assertFalse(logins.contains(LoginPreference.DOSIRAK_ID));
		assertEquals("8982-NEW", app.getSharedPreferences("sim_serial", Context.MODE_PRIVATE).getString("sim_serial", null));
	}

	/** Back asks first; cancel keeps the app, confirm stops the song, resets the widget and ends the process. */
	@Test
	@Config(shadows = WidgetHost.class)
	public void backAsksBeforeExitAndExitEndsTheProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long song = Playback.addSong("Last Song", "Artist", "Album");
		AppRunner.bindDownloadService();
		Activity home = AppRunner.startHome();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget exists before playback starts, so the player's updates have a widget to
		// reach.
		int widget = widgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
		Playback.play(home, song);
		TextView widgetTitle = widgets.getViewFor(widget).findViewById(R.id.title);
		// The widget title joins the song and the artist as "title - artist".
		assertEquals("Last Song - Artist", widgetTitle.getText().toString());
		// Stored before exit so that the reset to ROAMING_NOT_SETTING on confirm can be seen.
		NetworkUtil.setRoamingPreference(app, NetworkUtil.ROAMING_USE);

		home.onBackPressed();
		// button1 cancels: the process lives on and the song is still started.
		assertDialog(R.string.confirm_to_exit).findViewById(R.id.button1).performClick();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(MediaService.MEDIA_STATE_START, Playback.service().getState());

		home.onBackPressed();
		// button2 confirms: the process is killed, the player drops to the null state, the widget
		// shows its default title, the roaming answer is reset and at least one service connection
		// is unbound.
		assertDialog(R.string.confirm_to_exit).findViewById(R.id.button2).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(MediaService.MEDIA_STATE_NULL, Playback.service().getState());
		assertEquals("Demo player 위젯", ((TextView) widgets.getViewFor(widget).findViewById(R.id.title)).getText().toString());
		assertEquals(NetworkUtil.ROAMING_NOT_SETTING, NetworkUtil.getRoamingPreference(app));
		assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
	}

	/** The first started service of the type since the last call. */
	static Intent findStartedService(String type) {
		// Consumes intents up to and including the first whose type equals the given one; intents
		// with no type never match. Fails with AssertionError once the queue runs out.
		Application app = RuntimeEnvironment.getApplication();
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			if (type.equals(next.getType())) {
				return next;
			}
		}
		throw new AssertionError("no service of type " + type);
	}

	/** The started services since the last call; returns the last one. */
	static Intent lastStartedService() {
		// Drains the whole queue and keeps the last intent; returns null when nothing was started
		// since the last drain.
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			last = next;
		}
		return last;
	}
}
