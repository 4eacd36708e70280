package com.lormenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.dosirak.LogInResponse;
import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.component.DosirakCryptoSystem;
import com.lormenia.common.component.SearchDataManager;
import com.lormenia.common.provider.Media;
import com.lormenia.common.service.ScanDownloadService;
import com.lormenia.ui.IndexedListAdapter;
import com.lormenia.ui.picture.gallery.IImageList;
import com.lormenia.ui.picture.gallery.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shared classes, each through the callers that use its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

	/** A login reply of the music store that carries the encrypted "timestamp^uno^token". */
	private static LogInResponse login(String eUno) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("RESULT", new JSONObject().put("RESULT_CD", "DP000"));
		reply.put("ETC", new JSONObject().put("E_UNO", eUno));
		LogInResponse response = new LogInResponse();
		assertTrue(response.parse(reply.toString()));
		return response;
	}

	/**
	 * The cipher round trip as the login reply reads it: E_UNO, plain or URL-encoded, gives the
	 * uno and token back; null and text that Encrypt did not make give null.
	 */
	@Test
	public void cipherRoundTripThroughTheLoginReply() throws Exception {
		String plain = "20120315103000^1000^tok0";
		String eUno = DosirakCryptoSystem.Encrypt(plain);
		assertTrue(eUno.contains("+"));
		assertEquals(plain, DosirakCryptoSystem.Decrypt(eUno));

		LogInResponse raw = login(eUno);
		assertEquals("1000", raw.getUno());
		assertEquals("tok0", raw.getToken());
		LogInResponse encoded = login(URLEncoder.encode(eUno, "EUC-KR"));
		assertEquals("1000", encoded.getUno());
		assertEquals("tok0", encoded.getToken());

		assertEquals("한글 아이디", DosirakCryptoSystem.Decrypt(DosirakCryptoSystem.Encrypt("한글 아이디")));
		assertNull(DosirakCryptoSystem.Encrypt(null));
		assertNull(DosirakCryptoSystem.Decrypt(null));
		assertNull(DosirakCryptoSystem.Decrypt("bm90IGNpcGhlcg=="));
		assertNull(DosirakCryptoSystem.Decrypt("not base64 at all"));
		assertNull(login("bm90IGNpcGhlcg==").getUno());
	}

	/**
	 * The store sign-in sent by the server's clock in December carries December of that year in
	 * its encrypted time.
	 */
	@Test
	public void signInCarriesTheServersMonth() {
		final String[] sent = new String[1];
		DosirakClient client = new DosirakClient() {
			@Override
			public HttpResponse doHttpPost(String url, BasicHeader[] headers, List<NameValuePair> params) {
				sent[0] = url;
				return null;
			}
		};
		client.parseServertime("{\"RESULT\":{\"RESULT_CD\":\"DP000\"},\"TIME\":\"20261215103000\"}");
		client.postLogin("musictest", "music1234", null);
		String eUserInfo = sent[0].replaceFirst(".*[?&]e_UserInfo=([^&]*).*", "$1");
		assertEquals("202612151030", DosirakCryptoSystem.Decrypt(eUserInfo).substring(0, 12));
	}

	/**
	 * The index bar's sections over a list in the lists' sort order (Hangul, Latin, CJK, other):
	 * a syllable falls under its initial consonant, a double consonant under its single one, a
	 * letter under its capital, and CJK and other characters under '#'.
	 */
	@Test
	public void indexSectionsByInitialConsonantAndLanguage() {
		MatrixCursor titles = new MatrixCursor(new String[] { "_id", "title" });
		String[] rows = { "까치", "나비", "ㅎㅎ", "apple", "Zoo", "漢字", "123" };
		for (int i = 0; i < rows.length; i++) {
			titles.addRow(new Object[] { i + 1, rows[i] });
		}
		IndexedListAdapter adapter = new IndexedListAdapter(RuntimeEnvironment.getApplication(), titles) {
			{
				setColumnNameForSorting("title");
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return null;
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}

			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				return false;
			}
		};

		assertEquals(0, adapter.getPositionForSection('\u3131'));
		assertEquals(1, adapter.getPositionForSection('\u3134'));
		assertEquals(2, adapter.getPositionForSection('\u314e'));
		assertEquals(-1, adapter.getPositionForSection('\u3137'));
		assertEquals(3, adapter.getPositionForSection('A'));
		assertEquals(4, adapter.getPositionForSection('Z'));
		assertEquals(5, adapter.getPositionForSection('#'));
	}

	/**
	 * The app's downloads table: the cloud and store downloads that Util records, and the scan
	 * that the app's start runs, which drops the rows whose file is gone (a store row keeps its
	 * path in _display_name).
	 */
	@Test
	public void downloadsTableKeepsOnlyFilesThatExist() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File kept = file(app, "music/kept.mp3");
		File song = file(app, "music/song.mp3");
		String gone = new File(app.getFilesDir(), "music/gone.mp3").getAbsolutePath();

		Util.insertUcloudDB(app, 11, 1, new FileElement("kept.mp3", "1024", "20120101", "audio/mpeg", "1", "r1"), kept.getAbsolutePath());
		Util.insertUcloudDB(app, 12, 1, new FileElement("gone.mp3", "1024", "20120101", "audio/mpeg", "1", "r2"), gone);
		Util.insertDosirakDB(app, 21, storeSong("S1"), song.getAbsolutePath(), 11);
		Util.insertDosirakDB(app, 22, storeSong("S2"), gone, 0);
		assertEquals(4, count(app, null));

		AppRunner.startHome();
		Intent scan;
		do {
			scan = shadowOf(app).getNextStartedService();
		} while (scan.getComponent() == null || !ScanDownloadService.class.getName().equals(scan.getComponent().getClassName()));
		Robolectric.buildService(ScanDownloadService.class, scan).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}

		assertEquals(2, count(app, null));
		try (Cursor c = app.getContentResolver().query(Media.Audio.CONTENT_URI, new String[] { "audio_id", "_data", "_size" },
				"contents_type=1 and _display_name=? and _size=?", new String[] { "kept.mp3", "1024" }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(11, c.getInt(0));
			assertEquals(kept.getAbsolutePath(), c.getString(1));
		}
		try (Cursor c = app.getContentResolver().query(Media.Audio.CONTENT_URI, new String[] { "_data" }, "contents_type=2", null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("S1", c.getString(0));
		}
		assertEquals(0, count(app, "contents_type=5"));
	}

	private static File file(Context context, String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[16]);
		}
		return f;
	}

	private static SongElement storeSong(String id) throws Exception {
		SongElement song = new SongElement();
		song.parse(new JSONObject().put("SONG_ID", id));
		return song;
	}

	private static int count(Context context, String where) {
		try (Cursor c = context.getContentResolver().query(Media.Audio.CONTENT_URI, null, where, null, null)) {
			return c.getCount();
		}
	}

	/**
	 * The search history as the search screens use it: the newest query first, a repeated query
	 * moved to the top and not stored twice, found by any part of it, and each cursor still
	 * readable after the manager is closed.
	 */
	@Test
	public void searchHistory() {
		SearchDataManager history = new SearchDataManager(RuntimeEnvironment.getApplication());
		for (String q : new String[] { "아이유", "love song", "iu live", "아이유" }) {
			history.open().insertHistory(q);
			history.close();
		}

		Cursor all = history.open().fetchAllHistories();
		history.close();
		assertEquals(List.of("아이유", "iu live", "love song"), items(all));

		Cursor found = history.open().findHistory("live");
		history.close();
		assertEquals(List.of("iu live"), items(found));
		found = history.open().findHistory("없는");
		history.close();
		assertEquals(0, found.getCount());
	}

	private static List<String> items(Cursor c) {
		List<String> items = new ArrayList<String>();
		while (c.moveToNext()) {
			items.add(c.getString(c.getColumnIndex("item")));
		}
		return items;
	}

	/**
	 * The picture folders: images of the whole device or of one bucket, newest or oldest first,
	 * the buckets with their names, videos added to a folder's list, and a removal that deletes
	 * the media store row.
	 */
	@Test
	public void imageListsByBucket() throws Exception {
		FakeMediaStore.install();
		File root = Environment.getExternalStorageDirectory();
		FakeMediaStore.addImage(new File(root, "DCIM/Camera/a.jpg"), 1000L);
		FakeMediaStore.addImage(new File(root, "DCIM/Camera/b.jpg"), 3000L);
		long trip = FakeMediaStore.addImage(new File(root, "Pictures/trip.jpg"), 2000L);
		long clip = FakeMediaStore.addVideo(new File(root, "Pictures/clip.mp4"), "clip", 5000L);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

		IImageList all = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL, 1, 2, null);
		assertEquals(3, all.getCount());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(trip)).build(),
				all.getImageAt(1).fullSizeImageUri());
		HashMap<String, String> buckets = all.getBucketIds();
		assertEquals(2, buckets.size());
		assertEquals("Camera", buckets.get(ImageManager.CAMERA_IMAGE_BUCKET_ID));
		String pictures = FakeMediaStore.bucketId(new File(root, "Pictures/trip.jpg"));
		assertEquals("Pictures", buckets.get(pictures));
		assertNull(all.getImageAt(3));

		IImageList camera = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL, 1, 1, ImageManager.CAMERA_IMAGE_BUCKET_ID);
		assertEquals(2, camera.getCount());
		assertTrue(camera.getImageAt(0).fullSizeImageUri().toString().endsWith("/1"));

		// The video, stored with no date taken, comes after the folder's image.
		IImageList folder = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL, 5, 2, pictures);
		assertEquals(2, folder.getCount());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(clip)).build(),
				folder.getImageAt(1).fullSizeImageUri());

		assertTrue(folder.removeImageAt(0));
		assertEquals(1, folder.getCount());
		assertFalse(folder.removeImageAt(1));
		assertEquals(2, ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL, 1, 2, null).getCount());
	}
}
