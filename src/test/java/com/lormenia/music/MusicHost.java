package com.lormenia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.robolectric.shadows.ShadowLooper;

import com.lormenia.AppRunner;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.ui.music.MusicMainActivity;

/** The music section opened from the home screen, and the reach into its tab activities. */
final class MusicHost {

	private MusicHost() {
	}

	static File musicDir() {
		return new File(Environment.getExternalStorageDirectory(), "Music");
	}

	/** A song file in the device's media store; returns its id. */
	static long song(String title, String artist, String album) throws IOException {
		return FakeMediaStore.addAudio(new File(musicDir(), title + ".mp3"), title, artist, album, 180000);
	}

	/** Home screen → music button → the music section. */
	static MusicMainActivity open() {
		Activity home = AppRunner.startHome();
		return AppRunner.clickAndLaunch(home, R.id.btn_music);
	}

	/** The activity that the tab (or group) started under the id, after selecting the tab by its indicator. */
	static <T extends Activity> T tab(MusicMainActivity music, int index, String tag) {
		TabHost tabs = music.findViewById(R.id.music_storage_tab);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
		return child(music, tag);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T child(ActivityGroup group, String id) {
		T activity = (T) group.getLocalActivityManager().getActivity(id);
		assertNotNull(id, activity);
		return activity;
	}

	/** The list's rows after layout. */
	static ListView list(Activity activity) {
		ShadowLooper.idleMainLooper();
		ListView list = activity.findViewById(R.id.list);
		return list;
	}

	static View row(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Opens the row's slide and presses one of its buttons. */
	static void slide(ListView list, int position, int button) {
		View row = row(list, position);
		row.findViewById(R.id.out_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.slide).getVisibility());
		row.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The player intent that PlayerUtil sent, checked for its fixed parts. */
	static Intent playerIntent() {
		Intent intent = AppRunner.nextStarted();
		assertNotNull("player intent", intent);
		assertEquals("android.intent.action.MEDIA_VIEW", intent.getAction());
		assertEquals("vnd.kaf.application.nplayer/app", intent.getType());
		assertEquals("cbox", intent.getStringExtra("appid"));
		return intent;
	}

	/**
	 * The system's part for a result: the finished activity's result goes to the activity group
	 * that asked for it for its child "who" (ActivityGroup.dispatchActivityResult).
	 */
	static void deliverResult(Activity host, String who, int requestCode, Activity finished) {
		assertEquals(true, finished.isFinishing());
		org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(finished);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchActivityResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, who),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, result.getResultCode()),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, result.getResultIntent()),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.ComponentCaller.class, null),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "result"));
		ShadowLooper.idleMainLooper();
	}
}
