/*
 * Tests the local video section against the fake media store. It covers the title, date and
 * my-playlist tabs, row taps that start the player, the slide buttons for playlist, share, upload
 * and delete, the TV button and search. Each test registers rows through video(), opens the
 * section from home, and reaches the tab activities by tag through the local activity manager.
 * Lists are measured and laid out by hand so that rows exist as child views. A test takes one
 * pending start record before an action whose started intent it checks. Network state comes from
 * the ConnectivityManager shadow, and only the signed-in upload test starts the stub servers and
 * stores logins.
 */
package com.lormenia.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.initialization.I;
import com.lormenia.ui.IndexBar;
import com.lormenia.ui.LoadingActivity;
import com.lormenia.ui.music.PopupPlayListActivity;
import com.lormenia.ui.playlist.MyPlayListItemActivity;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;
import com.lormenia.ui.video.VideoMainActivity;
import com.lormenia.ui.video.VideoStorageDateActivity;
import com.lormenia.ui.video.VideoStorageTitleActivity;
import com.lormenia.ui.video.playlist.VideoStorageMyPlayGroup;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video section from the home screen's video button, on videos in the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** PopupDialog's buttons: button2 is positive, button1 negative. */
	private static final int POSITIVE = R.id.button2;
	private static final int NEGATIVE = R.id.button1;

	/**
	 * Application context shared by the store updates, string lookups and system services.
	 */
	private Context mApp;
	/**
	 * Store rows point at paths in this folder under the app's external files directory.
	 */
	private File mDir;

	@Before
	public void setUp() {
		FakeMediaStore.install();
		mApp = RuntimeEnvironment.getApplication();
		mDir = new File(mApp.getExternalFilesDir(null), "Movies");
	}

	private long video(String name, String title) throws Exception {
		// Every row gets a 600000 ms duration, which is ten minutes and shows as 00:10:00.
		return FakeMediaStore.addVideo(new File(mDir, name), title, 600000);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds, about 5 seconds. Each round idles first, so work that is already
		// posted runs before any sleep.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static VideoMainActivity openVideo() {
		Activity home = AppRunner.startHome();
		return AppRunner.clickAndLaunch(home, R.id.btn_video);
	}

	/** The title tab's list once its query has run, laid out. */
	private static ListView titleList(VideoMainActivity video) throws InterruptedException {
		// VideoMainActivity hosts each tab as an embedded activity under a tag; "title" is the
		// title tab.
		VideoStorageTitleActivity title = (VideoStorageTitleActivity) video.getLocalActivityManager().getActivity("title");
		ListView list = title.findViewById(R.id.list);
		// Waits only for an adapter to be set, not for a row count.
		idleUntil(() -> list.getAdapter() != null);
		layout(list);
		return list;
	}

	private static void layout(View view) {
		// Lays the view out at a fixed 480 by 2000 so children exist and have positions.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the row's slide and presses one of its buttons. */
	private static void slide(ListView list, int position, int button) {
		// out_button opens the row's slide. The test checks the slide is visible before pressing a
		// button in it, then idles so the press's posted work runs.
		View row = list.getChildAt(position);
		row.findViewById(R.id.out_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.slide).getVisibility());
		row.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected, available network of the given type with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Checks the action, the MIME type and the list type that every player start shares.
	 */
	private static Intent playerIntent() {
		Intent intent = AppRunner.nextStarted();
		assertNotNull("player intent", intent);
		assertEquals("android.intent.action.MEDIA_VIEW", intent.getAction());
		assertEquals("vnd.kaf.application.nplayer/app", intent.getType());
		assertEquals("NV", intent.getStringExtra("listType"));
		return intent;
	}

	@Test
	public void titleTabListsVideosByTitleWithIndex() throws Exception {
		// The returned id lets the bookmark update below find this row.
		long banana = video("b.mp4", "banana");
		video("a.mp4", "가을");
		video("c.mp4", "Apple");
		video("d.mp4", "1st");
		video("e.mp4", "2nd");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.BOOKMARK, 150000);
		// A bookmark of 150000 ms on a 600000 ms video leaves 450000 ms, shown as 00:07:30.
		mApp.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { String.valueOf(banana) });
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		// Row order below is gà-eul (가을), Apple, banana, then the two digit titles.
		assertEquals(5, list.getAdapter().getCount());
		// Hangul first, then Latin letters without case; each new first letter heads its row.
		assertEquals("가을", text(list.getChildAt(0), R.id.name));
		assertEquals("ㄱ", text(list.getChildAt(0), R.id.txt_alphabet_index));
		assertEquals("Apple", text(list.getChildAt(1), R.id.name));
		assertEquals("A", text(list.getChildAt(1), R.id.txt_alphabet_index));
		assertEquals("banana", text(list.getChildAt(2), R.id.name));
		assertEquals("B", text(list.getChildAt(2), R.id.txt_alphabet_index));
		assertEquals("00:10:00", text(list.getChildAt(2), R.id.duration));
		// A watched video shows the time left after its bookmark.
		assertEquals("00:07:30", text(list.getChildAt(2), R.id.bookmark));
		// Titles that start with anything else share one "#" heading.
		assertEquals("#", text(list.getChildAt(3), R.id.txt_alphabet_index));
		// Row 4's title starts like row 3's, so it shows no heading of its own.
		assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.txt_alphabet_index).getVisibility());

		// Touching "A" on the index bar jumps the list to the first A title.
		Activity title = video.getLocalActivityManager().getActivity("title");
		IndexBar bar = title.findViewById(R.id.indexbar);
		layout(bar);
		// The index bar tags each letter view with its letter. The touch lands one pixel inside
		// its top-left corner.
		View letter = bar.findViewWithTag("A");
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letter.getLeft() + 1, letter.getTop() + 1, 0));
		// Accepts either the selected position or the first visible one, whichever the jump set.
		// Row 1 is Apple.
		assertEquals(1, list.getSelectedItemPosition() == ListView.INVALID_POSITION ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
		// The large letter preview shows while the bar is touched.
		assertEquals(View.VISIBLE, title.findViewById(R.id.img_char).getVisibility());
	}

	@Test
	public void dateTabListsNewestFirst() throws Exception {
		long old = video("old.mp4", "old");
		long recent = video("new.mp4", "new");
		// Modification times in seconds; the larger value makes "new" sort first.
		modified(old, 1000);
		modified(recent, 2000);
		VideoMainActivity video = openVideo();
		TabHost tabs = video.findViewById(R.id.video_storage_tab);
		// Tab 1 is the date tab; clicking it creates the date activity.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ShadowLooper.idleMainLooper();
		VideoStorageDateActivity date = (VideoStorageDateActivity) video.getLocalActivityManager().getActivity("date");
		ListView list = date.findViewById(R.id.list);
		layout(list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new", text(list.getChildAt(0), R.id.name));
		assertEquals("old", text(list.getChildAt(1), R.id.name));
		assertEquals(View.GONE, date.findViewById(R.id.no_item).getVisibility());
	}

	@Test
	public void emptyStoreShowsNoItemOnBothLists() throws Exception {
		VideoMainActivity video = openVideo();
		Activity title = video.getLocalActivityManager().getActivity("title");
		// The empty cursor still sets an adapter, after which no_item shows.
		idleUntil(() -> ((ListView) title.findViewById(R.id.list)).getAdapter() != null);
		assertEquals(View.VISIBLE, title.findViewById(R.id.no_item).getVisibility());
		TabHost tabs = video.findViewById(R.id.video_storage_tab);
		// Switching tabs creates the date activity so its no_item can be read.
		tabs.setCurrentTab(1);
		Activity date = video.getLocalActivityManager().getActivity("date");
		assertEquals(View.VISIBLE, date.findViewById(R.id.no_item).getVisibility());
	}

	private void modified(long id, long seconds) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATE_MODIFIED, seconds);
		// Updates only the row with this id.
		mApp.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { String.valueOf(id) });
	}

	@Test
	public void rowTapPlaysTheStoreListFromThatVideo() throws Exception {
		video("a.mp4", "a");
		long b = video("b.mp4", "b");
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		// Takes the start record left by opening the section, so playerIntent reads the tap's.
		AppRunner.nextStarted();
		// Rows sort by title, so position 1 is "b".
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent intent = playerIntent();
		// The title list's category, from the tapped video's id.
		assertEquals(33554433, intent.getIntExtra("category", 0));
		// contentsInfo names only the tapped video, as "_id=<id>;".
		assertEquals("_id=" + b + ";", intent.getStringArrayExtra("contentsInfo")[0]);

		TabHost tabs = video.findViewById(R.id.video_storage_tab);
		tabs.setCurrentTab(1);
		// The date tab's first row gives a different category value than the title list.
		ListView dates = video.getLocalActivityManager().getActivity("date").findViewById(R.id.list);
		layout(dates);
		dates.performItemClick(dates.getChildAt(0), 0, dates.getItemIdAtPosition(0));
		intent = playerIntent();
		assertEquals(33554440, intent.getIntExtra("category", 0));
	}

	@Test
	public void myPlaylistsTabListsVideoPlaylistsAndOpensOne() throws Exception {
		// False makes a video playlist, the same flag value the video popup sends. The true one
		// must not appear in the video tab.
		I.P.createPlaylist(mApp, false, "여행");
		I.P.createPlaylist(mApp, true, "음악만");
		VideoMainActivity video = openVideo();
		TabHost tabs = video.findViewById(R.id.video_storage_tab);
		tabs.setCurrentTab(2);
		VideoStorageMyPlayGroup group = (VideoStorageMyPlayGroup) video.getLocalActivityManager().getActivity("myplay");
		// The my-playlist tab is itself a group with its own activity manager.
		Activity lists = group.getLocalActivityManager().getActivity("VideoPlaylistMain");
		ListView list = lists.findViewById(R.id.list);
		layout(list);
		// Two fixed rows (recently played, most played), then the video playlists only.
		assertEquals(3, list.getCount());
		assertEquals("여행", text(list.getChildAt(2), R.id.playlist_main_item_name));
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		ShadowLooper.idleMainLooper();
		// Tapping a playlist starts its item activity inside the group under "playListItem".
		MyPlayListItemActivity items = (MyPlayListItemActivity) group.getLocalActivityManager().getActivity("playListItem");
		assertEquals("여행", items.getIntent().getStringExtra("playlist_name"));
		// The section's navigator hides while a playlist's items are open.
		assertEquals(View.GONE, video.findViewById(R.id.navigator).getVisibility());
	}

	@Test
	public void addToPlaylistCreatesTheFirstListWithTheVideo() throws Exception {
		long id = video("a.mp4", "a");
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		AppRunner.nextStarted();
		slide(list, 0, R.id.btn_my);
		Intent intent = AppRunner.nextStarted();
		assertEquals(PopupPlayListActivity.class.getName(), intent.getComponent().getClassName());
		// mediaID carries the store id as an int.
		assertEquals((int) id, intent.getIntExtra("mediaID", 0));
		assertFalse(intent.getBooleanExtra("isAudio", true));
		// No video playlist yet: the popup offers a new one under the default name.
		PopupPlayListActivity popup = AppRunner.launch(intent);
		popup.findViewById(R.id.yes).performClick();
		// The new list's name is the default playlist string, two spaces and "01".
		int playlist = I.P.getPlaylistID(mApp, false, mApp.getString(R.string.default_playlist) + "  01");
		assertTrue(playlist > 0);
		assertEquals(1, I.M.getMembersCountInPlaylist(mApp, false, playlist));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void shareSendsTheFileToTheSharePopup() throws Exception {
		video("a.mp4", "a");
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		AppRunner.nextStarted();
		slide(list, 0, R.id.btn_share);
		Intent intent = AppRunner.nextStarted();
		assertEquals(PopupShareActivity.class.getName(), intent.getComponent().getClassName());
		// Share type 2, the same type that search is opened with.
		assertEquals(2, intent.getIntExtra("type", 0));
		assertEquals("a", intent.getStringExtra("title"));
		assertEquals("file://" + new File(mDir, "a.mp4").getAbsolutePath(), intent.getStringExtra("uri"));
		// Launching checks that the popup starts with these extras.
		AppRunner.launch(intent);
	}

	@Test
	public void uploadAsksToSignInAndLeadsToTheLogin() throws Exception {
		video("a.mp4", "a");
		// With Wi-Fi connected the network checks pass, so the missing login is what stops the
		// upload.
		network(ConnectivityManager.TYPE_WIFI);
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		AppRunner.nextStarted();
		slide(list, 0, R.id.btn_upload);
		assertEquals(mApp.getString(R.string.login_alert_ucloud), dialogMessage());
		clickDialogButton(POSITIVE);
		assertEquals(SettingLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void uploadSignedInPutsTheVideoIntoTheCloudStore() throws Exception {
		// Starts the servers and stores the logins that the app signs in with.
		StubServers.start();
		StoredLogins.device();
		StoredLogins.setSim(StoredLogins.SIM);
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		// Seed 11 makes the 6000 bytes the same on every run. The file is written before the store
		// row names it.
		byte[] bytes = new byte[6000];
		new java.util.Random(11).nextBytes(bytes);
		mDir.mkdirs();
		java.nio.file.Files.write(new File(mDir, "up.mp4").toPath(), bytes);
		video("up.mp4", "up");
		VideoMainActivity video = openVideo();
		// Upload needs the cloud session, so the test waits for it before listing.
		idleUntil(() -> ((OMPApplication) mApp.getApplicationContext()).getUcloudClient().isLogIn());
		ListView list = titleList(video);
		AppRunner.nextStarted();

		slide(list, 0, R.id.btn_upload);
		// The latest dialog is the upload progress; its closing marks the end of the upload.
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
		assertEquals(mApp.getString(R.string.upload_completed), ShadowToast.getTextOfLatestToast());
		// The account's stored copies named up.mp4. Exactly one must exist, with the same bytes.
		java.util.List<java.nio.file.Path> up = StubServers.cloudFiles("cloudtest", "up.mp4");
		assertEquals(up.toString(), 1, up.size());
		assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(up.get(0)));
	}

	@Test
	public void uploadOnMobileNetworkAndOffline() throws Exception {
		long id = video("a.mp4", "a");
		ContentValues values = new ContentValues();
		// 10485761 is 10 × 1048576 + 1, one byte over the limit.
		values.put(MediaStore.Video.Media.SIZE, 10485761);
		mApp.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { String.valueOf(id) });
		network(ConnectivityManager.TYPE_MOBILE);
		// Consent is already given, so the size check is the first prompt.
		NetworkUtil.set3GAccessFlag(mApp, true);
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		// Over 10 MB on a mobile network: Wi-Fi is asked for.
		slide(list, 0, R.id.btn_upload);
		assertEquals(mApp.getString(R.string.network_connect_WIFI_upload), dialogMessage());
		clickDialogButton(NEGATIVE);

		// No 3G consent yet, Wi-Fi radio off: the consent prompt; consenting goes on to the size check.
		NetworkUtil.set3GAccessFlag(mApp, false);
		Activity title = video.getLocalActivityManager().getActivity("title");
		((WifiManager) title.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		slide(list, 0, R.id.btn_upload);
		assertEquals(mApp.getString(R.string.network_3G_permit_popup), dialogMessage());
		clickDialogButton(POSITIVE);
		// Consenting stores the flag before the size check runs.
		assertTrue(NetworkUtil.get3GAccessFlag(mApp));
		assertEquals(mApp.getString(R.string.network_connect_WIFI_upload), dialogMessage());
		clickDialogButton(NEGATIVE);

		// Offline: the not-connected prompt.
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		slide(list, 0, R.id.btn_upload);
		assertEquals(mApp.getString(R.string.network_not_conneted), dialogMessage());
	}

	@Test
	public void deleteRemovesTheFileAndItsStoreRow() throws Exception {
		long a = video("a.mp4", "a");
		video("b.mp4", "b");
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		slide(list, 0, R.id.btn_delete);
		// The confirmation dialog comes before any file is removed.
		assertEquals(mApp.getString(R.string.confirm_to_delete), dialogMessage());
		clickDialogButton(POSITIVE);
		assertEquals(mApp.getString(R.string.complete_delete), ShadowToast.getTextOfLatestToast());
		// Both the file and its store row go.
		assertFalse(new File(mDir, "a.mp4").exists());
		try (Cursor c = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_id=?", new String[] { String.valueOf(a) }, null)) {
			assertEquals(0, c.getCount());
		}
		// Re-laid out, the list shows only the remaining row.
		layout(list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("b", text(list.getChildAt(0), R.id.name));
	}

	@Test
	public void tvButtonAsksTheStoreForThePartnerApp() throws Exception {
		VideoMainActivity video = openVideo();
		// Takes the start record left by opening the section.
		AppRunner.nextStarted();
		video.findViewById(R.id.ollehtv_tab).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("REQ_OLLEH_TV", intent.getStringExtra("REQ_TYPE"));
		AppRunner.launch(intent);
		Intent store;
		// Skips other started services until the one with the store's type.
		do {
			store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"vnd.olleh.app.store/vnd.contents.introduce".equals(store.getType()));
		assertEquals("vnd.olleh.app.store/vnd.contents.introduce", store.getType());
		assertEquals("51200004056386", store.getStringExtra("contents_id"));
	}

	@Test
	public void searchFindsVideosByTitleAndPlaysOne() throws Exception {
		video("a.mp4", "summer trip");
		long b = video("b.mp4", "winter");
		VideoMainActivity video = openVideo();
		AppRunner.nextStarted();
		// Menu item 0 opens search.
		shadowOf((Activity) video).clickMenuItem(0);
		Intent intent = AppRunner.nextStarted();
		assertEquals(SearchStorageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));
		SearchStorageActivity search = AppRunner.launch(intent);
		((TextView) search.findViewById(R.id.edit_query)).setText("WIN");
		// The history lookup that typing starts shares the history store with the search.
		idleUntil(() -> ReflectionHelpers.getField(search, "mSuggest") == null);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = search.findViewById(R.id.search_list);
		idleUntil(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
		layout(results);
		// The header row, then the one match.
		assertEquals(2, results.getCount());
		assertEquals("winter", text(results.getChildAt(1), R.id.main));
		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		// The result tap starts the player on that video alone.
		assertEquals("_id=" + b + ";", playerIntent().getStringArrayExtra("contentsInfo")[0]);
	}

	@Test
	public void addToPlaylistAddsToAnExistingList() throws Exception {
		long id = video("a.mp4", "a");
		I.P.createPlaylist(mApp, false, "여행");
		int playlist = I.P.getPlaylistID(mApp, false, "여행");
		VideoMainActivity video = openVideo();
		ListView list = titleList(video);
		AppRunner.nextStarted();
		slide(list, 0, R.id.btn_my);
		// With a list already there, the popup offers create or add; add lists them and a tap adds.
		PopupPlayListActivity popup = AppRunner.launch(AppRunner.nextStarted());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.exist_playlist).getVisibility());
		popup.findViewById(R.id.add).performClick();
		ListView lists = popup.findViewById(R.id.list);
		layout(lists);
		// Row 0 is 여행 (yeohaeng), the only video playlist.
		lists.performItemClick(lists.getChildAt(0), 0, lists.getItemIdAtPosition(0));
		assertTrue(popup.isFinishing());
		assertEquals(1, I.M.getMembersCountInPlaylist(mApp, false, playlist));
		// The tapped video is now a member of the list.
		assertTrue(I.M.isPlaylistMember(mApp, false, playlist, (int) id));
	}
}
