/*
 * Radio button whose check-mark drawable is built from a base name given in a custom drawable XML
 * attribute.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lormenia.player.initialization.I;

public class OMPRadioButton extends RadioButton
{
    final String NS = "http://schemas.android.com/apk/res/com.lormenia";
    final String ATTR_DRAWABLE = "drawable";
    String       mSrcFileName;

    public OMPRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mSrcFileName = attrs.getAttributeValue(NS, ATTR_DRAWABLE);

        applyTheme();
    }

    private void applyTheme()
    {
        Context context = getContext();
        if (mSrcFileName != null)
        {
            // Keyed on checked rather than pressed: with the name 'opt', an unchecked button shows
            // 'opt_nor' and a checked one shows 'opt_sel'. Without the attribute,
            // setButtonDrawable is never called.
            int[] state_ne = new int[] { -android.R.attr.state_checked };
            int[] state_e = new int[] { android.R.attr.state_checked };

            StateListDrawable d = new StateListDrawable();
            d.addState(state_ne, I.T.getDrawable(context, mSrcFileName + "_nor"));
            d.addState(state_e, I.T.getDrawable(context, mSrcFileName + "_sel"));
            setButtonDrawable(d);
        }
    }
}
