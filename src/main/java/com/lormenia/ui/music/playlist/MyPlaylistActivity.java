/*
 * Shows the user's playlists in a list with two fixed header rows above the cursor-backed rows,
 * and lets the user add, open and delete playlists. onCreate builds the headers, loads the
 * playlist cursor through I.P and attaches MyPlayListBaseAdapter. The add button proposes a
 * numbered default name and starts an add screen through the parent activity; its result returns
 * to onActivityResult, which creates the playlist and opens it. Opening any playlist pushes
 * MyPlayListItemActivity into the enclosing MyPlaylistGroup via goNextHistory. Delete mode is a
 * flag in the adapter, toggled by the delete and complete buttons, and confirmations use a dialog
 * shown on the parent that calls back into onCreateDialog.
 */
package com.lormenia.ui.music.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;
import com.lormenia.ui.NavigationActivity;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.playlist.MyPlayListAddActivity;
import com.lormenia.ui.playlist.MyPlayListItemActivity;

public class MyPlaylistActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, NavigationActivity {
	private ListView mListView;
	private MyPlayListBaseAdapter mAdapter = null;
	private Cursor mCursor;
	private ViewGroup mUpperLayout = null;
	private ViewGroup mButtonLayout = null;
	private ViewGroup mCompleteLayout = null;
	private ImageView mAddButton = null;
	private ImageView mDelButton = null;
	private ImageView mCompleteButton = null;
	/**
	 * Row ID of the playlist awaiting confirmation; the adapter's click handler sets it just
	 * before the dialog is shown, and the dialog's positive button reads it.
	 */
	private int mNeedToDeleteRowID = 0;
	private final int DIALOG_DELETE_Q = 1;
	private PopupDialog mDialog;
	/**
	 * One Toast is reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast mToast = null;
	/**
	 * Passed to every I.P and I.M call here to choose which playlist set is used; nothing in this
	 * class changes it.
	 */
	private boolean mIsAudio = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mToast = Toast.makeText(this, "Toast", Toast.LENGTH_SHORT);
		setContentView(R.layout.playlist_activity);

		mUpperLayout = (ViewGroup) findViewById(R.id.playlist_upper_layout);
		mButtonLayout = (ViewGroup) findViewById(R.id.playlist_button_layout);
		mCompleteLayout = (ViewGroup) findViewById(R.id.playlist_complete_layout);
		mListView = (ListView) findViewById(R.id.list);
		mAddButton = (ImageView) findViewById(R.id.playlist_add_btn);
		mDelButton = (ImageView) findViewById(R.id.playlist_del_btn);
		mCompleteButton = (ImageView) findViewById(R.id.playlist_complete_btn);

		mAddButton.setOnClickListener(this);
		mDelButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);

		// Header rows are built by hand with the same layout as cursor rows and carry their own
		// ViewHolder, so onItemClick reads id, name and type from any row's tag the same way.
		// Their id and type are fixed constants, not database rows.
		View viewR = inflater.inflate(R.layout.playlist_main_item, null);
		ViewHolder holderR = new ViewHolder();
		holderR.id = 16777728;
		holderR.name = (TextView) viewR
				.findViewById(R.id.playlist_main_item_name);
		holderR.name.setText(R.string.music_playlist_recently_playback);
		holderR.delBtn = viewR
				.findViewById(R.id.playlist_main_item_del_btn);
		holderR.playlistType = 16777728;
		viewR.setTag(holderR);

		View viewM = inflater.inflate(R.layout.playlist_main_item, null);
		ViewHolder holderM = new ViewHolder();
		holderM.id = 16778240;
		holderM.name = (TextView) viewM
				.findViewById(R.id.playlist_main_item_name);
		holderM.name.setText(R.string.music_playlist_playback_count);
		holderM.delBtn = viewM
				.findViewById(R.id.playlist_main_item_del_btn);
		holderM.playlistType = 16778240;
		viewM.setTag(holderM);

		// Both headers are added before setAdapter, so cursor rows start at list position 2.
		mListView.addHeaderView(viewR);
		mListView.addHeaderView(viewM);

		mCursor = I.P.getPlaylistCursor(this, mIsAudio);

		if (mCursor != null) {
			// For an empty cursor, isAfterLast is already true after moveToFirst, so the delete
			// button is dimmed and loses its listener because there is nothing to delete.
			mCursor.moveToFirst();

			if (mCursor.isAfterLast()) {
				mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
				mDelButton.setOnClickListener(null);
			} else {
				mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
				mDelButton.setOnClickListener(this);
			}

			if (mAdapter == null) {
				mAdapter = new MyPlayListBaseAdapter(this, mCursor);
			}

			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}

	/**
	 * Only request 7070 (the add screen) is handled; MyPlaylistGroup forwards it here because the
	 * request was started on the parent. On OK with a name, the playlist is created, its ID looked
	 * up by name, and the item screen opened in add mode. The delete button is enabled because a
	 * playlist now exists. Cancel only restores the upper layout that the add button hid.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		Log.d("SampleAudioApp",
				"[MusicStorageMyPlayListActivity.onActivityResult] req=" + requestCode + ",result=" + resultCode + ",data=" + data);
		if (requestCode == 7070) {
			switch (resultCode) {
			case RESULT_OK:
				if (data.hasExtra("name")) {
					String name = data.getStringExtra("name");
					Log.d("SampleAudioApp", "[MusicStorageMyPlayListActivity.onActivityResult] name=" + name);
	
					mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
					mDelButton.setOnClickListener(this);
	
					mUpperLayout.setVisibility(View.VISIBLE);
	
					if(I.P.createPlaylist(this, mIsAudio, name)){
						
						int id = I.P.getPlaylistID(MyPlaylistActivity.this, mIsAudio,name); 
						
						Intent intent = new Intent(this, MyPlayListItemActivity.class);
						intent.putExtra("playlist_name", name);
						intent.putExtra("playlist_id", id);
						intent.putExtra("playlist_type",
								16777472);
						intent.putExtra("playlist_add", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						goNextHistory("playListItem", intent);
					}
				}
				break;
			case RESULT_CANCELED:
				mUpperLayout.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Finds the next default number for names made of the prefix and two digits. Each name of
	 * length 7 or 8 starting with the prefix has characters 6 and 7 parsed; the count rises while
	 * these run 1, 2, 3… in cursor order and stops at the first mismatch. Example: names ending
	 * 01, 02, 04 give 1→2→3, then 4≠3 stops and 3 is returned. A name whose digits cannot be
	 * parsed is skipped by the catch, and an empty cursor returns 1. The cursor's position is
	 * restored before returning.
	 */
	public static int makeNewNumber(Cursor dataCursor) {
		int db_count = dataCursor.getCount();
		int newNumber = 1;
		int position = 0;
		String playName = "";

		if (db_count > 0) {
			position = dataCursor.getPosition();

			for (dataCursor.moveToFirst(); !dataCursor.isAfterLast(); dataCursor
					.moveToNext()) {
				playName = dataCursor.getString(dataCursor
						.getColumnIndex("name"));

				int length = playName.length();

				if (length > 6 && length < 9 /* "재생목록 00-99" */
						&& playName.substring(0, 4).equalsIgnoreCase(
								"\uc7ac\uc0dd\ubaa9\ub85d")) {
					try {
						int number = Integer.parseInt(playName.substring(6, 8));
						if (newNumber != number)
							break;
						newNumber++;
					} catch (Exception e) {
					}
				}
			}
			dataCursor.moveToPosition(position);
			return newNumber;
		}

		return newNumber;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_add_btn:
			mUpperLayout.setVisibility(View.GONE);

			if (mAdapter != null) {
				Cursor cursor;
				cursor = mAdapter.getCursor();

				String temp = "";
				/* 재생목록 */
				temp = String.format("%s %02d", "\uc7ac\uc0dd\ubaa9\ub85d ",
						makeNewNumber(cursor));

				Intent intent = new Intent(this, MyPlayListAddActivity.class);
				intent.putExtra("name", temp);
				// Started on the parent, so the result reaches MyPlaylistGroup.onActivityResult,
				// which passes request 7070 back to this activity.
				getParent().startActivityForResult(intent,
						7070);
			}
			break;

		case R.id.playlist_del_btn:
			if (mAdapter != null) {
				// Entering delete mode swaps the button bar for the complete bar and redraws the
				// rows with their delete buttons.
				mUpperLayout.setVisibility(View.VISIBLE);
				mButtonLayout.setVisibility(View.INVISIBLE);
				mCompleteLayout.setVisibility(View.VISIBLE);

				mAdapter.showDeleteButton(true);
			}
			break;

		case R.id.playlist_complete_btn:
			mUpperLayout.setVisibility(View.VISIBLE);
			mButtonLayout.setVisibility(View.VISIBLE);
			mCompleteLayout.setVisibility(View.INVISIBLE);

			mAdapter.showDeleteButton(false);

			// After delete mode ends, the delete button is re-enabled only if the cursor still has
			// rows.
			if (mAdapter != null) {
				Cursor cursor = mAdapter.getCursor();

				if (cursor.getCount() > 0) {
					mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
					mDelButton.setOnClickListener(this);
				} else {
					mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
					mDelButton.setOnClickListener(null);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// Taps do nothing in delete mode. Header and cursor rows both carry a ViewHolder tag, so
		// one lookup serves both kinds of row.
		if (mAdapter.isDeleteMode() == false) {
			ViewHolder holder = (ViewHolder) arg1.getTag();

			String playlistName = (String) holder.name.getText();
			int playlistID = holder.id;
			int playlistType = holder.playlistType;

			Log.d("SampleAudioApp", "[MusicStorageMyPlayListActivity.onItemClick] position="	+ position);

			Intent intent = new Intent(this, MyPlayListItemActivity.class);
			intent.putExtra("playlist_name", playlistName);
			intent.putExtra("playlist_id", playlistID);
			intent.putExtra("playlist_type", playlistType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			goNextHistory("playListItem", intent);
		}
	}

	/**
	 * Per-row data kept in the row view's tag; for cursor rows id is the playlist's _id, and for
	 * headers it is a fixed constant.
	 */
	class ViewHolder {
		int id;
		TextView name;
		View delBtn;
		int playlistType;
	}

	/**
	 * newView creates each row's ViewHolder and bindView refreshes it from the cursor.
	 * mIsDeleteMode decides whether a row's delete button is shown and wired to this adapter's
	 * onClick.
	 */
	class MyPlayListBaseAdapter extends CursorAdapter implements
			View.OnClickListener {
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		private boolean mIsDeleteMode = false;

		public MyPlayListBaseAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			holder.name.setText(cursor.getString(cursor
					.getColumnIndex("name")));
			holder.playlistType = 16777472;

			if (holder.delBtn != null) {
				// The delete button's view ID is set to the playlist ID, so onClick recovers which
				// playlist was tapped from v.getId().
				holder.delBtn.setId(holder.id);

				if (mIsDeleteMode) {
					holder.delBtn.setVisibility(View.VISIBLE);
					holder.delBtn.setOnClickListener(this);
				} else {
					holder.delBtn.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mInflater.inflate(R.layout.playlist_main_item, null);

			ViewHolder holder = new ViewHolder();
			holder.id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			holder.name = (TextView) v
					.findViewById(R.id.playlist_main_item_name);
			holder.delBtn = v.findViewById(R.id.playlist_main_item_del_btn);
			holder.playlistType = 16777472;
			v.setTag(holder);

			return v;
		}

		/**
		 * notifyDataSetChanged makes the visible rows rebind, so bindView applies the new flag.
		 */
		public void showDeleteButton(boolean flag) {
			mIsDeleteMode = flag;
			notifyDataSetChanged();
		}

		public boolean isDeleteMode() {
			return mIsDeleteMode;
		}

		/**
		 * A playlist with members needs confirmation: its ID is stored, and the dialog is removed
		 * and shown again on the parent so onCreateDialog builds it anew. An empty playlist is
		 * deleted at once.
		 */
		@Override
		public void onClick(View v) {
			int subCount = I.M.getMembersCountInPlaylist(mContext, mIsAudio, v.getId()); 

			if (subCount > 0) {
				Log.d("SampleAudioApp", "[MusicStorageMyPlayListActivity.onClick] show popup, id=" + v.getId());
				mNeedToDeleteRowID = v.getId();
				((Activity) mContext).getParent().removeDialog(DIALOG_DELETE_Q);
				((Activity) mContext).getParent().showDialog(DIALOG_DELETE_Q);
			} else {
				I.P.deletePlaylist(mContext, mIsAudio, v.getId());
				showToast(R.string.toast_playlist_delted);
			}
		}
	}

	/**
	 * MyPlaylistGroup.onCreateDialog calls this with a null bundle when the parent shows
	 * DIALOG_DELETE_Q. The positive button deletes mNeedToDeleteRowID and shows the toast only
	 * when deletePlaylist returns more than zero.
	 */
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;

		switch (id) {
		case DIALOG_DELETE_Q:
			mDialog = new PopupDialog(getParent(), "question");
			mDialog.setMessage(R.string.popup_delete_question);
			mDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						int n = I.P.deletePlaylist(MyPlaylistActivity.this, mIsAudio, mNeedToDeleteRowID);
						if(n>0)
							showToast(R.string.toast_playlist_delted);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});
			dialog = mDialog;
			break;

		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}

		return dialog;
	}

	public void showToast(int resId) {
		// Cancelling first lets a quick second message replace the first at once.
		mToast.cancel();
		mToast.setText(resId);
		mToast.show();
	}

	@Override
	public void goNextHistory(String id, Intent intent) {
		MyPlaylistGroup parent = (MyPlaylistGroup) getParent();
		View view = parent.group.getLocalActivityManager().startActivity(id,
				intent).getDecorView();
		parent.group.replaceView(view);
		parent.hideNavigator();
	}

	@Override
	public void onBackPressed(boolean bRefresh) {
		MyPlaylistGroup parent = (MyPlaylistGroup) getParent();
		parent.onBackPressed(bRefresh);
	}
	
	/**
	 * This property is declared like this for the ORDER-BY clause.
	 */
	public final static String SORT_ORDER = "(case when substr(name, 1, 1) between '"
			+ Character.valueOf('\u4e00') + "' and '"
			+ Character.valueOf('\u9fbf')
			+ "' then 3 when substr(name ,1, 1) between '"
			+ Character.valueOf('\u3131')
			+ "' and '"
			+ Character.valueOf('\uD7A3')
			+ "' then 1 when substr(name, 1, 1) between 'A' and 'Z' then 2 when substr(name, 1, 1) between 'a' and 'z' then 2 else 4 end), "
			+ "name collate nocase";
}
