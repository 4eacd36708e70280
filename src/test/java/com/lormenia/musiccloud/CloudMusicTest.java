/*
 * Runs the cloud page of the music section against the test servers. In setUp a member signs in
 * and gets a cloud directory; each test fills that directory with files whose names, sizes and
 * modification times drive the listing. Tests open the page from the home screen, wait for the
 * listing, and work its rows through clicks, download buttons and the options menu. They then
 * check the lists, the player intent, notifications, toasts and rows in the media provider. The
 * static helpers for byte patterns, row counts and player intents are shared with the
 * purchased-music tests. Draining started activities consumes them, so each later check sees only
 * what came after.
 */
package com.lormenia.musiccloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.provider.Media;
import com.lormenia.common.service.NetworkErrorDialogActivity;
import com.lormenia.common.service.ScanDownloadService;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.UcloudListInfo;
import com.lormenia.ui.search.SearchUcloudActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud music page of the music screen (MusicUcloudView): the listing of the member's cloud,
 * by name and by date, refresh, play and download.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMusicTest {

	/**
	 * The member id the test servers return, used to name the member's cloud directory.
	 */
	private String mMember;
	/**
	 * The member's cloud directory on the test servers; the files written here are what the page
	 * lists.
	 */
	private File mCloud;

	@Before
	public void setUp() throws Exception {
		// Order matters. The servers start first, then the fake media store, the member, the
		// device and the cloud sign-in, so the home screen finds a session. The download service
		// is bound last, for the download tests.
		StubServers.start();
		FakeMediaStore.install();
		mMember = StoreHost.addMember("ucloud", "pw-cloud");
		mCloud = new File(StubServers.dataDir(), "cloud/" + mMember);
		mCloud.mkdirs();
		StoreHost.device();
		StoreHost.storeLogin("ucloud", mMember, "pw-cloud");
		AppRunner.bindDownloadService();
	}

	/**
	 * Writes size zero bytes, then sets the modification time that the date tab orders by. Parent
	 * folders are created so that paths such as sub/a.mp3 work.
	 */
	private File cloudFile(String path, int size, long modified) throws Exception {
		File f = new File(mCloud, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(modified);
		return f;
	}

	/** From the home screen's music button to the cloud page, past the notice. */
	private MusicMainActivity openCloudPage() {
		Activity home = AppRunner.startHome();
		// The section opens only after the cloud client reports it is signed in. The right arrow
		// from the device page then turns to the cloud page.
		StoreHost.waitFor("cloud sign-in", () -> ((OMPApplication) StoreHost.app()).getUcloudClient().isLogIn());
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		StoreHost.flip(music, R.id.btn_storage_right);
		// The cloud page first shows a notice, which button3 closes.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull("the cloud notice", notice);
		notice.findViewById(R.id.button3).performClick();
		return music;
	}

	/**
	 * Takes the display name of every cloud entry in the adapter and skips rows of any other kind.
	 * The name comes without its folder: sub/a.mp3 gives a.mp3.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof UcloudListInfo) {
				names.add(((UcloudListInfo) item).getFileElement().getDisplayName());
			}
		}
		return names;
	}

	@Test
	public void listsTheCloudSongsByNameAndByDateAndRefreshes() throws Exception {
		long now = System.currentTimeMillis();
		// Modified 3, 1 and 2 million ms ago, so by date b comes first, then c, then a. The photo
		// is the newest file but is not a song.
		cloudFile("b.mp3", 3000, now - 3_000_000);
		cloudFile("sub/a.mp3", 2000, now - 1_000_000);
		cloudFile("c.mp3", 1000, now - 2_000_000);
		cloudFile("photo.jpg", 100, now);

		MusicMainActivity music = openCloudPage();
		ListView byName = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> byName.getAdapter().getCount() > 0);
		// By name, the folders are ignored and only the three mp3 files appear.
		assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names(byName));

		TabHost tabs = music.findViewById(R.id.music_ucloud_tab);
		// The second tab holds the date list; idling lets the tab switch run.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView byDate = music.findViewById(R.id.list_ucloud_date);
		// Oldest first, from b at 3 million ms ago to a at 1 million.
		assertEquals(List.of("b.mp3", "c.mp3", "a.mp3"), names(byDate));

		// At 4 million ms ago, d is older than the rest, so after the refresh it leads the date
		// list.
		cloudFile("d.mp3", 500, now - 4_000_000);
		// Menu item 1 refreshes the listing.
		shadowOf((Activity) music).clickMenuItem(1);
		StoreHost.waitFor("the new listing", () -> byDate.getAdapter().getCount() == 4);
		assertEquals(List.of("d.mp3", "b.mp3", "c.mp3", "a.mp3"), names(byDate));
	}

	@Test
	public void playsACloudSongFromItsBufferedCopy() throws Exception {
		// 70000 pattern bytes replace the zero fill, so the buffered copy can be compared byte for
		// byte.
		File song = cloudFile("song.mp3", 70000, System.currentTimeMillis());
		Files.write(song.toPath(), pattern(70000));
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 1);

		// Tapping a row whose song is not on the device plays a copy buffered into the hidden
		// .temp folder. The player's first entry points at that copy, with the file name as
		// subject and the mp3 content type.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent player = waitForPlayer();
		String info = player.getStringArrayExtra("contentsInfo")[0];
		File buffered = new File(Environment.getExternalStorageDirectory(), "OMP/music/.temp/song.mp3");
		assertTrue(info, info.startsWith("url=file://" + buffered.getPath() + ";sbj=song.mp3;ctp=audio/mpeg;"));
		assertArrayEquals(pattern(70000), Files.readAllBytes(buffered.toPath()));
	}

	@Test
	public void downloadsACloudSongIntoTheMediaStoreThenPlaysTheCopy() throws Exception {
		// The file is created empty and then filled with 50000 pattern bytes.
		Files.write(cloudFile("tune.mp3", 0, System.currentTimeMillis()).toPath(), pattern(50000));
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 1);

		// A row view is built from the adapter and its download button clicked, so the test does
		// not depend on the list having laid rows out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "OMP/music/tune.mp3");
		UcloudListInfo row = (UcloudListInfo) list.getAdapter().getItem(0);
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download is done once the row is marked downloaded and the progress notification is
		// gone.
		StoreHost.waitFor("the row marked downloaded", () -> row.getDownloadeState() && shadowOf(notifications).size() == 0);
		// A finished download is a media row of type 1 whose _data is the saved path.
		assertEquals(1, rows("contents_type = 1 AND _data = ?", saved.getPath()));
		assertArrayEquals(pattern(50000), Files.readAllBytes(saved.toPath()));

		// Once the song is downloaded, a tap plays the saved file with no buffering, so the player
		// intent is there without waiting.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent player = shadowOf(StoreHost.app()).getNextStartedActivity();
		assertNotNull("the player, at once", player);
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("url=file://" + saved.getPath() + ";"));
	}

	@Test
	public void cancelsTheRunningDownloadAndGoesOnWithTheQueue() throws Exception {
		long now = System.currentTimeMillis();
		// 64 << 20 is 64 MiB, so this download is still under way when it is cancelled.
		cloudFile("big.mp3", 64 << 20, now);
		Files.write(cloudFile("small.mp3", 0, now).toPath(), pattern(3000));
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 2);
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);

		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		UcloudListInfo big = (UcloudListInfo) list.getAdapter().getItem(0);
		// Runs main-looper tasks one at a time until the row's state leaves 0, which marks the
		// download as started.
		while (big.getFileElement().getState() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("the download's notification", 1, shadowOf(notifications).size());
		// the row's button now cancels; the next download waits in the queue
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		// The second row's download is queued behind the running one.
		list.getAdapter().getView(1, null, list).findViewById(R.id.download_button).performClick();

		File music0 = new File(Environment.getExternalStorageDirectory(), "OMP/music");
		// The queue goes on after the cancel: the small file completes and no notification
		// remains.
		StoreHost.waitFor("the queued download", () -> ((UcloudListInfo) list.getAdapter().getItem(1)).getDownloadeState()
				&& shadowOf(notifications).size() == 0);
		assertEquals(1, rows("contents_type = 1"));
		// Only small.mp3 is left in the music folder, so no partial big file stays. Names starting
		// with a dot, such as the .temp buffer, are ignored.
		assertEquals(List.of("small.mp3"), List.of(music0.list((d, n) -> !n.startsWith("."))));
	}

	@Test
	public void aSongGoneFromTheCloudEndsInTheFailureNotification() throws Exception {
		// The file is listed first and then deleted, so the download asks for a file the server no
		// longer has.
		File gone = cloudFile("gone.mp3", 2000, System.currentTimeMillis());
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 1);
		gone.delete();

		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure notification is told apart from the progress notification by
		// FLAG_AUTO_CANCEL.
		StoreHost.waitFor("the failure notification", () -> shadowOf(notifications).size() == 1
				&& (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Notification failure = shadowOf(notifications).getAllNotifications().get(0);
		// The failure notification's intent leads back to the cloud page with error code 1.
		Intent back = shadowOf(failure.contentIntent).getSavedIntent();
		assertEquals(MusicMainActivity.ACTION_MUSIC_UCLOUD_ACTIVITY, back.getAction());
		assertEquals(1, back.getIntExtra("error_code", 0));
		assertEquals("error: network is unavailable", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "OMP/music/gone.mp3").exists());
		assertEquals(0, rows("contents_type = 1"));
	}

	@Test
	public void aSongTheMediaStoreTakesNoRowForEndsInTheFailureMessage() throws Exception {
		// The wma file downloads, but the media provider adds no row for it. The file stays on
		// disk and the failure toast is shown.
		cloudFile("tune.wma", 2000, System.currentTimeMillis());
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 1);

		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		StoreHost.waitFor("the failure message", () -> ShadowToast.showedToast("Fail Download Process"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "OMP/music/tune.wma").exists());
		assertEquals(0, rows("contents_type = 1"));
	}

	@Test
	public void noticeOfNetworkErrorsComesWithEachDownloadUntilTurnedOff() throws Exception {
		long now = System.currentTimeMillis();
		cloudFile("one.mp3", 1000, now);
		cloudFile("two.mp3", 1000, now);
		MusicMainActivity music = openCloudPage();
		ListView list = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> list.getAdapter().getCount() == 2);

		list.getAdapter().getView(0, null, list).findViewById(R.id.download_button).performClick();
		// The first download brings up the network-error notice as an activity of its own.
		ShadowLooper.idleMainLooper();
		Intent notice = startedActivity(NetworkErrorDialogActivity.class);
		assertNotNull("the notice", notice);
		Activity screen = AppRunner.launch(notice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.download_error_disconnect), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		dialog.findViewById(R.id.button3).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());

		StoreHost.waitFor("the first download", () -> ((UcloudListInfo) list.getAdapter().getItem(0)).getDownloadeState());
		list.getAdapter().getView(1, null, list).findViewById(R.id.download_button).performClick();
		StoreHost.waitFor("the second download", () -> ((UcloudListInfo) list.getAdapter().getItem(1)).getDownloadeState());
		// startedActivity already consumed the earlier intents, so only a notice from the second
		// download could be found here.
		assertNull("no notice once turned off", startedActivity(NetworkErrorDialogActivity.class));
	}

	@Test
	public void theScanAtStartDropsTheRowsOfDownloadsWhoseFilesAreGone() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "OMP/music");
		music.mkdirs();
		File kept = new File(music, "kept.mp3");
		Files.write(kept.toPath(), new byte[10]);
		File keptSong = new File(music, "Kept song.mp3");
		Files.write(keptSong.toPath(), new byte[10]);
		// rows as the downloads left them: cloud rows hold the path in _data, store rows in _display_name
		addRow(1, kept.getPath(), "kept.mp3");
		addRow(1, new File(music, "deleted.mp3").getPath(), "deleted.mp3");
		// Type 2 and type 5 rows keep their path in _display_name. The clip's path leads out of
		// the music folder to a file that does not exist.
		addRow(2, "SONG-1", keptSong.getPath());
		addRow(5, "SONG-2", new File(music, "../video/Deleted clip.mp4").getPath());

		// Starting home starts several services. The loop skips them until it reaches the scan
		// service, which is then run synchronously with handleIntent.
		AppRunner.startHome();
		Intent scan = shadowOf(StoreHost.app()).getNextStartedService();
		while (scan.getComponent() == null || !scan.getComponent().getClassName().equals(ScanDownloadService.class.getName())) {
			scan = shadowOf(StoreHost.app()).getNextStartedService();
		}
		Robolectric.buildIntentService(ScanDownloadService.class, scan).create().handleIntent();

		// The two rows whose files are gone are dropped, leaving one cloud row and one store row.
		assertEquals(2, rows(null));
		assertEquals(1, rows("_data = ?", kept.getPath()));
		assertEquals(1, rows("_display_name = ?", keptSong.getPath()));
	}

	/**
	 * Inserts a download row straight into the provider; audio_id is 1 for every row.
	 */
	private static void addRow(int type, String data, String displayName) {
		ContentValues values = new ContentValues();
		values.put("contents_type", type);
		values.put("audio_id", 1);
		values.put("_data", data);
		values.put("_display_name", displayName);
		StoreHost.app().getContentResolver().insert(Media.Audio.CONTENT_URI, values);
	}

	/**
	 * Drains started activities until it finds one of the given type. The activities it skips are
	 * consumed, and null means none of that type was left.
	 */
	private static Intent startedActivity(Class<?> type) {
		Intent next;
		while ((next = shadowOf(StoreHost.app()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void searchesTheCloudSongsAndKeepsTheSearchHistory() throws Exception {
		long now = System.currentTimeMillis();
		// One of the matches lies in a folder; both love titles match the query and other does
		// not.
		cloudFile("love song.mp3", 1000, now);
		cloudFile("old/lovely.mp3", 1000, now);
		cloudFile("other.mp3", 1000, now);
		MusicMainActivity music = openCloudPage();
		ListView byName = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> byName.getAdapter().getCount() == 3);

		SearchUcloudActivity search = openSearch(music);
		search(search, "love");
		assertEquals(List.of("love song.mp3", "lovely.mp3"), names(search.findViewById(R.id.search_list)));
		search(search, "other");
		search(search, "love");

		// a new search screen offers the queries, newest first and each once, filtered as typed
		search = openSearch(music);
		ListView history = search.findViewById(R.id.history_list);
		// The three searches, love, other and love, leave two entries, with love newest.
		assertEquals(List.of("love", "other"), history(history));
		((EditText) search.findViewById(R.id.edit_query)).setText("th");
		// Typing filters the history to the entries that contain the text, here only other.
		StoreHost.waitFor("the filtered history", () -> history(history).equals(List.of("other")));

		View row = history.getAdapter().getView(0, null, history);
		// Clicking a history entry runs its search.
		history.performItemClick(row, 0, 0);
		ListView results = search.findViewById(R.id.search_list);
		StoreHost.waitFor("the results", () -> results.getVisibility() == View.VISIBLE);
		assertEquals(List.of("other.mp3"), names(results));
	}

	private static SearchUcloudActivity openSearch(MusicMainActivity music) {
		// Menu item 0 opens the search. Started intents are drained until the search screen's
		// intent is found, then that screen is launched, and it is ready once its history list
		// shows.
		shadowOf((Activity) music).clickMenuItem(0);
		Intent intent = AppRunner.nextStarted();
		while (!intent.getComponent().getClassName().equals(SearchUcloudActivity.class.getName())) {
			intent = AppRunner.nextStarted();
		}
		SearchUcloudActivity search = AppRunner.launch(intent);
		StoreHost.waitFor("the history", () -> search.findViewById(R.id.history_list).getVisibility() == View.VISIBLE);
		return search;
	}

	private static void search(SearchUcloudActivity search, String query) {
		ListView results = search.findViewById(R.id.search_list);
		// Hiding the results first lets the wait see the list shown for this query, not the one
		// from the last query.
		results.setVisibility(View.GONE);
		((EditText) search.findViewById(R.id.edit_query)).setText(query);
		search.findViewById(R.id.btn_search).performClick();
		StoreHost.waitFor("the results", () -> results.getVisibility() == View.VISIBLE);
		TextView count = results.findViewById(R.id.cnt);
		// The count text shows one less than the adapter's count, so one adapter row is not a
		// result. For example, two results make three adapter rows.
		assertTrue(count.getText().toString(), count.getText().toString().contains(String.valueOf(results.getAdapter().getCount() - 1)));
	}

	private static List<String> history(ListView history) {
		List<String> items = new ArrayList<>();
		// A missing adapter yields an empty list rather than an exception.
		for (int i = 0; history.getAdapter() != null && i < history.getAdapter().getCount(); i++) {
			items.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.item)).getText().toString());
		}
		return items;
	}

	/**
	 * Each byte is i * 31 + i / 251 cut to 8 bits, so the content does not simply repeat every 256
	 * bytes. For example, i = 1 gives 31, and i = 251 gives 7782, stored as 102.
	 */
	static byte[] pattern(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31 + i / 251);
		}
		return b;
	}

	/**
	 * Counts the media rows that match the filter, where a null filter counts all rows. The cursor
	 * is closed on return.
	 */
	static int rows(String where, String... args) {
		try (Cursor c = StoreHost.app().getContentResolver().query(Media.Audio.CONTENT_URI, null, where, args, null)) {
			return c.getCount();
		}
	}

	/** The next player intent that the app started, or null. */
	static Intent nextPlayer() {
		// Skips started activities whose action is not MEDIA_VIEW, consuming them on the way.
		Intent next = shadowOf(StoreHost.app()).getNextStartedActivity();
		while (next != null && !"android.intent.action.MEDIA_VIEW".equals(next.getAction())) {
			next = shadowOf(StoreHost.app()).getNextStartedActivity();
		}
		return next;
	}

	static Intent waitForPlayer() {
		// The one-element array carries the intent out of the lambda, which cannot assign a local
		// variable.
		Intent[] found = new Intent[1];
		StoreHost.waitFor("the player", () -> (found[0] = nextPlayer()) != null);
		return found[0];
	}
}
