/*
 * Shows the device's picture folders and keeps the app's own picture lists in a content provider.
 * When the screen resumes, a background worker builds one row for the camera bucket and one for
 * each other bucket. It fetches each row's first thumbnail and posts each step to the UI thread
 * through mHandler, which adds rows to the adapter. A second set of helpers reads and writes
 * picture lists and their members through OMPStore into mListData. The edit, add, delete and
 * complete buttons switch between edit sub-modes, and the add flow opens two activities in turn:
 * one to name the list, one to pick images.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lormenia.ui.picture.gallery.IImage;
import com.lormenia.ui.picture.gallery.IImageList;
import com.lormenia.ui.picture.gallery.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureStorageNewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	
	/**
	 * Only the list view is looked up in onCreate, so the folder rows appear here.
	 */
	private ListView mListView = null;
	private GridView mGridView = null;
	private PictureStorageListAdapter mAdapter = null;
	LayoutInflater mInflater = null;
	/**
	 * Header row at index 0, then one entry per stored picture list; filled by createHeader,
	 * queryList and the add flows, separate from the adapter's folder items.
	 */
	ArrayList<Data> mListData = new ArrayList<Data>();
	private ViewGroup mButtonLayout = null;
	private ViewGroup mCompleteLayout = null;
	private ImageView mEditButton = null;
	private ImageView mAddButton = null;
	private ImageView mDelButton = null;
	private ImageView mCompleteButton = null;

	static final int MODE_DEFAULT = 0; 
	static final int MODE_THUMB = 1;
	static final int MODE_EDIT = 2;
	
	/**
	 * Written only by setMode; values come from MODE_DEFAULT, MODE_THUMB and MODE_EDIT.
	 */
	int mMode = MODE_DEFAULT;
	
	final static int THUMB_WIDTH = 128;
	final static int THUMB_HEIGHT = 128;
	/**
	 * Number of preview image ids kept per list row; it sizes Data.idArray, Data.degree and
	 * GridHolder.thumb, and it caps the preview queries.
	 */
	final static int THUMB_LIST_ITEMS = 3; 
	
	ImageLoader mImageLoader;
	
	private final int DIALOG_DELETE_Q = 1;

	private String mAddItemTitle;
	private Toast mToast = null;
	/**
	 * Row in mListData picked for deletion by the adapter's click, read later by the delete
	 * dialog's positive button.
	 */
	private int mNeedToDeleteRow = 0;
	/**
	 * Holds one of the MODE_EDIT_* values while the complete layout is shown, and is reset to
	 * MODE_DEFAULT after complete is pressed.
	 */
	private int mCurrentEditMode = MODE_DEFAULT;

	static final int MODE_EDIT_EDIT = 1; //편집버튼
	static final int MODE_EDIT_ADD = 2; //추가일때
	static final int MODE_EDIT_DEL = 3; //삭제일때
	
	private static final String CAMERA_BUCKET = ImageManager.CAMERA_IMAGE_BUCKET_ID;
	
	
	/**
	 * Checked by checkBucketIdsFinished, which returns early while it is true.
	 */
	boolean mScanning;
	/**
	 * Polled between the worker's steps; once true, the scan stops and discards any thumbnail it
	 * just made.
	 */
	boolean mAbort;
	/**
	 * Built while the activity is constructed on the main thread, so every runnable posted from
	 * the worker runs on the UI thread.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Size passed to makeMiniThumbBitmap for folder thumbnails.
	 */
	private static final int THUMB_SIZE = 142; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_storage_new_activity);

		mImageLoader = new ImageLoader(this, null, null);  
		
		mToast = Toast.makeText(this, "Toast", Toast.LENGTH_SHORT);

		mButtonLayout = (ViewGroup) findViewById(R.id.pic_myalbums_button_layout);
		mCompleteLayout = (ViewGroup) findViewById(R.id.pic_myalbums_complete_layout);
		mListView = (ListView) findViewById(R.id.pic_storage_new_list);
		
		mEditButton = (ImageView) findViewById(R.id.btn_pic_myalbums_edit);
		mAddButton = (ImageView) findViewById(R.id.btn_pic_myalbums_add);
		mDelButton = (ImageView) findViewById(R.id.btn_pic_myalbums_del);
		mCompleteButton = (ImageView) findViewById(R.id.pic_myalbums_complete_btn);

		mInflater = LayoutInflater.from(this);
		
		mEditButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);

		// mListData was just created by its field initializer, so it is empty here and the delete
		// button starts dimmed with no listener.
		if(mListData.size() > 0) {
			mDelButton.setOnClickListener(this);
		} else {
			mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
			mDelButton.setOnClickListener(null);
		}
		
		
		mAdapter = new PictureStorageListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	
	
	/**
	 * Non-null while a scan runs; startWorker only launches a new thread when it is null, and
	 * workerRun clears it when finished.
	 */
	Thread mWorkerThread = null;
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume rescans the folders unless a scan is still running.
		startWorker();

		Log.d("Picture", "onResume");
	}

	@Override
	protected void onDestroy() {
		// Releases every image list the worker opened before the activity goes away.
		closeAllLists();
		super.onDestroy();
	}

	private void closeAllLists(){
		// Locked because the worker thread adds lists through createImageList while onDestroy may
		// close them.
		synchronized (mAllLists) {
			for (IImageList list : mAllLists) {
				list.close();
			}
			mAllLists.clear();
		}
	}

	private void startWorker(){
		if (mWorkerThread == null) {
			mWorkerThread = new Thread("GalleryPicker Worker") {
				@Override
				public void run() {
					workerRun();
				}
			};
			mWorkerThread.start();
		}
	}
	/**
	 * Runs on the worker thread: it drops old lists, then builds camera, bucket and thumbnail data
	 * in that order, because checkThumbBitmap walks the items the first two steps put into
	 * arrayList.
	 */
	private void workerRun(){
		final ArrayList<Item> arrayList = new ArrayList<Item>();
		closeAllLists();
		// The clear is posted to the UI thread and not done here, because the adapter's list must
		// only change on the thread that draws it.
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				mAdapter.mItems.clear();
				mAdapter.notifyDataSetChanged();
			}});
		checkImageList(arrayList);
		checkBucketIds(arrayList);
		checkThumbBitmap(arrayList);

		mHandler.post(new Runnable(){
			@Override
			public void run(){
				workerThreadDone();
			}});
		// Cleared last so that the next onResume may start a fresh scan.
		mWorkerThread = null;
	}
	
	private void workerThreadDone(){
		mAdapter.updateDisplay();
	}

	
	

	
	
	
	/**
	 * Builds the camera bucket row with include flag 1; the row is added only when an image list
	 * could be made.
	 */
	private void checkImageList(ArrayList<Item> arrayList){
		final ImageListData data = new ImageListData(Item.TYPE_CAMERA_IMAGES, 1,
				ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.gallery_camera_bucket_name);
		final IImageList list = createImageList(data.mInclude, data.mBucketId,
				getContentResolver());
		if (list != null) {
			final Item item = new Item(data.mType, data.mBucketId,
					getResources().getString(data.mStringId), list);
			arrayList.add(item);
			// Each row is handed to the adapter on the UI thread as soon as it exists, so rows
			// show up while the scan goes on.
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					updateItem(item);
				}});
		}
	}
	/**
	 * Every list made here is recorded in mAllLists so that closeAllLists can release it later; a
	 * null list is returned without being recorded.
	 */
	private IImageList createImageList(int type, String bucketId, ContentResolver resolver){
		final IImageList list = ImageManager.makeImageList(resolver,
				ImageManager.DataLocation.ALL, type, 2, bucketId);
		if (list == null)
			return null;
		synchronized (mAllLists) {
			mAllLists.add(list);
		}
		return list;
	}
	
	private void updateItem(Item item) {
		if (mAdapter.getCount() <= 0) {
			// First item.
		}
		mAdapter.addItem(item);
	}
	/**
	 * Opens one list over all images only to read their bucket ids and names, closes it, then
	 * makes one list per bucket with include flag 5.
	 */
	private void checkBucketIds(ArrayList<Item> arrayList){
		final IImageList allImages = ImageManager.makeImageList(getContentResolver(),
				ImageManager.DataLocation.ALL, 1,
				2, null);
		if (mAbort) {
			allImages.close();
			return;
		}
		if (allImages != null) {
			final HashMap<String, String> hashMap = allImages.getBucketIds();
			allImages.close();
			if (mAbort) return;
			// The map is keyed by bucket id with the display name as value; null keys and the
			// camera bucket are skipped because checkImageList already added that row.
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {
				final String bucketId = entry.getKey();
				// Skip "Camera" - the data for it is included above.
				if (bucketId == null || bucketId.equals(CAMERA_BUCKET)) {
					continue;
				}
				final IImageList list = createImageList(5,
						bucketId, getContentResolver());
				if (mAbort) return;
				final Item item = new Item(Item.TYPE_NORMAL_FOLDERS, bucketId,
						entry.getValue(), list);
				arrayList.add(item);
				mHandler.post(new Runnable(){
					@Override
					public void run(){
						updateItem(item);
					}});
			}
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					checkBucketIdsFinished();
				}});
		}
	}
	
	private void checkBucketIdsFinished(){
		if (mScanning) return;
		if (mAdapter.mItems.size() == 0) {
		}
	}
	private void checkThumbBitmap(ArrayList<Item> arrayList){
		// Goes through the rows in the order they were built; if an abort is seen, the bitmap just
		// made is recycled and the rest are left without a thumbnail.
		for (Item item : arrayList) {
			final Bitmap b = makeMiniThumbBitmap(THUMB_SIZE, THUMB_SIZE,
					item.mImageList);
			if (!mAbort)
				item.setThumbBitmap(b);
			else {
				if (b != null) {
					b.recycle();
				}
				return;
			}
		}
	}
	/**
	 * Uses the mini thumbnail of the list's first image and returns null when there is no image at
	 * index 0.
	 */
	private Bitmap makeMiniThumbBitmap(int width, int height, IImageList list){
		list.getCount();
		Bitmap b = null;
		final IImage image = list.getImageAt(0);
		if (image != null)
			b = image.miniThumbBitmap();
		return b;
	}

	/**
	 * MODE_DEFAULT and MODE_EDIT share one branch that shows the normal buttons and hides the
	 * complete layout; MODE_THUMB swaps the list for the grid.
	 */
	public void setMode(int mode) {
		mMode = mode;
		switch (mMode) {
		case MODE_DEFAULT:
		case MODE_EDIT:
			mButtonLayout.setVisibility(View.VISIBLE);
			mCompleteLayout.setVisibility(View.INVISIBLE);
			break;
		case MODE_THUMB:
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private PopupDialog mDialog;
	
	/**
	 * One row of mListData; a header is flagged by the constructor argument, and id stays -1 until
	 * a stored list's id is set.
	 */
	class Data
	{
		/**
		 * Image ids of up to THUMB_LIST_ITEMS preview pictures, each with a rotation in degree at
		 * the same index.
		 */
		int[] idArray = new int[THUMB_LIST_ITEMS];
		float[] degree = new float[THUMB_LIST_ITEMS];
		String title = null;
		Bitmap thumb = null;
		int count = 0;
		int id = -1;
		boolean header = false;
		public Data(boolean b) {
			super();
			header = b;
		}
		/**
		 * Recycles and drops the thumbnail; calling it again does nothing because thumb is then
		 * null.
		 */
		public void releaseThumb() {
			if (this.thumb != null) {
				this.thumb.recycle();
				this.thumb = null;
			}
		}
	}
	
	
	/**
	 * View holder cached as the row view's tag, so getView looks up the child views only when it
	 * inflates a new row.
	 */
	class ListHolder
	{
		ImageView image;
		TextView title;
		DSEditText editTitle;
		View delBtn;
		int id;
	}
	
	class GridHolder
	{
		TextView title;
		DSImageView[] thumb = new DSImageView[THUMB_LIST_ITEMS];
	}

	
	/**
	 * Every image list opened by createImageList, shared by the worker and the UI thread and
	 * always accessed under its own lock.
	 */
	ArrayList<IImageList> mAllLists = new ArrayList<IImageList>();
	
	
	/**
	 * Bundles the item type, include flag, bucket id and name resource needed to build one folder
	 * row.
	 */
	private static final class ImageListData {
        int mType;
        int mInclude;
        String mBucketId;
        int mStringId;

        ImageListData(int type, int include, String bucketId, int stringId) {
            mType = type;
            mInclude = include;
            mBucketId = bucketId;
            mStringId = stringId;
        }

    }
	
	
	/**
	 * One folder row in the adapter; apart from the thumbnail, its fields are fixed when it is
	 * constructed.
	 */
	class Item {
		public static final int TYPE_NONE = -1;
		public static final int TYPE_CAMERA_IMAGES = 1;
		public static final int TYPE_NORMAL_FOLDERS = 2;

		public final int mType;
		public final String mBucketId;
		public final String mName;
		public final IImageList mImageList;
		public final Uri mFirstImageUri;
		public final int mCount;
		public Bitmap mThumbBitmap;

		public Item(int type, String bucketId, String name, IImageList list) {
			mType = type;
			mBucketId = bucketId;
			mName = name;
			mImageList = list;
			// Reads the count once; with zero images there is no first image, so mFirstImageUri is
			// null.
			mCount = list.getCount();
			if (mCount > 0) {
				IImage image = list.getImageAt(0);
				mFirstImageUri = image.fullSizeImageUri();
			} else {
				mFirstImageUri = null;
			}
		}

		public void setThumbBitmap(Bitmap thumbBitmap) {
			mThumbBitmap = thumbBitmap;
		}

		/**
		 * True for TYPE_CAMERA_IMAGES and TYPE_NORMAL_FOLDERS, false for TYPE_NONE.
		 */
		public boolean needsBucketId() {
			return (mType >= TYPE_CAMERA_IMAGES);
		}
	}
	
	
	/**
	 * Backs the folder list from mItems, and must only be changed on the UI thread, which is why
	 * the worker posts its updates.
	 */
	private class PictureStorageListAdapter extends BaseAdapter implements View.OnClickListener{
		
		private boolean mIsDeleteMode= false;
		private Context mContext = null;
		ArrayList<Item> mItems = new ArrayList<Item>();
		
		public PictureStorageListAdapter(Context context) {
			super();
			
			mContext = context;
		}
		
		/**
		 * Appends and refreshes at once, so each folder appears as soon as the worker posts it.
		 */
		public void addItem(Item item){
			mItems.add(item);
			notifyDataSetChanged();

		}
		public void updateDisplay(){
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		/**
		 * Returns null and 0; row clicks are resolved in onItemClick by indexing mItems directly.
		 */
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
			
			ListHolder listHolder;
			if (convertView == null) {
				// A fresh row starts with its delete button hidden.
				convertView = mInflater.inflate(R.layout.picture_storage_item, null);
				listHolder = new ListHolder();
				listHolder.image = (ImageView) convertView.findViewById(R.id.pic_item_image);
				listHolder.title = (TextView) convertView.findViewById(R.id.pic_item_title);
				listHolder.delBtn = convertView.findViewById(R.id.pic_item_del_btn);
				listHolder.delBtn.setVisibility(View.INVISIBLE);
				
				convertView.setTag(listHolder);
			} else {
				listHolder = (ListHolder) convertView.getTag();
			}

			Item item = mItems.get(position);
			listHolder.image.setImageBitmap(item.mThumbBitmap);
			// Row title is the folder name and its image count, for example name "A" with 12
			// images gives "A (12)".
			listHolder.title.setText(new StringBuilder(String.valueOf(item.mName)).append(" (").append(item.mCount).append(")").toString());
			return convertView;
		}

		/**
		 * Stores the delete-mode flag and redraws the rows.
		 */
		public void showDeleteButton(boolean isDel) {
			mIsDeleteMode = isDel;
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			// The clicked view's id is used as the row position in mListData.
			int pos = v.getId();
			
			Data data = mListData.get(pos);
			int subCount = data.count; 
			// A list that has members needs confirmation through the delete dialog; an empty one
			// is deleted from the provider and the screen straight away.
			if( subCount > 0 ) 
			{
				Log.d("OllehMediaPlayer", "[PictureStorageActivity.onClick] show popup, id="+data.id);
				mNeedToDeleteRow = pos;
				((Activity)mContext).showDialog(DIALOG_DELETE_Q);
			} 
			else 
			{
				deleteListItem(mContext, data.id);
				showToast(R.string.toast_playlist_delted);
				removeListItem(pos);
			}
		} 
	}
	
	
	
	/**
	 * Ignores a position past the end; the removal itself is done under the mListData lock.
	 */
	private void removeListItem(int pos) 
	{
		if( pos < mListData.size()) 			
		{
			synchronized (mListData) 
			{
				mListData.remove(pos);	
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reuses row 0 as the header when present, otherwise adds a new header row, then sets its id
	 * to -1 and sets its fixed title.
	 */
	private void createHeader() 
	{
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.createHeader]");

		Data data = null;
		if( mListData.size() > 0 ) 
		{
			data = mListData.get(0);
		} 
		else 
		{
			data = new Data(true);
			mListData.clear();
			mListData.add(data);
		}
		
		
		// Asks only for the row count of all external images, which is read from the first column.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"COUNT (_id)" }, null, null, null);

		c.moveToFirst();
		int count = c.getInt(0);
		c.close();

		data.id = -1;
		data.title = "기본 폴더";

		// Preview ids are reloaded only when the count changed since the last call, so the random
		// rotations stay the same otherwise.
		if (count != data.count)
		{
			data.count = count;
			
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id" }, null, null, "_id LIMIT "+THUMB_LIST_ITEMS);
			
			c.moveToFirst();
			int i = 0;
			while (!c.isAfterLast()) 
			{
				int id = c.getInt(c.getColumnIndex("_id"));
				data.idArray[i] = id;

				if (i == 0) 
				{
					data.degree[i] = 0;
				} 
				else 
				{
					// The first preview stays straight; the others get a random rotation from -45
					// up to just under 45 degrees.
					data.degree[i] = (float) (Math.random()*90) -45;
				}
				
				Log.d("OllehMediaPlayer", "[PictureStorageActivity.createHeader] image="+data.idArray[i]);

				// Stops at the last row or once THUMB_LIST_ITEMS ids are stored; with 5 rows, i
				// goes 0, 1, 2 and then breaks, so only indexes 0 to 2 are written.
				if (c.moveToNext() && i < THUMB_LIST_ITEMS-1) 
				{
					i++;
				} 
				else 
				{
					break;
				}

			} 

			c.close();
		}
	}
	
	/**
	 * Reads every stored picture list in the provider's default order and merges each one into
	 * mListData through createListItems.
	 */
	private void queryList() 
	{
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.queryList]");

		String[] projection = new String[] 
		{ 
			"_id", 
			"title" 
		};
		
		Cursor c = getContentResolver().query(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, 
				projection, 
				null, 
				null, 
				OMPStore.ImageLists.DEFAULT_SORT_ORDER);

		if (c != null)
		{
			Log.d("OllehMediaPlayer", "[PictureStorageActivity.queryList] count="+c.getCount());

			c.moveToFirst();

			while (!c.isAfterLast()) 
			{
				int id = c.getInt(c.getColumnIndex("_id"));
				String title = c.getString(c.getColumnIndex("title"));

				createListItems(id, title);

				// Moves to the next list and leaves the loop after the last one.
				if (c.moveToNext())
				{
				} 
				else 
				{
					break;
				}
			}
			
			c.close();
		} 		
	}
	
	/**
	 * Counts the members of list id, then finds or appends its row in mListData, and finally loads
	 * up to THUMB_LIST_ITEMS member image ids as previews.
	 */
	private void createListItems(int id, String title) 
	{
		int i = 0;
		Cursor c = getContentResolver().query(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, 
				new String[] {"COUNT (_id)" }, 
				"list_id=" + id, 
				null, 
				null);

		
		
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();

		Data data = null;
		int size = mListData.size();
		// The search starts at 1 because index 0 is kept for the header row.
		for( i = 1; i < size; i++ ) 
		{
			data = mListData.get(i);
			if( data.id == id ) 
			{
				break;
			}
			data = null;
		}
		
		if( data == null ) 
		{
			data = new Data(false);
			data.id = id;
			data.title = title;
			data.count = count;
			mListData.add(data);

		} 
		else 
		{
			// An existing row's title and count are refreshed only when the member count changed.
			if (count != data.count) 
			{
				data.id = id;
				data.title = title;
				data.count = count;
			}
		}
		
		i = 0;
		if (data.count > 0)
		{
			c = getContentResolver().query(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, 
							new String[] {"image_id" }, 
							"list_id=" + id, 
							null, 
							"list_id LIMIT " + THUMB_LIST_ITEMS);
			
			c.moveToFirst();
			
			while (!c.isAfterLast()) 
			{
				int image = c.getInt(c.getColumnIndex("image_id"));
				data.idArray[i] = image;

				if (i == 0) 
				{
					data.degree[i] = 0;
				} 
				else 
				{
					data.degree[i] = (float) (Math.random()*90) -45;
				}
				
			
				// Uses the same stop rule as createHeader, so at most THUMB_LIST_ITEMS ids are
				// written.
				if (c.moveToNext() && i < THUMB_LIST_ITEMS-1) 
				{
					i++;
				} 
				else 
				{
					break;
				}
			} 
			
			c.close();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Opens the gallery for the clicked folder by bucket id, with list_id -1 to mark that this
		// is not a stored list.
		Item item = mAdapter.mItems.get(position);
		Intent i = new Intent(this, PictureGalleryActivity.class);
		i.putExtra("title", item.mName);
		i.putExtra("list_id", -1);
		i.putExtra("bucket_id", item.mBucketId);
		startActivity(i);
	}

	/**
	 * Finds the first free number for a default list title by going through mListData in order.
	 * Only titles 9 or 10 characters long whose first six characters match the fixed prefix count,
	 * and their digits are read from characters 8 and 9. Numbers must run 1, 2, 3 in row order:
	 * rows numbered 01 and 02 give 3, but a first match of 03 stops at once and gives 1. Rows
	 * whose digits do not parse are skipped.
	 */
	public int makeNewNumber() 
	{
		int count = mListData.size();
		int number = 1;
		for( int i = 0; i < count; i++ ) 
		{
			Data data = mListData.get(i);
			int size = data.title.length();
			
			if( size > 8 && size < 11 ) 
			{
				if( data.title.substring(0, 6).equalsIgnoreCase("사진 보관함") ) 
				{
					try 
					{
						int top = Integer.parseInt(data.title.substring(8, 10));
						if( number == top ) 
						{
							number++;
						} 
						else 
						{
							break;
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
		}

		return number;
	}
	
	/**
	 * Returns the _id of the first list whose title matches exactly, or -1 when there is none or
	 * the query returns null.
	 */
	public int getListID(Context context, String listInfo) 
	{
		int index = -1;		
		String[] projection = new String[] 
		{ 
		"_id" 
		};
		String selection = "title=?";
		String[] selectionArgs = new String[] 
		{ 
			listInfo 
		};

		Cursor cursor = context.getContentResolver().query(
		OMPStore.ImageLists.EXTERNAL_CONTENT_URI, 
		projection, 
		selection, 
		selectionArgs, 
		null);

		if (cursor != null) 
		{
			cursor.moveToFirst();

			if (!cursor.isAfterLast())
			{
				index = cursor.getInt(0);
			}

			cursor.close();
		}
		
		return index;
	}
	
	/**
	 * Refuses a title that already exists, showing a toast and returning -1; otherwise it inserts
	 * the list with show_order 1 and reads the new id back by title.
	 */
	public int createListItem(Context context, String listInfo) 
	{
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.createListItem] name="+listInfo);

		int index = -1;
	
		if( getListID(context, listInfo) >= 0) 
		{
			I.R.showToastMessage(context, R.string.toast_playlist_exist);
			return -1;
		}
		
		ContentValues values = new ContentValues();
		values.put("title", listInfo);
		values.put("show_order", 1);
		context.getContentResolver().insert( OMPStore.ImageLists.EXTERNAL_CONTENT_URI, values);
		index = getListID(context, listInfo);	
		return index;
	}

	/**
	 * Removes only the list row by _id; its members are removed separately by deleteMembers.
	 */
	public int deleteListItem(Context context, int listID) 
	{
		String selection = "_id=?";
		String[] selectionArgs = new String[] 
		{ String.valueOf(listID) };

		return context.getContentResolver().delete(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, 
				selection, 
				selectionArgs);
	}

	public int addMember(Context context, int listID, int imageID) 
	{
		ContentValues value = new ContentValues();
		value.put("image_id", imageID);
		value.put("list_id", listID);

		
		// Takes the new member's id from the last path segment of the returned URI.
		Uri uri = context.getContentResolver().insert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
		List<String> listPaths = uri.getPathSegments(); 
	  return Integer.valueOf(listPaths.get(listPaths.size()-1));
	}
	
	public int addBulMembers(Context context, int listID, ContentValues[] value) 
	{
		return context.getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
	}

	/**
	 * Returns the number of member rows removed, which the delete dialog uses to decide whether to
	 * drop the list as well.
	 */
	public int deleteMembers(Context context, int listID) 
	{
		String selection = "list_id=?";
		String[] selectionArgs = new String[] { String.valueOf(listID) };
		return context.getContentResolver().delete(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, selection, selectionArgs);
	}


	public void setButtonDefault() {
		mButtonLayout.setVisibility(View.VISIBLE);
		mCompleteLayout.setVisibility(View.INVISIBLE);	
	}
	@Override
	public void onClick(View v) 
	{
		// Edit, add and delete each set mCurrentEditMode, and complete acts on that mode and then
		// resets it.
		switch(v.getId()) 
		{
		case R.id.btn_pic_myalbums_edit :
			mCurrentEditMode = MODE_EDIT_EDIT;
			mAdapter.notifyDataSetChanged();
			mButtonLayout.setVisibility(View.INVISIBLE);
			mCompleteLayout.setVisibility(View.VISIBLE);			
			break;
		case R.id.btn_pic_myalbums_add :
			mCurrentEditMode = MODE_EDIT_ADD;
			
			if( mAdapter != null ) 
			{
				// Builds the default title from the prefix, a space and a two-digit number, for
				// example number 1 gives digits "01" at characters 8 and 9, which is what
				// makeNewNumber parses back.
				String temp = String.format("%s %02d", "사진 보관함 ", makeNewNumber());

				Intent intent = new Intent(this,PictureAddListActivity.class);
				intent.putExtra("name", temp);
				startActivityForResult(intent, ADD_PICTURE_LIST);  
			}
			break;
		case R.id.btn_pic_myalbums_del :
			
			if( mAdapter != null ) 
			{
				mCurrentEditMode = MODE_EDIT_DEL;
				mButtonLayout.setVisibility(View.INVISIBLE);
				mCompleteLayout.setVisibility(View.VISIBLE);
				mAdapter.showDeleteButton(true);
			}
			break;
		// Puts the normal buttons back first, then finishes the pending edit sub-mode.
		case R.id.pic_myalbums_complete_btn:
			setButtonDefault();
			switch(mCurrentEditMode) 
			{
			case MODE_EDIT_EDIT :
				mAdapter.notifyDataSetChanged();
				break;
			case MODE_EDIT_ADD :
				// In add mode, a list is created from the last title returned by the naming
				// activity, and a row is added only when the title was new.
				int id = createListItem(this, mAddItemTitle);
				
				if( id >= 0 ) 
				{
					Data data = new Data(false);
					data.id = id;
					data.title = mAddItemTitle;
					mListData.add(data);
				}
				
				mAdapter.notifyDataSetChanged();
				break;
			case MODE_EDIT_DEL :
				mAdapter.showDeleteButton(false);
				break;
			}
			
			// The delete button is enabled only while mListData has rows; otherwise it is dimmed
			// and stops listening for clicks.
			if(mListData.size() > 0) 
			{
				mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);	
				mDelButton.setOnClickListener(this);
			} 
			else 
			{
				mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
				mDelButton.setOnClickListener(null);
			}
			
			mCurrentEditMode = MODE_DEFAULT;
			break;
		}
	}

	/**
	 * Request codes for the two steps of adding a list: naming it, then choosing its images.
	 */
	private static final int ADD_PICTURE_LIST = 7071;
	private static final int ADD_PIC_TO_LIST = 7072;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("OllehMediaPlayer", "[PictureStorageActivity.onActivityResult] req="+requestCode+",result="+resultCode+",data="+data);
		
		if(requestCode == ADD_PICTURE_LIST)
		{
			
			switch(resultCode) 
			{
			case Activity.RESULT_OK:
				
				// The returned name is stored in mAddItemTitle, so complete in add mode uses it
				// too.
				if(data.hasExtra("name"))
				{
					 mAddItemTitle = data.getStringExtra("name");
					 Log.d("OllehMediaPlayer","[PictureStorageActivity.onActivityResult] name="+mAddItemTitle);
					 
						int id = createListItem(this, mAddItemTitle);
	
						if( id >= 0 ) 
						{
							Data datas = new Data(false);
							datas.id = id;
							datas.title = mAddItemTitle;
							mListData.add(datas);
							mAdapter.notifyDataSetChanged();
						}
						
						// Launched only when createListItem returned a valid id. When the
						// title already exists, the picker is not opened.
						if( id < 0 ) break;
						Intent intent = new Intent(this,PictureAddItemActivity.class);
						intent.putExtra("list_id", id);
						startActivityForResult(intent, ADD_PIC_TO_LIST); 
				}
				
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
		}
		
		// The else below pairs only with this check, so ADD_PICTURE_LIST results are also passed
		// to the superclass.
		if(requestCode == ADD_PIC_TO_LIST){
			
			switch(resultCode){
			case Activity.RESULT_OK:
				
				// Each chosen image id becomes one member row, using the list_id extra from the
				// result, with -1 when absent.
				ArrayList<Integer> ids = data.getIntegerArrayListExtra("list");
				ContentValues[] value = new ContentValues[ids.size()];
				for(int i =0;i < ids.size();i++){
					value[i] = new ContentValues();
					value[i].put("image_id",ids.get(i));
					value[i].put("list_id",data.getIntExtra("list_id", -1));
				}
				
				getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
				// After the insert, mListData is rebuilt from the provider so that counts and
				// previews include the new members.
				mListData.clear();
				queryList();
				mAdapter.notifyDataSetChanged();
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
		}else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Creates the delete confirmation dialog; the row to delete is read from mNeedToDeleteRow when
	 * the user confirms, not when the dialog is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) 
	{
		Dialog ret;
		switch(id) {
		case DIALOG_DELETE_Q:
			mDialog = new PopupDialog(this, "question");
			mDialog.setMessage(R.string.popup_delete_question);
			mDialog.setOnClickListener(new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{	
					switch (which) 
					{
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE :
					dialog.dismiss();
					// The row index is checked against the current size because rows may have
					// changed since the dialog opened.
					if( mListData.size() > mNeedToDeleteRow ) 
					{
						Data data = mListData.get(mNeedToDeleteRow);
						int cnt = deleteMembers(PictureStorageNewActivity.this, data.id);
						// The list and its row are removed only when at least one member row was
						// deleted.
						if(cnt > 0) 
						{
							deleteListItem(PictureStorageNewActivity.this, data.id);
							showToast(R.string.toast_playlist_delted);
							removeListItem(mNeedToDeleteRow);
						
						}
					}
				}
			}
		});
		ret = mDialog;
		break;
		default:
			ret = super.onCreateDialog(id, args);
		}
		return ret;
	}
	
	/**
	 * Reuses one toast, cancelling the one on screen so that a new message replaces it at once.
	 */
	public void showToast(int msgID) 
	{
		mToast.cancel();
		mToast.setText(msgID);
		mToast.show();
	}
}
