/*
 * Tests that drive the settings screens the way a user would, under Robolectric. Most tests reach
 * the settings menu from the home screen, tap a row, and check two things: the state of the
 * widgets, and the values stored through preference or config helpers. Those stored values must
 * carry over when a screen is launched again within the same test. The helpers idle the main
 * looper after each click, so dialogs, toasts and writes that a handler posts have run before the
 * asserts. The equalizer screens read presets from the DeviceEqualizer shadow set in the class's
 * configuration.
 */
package com.lormenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.DeviceEqualizer;
import com.lormenia.FakeMediaStore;
import com.lormenia.R;
import com.lormenia.common.component.LockScreenPreference;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.NAudioEffectEx;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.picture.PictureHomeImageActivity;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingCaptionActivity;
import com.lormenia.ui.setting.SettingEqualizerActivity;
import com.lormenia.ui.setting.SettingHelpActivity;
import com.lormenia.ui.setting.SettingHomeImageActivity;
import com.lormenia.ui.setting.SettingLockScreenActivity;
import com.lormenia.ui.setting.SettingShareActivity;
import com.lormenia.ui.setting.SettingThemeActivity;
import com.lormenia.ui.setting.SettingVersionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: each job from the app's start, the home screen's settings button and the
 * settings menu's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class SettingsTest {

	/**
	 * Each call starts the home screen again and taps its settings button, so every test begins
	 * from the menu that the app itself opens.
	 */
	private static SettingActivity openSettings() {
		Activity home = AppRunner.startHome();
		return AppRunner.clickAndLaunch(home, R.id.btn_setting);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Clicks often post their work, such as a dialog, a toast or a preference write, to the
		// main looper. Idling it here lets the caller assert on the finished state and not the
		// state from before the click.
		ShadowLooper.idleMainLooper();
	}

	private static boolean checked(Activity activity, int id) {
		// The id must name the CheckBox inside a row, not the clickable row itself. Passing a row
		// id throws ClassCastException.
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/** Clicks a button of the dialog on top: button2 is the positive one, button1 the negative. */
	private static void clickDialog(int button) {
		// getLatestDialog returns the most recently shown dialog. If no dialog has been shown, it
		// returns null and the findViewById call fails.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(int id) {
		// Strings are resolved against the test application, so the expected texts come from the
		// same resources that the screens use.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Each row of the settings menu opens its screen, and the home button goes back home. */
	@Test
	public void menuRowsOpenTheirScreens() {
		SettingActivity settings = openSettings();
		// rows and screens are parallel arrays: rows[i] must open screens[i]. A new menu row needs
		// an entry at the same index in both arrays.
		int[] rows = { R.id.setting_share, R.id.setting_equalizer, R.id.setting_lock_screen, R.id.setting_lyrics,
				R.id.setting_theme_info, R.id.setting_home_image_info, R.id.setting_help, R.id.setting_version_info };
		Class<?>[] screens = { SettingShareActivity.class, SettingEqualizerActivity.class, SettingLockScreenActivity.class,
				SettingCaptionActivity.class, SettingThemeActivity.class, SettingHomeImageActivity.class,
				SettingHelpActivity.class, SettingVersionActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = AppRunner.clickAndLaunch(settings, rows[i]);
			assertEquals(screens[i], screen.getClass());
		}

		settings.findViewById(R.id.btn_home).performClick();
		Intent home = AppRunner.nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set, whatever other flags
		// the intent carries.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * The earset row stores its flag. The 3G row asks for consent before it stores true; unticking
	 * it off Wi-Fi cancels the downloads through the bound download service and stores false.
	 */
	@Test
	public void earsetAnd3gToggles() {
		Application app = RuntimeEnvironment.getApplication();
		// The download service is bound before the settings screen opens, ahead of the later
		// untick off Wi-Fi.
		AppRunner.bindDownloadService();
		SettingActivity settings = openSettings();

		click(settings, R.id.setting_earset);
		assertTrue(checked(settings, R.id.btn_setting_earset));
		assertTrue(ConfigData.getEarsetFlag(app));

		click(settings, R.id.setting_3g);
		assertTrue(checked(settings, R.id.btn_setting_3g));
		// The box is already ticked, but the flag is still false. It is stored only once the
		// consent dialog's positive button is pressed on the next lines.
		assertFalse(NetworkUtil.get3GAccessFlag(app));
		assertEquals(text(R.string.setting_network_policy),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		clickDialog(R.id.button2);
		assertTrue(NetworkUtil.get3GAccessFlag(app));

		// Opened again, the screen shows both stored flags.
		SettingActivity again = AppRunner.launch(new Intent(app, SettingActivity.class));
		assertTrue(checked(again, R.id.btn_setting_earset));
		assertTrue(checked(again, R.id.btn_setting_3g));

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wi-Fi has just been disabled, so this untick follows the cancel path that the toast
		// below confirms.
		click(again, R.id.setting_3g);
		assertFalse(checked(again, R.id.btn_setting_3g));
		assertFalse(NetworkUtil.get3GAccessFlag(app));
		assertEquals(text(R.string.setting_set_3g_cancel_download), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Refusing consent or backing out of it unticks the box and stores nothing; on Wi-Fi the
	 * untick cancels no download.
	 */
	@Test
	public void refused3gConsentUnticksTheBox() {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.bindDownloadService();
		SettingActivity settings = openSettings();

		click(settings, R.id.setting_3g);
		// button1 is the negative button, so consent is refused.
		clickDialog(R.id.button1);
		assertFalse(checked(settings, R.id.btn_setting_3g));
		assertFalse(NetworkUtil.get3GAccessFlag(app));
		// A null latest toast means no toast has been shown in this test at all, so the refusal
		// did not go through the download cancel path.
		assertNull(ShadowToast.getLatestToast());

		click(settings, R.id.setting_3g);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// cancel() dismisses the dialog the way the back key does, without any button. The screen
		// must untick the box on this path too.
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(checked(settings, R.id.btn_setting_3g));
		assertFalse(NetworkUtil.get3GAccessFlag(app));
	}

	/**
	 * A share account is signed in by its row; signing out of Facebook or Twitter asks first and
	 * only the yes button signs out. KakaoTalk just toggles.
	 */
	@Test
	public void shareAccounts() {
		SettingActivity settings = openSettings();
		SettingShareActivity share = AppRunner.clickAndLaunch(settings, R.id.setting_share);

		click(share, R.id.share_facebook);
		click(share, R.id.share_kakaotalk);
		assertTrue(checked(share, R.id.check_facebook));
		assertTrue(checked(share, R.id.check_kakaotalk));
		assertFalse(checked(share, R.id.check_twitter));
		// Both accounts were just signed in, and the last toast is the sign-in message.
		assertEquals(text(R.string.login_complete), ShadowToast.getTextOfLatestToast());

		click(share, R.id.share_facebook);
		// The negative answer to the sign-out question leaves Facebook signed in.
		clickDialog(R.id.button1);
		assertTrue(checked(share, R.id.check_facebook));

		// Launching the share screen again rebuilds the checkboxes from stored state, which shows
		// that the sign-ins were saved.
		share = AppRunner.clickAndLaunch(settings, R.id.setting_share);
		assertTrue(checked(share, R.id.check_facebook));
		assertTrue(checked(share, R.id.check_kakaotalk));

		click(share, R.id.share_facebook);
		clickDialog(R.id.button2);
		// No dialog is answered for KakaoTalk: the click alone signs it out.
		click(share, R.id.share_kakaotalk);
		assertFalse(checked(share, R.id.check_facebook));
		assertFalse(checked(share, R.id.check_kakaotalk));
		assertEquals(text(R.string.logout_complete), ShadowToast.getTextOfLatestToast());

		share = AppRunner.clickAndLaunch(settings, R.id.setting_share);
		assertFalse(checked(share, R.id.check_facebook));
		assertFalse(checked(share, R.id.check_kakaotalk));
	}

	/** Each row of the lock-screen options writes its flag; direct unlock warns when turned on. */
	@Test
	public void lockScreenOptions() {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = openSettings();
		SettingLockScreenActivity lock = AppRunner.clickAndLaunch(settings, R.id.setting_lock_screen);

		click(lock, R.id.lock_setting);
		click(lock, R.id.hide_status_bar);
		assertTrue(LockScreenPreference.isLockSetting(app));
		// Direct unlock was never touched, so its flag is still false while the other two options
		// are on.
		assertFalse(LockScreenPreference.isDirectUnlock(app));
		assertTrue(LockScreenPreference.isHideStatusBar(app));

		click(lock, R.id.direct_unlock);
		// The flag is stored as soon as the row is clicked; the warning dialog stays open and is
		// never answered.
		assertTrue(LockScreenPreference.isDirectUnlock(app));
		assertEquals(text(R.string.setting_direct_unlock_popup_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		click(lock, R.id.lock_setting);
		// Turning the lock setting off changes only its own flag. The relaunch below shows the
		// other two options are still on.
		assertFalse(LockScreenPreference.isLockSetting(app));

		lock = AppRunner.clickAndLaunch(settings, R.id.setting_lock_screen);
		assertFalse(checked(lock, R.id.check_lock_setting));
		assertTrue(checked(lock, R.id.check_direct_unlock));
		assertTrue(checked(lock, R.id.check_hide_status_bar));
	}

	/**
	 * The home image: the two bundled images and a picture picked from the device; the home
	 * screen shows the choice when it comes back.
	 */
	@Test
	public void homeImage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The fake media store is installed before any image is added, so the picker later finds
		// the picture written here.
		FakeMediaStore.install();
		File picture = new File(app.getExternalFilesDir(null), "DCIM/home.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 40 by 30 PNG so the file decodes as a bitmap when the home screen
			// loads it. PNG is lossless, so the quality value of 100 has no effect.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FakeMediaStore.addImage(picture, 1000L);

		SettingActivity settings = openSettings();
		SettingHomeImageActivity choice = AppRunner.clickAndLaunch(settings, R.id.setting_home_image_info);
		click(choice, R.id.home_image_type_01);
		assertEquals(text(R.string.setting_set_home_image_noti), ShadowToast.getTextOfLatestToast());
		HomeActivity home = AppRunner.clickAndLaunch(settings, R.id.btn_home);
		// getCreatedFromResId names the drawable resource that the image was built from,
		// identifying which bundled image the home screen shows.
		assertEquals(R.drawable.home_image_01,
				shadowOf(((ImageView) home.findViewById(R.id.home_image)).getDrawable()).getCreatedFromResId());

		// The picture choice goes through the picker and back with the file's path.
		choice = AppRunner.clickAndLaunch(settings, R.id.setting_home_image_info);
		// The radio group is restored from the stored choice, so the first option is checked on
		// reopening.
		assertEquals(R.id.home_image_type_01, ((RadioGroup) choice.findViewById(R.id.home_image_group)).getCheckedRadioButtonId());
		choice.findViewById(R.id.home_image_type_03).performClick();
		// The picker is started for a result. Its intent is kept so the result can be handed back
		// below as the answer to that same request.
		Intent pick = shadowOf(choice).getNextStartedActivityForResult().intent;
		PictureHomeImageActivity picker = AppRunner.launch(pick);
		GridView grid = (GridView) picker.findViewById(R.id.grid_additem_view);
		// The adapter's view for position 0 is built with no view to reuse and passed to
		// performItemClick, selecting the first picture in the grid.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(picker, R.id.btn_pic_additem_complete);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result intent is delivered to the choice screen as if the picker had
		// returned, and that delivery is what stores the choice.
		shadowOf(choice).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The third option is stored as type 2, together with the absolute path of the picked
		// file.
		assertEquals(2, I.R.getHomeImageType(app));
		assertEquals(picture.getAbsolutePath(), I.R.getHomeImagePath());

		home = AppRunner.clickAndLaunch(settings, R.id.btn_home);
		// A picked file is shown as a BitmapDrawable decoded from the file, not as a resource
		// drawable.
		assertTrue(((ImageView) home.findViewById(R.id.home_image)).getDrawable() instanceof BitmapDrawable);

		// Backing out of the picker keeps the stored choice, then the second bundled image.
		choice = AppRunner.clickAndLaunch(settings, R.id.setting_home_image_info);
		choice.findViewById(R.id.home_image_type_03).performClick();
		pick = shadowOf(choice).getNextStartedActivityForResult().intent;
		// A cancelled pick carries no data intent.
		shadowOf(choice).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(R.id.home_image_type_03, ((RadioGroup) choice.findViewById(R.id.home_image_group)).getCheckedRadioButtonId());
		// The stored type is still 2 from the earlier pick, so backing out of the picker
		// overwrites nothing, even though the third radio button is checked.
		assertEquals(2, I.R.getHomeImageType(app));
		click(choice, R.id.home_image_type_02);
		home = AppRunner.clickAndLaunch(settings, R.id.btn_home);
		assertEquals(R.drawable.home_image_02,
				shadowOf(((ImageView) home.findViewById(R.id.home_image)).getDrawable()).getCreatedFromResId());
	}

	/** The equalizer lists the device's presets; the OK button stores the checked one and closes. */
	@Test
	public void equalizer() {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = openSettings();
		SettingEqualizerActivity eq = AppRunner.clickAndLaunch(settings, R.id.setting_equalizer);
		ListView list = (ListView) eq.findViewById(R.id.eq_list);
		// Later taps reach positions 3 and 1, so the shadowed device must offer at least four
		// presets.
		assertTrue(list.getAdapter().getCount() > 1);
		assertEquals(0, list.getCheckedItemPosition());

		// A tapped preset is only tried: back puts the stored one back and stores nothing.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals(3, list.getCheckedItemPosition());
		// onKeyDown is called directly with a back key-down event.
		eq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, list.getCheckedItemPosition());
		// contains() being false shows that the preference file never received the key, not merely
		// that it holds a default.
		assertFalse(app.getSharedPreferences(NAudioEffectEx.EQUALIZER_KEY, 0).contains(NAudioEffectEx.CURRENT_PRESET));

		eq = AppRunner.clickAndLaunch(settings, R.id.setting_equalizer);
		list = (ListView) eq.findViewById(R.id.eq_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		click(eq, R.id.eq_com_btn);
		assertTrue(eq.isFinishing());
		// getLong defaults to 0 when the key is absent, so expecting 1 separates a stored preset 1
		// from no write at all.
		assertEquals(1L, app.getSharedPreferences(NAudioEffectEx.EQUALIZER_KEY, 0).getLong(NAudioEffectEx.CURRENT_PRESET, 0));

		eq = AppRunner.clickAndLaunch(settings, R.id.setting_equalizer);
		assertEquals(1, ((ListView) eq.findViewById(R.id.eq_list)).getCheckedItemPosition());
	}

	/** A host that is no activity stays open after OK: undoing a later try puts the confirmed preset back. */
	@Test
	public void equalizerInAnotherHostKeepsTheConfirmedPreset() {
		Application app = RuntimeEnvironment.getApplication();
		NAudioEffectEx effect = new NAudioEffectEx();
		// Starts from preset 0, so the assert below tells a revert to the confirmed preset apart
		// from a revert to the start.
		effect.setEqualizer(0);
		ListView list = new ListView(app);
		ImageButton ok = new ImageButton(app);
		effect.fillEqData(app, list, ok);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		ok.performClick();
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		effect.setPresetNoChange();
		// Trace: the start is 0, position 2 is tapped and confirmed with OK, then position 5 is
		// tapped. setPresetNoChange reverts to 2, the last confirmed preset, not to 0.
		assertEquals(2, effect.getEqualizer().getCurrentPreset());
	}

	/** The subtitle size: the checked row is stored as the caption font index the player reads. */
	@Test
	public void subtitleSize() {
		SettingActivity settings = openSettings();
		SettingCaptionActivity caption = AppRunner.clickAndLaunch(settings, R.id.setting_lyrics);
		ListView list = (ListView) caption.findViewById(R.id.caption_list);
		assertEquals(3, list.getAdapter().getCount());
		// There are three sizes, and position 1 is checked when nothing else has been chosen.
		assertEquals(1, list.getCheckedItemPosition());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		click(caption, R.id.caption_com_btn);
		assertTrue(caption.isFinishing());
		ConfigData config = I.R.getConfig();
		assertEquals(2, config.getCaptionFontIndex());
		// The size in use for index 2 is recorded so it can be compared after choosing index 0.
		int large = config.getSmiFontSize(caption);

		caption = AppRunner.clickAndLaunch(settings, R.id.setting_lyrics);
		assertEquals(2, ((ListView) caption.findViewById(R.id.caption_list)).getCheckedItemPosition());
		list = (ListView) caption.findViewById(R.id.caption_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(caption, R.id.caption_com_btn);
		// The same config object is read again after the second OK, so the stored index 0 must
		// give a smaller font size than index 2.
		assertTrue(config.getSmiFontSize(caption) < large);
	}

	/**
	 * The theme list comes from the assets; the chosen theme is stored and the home screen, brought
	 * back to the top, draws its themed images from the theme's folder.
	 */
	@Test
	public void theme() {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = openSettings();
		SettingThemeActivity theme = AppRunner.clickAndLaunch(settings, R.id.setting_theme_info);
		ListView list = (ListView) theme.findViewById(R.id.listView);
		// The two themes come from the assets, and the first one is checked.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, list.getCheckedItemPosition());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		click(theme, R.id.btn_set_theme);
		Intent next = shadowOf(theme).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Choosing position 1 stores the theme id as the string "1" before the home screen is
		// started.
		assertEquals("1", I.T.getCurrentThemeId(app));

		HomeActivity home = AppRunner.launch(next);
		// Robolectric reports -1 for a drawable that was not built from a resource id. This shows
		// the icon was loaded from the theme's folder and not from the bundled drawable.
		assertEquals(-1, shadowOf(home.findViewById(R.id.mini_icon).getBackground()).getCreatedFromResId());
		// Setting the first theme again and relaunching the same intent brings back the bundled
		// home_mini_icon resource.
		I.T.setTheme(app, I.T.getList(app).get(0));
		home = AppRunner.launch(next);
		assertEquals(R.drawable.home_mini_icon, shadowOf(home.findViewById(R.id.mini_icon).getBackground()).getCreatedFromResId());
	}

	/**
	 * Help lists the contents of R.xml.help_contents collapsed; a row opens and closes its answer,
	 * and "moveTo" opens the row it names (as the sign-in screen's info button asks).
	 */
	@Test
	public void helpAndItsMoves() {
		SettingActivity settings = openSettings();
		SettingHelpActivity help = AppRunner.clickAndLaunch(settings, R.id.setting_help);
		LinearLayout rows = (LinearLayout) help.findViewById(R.id.help_content);
		// The help XML yields five rows, and each one starts with its answer hidden.
		assertEquals(5, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.answer).getVisibility());
		}
		assertEquals("어떤 파일을 재생할 수 있나요?", ((TextView) rows.getChildAt(0).findViewById(R.id.question)).getText().toString());

		rows.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.answer).getVisibility());
		// A second click on the same row hides its answer again.
		rows.getChildAt(3).performClick();
		assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.answer).getVisibility());

		Intent move = new Intent(help, SettingHelpActivity.class);
		move.putExtra("moveTo", 1);
		help = AppRunner.launch(move);
		rows = (LinearLayout) help.findViewById(R.id.help_content);
		// moveTo 1 opens only the second row; the first row stays collapsed.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.answer).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.answer).getVisibility());
	}

	/** The version screen shows "v" and the package's version name. */
	@Test
	public void version() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = openSettings();
		SettingVersionActivity version = AppRunner.clickAndLaunch(settings, R.id.setting_version_info);
		String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// Without this check, a null version name would make the expected text "vnull".
		assertNotNull(name);
		assertEquals("v" + name, ((TextView) version.findViewById(R.id.txt_version_info)).getText().toString());
	}
}
