/*
 * Grid adapter over an image cursor that shows one thumbnail per row, with a check mark driven by
 * a parallel boolean array indexed by row position. A negative list id means the cursor holds
 * MediaStore image rows, while a list id of 0 or more means playlist rows carrying an "image_id"
 * column. Activities toggle flags through onClickView or setAllFlagChecked and read them back
 * through getCheckedFlags. When the cursor content changes, a PictureGalleryActivity context is
 * asked to rebuild its id array and the thumbnail cache is cleared.
 */
package com.lormenia.ui.picture;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.player.util.Log;

public class PictureGalleryAdapter extends CursorAdapter {
	/**
	 * One flag per cursor row, with its length fixed when the array is built. It stays null if the
	 * constructor received a null cursor.
	 */
	boolean[] mCheckFlags;
	
	GridView mGridView = null;
	LayoutInflater mInflater = null;

	Context mContext = null;

	ImageLoader mImageLoader;
	
	int mListID;
	public PictureGalleryAdapter(Context context, int listID, GridView grid, Cursor c) {
		super(context, c);
		mContext = context;
		// Chooses which columns bindView reads: the MediaStore image _id for the gallery, or
		// "image_id" for a playlist.
		mListID = listID;				// -1 : gallery, 0~ : 플레이리스트 아이디
		mGridView = grid;
		mInflater = LayoutInflater.from(context);

		if(c != null) {
			mCheckFlags = new boolean[c.getCount()];
			for(int i=0; i<c.getCount(); i++) {
				mCheckFlags[i] = false;
			}
		}
		
        // The loader is given the application context rather than the activity context passed in.
        mImageLoader = new ImageLoader(context.getApplicationContext(), null, null);
	}
	
	/**
	 * Replaces the flags with an all-false array sized to the new cursor, discarding earlier
	 * selections. A null cursor leaves the old array in place.
	 */
	public void makeNewCheckedFlags(Cursor c) {
		if(c != null) {
			mCheckFlags = new boolean[c.getCount()];
			for(int i=0; i<c.getCount(); i++) {
				mCheckFlags[i] = false;
			}
		}
	}
	
	@Override
	public void bindView(View arg0, Context arg1, Cursor cursor) {
		Holder holder = (Holder)arg0.getTag();
		// CursorAdapter moves the cursor to the row being bound, so this position matches the grid
		// position and the flag index.
		int pos = cursor.getPosition();
		holder.pos = pos;
		
		if(mListID < 0) {	// gallery
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			int date = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
			// Orientation is stored on the holder but is not applied to the thumbnail here.
			int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
			int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			holder.id = id;
			holder.date = date;
			holder.degree = orientation;
			holder.size = size;
		}
		else {
			int id = cursor.getInt(cursor.getColumnIndex("image_id"));
			holder.id = id;
		}
		
		// check flag에 따라 뷰 설정
		if(pos < mCheckFlags.length) {
			if(mCheckFlags[pos]) holder.check.setVisibility(View.VISIBLE);
			else holder.check.setVisibility(View.INVISIBLE);
		}
		
		// 썸네일 이미지 로딩
		mImageLoader.DisplayImage(
				ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, holder.id),
				holder.img);
	}

	class Holder {
		ImageView img;
		ImageView check;
		int id;
		int date;
		int degree;
		int size;
		
		int pos;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.d("OllehMediaPlayer", "[PictureGalleryAdapter.newView] create new view");
		View v = mInflater.inflate(R.layout.picture_gallery_item, null);
		Holder holder = new Holder();
		holder.id = -1;
		holder.img = (ImageView)v.findViewById(R.id.picture_gallery_item);
		holder.check = (ImageView)v.findViewById(R.id.picture_gallery_check);
		
		v.setTag(holder);
		v.setId(parent.getChildCount());
		
		return v;
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		
		// update the gallery activity's array
		if(mContext instanceof PictureGalleryActivity)
			((PictureGalleryActivity)mContext).updateMyArray();		
		
        mImageLoader.clearCache();
	}
	
	public void onClickView(View v, int pos) {
		Log.d("OllehMediaPlayer", "[PictureGalleryAdapter.onClickView] pos="+pos);
		// pos must lie within the flag array. notifyDataSetChanged rebinds visible rows so the
		// check mark follows the flag.
		mCheckFlags[pos] = !mCheckFlags[pos];
		notifyDataSetChanged();
	}

	public void onSelectView(View v, int pos) {
		Log.d("OllehMediaPlayer", "[PictureGalleryAdapter.onClickView] pos="+pos);
		mCheckFlags[pos] = !mCheckFlags[pos];
		notifyDataSetChanged();
	}

	
	public void setAllFlagChecked() {
		int count = mCheckFlags.length;
		for(int i=0; i<count; i++) {
			mCheckFlags[i] = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike the other setters, this does not notify, so the caller must trigger a redraw
	 * afterwards.
	 */
	public void clearCheckedFlags(){
		for(int i=0;i< mCheckFlags.length; i++){
			mCheckFlags[i] = false;
		}
	}
	
	/**
	 * Returns the live array rather than a copy, so writes by the caller change the adapter's
	 * state.
	 */
	public boolean[] getCheckedFlags() {
		return mCheckFlags;
	}
	
	public int getCheckedFlagsCount() {
		int count = 0;
		for(int i=0; i<mCheckFlags.length; i++) {
			if(mCheckFlags[i]) count++;
		}
		return count;
	}
}
