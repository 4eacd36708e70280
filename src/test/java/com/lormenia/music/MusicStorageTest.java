/*
 * Drives the music section through Robolectric against a fake media store. Each test seeds songs,
 * opens the section and reads the rendered rows back. Page turns, menus and start actions are
 * checked on the section's flipper. The song, artist and album tabs are checked by clicking rows
 * and buttons and then inspecting the intents the app starts. The helpers read one text per
 * laid-out row, build a fresh options menu on each call so its items follow the page shown, and
 * put a finger on a chosen character of the index bar.
 */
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
import org.robolectric.Robolectric;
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

	/**
	 * Each test installs the fake media store before seeding its songs, so the section lists only
	 * what that test puts there.
	 */
	@Before
	public void setUp() {
		FakeMediaStore.install();
	}

	/**
	 * Reads one text view from each row the list has laid out. getChildCount covers only rows on
	 * screen, and the tall-screen qualifier on the class gives the short lists here room to be
	 * laid out whole.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	/**
	 * Builds a new menu on each call and lets the activity prepare it, so the ids follow whichever
	 * page is shown at that moment. As the tests trace, the first page yields 0, 2 and 3, the
	 * middle page adds 1, and the last page drops 0.
	 */
	private static List<Integer> menuIds(MusicMainActivity music) {
		Menu menu = new RoboMenu(music);
		music.onPrepareOptionsMenu(menu);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			ids.add(menu.getItem(i).getItemId());
		}
		return ids;
	}

	/**
	 * Prepares a menu the same way, selects the item with the given id and returns the next
	 * started intent. The callers check that intent for the search, settings and help screens.
	 */
	private static Intent menu(MusicMainActivity music, int id) {
		Menu menu = new RoboMenu(music);
		music.onPrepareOptionsMenu(menu);
		music.onOptionsItemSelected(menu.findItem(id));
		return AppRunner.nextStarted();
	}

	/**
	 * The flipper's displayed child is the page number: 0 on a plain start, 1 after one right
	 * arrow and 2 after two.
	 */
	private static int page(MusicMainActivity music) {
		return ((ViewFlipper) music.findViewById(R.id.flipper)).getDisplayedChild();
	}

	@Test
	public void songsAreListedInTheirSectionsAndATapPlaysTheDeviceList() throws Exception {
		// Five songs with Hangul, Latin and digit titles. The listing puts Hangul first, then
		// Latin titles, then the title starting with a digit.
		song("Zoo", "Z Band", "Zed");
		long apple = song("apple", "Fruit", "Orchard");
		song("가방", "가수", "하나");
		song("7 Days", "Other", "Week");
		song("나비", "가수", "하나");

		MusicMainActivity music = open();
		ListView list = list(tab(music, 0, "music"));

		assertEquals(List.of("가방", "나비", "apple", "Zoo", "7 Days"), column(list, R.id.name));
		// Each row's index shows the initial consonant for a Hangul title, the upper-case letter
		// for a Latin one, and # for a title starting with a digit.
		assertEquals(List.of("ㄱ", "ㄴ", "A", "Z", "#"), column(list, R.id.txt_alphabet_index));
		assertEquals("03:00", text(list.getChildAt(2), R.id.duration));

		// Once sorted, row 2 is apple, so the player must get apple's id in the first content
		// entry and play that one song.
		clickRow(list, 2);
		Intent player = playerIntent();
		assertEquals(16777217, player.getIntExtra("category", 0));
		assertEquals("NA", player.getStringExtra("listType"));
		assertEquals("S", player.getStringExtra("playType"));
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("_id=" + apple + ";abi="));
	}

	@Test
	public void theIndexBarJumpsToTheFirstSongOfALetter() throws Exception {
		// Three songs per letter, 78 in all, so each letter's first song sits at three times the
		// letter's place in the alphabet.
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
		// K is the eleventh letter, so its first song is at 10 × 3 = 30. The third dot on the bar
		// then lands on L, the next letter with songs, at 11 × 3 = 33.
		assertEquals(30, list(songs).getFirstVisiblePosition());
		// While a finger is on the bar, the enlarged letter is shown.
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

	@Test
	public void theArrowsTurnThePagesAndTheMenuFollowsThePage() throws Exception {
		// A start with no action lands on the device page, whose menu holds search, settings and
		// help.
		MusicMainActivity music = open();
		assertEquals(0, page(music));
		assertEquals(List.of(0, 2, 3), menuIds(music));
		Intent search = menu(music, 0);
		assertEquals(SearchStorageActivity.class.getName(), search.getComponent().getClassName());
		// The search opened from the device page is told type 1.
		assertEquals(1, search.getIntExtra("type", 0));
		assertEquals(SettingActivity.class.getName(), menu(music, 2).getComponent().getClassName());
		assertEquals(SettingHelpActivity.class.getName(), menu(music, 3).getComponent().getClassName());

		// Each page has its own pair of arrow buttons, so the test presses the button that belongs
		// to the page now shown. Right from the last page wraps to the first.
		music.findViewById(R.id.btn_storage_right).performClick();
		assertEquals(1, page(music));
		assertEquals(List.of(0, 1, 2, 3), menuIds(music));
		music.findViewById(R.id.btn_ucloud_right).performClick();
		assertEquals(2, page(music));
		assertEquals(List.of(1, 2, 3), menuIds(music));
		music.findViewById(R.id.btn_purchase_right).performClick();
		assertEquals(0, page(music));
		// Back from the first page wraps to the last.
		music.findViewById(R.id.btn_storage_left).performClick();
		assertEquals(2, page(music));
		music.findViewById(R.id.btn_purchase_left).performClick();
		assertEquals(1, page(music));
		music.findViewById(R.id.btn_ucloud_left).performClick();
		assertEquals(0, page(music));

		// Home returns to the home screen by clearing the activities above it, rather than
		// starting a new copy.
		music.findViewById(R.id.btn_home).performClick();
		Intent home = AppRunner.nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void theStartActionsOpenTheCloudAndPurchasedPages() {
		// The start action picks the page at launch: the cloud action opens page 1 and the
		// purchased action opens page 2.
		Application app = RuntimeEnvironment.getApplication();
		MusicMainActivity cloud = AppRunner.launch(new Intent(MusicMainActivity.ACTION_MUSIC_UCLOUD_ACTIVITY).setClass(app, MusicMainActivity.class));
		assertEquals(1, page(cloud));
		// Built through a controller so that later intents can be delivered to the running
		// activity with newIntent.
		org.robolectric.android.controller.ActivityController<MusicMainActivity> controller = Robolectric.buildActivity(MusicMainActivity.class,
				new Intent(MusicMainActivity.ACTION_MUSIC_PURCHASED_LIST_ACTIVITY).setClass(app, MusicMainActivity.class)).setup();
		MusicMainActivity bought = controller.get();
		assertEquals(2, page(bought));
		// A later start action turns the running section to its page; one without an action leaves it.
		controller.newIntent(new Intent(MusicMainActivity.ACTION_MUSIC_UCLOUD_ACTIVITY));
		assertEquals(1, page(bought));
		controller.newIntent(new Intent());
		assertEquals(1, page(bought));
	}

	@Test
	public void anArtistOfSeveralAlbumsListsAlbumsAndPlaysAllFromItsSongs() throws Exception {
		// Duo has two albums and Single has one, and the artist detail screen differs by album
		// count.
		long one = song("One", "Duo", "First");
		long two = song("Two", "Duo", "Second");
		long three = song("Three", "Duo", "Second");
		long solo = song("Solo", "Single", "Only");
		song("Lone", "Single", "Only");

		MusicMainActivity music = open();
		NavigationActivityGroup group = tab(music, 1, "artist");
		ListView artists = list(child(group, "artistMain"));
		assertEquals(List.of("Duo", "Single"), column(artists, R.id.artist));

		clickRow(artists, 0);
		MusicStorageArtistDetailActivity duo = child(group, "artistDetail");
		// The section's page navigator is hidden while a detail screen of the group is shown. It
		// returns once back reaches the artist list.
		assertEquals(View.GONE, music.findViewById(R.id.navigator).getVisibility());
		assertEquals("Duo", ((android.widget.TextView) duo.findViewById(R.id.artist)).getText().toString());
		assertEquals(List.of("First", "Second"), column(list(duo), R.id.album));

		// Play-all of several albums opens all the artist's songs; their play-all plays at random.
		duo.findViewById(R.id.btn_play_all).performClick();
		MusicStorageArtistAllSongActivity all = child(group, "artistAllSong");
		// All three of Duo's songs, across both albums.
		assertEquals(3, list(all).getCount());
		all.findViewById(R.id.btn_play_all).performClick();
		Intent player = playerIntent();
		assertEquals(16777220, player.getIntExtra("category", 0));
		assertEquals("R", player.getStringExtra("playType"));
		String info = player.getStringArrayExtra("contentsInfo")[0];
		// Random play may start with any of Duo's songs, so only the id prefix of the first entry,
		// up to its first semicolon, is compared with the three.
		assertTrue(info, List.of("_id=" + one + ";", "_id=" + two + ";", "_id=" + three + ";").contains(info.substring(0, info.indexOf(';') + 1)));

		// Back twice to the artists (the back key reaches the group), then the one-album artist
		// lists its songs and plays one.
		group.onBackPressed();
		assertEquals(View.GONE, music.findViewById(R.id.navigator).getVisibility());
		group.onBackPressed();
		assertEquals(View.VISIBLE, music.findViewById(R.id.navigator).getVisibility());
		clickRow(artists, 1);
		MusicStorageArtistDetailActivity single = child(group, "artistDetail");
		ListView songs = list(single);
		// With a single album, the detail screen lists the songs directly. They are not sorted by
		// name here: Solo comes before Lone.
		assertEquals(List.of("Solo", "Lone"), column(songs, R.id.name));
		clickRow(songs, 0);
		player = playerIntent();
		assertEquals(16777220, player.getIntExtra("category", 0));
		// A tapped song plays alone ("S"), where play-all plays at random ("R").
		assertEquals("S", player.getStringExtra("playType"));
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("_id=" + solo + ";"));
	}

	@Test
	public void anAlbumOpensItsSongsPlaysThemAllAndOffersThePartnerApp() throws Exception {
		long a = song("Alpha", "Band", "Record");
		long b = song("Beta", "Band", "Record");
		song("Gamma", "Other", "Elsewhere");

		MusicMainActivity music = open();
		NavigationActivityGroup group = tab(music, 2, "album");
		ListView albums = list(child(group, "albumMain"));
		// Albums are listed by title, so Record is row 1.
		assertEquals(List.of("Elsewhere", "Record"), column(albums, R.id.album));

		clickRow(albums, 1);
		MusicStorageAlbumDetailActivity record = child(group, "albumDetail");
		assertEquals("Record", text(record.getWindow().getDecorView(), R.id.album_title));
		// The count line joins the number of songs with a word from the string resources.
		assertEquals("2 " + record.getString(R.string.album_detail_songs), text(record.getWindow().getDecorView(), R.id.txt_album_total_number_of_song));
		assertEquals(List.of("Alpha", "Beta"), column(list(record), R.id.name));

		record.findViewById(R.id.btn_play_all).performClick();
		Intent player = playerIntent();
		assertEquals(16777218, player.getIntExtra("category", 0));
		assertEquals("R", player.getStringExtra("playType"));
		String info = player.getStringArrayExtra("contentsInfo")[0];
		// Random start: either of the album's two songs may come first.
		assertTrue(info, info.startsWith("_id=" + a + ";") || info.startsWith("_id=" + b + ";"));

		// The partner-app button goes through the loading screen with a request type. Launching
		// that screen starts a service whose intent carries a content type and a contents id.
		record.findViewById(R.id.ollehmusic_tab).performClick();
		Intent loading = AppRunner.nextStarted();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals("REQ_OLLEH_MUSIC", loading.getStringExtra("REQ_TYPE"));
		AppRunner.launch(loading);
		List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// The last service started is the one the loading screen began.
		Intent store = services.get(services.size() - 1);
		assertEquals("vnd.olleh.app.store/vnd.contents.introduce", store.getType());
		assertNotNull(store.getStringExtra("contents_id"));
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

	/**
	 * Touches the first child that carries the tag.
	 */
	private static void touch(View bar, String tag) {
		touch(bar, tag, 1);
	}
}
