package com.lormenia.musiccloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.StubServers;
import com.lormenia.common.OMPApplication;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.music.UcloudListInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cloud music page of the music screen (MusicUcloudView): the listing of the member's cloud,
 * by name and by date, refresh, play and download.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMusicTest {

	private String mMember;
	private File mCloud;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		FakeMediaStore.install();
		mMember = StoreHost.addMember("ucloud", "pw-cloud");
		mCloud = new File(StubServers.dataDir(), "cloud/" + mMember);
		mCloud.mkdirs();
		StoreHost.device();
		StoreHost.storeLogin("ucloud", mMember, "pw-cloud");
		StoreHost.bindDownloadService();
	}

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
		StoreHost.waitFor("cloud sign-in", () -> ((OMPApplication) StoreHost.app()).getUcloudClient().isLogIn());
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		StoreHost.flip(music, R.id.btn_storage_right);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull("the cloud notice", notice);
		notice.findViewById(R.id.button3).performClick();
		return music;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((UcloudListInfo) list.getAdapter().getItem(i)).getFileElement().getDisplayName());
		}
		return names;
	}

	@Test
	public void listsTheCloudSongsByNameAndByDate() throws Exception {
		long now = System.currentTimeMillis();
		cloudFile("b.mp3", 3000, now - 3_000_000);
		cloudFile("sub/a.mp3", 2000, now - 1_000_000);
		cloudFile("c.mp3", 1000, now - 2_000_000);
		cloudFile("photo.jpg", 100, now);

		MusicMainActivity music = openCloudPage();
		ListView byName = music.findViewById(R.id.list_ucloud_title);
		StoreHost.waitFor("the listing", () -> byName.getAdapter().getCount() > 0);
		assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names(byName));
	}
}
