/*
 * Checks the device search reached from the music page's options menu: songs matched by title,
 * album or artist, playing a result, and the stored query history. Each test inserts three songs
 * into the fake store. openSearch prepares the menu, selects item 0 and launches the intent that
 * selection started. The search screen does its work in background tasks, so await alternates
 * idling the main looper with short sleeps until a condition holds. rows reads only the list
 * children that are already laid out.
 */
package com.lormenia.music;

import static com.lormenia.music.MusicHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.search.SearchStorageActivity;

/** Search on the device from the music section's menu, with the search history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MusicSearchTest {

	/**
	 * Id of the song the player intent is checked against; the other two songs serve only as a
	 * match and a miss.
	 */
	private long mRain;

	@Before
	public void setUp() throws Exception {
		FakeMediaStore.install();
		// Band is Rain's artist and part of Sun's album title, and it appears nowhere for Snow.
		mRain = song("Rain", "Band", "Weather");
		song("Sun", "Solo", "Band of Light");
		song("Snow", "Other", "Winter");
	}

	/** The search screen as the music page's search menu opens it. */
	private static SearchStorageActivity openSearch(MusicMainActivity music) {
		RoboMenu menu = new RoboMenu(music);
		// Preparing the menu fills it, so item 0 exists when it is selected.
		music.onPrepareOptionsMenu(menu);
		music.onOptionsItemSelected(menu.findItem(0));
		Intent intent = AppRunner.nextStarted();
		// The music page must ask for search type 1.
		assertEquals(1, intent.getIntExtra("type", 0));
		SearchStorageActivity search = AppRunner.launch(intent);
		// An always-true condition still makes await idle four times and sleep three times, so the
		// screen's first tasks can settle.
		await(() -> true);
		return search;
	}

	/** Lets the screen's background tasks finish and their results reach the main thread. */
	private static void await(BooleanSupplier done) {
		// Up to 100 passes of idling plus a 20 ms sleep, about two seconds, before failing. The i
		// > 2 check forces at least four idles even when done is already true, so results that
		// arrive late are still seen.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean() && i > 2) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("the search screen did not finish");
	}

	private static void search(SearchStorageActivity search, String query) {
		((TextView) search.findViewById(R.id.edit_query)).setText(query);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = search.findViewById(R.id.search_list);
		// Results are ready once the result list becomes visible.
		await(() -> results.getVisibility() == View.VISIBLE);
	}

	private static List<String> rows(ListView list, int id) {
		// Idling first lets pending adapter and layout updates land before children are read.
		ShadowLooper.idleMainLooper();
		List<String> texts = new ArrayList<>();
		// Only laid-out children are read, and rows without the requested view are skipped, so one
		// call returns only titles or only the count.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void aSearchListsTheMatchingSongsAndATapPlaysOne() {
		MusicMainActivity music = open();
		SearchStorageActivity search = openSearch(music);
		search(search, "band");

		ListView results = search.findViewById(R.id.search_list);
		assertEquals(View.GONE, search.findViewById(R.id.history_list).getVisibility());
		// Title, album or artist: "Rain" by Band and "Sun" on "Band of Light".
		assertEquals(List.of("Rain", "Sun"), rows(results, R.id.main));
		assertEquals(List.of("Band", "Solo"), rows(results, R.id.sub));
		// The count row shows the result string formatted with 2.
		assertEquals(String.format(search.getString(R.string.search_result), "2"), rows(results, R.id.cnt).get(0));

		// Child 0 carries no title, so child 1 is Rain, the first title row.
		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		Intent player = playerIntent();
		// The category is compared as it is; the first contents entry has to begin with Rain's id.
		assertEquals(16777217, player.getIntExtra("category", 0));
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("_id=" + mRain + ";abi="));
	}

	@Test
	public void theHistoryKeepsQueriesNewestFirstFiltersAsYouTypeAndSearchesAgainOnATap() {
		MusicMainActivity music = open();
		SearchStorageActivity search = openSearch(music);
		ListView history = search.findViewById(R.id.history_list);
		// With no stored queries yet, the history list has no adapter.
		assertNull(history.getAdapter());
		search(search, "band");
		search(search, "snow");
		// A query with no match is still stored, and its count row shows 0.
		search(search, "no match");
		assertEquals(String.format(search.getString(R.string.search_result), "0"), rows(search.findViewById(R.id.search_list), R.id.cnt).get(0));
		search(search, "band");

		// A new search screen reloads the history in the background, hence the wait for an
		// adapter. Band, searched twice, appears once and first: [band, no match, snow].
		search = openSearch(music);
		ListView again = search.findViewById(R.id.history_list);
		await(() -> again.getAdapter() != null);
		assertEquals(List.of("band", "no match", "snow"), rows(again, R.id.item));

		((TextView) search.findViewById(R.id.edit_query)).setText("n");
		// Typing filters by containment: n occurs in all three entries.
		await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
		((TextView) search.findViewById(R.id.edit_query)).setText("sn");
		// sn occurs only in snow.
		await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
		assertEquals(List.of("snow"), rows(again, R.id.item));

		// Tapping a history entry runs that query again, and the results show Snow.
		again.performItemClick(again.getChildAt(0), 0, again.getItemIdAtPosition(0));
		ListView results = search.findViewById(R.id.search_list);
		await(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(List.of("Snow"), rows(results, R.id.main));
	}
}
