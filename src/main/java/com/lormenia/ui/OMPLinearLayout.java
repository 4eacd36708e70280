/*
 * LinearLayout that reads a boolean selector attribute from the custom XML namespace, defaulting
 * to false. When the attribute is true, the layout hands itself to I.T.setListItemSelector during
 * construction.
 */
package com.lormenia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lormenia.player.initialization.I;

public class OMPLinearLayout extends LinearLayout
{

    final String NS        = "http://schemas.android.com/apk/res/com.lormenia";
    final String SELECTOR  = "selector";
    boolean mSelection;

    public OMPLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mSelection = attrs.getAttributeBooleanValue(NS, SELECTOR, false);

        if (mSelection)
            I.T.setListItemSelector(context, this);
    }

}
