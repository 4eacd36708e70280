package com.lormenia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.video.VideoMainActivity;
import com.lormenia.ui.video.VideoStorageTitleActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private File mDir;

	@Before
	public void setUp() {
		FakeMediaStore.install();
		mDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies");
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private VideoMainActivity openVideo() {
		Activity home = AppRunner.startHome();
		return AppRunner.clickAndLaunch(home, R.id.btn_video);
	}

	@Test
	public void titleTabListsVideosByTitle() throws Exception {
		FakeMediaStore.addVideo(new File(mDir, "b.mp4"), "banana", 60000);
		FakeMediaStore.addVideo(new File(mDir, "a.mp4"), "가을", 120000);
		FakeMediaStore.addVideo(new File(mDir, "c.mp4"), "Apple", 30000);
		VideoMainActivity video = openVideo();
		VideoStorageTitleActivity title = (VideoStorageTitleActivity) video.getLocalActivityManager().getActivity("title");
		ListView list = title.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		list.layout(0, 0, 480, 2000);
		TextView first = list.getChildAt(0).findViewById(R.id.name);
		assertEquals("가을", first.getText().toString());
	}
}
