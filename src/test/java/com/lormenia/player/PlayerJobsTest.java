package com.lormenia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.player.PlayerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player's jobs, each from the app's start: the song list and the video list open the player
 * on their item, and the player's controls act on MediaService. Robolectric's ShadowMediaPlayer
 * stands in for the device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private Application mApp;
	private ServiceController<MediaService> mService;
	private File mMusic;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		FakeMediaStore.install();
		mMusic = new File(Environment.getExternalStorageDirectory(), "Music");
		addSong("b.mp3", "나비", "가수", "앨범", 180000);
		addSong("a.mp3", "가방", "가수", "앨범", 200000);
		addSong("c.mp3", "Zoo", "Singer", "Album", 150000);
		// The system's part: the playback service exists before the player binds to it.
		mService = Robolectric.buildService(MediaService.class).create();
	}

	@After
	public void tearDown() {
		mService.destroy();
	}

	private long addSong(String name, String title, String artist, String album, int ms) throws Exception {
		File file = new File(mMusic, name);
		long id = FakeMediaStore.addAudio(file, title, artist, album, ms);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return id;
	}

	/** Waits for a list that an AsyncTask fills. */
	private static ListView waitForList(Activity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(list.getAdapter());
		return list;
	}

	/** Taps a row as the list does: the adapter's id of the row goes with the click. */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	private PlayerActivity openSong(int position) throws Exception {
		Activity home = AppRunner.startHome();
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		Activity songs = music.getLocalActivityManager().getActivity("music");
		ListView list = waitForList(songs);
		tapRow(list, position);
		PlayerActivity player = AppRunner.launch(AppRunner.nextStarted());
		ShadowLooper.idleMainLooper();
		return player;
	}

	@Test
	public void songFromTheListPlaysInTheListsOrder() throws Exception {
		PlayerActivity player = openSong(1);

		assertEquals(3, I.R.getParser().getCount());
		assertEquals("나비", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
		assertTrue(((TextView) player.findViewById(R.id.player_title_text)).getText().toString().contains("나비"));
	}
}
