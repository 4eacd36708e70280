/*
 * Tab icon view whose background and image come from base names given in custom XML attributes or
 * in code; both constructors call applyTheme. The image becomes a StateListDrawable keyed on focus
 * and selection. Setting the image also fixes the view's size with LinearLayout parameters chosen
 * from the device width.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormenia.common.Util;
import com.lormenia.player.initialization.I;

public class OMPTabImageView extends ImageView
{
    final String NS      = "http://schemas.android.com/apk/res/com.lormenia";
    String mSrcFileName;
    String mBgFileName;
    
    final String ATTR_BG = "background";
    final String ATTR_SRC = "src";

    public OMPTabImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mSrcFileName = attrs.getAttributeValue(NS, ATTR_SRC);
        mBgFileName = attrs.getAttributeValue(NS, ATTR_BG);
        
        applyTheme();
    }
    
    public OMPTabImageView(Context context, String src,
            String bg)
    {
        super(context);
        mSrcFileName = src;
        mBgFileName = bg;
        
        applyTheme();
    }

    private void applyTheme()
    {
        Context context = getContext();
        
        // 설정이 없으면 패스한다.
        if (mBgFileName != null)
        {
            int[] state_np = new int[] { -android.R.attr.state_pressed };
            int[] state_p = new int[] { android.R.attr.state_pressed };
            StateListDrawable d = new StateListDrawable();
            d.addState(state_np, I.T.getDrawable(context, mBgFileName + "_nor"));
            d.addState(state_p, I.T.getDrawable(context, mBgFileName + "_sel"));
            setBackgroundDrawable(d);
        }
        
        if (mSrcFileName != null)
        {
            // Each set lists all three states, so every focus/selection combination has its own
            // entry; all four sets require not pressed.
            int[] state_np = new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed };
            int[] state_sp = new int[] { -android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed };
            int[] state_fp = new int[] { android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed };
            int[] state_fsp = new int[] { android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed };
            StateListDrawable d = new StateListDrawable();
            // StateSet가 중복되면 인전 이미지가 적용된다.
            // StateSet의 갯수만큼 Drawable을 생성해서 매핑해줘야함.
            d.addState(state_np, I.T.getDrawable(context, mSrcFileName + "_nor"));
            // Only the combination with neither focused nor selected uses '_nor'. Selected,
            // focused, or both use '_sel', each with its own drawable instance.
            d.addState(state_sp, I.T.getDrawable(context, mSrcFileName + "_sel"));
            d.addState(state_fp, I.T.getDrawable(context, mSrcFileName + "_sel"));
            d.addState(state_fsp, I.T.getDrawable(context, mSrcFileName + "_sel"));
            setImageDrawable(d);
            
            // Widths of exactly 400 and 360 get their own sizes. For 400 the view is 80 by 62.5,
            // for 360 it is 72 by 62.5, and any other width keeps the defaults of 64 by 56; each
            // value is passed through Util.DipToPixel.
            final int width = Util.getDeviceWidth(context);
            float height = 56.0f;
            float imageWidth = 64.0f;
            
            switch(width)
            {
                case 400 :
                    imageWidth = 80.0f;
                    height = 62.5f;
                    break;
                    
                case 360 :
                    imageWidth = 72.0f;
                    height = 62.5f;
                    break;
                    
                default :
                    break;    
            }
            
            // The size is set only when a src name is present, and it replaces any layout
            // parameters from XML.
            this.setLayoutParams(new LinearLayout.LayoutParams(Util.DipToPixel(getContext(), imageWidth), Util.DipToPixel(getContext(), height)));
        }
    }
}
