/*
 * Exercises the purchased page of the music section against the music store on the test servers.
 * In setUp a member signs in; each test writes purchase records and media files into the servers'
 * data folder before opening the page. Tests read the three tab lists, tap rows to stream or play,
 * and press download buttons. They then check the player intent, files in the music folder, media
 * rows of type 2, notifications, toasts and dialogs. Several tests reach into the download
 * service's queue and its pause and resume calls, and two have a second client sign the same
 * member in, replacing this device's session.
 */
package com.lormenia.musiccloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.service.DownloadService;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.MusicPurchasedListInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchased music page of the music screen (MusicPurchasedView), the music store: the three
 * lists with their pages, streaming and downloading a purchase, the expiry of a purchase, and the
 * sign-in that another device replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasedMusicTest {

	/**
	 * An expiry far in the future, in the store's yyyy.MM.dd form, so these purchases are valid.
	 */
	private static final String FAR = "2099.12.31";

	/**
	 * The member id; every purchase id begins with it.
	 */
	private String mMember;
	/**
	 * The home screen, kept for the exit test's back press.
	 */
	private Activity mHome;
	/**
	 * The music section opened by openPurchasedPage, used by the tab, text and flip helpers.
	 */
	private MusicMainActivity mMusic;

	@Before
	public void setUp() throws Exception {
		// Same order as the cloud tests, but the sign-in is to the music store.
		StubServers.start();
		FakeMediaStore.install();
		mMember = StoreHost.addMember("musicstore", "pw-store");
		StoreHost.device();
		StoreHost.storeLogin("musicstore", mMember, "pw-store");
		AppRunner.bindDownloadService();
	}

	/** A purchase of the member, as the store records it; returns its song id. */
	private String purchase(String list, String title, String expires, byte[] media) throws Exception {
		// Non-alphanumeric characters become underscores, so Stream me gives the member id plus
		// -Stream_me. That id names both the media file and the record.
		String id = mMember + "-" + title.replaceAll("[^A-Za-z0-9]", "_");
		File file = new File(StubServers.dataDir(), "media/" + id);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), media);
		// One key=value line per field. The list names the tab (non_drm, drm or mv), and file
		// points at the media that is streamed and downloaded.
		String record = "account=" + mMember + "\nlist=" + list + "\ntitle=" + title + "\nartist=Singer\nalbum=Album\n"
				+ "playtime=215\nexpires=" + expires + "\nfile=" + file.getAbsolutePath() + "\n";
		Files.writeString(new File(StubServers.dataDir(), "purchases/" + id + ".properties").toPath(), record, StandardCharsets.UTF_8);
		return id;
	}

	/** From the home screen's music button to the purchased page. */
	private ListView openPurchasedPage() {
		mHome = AppRunner.startHome();
		// The section opens only after the store session exists. The left arrow from the device
		// page wraps to the purchased page, and the songs tab's list is returned.
		StoreHost.waitFor("music store sign-in", () -> ((OMPApplication) StoreHost.app()).getDosirakClient().isLogIn());
		mMusic = AppRunner.clickAndLaunch(mHome, R.id.btn_music);
		StoreHost.flip(mMusic, R.id.btn_storage_left);
		return mMusic.findViewById(R.id.list_non_drm);
	}

	private void waitForList(ListView list, int count) {
		// Counts only purchase items, so a footer row is never counted; a null adapter means the
		// list has not loaded yet.
		StoreHost.waitFor("the list of " + count, () -> list.getAdapter() != null && titles(list).size() == count);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MusicPurchasedListInfo) {
				titles.add(((MusicPurchasedListInfo) item).mSongElement.getSongTitle());
			}
		}
		return titles;
	}

	private void showTab(int index) {
		// Clicking a tab's view switches to it, and idling lets the switch and any load it posts
		// run.
		TabHost tabs = mMusic.findViewById(R.id.music_purchase_tab);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private String text(int id) {
		return mMusic.getString(id);
	}

	@Test
	public void listsThePurchasesOfEachTabPageByPage() throws Exception {
		// 55 songs padded to two digits, so they sort by number. The first load brings 50 songs
		// and a footer row for more.
		for (int i = 1; i <= 55; i++) {
			purchase("non_drm", String.format("Song %02d", i), FAR, new byte[10]);
		}
		purchase("drm", "Locked one", FAR, new byte[10]);
		purchase("mv", "Clip", FAR, new byte[10]);

		ListView songs = openPurchasedPage();
		waitForList(songs, 50);
		assertEquals("Song 01", titles(songs).get(0));
		assertEquals("the row for the next page", 1, songs.getFooterViewsCount());
		// Selecting the last adapter position, the footer, asks for the next page. That brings the
		// remaining five songs and removes the footer.
		songs.setSelection(songs.getAdapter().getCount() - 1);
		waitForList(songs, 55);
		assertEquals("Song 55", titles(songs).get(54));
		assertEquals(0, songs.getFooterViewsCount());

		showTab(1);
		ListView drm = mMusic.findViewById(R.id.list_drm);
		waitForList(drm, 1);
		assertEquals(List.of("Locked one"), titles(drm));
		showTab(2);
		ListView clips = mMusic.findViewById(R.id.list_music_video);
		waitForList(clips, 1);
		assertEquals(List.of("Clip"), titles(clips));
	}

	@Test
	public void showsTheEmptyPageWithoutPurchases() {
		openPurchasedPage();
		// With nothing bought, the empty view shows and the songs layout is hidden.
		StoreHost.waitFor("the empty page", () -> mMusic.findViewById(R.id.purchased_no_item).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mMusic.findViewById(R.id.list_non_drm_layout).getVisibility());
		// no purchases is no network error
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown == null || !shown.isShowing());
	}

	@Test
	public void streamsAPurchasedSongFromTheStore() throws Exception {
		String id = purchase("non_drm", "Stream me", FAR, CloudMusicTest.pattern(4000));
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);

		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		Intent player = CloudMusicTest.waitForPlayer();
		String info = player.getStringArrayExtra("contentsInfo")[0];
		// Streaming hands the player the store's media address with a key, the title as subject
		// and the mp3 type, plus an app id and drm type 1.
		assertTrue(info, info.startsWith("url=http://api.musicstore.example/media/" + id + "?key="));
		assertTrue(info, info.contains(";sbj=Stream me;ctp=audio/mpeg;"));
		assertEquals("storefront", player.getStringExtra("appid"));
		assertEquals(1, player.getIntExtra("drmType", 0));
	}

	@Test
	public void downloadsAPurchasedSongIntoTheMediaStoreThenPlaysTheCopy() throws Exception {
		String id = purchase("non_drm", "Keep me", FAR, CloudMusicTest.pattern(60000));
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);

		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "OMP/music/Keep me.mp3");
		// The media row of a store download keeps the song id in _data, and the file is named
		// after the title.
		StoreHost.waitFor("the download in the app's media list", () -> CloudMusicTest.rows("contents_type = 2 AND _data = ?", id) == 1);
		assertArrayEquals(CloudMusicTest.pattern(60000), Files.readAllBytes(saved.toPath()));

		// the page, shown again, knows the song is on the device and plays the copy
		mMusic.findViewById(R.id.btn_purchase_right).performClick();
		StoreHost.flip(mMusic, R.id.btn_storage_left);
		waitForList(songs, 1);
		assertTrue(((MusicPurchasedListInfo) songs.getAdapter().getItem(0)).mIsDownloaded);
		// Activities started earlier are cleared, so waitForPlayer sees the player started by this
		// tap.
		shadowOf(StoreHost.app()).clearNextStartedActivities();
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		Intent player = CloudMusicTest.waitForPlayer();
		// the store's tabs hand the player the file's path as they hand it a stream's address
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("url=" + saved.getPath() + ";"));
	}

	@Test
	public void cancelsAPurchasedSongsDownload() throws Exception {
		// A 64 MiB media file keeps the download running while it is cancelled.
		purchase("non_drm", "Long one", FAR, new byte[64 << 20]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);

		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		MusicPurchasedListInfo song = (MusicPurchasedListInfo) songs.getAdapter().getItem(0);
		// State 0 means the download has not started, so main-looper tasks run one by one until
		// the state changes.
		while (song.mSongElement.getState() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("the download's notification", 1, shadowOf(notifications).size());
		// A second press of the same button cancels the download.
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		waitForTheCancel(song);
	}

	/** A cancelled download has ended: its row and notification are reset, no file or media row is left. */
	private static void waitForTheCancel(MusicPurchasedListInfo song) {
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The cancel is complete once the row is back at state 0, the notification is gone and the
		// service's queue is empty. After that, only dotted names may remain in the music folder,
		// and no type 2 row may exist.
		StoreHost.waitFor("the cancel", () -> song.mSongElement.getState() == 0 && shadowOf(notifications).size() == 0
				&& DownloadService.getInstance().getDownloadQueue().isEmpty());
		File music = new File(Environment.getExternalStorageDirectory(), "OMP/music");
		StoreHost.waitFor("the partial file removed", () -> music.list((d, n) -> !n.startsWith(".")).length == 0);
		assertEquals(0, CloudMusicTest.rows("contents_type = 2"));
	}

	@Test
	public void aCancelBeforeTheLoaderPicksTheSongIsCarriedOut() throws Exception {
		purchase("non_drm", "Long one", FAR, new byte[64 << 20]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);
		MusicPurchasedListInfo song = (MusicPurchasedListInfo) songs.getAdapter().getItem(0);

		// the service's first download, cancelled while its queue is held, so before the loader picks it
		synchronized (DownloadService.getInstance().getDownloadQueue()) {
			songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
			while (song.mSongElement.getState() == 0) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
			// Holding the queue's monitor blocks any code that synchronizes on it. The sleep keeps
			// the monitor held for half a second after the cancel.
			Thread.sleep(500);
		}
		waitForTheCancel(song);
	}

	@Test
	public void exitDuringADownloadDropsItAndStartsItNoMore() throws Exception {
		purchase("non_drm", "Long one", FAR, new byte[64 << 20]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		// The store download writes to a file named temp in the music folder, and a nonzero length
		// shows it under way.
		File temp = new File(Environment.getExternalStorageDirectory(), "OMP/music/temp");
		StoreHost.waitFor("the download under way", () -> temp.length() > 0);

		// Back on the home screen asks whether to exit, and button2 confirms.
		mHome.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		StoreHost.waitFor("the partial file removed", () -> !temp.exists());
		// After the partial file is removed, half a second passes to show that the download does
		// not start again.
		Thread.sleep(500);
		assertTrue(DownloadService.getInstance().getDownloadQueue().isEmpty());
		assertFalse(temp.exists());
	}

	@Test
	public void aFailedDownloadIsReportedOnceAndTheNextOneStillCompletes() throws Exception {
		// Both records are written, then the media for Gone is deleted, so only that download
		// fails.
		String gone = purchase("non_drm", "Gone", FAR, new byte[1000]);
		purchase("non_drm", "Here", FAR, new byte[1000]);
		Files.delete(new File(StubServers.dataDir(), "media/" + gone).toPath());
		ListView songs = openPurchasedPage();
		waitForList(songs, 2);
		// The list order is not assumed: with two rows, 1 - first is the other row.
		int first = titles(songs).indexOf("Gone");
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		int toasts = ShadowToast.shownToastCount();

		songs.getAdapter().getView(first, null, songs).findViewById(R.id.download_button).performClick();
		songs.getAdapter().getView(1 - first, null, songs).findViewById(R.id.download_button).performClick();
		// Here completes and is the only type 2 row, despite the failure before it.
		StoreHost.waitFor("the second song in the app's media list", () -> CloudMusicTest.rows("contents_type = 2") == 1);
		StoreHost.waitFor("the failure notification", () -> shadowOf(notifications).size() == 1
				&& (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "OMP/music/Here.mp3").exists());
		// one toast for the failure and one for the completed download
		assertTrue(ShadowToast.showedToast("error: network is unavailable"));
		// Counted from the number of toasts shown before the clicks.
		assertEquals(2, ShadowToast.shownToastCount() - toasts);
	}

	@Test
	public void aPausedDownloadWaitsUntilItIsResumed() throws Exception {
		purchase("non_drm", "Paused", FAR, new byte[1 << 20]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);
		DownloadService service = DownloadService.getInstance();
		// pauseDownload runs on a daemon thread with a five-second join, so a call that blocks
		// fails the assertion instead of hanging the test.
		Thread pause = new Thread(service::pauseDownload);
		pause.setDaemon(true);
		pause.start();
		pause.join(5000);
		assertFalse("pauseDownload returns", pause.isAlive());

		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		File music = new File(Environment.getExternalStorageDirectory(), "OMP/music");
		// The temp file appears but stays empty for half a second while the service is paused.
		StoreHost.waitFor("the download started", () -> new File(music, "temp").exists());
		Thread.sleep(500);
		assertEquals(0, new File(music, "temp").length());

		// After the resume, the whole file lands in Paused.mp3: 1 << 20, or 1048576 bytes.
		service.resumeDownload();
		StoreHost.waitFor("the download in the app's media list", () -> CloudMusicTest.rows("contents_type = 2") == 1);
		assertEquals(1 << 20, new File(music, "Paused.mp3").length());
	}

	@Test
	public void aDownloadRefusedBecauseAnotherDeviceSignedInLeadsToTheSignInQuestion() throws Exception {
		purchase("non_drm", "Later", FAR, new byte[1000]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);
		// The other sign-in comes after the list loads, so only the download meets the replaced
		// session.
		otherDeviceSignsIn();

		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		NotificationManager notifications = (NotificationManager) StoreHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		StoreHost.waitFor("the failure notification", () -> shadowOf(notifications).size() == 1
				&& (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(0, CloudMusicTest.rows("contents_type = 2"));

		// the notification opens the store's page, which asks to sign in again
		Intent back = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Error code 3 comes with the refused sign-in.
		assertEquals(3, back.getIntExtra("error_code", 0));
		// The saved intent is made explicit with the activity the package manager resolves, so it
		// can be launched.
		ActivityInfo target = StoreHost.app().getPackageManager().resolveActivity(back, 0).activityInfo;
		back.setClassName(target.packageName, target.name);
		AppRunner.launch(back);
		assertEquals(text(R.string.login_alert_olleh_music_retry_login), message(ShadowDialog.getLatestDialog()));
	}

	private void otherDeviceSignsIn() {
		// A second client signs in as the same member: it asks for the server time first, then
		// posts the login and parses the response.
		DosirakClient other = new DosirakClient();
		other.setContext(StoreHost.app());
		other.parseServertime(other.getServerTime());
		other.parseLogInResponse(other.postLogin(mMember, "pw-store", "1"));
		assertTrue(other.isLogIn());
	}

	@Test
	public void refusesAnExpiredPurchaseOnEveryTab() throws Exception {
		// Yesterday in the store's date format; 86 400 000 ms is one day.
		String yesterday = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - 86_400_000L));
		purchase("non_drm", "Old song", yesterday, new byte[100]);
		purchase("drm", "Old locked", yesterday, new byte[100]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);

		// On the songs tab the app checks the date itself, so both a tap and a download show the
		// expiry message.
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.download_expire_date_fail_message), message(ShadowDialog.getLatestDialog()));
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.download_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.download_expire_date_fail_message), message(ShadowDialog.getLatestDialog()));

		// the drm tab leaves the date to the store, which refuses the song
		showTab(1);
		ListView drm = mMusic.findViewById(R.id.list_drm);
		waitForList(drm, 1);
		drm.performItemClick(drm.getAdapter().getView(0, null, drm), 0, 0);
		StoreHost.waitFor("the refusal", () -> text(R.string.file_error_popup).equals(ShadowToast.getTextOfLatestToast()));
		// nextPlayer returns null, so no player was started for the refused song.
		assertNull(CloudMusicTest.nextPlayer());
	}

	@Test
	public void signsInAgainWhenAnotherDeviceTookTheSession() throws Exception {
		purchase("non_drm", "Mine", FAR, new byte[100]);
		ListView songs = openPurchasedPage();
		waitForList(songs, 1);

		// the same member signs in on another device, which replaces this device's session
		otherDeviceSignsIn();

		// Refresh from the menu meets the replaced session and asks whether to sign in again.
		// Button2 accepts, and the list loads again.
		shadowOf((Activity) mMusic).clickMenuItem(1);
		StoreHost.waitFor("the question", () -> ShadowDialog.getLatestDialog() != null
				&& text(R.string.login_alert_olleh_music_retry_login).equals(message(ShadowDialog.getLatestDialog())));
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitForList(songs, 1);
		assertEquals(View.VISIBLE, mMusic.findViewById(R.id.list_non_drm_layout).getVisibility());
	}
}
