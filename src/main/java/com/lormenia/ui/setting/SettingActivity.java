/*
 * Shows the settings menu, opening one sub-screen per row and keeping two toggles: an earset flag
 * stored through ConfigData, and a 3G download flag stored through NetworkUtil. The earset box
 * writes its flag as soon as it changes. The 3G box is re-read from NetworkUtil in onResume and
 * listened to only while the activity is resumed. Checking it opens a confirmation dialog whose
 * positive button stores the flag. Declining or cancelling unchecks the box, which runs
 * onCheckedChanged again to clear the flag and, off Wi-Fi, cancel all downloads.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.common.service.IDownloadService;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.PopupDialog;

public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog for the 3G confirmation popup.
     */
    private static final int DIALOG_3G_NETWORK = 1;
    private CheckBox mCheckBox;
    private CheckBox mEarsetCheckBox;
    PopupDialog m3GNetworkDialog;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);

        mContext = this;

        // mCheckBox is the 3G toggle; its listener is attached in onResume, not here.
        mCheckBox = (CheckBox) findViewById(R.id.btn_setting_3g);
        mEarsetCheckBox = (CheckBox) findViewById(R.id.btn_setting_earset);
        /*
		 * ConfigData의 mEarsetFlag 값도 로딩
		 */
        ConfigData config = SingletonRegistry.R.getConfig();
        // The box is set from the stored flag before the listener below is attached, so loading
        // the state does not write it back.
        if (config.getEarsetFlag(mContext)) {
            mEarsetCheckBox.setChecked(true);
        } else {
            mEarsetCheckBox.setChecked(false);
        }
        // Every change, whether tapped directly or toggled from the row click in onClick,
        // immediately stores the new earset flag.
        mEarsetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ConfigData config = SingletonRegistry.R.getConfig();
                    config.setEarsetFlag(mContext, true);
                } else {
                    ConfigData config = SingletonRegistry.R.getConfig();
                    config.setEarsetFlag(mContext, false);
                }

            }
        });
        // All rows share onClick below, which dispatches on the view id.
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.setting_login).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_equalizer).setOnClickListener(this);
        findViewById(R.id.setting_earset).setOnClickListener(this);
        findViewById(R.id.setting_lock_screen).setOnClickListener(this);
        findViewById(R.id.setting_lyrics).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.setting_3g).setOnClickListener(this);
        findViewById(R.id.setting_theme_info).setOnClickListener(this);
        findViewById(R.id.setting_home_image_info).setOnClickListener(this);
        findViewById(R.id.setting_version_info).setOnClickListener(this);

        findViewById(R.id.setting_voa_notice).setOnClickListener(this);
        findViewById(R.id.setting_voa_suggest).setOnClickListener(this);
        findViewById(R.id.setting_voa_voc).setOnClickListener(this);
    }

    public void onResume() {
        // The stored flag is applied before the listener is attached, so restoring the state
        // neither shows the confirmation dialog nor cancels downloads.
        boolean g3DownFlag = NetworkUtil.get3GAccessFlag(this);
        if (g3DownFlag) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }

        mCheckBox.setOnCheckedChangeListener(this);
        super.onResume();
    }

    public void onPause() {
        // Detached so the box can change while paused without running onCheckedChanged; onResume
        // reattaches it.
        mCheckBox.setOnCheckedChangeListener(null);
        super.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and finishes the
                // activities above it, this one included, rather than stacking a new home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Must follow startActivity to replace the default animation for that transition.
                this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
                break;
            case R.id.setting_login:
                Intent intent1 = new Intent(this, SettingLoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_share:
                Intent intent2 = new Intent(this, SettingShareActivity.class);
                startActivity(intent2);
                break;
            case R.id.setting_equalizer:
                Intent intent3 = new Intent(this, SettingEqualizerActivity.class);
                startActivity(intent3);
                break;
            case R.id.setting_earset:
                // Toggling the box fires its own listener, which saves the earset flag.
                mEarsetCheckBox.setChecked(!mEarsetCheckBox.isChecked());
                break;
            case R.id.setting_lock_screen:
                Intent intent5 = new Intent(this, SettingLockScreenActivity.class);
                startActivity(intent5);
                break;
            case R.id.setting_lyrics:
                Intent intent6 = new Intent(this, SettingCaptionActivity.class);
                startActivity(intent6);
                break;
            case R.id.setting_3g:
                // Toggling goes through onCheckedChanged: checking shows the confirmation dialog,
                // and unchecking clears the flag.
                mCheckBox.setChecked(!mCheckBox.isChecked());
                break;
            case R.id.setting_home_image_info:
            	Intent intent7 = new Intent(this, SettingHomeImageActivity.class);
                startActivity(intent7);
            	break;
            case R.id.setting_theme_info:
                Intent intent8 = new Intent(this, SettingThemeActivity.class);
                startActivity(intent8);
                break;
            case R.id.setting_voa_notice:
                Intent intent9 = new Intent(this, SettingVoaNoticeActivity.class);
                startActivity(intent9);
                break;
            case R.id.setting_voa_suggest:
                Intent intent10 = new Intent(this, SettingVoaSuggestActivity.class);
                startActivity(intent10);
                break;
            case R.id.setting_voa_voc:
                Intent intent11 = new Intent(this, SettingVoaVocActivity.class);
                startActivity(intent11);
                break;
            case R.id.setting_help:
                Intent intent12 = new Intent(this, SettingHelpActivity.class);
                startActivity(intent12);
                break;
            case R.id.setting_version_info:
                Intent intent13 = new Intent(this, SettingVersionActivity.class);
                startActivity(intent13);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DIALOG_3G_NETWORK leaves this null, which is returned as no dialog.
        PopupDialog m3GNetworkDialog = null;
        switch (id) {
            case DIALOG_3G_NETWORK:
                m3GNetworkDialog = new PopupDialog(this, "confirm");
                m3GNetworkDialog
                        .setTitle(R.string.setting_popup_title);
                m3GNetworkDialog.setMessage(R.string.setting_network_policy);
                m3GNetworkDialog.setPositiveButton(R.string.permit);
                m3GNetworkDialog.setNegativeButton(R.string.not_permit);
                m3GNetworkDialog.setCancelable(true);
                // The flag is set to true only by the positive button; checking the box alone
                // stores nothing.
                m3GNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // NetWork Setting 3G 다운 가능하도록 설정.
                                NetworkUtil.set3GAccessFlag(mContext, true);
                                dialog.dismiss();
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                // 체크 되어 있다면 Uncheck
                                boolean ischecked = mCheckBox.isChecked();
                                if (ischecked != false) {
                                    mCheckBox.setChecked(!ischecked);
                                }

                                dialog.dismiss();
                                break;
                        }
                    }
                });

                // Back or an outside tap takes the same path as the negative button.
                m3GNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // NetWork Setting check 해제.
                        boolean ischecked = mCheckBox.isChecked();
                        if (ischecked != false) {
                            mCheckBox.setChecked(!ischecked);
                        }
                        dialog.dismiss();
                    }
                });
                break;
        }
        return m3GNetworkDialog;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Called only while resumed, since onResume attaches this listener and onPause removes it.
        if (flag) {
            // 체크시.
            showDialog(DIALOG_3G_NETWORK);
        } else {
            // 해제시.
            boolean isWifi = NetworkUtil.isWifiEnable(this);
            // On Wi-Fi, running downloads are left alone; without Wi-Fi they are cancelled because
            // 3G use is no longer allowed.
            if (!isWifi) {
                OMPApplication omp = (OMPApplication) getApplicationContext();
                IDownloadService service = omp.getDownloader();
                // With no download service available there is nothing to cancel and no toast is
                // shown.
                if (service != null) {
                    try {
                        service.requestCancelAllDownload();
                        Toast.makeText(this, R.string.setting_set_3g_cancel_download,
                        		Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        // A failed remote call is only logged; the flag is still cleared below.
                        e.printStackTrace();
                    }
                }
            }
            // Stored on every uncheck, whether or not a download was cancelled.
            NetworkUtil.set3GAccessFlag(this, false);
        }
    }
}
