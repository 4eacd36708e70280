/*
 * Builds play lists from media-store rows through CursorParser and checks their filtering, order,
 * starting row and step-by-step movement, then checks how the player's progress bar and the
 * playlist's list view report touch drags. Each media test first adds rows with FakeMediaStore. It
 * then builds a parser from a category constant and a contents string of key=value pairs, each
 * ended by a semicolon, and reads the subjects back in list order. The view tests place the views
 * in a Robolectric activity and idle the main looper so that layout runs. Only then do they
 * dispatch made-up MotionEvents and record each listener call as a string.
 */
package com.lormenia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.lormenia.FakeMediaStore;
import com.lormenia.player.db.CursorParser;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.db.PlaybackInfo;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.ui.player.component.DSHorizontalProgress;
import com.lormenia.ui.player.component.DSListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules under the player's jobs: how a category of the media store becomes the play list and
 * its order, and how the player's bars and the playlist's list report a finger's drag.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {

	/**
	 * Folder under external storage that song files are named in; it is set again before each
	 * test.
	 */
	private File mMusic;

	@Before
	public void setUp() {
		// Installed before each test and before any row is added or queried, so the resolver calls
		// below reach it.
		FakeMediaStore.install();
		mMusic = new File(Environment.getExternalStorageDirectory(), "Music");
	}

	/**
	 * Returns the new row's id as text, because contents strings and selection arguments take ids
	 * as strings.
	 */
	private String song(String title, String artist, String album) throws Exception {
		return String.valueOf(FakeMediaStore.addAudio(new File(mMusic, title + ".mp3"), title, artist, album, 100000));
	}

	/**
	 * Reads one column of one audio row by id; used to learn the album and artist ids that the
	 * store assigns.
	 */
	private static String column(String id, String column) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { column }, "_id=?", new String[] { id }, null)) {
			// A missing row fails the test here instead of throwing on getString.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		}
	}

	/**
	 * The test fails here if makeContentList reports no list.
	 */
	private static CursorParser parser(int category, String contentsInfo) {
		CursorParser parser = new CursorParser(category, new String[] { contentsInfo });
		assertTrue(parser.makeContentList(RuntimeEnvironment.getApplication(), false));
		return parser;
	}

	/**
	 * Walks every index from 0 to getCount()-1, so the result is the titles in the parser's own
	 * order.
	 */
	private static List<String> subjects(CursorParser parser) {
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < parser.getCount(); i++) {
			subjects.add(parser.getSubject(i));
		}
		return subjects;
	}

	@Test
	public void categoryFiltersAndOrdersTheListAndStartsAtTheTappedItem() throws Exception {
		String zoo = song("Zoo", "A", "One");
		String b = song("바다", "B", "One");
		String c = song("Cat", "A", "Two");
		song("가을", "A", "One");
		// Zoo is in album One by artist A, so these ids select the other songs that share its
		// album or artist.
		String albumOne = column(zoo, "album_id");
		String artistA = column(zoo, "artist_id");

		// Titles: Hangul first, then Latin letters.
		CursorParser all = parser(ConfigData.AUDIO_TITLE, "_id=" + c + ";");
		// All four songs appear; the starting row comes from _id, so it does not change the order.
		assertEquals(List.of("가을", "바다", "Cat", "Zoo"), subjects(all));
		// With no index, getSubject gives the row chosen by _id; here Cat sits at index 2.
		assertEquals("Cat", all.getSubject());
		assertTrue(all.isAudio());

		CursorParser album = parser(ConfigData.AUDIO_ALBUM, "_id=" + b + ";abi=" + albumOne + ";");
		// Compared as sets, since only membership is checked; Cat drops out because it is in album
		// Two.
		assertEquals(new HashSet<String>(List.of("Zoo", "바다", "가을")), new HashSet<String>(subjects(album)));
		assertEquals("바다", album.getSubject());

		// Album and artist together; an id that is not in the list starts at the first row.
		CursorParser albumArtist = parser(ConfigData.MEDIA_AUDIO | 6, "_id=999;abi=" + albumOne + ";ati=" + artistA + ";");
		// Only Zoo and 가을 are both in album One and by artist A; 바다 is by B and Cat is in album
		// Two.
		assertEquals(new HashSet<String>(List.of("Zoo", "가을")), new HashSet<String>(subjects(albumArtist)));
		// No row has id 999, so the current row is the same as row 0.
		assertEquals(albumArtist.getSubject(0), albumArtist.getSubject());

		// An album without songs gives no list.
		assertFalse(new CursorParser(ConfigData.AUDIO_ALBUM, new String[] { "_id=1;abi=77;" }).makeContentList(RuntimeEnvironment.getApplication(), false));
	}

	@Test
	public void videosByDateComeNewestFirst() throws Exception {
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		String old = String.valueOf(FakeMediaStore.addVideo(new File(movies, "old.mp4"), "old", 1000));
		String recent = String.valueOf(FakeMediaStore.addVideo(new File(movies, "new.mp4"), "new", 1000));
		ContentValues date = new ContentValues();
		date.put("date_modified", 100);
		// Only the old video's date_modified is changed, so the order below depends on it.
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, date, "_id=?", new String[] { old });

		CursorParser videos = parser(ConfigData.VIDEO_DATE, "_id=" + old + ";");
		// Newest first puts the unchanged video at index 0, even though the list starts at the
		// changed one.
		assertEquals(List.of("new", "old"), subjects(videos));
		assertEquals("old", videos.getSubject());
		assertTrue(videos.isVideo());
		assertFalse(videos.isAudio());
		// getCboxId gives the store id of a row by index, here the newer video's id.
		assertEquals(Integer.parseInt(recent), videos.getCboxId(0));
	}

	/**
	 * Records one play of an item, keyed by kind, id and key, with its title_key as the stored
	 * values.
	 */
	private static void played(boolean isAudio, int id, String key) {
		ContentValues values = new ContentValues();
		values.put("title_key", key);
		PlaybackInfo.INSTANCE.updatePlayInfo(RuntimeEnvironment.getApplication(), isAudio, id, key, values);
	}

	@Test
	public void aSelectionWithOrOnTheSongsPlayCountsLeavesTheVideos() {
		played(false, 1, "/movie.mp4");
		played(true, 2, "song");

		// The delete goes to the audio playback URI, even though its OR selection also matches the
		// video's id 1.
		RuntimeEnvironment.getApplication().getContentResolver().delete(OMPStore.PlaybackInfo.getContentUri(true),
				"_id=? OR _id=?", new String[] { "1", "2" });

		// A deleted record reads back as -1.
		assertEquals(-1, PlaybackInfo.INSTANCE.getPlaybackCount(RuntimeEnvironment.getApplication(), true, 2, "song"));
		// The video's record with the same id 1 is untouched.
		assertEquals(1, PlaybackInfo.INSTANCE.getPlaybackCount(RuntimeEnvironment.getApplication(), false, 1, "/movie.mp4"));
	}

	@Test
	public void playOrderWrapsOnlyWithRepeatAndShuffleVisitsEverySongOnce() throws Exception {
		String d = null;
		for (String title : new String[] { "A", "B", "C", "D", "E" }) {
			String id = song(title, "x", "y");
			d = "D".equals(title) ? id : d;
		}
		// Title order gives A, B, C, D, E, and the list starts at D, index 3.
		CursorParser list = parser(ConfigData.AUDIO_TITLE, "_id=" + d + ";");
		assertEquals("D", list.getSubject());

		// D moves to E, which is the last row.
		assertTrue(list.changeNextContent(false));
		assertTrue(list.isLastContent());
		// Without wrapping, next at the last row returns false and stays on E.
		assertFalse(list.changeNextContent(false));
		assertEquals("E", list.getSubject());
		// With wrapping, E goes round to A; prev at A then needs wrapping to reach E.
		assertTrue(list.changeNextContent(true));
		assertEquals("A", list.getSubject());
		assertFalse(list.changePrevContent(false));
		assertTrue(list.changePrevContent(true));
		assertEquals("E", list.getSubject());

		// Shuffle keeps the playing song and then plays every song once.
		list.changePrevContent(false);
		// Two steps back from E give D and then C.
		list.changePrevContent(false);
		assertEquals("C", list.getSubject());
		// Shuffle keeps C as the current song and puts it first, so the loop below steps through
		// the shuffled order until its end.
		assertTrue(list.setShuffle());
		assertEquals("C", list.getSubject());
		assertTrue(list.isFirstContent());
		HashSet<String> played = new HashSet<String>();
		played.add(list.getSubject());
		while (list.changeNextContent(false)) {
			played.add(list.getSubject());
		}
		// The set holds all five titles, so every song was reached.
		assertEquals(new HashSet<String>(List.of("A", "B", "C", "D", "E")), played);

		// Back to the list's order at the same song.
		String current = list.getSubject();
		// Restores title order without moving off the current song.
		assertTrue(list.resetSuffle());
		assertEquals(current, list.getSubject());
		// The index is the song's place in title order; for C that is 2.
		assertEquals(List.of("A", "B", "C", "D", "E").indexOf(current), list.getIndex());
	}

	/** A bar of the player laid out 400 pixels wide over the range 0..1000, with its reports. */
	private static final class Bar implements DSHorizontalProgress.onProgressListener {
		/**
		 * Laid out inside a real activity, so getWidth reports 400 and touch x maps onto the
		 * range.
		 */
		final DSHorizontalProgress view;
		/**
		 * Listener calls in the order they arrive.
		 */
		final List<String> reports = new ArrayList<String>();
		/**
		 * Value returned from onEnabled; setting it false lets a test refuse a drag.
		 */
		boolean enabled = true;

		Bar() {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			view = new DSHorizontalProgress(activity);
			FrameLayout root = new FrameLayout(activity);
			root.addView(view, new FrameLayout.LayoutParams(400, 40));
			activity.setContentView(root);
			// Layout must run before the range is set and before touches, or the bar has no width
			// to map x against.
			ShadowLooper.idleMainLooper();
			view.setRange(0, 1000, false);
			view.setOnProgressListener(this);
		}

		/**
		 * y 20 is the middle of the 40-pixel bar; returns whether the bar consumed the event.
		 */
		boolean touch(int action, float x) {
			long t = SystemClock.uptimeMillis();
			return view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20, 0));
		}

		@Override
		public boolean onEnabled() {
			reports.add("enabled?");
			return enabled;
		}

		@Override
		public void onMoved(int pos) {
			reports.add("moved " + pos);
		}

		@Override
		public void onMoving(int pos) {
			reports.add("moving " + pos);
		}
	}

	@Test
	public void barReportsADragAsItMovesAndOnReleaseWithinItsRange() {
		Bar bar = new Bar();
		assertEquals(400, bar.view.getWidth());

		// x -50 lies left of the bar, and the first report shows it clamped to 0.
		assertTrue(bar.touch(MotionEvent.ACTION_DOWN, -50));
		// x 200 is half of 400, which maps to about 500 of 1000; the check below allows 401 to
		// 599.
		assertTrue(bar.touch(MotionEvent.ACTION_MOVE, 200));
		// Playback does not pull the thumb from under the finger.
		bar.view.setPos(900);
		// x 1000 lies past the right edge, so the release reports the top of the range.
		assertTrue(bar.touch(MotionEvent.ACTION_UP, 1000));
		// One enabled query on the press, moving reports for the press and the move, and moved on
		// release; the setPos(900) call added none.
		assertEquals(4, bar.reports.size());
		assertEquals(List.of("enabled?", "moving 0"), bar.reports.subList(0, 2));
		int middle = Integer.parseInt(bar.reports.get(2).substring("moving ".length()));
		assertTrue(String.valueOf(middle), middle > 400 && middle < 600);
		assertEquals("moved 1000", bar.reports.get(3));

		// A bar that its listener refuses, or that is disabled, reports nothing.
		bar.reports.clear();
		bar.enabled = false;
		// When the listener returns false, the press is not consumed and neither is the release.
		assertFalse(bar.touch(MotionEvent.ACTION_DOWN, 100));
		assertFalse(bar.touch(MotionEvent.ACTION_UP, 100));
		// The listener is queried only once, on the press.
		assertEquals(List.of("enabled?"), bar.reports);
		bar.reports.clear();
		bar.enabled = true;
		// A disabled view never asks the listener at all.
		bar.view.setEnabled(false);
		assertFalse(bar.touch(MotionEvent.ACTION_DOWN, 100));
		assertTrue(bar.reports.isEmpty());
	}

	@Test
	public void listReportsEachRowPassedAndTheDropOnlyWhileActivated() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DSListView list = new DSListView(activity, null);
		List<String> rows = new ArrayList<String>(List.of("0", "1", "2", "3", "4"));
		// Five rows, 0 to 4.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		FrameLayout root = new FrameLayout(activity);
		// 1000 pixels tall, so all five rows are laid out and center finds a child for each.
		root.addView(list, new FrameLayout.LayoutParams(400, 1000));
		activity.setContentView(root);
		ShadowLooper.idleMainLooper();
		final List<String> reports = new ArrayList<String>();
		list.setOnDragListener(new DSListView.DragListener() {
			@Override
			public void drag(int from, int to) {
				reports.add("drag " + from + ">" + to);
			}
		});
		list.setOnDropListener(new DSListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				reports.add("drop " + from + ">" + to);
			}
		});

		// Before setActivation(true), even a drag from the handle side reports nothing.
		dragRow(list, 1, 4, 10);
		assertTrue(reports.toString(), reports.isEmpty());

		list.setActivation(true);
		// Away from the handle at the row's left the list only scrolls.
		dragRow(list, 1, 4, 300);
		// At x 300 the drag reports no move and no drop.
		assertTrue(reports.toString(), reports.isEmpty());
		dragRow(list, 1, 4, 10);
		// One move event across three rows still gives one drag report per row passed, then a drop
		// from the first row to the last.
		assertEquals(List.of("drag 1>2", "drag 2>3", "drag 3>4", "drop 1>4"), reports);
		reports.clear();
		dragRow(list, 3, 0, 10);
		// An upward drag reports its steps with falling indexes.
		assertEquals(List.of("drag 3>2", "drag 2>1", "drag 1>0", "drop 3>0"), reports);
	}

	/**
	 * Press at the centre of the from row, one move straight to the to row, then release there, 10
	 * ms apart.
	 */
	private static void dragRow(DSListView list, int from, int to, float x) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, center(list, from), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, center(list, to), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, center(list, to), 0));
		// Runs callbacks the list posted during the drag before the reports are checked.
		ShadowLooper.idleMainLooper();
	}

	private static float center(DSListView list, int row) {
		// getChildAt counts only visible children, so the first visible position is subtracted
		// from the row.
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		return (child.getTop() + child.getBottom()) / 2f;
	}
}
