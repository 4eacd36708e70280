/*
 * Drives the app end to end under Robolectric: each test starts where a user would touch, reaches
 * the player or the playback service through taps, intents and broadcasts, then checks the views
 * and the state read back through I.R. setUp registers three songs both with FakeMediaStore and
 * with ShadowMediaPlayer's table of decodable lengths, and creates the MediaService whose start
 * intents the helpers deliver by hand, because Robolectric only queues the starts the app asks
 * for. The helpers chain in a fixed order: a list is waited for, a row tapped, the player launched
 * from the queued intent, and only then are the queued service starts delivered. Time moves
 * through ShadowLooper, either by idling the main looper or by advancing it past a song's length.
 * tearDown destroys the service and clears the statics that would otherwise carry one test's
 * playback into the next.
 */
package com.lormenia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.home.WidgetHost;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.LyricsParser;
import com.lormenia.ui.MusicAppWidgetProvider;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.NowPlayingButton;
import com.lormenia.ui.player.PlayerActivity;
import com.lormenia.ui.player.component.DSGallery;
import com.lormenia.ui.video.VideoMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's jobs, each from the app's start: the song list and the video list open the player
 * on their item; the controls, subtitles, lyrics and playlist button act on the playing item; the
 * playback goes on in MediaService after the player closes, and the mini bar, the notification,
 * the widget and the media keys reach it. Robolectric's ShadowMediaPlayer stands in for the
 * device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class PlayerJobsTest {

	/**
	 * Taken from Robolectric in setUp; the helpers read its queue of started services, its audio
	 * service and its broadcasts.
	 */
	private Application mApp;
	/**
	 * Created before any player opens and destroyed in tearDown; deliverServiceStarts hands it
	 * every queued start intent.
	 */
	private ServiceController<MediaService> mService;
	/**
	 * Music and Movies folders under Robolectric's external storage; the tests compare absolute
	 * paths built from them with the path the player reports.
	 */
	private File mMusic;
	private File mMovies;
	/**
	 * Start id for onStartCommand, raised before each use, so the first delivered start gets 1 and
	 * ids never repeat within a test.
	 */
	private int mStartId = 0;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		FakeMediaStore.install();
		mMusic = new File(Environment.getExternalStorageDirectory(), "Music");
		mMovies = new File(Environment.getExternalStorageDirectory(), "Movies");
		// Added out of file-name order; the song list shows them as 가방, 나비, Zoo at positions 0, 1
		// and 2, so a.mp3 is row 0 at 200 s, b.mp3 row 1 at 180 s and c.mp3 row 2 at 150 s. The
		// idle times of 181 s and 151 s below are chosen to pass these ends.
		addSong("b.mp3", "나비", 180000);
		addSong("a.mp3", "가방", 200000);
		addSong("c.mp3", "Zoo", 150000);
		// The system's part: the playback service exists before the player binds to it.
		mService = Robolectric.buildService(MediaService.class).create();
	}

	@After
	public void tearDown() throws Exception {
		// Ends the service this test created; the next test builds a fresh one in setUp.
		mService.destroy();
		// The app's singletons outlive a test in the same class loader, as they outlive an
		// activity on the device; a new test starts like a new process.
		I.R.releasePrevParser();
		// Dropped so that no control interface from this test's player is left for the next test.
		I.R.setPlayerControlInterface(null);
		// Each named static of NPlayerReceiver is set to null by reflection, and its state back to
		// 0 below; setStatic fails with NoSuchFieldException if a field is renamed.
		for (String name : new String[] { "mContext", "mInstance", "mCurrMusicData" }) {
			setStatic(NPlayerReceiver.class, name, null);
		}
		setStatic(NPlayerReceiver.class, "mCurrentState", 0);
		// The widget provider's stored instance is cleared too, so a widget made in one test can't
		// reach the next.
		setStatic(MusicAppWidgetProvider.class, "sInstance", null);
	}

	/**
	 * Writes a static field whatever its access: setAccessible lifts the access check, and the
	 * null target means no instance. A primitive field such as mCurrentState takes a boxed value,
	 * as the 0 above.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private File addSong(String name, String title, int ms) throws Exception {
		File file = new File(mMusic, name);
		FakeMediaStore.addAudio(file, title, "가수", "앨범", ms);
		decodable(file, ms);
		return file;
	}

	/** Tells the stand-in decoder the length of a file. */
	private static void decodable(File file, int ms) {
		// Keyed by the DataSource of the absolute path, so only a player given exactly that path
		// string finds the entry; MediaInfo takes the duration in ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Runs the service's part of the starts the app asked for, as the system does. */
	private void deliverServiceStarts() {
		Intent intent;
		// Drains the queue one intent at a time; each start gets a new id and the main looper is
		// idled so whatever that start posts runs before the next intent, which keeps the order
		// the app asked for. Starts queued by this work are picked up by the same loop.
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			mService.get().onStartCommand(intent, 0, ++mStartId);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for a list that an AsyncTask fills. */
	private static ListView waitForList(Activity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Polls real time, up to 500 rounds of 10 ms or about 5 s, because the AsyncTask works on
		// a real thread while its result only lands when the main looper is idled. It stops once
		// the adapter is set and a row is laid out.
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(list.getAdapter());
		return list;
	}

	/** Taps a row as the list does: the adapter's id of the row goes with the click. */
	private static void tapRow(ListView list, int position) {
		// getChildAt takes a child index, so position names a row only while the list sits at its
		// top; the id passed is the adapter's, as a real tap gives onItemClick.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	/** Launches the player that the app asked for and does the service's part. */
	private PlayerActivity launchPlayer() {
		// The player is launched from the intent the app queued; the service starts are delivered
		// after the launch so that starts queued while it opens are included.
		PlayerActivity player = AppRunner.launch(AppRunner.nextStarted());
		deliverServiceStarts();
		ShadowLooper.idleMainLooper();
		return player;
	}

	/**
	 * The path a user takes: home screen, music button, then the row in the activity the music
	 * section hosts under the tag music; position 0 is 가방.
	 */
	private PlayerActivity openSong(int position) throws Exception {
		Activity home = AppRunner.startHome();
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		tapRow(waitForList(music.getLocalActivityManager().getActivity("music")), position);
		return launchPlayer();
	}

	private PlayerActivity openVideo(File file) throws Exception {
		// The video is added and made decodable for 60 s before home opens, so the video list,
		// hosted under the tag title, holds it as row 0.
		FakeMediaStore.addVideo(file, "여행", 60000);
		decodable(file, 60000);
		Activity home = AppRunner.startHome();
		VideoMainActivity video = AppRunner.clickAndLaunch(home, R.id.btn_video);
		tapRow(waitForList(video.getLocalActivityManager().getActivity("title")), 0);
		PlayerActivity player = launchPlayer();
		// Robolectric makes no surface: its holder's callbacks are told it was created.
		SurfaceView surface = findSurface((ViewGroup) player.findViewById(R.id.video_layout));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterates over a copied array so that a callback which adds or removes callbacks while
		// handling surfaceCreated can't disturb the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		ShadowLooper.idleMainLooper();
		return player;
	}

	/**
	 * Looks only at the direct children of the video layout, not deeper, and fails the test with
	 * an AssertionError when none is a SurfaceView.
	 */
	private static SurfaceView findSurface(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SurfaceView) {
				return (SurfaceView) child;
			}
		}
		throw new AssertionError("no video surface");
	}

	/** Closes the player with its own close button; the system then destroys it. */
	private static void close(PlayerActivity player) {
		click(player, R.id.title_navi_button);
		AppRunner.destroyIfFinishing(player);
	}

	/**
	 * Idles the main looper after the click so the handlers it posts have run before the caller
	 * asserts.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The view must be a TextView or the cast throws; the text is copied to a String for contains
	 * and equals checks.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a bar of the player from its start to x, as a finger does. */
	private static void drag(View bar, float x) {
		// One gesture with a single down time: down at x 0, a move to x/2 after 10 ms and the lift
		// at x after 20 ms, all at the bar's vertical middle. So drag(bar, bar.getWidth()) drops
		// at the right edge and drag(bar, 0) stays at the left one.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x / 2, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the playback service's progress tick, which comes from its own thread. */
	private static void waitForText(Activity activity, int id, String part) throws InterruptedException {
		// Up to 300 rounds of 10 ms, about 3 s, idling the main looper each round so that posts
		// from the service's thread are handled; the final assertion carries the view's text as
		// its message, so a timeout shows what was there.
		for (int i = 0; i < 300 && !text(activity, id).contains(part); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(text(activity, id), text(activity, id).contains(part));
	}

	private int playerMediaPosition() {
		// Position in ms as the service reports it, read after a drag to see where the seek
		// landed.
		return I.R.getMediaService().getCurrentMediaPosition();
	}

	@Test
	public void songFromTheListPlaysInTheListsOrder() throws Exception {
		// Row 1 is 나비; the parser holds all three rows and points at the tapped one, which must
		// also be the file that plays.
		PlayerActivity player = openSong(1);

		assertEquals(3, I.R.getParser().getCount());
		assertEquals("나비", I.R.getParser().getSubject());
		assertEquals(new File(mMusic, "b.mp3").getAbsolutePath(), I.R.getFullPath());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
		assertTrue(text(player, R.id.player_title_text).contains("나비"));
	}

	@Test
	public void videoFromTheVideoListPlaysOnItsSurfaceInLandscape() throws Exception {
		File movie = new File(mMovies, "trip.mp4");
		PlayerActivity player = openVideo(movie);

		assertTrue(I.R.getParser().isVideo());
		assertEquals(movie.getAbsolutePath(), I.R.getFullPath());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
		// Sensor landscape lets the video turn to either landscape side but never to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
		assertTrue(text(player, R.id.player_title_text).contains("여행"));
	}

	@Test
	public void videoLeftAndReturnedToGoesOnItsNewSurface() throws Exception {
		// A one-element array is the mutable holder the lambda can write to; it keeps the last
		// MediaPlayer Robolectric creates, the decoder inspected below.
		MediaPlayer[] decoder = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> decoder[0] = created);
		PlayerActivity player = openVideo(new File(mMovies, "trip.mp4"));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(findSurface((ViewGroup) player.findViewById(R.id.video_layout))).getFakeSurfaceHolder();
		// The first registered callback is taken as the player screen's own; that same object gets
		// the destroy and the new create below.
		SurfaceHolder.Callback screen = holder.getCallbacks().iterator().next();

		// the surface goes with the hidden screen; the one made on return has to reach the player
		AppRunner.leaveAndReturn(player);
		// Robolectric doesn't destroy the surface on leaving, so the test does; with its surface
		// gone the playback must be paused.
		screen.surfaceDestroyed(holder);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, I.R.getMediaService().getState());
		SurfaceHolder again = new ShadowSurfaceView.FakeSurfaceHolder();
		screen.surfaceCreated(again);
		// mSurfaceHolder is where MediaPlayer keeps the holder of its display; assertSame checks
		// that the new holder, not the destroyed one, reached the decoder.
		assertSame(again, ReflectionHelpers.getField(decoder[0], "mSurfaceHolder"));
	}

	@Test
	public void subtitlesBesideTheVideoFollowThePlayback() throws Exception {
		File movie = new File(mMovies, "trip.mp4");
		// The subtitle file sits beside the video under the same base name, written in EUC-KR with
		// cues at 1000 ms and 3000 ms; the folder is made first since it may not exist yet.
		mMovies.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(mMovies, "trip.smi"))) {
			out.write(("<SAMI>\r\n<HEAD>\r\n<STYLE TYPE=\"text/css\">\r\n<!--\r\nP { margin-left:8pt; }\r\n"
					+ ".KRCC { Name:Korean; lang:ko-KR; }\r\n-->\r\n</STYLE>\r\n</HEAD>\r\n<BODY>\r\n"
					+ "<SYNC Start=1000><P Class=KRCC>안녕하세요\r\n"
					+ "<SYNC Start=3000><P Class=KRCC>반갑습니다\r\n</BODY>\r\n</SAMI>\r\n").getBytes(Charset.forName("EUC-KR")));
		}
		PlayerActivity player = openVideo(movie);

		// The looper is moved to the first cue's time, then the real-time wait lets the service's
		// tick show it; the next 2000 ms bring the clock to the second cue at 3000 ms.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		waitForText(player, R.id.SmiView, "안녕하세요");
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		waitForText(player, R.id.SmiView, "반갑습니다");
	}

	@Test
	public void lyricsOfTheSongShowWithIt() throws Exception {
		// The file holds only the ID3 tag with one lyrics frame and 16 bytes of padding;
		// registering it as Ant for 100 s makes it a fourth row.
		File song = songWithTag(id3Lyrics("", "하늘 높이 날아", 16));
		FakeMediaStore.addAudio(song, "Ant", "가수", "앨범", 100000);
		decodable(song, 100000);

		// Sorted by title: 가방, 나비, Ant, Zoo.
		PlayerActivity player = openSong(2);

		assertEquals("Ant", I.R.getParser().getSubject());
		// trim drops whatever whitespace the view or the parser puts around the lyrics.
		assertEquals("하늘 높이 날아", text(player, R.id.lyrics_view).trim());
	}

	@Test
	public void lyricsFrameThatEndsTheTagIsRead() throws Exception {
		// Padding 0 makes the lyrics frame end exactly where the tag's declared size ends, so the
		// parser must read a frame that fills the tag to its last byte.
		File song = songWithTag(id3Lyrics("", "하늘 높이 날아", 0));

		assertEquals("하늘 높이 날아", new LyricsParser().parse(song.getPath()).trim());
	}

	@Test
	public void lyricsLeaveOutTheFramesDescription() throws Exception {
		// A non-empty description precedes the NUL separator; only the text after it may come
		// back.
		File song = songWithTag(id3Lyrics("가사", "하늘 높이 날아", 16));

		assertEquals("하늘 높이 날아", new LyricsParser().parse(song.getPath()).trim());
	}

	@Test
	public void lyricsLeaveTheSongFileClosed() throws Exception {
		File song = songWithTag(id3Lyrics("", "하늘 높이 날아", 16));

		new LyricsParser().parse(song.getPath());

		// On Linux /proc/self/fd holds one link per descriptor this process has open;
		// canonicalizing each resolves it to the opened file, so none may resolve to the song once
		// parse has returned.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(song.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	private File songWithTag(byte[] tag) throws IOException {
		// Always d.mp3 in Music, with the folder made if missing; the whole array, including the
		// zero bytes after the tag, becomes the file.
		File song = new File(mMusic, "d.mp3");
		mMusic.mkdirs();
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(tag);
		}
		return song;
	}

	/** An ID3v2.3 tag that holds one USLT (lyrics) frame in UTF-8 with its description, then padding. */
	private static byte[] id3Lyrics(String description, String lyrics, int padding) {
		// The frame text is the description, a NUL and the lyrics, all in UTF-8; the frame body
		// puts the encoding byte and the three-letter language before it.
		byte[] text = (description + "\0" + lyrics).getBytes(StandardCharsets.UTF_8);
		// With an empty description and the lyrics 하늘 높이 날아 (six Hangul of 3 bytes each plus two
		// spaces, 20 bytes), text is 21 bytes and frame is 1 + 3 + 21 = 25.
		int frame = 1 + 3 + text.length;
		// The tag size counts the 10-byte frame header, the frame and the padding but not the
		// 10-byte tag header: 10 + 25 + 16 = 51 in the example.
		int body = 10 + frame + padding;
		// 1024 zero bytes follow the tag, so the file goes on past it as a song's audio would; in
		// the example the array is 10 + 51 + 1024 = 1085 bytes.
		ByteBuffer b = ByteBuffer.allocate(10 + body + 1024);
		b.put("ID3".getBytes(StandardCharsets.US_ASCII)).put((byte) 3).put((byte) 0).put((byte) 0);
		// The tag size is written syncsafe, 7 bits per byte with the top bit clear, most
		// significant first; 51 gives 0, 0, 0, 51.
		b.put((byte) ((body >> 21) & 0x7f)).put((byte) ((body >> 14) & 0x7f)).put((byte) ((body >> 7) & 0x7f)).put((byte) (body & 0x7f));
		// The frame size is a plain big-endian int, ByteBuffer's default order, followed by two
		// flag bytes of 0.
		b.put("USLT".getBytes(StandardCharsets.US_ASCII)).putInt(frame).putShort((short) 0);
		// Encoding byte 3, then the language code, then the text.
		b.put((byte) 3).put("kor".getBytes(StandardCharsets.US_ASCII)).put(text);
		return b.array();
	}

	@Test
	public void songWhoseFileIsGoneIsSkipped() throws Exception {
		// delete returns true only if a.mp3 existed, so row 0, 가방, really has no file when tapped;
		// the player must move on to the next row, 나비, and play it.
		assertTrue(new File(mMusic, "a.mp3").delete());

		openSong(0);

		assertEquals("나비", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
	}

	@Test
	public void songTheDecoderCannotReadEndsThePlayerWithAMessage() throws Exception {
		// Setting b.mp3 as the data source now throws this IOException, so opening row 1 must end
		// in the toast, a finishing player and a service left in MEDIA_STATE_NULL.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(mMusic, "b.mp3").getAbsolutePath()), new IOException("unreadable"));

		PlayerActivity player = openSong(1);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("미디어 파일을 읽을 수 없습니다."));
		assertTrue(player.isFinishing());
		assertEquals(MediaService.MEDIA_STATE_NULL, I.R.getMediaService().getState());
	}

	@Test
	public void songEndsIntoTheNextByTheRepeatSettingAndTheLastEndsThePlayer() throws Exception {
		PlayerActivity player = openSong(1);

		// 나비 lasts 180 s, so 181 s passes its end; with the starting repeat setting the next row,
		// Zoo, starts.
		ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
		assertEquals("Zoo", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());

		// This click turns on repeat-one, as the controls test checks, so Zoo, 150 s long, ends
		// into itself.
		click(player, R.id.play_no_repeat_btn);
		ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS);
		assertEquals("Zoo", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());

		// Now repeat-all: Zoo, the last row, wraps round to row 0, 가방.
		click(player, R.id.play_repeat_one_btn);
		ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS);
		assertEquals("가방", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());

		// Both repeat flags are off again; two skips go 가방, 나비, Zoo, and the end of the last row
		// finishes the player and stops the service.
		click(player, R.id.play_repeat_all_btn);
		click(player, R.id.next_btn);
		click(player, R.id.next_btn);
		assertEquals("Zoo", I.R.getParser().getSubject());
		// Held in a local so that its shadow can still be asked after the end, once the parser is
		// gone.
		MediaService media = I.R.getMediaService();
		ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
		assertTrue(shadowOf(media).isStoppedBySelf());
		assertNull(I.R.getParser());
	}

	@Test
	public void turnedSidewaysTheSongsShowAsCoversAndTheCentredOnePlays() throws Exception {
		PlayerActivity player = openSong(1);

		// Adds the land qualifier to the configuration; onConfigurationChanged then tells the same
		// activity instance, which keeps its playback.
		RuntimeEnvironment.setQualifiers("+land");
		player.onConfigurationChanged(player.getResources().getConfiguration());
		ShadowLooper.idleMainLooper();
		// The gallery is the first child of the cover-flow layout; it holds one cover per row and
		// centres the playing 나비 at index 1.
		DSGallery covers = (DSGallery) ((ViewGroup) player.findViewById(R.id.cover_flow_layout)).getChildAt(0);
		assertEquals(3, covers.getCount());
		assertEquals(1, covers.getCenterIndex());
		assertEquals("나비", text(player, R.id.cover_flow_song));

		// A swipe to the left brings the next cover to the centre.
		long t = SystemClock.uptimeMillis();
		int y = covers.getHeight() / 2;
		// A leftward swipe from 80% of the width in five 12% steps to 20% over 300 ms; the 2 s of
		// looper time let the fling settle on the next cover.
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, covers.getWidth() * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			covers.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, covers.getWidth() * (0.8f - i * 0.12f), y, 0));
		}
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, covers.getWidth() * 0.2f, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(2, covers.getCenterIndex());
		assertEquals("Zoo", text(player, R.id.cover_flow_song));
		assertEquals(View.VISIBLE, player.findViewById(R.id.cover_flow_play_pause).getVisibility());

		// The centred cover's button starts that song, so Zoo now plays in place of 나비.
		click(player, R.id.cover_flow_play_pause);
		assertEquals("Zoo", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
	}

	@Test
	public void controlsPlayPauseSkipSeekSetVolumeRepeatAndShuffle() throws Exception {
		// Row 0, 가방, 200 s long, is playing.
		PlayerActivity player = openSong(0);
		MediaService media = I.R.getMediaService();
		ConfigData config = I.R.getConfig();

		// The play button toggles: pause, then start again.
		click(player, R.id.play_btn);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, media.getState());
		click(player, R.id.play_btn);
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());

		// Skips follow the list order, 가방 to 나비 and back, each starting playback.
		click(player, R.id.next_btn);
		assertEquals("나비", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());
		click(player, R.id.prev_btn);
		assertEquals("가방", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());

		// A drop past the end seeks to 3 seconds before it.
		View seek = player.findViewById(R.id.seek_bar);
		// For 가방, 200000 ms long, the drop at the right edge gives 197000.
		drag(seek, seek.getWidth());
		assertEquals(200000 - 3000, playerMediaPosition());

		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		View volume = player.findViewById(R.id.volume_bar);
		// The volume bar sets the music stream itself: the left edge gives 0 and the right edge
		// the stream's maximum.
		drag(volume, 0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		drag(volume, volume.getWidth());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Each repeat button moves the setting one step: none to repeat-one, repeat-one to
		// repeat-all with repeat-one cleared, repeat-all back to none.
		click(player, R.id.play_no_repeat_btn);
		assertTrue(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE));
		click(player, R.id.play_repeat_one_btn);
		assertTrue(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT));
		assertFalse(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE));
		click(player, R.id.play_repeat_all_btn);
		assertFalse(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_REPEAT | ConfigData.PLAYER_OPTION_PLAY_REPEAT_ONE));

		// Shuffle toggles between its two buttons in the same way.
		click(player, R.id.play_no_shuffle_btn);
		assertTrue(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE));
		click(player, R.id.play_shuffle_btn);
		assertFalse(config.isFlag(ConfigData.PLAYER_OPTION_PLAY_SHUFFLE));
	}

	@Test
	public void playingSongGoesIntoAPlaylistAndComesOutOfIt() throws Exception {
		PlayerActivity player = openSong(1);
		// The playing song's id, used below as the member id in the playlist checks.
		long songId = I.R.getParser().getCboxId();

		// No playlist yet: the popup offers a new one under its default name.
		click(player, R.id.title_list_button);
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.yes).performClick();
		ShadowLooper.idleMainLooper();
		// The popup's yes created the playlist and added the song; its id is read back from the
		// first row of the playlists.
		int playlistId = firstPlaylistId();
		assertTrue(I.M.isPlaylistMember(mApp, true, playlistId, (int) songId));
		close(player);

		// The playlist, from the music section's own tab, plays through the player.
		Activity home = AppRunner.startHome();
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		((TabHost) music.findViewById(R.id.music_storage_tab)).setCurrentTab(3);
		ShadowLooper.idleMainLooper();
		// The playlist screen is nested: tab myplay holds an ActivityGroup whose own manager hosts
		// AudioPlaylistMain, and tapping a playlist puts its items in that group's current
		// activity.
		Activity group = music.getLocalActivityManager().getActivity("myplay");
		Activity playlists = ((ActivityGroup) group).getLocalActivityManager().getActivity("AudioPlaylistMain");
		ListView list = (ListView) playlists.findViewById(R.id.list);
		ShadowLooper.idleMainLooper();
		tapRow(list, list.getCount() - 1);
		Activity items = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
		click(items, R.id.btn_play_all);
		player = launchPlayer();
		// Masking with PL_MASK keeps only the playlist kind, which must be PL_CUSTOM.
		assertEquals(ConfigData.PL_CUSTOM, I.R.getParser().getCategory() & ConfigData.PL_MASK);
		assertEquals("나비", I.R.getParser().getSubject());

		// In a playlist the same button takes the playing song off it.
		click(player, R.id.title_list_button);
		// Clicked again, the button takes the song off the playlist and then hides itself.
		assertFalse(I.M.isPlaylistMember(mApp, true, playlistId, (int) songId));
		assertEquals(View.GONE, player.findViewById(R.id.title_list_button).getVisibility());
	}

	private int firstPlaylistId() {
		// try-with-resources closes the cursor even when the assertion fails; moveToFirst fails
		// the test if no playlist exists.
		try (Cursor c = I.P.getPlaylistCursor(mApp, true)) {
			assertTrue(c.moveToFirst());
			return c.getInt(c.getColumnIndex(OMPStore.Playlists._ID));
		}
	}

	@Test
	public void closedPlayerPlaysOnAndTheMiniBarAndNowPlayingButtonReopenIt() throws Exception {
		PlayerActivity player = openSong(1);

		click(player, R.id.title_navi_button);
		assertTrue(player.isFinishing());
		AppRunner.destroyIfFinishing(player);

		MediaService media = I.R.getMediaService();
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());
		// While it plays with no player open, the service holds a foreground notification and has
		// not left the foreground.
		Notification notification = shadowOf(media).getLastForegroundNotification();
		assertNotNull(notification);
		assertFalse(shadowOf(media).isForegroundStopped());

		Activity home = AppRunner.startHome();
		// The home screen's mini bar shows the playing title.
		assertTrue(text(home, R.id.txt_music_title).contains("나비"));

		// The mini bar opens the player on the song that plays, without starting it again.
		Object decoder = media.getPlayer();
		player = AppRunner.clickAndLaunch(home, R.id.txt_music_title);
		ShadowLooper.idleMainLooper();
		assertTrue(text(player, R.id.player_title_text).contains("나비"));
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());
		assertSame(decoder, media.getPlayer());
		close(player);

		// So does the music section's now-playing button.
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		// Found by searching the music window's tree for the shown NowPlayingButton, since the
		// test has no id for it.
		NowPlayingButton nowPlaying = find(music.getWindow().getDecorView(), NowPlayingButton.class);
		assertEquals(View.VISIBLE, nowPlaying.getVisibility());
		nowPlaying.performClick();
		player = AppRunner.launch(AppRunner.nextStarted());
		assertTrue(text(player, R.id.player_title_text).contains("나비"));
		assertSame(decoder, media.getPlayer());
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, parent before children; a matching view that isn't shown is passed over but
		// its children are still searched, and null comes back when nothing matches.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void notificationAndWidgetOpenThePlayerOnTheCurrentSong() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(mApp);
		// The widget exists before the song opens.
		int widgetId = shadowOf(widgets).createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
		// Row 2, Zoo, plays on after the player closes.
		PlayerActivity player = openSong(2);
		close(player);

		Notification notification = shadowOf(I.R.getMediaService()).getLastForegroundNotification();
		// Sending the notification's PendingIntent queues the player's launch, as a tap on the
		// notification does.
		notification.contentIntent.send();
		player = AppRunner.launch(AppRunner.nextStarted());
		assertTrue(text(player, R.id.player_title_text).contains("Zoo"));
		close(player);

		// The widget's album image opens the player with the widget's own action, and the song
		// keeps playing.
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.album_image).performClick();
		Intent open = AppRunner.nextStarted();
		assertEquals(PlayerActivity.ACTION_MEDIA_VIEW_WIDGET, open.getAction());
		player = AppRunner.launch(open);
		assertTrue(text(player, R.id.player_title_text).contains("Zoo"));
		assertEquals(MediaService.MEDIA_STATE_START, I.R.getMediaService().getState());
	}

	@Test
	public void mediaKeysPauseResumeAndSkip() throws Exception {
		Activity home = AppRunner.startHome();
		// The earset setting is turned on in the settings screen before playback; the keys below
		// are checked with it on.
		Activity settings = AppRunner.clickAndLaunch(home, R.id.btn_setting);
		((CheckBox) settings.findViewById(R.id.btn_setting_earset)).setChecked(true);
		// Row 0, 가방, then the player closes so that the keys reach the service alone.
		close(openSong(0));
		MediaService media = I.R.getMediaService();

		// Play-pause pauses, the headset hook resumes, and next and previous move 가방 to 나비 and
		// back.
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, media.getState());
		pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("나비", I.R.getParser().getSubject());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("가방", I.R.getParser().getSubject());
		assertEquals(MediaService.MEDIA_STATE_START, media.getState());
	}

	/** The system's part: a key of the headset goes to the media button receiver as an ordered broadcast. */
	private void pressMediaKey(int code) {
		// A press is a down event and then an up event, each in its own broadcast to
		// MediaButtonReceiver named explicitly; the looper is idled after each so that the
		// receiver has handled the down before the up arrives.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(new ComponentName(mApp, MediaButtonReceiver.class));
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
			mApp.sendOrderedBroadcast(intent, null);
			ShadowLooper.idleMainLooper();
		}
	}
}
