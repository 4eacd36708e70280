/*
 * Shows the suggestion web pages in a WebView, checking the network before each load. onCreate
 * configures the WebView, builds the first URL from startUrl and DosirakUtil.getMkeySource, and
 * passes it to accessNetwork. accessNetwork calls loadUrl only when the network status allows;
 * otherwise it shows one of three dialogs or closes the screen. SuggestWebViewClient sends link
 * navigation back through accessNetwork and keeps curUrl current, so the dialogs' retry buttons
 * and the back key both act on the most recent URL. JavaScript alerts appear as native dialogs,
 * and the back key steps back through the page history until the start page, where it closes the
 * screen.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.client.dosirak.DosirakUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.ui.PopupDialog;

/**
 * 설정 > 불편사항 건의
 */
public class SettingVoaSuggestActivity extends Activity {

    /**
     * Base of the first page. onKeyUp treats any URL that begins with it, compared
     * case-insensitively, as the start page.
     */
    private final String startUrl = "https://voc.example:442/mobile/fr/web/FR01_List.asp";

	private Context mContext;

	private WebView browser = null;
	private View mLoading;
	/**
	 * The most recent URL requested or started. Retry buttons reload it, and onKeyUp compares it
	 * with startUrl.
	 */
	private String curUrl = null;
	
	private PopupDialog mNetworkDialog;
	private PopupDialog mRoamingDialog;
	private PopupDialog m3gPermitDialog;
	
	private final int DIALOG_NETWORK_NOT_CONNECTED = 1;
	private final int DIALOG_NETWORK_ROAMING = 2;
	private final int DIALOG_NETWORK_3G_PERMIT = 3;
	
	/**
	 * Network dialogs are cached per id once created, so removing them first makes each later
	 * showDialog build a new one. A status not listed below does nothing and leaves the current
	 * page as it is.
	 */
	private void accessNetwork(final String url) {
		if ( mNetworkDialog != null ) removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
		if ( mRoamingDialog != null ) removeDialog(DIALOG_NETWORK_ROAMING);
		if ( m3gPermitDialog != null ) removeDialog(DIALOG_NETWORK_3G_PERMIT);
		
		int status = NetworkStatus.getNetworkStatus(this);
		switch ( status ) {
		case NetworkStatus.NETWORK_NOT_ONLINE:
			showDialog(DIALOG_NETWORK_NOT_CONNECTED);
			break;
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
			browser.loadUrl(url);
			break;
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
			// Roaming data is refused, so the screen closes with only a toast.
			finish();
			break;
		}	
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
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
						// Retries curUrl, the last page requested, rather than the start page.
						accessNetwork(curUrl);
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
						// Saves preference value 1 through NetworkUtil and retries. The negative
						// button saves 2 and closes the screen instead.
						NetworkUtil.setRoamingPreference(SettingVoaSuggestActivity.this, 1 );
						accessNetwork(curUrl);
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						NetworkUtil.setRoamingPreference(SettingVoaSuggestActivity.this, 2 );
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
						// Sets the 3G access flag through NetworkUtil, then retries curUrl.
						NetworkUtil.set3GAccessFlag(mContext, true);
						accessNetwork(curUrl);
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

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_voa_suggest_activity);
		mContext = this;
		
        mLoading = findViewById(R.id.loading);
		
		browser = (WebView) findViewById(R.id.webview);
		browser.setWebViewClient(new SuggestWebViewClient());
		// JavaScript is enabled for the pages' scripts, including the alert calls handled below.
		browser.getSettings().setJavaScriptEnabled(true);
		// This encoding is used only to decode pages that do not declare their own character set.
		browser.getSettings().setDefaultTextEncodingName("euc-kr");
		browser.setWebChromeClient(new WebChromeClient() {  
            // Returning true marks the page's alert as handled here. result.confirm, called on OK
            // or on cancel, lets the script continue past its alert call, which otherwise stays
            // blocked.
            @Override  public boolean onJsAlert( WebView view, String url, String message, final JsResult result ) { 
                new AlertDialog.Builder(mContext)   
                    .setTitle(R.string.setting_popup_title)   
                    .setMessage(message)   
                    .setPositiveButton(android.R.string.ok,   
                            new DialogInterface.OnClickListener(){  
                    	@Override
                        public void onClick(DialogInterface dialog, int which) { 
                            result.confirm();  
                        }
                    })  
                    .setOnCancelListener(new DialogInterface.OnCancelListener(){  
                    	@Override
                        public void onCancel(DialogInterface dialog) {   
                            result.confirm(); 
                            dialog.dismiss();
                        }  
                    })  
                    .create().show();   

                return true; 
            }       	
		});		
		// The start URL carries two query parameters; the second comes from
		// DosirakUtil.getMkeySource.
		String url = startUrl+"?R_app_id=YOUR_APP_ID&r_phone_num="+DosirakUtil.getMkeySource(this); 
        Debug.e(false, "VOC", String.format("Suggest URL = %s",url));
		// Remembered so that the network dialogs can retry the first page.
		curUrl = url;
		accessNetwork(url);
	}
	
	private class SuggestWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from following the link itself. The link is loaded
			// through accessNetwork instead, after the network check.
			curUrl = url;
			accessNetwork(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Also records the URL the page actually starts at, so curUrl follows loads that did
			// not pass through shouldOverrideUrlLoading.
			mLoading.setVisibility(View.VISIBLE);
			curUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the loading view on an error too, so it does not stay up after a failed load.
			mLoading.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mLoading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Only the first down event of a back press is tracked and consumed. The action happens in
		// onKeyUp, so repeats from holding the key do nothing.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			// Tell the framework to start tracking this event.
			event.startTracking();
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() ) {
			// Go back in the web history unless the current page is the start page.
			if ( curUrl != null && curUrl.toLowerCase().indexOf(startUrl.toLowerCase()) != 0 ) {
				if ( browser.canGoBack() )
					browser.goBack();
				else
					finish();
			}
			else
				finish();
			ret = true;
		}
		else
			ret = super.onKeyUp(keyCode, event);
		
		return ret;
	}

}
