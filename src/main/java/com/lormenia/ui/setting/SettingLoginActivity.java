/*
 * Shows a settings screen with two separate account sections, each with ID and password fields, a
 * login/logout button and buttons that open web pages. A login click stores the chosen section in
 * mLoginMode and calls accessNetwork, which checks the network status and then shows a dialog or
 * toast, or calls doLogin. doLogin starts a background task; the task either saves the credentials
 * under "LoginPreference" or shows an error popup. The two update*State methods redraw a section
 * from stored credentials and its client's login flag. A one-second timer runs between onResume
 * and onPause and re-runs them when a client's flag changes elsewhere.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.DosirakLogInUtil;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.UcloudLogInUtil;
import com.lormenia.common.Util;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.ucloud.LogInResponse;
import com.lormenia.common.client.ucloud.ResponseCode;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.DosirakCryptoSystem;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.ui.PopupDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Login Activity
 */
public class SettingLoginActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, View.OnFocusChangeListener {
	/**
	 * Progress popup shown by doLogin while a login task runs. Both task types share this one
	 * field, and their onPostExecute cancels it.
	 */
	PopupDialog mDialog;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. initDialog removes both
	 * before each network check.
	 */
	private final int DIALOG_NETWORK_NOT_CONNECTED = 1;
	private final int DIALOG_NETWORK_ROAMING = 2;

	private static final String TAG = "SettingLoginActivity";
	/**
	 * Type codes passed to processLoginSuccess and logOut to pick which preference keys to write
	 * or remove. Any other value makes processLoginSuccess return without saving.
	 */
	private static final int DOSIRAK_TYPE = 1;
	private static final int UCLOUD_TYPE = 2;
	/**
	 * Pages opened through ACTION_VIEW intents by onClick. The login_info view reuses the music
	 * register page.
	 */
	private static final String URL_UCLOUD_REGISTER = "https://login.portal.example/wamui/MemSubscriptionFormMobile.do";
	private static final String URL_UCLOUD_FIND_ID = "https://login.portal.example/wamui/CusFindIdMobile.do";
	private static final String URL_UCLOUD_FIND_PW = "https://login.portal.example/wamui/CusFindPasswordMobile.do";
	private static final String URL_OLLEH_MUSIC_REGISTER = "http://m.musicportal.example/AppMember/f_member.asp";
	private static final String URL_OLLEH_MUSIC_FIND_ID_PW = "http://m.musicportal.example/?href=/member/f_FindInfoRoot.asp";

	/** Login mode **/
	private final int LOGIN_MODE_MUSIC = 1;
	/**
	 * Values for mLoginMode. doLogin treats any mode other than LOGIN_MODE_MUSIC as the second
	 * section.
	 */
	private final int LOGIN_MODE_UCLOUD = 2;

	/**
	 * Login flags last seen by mLogInHandler. They start false, so the first timer tick after a
	 * client reports logged in triggers a redraw of that section.
	 */
	private boolean mIsDosirakLoggedIn;
	private boolean mIsUcloudLoggedIn;

	/** Active Type **/
	private int mLoginMode;
	/**
	 * Set by onTouch on any ACTION_MOVE and cleared on the next ACTION_UP, so the end of a drag is
	 * not taken as a tap.
	 */
	private boolean isMoving = false;

	private RadioGroup mMusicRadioGroup;
	private EditText mMusicIDEdit;
	private EditText mMusicPWEdit;

	private EditText mUcloudIDEdit;
	private EditText mUcloudPWEdit;

	/**
	 * Last dialogs built by onCreateDialog. initDialog calls removeDialog only for ids whose
	 * dialog has been built at least once.
	 */
	private PopupDialog mNetworkDialog;
	private PopupDialog mRoamingDialog;

	/**
	 * Non-null only between onResume and onPause. A cancelled Timer cannot schedule again, so
	 * onPause drops it and onResume creates a new one.
	 */
	private Timer mLogInCheckTimer;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.setting_login_activity);

		// initialize event listeners
		findViewById(R.id.btn_olleh_music_login).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_login).setOnClickListener(this);

		findViewById(R.id.btn_olleh_music_join).setOnClickListener(this);
		findViewById(R.id.btn_olleh_music_find_id_pw).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_join).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_find_id).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_find_pw).setOnClickListener(this);

		findViewById(R.id.login_info).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);

		mMusicRadioGroup = (RadioGroup) findViewById(R.id.olleh_music_group);

		mMusicIDEdit = (EditText) findViewById(R.id.txt_olleh_music_id);
		// Only the ID fields pass this private option string to the input method; the password
		// fields do not.
		mMusicIDEdit.setPrivateImeOptions("defaultInputmode=english;");
		mMusicIDEdit.setOnFocusChangeListener(this);
		mMusicPWEdit = (EditText) findViewById(R.id.txt_olleh_music_password);
		mMusicPWEdit.setOnFocusChangeListener(this);

		mUcloudIDEdit = (EditText) findViewById(R.id.txt_ucloud_id);
		mUcloudIDEdit.setPrivateImeOptions("defaultInputmode=english;");
		mUcloudIDEdit.setOnFocusChangeListener(this);
		mUcloudPWEdit = (EditText) findViewById(R.id.txt_ucloud_password);
		mUcloudPWEdit.setOnFocusChangeListener(this);

		// Sends touches on the scroll view to onTouch, which handles taps outside the edit fields.
		findViewById(R.id.scroll_view).setOnTouchListener(this);
		findViewById(R.id.btn_remove_olleh_music_id).setOnClickListener(this);
		findViewById(R.id.btn_remove_olleh_music_password).setOnClickListener(
				this);
		findViewById(R.id.btn_remove_ucloud_id).setOnClickListener(this);
		findViewById(R.id.btn_remove_ucloud_password).setOnClickListener(this);

		// Draws both sections from stored state once, before the polling timer starts in onResume.
		updateDosirakState();
		updateUcloudState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a second timer from starting while one is still held. The first
		// tick runs at once, then every 1000 ms.
		if (mLogInCheckTimer == null) {
			mLogInCheckTimer = new Timer();
			mLogInCheckTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so it only posts a message. The
					// handler was created in a field initializer on the main thread, so
					// handleMessage runs there and can touch views.
					mLogInHandler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLogInCheckTimer != null) {
			// Cancelling stops further ticks while the screen is not in front.
			mLogInCheckTimer.cancel();
			mLogInCheckTimer = null;
		}
	}

	Handler mLogInHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			// Compares each client's current login flag with the cached one and redraws only a
			// section that changed. For example, if mIsUcloudLoggedIn is false and
			// ucloudClient.isLogIn() now returns true, updateUcloudState runs once and true is
			// cached. Later ticks then do nothing until the flag flips again.
			DosirakClient dosirakClient = ((OMPApplication) getApplicationContext())
					.getDosirakClient();
			UcloudClient ucloudClient = ((OMPApplication) getApplicationContext())
					.getUcloudClient();

			if (mIsDosirakLoggedIn != dosirakClient.isLogIn()) {
				updateDosirakState();
			}
			if (mIsUcloudLoggedIn != ucloudClient.isLogIn()) {
				updateUcloudState();
			}

			mIsDosirakLoggedIn = dosirakClient.isLogIn();
			mIsUcloudLoggedIn = ucloudClient.isLogIn();

			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		UcloudLogInUtil ucloudUtil;
		UcloudClient ucloudClient;

		DosirakLogInUtil dosirakUtil;
		DosirakClient dosirakClient;
		switch (v.getId()) {
		case R.id.btn_olleh_music_login:
			dosirakUtil = new DosirakLogInUtil();
			dosirakClient = ((OMPApplication) getApplicationContext())
					.getDosirakClient();
			// The login button doubles as a logout button. It logs out only when credentials are
			// stored and the client reports logged in; every other case records the mode and
			// starts a login attempt through the network check.
			if (dosirakUtil.getInfo(this) && dosirakClient.isLogIn()) {
				if (dosirakClient.isLogIn()) {
					logOut(DOSIRAK_TYPE);
				}
			} else {
				// mLoginMode must be set before accessNetwork. doLogin reads it later to pick
				// fields and task, including when a retry comes from the network or roaming
				// dialog.
				mLoginMode = LOGIN_MODE_MUSIC;
				accessNetwork();
			}
			break;
		case R.id.btn_remove_olleh_music_id:
			// setText(null) empties the field.
			mMusicIDEdit.setText(null);
			break;
		case R.id.btn_remove_olleh_music_password:
			mMusicPWEdit.setText(null);
			break;
		case R.id.btn_olleh_music_join:
			// Hands the page to whichever app handles ACTION_VIEW for the URI; this screen stays
			// on the back stack.
			Intent int_join_g = new Intent("android.intent.action.VIEW");
			Uri u_join_g = Uri.parse(URL_OLLEH_MUSIC_REGISTER);
			int_join_g.setData(u_join_g);
			startActivity(int_join_g);
			break;
		case R.id.btn_olleh_music_find_id_pw:
			Intent int_find_id_pw_g = new Intent("android.intent.action.VIEW");
			Uri u_find_id_pw_g = Uri.parse(URL_OLLEH_MUSIC_FIND_ID_PW);
			int_find_id_pw_g.setData(u_find_id_pw_g);
			startActivity(int_find_id_pw_g);
			break;
		case R.id.btn_ucloud_login:
			ucloudUtil = new UcloudLogInUtil();
			ucloudClient = ((OMPApplication) getApplicationContext())
					.getUcloudClient();
			if (ucloudUtil.getInfo(this) && ucloudClient.isLogIn()) {
				if (ucloudClient.isLogIn()) {
					logOut(UCLOUD_TYPE);
				}
			} else {
				mLoginMode = LOGIN_MODE_UCLOUD;
				accessNetwork();
			}
			break;
		case R.id.btn_remove_ucloud_id:
			mUcloudIDEdit.setText(null);
			break;
		case R.id.btn_remove_ucloud_password:
			mUcloudPWEdit.setText(null);
			break;
		case R.id.btn_ucloud_join:
			Intent int_join_u = new Intent("android.intent.action.VIEW");
			Uri u_join_u = Uri.parse(URL_UCLOUD_REGISTER);
			int_join_u.setData(u_join_u);
			startActivity(int_join_u);
			break;
		case R.id.btn_ucloud_find_id:
			Intent int_find_id_u = new Intent("android.intent.action.VIEW");
			Uri u_find_id_u = Uri.parse(URL_UCLOUD_FIND_ID);
			int_find_id_u.setData(u_find_id_u);
			startActivity(int_find_id_u);
			break;
		case R.id.btn_ucloud_find_pw:
			Intent int_find_pw_u = new Intent("android.intent.action.VIEW");
			Uri u_find_pw_u = Uri.parse(URL_UCLOUD_FIND_PW);
			int_find_pw_u.setData(u_find_pw_u);
			startActivity(int_find_pw_u);
			break;
		case R.id.login_info:
			Intent int_login_info = new Intent("android.intent.action.VIEW");
			Uri u_login_info = Uri.parse(URL_OLLEH_MUSIC_REGISTER);
			int_login_info.setData(u_login_info);
			startActivity(int_login_info);
			break;

		case R.id.btn_info:
			// Opens the help screen with extra "moveTo" set to 1; SettingHelpActivity decides what
			// that selects.
			Intent infoIntent = new Intent(this, SettingHelpActivity.class);
			infoIntent.putExtra("moveTo", 1);
			startActivity(infoIntent);
			break;
		}
	}

	/**
	 * showDialog calls this the first time an id is shown after a removeDialog. It builds a
	 * PopupDialog for the id, keeps it in a field so initDialog knows to remove it, and returns
	 * it, or null for unknown ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		PopupDialog dialog;

		switch (id) {
		case DIALOG_NETWORK_NOT_CONNECTED:
			mNetworkDialog = new PopupDialog(this, "confirm");
			mNetworkDialog.setTitle(R.string.setting_popup_title);
			mNetworkDialog.setMessage(R.string.network_not_conneted);
			mNetworkDialog.setPositiveButton(R.string.network_retry);
			mNetworkDialog.setNegativeButton(R.string.confirm);
			mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Retry runs the whole network check again with the current mLoginMode. That
					// may end in a login or in another dialog.
					case DialogInterface.BUTTON_POSITIVE: // 재접속
						accessNetwork();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE: // Dismiss
														  // the
														  // dialog.
						dialog.dismiss();
					}
				}
			});
			mNetworkDialog.show();
			dialog = mNetworkDialog;
			break;
		case DIALOG_NETWORK_ROAMING:
			mRoamingDialog = new PopupDialog(this, "confirm");
			mRoamingDialog.setTitle(R.string.setting_popup_title);
			mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
			mRoamingDialog.setPositiveButton(R.string.permit);
			mRoamingDialog.setNegativeButton(R.string.not_permit);
			mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: // 허용
						// Stores roaming preference 1 and then repeats the network check.
						// Declining stores 2 and does not retry.
						NetworkUtil.setRoamingPreference(
								SettingLoginActivity.this, 1);
						accessNetwork();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE: // dismiss the
														  // dialog.
						NetworkUtil.setRoamingPreference(
								SettingLoginActivity.this, 2);
						dialog.dismiss();
						break;
					}
				}
			});
			mRoamingDialog.show();
			dialog = mRoamingDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Reads the fields of the section chosen by mLoginMode and derives idType: "1" or "2" from the
	 * checked radio button in the music section, always "3" in the other. It then starts the
	 * matching login task behind a progress popup.
	 */
	private void doLogin() {
		String id, pw, idType = null;

		if (mLoginMode == LOGIN_MODE_MUSIC) {
			id = mMusicIDEdit.getText().toString();
			pw = mMusicPWEdit.getText().toString();

			if (R.id.olleh_music == mMusicRadioGroup
					.getCheckedRadioButtonId()) {
				idType = "1";
			}

			else if (R.id.muse == mMusicRadioGroup.getCheckedRadioButtonId()) {
				idType = "2";
			}
		} else {
			id = mUcloudIDEdit.getText().toString();
			pw = mUcloudPWEdit.getText().toString();
			idType = "3";
		}

		// An empty field ends the attempt without a message. So does having no radio button
		// checked in the music section, which leaves idType null.
		if (null == id || id.length() == 0 || null == pw || pw.length() == 0
				|| null == idType || idType.length() == 0) {
			return;
		}

		if (mLoginMode == LOGIN_MODE_MUSIC) {
			// The popup is stored in mDialog before the task starts because onPostExecute cancels
			// it.
			mDialog = PopupDialog.show(this,
					getString(R.string.setting_popup_title),
					getString(R.string.login_olleh_music), true);
			// Arguments go in the order id, pw, idType, the same order doInBackground reads them
			// back.
			new MusicLoginAsyncTask().execute(id, pw, idType);
		} else {
			mDialog = PopupDialog.show(this,
					getString(R.string.setting_popup_title),
					getString(R.string.login_ucloud), true);
			new UcloudLoginAsyncTask().execute(id, pw, idType);
		}
	}

	/**
	 * Removes any dialog built earlier for either id, so the next showDialog rebuilds it through
	 * onCreateDialog instead of reusing the managed one.
	 */
	private void initDialog() {
		if (mNetworkDialog != null) {
			removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
		}
		if (mRoamingDialog != null) {
			removeDialog(DIALOG_NETWORK_ROAMING);
		}
	}

	/**
	 * Only the three online states listed first proceed to doLogin. The others show a toast or a
	 * dialog, and any status not listed here does nothing.
	 */
	private void accessNetwork() {
		initDialog();
		int status = NetworkStatus.getNetworkStatus(this);
		switch (status) {
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
			doLogin();
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
			Toast.makeText(this, getString(R.string.network_3G_permit_popup),
					Toast.LENGTH_SHORT).show();
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
			// The roaming dialog's buttons store the user's choice; only a permit calls back into
			// this method.
			showDialog(DIALOG_NETWORK_ROAMING);
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT:
			Toast.makeText(this,
					getString(R.string.metwork_3g_roaming_not_permit),
					Toast.LENGTH_SHORT).show();
			break;
		case NetworkStatus.NETWORK_NOT_ONLINE:
			showDialog(DIALOG_NETWORK_NOT_CONNECTED);
			break;
		}
	}

	/**
	 * Passes the ID and password through DosirakCryptoSystem.Encrypt for both types, stores them
	 * and the plain idType under the given type's keys, then redraws that section.
	 */
	private void processLoginSuccess(int type, String id, String pw,
			String idType) {
		SharedPreferences pref = getSharedPreferences(
				"LoginPreference", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		String encodedId = DosirakCryptoSystem.Encrypt(id);
		String encodedPw = DosirakCryptoSystem.Encrypt(pw);

		if (UCLOUD_TYPE == type) {
			edit.putString("ucloud_id", encodedId);
			edit.putString("ucloud_pw", encodedPw);
			edit.putString("ucloud_id_type", idType);
		} else if (DOSIRAK_TYPE == type) {
			edit.putString("dosirak_id", encodedId);
			edit.putString("dosirak_pw", encodedPw);
			edit.putString("dosirak_id_type", idType);
		} else {
			return;
		}
		// commit writes synchronously, so the preferences already hold the new entries when the
		// section is redrawn below.
		edit.commit();

		if (UCLOUD_TYPE == type) {
			updateUcloudState();
		} else if (DOSIRAK_TYPE == type) {
			updateDosirakState();
		}
	}

	/**
	 * 로그인 서버에 로그인 요청을 보내는 Task
	 */
	private class MusicLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Inputs kept so onPostExecute can save them on success. mResultCD stays null if the task
		 * ends before a login response is parsed.
		 */
		private String mId;
		private String mPw;
		private String mIdType;
		private String mResultCD;

		@Override
		protected Boolean doInBackground(String... strData) {
			mId = strData[0];
			mPw = strData[1];
			mIdType = strData[2];

			DosirakClient client = ((OMPApplication) getApplicationContext())
					.getDosirakClient();
			// The shared application client is handed this activity as its context before any
			// request is made.
			client.setContext(SettingLoginActivity.this);

			String response = client.getServerTime();
			if (null == response) {
				return false;
			}

			client.parseServertime(response);
			response = client.postLogin(mId, mPw, mIdType);
			if (null == response) {
				return false;
			}

			mResultCD = client.parseLogInResponse(response);
			if (client.isLogIn()) {
				return true;
			} else {
				return false;
			}
		}// end doInBackground().

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread and cancels the progress popup before any toast or alert.
			mDialog.cancel();

			if (result) {
				Toast.makeText(SettingLoginActivity.this,
						getString(R.string.login_olleh_music_success),
						Toast.LENGTH_SHORT).show();
				processLoginSuccess(DOSIRAK_TYPE, mId, mPw, mIdType);
			} else {
				// Chooses the alert text. A null mResultCD means no login response was parsed, so
				// the network error text is used. "DP001" or "DP002" give login_alert_olleh_music,
				// "DP003" the concurrent-login text, and any other code the server error text. For
				// example, if getServerTime returned null, mResultCD is still null and the network
				// error text is shown.
				updateDosirakState();
				int msgStringID = R.string.login_alert_olleh_music_network_error;
				if (mResultCD != null) {
					if (mResultCD.equals("DP001") || mResultCD.equals("DP002")) {
						msgStringID = R.string.login_alert_olleh_music;
					} else if (mResultCD.equals("DP003")) {
						msgStringID = R.string.login_alert_olleh_music_concurrent_login;
					} else {
						msgStringID = R.string.login_alert_olleh_music_server_error;
					}
				}

				PopupDialog.alert(SettingLoginActivity.this,
						getString(R.string.setting_popup_title),
						getString(msgStringID));
			}
		}
	}

	/**
	 * 로그인 서버에 로그인 요청을 보내는 Task
	 */
	private class UcloudLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * mLogInResponse stays null when postLogin returns null, and onPostExecute reads that as a
		 * network error.
		 */
		private String mId;
		private String mPw;
		private String mIdType;
		private String mResponse;
		private LogInResponse mLogInResponse;

		@Override
		protected Boolean doInBackground(String... strData) {
			mId = strData[0];
			mPw = strData[1];
			mIdType = strData[2];

			UcloudClient ucloudClient = ((OMPApplication) getApplicationContext())
					.getUcloudClient();

			mResponse = ucloudClient.postLogin(mId, mPw, mIdType);

			if (null == mResponse) {
				return false;
			}

			mLogInResponse = ucloudClient.parseLoginResponse(mResponse);

			if (ucloudClient.isLogIn()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mDialog.cancel();

			int msgStringID;

			if (result) {
				Toast.makeText(SettingLoginActivity.this,
						getString(R.string.login_ucloud_success),
						Toast.LENGTH_SHORT).show();
				processLoginSuccess(UCLOUD_TYPE, mId, mPw, mIdType);
			} else {

				// Null means the post gave no response. Otherwise the LogInResponse result code
				// picks the alert text, and unlisted codes fall to the generic server error text.
				if (null == mLogInResponse) {
					msgStringID = R.string.login_alert_ucloud_network_error;
				} else {
					int resultCD = mLogInResponse.getResultCD();

					switch (resultCD) {
					case ResponseCode.WRONG_PASSWORD:
						msgStringID = R.string.login_alert_ucloud_wrong_password;
						break;
					case ResponseCode.DUP_LOGIN:
						msgStringID = R.string.login_alert_ucloud_dup_login;
						break;
					case ResponseCode.NOT_KT_USER:
						msgStringID = R.string.login_alert_ucloud_not_kt_user;
						break;
					case ResponseCode.UNREGISTER_UCLOUD:
						msgStringID = R.string.login_alert_ucloud_unregister_ucloud;
						break;
					case ResponseCode.UNREGISTER_BILLING:
						msgStringID = R.string.login_alert_ucloud_unregister_billing;
						break;
					case ResponseCode.DUPLICATION_ERROR:
						msgStringID = R.string.login_alert_ucloud_id_pw_duplication_error;
						break;
					case ResponseCode.INVALID_PARAM:
						msgStringID = R.string.login_alert_ucloud_invalid_param;
						break;
					case ResponseCode.SERVER_ERROR:
						msgStringID = R.string.login_alert_ucloud_server_error;
						break;
					default:
						msgStringID = R.string.login_alert_ucloud_etc_server_error;
						break;
					}
				}

				PopupDialog.alert(SettingLoginActivity.this,
						getString(R.string.setting_popup_title),
						getString(msgStringID));

				// Redraws the section after the alert, so the fields match the stored credentials
				// and the client's flag.
				updateUcloudState();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			isMoving = true;
			break;

		case MotionEvent.ACTION_UP:
			if (!isMoving) {
				ScrollView cover = (ScrollView) v;

				int len = cover.getChildCount();
				for (int i = 0; i < len; i++) {
					View child = cover.getChildAt(i);
					Rect rect = new Rect();
					child.getHitRect(rect);
					if (rect.contains((int) event.getX(), (int) event.getY())) {
						if (!(child instanceof EditText)) {
							Util.toggleKeyboard(SettingLoginActivity.this,
									child, false);
						}
					}
				}
			} else {
				isMoving = false;
			}
			break;
		}
		// Returning false leaves the event to the ScrollView, so scrolling still works.
		return false;
	}

	/**
	 * Redraws the music section in one of three states. With no stored credentials, the fields are
	 * cleared and editable and the button shows the login image. When credentials are stored but
	 * the client is logged out, the fields are filled and editable with the login image. When
	 * logged in, the fields are filled but disabled along with the radio buttons, the button shows
	 * the logout image and both remove buttons are hidden.
	 */
	private void updateDosirakState() {
		DosirakClient dosirakClient = ((OMPApplication) getApplicationContext())
				.getDosirakClient();
		DosirakLogInUtil dosirakUtil = new DosirakLogInUtil();

		ImageView loginBtn = (ImageView) findViewById(R.id.btn_olleh_music_login);
		EditText idText = (EditText) findViewById(R.id.txt_olleh_music_id);
		EditText pwText = (EditText) findViewById(R.id.txt_olleh_music_password);
		RadioButton ollehMusicRadioBtn = (RadioButton) findViewById(R.id.olleh_music);
		RadioButton museRadioBtn = (RadioButton) findViewById(R.id.muse);
		// Each button image is a StateListDrawable holding a not-pressed and a pressed theme
		// image; a new pair is built on every call.
		StateListDrawable loginBtnState = new StateListDrawable();
		loginBtnState.addState(new int[] { -android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"login_btn_nor"));
		loginBtnState.addState(new int[] { android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"login_btn_sel"));
		StateListDrawable logoutBtnState = new StateListDrawable();
		logoutBtnState.addState(new int[] { -android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"logout_btn_nor"));
		logoutBtnState.addState(new int[] { android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"logout_btn_sel"));

		// The ID remove button shows while logged out; the logged-in branch below hides it.
		findViewById(R.id.btn_remove_olleh_music_id).setVisibility(View.VISIBLE);
		if (!dosirakUtil.getInfo(this)) {
			loginBtn.setImageDrawable(loginBtnState);
			idText.setText(null);
			pwText.setText(null);
			idText.setEnabled(true);
			pwText.setEnabled(true);
			ollehMusicRadioBtn.setEnabled(true);
			museRadioBtn.setEnabled(true);

		} else {
			// A stored id type of "1" or "2" selects the matching radio button; any other value
			// leaves the current selection.
			if (dosirakUtil.getIDType().equals("1")) {
				mMusicRadioGroup.check(R.id.olleh_music);
			} else if (dosirakUtil.getIDType().equals("2")) {
				mMusicRadioGroup.check(R.id.muse);
			}

			if (!dosirakClient.isLogIn()) {
				loginBtn.setImageDrawable(loginBtnState);
				idText.setEnabled(true);
				pwText.setEnabled(true);
				ollehMusicRadioBtn.setEnabled(true);
				museRadioBtn.setEnabled(true);
			} else if (dosirakClient.isLogIn()) {
				loginBtn.setImageDrawable(logoutBtnState);
				idText.setEnabled(false);
				pwText.setEnabled(false);
				ollehMusicRadioBtn.setEnabled(false);
				museRadioBtn.setEnabled(false);

				findViewById(R.id.btn_remove_olleh_music_id).setVisibility(
						View.GONE);
				findViewById(R.id.btn_remove_olleh_music_password)
						.setVisibility(View.GONE);
			}
			// Writes the stored ID and password back into the fields in both stored-credential
			// cases.
			idText.setText(dosirakUtil.getID());
			pwText.setText(dosirakUtil.getPW());
		}
	}

	/**
	 * Uses the same three states as updateDosirakState for the second section, which has no radio
	 * buttons.
	 */
	private void updateUcloudState() {
		UcloudClient ucloudClient = ((OMPApplication) getApplicationContext())
				.getUcloudClient();
		UcloudLogInUtil ucloudUtil = new UcloudLogInUtil();

		ImageView loginBtn = (ImageView) findViewById(R.id.btn_ucloud_login);
		EditText idText = (EditText) findViewById(R.id.txt_ucloud_id);
		EditText pwText = (EditText) findViewById(R.id.txt_ucloud_password);
		StateListDrawable loginBtnState = new StateListDrawable();
		loginBtnState.addState(new int[] { -android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"login_btn_nor"));
		loginBtnState.addState(new int[] { android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"login_btn_sel"));
		StateListDrawable logoutBtnState = new StateListDrawable();
		logoutBtnState.addState(new int[] { -android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"logout_btn_nor"));
		logoutBtnState.addState(new int[] { android.R.attr.state_pressed },
				SingletonRegistry.themeLoader.getDrawable(getApplicationContext(),
						"logout_btn_sel"));

		// Reset to visible on every call, so a redraw after logout shows it again once the
		// logged-in branch has hidden it.
		findViewById(R.id.btn_remove_ucloud_id).setVisibility(View.VISIBLE);
		if (!ucloudUtil.getInfo(this)) {
			loginBtn.setImageDrawable(loginBtnState);
			idText.setText(null);
			pwText.setText(null);
			idText.setEnabled(true);
			pwText.setEnabled(true);
		} else {
			if (!ucloudClient.isLogIn()) {
				loginBtn.setImageDrawable(loginBtnState);
				idText.setEnabled(true);
				pwText.setEnabled(true);
			} else if (ucloudClient.isLogIn()) {
				loginBtn.setImageDrawable(logoutBtnState);
				idText.setEnabled(false);
				pwText.setEnabled(false);

				findViewById(R.id.btn_remove_ucloud_id).setVisibility(
						View.GONE);
				findViewById(R.id.btn_remove_ucloud_password).setVisibility(
						View.GONE);
			}
			idText.setText(ucloudUtil.getID());
			pwText.setText(ucloudUtil.getPW());
		}
	}

	/**
	 * Removes the three preference keys of the given type, resets the application's client with
	 * initClient, redraws the section and shows a toast. Any other type does nothing.
	 */
	private void logOut(int type) {
		SharedPreferences pref = getSharedPreferences(
				"LoginPreference", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		if (DOSIRAK_TYPE == type) {
			edit.remove("dosirak_id");
			edit.remove("dosirak_pw");
			edit.remove("dosirak_id_type");
			// The keys are committed before the client reset and redraw, so the redraw runs after
			// the removal is written.
			edit.commit();

			((OMPApplication) getApplicationContext()).getDosirakClient()
					.initClient();
			updateDosirakState();
			Toast.makeText(this, R.string.logout_is_completed,
					Toast.LENGTH_SHORT).show();
		} else if (UCLOUD_TYPE == type) {
			edit.remove("ucloud_id");
			edit.remove("ucloud_pw");
			edit.remove("ucloud_id_type");
			edit.commit();

			((OMPApplication) getApplicationContext()).getUcloudClient()
					.initClient();
			updateUcloudState();
			Toast.makeText(this, R.string.logout_is_completed,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		View removeBtn = null;
		switch (v.getId()) {
		case R.id.txt_olleh_music_password:
			removeBtn = findViewById(R.id.btn_remove_olleh_music_password);
			break;
		case R.id.txt_ucloud_password:
			removeBtn = findViewById(R.id.btn_remove_ucloud_password);
			break;
		}

		if (v == null || removeBtn == null) {
			return;
		}

		if (hasFocus && v.isEnabled()) {
			removeBtn.setVisibility(View.VISIBLE);
		} else {
			removeBtn.setVisibility(View.GONE);
		}
	}
}
