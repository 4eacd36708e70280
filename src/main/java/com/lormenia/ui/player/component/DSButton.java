/*
 * Wraps either a text Button or an ImageButton inside a LinearLayout, built for a button type
 * taken from XML attributes or the second constructor. init picks the child and records the choice
 * in type: 0 for a text button, 1 for an image button, -1 when no child is created. Later size,
 * text, listener and touch calls check type to reach the right child. Sizes are kept in hdpi units
 * and converted through SingletonRegistry.util whenever a view is laid out.
 */
package com.lormenia.ui.player.component;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lormenia.R;
import com.lormenia.player.initialization.SingletonRegistry;

public class DSButton extends LinearLayout{

    public static final int BTN_TYPE_CUSTOM = 0;
    public static final int BTN_TYPE_DEFAULT = 1;

    private static final int BTN_TYPE_NAVI = 3;
    private static final int BTN_TYPE_BACK = 5;
    private static final int BTN_TYPE_UPDOWN = 6;
    private static final int BTN_TYPE_POPUP = 14;
    private static final int BTN_TYPE_WRITE = 15;
    /**
     * Accepted by the type checks even though it lies outside the 0 to 15 range.
     */
    private final int BTN_TYPE_LIST_BUTTON = 6374 ;

    private final int BUTTON_PADDING_LEFT = 12;
    private final int BUTTON_PADDING_RIGHT = 12;

    private Context mCtx;
    private ImageButton imageBtn;
    private Button titleBtn;
    private LinearLayout updownBtn;
    private int btnType;

    private String btnText;
    /**
     * Width and height in hdpi units, converted with convertHdipToMdpi before use; XML attributes,
     * the second constructor or the setters can replace these defaults.
     */
    private int BTN_WIDTH = 106;
    private int BTN_HEIGHT = 55;

    /**
     * Which child exists: 0 means titleBtn, 1 means imageBtn, -1 means neither. Every method that
     * touches a child checks it first.
     */
    private int type;
    int resNormal = 0;
    int resLeft = 0;
    int resRight = 0;

    OnButtonClickListener onButtonClickListener = null;

    private boolean bridgeXmlBlock = false;

    public DSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        // Attributes are matched by plain name, and unknown names are ignored. Missing ones keep
        // the field defaults: btnType 0 (BTN_TYPE_CUSTOM) and the 106 by 55 size.
        int count = attrs.getAttributeCount();
        for (int i=0; i<count;i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("btn_type")){
                btnType = attrs.getAttributeIntValue(i, BTN_TYPE_CUSTOM);
            } else if (name.equals("btn_text")) {
                btnText = attrs.getAttributeValue(i);
            } else if (name.equals("btn_width")) {
                BTN_WIDTH = attrs.getAttributeIntValue(i, BTN_WIDTH);
            } else if (name.equals("btn_height")) {
                BTN_HEIGHT = attrs.getAttributeIntValue(i, BTN_HEIGHT);
            }
        }

        // Types 0 through 15 and BTN_TYPE_LIST_BUTTON pass; anything else throws before init runs.
        if(btnType < 0 || btnType > 15){
            if (btnType == BTN_TYPE_LIST_BUTTON ){
            }else{
                throw new IllegalArgumentException("Wrong AKTButton Type");
            }
        }

        init();
    }

    public DSButton(Context context, int buttontype, int width, int height, String title) {
        super(context);
        // The type is checked before any field is assigned, so a rejected type leaves the button
        // uninitialized.
        if(buttontype < 0 || buttontype > 15){
            if (buttontype == BTN_TYPE_LIST_BUTTON ){
            }else{
                throw new IllegalArgumentException("Wrong DSTButton Type");
            }
        }
        mCtx = context;
        btnType = buttontype;
        BTN_WIDTH = width;
        BTN_HEIGHT = height;
        btnText = title;

        init();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener)
    {
        onButtonClickListener = listener;
    }

    private void init()
    {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        type = -1;
        // NAVI, BACK, POPUP, LIST_BUTTON and DEFAULT become text buttons. Every other type except
        // UPDOWN, including CUSTOM, becomes an image button, and UPDOWN gets no child at all.
        if((btnType==BTN_TYPE_NAVI) || (btnType==BTN_TYPE_BACK) || (btnType==BTN_TYPE_POPUP) || (btnType==BTN_TYPE_LIST_BUTTON) || (btnType==BTN_TYPE_DEFAULT)){
            type = 0;
            titleBtn = new Button(mCtx);
            titleBtn.setSingleLine();
            titleBtn.setText(btnText);

            // Text colour and size come from a style resource through a TextAppearanceSpan. The
            // size is applied as raw pixels because the span reports it in pixels.
            TextAppearanceSpan span = new TextAppearanceSpan(mCtx,R.style.DSTitleButtonText);
            titleBtn.setTextColor(span.getTextColor());
            titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, span.getTextSize());

            if(btnType == BTN_TYPE_NAVI){
            }else if(btnType == BTN_TYPE_BACK){
                titleBtn.setBackgroundResource(R.drawable.popup_btn_selector);
            }else if(btnType == BTN_TYPE_POPUP){
                // Popup buttons override the base style with a second style, bold text and zero
                // padding; that padding is replaced again right after addView.
                span = new TextAppearanceSpan(mCtx,R.style.DSPopupButtonText2);
                titleBtn.setTextColor(span.getTextColor());
                titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, span.getTextSize());
                titleBtn.setTypeface(null, Typeface.BOLD);
                titleBtn.setBackgroundResource(R.drawable.popup_btn_selector);
                titleBtn.setPadding(0, 0, 0, 0);
            }else if(btnType == BTN_TYPE_LIST_BUTTON){
            }


            this.addView(titleBtn, SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_WIDTH),SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_HEIGHT));
            // A top padding of -4 units moves the label upward. setText reapplies the same padding
            // after each text change.
            titleBtn.setPadding(SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_LEFT), SingletonRegistry.util.convertHdipToMdpi(mCtx,-4),
                                SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_RIGHT), 0);

        }else if(btnType != BTN_TYPE_UPDOWN){
            type = 1;
            imageBtn = new ImageButton(mCtx);
            int btnResID = 0;
            int btnLayerResID = 0;
            // Resource id 0 clears the background, so the only visual is the image that
            // setButtonImage sets later.
            imageBtn.setBackgroundResource(btnResID);
            imageBtn.setPadding(0, 0, 0, 0);
            if(btnLayerResID != 0){
                imageBtn.setBackgroundResource(btnLayerResID);
            }
            this.addView(imageBtn, SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_WIDTH),SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_HEIGHT));
        }
    }


    /**
     * Acts only for BTN_TYPE_CUSTOM, which init turns into an image button. States are added
     * pressed, focused, then the empty set. A StateListDrawable uses the first matching entry, and
     * the empty set matches every state, so it has to come last.
     */
    public void setButtonImage(Drawable drawNormal, Drawable drawPress, Drawable drawFocus)
    {
        if(btnType == BTN_TYPE_CUSTOM){
            StateListDrawable drawable = new StateListDrawable() ;
            drawable.addState(new int[]{android.R.attr.state_pressed}, drawPress);
            drawable.addState(new int[] {android.R.attr.state_focused}, drawFocus) ;
            drawable.addState(new int[]{}, drawNormal);
            imageBtn.setImageDrawable(drawable);

        }
    }

    public void setButtonSize(int width, int height)
    {
        BTN_WIDTH = width;
        BTN_HEIGHT = height;
        // Text buttons are removed and re-added so the new height takes effect. The width is
        // wrap_content and the text is right-aligned, so BTN_WIDTH only records the value.
        if(type == 0){
            this.removeAllViews();
            // Back buttons get 11 extra units of left padding, and the stored width grows by the
            // same 11.
            if(btnType == BTN_TYPE_BACK){
                titleBtn.setPadding(SingletonRegistry.util.convertHdipToMdpi(mCtx,(BUTTON_PADDING_LEFT+11)), SingletonRegistry.util.convertHdipToMdpi(mCtx,-4),
                                SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_RIGHT), 0);
                BTN_WIDTH = BTN_WIDTH + 11;
            }
            titleBtn.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            this.addView(titleBtn,LayoutParams.WRAP_CONTENT, SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_HEIGHT));
        }else if(type == 2){
            this.removeAllViews();
            this.addView(updownBtn, SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_WIDTH),SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_HEIGHT));
        }
    }

    public void setButtonWidth(int width)
    {
        BTN_WIDTH = width;
        if(type == 0){
            titleBtn.setWidth(SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_WIDTH));
        }
    }

    public int getButtonWidth()
    {
        return BTN_WIDTH;
    }

    public void setButtonHeight(int height)
    {
        BTN_HEIGHT = height;
        if(type == 0){
            titleBtn.setHeight(SingletonRegistry.util.convertHdipToMdpi(mCtx,BTN_HEIGHT));
        }
    }

    public int getButtonHeight()
    {
        return BTN_HEIGHT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event goes to the active child first, so its pressed look follows touches on the
        // wrapper, and is then handled by the wrapper itself.
        if(type == 0) titleBtn.onTouchEvent(event);
        else if(type == 1) imageBtn.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is registered on both the child and the wrapper, so touches handled by
        // either one reach it.
        if(type == 0) titleBtn.setOnTouchListener(l);
        else if(type == 1) imageBtn.setOnTouchListener(l);
        super.setOnTouchListener(l);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if(type == 0) titleBtn.setOnClickListener(l);
        else if(type == 1) imageBtn.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    /**
     * Returns null when init created no child, as for BTN_TYPE_UPDOWN.
     */
    public View getButton(){
        if(type == 0)
            return titleBtn;
        else if(type == 1)
            return imageBtn;
        else
            return null;
    }


    public void setText(String str){
        if(type == 0){
            titleBtn.setText(str);
            titleBtn.setPadding(SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_LEFT), SingletonRegistry.util.convertHdipToMdpi(mCtx,-4),
                    SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_RIGHT), 0);
        }
    }

    public void setButtonText(String txt)
    {
        int width  = 0;

        if(type != 0)
            return;

        // Default buttons keep the full text. Their width is the sum of glyph widths plus the
        // converted left and right padding, scaled by getScale and applied through setButtonSize.
        if(btnType == BTN_TYPE_DEFAULT){
            setText(txt);
            int length = txt.length();

            if(type == 0){
                if(btnType == BTN_TYPE_BACK){
                    titleBtn.setPadding(SingletonRegistry.util.convertHdipToMdpi(mCtx,(BUTTON_PADDING_LEFT+11)), SingletonRegistry.util.convertHdipToMdpi(mCtx,-4),
                                    SingletonRegistry.util.convertHdipToMdpi(mCtx,BUTTON_PADDING_RIGHT), 0);
                }
                float[] widths = new float[length];
                titleBtn.getPaint().getTextWidths(txt, widths);
                for(int i=0;i<widths.length;i++)
                    width+=widths[i];

                width += SingletonRegistry.util.convertHdipToMdpi(mCtx,(BUTTON_PADDING_LEFT+BUTTON_PADDING_RIGHT));
            }
            setButtonSize((int)(width*SingletonRegistry.util.getScale(mCtx)), BTN_HEIGHT);
            return;
        }
        else if(txt != null)
        {
            // Other text types shorten labels longer than five characters to the first four plus
            // an ellipsis: "Playlist" becomes "Play...". Labels of five characters or fewer are
            // kept, and a null label leaves the button unchanged.
            int length = txt.length();
            if(length > 5){
                String temp = txt.substring(0, 4);
                btnText = temp + "...";
            }else{
                btnText = txt;
                length = txt.length();
            }
            setText(btnText);

            // Width is measured on the shortened label, so the button fits the text actually
            // shown.
            float[] widths = new float[btnText.length()];
            titleBtn.getPaint().getTextWidths(btnText, widths);
            for(int i=0;i<widths.length;i++)
                width+=widths[i];

            width += SingletonRegistry.util.convertHdipToMdpi(mCtx,(BUTTON_PADDING_LEFT+BUTTON_PADDING_RIGHT));
            int BIT_WIDTH = (int)(width*SingletonRegistry.util.getScale(mCtx));
            setButtonSize(BIT_WIDTH, BTN_HEIGHT);
        }
    }

    public String getButtonText()
    {
        return (String) titleBtn.getText();
    }

    public void setButtonType(int buttontype)
    {
        if(type < 0 || type > 15){
            if (type == BTN_TYPE_LIST_BUTTON ){
            }else{
                throw new IllegalArgumentException("Wrong AKTButton Type");
            }
        }
        // The old children are removed and the layout params reset before init builds the child
        // for the new type. Stored text and sizes carry over into the rebuilt child.
        btnType = buttontype;
        this.removeAllViews();
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // When bridgeXmlBlock is set, an AT_MOST spec becomes an exact spec of the stored size
        // after conversion, so the wrapper takes that size instead of shrinking to fit its child.
        // With the flag off, the parent's specs pass through unchanged.
        if (bridgeXmlBlock) {
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            if (wMode == MeasureSpec.AT_MOST) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            MeasureSpec.EXACTLY
                            , getDefaultSize(SingletonRegistry.util.convertHdipToMdpi(mCtx ,BTN_WIDTH), 1));
            }
            if (hMode == MeasureSpec.AT_MOST) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            MeasureSpec.EXACTLY
                            , getDefaultSize(SingletonRegistry.util.convertHdipToMdpi(mCtx ,BTN_HEIGHT), 1));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Callback taking an int id; setOnButtonClickListener stores it in onButtonClickListener.
     */
    public interface OnButtonClickListener
    {
        void onButtonClick(int id);
    }

}
