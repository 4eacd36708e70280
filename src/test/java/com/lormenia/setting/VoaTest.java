package com.lormenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lormenia.AppRunner;
import com.lormenia.R;
import com.lormenia.StubServers;
import com.lormenia.common.client.voc.InqueryResponse;
import com.lormenia.common.client.voc.VocClient;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingVoaNoticeActivity;
import com.lormenia.ui.setting.SettingVoaSuggestActivity;
import com.lormenia.ui.setting.SettingVoaVocActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The customer-voice section of the settings: the notice list, the customer-voice post and the
 * inquiry, and the suggestion page. The notice/customer-voice server is the replacement of stubs/
 * (notices from its notices/ folder, posts stored in its voc/ folder).
 */
@RunWith(RobolectricTestRunner.class)
public class VoaTest {

	private static final String PHONE = "01012345678";

	private final TimeZone mZone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		// The device's part: on Wi-Fi, a phone number, and the permissions of an app for SDK 10.
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** Home → settings → the row with the id. */
	private static <T extends Activity> T open(int row) {
		Activity home = AppRunner.startHome();
		SettingActivity setting = AppRunner.clickAndLaunch(home, R.id.btn_setting);
		return AppRunner.clickAndLaunch(setting, row);
	}

	/** Runs the main looper until the condition holds: the app's requests run on real threads. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static File vocDir() {
		return new File(StubServers.dataDir(), "voc");
	}

	private static int posts() {
		String[] names = vocDir().list();
		return names == null ? 0 : names.length;
	}

	/** The post the server stored last: "<interface>-<n>.txt". */
	private static String lastPost(String api) throws Exception {
		File[] files = vocDir().listFiles((dir, name) -> name.startsWith(api + "-"));
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		return new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
	}

	private static String alertText() {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		return ((TextView) alert.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void noticeListShowsTheServersNotices() throws Exception {
		File second = new File(StubServers.dataDir(), "notices/002.txt");
		Files.write(second.toPath(), "새 버전 안내\n<p>버전 <i>2.0</i>이 나왔습니다.</p>".getBytes(StandardCharsets.UTF_8));
		try {
			SettingVoaNoticeActivity notices = open(R.id.setting_voa_notice);
			await(() -> notices.findViewById(R.id.loading).getVisibility() == View.GONE);

			ViewGroup list = notices.findViewById(R.id.help_content);
			assertEquals(2, list.getChildCount());
			assertEquals("서비스 점검 안내", ((TextView) list.getChildAt(0).findViewById(R.id.question)).getText().toString());
			assertEquals("새 버전 안내", ((TextView) list.getChildAt(1).findViewById(R.id.question)).getText().toString());
			// the contents are HTML, shown as text
			String answer = ((TextView) list.getChildAt(1).findViewById(R.id.answer)).getText().toString().trim();
			assertEquals("버전 2.0이 나왔습니다.", answer);
			assertEquals(View.GONE, notices.findViewById(R.id.no_item).getVisibility());
		} finally {
			second.delete();
		}
	}

	@Test
	public void noNoticesShowsTheEmptyView() throws Exception {
		File notice = new File(StubServers.dataDir(), "notices/001.txt");
		File aside = new File(StubServers.dataDir(), "001.txt");
		assertTrue(notice.renameTo(aside));
		try {
			SettingVoaNoticeActivity notices = open(R.id.setting_voa_notice);
			await(() -> notices.findViewById(R.id.loading).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, notices.findViewById(R.id.no_item).getVisibility());
			assertEquals(0, ((ViewGroup) notices.findViewById(R.id.help_content)).getChildCount());
		} finally {
			aside.renameTo(notice);
		}
	}

	/** Fills the form, presses register and waits for the reply's alert. */
	private static void register(SettingVoaVocActivity voc, String content) throws InterruptedException {
		((EditText) voc.findViewById(R.id.content)).setText(content);
		voc.findViewById(R.id.checkbox1).performClick();
		((EditText) voc.findViewById(R.id.editemail)).setText("user@mail.example");
		Dialog before = ShadowDialog.getLatestDialog();
		voc.findViewById(R.id.regibtn).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before);
	}

	@Test
	public void customerVoiceAndInquiryAreStored() throws Exception {
		// a zone where it is now 15 o'clock, an hour that a 12-hour clock writes as 03
		int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(15 - utcHour + 12, 24) - 12)));
		SettingVoaVocActivity voc = open(R.id.setting_voa_voc);

		// the first choice is an inquiry
		register(voc, "재생 목록을 정렬할 수 있나요?");
		assertEquals(voc.getString(R.string.voc_popup_register_ok), alertText());
		String inquiry = lastPost("VOC_IF104");
		assertTrue(inquiry, inquiry.contains("IDEA_DESC=재생 목록을 정렬할 수 있나요?"));
		assertTrue(inquiry, inquiry.contains("USER_EMAIL=user@mail.example"));
		assertTrue(inquiry, inquiry.contains("IDEA_RETURN_CODE=0010"));
		assertTrue(inquiry, inquiry.contains("URSER_PHONE="));
		assertTrue(inquiry, inquiry.matches("(?s).*IDEA_REGDT=\\d{8}1[56]\\d\\d(\\D.*)?"));
		// the form is emptied after the reply
		assertEquals("", ((EditText) voc.findViewById(R.id.content)).getText().toString());

		// the second choice is a customer-voice post
		voc.findViewById(R.id.radiobtn2).performClick();
		register(voc, "앨범 아트가 가끔 보이지 않습니다.");
		assertEquals(voc.getString(R.string.voc_popup_register_ok), alertText());
		String post = lastPost("VOC_IF102");
		assertTrue(post, post.contains("VOC_DESC=앨범 아트가 가끔 보이지 않습니다."));
		assertTrue(post, post.contains("VOC_TITLE=" + voc.getString(R.string.app_name)));
		assertTrue(post, post.contains("VOC_RETURN_CODE=0010"));
		assertTrue(post, post.matches("(?s).*VOC_REGDT=\\d{8}1[56]\\d\\d(\\D.*)?"));
	}

	/** The inquiry's reply is read as one: its sequence names the post the server stored. */
	@Test
	public void inquiryReplyCarriesItsSequence() throws Exception {
		Object[] reply = new Object[1];
		VocClient client = new VocClient();
		client.setVocResponseListener((what, code, obj) -> reply[0] = obj);
		client.requestInquiry(RuntimeEnvironment.getApplication(), "질문", null, "user@mail.example", null, "0010");
		await(() -> reply[0] != null);
		String seq = ((InqueryResponse) reply[0]).mSeq;
		assertTrue(seq, new File(vocDir(), "VOC_IF104-" + seq + ".txt").exists());
	}

	@Test
	public void incompleteFormsAreRefusedBeforeSending() throws Exception {
		SettingVoaVocActivity voc = open(R.id.setting_voa_voc);
		int stored = posts();
		EditText content = voc.findViewById(R.id.content);
		EditText email = voc.findViewById(R.id.editemail);

		// no text: asked for the content first
		voc.findViewById(R.id.regibtn).performClick();
		assertEquals(voc.getString(R.string.voc_popup_content_empty), alertText());
		ShadowDialog.getLatestDialog().dismiss();

		// text but no way to answer
		content.setText("질문");
		voc.findViewById(R.id.regibtn).performClick();
		assertEquals(voc.getString(R.string.voc_popup_answer_type_select), alertText());

		// e-mail ticked: empty, then malformed
		voc.findViewById(R.id.checkbox1).performClick();
		voc.findViewById(R.id.regibtn).performClick();
		assertEquals(voc.getString(R.string.voc_popup_eamil_info_empty), alertText());
		email.setText("user@mail");
		voc.findViewById(R.id.regibtn).performClick();
		assertEquals(voc.getString(R.string.voc_popup_eamil_wrong_form), alertText());

		// twitter ticked but empty
		email.setText("user@mail.example");
		voc.findViewById(R.id.checkbox2).performClick();
		voc.findViewById(R.id.regibtn).performClick();
		assertEquals(voc.getString(R.string.voc_popup_twitter_info_empty), alertText());

		// no consent: register is disabled
		voc.findViewById(R.id.checkbox4).performClick();
		assertEquals(voc.getString(R.string.voc_popup_private_agree), alertText());
		assertFalse(voc.findViewById(R.id.regibtn).isEnabled());
		// and stays so once the alert is closed
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertFalse(voc.findViewById(R.id.regibtn).isEnabled());

		Thread.sleep(200);
		assertEquals(stored, posts());
	}

	@Test
	public void suggestionPageOpensItsUrl() {
		SettingVoaSuggestActivity suggest = open(R.id.setting_voa_suggest);
		WebView web = suggest.findViewById(R.id.webview);
		// the phone number as the platform formats it
		assertEquals("https://voc.example:442/mobile/fr/web/FR01_List.asp?R_app_id=YOUR_APP_ID&r_phone_num="
				+ PhoneNumberUtils.formatNumber(PHONE), shadowOf(web).getLastLoadedUrl());
	}
}
