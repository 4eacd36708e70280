/*
 * Keeps at most one progress dialog per integer key in mTable. showIndicatorPopup opens a spinner,
 * showProcessPopup opens or updates a horizontal bar, and closePopup cancels a dialog by key. The
 * listener hears onClose on a user cancel and onOK when a bar reaches 100 percent. Finished or
 * closed keys are removed, so a later call with the same key builds a fresh dialog.
 */
package com.lormenia.player.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lormenia.player.util.Log;

import java.util.Hashtable;

public class ProcessingPopupManager {

	private Hashtable<Integer,Object>mTable = null;
	/**
	 * One value for all keys, so it tracks whichever process dialog was updated last; it is reset
	 * to 0 when one finishes or is cancelled.
	 */
	private int mCurrentPercent = 0;
	private final ProgressListener mCallback;
	
	public ProcessingPopupManager (final ProgressListener listenr) {
		mCallback = listenr;
		mTable = new Hashtable<Integer,Object>();
	}

	public interface ProgressListener {
        public void onClose(int key);
        public void onOK(int key);
    }
	
	public synchronized void showIndicatorPopup(Context context, final int key, String title, String message) {
		Log.i("OllehMediaPlayer","[ProgressDialogManager.showIndicatorPopup] key : "+key + " ,message"+ message );
		ProgressDialog dlg = null;
		if (mTable != null) {
			// An existing dialog for the key is reused unchanged, so a repeat call with a new
			// title or message changes nothing on screen.
			if (mTable.containsKey(key)) {
				dlg = (ProgressDialog) mTable.get(key);
				if(dlg == null) {
					mTable.remove(key);
		        }
			}
		
			if(dlg == null){
		        dlg = new ProgressDialog(context);
		        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        mTable.put(key, dlg);
		        dlg.setTitle( title );
		        dlg.setMessage( message );
		        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                @Override
		                public void onCancel( DialogInterface dialog ) {
		                	synchronized (ProcessingPopupManager.this) {
		                		// Acts only if the table still maps the key to this same dialog,
		                		// so a dialog that was already removed or replaced does not report
		                		// onClose.
		                		if (mTable.get(key) == dialog) {
		                			mTable.remove(key);
		                			if(mCallback != null){
		                				mCallback.onClose(key);
		                			}
		                		}
		                	}
		                }
		        });
			    dlg.setButton( "취소", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick( android.content.DialogInterface dialog, int which ) {
		                	Log.d("OllehMediaPlayer","[ProgressDialogManager.showIndicatorPopup] OnClickListener ....");
		                	if (mTable.containsKey(key)) {
		                		(((ProgressDialog)mTable.get(key))).cancel();
		                	}
		                	if(mCallback != null){
		    					mCallback.onClose(key);
		    				}
		                	mTable.remove(key);
		            }
		        } );
				dlg.show();
		    }
		}

	}

	public synchronized void showProcessPopup(Context context, final int key,String title, String message,	int percent) {
		Log.d("OllehMediaPlayer","[ProgressDialogManager.showProcessPopup]");
	    ProgressDialog dlg = null;
		if (mTable.containsKey(key)) {
			dlg = (ProgressDialog) mTable.get(key);
			if(dlg == null) {
			mTable.remove(key);
		}
	}
	
	if(dlg == null){
        dlg = new ProgressDialog(context);
        dlg.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
        mTable.put(key, dlg);
        dlg.setTitle( title );
        dlg.setMessage( message );
	    dlg.setButton( "취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( android.content.DialogInterface dialog, int which ) {
            	Log.d("OllehMediaPlayer","[ProgressDialogManager.showProcessPopup] OnClickListener ....");
            	if (mTable.containsKey(key)) {
            		(((ProgressDialog)mTable.get(key))).cancel();
            	}
            	if(mCallback != null){
					mCallback.onClose(key);
				}
            	mTable.remove(key);
            	mCurrentPercent = 0;
            }
	    });
	    dlg.show();
	    // Progress is set after show(). A first call with 100 or more still opens the dialog, then
	    // reports onOK, drops the key and cancels the dialog at once.
	    dlg.setProgress(percent);
	    mCurrentPercent = percent;
	    if (percent >= 100) {
	    	if(mCallback != null){
	    		mCallback.onOK(key);
	    	}
	    	mTable.remove(key);
	    	mCurrentPercent = 0;
	    	dlg.cancel();
	    }
	    
	} else if (mCurrentPercent != percent) {
			dlg.setProgress(percent);
			if (percent >= 100) {
				if(mCallback != null){
					mCallback.onOK(key);
				}
				mTable.remove(key);
				mCurrentPercent = 0;
				dlg.cancel();
			} else {
				mCurrentPercent = percent;
			}
		}
	}


	public synchronized void closePopup(int key) {
		
		
		if (mTable.containsKey(key)) {
			ProgressDialog dlg = (ProgressDialog) mTable.get(key);
			if(dlg != null) {
				dlg.cancel();
			}
			mTable.remove(key);
		}
	}
	
	
	/**
	 * Forgets every entry without cancelling dialogs that are showing or calling the listener,
	 * and, unlike the other methods, is not synchronized.
	 */
	public void release() {
		mTable.clear();
	}
}
