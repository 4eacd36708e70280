/*
 * Singleton enum of display helpers. It scales sizes from fixed 800x480 reference dimensions to
 * the real screen, formats byte counts, converts sizes by a 1.5 density factor, wraps text into
 * lines that fit a width, and captures a view as a rotated drawable. saveScreen keeps its last
 * bitmap in mCacheBitmap.
 */
package com.lormenia.player.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormenia.player.initialization.I;

import java.text.DecimalFormat;

/**
 * 변환 Util 클래스 - App에서 사용할 수 있는 Util을 가져옴
 * 
 */
public enum ConvertUtil {

    INSTANCE;

    public static int progressHeight_Default = 11;
    // 캐치 이미지 비트맵
    protected Bitmap mCacheBitmap = null;

    public int progressControl_MaxHeight = 60;
    public int progressControl_MinHeight = 40;

    public int progressHeight_change = 11;

    /**
     * The reference is 800 in landscape and 480 in portrait, with integer truncation: 100 on a
     * 1280x720 landscape screen gives 1280*100/800 = 160. A screen width that is not positive
     * returns the input.
     */
    public int convertPixelWidth(int width) {
        if (I.R.getScreenWidth() > 0) {
            int standard = 800;
            if (I.R.getScreenWidth() < I.R.getScreenHeight()) {
                standard = 480;
            }
            width = (I.R.getScreenWidth() * width) / standard;
        }
        return width;
    }

    public int convertPixelHeight(int height) {

        // Swaps the references: 100 on a 720-high landscape screen gives 720*100/480 = 150.
        if (I.R.getScreenHeight() > 0) {
            int standard = 480;
            if (I.R.getScreenWidth() < I.R.getScreenHeight()) {
                standard = 800;
            }
            height = (I.R.getScreenHeight() * height) / standard;
        }
        return height;
    }

    public String conversionFileSize(String fileSize) {

        long fs = Long.parseLong(fileSize);
        DecimalFormat df = new DecimalFormat("###.##");
        String contentsSize;
        // The thresholds are decimal but the divisors binary: "1500000" becomes 1.43MB, while
        // "1000" stays "1000B". A non-numeric string throws NumberFormatException.
        if (fs > 1000000000) {
            String tmpFileSize = df.format(fs / 1073741824.0);
            contentsSize = tmpFileSize + "GB";
        } else if (fs > 1000000) {
            String tmpFileSize = df.format(fs / 1048576.0);
            contentsSize = tmpFileSize + "MB";
        } else if (fs > 1000) {
            String tmpFileSize = df.format(fs / 1024.0);
            contentsSize = tmpFileSize + "KB";
        } else {
            contentsSize = fs + "B";
        }
        return contentsSize;
    }

    public int convertHdipToMdpi(Context context, int size) {
        if (size > 0) {
            // Unit 1 is density-independent pixels, so size/1.5 is converted to pixels: 30 at
            // density 2.0 gives 40. Values of zero or below are returned unchanged.
            return (int) TypedValue.applyDimension(1, size / 1.5f, context.getResources()
                    .getDisplayMetrics());
        }
        return size;
    }

    public float convertHdipToMdpi(Context context, float size) {
        if (size > 0) {
            return TypedValue.applyDimension(1, size / 1.5f, context.getResources()
                    .getDisplayMetrics());
        }
        return size;
    }

    public float getScale(Context context) {

        // Ratio of 240 dpi to the device density, for example 0.5 at 480 dpi.
        float mdpi = 240f;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return mdpi / dm.densityDpi;
    }

    public int getTextWidth(TextView text) {

        Rect r = new Rect();

        String strTxt = text.getText().toString();
        int strLength = strTxt.length();
        text.getPaint().getTextBounds(strTxt, 0, strLength, r);

        int textWidth = r.width();

        return textWidth;
    }

    public String[] getStrings(TextView text, String content, int width) {

        // Wraps greedily by per-character widths after converting the width. A character that
        // would bring the line total to the width or beyond starts a new line, and an embedded
        // newline also ends one. Example: with width 100 and characters 30 wide, the fourth
        // character starts line two.
        width = convertHdipToMdpi(text.getContext(), width);
        StringBuilder tempStrs = new StringBuilder();

        int start = 0;
        int strLength;
        float safeWidth;
        if (content == null)
            return new String[] { "" };

        if (content == "")
            return new String[] { "" };
        else {
            strLength = content.length();
            safeWidth = 0;
        }

        float[] strWidth = new float[strLength];
        Paint tp = text.getPaint();
        tp.getTextWidths(content, strWidth);
        for (int i = 0; i < strWidth.length; i++) {
            if (strWidth[i] + safeWidth >= width) {
                tempStrs.append(content.substring(start, i));
                tempStrs.append("\n");
                start = i;
                safeWidth = strWidth[i];
                if (i == (strWidth.length - 1))
                    tempStrs.append(content.substring(start, content.length()));
            } else {
                if (content.charAt(i) == '\n') {
                    tempStrs.append(content.substring(start, i));
                    tempStrs.append("\n");
                    start = i + 1;
                    safeWidth = 0;
                } else {
                    safeWidth += strWidth[i];
                    if (i == (strWidth.length - 1))
                        tempStrs.append(content.substring(start, content.length()));
                }
            }
        }
        return tempStrs.toString().split("\n");
    }

    public int getOrientation(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display ds = windowManager.getDefaultDisplay();
        int orientation = ds.getOrientation();
        return orientation;
    }

    public Drawable saveScreen(View v, float rotation) {
        if (v != null) {
            v.buildDrawingCache();
            Bitmap bm = v.getDrawingCache();

            Matrix m = new Matrix();
            m.setRotate(rotation);

            // The previous capture is recycled first, so a drawable returned earlier must not be
            // drawn after this call.
            if (mCacheBitmap != null) {
                mCacheBitmap.recycle();
                mCacheBitmap = null;
            }
            mCacheBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

            BitmapDrawable bmpd = new BitmapDrawable(mCacheBitmap);
            v.destroyDrawingCache();
            return bmpd;
        }
        return null;
    }
}
