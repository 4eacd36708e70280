/*
 * Shows the device's albums from the media store as an indexed list inside the album navigation
 * group. onCreate queries every album with the custom sort, toggles the empty-state view, and
 * hands the same cursor to the base list and to a MusicStorageAlbumListAdapter. onDestroy closes
 * that cursor and stops the adapter's image loader. Navigation goes through the parent
 * MusicStorageAlbumGroup, which swaps the visible view.
 */
package com.lormenia.ui.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.View;

import com.lormenia.R;
import com.lormenia.ui.IndexedListActivity;
import com.lormenia.ui.NavigationActivity;

public class MusicStorageAlbumActivity extends IndexedListActivity implements NavigationActivity {

	// Orders Hangul first, then Latin letters, then CJK ideographs, then everything else
	private static final String SORT_ORDER = "(case when substr(" + Audio.Albums.ALBUM + ", 1, 1) between '" + '\u4e00' + "' and '" + '\u9fbf' + "' then 3 when substr(" + Audio.Albums.ALBUM + " ,1, 1) between '" + '\u3131' + "' and '" + '\ud7a3' + "' then 1 when substr(" + Audio.Albums.ALBUM
			+ ", 1, 1) between 'A' and 'Z' then 2 when substr(" + Audio.Albums.ALBUM + ", 1, 1) between 'a' and 'z' then 2 else 4 end), " + Audio.Albums.ALBUM + " collate nocase";

	private MusicStorageAlbumListAdapter mAdapter;
	private Cursor mAlbumCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A null projection returns all album columns, which the adapter reads by name.
		mAlbumCursor = getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, SORT_ORDER);

		// If the query returns null, no cursor or adapter is set and the empty-state view keeps
		// its layout default.
		if (mAlbumCursor != null) {
			if (mAlbumCursor.getCount() == 0) {
				findViewById(R.id.no_item).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.no_item).setVisibility(View.GONE);
			}

			setCursor(mAlbumCursor);

			mAdapter = new MusicStorageAlbumListAdapter(this, mAlbumCursor);
			setAdapter(mAdapter);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAlbumCursor != null) {
			mAlbumCursor.close();
		}
		if (mAdapter != null) {
			mAdapter.stop();
		}
		super.onDestroy();
	}

	/**
	 * Requery refreshes the existing cursor in place, and the adapter's data set observer then
	 * updates the empty-state view.
	 */
	public void onRefresh() {
		if (mAlbumCursor != null) {
			mAlbumCursor.requery();
		}
	}

	@Override
	public void goNextHistory(String id, Intent intent) {
		MusicStorageAlbumGroup parent = (MusicStorageAlbumGroup) getParent();
		// The group's local activity manager starts or reuses the screen under the given id, and
		// its decor view replaces the current one.
		View view = parent.group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		parent.group.replaceView(view);
		// Hides the navigator only when a deeper screen is pushed; going back restores it through
		// the group.
		parent.hideNavigator();
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		MusicStorageAlbumGroup parent = (MusicStorageAlbumGroup) getParent();
		parent.onBackPressed(bRefresh);
	}

}
