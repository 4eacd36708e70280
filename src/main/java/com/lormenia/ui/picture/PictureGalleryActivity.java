/*
 * Shows a grid of pictures taken either from one device media folder (bucket) or from an app album
 * list, and runs add, delete, share, slideshow and single-file upload actions on them. queryList
 * fills mCursor and the parallel id list mArray, whose indexes match cursor positions and the
 * adapter's checked flags. Every action that changes rows calls queryList again and hands the new
 * cursor to the adapter. Button taps and dialog answers both go through ButtonClickListener, whose
 * req field carries the pending action from the tap that starts selection to the tap or dialog
 * that finishes it. Uploads run on a worker thread that reports back through a Handler on the UI
 * thread, and the progress dialog's cancel handlers set a per-upload flag that the worker polls.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.MediaFileUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

/**
 * Results from the child screens come back under request codes 8000 (add picker), 8001 (detail
 * view) and 8002 (picture list popup).
 */
public class PictureGalleryActivity extends Activity {

	TextView mTitle;

	GridView mGridView = null;
	Cursor mCursor = null;
	PictureGalleryAdapter mAdapter = null;

	View mButtonDefaultLayout;
	View mButtonSelectLayout;
	View mButtonCompleteLayout;
	View mButtonBucketDefaultLayout;
	ViewGroup mLayoutNofile;

	ImageView mAdd;
	ImageView mDelete;
	ImageView mShare;
	ImageView mMove;
	ImageView mUpload;
	ImageView mComplete;
	ImageView mSelectBtn;
	ImageView mSlideBtn;

	/**
	 * Is -1 when the intent carries no list_id; together with a non-null mBucketID this selects
	 * folder mode in queryList.
	 */
	int mListID;
	String mBucketID;
	PopupDialog mPopupDialog;
	int taskPosition = -1;
	/**
	 * Image ids in cursor order: MediaStore _ID in folder mode, image_id from the member table in
	 * album mode. Index i matches cursor position i and adapter checked flag i, and the whole list
	 * is sent to the detail and slideshow screens.
	 */
	ArrayList<Integer> mArray = new ArrayList<Integer>();
	/**
	 * While true, grid taps toggle the adapter's check marks instead of opening the detail screen.
	 */
	boolean mSelectMode = false;
	/**
	 * Set only by queryList; onCreate reads it afterwards to choose which button bar to wire up.
	 */
	boolean mBucketMode = false;

	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] {
		"image/jpeg", "image/png", "image/gif"
	};

	/**
	 * Three placeholders, one per entry of ACCEPTABLE_IMAGE_TYPES; queryList appends the bucket id
	 * as a fourth argument.
	 */
	private static final String WHERE_CLAUSE =
		"(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))";

	private static final String WHERE_CLAUSE_WITH_BUCKET_ID =
		WHERE_CLAUSE + " AND " + Media.BUCKET_ID + " = ?";

	/**
	 * Rebuilds mCursor and mArray for the current mode. Folder mode queries MediaStore for the
	 * three MIME types in the bucket, newest DATE_ADDED first, and collects _ID. Album mode
	 * queries the member table by list_id and collects image_id. With no bucket and a negative
	 * list id it returns before touching mCursor or the empty-state view, so mCursor stays null on
	 * a first call.
	 */
	void queryList() {
		if(mListID == -1 && mBucketID != null) {
			mBucketMode = true;
			int length = ACCEPTABLE_IMAGE_TYPES.length;

			// For example, the types jpeg, png and gif plus the bucket id make four arguments,
			// matching the four placeholders of WHERE_CLAUSE_WITH_BUCKET_ID.
			String[] params = new String[length + 1];

			System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, params, 0, length);

			params[length] = mBucketID;

			mCursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, WHERE_CLAUSE_WITH_BUCKET_ID, params, MediaStore.Images.Media.DATE_ADDED + " DESC");
			mCursor.moveToFirst();
			mArray.clear();

			// On an empty cursor moveToFirst leaves it after the last row, so isAfterLast ends the
			// loop before any column is read.
			for(;;) {
				if(mCursor.isAfterLast())
					break;

				int imageId = mCursor.getInt(mCursor.getColumnIndex(Media._ID));
				mArray.add(Integer.valueOf(imageId));

				if(mCursor.moveToNext() == false)
					break;
			}
		}
		else {
			if(mListID < 0)
				return;

			// The previous cursor is closed on this branch before the adapter is handed the new
			// one.
			if(mCursor != null && mCursor.isClosed() == false) {
				mCursor.close();
			}

			// Member rows keep image_id, which share, upload and the size check later look up in
			// MediaStore for title, path and size.
			mCursor = getContentResolver().query(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, null,
					"list_id= '" + mListID + "'", null, null);

			Log.d("Picture", "Members cursor:%d" + mCursor.getCount());

			mCursor.moveToFirst();
			mArray.clear();

			for(;;) {
				if(mCursor.isAfterLast())
					break;

				int id= mCursor.getInt(mCursor.getColumnIndex("image_id"));
				mArray.add(Integer.valueOf(id));

				if(mCursor.moveToNext() == false)
					break;
			}
		}

		// mLayoutNofile must already be bound, which is why onCreate finds it before calling this
		// method.
		if(mArray.size() > 0) {
			mLayoutNofile.setVisibility(View.GONE);
		}
		else {
			mLayoutNofile.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-reads ids from the existing cursor without re-querying, then rebuilds the adapter's
	 * checked flags so their length follows mArray. Only folder mode does anything. The null check
	 * on mArray covers the back button, which nulls it before finishing.
	 */
	public void updateMyArray() {
		if(mCursor == null || mArray == null)
			return;

		if(mListID == -1 && mBucketID != null) {
			mCursor.moveToFirst();
			mArray.clear();

			for(;;) {
				if(mCursor.isAfterLast())
					break;

				int imageId = mCursor.getInt(mCursor.getColumnIndex(Media._ID));
				mArray.add(Integer.valueOf(imageId));

				if(mCursor.moveToNext() == false)
					break;
			}

			mAdapter.makeNewCheckedFlags(mCursor);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_gallery_activity);

		mTitle = (TextView)findViewById(R.id.title);
		ButtonClickListener listener = new ButtonClickListener();
		findViewById(R.id.btn_back).setOnClickListener(listener);

		mSelectBtn = (ImageView)findViewById(R.id.btn_select);
		mSelectBtn.setOnClickListener(listener);

		mSlideBtn = (ImageView)findViewById(R.id.btn_slide);
		mSlideBtn.setOnClickListener(listener);

		mButtonSelectLayout = findViewById(R.id.gallery_button_sel_layout);
		mButtonCompleteLayout = findViewById(R.id.gallery_button_complete_layout);

		mLayoutNofile = (ViewGroup)findViewById(R.id.layout_photo_nofile_add);

		mGridView = (GridView)findViewById(R.id.grid_gallery_view);
		mShare = (ImageView)findViewById(R.id.btn_pic_gallery_share);
		mUpload = (ImageView)findViewById(R.id.btn_pic_gallery_upload);
		mComplete = (ImageView)findViewById(R.id.btn_pic_complete);

		mShare.setOnClickListener(listener);
		mUpload.setOnClickListener(listener);
		mComplete.setOnClickListener(listener);
		findViewById(R.id.photo_nofile_add).setOnClickListener(listener);

		// The extras decide the mode: a list_id selects album mode, and a bucket_id with no
		// list_id selects folder mode.
		Intent intent = this.getIntent();
		mListID = intent.getIntExtra("list_id", -1);
		mBucketID = intent.getStringExtra("bucket_id");

		mTitle.setText(intent.getStringExtra("title"));

		// Runs before the button bars are chosen because it is what sets mBucketMode.
		queryList();

		// Folder and album modes use separate add and delete buttons, which ButtonClickListener
		// treats differently.
		if(mBucketMode) {
			mButtonDefaultLayout = findViewById(R.id.gallery_button_bucket_default_layout);
			mAdd = (ImageView)findViewById(R.id.btn_pic_bucket_add);
			mDelete = (ImageView)findViewById(R.id.btn_pic_bucket_del);
			mAdd.setOnClickListener(listener);
			mDelete.setOnClickListener(listener);
		}
		else {
			mAdd = (ImageView)findViewById(R.id.btn_pic_add);
			mDelete = (ImageView)findViewById(R.id.btn_pic_del);
			mAdd.setOnClickListener(listener);
			mDelete.setOnClickListener(listener);

			mButtonDefaultLayout = findViewById(R.id.gallery_button_default_layout);
		}

		mButtonDefaultLayout.setVisibility(View.VISIBLE);

		// The adapter receives the cursor from queryList, which is null when neither extra gave a
		// usable mode.
		mAdapter = new PictureGalleryAdapter(this, mListID, mGridView, mCursor);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mSelectMode) {
					mAdapter.onClickView(view, position);
				}
				else {
					// The detail screen gets the tapped position and the whole id list; a delete
					// there comes back under 8001 with that position.
					Intent intent = new Intent(PictureGalleryActivity.this, PictureDetailActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("list_id", mListID);
					intent.putIntegerArrayListExtra("list", mArray);
					PictureGalleryActivity.this.startActivityForResult(intent, 8001);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(mCursor != null && mCursor.isClosed() == false) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 8000 is the add picker started from btn_pic_add or the empty-state prompt; it returns
		// the chosen image ids under "list".
		if(requestCode == 8000) {
			switch(resultCode) {
			case RESULT_OK:
			{
				ArrayList<Integer> list = data.getIntegerArrayListExtra("list");

				int i;
				// One member row per returned id, e.g. ids [12, 40] for list 3 become rows (12, 3)
				// and (40, 3), written in one bulkInsert.
				ContentValues[] cv = new ContentValues[list.size()];

				for(i = 0; i < list.size(); i++) {
					cv[i] = new ContentValues();
					cv[i].put("image_id", list.get(i));
					cv[i].put("list_id", mListID);
				}

				getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, cv);
				// Re-query first, then rebuild the flags before swapping the cursor so flag
				// indexes match the new rows.
				queryList();

				mAdapter.makeNewCheckedFlags(mCursor);
				mAdapter.changeCursor(mCursor);
				mAdapter.notifyDataSetChanged();

				// Announces the changed album under the album-list action.
				Intent intent = new Intent("com.lormenia.intent.action.photo.UPDATE_ALBUM_LIST");
				PictureGalleryActivity.this.sendBroadcast(intent);

				// Leaves selection mode and restores the default bar together with the select and
				// slideshow buttons.
				mSelectMode = false;
				mButtonDefaultLayout.setVisibility(View.VISIBLE);
				mButtonSelectLayout.setVisibility(View.INVISIBLE);
				mButtonCompleteLayout.setVisibility(View.INVISIBLE);
				mSelectBtn.setVisibility(View.VISIBLE);
				mSlideBtn.setVisibility(View.VISIBLE);
			}
				break;

			default:
				break;
			}
		}
		else if(requestCode == 8001) {
			// The detail screen reports a delete with RESULT_FIRST_USER, result "DELETE" and the
			// position of the removed picture.
			if(resultCode == RESULT_FIRST_USER) {
				if(data.getStringExtra("result").equals("DELETE")) {
					int pos = data.getIntExtra("position", -1);
					int count = -1;

					// A missing position extra gives -1, which passes this test, but
					// moveToPosition(-1) returns false, so count stays -1 and nothing is
					// refreshed.
					if(pos >= -1) {
						if(mCursor.moveToPosition(pos)) {
							int id = mCursor.getInt(mCursor.getColumnIndex(Media._ID));

							// Album mode removes only the membership row; folder mode deletes the
							// file and then its MediaStore entry through MediaFileUtil.
							if(mBucketMode == false) {
								String where = "_id=? AND list_id=?";

								String[] args = new String[2];

								args[0] = String.valueOf(id);
								args[1] = String.valueOf(mListID);

								count = getContentResolver().delete(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, where, args);
							}
							else {
								String filePath = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
								File file = new File(filePath);

								if(file.exists()) {
									file.delete();
								}

								MediaFileUtil.deleteImageFileById(PictureGalleryActivity.this, id);
								count = 1;
							}
						}

						// count is the member rows deleted in list mode, and 1 once the file
						// branch has run, so this refresh and toast follow a delete in either mode.
						if(count > 0) {
							Toast.makeText(PictureGalleryActivity.this, R.string.complete_delete, Toast.LENGTH_SHORT).show();

							queryList();

							mAdapter.makeNewCheckedFlags(mCursor);
							mAdapter.changeCursor(mCursor);
							mAdapter.notifyDataSetChanged();

							Intent intent = null;

							// Folder deletes are announced under the bucket-list action, album
							// deletes under the album-list action.
							if(mBucketMode)
								intent = new Intent("com.lormenia.intent.action.photo.UPDATE_BUCKET_LIST");
							else
								intent = new Intent("com.lormenia.intent.action.photo.UPDATE_ALBUM_LIST");

							PictureGalleryActivity.this.sendBroadcast(intent);

							if(mArray.size() == 0) {
								mLayoutNofile.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		else if(requestCode == 8002) {
			// 8002 is the picture-list popup started by my(); on return the selection is cleared
			// whatever the result code.
			mAdapter.clearCheckedFlags();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true when the picture at position is at least 10485760 bytes, in which case
	 * accessNetwork asks before uploading over a mobile connection. Example: a SIZE of 10485760
	 * returns true and 10485759 returns false. It returns false when the position is out of range
	 * or no size is found.
	 */
	private boolean check3FUploadFileSizeMax(int position) {
		boolean ret = false;

		if(mCursor.moveToPosition(position)) {
			String fsize = null;
			if(mBucketMode == false) {
				// A list row holds only the image_id, so the size is read from the media row.
				int id = mCursor.getInt(mCursor.getColumnIndex("image_id"));
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.SIZE}, MediaStore.Images.Media._ID + " = ?", new String[] {String.valueOf(id)}, null);
				if(c != null) {
					if(c.moveToFirst())
						fsize = c.getString(0);
					c.close();
				}
			}
			else
				fsize = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));

			if(fsize != null) {
				String UPLOAD_3G_FILE_SIZE_MAX = "10485760";
				long uploadmax = Long.parseLong(UPLOAD_3G_FILE_SIZE_MAX);

				long size = Long.parseLong(fsize);
				if (uploadmax <= size) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Handles both view taps and PopupDialog answers. req holds the pending action between the tap
	 * that enters selection and the Complete tap or dialog answer that carries it out. It is reset
	 * to REQ_NONE after every dialog answer that does not return early.
	 */
	class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

		/**
		 * REQ_MY and REQ_ADD share the value 1, so the REQ_MY case in doActionByReq is the one
		 * that runs for any REQ_ADD request.
		 */
		private static final int REQ_NONE = -1;
		private static final int REQ_MY = 1;
		private static final int REQ_SHARE = 0;
		private static final int REQ_ADD = 1;
		private static final int REQ_DELETE = 3;
		private static final int REQ_UPLOAD = 4;
		private static final int REQ_NETWORK_NOT_CONNECTED = 5;
		private static final int REQ_NETWORK_ROAMING = 6;
		private static final int REQ_LOGIN = 7;
		private static final int REQ_CHECK_UPLOAD = 8;

		private int req = REQ_NONE;

		/**
		 * First checked position, stored by accessNetwork before the size check.
		 */
		int position = -1;

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_back:
				// mArray is nulled here; updateMyArray checks for null in case it runs after this.
				PictureGalleryActivity.this.mArray.clear();
				PictureGalleryActivity.this.mArray = null;
				PictureGalleryActivity.this.finish();
				break;

			case R.id.btn_select:
				// Shows the share and upload bar; selection mode itself starts only when one of
				// those is tapped.
				PictureGalleryActivity.this.mButtonDefaultLayout.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mButtonSelectLayout.setVisibility(View.VISIBLE);
				PictureGalleryActivity.this.mSelectBtn.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mSlideBtn.setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_slide: {
				Intent intent = new Intent(PictureGalleryActivity.this, SlideShowActivity.class);
				intent.putExtra("position", 0);
				intent.putIntegerArrayListExtra("list", mArray);
				PictureGalleryActivity.this.startActivity(intent);
			}
				break;

			case R.id.btn_pic_add:
			case R.id.photo_nofile_add: {
				// A folder is no album: an empty folder's add prompt opens no picker.
				if(mBucketMode) break;
				req = REQ_ADD;
				// The picker's result returns under 8000 and is handled in onActivityResult.
				Intent intent = new Intent(PictureGalleryActivity.this, PictureAddItemActivity.class);
				intent.putExtra("list_id", mListID);
				PictureGalleryActivity.this.startActivityForResult(intent, 8000);
			}
				break;

			case R.id.btn_pic_del:
			case R.id.btn_pic_bucket_del:
				// Delete enters selection at once and shows the Complete bar; the delete itself
				// waits for btn_pic_complete and a confirmation.
				req = REQ_DELETE;
				PictureGalleryActivity.this.mSelectMode = true;
				PictureGalleryActivity.this.mButtonDefaultLayout.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.VISIBLE);
				PictureGalleryActivity.this.mSelectBtn.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mSlideBtn.setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_pic_bucket_add:
				// In folder mode add enters selection; on Complete the checked ids go to my() and
				// the picture-list popup.
				req = REQ_ADD;
				PictureGalleryActivity.this.mSelectMode = true;
				PictureGalleryActivity.this.mButtonDefaultLayout.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.VISIBLE);
				PictureGalleryActivity.this.mSelectBtn.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mSlideBtn.setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_pic_gallery_share:
				req = REQ_SHARE;
				PictureGalleryActivity.this.mSelectMode = true;
				PictureGalleryActivity.this.mButtonSelectLayout.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_pic_gallery_upload:
				req = REQ_UPLOAD;
				PictureGalleryActivity.this.mSelectMode = true;
				PictureGalleryActivity.this.mButtonSelectLayout.setVisibility(View.INVISIBLE);
				PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_pic_complete:
				// With nothing checked the pending request is dropped. Otherwise doActionByReq
				// runs it, and the checked flags are cleared later by that action or by its
				// dialog.
				PictureGalleryActivity.this.mSelectMode = false;

				if(getCheckedItems().size() > 0) {
					doActionByReq();
					PictureGalleryActivity.this.mButtonDefaultLayout.setVisibility(View.VISIBLE);
					PictureGalleryActivity.this.mButtonSelectLayout.setVisibility(View.INVISIBLE);
					PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.INVISIBLE);
					PictureGalleryActivity.this.mSelectBtn.setVisibility(View.VISIBLE);
					PictureGalleryActivity.this.mSlideBtn.setVisibility(View.VISIBLE);
				}
				else {
					req = REQ_NONE;
					PictureGalleryActivity.this.mButtonDefaultLayout.setVisibility(View.VISIBLE);
					PictureGalleryActivity.this.mButtonSelectLayout.setVisibility(View.INVISIBLE);
					PictureGalleryActivity.this.mButtonCompleteLayout.setVisibility(View.INVISIBLE);
					PictureGalleryActivity.this.mSelectBtn.setVisibility(View.VISIBLE);
					PictureGalleryActivity.this.mSlideBtn.setVisibility(View.VISIBLE);
					mAdapter.clearCheckedFlags();
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

		/**
		 * Dispatches on req after Complete. Delete asks first and finishes in
		 * onClick(DialogInterface, int); share and upload use only the first checked position; any
		 * other req value does nothing.
		 */
		void doActionByReq() {
			switch(req) {
			case REQ_MY: {
				ArrayList<Integer> list = getCheckedItems();
				my(list);
			}
				break;

			case REQ_SHARE:

				ArrayList<Integer> list = getCheckedPosition();

				share(list);
				break;

			case REQ_DELETE: {
				PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "question");
				popup.setMessage(R.string.confirm_to_delete);
				popup.setPositiveButton(R.string.yes);
				popup.setNegativeButton(R.string.no);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				// Search and menu keys are consumed so they do nothing while the confirmation is
				// showing.
				popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}

						return false;
					}
				});
				popup.show();
			}
				break;

			case REQ_UPLOAD:
				accessNetwork();
				break;

			}
		}

		/**
		 * Answers for the delete, network, size-check and login dialogs, each of which sets req
		 * before it is shown.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				switch(req) {
				case REQ_DELETE:
					// delete() always returns true, so the toast follows every confirmed delete.
					if(delete(getCheckedPosition())) {
						Toast.makeText(PictureGalleryActivity.this, R.string.complete_delete, Toast.LENGTH_SHORT).show();
					}

					Intent intent = null;
					if(mBucketMode)
						intent = new Intent("com.lormenia.intent.action.photo.UPDATE_BUCKET_LIST");
					else
						intent = new Intent("com.lormenia.intent.action.photo.UPDATE_ALBUM_LIST");

					PictureGalleryActivity.this.sendBroadcast(intent);

					if(mArray.size() == 0) {
						mLayoutNofile.setVisibility(View.VISIBLE);
					}
					break;

				// The retry answers return early so the req set inside accessNetwork or upload,
				// such as REQ_CHECK_UPLOAD or REQ_LOGIN, is not overwritten at the end of this
				// method.
				case REQ_NETWORK_ROAMING:
					// Roaming preference 1 on permit here, and 2 on not permit in the negative
					// branch below.
					NetworkUtil.setRoamingPreference(PictureGalleryActivity.this, 1);
					dialog.dismiss();
					accessNetwork();
					return;

				case REQ_NETWORK_NOT_CONNECTED:
				case REQ_CHECK_UPLOAD:
					dialog.dismiss();
					accessNetwork();
					return;

				case REQ_LOGIN:
				{
					intent = new Intent(PictureGalleryActivity.this, SettingLoginActivity.class);
					PictureGalleryActivity.this.startActivity(intent);
				}
					break;
				}
				dialog.dismiss();
			}
			else if(which == DialogInterface.BUTTON_NEGATIVE) {
				switch(req) {
				case REQ_NETWORK_ROAMING:
					NetworkUtil.setRoamingPreference(PictureGalleryActivity.this, 2);
					break;
				}

				dialog.dismiss();
				// A negative answer to any of these dialogs also drops the selection.
				mAdapter.clearCheckedFlags();
				mAdapter.notifyDataSetChanged();
			}

			// Reached after the delete and login answers and after any negative answer.
			req = REQ_NONE;
			PictureGalleryActivity.this.mSelectMode = false;
		}

		/**
		 * Called on the upload thread; posts the byte count as arg1 so the progress bar is changed
		 * on the UI thread.
		 */
		private void ProgressUpdate(int value) {
			mUploadHandler.sendMessage(mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, value, 0));
		}

		/**
		 * Uses the NetworkStatus result to upload now, ask about the network or the file size, or
		 * stop. Retry answers and the mobile-data dialog call it again, so the status is read
		 * fresh each time. Wi-Fi uploads at once with no size check, and statuses not listed do
		 * nothing.
		 */
		private void accessNetwork() {
			int status = NetworkStatus.getNetworkStatus(PictureGalleryActivity.this);

			switch(status) {
			case NetworkStatus.NETWORK_NOT_ONLINE:
			{
				req = REQ_NETWORK_NOT_CONNECTED;

				PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");
				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_not_conneted);
				popup.setPositiveButton(R.string.network_retry);
				popup.setNegativeButton(R.string.confirm);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.show();
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_WIFI:
			{
				upload(getCheckedPosition());
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
			{
				// Large files ask for confirmation before uploading over this connection
				position = getCheckedPosition().get(0).intValue();
				// For example, a 12,000,000-byte picture on mobile data shows the Wi-Fi prompt,
				// and its Retry answer re-enters accessNetwork and repeats this check.
				if(PictureGalleryActivity.this.check3FUploadFileSizeMax(position)) {
					req = REQ_CHECK_UPLOAD;

					PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");
					popup.setTitle(R.string.network_connect_WIFI_title);
					popup.setMessage(R.string.network_connect_WIFI_upload);
					popup.setPositiveButton(R.string.network_retry);
					popup.setNegativeButton(R.string.cancel);
					popup.setOnClickListener(this);
					popup.setCancelable(false);
					popup.show();
					break;
				}

				// Files under the limit on a permitted mobile connection upload at once.
				req = REQ_UPLOAD;
				upload(getCheckedPosition());
				break;
			}
			case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
			{
				PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");

				popup.setTitle(R.string.network_title);
				popup.setMessage(R.string.network_3G_permit_popup);
				popup.setPositiveButton(R.string.metwork_3g_permit);
				popup.setNegativeButton(R.string.close);
				// This dialog has its own listener, so req keeps its value and the shared dialog
				// handler is not involved.
				popup.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Stores permission to use mobile data, then reads the status again.
							NetworkUtil.set3GAccessFlag(PictureGalleryActivity.this, true);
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
			}
			case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
			{
				req = REQ_NETWORK_ROAMING;

				PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");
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
		 * Returns the ids in mArray whose checked flag is set; getCheckedPosition returns their
		 * indexes. Example: mArray [7, 9, 15] with flags [false, true, true] gives items [9, 15]
		 * and positions [1, 2]. The flags array must be at least as long as mArray.
		 */
		private ArrayList<Integer> getCheckedItems () {
			ArrayList<Integer> ret = new ArrayList<Integer>();

			boolean[] flag = mAdapter.getCheckedFlags();

			for (int i = 0; i < mArray.size(); i++)
				if (flag[i]) {
					ret.add(mArray.get(i));
				}

			return ret;
		}

		private ArrayList<Integer> getCheckedPosition() {
			ArrayList<Integer> ret = new ArrayList<Integer>();

			boolean[] flag = mAdapter.getCheckedFlags();

			for (int i = 0; i < mArray.size(); i++)
				if (flag[i]) {
					ret.add(Integer.valueOf(i));
				}

			return ret;
		}

		/**
		 * Sends the checked image ids to the picture-list popup under request 8002 and always
		 * returns false.
		 */
		private boolean my(ArrayList<Integer> list) {
			Intent intent = new Intent(PictureGalleryActivity.this, PopupPictureListActivity.class);
			intent.putIntegerArrayListExtra("list", list);
			PictureGalleryActivity.this.startActivityForResult(intent, 8002);
			return false;
		}

		/**
		 * Shares only the first checked picture. In album mode the member row's image_id is looked
		 * up in MediaStore for title and path; in folder mode mCursor already holds them. Returns
		 * false if the position is out of range or the image row is gone.
		 */
		private boolean share(ArrayList<Integer> list) {
			Cursor c = null;
			int position = list.get(0).intValue();

			if(mCursor.moveToPosition(position)) {
				Uri uri = null;
				if(mBucketMode == false) {
					int id= mCursor.getInt(mCursor.getColumnIndex("image_id"));
					uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI,id);
					c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "= '" + id + "'", null, null);
					if(c.moveToFirst() == false) {
						c.close();
						return false;
					}
				}
				else {
					c = mCursor;
					uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, mCursor.getLong(c.getColumnIndex(Media._ID)));
				}

				c.getColumnNames();
				String title = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));
				String data = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));

				Intent intent = new Intent(PictureGalleryActivity.this, PopupShareActivity.class);
				intent.putExtra("uri", uri.toString());
				intent.putExtra("title", title);
				intent.putExtra("data", data);
				intent.putExtra("type", 3);
				PictureGalleryActivity.this.startActivity(intent);

				// Only the cursor opened here is closed; in folder mode c is mCursor, which the
				// adapter still uses.
				if (mBucketMode == false)
					c.close();

				mAdapter.clearCheckedFlags();
				mAdapter.notifyDataSetChanged();

				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Deletes each checked position, then re-queries once. Positions are read from the old
		 * cursor for the whole loop because it is replaced only afterwards, so earlier deletions
		 * do not shift later positions.
		 */
		private boolean delete(ArrayList<Integer> list) {
			int i;

			for(i = 0; i < list.size(); i++) {
				if(mCursor.moveToPosition(list.get(i).intValue())) {

					if(mBucketMode == false) {
						int id = mCursor.getInt(mCursor.getColumnIndex(Media._ID));

						String where = "_id=? AND list_id=?";

						String[] args = new String[2];

						args[0] = String.valueOf(id);
						args[1] = String.valueOf(mListID);

						int count = getContentResolver().delete(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, where, args);

						Log.d("PIC", "applied Rows:%d" + count);
					}
					else {
						int id = mCursor.getInt(mCursor.getColumnIndex(Media._ID));
						String filePath = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
						File file = new File(filePath);

						if(file.exists()) {
							file.delete();
						}

						MediaFileUtil.deleteImageFileById(PictureGalleryActivity.this, id);
					}
				}
			}

			queryList();

			mAdapter.makeNewCheckedFlags(mCursor);
			mAdapter.changeCursor(mCursor);
			mAdapter.notifyDataSetChanged();

			return true;
		}

		/**
		 * The what codes for mUploadHandler messages, posted by the upload thread.
		 */
		public static final int UPLOAD_STATE_SUCCESS	= 0;
		public static final int UPLOAD_STATE_FAIL		= 1;
		public static final int UPLOAD_STATE_CANCEL	= 2;
		public static final int UPLOAD_STATE_PROGRESS = 3;

		/**
		 * Uploads only the first checked picture. It resolves the file path, through MediaStore in
		 * album mode, shows a cancelable progress dialog and starts a worker thread. When the
		 * client is not logged in it shows a login prompt and drops the selection instead. Returns
		 * false only when no path is found.
		 */
		private boolean upload(ArrayList<Integer> list) {
			Cursor c = null;
			String path = null;

			int position = list.get(0).intValue();

			if(mCursor.moveToPosition(position)) {
				if (mBucketMode == false) {
					int id= mCursor.getInt(mCursor.getColumnIndex("image_id"));
					c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + " = '" + id + "'", null, null);
					if(c.moveToFirst() == false) {
						c.close();
						return false;
					}

					c.getColumnNames();

					path = c.getString(c.getColumnIndex(Media.DATA));

					c.close();
				}
				else
					path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
			}
			else {
				return false;
			}

			final String filePath = path;

			if(filePath == null) {
				return false;
			}

			// For example, a path ending in /DCIM/a.jpg gives a.jpg as the dialog message.
			String name = filePath.substring(filePath.lastIndexOf("/") + 1);

			final OMPApplication app = (OMPApplication)getApplicationContext();
			final UcloudClient client = app.getUcloudClient();

			if (client.isLogIn()) {
				// Reset before each upload. The Cancel button and a cancelled dialog set it again,
				// together with this upload's own flag, which the worker checks before sending and
				// before every chunk.
				mUploadCancel = false;
				// Only this upload's dialog callbacks and thread capture this flag, so a later
				// upload resetting the static flag cannot undo a cancel here.
				final AtomicBoolean cancelled = new AtomicBoolean(false);

				// Shows Upload Progress popup
				mPopupDialog = new PopupDialog(PictureGalleryActivity.this, "progress");
				mPopupDialog.setTitle(R.string.popup_upload, true);
				mPopupDialog.setMessage(name);
				mPopupDialog.setNeutralButton(R.string.cancel);
				mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);
				mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mUploadCancel = true;
						cancelled.set(true);
						mPopupDialog.dismiss();
						Toast.makeText(PictureGalleryActivity.this, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						mAdapter.clearCheckedFlags();
						mAdapter.notifyDataSetChanged();
					}
				});
				mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}

						return false;
					}
				});
				mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mUploadCancel = true;
						cancelled.set(true);
						Toast.makeText(PictureGalleryActivity.this, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
						mAdapter.clearCheckedFlags();
						mAdapter.notifyDataSetChanged();
					}
				});

				mPopupDialog.show();

				// Makes sure the upload folder is known, asks the client for the remote path,
				// uploads, and then posts exactly one end state. The cancel flag is checked before
				// the result, so a failure caused by cancelling still reports CANCEL.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(client.isUploadFolder() == false) {
							boolean result = Util.ucloudGetFolderList(PictureGalleryActivity.this);

							if(result == false) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								return;
							}
						}

						if(cancelled.get()) {
							mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
						}
						else {
							String remoteLocation = client.getUploadPath(filePath);

							if(remoteLocation == null) {
								mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
							}
							else {
								final String location = client.getLocation();
								boolean result = doUpload(remoteLocation, location);

								if(cancelled.get()) {
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
								}
								else if(!result) {
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
								}
								else {
									Debug.e(false, "ButtonClickListener", "upload -- upload done");
									mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);
								}
							}
						}
					}

					// Streams the file by HTTP PUT in reads of up to 2048 bytes and posts each
					// read's size as progress, so the bar, whose max is the file size, ends full.
					// Example: a 5000-byte file is read as 2048, 2048 and 904. Any exception or
					// OutOfMemoryError gives false.
					private boolean doUpload(String remoteLocation, String location) {
						boolean bSuccess = true;

						try {
							HttpURLConnection httpConnect = null;

							Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
							Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation);
							int bytesRead = 0;

							int maxBufferSize = 2 * 1024;

							File sourceFile = new File(filePath);
							long nFilesize = sourceFile.length();
							int HTTP = 1; //HTTP=1, HTTPS=2

							// Files over 1024000 bytes take the HttpURLConnection branch and the
							// rest the HttpsURLConnection branch; both send PUT with chunked
							// streaming in 1024000-byte chunks.
							if (nFilesize > 1024000L) {
								HTTP = 1;
							}
							else {
								HTTP = 2;
							}

							mPopupDialog.setMax((int)nFilesize);

							String urlString = remoteLocation;

							final URL url = new URL(urlString);

							if(HTTP == 1) {
								httpConnect = (HttpURLConnection)url.openConnection();
								httpConnect.setRequestMethod("PUT");
								httpConnect.setChunkedStreamingMode(1024 * 1000);
							}
							else {
								httpConnect = (HttpsURLConnection)url.openConnection();
								((HttpsURLConnection)httpConnect).setRequestMethod("PUT");
								((HttpsURLConnection)httpConnect).setChunkedStreamingMode(1024 * 1000);
							}

							httpConnect.setDoInput(true);
							httpConnect.setDoOutput(true);
							httpConnect.setUseCaches(false);

							httpConnect.setRequestProperty("Authorization", location);

							InputStream in = null;
							DataOutputStream dos = null;

							try {
								Debug.e(false, "Thread", "doUpload -- new FileInputStream");
								in = new FileInputStream(filePath);

								Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
								dos = new DataOutputStream(httpConnect.getOutputStream());

								int totalDataSize = 0;
								bytesRead = 0;
								byte [] buffer = new byte [2 * 1024];

								while (true) {
									// Cancelling disconnects and nulls the connection; the flush
									// and close that follow may then throw, which is caught as
									// false but is outranked by the CANCEL check in run.
									if (cancelled.get()) {
										if(HTTP == 1)
											httpConnect.disconnect();
										else
											((HttpsURLConnection)httpConnect).disconnect();

										httpConnect = null;
										break;
									}

									bytesRead = in.read(buffer, 0, maxBufferSize);
									if (bytesRead < 0) {
										break;
									}

									dos.write(buffer, 0, bytesRead);
									totalDataSize += bytesRead;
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

								Thread.sleep(1000);

								InputStream is = null;
								// Reading the response stream makes the connection finish the
								// request, and an HTTP error status surfaces here as an
								// IOException, caught as a failure.
								if (cancelled.get() == false) {
									Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
									is = httpConnect.getInputStream();

									Debug.e(false, "Thread", "doUpload -- is.close()");
									is.close();
								}
							}
							catch(OutOfMemoryError e) {
								bSuccess = false;
								System.gc();
							}
							catch(Exception e) {
								bSuccess = false;
								Log.e("FileUpload Exception", e.toString());
							}
							finally {
								if(in != null) {
									try {
										in.close();
									}
									catch(Exception e) {}
								}

								if(dos != null) {
									try {
										dos.close();
									}
									catch(Exception e) {}
								}

								System.gc();
							}

							// Disconnects only if the cancel path has not already done so.
							if(httpConnect != null) {
								if(HTTP == 1)
									httpConnect.disconnect();
								else
									((HttpsURLConnection)httpConnect).disconnect();
							}
						}
						catch(Exception e) {
							bSuccess = false;
							e.printStackTrace();
						}

						System.gc();
						return bSuccess;
					}
				}).start();
			}
			else {
				req = REQ_LOGIN;

				PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");
				popup.setTitle(R.string.login_alert_title);
				popup.setMessage(R.string.login_alert_ucloud);
				popup.setPositiveButton(R.string.setting);
				popup.setNegativeButton(R.string.close);
				popup.setOnClickListener(this);
				popup.setCancelable(false);
				popup.show();

				mAdapter.clearCheckedFlags();
				mAdapter.notifyDataSetChanged();
			}


			return true;
		}

		/**
		 * Built along with the listener in onCreate on the UI thread, so worker messages are
		 * handled there. Success and cancel close the dialog; failure offers a retry that goes
		 * back through accessNetwork with the same checked flags.
		 */
		Handler mUploadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case UPLOAD_STATE_SUCCESS:
					if (mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}

					Toast.makeText(PictureGalleryActivity.this, R.string.upload_completed, Toast.LENGTH_SHORT).show();

					break;
				case UPLOAD_STATE_FAIL: {
					if (mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}

					PopupDialog popup = new PopupDialog(PictureGalleryActivity.this, "confirm");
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
				}
					break;
				case UPLOAD_STATE_CANCEL:
					if (mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}
					break;
				case UPLOAD_STATE_PROGRESS:
					// arg1 is the byte count posted by ProgressUpdate.
					mPopupDialog.incrementProgressBy(msg.arg1);
					break;
				}

				// Returning false lets Handler.handleMessage run as well, which by default does
				// nothing.
				return false;
			}
		});
	}

	/**
	 * Static, so a single flag is shared by every instance of this activity. The UI thread writes
	 * it, and each upload thread reads its own per-upload flag that is set alongside it.
	 */
	private static boolean mUploadCancel = false;
}
