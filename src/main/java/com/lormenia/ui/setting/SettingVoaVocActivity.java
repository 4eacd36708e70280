/*
 * Runs a feedback form where the user picks reply channels (email, an account field, SMS), chooses
 * question or suggestion, writes content and must keep the agreement box ticked. The register
 * button goes through accessNetwork, which either shows a network dialog or disables the button
 * and calls registerfunc to validate the fields. Valid input is sent by sendRequestboth through
 * VocClient, and the outcome comes back in onResult, which shows an alert and clears the form with
 * onRefresh. The checkbox handlers fill checkResult and registerfunc fills the captured strings,
 * and both are read when the request is built. Every alert's OK and cancel handlers set the
 * button's enabled state from the agreement box.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.Util;
import com.lormenia.common.client.dosirak.DosirakUtil;
import com.lormenia.common.client.voc.InqueryResponse;
import com.lormenia.common.client.voc.VocClient;
import com.lormenia.common.client.voc.VocResponse;
import com.lormenia.common.client.voc.VocResponseListener;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.ui.PopupDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingVoaVocActivity extends Activity implements
		View.OnClickListener,VocResponseListener,View.OnTouchListener {
	/**
	 * Holds the activity itself; used to build PopupDialogs and to store the 3G access flag.
	 */
	private Context mContext; 
 
	/**
	 * Index 0 is email, 1 is the account field, 2 is SMS. It is set only by the checkbox handlers,
	 * cleared in onRefresh, and read by registerfunc, confirmZero and sendRequestboth.
	 */
	boolean[] checkResult = new boolean[3];
	CheckBox checkEmail, checkTwitter, checkSMS, checkAgree;            //checkbox 
	RadioGroup radioGroup;	                       //답변방법의 질의와 건의 선택
	RadioButton radiobtn1, radiobtn2;            //질의, 건의  
	Button registerBtn;                                //등록버튼
	                                                   //edittext들
	EditText editEmail, editTwitter, editContent;
	InputMethodManager imm;
	
 	

	LinearLayout smsLayout;

	/**
	 * Stays null unless that channel is ticked and its input passed validation in registerfunc.
	 */
	String emailAddress ;
	String twitterAccount ;
	String content ;
	
	/**
	 * A non-null field means a dialog with that id has already been created, so accessNetwork
	 * removes it before the next showDialog.
	 */
	private PopupDialog m3gPermitDialog;
    private PopupDialog mNetworkDialog;
    private PopupDialog mRoamingDialog;
	
    /**
     * Set by a drag and cleared on the following lift, so a scroll gesture is not treated as a tap
     * that hides the keyboard.
     */
    private boolean isMoving = false;
    
	/**
	 * Filled by registerfunc only when SMS is ticked; cleared by onRefresh.
	 */
	String phoneNum = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_voa_voc_activity);
		mContext = this;

		checkEmail = (CheckBox) findViewById(R.id.checkbox1);         //이메일 체크 버튼
		checkEmail.setOnClickListener(this);
		checkTwitter = (CheckBox) findViewById(R.id.checkbox2);       //트위트 체크 버튼
		checkTwitter.setOnClickListener(this);
		checkSMS = (CheckBox) findViewById(R.id.checkbox3);           //SMS 체크 버튼
		checkSMS.setOnClickListener(this);
		checkAgree = (CheckBox) findViewById(R.id.checkbox4);          //동의체크
		checkAgree.setOnClickListener(this);
		// The agreement box starts ticked, so the register button starts enabled.
		checkAgree.setChecked(true);
		
		smsLayout = (LinearLayout) findViewById(R.id.sms);
		// KT 사용자가 아니면 SMS 답변 항목을 숨긴다
		if (NotKTcheck()) {
			smsLayout.setVisibility(View.GONE);
		}
		editEmail = (EditText) findViewById(R.id.editemail);          //이메일 수정하는란
		// Both reply fields start unfocusable; the matching checkbox handler makes them editable.
		editEmail.setFocusable(false);
		editEmail.setPrivateImeOptions("defaultInputmode=english");	  // 한글키패드 & 더보기를 영어로 표시
		editTwitter = (EditText) findViewById(R.id.edittwitter);    //트위터 수정하는 란
		editTwitter.setFocusable(false);
		editTwitter.setPrivateImeOptions("defaultInputmode=english"); // 한글키패드 & 더보기를 영어로 표시

		radioGroup = (RadioGroup) findViewById(R.id.raiogroup);
		radiobtn1 = (RadioButton) findViewById(R.id.radiobtn1);
		// Question is the default, which makes sendRequestboth send an inquiry unless the other
		// button is chosen.
		radiobtn1.setChecked(true);
		radiobtn2 = (RadioButton) findViewById(R.id.radiobtn2);
		editContent = (EditText) findViewById(R.id.content);          //내용 입력란
		editContent.setFocusableInTouchMode(true); 

	
		registerBtn = (Button) findViewById(R.id.regibtn);
		registerBtn.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		// Only the scroll view gets this listener, so onTouch can cast its view to ScrollView.
		findViewById(R.id.scroll_view1).setOnTouchListener(this);
	}

	/**
	 * Removing cached dialogs makes the next showDialog call onCreateDialog again and build a
	 * fresh one. Only the Wi-Fi, 3G-permit and roaming-permit statuses proceed; they disable the
	 * button before registerfunc so repeated taps cannot send twice, and a later alert re-enables
	 * it.
	 */
	private void accessNetwork() { // 등록 전에 네트워크 상태 체크
        if (mNetworkDialog != null) {
            removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
        }
        
        if (mRoamingDialog != null) {
            removeDialog(DIALOG_NETWORK_ROAMING);
        }
        
        if (m3gPermitDialog != null) {
            removeDialog(DIALOG_NETWORK_3G_PERMIT);
        }
        
        int status = NetworkStatus.getNetworkStatus(this);

        switch (status) {
        case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
            showDialog(DIALOG_NETWORK_ROAMING);
            break;
        case NetworkStatus.NETWORK_ONLINE_WIFI:
        case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
        case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
							registerBtn.setEnabled(false);
							registerfunc();
            break;
        case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_NOT_PERMIT:
            // Roaming is refused, so only a toast is shown and the button stays as it was.
            Toast.makeText(this, getString(R.string.metwork_3g_roaming_not_permit), Toast.LENGTH_SHORT).show();
            break;
        case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
            showDialog(DIALOG_NETWORK_3G_PERMIT);
            break;
        
        case NetworkStatus.NETWORK_NOT_ONLINE:
            showDialog(DIALOG_NETWORK_NOT_CONNECTED);
            break;
            
        default:
            break;
        }
    }
	/**
	 * Ids shared by showDialog, removeDialog and onCreateDialog; they must stay distinct.
	 */
	private final int DIALOG_NETWORK_NOT_CONNECTED = 1;
    private final int DIALOG_NETWORK_ROAMING = 2;
    private final int DIALOG_NETWORK_3G_PERMIT = 3;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_NETWORK_NOT_CONNECTED:
            mNetworkDialog = new PopupDialog(this, "confirm");
            mNetworkDialog.setTitle(R.string.setting_popup_title);
            mNetworkDialog.setMessage(R.string.network_not_conneted);
            mNetworkDialog.setPositiveButton(R.string.network_retry);
            mNetworkDialog.setNegativeButton(R.string.confirm);
            mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Retry runs the whole status check again, so a restored connection goes
                        // straight to registration.
                        accessNetwork();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            mNetworkDialog.show();
            return mNetworkDialog;

        case DIALOG_NETWORK_ROAMING:
            mRoamingDialog = new PopupDialog(this, "confirm");
            mRoamingDialog.setTitle(R.string.setting_popup_title);
            mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
            mRoamingDialog.setPositiveButton(R.string.permit);
            mRoamingDialog.setNegativeButton(R.string.not_permit);
            mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Permit stores preference 1 and retries; deny stores 2 and does not
                        // retry.
                        NetworkUtil.setRoamingPreference(SettingVoaVocActivity.this, 1);
                        accessNetwork();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        NetworkUtil.setRoamingPreference(SettingVoaVocActivity.this, 2);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            mRoamingDialog.show();
            return mRoamingDialog;
        case DIALOG_NETWORK_3G_PERMIT:
            m3gPermitDialog = new PopupDialog(this, "confirm");
            m3gPermitDialog.setTitle(R.string.setting_popup_title);
            m3gPermitDialog.setMessage(R.string.network_3G_permit_popup);
            m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
            m3gPermitDialog.setNegativeButton(R.string.close);
            m3gPermitDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
				// Runs for either button. Permit sets the 3G flag and retries, which disables the
				// button again if the new status allows sending.
				registerBtn.setEnabled(true);
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        NetworkUtil.set3GAccessFlag(mContext, true);
                        accessNetwork();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            m3gPermitDialog.show();
            return m3gPermitDialog;
        }
        
        return null;
    }
	    // KT 사용자 판별
	    public boolean NotKTcheck() {
	    	boolean result = false;
	    	TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
	    		Debug.e(false, "USIM info", "there is not USIM");
	    		result = true;
	    	} else {
	    		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {  // 유심이 사용 준비되어 있음
	    			if(tm.getSimOperator().equals("45008")) { // MCCMNC
		    			// This local variable shadows the phoneNum field, so the field is not
		    			// changed here.
		    			String phoneNum = DosirakUtil.getPhoneNum(this);
		    			if (phoneNum != null) {
		    				Debug.e(false, "USIM info", "KT SimOperator is :" + tm.getSimOperatorName());
		    				Debug.e(false, "USIM info", "KT phoneNum is :" + phoneNum);
		    			} else {
		    				Debug.e(false, "USIM info", "KT 이나 폰 번호를 가져올 수 없음");
		    				result = true;
		    			}
		    		} else {  // 유심은 있지만 KT가 아님
		    			Debug.e(false, "USIM info", "NotKT SimOperator is :" + tm.getSimOperator());
		    			result = true;
		    		}
	    		} else {
	    			Debug.e(false, "USIM info", "there is not USIM");
	    			result = true;
	    		}
	    	}
			return result;
	    }
	/**
	 * Called after every server result, success or failure. The agreement box is not touched, so
	 * the button's state still follows it. setChecked does not fire onClick, which is why
	 * checkResult is cleared directly.
	 */
	public void onRefresh() {
		for (int i = 0; i < 3; i++) {
			checkResult[i] = false;
		}
		emailAddress = null;
		twitterAccount = null; 
		content = null;
		phoneNum = null;
		
		checkEmail.setChecked(false);
		checkTwitter.setChecked(false);
		checkSMS.setChecked(false);
		radiobtn1.setChecked(true);
		editEmail.setFocusable(false);
		editTwitter.setFocusable(false);
		editEmail.setText(null);
		editTwitter.setText(null);
		editContent.setText(null);
		editEmail.setHint(R.string.answer_type_email_hint);
		editTwitter.setHint(R.string.answer_type_twitter_hint);
		editContent.setHint(R.string.content_default_message);
		editContent.clearFocus();
		

	}

	/**
	 * Ticking makes the field editable in touch mode with dark text and sets flag 0. Unticking
	 * makes it unfocusable, greys it, hides the keyboard and clears the flag. Typed text is kept
	 * but ignored while the flag is off.
	 */
	public void checkEmailfunc() {
		if (checkEmail.isChecked()) {
			editEmail.setFocusableInTouchMode(true);  //클릭가능만드런?
			editEmail.setTextColor(Color.rgb(0x20, 0x20, 0x20));
			checkResult[0] = true;
		} else {
			editEmail.setFocusable(false);
			editEmail.setTextColor(Color.rgb(0xb7, 0xb7, 0xb7));
			imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
			checkResult[0] = false;
		}
	}

	public void checkTwitterfunc() {
		if (checkTwitter.isChecked()) {
			editTwitter.setFocusableInTouchMode(true); //클릭가능만드런?
			editTwitter.setTextColor(Color.rgb(0x20, 0x20, 0x20));
			checkResult[1] = true;
		} else {
			editTwitter.setFocusable(false);
			editTwitter.setTextColor(Color.rgb(0xb7, 0xb7, 0xb7));
			imm.hideSoftInputFromWindow(checkTwitter.getWindowToken(), 0);
			checkResult[1] = false;
		}
	}

	/**
	 * SMS has no field to enable, so only its flag is mirrored.
	 */
	public void checkSMSfunc() {
		checkResult[2] = checkSMS.isChecked();
	}

	/**
	 * When unticked, the alert's handlers set enabled to the unticked state, so the button stays
	 * disabled until the box is ticked again.
	 */
	public void checkAgreefunc() {
		if (checkAgree.isChecked()) {
			registerBtn.setEnabled(true);
		} else {
			registerBtn.setEnabled(false);
			showAlert(R.string.voc_popup_private_agree);
		}
	}

	/**
	 * Counts the set flags: with only SMS ticked, checknum is 1 and the method returns true; with
	 * none ticked, it alerts and returns false.
	 */
	public boolean confirmZero() {
		int checknum = 0;

		boolean result = true;

		for (int i = 0; i < 3; i++) {
			if (checkResult[i])
				checknum++;
		}

		if (checknum == 0) {
			showAlert(R.string.voc_popup_answer_type_select);
			result = false;
		}

		return result;
	}

	/**
	 * Checks run in order: email (not empty, then pattern), account (not empty), content (not
	 * empty), then at least one channel. The first failure alerts and stops, and the alert
	 * re-enables the button. Empty content with no channel ticked reports only the empty content.
	 */
	public void registerfunc() {
		emailAddress = null;
		twitterAccount = null;
		if (checkResult[0]) { // 이메일 체크하면 서식 특정 유무 확실히
			emailAddress = editEmail.getText().toString();
			if (emailAddress.length() == 0) {
				emailAddress = null;
				showAlert(R.string.voc_popup_eamil_info_empty);
				return;
			}

			if (!checkEmail(emailAddress)) {
				emailAddress = null;
				showAlert(R.string.voc_popup_eamil_wrong_form);
				return;
			}
		}

		if (checkResult[1]) {
			twitterAccount = editTwitter.getText().toString();
			if (twitterAccount.length() == 0) {
				twitterAccount = null;
				showAlert(R.string.voc_popup_twitter_info_empty);
				return;
			}

		}

		if(checkResult[2]) {
			phoneNum = DosirakUtil.getPhoneNum(this);
		}

		content = editContent.getText().toString();
		if (content.length() == 0) {
			showAlert(R.string.voc_popup_content_empty);

		} else {
			if (!confirmZero()) {// 답변방식을 1개도 체크 안했으면 빠져나가
				return;
			}
			
			sendRequestboth();
		}
	}

	public boolean checkEmail(String email) {

		String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		boolean isNormal = m.matches();
		return isNormal;
	}

	/**
	 * The reply code is built from the flags in the order (false, SMS, email, account). The result
	 * returns asynchronously through onResult because this activity is the listener.
	 */
	public void sendRequestboth() {
		VocClient client = new VocClient();
		client.setVocResponseListener(this);
		String returnCode = "";

		returnCode = VocClient.getReplyCode(false, checkResult[2],
				checkResult[0], checkResult[1]);

		//질문.
		if (radiobtn1.isChecked()) {
			client.requestInquiry(this, content, null, emailAddress, twitterAccount, returnCode);
		} else {
			client.requestVoc(this, content, null, emailAddress, twitterAccount,returnCode);
		}

	}
	
	/**
	 * Shows a one-button alert with the given message.
	 */
	public void showAlert( int msgStringID ) {
		// Both OK and cancel re-enable the register button while agreement is checked, which
		// undoes the disable done in accessNetwork.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				registerBtn.setEnabled(checkAgree.isChecked());
				dialog.dismiss();
			}
		};
		
		PopupDialog alertDialog = new PopupDialog( mContext, "alert" );
		alertDialog.setTitle( R.string.setting_popup_title );
		alertDialog.setMessage(getString(msgStringID));
		alertDialog.setNeutralButton(android.R.string.ok);									
		alertDialog.setOnClickListener( listener ); 
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				registerBtn.setEnabled(checkAgree.isChecked());
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox1:
			checkEmailfunc();
			break;
		case R.id.checkbox2:
			checkTwitterfunc();
			break;
		case R.id.checkbox3:
			checkSMSfunc();
			break;
		case R.id.checkbox4:
			checkAgreefunc();
			break;
		case R.id.regibtn:
			accessNetwork();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int libError, String returnCode, Object obj) {
		Debug.e(false, "VocInput", "onResult ----");
		Debug.e(false, "VocInput", "returnCode = " + returnCode);
	
		switch (libError) {
		case -2:
			showAlert(R.string.voc_popup_register_fail);
			break;
		case -1:
			showAlert(R.string.voc_popup_register_fail);
			break;
		case 0:
			if ("100".equals(returnCode)) {
				String notiResult;
				if (obj == null) {
					notiResult = "object is null";
				} else if (obj instanceof InqueryResponse) {
					InqueryResponse response = (InqueryResponse)obj;
					notiResult = "ErrMsg : " + response.mErrMsg + "\n";
					notiResult += "IdeaSeq : " + response.mSeq + "\n";
				} else {
					VocResponse response = (VocResponse)obj;
					notiResult = "ErrMsg : " + response.mErrMsg + "\n";
					notiResult += "VocSeq : " + response.mSeq + "\n";
				} 
				Debug.e(false, "VocResponse result", notiResult);
				showAlert(R.string.voc_popup_register_ok);
			
			} else if ("200".equals(returnCode)) {
				showAlert(R.string.voc_popup_register_fail);
			} else if ("201".equals(returnCode)) {
				showAlert(R.string.voc_popup_register_fail);
			} else if ("202".equals(returnCode)) {
				showAlert(R.string.voc_popup_register_fail);
			} else if ("203".equals(returnCode)) {
				showAlert(R.string.voc_popup_register_fail);
			} else if ("299".equals(returnCode)) {
				showAlert(R.string.voc_popup_register_fail);
			} else { // 미확인 값이 들어오면 로그를 남기고 등록 완료로 처리한다.
				Debug.e(false, "unknown returnCode", returnCode);
				showAlert(R.string.voc_popup_register_ok);
			}
			break;
		default:
			showAlert(R.string.voc_popup_register_fail);
			break;
		}
		
		onRefresh();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_MOVE : {
				isMoving = true;
				break;
			}
			case MotionEvent.ACTION_UP : {
				if ( !isMoving ) {
					ScrollView cover = ((ScrollView)v);
					int len = cover.getChildCount();
					
					// 터치한 위치의 자식이 EditText가 아니면 키패드를 내린다.
					for ( int i = 0; i < len; i++ ) {
						View child = cover.getChildAt(i);
						Rect rect = new Rect();
						child.getHitRect(rect);
						if ( rect.contains((int)event.getX(), (int)event.getY()) ) {
							if ( !(child instanceof android.widget.EditText) ) 
								Util.toggleKeyboard(this, child, false);
						}
					}
				} else {
					// After a drag, only the flag is reset, so the next tap is judged on its own.
					isMoving = false;
				}
			}
		}
		return false;
	}

}
