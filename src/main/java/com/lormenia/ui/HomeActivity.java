/*
 * Acts as the home screen, sending button taps to the media, book, comic, setting and help screens
 * and owning start-up checks and full shutdown. On creation it asks a service for an update check
 * and waits for the answer on a one-shot receiver. It also checks the network state, showing a
 * matching dialog, and listens for phone service changes to clear stored login data when the SIM
 * serial differs from the saved one. Each resume reloads the home image and rechecks the network.
 * Back opens an exit dialog whose confirm releases media, downloads and the widget state, then
 * kills the process.
 */
package com.lormenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lormenia.R;
import com.lormenia.common.DosirakLogInUtil;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.UcloudLogInUtil;
import com.lormenia.common.component.InstallUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.common.service.LockScreenService;
import com.lormenia.common.service.ScanDownloadService;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.util.Log;
import com.lormenia.ui.music.MusicMainActivity;
import com.lormenia.ui.picture.PictureMainActivity;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingHelpActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.video.VideoMainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeActivity extends Activity implements View.OnClickListener {

    public static final String ACTION_SVC_CTRL_COMMAND = "android.intent.action.MEDIA_CONTROL";
    public static final String DATATYPE_SVC_CTRL_COMMAND = "vnd.kaf.application.nplayer/app";
    
    /**
     * Login failure codes; 3 stands for the cases coded 1 and 2 together.
     */
    public static final int LOGIN_FAIL_NONE = 0;
    public static final int LOGIN_FAIL_DOSIRAK = 1;
    public static final int LOGIN_FAIL_UCLOUD = 2;
    public static final int LOGIN_FAIL_DOSIRAK_UCLOUD = 3;
    
    private static final String TAG = "HomeActivity";
    
    /**
     * Ids of the managed dialogs built in onCreateDialog and raised through showDialog.
     */
    private final int DIALOG_EXIT = 0;
    private final int DIALOG_LOGIN_CHECK = 1;
    private final int DIALOG_NETWORK_NOT_CONNECTED = 2;
    private final int DIALOG_NETWORK_ROAMING = 3;
    private final int DIALOG_NETWORK_3G_PERMIT = 4;

    private PopupDialog mExitDialog;
    private PopupDialog mLoginDialog;
    private PopupDialog mNetworkDialog;
    private PopupDialog mRoamingDialog;
    private PopupDialog m3gPermitDialog;
    private int displayWidth;
    private ImageView mHomeImage;

    /**
     * Carries the notice checkbox state from its change listener to the button handler in
     * showNotice.
     */
    private boolean mIsChecked = false;
    private PhoneStateListener mPhoneStateListener;
    /**
     * One-shot receiver for the update-check reply sent after checkUpdate. On first delivery it
     * unregisters itself and clears this field, which tells onDestroy not to unregister it again.
     */
    private BroadcastReceiver mUpdateCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only a true "result" extra leads to the update prompt; a missing key reads as false.
            boolean isResult = bundle.getBoolean("result");

            unregisterReceiver(mUpdateCheckReceiver);
            mUpdateCheckReceiver = null;
            if (isResult) {
                PopupDialog popup = new PopupDialog(context, "question");
                popup.setMessage(R.string.confirm_to_update);
                popup.setPositiveButton(R.string.confirm);
                popup.setNegativeButton(R.string.cancel);
                popup.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button starts the update, but every button dismisses.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            doUpdate();
                        dialog.dismiss();
                    }
                });
                popup.setCancelable(true);
                popup.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        checkUpdate();

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Kept for getSampleSize, which scales decoding of a home image file against this width.
        displayWidth = display.getWidth();

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_ebook).setOnClickListener(this);
        findViewById(R.id.btn_comic).setOnClickListener(this);
        mHomeImage = (ImageView) findViewById(R.id.home_image);

        // The first onResume runs this check again; initDialog removes any dialog built here
        // before a new one is shown.
        accessNetwork();

        // 서비스 상태 변경 감지
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stored in a field so onDestroy can pass the same listener back with LISTEN_NONE to stop
        // updates.
        tm.listen(mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
            }
            
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
            	Log.d(TAG, "MESSAGE");
            	
            	try {
                	// SIM 시리얼 비교 후 저장
            		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            		String sSimSerial = mTelephonyMgr.getSimSerialNumber();
            		SharedPreferences sp = getSharedPreferences("sim_serial", MODE_PRIVATE);
            		String savedSimSerial = sp.getString("sim_serial", "");
            		
            		// A null serial always counts as a change. The serial is saved as read, and
            		// then the Ucloud and Dosirak login data are both cleared.
            		if (sSimSerial == null || !sSimSerial.equalsIgnoreCase(savedSimSerial)) {
            			SharedPreferences.Editor edit = sp.edit();
            			edit.putString("sim_serial", sSimSerial);
            			edit.commit();
                		
        				// 로그인 유클라우드, 도시락 정보 삭제
                    	UcloudLogInUtil ucloud = new UcloudLogInUtil();
                    	ucloud.clearInfo(HomeActivity.this);
                    	DosirakLogInUtil dosirak = new DosirakLogInUtil();
                    	dosirak.clearInfo(HomeActivity.this);
    				}
        			
				} catch (Exception e) {
					// Any failure is logged and swallowed, so the listener keeps receiving later
					// service changes.
					Log.w("OllehMediaPlayer", "[PlayerMediaProvider.PlayInfoHelper] Exception=" + e.toString());
				}
            	
            }
        }, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    public int getSampleSize(ContentResolver cr, String pathName) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        
        // Downsamples only when the image is more than twice the screen width. With displayWidth
        // 480, a 1200-pixel image gives 1200 / 480 = 2, while a 900-pixel image keeps 1.
        if (options.outWidth > (displayWidth * 2)) {
            int inSampleSize = (options.outWidth / displayWidth);
            if (inSampleSize > 1) {
                return inSampleSize;
            }
        }
        return 1;
    }

    public Bitmap getBitmap(ContentResolver cr, String pathName) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the same file a second time, now at the computed sample size.
        int sampleSize = getSampleSize(cr, pathName);
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    private void changeHomeImage() {
        // Type 1 shows one bundled image and type 2 loads a file path from SingletonRegistry. Any
        // other value falls back to the second bundled image.
        int imgType = SingletonRegistry.INSTANCE.getHomeImageType(this);
        
        if (imgType == 1) {
            mHomeImage.setImageResource(R.drawable.home_image_01);
        } else if (imgType == 2) {
            String pathName = SingletonRegistry.INSTANCE.getHomeImagePath();
            // Decoding errors are swallowed, leaving whatever image the view already showed.
            try {
                mHomeImage.setImageBitmap(getBitmap(getContentResolver(), pathName));
            } catch (Exception e) {
            }
        } else {
            mHomeImage.setImageResource(R.drawable.home_image_02);
        }
    }

    /**
     * removeDialog drops a cached managed dialog so the next showDialog calls onCreateDialog
     * again. The non-null checks mark which of the three were ever built.
     */
    private void initDialog() {
        if (mNetworkDialog != null)
            removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
        if (mRoamingDialog != null)
            removeDialog(DIALOG_NETWORK_ROAMING);
        if (m3gPermitDialog != null)
            removeDialog(DIALOG_NETWORK_3G_PERMIT);
    }

    private void accessNetwork() {
        initDialog();
        // Only these three statuses prompt; every other status shows nothing.
        int status = NetworkStatus.getNetworkStatus(this);
        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE:
                showDialog(DIALOG_NETWORK_NOT_CONNECTED);
                break;
            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
                showDialog(DIALOG_NETWORK_3G_PERMIT);
                break;
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
                showDialog(DIALOG_NETWORK_ROAMING);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a home image type changed on another screen appears on return.
        changeHomeImage();
        accessNetwork();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the shared NPlayerReceiver instance and stops the scan-download service
        // along with this screen.
        unregisterReceiver(NPlayerReceiver.getInstance(this));
        Intent intent = new Intent(this, ScanDownloadService.class);
        stopService(intent);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        // Null once the update reply has arrived, because the receiver then unregistered itself.
        if (mUpdateCheckReceiver != null)
            unregisterReceiver(mUpdateCheckReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The login and network cases call show() themselves before returning, while the exit case
        // is shown by showDialog alone.
        switch (id) {
            case DIALOG_EXIT:
                mExitDialog = new PopupDialog(this, "question");
                mExitDialog.setMessage(R.string.confirm_to_exit);
                mExitDialog.setOnClickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // Dismisses first, because exitApplication ends the process and
                            // nothing after it runs.
                            exitApplication();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                return mExitDialog;
            case DIALOG_LOGIN_CHECK:
                mLoginDialog = new PopupDialog(this, "confirm");
                mLoginDialog.setTitle(R.string.login_alert_title);
                mLoginDialog.setMessage(R.string.login_alert_init_login_info);
                mLoginDialog.setPositiveButton(R.string.setting_title);
                mLoginDialog.setNegativeButton(R.string.login_alert_close);
                mLoginDialog.setOnClickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            // Confirm opens the login settings screen; close only dismisses.
                            intent = new Intent(HomeActivity.this, SettingLoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                mLoginDialog.show();
                return mLoginDialog;
            case DIALOG_NETWORK_NOT_CONNECTED:
                mNetworkDialog = new PopupDialog(this, "confirm");
                mNetworkDialog.setTitle(R.string.network_title);
                mNetworkDialog.setMessage(R.string.network_not_conneted);
                mNetworkDialog.setPositiveButton(R.string.network_retry);
                mNetworkDialog.setNegativeButton(R.string.confirm);
                mNetworkDialog.setOnClickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            // Retry reruns the whole check, which removes this dialog and may
                            // raise another.
                            accessNetwork();
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                mNetworkDialog.show();
                return mNetworkDialog;
            case DIALOG_NETWORK_ROAMING:
                mRoamingDialog = new PopupDialog(this, "confirm");
                mRoamingDialog.setTitle(R.string.network_3G_setting_title);
                mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
                mRoamingDialog.setPositiveButton(R.string.permit);
                mRoamingDialog.setNegativeButton(R.string.not_permit);
                mRoamingDialog.setOnClickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            // Permit stores 1 through NetworkUtil and rechecks the network; deny
                            // stores 2 and stops there.
                            NetworkUtil.setRoamingPreference(HomeActivity.this, 1);
                            accessNetwork();
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            NetworkUtil.setRoamingPreference(HomeActivity.this, 2);
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                mRoamingDialog.show();
                return mRoamingDialog;
            case DIALOG_NETWORK_3G_PERMIT:
                m3gPermitDialog = new PopupDialog(this, "confirm");
                m3gPermitDialog.setTitle(R.string.network_title);
                m3gPermitDialog.setMessage(R.string.network_3G_permit_init_popup);
                m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
                m3gPermitDialog.setNegativeButton(R.string.close);
                m3gPermitDialog.setOnClickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            // Sets the 3G access flag, then rechecks so any remaining network
                            // issue can surface in its own dialog.
                            NetworkUtil.set3GAccessFlag(HomeActivity.this, true);
                            dialog.dismiss();
                            accessNetwork();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                m3gPermitDialog.show();
                return m3gPermitDialog;
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly; leaving goes through the exit dialog.
        showDialog(DIALOG_EXIT);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ebook and comic are started through InstallUtil, while the other ids start activities by
        // class.
        switch (v.getId()) {
        case R.id.btn_music:
            intent = new Intent(this, MusicMainActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_video:
            intent = new Intent(this, VideoMainActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_photo:
            intent = new Intent(this, PictureMainActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_ebook:
            InstallUtil.startOllehEBook(this);
            break;
        case R.id.btn_comic:
            InstallUtil.startOllehComics(this);
            break;
        case R.id.btn_setting:
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_info:
            intent = new Intent(this, SettingHelpActivity.class);
            startActivity(intent);
            break;
        }
    }

    private void checkUpdate() {
        // Registered before the service starts so the reply broadcast can be caught. Its action is
        // the package name plus a fixed suffix.
        registerReceiver(mUpdateCheckReceiver, new IntentFilter(this.getPackageName()
                + ".action.SELF_UPDATE_CHECK_RECEIVERD"));

        Intent intent = new Intent();
        // The service is chosen by data and MIME type only, with the package name as the data URI.
        Uri uri = Uri.parse(getPackageName());
        intent.setDataAndType(uri, "vnd.olleh.app.store/vnd.update.check");
        startService(intent);
    }

    private void doUpdate() {
        // Asks the update service to update this package as type APP, then exits at once.
        Intent intent = new Intent("com.kt.olleh.intent.action.UPDATE");
        intent.putExtra("type", "APP");
        intent.putExtra("package_name", getPackageName());
        startService(intent);
        exitApplication();
    }

    void exitApplication() {
        // Cleanup runs in a fixed order and ends by killing the process, so every cleanup step
        // must come before that final call.
        Log.d("OllehMediaPlayer", "[HomeActivity.exitApplication]");
        
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        LockScreenService.exitKeyGuard(km);

        MediaService media = SingletonRegistry.INSTANCE.getMediaService();
        // The previous parser is released only when a media service exists.
        if (media != null) {
            media.releaseMedia();
            SingletonRegistry.INSTANCE.releasePrevParser();
        }

        MusicAppWidgetProvider appWidget = MusicAppWidgetProvider.getInstance();
        if (appWidget != null) {
            // Notifies the widget with 0, and only when a widget instance exists.
            appWidget.notifyChange(this, 0);
        }
        // Clears the roaming choice stored through NetworkUtil.
        NetworkUtil.removeRoamingPreference(this);
        
        try {
			((OMPApplication) getApplicationContext()).getDownloader().requestCancelAllDownloadSync();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        ((OMPApplication) getApplicationContext()).unbindDownloadService();
        
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    void showNotice() {
        // 공지 레이어 표시
        final SharedPreferences preference = getSharedPreferences("common", Activity.MODE_PRIVATE);
        // The notice keeps appearing until it is closed once with the box ticked.
        boolean close_notice = preference.getBoolean("close_notice", false);
        
        if (!close_notice) {
            PopupDialog popup = new PopupDialog(this, "checkbox_no_message");
            popup.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the neutral button saves and dismisses. The stored flag copies the
                    // checkbox state at that moment.
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        SharedPreferences.Editor edit = preference.edit();
                        if (mIsChecked) {
                            edit.putBoolean("close_notice", true);
                        } else {
                            edit.putBoolean("close_notice", false);
                        }
                        edit.commit();
                        dialog.dismiss();
                    }
                }
            });
            popup.setCheckBoxMessage(R.string.popup_beta_checkbox_message);
            popup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only records the state; nothing is saved until the neutral button is
                    // pressed.
                    mIsChecked = isChecked;
                }
            });
            popup.show();
        }
    }
    
}
