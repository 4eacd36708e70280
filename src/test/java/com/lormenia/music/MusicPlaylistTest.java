/*
 * Drives the music page's playlist tab through Robolectric and checks both what the screens show
 * and what the fake media store holds. Each test starts with three songs by one artist on one
 * album, opens the music page, and finds the playlist tab's group and its screen of lists. Helpers
 * click the add, edit, delete and complete buttons and then read state back. listId and members
 * query the store directly, so assertions check what was saved, and members comes back in
 * play_order. A new list's item screen only appears after the name screen's result has been
 * delivered back to the music page.
 */
package com.lormenia.music;

import static com.lormenia.music.MusicHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.playlist.MyPlaylistActivity;
import com.lormenia.ui.playlist.MyPlayListAddActivity;
import com.lormenia.ui.playlist.MyPlayListItemActivity;

/**
 * The music page's playlists (the "myplay" tab): list, create, rename, add, add all, delete,
 * reorder, delete lists, and play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MusicPlaylistTest {

	/**
	 * Resolver behind the direct store queries in listId and members; taken from the test
	 * application before the fake store is installed.
	 */
	private ContentResolver mResolver;
	/**
	 * Ids of the three songs in insertion order. The tests show the song picker lists them as
	 * Alpha, Beta, Gamma at positions 0, 1 and 2, so a position maps to one of these ids.
	 */
	private long mA, mB, mC;
	private MusicMainActivity mMusic;
	/**
	 * Group that holds the playlist tab's screens; child() finds each screen in it by its tag.
	 */
	private NavigationActivityGroup mGroup;
	/**
	 * Screen listing the playlists. Tests call list(mLists) again after each change instead of
	 * reusing rows they fetched earlier.
	 */
	private MyPlaylistActivity mLists;

	@Before
	public void setUp() throws Exception {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The fake store has to be installed before song() inserts any rows.
		FakeMediaStore.install();
		mA = song("Alpha", "Band", "Record");
		mB = song("Beta", "Band", "Record");
		mC = song("Gamma", "Band", "Record");
		mMusic = open();
		// Tab 3 is the playlist tab, and the lists screen is then looked up in its group by tag.
		mGroup = tab(mMusic, 3, "myplay");
		mLists = child(mGroup, "AudioPlaylistMain");
	}

	/** The add button, the name screen and its result: the new list opens to add songs. */
	private MyPlayListItemActivity create(String name) {
		// The add button starts the name screen through an intent. nextStarted takes that intent,
		// and the assert checks that the name screen was the one asked for.
		mLists.findViewById(R.id.playlist_add_btn).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(MyPlayListAddActivity.class.getName(), intent.getComponent().getClassName());
		MyPlayListAddActivity add = AppRunner.launch(intent);
		// With null the suggested name stays in the field, which is a numbered default.
		if (name != null) {
			((TextView) add.findViewById(R.id.playlist_add_edit_text)).setText(name);
		}
		add.findViewById(R.id.playlist_add).performClick();
		// The finished name screen's result must be handed to the music page under the myplay tab.
		// Only then does the group show the new list's item screen, which the next line looks up
		// by tag.
		deliverResult(mMusic, "myplay", 7070, add);
		return child(mGroup, "playListItem");
	}

	private MyPlayListItemActivity openList(int position) {
		// Positions 0 and 1 are the two fixed lists, so lists made by the user start at position
		// 2.
		clickRow(list(mLists), position);
		return child(mGroup, "playListItem");
	}

	private static void addSong(ListView list, int position) {
		// The row's add button carries the song's id as its view id; the row keeps it as its tag.
		((View) row(list, position).getTag()).performClick();
		// Idling runs the work the click queued on the main thread, so members and the toast are
		// up to date when the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Names of every row on the lists screen, fixed lists included, in display order.
	 */
	private List<String> listNames() {
		List<String> names = new ArrayList<>();
		ListView list = list(mLists);
		for (int i = 0; i < list.getCount(); i++) {
			names.add(text(row(list, i), R.id.playlist_main_item_name));
		}
		return names;
	}

	private long listId(String name) {
		try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "name = ?", new String[] { name }, null)) {
			// Returns -1 when no list has exactly that name; tests use this to prove that a rename
			// or a delete removed the old row.
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	private List<Long> members(long listId) {
		List<Long> ids = new ArrayList<>();
		// Ordered by play_order, so comparing against a List checks both which songs are in the
		// list and their order.
		try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", listId), new String[] { "audio_id" }, null, null, "play_order")) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}

	@Test
	public void aNewListGetsItsSongsAndPlays() {
		// A fresh store already shows two fixed lists, recently played and then play count, before
		// any list is made.
		assertEquals(List.of(mMusic.getString(R.string.music_playlist_recently_playback), mMusic.getString(R.string.music_playlist_playback_count)), listNames());

		MyPlayListItemActivity items = create(null);
		// With no name typed, the list takes the suggested default. Its id is found by that exact
		// literal, and the two spaces are part of the name.
		String name = "재생목록  01";
		long id = listId(name);
		assertEquals(name, text(items.getWindow().getDecorView(), R.id.playlist_name));
		ListView songs = list(items);
		// The picker on the new list offers all three device songs.
		assertEquals(3, songs.getCount());
		// Adding the third row and then the first stores [Gamma, Alpha]. Members keep the order in
		// which songs were added, not title order.
		addSong(songs, 2);
		addSong(songs, 0);
		assertEquals(List.of(mC, mA), members(id));
		assertEquals(items.getString(R.string.toast_playlist_add), ShadowToast.getTextOfLatestToast());

		// Done: back to the lists, where the new one follows the two fixed lists.
		items.findViewById(R.id.playlist_complete_btn).performClick();
		assertEquals(mMusic.getString(R.string.toast_playlist_complete_add), ShadowToast.getTextOfLatestToast());
		assertEquals(name, listNames().get(2));

		// Position 2 is the new list, and its item screen shows only its two songs, Gamma first as
		// added.
		items = openList(2);
		ListView list = list(items);
		assertEquals(2, list.getCount());
		assertEquals("Gamma", text(row(list, 0), R.id.name));
		items.findViewById(R.id.btn_play_all).performClick();
		Intent player = playerIntent();
		// The extras are compared as they are. listId carries the playlist id as a string.
		assertEquals(16777472, player.getIntExtra("category", 0));
		assertEquals("R", player.getStringExtra("playType"));
		assertEquals(String.valueOf(id), player.getStringExtra("listId"));
		// Play all may start from either song, so the first entry is checked for a start with
		// either id and for an end naming this list's id.
		String info = player.getStringArrayExtra("contentsInfo")[0];
		assertTrue(info, info.endsWith(";pli=" + id + ";"));
		assertTrue(info, info.startsWith("_id=" + mC + ";") || info.startsWith("_id=" + mA + ";"));

		// A tap on row 1 plays just that song: play type S, with Alpha's id first.
		clickRow(list, 1);
		player = playerIntent();
		assertEquals("S", player.getStringExtra("playType"));
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("_id=" + mA + ";"));
	}

	@Test
	public void theNameOfAFixedListOrABlankNameIsRefused() {
		// The name of a fixed list and a whitespace-only name are both refused, and the name
		// screen stays open. Cancel closes it, and its result must still be delivered so the page
		// returns to the lists.
		for (String refused : new String[] { mMusic.getString(R.string.music_playlist_playback_count), "  " }) {
			mLists.findViewById(R.id.playlist_add_btn).performClick();
			MyPlayListAddActivity add = AppRunner.launch(AppRunner.nextStarted());
			((TextView) add.findViewById(R.id.playlist_add_edit_text)).setText(refused);
			add.findViewById(R.id.playlist_add).performClick();
			assertFalse(add.isFinishing());
			add.findViewById(R.id.playlist_cancel).performClick();
			deliverResult(mMusic, "myplay", 7070, add);
		}
		// Neither refused attempt added a list.
		assertEquals(2, listNames().size());
		// The suggested name counts on past the numbered lists there are.
		create(null).findViewById(R.id.playlist_complete_btn).performClick();
		mLists.findViewById(R.id.playlist_add_btn).performClick();
		MyPlayListAddActivity add = AppRunner.launch(AppRunner.nextStarted());
		// With one numbered list in place, the next suggestion counts on to 02.
		assertEquals("재생목록  02", ((TextView) add.findViewById(R.id.playlist_add_edit_text)).getText().toString());
	}

	@Test
	public void aListIsRenamedUnlessTheNameIsTaken() {
		create("Mine").findViewById(R.id.playlist_complete_btn).performClick();
		create("Yours").findViewById(R.id.playlist_complete_btn).performClick();
		MyPlayListItemActivity items = openList(2);
		TextView edit = items.findViewById(R.id.playlist_edit);

		// Renaming to the name of another list shows the exists toast and keeps the old title.
		items.findViewById(R.id.playlist_edit_btn).performClick();
		edit.setText("Yours");
		items.findViewById(R.id.playlist_complete_btn).performClick();
		assertEquals(items.getString(R.string.toast_playlist_exist), ShadowToast.getTextOfLatestToast());
		assertEquals("Mine", text(items.getWindow().getDecorView(), R.id.playlist_name));

		// A free name renames the stored row itself: the old name no longer finds a row, and the
		// new one has a positive id.
		items.findViewById(R.id.playlist_edit_btn).performClick();
		edit.setText("Ours");
		items.findViewById(R.id.playlist_complete_btn).performClick();
		assertEquals("Ours", text(items.getWindow().getDecorView(), R.id.playlist_name));
		assertEquals(-1, listId("Mine"));
		assertTrue(listId("Ours") > 0);
	}

	@Test
	public void addAllThenDeleteOneReorderAndDeleteAll() {
		MyPlayListItemActivity items = create("All");
		long id = listId("All");
		// Adding Beta alone and then tapping add all gives [A, B, C], with Beta once and not
		// first. Add all leaves each song in the list once, in picker order.
		addSong(list(items), 1);
		items.findViewById(R.id.playlist_add_all_btn).performClick();
		assertEquals(List.of(mA, mB, mC), members(id));
		items.findViewById(R.id.playlist_complete_btn).performClick();
		items = openList(2);

		// Reorder: in edit mode a row dragged by its left edge moves down two places.
		items.findViewById(R.id.playlist_edit_btn).performClick();
		ListView list = list(items);
		View first = row(list, 0);
		View third = row(list, 2);
		// An eighth of the list width keeps the touch inside the left-edge zone. y moves from the
		// middle of row 0 to the middle of row 2, so [A, B, C] becomes [B, C, A].
		float x = list.getWidth() / 8f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, third.getTop() + third.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, third.getTop() + third.getHeight() / 2f, 0));
		assertEquals(List.of(mB, mC, mA), members(id));
		// Complete leaves edit mode before delete mode is entered.
		items.findViewById(R.id.playlist_complete_btn).performClick();

		// Delete mode: one row's delete button, then delete all after the question.
		items.findViewById(R.id.playlist_del_btn).performClick();
		list = list(items);
		// In delete mode row 1 holds C, so deleting it turns [B, C, A] into [B, A].
		row(list, 1).findViewById(R.id.playlist_item_del_btn).performClick();
		assertEquals(List.of(mB, mA), members(id));
		items.findViewById(R.id.btn_delete_all).performClick();
		com.lormenia.ui.PopupDialog question = (com.lormenia.ui.PopupDialog) ShadowDialog.getLatestDialog();
		assertEquals(items.getString(R.string.popup_delete_all_question), ((TextView) question.findViewById(R.id.message)).getText().toString());
		// button2 confirms here; in the test on deleting lists, button1 answers no.
		question.findViewById(R.id.button2).performClick();
		assertEquals(List.of(), members(id));
		// With no songs left, the empty-list notice is shown.
		assertEquals(View.VISIBLE, items.findViewById(R.id.playlist_no_item).getVisibility());
	}

	@Test
	public void theTabBarComesBackWhenANewListIsDone() {
		View tabs = mMusic.findViewById(R.id.navigator);
		MyPlayListItemActivity items = create("New");
		// The tab bar is hidden while the new list's item screen is shown and comes back on
		// complete.
		assertEquals(View.GONE, tabs.getVisibility());
		items.findViewById(R.id.playlist_complete_btn).performClick();
		assertEquals(View.VISIBLE, tabs.getVisibility());
	}

	@Test
	public void deletingAListAfterDeleteAllInAnotherAsksForTheChosenList() {
		// Two lists, each holding one song, so deleting either one would ask first.
		for (String name : new String[] { "First", "Second" }) {
			MyPlayListItemActivity items = create(name);
			addSong(list(items), 0);
			items.findViewById(R.id.playlist_complete_btn).performClick();
		}
		// First is emptied through delete all, then back returns to the lists screen.
		MyPlayListItemActivity first = openList(2);
		first.findViewById(R.id.playlist_del_btn).performClick();
		first.findViewById(R.id.btn_delete_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		mGroup.onBackPressed();

		mLists.findViewById(R.id.playlist_del_btn).performClick();
		// In delete mode each row's delete button uses its list's id as the view id, so the id
		// cast to int finds Second's button at row 3.
		row(list(mLists), 3).findViewById((int) listId("Second")).performClick();
		com.lormenia.ui.PopupDialog question = (com.lormenia.ui.PopupDialog) ShadowDialog.getLatestDialog();
		// Second still holds its song, so a question appears. Confirming it deletes Second only
		// and leaves the emptied First.
		assertEquals(mMusic.getString(R.string.popup_delete_question), ((TextView) question.findViewById(R.id.message)).getText().toString());
		question.findViewById(R.id.button2).performClick();
		assertEquals(-1, listId("Second"));
		assertTrue(listId("First") > 0);
	}

	@Test
	public void deletingListsAsksOnlyForOnesWithSongs() {
		create("Empty").findViewById(R.id.playlist_complete_btn).performClick();
		MyPlayListItemActivity items = create("Full");
		addSong(list(items), 0);
		items.findViewById(R.id.playlist_complete_btn).performClick();

		mLists.findViewById(R.id.playlist_del_btn).performClick();
		ListView list = list(mLists);
		// An empty list goes at once.
		row(list, 2).findViewById((int) listId("Empty")).performClick();
		assertEquals(-1, listId("Empty"));
		// One with songs asks first; "no" keeps it, "yes" deletes it.
		list = list(mLists);
		row(list, 2).findViewById((int) listId("Full")).performClick();
		com.lormenia.ui.PopupDialog question = (com.lormenia.ui.PopupDialog) ShadowDialog.getLatestDialog();
		// button1 answers no, and the list survives.
		question.findViewById(R.id.button1).performClick();
		assertTrue(listId("Full") > 0);
		list = list(mLists);
		row(list, 2).findViewById((int) listId("Full")).performClick();
		question = (com.lormenia.ui.PopupDialog) ShadowDialog.getLatestDialog();
		question.findViewById(R.id.button2).performClick();
		assertEquals(-1, listId("Full"));
		// After complete, only the two fixed lists remain.
		mLists.findViewById(R.id.playlist_complete_btn).performClick();
		assertEquals(2, listNames().size());
	}
}
