/*
 * Popup that adds a set of image ids, passed in the "list" extra, to an image list. It queries the
 * existing lists first. If none exist, it goes straight to the create form with a numbered default
 * name. Otherwise it offers create or add, and add shows the lists in a ListView backed by the
 * same cursor. Both paths bulk-insert image_id/list_id rows into the members URI and finish. The
 * cursor is shared by the adapter, makeNewNumber and onItemClick, and is closed in onDestroy.
 */
package com.lormenia.ui.picture;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lormenia.player.db.OMPStore;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;

import java.util.ArrayList;

public class PopupPictureListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DSEditText.OnBackKeyListener, TextView.OnEditorActionListener {		
	public static final int MODE_CREATE_NEW_PLAYLIST = 0;
	public static final int MODE_EXIST_PLAYLIST = 1;
	public static final int MODE_CHOOSE_PLAYLIST = 2;
	
	private Cursor mCursor;
	/**
	 * Image ids from the "list" extra; each becomes one member row.
	 */
	private ArrayList<Integer> mArray;
	private int mMediaID;
	private DSEditText mEdit;
	private ListView mListView;
	
	private int mMode = -1;
	private boolean mIsAudio = false;

	private VideoData mVideoData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation is locked to portrait unless the caller passes isLandscape=true.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mArray = bundle.getIntegerArrayList("list");
			mMode = bundle.getInt("mode", -1);
			if(!bundle.getBoolean("isLandscape", false)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		setContentView(R.layout.popup_playlist_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mEdit = (DSEditText) findViewById(R.id.input);
		mEdit.setOnBackKeyListener(this);
		
		mCursor = getContentResolver().query(
				OMPStore.ImageLists.EXTERNAL_CONTENT_URI, new String[] { "_id", "title" },
				null, null, OMPStore.ImageLists.DEFAULT_SORT_ORDER);

		// With no cursor there is nothing to show, so the popup closes at once with RESULT_OK.
		if (mCursor == null) {
			setResult(RESULT_OK);
			finish();
		} else if (mCursor.getCount() == 0) {
			mMode = MODE_CREATE_NEW_PLAYLIST;
			createPlayList();
		} else if (mCursor.getCount() > 0) {
			mMode = MODE_EXIST_PLAYLIST;
			existPlayList();
		}
	}
	
	/**
	 * Returns the first free number for a default name. It walks titles in cursor order, looking
	 * only at titles 9 or 10 characters long that start with the six-character prefix. Characters
	 * 8-9 are parsed as a number; start is counted up while they match it, and the loop stops at
	 * the first mismatch. Example: "…  01", "…  02", "…  04" give 3. A 9-character title makes
	 * substring(8, 10) throw, and the catch skips it. The cursor position is restored afterwards.
	 */
	public int makeNewNumber(Cursor c){
		int start = 1;
		String name;
		int size;
		int count = c.getCount();
		if(count>0){
			int pos = c.getPosition();
			c.moveToFirst();
			while(!c.isAfterLast()){
				name =c.getString(c.getColumnIndex("title"));
				size = name.length();
				if(size > 8 && size < 11){
					if(name.substring(0, 6).equalsIgnoreCase("사진 보관함")){
						try {
							int value = Integer.parseInt(name.substring(8, 10));
							if(start != value){
								break;
							}else{
								start++;
							}
						}catch (Exception e) {
						}
					}
				}
				c.moveToNext();
			}
	        c.moveToPosition(pos);
		}
		
		return start;
	}

	private void createPlayList() {
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);

		findViewById(R.id.create_playlist).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_mode).setVisibility(View.GONE);

		// Two spaces plus a zero-padded number, e.g. 3 gives "…  03", the layout makeNewNumber
		// reads at positions 8-9 after a six-character prefix.
		String name =String.format("%s  %02d", getString(R.string.default_picturelist),makeNewNumber(mCursor));
		mEdit.setText(name);
		// Selecting the whole name lets typing replace it.
		mEdit.setSelection(0, name.length());
		mEdit.requestFocus();
		mEdit.setOnEditorActionListener(this);

		Util.toggleKeyboard(this, mEdit, true);
	}

	private void existPlayList() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.add_my_picture);
		
		findViewById(R.id.create).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);

		findViewById(R.id.create_playlist).setVisibility(View.GONE);
		findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);

		findViewById(R.id.choose_playlist).setVisibility(View.GONE);
		findViewById(R.id.exist_playlist).setVisibility(View.VISIBLE);
	}

	private void choosePlayList() {
		mListView = (ListView) findViewById(R.id.list);
		
		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.DipToPixel(this,193.5f)));
		}
		
		PlayListAdapter adapter = new PlayListAdapter(this,	mCursor);
        // Up to 6 lists wrap their content; more get a fixed 286dp height, so the list scrolls.
        if(adapter.getCount() <= 6) {
        	mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
        	mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.DipToPixel(this,286.0f)));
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
		switch (v.getId()) {
			case R.id.create:
				createPlayList();
				break;
				
			case R.id.add:
				choosePlayList();
				break;
				
			case R.id.yes:
				// A blank or whitespace-only name shows a toast and keeps the popup open.
				String listName = mEdit.getText().toString();
				if(listName.trim().length() == 0) {
					I.R.showToastMessage(this, R.string.toast_playlist_noname);
					return;
				}
				
				// The new list's id is looked up by name after creation. If creation fails,
				// nothing is inserted but the popup still finishes with RESULT_OK.
				if(I.P.createPicturelist(this,listName) == true) {
					int list_Id = I.P.getPicturelistID(this,  listName);
					int len = mArray.size();
					ContentValues[] value = new ContentValues[len];
					for (int i = 0; i < len; i++) {
						value[i] = new ContentValues();
						value[i].put("image_id", mArray.get(i));
						value[i].put("list_id", list_Id);
					}

					int insertCount = getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
					// The toast appears only when at least one row was inserted.
					if(insertCount > 0) {
						Toast.makeText(this, R.string.added_to_picturelist,Toast.LENGTH_SHORT).show();
					}
				}

				Util.toggleKeyboard(this, mEdit, false);
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.no:
				// The later setResult replaces this one, so the caller receives RESULT_OK.
				setResult(1000);
				Util.toggleKeyboard(this, mEdit, false);
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter wraps this same cursor, so the clicked position is the cursor row of the
		// chosen list.
		mCursor.moveToPosition(position);
		int mListId = mCursor.getInt(mCursor.getColumnIndex("_id"));
		
		int len = mArray.size();
		ContentValues[] value = new ContentValues[len];
		for (int i = 0; i < len; i++) {
			value[i] = new ContentValues();
			value[i].put("image_id", mArray.get(i));
			value[i].put("list_id", mListId);
		}
		
		int insertCount = getContentResolver().bulkInsert(OMPStore.ImageLists.Members.EXTERNAL_CONTENT_URI, value);
		if(insertCount > 0) {
			Toast.makeText(this, R.string.added_to_picturelist,Toast.LENGTH_SHORT).show();
		}

		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onBackKeyDown() {
		setResult(1000);
		Util.toggleKeyboard(this, mEdit, false);
		finish();
		return false;
	}

	/**
	 * Shows each list's title in playlist_item rows.
	 */
	class PlayListAdapter extends CursorAdapter {
		public PlayListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@SuppressWarnings("deprecation")
		public PlayListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String listTitle = cursor.getString(cursor.getColumnIndex("title"));
			TextView textView = (TextView) view.findViewById(R.id.playlist_item);
			textView.setText(listTitle);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View listItem = LayoutInflater.from(context).inflate(R.layout.popup_playlist_list_item, parent, false);
			return listItem;
		}
	}

	class VideoData {
		String mTitle;
		String mData;
		String mMimeType;
		int mBookmark;
		int mPlayingTime;
		int mSize;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isEventConsumed = false;

		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			String listName = mEdit.getText().toString();
			if(listName.trim().length() == 0) {
				I.R.showToastMessage(this, R.string.toast_playlist_noname);
				isEventConsumed = true;
			} else {
				onClick(findViewById(R.id.yes));
			}
			break;
		}
		
		return isEventConsumed;
	}
}
