/*
 * Shows every song on external storage by one artist, picked by the artist id and name in the
 * launching or re-delivered intent. The play button starts playback from a random track. onCreate
 * and onNewIntent both pass the intent to setList, which swaps the list's cursor and adapter.
 * musicCursor is the one cursor that playAllMusic later reads, onRefresh requeries and onDestroy
 * closes. Navigation goes through the enclosing MusicStorageArtistGroup, so this activity must run
 * as that group's child.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.component.InstallUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivity;

public class MusicStorageArtistAllSongActivity extends Activity implements View.OnClickListener, NavigationActivity {

    /**
     * Holds the query result currently bound to the adapter; setList replaces it only when the
     * query returns a cursor, and closes the old one after the new adapter is in place.
     */
    private Cursor musicCursor;
    private int mArtistId = 0;
    private MusicStorageArtistDetailListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_storage_artist_detail_activity);

		// 1.음악 리스트 요청
		Intent intent = getIntent();
		setList(intent);
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
    	// Reached when an existing instance is reused, for example through the single-top flag the
    	// detail screen sets; the new artist's list replaces the old one.
    	setList(intent);
		super.onNewIntent(intent);
	}
    
    // 아티스트가 부른 노래 모음 생성
    private void setList(Intent intent) {
    	// These keys match MediaStore's ARTIST_ID and ARTIST column names, which the detail screen
    	// uses as extra keys. A missing id reads as 0, which skips the query and updates only the
    	// title.
    	mArtistId = intent.getIntExtra("artist_id", 0);
        String pArtist = intent.getStringExtra("artist");
        
        Button playBtn = (Button) findViewById(R.id.btn_play_all);        
        
		TextView artist = (TextView) findViewById(R.id.artist);
		
		artist.setText(pArtist);		
		
		if (mArtistId > 0) {
			ListView listView = (ListView) findViewById(R.id.list);
			// Kept so it is closed only after the list has moved to the new adapter; closing it
			// first would leave the list reading a closed cursor.
			Cursor previousCursor = musicCursor;
			musicCursor = getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI, null,
					Media.ARTIST_ID + "=" + mArtistId, null, null);
			
			if (musicCursor != null) {
				playBtn.setBackgroundResource(R.drawable.music_random_btn_selector);
				
				if (mAdapter != null) {
					// The outgoing adapter gets stop() before a new one takes its place, just as
					// onDestroy does for the last one.
					mAdapter.stop();
				}
				mAdapter = new MusicStorageArtistDetailListAdapter(this, musicCursor);
				// The detail screen also uses mode 0 for a song cursor, and mode 1 for an album
				// cursor.
				mAdapter.setMode(0);
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(mAdapter);
				// The adapter itself handles item clicks and touches for every row.
				listView.setOnTouchListener(mAdapter);
				if (previousCursor != null) {
					previousCursor.close();
				}
			} else {
				// Nothing new to show: the current list keeps its own cursor.
				musicCursor = previousCursor;
			}
			listView.setItemsCanFocus(false);
		}
		// Attached even when no query ran, so the button still acts on whatever cursor was kept.
		playBtn.setOnClickListener(this);
    }
    
	@Override
	protected void onPause() {
		// Closes any open row slide before the screen leaves the foreground; the group's onPause
		// also calls this directly.
		closeSlide();
		super.onPause();
	}
    
    @Override
	public void onDestroy() {
		if (musicCursor != null) {
			musicCursor.close();
		}
		
		if (mAdapter != null) {
			mAdapter.stop();
		}
		
		super.onDestroy();
	}
	
	public void onRefresh() {
		if (musicCursor != null) {
			// Refreshes the same cursor in place instead of re-running setList, so the artist and
			// adapter stay as they are.
			musicCursor.requery();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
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
		}
	}

	// 임의의 곡부터 전곡재생
	private void playAllMusic() {
		if (musicCursor != null && musicCursor.getCount() > 0) {
			int currPos = musicCursor.getPosition();
			int nCount = musicCursor.getCount();
			// Picks the start row. With nCount = 7 and Math.random() = 0.1234, 1234.0 % 7 = 2, so
			// playback starts at row 2.
			int pos = (int) ((Math.random() * 10000) % nCount);

			Log.d("_MYPLAY_INFO_", "[MyPlayListItemActivity.playAllMusic] pos=" + pos);

			// The list reads this same cursor, so its position was saved in currPos and is put
			// back once the row has been read.
			musicCursor.moveToPosition(pos);

			String type = musicCursor.getString(musicCursor.getColumnIndex(Media.MIME_TYPE));
			String _id = musicCursor.getString(musicCursor.getColumnIndex(Media._ID));
			String artistID = musicCursor.getString(musicCursor.getColumnIndex(Media.ARTIST_ID));
			String albumID = musicCursor.getString(musicCursor.getColumnIndex(Media.ALBUM_ID));
			String playListID = null;

			// Passes the row's MIME type and its song, album and artist ids to the player, with no
			// playlist id, together with fixed category and mode arguments.
			PlayerUtil.startPlayerWithCategory(this, 16777220, type, _id, albumID, artistID, playListID, "R");
			musicCursor.moveToPosition(currPos);
		}
	}
	
	@Override
	public void goNextHistory(String id, Intent intent) {
		// Starts the next screen in the parent group's local activity manager and shows its decor
		// view in place of this one; getParent() must be a MusicStorageArtistGroup or the cast
		// fails.
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();
		View view = parent.group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		parent.group.replaceView(view);
	}
	
	@Override
	public void onBackPressed(boolean bRefresh) {
		// Back navigation is left to the group, which also updates the navigator's visibility.
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();	
		parent.onBackPressed(bRefresh);
	}
	
	public void closeSlide(){
		if(mAdapter != null) mAdapter.closeSlide(false);
	}
}
