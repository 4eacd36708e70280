/*
 * Shows the members of one playlist inside a navigation activity group and lets the user switch
 * between four modes: browse, add media, rename and reorder, or delete. The launching intent
 * supplies the playlist id, name, type and an add-directly flag; initPlayList reads them, and
 * setPlayListLayout then binds either the member cursor or the full media cursor to the shared
 * DSListView before it shows the panels for mCurrentMode. Button handlers, the back key and the
 * editor action all change mCurrentMode and call setPlayListLayout again. Cursors and adapters are
 * released together in resetPlayList on every new intent and on destroy.
 */
package com.lormenia.ui.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.player.util.Log;
import com.lormenia.ui.NavigationActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.OMPImageView;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.music.playlist.MyPlaylistGroup;
import com.lormenia.ui.player.component.DSListView;
import com.lormenia.ui.video.playlist.VideoStorageMyPlayGroup;

public class MyPlayListItemActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, DSListView.DragListener, DSListView.DropListener, NavigationActivity {
	/**
	 * Member cursor for the current playlist; setListAdapter reuses it while it is non-null and
	 * closes it when it turns out to be empty.
	 */
	private Cursor mListCursor = null;
	/**
	 * Cursor over all audio or video media, used only in ADD mode and by the add-all button.
	 */
	private Cursor mAddCursor = null;
	/**
	 * Packed type flags from the intent. Bits above the low 24 select audio; the 0xff00 byte equal
	 * to 256 marks a playlist the user can edit.
	 */
	private int mPlaylistType = 0;
	private DSListView mListView = null;
	private MyPlayListItemAdapter mListAdapter = null;
	private MyPlayListMediaAdapter mAddAdapter = null;
	/**
	 * When true, the screen opens in ADD mode, and pressing complete leaves the screen instead of
	 * returning to DEFAULT.
	 */
	private boolean mAddDirectly = false;
	private int mListId = -1;
	private ViewGroup mSubTitleLayout = null;
	private ViewGroup mButtonLayout = null;
	private ViewGroup mCompleteButtonLayout = null;
	private ViewGroup mEditLayout = null;
	private ViewGroup mNameLayout = null;
	private ViewGroup mListAddLayout = null;
	private TextView mPlayListName = null;
	private DSEditText mEditText = null;
	private View mPlayAll = null;
	private View mDeleteAll = null;
	private OMPImageView mNoItemImage = null;
	private View mCompleteBtn = null;
	private ImageView mDeleteBtn = null;
	/**
	 * Set by setListAdapter; setDeleteLayout refuses to enter delete mode while this is true.
	 */
	private boolean mIsEmpty = true;
	private OMPImageView mAddAllBtn = null;
	private boolean mIsAudio = false;
	/**
	 * Orientation requested when the activity was created, restored whenever the mode returns to
	 * DEFAULT.
	 */
	private int mScreenOrientation;
	/**
	 * True while the name field has focus in EDIT mode; onKeyDown uses it to swallow the menu key.
	 */
	private boolean mEditTextModify = false;

	public enum LAYOUT_MODE {
		DEFAULT, ADD, EDIT, DEL
	}

	private final int DIALOG_DELETE_Q = 1;
	private PopupDialog mDialog;

	/**
	 * Drives which adapter and which panels setPlayListLayout applies; every mode change must be
	 * followed by a call to setPlayListLayout.
	 */
	LAYOUT_MODE mCurrentMode = LAYOUT_MODE.DEFAULT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ExampleApp", "[MyPlayListItemActivity.onCreate]");

		setContentView(R.layout.playlist_sub_activity);

		mListView = (DSListView) findViewById(R.id.list);
		mPlayAll = findViewById(R.id.btn_play_all);
		mDeleteAll = findViewById(R.id.btn_delete_all);
		mSubTitleLayout = (ViewGroup) findViewById(R.id.playlist_sub_title_layout);
		mButtonLayout = (ViewGroup) findViewById(R.id.playlist_button_layout);
		mEditLayout = (ViewGroup) findViewById(R.id.playlist_edit_layout);
		mNameLayout = (ViewGroup) findViewById(R.id.playlist_name_layout);
		mCompleteButtonLayout = (ViewGroup) findViewById(R.id.playlist_complete_layout);
		mListAddLayout = (ViewGroup) findViewById(R.id.playlist_add_layout);
		mPlayListName = (TextView) findViewById(R.id.playlist_name);
		mEditText = (DSEditText) findViewById(R.id.playlist_edit);
		mNoItemImage = (OMPImageView) findViewById(R.id.playlist_no_item);
		mDeleteBtn = (ImageView) findViewById(R.id.playlist_del_btn);
		mAddAllBtn = (OMPImageView) findViewById(R.id.playlist_add_all_btn);

		findViewById(R.id.playlist_add_btn).setOnClickListener(this);
		findViewById(R.id.playlist_edit_btn).setOnClickListener(this);
		mCompleteBtn = findViewById(R.id.playlist_complete_btn);
		mCompleteBtn.setOnClickListener(this);
		mPlayAll.setOnClickListener(this);
		mDeleteAll.setOnClickListener(this);
		mNoItemImage.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mAddAllBtn.setOnClickListener(this);

		// Saved before any mode change, because non-default modes force portrait and
		// setPlayListLayout needs this value to undo that.
		mScreenOrientation = getRequestedOrientation();

		Intent intent = getIntent();
		initPlayList(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("ExampleApp", "[MyPlayListItemActivity.onNewIntent]");
		// The same activity instance can be reused for another playlist, so the whole screen is
		// rebuilt from the new extras.
		initPlayList(intent);
	}

	private void initPlayList(Intent intent) {
		// The title is set before the edit field is seeded from it below, so the edit field starts
		// with the new playlist's name.
		if (mPlayListName != null)
			mPlayListName.setText(intent.getStringExtra("playlist_name"));

		// Releases the cursors and adapters of any previous playlist before the new id and type
		// are read, so no stale rows stay bound.
		resetPlayList();
		mListId = intent.getIntExtra("playlist_id", -1);
		mPlaylistType = intent.getIntExtra("playlist_type", -1);
		// Example: type 16777472 keeps only the bits above the low 24, giving 16777216, so it is
		// audio; its 0xff00 byte is 256, so it is also editable.
		mIsAudio = (mPlaylistType & ~0xffffff) == 16777216;
		mAddDirectly = intent.getBooleanExtra("playlist_add", false);

		mEditText.setText(mPlayListName.getText());
		mEditText.setSelection(0, mPlayListName.length());
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
			@Override
			public boolean onBackKeyDown() {
				Log.i("ExampleApp",
						"[MyPlayListItemActivity.onBackKeyDown]");
				if (mListAdapter != null
						&& mCurrentMode == LAYOUT_MODE.EDIT) {
					mListAdapter
							.setListViewType(1);
					mListAdapter.notifyDataSetInvalidated();
				}
				setDefaultLayout();
				return false;
			}
		});
		if (!mIsAudio) {
			mNoItemImage.applyImage("list_add_image_video");
		}

		// Playlists whose 0xff00 byte is not 256 get no add, edit or delete buttons, and stale
		// entries for this media kind are cleared first.
		if ((mPlaylistType & 0xff00) != 256) {
			findViewById(R.id.playlist_modify_layout).setVisibility(View.GONE);
			// Remove wrong data.
			removeGarbageData();
		} else {
			findViewById(R.id.playlist_modify_layout).setVisibility(
					View.VISIBLE);
		}

		if (mAddDirectly) {
			mCurrentMode = LAYOUT_MODE.ADD;
		} else {
			mCurrentMode = LAYOUT_MODE.DEFAULT;
		}
		setPlayListLayout();
	}

	private void setListAdapter() {
		Log.i("ExampleApp",
				"[MyPlayListItemActivity.setListAdapter] mListCursor=" + mListCursor + ", mListAdapter=" + mListAdapter);
		// Assumed non-empty until the cursor is checked below; each early branch sets it back to
		// true.
		mIsEmpty = false;
		if (mListCursor == null) {
			Log.d("ExampleApp",
					"[MyPlayListItemActivity.setListAdapter] new cursor");
			mListCursor = I.M.getPlaylistMembersCursor(this,
					mIsAudio, mPlaylistType, mListId, null);
			// A new cursor means any existing adapter is bound to the closed one, so it is stopped
			// and dropped and a fresh adapter is built further down.
			if (mListAdapter != null) {
				mListAdapter.stop();
				mListAdapter.recycle();
				mListAdapter = null;
			}
		}
		Log.d("ExampleApp", "[MyPlayListItemActivity.setListAdapter] cursor count="+(mListCursor != null ? String.valueOf(mListCursor.getCount()) : "null"));

		if (mListCursor != null) {
			mListCursor.moveToFirst();
			// An empty playlist closes its cursor and disables the delete button by dimming it and
			// removing its listener. The next call therefore queries again.
			if (mListCursor.isAfterLast()) {
				mIsEmpty = true;
				mListCursor.close();
				mListCursor = null;
				mListView.setAdapter(null);
				mNoItemImage.setVisibility(View.VISIBLE);
				mDeleteBtn.setBackgroundResource(R.drawable.btn_3_del_dim);
				mDeleteBtn.setOnClickListener(null);
				Log.d("ExampleApp", "[MyPlayListItemActivity.setListAdapter] return");
				return;
			}
			mNoItemImage.setVisibility(View.INVISIBLE);
			mDeleteBtn.setBackgroundResource(R.drawable.x_myplay_del_small_btn);
			mDeleteBtn.setOnClickListener(this);
			if (mListAdapter == null) {
				Log.d("ExampleApp",
						"[MyPlayListItemActivity.setListAdapter] new list adapter");
				mListAdapter = new MyPlayListItemAdapter(this, mListCursor,
						mListId, mPlaylistType);
			}
			// Slide state is cleared each time the adapter is rebound, including when an existing
			// adapter is reused.
			mListAdapter.resetSlideIndex();
			mListView.setAdapter(mListAdapter);
			if (mListAdapter instanceof AdapterView.OnItemClickListener) {
				mListView.setOnItemClickListener(mListAdapter);
				mListView.setOnTouchListener(mListAdapter);
			}
		} else {
			Log.d("ExampleApp",
					"[MyPlayListItemActivity.setListAdapter] something wrong");
			mIsEmpty = true;
			mListView.setAdapter(null);
			mNoItemImage.setVisibility(View.VISIBLE);
		}
	}

	private void setAddAdapter() {
		// As in setListAdapter, a fresh media cursor forces a fresh adapter, because the old one
		// held the previous cursor.
		if (mAddCursor == null) {
			mAddCursor = getContentResolver().query(
					OMPStore.Media.getContentUri(mIsAudio),
					null,
					null,
					null,
					OMPStore.Media.DEFAULT_SORT_ORDER);
			if (mAddAdapter != null) {
				mAddAdapter.stop();
				mAddAdapter.recycle();
				mAddAdapter = null;
			}
		}
		if (mAddAdapter == null) {
			mAddAdapter = new MyPlayListMediaAdapter(this, mIsAudio, mAddCursor,
					mListId, mListView);
		}
		mListView.setAdapter(mAddAdapter);
		if (mAddAdapter instanceof AdapterView.OnItemClickListener) {
			mListView.setOnItemClickListener(mAddAdapter);
			mListView.setOnTouchListener(mAddAdapter);
		}
	}

	public void setPlayListLayout() {
		// Every mode except DEFAULT locks portrait; DEFAULT restores the orientation captured in
		// onCreate.
		if (mCurrentMode != LAYOUT_MODE.DEFAULT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(mScreenOrientation);
		}
		// ADD lists all media in place of the members; every other mode, DEL and EDIT included,
		// shows the member list.
		if (mCurrentMode == LAYOUT_MODE.ADD) {
			setAddAdapter();
		} else {
			setListAdapter();
		}

		if (mCurrentMode == LAYOUT_MODE.DEFAULT) {
			setDefaultLayout();
		} else if (mCurrentMode == LAYOUT_MODE.EDIT) {
			setEditLayout();
		} else if (mCurrentMode == LAYOUT_MODE.DEL) {
			setDeleteLayout();
		} else if (mCurrentMode == LAYOUT_MODE.ADD) {
			setAddLayout();
		}
	}

	/**
	 * Callers must call setPlayListLayout afterwards to bind anything again, because the list view
	 * is left without an adapter.
	 */
	public void resetPlayList() {
		if (mListCursor != null) {
			mListCursor.close();
			mListCursor = null;
		}
		if (mListAdapter != null) {
			mListAdapter.stop();
			mListAdapter.recycle();
			mListAdapter = null;
		}
		if (mAddCursor != null) {
			mAddCursor.close();
			mAddCursor = null;
		}
		if (mAddAdapter != null) {
			mAddAdapter.stop();
			mAddAdapter.recycle();
			mAddAdapter = null;
		}
		mListView.setAdapter(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout is rebuilt on every resume, which requeries the member cursor if it was
		// closed as empty.
		setPlayListLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing in EDIT switches the adapter back to view type 1 but keeps mCurrentMode.
		// onResume then rebuilds the EDIT layout, which sets type 2 again.
		if (mListAdapter != null
				&& mCurrentMode == LAYOUT_MODE.EDIT) {
			mListAdapter
					.setListViewType(1);
			mListAdapter.notifyDataSetInvalidated();
		}
	}

	private void removeGarbageData() {
		if ((mPlaylistType & 0xff00) != 256) {
			I.I.removeWrongData(this, mIsAudio);
		}
	}

	void setDefaultLayout() {
		mListAddLayout.setVisibility(View.GONE);
		mSubTitleLayout.setVisibility(View.VISIBLE);
		mEditLayout.setVisibility(View.GONE);
		mNameLayout.setVisibility(View.VISIBLE);
		if (mIsAudio) {
			mPlayAll.setVisibility(View.VISIBLE);
		} else {
			mPlayAll.setVisibility(View.GONE);
		}
		mDeleteAll.setVisibility(View.INVISIBLE);
		mButtonLayout.setVisibility(View.VISIBLE);
		mCompleteButtonLayout.setVisibility(View.INVISIBLE);

		// Drag, drop and long-click handlers are removed here so reordering works only in EDIT.
		mListView.setOnDragListener((DSListView.DragListener) null);
		mListView.setOnDropListener(null);
		mListView.setOnItemLongClickListener(null);
		mListView.setItemsCanFocus(false);
	}

	void setAddLayout() {
		// Only editable playlists switch to the add panels. For others the visibility is left as
		// it was, although the media adapter is still bound.
		if ((mPlaylistType & 0xff00) == 256) {
			mSubTitleLayout.setVisibility(View.GONE);
			mListAddLayout.setVisibility(View.VISIBLE);
			mButtonLayout.setVisibility(View.INVISIBLE);
			mCompleteButtonLayout.setVisibility(View.VISIBLE);
			mNoItemImage.setVisibility(View.INVISIBLE);
			mAddAllBtn.setOnClickListener(this);
			mAddAllBtn.applyImages("btn_listadd");
		}
	}

	void setDeleteLayout() {
		// Entering delete mode on an empty list only logs. The mode is still DEL, so the complete
		// button shows no change until pressed.
		if (mIsEmpty) {
			Log.d("ExampleApp",
					"[MyPlayListItemActivity.setDeleteLayout] list is empty");
			return;
		}
		mListAddLayout.setVisibility(View.GONE);
		mSubTitleLayout.setVisibility(View.VISIBLE);
		mEditLayout.setVisibility(View.INVISIBLE);
		mNameLayout.setVisibility(View.VISIBLE);
		if (mIsAudio) {
			mPlayAll.setVisibility(View.INVISIBLE);
		} else {
			mPlayAll.setVisibility(View.GONE);
		}
		mDeleteAll.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.INVISIBLE);
		mCompleteButtonLayout.setVisibility(View.VISIBLE);
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetInvalidated();
		}
	}

	void setEditLayout() {
		mListAddLayout.setVisibility(View.GONE);
		mSubTitleLayout.setVisibility(View.VISIBLE);
		mNameLayout.setVisibility(View.INVISIBLE);
		mEditLayout.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.INVISIBLE);
		mCompleteButtonLayout.setVisibility(View.VISIBLE);
		// The edit field is seeded from the current title each time, which drops any unsaved text
		// from an earlier edit session.
		mEditText.setText(mPlayListName.getText());
		mEditText.setSelection(0, mPlayListName.length());

		// Disable list interaction while the name is being edited
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditTextModify = true;
					// While the name field has focus the list is deactivated, so touches do not
					// start drags during typing.
					mListView.setActivation(false);
				} else {
					mEditTextModify = false;
					mListView.setActivation(true);
				}
			}
		});

		mListView.setActivation(true);
		// The member adapter is rebound with this activity as drag and drop listener, and item
		// clicks are removed so a tap does not act on an item while reordering.
		mListView.setAdapter(mListAdapter);
		mListView.setOnDragListener(this);
		mListView.setOnDropListener(this);
		mListView.setOnItemClickListener(null);
		if (mListAdapter != null) {
			mListAdapter.setListViewType(2);
			mListAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_play_all:
			playAllMusic();
			break;
		case R.id.playlist_add_btn:
			mCurrentMode = LAYOUT_MODE.ADD;
			setPlayListLayout();
			break;
		case R.id.playlist_edit_btn:
			mCurrentMode = LAYOUT_MODE.EDIT;
			setPlayListLayout();
			break;
		case R.id.playlist_complete_btn:
			if (mCurrentMode == LAYOUT_MODE.EDIT) {
				// A blank or whitespace-only name shows a toast and returns early, so the screen
				// stays in EDIT.
				String title = mEditText.getText().toString();
				if (title.trim().length() == 0) {
					I.R.showToastMessage(this, R.string.toast_playlist_noname);
					return;
				}
				// The comparison ignores case, so renaming "Rock" to "rock" writes nothing; a
				// toast appears only when the update reports at least one changed row.
				if (!title.equalsIgnoreCase(mPlayListName.getText().toString())) {
					if (I.P.updatePlaylist(this, mIsAudio, mListId, title) > 0) {
						mPlayListName.setText(title);
						I.R.showToastMessage(this, R.string.toast_playlist_modify);
					}
				}
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				if (mListAdapter != null) {
					mListAdapter
							.setListViewType(1);
					mListAdapter.notifyDataSetInvalidated();
				}
			} else if (mCurrentMode == LAYOUT_MODE.ADD) {
				// For a screen opened straight into ADD, complete leaves through the parent group
				// and skips the return to DEFAULT.
				if (mAddDirectly) {
					I.R.showToastMessage(this, R.string.toast_playlist_complete_add);
					getParent().onBackPressed();
					return;
				}
			} else if (mCurrentMode == LAYOUT_MODE.DEL) {

			}
			mCurrentMode = LAYOUT_MODE.DEFAULT;
			setPlayListLayout();
			break;
		case R.id.btn_delete_all:
			// Removing the dialog before showing it makes the parent call onCreateDialog again, so
			// a new PopupDialog is built each time.
			getParent().removeDialog(DIALOG_DELETE_Q);
			getParent().showDialog(DIALOG_DELETE_Q);
			break;
		case R.id.playlist_del_btn:
			mCurrentMode = LAYOUT_MODE.DEL;
			setPlayListLayout();
			break;
		case R.id.playlist_no_item:
			// Tapping the empty-list image opens ADD only for editable playlists; for others the
			// tap does nothing.
			if ((mPlaylistType & 0xff00) != 256) {
				break;
			}
			mCurrentMode = LAYOUT_MODE.ADD;
			setPlayListLayout();
			break;
		case R.id.playlist_add_all_btn:
			if (mAddCursor != null) {
				mAddCursor.moveToFirst();
				// All existing members are deleted first, so add-all replaces the playlist with
				// every media row in the cursor's sort order.
				I.M.deletePlaylistMembers(this, mIsAudio, mListId, null);
				int count = mAddCursor.getCount();
				ContentValues[] values = new ContentValues[count];
				if (mIsAudio) {
					int idColumn = mAddCursor
							.getColumnIndex(MediaStore.Audio.Media._ID);
					// Each row gets its cursor position as play order. For three tracks this
					// writes orders 0, 1 and 2, and the isLast check stops the cursor from moving
					// past the final row.
					for (int i = 0; i < count; i++) {
						int id = mAddCursor.getInt(idColumn);
						values[i] = new ContentValues();
						values[i].put(
								MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
						values[i].put(
								MediaStore.Audio.Playlists.Members.PLAY_ORDER,
								i);
						if (mAddCursor.isLast()) {
							break;
						}
						mAddCursor.moveToNext();
					}

					getContentResolver()
							.bulkInsert(
									MediaStore.Audio.Playlists.Members
											.getContentUri("external", mListId),
									values);
				} else {
					int vidColumn = mAddCursor
							.getColumnIndex("_id");
					int dataColumn = mAddCursor
							.getColumnIndex("_data");
					int bookmarkColumn = mAddCursor
							.getColumnIndex("bookmark");
					int durationColumn = mAddCursor
							.getColumnIndex("duration");
					int titleColumn = mAddCursor
							.getColumnIndex("title");
					int sizeColumn = mAddCursor
							.getColumnIndex("_size");
					int mimetypeColumn = mAddCursor
							.getColumnIndex("mime_type");
					// Starts at -1 because of the pre-increment below, so the first video gets
					// play order 0.
					int order = -1;
					// Each video row copies its path, bookmark, duration, title, size and MIME
					// type from the media cursor, and both timestamps take the current time.
					for (int nInx = 0; nInx < count; nInx++) {
						values[nInx] = new ContentValues();
						int _id = mAddCursor.getInt(vidColumn);
						values[nInx].put("playlist_id",
								mListId);
						values[nInx].put("video_id", _id);
						values[nInx].put("play_order",
								++order);
						values[nInx].put("_data",
								mAddCursor.getString(dataColumn));
						values[nInx].put("bookmark",
								mAddCursor.getInt(bookmarkColumn));
						values[nInx].put("duration",
								mAddCursor.getInt(durationColumn));
						values[nInx].put("title",
								mAddCursor.getString(titleColumn));
						values[nInx].put("_size",
								mAddCursor.getLong(sizeColumn));
						values[nInx].put("mime_type",
								mAddCursor.getString(mimetypeColumn));
						values[nInx].put("date_added",
								System.currentTimeMillis());

						values[nInx].put(
								"date_modified",
								System.currentTimeMillis());
						mAddCursor.moveToNext();
					}
					I.M.bulkInsertPlaylistMembers(this, mIsAudio, mListId, values);
				}
				I.R.showToastMessage(this, R.string.toast_playlist_add_all);
				if (mAddAdapter != null) {
					mAddAdapter.notifyDataSetInvalidated();
				}
				// The add-all button is disabled after one use; setAddLayout enables it again the
				// next time ADD is entered.
				mAddAllBtn.setOnClickListener(null);
				mAddAllBtn.setImageResource(R.drawable.btn_listadd_nor);
			}
			break;
		}
	}

	public void setNoItemImage(int curserCount, int deleteCount) {
		// Shows the empty image once the deleted count reaches the cursor count. For example 5
		// rows with 5 deleted gives 0, which makes it visible.
		if ((deleteCount - curserCount) >= 0) {
			mNoItemImage.setVisibility(View.VISIBLE);
		}
	}

	private void playAllMusic() {
		if (mListCursor != null && mListCursor.getCount() > 0) {
			int nCount = 0, currPos = mListCursor.getPosition();
			nCount = mListCursor.getCount();
			// Chooses a random starting row. For example Math.random() = 0.4321 gives 4321.0, and
			// 4321.0 % 3 gives row 1 of three rows.
			int pos = (int) ((Math.random() * 10000) % nCount);

			Log.d("_MYPLAY_INFO_", "[MyPlayListItemActivity.playAllMusic] pos="+pos);

			mListCursor.moveToPosition(pos);

			String type = mListCursor.getString(mListCursor
					.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
			String artistID = mListCursor.getString(mListCursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
			String albumID = mListCursor.getString(mListCursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String playListID = "";
			String _id = "";

			/* If it is user playlist can pass audio_id, otherwise pass _ID */
			if ((mPlaylistType & 0xff00) == 256) {
				playListID = mListCursor.getString(mListCursor
						.getColumnIndex("playlist_id"));
				_id = mListCursor.getString(mListCursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			} else {
				playListID = String.valueOf(mListId);
				_id = mListCursor.getString(mListCursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
			}

			PlayerUtil.startPlayerWithCategory(this, mPlaylistType, type,
					_id, albumID, artistID, playListID, "R");
			// The cursor position is restored because the list adapter shares this cursor.
			mListCursor.moveToPosition(currPos);
		} else {
			I.R.showToastMessage(this, R.string.no_content_message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("ExampleApp","[MyPlayListItemActivity.onKeyDown] mCurrentMode="+mCurrentMode);

		// In every mode except DEFAULT, back returns to DEFAULT and is consumed instead of leaving
		// the screen.
		if (mCurrentMode != LAYOUT_MODE.DEFAULT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				if (mListAdapter != null
						&& mCurrentMode == LAYOUT_MODE.EDIT) {
					mListAdapter
							.setListViewType(1);
					mListAdapter.notifyDataSetInvalidated();
				}
				mCurrentMode = LAYOUT_MODE.DEFAULT;
				setPlayListLayout();
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key is swallowed only while the rename field has focus.
				if (mEditTextModify && mCurrentMode == LAYOUT_MODE.EDIT)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ExampleApp", "[MyPlayListItemActivity.onDestroy]");
		// Closes both cursors and releases both adapters before the view tree is recycled.
		resetPlayList();
		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			String name = mEditText.getText().toString();
			// DONE with a blank name is consumed without effect. Any other name takes the same
			// path as pressing the complete button.
			if (name.trim().length() == 0) {
				return true;
			} else {
				onClick(mCompleteBtn);
			}
		}
		return false;
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_DELETE_Q:
			// The dialog is parented to the group activity, because this activity runs embedded in
			// it.
			mDialog = new PopupDialog(getParent(), "question");
			mDialog.setMessage(R.string.popup_delete_all_question);
			mDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						// Confirming removes every member of the playlist; the list is only
						// invalidated here, not requeried.
						I.M.deletePlaylistMembers(MyPlayListItemActivity.this, mIsAudio, mListId, null);
						I.R.showToastMessage(MyPlayListItemActivity.this,
								R.string.complete_delete);

						mNoItemImage.setVisibility(View.VISIBLE);
						if (mListAdapter != null) {
							mListAdapter.notifyDataSetInvalidated();
						}
						break;
					}
				}
			});
			return mDialog;
		}

		return super.onCreateDialog(id, args);
	}

	public LAYOUT_MODE getMode() {
		return mCurrentMode;
	}

	@Override
	public void drop(int from, int to) {
		Log.d("ExampleApp","[MyPlayListItemActivity.drop] from=" + from + ", to=" + to);
	}

	@Override
	public void drag(int from, int to) {
		Log.d("ExampleApp","[MyPlayListItemActivity.drag] from=" + from + ", to=" + to);
		// Reordering is handed to the member adapter; drop above only logs.
		if (mListAdapter != null)
			mListAdapter.drag(from, to);
	}

	@Override
	public void goNextHistory(String id, Intent intent) {
		Log.i("ExampleApp", "[MyPlayListItemActivity.goNextHistory] id="+id);
		NavigationActivityGroup group = (NavigationActivityGroup) getParent();
		// The next screen is started inside the group's local activity manager, and its window
		// view replaces this one in place.
		Window w = group.group.getLocalActivityManager().startActivity(id, intent);
		View view = w.getDecorView();
		group.group.replaceView(view);
		// The parent is cast to the audio group or the video group according to mIsAudio, so that
		// group's navigator is hidden.
		if (mIsAudio) {
			((MyPlaylistGroup) group).hideNavigator();
		} else {
			((VideoStorageMyPlayGroup) group).hideNavigator();
		}
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		Log.i("ExampleApp", "[MyPlayListItemActivity.onBackPressed]");
		// Leaving while in EDIT returns the adapter to view type 1 before the group handles the
		// back navigation.
		if (mListAdapter != null
				&& mCurrentMode == LAYOUT_MODE.EDIT) {
			mListAdapter
					.setListViewType(1);
			mListAdapter.notifyDataSetInvalidated();
		}
		NavigationActivityGroup groupParent = (NavigationActivityGroup) getParent();
		groupParent.onBackPressed(bRefresh);
	}

}
