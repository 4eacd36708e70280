/*
 * Shows the device's videos from a MediaStore cursor, sorted by title, as rows with a thumbnail,
 * duration, remaining time and a first-letter section header, plus a slide panel of share,
 * playlist, delete and upload actions. Each bound row gets its own ButtonClickListener, which
 * keeps the row position and a request code `req` so its shared dialog callback knows which
 * question was answered. Upload goes through accessNetwork, whose dialogs can loop back to it.
 * Upload then starts a worker thread that PUTs the file and reports progress and the outcome
 * through mUploadHandler. The static mUploadCancel flag links the progress dialog to that thread.
 */
package com.lormenia.ui.video;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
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
import com.lormenia.ui.music.PopupPlayListActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Cursor adapter that relies on IndexedListAdapter for the slide-panel state, and also listens for
 * touches so that a scroll or release closes any open slide panel.
 */
public class VideoStorageTitleListAdapter extends IndexedListAdapter implements View.OnTouchListener {
	/**
	 * The progress dialog of the current upload. It is replaced on each upload, its maximum is set
	 * from the worker thread, and it is dismissed from mUploadHandler.
	 */
	PopupDialog mPopupDialog; //for uCloud

	/**
	 * Caches a row's child views. newView stores it as the row's tag so bindView can skip
	 * findViewById on recycled rows.
	 */
	class ViewHolder
	{
		LinearLayout mSlideView;
		ImageView    mThumb;
		ImageView    mShare;
		ImageView    mMy;
		ImageView    mDelete;
		ImageView    mUpload;
		ImageButton  mOutButton;
		Button       mInButton;
		TextView     mName;
		TextView     mDuration;
		TextView     mBookmark;
		TextView     mAlphabetIndex;
	}

	class SlideData {
		boolean mIsOpened = false;
		int mPos = 0;

		SlideData() {
		}

		SlideData(boolean open, int pos) {
			mIsOpened = open;
			mPos = pos;
		}
	}
	
	/**
	 * Loads thumbnails in the background, using the default icon and border drawables. Call stop()
	 * when the list goes away.
	 */
	ImageLoader mImageLoader;

	/**
	 * The context must be an Activity whose layout holds R.id.no_item, because the observer below
	 * casts to Activity and looks that view up.
	 */
	public VideoStorageTitleListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		setColumnNameForSorting(MediaStore.Video.Media.DEFAULT_SORT_ORDER);	 // title

		// The loader gets the application context, while its drawables come from the given
		// context's resources.
		mImageLoader = new ImageLoader(context.getApplicationContext(),
			context.getResources().getDrawable(R.drawable.video_icon_default),
			context.getResources().getDrawable(R.drawable.video_border));
			
		// Shows the empty-list view whenever a data change leaves the cursor with zero rows, and
		// hides it otherwise.
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if(getCursor().getCount() == 0)
				{
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}
				else
				{
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fills a row from the cursor's current row. It needs the ViewHolder tag from newView, and it
	 * moves the cursor briefly, so the position is restored before super.bindView runs.
	 */
	@Override
	public void bindView(final View v, final Context context, final Cursor cursor) {

		ViewHolder h = (ViewHolder)v.getTag();
		// set title
		h.mName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));

		// set thumbnail
		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
		// The thumbnail URI is derived from the media id. DisplayImage fills mThumb, showing the
		// default icon until the image is ready.
		Uri thumbUri = PlayerUtil.getVideoThumbUri(context, id);
		mImageLoader.DisplayImage(thumbUri, h.mThumb);
		long intduration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
		// DURATION is in milliseconds, as MediaStore defines it, and Util.getDuration formats it
		// for display.
		h.mDuration.setText(Util.getDuration(intduration, true));

		// set bookmark
		long bookmark = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BOOKMARK));
		// Shows the time left after the bookmark. For example, a duration of 600000 with a
		// bookmark of 150000 displays the formatted 450000. A bookmark of zero clears the text.
		if (bookmark > 0) {
			h.mBookmark.setText(Util.getDuration(intduration - bookmark, true));
		} else if (0 == bookmark) {
			h.mBookmark.setText(null);
		}

		// The section header shows the uppercased first character of the title. Korean syllables
		// are reduced to their initial consonant, so every title starting with the same consonant
		// falls under one header.
		char currFirstChar = 0;
		int index = cursor.getPosition();
		String strTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
		h.mAlphabetIndex.setVisibility(View.GONE);
		// A null or empty title leaves the header hidden.
		if (strTitle != null && strTitle.length() > 0) {
			currFirstChar = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)).toUpperCase().charAt(0);
			if (CharacterUtil.isKorean(currFirstChar)) {
				currFirstChar = CharacterUtil.getInitialConsonant(currFirstChar);
			}

			// The first row always shows its header.
			if (index == 0) {
				h.mAlphabetIndex.setVisibility(View.VISIBLE);
				h.mAlphabetIndex.setText(String.valueOf(currFirstChar));
			} else {
				// Reads the previous row's title from the same cursor. If that title is null or
				// empty, the header stays hidden.
				cursor.moveToPosition(index - 1);
				String strCompareTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
				if (strCompareTitle != null && strCompareTitle.length() > 0) {
					char compareFirstChar = strCompareTitle.toUpperCase().charAt(0);
					int compareLangType = CharacterUtil.getLangType(compareFirstChar);
					int currLangType = CharacterUtil.getLangType(currFirstChar);

					if (CharacterUtil.isKorean(compareFirstChar)) {
						compareFirstChar = CharacterUtil.getInitialConsonant(compareFirstChar);
					}
					// Language types below 3 compare the characters directly: "apple" followed by
					// "Banana" gives 'A' against 'B', so "B" is shown. A type of 3 or more shows a
					// single "#" header, and only on the first such row after a row of type below
					// 3.
					if (currLangType < 3) {
						// title first characters not comparing korean, english and others
						if (currFirstChar != compareFirstChar) {
							h.mAlphabetIndex.setVisibility(View.VISIBLE);
							h.mAlphabetIndex.setText(String.valueOf(currFirstChar));
						} else {
							h.mAlphabetIndex.setVisibility(View.GONE);
						}

					} else if (currLangType >= 3 && compareLangType < 3) {
						// title first characters is others
						h.mAlphabetIndex.setVisibility(View.VISIBLE);
						h.mAlphabetIndex.setText("#");

					} else {
						h.mAlphabetIndex.setVisibility(View.GONE);
					}
				}
				// Moves back to this row so the code below and super.bindView read the right data.
				cursor.moveToPosition(index);
			}
		}

		// open slide if slide list is opened last
		if (getSlideIndex() == index) {
			openSlide(index, h.mSlideView, false);
		}


		// A new listener on each bind fixes the row index that every button in this row acts on,
		// and keeps its own `req` state.
		ButtonClickListener bcl = new ButtonClickListener();
		bcl.position = index;
		h.mOutButton.setOnClickListener(bcl);
		h.mInButton.setOnClickListener(bcl);
		h.mShare.setOnClickListener(bcl);
		h.mMy.setOnClickListener(bcl);
		h.mDelete.setOnClickListener(bcl);
		h.mUpload.setOnClickListener(bcl);
		h.mSlideView.setOnClickListener(bcl);

		v.setTag(h);
		super.bindView(v, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

    	View v = mInflater.inflate(R.layout.video_storage_title_list_item, null);
    	
    	ViewHolder h = new ViewHolder();
    	h.mSlideView = (LinearLayout) v.findViewById(R.id.slide);
    	h.mThumb = (ImageView)v.findViewById(R.id.thumb_image);
    	h.mShare = (ImageView)v.findViewById(R.id.btn_share);
    	h.mMy = (ImageView)v.findViewById(R.id.btn_my);
    	h.mDelete = (ImageView)v.findViewById(R.id.btn_delete);
    	h.mUpload = (ImageView)v.findViewById(R.id.btn_upload);
    	h.mOutButton = (ImageButton)v.findViewById(R.id.out_button);
    	h.mInButton = (Button)v.findViewById(R.id.in_button);
    	h.mName = (TextView)v.findViewById(R.id.name);
    	h.mDuration = (TextView)v.findViewById(R.id.duration);
    	h.mBookmark = (TextView)v.findViewById(R.id.bookmark);
    	h.mAlphabetIndex = (TextView)v.findViewById(R.id.txt_alphabet_index);
    	v.setTag(h);
    	
		return v;
	}

	/**
	 * Handles both the row's button taps and the answers to the dialogs it shows. Because one
	 * DialogInterface callback serves several dialogs, `req` must be set before each such dialog
	 * is shown.
	 */
	class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
		/**
		 * Message codes that the upload thread sends to mUploadHandler. For PROGRESS, arg1 carries
		 * the byte count of the chunk.
		 */
		public static final int UPLOAD_STATE_SUCCESS = 0;
		public static final int UPLOAD_STATE_FAIL = 1;
		public static final int UPLOAD_STATE_CANCEL = 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;

		/**
		 * Request codes for the dialogs. onClick(DialogInterface) has cases only for DELETE, the
		 * network codes, LOGIN and CHECK_UPLOAD. Any other value falls through to a plain dismiss.
		 */
		private static final int REQ_NONE = -1;
		private static final int REQ_SHARE = 0;
		private static final int REQ_MY = 1;
		private static final int REQ_DELETE = 3;
		private static final int REQ_UPLOAD = 4;
		private static final int REQ_NETWORK_NOT_CONNECTED = 5;	// 비접속 상태
		private static final int REQ_NETWORK_ROAMING = 6;		// 로밍 및 3.5G -Wi-Fi 접속 상태
		private static final int REQ_LOGIN = 7;		// 로그인 전
		private static final int REQ_CHECK_UPLOAD = 8;		// upload check...

		private int req = REQ_NONE;
		int position = -1;

		/**
		 * out_button opens the slide panel of this row. in_button closes it, passing true. Every
		 * action closes it, passing false.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.out_button:
				// The slide layout is found through the button's parent, because the listener is
				// not given the row view.
				LinearLayout view = (LinearLayout)((ViewGroup)v.getParent()).findViewById(R.id.slide);
				openSlide(position, view, true);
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
				// Upload sets no request code here, because accessNetwork picks one that matches
				// the network state.
				accessNetwork();
				closeSlide(false);
				break;

			case R.id.btn_delete:
				req = REQ_DELETE;

				// Deleting only happens after a yes in this dialog, which reaches
				// onClick(DialogInterface) with REQ_DELETE. The dialog cannot be cancelled, and
				// its key listener eats the search and menu keys, so yes and no are the only ways
				// out.
				PopupDialog popup = new PopupDialog(mContext, "question");
				popup.setMessage(R.string.confirm_to_delete);
				popup.setPositiveButton(R.string.yes);
				popup.setNegativeButton(R.string.no);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
							return true;
						else
							return false;
					}
				});
				popup.show();

				closeSlide(false);
				break;
			}
		}

		/**
		 * Answers to dialogs that have this listener. The retry branches dismiss the dialog and
		 * run accessNetwork again, then return before `req` is reset, because accessNetwork may
		 * already have set `req` for the next dialog it shows.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (req) {
				case REQ_DELETE:// delete
					if (delete(position)) {
						Toast.makeText(mContext, R.string.complete_delete, Toast.LENGTH_SHORT).show();
					}
					break;
				 case REQ_NETWORK_ROAMING: //3G 설정 팝업
				 // Stores 1 when roaming is permitted and 2 when it is refused, as the negative
				 // branch below does.
				 NetworkUtil.setRoamingPreference(mContext, 1);
				 dialog.dismiss();
				 accessNetwork();
				 return;
				 case REQ_NETWORK_NOT_CONNECTED: //네트워크 설정 팝업
					 dialog.dismiss();
					 accessNetwork();
					 return;
				 case REQ_LOGIN : //로그인 설정창으로 이동
					Intent intent = new Intent(mContext, SettingLoginActivity.class);
					mContext.startActivity(intent);
				 break;
				 case REQ_CHECK_UPLOAD : 
					 dialog.dismiss();
					 accessNetwork();
					 return;
				 default:
					 break;
				}
				dialog.dismiss();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				switch (req) {
				 case REQ_NETWORK_ROAMING: //3G 설정 팝업
				 NetworkUtil.setRoamingPreference(mContext, 2);
				 break;
				 case REQ_NETWORK_NOT_CONNECTED:
				 break;
				 default:
					 break;
				}
				dialog.dismiss();
			}
			req = REQ_NONE;
		}

		private boolean share(int position) {

			if (mCursor.moveToPosition(position)) {
				String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				Uri uri = Uri.fromFile(new File(filePath));
				String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.TITLE));

				Intent intent = new Intent(mContext, PopupShareActivity.class);
				intent.putExtra("uri", uri.toString());
				intent.putExtra("title", title);
				intent.putExtra("type", 2);
				mContext.startActivity(intent);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Passes the row's media fields to the playlist popup, which is started for a result with
		 * request code 0x409. If the move fails, mediaID stays -1. The method returns false in
		 * every case.
		 */
		private boolean my(int position) {
			int mediaID = -1;
			if (mCursor.moveToPosition(position))
				mediaID = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));

			Intent intent = new Intent(mContext,PopupPlayListActivity.class);
			intent.putExtra("mediaID", mediaID);
			intent.putExtra("isAudio", false);
			intent.putExtra("data", mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
			intent.putExtra("bookmark", mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK)));
			intent.putExtra("duration", mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
			intent.putExtra("title", mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
			intent.putExtra("size", mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
			intent.putExtra("mimeType", mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
			((Activity)mContext).startActivityForResult(intent, 0x409);

			return false;

		}

		/**
		 * Removes the file from storage, then removes its media record and thumbnail through
		 * MediaFileUtil. It then drops the cached thumbnail and refreshes the list. A true result
		 * makes the caller show the deletion toast.
		 */
		private boolean delete(int position) {
			int videoId;
			if (mCursor.moveToPosition(position)) {
				videoId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
				String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}

				// Builds the thumbnail URI by appending the video id to the external thumbnails
				// content URI.
				Uri uriThumb = ContentUris.withAppendedId(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoId);
				MediaFileUtil.deleteVideoFileById(mContext, videoId, uriThumb);	// db 삭제.

				closeSlide(false);
				
				ImageLoader.deleteCache(mContext, PlayerUtil.getVideoThumbUri(mContext, videoId));
				notifyDataSetChanged();
				return true;
			}
			return false;
		}

		/**
		 * Returns false only when the position is outside the cursor or the path is null. It
		 * returns true both when an upload starts and when the login prompt is shown instead.
		 */
		private boolean upload(int position) {
			String filePath;
			if (mCursor.moveToPosition(position)) {
				filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				if (filePath == null) {
					return false;
				} else {
					// The text after the last '/' becomes the progress message. For example,
					// "/sdcard/a.mp4" becomes "a.mp4".
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					OMPApplication app = (OMPApplication) mContext.getApplicationContext();
					UcloudClient client = app.getUcloudClient();
					if (client.isLogIn()) {
						// The cancel flag is cleared before each upload. The Cancel button or
						// cancelling the dialog sets it, and the worker thread checks it.
						mUploadCancel = false;
						mPopupDialog = new PopupDialog(mContext, "progress");
						mPopupDialog.setTitle(R.string.popup_upload, true);
						mPopupDialog.setMessage(fileName);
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
						mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
									return true;
								else
									return false;
							}
						});
						mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel upload option, terminate thread.
								mUploadCancel = true;
								Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
							}
						});
						mPopupDialog.show();

						// The worker fetches the folder list if no upload folder is known yet,
						// then gets the remote path and uploads. It checks for cancel before and
						// after the transfer and posts exactly one final state: SUCCESS, FAIL or
						// CANCEL.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!client.isUploadFolder()) {
									boolean bRet = Util.ucloudGetFolderList(mContext);
									if (!bRet) {
										mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
										return;
									}
								}

								if (mUploadCancel) {
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								} else {
									String remoteLocation = client.getUploadPath(filePath);
									if (remoteLocation == null) {
										mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
										return;
									}
									boolean bRet = doUpload(remoteLocation, client.getLocation());

									if (mUploadCancel) { // cancel
										mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
									} else if (!bRet) { // fail
										mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
									} else { // success
										Debug.e(false, "ButtonClickListener", "upload -- upload done");
										mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);
									}
								}
							}
							// Streams the file as an HTTP PUT body, using the value of
							// client.getLocation() as the Authorization header. Any Exception or
							// OutOfMemoryError makes it return false.
							private boolean doUpload(String remoteLocation, String authorization) {
								boolean isUploaded = true;
								int maxBufferSize = 1024 * 1000;

								// The value 2 selects the HttpsURLConnection branch. A
								// remoteLocation that is not https therefore fails the cast, and
								// the outer catch returns false.
								int isHttpUpload = 2; // 1: http, 2: https

								try {
									Debug.e(false, "Thread", "doUpload -- filePath = "+ filePath);
								    Debug.e(false, "Thread", "doUpload -- remoteLocation = "+ remoteLocation);

									File sourceFile = new File(filePath);
									long totalSize = sourceFile.length();

									// The progress maximum is the file size in bytes. Each chunk
									// adds its own byte count, so the bar reaches the maximum once
									// the whole file has been sent.
									int incrementValue = (int) totalSize;
									mPopupDialog.setMax(incrementValue);
									URLConnection httpConnect = null;

									URL url = new URL(remoteLocation);

									if (isHttpUpload == 1) {
										// Open a HTTP connection to the URL
										httpConnect = url.openConnection();

										((HttpURLConnection) httpConnect).setRequestMethod("PUT");
										((HttpURLConnection) httpConnect).setChunkedStreamingMode(maxBufferSize);

									} else {
										// Chunked streaming with 1024000-byte chunks sends the
										// body without buffering it all or declaring its length
										// first.
										httpConnect = url.openConnection();
										((HttpsURLConnection) httpConnect).setRequestMethod("PUT");
										((HttpsURLConnection) httpConnect).setChunkedStreamingMode(maxBufferSize);
									}

									// setDoOutput is what allows a request body to be written for
									// the PUT.
									httpConnect.setDoInput(true);
									httpConnect.setDoOutput(true);
									httpConnect.setUseCaches(false);

									// authorize the request
									String headerName = "Authorization";
									httpConnect.setRequestProperty(headerName, authorization);

									DataOutputStream dos = null;
									InputStream in = null;

									try {
										// Read file
										Debug.e(false, "Thread", "doUpload -- new FileInputStream");
										in = new FileInputStream(filePath);
										int uploadedSize = 0;

										// Send a binary data to server
										Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
										// Getting the output stream opens the connection, so
										// network failures from here on are caught by the inner
										// catch.
										dos = new DataOutputStream(httpConnect.getOutputStream());
										byte[] buf = new byte[2048];
										int bytesRead;

										// The cancel flag is checked before each read. On cancel,
										// the loop disconnects and sets httpConnect to null, so
										// the response is not read and the later disconnect is
										// skipped.
										while (true) {
											if (mUploadCancel) {
												if (isHttpUpload == 1) {
													((HttpURLConnection) httpConnect).disconnect();
												} else {
													((HttpsURLConnection) httpConnect).disconnect();
												}
												httpConnect = null;
												break;
											}

											bytesRead = in.read(buf, 0, buf.length);
											if (bytesRead < 0) break;

											// Write data to ucloud server
											dos.write(buf, 0, bytesRead);
											uploadedSize += bytesRead;
											// One progress message is sent per chunk. For example,
											// a 5000-byte file gives increments of 2048, 2048 and
											// 904.
											ProgressUpdate(bytesRead);

											// A 10 ms pause per 2048-byte chunk. A 1,000,000-byte
											// file takes 489 chunks, so it needs at least about
											// 4.9 seconds.
											Thread.sleep(10); // check loop
										} // end of while()

										Debug.e(false, "Thread", "doUpload -- in.close()");
										in.close();
										in = null;

										Debug.e(false, "Thread", "doUpload -- dos.flush()");
										dos.flush();
										Debug.e(false, "Thread", "doUpload -- dos.close()");
										dos.close();
										dos = null;

										// Waits one second after closing the body before reading
										// the response.
										Thread.sleep(1000);

										if (!mUploadCancel) {
											Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
											// Reading the response completes the request. An error
											// status makes getInputStream throw an IOException,
											// which the catch below turns into false.
											InputStream is = httpConnect.getInputStream();
											Debug.e(false, "Thread", "doUpload -- is.close()");
											is.close();
											is = null;
										}

										// upload complete
									} catch (OutOfMemoryError oomE) {
										isUploaded = false;
										System.gc();
 									} catch (Exception e) {
 										isUploaded = false;
										Log.e("FileUpload Exception", e.toString());
									} finally {
										// Closes any stream still open when an exception broke out
										// of the loop.
										if (in != null) {
											try { in.close(); } catch (Exception ex) {}
										}
										if (dos != null) {
											try { dos.close(); } catch (Exception ex) {}
										}
										System.gc();
									}

									// Disconnects unless the cancel path has already done so and
									// set httpConnect to null.
									if(httpConnect != null) {
										if(isHttpUpload == 1) {
											((HttpURLConnection) httpConnect).disconnect();
										} else {
											((HttpsURLConnection) httpConnect).disconnect();
										}
									}

								} catch (Exception ex) {
									// Exception handling
									ex.printStackTrace();
									isUploaded = false;
								}

								System.gc();

								return isUploaded;
							}

							// Sends the byte count of the chunk in arg1, so the handler can add it
							// to the bar.
							private void ProgressUpdate(int loaded) {
								mUploadHandler.sendMessage(mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, loaded, 0));
							}
						}).start();
					} else {
						req = REQ_LOGIN;
						PopupDialog popup = new PopupDialog(mContext, "confirm");
						popup.setTitle(R.string.login_alert_title);
						popup.setMessage(R.string.login_alert_ucloud);
						popup.setPositiveButton(R.string.setting);
						popup.setNegativeButton(R.string.close);
						popup.setOnClickListener(this);
						popup.setCancelable(false);
						popup.show();
					}
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * Created without a Looper, so it runs on the thread that builds the listener, which is
		 * the one running bindView. The worker thread's results therefore reach the dialogs and
		 * toasts on that thread. A failure offers Retry, which runs accessNetwork again.
		 */
		Handler mUploadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPLOAD_STATE_SUCCESS:
					if (mPopupDialog.isShowing()) mPopupDialog.dismiss();
					// Moves the cursor back to this row before recording the upload, because the
					// cursor may have moved while the transfer ran.
					mCursor.moveToPosition(position);
					Util.insertUcloudDB(mContext, 1, mCursor);
					Toast.makeText(mContext, R.string.upload_completed, Toast.LENGTH_SHORT).show();
					break;

				case UPLOAD_STATE_FAIL:
					if (mPopupDialog.isShowing()) mPopupDialog.dismiss();
					PopupDialog popup = new PopupDialog(mContext, "confirm");
					popup.setTitle(R.string.network_title);
					popup.setMessage(R.string.network_upload_fail_message);
					popup.setPositiveButton(R.string.retry);
					popup.setNegativeButton(R.string.cancel);
					popup.setCancelable(false);
					popup.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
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

				case UPLOAD_STATE_CANCEL:
					if (mPopupDialog.isShowing()) mPopupDialog.dismiss();
					break;

				case UPLOAD_STATE_PROGRESS:
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
				}
				return false;
			}
		});

		/**
		 * Picks the next step from the network state. Wi-Fi uploads at once. Mobile data uploads
		 * at once only for files at or below the size limit. Every other state shows a dialog that
		 * can lead back here.
		 */
		private void accessNetwork() {
			int status = NetworkStatus.getNetworkStatus(mContext);
			switch (status) {
			case NetworkStatus.NETWORK_NOT_ONLINE:  // network off
				req = REQ_NETWORK_NOT_CONNECTED;
				PopupDialog popup = new PopupDialog(mContext, "confirm");
				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_not_conneted);
				popup.setPositiveButton(R.string.network_retry);
				popup.setNegativeButton(R.string.confirm);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.show();
				break;
			case NetworkStatus.NETWORK_ONLINE_WIFI:// wifi on
				upload(position);
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT: // mobile network
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
				// On mobile data, a file over the limit brings up a prompt. Its retry button sets
				// REQ_CHECK_UPLOAD and runs this method again, so the prompt comes back for as
				// long as the connection is still mobile.
				if(check3FUploadFileSizeMax(position)) {
					req = REQ_CHECK_UPLOAD;
					popup = new PopupDialog(mContext, "confirm");
					popup.setTitle(R.string.network_connect_WIFI_title);
					popup.setMessage(R.string.network_connect_WIFI_upload);
					popup.setPositiveButton(R.string.network_retry);
					popup.setNegativeButton(R.string.cancel);
					popup.setOnClickListener(this);
					popup.setCancelable(false);
					popup.show();
				} else {
					req = REQ_UPLOAD;
					upload(position);
				}
			
				break;
			// This dialog has its own listener and leaves `req` as it is. Permitting 3G sets the
			// access flag and checks again.
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF: // 3G access not permitted yet
				popup = new PopupDialog(mContext, "confirm");
				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_3G_permit_popup);
				popup.setPositiveButton(R.string.metwork_3g_permit);
				popup.setNegativeButton(R.string.close);
				popup.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							NetworkUtil.set3GAccessFlag(mContext, true);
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
			// The user's answer is saved through setRoamingPreference in onClick(DialogInterface).
			// Only the positive answer checks the network again.
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:  // roaming preference not set
				req = REQ_NETWORK_ROAMING;
				popup = new PopupDialog(mContext, "confirm");
				popup.setTitle(R.string.network_3G_setting_title);
				popup.setMessage(R.string.network_3G_roaming_popup);
				popup.setPositiveButton(R.string.permit);
				popup.setNegativeButton(R.string.not_permit);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.show();
				break;
			// Any other status does nothing.
			default:
				break;
			}
		}
	}

	/**
	 * A single flag for every adapter and listener, so a cancel stops whichever upload is running.
	 * It is written on the dialog's thread and read by the worker thread.
	 */
	private static boolean mUploadCancel = false;

	
	
	/**
	 * Moves the cursor to the tapped row to read its MIME type and id, then starts the player with
	 * category 33554433. It restores the previous cursor position afterwards, so code that relies
	 * on it is not disturbed.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	// click
		int index = mCursor.getPosition();
		mCursor.moveToPosition(position);

		String type = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		String mediaId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
		PlayerUtil.startPlayerWithCategory(mContext, 33554433, type, mediaId, null, null, null, "");
		mCursor.moveToPosition(index);
	}
	
	/**
	 * Returns true only when the SIZE column is present and larger than 10485760 bytes. For
	 * example, 20000000 gives true, while exactly 10485760, a null size or a position outside the
	 * cursor gives false. A size that is not a number throws NumberFormatException.
	 */
	private boolean check3FUploadFileSizeMax(int position) {
		boolean result = false;
		if (mCursor.moveToPosition(position)) {
			String strSize = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
			if(strSize != null) {
			 	String upload3GFileSizeMax = "10485760";
				long mMaxSize = Long.parseLong(upload3GFileSizeMax);
				long mSize = Long.parseLong(strSize);
				if(mMaxSize < mSize) {
					result = true;	
				}		
			}
		}
		return result;
	}

	
	@Override
	protected void finalize() throws Throwable {
		// A fallback that stops the loader if stop() was never called.
		mImageLoader.stop();
		super.finalize();
	}
	
	public void stop(){
		mImageLoader.stop();
	}

	/**
	 * A move or release on the view this listens to closes any open slide panel. Returning false
	 * lets the event go on, so scrolling and clicks still work.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			closeSlide(false);
		}
		return false;
	}
}
