/*
 * Binds playlist rows for audio or video into a list whose rows carry a sliding drawer, and runs
 * each row's actions: play on tap, share, set ringtone, delete the file, remove from the playlist,
 * drag to reorder, and upload to the cloud store. The constructor decodes mPlaylistType into the
 * audio flag and the ID column that every later cursor read uses. bindView gives each row a fresh
 * ButtonClickListener that holds that row's cursor position. Upload goes through accessNetwork,
 * which shows a dialog or starts upload depending on network status. upload streams the file on a
 * worker thread that reports to a Handler driving the progress dialog. All reads move the shared
 * mCursor; onItemClick and drag put its position back afterwards.
 */
package com.lormenia.ui.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lormenia.player.initialization.I;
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
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Rows come from a playlist cursor. The adapter is also the list's item-click and touch listener,
 * so a tap starts playback and any move or lift closes the open drawer.
 */
public class MyPlayListItemAdapter extends SlideAdapter implements
		AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * In PLAYLIST_MODIFY mode, bindView shows the list_move drawable in place of artwork. In
	 * PLAYLIST_DEFAULT mode, it loads album art or a video thumbnail.
	 */
	public static final int PLAYLIST_DEFAULT = 0x0001;
	public static final int PLAYLIST_MODIFY = 0x0002;
	/**
	 * This flag is static, so every adapter instance and every upload thread shares it. upload
	 * resets it to false before each start, and the cancel button or back-cancel sets it to true.
	 */
	private static boolean mUploadCancel = false;
	/**
	 * This is the upload progress dialog. It is assigned in upload before the worker thread
	 * starts, and mUploadHandler reads it for every message.
	 */
	PopupDialog mPopupDialog;
	Context mContext;
	Activity mParent;
	LayoutInflater mInflater;
	Cursor mCursor;
	ImageLoader mImageLoader;

	int mListId = -1;
	int mPlaylistType = 0;
	boolean mIsAudio = false;
	String mIDColumnName;
	int mListViewType = PLAYLIST_DEFAULT;

	/**
	 * Holds weak references to every view passed through bindView so recycle can walk them without
	 * keeping them alive. A view that is bound again is added once more.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public MyPlayListItemAdapter(Context context, Cursor cursor, int listId, int playlistType) {
		super(context, cursor);
		mContext = context;
		mParent = ((Activity) context).getParent();
		mListId = listId;
		mPlaylistType = playlistType;
		mInflater = LayoutInflater.from(mContext);
		mCursor = cursor;
		// Clearing the low 24 bits keeps only the top byte. Audio means that byte is exactly 0x01:
		// 0x01000100 gives 0x01000000 (audio), while 0x02000100 gives 0x02000000 (video).
		mIsAudio = ((mPlaylistType & ~0xffffff) == 0x01000000);

		if (mIsAudio) {
			mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().getDrawable(
				R.drawable.music_album_default), context.getResources().getDrawable(R.drawable.music_album));
		} else {
			mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().getDrawable(
				R.drawable.video_icon_default), context.getResources().getDrawable(R.drawable.video_border));
		}

		// When the second byte is 0x01, the cursor holds playlist members. The row's media ID is
		// then in AUDIO_ID or "video_id" rather than _id, and bindView also reads PLAY_ORDER.
		if ((mPlaylistType & 0xff00) == 0x0100) {
			mIDColumnName = mIsAudio ? Audio.Playlists.Members.AUDIO_ID : "video_id";
		} else {
			mIDColumnName = BaseColumns._ID;
		}
	}

	public void setListViewType(int viewType) {
		this.mListViewType = viewType;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.mDeleteHolder.id = cursor.getInt(cursor.getColumnIndex(mIDColumnName));

		if ((mPlaylistType & 0xff00) == 0x0100) {
			holder.mDeleteHolder.order = cursor.getInt(cursor.getColumnIndex(Audio.Playlists.Members.PLAY_ORDER));
		}

		holder.mName.setText(cursor.getString(cursor.getColumnIndex(Audio.AudioColumns.TITLE)));

		// The same DURATION column is read for audio and video rows. For audio it is shown as is;
		// for video the bookmark is subtracted first.
		long intduration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));

		if (mIsAudio) {
			if (mListViewType == PLAYLIST_MODIFY) {
				holder.mThumb.setBackgroundResource(R.drawable.list_move);
			} else {
				int albumId = cursor.getInt(cursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID));
				mImageLoader.DisplayImage(
					ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId), holder.mThumb);
			}
			holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(Audio.AudioColumns.ARTIST)));
			holder.mDuration.setText(Util.getDuration(intduration, false));
		} else {
			int videoId = cursor.getInt(cursor.getColumnIndex(mIDColumnName));

			if (mListViewType == PLAYLIST_MODIFY) {
				holder.mThumb.setBackgroundResource(R.drawable.list_move);
			} else {
				mImageLoader.DisplayImage(PlayerUtil.getVideoThumbUri(context, videoId), holder.mThumb);
			}
			holder.mArtist.setText(Util.getDuration(intduration, false));
			long bookmark = 0;
			Cursor tmpCursor = null;

			try {
				// Looks up the video's saved BOOKMARK by _id in the external video store. Any
				// failure is logged and leaves bookmark at 0, so the full duration is shown.
				tmpCursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { Video.VideoColumns.BOOKMARK }, BaseColumns._ID + "=?",
					new String[] { String.valueOf(videoId) }, null);
				if ((tmpCursor != null) && (tmpCursor.getCount() > 0)) {
					tmpCursor.moveToFirst();
					bookmark = tmpCursor.getLong(0);
				}
			} catch (Exception ex) {
				Log.w("OllehMediaPlayer", "[MyPlayListItemAdapter.bindView] Exception=" + ex.toString());
			} finally {
				if (tmpCursor != null) {
					tmpCursor.close();
					tmpCursor = null;
				}
			}

			// Shows time left after the bookmark. For example, a duration of 600000 with a
			// bookmark of 120000 passes 480000.
			holder.mDuration.setText(Util.getDuration(intduration - bookmark, false));
		}

		int currPos = cursor.getPosition();

		// Views are recycled, so the row recorded as slide-open must have its drawer reopened each
		// time it is bound.
		if (getSlideIndex() == currPos) {
			openSlide(currPos, holder.mSlideView, false);
		}

		holder.mDelButton.setTag(holder.mDeleteHolder);
		MyPlayListItemActivity activity = (MyPlayListItemActivity) mContext;
		// In EDIT mode the drawer button is INVISIBLE and keeps its space. In DEL mode the drawer
		// button and the drawer are removed and the delete button is shown. Any other mode shows
		// the drawer button and hides delete.
		if (activity.getMode() == MyPlayListItemActivity.LAYOUT_MODE.EDIT) {
			holder.mOutButton.setVisibility(View.INVISIBLE);
		} else if (activity.getMode() == MyPlayListItemActivity.LAYOUT_MODE.DEL) {
			holder.mOutButton.setVisibility(View.GONE);
			holder.mDelButton.setVisibility(View.VISIBLE);
			holder.mSlideView.setVisibility(View.GONE);
		} else {
			holder.mDelButton.setVisibility(View.GONE);
			holder.mOutButton.setVisibility(View.VISIBLE);
		}

		// A new listener per bind captures this row's position, and the drawer actions use it to
		// move mCursor.
		ButtonClickListener bcl = new ButtonClickListener();
		bcl.position = currPos;

		holder.mOutButton.setOnClickListener(bcl);
		holder.mInButton.setOnClickListener(bcl);
		holder.mShare.setOnClickListener(bcl);
		holder.mRingtone.setOnClickListener(bcl);
		holder.mUpload.setOnClickListener(bcl);
		// The delete button's tag is the DeleteHolder set just above. The click reads it at click
		// time, so the id and order come from the latest bind.
		holder.mDelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteHolder h = (DeleteHolder) v.getTag();

				deleteItem(h.id, h.order);
			}
		});
		v.setTag(holder);
		holder.mSlideView.setOnClickListener(bcl);
		mRecycleList.add(new WeakReference<View>(v));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
		// Builds the row once per view and caches every child in a ViewHolder so bindView avoids
		// repeated findViewById calls.
		View v = mInflater.inflate(R.layout.playlist_sub_item, null);
		ViewHolder holder = new ViewHolder();
		LinearLayout al = (LinearLayout) v.findViewById(R.id.thumb_audio_image_layout);
		LinearLayout vl = (LinearLayout) v.findViewById(R.id.thumb_video_image_layout);

		holder = new ViewHolder();
		holder.mDeleteHolder = new DeleteHolder();
		holder.mDeleteHolder.id = -1;
		holder.mDeleteHolder.order = 0;
		holder.mOutButton = (ImageButton) v.findViewById(R.id.out_button);
		holder.mInButton = (Button) v.findViewById(R.id.in_button);
		holder.mSlideView = (LinearLayout) v.findViewById(R.id.slide);
		holder.mShare = (ImageView) v.findViewById(R.id.btn_share);
		holder.mRingtone = (ImageView) v.findViewById(R.id.btn_ringtone);
		holder.mUpload = (ImageView) v.findViewById(R.id.btn_upload);
		holder.mName = (TextView) v.findViewById(R.id.name);
		holder.mArtist = (TextView) v.findViewById(R.id.artist);
		holder.mDuration = (TextView) v.findViewById(R.id.duration);
		holder.mDelButton = (ImageButton) v.findViewById(R.id.playlist_item_del_btn);

		// The drawer buttons carry their own row's slide view as a tag. The out_button handler
		// opens exactly that drawer.
		holder.mOutButton.setTag(holder.mSlideView);
		holder.mInButton.setTag(holder.mSlideView);
		if (mIsAudio) {
			al.setVisibility(View.VISIBLE);
			vl.setVisibility(View.GONE);
			holder.mThumb = (ImageView) v.findViewById(R.id.thumb_audio_image);
		} else {
			// Video rows show the video thumbnail frame and hide the ringtone action, since
			// ringtone only acts on audio. The drawer is padded by 82dp from the left.
			al.setVisibility(View.GONE);
			vl.setVisibility(View.VISIBLE);
			holder.mThumb = (ImageView) v.findViewById(R.id.thumb_video_image);
			holder.mRingtone.setVisibility(View.GONE);
			RelativeLayout sl = (RelativeLayout) v.findViewById(R.id.slide_layout);
			sl.setPadding(Util.DipToPixel(mContext, 82.0F), 0, 0, 0);
		}

		v.setTag(holder);

		return v;
	}

	class ViewHolder {
		LinearLayout mSlideView;
		ImageButton mOutButton;
		Button mInButton;
		ImageView mThumb;
		TextView mName;
		TextView mArtist;
		TextView mDuration;
		ImageView mShare;
		ImageView mRingtone;
		ImageView mUpload;
		ImageButton mDelButton;
		DeleteHolder mDeleteHolder;
	}

	/**
	 * Holds the media ID and play order of a row. It is the delete button's tag, which passes them
	 * to deleteItem.
	 */
	class DeleteHolder {
		int id;
		int order;
	}

	/**
	 * Handles clicks on a row's drawer buttons and on the dialogs those buttons open. req records
	 * which dialog is pending, so the shared DialogInterface callback knows what the positive or
	 * negative button means.
	 */
	class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
		private static final int REQ_NONE = -1;
		private static final int REQ_SHARE = 0;
		private static final int REQ_RINGTONE = 2;
		private static final int REQ_DELETE = 3;
		private static final int REQ_UPLOAD = 4;
		private static final int REQ_NETWORK_NOT_CONNECTED = 5;
		private static final int REQ_NETWORK_ROAMING = 6;
		private static final int REQ_LOGIN = 7;
		private static final int REQ_CHECK_UPLOAD = 8;
		public static final int UPLOAD_STATE_SUCCESS = 0;
		public static final int UPLOAD_STATE_FAIL = 1;
		public static final int UPLOAD_STATE_CANCEL = 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;
		private int req = REQ_NONE;
		int position = -1;

		/**
		 * Built with the current thread's Looper. Since listeners are made in bindView, upload
		 * thread messages run as UI callbacks. Returning false leaves the message unhandled for
		 * any further handling.
		 */
		Handler mUploadHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case UPLOAD_STATE_SUCCESS:
						if (mPopupDialog.isShowing()) {
							mPopupDialog.dismiss();
						}

						// Moves the shared cursor back to this row so the ucloud record is written
						// from the uploaded item's columns.
						mCursor.moveToPosition(position);
						Util.insertUcloudDB(mContext, 1, mCursor);
						I.R.showToastMessage(mParent, R.string.upload_completed);
						break;
					case UPLOAD_STATE_FAIL:
						if (mPopupDialog.isShowing()) {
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
								switch (which) {
									case Dialog.BUTTON_POSITIVE:
										dialog.dismiss();
										// Retry runs the network check again instead of calling
										// upload directly, so a network change since the failure
										// is handled.
										accessNetwork();
										break;
									case Dialog.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
								}
							}
						});
						popup.show();
						break;
					case UPLOAD_STATE_CANCEL:
						if (mPopupDialog.isShowing()) {
							mPopupDialog.dismiss();
						}
						break;
					case UPLOAD_STATE_PROGRESS:
						// arg1 is the number of bytes written in one chunk, so the bar climbs
						// toward the maximum set from the file length.
						mPopupDialog.incrementProgressBy(msg.arg1);
						break;
				}

				return false;
			}
		});

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.out_button:
					LinearLayout drawerLayout = (LinearLayout) v.getTag();
					if (drawerLayout != null) {
						// A null tag means the view has no slide view attached, so nothing opens.
						openSlide(position, drawerLayout, true);
					}
					break;
				case R.id.in_button:
					closeSlide(true);
					break;
				case R.id.btn_share:
					req = REQ_SHARE;
					share(position);
					closeSlide(false);
					break;
				case R.id.btn_upload:
					accessNetwork();
					closeSlide(false);
					break;
				case R.id.btn_ringtone:
					if (ringtone(position)) {
						I.R.showToastMessage(mParent, R.string.complete_ringtone);
					}
					closeSlide(false);
					break;
				case R.id.btn_delete:
					req = REQ_DELETE;

					PopupDialog popup = new PopupDialog(mParent, "question");
					popup.setMessage(R.string.confirm_to_delete);
					popup.setPositiveButton(R.string.yes);
					popup.setNegativeButton(R.string.no);
					// The confirm dialog reports back to this listener. req = REQ_DELETE makes its
					// positive button call delete.
					popup.setOnClickListener(this);
					popup.setCancelable(false);
					popup.show();

					closeSlide(false);
					break;
			}

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				switch (req) {
					case REQ_DELETE:
						if (delete(position)) {
							I.R.showToastMessage(mParent, R.string.complete_delete);
						}
						break;
					// These branches return early and skip the reset of req at the end. A req set
					// by the repeated accessNetwork call then stays in place for the dialog it
					// opens.
					case REQ_NETWORK_NOT_CONNECTED:
						dialog.dismiss();
						accessNetwork();
						return;
					case REQ_CHECK_UPLOAD:
						dialog.dismiss();
						accessNetwork();
						return;
					case REQ_NETWORK_ROAMING:
						// Records the roaming answer before retrying: 1 on the positive button,
						// and 2 on the negative button below.
						NetworkUtil.setRoamingPreference(mContext, 1);
						dialog.dismiss();
						accessNetwork();
						return;
					case REQ_LOGIN:
						Intent intent = new Intent(mContext, SettingLoginActivity.class);
						mContext.startActivity(intent);
						break;
				}
				// Dismisses the dialog for delete, login and any other req. After either button,
				// req goes back to REQ_NONE.
				dialog.dismiss();
			} else if (which == Dialog.BUTTON_NEGATIVE) {
				switch (req) {
					case REQ_NETWORK_ROAMING:
						NetworkUtil.setRoamingPreference(mContext, 2);
						break;
				}
				dialog.dismiss();
			}
			req = REQ_NONE;
		}

		/**
		 * Chooses what to do from the network status. Offline, roaming-unanswered and
		 * 3G-not-allowed each open a dialog whose positive button calls this method again. Wi-Fi
		 * uploads at once. Allowed 3G uploads only when the size check passes.
		 */
		private void accessNetwork() {
			int status = NetworkStatus.getNetworkStatus(mContext);

			switch (status) {
				case NetworkStatus.NETWORK_NOT_ONLINE:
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
				case NetworkStatus.NETWORK_ONLINE_WIFI:
					upload(position);
					break;
				case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
				case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
					// On allowed 3G, a file above the size limit triggers a prompt to connect
					// Wi-Fi and retry. Smaller files upload at once.
					if (check3FUploadFileSizeMax(position)) {
						req = REQ_CHECK_UPLOAD;
						PopupDialog mWIFI = new PopupDialog(mParent, "confirm");
						mWIFI.setTitle(R.string.network_connect_WIFI_title);
						mWIFI.setMessage(R.string.network_connect_WIFI_upload);
						mWIFI.setPositiveButton(R.string.network_retry);
						mWIFI.setNegativeButton(R.string.cancel);
						mWIFI.setOnClickListener(this);
						mWIFI.setCancelable(false);
						mWIFI.show();
					} else {
						req = REQ_UPLOAD;
						upload(position);
					}
					break;
				case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
					PopupDialog n_popup = new PopupDialog(mParent, "confirm");
					n_popup.setTitle(R.string.network_title);
					n_popup.setMessage(R.string.network_3G_permit_popup);
					n_popup.setPositiveButton(R.string.metwork_3g_permit);
					n_popup.setNegativeButton(R.string.close);
					n_popup.setOnClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case Dialog.BUTTON_POSITIVE:
									// Turning on the 3G access flag and then calling this method
									// again means the next status check can take the 3G branch.
									NetworkUtil.set3GAccessFlag(mContext, true);
									dialog.dismiss();
									accessNetwork();
									break;
								case Dialog.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
							}
						}
					});
					n_popup.show();
					break;
				case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
					req = REQ_NETWORK_ROAMING;
					PopupDialog r_popup = new PopupDialog(mParent, "confirm");
					r_popup.setTitle(R.string.network_3G_setting_title);
					r_popup.setMessage(R.string.network_3G_roaming_popup);
					r_popup.setPositiveButton(R.string.permit);
					r_popup.setNegativeButton(R.string.not_permit);
					r_popup.setOnClickListener(this);
					r_popup.setCancelable(false);
					r_popup.show();
					break;
			}
		}

		/**
		 * Returns false and opens nothing if the position is no longer in the cursor. Audio is
		 * shared as a media-store content URI with its artist; video is shared as a file URI from
		 * its DATA path, with a null artist.
		 */
		private boolean share(int position) {

			if (!mCursor.moveToPosition(position)) {
				return false;
			}

			Uri uri = null;
			String title = null;
			String artist = null;
			int type = 0;

			if (mIsAudio) {
				// Audio
				int audioId = mCursor.getInt(mCursor.getColumnIndex(mIDColumnName));
				uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, audioId);
				title = mCursor.getString(mCursor.getColumnIndex(Media.TITLE));
				artist = mCursor.getString(mCursor.getColumnIndex(Media.ARTIST));
				type = 1; // audio type
			} else {
				// Video
				String filePath = mCursor.getString(mCursor.getColumnIndex(MediaColumns.DATA));
				uri = Uri.fromFile(new File(filePath));
				title = mCursor.getString(mCursor.getColumnIndex(Media.TITLE));
				type = 2; // video type
			}

			Intent intent = new Intent(mContext, PopupShareActivity.class);
			intent.putExtra("uri", uri.toString());
			intent.putExtra("title", title);
			intent.putExtra("artist", artist);
			intent.putExtra("type", type);

			mContext.startActivity(intent);

			return true;
		}

		/**
		 * Only audio rows are handled. The item becomes the default ringtone and is flagged
		 * IS_RINGTONE in the media store. Video rows return false, so the caller shows no success
		 * toast.
		 */
		private boolean ringtone(int position) {

			if (!mCursor.moveToPosition(position)) {
				return false;
			}

			if (mIsAudio) {
				int audioId = mCursor.getInt(mCursor.getColumnIndex(mIDColumnName));
				Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, audioId);

				RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, uri);

				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

				mContext.getContentResolver().update(uri, values, null, null);
			} else {
				return false;
			}

			return true;
		}

		/**
		 * Reached only from the delete confirmation. It removes the file from storage if it
		 * exists, then calls MediaFileUtil with the row's ID and the album-art URI built from
		 * ALBUM_ID. Finally it closes the drawer and refreshes the list.
		 */
		private boolean delete(int position) {

			if (!mCursor.moveToPosition(position)) {
				return false;
			}

			int audioId = mCursor.getInt(mCursor.getColumnIndex(mIDColumnName));
			String filePath = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
			File file = new File(filePath);

			if (file.exists()) {
				file.delete();
			}

			int albumId = mCursor.getInt(mCursor.getColumnIndex(Media.ALBUM_ID));

			MediaFileUtil.deleteAudioFileById(
				mContext, audioId, ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId));

			closeSlide(false);

			notifyDataSetChanged();

			return true;
		}

		/**
		 * Returns false with no dialog when the row is gone or its DATA path is null. Otherwise it
		 * returns true, whether an upload started or the login dialog was shown.
		 */
		private boolean upload(int position) {
			if (!mCursor.moveToPosition(position)) {
				return false;
			}

			final String filePath = mCursor.getString(mCursor.getColumnIndex(MediaColumns.DATA));

			if (filePath == null) {
				return false;
			}

			// Keeps the text after the last slash as the name in the progress dialog. For example,
			// /sdcard/Music/a.mp3 gives a.mp3.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

			final UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();

			// When the client is not logged in, no upload starts. The else branch opens a dialog
			// whose positive button launches the login settings screen.
			if (ucloudClient.isLogIn()) {
				mUploadCancel = false;

				mPopupDialog = new PopupDialog(mParent, "progress");
				mPopupDialog.setTitle(R.string.popup_upload, true);
				mPopupDialog.setMessage(fileName);
				mPopupDialog.setNeutralButton(R.string.cancel);
				mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
				mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mUploadCancel = true;
						mPopupDialog.dismiss();
						I.R.showToastMessage(mParent, R.string.upload_canceled);
					}
				});
				mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Swallow the search and menu keys.
						if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU)) {
							return true;
						} else {
							return false;
						}
					}
				});
				mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mUploadCancel = true;
						I.R.showToastMessage(mParent, R.string.upload_canceled);
					}
				});

				mPopupDialog.show();

				// The network work runs on its own thread. The thread first loads the folder list
				// if needed, then resolves the remote path, then streams the file. Every outcome
				// is reported through mUploadHandler, and the cancel flag is checked before and
				// after the transfer.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (!ucloudClient.isUploadFolder()) {
							boolean result = Util.ucloudGetFolderList(mContext);

							if (result == false) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}
						}

						if (mUploadCancel) {
							mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
							return;
						} else {
							String remoteLocation = ucloudClient.getUploadPath(filePath);

							if (remoteLocation == null) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}

							boolean result = doUpload(remoteLocation, ucloudClient.getLocation());

							if (mUploadCancel) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								return;
							} else {
								if (result == false) {
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
									return;
								} else {
									Debug.e(false, "ButtonClickListener", "upload -- upload done");
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);
								}
							}
						}
					}

					// Streams the file in 2048-byte chunks with a 10 ms pause after each. For
					// example, a 5000-byte file is sent as 2048, 2048 and 904 bytes, each posted
					// as progress. Returns false on any exception or OutOfMemoryError.
					private boolean doUpload(String remoteLocation, String auth) {
						boolean result = true;
						HttpURLConnection httpURLConnection = null;
						HttpsURLConnection httpsURLConnection = null;
						DataOutputStream dos = null;
						InputStream in = null;

						try {
							Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
							Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation);

							File file = new File(filePath);
							long len = file.length();
							int readLength = 2 * 1024;
							// Files over 1024000 bytes take type 1. For example, 2000000 bytes
							// gives type 1 and 500000 bytes gives type 2.
							long defType = 1000 * 1024;
							int type = 2;

							// large files take the HttpURLConnection branch; both stay on the store's https address
							if (len > defType)
							{
								type = 1;
							}

							// Sets the bar's maximum to the byte length so the summed progress
							// chunks end exactly at the maximum.
							mPopupDialog.setMax((int) len);

							URL url = new URL(remoteLocation);

							if (type == 1) {
								httpURLConnection = (HttpURLConnection) url.openConnection();
								httpURLConnection.setRequestMethod("PUT");
								httpURLConnection.setChunkedStreamingMode(1000 * 1024);
							} else {
								httpsURLConnection = (HttpsURLConnection) url.openConnection();
								httpsURLConnection.setRequestMethod("PUT");
								httpsURLConnection.setChunkedStreamingMode(1000 * 1024);
							}

							if (type == 1) {
								httpURLConnection.setDoInput(true);
								httpURLConnection.setDoOutput(true);
								httpURLConnection.setUseCaches(false);
								// Sends the client's getLocation value as the Authorization header
								// of the PUT request.
								httpURLConnection.setRequestProperty("Authorization", auth);
							} else {
								httpsURLConnection.setDoInput(true);
								httpsURLConnection.setDoOutput(true);
								httpsURLConnection.setUseCaches(false);
								httpsURLConnection.setRequestProperty("Authorization", auth);
							}

							byte buff[] = new byte[readLength];

							try {
								Debug.e(false, "Thread", "doUpload -- new FileInputStream");
								in = new FileInputStream(filePath);

								Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
								if (type == 1) {
									dos = new DataOutputStream(httpURLConnection.getOutputStream());
								} else {
									dos = new DataOutputStream(httpsURLConnection.getOutputStream());
								}

								while (true) {
									// Checking cancel before each read stops a transfer within one
									// chunk. Disconnecting and nulling the connection also skips
									// the response read and the final disconnect below.
									if (mUploadCancel) {
										if (type == 1) {
											httpURLConnection.disconnect();
											httpURLConnection = null;
										} else {
											httpsURLConnection.disconnect();
											httpsURLConnection = null;
										}
										break;
									}

									int length = in.read(buff, 0, readLength);

									if (length < 0) {
										break;
									}

									dos.write(buff, 0, length);
									ProgressUpdate(length);
									Thread.sleep(10);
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

								// Asking for the input stream makes the request complete and reads
								// its response. An error status throws here, which the catch turns
								// into a false result.
								if (!mUploadCancel) {
									Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
									InputStream is;
									if (type == 1) {
										is = httpURLConnection.getInputStream();
									} else {
										is = httpsURLConnection.getInputStream();
									}
									Debug.e(false, "Thread", "doUpload -- is.close()");
									is.close();
								}
							} catch (OutOfMemoryError E) {
								result = false;
								System.gc();

							} catch (Exception e) {
								result = false;
								Log.e("FileUpload Exception", e.toString());
							} finally {
								// Closes whichever stream is still open after a break or a
								// failure. Close errors are ignored so the connection cleanup
								// below still runs.
								if (in != null) {
									try {
										in.close();
										in = null;
									} catch (Exception e) {
										;
									}
								}
								if (dos != null) {
									try {
										dos.close();
										dos = null;
									} catch (Exception e) {
										;
									}
								}
								System.gc();
							}

							if (type == 1) {
								if (httpURLConnection != null) {
									httpURLConnection.disconnect();
									httpURLConnection = null;
								}
							} else {
								if (httpsURLConnection != null) {
									httpsURLConnection.disconnect();
									httpsURLConnection = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							result = false;
						}
						System.gc();
						return result;
					}

					// Posts a chunk's size to the UI handler from the worker thread.
					private void ProgressUpdate(int progress) {
						mUploadHandler.sendMessage(mUploadHandler
							.obtainMessage(UPLOAD_STATE_PROGRESS, progress, 0));
					}
				}).start();
			} else {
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
			return true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		mImageLoader.stop();
		super.finalize();
	}

	public void stop() {
		mImageLoader.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Saves the shared cursor's position and restores it at the end, because the adapter keeps
		// reading mCursor during binding.
		int currPos = mCursor.getPosition();

		mCursor.moveToPosition(position);

		String type = mCursor.getString(mCursor.getColumnIndex(Audio.Media.MIME_TYPE));
		String _id = mCursor.getString(mCursor.getColumnIndex(mIDColumnName));
		// Video rows keep "-1" for artist and album, since those columns are read only for audio.
		String artistID = "-1";
		String albumID = "-1";

		if (mIsAudio) {
			artistID = mCursor.getString(mCursor.getColumnIndex(Audio.Media.ARTIST_ID));
			albumID = mCursor.getString(mCursor.getColumnIndex(Audio.Media.ALBUM_ID));
		}

		String playListID = String.valueOf(mListId);

		PlayerUtil.startPlayerWithCategory(mParent, mPlaylistType, type, _id, albumID, artistID, playListID, "S");
		mCursor.moveToPosition(currPos);
	}

	/**
	 * Returns true only when the row's SIZE is over 10485760. For example, 20000000 returns true
	 * and 5000000 returns false. A null size or a position no longer in the cursor returns false.
	 */
	private boolean check3FUploadFileSizeMax(int position) {

		if (!mCursor.moveToPosition(position)) {
			return false;
		}

		boolean result = false;
		String fileSize = mCursor.getString(mCursor.getColumnIndex(Media.SIZE));

		if (fileSize != null) {
			String upload3GFileSizeMax = "10485760";
			long mMaxSize = Long.parseLong(upload3GFileSizeMax);
			// Long.parseLong throws NumberFormatException if the stored size is not a plain
			// integer.
			long mSize = Long.parseLong(fileSize);

			if (mMaxSize < mSize) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE ||
				event.getAction() == MotionEvent.ACTION_UP) {
			closeSlide(false);
		}

		return false;
	}

	/**
	 * Removes the member with this media ID from playlist mListId. When the list held exactly one
	 * row before the call, the activity gets both counts so it can switch to its empty-list image.
	 */
	void deleteItem(int id, int order) {
		int beforeCount = mCursor.getCount();

		int afterCount = I.M.deletePlaylistMembers(
			mContext, mIsAudio, mListId, String.valueOf(id));

		if ((beforeCount == 1) && (mContext instanceof MyPlayListItemActivity)) {
			((MyPlayListItemActivity) mContext).setNoItemImage(beforeCount, afterCount);
		}

		I.R.showToastMessage(mParent, R.string.toast_playlist_delted);
	}

	/**
	 * Weak references whose views have been collected yield null from get().
	 */
	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			Util.recursiveRecycle(ref.get());
		}
	}

	/**
	 * Translates list positions into stored PLAY_ORDER values before moving. For example, dragging
	 * row 2 (order 3) to row 5 (order 6) calls moveItem with 3 and 6. The cursor position is
	 * restored first so binding is unaffected.
	 */
	public void drag(int from, int to) {
		Log.d("OllehMediaPlayer", "[MyPlayListItemAdapter.drag] from=" + from + ", to=" + to);
		int curPos = mCursor.getPosition();
		int newFrom = 0;
		int newTo = 0;
		mCursor.moveToPosition(from);
		newFrom = mCursor.getInt(mCursor.getColumnIndex(Audio.Playlists.Members.PLAY_ORDER));
		mCursor.moveToPosition(to);
		newTo = mCursor.getInt(mCursor.getColumnIndex(Audio.Playlists.Members.PLAY_ORDER));

		mCursor.moveToPosition(curPos);

		I.M.moveItem(mContext, mIsAudio, mListId, newFrom, newTo);
	}
}
