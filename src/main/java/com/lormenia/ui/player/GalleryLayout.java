package com.lormenia.ui.player;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;
import com.lormenia.ui.player.component.DSGallery;

/**
 * Landscape cover flow of the music screen over the device's albums. The centred album's name
 * and artist are shown, and the play button starts the album from its first song. show builds
 * the gallery on a fresh album query and hide drops both, so each show sees the current library.
 */
public class GalleryLayout extends FrameLayout {

	/**
	 * Cover size in the units of I.U.convertHdipToMdpi.
	 */
	private static final int COVER_SIZE = 300;

	private Context mContext = null;
	private ViewGroup mCoverLayout = null;
	private TextView mCoverFlowSong = null;
	private TextView mCoverFlowArtist = null;
	private ImageView mCoverFlowPlayPause = null;
	private ImageView mCoverLight = null;
	private Animation mLightBar = null;

	private DSGallery mCoverFlow = null;
	private AlbumAdapter mAdapter = null;
	private Cursor mAlbumCursor = null;

	public GalleryLayout(Context context) {
		super(context);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.gallery_activity, this, true);
		mCoverLayout = (ViewGroup) findViewById(R.id.gallery_cover_flow_layout);
		mCoverFlowSong = (TextView) findViewById(R.id.gallery_cover_flow_song);
		mCoverFlowArtist = (TextView) findViewById(R.id.gallery_cover_flow_artist);
		mCoverFlowPlayPause = (ImageView) findViewById(R.id.gallery_cover_flow_play_pause);
		mCoverLight = (ImageView) findViewById(R.id.gallery_cover_flow_light);
		mLightBar = AnimationUtils.loadAnimation(context, R.anim.light_bar);

		mCoverFlowPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCoverFlow != null) {
					playAlbum(mCoverFlow.getCenterIndex());
				}
			}
		});
	}

	/**
	 * Full screen, like the player's cover flow.
	 */
	public void show(Activity activity) {
		Log.d("OllehMediaPlayer", "[GalleryLayout.show]");
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (mCoverFlow == null) {
			mAlbumCursor = mContext.getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] { Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.ARTIST },
					null, null, Audio.Albums.DEFAULT_SORT_ORDER);
			mAdapter = new AlbumAdapter();

			mCoverFlow = new DSGallery(mContext) {
				@Override
				public void onTouch(boolean onTouch) {
					if (onTouch) {
						mCoverFlowPlayPause.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onCenter(int position) {
					showAlbum(position);
				}
			};
			mCoverFlow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			mCoverFlow.setAdapter(mAdapter);
			mCoverFlow.setSpacing(1);
			mCoverFlow.setAnimationDuration(500);
			mCoverFlow.setCallbackDuringFling(true);
			mCoverFlow.setSoundEffectsEnabled(false);
			// Index 0 keeps the play button above the covers.
			mCoverLayout.addView(mCoverFlow, 0);
		}

		showAlbum(mCoverFlow.getCenterIndex());
		setVisibility(View.VISIBLE);
		mCoverLight.startAnimation(mLightBar);
	}

	/**
	 * Safe to call when never shown; the gallery and the album cursor are released.
	 */
	public void hide(Activity activity) {
		Log.d("OllehMediaPlayer", "[GalleryLayout.hide]");
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVisibility(View.INVISIBLE);
		mCoverLight.clearAnimation();

		if (mCoverFlow != null) {
			mCoverLayout.removeView(mCoverFlow);
			mCoverFlow = null;
		}
		mAdapter = null;
		if (mAlbumCursor != null) {
			mAlbumCursor.close();
			mAlbumCursor = null;
		}
	}

	/**
	 * With no album there is nothing to name or play, so the texts are cleared and the play
	 * button stays hidden.
	 */
	private void showAlbum(int position) {
		if (mAlbumCursor != null && position >= 0 && mAlbumCursor.moveToPosition(position)) {
			mCoverFlowSong.setText(mAlbumCursor.getString(mAlbumCursor.getColumnIndex(Audio.Albums.ALBUM)));
			mCoverFlowArtist.setText(mAlbumCursor.getString(mAlbumCursor.getColumnIndex(Audio.Albums.ARTIST)));
			mCoverFlowSong.setSelected(true);
			mCoverFlowArtist.setSelected(true);
			mCoverFlowPlayPause.setVisibility(View.VISIBLE);
		} else {
			mCoverFlowSong.setText("");
			mCoverFlowArtist.setText("");
			mCoverFlowPlayPause.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the album from its first song, in the album category as the album screens do.
	 */
	private void playAlbum(int position) {
		if (mAlbumCursor == null || position < 0 || !mAlbumCursor.moveToPosition(position)) {
			return;
		}
		String albumID = mAlbumCursor.getString(mAlbumCursor.getColumnIndex(Audio.Albums._ID));
		Log.d("OllehMediaPlayer", "[GalleryLayout.playAlbum] albumID=" + albumID);

		Cursor musicCursor = null;
		try {
			musicCursor = mContext.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { Audio.Media._ID, Audio.Media.MIME_TYPE, Audio.Media.ARTIST_ID },
					Audio.Media.ALBUM_ID + "=?", new String[] { albumID }, null);
			if (musicCursor != null && musicCursor.moveToFirst()) {
				String _id = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media._ID));
				String type = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.MIME_TYPE));
				String artistID = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.ARTIST_ID));
				PlayerUtil.startPlayerWithCategory(mContext, ConfigData.AUDIO_ALBUM, type, _id, albumID, artistID,
						null, "S");
			}
		} catch (Exception e) {
			Log.w("OllehMediaPlayer", "[GalleryLayout.playAlbum] Exception=" + e.toString());
		} finally {
			if (musicCursor != null) {
				musicCursor.close();
			}
		}
	}

	/**
	 * One square cover per album: the album art over the default album image.
	 */
	private class AlbumAdapter extends BaseAdapter {

		private int mCoverSize = I.U.convertHdipToMdpi(mContext, COVER_SIZE);

		public int getCount() {
			return (mAlbumCursor != null) ? mAlbumCursor.getCount() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView cover = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);
			cover.setLayoutParams(new Gallery.LayoutParams(mCoverSize, mCoverSize));
			cover.setScaleType(ImageView.ScaleType.FIT_XY);
			cover.setBackgroundResource(R.drawable.gallery_default_album_image);
			cover.setImageDrawable(null);

			if (mAlbumCursor != null && mAlbumCursor.moveToPosition(position)) {
				long albumId = mAlbumCursor.getLong(mAlbumCursor.getColumnIndex(Audio.Albums._ID));
				// A missing art file leaves the image empty, so the default background shows.
				cover.setImageURI(ContentUris.withAppendedId(PlayerUtil.sArtworkUri, albumId));
			}
			return cover;
		}
	}
}
