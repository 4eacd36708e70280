/*
 * Shows three lock screen settings as check boxes and saves each change the moment it happens.
 * onCreate reads the stored LockScreenPreference flags into the boxes and only then attaches the
 * checked-change listener. From then on, a tap on a row flips its box in onClick, and the box's
 * change reaches onCheckedChanged, which writes the matching flag. Nothing is held apart from the
 * boxes and the stored preferences, so the boxes always mirror what was last saved.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.component.LockScreenPreference;
import com.lormenia.ui.PopupDialog;

/**
 * 메뉴명 : 설정 > 잠금화면 설정
 *
 * Each row toggles its check box, and each box writes its LockScreenPreference flag.
 */
public class SettingLockScreenActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Looked up once in onCreate; each box's checked state is the on-screen copy of one stored
     * flag.
     */
    private CheckBox mLockSettingCheckBox;
    private CheckBox mDirectUnlockCheckBox;
    private CheckBox mHideStatusBarCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lock_screen_activity);

        ((TextView) findViewById(R.id.title)).setText(R.string.lock_screen_title);

        mLockSettingCheckBox = (CheckBox) findViewById(R.id.check_lock_setting);
        mDirectUnlockCheckBox = (CheckBox) findViewById(R.id.check_direct_unlock);
        mHideStatusBarCheckBox = (CheckBox) findViewById(R.id.check_hide_status_bar);

        // 저장된 설정 값 읽어오기. The boxes are set before the listener is attached, so
        // restoring them writes nothing and shows no popup.
        mLockSettingCheckBox.setChecked(LockScreenPreference.isLockSetting(this));
        mDirectUnlockCheckBox.setChecked(LockScreenPreference.isDirectUnlock(this));
        mHideStatusBarCheckBox.setChecked(LockScreenPreference.isHideStatusBar(this));

        mLockSettingCheckBox.setOnCheckedChangeListener(this);
        mDirectUnlockCheckBox.setOnCheckedChangeListener(this);
        mHideStatusBarCheckBox.setOnCheckedChangeListener(this);

        // The rows take the tap, so touching anywhere on a row toggles its box rather than only
        // the box itself.
        findViewById(R.id.lock_setting).setOnClickListener(this);
        findViewById(R.id.direct_unlock).setOnClickListener(this);
        findViewById(R.id.hide_status_bar).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_setting:
                // Flipping always changes the value, so CompoundButton always calls
                // onCheckedChanged once, and that call does the saving; onClick itself writes
                // nothing.
                mLockSettingCheckBox.setChecked(!mLockSettingCheckBox.isChecked());
                break;
            case R.id.direct_unlock:
                mDirectUnlockCheckBox.setChecked(!mDirectUnlockCheckBox.isChecked());
                break;
            case R.id.hide_status_bar:
                mHideStatusBarCheckBox.setChecked(!mHideStatusBarCheckBox.isChecked());
                break;
        }
    }

    /**
     * Chooses by the id of the box, not of the row, so each case here must match an id looked up
     * in onCreate.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_lock_setting:
                // Written at each change, so there is no separate save step and leaving the screen
                // keeps what was chosen.
                LockScreenPreference.setLockSetting(this, isChecked);
                break;
            case R.id.check_direct_unlock:
                LockScreenPreference.setDirectUnlock(this, isChecked);
                // Direct unlock releases the keyguard only when no secure lock (pattern or
                // password) is set, so turning it on tells the user so.
                if (isChecked) {
                    PopupDialog.alert(this, getString(R.string.setting_popup_title),
                            getString(R.string.setting_direct_unlock_popup_msg));
                }
                break;
            case R.id.check_hide_status_bar:
                LockScreenPreference.setHideStatusBar(this, isChecked);
                break;
        }
    }
}
