/*
 * Image button whose background and foreground drawables come from names given as custom-namespace
 * XML attributes, each name expanded into a pressed/not-pressed pair. The constructor reads both
 * names before applyTheme runs, because applyTheme builds drawables only for names that are
 * non-null.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

public class OMPImageButton extends ImageButton
{

    final String NS      = "http://schemas.android.com/apk/res/com.lormenia";
    final String ATTR_BG = "background";
    final String ATTR_SRC = "src";
    final String ATTR_IMAGE = "image";
    String mSrcFileName;
    String mBackgroundFileName;

    boolean mIsPressed = false;

    public OMPImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mSrcFileName = attrs.getAttributeValue(NS, ATTR_SRC);
        mBackgroundFileName = attrs.getAttributeValue(NS, ATTR_BG);
        
        // Keeps the button out of focus navigation, and FIT_XY stretches the image to the view's
        // bounds.
        setFocusable(false);
        setScaleType(ImageView.ScaleType.FIT_XY);
        applyTheme();
    }

    private void applyTheme()
    {
        Log.d("OllehMediaPlayer", "[OMPImageView.applyTheme] src=" + mSrcFileName + ",background=" + mBackgroundFileName);
        Context context = getContext();

        // 설정이 없으면 패스한다.
        if (mBackgroundFileName != null)
        {
            // For a name such as 'play', the not-pressed state maps to 'play_nor' and the pressed
            // state to 'play_sel'; StateListDrawable uses the first entry whose states match.
            int[] state_np = new int[] { -android.R.attr.state_pressed };
            int[] state_p = new int[] { android.R.attr.state_pressed };
            StateListDrawable d = new StateListDrawable();
            d.addState(state_np, I.T.getDrawable(context, mBackgroundFileName + "_nor"));
            d.addState(state_p, I.T.getDrawable(context, mBackgroundFileName + "_sel"));
            setBackgroundDrawable(d);
        }
        
        // Handled independently of the background, so either, both or neither may be set.
        if (mSrcFileName != null)
        {
            int[] state_np = new int[] { -android.R.attr.state_pressed };
            int[] state_p = new int[] { android.R.attr.state_pressed };
            StateListDrawable d = new StateListDrawable();
            d.addState(state_np, I.T.getDrawable(context, mSrcFileName + "_nor"));
            d.addState(state_p, I.T.getDrawable(context, mSrcFileName + "_sel"));
            setImageDrawable(d);
        }
    }
}
