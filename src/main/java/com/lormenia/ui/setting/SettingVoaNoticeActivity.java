/*
 * Loads notices from the server and shows them as expandable rows whose answers open on tap.
 * onCreate shows the loading view and calls accessNetwork, which either sends the request through
 * VocClient or shows one of three network dialogs. In each dialog, the positive button reruns
 * accessNetwork and the negative button closes the screen. The reply is handled in onResult, the
 * VocResponseListener method, which hides the loading view and either builds the rows in
 * makeListview or reports an error. Row taps go to onClick, which toggles a row's answer and,
 * through scroll, brings a newly opened row into view.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.client.voc.NotiResponse;
import com.lormenia.common.client.voc.VocClient;
import com.lormenia.common.client.voc.VocResponseListener;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.ui.PopupDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 설정 > 공지사항
 */
public class SettingVoaNoticeActivity extends Activity implements View.OnClickListener, VocResponseListener {

	/**
	 * Each dialog field stays null until onCreateDialog first builds that dialog. accessNetwork
	 * uses these fields to decide which managed dialogs to remove.
	 */
	private PopupDialog mNetworkDialog;
	private PopupDialog mRoamingDialog;
	private PopupDialog m3gPermitDialog;
	
	/**
	 * These ids are passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_NETWORK_NOT_CONNECTED = 1;
	private final int DIALOG_NETWORK_ROAMING = 2;
	private final int DIALOG_NETWORK_3G_PERMIT = 3;
	
	private Context mContext;
	/**
	 * Set in makeListview. The rows that lead to scroll only exist after that call.
	 */
	private ScrollView mScroll;
	/**
	 * The row most recently opened, read later by the posted scroll task.
	 */
	private View mSelView;
	private View mLoading;
    /**
     * Screen height in pixels of the default display. It is taken in makeListview and compared
     * against a row's bottom edge in scroll.
     */
    private int mDisplayHeight;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.setting_voa_notice_activity);
		mLoading = findViewById(R.id.loading);
		mLoading.setVisibility(View.VISIBLE);
		mContext = this;
		accessNetwork();
	}
	
	private void accessNetwork() {
		
		// A managed dialog is cached per id once created. Removing it here makes the next
		// showDialog call onCreateDialog again, which builds a fresh dialog and listener.
		if ( mNetworkDialog != null ) removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
		if ( mRoamingDialog != null ) removeDialog(DIALOG_NETWORK_ROAMING);
		if ( m3gPermitDialog != null ) removeDialog(DIALOG_NETWORK_3G_PERMIT);
		
		int status = NetworkStatus.getNetworkStatus(this);
		// Only the Wi-Fi, permitted 3G and permitted roaming states send the request. A status not
		// listed here sends nothing and leaves the loading view showing.
		switch ( status ) {
		case NetworkStatus.NETWORK_NOT_ONLINE:
			showDialog(DIALOG_NETWORK_NOT_CONNECTED);
			break;
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
		{
			VocClient client = new VocClient();
			client.setVocResponseListener(SettingVoaNoticeActivity.this);
			client.requestNotice(SettingVoaNoticeActivity.this);
			break;
		}	
		case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
			showDialog(DIALOG_NETWORK_3G_PERMIT);
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
			showDialog(DIALOG_NETWORK_ROAMING);
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT:
		{
			String message = getString(R.string.metwork_3g_roaming_not_permit);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// Roaming data is refused, so the screen closes right after the toast, with no request
			// and no dialog.
			finish();
			break;
		}	
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Each dialog is built, shown and kept in its field. Its positive button retries, and its
		// negative button closes the activity.
		switch ( id ) {
		case DIALOG_NETWORK_NOT_CONNECTED:
			 mNetworkDialog = new PopupDialog(this, "confirm");
			 mNetworkDialog.setTitle(R.string.setting_popup_title);
			 mNetworkDialog.setMessage(R.string.network_not_conneted);
			 mNetworkDialog.setPositiveButton(R.string.network_retry);
			 mNetworkDialog.setNegativeButton(R.string.confirm);
			 mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					switch ( which )
					{
					case DialogInterface.BUTTON_POSITIVE:
						// accessNetwork runs before dismiss and removes this cached dialog itself,
						// so a second failure builds a new one.
						accessNetwork();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						finish();
						break;
					}
				}
				
			});
			 mNetworkDialog.show();
			dialog = mNetworkDialog;
			break;
			
		case DIALOG_NETWORK_ROAMING:

			mRoamingDialog = new PopupDialog(this, "confirm");
			mRoamingDialog.setTitle(R.string.setting_popup_title);
			mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
			mRoamingDialog.setPositiveButton(R.string.permit);
			mRoamingDialog.setNegativeButton(R.string.not_permit);
			mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch ( which )
					{
					case DialogInterface.BUTTON_POSITIVE:
						// Saves preference value 1 through NetworkUtil and then retries. The
						// negative button saves 2 and closes the screen instead.
						NetworkUtil.setRoamingPreference(SettingVoaNoticeActivity.this, 1 );
						accessNetwork();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						NetworkUtil.setRoamingPreference(SettingVoaNoticeActivity.this, 2 );
						dialog.dismiss();
						finish();
						break;
					}
				}
				
			});
			mRoamingDialog.show();
			dialog = mRoamingDialog;
			break;
			
		case DIALOG_NETWORK_3G_PERMIT:
			m3gPermitDialog = new PopupDialog(this, "confirm");
			m3gPermitDialog.setTitle(R.string.setting_popup_title);
			m3gPermitDialog.setMessage(R.string.network_3G_permit_popup);
			m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
			m3gPermitDialog.setNegativeButton(R.string.close);
			m3gPermitDialog.setOnClickListener(new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which) {
					
					switch ( which )
					{
					case DialogInterface.BUTTON_POSITIVE:
						// Sets the 3G access flag through NetworkUtil, then repeats the status
						// check and the request.
						NetworkUtil.set3GAccessFlag(mContext, true);
						accessNetwork();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						finish();
						break;
					}
				}
				
			});
			m3gPermitDialog.show();
			dialog = m3gPermitDialog;
			break;
		}

		return dialog;
	}
	
	/**
	 * Every notice row uses this activity as its click listener, so view is a whole row holding
	 * btn_more and answer. A GONE answer is opened: the button switches to its selected image, the
	 * row is remembered and a scroll is queued. A VISIBLE answer is closed, and an INVISIBLE one
	 * is left as is.
	 */
	public void onClick(View view) {
		ImageView btnMore = (ImageView)view.findViewById(R.id.btn_more);
		TextView answer = (TextView)view.findViewById(R.id.answer);
		
		if ( answer.getVisibility() == View.GONE ) {
			answer.setVisibility(View.VISIBLE);
			btnMore.setImageResource(R.drawable.help_more_btn_sel);
			mSelView = view;
			scroll();
		}
		else if ( answer.getVisibility() == View.VISIBLE ) {
			answer.setVisibility(View.GONE);
			btnMore.setImageResource(R.drawable.help_more_btn_nor);
		}
	}
	
	private void scroll() {
		// Posting defers the check until after the pending layout pass, so getHeight already
		// includes the answer that was just made visible.
		mScroll.post(new Runnable() {
			public void run() {
				int[] location = new int[2];
				mSelView.getLocationOnScreen(location);
				// Scrolls only by the part of the row that hangs below the screen. For example, a
				// row whose top is at 1500 with height 400 on an 1800-pixel screen moves up by
				// 100. The check uses the full display height, not the ScrollView's own bounds.
				if ( location[1] + mSelView.getHeight() > mDisplayHeight )
					mScroll.smoothScrollBy(0, (location[1]+mSelView.getHeight()) - mDisplayHeight);
				}
			});
	}

	public void onResult(int libError, String returnCode, Object obj) {

		// Hidden for every outcome, success or failure.
		mLoading.setVisibility(View.GONE);

		String errString = null;

		boolean bError = true;

		// libError -1 and -2 produce the same server response error message. 0 goes on to check
		// returnCode, and any other value gives the unknown-error message.
		switch(libError){
		case -2:
			errString = "서버 response 에러";
			break;
		case -1:
			errString = "서버 response 에러";
			break;
		case 0:
			// On 0, only returnCode "100" is handled. Any other code sets no message, so no popup
			// appears and the list stays empty.
			if("100".equals(returnCode) ){
				@SuppressWarnings("unchecked")
				ArrayList<NotiResponse>notiElement = (ArrayList<NotiResponse>)obj;
				// An empty list logs its size and shows the no-item view. errString stays null, so
				// no popup follows.
				if(notiElement.size() < 1){
					String temp = "size = "+notiElement.size();
					Debug.e(false,"notiElement",temp);
					findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}
				else{
					bError = false;
					findViewById(R.id.no_item).setVisibility(View.GONE);
					makeListview(notiElement);
				}
			}
			break;
		default:
			errString = "알수없는 에러";
			break;
		}

		// Both tests are needed because the empty-list case leaves bError true but has no message
		// to show.
		if(bError && errString != null){
			PopupDialog.alert(SettingVoaNoticeActivity.this, getString(R.string.setting_popup_title), errString);
		}
	}

	/**
	 * Besides adding one row per notice, this sets mScroll and mDisplayHeight, which scroll relies
	 * on.
	 */
	public void makeListview(ArrayList<NotiResponse>notiElement){
        Intent intent = getIntent();
        // Optional zero-based index of a row to open on arrival; -1 means none.
        int moveTo = intent.getIntExtra("moveTo", -1);
        mScroll = (ScrollView)findViewById(R.id.scroll);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mDisplayHeight = display.getHeight();       
        
        NotiResponse noti;
        Iterator<NotiResponse> iterator = notiElement.iterator(); 
        LinearLayout ll = (LinearLayout)findViewById(R.id.help_content);
        LayoutInflater inflater = LayoutInflater.from(this);
        while(iterator.hasNext()){
            noti = iterator.next();
            View view = inflater.inflate(R.layout.setting_voa_notice_item, null);
            TextView question = (TextView)view.findViewById(R.id.question); 
            question.setText(noti.mTitle);
            TextView answer = (TextView)view.findViewById(R.id.answer);
            // Contents are parsed as HTML, so markup from the server shows as styled text.
            answer.setText(Html.fromHtml(noti.mContents));
            view.setOnClickListener(SettingVoaNoticeActivity.this);
            ll.addView(view);         
        }
        // Out-of-range indexes are ignored. With five rows, moveTo 2 opens the third row and
        // scrolls it into view through onClick.
        if(moveTo > -1 && moveTo < ll.getChildCount()){
            mSelView = ll.getChildAt(moveTo);
            onClick(mSelView);
        }
	}
}
