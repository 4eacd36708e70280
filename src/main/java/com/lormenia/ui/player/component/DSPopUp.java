/*
 * Builds a custom popup dialog in code from fixed sizes, choosing one of six layouts by the
 * constructor's type: text with buttons, text with a busy indicator, text with a check box, text
 * with a progress bar, or ringtone details with three buttons. A caller constructs it, calls one
 * of the setText methods to split the text into lines and build the view tree Batang for the
 * current orientation, then calls show(). Buttons are made once and reused, and notifyDialog()
 * detaches them and rebuilds the tree while the dialog is showing. startProgressBar() polls the
 * shared percent field every 100 ms on a worker thread and posts updates back to the caller's
 * looper.
 */
package com.lormenia.ui.player.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Scroller;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.util.Log;

import java.util.ArrayList;

/**
 * Although it extends View, the instance is not itself put on screen by this class: show() and
 * notifyDialog() hand the dialog Batang, the tree built by init_Horizontal or init_Vertical.
 */
public class DSPopUp extends View {

	public static final int POPUP_TYPE1 = 1;		// Button Case1 : Buttons horizontal, Title / Text / Buttons
	public static final int POPUP_TYPE2 = 2; 		// Indicator Case : Buttons horizontal, Title / Text / Indicator / Buttons
	public static final int POPUP_TYPE3 = 3; 		// Checkbox Case : Buttons horizontal, Title / Text / Check Box / Buttons
	public static final int POPUP_TYPE6 = 6; 		// Progress Bar Case : Title / Text / Progress Bar / Button
	public static final int POPUP_TYPE11 = 11;		// Ringtone Case : Title / Ringtone Info / Text / 3 Buttons
	public static final int POPUP_TYPE12 = 12;		// Ringtone Case : Ringtone Info / Text / 3 Buttons
	
	/**
	 * Set once in the constructor; every layout branch and the button factory switch on it.
	 */
	private int popupType = 0;
	/**
	 * Number of buttons to create, 0 to 3 for the layouts here. Counts above 3 on non-ringtone
	 * types make no buttons at all, because no branch of the factory matches them.
	 */
	private int popupBtnCnt = 0;
	private String strTitle = null;
	/**
	 * Raw body text. setText(String,String) splits it once, and the progress worker re-splits it
	 * on every tick, so setInfo() can change the text shown during a progress run.
	 */
	private String strInfo = null;
	/**
	 * Filled only by setText(String, Drawable, String[]) for the ringtone types, from info[0],
	 * info[1] and the icon argument.
	 */
	private String strRingtoneTitle = null;
	private String strRingtoneType = null;
	private Drawable ringtoneImg = null;
	/**
	 * Buttons built lazily by the first layout build and reused by every later rebuild; list order
	 * is the order they appear. close() clears the list and sets it to null, and the next build
	 * then creates fresh buttons.
	 */
	private ArrayList<DSButton> popupBtn = null;
	/**
	 * Both views are recreated on every layout build, so references taken before notifyDialog()
	 * point at views no longer in the dialog.
	 */
	private TextView titleText = null;
	private TextView infoText = null;
	protected boolean mCancelable = true;
	
	/**
	 * All sizes below are in one design unit and go through I.U.convertHdipToMdpi at the point of
	 * use; POPUP_HEIGHT sums these unconverted values and is converted once.
	 */
	private final int POPUP_BTN1_WIDTH = 145;
	private final int POPUP_BTN_HEIGHT = 50;
	private final int RINGTONE_POPUP_BTN_HEIGHT = 56;
	private final int POPUP_BTN2_WIDTH = 145;
	private final int POPUP_BTN3_WIDTH = 107;
	private final int POPUP_WIDTH = 356; 
	private final int POPUP_TITLE_HEIGHT = 64;
	private final int BOTTOM_HEIGHT = 16;
	private final int INDICATOR_TOP = 4;
	private final int INDICATOR_BOTTOM = 14;
	private final int INDICATOR_BOTTOM2 = 24;
	/**
	 * Used as the indicator's height in the running total and, minus 1 (39 units), as the spacer
	 * above and below single-line text.
	 */
	private final int INDICATOR_SMALL = 40;
	/**
	 * Set by the progress worker when it sees the Initialization listener flag; once true, the
	 * worker loop exits on its next pass. Nothing in this class sets it back to false.
	 */
	private boolean mListenerOn = false;
	/**
	 * Resource id passed to setBackgroundResource for the icon box in the ringtone layouts; it
	 * starts at 0 and no method here assigns it.
	 */
	private int mMobileIcon = 0;
	/**
	 * Root of the popup's views, stacked vertically: the title strip (left out for POPUP_TYPE12),
	 * then the content panel. Each build makes a new one, and show() and notifyDialog() hand it to
	 * the dialog.
	 */
	private LinearLayout Batang = null;
	/**
	 * Container whose children notifyDialog() removes so the reused buttons lose their old parent
	 * before being added again; depending on the layout it is a button row or the whole content
	 * panel.
	 */
	private LinearLayout btnLL;
	/**
	 * Second button row of the ringtone layouts, holding buttons 1 and 2; it must be emptied as
	 * well before a rebuild.
	 */
	private LinearLayout subBtnLL;
	/**
	 * Height reserved for the body text in design units, counted from the line count: 26 to 32 per
	 * line and 8 or 10 between lines, depending on type and orientation. The progress worker
	 * compares its own recount with this value to decide on a rebuild.
	 */
	private int infoTextHeight;
	/**
	 * Running height of the content panel below the title, reset to 0 at the start of each build
	 * and converted once when the panel is added to Batang.
	 */
	private int POPUP_HEIGHT;
	private final int HORIZONTAL_TYPE = 0;
	private final int VERTICAL_TYPE = 1;
	/**
	 * Records which builder ran last, so the progress worker recounts text height with the same
	 * per-line figures as the layout on screen.
	 */
	private int screenType = VERTICAL_TYPE;
	/**
	 * Created in the constructor and kept for the object's whole life; every button's default
	 * click dismisses it.
	 */
	private Dialog mDlg = null;
	/**
	 * Body text as display lines, one element per line; layouts join them with newlines when there
	 * is more than one.
	 */
	private String[] popupTextStr = null;
	/**
	 * Set only by a POPUP_TYPE2 build; the indicator is started as soon as it is added.
	 */
	private DSIndicator indicator = null;
	/**
	 * Set only by a POPUP_TYPE6 build; this is the view the progress worker updates.
	 */
	private DSProgress progress = null;
	/**
	 * Current progress worker. The loop compares itself with this field, so replacing it or
	 * setting it to null makes the old worker stop on its next pass.
	 */
	private Thread pThread = null;
	/**
	 * Bound to the looper of the thread that called startProgressBar(); the worker posts all view
	 * changes through it.
	 */
	private Handler handler = null;
	/**
	 * Written by setProgressPercent() and read by the worker and the runnables it posts; a value
	 * of 100 or more ends the worker loop after that update is posted.
	 */
	private double percent = 0;
	/**
	 * Check box of the POPUP_TYPE3 layout, public so callers can read its state; it is replaced on
	 * each rebuild.
	 */
	public CheckBox cb = null;
	/**
	 * Box images swapped in by the check listener; loaded only when a POPUP_TYPE3 layout is built.
	 */
	private Drawable mChecked, mNonChecked;
	private Context 	mCtx;
	/**
	 * True when the body text has more than one display line; it picks the 20-unit spacers instead
	 * of 39 and the joined multi-line text. setText(String,String) only ever sets it to true.
	 */
	private boolean bMulti;
	/**
	 * Accepts any type from 1 to 12 and throws IllegalArgumentException outside that range; values
	 * in range with no layout branch, such as 4 or 5, get only the title strip. No views are built
	 * here, so a setText call must come before show().
	 */
	public DSPopUp(Context context, int type, int btn_count) {
		super(context);
		
		mChecked = null;
		mNonChecked = null;
		
		boolean check;
		if (type >= POPUP_TYPE1 && type <= POPUP_TYPE12) check = true;
		else check = false;
		if (check == false) {
			throw new IllegalArgumentException("Wrong DSPopUp Type");
		}
		this.mCtx = context;
		// The dialog exists from construction, so forwarding methods such as setCancelable and
		// setOnKeyListener work before any layout is built.
		mDlg = new Dialog(mCtx);
		popupType = type;
		this.bMulti = false;
		this.popupBtnCnt = btn_count;
		// Ringtone popups always use three buttons
		if (type == POPUP_TYPE11 || type == POPUP_TYPE12) {
			// Overrides btn_count because the ringtone layouts always fetch buttons 0, 1 and 2
			// from the list.
			this.popupBtnCnt = 3;
		}
	}
	
	/**
	 * Used only for the top margins of the title and body; all other sizes go through
	 * I.U.convertHdipToMdpi instead.
	 */
	private int convertDipToPixel(float dip) {
		return Util.DipToPixel(mCtx, dip);
	}
	
	/**
	 * Splits info into display lines, sets bMulti and builds the layout for the current
	 * orientation: when I.U.getOrientation returns 0 the vertical builder runs, otherwise the
	 * horizontal one.
	 */
	public void setText(String title, String info) {
		this.strTitle = title;
		this.strInfo = info;

		int gap = 0;
		// Throwaway TextView styled with DSPopupLineText and sized to the popup width; it is
		// passed with the width to I.U.getStrings, whose result becomes popupTextStr.
		TextView testV = new TextView(mCtx);
		TextAppearanceSpan btnStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupLineText); 
		testV.setTextColor(btnStyle.getTextColor());
		testV.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnStyle.getTextSize());
		testV.setWidth(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH));
		// With gap at 0 the height is INDICATOR_SMALL - 12, which is 28 units.
		testV.setHeight(I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 12 + gap));
		popupTextStr = I.U.getStrings(testV, this.strInfo, POPUP_WIDTH);
		// Null or empty text leaves bMulti unchanged; otherwise more than one returned line marks
		// the text as multi-line.
		if (strInfo == null || strInfo == "")
		{
			
		}
		else
		{
			if (popupTextStr.length > 1)
			{
				bMulti = true;
			}
		}
		
		Log.d("SampleVideoApp", "[DSPopUp.setText] Orientation : " + I.U.getOrientation(mCtx));
		if (I.U.getOrientation(mCtx)==0) {
			// screenType is set before building so later progress updates recount with the
			// matching line heights.
			screenType = VERTICAL_TYPE;		
			init_Vertical();
		} else {
			screenType = HORIZONTAL_TYPE;		
			init_Horizontal();
		}
	}
	
	/**
	 * For the ringtone types info is read as ringtone title, ringtone type, then body lines; five
	 * entries, for example, give three body lines and set bMulti. For other types info is taken as
	 * the body lines directly and bMulti keeps its previous value. The icon is used only by the
	 * ringtone layouts.
	 */
	public void setText(String title, Drawable icon, String[] info) {
		if (popupType != POPUP_TYPE11 && popupType != POPUP_TYPE12) {
			this.strTitle = title;
			popupTextStr = info;
		} else {
			this.strTitle = title;
			this.ringtoneImg= icon;
			if (info!=null) {
				strRingtoneTitle = info[0];
				strRingtoneType = info[1];
				
				// The body array has info.length - 2 entries, so info needs at least two entries
				// here.
				popupTextStr = new String[info.length-2];
				for (int i=2; i<info.length; i++) {
					popupTextStr[i-2] = info[i];
				}
				if (popupTextStr.length > 1)
				{
					bMulti = true;
				}
			}
		}
		
		if (I.U.getOrientation(mCtx)==0) {
			screenType = VERTICAL_TYPE;		
			init_Vertical();
		} else {
			screenType = HORIZONTAL_TYPE;		
			init_Horizontal();
		}
	}
	
	/**
	 * Stores the title only; it appears on the next build, from a setText call or notifyDialog().
	 */
	public void setTitle(String title) {
		this.strTitle = title;
	}
	
	/**
	 * Stores the body text without rebuilding; a running progress worker re-reads it on each tick
	 * and may rebuild if its line count changes.
	 */
	public void setInfo(String info) {
		this.strInfo = info;
	}
	
	/**
	 * Builds Batang for the horizontal orientation: creates the buttons if none exist yet, then a
	 * title strip and a content panel whose height is summed in POPUP_HEIGHT piece by piece and
	 * applied once. Every view except the buttons is new on each call, so the previous tree is
	 * dropped.
	 */
	private void init_Horizontal() {
		Log.i("SampleVideoApp", "[DSPopUp.init_Horizontal]popupType :"+popupType);
		titleText = new TextView(mCtx);
		infoText = new TextView(mCtx);
		int dpiPopUpWidth = POPUP_WIDTH;
		
		if (popupBtn == null) 
		{
			// The argument is only the initial capacity; the list starts empty and is filled by
			// index in the loop.
			popupBtn = new ArrayList<DSButton>(popupBtnCnt);
			for (int i=0; i<popupBtnCnt; i++) {
				DSButton btn = null;	

				// Ringtone buttons get fixed labels and the taller RINGTONE_POPUP_BTN_HEIGHT;
				// their width of 145 matches POPUP_BTN1_WIDTH.
				if ( popupType == POPUP_TYPE11 || popupType == POPUP_TYPE12) {
					if (i==0) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "기본 벨소리 설정");
						btn.setFocusable(true);
						// The default action of every button is to dismiss the dialog; a caller
						// that needs another action replaces the listener through
						// getButton(index).
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss() ;
							}
						});
					}
					else if (i==1) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "다운로드");
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
					else if (i==2) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "취소");
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
				} else{
					// Width depends on how many buttons share a row: 145 each for one or two, 107
					// each for three, so three buttons and two 6-unit gaps take 333 of the
					// 356-unit popup.
					if (popupBtnCnt == 1) {
						// The label is the prefix followed by the 1-based index, so index 1 gets
						// "버튼2".
						btn = new DSButton(mCtx, 14, POPUP_BTN1_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					} else if (popupBtnCnt == 2) {
						btn = new DSButton(mCtx, 14, POPUP_BTN2_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					} else if (popupBtnCnt == 3) {
						btn = new DSButton(mCtx, 14, POPUP_BTN3_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
				}	
	
				// A null button happens only for counts above 3 on non-ringtone types; then
				// nothing is added and the list stays empty.
				if(btn != null)
					popupBtn.add(i, btn);	
			}
		}
		
		// Only the content panel is counted here; the title strip has its own fixed 64-unit
		// height.
		POPUP_HEIGHT = 0;
		Batang = new LinearLayout(mCtx);
		Batang.setOrientation(LinearLayout.VERTICAL);
		Batang.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// Title Area
		LinearLayout titleBg = new LinearLayout(mCtx);
		LayoutParams titleBgLp = new LayoutParams(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_TITLE_HEIGHT));
		titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
		titleBg.setLayoutParams(titleBgLp);
		titleBg.setBackgroundResource(R.drawable.popup_title_00);
		
		LayoutParams titleLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 18 is converted by convertDipToPixel, not by the design-unit conversion used for the
		// other sizes.
		titleLp.topMargin = convertDipToPixel(18);
		titleText.setLayoutParams(titleLp);
		titleText.setSingleLine();
		
		// popup Content Area
		LinearLayout content = new LinearLayout(mCtx);
		LayoutParams contentLp = new LayoutParams(I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(contentLp);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		content.setBackgroundResource(R.drawable.popup_bg_01);
		
		// POPUP_TYPE12 has no title strip, so Batang starts directly with the content panel.
		if(popupType != POPUP_TYPE12) 
		{
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupTitleText);
			// Side padding of 20 units on the title exists only in the horizontal build.
			titleText.setPadding(I.U.convertHdipToMdpi(mCtx, 20), 0, I.U.convertHdipToMdpi(mCtx, 20), 0);
			titleText.setTextColor(titleStyle.getTextColor());
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTypeface(null, Typeface.BOLD);
			titleText.setText(this.strTitle);
			titleBg.addView(titleText,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			Batang.addView(titleBg, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, POPUP_TITLE_HEIGHT));
		}
		
		// Text and buttons. For single-line text and one button the content panel totals 39 + 32 +
		// 39 + 50 + 16 + 10 = 186 units.
		if (popupType == POPUP_TYPE1) { 
			Log.i("SampleVideoApp", "[DSPopUp.init_Horizontal] popupType :"+popupType);
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText); 
			
			LayoutParams messageLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			messageLp.topMargin = convertDipToPixel(5);
			infoText.setGravity(Gravity.CENTER);
			infoText.setLayoutParams(messageLp);
			// Lets the body scroll when its text is taller than the height reserved for it.
			infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 3),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			// Each line reserves 30 units plus 10 between lines, so three lines give 30 + 10 + 30
			// + 10 + 30 = 110.
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				// An empty line array leaves the view blank but still reserves 32 units.
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 32;
			}
	
			View emptyT = new View(mCtx);
			// Single-line text sits between two 39-unit spacers; multi-line text gets 20-unit
			// spacers so the panel grows less.
			if (!this.bMulti)
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));			
			POPUP_HEIGHT+= this.infoTextHeight;
			View emptyB = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			// One button goes straight into the panel, so btnLL is the panel itself and
			// notifyDialog() empties the whole panel; two or three go into a centred row with gaps
			// between them.
			switch(popupBtnCnt) {
			case 1:
				content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				this.btnLL = content;
				break;
			case 2:
				LinearLayout btnLL = new LinearLayout(mCtx);
				btnLL.setOrientation(LinearLayout.HORIZONTAL);
				btnLL.setGravity(Gravity.CENTER);
				for(int i = 0; i < 2; i++) {
					btnLL.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 1) {
						View empty = new View(mCtx);
						// This gap of 8 is passed as a raw pixel width, unlike the 6-unit gap in
						// the three-button row, which is converted.
						btnLL.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL);
				this.btnLL = btnLL;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			case 3:
				LinearLayout btnLL2 = new LinearLayout(mCtx);
				btnLL2.setOrientation(LinearLayout.HORIZONTAL);
				btnLL2.setGravity(Gravity.CENTER);
				for(int i = 0; i < 3; i++) {
					btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 2) {
						View empty = new View(mCtx);
						btnLL2.addView(empty,I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL2);
				this.btnLL = btnLL2;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			}
			
			// Bottom margin of 16 plus a further 10 units; both count toward the panel height.
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			POPUP_HEIGHT+= 10;

			// The panel gets the summed height, converted once, and fills Batang's width.
			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx,  POPUP_HEIGHT));
		} else if (popupType == POPUP_TYPE3) { 
			Log.i("SampleVideoApp", "[DSPopUp.init_Horizontal] popupType :"+popupType);
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText);
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			infoText.setGravity(Gravity.CENTER);
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH));
			infoText.setHeight(I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - INDICATOR_BOTTOM));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 32;
			}
	
			View emptyT = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));			
			POPUP_HEIGHT+= this.infoTextHeight;
			View emptyB = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+=  INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
	
			// Check Area
			mChecked = I.R.getPlayerControlInterface().getContext().getResources().getDrawable(R.drawable.popup_check_sel);
			mNonChecked = I.R.getPlayerControlInterface().getContext().getResources().getDrawable(R.drawable.popup_check_nor);
			
			LayoutInflater factory = LayoutInflater.from(mCtx);
			
			// The check box comes from the checkbox_dialog layout; its updateCheckbox child is
			// kept in the public field cb.
			View view = factory.inflate(R.layout.checkbox_dialog, null);
			cb = (CheckBox) view.findViewById(R.id.updateCheckbox);
			// After each change the box image is swapped to match the new state; before the first
			// change the layout's own image shows.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						cb.setButtonDrawable(mChecked);
					else
						cb.setButtonDrawable(mNonChecked);
				}
			});
			// The row is laid out 40 units wider than the panel and 46 tall, while the running
			// total grows by 39.
			content.addView(view, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth+40), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL + 6));
			POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			
			View emptyC = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyC, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyC, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
	
			// Buttons
			switch(popupBtnCnt) {
			case 1:
				content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				this.btnLL = content;
				break;
			case 2:
				LinearLayout btnLL = new LinearLayout(mCtx);
				btnLL.setOrientation(LinearLayout.HORIZONTAL);
				btnLL.setGravity(Gravity.CENTER);
				for(int i = 0; i < 2; i++) {
					btnLL.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 1) {
						View empty = new View(mCtx);
						btnLL.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL);
				this.btnLL = btnLL;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			case 3: 
				LinearLayout btnLL2 = new LinearLayout(mCtx);
				btnLL2.setOrientation(LinearLayout.HORIZONTAL);
				btnLL2.setGravity(Gravity.CENTER);
				for(int i = 0; i < 3; i++) {
					btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 2) {
						View empty = new View(mCtx);
						btnLL2.addView(empty,I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL2);
				this.btnLL = btnLL2;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			}
	
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			POPUP_HEIGHT+= 10;

			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		}else if(popupType == POPUP_TYPE2) { 
			// Text, Indicator
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText);
			LayoutParams messageLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			messageLp.topMargin = convertDipToPixel(5);
			infoText.setGravity(Gravity.CENTER);
			infoText.setLayoutParams(messageLp);
			infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx,3),1.0f);
			
			infoText.setScrollbarFadingEnabled(true);
			infoText.setScrollBarStyle(1);
			Scroller scr = new Scroller(mCtx); 
			infoText.setScroller(scr);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 8;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 30;
			}

			View emptyT = new View(mCtx);
			content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
			POPUP_HEIGHT+= 20;

			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight;

			View indicatorTop = new View(mCtx);
			content.addView(indicatorTop, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_TOP));
			POPUP_HEIGHT+= INDICATOR_TOP;
		
			// Built with 0 as its second argument and started right after it is added; the running
			// total books 40 units for it.
			indicator = new DSIndicator(mCtx, 0); 
			indicator.setFocusable(false);
			content.addView(indicator);
			
			indicator.start(); 
			POPUP_HEIGHT+= INDICATOR_SMALL;
			
			// Without buttons the indicator is followed only by a 24-unit spacer, giving 20 + 30 +
			// 4 + 40 + 24 = 118 units for one line of text; with buttons a 14-unit spacer, the
			// buttons, 16 and 10 follow instead.
			if(popupBtnCnt == 0) {
				View indicatorBottom = new View(mCtx);
				content.addView(indicatorBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_BOTTOM2));
				POPUP_HEIGHT+= INDICATOR_BOTTOM2;		
				Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
			} else {
				ImageView indicatorBottom = new ImageView(mCtx);
				content.addView(indicatorBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_BOTTOM));
				POPUP_HEIGHT+= INDICATOR_BOTTOM;
				// Buttons
				switch(popupBtnCnt) {
				case 1:
					content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					this.btnLL = content;
					break;
				case 2:
					LinearLayout btnLL = new LinearLayout(mCtx);
					btnLL.setOrientation(LinearLayout.HORIZONTAL);
					btnLL.setGravity(Gravity.CENTER);
					for(int i = 0; i < 2; i++) {
						btnLL.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 1) {
							View empty = new View(mCtx);
							btnLL.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL);
					this.btnLL = btnLL;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
				case 3: 
					LinearLayout btnLL2 = new LinearLayout(mCtx);
					btnLL2.setOrientation(LinearLayout.HORIZONTAL);
					btnLL2.setGravity(Gravity.CENTER);
					for(int i = 0; i < 3; i++) {
						btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 2) {
							View empty = new View(mCtx);
							btnLL2.addView(empty,I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL2);
					this.btnLL = btnLL2;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
				}

				View emptyBtnBottom = new View(mCtx);
				content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
				POPUP_HEIGHT+= BOTTOM_HEIGHT;
				POPUP_HEIGHT+= 10;

				Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
			}
		} else if(popupType == POPUP_TYPE6) {
			Log.i("SampleVideoApp", "[DSPopUp.type] POPUP_TYPE6");
			
			View emptyT = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			
			// The body view is replaced here, so the TextView made at the top of this method is
			// not the one shown for this type.
			infoText = new TextView(mCtx);
			infoText.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			// setTextSize without a unit takes scaled pixels.
			infoText.setTextSize(17.33f);
			infoText.setGravity(Gravity.CENTER);
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH));
			infoText.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10),1.0f);
			
			infoText.setScrollbarFadingEnabled(true);
			infoText.setScrollBarStyle(1);
			Scroller scr = new Scroller(mCtx); 
			infoText.setScroller(scr);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				// 30 units per line in this build and 32 in init_Vertical; the progress worker
				// repeats these figures to detect a change in line count.
				infoTextHeight += 30;
			}
			
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight;

			View emptyPT = new View(mCtx);
			content.addView(emptyPT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
			POPUP_HEIGHT+= 22;
			
			progress = new DSProgress(mCtx);
			content.addView(progress, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 14));
			POPUP_HEIGHT+= 14;

			View emptyPB = new View(mCtx);
			content.addView(emptyPB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
			POPUP_HEIGHT+= 22;
			
			// Buttons
			if (popupBtnCnt == 1) { 
				// 버튼 크기 중앙에 맞춤
				popupBtn.get(0).setText("취소");
				// Only counts 0 and 1 are handled in this layout; button 0 is relabelled on each
				// build, replacing the factory label.
				content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				View emptyBtnBottom = new View(mCtx);
				content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT)); 
				POPUP_HEIGHT+= BOTTOM_HEIGHT;
			} else if(popupBtnCnt == 0) {
				View emptyPB1 = new View(mCtx);
				content.addView(emptyPB1, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
				POPUP_HEIGHT+= 22;
				POPUP_HEIGHT+= 10;
			}
			
			// btnLL is the whole panel here, so notifyDialog() removes every child of it, the
			// single button included, before rebuilding.
			this.btnLL = content;			
			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		} else if(popupType == POPUP_TYPE11 || popupType == POPUP_TYPE12) {
			View emptyT = new View(mCtx);
			content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 19));
			POPUP_HEIGHT+= 19;
			
			LinearLayout subTitleLL = new LinearLayout(mCtx);
			subTitleLL.setOrientation(LinearLayout.HORIZONTAL);
			subTitleLL.setGravity(Gravity.CENTER_VERTICAL);
			
			View empty3 = new View(mCtx);
			subTitleLL.addView(empty3, I.U.convertHdipToMdpi(mCtx, 45), I.U.convertHdipToMdpi(mCtx, 1));
			
			View mobil = new View(mCtx);
			mobil.setBackgroundResource(mMobileIcon);
			subTitleLL.addView(mobil, I.U.convertHdipToMdpi(mCtx, 49), I.U.convertHdipToMdpi(mCtx, 34));
			
			View empty4 = new View(mCtx);
			subTitleLL.addView(empty4, I.U.convertHdipToMdpi(mCtx, 19), I.U.convertHdipToMdpi(mCtx, 1));
			
			LinearLayout titleLL = new LinearLayout(mCtx);
			titleLL.setOrientation(LinearLayout.VERTICAL);
			
			TextView ringtoneTitle = new TextView(mCtx);
			ringtoneTitle.setText( strRingtoneTitle);
			ringtoneTitle.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.6f);
			ringtoneTitle.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			ringtoneTitle.setWidth(I.U.convertHdipToMdpi(mCtx, 235));
			ringtoneTitle.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			ringtoneTitle.setPadding(0, I.U.convertHdipToMdpi(mCtx, -5),0,0);
			titleLL.addView(ringtoneTitle, I.U.convertHdipToMdpi(mCtx, 235), I.U.convertHdipToMdpi(mCtx, 32));
			POPUP_HEIGHT+= 32;
			
			View empty5 = new View(mCtx);
			titleLL.addView(empty5, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 5));
			POPUP_HEIGHT+= 10;
			
			TextView ringtoneType = new TextView(mCtx);
			ringtoneType.setText(strRingtoneType);
			ringtoneType.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.6f);
			ringtoneType.setWidth(I.U.convertHdipToMdpi(mCtx, 235));					
			ringtoneType.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			ringtoneType.setTextColor(android.graphics.Color.argb(255, 104, 104, 104));
			ringtoneType.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10),1.0f);
			ringtoneType.setPadding(0, I.U.convertHdipToMdpi(mCtx, -5),0,0);

			titleLL.addView(ringtoneType, I.U.convertHdipToMdpi(mCtx, 235), I.U.convertHdipToMdpi(mCtx, 32));
			POPUP_HEIGHT+= 32;
			
			subTitleLL.addView(titleLL);
			
			View empty6 = new View(mCtx);
			subTitleLL.addView(empty6, I.U.convertHdipToMdpi(mCtx, 18), I.U.convertHdipToMdpi(mCtx, 1));
			
			View icon = new View(mCtx);
			icon.setBackgroundDrawable(ringtoneImg);
			subTitleLL.addView(icon, I.U.convertHdipToMdpi(mCtx, 43), I.U.convertHdipToMdpi(mCtx, 43));
			
			content.addView(subTitleLL);
			
			View empty7 = new View(mCtx);
			content.addView(empty7, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 14));
			POPUP_HEIGHT+= 15;
			
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.6f);
			infoText.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 8),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			
			infoText.setPadding(I.U.convertHdipToMdpi(mCtx, 10),I.U.convertHdipToMdpi(mCtx, -4),0,0);
			for (int i = 0; i < popupTextStr.length; i++)
			{
				infoStr += popupTextStr[i];
				// Body lines reserve 26 units each and 8 between; two lines give 26 + 8 + 26 = 60,
				// and the total adds one more unit.
				infoTextHeight += 26;
				if (i != popupTextStr.length - 1)
				{
					infoStr += "\n";
					infoTextHeight += 8;
				}
			}	
			infoText.setText(infoStr);
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight+1;
			
			View emptyB = new View(mCtx);
			content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 15));
			POPUP_HEIGHT+= 15;
			
			LinearLayout btnLL = new LinearLayout(mCtx);
			btnLL.setOrientation(LinearLayout.HORIZONTAL);
			btnLL.setGravity(Gravity.CENTER);
			btnLL.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			// Labels are set again on each build, so text set on these three buttons through
			// getButton() is overwritten by a rebuild.
			popupBtn.get(0).setText("기본 벨소리 설정");
			
			LinearLayout subBtnLL = new LinearLayout(mCtx);
			subBtnLL.setOrientation(LinearLayout.HORIZONTAL);
			subBtnLL.setGravity(Gravity.CENTER);
			subBtnLL.addView(popupBtn.get(1), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			popupBtn.get(1).setText("다운로드");
			
			View empty1 = new View(mCtx);
			subBtnLL.addView(empty1, I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
			subBtnLL.addView(popupBtn.get(2), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			popupBtn.get(2).setText("취소");
			
			content.addView(btnLL);
			this.btnLL = btnLL;
			
			View empty2 = new View(mCtx);
			content.addView(empty2, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 6));
			
			content.addView(subBtnLL);
			this.subBtnLL = subBtnLL;					
			// Both button rows together count as 112 units. With two body lines the horizontal
			// panel totals 19 + 32 + 10 + 32 + 15 + 61 + 15 + 112 + 16 = 312 units.
			POPUP_HEIGHT+= RINGTONE_POPUP_BTN_HEIGHT * 2;
			
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			
			// In this horizontal build the panel gets the fixed popup width rather than filling
			// Batang.
			Batang.addView(content, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		} 
		// Returns false for every event, so touches are not consumed here and go on to Batang's
		// own touch handling.
		Batang.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) 
		        { 
		           	
		        } 
		        else 
		        { 
		        	
		        }	
		        return false;
			}
		});
		
	}

	/**
	 * Same structure as init_Horizontal for the vertical orientation. It differs in having no
	 * title side padding, 32 units per line in POPUP_TYPE1 and POPUP_TYPE6, a separate row for a
	 * single POPUP_TYPE1 button, and ringtone spacers of 20, 15 and 17 units.
	 */
	private void init_Vertical() {
		Log.i("SampleVideoApp", "[DSPopUp.init_Vertical]popupType :"+popupType);
		int dpiPopUpWidth = POPUP_WIDTH;
		
		// As in the horizontal build, buttons made earlier are reused; only the first build, or
		// the first after close(), creates them.
		if (popupBtn == null) 
		{
			popupBtn = new ArrayList<DSButton>(popupBtnCnt);
			for (int i=0; i<popupBtnCnt; i++) {
				DSButton btn = null;	

				if ( popupType == POPUP_TYPE11 || popupType == POPUP_TYPE12) {
					if (i==0) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "기본 벨소리 설정");
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss() ;
							}
						});
					}
					else if (i==1) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "다운로드");
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
					else if (i==2) {
						btn = new DSButton(mCtx, 14, 145, RINGTONE_POPUP_BTN_HEIGHT, "취소");
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
				} else{
					if (popupBtnCnt == 1) {
						btn = new DSButton(mCtx, 14, POPUP_BTN1_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					} else if (popupBtnCnt == 2) {
						btn = new DSButton(mCtx, 14, POPUP_BTN2_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					} else if (popupBtnCnt == 3) {
						btn = new DSButton(mCtx, 14, POPUP_BTN3_WIDTH, POPUP_BTN_HEIGHT, "버튼"+(i+1));
						btn.setFocusable(true);
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mDlg.dismiss();
							}
						});
					}
				}
	
				if(btn != null)
					popupBtn.add(i, btn);
			}
		}
		
		POPUP_HEIGHT = 0;
		Batang = new LinearLayout(mCtx);
		Batang.setOrientation(LinearLayout.VERTICAL);
		Batang.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		titleText = new TextView(mCtx);
		infoText = new TextView(mCtx);
		
		// Title Area
		LinearLayout titleBg = new LinearLayout(mCtx);
		LayoutParams titleBgLp = new LayoutParams(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_TITLE_HEIGHT));
		titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
		titleBg.setLayoutParams(titleBgLp);
		titleBg.setBackgroundResource(R.drawable.popup_title_00);
		
		LayoutParams titleLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		titleLp.topMargin = convertDipToPixel(18);
		titleText.setLayoutParams(titleLp);
		titleText.setSingleLine();
		
		// popup Content Area
		LinearLayout content = new LinearLayout(mCtx);
		LayoutParams contentLp = new LayoutParams(I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(contentLp);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		content.setBackgroundResource(R.drawable.popup_bg_01);
		
		if(popupType != POPUP_TYPE12) 
		{
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupTitleText);
			titleText.setTextColor(titleStyle.getTextColor());
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTypeface(null, Typeface.BOLD);
			titleText.setText(this.strTitle);
			titleBg.addView(titleText,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			Batang.addView(titleBg, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, POPUP_TITLE_HEIGHT));
		}
		
		// Spacers and text take width -1, which is MATCH_PARENT. With three lines infoTextHeight
		// is 3 × 32 + 2 × 10 = 116, and the panel totals 20 + 116 + 20 + 50 + 16 + 10 = 232.
		if (popupType == POPUP_TYPE1) { // Type Text 
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText); 
			
			LayoutParams messageLp = new LayoutParams(-1, LayoutParams.WRAP_CONTENT);
			messageLp.topMargin = convertDipToPixel(5);
			infoText.setGravity(Gravity.CENTER);
			infoText.setLayoutParams(messageLp);
			infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 3),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 32;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 32;
			}
	
			View emptyT = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyT, -1, I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, -1, I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			content.addView(infoText, -1, I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));			
			POPUP_HEIGHT+= this.infoTextHeight;
			View emptyB = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyB, -1, I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyB, -1, I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			switch(popupBtnCnt) {
			case 1:
				// Unlike the horizontal build, a single button gets its own centred row and is
				// added without an explicit size, so btnLL is that row and notifyDialog() leaves
				// the panel's other children in place.
				LinearLayout btnLL = new LinearLayout(mCtx);
				btnLL.setOrientation(LinearLayout.HORIZONTAL);
				btnLL.setGravity(Gravity.CENTER);
				btnLL.addView(popupBtn.get(0));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				content.addView(btnLL);
				this.btnLL = btnLL;
				break;
			case 2:
				LinearLayout btnLL2 = new LinearLayout(mCtx);
				btnLL2.setOrientation(LinearLayout.HORIZONTAL);
				btnLL2.setGravity(Gravity.CENTER);
				for(int i = 0; i < 2; i++) {
					btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 1) {
						View empty = new View(mCtx);
						btnLL2.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL2);
				this.btnLL = btnLL2;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			case 3: LinearLayout btnLL3 = new LinearLayout(mCtx);
					btnLL3.setOrientation(LinearLayout.HORIZONTAL);
					btnLL3.setGravity(Gravity.CENTER);
					for(int i = 0; i < 3; i++) {
						btnLL3.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 2) {
							View empty = new View(mCtx);
							btnLL3.addView(empty, I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL3);
					this.btnLL = btnLL3;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
			}
			
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			POPUP_HEIGHT+= 10;

			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		} else if (popupType == POPUP_TYPE3) { // Type Text , CheckBox
			Log.i("SampleVideoApp", "[DSPopUp.init_Vertical] popupType :"+popupType);
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText);
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			infoText.setGravity(Gravity.CENTER);
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH));
			infoText.setHeight(I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - INDICATOR_BOTTOM));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 32;
			}
	
			View emptyT = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));			
			POPUP_HEIGHT+= this.infoTextHeight;
			View emptyB = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+=  INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
	
			// check area
			mChecked = I.R.getPlayerControlInterface().getContext().getResources().getDrawable(R.drawable.popup_check_sel);
			mNonChecked = I.R.getPlayerControlInterface().getContext().getResources().getDrawable(R.drawable.popup_check_nor);
			
			LayoutInflater factory = LayoutInflater.from(mCtx);
			
			View view = factory.inflate(R.layout.checkbox_dialog, null);
			cb = (CheckBox) view.findViewById(R.id.updateCheckbox);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						cb.setButtonDrawable(mChecked);
					else
						cb.setButtonDrawable(mNonChecked);
				}
			});
			content.addView(view, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth+40), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL + 6));
			POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			
			View emptyC = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyC, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyC, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			
			// Buttons
			switch(popupBtnCnt) {
			case 1:
				content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;

				this.btnLL = content;				
				break;
			case 2:
				LinearLayout btnLL2 = new LinearLayout(mCtx);
				btnLL2.setOrientation(LinearLayout.HORIZONTAL);
				btnLL2.setGravity(Gravity.CENTER);
				for(int i = 0; i < 2; i++) {
					btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					if(i != 1) {
						View empty = new View(mCtx);
						btnLL2.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					}
				}
				content.addView(btnLL2);
				this.btnLL = btnLL2;
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				break;
			case 3: LinearLayout btnLL3 = new LinearLayout(mCtx);
					btnLL3.setOrientation(LinearLayout.HORIZONTAL);
					btnLL3.setGravity(Gravity.CENTER);
					for(int i = 0; i < 3; i++) {
						btnLL3.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 2) {
							View empty = new View(mCtx);
							btnLL3.addView(empty,I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL3);
					this.btnLL = btnLL3;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
			}
	
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			POPUP_HEIGHT+= 10;

			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		}else if(popupType == POPUP_TYPE2) { // Indicator Type
			TextAppearanceSpan titleStyle = new TextAppearanceSpan(mCtx, R.style.DSPopupButtonText);
			LayoutParams messageLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			messageLp.topMargin = convertDipToPixel(5);
			infoText.setGravity(Gravity.CENTER);
			infoText.setLayoutParams(messageLp);
			infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
			infoText.setTextColor(titleStyle.getTextColor());
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.7f);
			
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 3),1.0f);
			
			infoText.setScrollbarFadingEnabled(true);
			infoText.setScrollBarStyle(1);
			Scroller scr = new Scroller(mCtx); 
			infoText.setScroller(scr);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 30;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 8;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 30;
			}

			View emptyT = new View(mCtx);
			content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
			POPUP_HEIGHT+= 20;

			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight;

			View indicatorTop = new View(mCtx);
			content.addView(indicatorTop, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_TOP));
			POPUP_HEIGHT+= INDICATOR_TOP;
		
			indicator = new DSIndicator(mCtx, 0); 
			indicator.setFocusable(false);
			content.addView(indicator);
			
			indicator.start(); 
			POPUP_HEIGHT+= INDICATOR_SMALL;
			
			if(popupBtnCnt == 0) {
				View indicatorBottom = new View(mCtx);
				content.addView(indicatorBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_BOTTOM2));
				POPUP_HEIGHT+= INDICATOR_BOTTOM2;		
				Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
			} else {
				ImageView indicatorBottom = new ImageView(mCtx);
				content.addView(indicatorBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_BOTTOM));
				POPUP_HEIGHT+= INDICATOR_BOTTOM;	
				// Buttons
				switch(popupBtnCnt) {
				case 1:
					content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					this.btnLL = content;
					break;
				case 2:
					LinearLayout btnLL2 = new LinearLayout(mCtx);
					btnLL2.setOrientation(LinearLayout.HORIZONTAL);
					btnLL2.setGravity(Gravity.CENTER);
					for(int i = 0; i < 2; i++) {
						btnLL2.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN2_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 1) {
							View empty = new View(mCtx);
							btnLL2.addView(empty,8, I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL2);
					this.btnLL = btnLL2;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
				case 3: 
					LinearLayout btnLL3 = new LinearLayout(mCtx);
					btnLL3.setOrientation(LinearLayout.HORIZONTAL);
					btnLL3.setGravity(Gravity.CENTER);
					for(int i = 0; i < 3; i++) {
						btnLL3.addView(popupBtn.get(i), I.U.convertHdipToMdpi(mCtx, POPUP_BTN3_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						if(i != 2) {
							View empty = new View(mCtx);
							btnLL3.addView(empty,I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
						}
					}
					content.addView(btnLL3);
					this.btnLL = btnLL3;
					POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
					break;
				}

				View emptyBtnBottom = new View(mCtx);
				content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
				POPUP_HEIGHT+= BOTTOM_HEIGHT;
				POPUP_HEIGHT+= 10;

				Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
			}
		} else if(popupType == POPUP_TYPE6) {
			View emptyT = new View(mCtx);
			if (!this.bMulti)
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, INDICATOR_SMALL - 1));
				POPUP_HEIGHT+= INDICATOR_SMALL - 1;
			}
			else
			{
				content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
				POPUP_HEIGHT+= 20;
			}
			
			infoText = new TextView(mCtx);
			infoText.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			infoText.setTextSize(17.33f);
			infoText.setGravity(Gravity.CENTER);
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, POPUP_WIDTH));
			infoText.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10), 1.0f);
			
			infoText.setScrollbarFadingEnabled(true);
			infoText.setScrollBarStyle(1);
			Scroller scr = new Scroller(mCtx); 
			infoText.setScroller(scr);
			
			infoTextHeight = 0;
			String infoStr = "";
			if (bMulti)
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				for (int i = 0; i < popupTextStr.length; i++)
				{
					infoStr += popupTextStr[i];
					infoTextHeight += 32;
					if (i != popupTextStr.length - 1)
					{
						infoStr += "\n";
						infoTextHeight += 10;
					}
				}	
				infoText.setText(infoStr);
			}
			else
			{
				infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
				if (popupTextStr.length > 0)
				{
					infoText.setText(popupTextStr[0]);
				}
				infoTextHeight += 32;
			}
			
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight;

			View emptyPT = new View(mCtx);
			content.addView(emptyPT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
			POPUP_HEIGHT+= 22;
			
			progress = new DSProgress(mCtx);
			content.addView(progress, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 14));
			POPUP_HEIGHT+= 14;

			View emptyPB = new View(mCtx);
			content.addView(emptyPB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
			POPUP_HEIGHT+= 22;
			
			// Buttons
			if (popupBtnCnt == 1) { 				
				// 버튼 크기 중앙에 맞춤
				popupBtn.get(0).setText("취소");
				content.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
				POPUP_HEIGHT+= POPUP_BTN_HEIGHT;
				View emptyBtnBottom = new View(mCtx);
				content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
				POPUP_HEIGHT+= BOTTOM_HEIGHT;
			} else if(popupBtnCnt == 0) {
				View emptyPB1 = new View(mCtx);
				content.addView(emptyPB1, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 22));
				POPUP_HEIGHT+= 22;
				POPUP_HEIGHT+= 10;
			}
			
			this.btnLL = content;			
			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		} else if(popupType == POPUP_TYPE11 || popupType == POPUP_TYPE12) {
			View emptyT = new View(mCtx);
			content.addView(emptyT, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 20));
			POPUP_HEIGHT+= 20;
			
			LinearLayout subTitleLL = new LinearLayout(mCtx);
			subTitleLL.setOrientation(LinearLayout.HORIZONTAL);
			subTitleLL.setGravity(Gravity.CENTER_VERTICAL);
			
			View empty3 = new View(mCtx);
			subTitleLL.addView(empty3, I.U.convertHdipToMdpi(mCtx, 45), I.U.convertHdipToMdpi(mCtx, 1));
			
			View mobil = new View(mCtx);
			mobil.setBackgroundResource(mMobileIcon);
			subTitleLL.addView(mobil, I.U.convertHdipToMdpi(mCtx, 49), I.U.convertHdipToMdpi(mCtx, 34));
			
			View empty4 = new View(mCtx);
			subTitleLL.addView(empty4, I.U.convertHdipToMdpi(mCtx, 19), I.U.convertHdipToMdpi(mCtx, 1));
			
			LinearLayout titleLL = new LinearLayout(mCtx);
			titleLL.setOrientation(LinearLayout.VERTICAL);
			
			TextView ringtoneTitle = new TextView(mCtx);
			ringtoneTitle.setText( strRingtoneTitle);
			ringtoneTitle.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.6f);
			ringtoneTitle.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			ringtoneTitle.setWidth(I.U.convertHdipToMdpi(mCtx, 235));
			ringtoneTitle.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			ringtoneTitle.setPadding(0, I.U.convertHdipToMdpi(mCtx, -5), 0, 0);
			titleLL.addView(ringtoneTitle, I.U.convertHdipToMdpi(mCtx, 235), I.U.convertHdipToMdpi(mCtx, 32));
			POPUP_HEIGHT+= 32;
			
			View empty5 = new View(mCtx);
			titleLL.addView(empty5, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 5));
			POPUP_HEIGHT+= 10;
			
			TextView ringtoneType = new TextView(mCtx);
			ringtoneType.setText(strRingtoneType);
			ringtoneType.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.6f);
			ringtoneType.setWidth(I.U.convertHdipToMdpi(mCtx, 235));					
			ringtoneType.setHeight(I.U.convertHdipToMdpi(mCtx, 28));
			ringtoneType.setTextColor(android.graphics.Color.argb(255, 104, 104, 104));
			ringtoneType.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 10),1.0f);
			ringtoneType.setPadding(0, I.U.convertHdipToMdpi(mCtx, -5), 0, 0);

			titleLL.addView(ringtoneType, I.U.convertHdipToMdpi(mCtx, 235), I.U.convertHdipToMdpi(mCtx, 32));
			POPUP_HEIGHT+= 32;
			
			subTitleLL.addView(titleLL);
			
			View empty6 = new View(mCtx);
			subTitleLL.addView(empty6, I.U.convertHdipToMdpi(mCtx, 18), I.U.convertHdipToMdpi(mCtx, 1));
			
			View icon = new View(mCtx);
			icon.setBackgroundDrawable(ringtoneImg);
			subTitleLL.addView(icon, I.U.convertHdipToMdpi(mCtx, 43), I.U.convertHdipToMdpi(mCtx, 43));
			
			content.addView(subTitleLL);
			
			View empty7 = new View(mCtx);
			content.addView(empty7, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 15));
			POPUP_HEIGHT+= 16;
			
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.6f);
			infoText.setTextColor(android.graphics.Color.argb(255, 17, 17, 17));
			infoText.setWidth(I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth));
			infoText.setLineSpacing(I.U.convertHdipToMdpi(mCtx, 8),1.0f);
			
			infoTextHeight = 0;
			String infoStr = "";
			
			infoText.setPadding(I.U.convertHdipToMdpi(mCtx, 10),I.U.convertHdipToMdpi(mCtx, -4),0,0);
			for (int i = 0; i < popupTextStr.length; i++)
			{
				infoStr += popupTextStr[i];
				infoTextHeight += 26;
				if (i != popupTextStr.length - 1)
				{
					infoStr += "\n";
					infoTextHeight += 8;
				}
			}	
			infoText.setText(infoStr);
			content.addView(infoText, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, this.infoTextHeight));
			POPUP_HEIGHT+= this.infoTextHeight+1;
			
			View emptyB = new View(mCtx);
			// 17-unit gap above the buttons, against 15 in the horizontal build.
			content.addView(emptyB, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, 17));
			POPUP_HEIGHT+= 17;
			
			LinearLayout btnLL = new LinearLayout(mCtx);
			btnLL.setOrientation(LinearLayout.HORIZONTAL);
			btnLL.setGravity(Gravity.CENTER);
			btnLL.addView(popupBtn.get(0), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			popupBtn.get(0).setText("기본 벨소리 설정");
			
			LinearLayout subBtnLL = new LinearLayout(mCtx);
			subBtnLL.setOrientation(LinearLayout.HORIZONTAL);
			subBtnLL.setGravity(Gravity.CENTER);
			subBtnLL.addView(popupBtn.get(1), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			popupBtn.get(1).setText("다운로드");
			
			View empty1 = new View(mCtx);
			subBtnLL.addView(empty1, I.U.convertHdipToMdpi(mCtx, 6), I.U.convertHdipToMdpi(mCtx, POPUP_BTN_HEIGHT));
			subBtnLL.addView(popupBtn.get(2), I.U.convertHdipToMdpi(mCtx, POPUP_BTN1_WIDTH), I.U.convertHdipToMdpi(mCtx, RINGTONE_POPUP_BTN_HEIGHT));
			popupBtn.get(2).setText("취소");
			
			content.addView(btnLL);
			this.btnLL = btnLL;
			
			View empty2 = new View(mCtx);
			content.addView(empty2, I.U.convertHdipToMdpi(mCtx, 1), I.U.convertHdipToMdpi(mCtx, 6));
			
			content.addView(subBtnLL);
			this.subBtnLL = subBtnLL;					
			POPUP_HEIGHT+= RINGTONE_POPUP_BTN_HEIGHT * 2;
			
			View emptyBtnBottom = new View(mCtx);
			content.addView(emptyBtnBottom, I.U.convertHdipToMdpi(mCtx, dpiPopUpWidth), I.U.convertHdipToMdpi(mCtx, BOTTOM_HEIGHT));
			POPUP_HEIGHT+= BOTTOM_HEIGHT;
			
			Batang.addView(content, LayoutParams.FILL_PARENT, I.U.convertHdipToMdpi(mCtx, POPUP_HEIGHT));
		} 
		// As in init_Horizontal, every touch passes through unconsumed.
		Batang.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) 
		        { 
		           	
		        } 
		        else 
		        { 
		        	
		        }	
		        return false;
			}
		});
	}

	public int getType() {
		return popupType;
	}
	
	/**
	 * Needs a prior setText call, since Batang is built there. The title feature is requested
	 * before setContentView because Android requires window features before content is added, and
	 * the decor background is cleared so only the popup's own drawables show. Any exception is
	 * logged and swallowed, so the caller gets no signal if showing fails.
	 */
	public void show() {
		try {
			mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDlg.getWindow().getDecorView().setBackgroundDrawable(null);
			mDlg.setContentView(Batang);
			mDlg.show();
		}catch (Exception e) {
			Log.w("SampleVideoApp", "[DSPopUp.show] Exception="+e.toString());
		}
	}
	
	/**
	 * Rebuilds the layout for the current orientation, but only while the dialog is showing;
	 * otherwise it does nothing. The old containers are emptied first because the reused buttons
	 * still have a parent, and Android refuses to add a view that already has one. The new Batang
	 * then replaces the dialog's content.
	 */
	public void notifyDialog(){
		if(mDlg != null && mDlg.isShowing()){
			if(progress != null){
				// The rebuild below makes a new DSProgress for POPUP_TYPE6, so the old progress
				// view is not reused.
				Batang.removeView(progress);
			}
			
			if(btnLL != null){
				btnLL.removeAllViews();
			}
			
			// Needed for the ringtone layouts, whose buttons 1 and 2 sit in this second row.
			if(subBtnLL != null){
				subBtnLL.removeAllViews();
			}
			Log.d("SampleVideoApp", "[DSPopUp.notifyDialog] Orientation : " + I.U.getOrientation(mCtx));
			if(I.U.getOrientation(mCtx)==0){
				screenType = VERTICAL_TYPE;		
				init_Vertical();
			}else{
				screenType = HORIZONTAL_TYPE;		
				init_Horizontal();
			}
			
			mDlg.setContentView(Batang);
		}
	}
	
	/**
	 * Setting pThread to null makes a running progress worker leave its loop on its next pass.
	 * After dismissing, the buttons are dropped so the next build creates fresh ones. If dismiss
	 * throws, the later steps are skipped and the exception is only logged.
	 */
	public void close() {
		try {
			pThread = null;
			mDlg.dismiss();
			btnLL = null;
			popupBtn.clear();
			popupBtn = null;
		}catch (Exception e) {
			Log.w("SampleVideoApp", "[DSPopUp.close] Exception="+e.toString());
		}
	}
	
	/**
	 * The index follows creation order, 0 to popupBtnCnt - 1; it is valid only after a setText
	 * call has built the buttons and before close() drops them.
	 */
	public DSButton getButton(int index) {
		return popupBtn.get(index);
	}
	
	/**
	 * Starts a worker that every 100 ms reads percent, updated by callers through
	 * setProgressPercent(), and posts it to the progress view. The Handler is tied to the calling
	 * thread's looper, so this must run on a thread that has one, normally the UI thread. percent
	 * is reset to 0 first, and replacing pThread makes any earlier worker stop on its next pass.
	 */
	public void startProgressBar() {
		percent = 0;
		handler = null;
		handler = new Handler();
		pThread = null;
		pThread =
			new Thread(
				new Runnable() {
					@SuppressWarnings("static-access")
					public void run() {
						do {
							// The shared flag in Initialization is read and cleared here; once it
							// has been seen, mListenerOn stays true and ends this loop.
							if(Initialization.INSTANCE.getProgressOnListenerFlag()) {
								mListenerOn = true;
								resetProgressOnListenerFlag();
							}
							// Exits when the listener flag was seen or when close() or a newer
							// startProgressBar call has replaced pThread.
							if(mListenerOn || pThread != Thread.currentThread()) {
								break;
							}else {
								// Blocks about 100 ms and then returns the current percent, so
								// each pass costs one sleep.
								percent = getTestValue();
								// View changes run through handler on its looper, never on this
								// worker thread.
								handler.post( 
								new Runnable() { 
									public void run() { 
										// Errors from the progress view are ignored so that a
										// failed update does not stop the text refresh below.
										try {
											progress.setProgress(percent);
										} catch (RuntimeException e) {
										}
										
		                                // For values up to 100 the body text is re-split and its
		                                // height recounted with the figures of the current
		                                // orientation's build: 30 and 10 for horizontal, 32 and 10
		                                // for vertical.
		                                if (percent <= 100)
		                                {
		                            		popupTextStr = I.U.getStrings(infoText, strInfo, POPUP_WIDTH);
		                            		if (strInfo == null || strInfo == "")
		                            		{
		                            			bMulti = false;
		                            		}
		                            		else
		                            		{
		                            			if (popupTextStr.length > 1)
		                            			{
		                            				bMulti = true;
		                            			}
		                            		}
		                            		
		        	            			// This local shadows the field, which the check below
		        	            			// reads through DSPopUp.this. In the vertical build,
		        	            			// text that grows from one line (32) to two (32 + 10 +
		        	            			// 32 = 74) differs from the stored 32, so the popup is
		        	            			// rebuilt with a taller text area.
		        	            			int infoTextHeight = 0;
		        							String infoStr = "";
		                                	if(screenType == HORIZONTAL_TYPE){
		                                		if (bMulti)
		            							{
		            								infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
		            								for (int i = 0; i < popupTextStr.length; i++)
		            								{
		            									infoStr += popupTextStr[i];
		            									infoTextHeight += 30;
		            									if (i != popupTextStr.length - 1)
		            									{
		            										infoStr += "\n";
		            										infoTextHeight += 10;
		            									}
		            								}	
		            								infoText.setText(infoStr);
		            							}
		            							else
		            							{
		            								infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
		            								if (popupTextStr.length > 0)
		            								{
		            									infoText.setText(popupTextStr[0]);
		            								}
		            								infoTextHeight += 30;
		            							}
		                                	}else{
		                                		if (bMulti)
		            							{
		            								infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
		            								for (int i = 0; i < popupTextStr.length; i++)
		            								{
		            									infoStr += popupTextStr[i];
		            									infoTextHeight += 32;
		            									if (i != popupTextStr.length - 1)
		            									{
		            										infoStr += "\n";
		            										infoTextHeight += 10;
		            									}
		            								}	
		            								infoText.setText(infoStr);
		            							}
		            							else
		            							{
		            								infoText.setPadding(0,I.U.convertHdipToMdpi(mCtx, -4),0,0);
		            								if (popupTextStr.length > 0)
		            								{
		            									infoText.setText(popupTextStr[0]);
		            								}
		            								infoTextHeight += 32;
		            							}
		                                	}
		                                	
		                                	// Rebuild the dialog when the text needs a different height
		                            		if(infoTextHeight != 0) {
			                            		if(DSPopUp.this.infoTextHeight != infoTextHeight) {
			                            			// notifyDialog() acts only while the dialog is
			                            			// showing, and it replaces infoText, so later ticks
			                            			// work on the new view.
			                            			notifyDialog();
			                            		}
		                            		}
		        						}
									} 
								});
	
								// Checked after posting, so the update for 100% is still delivered
								// before the loop ends.
								if(percent >= 100) {
									break;
								}
							} 
						} while (true);
					}
		
					// Sleeps 100 ms and then returns the latest percent. An interrupt only cuts
					// one sleep short and is logged. The loop still ends only through the listener
					// flag, through percent reaching 100, or when this thread is no longer pThread.
					public double getTestValue() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Log.e(mCtx.getClass().getSimpleName(), e.toString());
						}
						return percent;
					}
				});
		pThread.start();
	}
	
	/**
	 * Clears the shared Initialization flag so a later check of it does not see the same signal
	 * again.
	 */
	public void resetProgressOnListenerFlag() {
		Initialization.INSTANCE.setProgressOnListenerFlag(false);
	}

	/**
	 * Only stores the value; the worker picks it up on its next 100 ms pass, and 100 or more ends
	 * the run.
	 */
	public void setProgressPercent(double percent){
		this.percent = percent;
	}
	
	/**
	 * Gives callers the underlying Dialog; the methods below forward to the same object.
	 */
	public Dialog getDialog(){
		return mDlg;
	}
	
	/**
	 * Forwards to the dialog, which then decides whether the back key may cancel it.
	 */
	public void setCancelable(boolean msg){
		mDlg.setCancelable(msg);
	}
	
	/**
	 * Lets a host forward the back key; the dialog cancels itself only if it is cancelable.
	 */
	public void onBackPressed(){
		mDlg.onBackPressed();
	}
	
	/**
	 * Cancels the dialog, which also runs any listener set through setOnCancelListener.
	 */
	public void cancel(){
		mDlg.cancel();
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener listener){
		mDlg.setOnCancelListener(listener);
	}
	
	/**
	 * A listener that returns true consumes the key before the dialog's default key handling runs.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener){
		mDlg.setOnKeyListener(listener);
	}
}
