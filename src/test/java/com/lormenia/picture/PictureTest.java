/*
 * Drives the picture section end to end in Robolectric. Each test writes real PNG files under the
 * app's external files directory and registers them with FakeMediaStore, then walks the screens
 * through AppRunner: home, photo button, folder list, gallery, viewer or the album screens. It
 * clicks views and checks the started intents, dialogs, toasts, broadcasts, media store and
 * OMPStore rows, and the files on disk. The helpers share mApp and mRoot from setUp, and layout()
 * forces a measure pass so list and grid rows exist before getChildAt. Results between activities
 * are handed over by hand through deliverToChild or receiveResult, as the system would route them.
 */
package com.lormenia.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.initialization.I;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.picture.PictureAddItemActivity;
import com.lormenia.ui.picture.PictureAddListActivity;
import com.lormenia.ui.picture.PictureDetailActivity;
import com.lormenia.ui.picture.PictureGalleryActivity;
import com.lormenia.ui.picture.PictureMainActivity;
import com.lormenia.ui.picture.PictureMyAlbumsActivity;
import com.lormenia.ui.picture.PopupPictureListActivity;
import com.lormenia.ui.picture.SlideShowActivity;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The picture section from the home screen's photo button, on pictures in the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** PopupDialog's buttons: button2 is positive, button1 negative. */
	private static final int POSITIVE = R.id.button2;
	private static final int NEGATIVE = R.id.button1;

	/**
	 * The Robolectric application, used for strings, the content resolver, system services and the
	 * broadcast log.
	 */
	private Context mApp;
	/**
	 * The external files directory; every picture folder is a child of it, so the media store
	 * buckets carry the folder names the tests look for, such as "Trip".
	 */
	private File mRoot;

	@Before
	public void setUp() {
		// Installed before any picture() or addVideo call, because those register their files with
		// this media store.
		FakeMediaStore.install();
		mApp = RuntimeEnvironment.getApplication();
		mRoot = mApp.getExternalFilesDir(null);
	}

	/** A real 40x30 picture in the folder, put into the media store; returns its id. */
	private long picture(String folder, String name, long dateTaken) throws Exception {
		// The folder name chosen here becomes the bucket title in the folder list, for example
		// "Trip (3)".
		File file = new File(new File(mRoot, folder), name);
		// mkdirs lets the first picture of a new folder create the directory.
		file.getParentFile().mkdirs();
		// The 40x30 size is what later assertions read back: a thumbnail width of 40, a width of
		// 30 after rotating, and 40x30 on the home screen.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Fills every pixel so the PNG is an ordinary opaque image.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the media store id, which tests compare with grid item ids, share URIs and album
		// members.
		return FakeMediaStore.addImage(file, dateTaken);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, about 5 seconds. Each pass drains the main
		// looper so callbacks posted by background work get to run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Checks the condition once more so a timeout fails the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	private static void layout(View view) {
		// Without a measure and layout pass an AdapterView has no child views and getChildAt
		// returns null. A 480 by 2000 exact size leaves room for every row used here.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
	}

	private static PictureMainActivity openPictures() {
		// Starts the home screen, then taps the photo button and launches the activity it starts,
		// which is the picture tab host.
		Activity home = AppRunner.startHome();
		return AppRunner.clickAndLaunch(home, R.id.btn_photo);
	}

	/** The folder list once its scan has run, laid out. */
	private static ListView folders(PictureMainActivity main, int count) throws InterruptedException {
		// The folder list is an embedded tab activity registered under "folder" in the host's
		// LocalActivityManager.
		Activity folder = main.getLocalActivityManager().getActivity("folder");
		ListView list = folder.findViewById(R.id.pic_storage_new_list);
		// Waits for the background scan to fill the adapter. The count includes the camera folder
		// row, so one picture folder gives 2.
		idleUntil(() -> list.getAdapter().getCount() == count);
		layout(list);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(AbsListView list, int position) {
		// Passes the row view, its position and its id as a real tap would, then idles so work
		// posted by the click handler runs.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Home → photo button → the folder of the bucket → its gallery grid. */
	private PictureGalleryActivity gallery(String folder, int folders) throws Exception {
		PictureMainActivity main = openPictures();
		ListView list = folders(main, folders);
		// Clears the queue of started intents so the next nextStarted returns the one started by
		// the folder click.
		AppRunner.nextStarted();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching "name (" rather than the bare name keeps "Trip" from matching a folder such
			// as "Trip2"; the row title is for example "Trip (2)".
			if (text(list.getChildAt(i), R.id.pic_item_title).startsWith(folder + " (")) {
				click(list, i);
				PictureGalleryActivity gallery = AppRunner.launch(AppRunner.nextStarted());
				// The grid is laid out so tests can read its cells right away.
				layout(gallery.findViewById(R.id.grid_gallery_view));
				return gallery;
			}
		}
		// Reached only when no laid-out row starts with the folder name.
		throw new AssertionError("no folder " + folder);
	}

	private static GridView grid(Activity activity, int id) {
		GridView grid = activity.findViewById(id);
		layout(grid);
		return grid;
	}

	private static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails early when the latest dialog was already dismissed, so a click never goes to a
		// stale dialog.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		// Idles so whatever the button posts, such as a delete or a new activity, has happened
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		// The message TextView is looked up through the dialog window's decor view.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
	}

	private int count(android.net.Uri uri, String where, String... args) {
		// A null where clause counts every row of the URI. The try-with-resources closes the
		// cursor.
		try (Cursor c = mApp.getContentResolver().query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	/** The system's part: hands an activity's result to the tab activity that asked for it. */
	private static void deliverToChild(Activity group, String child, int requestCode, int resultCode, Intent data) {
		// Calls ActivityGroup's dispatchActivityResult by reflection, naming the child activity as
		// the receiver with the request code, result code and data, a null caller and a final
		// "result" string. This routes the result to the embedded tab activity, which then acts on
		// it.
		ReflectionHelpers.callInstanceMethod(android.app.ActivityGroup.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, child), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		ShadowLooper.idleMainLooper();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void foldersListTheBucketsAndOpenTheirGallery() throws Exception {
		// Two pictures in Trip and one in Food.
		picture("Trip", "a.png", 1000);
		picture("Trip", "b.png", 2000);
		picture("Food", "c.png", 3000);
		// A folder's videos count with its pictures; a folder of videos only is no picture folder.
		FakeMediaStore.addVideo(new File(new File(mRoot, "Trip"), "v.mp4"), "v", 1000);
		// Movies holds only a video, so it gets no row: 3 rows are expected, camera plus Trip and
		// Food.
		FakeMediaStore.addVideo(new File(new File(mRoot, "Movies"), "w.mp4"), "w", 1000);
		PictureMainActivity main = openPictures();
		ListView list = folders(main, 3);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			titles.add(text(list.getChildAt(i), R.id.pic_item_title));
		}
		// The camera folder always comes first, then one row per other bucket with its count.
		assertEquals(mApp.getString(R.string.gallery_camera_bucket_name) + " (0)", titles.get(0));
		// Only the camera row's place is fixed; Trip and Food may come in either order.
		assertTrue(titles.toString(), titles.contains("Trip (3)") && titles.contains("Food (1)"));

		// Trip counts 3: its two pictures plus its video.
		int trip = titles.indexOf("Trip (3)");
		// The folder row and the gallery's cells show the pictures' thumbnails.
		ImageView folderThumb = list.getChildAt(trip).findViewById(R.id.pic_item_image);
		// The folder thumbnail keeps the picture's own width of 40.
		assertEquals(40, ((BitmapDrawable) folderThumb.getDrawable()).getBitmap().getWidth());
		// Clears earlier started intents so the click's intent is the next one.
		AppRunner.nextStarted();
		click(list, trip);
		Intent intent = AppRunner.nextStarted();
		assertEquals(PictureGalleryActivity.class.getName(), intent.getComponent().getClassName());
		// A folder gallery gets -1 as list_id, while an album gallery gets the album's id (see the
		// album tests below).
		assertEquals(-1, intent.getIntExtra("list_id", 0));
		// Any file in Trip gives the same bucket id, so a.png stands for the folder.
		assertEquals(FakeMediaStore.bucketId(new File(new File(mRoot, "Trip"), "a.png")), intent.getStringExtra("bucket_id"));
		PictureGalleryActivity gallery = AppRunner.launch(intent);
		assertEquals("Trip", text(gallery.getWindow().getDecorView(), R.id.title));
		// The grid shows the folder's pictures only.
		GridView cells = grid(gallery, R.id.grid_gallery_view);
		// Two cells although the folder row said 3, because the grid leaves out the video.
		assertEquals(2, cells.getCount());
		ImageView cell = cells.getChildAt(0).findViewById(R.id.picture_gallery_item);
		// Cells load their bitmaps asynchronously; the wait ends once the first cell shows the
		// 40-wide picture.
		idleUntil(() -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 40);
		// The empty-folder add prompt stays hidden while the folder has pictures.
		assertEquals(View.GONE, gallery.findViewById(R.id.layout_photo_nofile_add).getVisibility());
	}

	@Test
	public void gallerySelectAndShareSendsThePicture() throws Exception {
		long id = picture("Trip", "a.png", 1000);
		// Two folder rows: the camera folder and Trip.
		PictureGalleryActivity gallery = gallery("Trip", 2);
		// Select mode first, then the share action; the chosen action decides what the complete
		// button does.
		gallery.findViewById(R.id.btn_select).performClick();
		gallery.findViewById(R.id.btn_pic_gallery_share).performClick();
		GridView grid = grid(gallery, R.id.grid_gallery_view);
		click(grid, 0);
		// Lays out again so the row view reflects the checked state after the adapter refresh.
		layout(grid);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.picture_gallery_check).getVisibility());
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(PopupShareActivity.class.getName(), intent.getComponent().getClassName());
		// The viewer's share sends the same type value, 3.
		assertEquals(3, intent.getIntExtra("type", 0));
		// The URI is the images content URI with the picture's media store id appended.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id, intent.getStringExtra("uri"));
		assertEquals(new File(new File(mRoot, "Trip"), "a.png").getAbsolutePath(), intent.getStringExtra("data"));
		// Launching checks that the share popup starts from this intent.
		AppRunner.launch(intent);

		// Completing with nothing checked drops the action and shows the default buttons again.
		gallery.findViewById(R.id.btn_select).performClick();
		gallery.findViewById(R.id.btn_pic_gallery_share).performClick();
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		assertEquals(null, AppRunner.nextStarted());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_button_bucket_default_layout).getVisibility());
	}

	@Test
	public void galleryUploadAsksToSignIn() throws Exception {
		picture("Trip", "a.png", 1000);
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active; with no stored logins the upload then asks for
		// the cloud sign-in.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PictureGalleryActivity gallery = gallery("Trip", 2);
		gallery.findViewById(R.id.btn_select).performClick();
		gallery.findViewById(R.id.btn_pic_gallery_upload).performClick();
		click(grid(gallery, R.id.grid_gallery_view), 0);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		assertEquals(mApp.getString(R.string.login_alert_ucloud), dialogMessage());
		// The positive button leads to the login settings screen.
		clickDialogButton(POSITIVE);
		assertEquals(SettingLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	/** Signed in to the cloud through the stored logins, with Trip/up.png: its gallery. */
	private PictureGalleryActivity signedInGalleryWithUpPng() throws Exception {
		// The stub servers run before the logins are stored, so the cloud client's sign-in has a
		// server to reach.
		StubServers.start();
		StoredLogins.device();
		StoredLogins.setSim(StoredLogins.SIM);
		// Stores the music and cloud passwords under the SIM set just above, so the stored logins
		// match this device.
		StoredLogins.store(StoredLogins.SIM, "music1234", "cloud1234");
		picture("Trip", "up.png", 1000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		// Waits until the cloud client reports a signed-in state, so the upload does not stop at
		// the sign-in prompt.
		idleUntil(() -> ((OMPApplication) mApp.getApplicationContext()).getUcloudClient().isLogIn());
		return gallery;
	}

	/** Once the upload's progress dialog closes: the completed toast and up.png's exact bytes in the account's cloud folder. */
	private void assertUpPngUploaded() throws Exception {
		// At this point the latest dialog is the upload's progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
		assertEquals(mApp.getString(R.string.upload_completed), ShadowToast.getTextOfLatestToast());
		java.util.List<java.nio.file.Path> up = StubServers.cloudFiles("cloudtest", "up.png");
		// Exactly one up.png in the account's folder, so the picture was sent once.
		assertEquals(up.toString(), 1, up.size());
		// Byte-for-byte comparison with the local file.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(new File(mRoot, "Trip"), "up.png").toPath()),
				java.nio.file.Files.readAllBytes(up.get(0)));
	}

	@Test
	public void galleryUploadSignedInPutsThePictureIntoTheCloudStore() throws Exception {
		PictureGalleryActivity gallery = signedInGalleryWithUpPng();
		gallery.findViewById(R.id.btn_select).performClick();
		gallery.findViewById(R.id.btn_pic_gallery_upload).performClick();
		click(grid(gallery, R.id.grid_gallery_view), 0);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		assertUpPngUploaded();
	}

	@Test
	public void galleryDeleteRemovesTheCheckedFiles() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		picture("Trip", "b.png", 2000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		gallery.findViewById(R.id.btn_pic_bucket_del).performClick();
		GridView grid = grid(gallery, R.id.grid_gallery_view);
		int position = 0;
		// The grid order may differ from insertion order, so the position of a is found by item
		// id; 0 is the fallback.
		for (int i = 0; i < 2; i++) {
			if (grid.getItemIdAtPosition(i) == a) {
				position = i;
			}
		}
		click(grid, position);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		// Deleting from a folder asks for confirmation first.
		assertEquals(mApp.getString(R.string.confirm_to_delete), dialogMessage());
		clickDialogButton(POSITIVE);
		assertFalse(new File(new File(mRoot, "Trip"), "a.png").exists());
		assertTrue(new File(new File(mRoot, "Trip"), "b.png").exists());
		// Besides the file, the picture's media store row is gone.
		assertEquals(0, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", String.valueOf(a)));
		// The grid is re-read and now shows only b.png.
		assertEquals(1, grid(gallery, R.id.grid_gallery_view).getCount());
		// The last broadcast tells folder lists to refresh.
		assertEquals("com.lormenia.intent.action.photo.UPDATE_BUCKET_LIST", lastBroadcast());

		// Answering no keeps the file.
		gallery.findViewById(R.id.btn_pic_bucket_del).performClick();
		// The grid is laid out again after the refresh before tapping its only cell.
		click(grid(gallery, R.id.grid_gallery_view), 0);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		clickDialogButton(NEGATIVE);
		assertTrue(new File(new File(mRoot, "Trip"), "b.png").exists());
	}

	@Test
	public void galleryAddsCheckedPicturesToANewAlbum() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		long b = picture("Trip", "b.png", 2000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		gallery.findViewById(R.id.btn_pic_bucket_add).performClick();
		GridView grid = grid(gallery, R.id.grid_gallery_view);
		// Both pictures are checked, so the album popup gets 2 ids.
		click(grid, 0);
		click(grid, 1);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(PopupPictureListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntegerArrayListExtra("list").size());
		// No album yet: the popup offers a new one under the default name.
		PopupPictureListActivity popup = AppRunner.launch(intent);
		// The default name is the picture-list string, two spaces and a two-digit number starting
		// at 01.
		String name = mApp.getString(R.string.default_picturelist) + "  01";
		assertEquals(name, text(popup.getWindow().getDecorView(), R.id.input));
		popup.findViewById(R.id.yes).performClick();
		assertTrue(popup.isFinishing());
		// Finds the new album by title and checks that both ids are its members.
		try (Cursor c = mApp.getContentResolver().query(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, null, "title=?", new String[] { name }, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			int list = c.getInt(c.getColumnIndex("_id"));
			assertEquals(2, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, "list_id=? AND image_id IN (?, ?)", String.valueOf(list), String.valueOf(a), String.valueOf(b)));
		}
		// The add ends with a confirming toast.
		assertEquals(mApp.getString(R.string.added_to_picturelist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slideShowShowsThePicturesAndReturnsWhereItStopped() throws Exception {
		picture("Trip", "a.png", 1000);
		picture("Trip", "b.png", 2000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		gallery.findViewById(R.id.btn_slide).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(SlideShowActivity.class.getName(), intent.getComponent().getClassName());
		// The slide show gets every picture of the gallery, here 2.
		assertEquals(2, intent.getIntegerArrayListExtra("list").size());
		SlideShowActivity slide = AppRunner.launch(intent);
		android.widget.ViewSwitcher switcher = slide.findViewById(R.id.imageSwitcher);
		// The first picture comes at once from the show's timer.
		idleUntil(() -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);
		// A tap on the switcher ends the show.
		switcher.performClick();
		assertTrue(slide.isFinishing());
		// The result reports position 0, the picture shown when the show stopped.
		assertEquals(0, shadowOf(slide).getResultIntent().getIntExtra("current_pos", -1));
	}

	/** Tap on the grid's first picture: the viewer with it loaded. */
	private PictureDetailActivity viewer(PictureGalleryActivity gallery) throws Exception {
		// A tap on a cell outside any select mode opens the viewer.
		click(grid(gallery, R.id.grid_gallery_view), 0);
		Intent intent = AppRunner.nextStarted();
		assertEquals(PictureDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The viewer's loading task runs once the viewer is created, as the platform's task queue
		// lets it (see the report: it reads the display width that onCreate sets after starting it).
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks are queued on this executor rather than run at once, so none starts before
		// onCreate returns.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		PictureDetailActivity detail = AppRunner.launch(intent);
		// Runs the queued loading task now that the viewer exists.
		tasks.runAll();
		// Restores the default AsyncTask executor so later code in the test and other tests are
		// unaffected.
		ShadowPausedAsyncTask.reset();
		ImageView image = detail.findViewById(R.id.picture_detail_image);
		// The image is set on the main thread after the task, so the wait idles the looper until
		// it appears.
		idleUntil(() -> image.getDrawable() != null);
		return detail;
	}

	@Test
	public void viewerShowsThePictureWithInfoRotateAndShare() throws Exception {
		picture("Trip", "a.png", 1000);
		picture("Trip", "b.png", 2000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		PictureDetailActivity detail = viewer(gallery);
		ImageView image = detail.findViewById(R.id.picture_detail_image);
		// The title shows position over total, 1 of 2.
		assertEquals("1/2", text(detail.getWindow().getDecorView(), R.id.picture_title_text));
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Paging stops at the last picture.
		detail.goNext();
		// From 1/2 the first goNext reaches 2/2 and the second leaves it there.
		detail.goNext();
		assertEquals("2/2", text(detail.getWindow().getDecorView(), R.id.picture_title_text));

		detail.findViewById(R.id.btn_rotate).performClick();
		// After rotating, the width is 30, the former height, so the bitmap was turned a quarter
		// turn.
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.btn_info).performClick();
		// The file's path, type and size (from the media store) in the info popup.
		File shown = new File(dialogMessage().substring(0, dialogMessage().indexOf('\n')));
		assertEquals(new File(mRoot, "Trip"), shown.getParentFile());
		// The message also holds the type as the media store records it and the file's length in
		// bytes.
		assertTrue(dialogMessage(), dialogMessage().contains("image/jpeg") && dialogMessage().contains(String.valueOf(shown.length())));

		// Clears earlier intents so the share click's intent is read next.
		AppRunner.nextStarted();
		detail.findViewById(R.id.btn_share).performClick();
		Intent share = AppRunner.nextStarted();
		assertEquals(PopupShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(3, share.getIntExtra("type", 0));

		detail.findViewById(R.id.btn_my).performClick();
		Intent album = AppRunner.nextStarted();
		assertEquals(PopupPictureListActivity.class.getName(), album.getComponent().getClassName());
		// The viewer sends only the picture on screen.
		assertEquals(1, album.getIntegerArrayListExtra("list").size());
	}

	@Test
	public void viewerUploadSignedInPutsThePictureIntoTheCloudStore() throws Exception {
		// The viewer is opened over the signed-in gallery, on up.png.
		PictureDetailActivity detail = viewer(signedInGalleryWithUpPng());
		detail.findViewById(R.id.btn_upload).performClick();
		assertUpPngUploaded();
	}

	@Test
	public void viewerDeleteRemovesThePictureThroughTheGallery() throws Exception {
		picture("Trip", "a.png", 1000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		PictureDetailActivity detail = viewer(gallery);
		// The viewer deletes nothing itself; it asks, then finishes with a result.
		detail.findViewById(R.id.btn_delete).performClick();
		clickDialogButton(POSITIVE);
		assertTrue(detail.isFinishing());
		Intent result = shadowOf(detail).getResultIntent();
		// RESULT_FIRST_USER together with the "DELETE" extra is the signal the gallery acts on.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(detail).getResultCode());
		assertEquals("DELETE", result.getStringExtra("result"));
		// The system hands the viewer's result back to the gallery, which deletes the file.
		shadowOf(gallery).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), result);
		assertFalse(new File(new File(mRoot, "Trip"), "a.png").exists());
		// A null where clause counts all images, so none are left.
		assertEquals(0, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));
		assertEquals(mApp.getString(R.string.complete_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(gallery, R.id.grid_gallery_view).getCount());
		// With the grid empty the add prompt shows.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layout_photo_nofile_add).getVisibility());
		// Deleting through the viewer sends the same folder-list refresh broadcast.
		assertEquals("com.lormenia.intent.action.photo.UPDATE_BUCKET_LIST", lastBroadcast());
	}

	@Test
	public void emptyFolderOpensNoAlbumPicker() throws Exception {
		picture("Trip", "a.png", 1000);
		// The camera folder is empty: its gallery shows the add prompt, but a folder is no album.
		PictureGalleryActivity gallery = gallery(mApp.getString(R.string.gallery_camera_bucket_name), 2);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layout_photo_nofile_add).getVisibility());
		gallery.findViewById(R.id.photo_nofile_add).performClick();
		// The add prompt of a folder gallery starts nothing.
		assertNull(AppRunner.nextStarted());
	}

	@Test
	public void viewerSetsTheHomeImage() throws Exception {
		picture("Trip", "a.png", 1000);
		PictureGalleryActivity gallery = gallery("Trip", 2);
		PictureDetailActivity detail = viewer(gallery);
		detail.findViewById(R.id.btn_assign_home).performClick();
		// Setting the home image confirms with a toast.
		assertEquals(mApp.getString(R.string.setting_set_home_image_noti), ShadowToast.getTextOfLatestToast());
		// A freshly launched home screen shows the saved image at its full 40x30 size.
		HomeActivity home = AppRunner.launch(new Intent(mApp, HomeActivity.class));
		Drawable shown = ((ImageView) home.findViewById(R.id.home_image)).getDrawable();
		assertTrue(shown instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());
		assertEquals(30, ((BitmapDrawable) shown).getBitmap().getHeight());
	}

	@Test
	public void myAlbumsCreateRenameOpenAndDelete() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		PictureMainActivity main = openPictures();
		((android.widget.TabHost) main.findViewById(R.id.picture_storage_tab)).setCurrentTab(1);
		// Tab 1 holds the album screen, registered as "album".
		PictureMyAlbumsActivity albums = (PictureMyAlbumsActivity) main.getLocalActivityManager().getActivity("album");
		ListView list = albums.findViewById(R.id.pic_myalbums_list);
		// No albums exist yet.
		assertEquals(0, list.getCount());
		// Clears earlier started intents so the add button's intent comes next.
		AppRunner.nextStarted();

		// Create: the popup proposes the next default name; "앨범" is refused.
		albums.findViewById(R.id.btn_pic_myalbums_add).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(PictureAddListActivity.class.getName(), intent.getComponent().getClassName());
		PictureAddListActivity add = AppRunner.launch(intent);
		TextView input = add.findViewById(R.id.playlist_add_edit_text);
		// The first proposed name ends in 01.
		assertEquals("사진 보관함  01", input.getText().toString());
		input.setText("앨범");
		add.findViewById(R.id.playlist_add).performClick();
		// A refused name keeps the popup open and shows the invalid-name toast.
		assertFalse(add.isFinishing());
		assertEquals(mApp.getString(R.string.toast_invalied_name), ShadowToast.getTextOfLatestToast());
		input.setText("여름");
		add.findViewById(R.id.playlist_add).performClick();
		assertTrue(add.isFinishing());
		// Hands the popup's result to the album screen under request code 7071, as the system
		// would. After delivery the album exists.
		deliverToChild(main, "album", 7071, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// getListID returns -1 for an unknown name (see the delete step below), so any id of 0 or
		// more means the album was created.
		int id = albums.getListID(mApp, "여름");
		assertTrue(id >= 0);

		// Then the picker for the new album: the checked picture becomes its member.
		intent = AppRunner.nextStarted();
		// Creating an album goes straight on to the picture picker for it.
		assertEquals(PictureAddItemActivity.class.getName(), intent.getComponent().getClassName());
		// The picker gets the new album's id; -2 as the default shows a missing extra.
		assertEquals(id, intent.getIntExtra("list_id", -2));
		PictureAddItemActivity pick = AppRunner.launch(intent);
		click(grid(pick, R.id.grid_additem_view), 0);
		pick.findViewById(R.id.btn_pic_additem_complete).performClick();
		// The picker's result goes to the album screen under 7072, after which the checked picture
		// is a member.
		deliverToChild(main, "album", 7072, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals(1, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, "list_id=? AND image_id=?", String.valueOf(id), String.valueOf(a)));
		layout(list);
		// Album rows show the name and member count.
		assertEquals("여름 (1)", text(list.getChildAt(0), R.id.pic_item_title));

		// Rename in edit mode.
		albums.findViewById(R.id.btn_pic_myalbums_edit).performClick();
		layout(list);
		TextView edit = list.getChildAt(0).findViewById(R.id.pic_item_edit_title);
		edit.setText("겨울");
		// IME_ACTION_DONE commits the typed title for the row before the complete button saves.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		albums.findViewById(R.id.pic_myalbums_complete_btn).performClick();
		layout(list);
		assertEquals("겨울 (1)", text(list.getChildAt(0), R.id.pic_item_title));
		// The same id under the new name, so the album was renamed, not recreated.
		assertEquals(id, albums.getListID(mApp, "겨울"));

		// Open: the album's gallery.
		click(list, 0);
		intent = AppRunner.nextStarted();
		assertEquals(PictureGalleryActivity.class.getName(), intent.getComponent().getClassName());
		// An album gallery carries the album's id rather than -1.
		assertEquals(id, intent.getIntExtra("list_id", -2));
		PictureGalleryActivity gallery = AppRunner.launch(intent);
		// The album gallery lists its one member.
		assertEquals(1, grid(gallery, R.id.grid_gallery_view).getCount());

		// Delete: an album with pictures asks first.
		albums.findViewById(R.id.btn_pic_myalbums_del).performClick();
		layout(list);
		// The row's delete button carries the row's position as its id.
		View delete = list.getChildAt(0).findViewById(0);
		// The row's delete button is shown only in delete mode.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Idles so the confirmation dialog opened by the button is showing.
		ShadowLooper.idleMainLooper();
		// An album with pictures asks before deleting.
		assertEquals(mApp.getString(R.string.popup_delete_question), dialogMessage());
		clickDialogButton(POSITIVE);
		assertEquals(-1, albums.getListID(mApp, "겨울"));
		// Deleting the album also removes its memberships, and the list adapter empties.
		assertEquals(0, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, "list_id=?", String.valueOf(id)));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void myAlbumsCreateWithATakenNameOpensNoPicker() throws Exception {
		// The album exists before the screen opens, so the same name is taken.
		I.P.createPicturelist(mApp, "여름");
		PictureMainActivity main = openPictures();
		((android.widget.TabHost) main.findViewById(R.id.picture_storage_tab)).setCurrentTab(1);
		PictureMyAlbumsActivity albums = (PictureMyAlbumsActivity) main.getLocalActivityManager().getActivity("album");
		AppRunner.nextStarted();
		albums.findViewById(R.id.btn_pic_myalbums_add).performClick();
		PictureAddListActivity add = AppRunner.launch(AppRunner.nextStarted());
		((TextView) add.findViewById(R.id.playlist_add_edit_text)).setText("여름");
		add.findViewById(R.id.playlist_add).performClick();
		deliverToChild(main, "album", 7071, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The taken name is reported through the album-exists toast after the result is delivered.
		assertEquals(mApp.getString(R.string.toast_playlist_exist), ShadowToast.getTextOfLatestToast());
		// No picker starts for the refused name.
		assertNull(AppRunner.nextStarted());
	}

	@Test
	public void searchKeyOpensThePictureSearchWhichFindsNothing() throws Exception {
		picture("Trip", "a.png", 1000);
		PictureMainActivity main = openPictures();
		// Clears earlier intents so the search key's intent comes next.
		AppRunner.nextStarted();
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent intent = AppRunner.nextStarted();
		assertEquals(SearchStorageActivity.class.getName(), intent.getComponent().getClassName());
		// Type 3 marks a picture search, the same value the share intents carry.
		assertEquals(3, intent.getIntExtra("type", 0));
		SearchStorageActivity search = AppRunner.launch(intent);
		((TextView) search.findViewById(R.id.edit_query)).setText("a");
		// The history lookup that typing starts shares the history store with the search.
		idleUntil(() -> ReflectionHelpers.getField(search, "mSuggest") == null);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = search.findViewById(R.id.search_list);
		// The result list turns visible once the search finishes.
		idleUntil(() -> results.getVisibility() == View.VISIBLE);
		// Pictures are not searched: the header counts none and no result rows are set.
		View header = ReflectionHelpers.getField(search, "mSearchListHeader");
		// The header's count reads 0.
		assertEquals(String.format(mApp.getString(R.string.search_result), "0"), text(header, R.id.cnt));
		// ListView.getCount includes header views, so a count of 1 is the header alone.
		assertEquals(1, results.getCount());
	}

	/** The album "여름" holding the one picture. */
	private int summerAlbumOf(long picture) {
		// Creates the album by name, looks its id up again by the same name, and adds the picture
		// as its one member.
		I.P.createPicturelist(mApp, "여름");
		int album = I.P.getPicturelistID(mApp, "여름");
		// Member ids are ints, so the long media store id is narrowed.
		I.M.insertPicturelistMembers(mApp, album, (int) picture);
		return album;
	}

	@Test
	public void albumGalleryDeleteDropsOnlyTheMembership() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		int album = summerAlbumOf(a);
		PictureMainActivity main = openPictures();
		((android.widget.TabHost) main.findViewById(R.id.picture_storage_tab)).setCurrentTab(1);
		ListView list = main.getLocalActivityManager().getActivity("album").findViewById(R.id.pic_myalbums_list);
		layout(list);
		AppRunner.nextStarted();
		click(list, 0);
		PictureGalleryActivity gallery = AppRunner.launch(AppRunner.nextStarted());
		// An album's gallery offers its own add and delete buttons.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_button_default_layout).getVisibility());
		gallery.findViewById(R.id.btn_pic_del).performClick();
		click(grid(gallery, R.id.grid_gallery_view), 0);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		clickDialogButton(POSITIVE);
		// Deleting in an album gallery removes only the membership.
		assertEquals(0, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, "list_id=?", String.valueOf(album)));
		assertTrue(new File(new File(mRoot, "Trip"), "a.png").exists());
		// The picture file and its media store row stay.
		assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", String.valueOf(a)));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layout_photo_nofile_add).getVisibility());
		// An album deletion sends the album-list refresh instead of the bucket-list one.
		assertEquals("com.lormenia.intent.action.photo.UPDATE_ALBUM_LIST", lastBroadcast());
	}

	@Test
	public void albumGalleryUploadOfAPictureDeletedSinceDoesNothing() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		int album = summerAlbumOf(a);
		// Deleted from its folder, the picture stays a member of the album.
		mApp.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { String.valueOf(a) });
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The gallery is opened directly with the album's id and title, without the album list.
		PictureGalleryActivity gallery = AppRunner.launch(new Intent(mApp, PictureGalleryActivity.class).putExtra("list_id", album).putExtra("title", "여름"));
		gallery.findViewById(R.id.btn_select).performClick();
		gallery.findViewById(R.id.btn_pic_gallery_upload).performClick();
		click(grid(gallery, R.id.grid_gallery_view), 0);
		gallery.findViewById(R.id.btn_pic_complete).performClick();
		// No dialog at all appears, neither progress nor sign-in, since the member no longer
		// resolves to a picture.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf((android.app.Application) mApp).getBroadcastIntents();
		// Returns the action of the most recent broadcast; with no broadcasts get(-1) throws.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void albumPopupAddsToAnExistingAlbumAndRefusesATakenName() throws Exception {
		long a = picture("Trip", "a.png", 1000);
		// An album with the first default name already exists.
		I.P.createPicturelist(mApp, "사진 보관함  01");
		int album = I.P.getPicturelistID(mApp, "사진 보관함  01");
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add((int) a);
		Intent intent = new Intent(mApp, PopupPictureListActivity.class).putIntegerArrayListExtra("list", ids);

		// With albums, the popup first offers create or add; add lists them and a tap adds to one.
		PopupPictureListActivity popup = AppRunner.launch(intent);
		// With albums present, the popup first shows the create-or-add choice.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.exist_playlist).getVisibility());
		popup.findViewById(R.id.add).performClick();
		ListView lists = popup.findViewById(R.id.list);
		layout(lists);
		// Tapping the only listed album adds the picture to it and closes the popup.
		click(lists, 0);
		assertTrue(popup.isFinishing());
		assertEquals(1, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, "list_id=? AND image_id=?", String.valueOf(album), String.valueOf(a)));

		// Create proposes the next free number; a taken name is refused and nothing is added.
		popup = AppRunner.launch(intent);
		popup.findViewById(R.id.create).performClick();
		TextView input = popup.findViewById(R.id.input);
		// The proposal skips the taken 01 and offers 02.
		assertEquals("사진 보관함  02", input.getText().toString());
		input.setText("사진 보관함  01");
		popup.findViewById(R.id.yes).performClick();
		assertEquals(mApp.getString(R.string.toast_playlist_exist), ShadowToast.getTextOfLatestToast());
		// After the refusal there is still one membership and one album.
		assertEquals(1, count(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, null));
		assertEquals(1, count(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, null));
	}
}
