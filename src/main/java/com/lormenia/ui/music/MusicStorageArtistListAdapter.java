/*
 * Binds the artist list rows and adds a letter header above each row whose artist starts a new
 * initial. Korean names are grouped by their initial consonant, and other characters fall under #.
 * bindView looks at the previous cursor row to decide the header, then moves the cursor back
 * before handing off to IndexedListAdapter. Tapping a row opens MusicStorageArtistDetailActivity
 * for that artist through the hosting activity's history, and an observer toggles the empty-list
 * view on each data change.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.ui.IndexedListAdapter;

public class MusicStorageArtistListAdapter extends IndexedListAdapter{
	
	private Context mContext;
	
	public MusicStorageArtistListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		mContext = context;
		// Hands the artist column to IndexedListAdapter for sorting.
		setColumnNameForSorting(Media.ARTIST);
		
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// mContext must be an Activity whose layout has R.id.no_item, otherwise this
				// throws.
				if(mCursor.getCount() == 0){
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.VISIBLE);
				}else{
					((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// newView attached the holder, so bindView only fills it in.
		ViewHolder holder = (ViewHolder)v.getTag();
		
		holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(Media.ARTIST)));

		int currPos = cursor.getPosition();
		String currArtist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
		// Hidden by default so a recycled row never keeps a header from an earlier binding; the
		// branches below turn it on only where one is needed.
		holder.mAlphabetIndex.setVisibility(View.GONE);

		// A null or empty artist shows no header. The same holds when the previous row's artist is
		// null or empty.
		if (currArtist != null && currArtist.length() > 0) {
			// Korean syllables are reduced to their initial consonant, so all names starting with
			// the same consonant share one header.
			char currFirstChar = currArtist.toUpperCase().charAt(0);
			
			if (CharacterUtil.isKorean(currFirstChar)) {
				currFirstChar = CharacterUtil.getInitialConsonant(currFirstChar);
			}

			// The first row always gets a header for its own initial.
			if (currPos == 0) {
				holder.mAlphabetIndex.setVisibility(View.VISIBLE);
				holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
			} else {
				// The cursor is shared, so it steps back one row to read the previous artist and
				// returns to currPos below, before super.bindView reads it.
				cursor.moveToPosition(currPos - 1);

				String preArtist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));

				if (preArtist != null && preArtist.length() > 0) {
					char preFirstChar = preArtist.toUpperCase().charAt(0);
                    
                    // The previous row's type is taken before its initial-consonant conversion;
                    // the current row's type is taken after it.
                    int preCharType = CharacterUtil.getLangType(preFirstChar);
                    int currCharType = CharacterUtil.getLangType(currFirstChar);
                    
					if (CharacterUtil.isKorean(preFirstChar)) {
						preFirstChar = CharacterUtil.getInitialConsonant(preFirstChar);
					}
					
					// For types below 3, a header appears only when the initial changes. For
					// example, if Latin letters fall below 3, Beck after Adele shows B, and Abba
					// after Adele shows none.
					if (currCharType < 3) {
						if (currFirstChar != preFirstChar) {
							holder.mAlphabetIndex.setVisibility(View.VISIBLE);
							holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));						
						} else {
							holder.mAlphabetIndex.setVisibility(View.GONE);
						}
                     } else if (currCharType >= 3 && preCharType < 3) {
                        holder.mAlphabetIndex.setVisibility(View.VISIBLE);
                        holder.mAlphabetIndex.setText("#");
                     } else{
                        holder.mAlphabetIndex.setVisibility(View.GONE);
                     }
				}

				cursor.moveToPosition(currPos);
			}
		}

		v.setTag(holder);
		
		super.bindView(v, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.music_storage_artist_list_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder = new ViewHolder();
		holder.mArtist = (TextView)v.findViewById(R.id.artist);
		holder.mAlphabetIndex = (TextView)v.findViewById(R.id.txt_alphabet_index);
		
		v.setTag(holder);
		return v;
	}

	class ViewHolder {
		TextView mArtist;
		TextView mAlphabetIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int currPos = mCursor.getPosition();
		mCursor.moveToPosition(position);
		// The row's _ID column is sent as the artist id, together with the artist name, under
		// MediaStore column names as keys; mContext must be a MusicStorageArtistActivity for the
		// goNextHistory call.
		int artistId = mCursor.getInt(mCursor.getColumnIndex(Media._ID));
		String artist = mCursor.getString(mCursor.getColumnIndex(Media.ARTIST));
		Intent intent = new Intent(mContext, MusicStorageArtistDetailActivity.class);
		intent.putExtra(MediaStore.Audio.Media.ARTIST_ID, artistId);
		intent.putExtra(MediaStore.Audio.Media.ARTIST, artist);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((MusicStorageArtistActivity)mContext).goNextHistory("artistDetail", intent);
		// Restores the position so rows bound later still read from where the cursor was.
		mCursor.moveToPosition(currPos);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles
		// clicks normally.
		return false;
	}
}
