/*
 * Shows an artist's songs on external storage, grouped as albums when the artist has more than one
 * album. The play button either starts random playback or opens the full song list. onCreate and
 * onNewIntent take the artist id and name from the intent extras, and setDetail rebuilds the list
 * from them, as does onRefresh. setDetail also sets mPlayMode, which onClick reads later, so the
 * button's action follows the last query that returned songs. Screen changes go through the
 * enclosing MusicStorageArtistGroup.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.common.component.InstallUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivity;

import java.util.ArrayList;

public class MusicStorageArtistDetailActivity extends Activity implements
		View.OnClickListener, NavigationActivity {

	private Button mPlayBtn;
	private TextView mTextViewArtist;
	private Cursor musicCursor;
	private MusicStorageArtistDetailListAdapter mAdapter;

	// 1: 랜덤 재생, 0: 아티스트 전곡 화면으로 이동
	private int mPlayMode = 1;

	private int mArtistId = 0;
	private String mArtistName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_storage_artist_detail_activity);

		mPlayBtn = (Button) findViewById(R.id.btn_play_all);
		mTextViewArtist = (TextView) findViewById(R.id.artist);

		Intent intent = getIntent();
		// MediaStore column names double as extra keys; a missing id reads as 0, which makes
		// setDetail skip the list query.
		mArtistId = intent.getIntExtra(MediaStore.Audio.Media.ARTIST_ID, 0);
		mArtistName = intent.getStringExtra(MediaStore.Audio.Media.ARTIST);

		setDetail();
	}

	@Override
	protected void onPause() {
		closeSlide();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mArtistId = intent.getIntExtra(MediaStore.Audio.Media.ARTIST_ID, 0);
		mArtistName = intent.getStringExtra(MediaStore.Audio.Media.ARTIST);
		setDetail();
		super.onNewIntent(intent);
	}

	private void setDetail() {
		mTextViewArtist.setText(mArtistName);

		if (mArtistId > 0) {
			ListView listView = (ListView) findViewById(R.id.list);
			// Kept so it is closed only after the new adapter is bound; if the query fails or is
			// empty, it becomes the current cursor again.
			Cursor previousCursor = musicCursor;
			musicCursor = getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI, null,
					Media.ARTIST_ID + "=" + mArtistId, null, null);

			// moveToFirst() fails on an empty result as well as on a null one, so an artist with
			// no songs keeps the previous list.
			if (musicCursor != null && musicCursor.moveToFirst()) {
				// 리스트를 생성한다.
				ArrayList<Integer> albumIdList = new ArrayList<Integer>();
				// Collects each distinct album id in first-seen order; contains() keeps duplicates
				// out, so songs on albums 5, 5, 9 give [5, 9].
				do {
					int albumId = musicCursor.getInt(musicCursor.getColumnIndex(Media.ALBUM_ID));
					if (!albumIdList.contains(albumId)) {
						albumIdList.add(albumId);
					}
				} while (musicCursor.moveToNext());
				// Two or more albums switch the list to the album view; a single album keeps the
				// song view.
				if (albumIdList.size() > 1) {
					// 두 개 이상인 경우
					String inClause = null;
					int len = albumIdList.size();
					// Builds the comma list for the SQL IN clause, so [5, 9] becomes 5,9.
					for (int i = 0; i < len; i++) {
						if (i == 0) {
							inClause = String.valueOf(albumIdList.get(i));
						} else {
							inClause += "," + String.valueOf(albumIdList.get(i));
						}
					}
					// Mode 0 makes the play button open the all-songs screen instead of playing.
					mPlayMode = 0;
					mPlayBtn.setBackgroundResource(R.drawable.music_all_btn_selector);

					// Albums are looked up by the collected ids and ordered by the _id column;
					// musicCursor stays the song cursor, so playAllMusic still reads songs.
					Cursor albumCursor = getContentResolver().query(
							Albums.EXTERNAL_CONTENT_URI,
							null,
							Albums._ID + " in (" + inClause + ")",
							null,
							Media._ID + " asc");

					mAdapter = new MusicStorageArtistDetailListAdapter(this, albumCursor);
					mAdapter.setMode(1);
				} else {
					// 한 개 또는 0 개인 경우
					mPlayMode = 1;
					mPlayBtn.setBackgroundResource(R.drawable.music_random_btn_selector);

					// With a single album, the song cursor itself backs the list in mode 0.
					mAdapter = new MusicStorageArtistDetailListAdapter(this, musicCursor);
					mAdapter.setMode(0);
				}
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(mAdapter);
				listView.setOnTouchListener(mAdapter);
				if (previousCursor != null) {
					previousCursor.close();
				}
			} else {
				// Nothing new to show: the current list keeps its own cursor.
				if (musicCursor != null) {
					// An empty but non-null result replaces nothing, so it is closed here.
					musicCursor.close();
				}
				musicCursor = previousCursor;
			}

			listView.setItemsCanFocus(false);
		}

		mPlayBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		if (musicCursor != null) {
			musicCursor.close();
		}
		
		if (mAdapter != null) {
			// The adapter is released before the window's view tree is passed to
			// Util.recursiveRecycle below.
			mAdapter.recycle();
			mAdapter.stop();
		}

		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}

	public void onRefresh() {
		// Re-runs the whole query, so a change in album count can switch both the view and the
		// play mode.
		setDetail();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_home:
			intent = new Intent(this, HomeActivity.class);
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
			// mPlayMode comes from the last setDetail: 1 plays a random song here, and 0 opens the
			// all-songs screen for the same artist inside this group.
			if (mPlayMode == 1) {
				playAllMusic();
			} else {
				// The extras use the keys the all-songs screen reads, and artistAllSong is passed
				// to goNextHistory as the child's id.
				intent = new Intent(this, MusicStorageArtistAllSongActivity.class);
				intent.putExtra(MediaStore.Audio.Media.ARTIST_ID, mArtistId);
				intent.putExtra(MediaStore.Audio.Media.ARTIST, mArtistName);
				intent.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				goNextHistory("artistAllSong", intent);
			}
			break;
		}
	}

	// 임의의 곡부터 전곡재생
	private void playAllMusic() {
		if (musicCursor != null && musicCursor.getCount() > 0) {
			int currPos = musicCursor.getPosition();
			int nCount = musicCursor.getCount();
			// Random start row: nCount = 3 and Math.random() = 0.5 give 5000.0 % 3 = 2, so
			// playback starts at row 2.
			int pos = (int) ((Math.random() * 10000) % nCount);

			Log.d("_MYPLAY_INFO_",
					"[MyPlayListItemActivity.playAllMusic] pos=" + pos);

			// The list adapter reads the same cursor, so the position is restored from currPos
			// afterwards.
			musicCursor.moveToPosition(pos);

			String type = musicCursor.getString(musicCursor
					.getColumnIndex(Media.MIME_TYPE));
			String _id = musicCursor.getString(musicCursor
					.getColumnIndex(Media._ID));
			String artistID = musicCursor.getString(musicCursor
					.getColumnIndex(Media.ARTIST_ID));
			String albumID = musicCursor.getString(musicCursor
					.getColumnIndex(Media.ALBUM_ID));
			String playListID = null;

			PlayerUtil.startPlayerWithCategory(this, 16777220, type, _id, albumID, artistID, playListID, "R");
			musicCursor.moveToPosition(currPos);
		}
	}

	@Override
	public void goNextHistory(String id, Intent intent) {
		// getParent() must be a MusicStorageArtistGroup; the new child's decor view replaces this
		// screen in the group.
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();
		View view = parent.group.getLocalActivityManager()
				.startActivity(id, intent).getDecorView();
		parent.group.replaceView(view);
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();
		parent.onBackPressed(bRefresh);
	}

	public void closeSlide() {
		if (mAdapter != null)
			mAdapter.closeSlide(false);
	}
	
	public String getArtistName() {
		return mArtistName;
	}
}
