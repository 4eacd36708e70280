/*
 * Adds one media item, either audio or a video with its metadata, to a user playlist from a popup
 * activity. onCreate reads the intent extras and loads the playlist cursor through I.P. With no
 * playlists it opens straight into name entry; otherwise it offers two buttons, to create a new
 * playlist or to pick an existing one. Both paths end in I.M.insertPlaylistMembers and then
 * finish(). The single cursor is shared by the name suggestion, the list and the row lookup, and
 * is closed in onDestroy.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.ui.music.playlist.MyPlaylistActivity;

public class PopupPlayListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
														, DSEditText.OnBackKeyListener, TextView.OnEditorActionListener {
	
	/**
	 * Values for mMode; onCreate sets the first or second one depending on whether any playlist
	 * exists.
	 */
	public static final int 				MODE_CREATE_NEW_PLAYLIST = 0;
	public static final int 				MODE_EXIST_PLAYLIST = 1;
	public static final int 				MODE_CHOOSE_PLAYLIST = 2;
	
	/**
	 * Owned by this activity for its whole life: used for the suggested number, as the list
	 * adapter's data and for reading the tapped row's _ID.
	 */
	private Cursor							mCursor;
	private DSEditText						mEdit;
	private ListView						mListView;
	
	/**
	 * Comes from the "mediaID" extra (-1 when that key is absent) and is handed unchanged to
	 * insertPlaylistMembers.
	 */
	private int								mMediaID;
	private int								mMode = -1;
	private boolean							mIsAudio = false;
	/**
	 * Filled only for video; its fields become the extra columns of the inserted playlist member.
	 */
	private VideoData						mVideoData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras every field keeps its default: id 0, mode -1, not audio, no video data.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mMediaID = bundle.getInt("mediaID", -1);
			mMode = bundle.getInt("mode", -1);
			mIsAudio = bundle.getBoolean("isAudio");
			// The screen is locked to portrait unless the caller passes isLandscape true; a
			// missing key counts as false.
			if(bundle.getBoolean("isLandscape", false) == false) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if(!mIsAudio) {
				mVideoData = new VideoData();
				mVideoData.mData = bundle.getString("data");
				mVideoData.mBookmark = bundle.getInt("bookmark");
				mVideoData.mPlayingTime = bundle.getInt("duration");
				mVideoData.mTitle = bundle.getString("title");
				mVideoData.mSize = bundle.getInt("size");
				mVideoData.mMimeType = bundle.getString("mimeType");
			}
		}
		setContentView(R.layout.popup_playlist_activity);
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the name field and
		// buttons stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mEdit = (DSEditText) findViewById(R.id.input);
		mEdit.setOnBackKeyListener(this);
		
		mCursor = I.P.getPlaylistCursor(this, mIsAudio);
		// With no cursor, no panel is ever shown; the caller just receives result code 1000.
		if(mCursor == null) {
			setResult(1000);
			finish();
		} else {
			// An empty table skips the two-button choice, since there is nothing to add to.
			if(mCursor.getCount() == 0) {
				// no playlist yet
				mMode = MODE_CREATE_NEW_PLAYLIST;
				createPlayList();
			} else if(mCursor.getCount() > 0) {
				mMode = MODE_EXIST_PLAYLIST;
				existPlayList();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list adapter reads this same cursor, so it is closed only once the activity is gone.
		if(mCursor != null) {
			mCursor.close();
		}
	}
	
	/**
	 * Switches the layout to the name-entry panel and fills in a suggested name. The format is the
	 * default_playlist string, two spaces, then the number from makeNewNumber padded to two
	 * digits, so 3 gives "<name>  03". The whole text is selected so that typing replaces it, and
	 * the keyboard is opened.
	 */
	private void createPlayList() {
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
		findViewById(R.id.create_playlist).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_mode).setVisibility(View.GONE);
		
		String newPlayListName = String.format("%s  %02d", getString(R.string.default_playlist)
				, MyPlaylistActivity.makeNewNumber(mCursor));
		mEdit.setText(newPlayListName);
		mEdit.setSelection(0, newPlayListName.length());
		mEdit.requestFocus();
		mEdit.setOnEditorActionListener(this);
		Util.toggleKeyboard(this, mEdit, true);
	}
	
	/**
	 * Shows the two-button panel and hides both the name entry and the list.
	 */
	private void existPlayList() {
		((TextView) findViewById(R.id.title)).setText(R.string.add_my_play);
		findViewById(R.id.create).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		
		findViewById(R.id.create_playlist).setVisibility(View.GONE);
		findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
		findViewById(R.id.choose_playlist).setVisibility(View.GONE);
		findViewById(R.id.exist_playlist).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the playlist list in place of the two buttons. In landscape it first fixes the height
	 * at 193.5dp, which the row count check below may override.
	 */
	private void choosePlayList() {
		mListView = (ListView) findViewById(R.id.list);
		Configuration conf = this.getResources().getConfiguration();
		
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.DipToPixel(this, 193.5f)));
		}
			
		// This adapter is built here only for its row count; the adapter actually set on the list
		// is another instance over the same cursor.
		PlayListAdapter adapter = new PlayListAdapter(this, mCursor);
		
		// Up to six rows the list wraps its content. With more rows it gets a fixed 286dp height
		// in portrait and keeps the landscape height, so the popup stays bounded.
		if(adapter.getCount() <= 6) {
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} else if(conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.DipToPixel(this, 286.0f)));
		}
		
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(new PlayListAdapter(this, mCursor));
		
		findViewById(R.id.create_playlist).setVisibility(View.GONE);
		findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
		findViewById(R.id.choose_playlist).setVisibility(View.VISIBLE);
		findViewById(R.id.exist_playlist).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// "create" and "add" only change which panel is visible; "yes" and "no" end the activity.
		switch(v.getId()) {
		case R.id.create:
			createPlayList();
			break;
		case R.id.add:
			choosePlayList();
			break;
		case R.id.yes:
			String subject = mEdit.getText().toString();
			// A blank or whitespace-only name shows a toast and leaves the popup open for another
			// try.
			if(subject.trim().length() == 0) {
				I.R.showToastMessage(this, R.string.toast_playlist_noname);
				return;
			}
			// The new playlist's id is looked up by its name. The member insert only runs when
			// creation succeeds, but the keyboard is hidden and the activity finishes either way,
			// with no result code set.
			if(I.P.createPlaylist(this, mIsAudio, subject)) {
				int playListID = I.P.getPlaylistID(this, mIsAudio, subject);
				ContentValues values = new ContentValues();
				// A video member needs its path, bookmark, duration, title, size and MIME type,
				// plus both dates set to now in milliseconds; audio inserts with empty values.
				if(!mIsAudio) {
					values.put("_data", mVideoData.mData);
					values.put("bookmark", mVideoData.mBookmark);
					values.put("duration", mVideoData.mPlayingTime);
					values.put("title", mVideoData.mTitle);
					values.put("_size", mVideoData.mSize);
					values.put("mime_type", mVideoData.mMimeType);
					values.put("date_added", System.currentTimeMillis());
					values.put("date_modified", System.currentTimeMillis());
				}
				// A negative return means the insert failed, so no toast is shown.
				if(I.M.insertPlaylistMembers(this, mIsAudio, playListID, mMediaID, values) >= 0) {
					Toast.makeText(this, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
				}
			}
			Util.toggleKeyboard(this, mEdit, false);
			finish();
			break;
		case R.id.no:
			// 1000 is the same result code used for a missing cursor, a back press and a pick from
			// the list.
			setResult(1000);
			Util.toggleKeyboard(this, mEdit, false);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position equals the cursor row because the adapter wraps this same cursor.
		mCursor.moveToPosition(position);
		int playListID = mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID));
		ContentValues values = new ContentValues();
		if(!mIsAudio) {
			values.put("_data", mVideoData.mData);
			values.put("bookmark", mVideoData.mBookmark);
			values.put("duration", mVideoData.mPlayingTime);
			values.put("title", mVideoData.mTitle);
			values.put("_size", mVideoData.mSize);
			values.put("mime_type", mVideoData.mMimeType);
			values.put("date_added", System.currentTimeMillis());
			values.put("date_modified", System.currentTimeMillis());
		}
		if(I.M.insertPlaylistMembers(this, mIsAudio, playListID, mMediaID, values) >= 0) {
			Toast.makeText(this, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
		}
		// The result is set whether or not the insert succeeded.
		setResult(1000);
		finish();
	}
	
	/**
	 * Each row inflates popup_playlist_list_item and shows the cursor's "name" column.
	 */
	class PlayListAdapter extends CursorAdapter {
		public PlayListAdapter(Context context, Cursor c) {
			super(context, c);
		}
		public PlayListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String playListTitle = cursor.getString(cursor.getColumnIndex("name"));
			TextView textView = (TextView) view.findViewById(R.id.playlist_item);
			textView.setText(playListTitle);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.popup_playlist_list_item, parent, false);
			return view;
		}
	}

	@Override
	public boolean onBackKeyDown() {
		setResult(1000);
		Util.toggleKeyboard(this, mEdit, false);
		finish();
		return false;
	}
	
	/**
	 * Carries the video metadata from the extras until it is written into ContentValues.
	 */
	class VideoData {
		String							mData;
		int								mBookmark;
		int								mPlayingTime;
		String							mTitle;
		int								mSize;
		String							mMimeType;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		switch(actionId) {
		case EditorInfo.IME_ACTION_DONE:
			String message = mEdit.getText().toString();
			if(message.trim().length() == 0) {
				I.R.showToastMessage(this, R.string.toast_playlist_noname);
				handled = true;
			} else {
				onClick(this.findViewById(R.id.yes));
			}
			break;
		default:
			break;
		}
		
		return handled;
	}
}
