/*
 * Fills a list with audio or video rows from a MediaStore-style cursor so the user can add items
 * to the playlist mPlaylistId. newView inflates a row, builds a ViewHolder, stores it on the add
 * button's tag, and stores the button on the row's tag. bindView reaches the holder through those
 * two tags, fills text and thumbnail from the current cursor row, shows an index letter at the
 * start of each first-letter group, and greys out rows whose item is already a member. Tapping an
 * enabled add button inserts that item, rebinds the list and restores the scroll offset. stop()
 * and finalize both call the image loader's stop.
 */
package com.lormenia.ui.playlist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.Util;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;
import com.lormenia.ui.IndexedListAdapter;

public class MyPlayListMediaAdapter extends IndexedListAdapter implements OnTouchListener, OnClickListener {
	class ViewHolder {
		TextView mName;
		TextView mArtist;
		TextView mDuration;
		TextView mAlphabetIndex;
		ViewGroup mThumbDim;
		ImageView mThumb;
		ImageButton mAddButton;
		/**
		 * Media _ID of the bound row; it is -1 until bindView first runs.
		 */
		int mId;
		// for Video
		int mPlayingTime;
		int mBookmark;
		String mData;
		String mTitle;
		long mSize;
		String mMimeType;
	}

	private Context mContext = null;
	
	/**
	 * Target playlist for membership checks and inserts; -1 unless the caller passes an id.
	 */
	private int mPlaylistId = -1;
	private ImageLoader mImageLoader;
	/**
	 * Held so onClick can read and restore the scroll position after the data set is invalidated.
	 */
	private ListView mListView = null;
	private boolean mIsAudio = true;
	public MyPlayListMediaAdapter(Context context, boolean isAudio, Cursor cursor, int playlistId, ListView listView) {
		super(context, cursor);
		mContext = context;
		mPlaylistId = playlistId;		
		mListView = listView;
		// Sorting by TITLE matches the column that bindView uses to compute the index letters.
		setColumnNameForSorting(MediaStore.Audio.Media.TITLE);
		if (isAudio) {
			// Audio rows load album art, and video rows load video thumbnails; each type gets its
			// own placeholder drawable and second drawable.
			mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().getDrawable(R.drawable.music_album_default),
					context.getResources().getDrawable(R.drawable.music_album));
		} else {
			mImageLoader = new ImageLoader(context.getApplicationContext(), context.getResources().getDrawable(R.drawable.video_icon_default),
					context.getResources().getDrawable(R.drawable.video_border));
		}
		mIsAudio = isAudio;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {		
		// The row's tag is the add button, and the button's tag is the holder, so both lookups are
		// needed.
		ImageButton addButton = (ImageButton) view.getTag();
		ViewHolder holder = (ViewHolder) addButton.getTag();
		holder.mId = cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));
		holder.mName.setText(cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE)));
		// Both branches read DURATION; audio shows it in the duration field, while video shows it
		// in the artist field.
		long intDuration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));
		if(mIsAudio){
			int albumId = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
			mImageLoader.DisplayImage(ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId), holder.mThumb);
			holder.mArtist.setText(cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST)));
			holder.mDuration.setText(Util.getDuration(intDuration, false));			
		}else{
			int videoId = cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));
			mImageLoader.DisplayImage(PlayerUtil.getVideoThumbUri(context, videoId) , holder.mThumb);
			holder.mArtist.setText(Util.getDuration(intDuration, false));
			// The duration field shows the remaining time; a 600000 ms video with a 150000 ms
			// bookmark shows 450000 ms.
			long bookmark = cursor.getLong(cursor.getColumnIndex(VideoColumns.BOOKMARK));		
			holder.mDuration.setText(Util.getDuration(intDuration - bookmark, false));
			holder.mPlayingTime = (int)intDuration;
			holder.mBookmark = (int)bookmark;
			holder.mData = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
			holder.mTitle = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
			holder.mSize = cursor.getLong(cursor.getColumnIndex(AudioColumns.SIZE));
			holder.mMimeType = cursor.getString(cursor.getColumnIndex(AudioColumns.MIME_TYPE));
			
		}
		
		// Membership is queried each time a row is bound, so the dimmed state follows the current
		// playlist contents.
		boolean isAdded = I.M.isPlaylistMember(mContext, mIsAudio,  mPlaylistId, holder.mId);

		// show the index letter only on the first item of each initial-letter group
		int currPos = cursor.getPosition();
		String currTitle = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
		// Hiding the letter first means a recycled row whose title is null or empty never keeps an
		// old letter.
		holder.mAlphabetIndex.setVisibility(View.GONE);
		if (currTitle != null && currTitle.length() > 0) {
			char currFirstChar = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE)).toUpperCase().charAt(0);
			// For a Korean first character, CharacterUtil.getInitialConsonant's result is used, so
			// titles sharing that value fall into one group.
			if (CharacterUtil.isKorean(currFirstChar)) {
				currFirstChar = CharacterUtil.getInitialConsonant(currFirstChar);
			}
			if (currPos == 0) {
				holder.mAlphabetIndex.setVisibility (View.VISIBLE);
				holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
			} else {
				// The cursor is moved to the previous row for comparison; for "apple" followed by
				// "Avocado" both give 'A', so the second row hides its letter.
				cursor.moveToPosition(currPos - 1);
				String preTitle = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
				if (preTitle != null && preTitle.length() > 0) {
					char preFirstChar = preTitle.toUpperCase().charAt(0);
					if (CharacterUtil.isKorean(preFirstChar)) {
						preFirstChar = CharacterUtil.getInitialConsonant(preFirstChar);
					}
					if (currFirstChar != preFirstChar) {
						holder.mAlphabetIndex.setVisibility (View.VISIBLE);
						holder.mAlphabetIndex.setText(String.valueOf(currFirstChar));
					} else {
						holder.mAlphabetIndex.setVisibility(View.GONE);
					}
				}
				// Moving back restores the row being bound for the rest of this method and the
				// caller.
				cursor.moveToPosition(currPos);
			}
		}
		// The button's view id is set to the media id, and onClick reads the audio item id from
		// it.
		holder.mAddButton.setId(holder.mId);
		// Rows already in the playlist get grey text, a visible dim overlay and a non-clickable
		// button; other rows get dark text and this adapter as the button's click listener.
		if (isAdded) {
			holder.mThumbDim.setVisibility (View.VISIBLE);
			holder.mName.setTextColor(0xFFD0D0D0);
			holder.mArtist.setTextColor(0xFFD0D0D0);
			holder.mDuration.setTextColor(0xFFD0D0D0);
			holder.mAddButton.setClickable(false);
		} else {
			holder.mThumbDim.setVisibility (View.INVISIBLE);
			holder.mName.setTextColor(0xFF202020);
			holder.mArtist.setTextColor(0xFF707070);
			holder.mDuration.setTextColor(0xFF707070);
			holder.mAddButton.setClickable(true);
			holder.mAddButton.setOnClickListener(this);
		}
		super.bindView(view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {		
		Log.d("PlaylistApp", "[MyPlayListSongAdapter.newView] cursor=" + cursor.getInt(cursor.getColumnIndex(AudioColumns._ID)));
		// Each row shows only one of the two thumbnail layouts, chosen by mIsAudio, and the holder
		// points at the matching image and dim views.
		View view = mInflater.inflate(R.layout.playlist_media_item, null);
		ViewHolder holder = new ViewHolder();
		holder.mId = -1;		
		RelativeLayout al = (RelativeLayout)view.findViewById(R.id.thumb_audio_image_layout);
		RelativeLayout vl = (RelativeLayout)view.findViewById(R.id.thumb_video_image_layout);
		if(mIsAudio){
			al.setVisibility(View.VISIBLE);
			vl.setVisibility(View.GONE);
			holder.mThumb = (ImageView) view.findViewById(R.id.thumb_audio_image);
			holder.mThumbDim = (ViewGroup) view.findViewById(R.id.thumb_audio_dim);
			
		}else{
			al.setVisibility(View.GONE);
			vl.setVisibility(View.VISIBLE);	
			holder.mThumb = (ImageView) view.findViewById(R.id.thumb_video_image);
			holder.mThumbDim = (ViewGroup) view.findViewById(R.id.thumb_video_dim);
		}
		holder.mName = (TextView) view.findViewById(R.id.name);
		holder.mArtist = (TextView) view.findViewById(R.id.artist);
		holder.mDuration = (TextView) view.findViewById(R.id.duration);		
		holder.mAlphabetIndex = (TextView) view.findViewById(R.id.txt_alphabet_index);		
		holder.mAddButton = (ImageButton) view.findViewById(R.id.playlist_add_song_btn);		
		// These two tags form the chain that bindView and onClick follow back to the holder.
		holder.mAddButton.setTag(holder);
		view.setTag(holder.mAddButton);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View targetView, int position, long id) {
	}

	/**
	 * The loader is stopped here as well as in stop(), for an adapter that is collected without
	 * stop() being called.
	 */
	@Override
	protected void finalize() throws Throwable {
		mImageLoader.stop();
		super.finalize();
	}
	
	public void stop() {
		mImageLoader.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The first visible position is captured before the insert, because invalidating the data
		// set can reset the list's scroll.
		int pos = mListView.getFirstVisiblePosition();
		
		int id = 0;
		ContentValues values = new ContentValues();  
		// For audio the values stay empty and only the id, taken from the button's view id, is
		// passed to the insert.
		if(mIsAudio){
			id = v.getId();			
			
		}else{
			// For video, the button's tag is the holder, and the row fields are copied into the
			// values; both date fields use the current time in milliseconds.
			ViewHolder holder = (ViewHolder) v.getTag();
			values.put(VideoColumns.DATA, holder.mData); 		
			values.put(VideoColumns.BOOKMARK, holder.mBookmark);
			values.put(VideoColumns.DURATION, holder.mPlayingTime);
			values.put(VideoColumns.TITLE, holder.mTitle);
			values.put(VideoColumns.SIZE, holder.mSize);
			values.put(VideoColumns.MIME_TYPE, holder.mMimeType);
			values.put(VideoColumns.DATE_ADDED, System.currentTimeMillis());
			values.put(VideoColumns.DATE_MODIFIED, System.currentTimeMillis());
			id = holder.mId;
		}
		
		
		I.M.insertPlaylistMembers(mContext, mIsAudio, mPlaylistId, id, values);
	
		
		// Invalidating makes every row rebind, so the newly added item is now drawn dimmed with a
		// non-clickable button.
		notifyDataSetInvalidated();
		// The pixel offset of the first child is reused, so the list returns to the same position
		// and offset it had before the tap.
		int top = mListView.getChildAt(0).getTop();
		mListView.setSelectionFromTop(pos, top);
		I.R.showToastMessage(mContext, R.string.toast_playlist_add);
	}
}
