/*
 * Shows the same playlist popup as a Dialog owned by a View, for callers that hold an IParser
 * instead of an intent. The two-argument constructor reads the media id, audio flag and video
 * metadata from the parser, loads the playlists and prepares either name entry or the two-button
 * panel. Name entry shows the dialog itself; for the two-button panel the caller must call show().
 * Creating or picking inserts the member through I.M and then calls close(). Dismissal, however
 * triggered, releases the cursors through the dismiss listener.
 */
package com.lormenia.ui.music;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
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
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.ui.music.playlist.MyPlaylistActivity;

public class PopupPlayListDialogView extends View implements AdapterView.OnItemClickListener, View.OnClickListener
															, TextView.OnEditorActionListener {
	/**
	 * Set only by the two-argument constructor.
	 */
	private Context 				mContext = null;
	private ListView 				mListView;
	private IParser 				mParser;	
	private boolean 				mIsAudio = false;
	/**
	 * Null until show() builds a dialog, and again after close().
	 */
	private Dialog 					mDlg = null;
	/**
	 * Inflated in the constructor; createPlayList replaces it with a fresh inflation when a dialog
	 * is already showing.
	 */
	private View 					layoutView = null;
	private DSEditText				mEdit = null;
	private Cursor 					mCursor;
	private int 					mMediaID;
	private VideoData 				mVideoData = null;
	
	class VideoData {
		String					mData;
		int							mBookmark;
		int							mPlayingTime;
		String						mTitle;
		int							mSize;
		String						mMimeType;
	}
	
	/**
	 * This constructor leaves layoutView null, so show() never builds a dialog from it.
	 */
	public PopupPlayListDialogView(Context context) {
		super(context);
	}
	
	public PopupPlayListDialogView(Context context, IParser parser) {
		super(context);
		mContext = context;
		// A null parser leaves the view empty, and show() does nothing.
		if(parser != null) {
			mParser = parser;
			// This query runs while mIsAudio still holds its default of false; the cursor is
			// closed and fetched again below once the parser's flag is known.
			mCursor = I.P.getPlaylistCursor(mContext, mIsAudio);
			layoutView	= LayoutInflater.from(context).inflate(R.layout.popup_playlist_activity, null);

			if(mParser != null) {
				mMediaID = parser.getCboxId();
				mIsAudio = parser.isAudio();

				if(!mIsAudio) {
					mVideoData = new VideoData();
					mVideoData.mData = mParser.getUrl();
					mVideoData.mBookmark = mParser.getPlayPosition();
					mVideoData.mPlayingTime = mParser.getPlayTime();
					mVideoData.mTitle = mParser.getSubject();
					mVideoData.mSize = (int) mParser.getFileSize();
					mVideoData.mMimeType = mParser.getContentType();
				}
			}	
			mEdit = (DSEditText) layoutView.findViewById(R.id.input);
			// This listener only returns false; back handling is left to the dialog.
			mEdit.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {

				@Override
				public boolean onBackKeyDown() {
					return false;
				}
				
			});

			if(mCursor != null) {
				mCursor.close();
			}
			// If this query returns null, neither panel is prepared and the layout keeps its
			// inflated defaults.
			mCursor = I.P.getPlaylistCursor(mContext, mIsAudio);
			if(mCursor != null) {
				// Zero playlists goes straight to name entry, which also shows the dialog;
				// otherwise only the two-button panel is wired.
				if(mCursor.getCount() == 0) {
					createPlayList();
				} else if(mCursor.getCount() > 0) {
					existPlayList();
				}
			}
		}
	}
	
	public void show() {
		Log.w("SampleApp", "[PopupPlayListDialogView.show] ");
		
		// A dialog is built only when none exists or the current one is hidden, so repeated calls
		// don't stack dialogs.
		if(mDlg == null || mDlg.isShowing() == false) {
			if(layoutView != null) {
				mDlg = new Dialog(mContext, R.style.CustomDialogTheme);
				// Clearing the decor background leaves only the layout's own background visible
				// under CustomDialogTheme.
				mDlg.getWindow().getDecorView().setBackgroundDrawable(null);				
				mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mDlg.setContentView(layoutView);
				// The listener covers every dismissal, including back press or close(), so cursors
				// are always released with the dialog.
				mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						releaseCursors();
					}
				});
				mDlg.show();		
			}
		}
	}	
	
	/**
	 * Closes mCursor. changeCursor(null) also closes the cursor held by the list's adapter, which
	 * is a separate query.
	 */
	private void releaseCursors() {
		if(mCursor != null) {
			mCursor.close();
		}
		if(mListView != null && mListView.getAdapter() instanceof CursorAdapter) {
			((CursorAdapter) mListView.getAdapter()).changeCursor(null);
		}
	}
	
	public void close() {
		Log.w("SampleApp", "[PopupPlayListDialogView.close] ");
		// dismiss() fires the dismiss listener; clearing mDlg lets the next show() or
		// createPlayList build a new dialog.
		if(mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
	}
	
	private void createPlayList() {
		Log.e("SampleApp", "[PopupPlayListDialogView.createPlayList] ");
		// a dialog already on screen is closed and its layout inflated anew
		if( mDlg != null && mDlg.isShowing() == true) {
			close();
			layoutView = LayoutInflater.from(mContext).inflate(R.layout.popup_playlist_activity, null);
		}			
		
		mEdit = (DSEditText) layoutView.findViewById(R.id.input);
		mEdit.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
			@Override
			public boolean onBackKeyDown() {
				return false;
			}							
		});		
				
		layoutView.findViewById(R.id.yes).setOnClickListener(this);
		layoutView.findViewById(R.id.no).setOnClickListener(this);
		layoutView.findViewById(R.id.popup_mode).setVisibility(View.GONE);
		layoutView.findViewById(R.id.create_playlist).setVisibility(View.VISIBLE);

		
		// A separate cursor is used just to compute the suggested number and is closed at once,
		// leaving mCursor alone. A count of 12 gives "<name>  12".
		Cursor c = I.P.getPlaylistCursor( mContext, mIsAudio );
		String newPlayListName = String.format("%s  %02d", mContext.getString(R.string.default_playlist), MyPlaylistActivity.makeNewNumber(c) );
		if(c != null) {
			c.close();
		}

		mEdit.setText(newPlayListName);
		mEdit.setSelection(0, newPlayListName.length());
		mEdit.requestFocus();
		mEdit.setOnEditorActionListener(this);
		// After close(), or when called from the constructor, mDlg is null, so the name-entry
		// dialog is shown here.
		if(mDlg == null)
			show();
	}
	
	private void existPlayList() {
		Log.e("SampleApp", "[PopupPlayListDialogView.existPlayList] ");
		((TextView) layoutView.findViewById(R.id.title)).setText(R.string.add_my_play);
		layoutView.findViewById(R.id.create).setOnClickListener(this);
		layoutView.findViewById(R.id.add).setOnClickListener(this);
		
		layoutView.findViewById(R.id.create_playlist).setVisibility(View.GONE);
		layoutView.findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.choose_playlist).setVisibility(View.GONE);
		layoutView.findViewById(R.id.exist_playlist).setVisibility(View.VISIBLE);
		
	}
	
	private void choosePlayList() {
		Log.e("SampleApp", "[PopupPlayListDialogView.choosePlayList] ");
		mListView = (ListView) layoutView.findViewById(R.id.list);
		// A transparent cache color hint keeps the list from painting a solid fill behind rows
		// while it scrolls over the dialog background.
		mListView.setCacheColorHint(Color.argb(0, 0, 0, 0));		
		Configuration conf = layoutView.getResources().getConfiguration();
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 193.5f)));
		}
		
		// load the playlists for the current media type
		IParser p = I.R.getParser();
		// The media type comes from the parser I.R holds now, not from mIsAudio; with no parser
		// the list is not built and the panel does not change.
		if(p != null) {
			Cursor cur = I.P.getPlaylistCursor(mContext, p.isAudio());
			PlayListAdapter adapter = new PlayListAdapter(mContext, cur);
			
			// Six or fewer rows wrap their content; more rows get 193.5dp in landscape or 286dp in
			// portrait.
			if(adapter.getCount() <= 6) {
				mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 193.5f)));
				} else {				
					mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 286.0f)));
				}				
			}
			
			mListView.setOnItemClickListener(this);
			// This adapter's cursor is the one releaseCursors later detaches and closes.
			mListView.setAdapter(new PlayListAdapter(mContext, cur));			
			layoutView.findViewById(R.id.create_playlist).setVisibility(View.GONE);
			layoutView.findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.choose_playlist).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.exist_playlist).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The tapped position is looked up in mCursor, not in the adapter's cursor, so both
		// queries must list playlists in the same order.
		mCursor.moveToPosition(position);
		int playListID = mCursor.getInt( mCursor.getColumnIndex(BaseColumns._ID) );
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
		if(I.M.insertPlaylistMembers( mContext, mIsAudio, playListID, mMediaID, values ) >= 0) {
			Toast.makeText(mContext, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
		}
		// The dialog closes whether or not the insert succeeded.
		close();			
	}
	
	/**
	 * Each row inflates popup_playlist_list_item and shows the cursor's "name" column.
	 */
	class PlayListAdapter extends CursorAdapter {
		public PlayListAdapter(Context context, Cursor c) {
			super(context,c);
		}
		public PlayListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context,c,autoRequery);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// set playlist title
			String playListTitle = cursor.getString( cursor.getColumnIndex("name") );
			TextView textView = (TextView) view.findViewById(R.id.playlist_item);
			textView.setText(playListTitle);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)	{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.popup_playlist_list_item, parent ,false);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.create:
			createPlayList();
			break;
		case R.id.add:
			choosePlayList();
			break;
		case R.id.yes:
			String subject = mEdit.getText().toString();
			// A blank name keeps the dialog open with a toast.
			if(subject.trim().length() == 0) {
				I.R.showToastMessage(mContext, R.string.toast_playlist_noname);
				return;
			}
			// The id is looked up by name only after creation succeeds; the keyboard is hidden and
			// the dialog closed in every non-blank case.
			if(I.P.createPlaylist(mContext, mIsAudio, subject)) {
				int playListID = I.P.getPlaylistID(mContext, mIsAudio, subject);
				ContentValues values = new ContentValues();
				// Video members get the parser's metadata and both dates set to now in
				// milliseconds; audio inserts with empty values.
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
				if(I.M.insertPlaylistMembers(mContext, mIsAudio, playListID, mMediaID, values) >= 0) {
					Toast.makeText(mContext, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
				}
			}
			Util.toggleKeyboard(mContext, mEdit, false);
			close();			
			break;
		case R.id.no:
			// No result code exists here; cancelling just hides the keyboard and dismisses the
			// dialog.
			Util.toggleKeyboard(mContext, mEdit, false);
			close();			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		switch(actionId) {
		case EditorInfo.IME_ACTION_DONE:
			String message = mEdit.getText().toString();
			if(message.trim().length() == 0) {
				I.R.showToastMessage(mContext, R.string.toast_playlist_noname);
				handled = true;
			} else {
				onClick(layoutView.findViewById(R.id.yes));
			}
			break;
		default:
			break;
		}
		
		return handled;
	}

}
