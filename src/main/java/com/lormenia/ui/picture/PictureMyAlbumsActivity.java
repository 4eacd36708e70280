/*
 * Shows the user's picture albums from the app's image-list provider as a list, and lets the user
 * rename, add and delete them. onCreate fills the shared mListData through queryList, which asks
 * the provider for each album's member count and first image ids, and the inner adapter renders
 * rows straight from that list. The edit, add, delete and complete buttons set mCurrentEditMode,
 * which getView and the complete handler read to choose between title editing, delete buttons and
 * plain display. Adding chains a naming screen and an item picker through onActivityResult request
 * codes. A broadcast receiver re-runs queryList when the album list changes elsewhere.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;

import java.util.ArrayList;
import java.util.List;

public class PictureMyAlbumsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private GridView mGridView = null;
	private PictureStorageListAdapter mAdapter = null;
	LayoutInflater mInflater = null;
	/**
	 * Rows in display order; adapter positions, delete-button view ids and mNeedToDeleteRow all
	 * index directly into this list, so any insert or removal must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<Data> mListData = new ArrayList<Data>();
	private ViewGroup mButtonLayout = null;
	private ViewGroup mCompleteLayout = null;
	private ImageView mEditButton = null;
	private ImageView mAddButton = null;
	private ImageView mDelButton = null;
	private ImageView mCompleteButton = null;
	ImageLoader mImageLoader;
	private String mAddItemTitle;
	int mMode = MODE_DEFAULT;

	// popup dialog
	private PopupDialog mDialog;
	static final int THUMB_WIDTH = 128;
	static final int THUMB_HEIGHT = 128;
	/**
	 * Caps how many image ids each row keeps; it sizes idArray and degree and is also the LIMIT in
	 * the thumbnail queries, which keeps the fill loops inside those arrays.
	 */
	static final int THUMB_LIST_ITEMS = 3;

	private final int DIALOG_DELETE_Q = 1;
	private Toast mToast = null;
	/**
	 * Written by the adapter's delete click just before the confirmation dialog opens and read by
	 * the dialog's positive button, since the dialog itself carries no row.
	 */
	private int mNeedToDeleteRow = 0;

	// mode
	static final int MODE_DEFAULT = 0;
	static final int MODE_THUMB = 1;
	static final int MODE_EDIT = 2;

	// edit
	static final int MODE_EDIT_EDIT = 1;
	/**
	 * Shares the value 2 with MODE_EDIT, but only mCurrentEditMode is compared against the
	 * MODE_EDIT_* set.
	 */
	static final int MODE_EDIT_ADD = MODE_EDIT;
	static final int MODE_EDIT_DEL = 3;

	private int mCurrentEditMode = MODE_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_myalbums_activity);
        mImageLoader = new ImageLoader(this, null, null);
		// One Toast is kept and reused by showToast so that a new message replaces the one on
		// screen instead of queueing behind it.
		mToast = Toast.makeText(this, "Toast", Toast.LENGTH_SHORT);

		mButtonLayout = (ViewGroup)findViewById(R.id.pic_myalbums_button_layout);
		mCompleteLayout = (ViewGroup)findViewById(R.id.pic_myalbums_complete_layout);

		mListView = (ListView)findViewById(R.id.pic_myalbums_list);

		mEditButton = (ImageView)findViewById(R.id.btn_pic_myalbums_edit);
		mAddButton = (ImageView)findViewById(R.id.btn_pic_myalbums_add);
		mDelButton = (ImageView)findViewById(R.id.btn_pic_myalbums_del);
		mCompleteButton = (ImageView)findViewById(R.id.pic_myalbums_complete_btn);

		mInflater = LayoutInflater.from(this);
		// Must run before the adapter is attached and before the size check below, because both
		// read mListData.
		queryList();

		mAdapter = new PictureStorageListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mEditButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);
		// The delete button is active only when at least one album row exists; otherwise it gets
		// the dimmed image and no listener.
		if (mListData.size() > 0) {
			mDelButton.setOnClickListener(this);
		} else {
			mDelButton.setBackgroundResource(R.drawable.btn_3_del_dim);
			mDelButton.setOnClickListener(null);
		}

		// Any broadcast with this action reloads the rows from the provider; the null check skips
		// the reload if it arrives before the adapter exists.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("OllehMediaPlayer", "Intent received");
				if (mAdapter != null) {
					queryList();
					mAdapter.notifyDataSetChanged();
				}
			}}, new IntentFilter("com.lormenia.intent.action.photo.UPDATE_ALBUM_LIST"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Picture","onResume" );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Switches only view visibility; the thumbnail case swaps the list for the grid view.
	 */
	public void setMode(int mode) {
		mMode = mode;
		switch(mMode) {
		case MODE_DEFAULT:
			mButtonLayout.setVisibility(View.VISIBLE);
			mCompleteLayout.setVisibility(View.INVISIBLE);
			break;
		case MODE_EDIT:
			mButtonLayout.setVisibility(View.VISIBLE);
			mCompleteLayout.setVisibility(View.INVISIBLE);
			break;
		case MODE_THUMB:
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			break;
		}
	}


	/******************************************************************************************
	 *
	 *          A D A P T E R
	 *
	 ******************************************************************************************/
	class Data {
		/**
		 * Image ids of up to THUMB_LIST_ITEMS album members, filled from the first query rows;
		 * slots beyond the member count keep their previous or zero values.
		 */
		int[] idArray = new int[THUMB_LIST_ITEMS];//gallery
        /**
         * Rotation in degrees for each stacked thumbnail: slot 0 stays 0 and later slots get a
         * random tilt.
         */
        float[] degree = new float[THUMB_LIST_ITEMS];
		String title = null;
		Bitmap thumb = null;
		int count = 0;
		/**
		 * Provider row id of the album; -1 marks the default header row built by createHeader.
		 */
		int id=-1;
		boolean header;

		public Data(boolean isHeader) {
			header = isHeader;
		}

		public void releaseThumb() {
			if (thumb!=null) {
				thumb.recycle();
				thumb = null;
			}
		}
	};

	class ListHolder {
		int id;
		ImageView image;
		TextView title;
		DSEditText editTitle;
		View delBtn;
	}

	class GridHolder {
		DSImageView[] thumb = new DSImageView[THUMB_LIST_ITEMS];
		TextView title;
	}

	/**
	 * Positions at or past the end are ignored, so a stale position cannot throw here.
	 */
	private void removeListItem(int pos) {
		if (pos < mListData.size()) {
			synchronized (mListData) {
				mListData.remove(pos);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/******************************************************************************************
	 *
	 *          D A T A B A S E
	 *
	 ******************************************************************************************/
	private void createHeader() {
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.createHeader]");
		Data data;
		// Reuses whatever entry sits at index 0 as the header, creating it only when the list is
		// empty.
		if (mListData.size() > 0) {
			data = mListData.get(0);
		} else {
			data = new Data(true);
			mListData.clear();
			mListData.add(data);
		}
		// query
		Cursor c = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"COUNT (_id)"},
		        null,
		        null,
		        null);

		c.moveToFirst();
		// The COUNT projection returns a single row with the total number of images in the media
		// store.
		int count = c.getInt(0);
		c.close();

		data.id = -1;
		data.title = "기본 폴더";

		// When the total is unchanged the stored ids and tilts are kept, so the thumbnails do not
		// reshuffle on every call.
		if (count == data.count) {
			return;
		}
		data.count = count;
		// query
		c = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
		        null,
		        null,
		        MediaStore.Images.Media._ID+" LIMIT "+THUMB_LIST_ITEMS);

		// query result
		c.moveToFirst();
		// The sort-order string carries a LIMIT, so at most THUMB_LIST_ITEMS rows arrive and i
		// stays within idArray.
		int i=0;
		while (!c.isAfterLast()) {
			// get data
			int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
			data.idArray[i] = id;
            if(0 == i) {
                data.degree[i] = 0.0f;
            } else {
                // Math.random() is in [0,1), so the tilt lies in [-45, 45); for example 0.75 gives
                // 67.5 - 45 = 22.5 degrees.
                data.degree[i] = (float)(Math.random() * (90.0)) - (45.0f);
            }
			Log.d("OllehMediaPlayer", "[PictureStorageActivity.createHeader] image="+data.idArray[i]);
			// Breaking before i++ means i ends at the last filled slot, and an empty cursor still
			// enters the loop once only if it has rows, since isAfterLast is true otherwise.
			if (!c.moveToNext())
				break;
			i++;
		}
		// close result
		c.close();
	}

	/**
	 * Rebuilds mListData from the album table, one createListItems call per album in the
	 * provider's default sort order.
	 */
	private void queryList() {
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.queryList]");

		String[] projection = new String[] {
                "_id",
                "title" };
		Cursor c = getContentResolver().query(
                OMPStore.ImageLists.EXTERNAL_CONTENT_URI,
		        projection,
		        null,
		        null,
		        OMPStore.ImageLists.DEFAULT_SORT_ORDER);

		if (c != null) {
			Log.d("OllehMediaPlayer", "[PictureStorageActivity.queryList] count="+c.getCount());
			c.moveToFirst();
			// The list is cleared only when a cursor came back, so a null cursor leaves the
			// previous rows on screen.
			mListData.clear();

			while (!c.isAfterLast()) {
				// get data
				int id = c.getInt(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("title"));
				createListItems(id, name);
				if (!c.moveToNext()) {
					break;
				}
			}
			c.close();
		}
	}

	/**
	 * Counts the album's members, finds or appends its Data row, then loads up to THUMB_LIST_ITEMS
	 * member image ids and tilts into that row.
	 */
	private void createListItems(int id, String title) {
		int i;
		// query
		Cursor c = getContentResolver().query(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI,
				new String[]{"COUNT (_id)"},
		        "list_id="+id,
		        null,
		        null);

		c.moveToFirst();
		int count = c.getInt(0);

		c.close();

		Data data = null;

		int size = mListData.size();

		// Matching starts at index 1, leaving index 0 out of the search for an existing row with
		// this id.
		for(i=1; i<size; i++) {
			data = mListData.get(i);
			if (data.id == id) {
				break;
			}
			data = null;
		}

		if (data == null) {
			data = new Data(false);
			data.id = id;
			data.title = title;
			data.count = count;
			mListData.add(data);
		} else {
			// An existing row's fields are rewritten only when its member count differs from the
			// stored one.
			if (count != data.count) {
				data.id = id;
				data.title = title;
				data.count = count;
			}
		}

		// Albums with no members skip the thumbnail query, and getView then shows the default
		// picture for them.
		if (data.count>0) {
			c = getContentResolver().query(
                    OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI,
			        new String[]{"image_id"},
                    "list_id="+id,
			        null,
			        "list_id LIMIT "+THUMB_LIST_ITEMS);

			// query result
			c.moveToFirst();
			i=0;
			while (!c.isAfterLast()) {
				// get data
				int imageId = c.getInt(c.getColumnIndex("image_id"));
				data.idArray[i] = imageId;
                if(0 == i) {
                    data.degree[i] = 0.0f;
                } else {
                    data.degree[i] = (float)(Math.random() * (90.0)) - (45.0f);
                }
				if (!c.moveToNext())
					break;
				i++;
			}
			// close result
			c.close();
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// The clicked position indexes mListData directly; the gallery screen receives the album's
		// title and id.
		Data data = mListData.get(pos);
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.onItemClick] listID="+data.id);
		Intent i = new Intent(this, PictureGalleryActivity.class);
		i.putExtra("title", data.title);
		i.putExtra("list_id", data.id);
		startActivity(i);
	}

	/******************************************************************************************
	 *
	 *          A D A P T E R
	 *
	 ******************************************************************************************/
	private class PictureStorageListAdapter extends BaseAdapter implements View.OnClickListener{
		private Context mContext = null;
		private boolean mIsDeleteMode = false;

		public PictureStorageListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder holder;
			View v = convertView;

			// Views are recycled through the ListHolder tag, so every branch below must reset
			// visibility it may have changed for another row.
			if (v == null) {
				v = mInflater.inflate(R.layout.picture_storage_item, null);

				holder = new ListHolder();
				holder.image = (ImageView) v.findViewById(R.id.pic_item_image);
				holder.title = (TextView) v.findViewById(R.id.pic_item_title);
				holder.editTitle = (DSEditText) v.findViewById(R.id.pic_item_edit_title);
				holder.delBtn = v.findViewById(R.id.pic_item_del_btn);
				if (holder.delBtn!=null) {
					holder.delBtn.setVisibility(View.INVISIBLE);
				}
				v.setTag(holder);
			} else {
				holder = (ListHolder)v.getTag();
			}

			Data data = mListData.get(position);
			if (data.count > 0) {
				// Only the first stored member is shown, loaded by content URI built from its
				// image id.
				mImageLoader.DisplayImage(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data.idArray[0]), holder.image);
			} else {
				holder.image.setImageResource(R.drawable.photo_default);
			}

			// In title-edit mode each row shows an edit field prefilled and fully selected, tagged
			// with its Data so the listener can find the row.
			if (mCurrentEditMode == MODE_EDIT_EDIT) {
				holder.editTitle.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.GONE);
				holder.editTitle.setText(data.title);
				holder.editTitle.setSelection(0, data.title.length());
				holder.editTitle.setTag(data);
				holder.editTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
				
				holder.editTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						Log.d("EVENT:", actionId + "  , " +event);
						// Only the IME Done action saves; a blank or whitespace-only title shows a
						// toast and keeps the keyboard open.
						if(actionId==EditorInfo.IME_ACTION_DONE) {
							Data data = (Data)v.getTag();
							String title = v.getText().toString();
							if (title.trim().length() == 0) {
								I.R.showToastMessage(PictureMyAlbumsActivity.this, R.string.toast_playlist_noname);
							} else {
								// The comparison ignores case, so changing only letter case (for
								// example "Trip" to "TRIP") neither writes to the provider nor
								// updates the row.
								if (!title.equalsIgnoreCase(data.title)) {
									// The row is updated only when the provider reports at least
									// one changed record.
									if (I.P.updatePicturelist(PictureMyAlbumsActivity.this, data.id, title) > 0) {
										data.title = title;
										I.R.showToastMessage(PictureMyAlbumsActivity.this, R.string.toast_playlist_modify);
										int index = mListData.indexOf(data);
										mListData.remove(index);
										mListData.add(index, data);
										mAdapter.notifyDataSetChanged();
									}
								}
							    //키패드를 내린다.
							    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							    // The keyboard is hidden after any non-blank Done, whether or not
							    // the title changed.
							    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
						// Returning false lets the field continue its default handling of the
						// action.
						return false;
					}
				});
				holder.editTitle.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
					
					@Override
					public boolean onBackKeyDown() {
						Log.i("OllehMediaPlayer", "[MyPlayListItemActivity.onBackKeyDown]");
						// Back on an edit field leaves title-edit mode for every row and restores
						// the edit, add and delete buttons.
						mCurrentEditMode = MODE_DEFAULT;
						mAdapter.notifyDataSetChanged();
						setButtonDefault();
						return false;
					}
				});
			} else {
				holder.editTitle.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(data.title+" ("+data.count+")");
			}

			if (!data.header) {
				if (holder.delBtn!=null) {
					// The row position is stored as the delete button's view id so onClick can
					// recover which row was tapped.
					holder.delBtn.setId(position);
					if (mIsDeleteMode) {
						holder.delBtn.setVisibility(View.VISIBLE);
						holder.delBtn.setOnClickListener(this);
					} else {
						holder.delBtn.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// The header row never offers a delete button.
				holder.delBtn.setVisibility(View.INVISIBLE);
			}
			return v;
		}

		/**
		 * Flips delete mode for all rows and redraws so getView shows or hides each row's button.
		 */
		public void showDeleteButton(boolean flag) {
			mIsDeleteMode = flag;
			notifyDataSetChanged();
		}
		@Override
		public void onClick(View v) {
			int pos = v.getId();
			Data data = mListData.get(pos);
			int subCount = data.count;
			// Albums with members need confirmation through the dialog; empty ones are deleted
			// from the provider and the list at once.
			if (subCount > 0) {
				Log.d("OllehMediaPlayer", "[PictureStorageActivity.onClick] show popup, id="+data.id);
				mNeedToDeleteRow = pos;
				((Activity) mContext).showDialog(DIALOG_DELETE_Q);
			} else {
				deleteListItem(mContext, data.id);
				showToast(R.string.toast_playlist_delted);
				removeListItem(pos);
			}
		}
	}

	/******************************************************************************************
	 *
	 *          C O N T R O L
	 *
	 ******************************************************************************************/
	public int makeNewNumber() {
        // Walks rows in order and counts up while each numbered default title matches the next
        // expected number, stopping at the first gap; with titles numbered 01, 02, 04 it returns
        // 3.
        int nReturn = 1;
        int nCount = mListData.size();

        for(int i=0; i<nCount; i++) {
            Data data = mListData.get(i);
            int nSize = data.title.length();

            // Only titles of 9 or 10 characters starting with the six-character prefix are
            // checked, and characters 8 and 9 hold the number; titles that fail to parse are
            // skipped by the empty catch.
            if(nSize > 8 && nSize < 11 && data.title.substring(0, 6).equalsIgnoreCase("사진 보관함")) {
                try {
    				int nTotal = Integer.parseInt(data.title.substring(8, 10));
    				if (nReturn == nTotal) {
    					nReturn++;
    				} else {
    					break;
    				}
    			} catch (Exception e) {
    			}
            }
        }

        return nReturn;
    }

	/** 리스트 아이디를 반환한다 */
	public int getListID(Context context, String listName) {
		// Stays -1 when no album has exactly this title or the query returns no cursor.
		int nReturn = -1;

		String[] projection = new String[] { "_id" };
		String selection = "title=?";
		String[] selectionArgs = new String[] { listName };

		Cursor cursor = context.getContentResolver().query(
                OMPStore.ImageLists.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				nReturn = cursor.getInt(0);
			}
			cursor.close();
		}
		return nReturn;
	}

	/** 재생목록을 추가한다.
	 * 재생목록이 생성되었으면 리스트 아이디를 반환한다. */
	public int createListItem(Context context, String listName) {
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.createListItem] name="+listName);
		int nReturn = -1;
		// An existing album with the same title aborts creation with a toast, so titles stay
		// unique.
		if (getListID(context, listName) >= 0) {
			I.R.showToastMessage(context, R.string.toast_playlist_exist);
			return nReturn;
		}

		ContentValues value = new ContentValues();
		value.put("title", listName);
		value.put("show_order", 1);
		context.getContentResolver().insert(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, value);

		// The id is looked up again by title after the insert rather than taken from the insert
		// result.
		nReturn = getListID(context, listName);
		return nReturn;
	}

	/** 재생목록을 삭제한다 */
	public int deleteListItem(Context context, int listId) {
		String selection = "_id=?";
		String[] selectionArgs = new String[] { String.valueOf(listId) };
		// Returns the number of album rows removed; member rows are deleted separately by
		// deleteMembers.
		return context.getContentResolver().delete(
                OMPStore.ImageLists.EXTERNAL_CONTENT_URI, selection, selectionArgs);
	}

	/** 재생목록 멤버에 추가한다 */
	public int addMember(Context context, int listId, int songId) {
		ContentValues value = new ContentValues();
		value.put("image_id", songId);
		value.put("list_id", listId);
		// The new member's row id is parsed from the last path segment of the returned URI.
		Uri uri = context.getContentResolver().insert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
		List<String> listPaths = uri.getPathSegments();
		return Integer.valueOf(listPaths.get(listPaths.size()-1));
	}


	public int addBulMembers(Context context, int listId, ContentValues[] values) {
		// Each ContentValues entry must already carry both image_id and list_id; the listId
		// argument is not read here.
		return context.getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, values);
	}

	/** 재생목록 멤버를 삭제한다 */
	public int deleteMembers(Context context, int listId) {
		String selection = "list_id=?";
		String[] selectionArgs = new String[] { String.valueOf(listId) };
		// The delete dialog removes the album only when this returns more than zero.
		return context.getContentResolver().delete(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, selection, selectionArgs);
	}
	public void setButtonDefault() {
		mButtonLayout.setVisibility(View.VISIBLE);
		mCompleteLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each button enters a mode and the complete button
		// applies and leaves it.
		switch (v.getId()) {
		case R.id.btn_pic_myalbums_edit :
		{
			// 사진 보관함을 [수정] 중입니다
			mCurrentEditMode = MODE_EDIT_EDIT;
			// Redrawing turns every row's title into an edit field, and the complete layout
			// replaces the button bar.
			mAdapter.notifyDataSetChanged();
			mButtonLayout.setVisibility(View.INVISIBLE);
			mCompleteLayout.setVisibility(View.VISIBLE);
		}
		break;
		case R.id.btn_pic_myalbums_add:
			// 사진 보관함을 [추가] 합니다
			mCurrentEditMode = MODE_EDIT_ADD;
			// The proposed name is the prefix followed by makeNewNumber as two digits, so with
			// numbers 01 and 02 taken it proposes number 03.
			if(  mAdapter != null) {
				String temp = String.format("%s %02d", "사진 보관함 ", makeNewNumber());
				Intent intent = new Intent(PictureMyAlbumsActivity.this, PictureAddListActivity.class);
				intent.putExtra("name", temp);
				// The chosen name comes back through onActivityResult under REQ_CREATE_LIST.
				startActivityForResult(intent, REQ_CREATE_LIST);
			}
			break;
		case R.id.btn_pic_myalbums_del :
		{
			// 사진 보관함을 [삭제]합니다
			if( mAdapter != null) {
				// Delete mode shows per-row delete buttons until the complete button turns them
				// off.
				mCurrentEditMode = MODE_EDIT_DEL;
				mButtonLayout.setVisibility(View.INVISIBLE);
				mCompleteLayout.setVisibility(View.VISIBLE);
				mAdapter.showDeleteButton(true);
			}
		}
		break;
		case R.id.pic_myalbums_complete_btn: {
			setButtonDefault();
			switch (mCurrentEditMode) {
			case MODE_EDIT_EDIT:
				mAdapter.notifyDataSetChanged();
				break;
			case MODE_EDIT_ADD: {
				// Creates an album from mAddItemTitle, the name last returned by the naming
				// screen.
				int listId = createListItem(this, mAddItemTitle);
				if (listId >= 0) {
					Data item = new Data(false);
					item.id = listId;
					item.title = mAddItemTitle;
					mListData.add(item);
				}
				mAdapter.notifyDataSetChanged();
			}
				break;
			case MODE_EDIT_DEL:
				mAdapter.showDeleteButton(false);
				break;
			}

			// After any mode ends the delete button is re-enabled or dimmed according to whether
			// rows remain.
			if (mListData.size() > 0) {
				mDelButton.setBackgroundResource(R.drawable.x_myplay_del_small_btn);
				mDelButton.setOnClickListener(this);
			} else {
				mDelButton.setBackgroundResource(R.drawable.btn_3_del_dim);
				mDelButton.setOnClickListener(null);
			}
			// Resetting the mode last keeps the switch above working on the mode that was active.
			mCurrentEditMode = MODE_DEFAULT;
		}
		break;
		default : ;
		}
	}


	/**
	 * Request codes for the naming screen and the item picker, matched in onActivityResult.
	 */
	final static int REQ_CREATE_LIST = 7071;
	final static int REQ_ADD_ITEMS = 7072;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.onActivityResult]" +
				" req="+requestCode+",result="+resultCode+",data="+data);
		if (requestCode == REQ_CREATE_LIST) {
			switch (resultCode) {
			case RESULT_OK: {
				// A result without the name extra creates nothing and does not open the picker.
				if (data.hasExtra("name")) {
					mAddItemTitle = data.getStringExtra("name");
					Log.d("OllehMediaPlayer", "[PictureStorageActivity.onActivityResult] name="+mAddItemTitle);
					int id = createListItem(this, mAddItemTitle);
					if (id >= 0) {
						// Creating the first album re-enables the delete button that onCreate
						// dimmed for an empty list.
						if (mListData.size() == 0) {
							mDelButton.setBackgroundResource(R.drawable.x_myplay_del_small_btn);
							mDelButton.setOnClickListener(this);
						}
						Data item = new Data(false);
						item.id = id;
						item.title = mAddItemTitle;
						mListData.add(item);
						mAdapter.notifyDataSetChanged();
					}
					// Failed creation (duplicate title or no id found) stops here, so the item
					// picker opens only for a real album id.
					if (id < 0) break;
					Intent intent = new Intent(PictureMyAlbumsActivity.this, PictureAddItemActivity.class);
					intent.putExtra("list_id", id);
					startActivityForResult(intent, REQ_ADD_ITEMS);
				}
			}
			break;

			default:
				break;
			}
		}

		if (requestCode == REQ_ADD_ITEMS) {
			switch (resultCode) {
			case RESULT_OK: {
				// The picker returns the chosen image ids under "list" and echoes the album id
				// under "list_id".
				ArrayList<Integer> selectedArray = data.getIntegerArrayListExtra("list");
				ContentValues[] values = new ContentValues[selectedArray.size()];
				for (int i = 0; i < selectedArray.size(); i++) {
					values[i] = new ContentValues();
					values[i].put("image_id", selectedArray.get(i));
					// Missing list_id yields -1 as the stored album id.
					values[i].put("list_id", data.getIntExtra("list_id", -1));
				}

				// The bulk insert is followed by a full re-query so member counts and thumbnails
				// reflect the new items.
				getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, values);
				queryList();
				mAdapter.notifyDataSetChanged();
			}
				break;

			default:
				break;
			}
		} else {
			// Any request code other than REQ_ADD_ITEMS, including REQ_CREATE_LIST, is also passed
			// to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/******************************************************************************************
	 *
	 *          D I A L O G
	 *
	 ******************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch(id) {
		case DIALOG_DELETE_Q:
			// The Activity may cache and reuse this dialog, which is why the listener reads
			// mNeedToDeleteRow at click time instead of capturing a row.
			mDialog = new PopupDialog(this, "question");
			mDialog.setMessage(R.string.popup_delete_question);
			mDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case Dialog.BUTTON_NEGATIVE :
						dialog.dismiss();
						break;
					case Dialog.BUTTON_POSITIVE :
						dialog.dismiss();
						{
							// The stored row is bounds-checked because the list may have shrunk
							// since the dialog opened.
							if (mListData.size() > mNeedToDeleteRow) {
								Data data = mListData.get(mNeedToDeleteRow);
								int nResult = deleteMembers(PictureMyAlbumsActivity.this, data.id);
								// The album row and its list entry are removed only when at least
								// one member was deleted.
								if (nResult > 0) {
									deleteListItem(PictureMyAlbumsActivity.this, data.id);
									showToast(R.string.toast_playlist_delted);
									removeListItem(mNeedToDeleteRow);
								}
							}
						}
						break;
					}
				}});
			dialog = mDialog;
			break;
		default :
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	public void showToast(int resId) {
		// Cancelling first hides a toast still showing, so repeated calls show only the latest
		// message.
		mToast.cancel();
		mToast.setText(resId);
		mToast.show();
	}
}
