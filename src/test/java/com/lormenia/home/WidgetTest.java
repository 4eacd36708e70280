/*
 * Places the app's home-screen widget through Robolectric's widget manager and checks what its
 * views show and what their clicks do, with and without playback. The WidgetHost shadow passes
 * provider-wide updates on to every placed widget, so views read through getViewFor follow what
 * the provider sends. Each test resets static state and starts the home screen first; tearDown
 * destroys any playback service a test created.
 */
package com.lormenia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.IntroActivity;
import com.lormenia.ui.MusicAppWidgetProvider;
import com.lormenia.ui.player.PlayerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home-screen widget: its default face, the playing song, its four buttons and the album tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {

	private Application mApp;
	/**
	 * getViewFor gives the views last applied to a widget id, and title, shows and click all read
	 * from these.
	 */
	private ShadowAppWidgetManager mWidgets;

	@Before
	public void setUp() throws Exception {
		Playback.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
		mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
	}

	@After
	public void tearDown() {
		Playback.stop();
	}

	private String title(int widget) {
		return ((TextView) mWidgets.getViewFor(widget).findViewById(R.id.title)).getText().toString();
	}

	private boolean shows(int widget, int id) {
		// Only View.VISIBLE counts, so an invisible or gone button is not shown.
		return mWidgets.getViewFor(widget).findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the widget's view as the launcher does and lets the broadcasts run. */
	private void click(int widget, int id) {
		mWidgets.getViewFor(widget).findViewById(id).performClick();
		// Two seconds of clock let the click's broadcast and any delayed update reach the widget
		// before the check.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** A placed widget follows the song and its buttons pause, play and move through the list. */
	@Test
	public void widgetShowsThePlayingSongAndControlsThePlayer() throws Exception {
		long first = Playback.addSong("A Widget", "Widget Artist", "Widget Album");
		Playback.addSong("B Widget", "Other Artist", "Widget Album");
		Activity home = AppRunner.startHome();
		int widget = mWidgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
		// Before any playback, a new widget shows its default title and offers play.
		assertEquals("Demo player 위젯", title(widget));
		assertTrue(shows(widget, R.id.control_play));

		Playback.play(home, first);
		assertEquals("A Widget - Widget Artist", title(widget));
		// While playing, pause replaces play; the clicks below expect the two to swap with each
		// state change.
		assertTrue(shows(widget, R.id.control_pause));
		// A widget placed after playback started gets the current song at once.
		int placedLater = mWidgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
		assertEquals("A Widget - Widget Artist", title(placedLater));

		click(widget, R.id.control_pause);
		assertEquals(MediaService.MEDIA_STATE_PAUSE, Playback.service().getState());
		assertTrue(shows(widget, R.id.control_play));
		click(widget, R.id.control_play);
		assertEquals(MediaService.MEDIA_STATE_START, Playback.service().getState());
		assertTrue(shows(widget, R.id.control_pause));

		click(widget, R.id.control_next);
		assertEquals("B Widget - Other Artist", title(widget));
		click(widget, R.id.control_pre);
		assertEquals("A Widget - Widget Artist", title(widget));

		// With playback running, the album tap opens the player with the widget's action and the
		// fromMini flag.
		click(widget, R.id.album_image);
		Intent player = AppRunner.nextStarted();
		assertEquals(PlayerActivity.class.getName(), AppRunner.resolve(player).getClassName());
		assertEquals(PlayerActivity.ACTION_MEDIA_VIEW_WIDGET, player.getAction());
		assertTrue(player.getBooleanExtra("fromMini", false));
	}

	/** A song that another player reports without a cover shows with the default art. */
	@Test
	public void widgetShowsASongWithoutCover() throws Exception {
		AppRunner.startHome();
		int widget = mWidgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);

		// The report has a title and an artist but no cover; the widget joins them as title -
		// artist and shows pause because the status is play.
		mApp.sendBroadcast(new Intent(NPlayerReceiver.ACION_MEDIA_VIEW_NOW).setType(NPlayerReceiver.DATATYPE_SVC_CTRL_COMMAND)
				.putExtra("media_type", "audio").putExtra("status", "play").putExtra("title", "Elsewhere").putExtra("artist", "Other App"));
		ShadowLooper.idleMainLooper();
		assertEquals("Elsewhere - Other App", title(widget));
		assertTrue(shows(widget, R.id.control_pause));
	}

	/** Without playback the album opens the app from its intro, and a button starts the playback service. */
	@Test
	public void idleWidgetOpensTheIntroAndStartsTheService() throws Exception {
		AppRunner.startHome();
		int widget = mWidgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
		// Its result is not used here; the test reads it again after the NEXT broadcast.
		HomeTest.lastStartedService();

		// With nothing playing, the tap opens the intro as a launcher start in a new task.
		click(widget, R.id.album_image);
		Intent intro = AppRunner.nextStarted();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Sent without a type while no playback service runs; the test expects a service start
		// that carries the next command, and the receiver to stay in STOP.
		mApp.sendBroadcast(new Intent("com.lormenia.appwidget.MEDIA_CONTROL.NEXT"));
		ShadowLooper.idleMainLooper();
		Intent start = HomeTest.lastStartedService();
		assertEquals("android.intent.action.MEDIA_AOD_SVC", start.getAction());
		assertEquals("next", start.getStringExtra("status"));
		assertEquals(NPlayerReceiver.STATE_STOP, NPlayerReceiver.getCurrentPlayingState());
	}
}
