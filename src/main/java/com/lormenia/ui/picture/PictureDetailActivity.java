/*
 * Shows one MediaStore image at a time from a list of image ids passed in by the launching Intent.
 * ImageTask decodes each image off the main thread, and goNext/goPrev from the PictureView move
 * through the list. Toolbar buttons open the info, share, slideshow and list screens, rotate the
 * view, ask to delete, or start an upload. An upload passes through accessNetwork, which picks a
 * path from the network status and may show a dialog; the answer returns through
 * onClick(DialogInterface, int), keyed by the req field, before upload runs. upload streams the
 * file from a worker thread with HTTP PUT and reports success, failure, cancel and byte progress
 * back through mUploadHandler, while mUploadCancel carries cancel requests the other way.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class PictureDetailActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		DialogInterface.OnClickListener, PictureView.PictureListener
{
	/**
	 * Volatile and per instance, so the upload thread sees a cancel from the UI thread. upload()
	 * resets it to false before each new transfer.
	 */
	private volatile boolean mUploadCancel = false;
	/**
	 * Kinds of pending confirmation dialog. req holds one of these so the shared
	 * onClick(DialogInterface, int) knows what a positive or negative button answers.
	 */
	private static final int REQ_NONE = -1;
	private static final int REQ_NETWORK_NOT_CONNECTED = 5;
	private static final int REQ_NETWORK_ROAMING = 6;
	private static final int REQ_LOGIN = 7;
	private static final int REQ_CHECK_UPLOAD = 8;

	// upload
	public static final int UPLOAD_STATE_SUCCESS = 0;
	/**
	 * Together with UPLOAD_STATE_SUCCESS, these are the message codes the upload thread sends to
	 * mUploadHandler. For UPLOAD_STATE_PROGRESS, arg1 carries the number of bytes just written.
	 */
	public static final int UPLOAD_STATE_FAIL = 1;
	public static final int UPLOAD_STATE_CANCEL = 2;
	public static final int UPLOAD_STATE_PROGRESS = 3;
	private static final int REQ_UPLOAD = 4;
	private PictureView mImageView;
	private TextView mTextView;
	int mCount;
	Bitmap mCurrent;
	/**
	 * MediaStore image ids. mCurrentPos indexes this list, and every toolbar button acts on the id
	 * at that index.
	 */
	ArrayList<Integer> mArray;
	int mCurrentPos = 0;
	int mListID;
	ImageTask mImgTask = null;
	int mImageID;
	private int displayWidth;
	private String mBitmapPath;
	/**
	 * Set just before showing a dialog that uses this activity as its listener, and reset to
	 * REQ_NONE once that dialog is answered.
	 */
	private int req = REQ_NONE;
	/**
	 * Progress dialog of the latest upload. Each upload() call builds a new one, and both the
	 * handler and the upload thread use it.
	 */
	PopupDialog mPopupDialog;
	/**
	 * Created during construction on the main thread, so its callback runs there and may touch
	 * dialogs and toasts on behalf of the upload thread. Returning false lets
	 * Handler.handleMessage run as well, which does nothing by default.
	 */
	Handler mUploadHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPLOAD_STATE_SUCCESS:
					if(mPopupDialog.isShowing())
						mPopupDialog.dismiss();

					Toast.makeText(PictureDetailActivity.this, R.string.upload_completed, Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_STATE_FAIL:

					if(mPopupDialog.isShowing())
						mPopupDialog.dismiss();

					// On failure, a separate dialog with its own listener offers a retry. Retry
					// re-runs accessNetwork, so the network status is checked again before another
					// upload.
					PopupDialog dialog = new PopupDialog(PictureDetailActivity.this, "confirm");
					dialog.setTitle(R.string.network_title);
					dialog.setMessage(R.string.network_upload_fail_message);
					dialog.setPositiveButton(R.string.retry);
					dialog.setNegativeButton(R.string.cancel);
					dialog.setCancelable(false);
					dialog.setOnClickListener(new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE :
									dialog.dismiss();
									accessNetwork();
									break;
								case DialogInterface.BUTTON_NEGATIVE :
									dialog.dismiss();
									break;
							}
						}
					});
					dialog.show();
					break;
				// Only dismisses the dialog; the cancel toast was already shown by the progress
				// dialog's Cancel button or its cancel listener.
				case UPLOAD_STATE_CANCEL:
					if(mPopupDialog.isShowing())
						mPopupDialog.dismiss();

					break;
				case UPLOAD_STATE_PROGRESS:
					// The progress max is the file length in bytes, so the arg1 values add up to a
					// full bar. For example, a 5000-byte file sends 2048, 2048 and 904.
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
			}
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// position is the index of the first image to show in list, which holds MediaStore image
		// ids. With position 2 and a list of 10 ids, the title reads 3/10.
		mCurrentPos = intent.getIntExtra("position", 0);
		mArray = intent.getIntegerArrayListExtra("list");
		mListID = intent.getIntExtra("list_id", -1);

		setContentView(R.layout.picture_detail_activity);

		mTextView = (TextView) findViewById(R.id.picture_title_text);
		mTextView.setText((mCurrentPos + 1) + "/" + mArray.size());

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_assign_home).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.picture_list_slide).setOnClickListener(this);
		findViewById(R.id.btn_my).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);

		mImageView = (PictureView) findViewById(R.id.picture_detail_image);
		mImageView.setPictureListener(this);

		// ImageTask.getSampleSize uses this width to decide how far to downsample.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = display.getWidth();

		if (mImgTask != null)
		{
			if (!mImgTask.isCancelled())
				mImgTask.cancel(true);
			mImgTask = null;
		}
		// Decodes the starting image in the background; the view receives it in onPostExecute.
		mImgTask = new ImageTask(this, mImageView);
		mImgTask.execute(mArray.get(mCurrentPos));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_upload:
				accessNetwork();
				break;
			case R.id.btn_my:
			{
				// Opens the list popup with a one-element list holding only the current image id.
				Intent intent = new Intent(this, PopupPictureListActivity.class);
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(mArray.get(mCurrentPos));
				intent.putIntegerArrayListExtra("list", list);
				startActivity(intent);
			}
				break;
			case R.id.btn_share:
			{
				// Looks up the title and file path of the current image by its id and passes them,
				// with the content URI string and type 3, to the share screen. moveToFirst must
				// land on a row, so the id has to exist in MediaStore.
				int id = (int) mArray.get(mCurrentPos);
				Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "= '" +
						id + "'", null, null);
				cursor.moveToFirst();

				final String[] fields2 = cursor.getColumnNames();
				String mImageInfoTitle = cursor.getString(cursor.getColumnIndex("title"));
				String mImagePath = cursor.getString(cursor.getColumnIndex("_data"));

				Intent shareIntent = new Intent(this, PopupShareActivity.class);
				shareIntent.putExtra("uri", contentUri.toString());

				shareIntent.putExtra("title", mImageInfoTitle);
				shareIntent.putExtra("data", mImagePath);
				shareIntent.putExtra("type", 3);
				startActivity(shareIntent);

				cursor.close();
			}
				break;
			case R.id.btn_delete:
			{
				// The delete is not done here. On Yes, the activity returns result code 1 with the
				// current position and "DELETE" to its caller and finishes; any other button only
				// dismisses the dialog.
				PopupDialog dialog = new PopupDialog(this, "question");
				dialog.setMessage(R.string.confirm_to_delete);
				dialog.setPositiveButton(R.string.yes);
				dialog.setNegativeButton(R.string.no);
				dialog.setOnClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface archive, int which)
					{
						if (which != DialogInterface.BUTTON_POSITIVE)
						{
							archive.dismiss();
							return;
						}

						Intent data = new Intent();
						data.putExtra("position", mCurrentPos);
						data.putExtra("result", "DELETE");
						setResult(1, data);
						archive.dismiss();
						finish();
					}
				});
				dialog.setCancelable(false);
				// Menu and search keys are consumed, so they do nothing while the dialog is up.
				// Other keys go on to the dialog, and setCancelable(false) keeps back from
				// dismissing it.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
						{
							return true;
						}
						return false;
					}
				});
				dialog.show();
			}
				break;
			case R.id.picture_list_slide:
			{
				// The slideshow receives the whole list and the starting index under request code
				// 1000. The index it reports back is applied in onActivityResult.
				Intent intent = new Intent(this, SlideShowActivity.class);
				intent.putExtra("position", mCurrentPos);
				intent.putIntegerArrayListExtra("list", mArray);
				startActivityForResult(intent, 1000);
			}
				break;
			case R.id.btn_back:
				// Unlike delete, returns RESULT_OK with no data.
				setResult(RESULT_OK);
				mImageView.releaseImage();
				finish();
				break;
			case R.id.btn_info:
			{
				int id = (int) mArray.get(mCurrentPos);
				// The projection order fixes the column indexes read below: 0 is the path, 1 the
				// size and 2 the MIME type.
				String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE };
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media._ID + "=?",
						new String[] {String.valueOf(id)}, null);

				cursor.moveToFirst();
				String[] fields3 = cursor.getColumnNames();
				mBitmapPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String fileSize = cursor.getString(1);
				String mimeType = cursor.getString(2);
				cursor.close();

				try
				{
					// ExifInterface reads tags from the file path. Any failure, such as an
					// unreadable file, is swallowed and no info dialog appears. Absent tags come
					// back null and show as the text "null", for example "nullXnull" for the
					// resolution.
					ExifInterface exif = new ExifInterface(mBitmapPath);
					String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
					String focal = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
					String imageHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
					String imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
					// Gives the resolution as width X length from EXIF, e.g. "4000X3000".
					String imageSize = imageWidth + "X" + imageHeight;

					String model = exif.getAttribute(ExifInterface.TAG_MODEL);

					String message = mBitmapPath + "\n\n" + "파일형식 : " + mimeType + "\n" + "크기 : " + fileSize + "\n" + "해상도 : " + imageSize +
							"\n" + "카메라 : " + model + "\n" + "날짜 : " + datetime;

					PopupDialog.photoDetailAlert(this, getString(R.string.photo_detail_title), message);
					Log.d("Detail", exif.toString());
				}
				catch (Exception ine)
				{
				}
			}
				break;
			case R.id.btn_rotate:
				mImageView.rotateImage();
				break;
			case R.id.btn_assign_home:
			{
				// Fetches only the file path of the current image, hands it with the value 2 to
				// I.R.setHomeImageType, then shows a notice.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media._ID + "=?", new String[] { mArray.get(mCurrentPos).toString() }, null);

				Log.d("OllehMediaPlayer", "result count=" + cursor.getCount());
				cursor.moveToFirst();
				String contentStr = cursor.getString(0);
				cursor.close();

				I.R.setHomeImageType(this, 2, contentStr);
				I.R.showToastMessage(this, R.string.setting_set_home_image_noti);
			}
				break;
		}
	}
	/**
	 * Shared listener for the dialogs that set req: not connected, roaming and login. Positive on
	 * roaming stores preference 1 and retries, positive on not connected or check upload just
	 * retries, and positive on login opens the login screen. Negative on roaming stores preference
	 * 2.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			switch (req)
			{
			case REQ_NETWORK_ROAMING:
				NetworkUtil.setRoamingPreference(PictureDetailActivity.this, 1);
				req = REQ_NONE;
				dialog.dismiss();
				accessNetwork();
				return;
			case REQ_NETWORK_NOT_CONNECTED:
			case REQ_CHECK_UPLOAD:
				dialog.dismiss();
				accessNetwork();
				// Returning here skips the final reset, so req keeps its value unless the retried
				// accessNetwork sets a new one.
				return;
			case REQ_LOGIN:
			{
				Intent intent = new Intent(PictureDetailActivity.this, SettingLoginActivity.class);
				startActivity(intent);
			}
				break;
			}
			dialog.dismiss();
		}
		else if (which == DialogInterface.BUTTON_NEGATIVE)
		{
			switch (req)
			{
				case REQ_NETWORK_ROAMING:
					NetworkUtil.setRoamingPreference(PictureDetailActivity.this, 2);
					break;
			}
			dialog.dismiss();
		}

		// Reached for login, for negative and for any other button, clearing req so the next
		// dialog starts from REQ_NONE.
		req = REQ_NONE;
	}

	/**
	 * Decides from the current network status whether to upload at once or ask first; statuses not
	 * listed here do nothing. Each dialog path can call accessNetwork again, which rereads the
	 * status, so repeated Retry presses loop until the status allows an upload or the user stops.
	 */
	private void accessNetwork()
	{
		switch (NetworkStatus.getNetworkStatus(this))
		{
			case NetworkStatus.NETWORK_ONLINE_WIFI:
				upload();
				break;
			case NetworkStatus.NETWORK_NOT_ONLINE:
				req = REQ_NETWORK_NOT_CONNECTED;
				PopupDialog dialog = new PopupDialog(PictureDetailActivity.this, "confirm");
				dialog.setTitle(R.string.network_title);
				dialog.setMessage(R.string.network_not_conneted);
				dialog.setPositiveButton(R.string.network_retry);
				dialog.setNegativeButton(R.string.confirm);
				dialog.setOnClickListener(this);
				dialog.setCancelable(false);
				dialog.show();
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
				req = REQ_UPLOAD;
				upload();
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
				// This dialog has its own listener. Allowing 3G sets the access flag to true and
				// calls accessNetwork again.
				PopupDialog pdialog = new PopupDialog(PictureDetailActivity.this, "confirm");
				pdialog.setTitle(R.string.network_title);
				pdialog.setMessage(R.string.network_3G_permit_popup);
				pdialog.setPositiveButton(R.string.metwork_3g_permit);
				pdialog.setNegativeButton(R.string.close);
				pdialog.setOnClickListener(new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE :
								NetworkUtil.set3GAccessFlag(PictureDetailActivity.this, true);
								dialog.dismiss();
								accessNetwork();
								break;
							case DialogInterface.BUTTON_NEGATIVE :
								dialog.dismiss();
								break;
						}
					}
				});
				pdialog.show();
				break;
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
				// The roaming answer is stored through onClick(DialogInterface, int): 1 for
				// permit, 2 for not permit.
				req = REQ_NETWORK_ROAMING;
				PopupDialog dialog2 = new PopupDialog(PictureDetailActivity.this, "confirm");
				dialog2.setTitle(R.string.network_3G_setting_title);
				dialog2.setMessage(R.string.network_3G_roaming_popup);
				dialog2.setPositiveButton(R.string.permit);
				dialog2.setNegativeButton(R.string.not_permit);
				dialog2.setOnClickListener(this);
				dialog2.setCancelable(false);
				dialog2.show();
				break;
		}
	}
	/**
	 * Looks up the current image's file path. If logged in, it starts the upload thread behind a
	 * progress dialog; otherwise it asks the user to log in. Returns false only when the path is
	 * null, and accessNetwork ignores the result.
	 */
	private boolean upload()
	{
		int id = (int) mArray.get(mCurrentPos);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media._ID + " = '" + id + "'", null, null);
		cursor.moveToFirst();
		final String[] fields = cursor.getColumnNames();
		final String filePath = cursor.getString(cursor.getColumnIndex("_data"));
		cursor.close();

		if(filePath == null)
			return false;

		String displayName;
		// The dialog shows the file name: "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path without a
		// slash gives lastIndexOf -1 and so the whole path.
		int idx_slash = filePath.lastIndexOf("/");
		displayName = filePath.substring(idx_slash+1);

		final UcloudClient ucloudClient = ((OMPApplication) getApplicationContext()).getUcloudClient();
		if (ucloudClient.isLogIn())
		{
			mUploadCancel = false;
			mPopupDialog = new PopupDialog(this, "progress");
			mPopupDialog.setTitle(R.string.popup_upload, true);
			mPopupDialog.setMessage(displayName);
			mPopupDialog.setNeutralButton(R.string.cancel);
			mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
			// The Cancel button only raises the flag. The worker sees it at its next check, and
			// the handler's cancel message then finds the dialog already dismissed.
			mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					mUploadCancel = true;
					mPopupDialog.dismiss();
					Toast.makeText(PictureDetailActivity.this, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
				}
			});

			mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
					{
						return true;
					}
					return false;
				}
			});

			// The back key cancels this dialog, since it is not set non-cancelable, and raises the
			// flag the same way the button does.
			mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mUploadCancel = true;
					Toast.makeText(PictureDetailActivity.this, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
				}
			});

			mPopupDialog.show();

			// upload
			Thread mUploadThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs off the main thread, so every UI effect goes through mUploadHandler. If
					// the client has no upload folder yet, the folder list is fetched first, and a
					// failure there ends with UPLOAD_STATE_FAIL.
					if (!ucloudClient.isUploadFolder())
					{
						boolean result = Util.ucloudGetFolderList(PictureDetailActivity.this);
						if (!result)
						{
							// show error message
							mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
							return;
						}
					}

					// check the cancel flag before start uploading
					if (mUploadCancel)
					{
						mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
						return;
					}

					final String filepath = filePath;
					// A null from getUploadPath means there is no target URL, which is reported as
					// a failure.
					String remotelocation = ucloudClient.getUploadPath(filepath);
					if (remotelocation == null)
					{
						mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
						return;
					}
					boolean result = doUpload(remotelocation, ucloudClient.getLocation());
					// Cancel is checked before the result, so a transfer the user stopped reports
					// cancel rather than fail, whatever doUpload returned.
					if (mUploadCancel)
					{
						mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
						return;
					}

					if (!result)
					{
						mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
						return;
					}

					Debug.e(false, "ButtonClickListener", "upload -- upload done");
					mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);
				}

				// Streams the file to remotelocation with a chunked PUT, sending location as the
				// Authorization header. Returns false on any exception or OutOfMemoryError,
				// including an error response raised by getInputStream.
				private boolean doUpload(String remotelocation, String location)
				{
					boolean success = true;
					HttpsURLConnection httpsConnect = null;
					HttpURLConnection httpConnect = null;
					long chunkSize = 1024 * 1000;
					DataOutputStream dos = null;

					try
					{
						Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
						Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remotelocation);

						// files larger than one chunk go through the generic connection
						int flag = 2;

						URL url = null;
						File file = new File(filePath);
						// A 500,000-byte file stays at flag 2 and uses HttpsURLConnection, while a
						// 2,000,000-byte file exceeds 1,024,000 and uses flag 1. Both set chunked
						// streaming with 1,024,000-byte chunks, so the body is not buffered whole.
						long temp = file.length();
						if (temp > chunkSize)
							flag = 1;
						// The max is in bytes, to match the byte counts ProgressUpdate sends.
						mPopupDialog.setMax((int) temp);

						url = new URL(remotelocation);

						if (flag == 1)
						{
							httpConnect = (HttpURLConnection) url.openConnection();
							httpConnect.setRequestMethod("PUT");
							httpConnect.setChunkedStreamingMode((int) chunkSize);
						}
						else
						{
							httpsConnect = (HttpsURLConnection) url.openConnection();
							httpsConnect.setRequestMethod("PUT");
							httpsConnect.setChunkedStreamingMode((int) chunkSize);
						}

						if (flag == 1)
						{// if use generic connection
							httpConnect.setDoInput(true);
							httpConnect.setDoOutput(true);
							httpConnect.setUseCaches(false);
							httpConnect.setRequestProperty("Authorization", location);
						}
						else
						{// if use ssl connection
							httpsConnect.setDoInput(true);
							httpsConnect.setDoOutput(true);
							httpsConnect.setUseCaches(false);

							httpsConnect.setRequestProperty("Authorization", location);
						}

						// Upload start
						int bytesRead, readcnt;
						// Reads and writes the file in 2048-byte blocks.
						int bytebuffSize = 2048;

						// 파일 전송
						FileInputStream in = null;

						try
						{
							Debug.e(false, "Thread", "doUpload -- new FileInputStream");
							in = new FileInputStream(filePath);

							Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
							dos = new DataOutputStream(flag == 1 ? httpConnect.getOutputStream() : httpsConnect.getOutputStream());

							byte[] tempbuffer = new byte[bytebuffSize];

							readcnt = 0;

							// Each pass checks for cancel, then copies one block and posts its
							// size as progress. The 10 ms sleep per block paces the transfer:
							// 1,024,000 bytes is 500 blocks, so at least 5 seconds.
							while (true)
							{
								// On cancel, both connections are disconnected and nulled, so the
								// final disconnect further down is skipped; the stream closes
								// after the loop still run.
								if (mUploadCancel)
								{
									if (flag == 1)
										httpConnect.disconnect();
									else
										httpsConnect.disconnect();
									httpConnect = null;
									httpsConnect = null;
									break;
								}

								bytesRead = in.read(tempbuffer, 0, bytebuffSize);
								if (bytesRead < 0)
									break;

								dos.write(tempbuffer, 0, bytesRead);
								readcnt += bytesRead;
								ProgressUpdate(bytesRead);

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

							// Waits one second before asking for the response.
							Thread.sleep(1000);

							InputStream is = null;
							// Asking for the response input stream completes the request.
							// HttpURLConnection throws on an error status, which lands in the
							// catch and turns the result to false. This step is skipped after a
							// cancel.
							if (!mUploadCancel)
							{
								Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
								is = flag == 1 ? httpConnect.getInputStream() : httpsConnect.getInputStream();
								Debug.e(false, "Thread", "doUpload -- is.close()");
								is.close();
							}
						}
						catch (OutOfMemoryError oom)
						{
							// OutOfMemoryError is not an Exception, so it needs its own catch to
							// report failure instead of ending the thread.
							success = false;
							System.gc();
						}
						catch (Exception ine)
						{
							success = false;
							Log.e("FileUpload Exception", "" + ine.toString());
						}
						finally
						{
							// Closes whichever streams the normal path did not already close and
							// null.
							if (in != null)
							{
								try
								{
									in.close();
								}
								catch (Exception cie)
								{
								}
							}
							if (dos != null)
							{
								try
								{
									dos.close();
								}
								catch (Exception cie)
								{
								}
							}
							System.gc();
						}

						// 접속 종료
						if (flag == 1 && httpConnect != null)
							httpConnect.disconnect();
						else if (flag == 2 && httpsConnect != null)
							httpsConnect.disconnect();
					}
					catch (Exception e)
					{
						success = false;
						e.printStackTrace();
					}

					System.gc();

					return success;
				}

				// Posts the bytes written as arg1, so the main thread advances the bar by that
				// amount.
				private void ProgressUpdate(int dataArea)
				{
					mUploadHandler.sendMessage(mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, dataArea, 0));
				}
			});

			mUploadThread.start();
		}
		else
		{
			req = REQ_LOGIN;
			PopupDialog dialog = new PopupDialog(PictureDetailActivity.this, "confirm");
			dialog.setTitle(R.string.login_alert_title);
			dialog.setMessage(R.string.login_alert_ucloud);
			dialog.setPositiveButton(R.string.setting);
			dialog.setNegativeButton(R.string.close);
			dialog.setOnClickListener(this);
			dialog.setCancelable(false);
			dialog.show();
		}
		return true;
	}

	private boolean check3FUploadFileSizeMax(int size)
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		mImageView.releaseImage();
		super.onDestroy();
	}

	/**
	 * Decodes one MediaStore image by id in the background, downsampled for the screen width, and
	 * hands it to the PictureView on the main thread.
	 */
	class ImageTask extends AsyncTask<Integer, Void, Bitmap>
	{
		private Context mContext;
		private PictureView mView;

		public ImageTask(Context context, PictureView v)
		{
			mContext = context;
			mView = v;
		}

		/**
		 * The first pass reads only the bounds (inJustDecodeBounds), so no pixels are allocated.
		 * Downsampling starts only when the width exceeds twice the screen width. On a 480-pixel
		 * screen, a 2000-pixel-wide image gives 2000/480 = 4, while a 900-pixel-wide image stays
		 * at 1.
		 */
		public int getSampleSize(ContentResolver cr, Uri url) throws FileNotFoundException, IOException
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream input = cr.openInputStream(url);
			int sample = 1;

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			input.close();

			if (options.outWidth > displayWidth * 2)
			{
				sample = options.outWidth / displayWidth;
				if (sample <= 1)
					sample = 1;
			}

			return sample;
		}

		/**
		 * Opens its stream before computing the sample size. getSampleSize opens and closes a
		 * second stream of its own, because its bounds pass consumes the stream it reads.
		 */
		public Bitmap getBitmap(ContentResolver cr, Uri url) throws FileNotFoundException, IOException
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream input = cr.openInputStream(url);
			Bitmap bitmap = null;

			options.inSampleSize = getSampleSize(cr, url);
			bitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();

			return bitmap;
		}

		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			int id = params[0];
			Bitmap bitmap;
			try
			{
				// Any failure to open or decode yields null.
				bitmap = getBitmap(mContext.getContentResolver(), ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
			}
			catch (Exception e)
			{
				bitmap = null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			// A null result leaves the previous image showing. Cancelled tasks never reach here,
			// because AsyncTask calls onCancelled instead; that is why navigation cancels the old
			// task first.
			if (result != null)
			{
				mView.setImage(result);
				super.onPostExecute(result);
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	public void goNext()
	{
		// Moves one image forward. At the last index, toPos equals the size and nothing happens,
		// e.g. index 4 of 5.
		int toPos = mCurrentPos + 1;
		if (toPos < 0 || toPos >= mArray.size())
			return;

		// Cancelling the pending decode stops a slower, earlier image from replacing the new one
		// when it finishes.
		if (mImgTask != null)
		{
			if (!mImgTask.isCancelled())
				mImgTask.cancel(true);

			mImgTask = null;
		}

		mCurrentPos = toPos;
		mImgTask = new ImageTask(this, mImageView);
		mImgTask.execute(mArray.get(mCurrentPos));

		mTextView.setText((mCurrentPos + 1) + "/" + mArray.size());
	}

	@Override
	public void goPrev()
	{
		// Same as goNext but backward; at index 0, toPos is -1 and the call returns.
		int toPos = mCurrentPos - 1;
		if (toPos < 0 || toPos >= mArray.size())
			return;

		if (mImgTask != null)
		{
			if (!mImgTask.isCancelled())
				mImgTask.cancel(true);

			mImgTask = null;
		}

		mCurrentPos = toPos;
		mImgTask = new ImageTask(this, mImageView);
		mImgTask.execute(mArray.get(mCurrentPos));

		mTextView.setText((mCurrentPos + 1) + "/" + mArray.size());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled, for any request code. The slideshow's "current_pos" becomes
		// the shown image, falling back to the present index if absent, and the old decode is
		// cancelled before the new one starts.
		switch (resultCode)
		{
			case RESULT_OK:
				if (mImgTask != null)
				{
					if (!mImgTask.isCancelled())
						mImgTask.cancel(true);

					mImgTask = null;
				}

				mCurrentPos = data.getIntExtra("current_pos", mCurrentPos);

				mImgTask = new ImageTask(this, mImageView);
				mImgTask.execute(mArray.get(mCurrentPos));
				mTextView.setText((mCurrentPos + 1) + "/" + mArray.size());
				break;
		}
	}
}
