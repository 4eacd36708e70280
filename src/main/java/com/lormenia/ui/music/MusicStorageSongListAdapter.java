/*
 * Drives a list of local audio tracks from a MediaStore cursor. Each row shows title, artist,
 * cached album art, duration and an alphabet header, plus a slide-out drawer of per-track actions.
 * Tapping a row starts playback, and the drawer buttons share, add to a list, set the ringtone,
 * delete the file or upload it through the cloud client. Each bound row gets its own
 * ButtonClickListener, which holds the row position, a pending-request code that routes dialog
 * presses, and a Handler that receives upload progress and results from a background thread.
 * Uploads first pass through accessNetwork, which either uploads at once or prompts about
 * connectivity, roaming, mobile data or file size.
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
import com.lormenia.common.ImageLoader;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.common.component.MediaFileUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.IndexedListAdapter;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Also serves as a touch listener so that touch movement or lifting a finger on the list closes
 * any open drawer; see onTouch.
 */
public class MusicStorageSongListAdapter extends IndexedListAdapter implements
		View.OnTouchListener {

	/**
	 * Built with two album drawables; stop() and finalize() stop it.
	 */
	ImageLoader mImageLoader;

	/**
	 * Static, so every adapter instance and listener shares one flag. An upload resets it to false
	 * when it starts, the dialog's cancel button or cancel event sets it to true, and the upload
	 * thread polls it between reads.
	 */
	private static boolean mUploadCancel = false;
	Context mContext;
	/**
	 * Maps album id to art Uri, filled lazily in bindView so that PlayerUtil.getAudioThumbUri runs
	 * once per album; this class only adds entries.
	 */
	HashMap<Integer, Uri> mAlbumArtMap;
	/**
	 * Progress dialog of the most recent upload, replaced on each upload; the handler and the
	 * upload thread use it to dismiss, update and size the bar.
	 */
	PopupDialog mPopupDialog;

	/**
	 * Caches a row's child views, found once in newView and stored as the view tag, so bindView on
	 * a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageButton mOutButton;
		Button mInButton;
		LinearLayout mSlideView;
		
		ImageView mThumb;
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

	public MusicStorageSongListAdapter(Context context, Cursor cur) {
		super(context, cur);
		mContext = context;

		mAlbumArtMap = new HashMap<Integer, Uri>();
		// Names TITLE as the sorting column for the indexed-list superclass. bindView's headers
		// compare each title with the previous row's, so they group correctly only when rows
		// arrive ordered by title.
		setColumnNameForSorting(MediaStore.Audio.AudioColumns.TITLE);
		
		mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().
				  getDrawable(R.drawable.music_album_default), context.getResources().
				  getDrawable(R.drawable.music_album));
		
		// On every data change, including the notifyDataSetChanged after a delete, shows no_item
		// when the cursor is empty and hides it otherwise. The context must be an Activity whose
		// layout holds R.id.no_item.
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if(mCursor.getCount() == 0){
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}
				else{
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.mName.setText(cursor.getString(cursor.getColumnIndex("title")));
		holder.mArtist.setText(cursor.getString(cursor.getColumnIndex("artist")));

		// Two tracks from the same album, say album 7, call getAudioThumbUri only for the first;
		// the second reads the cached Uri.
		int album = cursor.getInt(cursor.getColumnIndex("album_id"));
		Uri artUri;
		if (mAlbumArtMap.containsKey(album)) {
			artUri = mAlbumArtMap.get(album);
		} else {
			artUri = PlayerUtil.getAudioThumbUri(mContext, album);
			mAlbumArtMap.put(album, artUri);
		}
		
		mImageLoader.DisplayImage(artUri, holder.mThumb);
		
		// MediaStore DURATION is in milliseconds, which Util.getDuration formats for display.
		long intduration = cursor.getLong(cursor
				.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
		holder.mDuration.setText(Util.getDuration(intduration, false));
		
		int currPos = cursor.getPosition();
		
		// Restores the open drawer on a recycled view: the row whose index equals the superclass
		// slide index is opened again, passing false, whereas a user tap on out_button passes
		// true.
		if (getSlideIndex() == currPos) {
			openSlide(currPos, holder.mSlideView, false);
		}
		
		String currTitle = cursor.getString(cursor.getColumnIndex("title"));
		// Hidden by default so a recycled view never keeps its previous row's header. It stays
		// hidden when this title or the previous title is null or empty.
		holder.mAlphabetIndex.setVisibility(View.GONE);
		
        // A header shows when this row's first character differs from the previous row's. The
        // character is upper-cased and, for Korean, reduced to its initial consonant. For titles
        // Apple, Avocado, Banana the rows show A, nothing, B.
        if (currTitle != null && currTitle.length() > 0) {
            char currFirstChar = cursor.getString(cursor.getColumnIndex("title")).
            		toUpperCase().charAt(0);
            
			if (CharacterUtil.isKorean(currFirstChar)) {
				currFirstChar = CharacterUtil.getInitialConsonant(currFirstChar);
			}
			
			// The first row always gets a header with its own character, even when its type would
			// otherwise be grouped under #.
			if(currPos ==0){
				holder.mAlphabetIndex.setVisibility(View.VISIBLE);
				holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
			}
			else{
		        // The shared cursor moves to the previous row to read its title and moves back at
		        // the end, because super.bindView below receives the same cursor and must find it
		        // on currPos.
		        cursor.moveToPosition(currPos-1);
				String preTitle = cursor.getString(cursor.getColumnIndex("title"));
				
				if (preTitle != null && preTitle.length() > 0) {
					char preFirstChar = preTitle.toUpperCase().charAt(0);

					// preCharType comes from the raw character, before the Korean reduction below,
					// while currCharType uses the already reduced currFirstChar.
					int preCharType = CharacterUtil.getLangType(preFirstChar);
					int currCharType = CharacterUtil.getLangType(currFirstChar);

					if (CharacterUtil.isKorean(preFirstChar)) {
						preFirstChar = CharacterUtil.getInitialConsonant(preFirstChar);
					}					
					
					// Language types from 3 upward are grouped under "#"
					if (currCharType < 3) {
						if (currFirstChar != preFirstChar) {
							holder.mAlphabetIndex.setVisibility(View.VISIBLE);
							holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
						} else{
							holder.mAlphabetIndex.setVisibility(View.GONE);
						}
					}
					else if(currCharType >= 3 && preCharType < 3){
						holder.mAlphabetIndex.setVisibility(View.VISIBLE);
						holder.mAlphabetIndex.setText("#");
					}
					else{
						holder.mAlphabetIndex.setVisibility(View.GONE);
					}
					
				}
				cursor.moveToPosition(currPos);
				
			}	
        }
		
		// A fresh listener per bind captures this row's position, so clicks on a recycled view act
		// on the row now shown. Every button on the row shares it, and onClick tells them apart by
		// view id.
		ButtonClickListener bcl = new ButtonClickListener();
		bcl.position = currPos;
		holder.mOutButton.setOnClickListener(bcl);
		holder.mInButton.setOnClickListener(bcl);
		holder.mShare.setOnClickListener(bcl);
		holder.mMy.setOnClickListener(bcl);
		holder.mRingtone.setOnClickListener(bcl);
		holder.mDelete.setOnClickListener(bcl);
		holder.mUpload.setOnClickListener(bcl);
		
		view.setTag(holder);
		super.bindView(view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.music_storage_song_list_item, null);
		
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder = new ViewHolder();
		viewHolder.mOutButton = (ImageButton)view.findViewById(R.id.out_button);
		viewHolder.mInButton = (Button)view.findViewById(R.id.in_button);
		viewHolder.mSlideView =  (LinearLayout)view.findViewById(R.id.slide);
		
		viewHolder.mThumb = (ImageView)view.findViewById(R.id.thumb_image);
		viewHolder.mShare = (ImageView) view.findViewById(R.id.btn_share);
		viewHolder.mMy = (ImageView) view.findViewById(R.id.btn_my);
		viewHolder.mRingtone = (ImageView) view.findViewById(R.id.btn_ringtone);
		viewHolder.mDelete = (ImageView) view.findViewById(R.id.btn_delete);
		viewHolder.mUpload = (ImageView) view.findViewById(R.id.btn_upload);
		
		viewHolder.mName = (TextView)view.findViewById(R.id.name);
		viewHolder.mArtist = (TextView)view.findViewById(R.id.artist);
		viewHolder.mDuration = (TextView)view.findViewById(R.id.duration);
		viewHolder.mAlphabetIndex =  (TextView)view.findViewById(R.id.txt_alphabet_index);

		// bindView casts getTag() back to ViewHolder, so every view it receives must come from
		// here.
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Listens to the row's buttons and also, for dialogs given this, to their buttons. req records
	 * which of those dialogs is open so the dialog onClick knows what a press means.
	 */
	class ButtonClickListener implements View.OnClickListener,
			DialogInterface.OnClickListener{
		/**
		 * Row position captured at bind time; it is -1 until bindView sets it.
		 */
		int position = -1;
		/**
		 * Message codes the upload thread sends to mUploadHandler; PROGRESS carries the bytes just
		 * written in arg1.
		 */
		public static final int UPLOAD_STATE_SUCCESS = 0;
		public static final int UPLOAD_STATE_FAIL = 1;
		public static final int UPLOAD_STATE_CANCEL = 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;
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

		
		/**
		 * Set just before a dialog using this listener is shown, and reset to REQ_NONE after most
		 * presses. The retry branches return before that reset so that a req stored by
		 * accessNetwork for its next dialog survives.
		 */
		private int req = REQ_NONE;
		// Handles upload progress and result on the UI thread
	    Handler mUploadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Built with no Looper argument, the Handler delivers to the thread that created
				// this listener in bindView, so the dialog and Toast calls here run there and not
				// on the upload thread.
				switch (msg.what) {
				case UPLOAD_STATE_SUCCESS:
					// The isShowing guard matters because cancelling already dismisses the dialog,
					// and a later CANCEL, FAIL or SUCCESS may still arrive.
					if (mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}
					
					// Moves the shared cursor to the uploaded row before handing it to
					// Util.insertUcloudDB.
					mCursor.moveToPosition(position);
					Util.insertUcloudDB(mContext, 1, mCursor);
					Toast.makeText(mContext,
							R.string.upload_completed, Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_STATE_FAIL:
					if (mPopupDialog.isShowing()) {
						   mPopupDialog.dismiss();
						}	
					
					
					// Retry re-enters accessNetwork, so network status is checked again instead of
					// uploading straight away.
					PopupDialog popupDialog = new PopupDialog(mContext,
							"confirm");
					popupDialog.setTitle(R.string.network_title);
					popupDialog.setMessage(R.string.network_upload_fail_message);
					popupDialog
							.setPositiveButton(R.string.retry);
					popupDialog.setNegativeButton(R.string.cancel);
					popupDialog.setCancelable(false);
					popupDialog
							.setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										accessNetwork();
										break;
									default:
										break;
									}

								}
							});
					popupDialog.show();	
					break;
				case UPLOAD_STATE_CANCEL:
					if (mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}					
					break;
				case UPLOAD_STATE_PROGRESS:
					// Adds each chunk's byte count to the bar. doUpload set the bar's maximum to
					// the file length, so a finished upload fills it exactly.
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
				}

				// Returning false lets the Handler's own handleMessage run too, which does nothing
				// for a plain Handler.
				return false;
			}
		});

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.out_button:
				// The drawer is found through the button's parent, so out_button and the slide
				// view must share a parent in the row layout.
				LinearLayout drawerLayout = (LinearLayout) ((ViewGroup) v
						.getParent()).findViewById(R.id.slide);
				openSlide(position, drawerLayout, true);
				break;
			case R.id.in_button:
				closeSlide(true);
				break;
			case R.id.btn_my:
				req = REQ_MY;
				my(position);
				closeSlide(false);
				break;
			case R.id.btn_share:
				req = REQ_SHARE;
				share(position);
				closeSlide(false);
				break;
			case R.id.btn_upload:	
				// req is not set here; accessNetwork sets it in whichever branch shows a dialog.
				accessNetwork();
				closeSlide(false);
				break;
			case R.id.btn_ringtone:
				// ringtone returns false only when the row is missing, so the toast shows whenever
				// the cursor reaches position.
				if (ringtone(position)) {
					Toast.makeText(mContext,
							R.string.complete_ringtone, Toast.LENGTH_SHORT)
							.show();
				}
				closeSlide(false);
				break;
			case R.id.btn_delete:
				req = REQ_DELETE;

				PopupDialog popupDialog = new PopupDialog(mContext,
						"question");
				popupDialog.setMessage(R.string.confirm_to_delete);
				popupDialog.setPositiveButton(R.string.yes);
				popupDialog.setNegativeButton(R.string.no);
				// Passing this routes Yes and No to the DialogInterface onClick below, which acts
				// on REQ_DELETE.
				popupDialog.setOnClickListener(this);
				popupDialog.setCancelable(false);
				
				// Consumes SEARCH and MENU presses; every other key returns false and goes on to
				// the dialog.
				popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode  == KeyEvent.KEYCODE_MENU){
							return true;
						}
						
						return false;
					}
				});
				
				popupDialog.show();
				// The drawer closes as soon as the dialog shows, before the user answers.
				closeSlide(false);			
				break;
				
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (req) {
				case REQ_DELETE:
					if (delete(position)) {
						Toast.makeText(mContext,
								R.string.complete_delete, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// Dismiss and return before req is reset: accessNetwork may just have stored a new
				// req for the dialog it shows next.
				case REQ_NETWORK_NOT_CONNECTED:
				case REQ_CHECK_UPLOAD:
					dialog.dismiss();
					accessNetwork();
					return;	
				case REQ_NETWORK_ROAMING:
					// Stores roaming preference 1 on permit and 2 on refuse; only the permit path
					// retries accessNetwork right away.
					NetworkUtil.setRoamingPreference(mContext, 1);
					dialog.dismiss();
					accessNetwork();
					return;
				case REQ_LOGIN:
					Intent intent = new Intent(mContext,
							SettingLoginActivity.class);
					mContext.startActivity(intent);	
					break;
				}
				dialog.dismiss();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				switch (req) {
				case REQ_NETWORK_ROAMING:
					NetworkUtil.setRoamingPreference(mContext, 2);
					break;
				}
				dialog.dismiss();
			}
			// Reset so that a later press with no matching dialog does nothing.
			req = REQ_NONE;
		}

		/**
		 * Chooses an action from the current network status, and statuses not listed here do
		 * nothing. Every prompt's retry calls back here, so the decision is made again after each
		 * user answer.
		 */
		private void accessNetwork() {
			int status = NetworkStatus.getNetworkStatus(mContext);
			
			switch (status) {
			case NetworkStatus.NETWORK_ONLINE_WIFI:
					upload(position);
				break;			
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
				// On mobile data, files of at least 10485760 bytes prompt the user to connect to
				// Wi-Fi first. For example, a 12,000,000-byte track prompts, while a
				// 5,000,000-byte one uploads at once.
				if(check3FUploadFileSizeMax(position)){
					req = REQ_CHECK_UPLOAD;
					PopupDialog popupDialog = new PopupDialog(mContext, "confirm");
					popupDialog.setTitle(R.string.network_connect_WIFI_title);
					popupDialog.setMessage(R.string.network_connect_WIFI_upload);
					popupDialog.setPositiveButton(R.string.network_retry);
					popupDialog.setNegativeButton(R.string.cancel);
					popupDialog.setOnClickListener(this);
					popupDialog.setCancelable(false);
					popupDialog.show();		
				}
				else{
					req = REQ_UPLOAD;
					upload(position);
				}
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
				req = REQ_NETWORK_ROAMING;
				PopupDialog popupDialog2 = new PopupDialog(mContext,
						"confirm");
				popupDialog2.setTitle(R.string.network_3G_setting_title);
				popupDialog2.setMessage(R.string.network_3G_roaming_popup);
				popupDialog2.setPositiveButton(R.string.permit);
				popupDialog2.setNegativeButton(R.string.not_permit);
				popupDialog2.setOnClickListener(this);
				popupDialog2.setCancelable(false);
				popupDialog2.show();
				break;
			case NetworkStatus.NETWORK_NOT_ONLINE:
				req = REQ_NETWORK_NOT_CONNECTED;
				PopupDialog popupDialog3 = new PopupDialog(mContext,
						"confirm");
				popupDialog3.setTitle(R.string.network_title);
				popupDialog3.setMessage(R.string.network_not_conneted);
				popupDialog3
						.setPositiveButton(R.string.network_retry);
				popupDialog3.setNegativeButton(R.string.confirm);
				popupDialog3.setOnClickListener(this);
				popupDialog3.setCancelable(false);
				popupDialog3.show();
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
				PopupDialog popupDialog4 = new PopupDialog(mContext,
						"confirm");
				popupDialog4.setTitle(R.string.network_title);
				popupDialog4.setMessage(R.string.network_3G_permit_popup);
				popupDialog4
						.setPositiveButton(R.string.metwork_3g_permit);
				popupDialog4.setNegativeButton(R.string.close);
				popupDialog4
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// After the access flag is set, accessNetwork runs again and
									// reads the status afresh.
									NetworkUtil.set3GAccessFlag(mContext,
											true);
									dialog.dismiss();
									accessNetwork();
									break;
								default:
									break;
								}
							}
						});
				popupDialog4.show();
				break;
			
			}
		}

		private boolean share(int position) {
			

			boolean ret = false;
			
			// Returns false without launching when the row is gone. Otherwise it builds the
			// content Uri from _ID, so id 42 becomes the external audio Uri ending in /42, and
			// passes it as a string with title and artist.
			if (!mCursor.moveToPosition(position)) {
				return ret;
			}
			
			ret = true;

			int mId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
			final Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
			String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			
			Intent in = new Intent(mContext, PopupShareActivity.class);
			in.putExtra("uri", mUri.toString());
			in.putExtra("title", title);
			in.putExtra("artist", artist);
			in.putExtra("type", 1);
			mContext.startActivity(in);
			
			return ret;
		}

		private boolean my(int position) {
			// mediaID stays -1 if the row is missing, and the picker is still started with it. The
			// result returns to the hosting Activity, so the context must be one.
			int mediaID = -1;
			
			if (mCursor.moveToPosition(position)) {
				mediaID = mCursor.getInt(mCursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
			}
			
			Intent intent = new Intent(mContext, PopupPlayListActivity.class);
			intent.putExtra("mediaID", mediaID);
			intent.putExtra("isAudio", true);
			
			((Activity) mContext).startActivityForResult(intent, 1033);
			
			// Always returns false; onClick ignores the result.
			return false;
		}

		private boolean ringtone(int position) {
	
			boolean ret = false;
		
			
			if (!mCursor.moveToPosition(position))
				return ret;
			
			ret = true;
			
			int audioId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
			 Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
			
			
			// Sets the track as the default ringtone, then flags IS_RINGTONE on its MediaStore
			// row. The true result only reports that the row was found, not that either write
			// succeeded.
			RingtoneManager.setActualDefaultRingtoneUri(mContext,
					RingtoneManager.TYPE_RINGTONE, audioUri);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
			mContext.getContentResolver().update(audioUri, values, null, null);
			
			return ret;
		}

		private boolean delete(int position) {
			
			
			boolean ret = false;
			
			if (mCursor.moveToPosition(position)) {
			
				int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
				// DATA is read before anything is removed, because the MediaStore row holding it
				// is deleted just below.
				String file = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				File f = new File(file);
				if (f.exists())
				{
					f.delete();
				}
				
				int albumId = mCursor.getInt(mCursor.
						getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				
				// Removes the MediaStore entry together with the album art Uri built from
				// ALBUM_ID, after the file itself is gone.
				MediaFileUtil.deleteAudioFileById(mContext, id,
						ContentUris.withAppendedId(PlayerUtil.sArtworkUri,
								albumId));
				
				closeSlide(false);
				// Also fires the constructor's observer, which re-checks whether no_item should
				// show.
				notifyDataSetChanged();
				ret = true;
			}
			
			return ret;
		}

		private boolean upload(final int position) {
			
			
			boolean ret = false;

			

			// A missing row or a null DATA path returns false with no UI at all. A logged-out
			// client still returns true after showing the login prompt.
			if (!mCursor.moveToPosition(position))
				return ret;
			
			final String filePath = mCursor.getString(mCursor.
					getColumnIndex(MediaStore.Audio.Media.DATA));
			
			if(filePath == null){
				return ret;
			}
			
			ret = true;
			
			// Everything after the last slash, so /sdcard/Music/song.mp3 gives song.mp3 for the
			// dialog message.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

			final UcloudClient ucloudClient = ((OMPApplication)mContext.
					getApplicationContext()).getUcloudClient();
			
			if (ucloudClient.isLogIn()) {
				// Cleared before the dialog shows so that an earlier cancel does not stop this
				// upload.
				mUploadCancel = false;
				mPopupDialog = new PopupDialog(mContext,
						"progress");
				mPopupDialog.setTitle(R.string.popup_upload, true);
				mPopupDialog.setMessage(fileName);
				
				mPopupDialog.setNeutralButton(R.string.cancel);
				
				mPopupDialog
						.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
				// The only button is neutral, and the listener ignores which, so any press
				// cancels.
				mPopupDialog.setOnClickListener(new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
									mUploadCancel = true;
									mPopupDialog.dismiss();
									
									Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
							}
						});
				
				mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode  == KeyEvent.KEYCODE_MENU){
							return true;
						}
						
						return false;
					}
				});
				
				// Cancelling the dialog also sets the flag; the thread notices at its next check.
				mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mUploadCancel = true;
						Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
					}
				});
				
				mPopupDialog.show();
					

				// Runs off the UI thread and reports only through mUploadHandler. It fetches the
				// folder list when the client has no upload folder and fails if that fetch fails,
				// then asks the client for this file's remote path.
				Runnable uploadTask = new Runnable() {
					
					@Override
					public void run() {
						
						if(!ucloudClient.isUploadFolder()){
							boolean result = Util.ucloudGetFolderList(mContext);
							
							if(result == false){
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}
						}
						
						
						// Cancel is checked before and after doUpload and overrides its result: a
						// cancelled transfer can return true, yet CANCEL is sent, not SUCCESS.
						if (mUploadCancel == true) {
							mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
						} else {
							String remoteLocation = ucloudClient.getUploadPath(filePath);
							
							if(remoteLocation == null){
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}

							boolean result = doUpload(remoteLocation, ucloudClient.getLocation());
								
							if (mUploadCancel == true) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
							} else if (result == false) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
							} else {
								Debug.e(false, "ButtonClickListener", "upload -- upload done");
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);							
							}
						}						
					}
				

					// PUTs the file to remoteLocation and returns false on any Exception or
					// OutOfMemoryError.
					private boolean doUpload(String remoteLocation, String auth) {
						boolean ret = false;

						DataOutputStream dos = null;
						InputStream in = null;
						URLConnection httpConnect = null;
				
						try {
							ret = true;
							Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
							Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation);

							File file = new File(filePath);
							long length = file.length();
							int serverType ;
							
							// Large and small files both go over HTTPS
							if(length > 1000*1024l){
								// The cut is 1000*1024 = 1,024,000 bytes. A 3,000,000-byte file
								// gets serverType 1 and is cast to HttpURLConnection; a
								// 500,000-byte file gets 2 and is cast to HttpsURLConnection.
								serverType = 1;	
							}
							else{
								serverType = 2;
							}							
							
							
							// The maximum is the on-disk length cast to int; the PROGRESS messages
							// add up to the same total.
							mPopupDialog.setMax((int) length);
							
							String requestUrl = remoteLocation;
							
							URL obj = new URL(requestUrl);

							
							if(serverType == 1)
							{
								httpConnect = obj.openConnection();
							}else
							{
								httpConnect = obj.openConnection();
							}
							
							
							// Chunked streaming with 1,024,000-byte chunks sends the body without
							// buffering the whole file or declaring its length first.
							if(serverType == 1)
							{								
								((HttpURLConnection)httpConnect).setRequestMethod("PUT");					
								((HttpURLConnection)httpConnect).setChunkedStreamingMode(1024000);	
							}else
							{	
							
								((HttpsURLConnection)httpConnect).setRequestMethod("PUT");
								((HttpsURLConnection)httpConnect).setChunkedStreamingMode(1024000);	
							}
							
				
							httpConnect.setDoInput(true);
							httpConnect.setDoOutput(true);
							httpConnect.setUseCaches(false);
				
							// The value from ucloudClient.getLocation() is sent as the
							// Authorization header.
							httpConnect.setRequestProperty("Authorization", auth);
							
							int bytesRead, bytesAvailable, bufferSize, _size = 0;
							// Reads are 2048 bytes, since bytesAvailable is set once and
							// bufferSize stays 2048.
							final int MAX_BUF_SIZE = 2 * 1024;							
							byte[] buffer = new byte[MAX_BUF_SIZE];

							try {
								Debug.e(false, "Thread", "doUpload -- new FileInputStream");
								in = new FileInputStream(filePath);								

								Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
								dos = new DataOutputStream( httpConnect.getOutputStream() );

								bytesAvailable = MAX_BUF_SIZE;
				
								bufferSize = Math.min(bytesAvailable, MAX_BUF_SIZE);

								// Each pass checks the cancel flag, reads, writes and posts the
								// count. A 3,000,000-byte file takes 1,465 writes (1,464 full and
								// one of 1,728 bytes) plus 14.65 s of 10 ms sleeps.
								while (true) {
									if (mUploadCancel == true) {
										// On cancel the connection is disconnected and nulled, so
										// the later disconnect block skips it and the response is
										// never read.
										if(serverType == 1)
										{											
											((HttpURLConnection)httpConnect).disconnect();
										}
										else{											
											((HttpsURLConnection)httpConnect).disconnect();
										}
										
										httpConnect = null;											
										break;
									}
									
									bytesRead = in.read(buffer, 0, bufferSize);
									if (bytesRead < 0) {
										break;
									}
									
									dos.write(buffer, 0, bytesRead);
									_size += bytesRead;										
									ProgressUpdate(bytesRead);
									Thread.sleep(10);
								}
													

								Debug.e(false, "Thread", "doUpload -- in.close()");
								in.close();
								in = null;	
								
								Debug.e(false, "Thread", "doUpload -- dos.flush()");
								// Flushing and closing the stream ends the chunked request body.
								dos.flush();
								
								Debug.e(false, "Thread", "doUpload -- dos.close()");
								dos.close();	
								dos = null;
								
								// Adds a fixed one-second pause to every upload before the
								// response is read.
								Thread.sleep(1000);								
								
								if (mUploadCancel == false) {
									Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
									// Reading the input stream completes the exchange and surfaces
									// the server's status. HttpURLConnection throws an IOException
									// for error statuses, which the catch turns into false; the
									// body is discarded.
									InputStream is = httpConnect.getInputStream();
									
									Debug.e(false, "Thread", "doUpload -- is.close()");
									is.close();
									is = null;
								}

							} catch (OutOfMemoryError e) {
								ret = false;
							} catch (Exception e) {
								ret = false;
								Log.e("FileUpload Exception", e.toString());
							} finally {
								// Streams closed normally were nulled above, so these closes only
								// run after an exception.
								if (in != null) {
									try {
										in.close();
									} catch (Exception e) {
										;
									}
								}

								if (dos != null) {
									try {
										dos.close();
									} catch (Exception e) {
										;
									}
								}
								
								System.gc();
							}
							
				
							// Reached after completion or a caught exception in the inner block;
							// the cancel path has already disconnected and nulled the connection.
							if (httpConnect != null) {
								if(serverType == 1)
								{
									((HttpURLConnection)httpConnect).disconnect();
								}else
								{
									((HttpsURLConnection)httpConnect).disconnect();	
								}
							}
						} catch (Exception e) {
							ret = false;
							e.printStackTrace();
						} finally {
							System.gc();
						}	
						
						return ret;
					}

					// obtainMessage puts the byte count into arg1 for the PROGRESS case.
					private void ProgressUpdate(int progresssize) {
						mUploadHandler.sendMessage(mUploadHandler.obtainMessage(
				                UPLOAD_STATE_PROGRESS, progresssize, 0));
					}					
				};

				// A plain thread per upload that nothing joins or tracks; setting the cancel flag
				// is how the UI stops it.
				Thread uploadThread = new Thread(uploadTask);
				uploadThread.start();
			} 
			else {
				// The positive button opens SettingLoginActivity through the REQ_LOGIN branch; the
				// upload does not resume by itself afterwards.
				req = REQ_LOGIN;
				PopupDialog popupDialogLogin = new PopupDialog(mContext,
						"confirm");
				popupDialogLogin.setTitle(R.string.login_alert_title);
				popupDialogLogin.setMessage(R.string.login_alert_ucloud);
				popupDialogLogin
						.setPositiveButton(R.string.setting);
				popupDialogLogin.setNegativeButton(R.string.close);
				popupDialogLogin.setOnClickListener(this);
				popupDialogLogin.setCancelable(false);				
				popupDialogLogin.show();
			}			
			
			return ret;
		}						
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Saves and restores the cursor position around the lookup so the click leaves the cursor
		// where it was. The ids go to the player as strings.
		int currPos = mCursor.getPosition();	
		
		mCursor.moveToPosition(position);
		String mId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
		String mType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
		String artistId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
		String albumId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		PlayerUtil.startPlayerWithCategory(mContext,
				16777217, mType, mId,
				albumId, artistId, null, "S");
		
		mCursor.moveToPosition(currPos);
	}

	@Override
	protected void finalize() throws Throwable {
		// Repeats stop() for an adapter that is garbage-collected without an explicit stop.
		mImageLoader.stop();
		super.finalize();
	}

	public void stop() {
		mImageLoader.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Closes any open drawer; returning false leaves the event to the view's normal handling.
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)
			closeSlide(false);
		
		return false;
	}
	
	/**
	 * Returns true when MediaStore SIZE is at least 10485760 bytes (10 MiB). A missing row or null
	 * size returns false, so the upload goes ahead on mobile data. A non-numeric size makes
	 * parseLong throw NumberFormatException.
	 */
	private boolean check3FUploadFileSizeMax(int position){
		
		boolean ret = false;
		if (mCursor.moveToPosition(position)) {
			String size =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			if(size!=null){				
				String upload3GFileSizeMax = "10485760";
				long mMaxSize = Long.parseLong(upload3GFileSizeMax);
				long mSize = Long.parseLong(size);
				if(mMaxSize <= mSize)
					ret = true;
				else
					ret = false;
					
			}			
		}
		
		return ret;
	}
}
