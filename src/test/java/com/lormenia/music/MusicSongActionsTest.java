/*
 * Exercises the slide actions on device songs in the music page's lists, checking their effects in
 * intents, dialogs, toasts, system settings, files and the fake media store. Each test inserts its
 * songs after the store is installed, opens the music page and slides one row to a button. dialog,
 * message and positive read and confirm the latest popup. network swaps the active connection so
 * the upload path can be walked offline, on mobile data and on Wi-Fi. The signed-in upload test
 * starts stub servers, stores sign-in data and writes real song files, then uses awaitTrue to wait
 * until the stub holds an identical copy.
 */
package com.lormenia.music;

import static com.lormenia.music.MusicHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.music.PopupPlayListActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

/**
 * A device song's slide actions in the song list: share, add to a playlist, upload (up to the
 * sign-in that the cloud store needs), ringtone and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MusicSongActionsTest {

	private Application mApp;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mResolver = mApp.getContentResolver();
		// The store has to be installed before any test inserts songs.
		FakeMediaStore.install();
	}

	private static ListView songs(MusicMainActivity music) {
		// Tab 0 is the song list.
		return list(tab(music, 0, "music"));
	}

	private static PopupDialog dialog() {
		// The latest dialog must exist and still be showing, so a dialog that was already
		// dismissed fails here.
		PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String message(PopupDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private static void positive(PopupDialog dialog) {
		// button2 is the confirming button; idling lets the work it starts reach the main thread
		// before the caller checks results.
		dialog.findViewById(R.id.button2).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network; any other type becomes a connected NetworkInfo
		// of that type.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void shareOpensTheSharePopupWithTheSong() throws Exception {
		long id = song("Song", "Singer", "Disc");
		MusicMainActivity music = open();
		slide(songs(music), 0, R.id.btn_share);

		Intent share = AppRunner.nextStarted();
		assertEquals(PopupShareActivity.class.getName(), share.getComponent().getClassName());
		// The uri extra is the song's content uri written as a string.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString(), share.getStringExtra("uri"));
		assertEquals("Song", share.getStringExtra("title"));
		assertEquals("Singer", share.getStringExtra("artist"));
		assertEquals(1, share.getIntExtra("type", 0));
		PopupShareActivity popup = AppRunner.launch(share);
		assertFalse(popup.isFinishing());
	}

	@Test
	public void addToPlaylistCreatesTheFirstListThenAddsToAChosenOne() throws Exception {
		long first = song("First", "Singer", "Disc");
		long second = song("Second", "Singer", "Disc");
		MusicMainActivity music = open();
		ListView list = songs(music);

		slide(list, 0, R.id.btn_my);
		Intent add = AppRunner.nextStarted();
		assertEquals(PopupPlayListActivity.class.getName(), add.getComponent().getClassName());
		// mediaID carries the song id narrowed to int.
		assertEquals((int) first, add.getIntExtra("mediaID", -1));
		assertTrue(add.getBooleanExtra("isAudio", false));

		// No list yet: the popup offers a new list under a numbered default name.
		PopupPlayListActivity popup = AppRunner.launch(add);
		String name = ((TextView) popup.findViewById(R.id.input)).getText().toString();
		// The default name is the resource string, two spaces and a two-digit counter that starts
		// at 01.
		assertEquals(popup.getString(R.string.default_playlist) + "  01", name);
		popup.findViewById(R.id.yes).performClick();
		assertTrue(popup.isFinishing());
		// playlistId fails the test instead of returning -1 when no list has the name.
		long listId = playlistId(name);
		assertEquals(java.util.List.of(first), members(listId));

		// With a list: "add" shows the lists, and a tap adds the song to that one.
		slide(list, 1, R.id.btn_my);
		popup = AppRunner.launch(AppRunner.nextStarted());
		// add switches the popup to the existing lists; with one list made, there is one row.
		popup.findViewById(R.id.add).performClick();
		ListView lists = popup.findViewById(R.id.list);
		ShadowLooper.idleMainLooper();
		assertEquals(1, lists.getCount());
		// A null view is enough, since only the position and the id are used to pick the list.
		lists.performItemClick(null, 0, lists.getItemIdAtPosition(0));
		// The second song is appended after the first.
		assertEquals(java.util.List.of(first, second), members(listId));
		assertEquals(popup.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewListNamedLikeAnExistingOneIsRefusedAndABlankNameKeepsThePopupOpen() throws Exception {
		song("Song", "Singer", "Disc");
		MusicMainActivity music = open();
		ListView list = songs(music);
		slide(list, 0, R.id.btn_my);
		PopupPlayListActivity popup = AppRunner.launch(AppRunner.nextStarted());
		// Confirming the first popup creates the numbered list, so exactly one list exists.
		popup.findViewById(R.id.yes).performClick();

		slide(list, 0, R.id.btn_my);
		popup = AppRunner.launch(AppRunner.nextStarted());
		// create switches the popup to the name input.
		popup.findViewById(R.id.create).performClick();
		TextView input = popup.findViewById(R.id.input);
		// Whitespace only counts as no name: a toast appears and the popup stays open.
		input.setText("   ");
		popup.findViewById(R.id.yes).performClick();
		assertFalse(popup.isFinishing());
		assertEquals(popup.getString(R.string.toast_playlist_noname), ShadowToast.getTextOfLatestToast());

		// The suggested name counts on from the lists there are; an existing name is refused.
		input.setText(popup.getString(R.string.default_playlist) + "  01");
		popup.findViewById(R.id.yes).performClick();
		assertEquals(popup.getString(R.string.toast_playlist_exist), ShadowToast.getTextOfLatestToast());
		// Only the first list is in the store; the refused name added nothing.
		Cursor lists = mResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, lists.getCount());
		lists.close();
	}

	@Test
	public void ringtoneMakesTheSongTheDefaultRingtone() throws Exception {
		long id = song("Bell", "Singer", "Disc");
		MusicMainActivity music = open();
		slide(songs(music), 0, R.id.btn_ringtone);

		// The ringtone setting must hold the song's content uri, and the song's row must be
		// flagged with is_ringtone 1.
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		assertEquals(uri.toString(), Settings.System.getString(mResolver, Settings.System.RINGTONE));
		try (Cursor c = mResolver.query(uri, new String[] { "is_ringtone" }, null, null, null)) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
		}
		assertEquals(music.getString(R.string.complete_ringtone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheFileAndItsRowAndTheAlbumArtWithTheAlbumsLastSong() throws Exception {
		long a = song("A side", "Singer", "Disc");
		long b = song("B side", "Singer", "Disc");
		// An artwork row for the album both songs share. It must outlive the first delete and go
		// with the second, the album's last song.
		long albumId = albumId(a);
		ContentValues art = new ContentValues();
		art.put("album_id", albumId);
		art.put("_data", new File(musicDir(), "art.jpg").getAbsolutePath());
		mResolver.insert(PlayerUtil.sArtworkUri, art);

		MusicMainActivity music = open();
		ListView list = songs(music);
		slide(list, 0, R.id.btn_delete);
		PopupDialog question = dialog();
		assertEquals(music.getString(R.string.confirm_to_delete), message(question));
		// "No" keeps the song.
		question.findViewById(R.id.button1).performClick();
		assertTrue(new File(musicDir(), "A side.mp3").exists());

		slide(list, 0, R.id.btn_delete);
		// Yes removes the file and the media row. The artwork stays because B side still uses the
		// album, and the list drops to one row.
		positive(dialog());
		assertFalse(new File(musicDir(), "A side.mp3").exists());
		assertEquals(0, count(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, a)));
		assertEquals(1, count(PlayerUtil.sArtworkUri));
		assertEquals(1, list.getCount());
		assertEquals(music.getString(R.string.complete_delete), ShadowToast.getTextOfLatestToast());

		slide(list, 0, R.id.btn_delete);
		positive(dialog());
		assertEquals(0, count(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, b)));
		// With the album's last song gone, its artwork row is gone too.
		assertEquals(0, count(PlayerUtil.sArtworkUri));
	}

	@Test
	public void deletingTheLastSongOfAnAlbumOrAnArtistLeavesItsScreen() throws Exception {
		// Different artists and albums, so each detail screen holds a single song.
		song("Only", "Singer", "Disc");
		song("Lone", "Soloist", "Single");
		MusicMainActivity music = open();

		NavigationActivityGroup artists = tab(music, 1, "artist");
		// Row 1 of the artists list is Soloist, whose only song is Lone, as the file check below
		// confirms.
		clickRow(list(child(artists, "artistMain")), 1);
		slide(list(child(artists, "artistDetail")), 0, R.id.btn_delete);
		positive(dialog());
		assertFalse(new File(musicDir(), "Lone.mp3").exists());
		// The tab bar is visible again after the last song goes.
		assertEquals(android.view.View.VISIBLE, music.findViewById(R.id.navigator).getVisibility());

		NavigationActivityGroup albums = tab(music, 2, "album");
		// After Lone is deleted, row 0 is the album holding Only.
		clickRow(list(child(albums, "albumMain")), 0);
		slide(list(child(albums, "albumDetail")), 0, R.id.btn_delete);
		positive(dialog());
		assertFalse(new File(musicDir(), "Only.mp3").exists());
		assertEquals(android.view.View.VISIBLE, music.findViewById(R.id.navigator).getVisibility());
	}

	@Test
	public void uploadOnWifiAsksToSignInToTheCloudStore() throws Exception {
		song("Song", "Singer", "Disc");
		// On Wi-Fi there are no network questions; the slide goes straight to the sign-in prompt.
		network(ConnectivityManager.TYPE_WIFI);
		MusicMainActivity music = open();
		slide(songs(music), 0, R.id.btn_upload);

		PopupDialog login = dialog();
		assertEquals(music.getString(R.string.login_alert_ucloud), message(login));
		positive(login);
		// Confirming the prompt opens the login settings screen.
		assertEquals(SettingLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void uploadOffWifiGoesThroughTheNetworkQuestionsFirst() throws Exception {
		long id = song("Song", "Singer", "Disc");
		MusicMainActivity music = open();
		ListView list = songs(music);

		// Offline: retry once online.
		network(-1);
		slide(list, 0, R.id.btn_upload);
		PopupDialog offline = dialog();
		assertEquals(music.getString(R.string.network_not_conneted), message(offline));
		// Switching to Wi-Fi before confirming lets the retry reach the sign-in prompt.
		network(ConnectivityManager.TYPE_WIFI);
		positive(offline);
		PopupDialog login = dialog();
		assertEquals(music.getString(R.string.login_alert_ucloud), message(login));
		// Dismissed so that the next dialog() returns the new popup.
		login.dismiss();

		// Mobile data without the 3G permission and the Wi-Fi radio off: permitting 3G goes on
		// to the upload.
		network(ConnectivityManager.TYPE_MOBILE);
		((android.net.wifi.WifiManager) list.getContext().getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
		slide(list, 0, R.id.btn_upload);
		PopupDialog permit = dialog();
		assertEquals(music.getString(R.string.network_3G_permit_popup), message(permit));
		// Permitting mobile data leads on to the sign-in prompt.
		positive(permit);
		assertEquals(music.getString(R.string.login_alert_ucloud), message(dialog()));
		dialog().dismiss();

		// On mobile data a file of 10 MB or more is held back with the advice to use Wi-Fi.
		ContentValues big = new ContentValues();
		// 10485760 is 10 × 1024 × 1024 bytes. The size is written into the store and the looper
		// idled before the slide.
		big.put("_size", 10485760L);
		mResolver.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), big, null, null);
		ShadowLooper.idleMainLooper();
		slide(list, 0, R.id.btn_upload);
		assertEquals(music.getString(R.string.network_connect_WIFI_upload), message(dialog()));
	}

	@Test
	public void uploadSignedInPutsTheSongIntoTheCloudStoreFromTheListTheAlbumOrAPlaylist() throws Exception {
		// Stub servers plus stored sign-in data let the page sign in to the cloud store once it
		// opens.
		StubServers.start();
		StoredLogins.device();
		StoredLogins.setSim(StoredLogins.SIM);
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		// over 1000 KB: the upload takes its large-file branch
		byte[] fromList = songFile("Upload", 7);
		song("Upload", "Singer", "Disc");
		byte[] fromAlbum = songFile("Album Up", 8);
		song("Album Up", "Singer", "Other");
		byte[] fromPlaylist = songFile("List Up", 9);
		long listUp = song("List Up", "Singer", "Third");
		// Playlist Mine holding List Up, inserted straight into the store so the playlist tab
		// shows it after the two fixed lists.
		ContentValues values = new ContentValues();
		values.put("name", "Mine");
		Uri playlist = mResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		values = new ContentValues();
		values.put("audio_id", listUp);
		values.put("play_order", 1);
		mResolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlist)), values);
		MusicMainActivity music = open();
		// Upload needs the cloud client signed in, which happens only after the page opens.
		awaitTrue(() -> ((OMPApplication) mApp).getUcloudClient().isLogIn());
		// the list loads in an AsyncTask, queued behind the intro's sign-ins
		ListView list = songs(music);
		awaitTrue(() -> list.getChildCount() == 3);
		// Row 2 of the song list is the Upload song, as the file name the check looks for shows.
		upload(music, list, 2, "Upload.mp3", fromList);

		NavigationActivityGroup albums = tab(music, 2, "album");
		// Album row 1 is the one holding Album Up, as the upload check confirms.
		clickRow(list(child(albums, "albumMain")), 1);
		upload(music, list(child(albums, "albumDetail")), 0, "Album Up.mp3", fromAlbum);

		NavigationActivityGroup lists = tab(music, 3, "myplay");
		// Row 2 is the first list after the two fixed ones, which is Mine.
		clickRow(list(child(lists, "AudioPlaylistMain")), 2);
		upload(music, list(child(lists, "playListItem")), 0, "List Up.mp3", fromPlaylist);
	}

	private static byte[] songFile(String title, int seed) throws Exception {
		// 1100 KB of random bytes, above the 1000 KB mark given in the test's comment.
		byte[] bytes = new byte[1100 * 1024];
		new java.util.Random(seed).nextBytes(bytes);
		// The music directory may not exist yet, so it is created before the write.
		java.nio.file.Files.createDirectories(musicDir().toPath());
		java.nio.file.Files.write(new File(musicDir(), title + ".mp3").toPath(), bytes);
		return bytes;
	}

	private static void upload(MusicMainActivity music, ListView list, int row, String name, byte[] bytes) throws Exception {
		slide(list, row, R.id.btn_upload);
		// The popup shown after the slide tracks the upload; its closing marks the end.
		PopupDialog progress = dialog();
		awaitTrue(() -> !progress.isShowing());
		assertEquals(music.getString(R.string.upload_completed), ShadowToast.getTextOfLatestToast());
		// Exactly one stored file of that name under cloudtest, with content identical to the
		// local file.
		java.util.List<java.nio.file.Path> up = StubServers.cloudFiles("cloudtest", name);
		assertEquals(up.toString(), 1, up.size());
		assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(up.get(0)));
	}

	private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 passes of 20 ms, about 20 seconds, checking before each sleep; the final
		// assert reports the timeout.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private int count(Uri uri) {
		// Number of rows the uri returns; 0 shows a row was deleted.
		try (Cursor c = mResolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	private long albumId(long audioId) {
		// Album id of a song that must exist, since the first row is read without checking.
		try (Cursor c = mResolver.query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId), new String[] { "album_id" }, null, null, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	private long playlistId(String name) {
		try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "name = ?", new String[] { name }, null)) {
			assertTrue(name, c.moveToFirst());
			return c.getLong(0);
		}
	}

	private java.util.List<Long> members(long listId) {
		java.util.List<Long> ids = new java.util.ArrayList<>();
		// Song ids of a list in play_order, so assertions check order as well as membership.
		try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", listId), new String[] { "audio_id" }, null, null, "play_order")) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}
}
