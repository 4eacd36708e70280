package com.lormenia.music;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.music.MusicMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicSmokeTest {

	@Test
	public void songs() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		FakeMediaStore.install();
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		FakeMediaStore.addAudio(new File(dir, "a.mp3"), "Apple", "Artist A", "Album A", 180000);
		FakeMediaStore.addAudio(new File(dir, "b.mp3"), "Banana", "Artist B", "Album B", 200000);
		Activity home = AppRunner.startHome();
		MusicMainActivity music = AppRunner.clickAndLaunch(home, R.id.btn_music);
		TabHost tabs = music.findViewById(R.id.music_storage_tab);
		System.out.println("cur " + tabs.getCurrentTabTag() + " " + tabs.getCurrentView() + " " + music.getLocalActivityManager().getCurrentId());
		java.lang.reflect.Field fa = android.app.LocalActivityManager.class.getDeclaredField("mActivities"); fa.setAccessible(true); System.out.println("acts " + fa.get(music.getLocalActivityManager()) + " content " + tabs.getTabContentView().getChildCount() + " lam " + music.getLocalActivityManager());
		Activity songs = music.getLocalActivityManager().getActivity("music");
		ListView list = songs.findViewById(R.id.list);
		System.out.println("count " + list.getAdapter().getCount());
	}
}
