/*
 * Shows one album's tracks from the media store, filled from the launching intent's extras: album
 * id, title, artist, date and genre. setAlbumDetail runs on create and again on each new intent,
 * so a reused screen requeries its tracks and rebuilds its adapter. The play-all button starts the
 * player at a random track of the current cursor. Touching the album info area, or pausing, closes
 * any open slide in the adapter. Back presses are routed to whichever album or artist navigation
 * group hosts this screen.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.common.component.InstallUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivity;
import com.lormenia.ui.NavigationActivityGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MusicStorageAlbumDetailActivity extends Activity implements OnClickListener, OnTouchListener, NavigationActivity {

	private MusicStorageAlbumDetailListAdapter mAdapter;
    private Cursor musicCursor;
    /**
     * True when the track list is limited to one artist within the album; read through
     * isPartOfAlbum.
     */
    private boolean mPartOfAlbum = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_storage_album_detail_activity);

		Intent intent = getIntent();
		
		setAlbumDetail(intent);
	
		findViewById(R.id.btn_play_all).setOnClickListener(this);
		findViewById(R.id.album_info).setOnTouchListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setAlbumDetail(intent);		
		super.onNewIntent(intent);
	}
	
	private void setAlbumDetail(Intent intent)
	{
		// A missing album id gives 0, which skips the track query, thumbnail and list setup below.
		int pAlbumId = intent.getIntExtra("album_id", 0);
		String pAlbumTitle = intent.getStringExtra("album_title");
		String pArtist = intent.getStringExtra("artist");
		String pDate = intent.getStringExtra("date");
		String pGenre = intent.getStringExtra("genre");

		TextView title = (TextView) findViewById(R.id.album_title);
		TextView artist = (TextView) findViewById(R.id.txt_artist);
		TextView albumTitle = (TextView) findViewById(R.id.txt_album_title);
		TextView date = (TextView) findViewById(R.id.txt_album_date);
		TextView totlaNumberOfSong = (TextView) findViewById(R.id.txt_album_total_number_of_song);

		// With no date extra the date view keeps its previous text.
		if(pDate != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date releasedDate = null;
			try {
				releasedDate = sdf.parse(pDate);
			} catch (ParseException e) {
			}
	
			Calendar cal = null;
			if( releasedDate != null )
			{
				cal = Calendar.getInstance();
				cal.setTime(releasedDate);
				// Calendar months start at 0, hence the +1: "20120315" shows as "2012.3.15".
				date.setText("" + cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH) );
			}else
			{
				// Text that does not parse as yyyyMMdd is shown as it came.
				date.setText(pDate);
			}
		}
		title.setText(pAlbumTitle);
		artist.setText(pArtist);
		albumTitle.setText(pAlbumTitle);
		// The count view first shows the genre extra; it is replaced by the track count once the
		// track query returns a cursor.
		totlaNumberOfSong.setText(pGenre);
		
		if (pAlbumId > 0) {
			String where = null;
			String[] whereArgs = null;
			// The artist goes in as a bound selection argument, while the integer album id is
			// concatenated directly.
			if( pArtist != null )
			{
				// album songs of this artist only
				where = Audio.Media.ALBUM_ID + "=" + pAlbumId + " and " + Audio.Media.ARTIST + "= ?";
				whereArgs = new String[] { pArtist };
				mPartOfAlbum = true;
			}else
			{
				// only album
				where = Audio.Media.ALBUM_ID + "=" + pAlbumId;
				mPartOfAlbum = false;
			}

			ImageView albumThumb = (ImageView) findViewById(R.id.album_thumb);
			// Artwork URI is the shared artwork base URI with the album id appended.
			albumThumb.setImageURI(ContentUris.withAppendedId(PlayerUtil.sArtworkUri, pAlbumId));

			ListView listView = (ListView) findViewById(R.id.list);
			
			// The previous cursor is closed only after the new adapter is attached, so the list
			// never binds a closed cursor.
			Cursor oldCursor = musicCursor;
			musicCursor = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, null, where, whereArgs, null);


			if (musicCursor != null) {
				mAdapter = new MusicStorageAlbumDetailListAdapter(this, musicCursor);
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(mAdapter);
				listView.setOnTouchListener(mAdapter);
				if (oldCursor != null) {
					oldCursor.close();
				}

				// Example: 12 rows gives "12 " followed by the localized songs label.
				totlaNumberOfSong.setText(musicCursor.getCount() + " " + getString(R.string.album_detail_songs));
			}

			listView.setItemsCanFocus(false);
		}
		
	}
	
	@Override
	protected void onPause() {
		closeSlide();		
		super.onPause();
	}

	@Override
	public void onDestroy() {				
		if (musicCursor != null) {
			musicCursor.close();
		}
		if (mAdapter != null) {
			mAdapter.recycle();
		}
		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);			
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
			break;
		case R.id.ollehmusic_tab:
			InstallUtil.startOllehMusic(this);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_play_all:
			playAllMusic();
			break;
		default:
			break;
		}
	}

    private void playAllMusic() {
    	// Empty or missing cursors do nothing, which also keeps the modulo below from dividing by
    	// zero.
    	if (musicCursor != null && musicCursor.getCount() > 0) {
			int currPos = musicCursor.getPosition();
			// 현재 포지션을 받아놓음
			int nCount = musicCursor.getCount();

			// Picks a start index below nCount: a random value of 0.4567 gives 4567.0 % 3 = 1.0,
			// so pos 1 for three tracks.
			int pos = (int) (Math.random() * 10000 % nCount);
			
			Log.d("_MYPLAY_INFO_", "[MyPlayListItemActivity.playAllMusic] pos=" + pos);
			
			// The cursor must sit on the chosen row before its columns are read.
			musicCursor.moveToPosition(pos);
			
		    String type = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.MIME_TYPE));
			String _id = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media._ID));
			String artistID = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.ARTIST_ID));
			String albumID = musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.ALBUM_ID));
			String playListID = null;
		    
			PlayerUtil.startPlayerWithCategory(this, 16777218, type, _id, albumID, artistID, playListID, "R");
			
			// Restores the saved position so the adapter's shared cursor is left where it was.
			musicCursor.moveToPosition(currPos);
		}
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false below lets the touch continue to normal handling after the slide closes.
		if (v.getId() == R.id.album_info || event.getAction() == MotionEvent.ACTION_DOWN) {
			closeSlide();
		}
		return false;
	}

	@Override
	public void goNextHistory(String id, Intent intent) {
		// Unlike the list screens, this does not hide the navigator when pushing another screen.
		NavigationActivityGroup parent = (NavigationActivityGroup) getParent();
		View view = parent.group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		parent.group.replaceView(view);
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		NavigationActivityGroup parent = (NavigationActivityGroup) getParent();
		// Parents other than the album or artist group ignore the back request.
		if( parent instanceof MusicStorageAlbumGroup )
		{
			((MusicStorageAlbumGroup)parent).onBackPressed(bRefresh);
		}else if( parent instanceof MusicStorageArtistGroup)
		{
			((MusicStorageArtistGroup)parent).onBackPressed(bRefresh);
		}
	}

	public void closeSlide() {
		if (mAdapter != null) {
			// Delegates to the adapter with false; does nothing before an adapter exists.
			mAdapter.closeSlide(false);
		}
	}
	
	public boolean isPartOfAlbum() {
		return mPartOfAlbum;
	}
}
