/*
 * Supplies rows for a list of purchased songs, with items appended through add. Each row shows
 * album art loaded by an ImageLoader, the title, the artist, the play time and a download button.
 * The button's look comes from the song element's state, and a click on it becomes an
 * AdapterEventListener event that carries the row position. Callers change the data with add,
 * removeAll and setDownloaded and must notify the list themselves, because none of these methods
 * calls notifyDataSetChanged.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.component.AdapterEventListener;

import java.util.ArrayList;

public class MusicPurchasedListAdapter extends BaseAdapter {

	private ArrayList<MusicPurchasedListInfo> mPurchasedList;
	private ArrayList<Bitmap> mAlbumImageList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Cleared by disableDownload. Once it is false, every row hides the download button and the
	 * state styling is skipped.
	 */
	private boolean mDownloadEnable = true;
	/**
	 * Created with the two album drawables passed to ImageLoader, and stopped in finalize.
	 */
	ImageLoader mImageLoader;

	private AdapterEventListener mAdapterEventListener;
	private ButtonClickListener mButtonClickListener;

	/**
	 * Cached on the row view through setTag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public ImageView mThumb;
		public TextView mTitle;
		public TextView mArtist;
		public TextView mPlayTime;
		public Button mDownloadButton;
	}

	public MusicPurchasedListAdapter(Context context) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPurchasedList = new ArrayList<MusicPurchasedListInfo>();
		mAlbumImageList = new ArrayList<Bitmap>();
		mButtonClickListener = new ButtonClickListener();
		mImageLoader = new ImageLoader(
				context.getApplicationContext(),
				context.getResources().getDrawable(R.drawable.music_album_default),
				context.getResources().getDrawable(R.drawable.music_album)
				);
	}
	public void disableDownload() {
		mDownloadEnable = false;
	}
	public void add(MusicPurchasedListInfo item) {

		mPurchasedList.add(item);

	}

	public void removeAll() {

		if(mPurchasedList != null) {
			mPurchasedList.clear();
		}
		if(mAlbumImageList != null) {
			mAlbumImageList.clear();
		}

	}

	public MusicPurchasedListInfo getListInfo(int position) {

		return mPurchasedList.get(position);

	}

	/**
	 * Only the flag changes; the row shows the new value after its next getView.
	 */
	public void setDownloaded(int position, boolean downloadedFlag) {

		MusicPurchasedListInfo t = mPurchasedList.get(position);
		t.mIsDownloaded = downloadedFlag;

	}

	public void setAdapterEventListener(AdapterEventListener listener) {
		mAdapterEventListener = listener;
	}

	@Override
	public int getCount() {		
		return mPurchasedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPurchasedList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A fresh row gets a new holder. The tag is attached at the end of getView on both paths.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.music_purchased_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mThumb = (ImageView)convertView.findViewById(R.id.thumb_image);
			viewHolder.mTitle = (TextView)convertView.findViewById(R.id.title);
			viewHolder.mArtist = (TextView)convertView.findViewById(R.id.artist);
			viewHolder.mPlayTime = (TextView)convertView.findViewById(R.id.play_time);
			viewHolder.mDownloadButton = (Button)convertView.findViewById(R.id.download_button);

		}
		else {

			viewHolder = (ViewHolder)convertView.getTag();

		}

		MusicPurchasedListInfo info = mPurchasedList.get(position);

		// Initialize UI control...

		// Album Image...
		mImageLoader.DisplayImage(Uri.parse(info.mSongElement.getAbmImgPath()), viewHolder.mThumb);
		// Song Title...
		viewHolder.mTitle.setText(info.mSongElement.getSongTitle());
		// Artist
		viewHolder.mArtist.setText(info.mSongElement.getArtistTitle());
		// Play Time
		viewHolder.mPlayTime.setText(info.mRedableTime);
		// If the song is not downloaded yet, the button will be displayed, otherwise it will be hidden...
		if(mDownloadEnable && !info.mIsDownloaded) {
			viewHolder.mDownloadButton.setVisibility(View.VISIBLE);
			// The position is stored on the button so the shared ButtonClickListener knows which
			// row was tapped. It must be rewritten on each bind because rows are recycled.
			viewHolder.mDownloadButton.setTag(position);
			viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
			// For a song that is not yet downloaded, state 4 is turned back to 0, so the switch
			// below styles it as downloadable.
			if(info.mSongElement.getState() == 4)
				info.mSongElement.setState(0);
		}
		else {
			viewHolder.mDownloadButton.setVisibility(View.INVISIBLE);
		}
		// Runs after the visibility choice. States 1 and 2 show the cancel look, state 3 hides the
		// button even for an undownloaded song, and any other value keeps the current background.
		if(mDownloadEnable)
		switch(info.mSongElement.getState()) {
		case 0:
			viewHolder.mDownloadButton.setBackgroundResource(R.drawable.btn_download_selector);
			break;
		case 1:
			viewHolder.mDownloadButton.setBackgroundResource(R.drawable.btn_cancel_selector);
			break;
		case 2:
			viewHolder.mDownloadButton.setBackgroundResource(R.drawable.btn_cancel_selector);
			break;
		case 3:
			viewHolder.mDownloadButton.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		convertView.setTag(viewHolder);
		return convertView;

	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads back the Integer tag set in getView and forwards event type 0 with that
			// position; when no listener is set, the click is only logged.
			int position = (Integer)v.getTag();
			Debug.e(false, "ButtonClickListener", "onClick -- position = " + position);
			if(mAdapterEventListener != null) {
				mAdapterEventListener.onEvent(0, position, v, null);
			}
			else {
				Debug.e(false, "ButtonClickListener", "onClick -- mAdapterEventListener is null");
			}

		}

	}
	@Override
	protected void finalize() throws Throwable {
		mImageLoader.stop();
		super.finalize();
	}
}
