/*
 * Text view that, when a custom background attribute names a drawable, sets that drawable as the
 * background once during construction, with no pressed state or suffix. Otherwise the usual
 * background stays.
 */
package com.lormenia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormenia.player.initialization.I;

public class OMPTextView extends TextView
{

    final String NS      = "http://schemas.android.com/apk/res/com.lormenia";
    final String ATTR_BG = "background";
    String mBgFileName;

    public OMPTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mBgFileName = attrs.getAttributeValue(NS, ATTR_BG);

        applyTheme();
    }

    private void applyTheme()
    {
        Context context = getContext();
        if (mBgFileName != null)
        {
            setBackgroundDrawable(I.T.getDrawable(context, mBgFileName));
        }
    }
}
