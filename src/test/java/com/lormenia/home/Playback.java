package com.lormenia.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.receiver.LockScreenReceiver;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.common.service.LockScreenService;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.MusicAppWidgetProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the jobs that need something playing: the playback service that the system
 * would create, a song in the device's media store and its decoder, and a fresh process's state of
 * the app's static fields (Robolectric keeps them from one test to the next, a device process does
 * not).
 */
final class Playback {

	private static ServiceController<MediaService> sService;

	private Playback() {
	}

	/**
	 * Clears what a new process would not have: the playback and lock state kept in static fields.
	 * Installs the device's media store.
	 */
	static void freshProcess() throws Exception {
		FakeMediaStore.install();
		setStatic(NPlayerReceiver.class, "mContext", null);
		setStatic(NPlayerReceiver.class, "mInstance", null);
		setStatic(NPlayerReceiver.class, "mCurrentState", NPlayerReceiver.STATE_STOP);
		setStatic(NPlayerReceiver.class, "mCurrMusicData", null);
		setStatic(MusicAppWidgetProvider.class, "sInstance", null);
		setStatic(LockScreenService.class, "mKeyLock", null);
		LockScreenService.mLockScreen = false;
		LockScreenReceiver.wasScreenOn = true;
		I.R.releaseInitialization();
		I.R.setMediaService(null);
		I.R.setServiceAlive(false);
		sService = null;
	}

	/** Destroys the playback service that play() created, as the system does when the test ends. */
	static void stop() {
		if (sService != null) {
			sService.destroy();
			sService = null;
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Puts a song into the media store with a decoder for it; returns its media id. */
	static long addSong(String title, String artist, String album) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getExternalFilesDir(null), "Music/" + title + ".mp3");
		long id = FakeMediaStore.addAudio(file, title, artist, album, 180000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
		return id;
	}

	/**
	 * Plays the song as the song list does (PlayerUtil), doing the system's part: the playback
	 * service is created and bound for the player screen, and started when the app starts it.
	 * Returns the player screen.
	 */
	static Activity play(Activity from, long songId) {
		service();
		PlayerUtil.startPlayerWithCategory(from, ConfigData.AUDIO_TITLE, "audio/mpeg", String.valueOf(songId), null, null, null, "S");
		Activity player = AppRunner.launch(AppRunner.nextStarted());
		startServices();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return player;
	}

	/** The playback service, created with the binder the player screen binds to. */
	static MediaService service() {
		if (sService == null) {
			Application app = RuntimeEnvironment.getApplication();
			Intent bind = new Intent(app, MediaService.class);
			bind.putExtra(MediaService.MEDIA_CONTEXT_KEY, MediaService.MEDIA_CONTEXT_VIDEO_ACTIVITY);
			sService = Robolectric.buildService(MediaService.class, bind).create();
			IBinder binder = sService.get().onBind(bind);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MediaService.class), binder);
		}
		return sService.get();
	}

	/** Delivers the start requests of the playback service that the app made since the last call. */
	static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		int startId = 1;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			ResolveInfo info = app.getPackageManager().resolveService(started, 0);
			if (info != null && MediaService.class.getName().equals(info.serviceInfo.name)) {
				service().onStartCommand(started, 0, startId++);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
