package com.lormenia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.IntroActivity;
import com.lormenia.ui.LoadingActivity;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.picture.PictureMainActivity;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingHelpActivity;
import com.lormenia.ui.video.VideoMainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start and the home screen: the intro's timer, the home buttons and the partner apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Starts the intro as the launcher does, presses back, and lets its timer pass. */
	@Test
	public void introIgnoresBackAndOpensHomeAfterItsTimer() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();

		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
		assertFalse(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent home = shadowOf(intro).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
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

	private static void assertStarts(Activity home, int button, Class<? extends Activity> section) {
		home.findViewById(button).performClick();
		assertEquals(section.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The e-book and comic buttons ask the app store service for the partner app's page. */
	@Test
	public void partnerAppsAskTheStoreForTheirPage() {
		Activity home = AppRunner.startHome();
		assertStoreIntro(home, R.id.btn_ebook, "REQ_OLLEH_EBOOK", "51200002757575");
		assertStoreIntro(home, R.id.btn_comic, "REQ_OLLEH_COMICS", "51200006045436");
	}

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
		loading.pause();
		assertTrue(loading.get().isFinishing());
	}

	/** A loading request without REQ_TYPE asks nothing and closes at once. */
	@Test
	public void loadingWithoutRequestTypeCloses() {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.startHome();
		lastStartedService();
		LoadingActivity loading = AppRunner.launch(new Intent(app, LoadingActivity.class));
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The started services since the last call; returns the last one. */
	static Intent lastStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			last = next;
		}
		return last;
	}

	static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}
}
