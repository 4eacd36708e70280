/*
 * Keeps progress and indicator popups in a Hashtable keyed by a caller-chosen int, so each key has
 * at most one popup open and callers update or close it by key. showIndicatorPopup opens a popup
 * with one button and no progress; showProcessPopup opens a progress popup on its first call and
 * moves it on later calls until 100, when it closes and reports onOK. A cancel or a button press
 * closes the popup, reports onClose to the listener and drops the key. isShown is true while any
 * key remains in the table.
 */
package com.lormenia.player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.util.Log;
import com.lormenia.ui.player.component.DSPopUp;

import java.util.Hashtable;

/**
 * DSProcessingPopupManager
 * - 진행 팝업의 생성, 소멸, 전시에 대한 기능을 수행하며 Table을 사용하여 popup의 수를 유지한다.
 * - 각 Popup은 Hash 키값으로 구분한다.
 */
public class DSProcessingPopupManager {
    
    /**
     * DSProgressListener
     * - 진행 팝업이 완료되거나 닫혔을 때 호출되는 리스너.
     */
    public interface DSProgressListener {
        public void onOK(int actionID);
        public void onClose(int actionID);
    }
    
    /**
     * Maps each key to its open DSPopUp; the entry is removed on every close, completion or cancel
     * path.
     */
    private Hashtable<Integer, Object> mTable = null;
    private final DSProgressListener mCallback;
    /**
     * Last percent applied by showProcessPopup; one field shared by every key, reset to 0 when a
     * popup ends.
     */
    private int mCurrentPercent = 0;
    /**
     * Set when a process popup is cancelled or its button is pressed, then passed on to
     * Initialization; only the constructor sets them back to false.
     */
    protected boolean mOnCancelFlag = false;
    protected boolean mOnClickFlag = false;
    
    /**
     * IsShown
     * - 현재 표시 중인 팝업이 있는지를 return
     */
    public boolean isShown() {
        if(mTable!=null && mTable.size() > 0) {
            Log.d("OllehMediaPlayer", "[DSProcessingPopupManager.isShown] dialog count=" + mTable.size());
            return true;
        }
        else {
            return false;
        }
    }
    
    public DSProcessingPopupManager(DSProgressListener listenr) {
        mOnCancelFlag = false;
        mOnClickFlag = false;
        mCallback = listenr;
        mTable = new Hashtable<Integer, Object>();
        mTable.clear();
    }
    
    /**
     * If the key already has a popup the call does nothing, so a new title or message is not
     * applied.
     */
    public synchronized void showIndicatorPopup(Context context, final int key, String title, String message) {
        if(mTable!=null) {
            DSPopUp dlg = null;
            if(mTable.containsKey(key)) {
                dlg = (DSPopUp)mTable.get(key);
                if(dlg == null) {
                    mTable.remove(key);
                }
            }
            if(dlg == null) {
                dlg = new DSPopUp(context, 2, 1);
                mTable.put(key, dlg);
                dlg.setText(title, message);
                dlg.getButton(0).setText("취소");
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The listener's onClose runs before the key is removed, so isShown still
                        // counts this popup during the callback.
                        if(mTable.containsKey(key))
                            ((DSPopUp)mTable.get(key)).close();
                        if(mCallback != null) {
                            mCallback.onClose(key);
                        }
                        
                        mTable.remove(key);
                        mCurrentPercent = 0;
                    }
                });
                dlg.show();
                dlg.getButton(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mTable.containsKey(key))
                            ((DSPopUp)mTable.get(key)).close();
                        if(mCallback != null) {
                            mCallback.onClose(key);
                        }
                        mTable.remove(key);
                    }
                });
                
            }
        }
    }
    
    /**
     * Closes without calling the listener; an unknown key is ignored.
     */
    public synchronized void closePopup(int key) {
    
        if(mTable.containsKey(key)) {
            DSPopUp dlg = (DSPopUp)mTable.get(key);
            if(dlg != null)
                dlg.close();
            mTable.remove(key);
        }
    }
    
    /**
     * Example for one key: calls with 0, 40, 40, 100 create the popup at 0, move it to 40, skip
     * the repeated 40, and at 100 report onOK, remove the key and close the popup.
     */
    public synchronized void showProcessPopup(Context context, final int key, String title, String message, int percent) {
        DSPopUp dlg = null;
        
        Log.i("OllehMediaPlayer", "[DSProcessingPopupManager.showProcessPopup] percent : " + percent);
        
        if(mTable.containsKey(key)) {
            dlg = (DSPopUp)mTable.get(key);
            if(dlg == null) {
                mTable.remove(key);
            }
        }
        if(dlg == null) {
            // Already complete on the first call: no popup is left open, onOK is reported at once.
            if(percent >= 100) {
                if(mCallback != null) {
                    mCallback.onOK(key);
                }
                return;
            }
            dlg = new DSPopUp(context, 6, 1);
            mTable.put(key, dlg);
            dlg.setText(title, message);
            dlg.getButton(0).setText("취소");
            dlg.show();
            
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(mTable.containsKey(key))
                        ((DSPopUp)mTable.get(key)).close();
                    if(mCallback != null) {
                        mCallback.onClose(key);
                    }
                    
                    mTable.remove(key);
                    mCurrentPercent = 0;
                    // Cancel passes mOnCancelFlag and the button passes mOnClickFlag, both now
                    // true, to Initialization.
                    mOnCancelFlag = true;
                    Initialization.INSTANCE.setProgressOnListenerFlag(mOnCancelFlag);
                }
            });
            
            dlg.getButton(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mTable.containsKey(key))
                        ((DSPopUp)mTable.get(key)).close();
                    if(mCallback != null) {
                        mCallback.onClose(key);
                    }
                    mTable.remove(key);
                    mCurrentPercent = 0;
                    mOnClickFlag = true;
                    Initialization.INSTANCE.setProgressOnListenerFlag(mOnClickFlag);
                }
            });
            
            // Completion is detected on a later call with a different value.
            dlg.startProgressBar();
            dlg.setProgressPercent(percent);
            mCurrentPercent = percent;
        }
        else {
            // Only a changed value is applied, compared against the shared mCurrentPercent; a
            // repeated 100 therefore cannot complete the popup a second time.
            if(mCurrentPercent != percent) {
                dlg.setProgressPercent(percent);
                if(percent >= 100) {
                    // callback it is completed.
                    if(mCallback != null) {
                        mCallback.onOK(key);
                    }
                    mTable.remove(key);
                    mCurrentPercent = 0;
                    dlg.close();
                }
                else {
                    mCurrentPercent = percent;
                }
            }
        }
        
        
    }
    
    /**
     * Empties the table so isShown returns false; no close is called on the popups it held.
     */
    public void release() {
        mTable.clear();
    }
}
