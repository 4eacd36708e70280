/*
 * Binds a cursor of one artist's media to list rows in one of two modes: songs, or that artist's
 * albums. Song rows have a slide-out action panel whose buttons all go through one
 * ButtonClickListener per bound row. That listener keeps the pending dialog in `req` so dialog
 * answers can be routed, and re-enters accessNetwork after retries. Uploads stream the file on a
 * background thread and report back through a Handler that drives the progress dialog. Many
 * methods reposition the shared musicCursor, and mListMode must match the cursor's columns before
 * rows are created.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.widget.AlphabetIndexer;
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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements both listener interfaces so one object can serve as the list's item-click and touch
 * listener alongside its adapter role.
 */
public class MusicStorageArtistDetailListAdapter extends SlideAdapter implements 
																				AdapterView.OnItemClickListener, 
																				View.OnTouchListener
{
	/**
	 * These values select the row layout in newView, the fields filled in bindView and the action
	 * in onItemClick. Song mode reads MediaStore.Audio columns and album mode reads
	 * MediaStore.Audio.Albums columns, so the cursor passed in must suit the mode.
	 */
	public static final int LIST_MODE_SONG = 0;
	public static final int LIST_MODE_ALBUM = 1;
	
	private int mListMode = LIST_MODE_SONG;
	
	Context mContext;
	/**
	 * The same cursor given to the superclass; the action methods move it with moveToPosition and,
	 * apart from the song branch of onItemClick, do not move it back.
	 */
	Cursor musicCursor;
	LayoutInflater mInflater;

	ImageLoader mImageLoader;
	
	MusicStorageArtistGroup mParent;
	PopupDialog mPopupDialog;
	/**
	 * Static, so one flag is shared by every adapter instance. upload sets it false before
	 * starting, the progress dialog's cancel button and cancel listener set it true, and the
	 * upload thread polls it between steps and on every chunk.
	 */
	private static boolean mUploadCancel = false;
	
	AlphabetIndexer mIndexer;
	/**
	 * Non-null only when the adapter lives in a MusicStorageArtistDetailActivity; album rows and
	 * the album detail screen then show this name instead of each album's own artist column.
	 */
	private String mArtistName;
	/**
	 * A weak reference is added on every bindView call, so a recycled row view can appear several
	 * times; recycle walks this list.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	
	public MusicStorageArtistDetailListAdapter(Context context, Cursor cursor)
	{
		super(context,cursor);
		
		mContext  = context;
		
		if( mContext instanceof MusicStorageArtistDetailActivity )
			mArtistName = ((MusicStorageArtistDetailActivity)mContext).getArtistName();
		else
			mArtistName = null;
		
		// The cast requires the context to be an Activity whose parent, if any, is a
		// MusicStorageArtistGroup; every PopupDialog in this class is built on that parent.
		mParent = (MusicStorageArtistGroup)((Activity) context).getParent();
		mInflater = LayoutInflater.from(mContext);
		musicCursor = cursor;
		
		// After any data change that leaves the cursor with no rows, the activity is told to go
		// back and the observer unregisters itself, so this happens at most once per adapter.
		registerDataSetObserver(new DataSetObserver()
				{
					@Override
					public void onChanged() {
						if(musicCursor.getCount() < 1){
							((MusicStorageArtistDetailActivity)mContext).onBackPressed(true);
							unregisterDataSetObserver(this);
						}
					}
				});
		
		mImageLoader = new ImageLoader(
				  context.getApplicationContext(),
				  context.getResources().getDrawable(R.drawable.music_album_default),
				  context.getResources().getDrawable(R.drawable.music_album));
	}

	/**
	 * Reads the ViewHolder that newView stored in the tag. The view must have been created in the
	 * current mode, because a holder built for album rows leaves mName, mDuration and the button
	 * fields null.
	 */
	@Override
	public void bindView(View v, Context context, Cursor cursor) 
	{
		
		ViewHolder holder = (ViewHolder)v.getTag();
		
		if ( mListMode == LIST_MODE_SONG)
		{
			holder.mName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
			holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));

			int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
			// The artwork URI is PlayerUtil.sArtworkUri with the album id appended; for album id
			// 42 the last path segment is 42.
			mImageLoader.DisplayImage(ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId), holder.mThumb);
			
			long intduration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			holder.mDuration.setText(Util.getDuration(intduration, false));
			
			// If this row is the one recorded as slid open, it is reopened without animation, so a
			// recycled row shows the same panel state as before it scrolled away.
			int currPos = cursor.getPosition();
			
			if ( this.getSlideIndex() == currPos )
			{
				openSlide(currPos, holder.mSlideView, false);
			}

			// A fresh listener per bind carries this row's cursor position; all seven buttons
			// share it, so its req state belongs to this row binding only.
			ButtonClickListener bcl =  new ButtonClickListener();
			bcl.position = currPos;
			
			holder.mOutButton.setOnClickListener( bcl );
			holder.mInButton.setOnClickListener( bcl );
			holder.mShare.setOnClickListener( bcl );
			holder.mMy.setOnClickListener( bcl );
			holder.mRingtone.setOnClickListener( bcl );
			holder.mDelete.setOnClickListener( bcl );
			holder.mUpload.setOnClickListener( bcl );
			
			v.setTag(holder);

		}
		else if ( mListMode == LIST_MODE_ALBUM)
		{
			holder.mAlbum.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
			

			if ( mArtistName!= null)
				holder.mArtist.setText(mArtistName);
			else
				holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));

			// In album mode each cursor row is an album, so _ID is itself the album id used for
			// artwork.
			int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
			mImageLoader.DisplayImage(ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId), holder.mThumb);
		
		}
		
		mRecycleList.add(new WeakReference<View>(v));
	}

	/**
	 * Inflates the layout for the current mode and caches its children in a ViewHolder tag for
	 * bindView. For a mode value other than the two constants, no view is inflated and null is
	 * returned.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View v = null;
		ViewHolder holder = new ViewHolder();
		
		if ( mListMode == LIST_MODE_SONG)
		{
			v = mInflater.inflate(R.layout.music_storage_song_list_item, null);

			holder = new ViewHolder();
			holder.mOutButton = (ImageButton) v.findViewById(R.id.out_button);
			holder.mInButton = (Button) v.findViewById(R.id.in_button);
			holder.mSlideView = (LinearLayout) v.findViewById(R.id.slide);
			holder.mThumb = (ImageView)	v.findViewById(R.id.thumb_image); 
			holder.mShare = (ImageView)	v.findViewById(R.id.btn_share); 
			holder.mMy = (ImageView)	v.findViewById(R.id.btn_my); 
			holder.mRingtone = (ImageView)	v.findViewById(R.id.btn_ringtone); 
			holder.mDelete = (ImageView)	v.findViewById(R.id.btn_delete); 
			holder.mUpload = (ImageView)	v.findViewById(R.id.btn_upload); 
			holder.mName = (TextView)	v.findViewById(R.id.name); 
			holder.mArtist = (TextView)	v.findViewById(R.id.artist); 
			holder.mDuration = (TextView)	v.findViewById(R.id.duration);
			holder.mAlphabetIndex = (TextView)	v.findViewById(R.id.txt_alphabet_index);
			
			v.setTag(holder);
			
		}
		else if ( mListMode == LIST_MODE_ALBUM)
		{
			
			v = mInflater.inflate(R.layout.music_storage_album_list_item, null);
			
			holder.mThumb = (ImageView)	v.findViewById(R.id.thumb_image); 
			holder.mAlbum = (TextView)	v.findViewById(R.id.album); 
			holder.mArtist = (TextView)	v.findViewById(R.id.artist); 
			holder.mAlphabetIndex = (TextView)	v.findViewById(R.id.txt_alphabet_index);
			
			v.setTag(holder);
		}

		
		
		return v;
	}
	
	/**
	 * Returns true only when the cursor can move to the position, the SIZE column is non-null and
	 * the size is at least 10485760 bytes (10 × 1024 × 1024). For example, 12,000,000 gives true
	 * and 5,000,000 gives false. A non-numeric size would make Long.parseLong throw.
	 */
	private boolean check3FUploadFileSizeMax( int position )
	{
		boolean  bCheck = false;
		
		if ( musicCursor.moveToPosition(position) == false )
			return false;
		
		String fileSize = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
		
		if ( fileSize != null )
		{
			// 모바일 네트워크 업로드 최대 크기 (10MB)
			final long mMaxSize = Long.parseLong("10485760");
			
			if ( mMaxSize <= Long.parseLong( fileSize ) )
			{
				bCheck = true;
			}
		}
		
		return bCheck;
	}
	
	/**
	 * Caches child views of a row. Song rows fill every field except mAlbum; album rows fill only
	 * mThumb, mAlbum, mArtist and mAlphabetIndex.
	 */
	class ViewHolder
	{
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
		TextView mAlbum;
		TextView mAlphabetIndex;
	}
	
	/**
	 * Serves both row-button clicks and dialog answers. Each dialog that uses this object as its
	 * listener first sets req, so the dialog onClick knows what the positive or negative button
	 * means.
	 */
	class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
		
		private final static int REQ_NONE = -1;
		private final static int REQ_SHARE = 0;
		private final static int REQ_MY = 1;
		private final static int REQ_RINGTONE = 2;
		private final static int REQ_DELETE = 3;
		private final static int REQ_UPLOAD = 4;
		private final static int REQ_NETWORK_NOT_CONNECTED = 5;
		private final static int REQ_NETWORK_ROAMING = 6;
		private final static int REQ_LOGIN = 7;	
		private final static int REQ_CHECK_UPLOAD = 8;
		
		private int req = REQ_NONE;
		
		/**
		 * The cursor row this listener acts on, set by bindView right after construction.
		 */
		int position = -1;
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId())
			{
			case R.id.out_button:
				// The slide panel is looked up through the button's parent, so the out button and
				// the panel must share that parent in the layout.
				LinearLayout drawerLayout = (LinearLayout)((ViewGroup)v.getParent()).findViewById(R.id.slide);
				if ( drawerLayout != null )
					openSlide(position, drawerLayout, true);
				break;
			
			case R.id.in_button:
				closeSlide(true);
				break;
			
			case R.id.btn_my:
				// REQ_MY and REQ_SHARE open no dialog with this listener, so the dialog onClick
				// treats them as no-ops.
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
				
				// No req is set here; accessNetwork chooses the path from the current network
				// status and sets req itself when it opens a dialog.
				accessNetwork();
			
				closeSlide(false);
				
				break;
			case R.id.btn_ringtone:
				// The toast appears only when ringtone returns true, which happens whenever the
				// cursor can move to this row.
				if (ringtone(position))
					Toast.makeText(mContext, R.string.complete_ringtone, Toast.LENGTH_SHORT).show();
				closeSlide(false);
				break;
			case R.id.btn_delete:
				
				req = REQ_DELETE;
				
				// Deletion waits for the dialog: a positive answer reaches
				// onClick(DialogInterface, int) with req still REQ_DELETE. The dialog cannot be
				// cancelled, so one of its two buttons must be pressed.
				PopupDialog popup = new PopupDialog(mParent, "question");
				popup.setMessage(R.string.confirm_to_delete);
				popup.setPositiveButton(R.string.yes);
				popup.setNegativeButton(R.string.no);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				// Returning true consumes the menu and search keys while the dialog is open; other
				// keys go on to the default handling.
				popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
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

		/**
		 * Routes a dialog answer by req, then resets req to REQ_NONE. The retry cases return early
		 * instead. accessNetwork may already have opened a new dialog and set req for it, and the
		 * reset would wipe that value. For example, retrying offline sets req to
		 * REQ_NETWORK_NOT_CONNECTED again.
		 */
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			
			if ( which == DialogInterface.BUTTON_POSITIVE)
			{
				switch ( req )
				{
				//==> Delete Process
				case REQ_DELETE:
					if ( delete( position )){
						Toast.makeText(mContext, R.string.complete_delete, Toast.LENGTH_SHORT).show();
					}
					
					break;
					
				//==> Upload Process
				case REQ_CHECK_UPLOAD:
				case REQ_NETWORK_NOT_CONNECTED:
					dialog.dismiss();
					accessNetwork();
					
					return;
					

				case REQ_NETWORK_ROAMING:
					// The positive answer stores roaming preference 1 and retries. The negative
					// branch below stores 2.
					NetworkUtil.setRoamingPreference( mContext, 1);
					dialog.dismiss();
					accessNetwork();
					return;
					
				case REQ_LOGIN:
					Intent intent = new Intent(mContext, SettingLoginActivity.class);
					mContext.startActivity(intent);
					break;
				
				case REQ_SHARE:
					break;
					
				case REQ_MY:
					break;
					
				case REQ_RINGTONE:
					break;
					
				case REQ_NONE:
					break;
					
				default:
					break;					
				}
				dialog.dismiss();
			}
			else if ( which == DialogInterface.BUTTON_NEGATIVE){
				switch ( req )
				{
				//==> Delete Process
				case REQ_DELETE:
					break;
					
				//==> Upload Process
				case REQ_NETWORK_NOT_CONNECTED:
					break;

				case REQ_NETWORK_ROAMING:
					NetworkUtil.setRoamingPreference( mContext, 2);
					
					break;
					
				case REQ_UPLOAD:
				case REQ_LOGIN:
					break;
				
				case REQ_SHARE:
					break;
					
				case REQ_MY:
					break;
					
				case REQ_RINGTONE:
					break;
					
				case REQ_NONE:
					break;
					
				default:
					break;					
				}
				dialog.dismiss();
			}
			
			req = REQ_NONE;

		}		
		
		/**
		 * Reads the network status and either uploads directly, or opens a dialog whose answer may
		 * call this method again. This forms the retry loop for the offline, 3G-permission,
		 * roaming and large-file cases.
		 */
		private void accessNetwork()
		{
			int status = 0;
			
			
			status = NetworkStatus.getNetworkStatus(mContext);
			
			switch (status)
			{
			case NetworkStatus.NETWORK_NOT_ONLINE:	//:= DISCONNECT
				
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
			// On Wi-Fi the upload starts at once with no size check.
			case NetworkStatus.NETWORK_ONLINE_WIFI:	//:= WIFI
				
				// upload
				upload( position );
				
				break;
				
			// On permitted mobile data, files of at least 10485760 bytes get a dialog instead of
			// an upload, and its retry button re-runs this check. Smaller files upload at once.
			// Both branches end in break, so control never falls into the next case.
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:	//:= 3G/2G
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:	//:= 3G
				
				/**
				 * 모바일 네트워크에서 10MB 이상 파일은 WIFI 연결 안내.
				 */
				if ( check3FUploadFileSizeMax( position ))
				{
					req = REQ_CHECK_UPLOAD;
			    	
			    	// pop-up
					PopupDialog popup3 = new PopupDialog(mParent, "confirm");
					popup3.setTitle(R.string.network_connect_WIFI_title);
					popup3.setMessage(R.string.network_connect_WIFI_upload);
					popup3.setPositiveButton(R.string.network_retry);
					popup3.setNegativeButton(R.string.cancel);
					popup3.setOnClickListener(this);
					popup3.setCancelable(false);
					popup3.show();
					
					break;
					
				}else
				{
					
					req = REQ_UPLOAD;
				
					// upload
					upload( position );
					
					break;
				}
				
			// This dialog has its own listener and leaves req unchanged. Permitting sets the 3G
			// access flag to true and calls accessNetwork again.
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:	// 3G 접속 허용 확인
				{
					PopupDialog popup2 = new PopupDialog(mParent, "confirm");
					popup2.setTitle(R.string.network_title);
					popup2.setMessage(R.string.network_3G_permit_popup);
					popup2.setPositiveButton(R.string.metwork_3g_permit);
					popup2.setNegativeButton(R.string.close);
					popup2.setOnClickListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if ( which == DialogInterface.BUTTON_POSITIVE )
							{
								NetworkUtil.set3GAccessFlag(mContext, true );
								
								dialog.dismiss();
								
								accessNetwork();
								
							}
							else if ( which == DialogInterface.BUTTON_NEGATIVE )
							{
								dialog.dismiss();
								
							}
						}
					});
					popup2.show();
					
					break;
				}
				
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:	// 로밍 상태
				{
					req = REQ_NETWORK_ROAMING;
					
					PopupDialog popup2 = new PopupDialog(mParent, "confirm");
					popup2.setTitle(R.string.network_3G_setting_title);
					popup2.setMessage(R.string.network_3G_roaming_popup);
					popup2.setPositiveButton(R.string.permit);
					popup2.setNegativeButton(R.string.not_permit);
					popup2.setOnClickListener(this);
					popup2.setCancelable(false);
					popup2.show();
					
					break;
				}
				
			default:
				break;
			}
			
		}
		
		/**
		 * Builds the track's content URI from its _ID under
		 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI and opens PopupShareActivity with the URI
		 * string, title, artist and type 1. Returns false only when the cursor cannot reach the
		 * position.
		 */
		private boolean share( int position )
		{
			
			if ( musicCursor.moveToPosition(position) == false )
				return false;
			else
			{
				/**
				 * 음원공유하기기능
				 */
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
				
				String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
				String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
												
				Intent intent = new Intent(mContext, PopupShareActivity.class);
				
				intent.putExtra("uri", uri.toString());
				intent.putExtra("title", title);
				intent.putExtra("artist", artist);
				intent.putExtra("type", 1);		//:= 음원
				
				mContext.startActivity(intent);
			}
			return true;
		}
		
		/**
		 * If the cursor cannot reach the position, audioId stays -1 and PopupPlayListActivity is
		 * still started with that value. The result arrives through the hosting activity's
		 * onActivityResult. The method always returns false.
		 */
		private boolean my( int position )
		{
			int audioId = -1;
			
			if ( musicCursor.moveToPosition(position) )
			{
				audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			}
			
			// PopupPlayList
			Intent intent = new Intent( mContext, PopupPlayListActivity.class );
			intent.putExtra( "mediaID", audioId );
			intent.putExtra( "isAudio", true );
			
			((Activity)mContext).startActivityForResult(intent, 1033);
			
			return false;
		}
		
		/**
		 * Makes the track the system's default ringtone and marks its MediaStore row with
		 * IS_RINGTONE. Changing the default ringtone needs the platform's write-settings
		 * permission.
		 */
		private boolean ringtone( int position )
		{
			boolean bRet = false;
			if ( musicCursor.moveToPosition(position) == false )
				return false;
			else
			{
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
				
				
				RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, uri);

				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
				
				ContentResolver cr = mContext.getContentResolver();
				
				cr.update(uri, values,  null,  null);
				
				bRet = true;
			}
			return bRet;
		}
		
		/**
		 * Removes the file from storage when it exists, then lets MediaFileUtil remove the media
		 * entry by audio id together with the album artwork URI. notifyDataSetChanged also runs
		 * the observer registered in the constructor, which leaves the screen once the cursor is
		 * empty.
		 */
		private boolean delete( int position )
		{
			if ( musicCursor.moveToPosition(position) == false )
			{
				return false;
			}else
			{
				int audioId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				
				File file = new File(filePath);
				
				if ( file.exists() )
					file.delete();
				
				int albumId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
				MediaFileUtil.deleteAudioFileById(mContext, audioId, ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId) );
				
				closeSlide( false );
				notifyDataSetChanged();
			}
			return true;
		}
		
		/**
		 * Returns false for an unreachable row or a null path; otherwise it returns true at once,
		 * and the outcome arrives later through mUploadHandler. When the client is not logged in,
		 * only a login prompt with req REQ_LOGIN is shown.
		 */
		private boolean upload(int position) 
		{
			if ( musicCursor.moveToPosition(position) == false )
			{
				return false;
			}else
			{
				String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				
				if ( filePath == null )
					return false;
				
				
				// Takes the text after the last slash for the dialog message, so
				// "/sdcard/Music/a.mp3" shows "a.mp3". A path with no slash gives index -1 + 1 =
				// 0, so the whole path is shown.
				String file = filePath.substring( filePath.lastIndexOf("/")+1);
				
				final String uploadFilePath = filePath;
				
				final UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
				
				if ( ucloudClient.isLogIn() ==true ){
				
					// Cleared before each upload because the flag is static and may still hold a
					// previous cancel.
					mUploadCancel = false;
					
					// Stored in a field because the upload thread sets its maximum and the handler
					// updates and dismisses it; a second upload replaces the reference.
					mPopupDialog = new PopupDialog(mParent, "progress");
					mPopupDialog.setTitle(R.string.popup_upload, true);
					mPopupDialog.setMessage( file );
					mPopupDialog.setNeutralButton(R.string.cancel);
					mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
					mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mUploadCancel = true;
							mPopupDialog.dismiss();
							Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						}
					});
					mPopupDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							
							if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
								return true;
							}
							
							return false;
						}
					});
					// Covers cancelling the dialog, for example with the back key, as well as the
					// neutral button, so both paths stop the thread at its next check.
					mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							mUploadCancel = true;
							Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						}
					});
					mPopupDialog.show();
					
					// Runs off the main thread and touches UI only through mUploadHandler
					// messages. The steps are: fetch the folder list if needed, resolve the remote
					// path, stream the file. Each step ends the run with exactly one final state
					// message.
					final Runnable uploadRunnable = new Runnable() {
						
						@Override
						public void run()
						{
							boolean bResult = false;
							
							if ( ucloudClient.isUploadFolder() == false )
							{					
								bResult = Util.ucloudGetFolderList(mContext);	
								
								if ( bResult == false ){
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
									return;
								}
							}
							
							if ( mUploadCancel )
							{
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								return;
							}
							
							String remoteLocation = ucloudClient.getUploadPath(uploadFilePath);
							
							if ( remoteLocation == null ){
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}
							
							bResult = doUpload( remoteLocation, ucloudClient.getLocation());
							
							// Cancellation is checked before the result, so a cancelled upload
							// reports CANCEL whether doUpload succeeded or not.
							if ( mUploadCancel )
							{
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								return;
							}
							
							if ( bResult == false ){
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}
							
							Debug.e(false, "ButtonClickListener", "upload -- upload done" );
							
							mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);
							return;
						}
						
						// Sends the file as the body of an HTTP PUT to remoteLocation, with auth
						// as the Authorization header. Returns false on any exception; a cancel
						// mid-stream still returns true and is reported by the caller.
						private boolean doUpload( String remoteLocation, String auth )
						{
							boolean bResult = true;
							
							try{
								DataOutputStream dos = null;
								InputStream in = null;

								
								
								Debug.e(false, "Thread", "doUpload -- filePath = " + uploadFilePath );
								Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation );
								
								// Files over 500 × 2048 = 1,024,000 bytes use the
								// HttpURLConnection cast and others the HttpsURLConnection cast.
								// HttpsURLConnection extends HttpURLConnection, so the first cast
								// fits either scheme, while the second needs an https URL.
								int nConnectSSL = 2;
								File file = new File(uploadFilePath);
								
								final long nTotalSize = file.length();

								final int maxBufferSize = 2048;

								int byteRead = 0;

								if ( nTotalSize > (500 * 2048 )) 
								{
									nConnectSSL = 1;		// HttpUrlConnection
								}
								
								// The (int) cast keeps the low 32 bits, so sizes above
								// 2,147,483,647 bytes wrap around.
								mPopupDialog.setMax((int) nTotalSize); 
								
								String newremoteLocation = remoteLocation;
								
								URL url = new URL(newremoteLocation);
								URLConnection conn = null;
								if ( nConnectSSL == 1 )
								{
									conn = url.openConnection();
									((HttpURLConnection)conn).setRequestMethod("PUT");
									((HttpURLConnection)conn).setChunkedStreamingMode( 500 * maxBufferSize);
								}
								else
								{
									conn = url.openConnection();
									((HttpsURLConnection)conn).setRequestMethod("PUT");
									((HttpsURLConnection)conn).setChunkedStreamingMode( 500 * maxBufferSize);
								}
								conn.setDoInput(true);
								conn.setDoOutput(true);
								conn.setUseCaches(false);
								
								conn.setRequestProperty("Authorization", auth);
								
								int total = 0;
								
								try
								{
									Debug.e(false, "Thread",  "doUpload -- new FileInputStream" );
									in = new FileInputStream(uploadFilePath);
								
									Debug.e(false, "Thread",  "doUpload -- new DataOutputStream" );
									dos = new DataOutputStream( conn.getOutputStream() );

									byte[] dataBuffer = new byte[maxBufferSize];
									
									

									// Cancel is checked before each read. Disconnecting and
									// nulling conn ends the request, skips reading the response
									// and skips the later disconnect.
									while (true) 
									{	
										if ( mUploadCancel ) {
											
											if ( nConnectSSL == 1 )									
												((HttpURLConnection)conn).disconnect();
											else
												((HttpsURLConnection)conn).disconnect();
											
											conn = null;
											break;
										}
										
										byteRead = in.read(dataBuffer, 0, maxBufferSize);

										if ( byteRead < 0 )
											break;
										
										dos.write(dataBuffer, 0, byteRead);
										
										total += byteRead;
										
										// One progress message per chunk carries the byte count. A
										// 5,000-byte file sends 2048, 2048 and 904, which adds up
										// to the maximum set above.
										ProgressUpdate(byteRead);
										
										// A 10 ms pause per chunk means a 1,048,576-byte file (512
										// chunks) spends at least 5.12 seconds sleeping.
										Thread.sleep(10);
									}

									Debug.e(false, "Thread",  "doUpload -- in.close()" );
									in.close();
									in = null;

									Debug.e(false, "Thread",  "doUpload -- dos.flush()" );
									dos.flush();

									Debug.e(false, "Thread",  "doUpload -- dos.close()" );
									
									dos.close();
									dos = null;
									
									Thread.sleep(1000);

									// Reading the response completes the request.
									// HttpURLConnection throws an IOException here for an error
									// status, so a rejected upload lands in the catch and yields
									// false.
									if ( !mUploadCancel )
									{
										Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
										
										InputStream is = conn.getInputStream();
										
										Debug.e(false, "Thread",  "doUpload -- is.close()" );
										is.close();
									}
								}
								catch( Exception e )
								{
									Log.e("FileUpload Exception", e.toString());
									bResult = false;
								}
								catch( OutOfMemoryError e )
								{
									System.gc();
									bResult = false;

								}
								finally
								{
									// The streams are nulled after a normal close, so only those
									// left open by an exception are closed here.
									if ( in != null )
									{
										try {
											in.close();
										} catch (Exception e2) {}
									}
									
									if ( dos != null )
									{
										try {
											dos.close();
										} catch (Exception e2) {}
									}
									
									System.gc();
								}
								
								if ( conn != null )
								{
									if ( nConnectSSL == 1 )									
										((HttpURLConnection)conn).disconnect();
									else
										((HttpsURLConnection)conn).disconnect();
								}
							}catch(Exception e)
							{
								e.printStackTrace();
								bResult = false;
							}
							finally
							{
								System.gc();
							}
							
							return bResult;
							
						}
						
						private void ProgressUpdate( int val )
						{
							mUploadHandler.sendMessage(mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, val, 0));
						}
					};			
					
					final Thread uploadThread = new Thread(uploadRunnable);
					uploadThread.start();
		
				} else {
					// login flag false
					req = REQ_LOGIN;
					
					PopupDialog popup2 = new PopupDialog(mParent, "confirm");
					popup2.setTitle(R.string.login_alert_title);
					popup2.setMessage(R.string.login_alert_ucloud);
					popup2.setPositiveButton(R.string.setting);
					popup2.setNegativeButton(R.string.close);
					popup2.setOnClickListener(this);
					popup2.setCancelable(false);
					popup2.show();
				}
			}
			
			return true;
		}
		
		public static final int UPLOAD_STATE_SUCCESS = 0;
		public static final int UPLOAD_STATE_FAIL = 1;
		public static final int UPLOAD_STATE_CANCEL = 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;
		
		/**
		 * Built without an explicit Looper, so messages run on the thread that created this
		 * listener, the one calling bindView. The UI updates therefore stay off the upload thread.
		 */
		Handler mUploadHandler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {

				switch( msg.what )
				{
				// Moves the cursor back to this row before recording the upload with
				// Util.insertUcloudDB.
				case UPLOAD_STATE_SUCCESS:
					
					if(mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}

					musicCursor.moveToPosition(position);
					Util.insertUcloudDB(mContext, 1, musicCursor);
					
					Toast.makeText(mContext, R.string.upload_completed, Toast.LENGTH_SHORT).show();
					
					break;
					
				// No toast here, because both cancel handlers on the progress dialog already show
				// one.
				case UPLOAD_STATE_CANCEL:

					if(mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}

					break;
					
				// The retry dialog has its own listener; retry restarts from accessNetwork, so the
				// network status and file size are checked again.
				case UPLOAD_STATE_FAIL:
					
					if(mPopupDialog.isShowing()) {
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
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								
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
					
				case UPLOAD_STATE_PROGRESS:
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
					
				default:
					break;
				}

				return false;
			}
			
		});
	};
	
	/**
	 * Only rows created after the change use the new layout; call it before the list builds its
	 * rows, or rebuild them, and supply a cursor whose columns match.
	 */
	public void setMode( int mode )
	{
		mListMode = mode;
	}
	
	public int getMode()
	{
		return mListMode;
	}
	
	public void stop()
	{
		
		mImageLoader.stop();
	
	}
	
	
	/**
	 * Song mode saves the cursor position and restores it after starting the player. Album mode
	 * leaves the cursor at the clicked row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		
		int currPos = musicCursor.getPosition();
		
		musicCursor.moveToPosition(position);
		
		if ( mListMode == LIST_MODE_SONG )
		{
			String mediaId = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			String type = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
			
			String artistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
			String albumID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
			String tag_category = "S";

			PlayerUtil.startPlayerWithCategory(mContext,  16777220, type, mediaId, albumID, artistID, null, tag_category);
			
			musicCursor.moveToPosition(currPos);
		}
		else if ( mListMode == LIST_MODE_ALBUM )
		{
			/**
			 * 앨범 상세화면으로 이동
			 */
			int albumId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
			int artistId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST_ID));
			
			
			// Only positive album ids are looked up; the selection is built from an int, so it is
			// plain digits.
			if ( albumId > 0 )
			{
				/**
				 * 앨범정보 추출.
				 */
				ContentResolver contentResolver = mContext.getContentResolver(); 
				Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Albums._ID + "=" + albumId, null, null); 
				
				if ( cursor!=null && cursor.getCount() > 0 )
				{
					cursor.moveToFirst();
					
					// Prefers the screen's artist name, as album rows do, and falls back to the
					// album's own artist column.
					String artist = null;
					if ( mArtistName != null )
						artist = mArtistName;
					else
						artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
					String album_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
					String date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.LAST_YEAR));
					String genre = "genre";
			
					Intent detail = new Intent(mContext, MusicStorageAlbumDetailActivity.class);
					detail.putExtra("album_id", albumId);
					detail.putExtra("album_title", album_title);
					detail.putExtra("artist_id", artistId);
					detail.putExtra("artist", artist);
					detail.putExtra("date", date);
					detail.putExtra("genre", genre);
					detail.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					((MusicStorageArtistDetailActivity)mContext).goNextHistory("artistAlbum", detail);
				
					cursor.close();
				}
			}
		}
	}

	/**
	 * Any move or lift closes an open slide panel. Returning false lets the list go on handling
	 * the same event for scrolling and clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP ){
			closeSlide(false);
		}
		
		return false;
	}

	/**
	 * When the adapter is finalized, the image loader is stopped if it exists, and the superclass
	 * finalizer still runs.
	 */
	@Override
    protected void finalize() throws Throwable {
		/*
		 * Bitmap 메모리 낭비 보완.
		 */
		
        if (mImageLoader != null)
        {
    		mImageLoader.stop();
        }
    	
    	super.finalize();
    }
	
	/**
	 * Walks every recorded row view; ref.get() returns null for views already collected. The list
	 * is not cleared, so calling it again visits the same entries.
	 */
	public void recycle()
	{
		for( WeakReference<View> ref : mRecycleList ) 
			Util.recursiveRecycle(ref.get());
	}
}
