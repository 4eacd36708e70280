/*
 * Drives the cloud pages of the video and picture sections end to end under Robolectric. Each test
 * writes files into the account's folder on the stub server, then opens the page from home once
 * the stored login has signed in. It then checks the listing, buffering into the temp folder,
 * downloads into the card folder with a media record, cancelling, and the failure and no-login
 * dialogs. setUp resets all shared state first: the cloud folder, the card folders, the logins and
 * the media store. Files must be seeded before openCloud, and listed must have seen the expected
 * row count before any row is touched.
 */
package com.lormenia.vidcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.PreferenceUcloudInfo;
import com.lormenia.common.provider.Media;
import com.lormenia.home.HomeTest;
import com.lormenia.ui.music.UcloudListAdapter;
import com.lormenia.ui.picture.PictureJustViewer;
import com.lormenia.ui.picture.PictureMainActivity;
import com.lormenia.ui.picture.PictureUcloudManager;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.video.VideoMainActivity;
import com.lormenia.ui.video.VideoUcloudView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cloud pages of the video and picture sections, signed in at the intro from the stored login,
 * on the account's files in the server replacement (stubs/): listing, playing or viewing, and
 * downloads through the download service into the SD card and the app's media records.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMediaTest {

	/**
	 * A short fixed payload that each test compares byte for byte with the buffered or downloaded
	 * copy.
	 */
	private static final byte[] CLIP = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };

	private Application mApp;
	/**
	 * The account's folder on the stub server; the page lists exactly the files in it.
	 */
	private File mCloud;
	/**
	 * Sparse files made by bigCloudFile, removed again in tearDown.
	 */
	private final List<File> mBig = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Servers start before anything in the app can contact them.
		StubServers.start();
		FakeMediaStore.install();
		mApp = RuntimeEnvironment.getApplication();
		mCloud = new File(StubServers.dataDir(), "cloud/cloudtest/olleh player");
		// Removes files left by earlier tests, so listed can wait for an exact row count.
		for (File f : mCloud.listFiles()) {
			f.delete();
		}
		// the SD card: the app keeps its folders' paths from the first test that loaded it
		for (String dir : new String[] { VideoUcloudView.VIDEO_TEMP_DIR_PATH, PictureUcloudManager.IMAGE_TEMP_DIR_PATH }) {
			File temp = new File(dir);
			temp.mkdirs();
			for (File folder : new File[] { temp, temp.getParentFile() }) {
				for (File f : folder.listFiles(File::isFile)) {
					f.delete();
				}
			}
		}
		// Device, card, SIM and stored logins are all in place before the app starts, because
		// openCloud waits on the sign-in that these make possible.
		StoredLogins.device();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoredLogins.setSim(StoredLogins.SIM);
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		PreferenceUcloudInfo.setAlarmInfo(mApp, false);
	}

	@After
	public void tearDown() {
		for (File f : mBig) {
			f.delete();
		}
	}

	/**
	 * Polls up to 750 times with 20 ms sleeps, about 15 seconds. Each round idles the main looper
	 * so that callbacks posted by background threads run. A timeout fails the test instead of
	 * hanging it.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private File cloudFile(String name, byte[] bytes) throws Exception {
		// Overwrites any file of the same name and returns it, so a test can delete it later.
		return Files.write(new File(mCloud, name).toPath(), bytes).toFile();
	}

	/** A file too big to arrive before the test answers: sparse, so it takes no room. */
	private void bigCloudFile(String name) throws Exception {
		File big = new File(mCloud, name);
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 100 << 20 is 104,857,600 bytes. setLength extends the file without writing data, so
			// the download is still running when the test acts on it.
			f.setLength(100 << 20);
		}
		// Recorded so that tearDown deletes it.
		mBig.add(big);
	}

	private static byte[] jpeg() {
		// A 40 by 30 bitmap filled with one colour and saved as JPEG at quality 90. The viewer
		// check later expects width 40.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Home, signed in, then the section's button and its right arrow to the cloud page. */
	private <T extends Activity> T openCloud(int sectionButton) throws Exception {
		// The download service is bound before the app starts so that download buttons reach it.
		AppRunner.bindDownloadService();
		Activity home = AppRunner.startHome();
		// Waits for the sign-in only when a cloud id is stored; the no-login test clears these
		// preferences and would otherwise time out.
		if (mApp.getSharedPreferences("LoginPreference", 0).contains("ucloud_id")) {
			await(() -> ((OMPApplication) mApp).getUcloudClient().isLogIn());
		}
		T section = AppRunner.clickAndLaunch(home, sectionButton);
		section.findViewById(R.id.btn_storage_right).performClick();
		// the display's part: the page flip runs to its end, which loads the page
		ViewFlipper flipper = section.findViewById(R.id.flipper);
		// Animations do not advance on their own here. The in-animation is initialized with the
		// page's size, sampled at time 0 to start it, then sampled one past its duration hint to
		// finish it, so its end callback runs. Idling then delivers whatever that callback posted.
		Animation in = flipper.getInAnimation();
		View page = flipper.getCurrentView();
		in.initialize(page.getWidth(), page.getHeight(), page.getWidth(), page.getHeight());
		Transformation t = new Transformation();
		in.getTransformation(0, t);
		in.getTransformation(in.computeDurationHint() + 1, t);
		ShadowLooper.idleMainLooper();
		return section;
	}

	/** The page's list once it holds the number of rows, laid out. */
	private static ListView listed(Activity section, int rows) throws InterruptedException {
		// Waits for the exact row count, then measures and lays out at 480 by 2000. Without the
		// layout, getChildAt has no row views; 2000 pixels leaves room for every row these tests
		// use.
		ListView list = section.findViewById(R.id.list_ucloud_title);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static UcloudListAdapter adapter(ListView list) {
		return (UcloudListAdapter) list.getAdapter();
	}

	private static void pressDownload(ListView list, int row) {
		// Child index equals row position because the laid-out list starts at row 0.
		list.getChildAt(row).findViewById(R.id.download_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row, after the activities started so far are taken. */
	private static void tap(ListView list, int row) {
		// The empty loop drains earlier start records, so started() returns the intent this tap
		// causes.
		while (AppRunner.nextStarted() != null) {
		}
		// Passes no view and id 0; only the position reaches the list's click handling.
		list.performItemClick(null, row, 0);
	}

	/** The next activity that the app starts, once it does. */
	private static Intent started() throws InterruptedException {
		// Same polling as await, but returns the first start record that appears.
		Intent next = AppRunner.nextStarted();
		for (int i = 0; i < 750 && next == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = AppRunner.nextStarted();
		}
		assertNotNull("nothing started", next);
		return next;
	}

	/** The _data of the app's media records of the contents type. */
	private List<String> records(int contentsType) {
		List<String> paths = new ArrayList<>();
		// Reads the app's own media table filtered by contents_type. The try-with-resources closes
		// the cursor. The video tests read type 4 and the picture test type 6.
		try (Cursor c = mApp.getContentResolver().query(Media.Audio.CONTENT_URI, new String[] { "_data" }, "contents_type = ?",
				new String[] { String.valueOf(contentsType) }, null)) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
		}
		return paths;
	}

	@Test
	public void tappedCloudVideoIsBufferedAndPlayed() throws Exception {
		// The file is not on the card, so a tap fetches it into the temp folder and starts the
		// player on that copy.
		cloudFile("clip.mp4", CLIP);
		VideoMainActivity video = openCloud(R.id.btn_video);
		tap(listed(video, 1), 0);

		Intent player = started();
		assertEquals("android.intent.action.MEDIA_VIEW", player.getAction());
		File buffer = new File(VideoUcloudView.VIDEO_TEMP_DIR_PATH, "clip.mp4");
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("url=file://" + buffer.getPath() + ";sbj=clip.mp4;ctp=video/mp4;"));
		assertArrayEquals(CLIP, Files.readAllBytes(buffer.toPath()));
		// Buffering for playback adds no media record.
		assertTrue(records(4).isEmpty());
	}

	@Test
	public void cloudVideoDownloadsThroughTheServiceAndThenPlaysFromTheCard() throws Exception {
		cloudFile("clip.mp4", CLIP);
		VideoMainActivity video = openCloud(R.id.btn_video);
		ListView list = listed(video, 1);
		pressDownload(list, 0);

		File file = new File(VideoUcloudView.VIDEO_DIR_PATH, "clip.mp4");
		// getDownloadeState turns true once the service has finished the file and its record.
		await(() -> adapter(list).getUcloudListInfo(0).getDownloadeState());
		assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
		assertEquals(List.of(file.getPath()), records(4));

		// the downloaded row plays the card's file, without a buffer
		tap(list, 0);
		Intent player = started();
		assertTrue(player.getStringArrayExtra("contentsInfo")[0].startsWith("url=file://" + file.getPath() + ";"));
		// setUp emptied the temp folder, so a file there could only come from this tap.
		assertFalse(new File(VideoUcloudView.VIDEO_TEMP_DIR_PATH, "clip.mp4").exists());
	}

	@Test
	public void cloudVideoDownloadIsCancelledByItsButton() throws Exception {
		bigCloudFile("big.mp4");
		VideoMainActivity video = openCloud(R.id.btn_video);
		ListView list = listed(video, 1);
		pressDownload(list, 0);
		// Right after the press the row's state is 1; after the cancel it is back to 0.
		assertEquals(1, adapter(list).getUcloudListInfo(0).getFileElement().getState());
		// the button cancels while the file comes in
		File temp = new File(VideoUcloudView.VIDEO_DIR_PATH, "temp");
		// Waits until bytes reach the partial file, so the second press cancels in the middle of
		// the transfer.
		await(() -> temp.length() > 0);
		pressDownload(list, 0);
		await(() -> adapter(list).getUcloudListInfo(0).getFileElement().getState() == 0);
		await(() -> !temp.exists());
		// Gives a transfer still running a moment to write again before the final checks.
		Thread.sleep(300);
		assertFalse(new File(VideoUcloudView.VIDEO_DIR_PATH, "big.mp4").exists());
		assertFalse(temp.exists());
		assertTrue(records(4).isEmpty());
		assertFalse(adapter(list).getUcloudListInfo(0).getDownloadeState());
	}

	@Test
	public void cloudPictureDownloadsCancelsAndOpensInTheViewer() throws Exception {
		byte[] photo = jpeg();
		cloudFile("photo.jpg", photo);
		// Three files on the server but two rows: the PNG is filtered out.
		bigCloudFile("poster.jpg");
		cloudFile("drawing.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		PictureMainActivity pictures = openCloud(R.id.btn_photo);
		// only JPEG pictures are listed, by name
		ListView list = listed(pictures, 2);
		assertEquals("photo.jpg", adapter(list).getUcloudListInfo(0).getFileElement().getDisplayName());

		// Starts and then cancels the poster's download, following the same steps as the video
		// cancel test.
		pressDownload(list, 1);
		File temp = new File(PictureUcloudManager.IMAGE_DIR_PATH, "temp");
		await(() -> temp.length() > 0);
		pressDownload(list, 1);
		await(() -> adapter(list).getUcloudListInfo(1).getFileElement().getState() == 0);

		// a tap on a row not yet on the card downloads it
		list.performItemClick(null, 0, 0);
		File file = new File(PictureUcloudManager.IMAGE_DIR_PATH, "photo.jpg");
		await(() -> adapter(list).getUcloudListInfo(0).getDownloadeState());
		assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
		assertEquals(List.of(file.getPath()), records(6));
		// The cancelled poster left no file behind.
		assertFalse(new File(PictureUcloudManager.IMAGE_DIR_PATH, "poster.jpg").exists());

		// then the tap opens it
		tap(list, 0);
		Intent view = started();
		assertEquals(file.getPath(), view.getStringExtra("path"));
		// Launches the viewer with the captured intent and waits for its decoded bitmap.
		PictureJustViewer viewer = AppRunner.launch(view);
		ImageView image = viewer.findViewById(R.id.picture_detail_image);
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	private static TextView dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must still be showing before its message is read.
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.message);
	}

	/** A file gone from the cloud after the listing fails the buffer; the dialog's retry tries again. */
	@Test
	public void failedBufferOffersARetry() throws Exception {
		File clip = cloudFile("clip.mp4", CLIP);
		VideoMainActivity video = openCloud(R.id.btn_video);
		ListView list = listed(video, 1);
		// Deleted after the listing, so the row stays but fetching it fails.
		clip.delete();
		tap(list, 0);
		await(() -> video.getString(R.string.network_download_fail_message).equals(dialogMessage().getText().toString()));
		// The failed fetch leaves no partial buffer behind.
		assertFalse(new File(VideoUcloudView.VIDEO_TEMP_DIR_PATH, "clip.mp4").exists());

		cloudFile("clip.mp4", CLIP);
		// button2 retries; the file is back on the server, so this time the player starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertTrue(started().getStringArrayExtra("contentsInfo")[0].startsWith("url=file://" + VideoUcloudView.VIDEO_TEMP_DIR_PATH + "/clip.mp4;"));
	}

	/** With no stored cloud login the page lists nothing and sends to the login settings. */
	@Test
	public void withoutACloudLoginThePageSendsToTheLoginSettings() throws Exception {
		// commit writes synchronously before the app starts, so openCloud skips the login wait.
		mApp.getSharedPreferences("LoginPreference", 0).edit().clear().commit();
		cloudFile("photo.jpg", jpeg());
		PictureMainActivity pictures = openCloud(R.id.btn_photo);
		assertEquals(pictures.getString(R.string.login_alert_init_login_info), dialogMessage().getText().toString());
		assertEquals(0, ((ListView) pictures.findViewById(R.id.list_ucloud_title)).getAdapter().getCount());
		// Drains earlier start records so that the next record comes from the dialog button.
		while (AppRunner.nextStarted() != null) {
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(SettingLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}
}
