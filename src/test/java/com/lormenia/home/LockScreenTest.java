/*
 * Starts the app through its home, picks the LockScreenService intent out of what that start
 * queued and builds the service itself, since Robolectric only records started services. Tests
 * then send screen-off and screen-on broadcasts and look at whether Lockscreen is started and what
 * its views, window flags and buttons show. mLockService holds the built service for the whole
 * test so tearDown can destroy it; a test that destroys it early sets the field to null. State is
 * read through views, drawable resource ids, preferences, static state of LockScreenService and
 * NPlayerReceiver, and the keyguard lock's shadow.
 */
package com.lormenia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.common.component.LockScreenPreference;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.common.service.LockScreenService;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.Lockscreen;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock screen: the service's screen-off receiver, the lock screen's clock, unlock, volume keys
 * and its mini player.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private Application mApp;
	/**
	 * Null until startHomeWithLockService builds the service, and set back to null by a test that
	 * destroys it itself.
	 */
	private ServiceController<LockScreenService> mLockService;

	@Before
	public void setUp() throws Exception {
		Playback.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Some tests never build the service and one destroys it early, so only a live controller
		// is destroyed.
		if (mLockService != null) {
			mLockService.destroy();
		}
		Playback.stop();
	}

	/** From the start: the intro starts the lock service; the system creates it. Returns the home. */
	private Activity startHomeWithLockService() {
		Activity home = AppRunner.startHome();
		// Drains every started service; a LockScreenService intent gets created and started with
		// start id 1, as the system would.
		for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null;) {
			if (started.getComponent() != null && LockScreenService.class.getName().equals(started.getComponent().getClassName())) {
				mLockService = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
			}
		}
		// Fails here if the start sent no intent for LockScreenService.
		assertNotNull(mLockService);
		return home;
	}

	/**
	 * Sends screen off, idles so the registered receiver runs, and returns what
	 * AppRunner.nextStarted reports; the tests expect null when nothing was opened.
	 */
	private Intent screenOff() {
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		return AppRunner.nextStarted();
	}

	/** Lock setting on and a song playing: screen off opens the lock screen with the song and the time. */
	@Test
	public void screenOffWhilePlayingShowsTheLockScreen() throws Exception {
		long song = Playback.addSong("Lock Song", "Lock Artist", "Lock Album");
		LockScreenPreference.setLockSetting(mApp, true);
		Activity home = startHomeWithLockService();
		Playback.play(home, song);
		assertEquals(NPlayerReceiver.STATE_PLAY, NPlayerReceiver.getCurrentPlayingState());

		Intent lock = screenOff();
		assertEquals(Lockscreen.class.getName(), lock.getComponent().getClassName());
		// The lock screen is started outside an activity, which Android allows only with NEW_TASK.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Times taken on both sides of the launch: if the minute turns during it, either clock
		// text is accepted.
		GregorianCalendar before = new GregorianCalendar();
		Lockscreen screen = AppRunner.launch(lock);
		GregorianCalendar after = new GregorianCalendar();

		String shown = shownClock(screen);
		assertTrue(shown, shown.equals(clock(before)) || shown.equals(clock(after)));
		assertEquals("Lock Song", ((TextView) screen.findViewById(R.id.txt_music_title)).getText().toString());
		assertEquals("Lock Artist", ((TextView) screen.findViewById(R.id.txt_music_artist)).getText().toString());
		int flags = screen.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The hide-status-bar setting is not turned on in this test, so the window must not be
		// fullscreen.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Screen off opens nothing with the lock setting off, with nothing played, or on screen on. */
	@Test
	public void screenOffOpensNothingWithoutLockSettingOrPlayback() throws Exception {
		long song = Playback.addSong("Quiet Song", "Quiet Artist", "Quiet Album");
		Activity home = startHomeWithLockService();
		LockScreenPreference.setLockSetting(mApp, true);
		// Lock setting on but nothing played yet: screen off opens nothing.
		assertNull(screenOff());

		LockScreenPreference.setLockSetting(mApp, false);
		Playback.play(home, song);
		// Now a song plays but the setting is off: still nothing.
		assertNull(screenOff());

		LockScreenPreference.setLockSetting(mApp, true);
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertNull(AppRunner.nextStarted());
		// With the service destroyed its receiver no longer reacts, so even with the setting on
		// and a song played screen off opens nothing; the field is cleared so tearDown does not
		// destroy it twice.
		mLockService.destroy();
		mLockService = null;
		assertNull(screenOff());
	}

	/** The lock screen over a playing song, from the start; returns it. */
	private Lockscreen lockWhilePlaying(long... songs) throws Exception {
		LockScreenPreference.setLockSetting(mApp, true);
		Activity home = startHomeWithLockService();
		Playback.play(home, songs[0]);
		return AppRunner.launch(screenOff());
	}

	/** Direct unlock on an unsecured device releases the keyguard; otherwise the screen only closes. */
	@Test
	public void unlockReleasesTheKeyguardOnlyWhenDirectAndNotSecure() throws Exception {
		long song = Playback.addSong("Unlock Song", "Unlock Artist", "Unlock Album");
		LockScreenPreference.setDirectUnlock(mApp, true);
		Lockscreen screen = lockWhilePlaying(song);
		assertEquals(R.drawable.unlock_selector, shadowOf(screen.findViewById(R.id.lock_screen_button).getBackground()).getCreatedFromResId());
		// mLockScreen is a static of the service: true while locked, cleared only by a direct
		// unlock on an unsecured device.
		assertTrue(LockScreenService.mLockScreen);
		screen.findViewById(R.id.lock_screen_button).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(LockScreenService.mLockScreen);
		assertFalse(keyguardLock(screen).isEnabled());

		// Turning on the lock pattern makes the screen report itself secure; the button then only
		// closes it, mLockScreen stays true and the keyguard lock reports enabled.
		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 1);
		screen = AppRunner.launch(screenOff());
		assertTrue(screen.isSecure());
		screen.findViewById(R.id.lock_screen_button).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(LockScreenService.mLockScreen);
		assertTrue(keyguardLock(screen).isEnabled());

		LockScreenPreference.setDirectUnlock(mApp, false);
		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 0);
		// Direct unlock off, pattern off and status bar hidden: the button shows the
		// to-lock-screen image, the window turns fullscreen and a click only closes the screen.
		LockScreenPreference.setHideStatusBar(mApp, true);
		screen = AppRunner.launch(screenOff());
		assertFalse(screen.isSecure());
		assertEquals(R.drawable.to_lock_screen_selector, shadowOf(screen.findViewById(R.id.lock_screen_button).getBackground()).getCreatedFromResId());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		screen.findViewById(R.id.lock_screen_button).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(LockScreenService.mLockScreen);
	}

	private static ShadowKeyguardManager.ShadowKeyguardLock keyguardLock(Context context) throws Exception {
		// mKeyLock is a static field, hence get(null); Shadow.extract exposes whether the lock is
		// enabled.
		Field field = LockScreenService.class.getDeclaredField("mKeyLock");
		field.setAccessible(true);
		return (ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(field.get(null));
	}

	/** The volume keys change the music volume; back and other keys are swallowed. */
	@Test
	public void volumeKeysChangeTheMusicVolume() throws Exception {
		long song = Playback.addSong("Volume Song", "Volume Artist", "Volume Album");
		Lockscreen screen = lockWhilePlaying(song);
		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		// Starts from 5 so the steps are visible: one up gives 6, two downs give 6 - 1 - 1 = 4,
		// one step per key-down.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back is consumed by onKeyDown, and onBackPressed does not finish the lock screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
	}

	/** The mini player pauses and plays the song and moves through the list; the screen follows. */
	@Test
	public void miniControlsDriveThePlayer() throws Exception {
		long first = Playback.addSong("A First", "Artist One", "Album");
		Playback.addSong("B Second", "Artist Two", "Album");
		Lockscreen screen = lockWhilePlaying(first);
		MediaService service = Playback.service();
		Button play = screen.findViewById(R.id.btn_play);
		TextView title = screen.findViewById(R.id.txt_music_title);

		// The first tap pauses: the service and the receiver both report pause and the button
		// turns into the play image; the second tap starts again and shows the pause image.
		play.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MediaService.MEDIA_STATE_PAUSE, service.getState());
		assertEquals(NPlayerReceiver.STATE_PAUSE, NPlayerReceiver.getCurrentPlayingState());
		assertEquals(R.drawable.widget_play_selector, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MediaService.MEDIA_STATE_START, service.getState());
		assertEquals(R.drawable.widget_pause_selector, shadowOf(play.getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.btn_next).performClick();
		// The title follows the new song only after a delay, so two seconds of main-looper time
		// pass before it is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("B Second", title.getText().toString());
		assertEquals("Artist Two", ((TextView) screen.findViewById(R.id.txt_music_artist)).getText().toString());

		screen.findViewById(R.id.btn_pre).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("A First", title.getText().toString());
	}

	/** With nothing played the mini player is idle and disabled; while the service is down a tap starts it. */
	@Test
	public void miniPlayerIdlesWithoutPlayback() throws Exception {
		LockScreenPreference.setLockSetting(mApp, true);
		startHomeWithLockService();
		// Launched directly, with nothing played: the title shows the no-music string and play and
		// next are disabled.
		Lockscreen screen = AppRunner.launch(new Intent(mApp, Lockscreen.class));
		assertEquals(mApp.getString(R.string.no_music_being_played), ((TextView) screen.findViewById(R.id.txt_music_title)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_play).isEnabled());
		assertFalse(screen.findViewById(R.id.btn_next).isEnabled());

		// A status broadcast from another player, paused with a title, fills the mini bar and
		// enables play.
		mApp.sendBroadcast(new Intent(NPlayerReceiver.ACION_MEDIA_VIEW_NOW).setType(NPlayerReceiver.DATATYPE_SVC_CTRL_COMMAND)
				.putExtra("media_type", "audio").putExtra("status", "pause").putExtra("title", "Elsewhere").putExtra("artist", "Other App").putExtra("thumbnail_path", "/sdcard/cover.jpg"));
		ShadowLooper.idleMainLooper();
		assertEquals("Elsewhere", ((TextView) screen.findViewById(R.id.txt_music_title)).getText().toString());
		assertTrue(screen.findViewById(R.id.btn_play).isEnabled());
		screen.findViewById(R.id.btn_play).performClick();
		// While this app's service is not playing, a tap sends a start request to the other
		// player's service with status play and lifeCycle 1.
		Intent start = HomeTest.lastStartedService();
		assertEquals("android.intent.action.MEDIA_AOD_SVC", start.getAction());
		assertEquals("play", start.getStringExtra("status"));
		assertEquals(1, start.getIntExtra("lifeCycle", 0));

		mApp.sendBroadcast(new Intent(NPlayerReceiver.ACION_MEDIA_VIEW_NOW).setType(NPlayerReceiver.DATATYPE_SVC_CTRL_COMMAND)
				.putExtra("media_type", "audio").putExtra("status", "stop").putExtra("title", "Elsewhere").putExtra("thumbnail_path", "/sdcard/cover.jpg"));
		// After a stop status the title is still shown at 1 second and back to the no-music string
		// at 1 + 1 = 2 seconds, with play disabled again.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Elsewhere", ((TextView) screen.findViewById(R.id.txt_music_title)).getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(mApp.getString(R.string.no_music_being_played), ((TextView) screen.findViewById(R.id.txt_music_title)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_play).isEnabled());
	}

	/** When the last song has ended, screen off opens nothing and the mini bar is idle. */
	@Test
	public void screenOffAfterTheLastSongEndedOpensNothing() throws Exception {
		long song = Playback.addSong("Ending Song", "Artist", "Album");
		LockScreenPreference.setLockSetting(mApp, true);
		Activity home = startHomeWithLockService();
		Playback.play(home, song);
		// 181 seconds of main-looper time are enough for the added song to end, so the receiver
		// reports stop before screen off.
		ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
		assertEquals(NPlayerReceiver.STATE_STOP, NPlayerReceiver.getCurrentPlayingState());
		assertNull(screenOff());
	}

	/** The clock is the time as digits and the Korean date; it is drawn again every 10 seconds. */
	private String shownClock(Activity screen) {
		// Rebuilds the shown time: a visible hour_01 adds the leading 1, and each other digit is
		// its drawable id minus widget_0, which needs widget_0 to widget_9 to be consecutive ids.
		// For 9:05 hour_01 is hidden, the digits give "905", and the colon goes before the last
		// two: "9:05".
		StringBuilder text = new StringBuilder();
		ImageView hour01 = screen.findViewById(R.id.hour_01);
		if (hour01.getVisibility() == View.VISIBLE) {
			text.append('1');
		}
		for (int id : new int[] { R.id.hour_02, R.id.minute_01, R.id.minute_02 }) {
			ImageView digit = screen.findViewById(id);
			text.append(shadowOf(digit.getDrawable()).getCreatedFromResId() - R.drawable.widget_0);
		}
		text.insert(text.length() - 2, ':');
		text.append(' ').append(((TextView) screen.findViewById(R.id.txt_am_pm)).getText());
		text.append(' ').append(((TextView) screen.findViewById(R.id.txt_date)).getText());
		return text.toString();
	}

	private String clock(GregorianCalendar calendar) {
		// HOUR is 0 at noon and midnight and is shown as 12; AM_PM 0 picks the morning word. The
		// weekday array starts at Sunday because DAY_OF_WEEK counts Sunday as 1, and MONTH counts
		// from 0, hence the + 1. At 00:07 the time part reads "12:07 오전".
		int hour = calendar.get(GregorianCalendar.HOUR) == 0 ? 12 : calendar.get(GregorianCalendar.HOUR);
		String[] days = { "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };
		return String.format("%d:%02d %s %s, %d월 %d일", hour, calendar.get(GregorianCalendar.MINUTE),
				calendar.get(GregorianCalendar.AM_PM) == 0 ? "오전" : "오후", days[calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1],
				calendar.get(GregorianCalendar.MONTH) + 1, calendar.get(GregorianCalendar.DAY_OF_MONTH));
	}
}
