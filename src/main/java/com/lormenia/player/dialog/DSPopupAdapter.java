/*
 * Shows a DSPopUp for a message type, wires its buttons, back key and cancel to the current
 * message queue element, and keeps the last shown popup in mAKTPopup so isShown, getCurrentPopup
 * and currentShowClosePopup can act on it. showPopup picks the path: an Activity context gets a
 * real popup, and any other context gets a toast or an immediate reply instead. Each handler on a
 * popup runs its body only when checkPopupButtonTouchedOnce allows it. It closes and clears
 * mAKTPopup, then reports okButtonClicked, backButtonClicked or cancelButtonClicked to the current
 * element of I.R's message set, if there is one.
 */
package com.lormenia.player.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.message.MessageDescription;
import com.lormenia.player.util.Log;
import com.lormenia.ui.player.component.DSButton;
import com.lormenia.ui.player.component.DSPopUp;

public class DSPopupAdapter {
    /**
     * Last popup shown by showPopup; the next successful show replaces it without closing the
     * earlier one, and each close path sets it back to null.
     */
    private DSPopUp mAKTPopup = null;
    /**
     * Set by the first button press or cancel; nothing in this class clears it, so later presses
     * or cancels on this adapter are ignored.
     */
    private boolean mPopupButtonTouched = false;

    public void showPopup(Context context, int popupType, String title, String message) {
        Log.i("OllehMediaPlayer", "[DSPopupAdapter.showPopup] context=" + context + ", popupType=" + popupType
                + ", title=" + title + ", message=" + message);

        Log.d("OllehMediaPlayer", "[DSPopupAdapter.showPopup] Activity context?=" + (context instanceof Activity));

        // MESSAGE_TOAST ignores the title and never builds a popup; a type value that matches no
        // case does nothing at all.
        switch (popupType) {
        case MessageDescription.MESSAGE_POPUP_OK_BUTTON:
            // Without an Activity the OK message becomes a toast and the queue element is told OK
            // at once, so the message flow does not wait for a press.
            if (context instanceof Activity == false) {
                I.R.showToastMessage(context, message);
                setToastHandler();
            } else {
                try {
                    // Any exception while building or showing is only logged; mAKTPopup keeps its
                    // previous value because the assignment comes after show.
                    DSPopUp popup = new DSPopUp(context, 1, getButtonNumber(popupType));
                    popup.setText(title, message);
                    setButtonTextAndButtonHandler(popup, popupType);
                    popup.show();
                    mAKTPopup = popup;
                
                    Log.d("AKTPopupAdatpter", "Popup Showed:" + title);
                    
                } catch (Exception e) {
                    Log.w("OllehMediaPlayer", "[DSPopupAdapter.showPopup] MESSAGE_POPUP_OK_BUTTON Exception");
                }
            }
            break;

        case MessageDescription.MESSAGE_POPUP_YESNO_BUTTON:
            // Without an Activity a yes/no question is answered as if yes were pressed, with no UI
            // shown.
            if (context instanceof Activity == false) {
                if (I.R.getMessageSet() != null
                        && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
                    I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
            } else {
                try {
                    DSPopUp popup = new DSPopUp(context, 1 , getButtonNumber(popupType));
                    popup.setText(title, message);
                    setButtonTextAndButtonHandler(popup, popupType);
                    popup.show();
                    mAKTPopup = popup;
                
                    Log.d("AKTPopupAdatpter", "Popup Showed:" + title);
                    
                } catch (Exception e) {
                    Log.w("OllehMediaPlayer", "[DSPopupAdapter.showPopup] MESSAGE_POPUP_YESNO_BUTTON Exception");
                }
            }
            break;

        case MessageDescription.MESSAGE_TOAST:
            I.R.showToastMessage(context, message);
            setToastHandler();
            break;

        case MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX:
            // The checkbox variant has no fallback: without an Activity nothing is shown and
            // nothing is reported, so the queue element gets no reply.
            if (context instanceof Activity == false)
                break;
            try {
                DSPopUp popup = new DSPopUp(context, 3, getButtonNumber(popupType));
                popup.setText(title, message);
                setButtonTextAndButtonHandler(popup, popupType);
                popup.show();
                mAKTPopup = popup;
            
                Log.d("AKTPopupAdatpter", "Popup Showed:" + title);
                
            } catch (Exception e) {
                Log.w("OllehMediaPlayer", "[DSPopupAdapter.showPopup] MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX Exception");
            }
            break;
        }
    }
    
    /**
     * Maps the type to the button count passed to DSPopUp: 1 for OK, 2 for both yes/no types, 0
     * for anything else.
     */
    private int getButtonNumber(int popupType) {
        int buttonNumber = 0;
        if (popupType == MessageDescription.MESSAGE_POPUP_OK_BUTTON)
            buttonNumber = 1;
        else if (popupType == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON || popupType == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX)
            buttonNumber = 2;
        
        return buttonNumber;
    }

    /**
     * Returns false on the first call and true on every later one, so the handlers below act once;
     * for example a cancel arriving after the OK press sees true and skips its report.
     */
    private boolean checkPopupButtonTouchedOnce() {
        boolean returnValue = false;

        if (!mPopupButtonTouched) {
            mPopupButtonTouched = true;
        } else {
            returnValue = true;
        }
        return returnValue;
    }
    
    /**
     * With one button a cancel is reported as OK; with two a cancel is reported as back, the first
     * button as OK and the second as cancel.
     */
    public void setButtonTextAndButtonHandler(DSPopUp popup, int popupType) {
        DSButton firstButton = null;
        DSButton secondButton = null;
        boolean oneButton;
        
        if (popupType == MessageDescription.MESSAGE_POPUP_OK_BUTTON) {
            firstButton = popup.getButton(0);
            firstButton.setText("확인");
            oneButton = true;
        } else if (popupType == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON || popupType == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX) {
            firstButton = popup.getButton(0);
            firstButton.setText("예");
            secondButton = popup.getButton(1);
            secondButton.setText("아니오");
            oneButton = false;
        } else {
            // no actions
            oneButton = false;
        }
        
        if (oneButton) {
            // Only the back key is left to the dialog's default handling; returning true marks
            // every other key as handled so the dialog does nothing more with it.
            popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.i("OllehMediaPlayer", "[PopupAdapter.setOnKeyListener] MESSAGE_POPUP_OK_BUTTON keyCode=" + keyCode);

                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return false;
                    default:
                        return true;
                    }
                }
            });
            
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!checkPopupButtonTouchedOnce()) {
                        if (mAKTPopup != null) {
                            mAKTPopup.close();
                            mAKTPopup = null;
                            Log.d("OllehMediaPlayer", "Popup Closed When FirstButton Touched!" );
                        }
                        
                        if (I.R.getMessageSet() != null
                                && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
                            I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
                    }
                }
            });
        } else {
            
            // Same key rule as the one-button case: back falls through, all other keys are
            // consumed.
            popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.i("OllehMediaPlayer", "[PopupAdapter.setOnKeyListener] MESSAGE_POPUP_CANCEL_BUTTON keyCode " + keyCode);

                    switch (keyCode) 
                    {
                       case KeyEvent.KEYCODE_BACK:
                          return false;
                          
                       default:
                          return true;
                    }
                }
            });
            
            // The cancel button should be implemented like the back key.
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    // Reports backButtonClicked rather than cancelButtonClicked, so the back key
                    // and the second button reach different methods of the queue element.
                    if (!checkPopupButtonTouchedOnce()) {
                        if (mAKTPopup != null) {
                            mAKTPopup.close();
                            mAKTPopup = null;
                            Log.d("OllehMediaPlayer", "Popup Closed When SecondButton Touched!" );
                        }

                        if (I.R.getMessageSet() != null
                                && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
                            I.R.getMessageSet().getCurrentMessageQueueElement().backButtonClicked();
                    }
                }
            });
        }
        
        
        if (firstButton != null) {
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkPopupButtonTouchedOnce()) {

                        // The checkbox state is saved before the close because mAKTPopup is nulled
                        // right after; a failure here is only logged so the popup still closes and
                        // OK is still reported.
                        try {
                            // 체크 상태 저장
                            if (mAKTPopup != null && mAKTPopup.cb != null )
                            {
                                SharedPreferences sp1 = I.R.getApplicationContext()
                                        .getSharedPreferences("SELF_UPDATE_CHECK", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp1.edit();
                                edit.putBoolean("DAILY_CHECK", mAKTPopup.cb.isChecked());
                                edit.commit();
                            }
                        } catch (Exception e) {
                            Log.d("OllehMediaPlayer", "[DSPopupAdapter.onClick] first button: " 
                                    + "Exception=" + e.toString());
                        }
                        
                        if (mAKTPopup != null) {
                            mAKTPopup.close();
                            mAKTPopup = null;
                            Log.d("OllehMediaPlayer", "Popup Closed When FirstButton Touched!" );
                        }
                        
                        if (I.R.getMessageSet() != null
                                && I.R.getMessageSet().getCurrentMessageQueueElement() != null)
                            I.R.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
                    }
                }
            });
        }
        if (secondButton != null) {
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkPopupButtonTouchedOnce()) {

                        // Mirrors the first button and saves the same DAILY_CHECK value, then
                        // reports cancelButtonClicked instead of OK.
                        try {
                            // 체크 상태 저장
                            if (mAKTPopup != null && mAKTPopup.cb != null )
                            {
                                SharedPreferences sp2 = I.R.getApplicationContext()
                                    .getSharedPreferences("SELF_UPDATE_CHECK", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit2 = sp2.edit();
                                edit2.putBoolean("DAILY_CHECK", mAKTPopup.cb.isChecked());
                                edit2.commit();
                            }
                        } catch (Exception e) {
                            Log.d("OllehMediaPlayer", "[DSPopupAdapter.onClick] second button: " 
                                    + "Exception=" + e.toString());
                        }

                        if (mAKTPopup != null) {
                            mAKTPopup.close();
                            mAKTPopup = null;
                            Log.d("OllehMediaPlayer", "Popup Closed When SecondButton Touched!" );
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
     * Reports OK for a toast right after it is shown, as a toast has no button to wait for; it
     * reads the message set through Initialization.INSTANCE rather than I.R.
     */
    private void setToastHandler() {
        if (Initialization.INSTANCE.getMessageSet() != null
                && Initialization.INSTANCE.getMessageSet().getCurrentMessageQueueElement() != null)
            Initialization.INSTANCE.getMessageSet().getCurrentMessageQueueElement().okButtonClicked();
    }

    /**
     * False when no popup is tracked; otherwise defers to the popup's own isShown.
     */
    public boolean isShown() {
        boolean isShown = false;

        if (mAKTPopup != null) {
            isShown = mAKTPopup.isShown();
        }

        Log.d("OllehMediaPlayer", "[DSPopupAdapter.isShown] mAKTPopup=" + mAKTPopup + ", isShown="
                + isShown);
        return isShown;
    }
    
    /**
     * Closes the tracked popup without reporting anything to the message queue and without
     * touching mPopupButtonTouched.
     */
    public void currentShowClosePopup() {
        if (mAKTPopup != null) {
                mAKTPopup.close();
                mAKTPopup = null;
        }
    }

    /**
     * Null before the first successful show and after any close path.
     */
    public DSPopUp getCurrentPopup() {
        return mAKTPopup;
    }
}
