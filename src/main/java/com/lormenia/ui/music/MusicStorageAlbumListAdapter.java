/*
 * Binds album rows from an album cursor: title, artist, a thumbnail through ImageLoader, and a
 * section header on rows that start a new initial. A data set observer updates the hosting
 * activity's empty-state view after changes, so the context must be an Activity whose layout has
 * no_item. Clicking a row reads that album's fields and asks the hosting MusicStorageAlbumActivity
 * to push the detail screen with them as extras. Both bindView and onItemClick move the shared
 * cursor and restore its position afterwards.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.IndexedListAdapter;

public class MusicStorageAlbumListAdapter extends IndexedListAdapter {
	
	private static final String TAG = "MusicStorageAlbumListAdapter";

	/**
	 * Built with two drawables from resources; stop() and finalize both stop it.
	 */
	ImageLoader mImageLoader;

	public MusicStorageAlbumListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		// Names the column the base indexed adapter uses to build its index.
		setColumnNameForSorting(Audio.Albums.ALBUM);

		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs after each data change, such as a requery from the activity's onRefresh.
				if (mCursor.getCount() == 0) {
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				} else {
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.GONE);
				}				
			}
		});
		
		mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().getDrawable(R.drawable.music_album_default), context.getResources().getDrawable(R.drawable.music_album));

	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		// The holder was attached in newView, so every row view passed here carries one.
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.mAlbum.setText(cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM)));
		holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(Audio.Albums.ARTIST)));
		
		int albumId = cursor.getInt(cursor.getColumnIndex(Audio.Albums._ID) );
		Uri albumArtUri = PlayerUtil.getAudioThumbUri(context, albumId);
		mImageLoader.DisplayImage(albumArtUri, holder.mThumb);
		
        //Set alphabet index
        int currPos = cursor.getPosition();
        String currAlbum = cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM));
        // Starts hidden because a recycled row may still show an earlier header.
        holder.mAlphabetIndex.setVisibility(View.GONE);
        
        if (currAlbum != null && currAlbum.length() > 0) {			
            // Korean syllables are reduced to their initial consonant, so titles sharing an
            // initial share one header.
            char currFirstChar = currAlbum.toUpperCase().charAt(0);

            if(CharacterUtil.isKorean(currFirstChar)) {
            	currFirstChar = CharacterUtil.getInitialConsonant(currFirstChar);
            }

            // The first row always shows a header.
            if (currPos == 0) {
            	holder.mAlphabetIndex.setVisibility(View.VISIBLE);
            	holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
            } else {
            	// Reads the previous row's title to compare initials; an empty or null previous
            	// title leaves the header hidden.
            	cursor.moveToPosition(currPos - 1);
            	
                String preChar = cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM));

                if(preChar != null && preChar.length() > 0)
                {
	            	char preFirstChar = cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM)).toUpperCase().charAt(0);
	            	// The previous type is taken before its character is reduced, the current type
	            	// after reduction.
	            	int preCharType = CharacterUtil.getLangType(preFirstChar);
	            	int currCharType = CharacterUtil.getLangType(currFirstChar);
	            	
	            	if(CharacterUtil.isKorean(preFirstChar)) {
	                	preFirstChar = CharacterUtil.getInitialConsonant(preFirstChar);
	                }               	

	            	Log.e(TAG, "currFirstChar: " + currFirstChar + ", currCharType: " + currCharType + ", cast to int: " + (int) currFirstChar);

	                // For two titles whose type is below 3, "Blue" after "Animals" shows header
	                // "B", while "Animals" after "Abbey" shows none.
	                if(currCharType < 3)
	                {
	                    if (currFirstChar != preFirstChar) {
	                    	holder.mAlphabetIndex.setVisibility(View.VISIBLE);
	                    	holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
	                    } else {
	                    	holder.mAlphabetIndex.setVisibility(View.GONE);
	                    }
	                }
	                else if(currCharType >= 3 && preCharType < 3)
	                {
	                	// All titles of type 3 or more share one "#" header, shown only on the
	                	// first such row after a lower type.
	                	holder.mAlphabetIndex.setVisibility(View.VISIBLE);
	                	holder.mAlphabetIndex.setText("#");
	                }
	                else
	                {
	                	holder.mAlphabetIndex.setVisibility(View.GONE);
	                }                
                
                }
                
                // Restores the position so the base bindView and later rows see the right row.
                cursor.moveToPosition(currPos);
            }
        }


		v.setTag(holder);
		super.bindView(v, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated without a parent, so the list decides the row's layout parameters.
		View v = mInflater.inflate(R.layout.music_storage_album_list_item, null);

		ViewHolder holder = new ViewHolder();

		holder.mThumb = (ImageView) v.findViewById(R.id.thumb_image);
		holder.mAlbum = (TextView) v.findViewById(R.id.album);
		holder.mArtist = (TextView) v.findViewById(R.id.artist);
		holder.mAlphabetIndex = (TextView)v.findViewById(R.id.txt_alphabet_index);
		
		v.setTag(holder);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// Saves the position, because the cursor is shared with bindView and must be restored.
		int currPos = mCursor.getPosition();

		mCursor.moveToPosition(position);
		
		int albumId = mCursor.getInt(mCursor.getColumnIndex(Audio.Albums._ID));
		String artist = mCursor.getString(mCursor.getColumnIndex(Audio.Media.ARTIST));
		String albumTitle = mCursor.getString(mCursor.getColumnIndex(Audio.Albums.ALBUM));
		// LAST_YEAR is passed as the date extra, which the detail screen tries to parse as
		// yyyyMMdd.
		String date = mCursor.getString(mCursor.getColumnIndex(Audio.Albums.LAST_YEAR));
		// The genre extra is always this fixed text; the detail screen shows it only until its
		// track count replaces it.
		String genre = "genre";
		
		Intent intent = new Intent(mContext, MusicStorageAlbumDetailActivity.class);
		intent.putExtra("album_id", albumId );
		intent.putExtra("album_title", albumTitle );
		intent.putExtra("artist", artist);
		intent.putExtra("date", date);
		intent.putExtra("genre", genre);
		// Casting mContext requires this adapter to belong to a MusicStorageAlbumActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((MusicStorageAlbumActivity) mContext).goNextHistory("albumDetail", intent);
		
		mCursor.moveToPosition(currPos);
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the loader when the adapter is collected, even if stop() was never called.
		mImageLoader.stop();
		super.finalize();
	}
	
	class ViewHolder {
		ImageView mThumb;
		TextView  mAlbum;
		TextView  mArtist;
		TextView  mAlphabetIndex;
	}
	
	public void stop() {
		mImageLoader.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events to normal list handling.
		return false;
	}
}
