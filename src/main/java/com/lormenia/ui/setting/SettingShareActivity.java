/*
 * Keeps a signed-in flag per SNS in a private preference file and lets the user flip each one by
 * tapping its row. onCreate copies the three stored flags into check boxes. After that, onClick
 * reads a box's current state to choose between signing in and asking before signing out. Every
 * path writes the flag with setLogin before it updates the box, so the box and the stored value
 * stay in step.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.ui.PopupDialog;

/**
 * 메뉴명 : 설정 > SNS 계정 설정
 *
 * The sign-in here is only a stored flag per SNS; posting itself is left to the SNS app. A box
 * shows its flag and is changed only through its row. Facebook and Twitter ask before logging
 * out, KakaoTalk has no account to log out of and just toggles.
 */
public class SettingShareActivity extends Activity implements View.OnClickListener {

    /**
     * Preference file used by both isLogin and setLogin; each key below holds one boolean, false
     * until it is first written.
     */
    private static final String SHARE_PREFERENCE = "share_preference";
    private static final String KEY_FACEBOOK = "facebook";
    private static final String KEY_TWITTER = "twitter";
    private static final String KEY_KAKAOTALK = "kakaotalk";

    /**
     * onClick takes the box state as the current flag, so a box may only be changed together with
     * setLogin.
     */
    private CheckBox mFacebookCheckBox;
    private CheckBox mTwitterCheckBox;
    private CheckBox mKakaotalkCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_share_activity);

        ((TextView) findViewById(R.id.title)).setText(R.string.setting_share_sns);

        mFacebookCheckBox = (CheckBox) findViewById(R.id.check_facebook);
        mTwitterCheckBox = (CheckBox) findViewById(R.id.check_twitter);
        mKakaotalkCheckBox = (CheckBox) findViewById(R.id.check_kakaotalk);

        // No listener is set on the boxes, so restoring them here writes nothing back.
        mFacebookCheckBox.setChecked(isLogin(this, KEY_FACEBOOK));
        mTwitterCheckBox.setChecked(isLogin(this, KEY_TWITTER));
        mKakaotalkCheckBox.setChecked(isLogin(this, KEY_KAKAOTALK));

        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_twitter).setOnClickListener(this);
        findViewById(R.id.share_kakaotalk).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_facebook:
                // Checked means signed in: a checked box leads to the logout question, an
                // unchecked one signs in at once.
                if (mFacebookCheckBox.isChecked()) {
                    confirmLogout(KEY_FACEBOOK, mFacebookCheckBox, R.string.share_popup_logout_facebook);
                } else {
                    login(KEY_FACEBOOK, mFacebookCheckBox);
                }
                break;
            case R.id.share_twitter:
                if (mTwitterCheckBox.isChecked()) {
                    confirmLogout(KEY_TWITTER, mTwitterCheckBox, R.string.share_popup_logout_twitter);
                } else {
                    login(KEY_TWITTER, mTwitterCheckBox);
                }
                break;
            case R.id.share_kakaotalk:
                // Computed once so the stored flag and the box get the same value; for example, an
                // unchecked box gives true for both.
                boolean checked = !mKakaotalkCheckBox.isChecked();
                setLogin(this, KEY_KAKAOTALK, checked);
                mKakaotalkCheckBox.setChecked(checked);
                break;
        }
    }

    private void login(String key, CheckBox checkBox) {
        // Stores first and then checks the box, so the box never shows a state that was not saved.
        setLogin(this, key, true);
        checkBox.setChecked(true);
        Toast.makeText(this, R.string.login_complete, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is cleared only by the yes button. No, back or an outside tap leave it set.
     */
    private void confirmLogout(final String key, final CheckBox checkBox, int messageId) {
        PopupDialog popup = new PopupDialog(this, "question");
        popup.setMessage(messageId);
        popup.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        setLogin(SettingShareActivity.this, key, false);
                        // The box is cleared only here, after the flag, so a declined logout
                        // leaves both still set.
                        checkBox.setChecked(false);
                        Toast.makeText(SettingShareActivity.this, R.string.logout_complete,
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        });
        popup.setCancelable(true);
        popup.show();
    }

    private static boolean isLogin(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // The default false means a key that was never written counts as signed out.
        return sp.getBoolean(key, false);
    }

    private static void setLogin(Context context, String key, boolean login) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // commit saves before returning, so when the screen is opened again, isLogin reads the new
        // value.
        sp.edit().putBoolean(key, login).commit();
    }
}
