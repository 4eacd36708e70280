/*
 * Shows a message to the user and reports the answer to the current element of the message queue
 * reached through I.R.getMessageSet(). showPopup chooses an AlertDialog when the context is an
 * Activity, and otherwise a toast or no UI at all. setButtonTextAndButtonHandler attaches the
 * buttons and cancel handling, and setToastHandler answers OK for toasts right away. The adapter
 * keeps one last-built builder and one shared flag, so each new dialog resets the state the
 * previous dialog's handlers relied on. Answers go out as okButtonClicked or cancelButtonClicked,
 * and only when both a message set and a current element exist.
 */
package com.lormenia.player.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lormenia.player.initialization.I;
import com.lormenia.player.message.MessageDescription;
import com.lormenia.player.util.Log;

public class PopupAdapter {

    private AlertDialog.Builder mPopup = null;
    private Toast mKTPopupToast = null;
    private Toast mToast = null;
    private boolean mPopupButtonTouched = false; 

    /**
     * popup_type must be one of the four MessageDescription types handled below; for any other
     * value nothing is shown and the queue element gets no answer.
     */
    public void showPopup(Context context, int popup_type, String title, String message) {
    	switch (popup_type) {
        case MessageDescription.MESSAGE_POPUP_OK_BUTTON: 
        	// Dialogs are built only from an Activity context; any other context falls back to a
        	// short toast of the message, and the title is dropped.
        	if(context instanceof Activity) {
        		AlertDialog.Builder popup = new AlertDialog.Builder(context);
        		popup.setTitle(title);
        		popup.setMessage(message); 
        		// Handlers are attached before show(), because show() builds the dialog from the
        		// builder's current settings; this call also resets the once-only flag.
        		setButtonTextAndButtonHandler(popup, popup_type);
        		popup.show();
        		// Kept so that the button handlers can close the dialog.
        		mPopup = popup;
        	    Log.d("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_OK_BUTTON : "+title);
        	} else {
        		Toast toast = Toast.makeText(context, message,Toast.LENGTH_SHORT);
            	toast.show();
            	mToast = toast; 
                setToastHandler();
        	}
            break;
        case MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX:
        	if(context instanceof Activity) {
        		AlertDialog.Builder popup = new AlertDialog.Builder(context);
        		popup.setTitle(title);
        		popup.setMessage(message); 
        		setButtonTextAndButtonHandler(popup, popup_type); 
        		popup.show();
        		mPopup = popup;
        		Log.i("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX : "+title);
        	} else {
        		Toast toast = Toast.makeText(context, message,Toast.LENGTH_SHORT);
            	toast.show();
            	mToast = toast; 
                setToastHandler();
        	}
            break;
        case MessageDescription.MESSAGE_POPUP_YESNO_BUTTON:
        	// Without an Activity, a yes/no question is not shown at all and is answered as yes at
        	// once.
        	if(context instanceof Activity) {
        		AlertDialog.Builder popup = new AlertDialog.Builder(context);
        		popup.setTitle(title);
        		popup.setMessage(message); 
        		setButtonTextAndButtonHandler(popup, popup_type); 
        		popup.show();
        		mPopup = popup;
        		Log.i("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_YESNO_BUTTON : "+title);
        	} else {
        		if (I.R.getMessageSet() != null
        				&& I.R.getMessageSet().getCurrentMessageQueueElement() != null) {
        			I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
        		}
        	}
            break;
        case MessageDescription.MESSAGE_TOAST:
        	// Both branches show the same toast and differ only in which field keeps it; either
        	// way setToastHandler answers OK immediately.
        	if(context instanceof Activity) {
        		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT); 
                toast.show();
                mKTPopupToast = toast; 
                setToastHandler();
        	} else {
        		Toast toast = Toast.makeText(context, message,Toast.LENGTH_SHORT);
            	toast.show(); 
            	mToast = toast; 
                setToastHandler();
        	}
            break; 
            
        default:
            break;
        }
    }
    
    /**
     * Returns false only on the first call since the flag was reset for a new dialog. So only the
     * first button or cancel event of each dialog is forwarded.
     */
    private boolean checkPopupButtonTouchedOnce() {
    	boolean result = true; 
    	if(!mPopupButtonTouched) {
    		mPopupButtonTouched = true; 
    		result = false; 
    	}
    	return result; 
    }
    
    /**
     * showPopup also calls this method, and it must run before the builder is shown, because the
     * flag reset here is what lets the first button or cancel event through.
     */
    public void setButtonTextAndButtonHandler(AlertDialog.Builder popup, int popup_type) {
    	mPopupButtonTouched = false;
    	if(popup_type == MessageDescription.MESSAGE_POPUP_OK_BUTTON){
	 		// OK type: the positive button answers OK, and a cancel such as the back key answers
	 		// cancel; both share one flag, so only whichever event comes first is forwarded.
	 		popup.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				Log.i("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_OK_BUTTON : OK");
	 				if(!checkPopupButtonTouchedOnce()) {
	 					if(mPopup != null) {
	 						// show() on the builder creates and shows a dialog, and cancel() then
	 						// closes it; the flag is already set, so any cancel event raised here
	 						// is not forwarded again.
	 						mPopup.show().cancel();
	 						Log.e("PopupAdatpter", "Popup Closed When OKButton Touched!");
	 					}
	 					if(I.R.getMessageSet() != null && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
	 					I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
	 				} 
	 			}
	 		}); 
	 		
	 		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(!checkPopupButtonTouchedOnce()) {
						// 팝업 띄운채로 리턴키 클릭시.
						if(mPopup != null) {
							mPopup.show().cancel();
							Log.d("PopupAdatpter", "Popup Closed When CancelButton Touched!");
						}
						if(I.R.getMessageSet() != null && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
						I.R.getMessageSet().getCurrentMessageQueueElement().cancelButtonClicked();
					}
				}
			});
	 		
	 	} else if(popup_type == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON || popup_type == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX) {
	 		// Both yes/no types get the same buttons: Yes answers OK, while No and cancel both
	 		// answer cancel.
	 		popup.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_YESNO_BUTTON : YES");
					if (!checkPopupButtonTouchedOnce()) {
						if (mPopup != null) {
							mPopup.show().cancel();
							Log.d("PopupAdatpter", "Popup Closed When FirstButton Touched!");
						}
						if (I.R.getMessageSet() != null
								&& I.R.getMessageSet().getCurrentMessageQueueElement() != null)
						I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
					}
				}
			});
	 		
	 		popup.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("OllehMediaPlayer", "[PopupAdatpter.showPopup] MESSAGE_POPUP_YESNO_BUTTON : NO");
					if (!checkPopupButtonTouchedOnce()) {
						if (mPopup != null) {
							mPopup.show().cancel();
							Log.d("AKTPopupAdatpter", "Popup Closed When SecondButton Touched!");
						}
						if (I.R.getMessageSet() != null
								&& I.R.getMessageSet().getCurrentMessageQueueElement() != null)
						I.R.getMessageSet().getCurrentMessageQueueElement().cancelButtonClicked();
					}
				}
			});
	 		// A dismissal without a button press counts as No.
	 		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!checkPopupButtonTouchedOnce()) {
						if (mPopup != null) {
							mPopup.show().cancel();
							Log.d("PopupAdatpter", "Popup Closed When CancelButton Touched!");
						}
						if (I.R.getMessageSet() != null
								&& I.R.getMessageSet().getCurrentMessageQueueElement() != null)
                            I.R.getMessageSet().getCurrentMessageQueueElement().cancelButtonClicked();
					}
				}
			}); 
	 	}
    }
    
    /**
     * Answers OK as soon as the toast is shown, not when it disappears. Neither field is cleared,
     * but a single call forwards OK at most once.
     */
    public void setToastHandler() {
    	// mKTPopupToast is tested first, but both branches make the same call, so the result
    	// depends only on whether either toast field has ever been set.
    	if (mKTPopupToast != null 
    			&& I.R.getMessageSet() != null
				&& I.R.getMessageSet().getCurrentMessageQueueElement() != null)
    		I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
    	else if (mToast != null 
    			&& I.R.getMessageSet() != null
    			&& I.R.getMessageSet().getCurrentMessageQueueElement() != null)
    		I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
    }
}
