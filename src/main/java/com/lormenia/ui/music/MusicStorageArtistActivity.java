/*
 * Shows the device's artists from the media store as an indexed list inside the artist navigation
 * group, ordered by the same script-based sort as the album list. onCreate queries every artist,
 * toggles the empty-state view, and gives the cursor to the base list and to a
 * MusicStorageArtistListAdapter. onDestroy closes the cursor after the base teardown. Navigation
 * goes through the parent MusicStorageArtistGroup, which swaps views and hides its navigator on
 * forward moves.
 */
package com.lormenia.ui.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.ui.IndexedListActivity;
import com.lormenia.ui.NavigationActivity;

public class MusicStorageArtistActivity extends IndexedListActivity implements NavigationActivity {

	// Orders Hangul first, then Latin letters, then CJK ideographs, then everything else
	private static final String SORT_ORDER = "(case when substr("	+ Audio.Artists.ARTIST + ", 1, 1) between '" + '\u4e00'
			+ "' and '" + '\u9fbf' + "' then 3 when substr(" 
			+ Audio.Artists.ARTIST + " ,1, 1) between '" + '\u3131' + "' and '"
			+ '\ud7a3' + "' then 1 when substr("
			+ Audio.Artists.ARTIST + ", 1, 1) between 'A' and 'Z' then 2 when substr(" 
			+ Audio.Artists.ARTIST + ", 1, 1) between 'a' and 'z' then 2 else 4 end), " 
			+ Audio.Artists.ARTIST + " collate nocase";


	private MusicStorageArtistListAdapter mAdapter;
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The list view must exist once super.onCreate returns, since it is used below even if the
		// query fails.
		ListView listView = (ListView) findViewById(R.id.list);
		// A null projection returns all artist columns for the adapter.
		mCursor = getContentResolver().query(Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, SORT_ORDER);
		if (mCursor != null) {
			if (mCursor.getCount() == 0) {
				findViewById(R.id.no_item).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.no_item).setVisibility(View.GONE);
			}

			setCursor(mCursor);

			mAdapter = new MusicStorageArtistListAdapter(this, mCursor);
			setAdapter(mAdapter);
		}

		// Applied whether or not the query returned a cursor.
		listView.setItemsCanFocus(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is closed after the base class has finished its own teardown.
		if (mCursor != null) {
			mCursor.close();
		}
	}
	
	public void onRefresh() {
		// Requery refreshes the shared cursor in place; the adapter bound to it sees the new rows.
		if (mCursor != null) {
			mCursor.requery();
		}
	}
	
	@Override
	public void goNextHistory(String id, Intent intent) {
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();
		// The group's local activity manager starts or reuses the screen under the given id, and
		// its decor view replaces the current one.
		View view = parent.group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		parent.group.replaceView(view);
		// Hides the navigator whenever a next screen is pushed; the group shows it again on back.
		parent.hideNavigator();
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		MusicStorageArtistGroup parent = (MusicStorageArtistGroup) getParent();
		parent.onBackPressed(bRefresh);
	}
}
