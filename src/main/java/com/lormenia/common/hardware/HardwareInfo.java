/*
 * Reports two device facts: whether external storage can be used, showing a short toast when it
 * cannot, and whether the device model string equals one fixed value.
 */
package com.lormenia.common.hardware;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.lormenia.R;

public class HardwareInfo {

    public static boolean checkSDMounted(Context cxt) {

        boolean result = false;
        String state = Environment.getExternalStorageState();
        boolean isSDCard = state.equals(Environment.MEDIA_MOUNTED);
        boolean isSDCardChecking = state.equals(Environment.MEDIA_CHECKING);

        // Storage counts as usable while mounted or still being checked; any other state, such as
        // removed or shared, shows the toast and returns false.
        if (!isSDCard && !isSDCardChecking) {
            Toast.makeText(cxt, R.string.hareware_check_SDcard, Toast.LENGTH_SHORT).show();
        }
        else {
            result = true;
        }

        return result;
    }

    /**
     * Whether the device model is HTC_S710E.
     */
    public static boolean isHTCIncredible() {
        return Build.MODEL.equals("HTC_S710E");
    }
}
