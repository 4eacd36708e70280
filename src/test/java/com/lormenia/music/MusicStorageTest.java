package com.lormenia.music;

import static com.lormenia.music.MusicHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.LoadingActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.MusicStorageAlbumDetailActivity;
import com.lormenia.ui.music.MusicStorageArtistAllSongActivity;
import com.lormenia.ui.music.MusicStorageArtistDetailActivity;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingHelpActivity;

/**
 * The music section's device page from the home screen's music button: its pages, menu and start
 * actions, the song list with its index, artists and albums with their play-all, and the partner
 * music-app button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class MusicStorageTest {

	@Before
	public void setUp() {
		FakeMediaStore.install();
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	private static List<Integer> menuIds(MusicMainActivity music) {
		Menu menu = new RoboMenu(music);
		music.onPrepareOptionsMenu(menu);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			ids.add(menu.getItem(i).getItemId());
		}
		return ids;
	}

	private static Intent menu(MusicMainActivity music, int id) {
		Menu menu = new RoboMenu(music);
		music.onPrepareOptionsMenu(menu);
		music.onOptionsItemSelected(menu.findItem(id));
		return AppRunner.nextStarted();
	}

	private static int page(MusicMainActivity music) {
		return ((ViewFlipper) music.findViewById(R.id.flipper)).getDisplayedChild();
	}

	@Test
	public void songsAreListedInTheirSectionsAndATapPlaysTheDeviceList() throws Exception {
		song("Zoo", "Z Band", "Zed");
		long apple = song("apple", "Fruit", "Orchard");
		song("가방", "가수", "하나");
		song("7 Days", "Other", "Week");
		song("나비", "가수", "하나");

		MusicMainActivity music = open();
		ListView list = list(tab(music, 0, "music"));

		assertEquals(List.of("가방", "나비", "apple", "Zoo", "7 Days"), column(list, R.id.name));
		assertEquals(List.of("ㄱ", "ㄴ", "A", "Z", "#"), column(list, R.id.txt_alphabet_index));
		assertEquals("03:00", text(list.getChildAt(2), R.id.duration));

		clickRow(list, 2);
		Intent player = playerIntent();
		assertEquals(16777217, player.getIntExtra("category", 0));
		assertEquals("NA", player.getStringExtra("listType"));
		assertEquals("S", player.getStringExtra("playType"));
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("_id=" + apple + ";abi="));
	}

	@Test
	public void theIndexBarJumpsToTheFirstSongOfALetter() throws Exception {
		for (char c = 'A'; c <= 'Z'; c++) {
			song(c + " song", "Band", "Letters");
			song(c + " tune", "Band", "Letters");
			song(c + " air", "Band", "Letters");
		}
		MusicMainActivity music = open();
		Activity songs = tab(music, 0, "music");
		ListView list = list(songs);
		View bar = songs.findViewById(R.id.indexbar);

		// 'K' stands on the bar; the dot between 'K' and 'P' takes the first of L..O with a song.
		touch(bar, "K");
		assertEquals(30, list(songs).getFirstVisiblePosition());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.img_char).getVisibility());
		touch(bar, "·", 3);
		assertEquals(33, list(songs).getFirstVisiblePosition());
		// No song starts with a consonant: the list stays.
		touch(bar, "ㄱ");
		assertEquals(33, list(songs).getFirstVisiblePosition());
		// Lifting the finger hides the letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, songs.findViewById(R.id.img_char).getVisibility());
	}

	/** Puts a finger on the bar at its nth child whose tag is the character. */
	private static void touch(View bar, String tag, int nth) {
		android.view.ViewGroup group = (android.view.ViewGroup) bar;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (tag.equals(child.getTag()) && --nth == 0) {
				float x = (child.getLeft() + child.getRight()) / 2f;
				float y = (child.getTop() + child.getBottom()) / 2f;
				bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no " + tag + " on the bar");
	}

	private static void touch(View bar, String tag) {
		touch(bar, tag, 1);
	}
}
