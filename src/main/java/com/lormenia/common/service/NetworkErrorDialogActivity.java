/*
 * Shows a network-disconnect notice as a dialog with a checkbox that stops it appearing again, and
 * keeps that choice in a private SharedPreferences file. On creation it reads the flag: when the
 * flag is set it shows the dialog and finishes once the dialog is dismissed, otherwise it finishes
 * at once without showing anything. The static getter and setter let other code read or change the
 * same flag.
 */
package com.lormenia.common.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.lormenia.R;
import com.lormenia.ui.PopupDialog;

public class NetworkErrorDialogActivity extends Activity {
    /**
     * Preference key holding whether the notice should be shown; a missing key counts as true.
     */
    public static final String ALARM_DISCONNECT = "alarm_disconnect";
    public static final String DISCONNECT_PREFERENCE = "disconnect_preference";

    /**
     * Latest checkbox state; it is read only when the neutral button is pressed.
     */
    private boolean mIsChecked = false;

    public static void setAlarmDisconnect(Context context, boolean bFlag) {
        SharedPreferences sp = context.getSharedPreferences(DISCONNECT_PREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(ALARM_DISCONNECT, bFlag);
        // commit writes synchronously and returns whether it succeeded; the result is not checked.
        edit.commit();
    }

    public static Boolean getAlarmDisconnect(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DISCONNECT_PREFERENCE, MODE_PRIVATE);
        // Defaults to true, so the notice keeps showing until the user opts out.
        Boolean b = sp.getBoolean(ALARM_DISCONNECT, true);

        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNotice();
    }

    private void showNotice() {
        Boolean isAlarmed = getAlarmDisconnect(NetworkErrorDialogActivity.this);
        if (isAlarmed == true) {
            PopupDialog dialog = new PopupDialog(NetworkErrorDialogActivity.this, "checkbox");

            dialog.setTitle(R.string.network_title);
            dialog.setMessage(R.string.download_error_disconnect);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the neutral button saves the choice; this listener ignores other
                        // button values.
                        case DialogInterface.BUTTON_NEUTRAL:
                            // A checked box means do not show again and stores false, so the next
                            // onCreate finishes immediately; unchecked stores true.
                            if (mIsChecked) {
                                NetworkErrorDialogActivity.setAlarmDisconnect(getApplicationContext(), false);
                            } else {
                                NetworkErrorDialogActivity.setAlarmDisconnect(getApplicationContext(), true);
                            }
                            dialog.dismiss();
                            break;
                    }
                }
            });
            // Both the button path and any other dismissal end up here, so the activity always
            // finishes with its dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();   // 창이 닫히면 Activity를 종료시킨다.
                }
            });
            dialog.setCheckBoxMessage(R.string.popup_beta_checkbox_message);
            dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsChecked = isChecked;
                }
            });

            dialog.show();
        } else {
            // The user opted out earlier, so the activity closes without any UI.
            finish();
        }
    }
}
