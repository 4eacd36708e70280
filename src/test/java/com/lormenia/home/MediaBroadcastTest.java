/*
 * Sends the media broadcasts that other apps and views use, then checks how the playback service,
 * the home screen's mini bar and the outgoing status broadcasts react. It also checks that the
 * player's database keeps its data when its provider is created again. Each test resets static
 * state, adds songs to the fake media store, starts the home screen and plays through
 * Playback.play, which creates the service the assertions read. Broadcasts are delivered only when
 * the main looper is idled, so every send is followed by an idle.
 */
package com.lormenia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.player.db.PlayerMediaProvider;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.player.PlayerActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The media broadcasts the app handles and sends, and the player's store across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBroadcastTest {

	private static final String TYPE = "vnd.kaf.application.nplayer/app";

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// Robolectric keeps static playback and lock state from one test to the next in the same
		// JVM, so it is reset before each test; this also installs the fake media store that
		// addSong writes to.
		Playback.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Playback.stop();
	}

	/**
	 * Sends one control broadcast, with no status extra when status is null, then idles two
	 * seconds of clock so the receiver and anything it posts with a delay up to that long run
	 * before the caller asserts.
	 */
	private void control(String action, String status) {
		Intent intent = new Intent(action).setType(TYPE);
		if (status != null) {
			intent.putExtra("status", status);
		}
		mApp.sendBroadcast(intent);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Compared with the titles passed to addSong to tell which song is current.
	 */
	private static String playing() {
		return I.R.getParser().getSubject();
	}

	/** MEDIA_CONTROL with a status, or its .PLAY/.PAUSE/.NEXT/.PREV actions, drive the playing list. */
	@Test
	public void mediaControlDrivesThePlayer() throws Exception {
		long first = Playback.addSong("A Control", "Artist", "Album");
		Playback.addSong("B Control", "Artist", "Album");
		Activity home = AppRunner.startHome();
		Playback.play(home, first);
		MediaService service = Playback.service();

		control("android.intent.action.MEDIA_CONTROL", "pause");
		assertEquals(MediaService.MEDIA_STATE_PAUSE, service.getState());
		// The plain action without a status is expected to change nothing, so the state stays
		// paused.
		control("android.intent.action.MEDIA_CONTROL", null);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, service.getState());
		control("android.intent.action.MEDIA_CONTROL.PLAY", null);
		assertEquals(MediaService.MEDIA_STATE_START, service.getState());

		// PREV on the first of two songs is expected to stay there rather than wrap; NEXT on the
		// last song likewise stays put below.
		control("android.intent.action.MEDIA_CONTROL.PREV", null);
		assertEquals("A Control", playing());
		control("android.intent.action.MEDIA_CONTROL.NEXT", null);
		assertEquals("B Control", playing());
		// The status is sent in lower case here and in upper case next, and both are expected to
		// act.
		control("android.intent.action.MEDIA_CONTROL", "next");
		assertEquals("B Control", playing());
		control("android.intent.action.MEDIA_CONTROL", "PREV");
		assertEquals("A Control", playing());
		assertEquals(MediaService.MEDIA_STATE_START, service.getState());

		control("android.intent.action.MEDIA_CONTROL.PAUSE", null);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, service.getState());
		assertEquals(NPlayerReceiver.STATE_PAUSE, NPlayerReceiver.getCurrentPlayingState());
	}

	/** The home's mini bar shows the song the player announces and opens the player; video is not shown. */
	@Test
	public void nowPlayingReachesTheMiniBar() throws Exception {
		long song = Playback.addSong("Mini Song", "Mini Artist", "Album");
		Activity home = AppRunner.startHome();
		TextView mini = home.findViewById(R.id.txt_music_title);
		// Before anything plays, the bar shows the idle text and a click starts no activity.
		assertEquals("재생중인 곡이 없습니다.", mini.getText().toString());
		mini.performClick();
		assertNull(AppRunner.nextStarted());

		Playback.play(home, song);
		assertEquals("Mini Song - Mini Artist", mini.getText().toString());
		mini.performClick();
		Intent player = AppRunner.nextStarted();
		assertEquals(PlayerActivity.class.getName(), AppRunner.resolve(player).getClassName());
		assertTrue(player.getBooleanExtra("fromMini", false));

		// A now-playing report for a video with status stop must leave the bar's text and the
		// receiver's play state as the audio song set them; three seconds of clock let delayed
		// handling run first.
		mApp.sendBroadcast(new Intent(NPlayerReceiver.ACION_MEDIA_VIEW_NOW).setType(TYPE).putExtra("media_type", "video")
				.putExtra("status", "stop").putExtra("title", "A Video"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Mini Song - Mini Artist", mini.getText().toString());
		assertEquals(NPlayerReceiver.STATE_PLAY, NPlayerReceiver.getCurrentPlayingState());
	}

	/** A view that asks for the list info (MEDIA_REQ_LIST_INFO) gets the list count and the playing song. */
	@Test
	public void listInfoRequestIsAnswered() throws Exception {
		long first = Playback.addSong("A Listed", "Artist", "Album");
		Playback.addSong("B Listed", "Artist", "Album");
		Activity home = AppRunner.startHome();
		Playback.play(home, first);
		// Drops the broadcasts sent while starting and playing, so find sees only those that
		// refresh sends.
		shadowOf(mApp).clearBroadcastIntents();

		NPlayerReceiver.getInstance(home).refresh();
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		Intent count = find(sent, "com.kt.olleh.intent.action.MEDIA_VIEW_LIST_CNT");
		assertEquals("2", count.getStringExtra("listCount"));
		assertEquals("NA", count.getStringExtra("listType"));
		assertEquals("cbox", count.getStringExtra("fromAppid"));
		Intent now = find(sent, NPlayerReceiver.ACION_MEDIA_VIEW_NOW);
		assertEquals("PLAY", now.getStringExtra("status"));
		assertEquals("A Listed", now.getStringExtra("title"));
		assertEquals("audio", now.getStringExtra("media_type"));
	}

	/**
	 * Returns the first sent intent with the action; failing with the action's name makes a
	 * missing broadcast clear in the report.
	 */
	private static Intent find(List<Intent> sent, String action) {
		for (Intent intent : sent) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("not sent: " + action);
	}

	/** The play counts, video playlists and picture lists are kept when the store is opened anew. */
	@Test
	public void playerStoreSurvivesARestart() throws Exception {
		long song = Playback.addSong("Counted", "Artist", "Album");
		Activity home = AppRunner.startHome();
		Playback.play(home, song);
		assertTrue(I.P.createPlaylist(home, false, "Trip"));
		int trip = I.P.getPlaylistID(home, false, "Trip");
		I.M.insertPlaylistMembers(home, false, trip, 7, new android.content.ContentValues());
		assertTrue(I.P.createPicturelist(home, "Summer"));
		I.M.insertPicturelistMembers(home, I.P.getPicturelistID(home, "Summer"), 3);

		// Registers a new provider instance for the authority, so the reads below go through a
		// store opened again.
		Robolectric.setupContentProvider(PlayerMediaProvider.class, "com.lormenia.player.MediaStore");
		// The single play earlier in this test gives a count of 1.
		assertEquals(1, I.I.getPlaybackCount(home, true, (int) song, "counted"));
		assertEquals(trip, I.P.getPlaylistID(home, false, "Trip"));
		assertEquals(1, I.M.getMembersCountInPlaylist(home, false, trip));
		assertTrue(I.M.isPlaylistMember(home, false, trip, 7));
		assertTrue(I.P.getPicturelistID(home, "Summer") >= 0);
		// The recently played list holds the one song played; try-with-resources closes the cursor
		// even if an assertion fails.
		try (Cursor recent = I.M.getPlaylistMembersCursor(home, true, ConfigData.AUDIO_PL_RECENTLY, -1, null)) {
			assertNotNull(recent);
			assertEquals(1, recent.getCount());
		}
	}
}
