/*
 * Backs a list of audio rows from a media cursor, drawing each row with its track number, title,
 * artist and duration, and a slide-out panel of actions. A tap on a row starts the player for that
 * track; the panel buttons share, add to a playlist, set the ringtone, delete, or upload the file
 * to a cloud account. Each bound row gets its own ButtonClickListener that remembers the row
 * position, moves the shared cursor to it, and drives the popup dialogs whose answers come back
 * through the listener's req field. Uploads run on a worker thread that reports progress and
 * outcome to the main thread through a Handler, and every instance shares one static cancel flag.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.MediaFileUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.SlideAdapter;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The context passed in must be an Activity, and the observer below further needs it to be a
 * MusicStorageAlbumDetailActivity. Popups are owned by that activity's parent (mParent), not by
 * the activity itself.
 */
public class MusicStorageAlbumDetailListAdapter extends SlideAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener{
	LayoutInflater mInflater;
	PopupDialog mPopupDialog;
	Context mContext;
	Context mParent;
	Cursor musicCursor;
	/**
	 * Gets one weak reference for every bindView call, so it grows as rows are rebound and is
	 * never pruned; recycle() walks it.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	/**
	 * Static, so every adapter instance and every upload thread reads and writes the same flag;
	 * upload() clears it before each new upload and the cancel paths set it.
	 */
	private static boolean mUploadCancel = false;
	
	class ViewHolder{
		ImageButton mOutButton;
		Button mInButton;
		LinearLayout mSlideView;
		TextView mTrack;
		ImageView mShare;
		ImageView mMy;
		ImageView mRingtone;
		ImageView mDelete;
		ImageView mUpload;
		TextView mName;
		TextView mArtist;
		TextView mDuration;
		TextView mAlphabetIndex;
	}


	/**
	 * super keeps its own reference to the cursor; musicCursor is the same object, moved by the
	 * action methods through moveToPosition.
	 */
	public MusicStorageAlbumDetailListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		mContext = context;
		mParent = ((Activity)context).getParent();
		mInflater = LayoutInflater.from(mContext);
		musicCursor = cursor;

		// Each time observers are notified and the cursor then reports no rows, the activity is
		// closed through onBackPressed(true) and the observer removes itself so this happens once.
		registerDataSetObserver(new DataSetObserver(){
			
			@Override
			public void onChanged() {
				
				if(musicCursor.getCount() < 1)
				{
				((MusicStorageAlbumDetailActivity) mContext).onBackPressed(true);
				unregisterDataSetObserver(this);
				}
			}
			
		});
	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// The holder was attached in newView; every view reaching here was built there.
		ViewHolder holder = (ViewHolder)v.getTag();
		holder.mName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
		holder.mName.setSelected(true);
		holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
		// The size is set on every bind because a recycled view may still carry the smaller size
		// from a row past 999.
		float trackSize = 25.3f;
		holder.mTrack.setTextSize(trackSize);

		// Track numbers are cursor position plus one, so position 999 shows "1000" and is the
		// first to get the smaller size.
		if(cursor.getPosition() + 1 >= 1000)
		{
			trackSize = 19.0f;
			holder.mTrack.setTextSize(trackSize);
		}

		String track = String.valueOf(cursor.getPosition() + 1);			
		holder.mTrack.setText(track);
		holder.mTrack.setSelected(true);
		holder.mTrack.setVisibility(View.VISIBLE);
	
		long intduration = cursor.getLong( cursor.getColumnIndex( MediaStore.Audio.AudioColumns.DURATION));
		
		holder.mDuration.setText(Util.getDuration(intduration, false));
		
		int currPos = cursor.getPosition();
		// Reopens the panel for the one row SlideAdapter records as open, so it stays open when
		// its view is rebound after scrolling.
		if(currPos == getSlideIndex()){
			openSlide(currPos, holder.mSlideView, false);
		}
		
		// A fresh listener per bind ties the buttons to this row's position; a recycled view drops
		// the old listener and its position.
		ButtonClickListener bcl = new ButtonClickListener();
		bcl.position = currPos;
		holder.mOutButton.setOnClickListener(bcl);
		holder.mInButton.setOnClickListener(bcl);
		holder.mShare.setOnClickListener(bcl);
		holder.mMy.setOnClickListener(bcl);
		holder.mRingtone.setOnClickListener(bcl);
		holder.mDelete.setOnClickListener(bcl);
		holder.mUpload.setOnClickListener(bcl);
		
		v.setTag(holder);
		
		mRecycleList.add(new WeakReference<View>(v));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; the holder lookups happen once here so bindView only reads
		// the tag.
		View v = mInflater.inflate(R.layout.music_storage_album_detail_list_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.mOutButton = (ImageButton) v.findViewById(R.id.out_button);
		holder.mInButton = (Button)v.findViewById(R.id.in_button);
		holder.mSlideView = (LinearLayout)v.findViewById(R.id.slide);
		holder.mTrack = (TextView)v.findViewById(R.id.txt_track);
		holder.mShare = (ImageView)v.findViewById(R.id.btn_share);
		holder.mMy = (ImageView)v.findViewById(R.id.btn_my);
		holder.mRingtone = (ImageView)v.findViewById(R.id.btn_ringtone);
		holder.mDelete = (ImageView)v.findViewById(R.id.btn_delete);
		holder.mUpload = (ImageView)v.findViewById(R.id.btn_upload);
		holder.mName = (TextView)v.findViewById(R.id.name);
		holder.mArtist = (TextView)v.findViewById(R.id.artist);
		holder.mDuration = (TextView)v.findViewById(R.id.duration);		
		holder.mAlphabetIndex = (TextView) (v.findViewById(R.id.txt_alphabet_index));
		
		v.setTag(holder);
		
		return v;
	}
	
	/**
	 * Returns true when the row's SIZE column is at or above the limit below, for example 12000000
	 * bytes gives true and 5000000 gives false; it returns false when the row can't be reached or
	 * the size is null.
	 */
	private boolean check3FUploadFileSizeMax(int position){
		boolean ret = false;

        if(musicCursor.moveToPosition(position)){
        	String fileSize = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
    		if(fileSize != null)
    		{
    			String upload3GFileSizeMax = "10485760";
    			long mMaxSize = Long.parseLong(upload3GFileSizeMax);
    			long mSize = Long.parseLong(fileSize);

    			if(mMaxSize <= mSize)
    				ret = true;
			}
		}

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cursor is shared with the adapter, so its position is saved here and restored at the
		// end of this method.
		int currPos = musicCursor.getPosition();
		musicCursor.moveToPosition(position);
		
		String _id = musicCursor.getString(musicCursor.getColumnIndex( MediaStore.Audio.AudioColumns._ID));
		String type = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
		String artistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
		String albumID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
		String playListID = null;
	    
	    //start player
		if(mContext instanceof MusicStorageAlbumDetailActivity)
		{
			// One of two category codes is passed: the first when the activity reports
			// isPartOfAlbum, the second otherwise, and also when the context is some other type.
			if(((MusicStorageAlbumDetailActivity)mContext).isPartOfAlbum())
			{
				PlayerUtil.startPlayerWithCategory(mContext, 16777222, type, _id, albumID, artistID,
						playListID, "S");
			}
			else
			{
				PlayerUtil.startPlayerWithCategory(mContext, 16777218, type, _id, albumID, artistID, playListID, "S");
			}
		}
		else
			PlayerUtil.startPlayerWithCategory(mContext, 16777218, type, _id, albumID, artistID, playListID, "S");
		
		musicCursor.moveToPosition(currPos);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any move or lift on the list closes the open panel; returning false leaves the event
		// unconsumed, so scrolling and item clicks still happen.
		if(event.getAction() == MotionEvent.ACTION_MOVE
       		 || event.getAction() == MotionEvent.ACTION_UP){
			closeSlide(false);
		}
		
		return false;
	}
	
	/**
	 * Handles both the row's buttons and the dialogs it opens; req records which question a dialog
	 * asked, so the DialogInterface onClick knows how to act on the answer.
	 */
	class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener{
		private static final int REQ_NONE = -1;
		private static final int REQ_SHARE = 0;
		private static final int REQ_MY = 1;
		private static final int REQ_RINGTONE = 2;
		private static final int REQ_DELETE = 3;
		private static final int REQ_UPLOAD = 4;
		private static final int REQ_NETWORK_NOT_CONNECTED = 5;
		private static final int REQ_NETWORK_ROAMING = 6;
		private static final int REQ_LOGIN = 7;
		private static final int REQ_CHECK_UPLOAD = 8;
		private int req = REQ_NONE;
		
		/**
		 * Set by bindView right after construction; every action reads the row at this position.
		 */
		int position = -1;
		
		public static final int UPLOAD_STATE_SUCCESS = 0;
		public static final int UPLOAD_STATE_FAIL = 1;
		public static final int UPLOAD_STATE_CANCEL = 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;
		
		/**
		 * A Handler built without a Looper binds to the thread creating the listener, which is the
		 * one running bindView, so these cases run on the main thread while the upload thread only
		 * sends messages.
		 */
		Handler mUploadHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case UPLOAD_STATE_SUCCESS:
					if(mPopupDialog.isShowing()){
						mPopupDialog.dismiss();
					}

					// insertUcloudDB is given the cursor itself, so it must first sit on the
					// uploaded row.
					musicCursor.moveToPosition(position);
					Util.insertUcloudDB(mContext, 1, musicCursor);

					Toast.makeText(mContext, R.string.upload_completed, Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_STATE_FAIL:
					if(mPopupDialog.isShowing()){
						mPopupDialog.dismiss();
					}
					
					PopupDialog popup = new PopupDialog(mParent, "confirm");
					popup.setTitle(R.string.network_title);
					popup.setMessage(R.string.network_upload_fail_message);
					popup.setPositiveButton(R.string.retry);
					popup.setNegativeButton(R.string.cancel);
					popup.setCancelable(false);
					popup.setOnClickListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								// Retry runs the whole network check again rather than uploading
								// directly, so a network change since the failure gets a fresh
								// popup.
								accessNetwork();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					});
					
					popup.show();
					break;
				case UPLOAD_STATE_CANCEL:
					if(mPopupDialog.isShowing()){
						mPopupDialog.dismiss();
					}
					break;
				case UPLOAD_STATE_PROGRESS:
					// arg1 carries the byte count of the block just written, so the bar climbs by
					// the same amount doUpload sent.
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
				}
				return false;
			}
		});
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.out_button:{
				// The panel is looked up among the button's siblings, not through the holder,
				// because only the clicked view is at hand.
				LinearLayout slide = (LinearLayout)((ViewGroup)v.getParent()).findViewById(R.id.slide);
				if(slide != null){
					openSlide(position, slide, true);
				}
				break;
			}
			case R.id.in_button:
				closeSlide(true);
				break;
			case R.id.btn_my:{
				req = REQ_MY;
				my(position);
				closeSlide(false);
				break;
			}
			case R.id.btn_share:{
				req = REQ_SHARE;
				share(position);
				closeSlide(false);
				break;
			}
			case R.id.btn_upload:{
				accessNetwork();
				closeSlide(false);
				break;
			}
			case R.id.btn_ringtone:{
				if(ringtone(position)){
					Toast.makeText(mContext, R.string.complete_ringtone, Toast.LENGTH_SHORT).show();
				}
				closeSlide(false);
				
				break;
			}
			case R.id.btn_delete:{
				req = REQ_DELETE;
				
				// Only the positive answer deletes; it reaches onClick(DialogInterface) with req
				// set to REQ_DELETE.
				PopupDialog popup = new PopupDialog(mParent, "question");
				popup.setMessage(R.string.confirm_to_delete);
				popup.setPositiveButton(R.string.yes);
				popup.setNegativeButton(R.string.no);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				// Search and menu keys are swallowed while the question is open; other keys keep
				// their usual handling.
				popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						switch(keyCode){
						case KeyEvent.KEYCODE_SEARCH:
						case KeyEvent.KEYCODE_MENU:
							return true;
						}
						return false;
					}
				});
				popup.show();
				
				closeSlide(false);
				
				break;
			}
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				switch(req){
				case REQ_SHARE:
					break;
				case REQ_MY:
					break;
				case REQ_RINGTONE:
					break;
				case REQ_DELETE:
					if(delete(position)){
						Toast.makeText(mContext, R.string.complete_delete, Toast.LENGTH_SHORT).show();
					}
					break;
				case REQ_UPLOAD:
					break;
				// These cases return early and skip the reset at the end, because accessNetwork
				// may just have set req for a new popup that still needs it; with a large file
				// still on 3G, retry shows the same size question again.
				case REQ_CHECK_UPLOAD:
				case REQ_NETWORK_NOT_CONNECTED:
					dialog.dismiss();
					accessNetwork();
					return;
				case REQ_NETWORK_ROAMING:
					// The preference is saved before retrying, so the next check gives a different
					// status and does not ask again.
					NetworkUtil.setRoamingPreference(mContext, 1);
					dialog.dismiss();
					accessNetwork();
					return;
				case REQ_LOGIN:{
					Intent intent = new Intent(mContext, SettingLoginActivity.class);
					mContext.startActivity(intent);
					break;
					}
				default:
					break;
				}
				
				dialog.dismiss();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				switch(req) {
				case REQ_NETWORK_ROAMING:
					NetworkUtil.setRoamingPreference(mContext, 2);
					break;
				default:
					break;
				}

				dialog.dismiss();
			}

			// Reached only when no new dialog was opened from this answer, so a stale req can't
			// steer a later dialog.
			req = REQ_NONE;
		}
		
		/**
		 * 1. check network status
		 * 2. if NOT connected network, shows PopupDialog
		 * 3. elif roaming, shows PopupDialog (optional)
		 * 4. else, do progress upload file. 
		 */
		private void accessNetwork() {
			int status = NetworkStatus.getNetworkStatus(mContext);
			
			switch(status) {
			case NetworkStatus.NETWORK_NOT_ONLINE: {
				// not connected
				req = REQ_NETWORK_NOT_CONNECTED;
				PopupDialog popup = new PopupDialog(mParent, "confirm");
				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_not_conneted);
				popup.setPositiveButton(R.string.network_retry);
				popup.setNegativeButton(R.string.confirm);
				popup.setOnClickListener(this);
				popup.setCancelable(false);	
				popup.show();
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_WIFI: {
				// upload without a size check
				upload(position);
				break;
			}
			// Both permitted 3G states go through the size check; files under the limit upload at
			// once.
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT: {
				// large files need confirmation before uploading
				if ( check3FUploadFileSizeMax(position))
				{
					req = REQ_CHECK_UPLOAD;
					PopupDialog popup = new PopupDialog(mParent, "confirm");
					popup.setTitle(R.string.network_connect_WIFI_title);
					popup.setMessage(R.string.network_connect_WIFI_upload);
					popup.setPositiveButton(R.string.network_retry);
					popup.setNegativeButton(R.string.cancel);
					popup.setOnClickListener(this);
					popup.setCancelable(false);
					popup.show();

				}
				else
				{ 
					req = REQ_UPLOAD;
					upload(position);
				}
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF: {
				// ask permission for 3G access
				PopupDialog popup = new PopupDialog(mParent, "confirm");
				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_3G_permit_popup);
				popup.setPositiveButton(R.string.metwork_3g_permit);
				popup.setNegativeButton(R.string.close);
				// This popup has its own listener, so req is left as it was; allowing 3G saves the
				// flag and reruns the check, which then takes a 3G branch.
				popup.setOnClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case DialogInterface.BUTTON_POSITIVE:{
							NetworkUtil.set3GAccessFlag(mContext, true);
							dialog.dismiss();
							accessNetwork();							
							break;
							}
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				});
				
				popup.show();
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP: {
				// ask permission for roaming
				req = REQ_NETWORK_ROAMING;
				// The answer is handled in onClick(DialogInterface): permit saves roaming
				// preference 1 and retries, not permit saves 2 and stops.
				PopupDialog popup = new PopupDialog(mParent, "confirm");
				popup.setTitle(R.string.network_3G_setting_title);
				popup.setMessage(R.string.network_3G_roaming_popup);
				popup.setPositiveButton(R.string.permit);
				popup.setNegativeButton(R.string.not_permit);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.show();
				break;
			}
			}
		}
		
		/**
		 * Returns false and starts nothing when the position is past the cursor's rows.
		 */
		private boolean share(int position){
			boolean ret = false;
			if(musicCursor.moveToPosition(position)){
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
				String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
				String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
				Intent intent = new Intent(mContext, PopupShareActivity.class);
				intent.putExtra("uri", uri.toString());
				intent.putExtra("title", title);
				intent.putExtra("artist", artist);
				intent.putExtra("type", 1);
				
				mContext.startActivity(intent);
				ret = true;
			}
			
			return ret;
		}
		
		/**
		 * set audio file to play list
		 * @param position Cursor row position
		 * @return false
		 */
		private boolean my(int position){
			// If the position is out of range, -1 is sent as the media ID.
			int audioId = -1;
			if(musicCursor.moveToPosition(position)){
				audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			}
			Intent intent = new Intent(mContext, PopupPlayListActivity.class);
			intent.putExtra("mediaID", audioId);
			intent.putExtra("isAudio", true);
			((Activity)mContext).startActivityForResult(intent, 1033);
			return false;
		}
		
		private boolean ringtone(int position){
			boolean ret = false;
			if(musicCursor.moveToPosition(position)){
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
				// Makes the track the default ringtone and also flags its media row with
				// IS_RINGTONE.
				RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, uri);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
				
				mContext.getContentResolver().update(uri, values, null, null);	
				
				ret = true;
			}
			
			return ret;
		}
		
		private boolean delete(int position){
			boolean ret = false;
			if(musicCursor.moveToPosition(position)){
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				// The file on disk is removed first; the media entry and its album artwork URI are
				// handled by MediaFileUtil afterwards.
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
				
				int albumId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
				MediaFileUtil.deleteAudioFileById(mContext, audioId, ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId));
				
				closeSlide(false);
				// This notification reaches the constructor's observer, which closes the screen if
				// the cursor then reports no rows.
				notifyDataSetChanged();
				
				ret = true;
			}
			
			return ret;
		}
		
		private boolean upload(int position){
			// Returns true both when the upload starts and when the login popup is shown; false
			// only for an unreachable row or a null path.
			boolean ret = true;
			if(musicCursor.moveToPosition(position)){
				String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				if(filePath == null){
					ret = false;
					return ret;
				}
				//file name via file path
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

				final UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
				if(ucloudClient.isLogIn()){
					// Cleared before the dialog and thread exist, so a cancel left over from an
					// earlier upload can't stop this one.
					mUploadCancel = false;
					mPopupDialog = new PopupDialog(mParent, "progress");
					mPopupDialog.setTitle(R.string.popup_upload, true);
					mPopupDialog.setMessage(fileName);
					mPopupDialog.setNeutralButton(R.string.cancel);
					mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
					mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The neutral Cancel button only raises the flag; the worker sees it
							// between blocks or after finishing and reports UPLOAD_STATE_CANCEL.
							mUploadCancel = true;
							mPopupDialog.dismiss();
							Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						}
					});
					mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch(keyCode){
							case KeyEvent.KEYCODE_SEARCH:
							case KeyEvent.KEYCODE_MENU:
								return true;
							}
							return false;
						}
					});
					mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Fires when the dialog is cancelled by other means, such as the back
							// key, since this dialog is left cancelable.
							mUploadCancel = true;
							Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						}
					});
					mPopupDialog.show();
					
					Thread upload = new Thread(new Runnable() {
						@Override
						public void run() {
							// The folder list is fetched first when the client has no upload
							// folder yet; a failed fetch ends with UPLOAD_STATE_FAIL before any
							// data is sent.
							if(!ucloudClient.isUploadFolder()){
								boolean result = Util.ucloudGetFolderList(mContext);
								if(!result){
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
									return;
								}
							}

							if(mUploadCancel){
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
							} else {
								String remoteLocation = ucloudClient.getUploadPath(filePath);
								if (null == remoteLocation) {
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
									return;
								}

								boolean result = doUpload(remoteLocation, ucloudClient.getLocation());

								// The flag is checked after the transfer, so a cancel during
								// sending reports cancel even though doUpload then returns false.
								if(mUploadCancel){
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								} else if(!result){
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								} else {
									Debug.e(false, "ButtonClickListener", "upload -- upload done");
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);									
								}
							}
						}
						
						// auth is sent as the Authorization header unchanged; the request is a
						// chunked PUT of the whole file.
						private boolean doUpload(String remoteLocation, String auth) {
							boolean result = true;
							final int MAX_BUFFER_SIZE = 2048;
							// The chunk length equals this limit, 1024000 bytes, and files longer
							// than the limit take the HttpURLConnection branch.
							int HTTP_STREAMING_MODE_LIMIT_SIZE = 1024000;
							int HTTP_CHUNK_LENGTH = HTTP_STREAMING_MODE_LIMIT_SIZE;							
							
							URLConnection httpUrlConnection = null;
							String _remoteLocation;

							try {
								Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
								Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation);

								File upFile = new File(filePath);
								long fileSize = upFile.length();

								// files above the streaming limit take the HttpURLConnection branch; all go over https
								boolean isHTTPConnEnable = false;
								if (fileSize > HTTP_STREAMING_MODE_LIMIT_SIZE) {
									isHTTPConnEnable = true;
								}

								// The bar's maximum is the file length in bytes, matching the sum
								// of the progress increments.
								mPopupDialog.setMax((int)fileSize);

								_remoteLocation = remoteLocation;

								URL url = new URL(_remoteLocation);
								if (isHTTPConnEnable) {
									httpUrlConnection = url.openConnection();
									((HttpURLConnection)httpUrlConnection).setRequestMethod("PUT");
									((HttpURLConnection)httpUrlConnection).setChunkedStreamingMode(HTTP_CHUNK_LENGTH);
								} else {
									httpUrlConnection = url.openConnection();
									((HttpsURLConnection)httpUrlConnection).setRequestMethod("PUT");
									((HttpsURLConnection)httpUrlConnection).setChunkedStreamingMode(HTTP_CHUNK_LENGTH);
								}
								httpUrlConnection.setDoInput(true);
								httpUrlConnection.setDoOutput(true);
								httpUrlConnection.setUseCaches(false);
								httpUrlConnection.setRequestProperty("Authorization", auth);

								InputStream in = null;
								DataOutputStream dos = null;

								try {
									Debug.e(false, "Thread", "doUpload -- new FileInputStream");
									in = new FileInputStream(filePath);
									Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
									dos = new DataOutputStream(httpUrlConnection.getOutputStream());
									byte[] buffer = new byte[MAX_BUFFER_SIZE];
									int len = 0;
									int total = 0;
									while(true){
										// The flag is checked before each block; on cancel the
										// connection is dropped and nulled, which skips the
										// response read and the final disconnect.
										if(mUploadCancel){
											if(isHTTPConnEnable) {
												((HttpURLConnection)httpUrlConnection).disconnect();
											} else {
												((HttpsURLConnection)httpUrlConnection).disconnect();
											}
											httpUrlConnection = null;
											break;
										} else {
											// Reads up to 2048 bytes per pass, so a 5000-byte file
											// is sent as 2048, 2048 and 904 bytes, giving three
											// progress messages that add up to 5000.
											if((len = in.read(buffer, 0, MAX_BUFFER_SIZE)) < 0)
												break;
											dos.write(buffer, 0, len);
											total += len;
											ProgressUpdate(len);
											// Each block is followed by a 10 ms pause, so a file
											// of n blocks spends at least n times 10 ms in this
											// loop.
											Thread.sleep(10);
										}
									}
									Debug.e(false, "Thread", "doUpload -- in.close()");
									in.close();
									in = null;

									Debug.e(false, "Thread", "doUpload -- dos.flush()");
									dos.flush();
									Debug.e(false, "Thread", "doUpload -- dos.close()");
									dos.close();
									dos = null;

									Thread.sleep(1000);

									if(!mUploadCancel){
										Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
										// Reading the response is what completes the request; an
										// error status there throws an IOException, caught below
										// as a failed upload.
										InputStream is = httpUrlConnection.getInputStream();
										Debug.e(false, "Thread", "doUpload -- is.close()");
										is.close();
									}
								} catch(OutOfMemoryError oom) {
									// Memory exhaustion is reported as a failed upload instead of
									// ending the thread.
									result = false;
									System.gc();
								} catch(Exception e) {
									result = false;
									Log.e("FileUpload Exception", e.toString());
								} finally {
									// Closes whatever the try block didn't reach, because an
									// exception can be thrown before in or dos is set to null.
									if(in != null){
										try{in.close();}catch(Exception e){}
									}

									if(dos != null){
										try{dos.close();}catch(Exception e){}
									}

									System.gc();
								}

								if (null != httpUrlConnection) {
									if (isHTTPConnEnable) {
										((HttpURLConnection)httpUrlConnection).disconnect();
									} else {
										((HttpsURLConnection)httpUrlConnection).disconnect();
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								result = false;
							}
							System.gc();
							return result;
						}
	
						// Runs on the worker thread; obtainMessage takes a Message from the
						// handler's pool and sends the length as arg1.
						private void ProgressUpdate(int len) {
							Message msg = mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, len, 0);
							mUploadHandler.sendMessage(msg);
						}
					});
					
					upload.start();
				} else {
					// Without a login no thread starts; the positive answer opens
					// SettingLoginActivity through onClick(DialogInterface).
					req = REQ_LOGIN;
					PopupDialog popup = new PopupDialog(mParent, "confirm");
					popup.setTitle(R.string.login_alert_title);
					popup.setMessage(R.string.login_alert_ucloud);
					popup.setPositiveButton(R.string.setting);
					popup.setNegativeButton(R.string.close);
					popup.setOnClickListener(this);
					popup.setCancelable(false);
					popup.show();
				}
			} else {
				ret = false;
			}
			
			return ret;
		}
	}
	
	/**
	 * Every referenced view goes to Util.recursiveRecycle, including references already cleared,
	 * which give null; the list is not emptied, so a second call revisits the same entries.
	 */
	public void recycle(){
		Iterator<WeakReference<View>> iter = mRecycleList.iterator();
		while(iter.hasNext()){
			WeakReference<View> ref = iter.next();
			Util.recursiveRecycle(ref.get());
		}
	}
}
