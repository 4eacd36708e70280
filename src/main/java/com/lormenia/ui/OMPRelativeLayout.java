/*
 * RelativeLayout that, during construction, sets a single unsuffixed background drawable from a
 * custom background attribute. When the boolean selector attribute is true, it also passes itself
 * to I.T.setListItemSelector.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormenia.player.initialization.I;

public class OMPRelativeLayout extends RelativeLayout
{
    final String NS        = "http://schemas.android.com/apk/res/com.lormenia";
    final String ATTR      = "background";
    final String SELECTOR  = "selector";
    String       mFileName;
    boolean      mSelection;

    public OMPRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mFileName = attrs.getAttributeValue(NS, ATTR);
        // A missing selector attribute reads as false.
        mSelection = attrs.getAttributeBooleanValue(NS, SELECTOR, false);

        // Without the attribute, the background from the standard XML attributes is left
        // untouched.
        if (mFileName != null)
            setBackgroundDrawable(I.T.getDrawable(context, mFileName));

        if (mSelection)
            I.T.setListItemSelector(context, this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
}
