package com.lormenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.common.service.LockScreenService;
import com.lormenia.common.service.ScanDownloadService;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

public class IntroActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Load the Tag information of StoredMedia to DB */
		I.T.parsing(this);

		/* Start MediaScanService for download & scan */
		Intent intentScanService = new Intent(this,
				ScanDownloadService.class);
		startService(intentScanService);
		
		Intent intentLockScreenService = new Intent(this,
				LockScreenService.class);
		startService(intentLockScreenService);

		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.introactivity);
		
		int screenWidth = Util.getDeviceWidth(this);
		int screenHeight = Util.getDeviceHeight(this);
		// Only applies when the width is 360. The margin shrinks by the bars' height: for a height
		// of 592 the bars take 48, so the margin is 245 - 48 = 197.
		if( screenWidth == 360 )
		{
			LinearLayout introSpinner = (LinearLayout)findViewById(R.id.intro_spinner) ;
			FrameLayout.LayoutParams introSpinnerLp = (FrameLayout.LayoutParams) introSpinner.getLayoutParams();
			int BarHeight = 640 - screenHeight;
			introSpinnerLp.bottomMargin = 245 - BarHeight;
			introSpinner.setLayoutParams(introSpinnerLp);
		}
		
		setProgressBarIndeterminateVisibility(true);
		
		initialize();
		
		/* 데이터 로밍 설정값 제거 */
		NetworkUtil.removeRoamingPreference(this);

		/*
		 * Access Network, in order to see current user has used OMP, UCLOUD or
		 * DOSIRAK service before and then processes login if there is user's
		 * information in the storage.
		 */
		accessNetwork();
	}
	
	/**
	 * Access Network, in order to see current user has used OMP, UCLOUD or
	 * DOSIRAK service before and then processes login if there is user's
	 * information in the storage.
	 * 
	 */
	private void accessNetwork() {
		// Login is tried only for status 1 or 2. Any other status skips it, but the timed move to
		// Home still happens.
		int status = NetworkStatus.getNetworkStatus(IntroActivity.this);

		switch (status) {
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
			processLogin();
			break;
		}
	}

	private void initialize() {		
		Handler handler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				final Intent goHomeIntent = new Intent(IntroActivity.this, HomeActivity.class);
				goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(goHomeIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();             
			}			
        };
        // After 4000 ms Home is opened and this screen is finished, whether or not the logins
        // below have completed.
        handler.sendEmptyMessageDelayed(0, 4000);		
	}

	private void processLogin() {
		try {
			// 유심 변경 되었는지 여부 확인
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String sSimSerial = mTelephonyMgr.getSimSerialNumber();

			final SharedPreferences sp = getSharedPreferences("sim_serial", MODE_PRIVATE);
			final String savedSimSerial = sp.getString("sim_serial",// 이전 SIM Serial
					"");

			// A missing SIM (null) never equals the stored serial, so every start without a SIM
			// clears the stored credentials. After a clear, no login is attempted on this start.
			if (sSimSerial == null || // 유심 장착 안했을 경우 null 리턴함
					sSimSerial.equalsIgnoreCase(savedSimSerial) == false) {
				// 유심 변경 되었으면 이전 Login id/pwd 삭제 및 유심 시리얼 정보 변경
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("sim_serial", sSimSerial);
				edit.commit();

				// ucloud id/pwd 삭제
				UcloudLogInUtil ucloud = new UcloudLogInUtil();
				ucloud.clearInfo(this);

				// dosirak id/pwd 삭제
				DosirakLogInUtil dosirak = new DosirakLogInUtil();
				dosirak.clearInfo(this);

				return;
			}
		} catch (Exception e) {
			Log.w("OllehMediaPlayer", 
					"[PlayerMediaProvider.PlayInfoHelper] Exception="
							+ e.toString());

		}

		/* ************ ucloud 우선 처리 ************ */
		/*
		 * Processes login with ucloud user information from the storage if
		 * there are user's information after going to the application.
		 */
		UcloudLogInUtil ucloud = new UcloudLogInUtil();
		// The ucloud and dosirak logins run as independent tasks and may overlap.
		if (ucloud.getInfo(this)) {
			new UcloudLoginAsyncTask().execute(ucloud.getID(), ucloud.getPW(),
					ucloud.getIDType());
		}
		// Processes login with dosirak user information from the storage if
		// there are user's information after going to the application.
		DosirakLogInUtil dosirak = new DosirakLogInUtil();
		if (dosirak.getInfo(this)) {
			new DosirakLoginAsyncTask().execute(dosirak.getID(),
					dosirak.getPW(), dosirak.getIDType());
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Not calling super keeps the default back handling from running while the intro is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 인트로 재생 중 , 백 키 눌렀을 때 Ignore 처리함 
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class UcloudLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String mResponse;
		private LogInResponse mLogInResponse;

		/**
		 * AsyncTask 수행. 자세한 내용은 API 참고.
		 * <p>
		 * 로그인 요청.
		 * 
		 * @param params
		 *            사용자로 부터 입력되는 ID, PW 및 ID/PW 구분자.
		 * @return 로그인 성공/실패 여부에 따라 <code>true/false</code>를 반환.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a worker thread. mLogInResponse stays null when there is no response, which
			// onPostExecute reports as a network error.
			Boolean success = false;

			UcloudClient ucloudClient = ((OMPApplication) getApplicationContext())
					.getUcloudClient();

			mResponse = ucloudClient.postLogin(params[0], params[1], params[2]);
			if (mResponse != null) {
				mLogInResponse = ucloudClient.parseLoginResponse(mResponse);

				if (ucloudClient.isLogIn()) {
					success = true;
				} else {
					success = false;
				}
			}

			return success;
		}

		/**
		 * AsyncTask 수행. 자세한 내용은 API 참고.
		 * <p>
		 * 로그인 결과 처리 및 화면 전환 코드 작성부
		 * 
		 * @param result
		 *            로그인 성공, 실패 여부.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if (result == true) {
				Toast.makeText(
						IntroActivity.this,
						getString(R.string.login_ucloud_success),
						Toast.LENGTH_SHORT).show();
			} else {
				int msgStringID;
				if (mLogInResponse == null) {
					msgStringID = R.string.login_alert_ucloud_network_error;
				} else {
					int resultCD = mLogInResponse.getResultCD();

					// Every result code not listed here falls through to the generic server error
					// message.
					switch (resultCD) {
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
					case ResponseCode.DUP_LOGIN:
						msgStringID = R.string.login_alert_ucloud_dup_login;
						break;
					case ResponseCode.WRONG_PASSWORD:
						msgStringID = R.string.login_alert_ucloud_wrong_password;
						break;
					case ResponseCode.SERVER_ERROR:
						msgStringID = R.string.login_alert_ucloud_server_error;
						break;
					case ResponseCode.INVALID_PARAM:
						msgStringID = R.string.login_alert_ucloud_invalid_param;
						break;
					default:
						msgStringID = R.string.login_alert_ucloud_etc_server_error;
						break;
					}
				}

				Toast.makeText(IntroActivity.this,
						getString(msgStringID),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class DosirakLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String mResultCD;

		/**
		 * AsyncTask 수행. 자세한 내용은 API 참고.
		 * <p>
		 * 로그인 요청.
		 * 
		 * @param params
		 *            사용자로 부터 입력되는 ID, PW 및 ID/PW 구분자.
		 * @return 로그인 성공/실패 여부에 따라 <code>true/false</code>를 반환.
		 */

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean retVal = false;

			DosirakClient dosirakClient = ((OMPApplication) getApplicationContext())
					.getDosirakClient();

			if (dosirakClient != null) {
				// The server time is fetched and parsed before login. If that fails, the task
				// returns false with mResultCD still null, which shows the network error message.
				dosirakClient.setContext(IntroActivity.this);

				// 서버 시간 구함
				String response = dosirakClient.getServerTime();
				if (response != null) {
					// 서버 시간 파싱함
					dosirakClient.parseServertime(response);
				} else {
					return retVal;
				}

				// 로그인
				response = dosirakClient
						.postLogin(params[0], params[1], params[2]);
				if (response != null) {
					// 로그인 결과 파싱함
					mResultCD = dosirakClient.parseLogInResponse(response);

					if (dosirakClient.isLogIn()) {
						retVal = true;
					}
				}
			}

			return retVal;
		}

		/**
		 * AsyncTask 수행. 자세한 내용은 API 참고.
		 * <p>
		 * 로그인 결과 처리 및 화면 전환 코드 작성부
		 * 
		 * @param result
		 *            로그인 성공, 실패 여부.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == true) {
				Toast.makeText(
						IntroActivity.this,
						getString(R.string.login_olleh_music_success),
						Toast.LENGTH_SHORT).show();
			} else {
				int msgStringID = R.string.login_alert_olleh_music_network_error;

				if (mResultCD != null) {
					if (mResultCD.equals("DP001")
							|| mResultCD.equals("DP002")) {
						// 죄송합니다. 가입 후 이용가능 안내
						msgStringID = R.string.login_alert_olleh_music;
					} else if (mResultCD
							.equals("DP003")) {
						// 죄송합니다. 중복 로그인 오류입니다.
						msgStringID = R.string.login_alert_olleh_music_concurrent_login;
					} else {
						// 나머지 에러코드들 => 서버 오류 안내
						msgStringID = R.string.login_alert_olleh_music_server_error;
					}
				}

				Toast.makeText(IntroActivity.this,
						getString(msgStringID),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
