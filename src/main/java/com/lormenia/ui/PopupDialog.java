/*
 * A custom Dialog that builds several kinds of popup from one inflated popup layout. The mode
 * string given to the (Context, String) constructor decides which views are sized, shown or hidden
 * and which of the three buttons appear, and setMode picks an xhdpi or hdpi set of dimensions by
 * device density. After construction, setTitle, setMessage, the button setters and the progress
 * methods write into the views that mode prepared, and setMessage and the progress methods branch
 * on the stored mMode. Each button's click reaches this object's onClick, which turns the pressed
 * view into a DialogInterface button constant and passes it to every listener added with
 * setOnClickListener. The static show, alert and photoDetailAlert factories build, fill and show a
 * dialog in one call.
 */
package com.lormenia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;

import java.util.ArrayList;

/*
 *
 * 자체 개발 Dialog입니다. <br>
 * android.app.ProgressDialog와 android.app.AlertDialog를 대신합니다. <br>
 * 모드에 따라 레이아웃 수치를 조정합니다. 생성자에 넘긴 모드로 dialog의 모드가 정해집니다. <br>
 * 
 */

public class PopupDialog extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Set by every constructor and used for the density, screen width and dip-to-pixel lookups in
	 * Util.
	 */
	private Context				mContext;
	/** 사용자가 지정한 프로그래스 바의 모드입니다. */
	private String				mMode							= null;
	/** 버튼 클릭 시 호출되는 리스너 목록입니다. */
	private ArrayList<OnClickListener>	mButtonListeners;

	/**
	 * Plain popup with a titled header and a scrollable message; its layout branch adds no
	 * buttons.
	 */
	public static final String	MODE_NORMAL						= "normal";
	/** 질문 모드로 yes, no버튼이 있습니다. */
	public static final String	MODE_QUESTION					= "question";
	/** 선택 모드로 confirm, cancel버튼이 있습니다. */
	public static final String	MODE_CONFIRM					= "confirm";
	/** 프로그래스 디테일 모드입니다. */
	public static final String	MODE_PROGRESS					= "progress";
	/** 다운로드시 프로그래스 디테일화면으로 나옵니다. */
	public static final String	MODE_PROGRESS_DOWNLOADING		= "progress_streaming";
	/** 버퍼링 표시가 있는 프로그래스 디테일 모드입니다. */
	public static final String	MODE_PROGRESS_BUFFERING			= "progress_buffering";
	/** 스피너 팝업창 속성입니다. */
	public static final String	MODE_SPINNER					= "spinner";
	/** 흰 배경에 작은 스피너와 메세지를 표시하는 스피너창입니다. */
	public static final String	MODE_SPINNER_WINDOW				= "spinner_window";
	/** 버튼이 1개 있는 alert창 속성입니다. */
	public static final String	MODE_ALERT						= "alert";
	/** 사진 상세보기창입니다. alert창의 모드이므로 버튼이 1개 있는 알림창입니다. */
	public static final String	MODE_PHOTO_DETAIL							= "photo_detail";
	/**
	 * Normal layout plus one confirm button and the checkbox area. Building it re-runs setMode
	 * with MODE_NORMAL, so afterwards mMode holds MODE_NORMAL, not this value.
	 */
	public static final String	MODE_CHECKBOX					= "checkbox";
	/**
	 * Notice-style popup: a sized notice background, the title strip hidden, the content pushed
	 * down, and a confirm button with the checkbox area shown.
	 */
	public static final String	MODE_CHECKBOX_NO_MESSAGE		= "checkbox_no_message";

	/**
	 * @param context
	 */
	public PopupDialog(Context context) {
		// This constructor and the (Context, int) one set no mode. mMode stays null, the popup
		// layout is not inflated and mButtonListeners is not created, so setMessage does nothing
		// and the mode-dependent methods expect the mode constructor.
		super(context);
		mContext = context;
	}

	/**
	 * @param context
	 * @param theme
	 */
	public PopupDialog(Context context, int theme) {
		// Same as the one-argument constructor, but with a theme chosen by the caller.
		super(context, theme);
		mContext = context;
	}

	/**
	 * 
	 * @param context
	 * @param mode
	 */
	public PopupDialog(Context context, String mode) {
		// Every mode-built popup uses this fixed theme.
		super(context, R.style.Theme_Translucent);
		mContext = context;
		// setMode runs before the listener list exists. It only attaches this object as each
		// button's View click listener, and clicks can only arrive after the constructor has
		// created the list on the next line.
		setMode(mode);
		mButtonListeners = new ArrayList<OnClickListener>();
	}

	/** 팝업창의 모드를 설정합니다. */
	private void setMode(String mode) {
		// Stored first because the progress branches read mMode, not the parameter, to pick the
		// progress_mode label.
		mMode = mode;
		// Inflates the popup layout again on each call. Every findViewById in the mode branches
		// depends on it, and the checkbox branches re-inflate it through their recursive call
		// before adjusting the result.
		this.setContentView(R.layout.popup);

		float density = Util.getDeviceDensity(mContext);
		// A density of 2 or more, such as 2.0 or 3.0, selects the xhdpi sizes. Anything lower,
		// such as 1.5, uses the hdpi sizes. A mode matching no branch keeps the inflated layout
		// unchanged.
		if (density >= 2) {
			setModeXhdpi(mMode);
		} else {
			setModeHdpi(mMode);
		}
		
	}

	/**
	 * 정해진 모드에 따라 레이아웃의 수치를 변경합니다. (xhdpi)
	 */
	private void setModeXhdpi(String mode) {
		// The branches compare with equals, except progress, which uses startsWith. The mode must
		// be non-null because it is dereferenced here.
		if (mode.equals(MODE_NORMAL)) {
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			// The normal header is 282 x 48 dp, wider than the 267 dp used by the other xhdpi
			// modes, with the popup_title_00 header background.
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(282), convertDipToPixel(48));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			// The title is as wide as the content below it, so centred title text lines up with
			// the centred message.
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(282), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(282), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(282), LinearLayout.LayoutParams.WRAP_CONTENT);
			messageLp.topMargin = convertDipToPixel(10);
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			// ScrollingMovementMethod lets text longer than the message view be scrolled inside it
			// rather than cut off.
			message.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else if (mode.equals(MODE_QUESTION)) { // Yes, No case

			// Question mode uses the plain popup_bg_00 strip, 30 dp high, instead of the 48 dp
			// title header, and sizes no title text.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(30));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			// The content height is fixed at 147.5 dp, and the message box takes 89.5 dp of it,
			// leaving 58 dp below the message.
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(147.5f));
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(89.5f));
			// A 10 dp bottom padding keeps the centred text away from the lower edge of the 89.5
			// dp box.
			message.setPadding(0, 0, 0, convertDipToPixel(10));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			// setButton maps POSITIVE to button2 and NEGATIVE to button1, so yes and no land on
			// those views, and onClick maps them back to the same constants.
			setButton(BUTTON_POSITIVE, R.string.yes, this);
			setButton(BUTTON_NEGATIVE, R.string.no, this);
		} else if (mode.equals(MODE_CONFIRM)) { // confirm, cancel case

			// Confirm mode keeps the 48 dp header at 267 dp wide, with a 210 dp content area whose
			// message box is 145.5 dp tall with a 7.5 dp top margin.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(48));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(210));
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(145.5f));
			messageLp.topMargin = convertDipToPixel(7.5f);
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			// Same button pairing as question mode, with confirm and cancel labels.
			setButton(BUTTON_POSITIVE, R.string.confirm, this);
			setButton(BUTTON_NEGATIVE, R.string.cancel, this);
		} else if (mode.startsWith(MODE_PROGRESS)) { // progress case

			// startsWith matches MODE_PROGRESS, MODE_PROGRESS_DOWNLOADING and
			// MODE_PROGRESS_BUFFERING, since all three values begin with "progress" and no other
			// mode value does.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(30));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);
			content.setGravity(Gravity.CENTER);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			// The normal message view is hidden, and setMessage sends progress text to
			// progress_title instead.
			message.setVisibility(View.GONE);

			LinearLayout progressArea = (LinearLayout) findViewById(R.id.progress_area);
			LinearLayout.LayoutParams progressAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(131.5f));
			progressAreaLp.gravity = Gravity.CENTER;
			// Makes the area holding the bar container and the progress_mode label visible.
			progressArea.setVisibility(View.VISIBLE);

			LinearLayout progress = (LinearLayout) findViewById(R.id.progress_bar);

			// The horizontal bar is built in code and added as the first child of progress_bar.
			// setMax and incrementProgressBy read child 0, and setProgressBarStyle clears the
			// container and replaces it.
			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
			// The bar is 191.5 x 10.5 dp with a 22.5 dp top margin.
			LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(convertDipToPixel(191.5f), convertDipToPixel(10.5f));
			progressBarLp.topMargin = convertDipToPixel(22.5f);
			progressBar.setLayoutParams(progressBarLp);
			progressBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_progress_bar));
			progress.addView(progressBar);

			// One confirm button on button3, which onClick reports as BUTTON_NEUTRAL.
			setButton(BUTTON_NEUTRAL, R.string.confirm, this);

			TextView modeView = (TextView) findViewById(R.id.progress_mode);
			// Plain MODE_PROGRESS matches neither test, so progress_mode keeps the text the layout
			// gives it.
			if (mMode.equals(MODE_PROGRESS_BUFFERING)) {
				modeView.setText(R.string.mode_buffering);
			} else if (mMode.equals(MODE_PROGRESS_DOWNLOADING)) {
				modeView.setText(R.string.mode_download);
			}

		} else if (mode.equals(MODE_SPINNER)) { // spinner case

			// Spinner mode widens the popup to 300 dp and fixes the content at 70 dp high. The
			// message view is hidden, and setMessage writes to spinner_message instead.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(300), convertDipToPixel(30));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(300), convertDipToPixel(70));
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			message.setVisibility(View.GONE);

			LinearLayout spinnerArea = (LinearLayout) findViewById(R.id.spinner_area);
			LinearLayout.LayoutParams spinnerAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(75), convertDipToPixel(75));
			spinnerAreaLp.gravity = Gravity.CENTER;
			spinnerArea.setVisibility(View.VISIBLE);

			LinearLayout spinner = (LinearLayout) findViewById(R.id.spinner);
			// A default-style ProgressBar given the custom spinner as its indeterminate drawable.
			// The progress-only methods do not touch it because they check for a progress mode.
			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyle);
			progressBar.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_spinner));
			spinner.addView(progressBar);
		} else if (mode.equals(MODE_SPINNER_WINDOW)) {

			// The whole background turns white and the title strip is removed, and the content
			// wraps its children instead of taking a fixed size.
			LinearLayout bg = (LinearLayout) findViewById(R.id.background);
			bg.setBackgroundColor(Color.WHITE);

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			titleBg.setVisibility(View.GONE);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);

			// This mode shows its text in spinner_message, not message, placed 20 dp to the right
			// of the spinner.
			TextView message = (TextView) findViewById(R.id.spinner_message);
			message.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageLp.leftMargin = convertDipToPixel(20);
			message.setLayoutParams(messageLp);

			LinearLayout spinnerArea = (LinearLayout) findViewById(R.id.spinner_area);
			LinearLayout.LayoutParams spinnerAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(75), convertDipToPixel(75));
			spinnerAreaLp.gravity = Gravity.CENTER;
			spinnerArea.setVisibility(View.VISIBLE);

			LinearLayout spinner = (LinearLayout) findViewById(R.id.spinner);
			// A small inverse platform spinner with no custom drawable.
			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmallInverse);
			spinner.addView(progressBar);
		} else if (mode.equals(MODE_ALERT)) {
			// The alert uses the 48 dp header like confirm mode, a message box fixed at 131.5 dp
			// and a single neutral confirm button.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(48));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(131.5f));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			// The static alert factory registers a listener that dismisses on BUTTON_NEUTRAL, the
			// constant this button produces.
			setButton(BUTTON_NEUTRAL, R.string.confirm, this);
			
		} else if (mode.equals(MODE_PHOTO_DETAIL)) {
			
			// Photo detail matches alert, except that the message height wraps its text and the
			// text is left-aligned.
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(48));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(267), LinearLayout.LayoutParams.WRAP_CONTENT);
			// Left gravity, unlike the centred text in the other message modes.
			message.setGravity(Gravity.LEFT);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);
			
		}else if (mode.equals(MODE_CHECKBOX)) {

			// The recursion inflates the layout again and applies the MODE_NORMAL sizes, replacing
			// mMode with MODE_NORMAL, so later setMessage calls write to the message view. The
			// button and checkbox steps must come after it because it replaces the content view.
			setMode(MODE_NORMAL);
			setButton(BUTTON_NEUTRAL, R.string.confirm, this);
			findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
			
		}else if (mode.equals(MODE_CHECKBOX_NO_MESSAGE)) {

			LinearLayout popupBg = (LinearLayout) findViewById(R.id.popup_background);
			// The notice background is 282 x 289 dp and uses the popup_notice_bg drawable.
			LinearLayout.LayoutParams popupBgLp = new LinearLayout.LayoutParams(convertDipToPixel(282), convertDipToPixel(289));
			popupBg.setLayoutParams(popupBgLp);
			popupBg.setBackgroundResource(R.drawable.popup_notice_bg);
			
			// No title strip in this mode, so a later setTitle fills a view whose header is gone.
			findViewById(R.id.title_bg).setVisibility(View.GONE);
			
			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams( 
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The content starts 183.5 dp down, with its children centred horizontally. The
			// message view itself is neither resized nor hidden here.
			contentLp.topMargin = convertDipToPixel(183.5f);
			content.setLayoutParams(contentLp);
			content.setGravity(Gravity.CENTER_HORIZONTAL);

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);
			findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
			
		}
	}
	
	/** 정해진 모드에 따라 레이아웃의 수치를 변경합니다. (hdpi) */
	private void setModeHdpi(String mode) {
		// Most sizes here are the xhdpi ones scaled by about 8/9: 267 dp becomes 237.3, 48 becomes
		// 42.7, 30 becomes 26.7 and 131.5 becomes 116.7. Normal mode is also 237.3 dp wide here,
		// not 282.
		if (mode.equals(MODE_NORMAL)) {

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(42.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			// Hdpi normal gives the title an 18 dp top margin, which xhdpi normal does not.
			titleLp.topMargin = convertDipToPixel(18);
			titleLp.gravity = Gravity.CENTER;
			((TextView) findViewById(R.id.title)).setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5 dp top margin here, against 10 dp in xhdpi.
			messageLp.topMargin = convertDipToPixel(5);
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else if (mode.equals(MODE_QUESTION)) { // Yes, No case

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(26.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			// The content is fixed at 130.6 dp and the message at 79.3 dp. Unlike xhdpi, the
			// message gets no bottom padding.
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(130.6f));
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(79.3f));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			setButton(BUTTON_POSITIVE, R.string.yes, this);
			setButton(BUTTON_NEGATIVE, R.string.no, this);
		} else if (mode.equals(MODE_CONFIRM)) { // confirm, cancel case

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(42.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			// Here the confirm header gets 18 dp of top padding, and the title a 1.5 dp top
			// margin.
			titleBg.setPadding(0, convertDipToPixel(18), 0, 0);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.topMargin = convertDipToPixel(1.5f);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			// The content is 168 dp tall and the message box 116.7 dp.
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(168));
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(116.7f));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			setButton(BUTTON_POSITIVE, R.string.confirm, this);
			setButton(BUTTON_NEGATIVE, R.string.cancel, this);
		} else if (mode.startsWith(MODE_PROGRESS)) { // progress case

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(26.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);
			content.setGravity(Gravity.CENTER);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			message.setVisibility(View.GONE);

			LinearLayout progressArea = (LinearLayout) findViewById(R.id.progress_area);
			// The progress area is 237.3 x 116.7 dp.
			LinearLayout.LayoutParams progressAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(116.7f));
			progressAreaLp.gravity = Gravity.CENTER;
			progressArea.setVisibility(View.VISIBLE);

			LinearLayout progress = (LinearLayout) findViewById(R.id.progress_bar);

			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
			// The bar is 186 x 10 dp with a 20 dp top margin, against 191.5 x 10.5 and 22.5 in
			// xhdpi.
			LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(convertDipToPixel(186f), convertDipToPixel(10));
			progressBarLp.topMargin = convertDipToPixel(20f);
			progressBar.setLayoutParams(progressBarLp);
			progressBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_progress_bar));
			progress.addView(progressBar);

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);

			TextView modeView = (TextView) findViewById(R.id.progress_mode);
			if (mMode.equals(MODE_PROGRESS_BUFFERING)) {
				modeView.setText(R.string.mode_buffering);
			} else if (mMode.equals(MODE_PROGRESS_DOWNLOADING)) {
				modeView.setText(R.string.mode_download);
			}

		} else if (mode.equals(MODE_SPINNER)) { // spinner case

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			// The spinner keeps the 300 dp width and 70 dp content height used in xhdpi; only the
			// strip height is scaled.
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(300), convertDipToPixel(26.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_bg_00);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(300), convertDipToPixel(70));
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			message.setVisibility(View.GONE);

			LinearLayout spinnerArea = (LinearLayout) findViewById(R.id.spinner_area);
			LinearLayout.LayoutParams spinnerAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(75), convertDipToPixel(75));
			spinnerAreaLp.gravity = Gravity.CENTER;
			spinnerArea.setVisibility(View.VISIBLE);

			LinearLayout spinner = (LinearLayout) findViewById(R.id.spinner);

			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyle);
			progressBar.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_spinner));
			spinner.addView(progressBar);
		} else if (mode.equals(MODE_SPINNER_WINDOW)) {

			// The spinner window has the same values as in xhdpi, with no density-specific sizes.
			LinearLayout bg = (LinearLayout) findViewById(R.id.background);
			bg.setBackgroundColor(Color.WHITE);

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			titleBg.setVisibility(View.GONE);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.gravity = Gravity.CENTER;
			content.setLayoutParams(contentLp);

			TextView message = (TextView) findViewById(R.id.spinner_message);
			message.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageLp.leftMargin = convertDipToPixel(20);
			message.setLayoutParams(messageLp);

			LinearLayout spinnerArea = (LinearLayout) findViewById(R.id.spinner_area);
			LinearLayout.LayoutParams spinnerAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(75), convertDipToPixel(75));
			spinnerAreaLp.gravity = Gravity.CENTER;
			spinnerArea.setVisibility(View.VISIBLE);

			LinearLayout spinner = (LinearLayout) findViewById(R.id.spinner);
			ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmallInverse);
			spinner.addView(progressBar);
		} else if (mode.equals(MODE_ALERT)) {
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(42.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			// The alert title gets a 1.5 dp top margin that xhdpi does not use.
			titleLp.topMargin = convertDipToPixel(1.5f);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(116.7f));
			message.setGravity(Gravity.CENTER);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);

		} else if (mode.equals(MODE_PHOTO_DETAIL)) {

			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(42.7f));
			titleBgLp.gravity = Gravity.CENTER_HORIZONTAL;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);

			TextView title = (TextView) findViewById(R.id.title);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.topMargin = convertDipToPixel(1.5f);
			titleLp.gravity = Gravity.CENTER;
			title.setLayoutParams(titleLp);

			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentLp);
			content.setBackgroundResource(R.drawable.popup_bg_01);

			TextView message = (TextView) findViewById(R.id.message);
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(convertDipToPixel(237.3f), LinearLayout.LayoutParams.WRAP_CONTENT);
			message.setGravity(Gravity.LEFT);
			message.setLayoutParams(messageLp);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);

		} else if (mode.equals(MODE_CHECKBOX)) {

			// Same recursion as in xhdpi: it resets mMode to MODE_NORMAL and re-inflates the
			// layout before the button and checkbox are shown.
			setMode(MODE_NORMAL);
			setButton(BUTTON_NEUTRAL, R.string.confirm, this);

			findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
		} else if (mode.equals(MODE_CHECKBOX_NO_MESSAGE)) {

			LinearLayout popupBg = (LinearLayout) findViewById(R.id.popup_background);
			// The notice background is 278.7 x 299.3 dp here, and the content starts 175 dp down.
			LinearLayout.LayoutParams popupBgLp = new LinearLayout.LayoutParams(convertDipToPixel(278.7f), convertDipToPixel(299.3f));
			popupBg.setLayoutParams(popupBgLp);
			popupBg.setBackgroundResource(R.drawable.popup_notice_bg);
			
			findViewById(R.id.title_bg).setVisibility(View.GONE);
			
			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams( 
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.topMargin = convertDipToPixel(175f);
			content.setLayoutParams(contentLp);
			content.setGravity(Gravity.CENTER_HORIZONTAL);

			setButton(BUTTON_NEUTRAL, R.string.confirm, this);
			findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When isTitleBg is true, the title strip is resized to the content's current width and height
	 * and gets the header background and 18 dp top padding, whatever the mode. The cast expects
	 * LinearLayout params on content, which every mode branch sets. For example, xhdpi confirm
	 * content of 267 x 210 dp gives a strip of the same size. A WRAP_CONTENT height is copied as
	 * is.
	 */
	public void setTitle(String title, boolean isTitleBg) {
		if (isTitleBg) {
			
			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams)content.getLayoutParams();
			
			LinearLayout titleBg = (LinearLayout) findViewById(R.id.title_bg);
			LinearLayout.LayoutParams titleBgLp = new LinearLayout.LayoutParams(contentLp.width, contentLp.height);
			titleBgLp.gravity = Gravity.CENTER;
			titleBg.setLayoutParams(titleBgLp);
			titleBg.setPadding(0, convertDipToPixel(18), 0, 0);
			titleBg.setBackgroundResource(R.drawable.popup_title_00);
			
		}
		// The text is written in both cases, after any resizing.
		setTitle(title);
	}
	
	/**
	 * Resolves the string resource, then takes the same path as the String version.
	 */
	public void setTitle(int id, boolean isTitleBg) {
		setTitle(getContext().getString(id), isTitleBg);
	}
	
	/**
	 * Writes into the layout's title TextView, not the window title. Dialog.setTitle(CharSequence)
	 * is not overridden, so an argument typed as CharSequence still goes to the framework method.
	 */
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}

	/**
	 * title을 설정합니다.
	 * @param id
	 */
	@Override
	public void setTitle(int id) {
		// Because this overrides Dialog.setTitle(int), resource-based title calls also reach the
		// layout's title TextView.
		String _title = getContext().getResources().getString(id);
		setTitle(_title);
	}
	
	/**
	 * message를 설정합니다.
	 * @param message
	 */
	public void setMessage(String message) {
		// A null mMode, which the non-mode constructors leave, makes this a no-op. Otherwise the
		// target follows the mode: progress modes use progress_title, the two spinner modes use
		// spinner_message, and every other mode uses message.
		if (mMode != null) {
			
			if (mMode.startsWith(MODE_PROGRESS)) {
				TextView progressTitle = (TextView) findViewById(R.id.progress_title);

				// Only this String version sizes progress_title, to 200 dp wide with a 10 dp top
				// margin. The resource-id version below leaves its size as it is.
				LinearLayout.LayoutParams progressTitleLp = new LinearLayout.LayoutParams(convertDipToPixel(200), LinearLayout.LayoutParams.WRAP_CONTENT);
				progressTitleLp.topMargin = convertDipToPixel(10);
				progressTitle.setLayoutParams(progressTitleLp);
				// A TextView with marquee ellipsizing needs the selected state before its text
				// scrolls.
				progressTitle.setSelected(true);
				progressTitle.setText(message);

			} else if (mMode.equals(MODE_SPINNER) || mMode.equals(MODE_SPINNER_WINDOW)) {
				TextView spinnerMessage = (TextView) findViewById(R.id.spinner_message);
				// Made visible here because, of the two spinner modes, only the spinner window
				// branch shows spinner_message during setup.
				spinnerMessage.setVisibility(View.VISIBLE);
				spinnerMessage.setText(message);
			} else {
				TextView messageView = (TextView) findViewById(R.id.message);
				messageView.setText(message);
			}

		}
	}

	/**
	 * message를 설정합니다.
	 * @param id
	 */
	public void setMessage(int id) {
		// The resource is resolved before the null-mode check, so a bad id throws even when
		// nothing would be shown. The routing matches setMessage(String).
		String _message = getContext().getResources().getString(id);
		if (mMode != null) {
			
			if (mMode.startsWith(MODE_PROGRESS)) {
				TextView progressTitle = (TextView) findViewById(R.id.progress_title);
				progressTitle.setSelected(true);
				progressTitle.setText(_message);

			} else if (mMode.equals(MODE_SPINNER) || mMode.equals(MODE_SPINNER_WINDOW)) {
				TextView spinnerMessage = (TextView) findViewById(R.id.spinner_message);
				spinnerMessage.setVisibility(View.VISIBLE);
				spinnerMessage.setText(_message);
			} else {
				TextView messageView = (TextView) findViewById(R.id.message);
				messageView.setText(_message);
			}

		}
	}
	
	/**
	 * 체크박스 옆의 메세지를 설정합니다.
	 * @param message
	 */
	public void setCheckBoxMessage(String message) {
		// checkbox_message sits with the checkbox, whose area only the two checkbox modes make
		// visible here.
		TextView messageView = (TextView) findViewById(R.id.checkbox_message);
		messageView.setText(message);
	}
	
	/**
	 * Resolves the resource and delegates to the String version.
	 */
	public void setCheckBoxMessage(int id) {
		String message = getContext().getResources().getString(id);
		setCheckBoxMessage(message);
	}
	
	/**
	 * 알림창의 버튼을 생성합니다.
	 * @param num
	 * @param text
	 */
	private void setButton(final int num, final String text){
		// The two-argument form always attaches this object, so the click goes through onClick.
		setButton(num, text, this);
	}
	
	/**
	 * 알림창의 버튼을 생성합니다.
	 * @param num
	 * @param stringId
	 * @param listener
	 */
	private void setButton(final int num, final int stringId, final View.OnClickListener listener) {
		// Used by the mode branches; resolves the label before delegating.
		String text = getContext().getResources().getString(stringId);
		setButton(num, text, listener);
	}
	
	/**
	 * 알림창의 버튼을 생성합니다.
	 * @param num
	 * @param text
	 * @param listener
	 */
	private void setButton(final int num, final String text, final View.OnClickListener listener) {
		// The button area is shown when the first button is set, and nothing here hides it again.
		if (findViewById(R.id.button_area).getVisibility() == View.GONE) {
			findViewById(R.id.button_area).setVisibility(View.VISIBLE);
		}

		Button button = null;
		// num takes the DialogInterface constants: NEGATIVE goes to button1, POSITIVE to button2
		// and NEUTRAL to button3. Any other value leaves button null, so only the area's
		// visibility changes. Calling again with the same constant relabels the same view.
		switch (num) {
		case BUTTON_NEGATIVE:
			button = (Button) findViewById(R.id.button1);
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			break;
		case BUTTON_POSITIVE:
			button = (Button) findViewById(R.id.button2);
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			break;
		case BUTTON_NEUTRAL:
			button = (Button) findViewById(R.id.button3);
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			break;
		}
		
		// A null listener keeps the button's existing click listener. The public
		// setPositiveButton, setNegativeButton and setNeutralButton pass this, so their clicks
		// reach the registered listeners.
		if (listener != null && button != null) {
			button.setOnClickListener(listener);
		}
	}

	/**
	 * 긍정의 텍스트를 설정합니다.
	 * 
	 * @param text
	 */
	public void setPositiveButton(String text) {
		// Shows or relabels button2. It adds no listener; handlers come through
		// setOnClickListener.
		setButton(BUTTON_POSITIVE, text, this);
	}

	/**
	 * <PRE>
	 * 긍정의 텍스트를 설정합니다.
	 * </PRE>
	 * 
	 * @param id
	 */
	public void setPositiveButton(int id) {
		// Resolves the label, then delegates through the two-argument setButton, which also
		// attaches this.
		String text = getContext().getResources().getString(id);
		setButton(BUTTON_POSITIVE, text);
	}

	/**
	 * 부정의 텍스트를 설정합니다.
	 * 
	 * @param text
	 */
	public void setNegativeButton(String text) {
		// Shows or relabels button1.
		setButton(BUTTON_NEGATIVE, text);
	}

	/**
	 * <PRE>
	 * 부정의 텍스트를 설정합니다.
	 * </PRE>
	 * 
	 * @param id
	 */
	public void setNegativeButton(int id) {
		// Resource form for button1.
		String text = getContext().getResources().getString(id);
		setButton(BUTTON_NEGATIVE, text);
	}

	/**
	 * 중립의 텍스트를 설정합니다.
	 * 
	 * @param text
	 */
	public void setNeutralButton(String text) {
		// Shows or relabels button3, the button the alert factories dismiss on.
		setButton(BUTTON_NEUTRAL, text);
	}

	/**
	 * <PRE>
	 * 중립의 텍스트를 설정합니다.
	 * </PRE>
	 * 
	 * @param id
	 */
	public void setNeutralButton(int id) {
		// Resource form for button3.
		String text = getContext().getResources().getString(id);
		setButton(BUTTON_NEUTRAL, text);
	}

	/**
	 * 프로그레스 바의 모습을 지정합니다. 가로 막대형과 스피너형이 존재합니다.
	 * 
	 * @param style
	 */
	@SuppressWarnings("deprecation")
	public void setProgressBarStyle(int style) {
		// style is a theme attribute such as android.R.attr.progressBarStyleHorizontal, passed as
		// the ProgressBar default style attribute. Outside the progress modes nothing changes, and
		// mMode must be non-null.
		int screenWidth = Util.getDeviceWidth(mContext);
		if (mMode.startsWith(MODE_PROGRESS)) {
			LinearLayout progressArea = (LinearLayout) findViewById(R.id.progress_area);
			LinearLayout.LayoutParams progressAreaLp = null;
			// Only a width of exactly 360 gets the 267 x 131.5 dp area. Any other width, wider or
			// narrower, gets 237.3 x 116.7 dp.
			switch (screenWidth) {
			case 360:
				progressAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(267), convertDipToPixel(131.5f));
				break;
			default:
				progressAreaLp = new LinearLayout.LayoutParams(convertDipToPixel(237.3f), convertDipToPixel(116.7f));
			}
			progressAreaLp.gravity = Gravity.CENTER;
			progressArea.setGravity(Gravity.CENTER);
			progressArea.setVisibility(View.VISIBLE);

			LinearLayout progress = (LinearLayout) findViewById(R.id.progress_bar);
			// Removing the old bar keeps the new one at index 0, which setMax and
			// incrementProgressBy read.
			progress.removeAllViews();
			
			ProgressBar progressBar = new ProgressBar(this.getContext(), null, style);
			if (style == android.R.attr.progressBarStyleHorizontal) {
				LinearLayout.LayoutParams progressBarLp = null;
				// A width below 360, such as 320, gives a 180 x 10 dp bar. A width of 360 or more,
				// such as 411, gives 191.5 x 10.5 dp. The top margin is 20 dp either way.
				if (screenWidth < 360) { // narrower screens
					progressBarLp = new LinearLayout.LayoutParams(convertDipToPixel(180f), convertDipToPixel(10));
				} else { // 360 and wider
					progressBarLp = new LinearLayout.LayoutParams(convertDipToPixel(191.5f), convertDipToPixel(10.5f));
				}
				progressBarLp.topMargin = convertDipToPixel(20);
				progressBar.setLayoutParams(progressBarLp);
				progressBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_progress_bar));
			} else {
				// Any style other than horizontal is treated as a spinner: it wraps its content,
				// uses the custom spinner drawable, and hides progress_state_wrapper so no
				// percentage is shown.
				LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				progressBar.setLayoutParams(progressBarLp);
				progressBar.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_spinner));
				findViewById(R.id.progress_state_wrapper).setVisibility(View.GONE);
			}
			progress.addView(progressBar);
		}
	}

	/**
	 * Sets the max on whatever is child 0 of progress_bar, which is the spinner after a switch to
	 * a spinner style. Set it before incrementing so the percentages use the intended max.
	 */
	public void setMax(int max) {
		if (mMode.startsWith(MODE_PROGRESS)) {
			LinearLayout progress = (LinearLayout) findViewById(R.id.progress_bar);
			ProgressBar progressBar = (ProgressBar) progress.getChildAt(0);
			progressBar.setMax(max);
		}
	}

	/**
	 * Adds diff, which the ProgressBar clamps to 0..max, then rewrites progress_state from the
	 * bar's resulting progress and max.
	 */
	public void incrementProgressBy(int diff) {
		if (mMode.startsWith(MODE_PROGRESS)) {
			LinearLayout progress = (LinearLayout) findViewById(R.id.progress_bar);
			ProgressBar progressBar = (ProgressBar) progress.getChildAt(0);
			progressBar.incrementProgressBy(diff);

			TextView progressState = (TextView) findViewById(R.id.progress_state);
			int currProgress = progressBar.getProgress();
			int max = progressBar.getMax();
			// Float division, then truncation. For example, 37 of 200 gives 0.185, then 18.5, then
			// "18%". With a max of 0, 0/0 is NaN, which the int cast turns into 0, giving "0%".
			progressState.setText(new StringBuilder().append((int) (((float)currProgress / (float)max) * 100.0f)).append("%").toString());
		}
	}

	/**
	 * Always a spinner-mode popup. Cancelable is left at the Dialog default, so the back key can
	 * cancel it.
	 */
	public static PopupDialog show(Context context, String title, String message) {
		
		PopupDialog popup = new PopupDialog(context, MODE_SPINNER);
		popup.setTitle(title);
		popup.setMessage(message);
		popup.show();
		return popup;
	}
	
	/**
	 * Resolves both resource ids through the given context before delegating.
	 */
	public static PopupDialog show(Context context, int title, int message, boolean indeterminate, boolean cancelable) {
		String _title = context.getResources().getString(title);
		String _message = context.getResources().getString(message);
		
		return show(context, _title, _message, indeterminate, cancelable);
	}
	
	/**
	 * With cancelable false, the back key and outside touches do not cancel the popup, so the
	 * caller must dismiss it.
	 */
	public static PopupDialog show(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
		PopupDialog popup = new PopupDialog(context, MODE_SPINNER);
		popup.setTitle(title);
		popup.setMessage(message);
		popup.setCancelable(cancelable);
		popup.show();
		return popup;
	}

	/**
	 * Resolves both resource ids before delegating to the String form with the cancel listener.
	 */
	public static PopupDialog show(Context context, int title, int message, boolean indeterminate, boolean cancelable, OnCancelListener cancellistener) {
		String _title = context.getResources().getString(title);
		String _message = context.getResources().getString(message);

		return show(context, _title, _message, indeterminate, cancelable, cancellistener);
	}

	/**
	 * The cancel listener runs when the popup is cancelled, for example by the back key while
	 * cancelable is true.
	 */
	public static PopupDialog show(Context context, String title, String message, boolean indeterminate, boolean cancelable, OnCancelListener cancellistener) {
		PopupDialog popup = new PopupDialog(context, MODE_SPINNER);
		popup.setTitle(title);
		popup.setMessage(message);
		popup.setCancelable(cancelable);
		popup.setOnCancelListener(cancellistener);
		popup.show();
		return popup;
	}

	/**
	 * Resolves both ids, then builds the same spinner popup as the String form.
	 */
	public static PopupDialog show(Context context, int title, int message, boolean indeterminate) {
		String _title = context.getResources().getString(title);
		String _message = context.getResources().getString(message);
		
		return show(context, _title, _message, indeterminate);
	}
	
	/**
	 * Same popup as the three-argument show; cancelable stays at the Dialog default.
	 */
	public static PopupDialog show(Context context, String title, String message, boolean indeterminate) {
		PopupDialog popup = new PopupDialog(context, MODE_SPINNER);
		popup.setTitle(title);
		popup.setMessage(message);
		popup.show();
		return popup;
	}

	public interface ButtonListener {

		/**
		 * When user clicked one of buttons in PopupDialog
		 * 
		 * @param which {@link DialogInterface#BUTTON_POSITIVE}
		 *            {@link DialogInterface#BUTTON_NEGATIVE}
		 *            {@link DialogInterface#BUTTON_NEUTRAL}
		 */
		public void onButtonClicked(int which);
	   
	}
	/**
	 * OnClickListener here is DialogInterface.OnClickListener, inherited through Dialog. A
	 * listener already in the list (by equals) is not added twice, there is no removal, and the
	 * list exists only in dialogs built with a mode.
	 */
	public void setOnClickListener(OnClickListener listener) {
		if (!mButtonListeners.contains(listener)) {
			mButtonListeners.add(listener);
		}
	}
	
	/**
	 * 눌린 버튼을 DialogInterface의 버튼 값으로 바꿔 등록된 리스너들에 전달합니다.
	 */
	@Override
	public void onClick(View v) {
		// which stays 0 for any view other than the three buttons, and the listeners are still
		// called with 0.
		int which = 0;
		switch (v.getId()) {
		case R.id.button1:
			which = DialogInterface.BUTTON_NEGATIVE;
			break;
		case R.id.button2:
			which = DialogInterface.BUTTON_POSITIVE;
			break;
		case R.id.button3:
			which = DialogInterface.BUTTON_NEUTRAL;
			break;
		}
		// Each registered listener gets this dialog and the constant in the order added. A
		// listener that dismisses the dialog does not stop the ones after it.
		for (DialogInterface.OnClickListener listener : mButtonListeners) {
			listener.onClick(this, which);
		}
	}
	
	/**
	 * Every layout size in the mode branches passes through here, converted with this dialog's
	 * context.
	 */
	private int convertDipToPixel(float dip) {
		return Util.DipToPixel(mContext, dip);
	}
	
	/**
	 * A null title or message leaves the layout's own text. The dialog is shown before it is
	 * returned, so the caller receives a visible popup that closes on its confirm button.
	 */
	public static PopupDialog alert(Context context, String title, String message) {
		PopupDialog alertDialog = new PopupDialog(context, MODE_ALERT);
		if (title != null) {
			alertDialog.setTitle(title);
		}
		if (message != null) {
			alertDialog.setMessage(message);
		}
		alertDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			// Only BUTTON_NEUTRAL dismisses, which matches the single button alert mode creates.
			// Any other constant is ignored.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					break;
				}
			}
		});
		alertDialog.show();
		
		return alertDialog;
	}
	/**
	 * Same flow as alert, but the photo detail layout gives a left-aligned message that grows with
	 * its text.
	 */
	public static PopupDialog photoDetailAlert(Context context, String title, String message){
		
		PopupDialog alertDialog = new PopupDialog(context, MODE_PHOTO_DETAIL);
		if (title != null) {
			alertDialog.setTitle(title);
		}
		if (message != null) {
			alertDialog.setMessage(message);
		}
		alertDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					break;
				}
			}
		});
		alertDialog.show();
		
		return alertDialog;
	}
	/**
	 * Replaces the checkbox's listener in any mode, but the box is reachable only where a checkbox
	 * mode has shown its area.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		CheckBox checkbox = (CheckBox)findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(listener);
	}
	
}
