/*
 * Lists the user's video playlists below two fixed header rows, lets the user add a playlist
 * through a naming screen, delete playlists in a delete mode, and open any row in the item screen.
 * Navigation goes through the hosting VideoStorageMyPlayGroup: goNextHistory starts the item
 * activity in the group's local activity manager and hides the navigator. The add screen's result
 * and the delete dialog both pass through the group, which forwards them back here. The adapter's
 * delete-mode flag gates item clicks and delete-button visibility, and mNeedToDeleteRowID carries
 * the chosen playlist from the adapter's click to the confirm dialog.
 */
package com.lormenia.ui.video.playlist;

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

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;
import com.lormenia.ui.NavigationActivity;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.music.playlist.MyPlaylistActivity;
import com.lormenia.ui.playlist.MyPlayListAddActivity;
import com.lormenia.ui.playlist.MyPlayListItemActivity;

public class VideoStorageMyPlayListActivity
extends Activity
implements android.view.View.OnClickListener,
			AdapterView.OnItemClickListener,
			NavigationActivity
{
	/**
	 * Ranks names by the range their first character falls in: the second range gives 1, ASCII
	 * letters 2, the first range 3, anything else 4, then ties sort by name ignoring case. For
	 * example, "beta" gets rank 2 and sorts before a name ranked 3.
	 */
	public static final String SORT_ORDER = "(case when substr(name, 1, 1) between '"+ '\u4E00'
    														+ "' and '"+ '\u9fbf'
    														+ "' then 3" 
    														+ " when substr(name ,1, 1) between '"+ '\u3131'
    														+ "' and '"+ '\uD7A3'
    														+ "' then 1" 
    														+ " when substr(name, 1, 1) between 'A' and 'Z' then 2"
    														+ " when substr(name, 1, 1) between 'a' and 'z' then 2"
    														+ " else 4 end), name collate nocase";
	private MyPlayListBaseAdapter mAdapter = null;
	private Cursor mCursor;
	private ListView mListView;

	private PopupDialog mDialog;
	private ViewGroup mUpperLayout = null;
	private ViewGroup mButtonLayout = null;
	private ViewGroup mCompleteLayout = null;
	private ImageView mAddButton = null;
	private ImageView mDelButton = null;
	private ImageView mCompleteButton = null;
	
	/**
	 * Set by the adapter just before the confirm dialog is shown, and read by the dialog's
	 * positive button.
	 */
	private int mNeedToDeleteRowID = 0;

	/**
	 * The same id is passed to showDialog on the parent and matched in onCreateDialog, which the
	 * group forwards here.
	 */
	private final int DIALOG_DELETE_Q = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playlist_activity);
		
		mUpperLayout = (ViewGroup)findViewById(R.id.playlist_upper_layout);
		mButtonLayout = (ViewGroup)findViewById(R.id.playlist_button_layout);
		mCompleteLayout = (ViewGroup)findViewById(R.id.playlist_complete_layout);
		mListView = (ListView)findViewById(R.id.list);
		mAddButton = (ImageView)findViewById(R.id.playlist_add_btn);
		mDelButton = (ImageView)findViewById(R.id.playlist_del_btn);
		mCompleteButton = (ImageView)findViewById(R.id.playlist_complete_btn);
		mAddButton.setOnClickListener(this);
		mDelButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);
		
		// add header
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header rows are built by hand with the same ViewHolder tag as cursor rows, so
		// onItemClick reads id, name and type the same way for every row. Their fixed id and type
		// differ from the 33554688 type given to cursor rows, and the adapter never binds them, so
		// delete mode never affects them.
		View viewR = inflater.inflate(R.layout.playlist_main_item, null);
		ViewHolder holderR = new ViewHolder();
		holderR.id = 33554944;
		holderR.name = (TextView)viewR.findViewById(R.id.playlist_main_item_name);
		holderR.name.setText(R.string.video_playlist_recently_playback);
		holderR.delBtn = viewR.findViewById(R.id.playlist_main_item_del_btn);
		holderR.playlistType = 33554944;
		viewR.setTag(holderR);
		
		View viewM = inflater.inflate(R.layout.playlist_main_item, null);
		ViewHolder holderM = new ViewHolder();
		holderM.id = 33555456;
		holderM.name = (TextView)viewM.findViewById(R.id.playlist_main_item_name);
		holderM.name.setText(R.string.video_playlist_playback_count);
		holderM.delBtn = viewM.findViewById(R.id.playlist_main_item_del_btn);
		holderM.playlistType = 33555456;
		viewM.setTag(holderM);
		
		mListView.addHeaderView(viewR);
		mListView.addHeaderView(viewM);
		
		// If the cursor is null no adapter or click listener is set, and the list shows only the
		// headers.
		mCursor = I.P.getPlaylistCursor(this, false);
		if(mCursor != null)
		{
			// isAfterLast right after moveToFirst is true only for an empty cursor, so with no
			// playlists the delete button is dimmed and made inert.
			mCursor.moveToFirst();
			if(mCursor.isAfterLast() == true)
			{
				// 전체 삭제 버튼 비활성화 처리
				mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
				mDelButton.setOnClickListener(null);
			}
			else
			{
		// 전체 삭제 버튼 활성화 처리
				mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
				mDelButton.setOnClickListener(this);
			}

			if(mAdapter == null)
			{
				mAdapter = new MyPlayListBaseAdapter(this, mCursor);
			}
			
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    Log.d("SampleMediaPlayer", "[MusicStorageMyPlayListActivity.onActivityResult] req=" + requestCode + ",result=" + resultCode + ",data=" + data);
	    
	    // 디비에 해당 playlist가 추가 되었기 때문에 해당 item activity로 이동함
	    if(requestCode == 7070)
	    {
	    	switch(resultCode)
	    	{
	    	case RESULT_OK:
		        // With a name, the playlist is created, its id is looked up by that name, and the
		        // item screen opens with playlist_add set; without a name nothing changes.
		        if(data.hasExtra("name") == true)
		        {
		            String name = data.getStringExtra("name");
		            
		            Log.d("SampleMediaPlayer", "[MusicStorageMyPlayListActivity.onActivityResult] name=" + name);
	
		            // The delete button is re-enabled before the create call, since a playlist is
		            // expected to exist after it.
		            mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
					mDelButton.setOnClickListener(this);
		            
	    			  // delete button으로 변경
		            mUpperLayout.setVisibility(View.VISIBLE);
		            
		            // DB 에 해당 아이템 추가
		            boolean result = I.P.createPlaylist(this, false, name);
		            if(result == true)
		            {
		            	// playlist item view로 이동
		            	int id = I.P.getPlaylistID(this, false, name);
	
		    			Intent intent = new Intent(this, MyPlayListItemActivity.class);
		    			intent.putExtra("playlist_name", name);
		    			intent.putExtra("playlist_id", id);
		    			intent.putExtra("playlist_type", 33554688);
		    			intent.putExtra("playlist_add", true);
		    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	    	
		    	    	goNextHistory("playListItem", intent);
		    	        
		            }
		        }
	    		break;
	    	
	    	// Cancel restores the upper layout hidden when the add button was pressed.
	    	case RESULT_CANCELED:
	            mUpperLayout.setVisibility(View.VISIBLE);
	    		break;
	    	}
	    }    
	    else
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.playlist_add_btn:
            // The upper layout stays hidden while the add screen is open and comes back in
            // onActivityResult.
            mUpperLayout.setVisibility(View.GONE);

			if(mAdapter != null)
			{
				Cursor cursor = mAdapter.getCursor();
				
				// Default name is a fixed prefix plus a two-digit number from makeNewNumber over
				// the current cursor; a result of 3 gives "03".
				String temp = String.format("%s %02d", "\uc7ac\uc0dd\ubaa9\ub85d ", MyPlaylistActivity.makeNewNumber(cursor));
				Intent intent = new Intent(this, MyPlayListAddActivity.class);
				intent.putExtra("name", temp);
				// Started from the parent so the result goes to the group, which forwards request
				// 7070 back to this activity.
				getParent().startActivityForResult(intent, 7070);			
			}
			break;
			
		// Delete mode swaps the add/delete buttons for the complete button and reveals each row's
		// delete button.
		case R.id.playlist_del_btn:
			if(mAdapter != null)
			{
				mUpperLayout.setVisibility(View.VISIBLE);
				mButtonLayout.setVisibility(View.INVISIBLE);
				mCompleteLayout.setVisibility(View.VISIBLE);
				mAdapter.showDeleteButton(true);
			}
			break;
			
		// Leaving delete mode checks the row count again, because deletions may have emptied the
		// list and the delete button must then be disabled.
		case R.id.playlist_complete_btn:
			mUpperLayout.setVisibility(View.VISIBLE);
			mButtonLayout.setVisibility(View.VISIBLE);
			mCompleteLayout.setVisibility(View.INVISIBLE);
			mAdapter.showDeleteButton(false);
			
			if(mAdapter != null)
			{
				Cursor cursor = mAdapter.getCursor();
				if(cursor.getCount() <= 0)
				{
					// 전체 삭제 버튼 비활성화 처리
					mDelButton.setBackgroundResource(R.drawable.btn_del_dim);
					mDelButton.setOnClickListener(null);
				}
				else
				{
					// 전체 삭제 버튼 활성화 처리
					mDelButton.setBackgroundResource(R.drawable.x_myplay_del_btn);
					mDelButton.setOnClickListener(this);
				}
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// delete button 이 나온 상태에서는 액션 불가
		if(mAdapter.isDeleteMode() == false)
		{
			ViewHolder holder = (ViewHolder)view.getTag();
			String playlistName = (String)holder.name.getText();
			int playlistID = holder.id;
			int playlistType = holder.playlistType;
			Log.d("SampleMediaPlayer", "[MusicStorageMyPlayListActivity.onItemClick] position=" + position);
			
			Intent intent = new Intent(this, MyPlayListItemActivity.class);
			intent.putExtra("playlist_name", playlistName);
			intent.putExtra("playlist_id", playlistID);
			intent.putExtra("playlist_type", playlistType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
	    	goNextHistory("playListItem", intent);
		}
	}

	/**
	 * Per-row data: id is the playlist row id for cursor rows or a fixed constant for the headers.
	 */
	class ViewHolder
	{
		int id;
		TextView name;
		View delBtn;
		int playlistType;
	}

	class MyPlayListBaseAdapter
	extends CursorAdapter
	implements View.OnClickListener
	{
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		private boolean mIsDeleteMode = false;
		
		public MyPlayListBaseAdapter(Context context, Cursor c)
		{
			super(context, c);
			
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ViewHolder holder = (ViewHolder)view.getTag();

			// Views are reused, so id, name and type are reset on each bind. The delete button
			// takes the playlist id as its view id, which is how onClick learns which playlist to
			// delete.
			holder.id = cursor.getInt(cursor.getColumnIndex("_id"));
			holder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
			holder.playlistType = 33554688;
			
			if(holder.delBtn != null)
			{
				holder.delBtn.setId(holder.id);
				
				if(mIsDeleteMode == true)
				{
					holder.delBtn.setVisibility(View.VISIBLE);
					// The listener is only attached in delete mode; outside it the button is
					// invisible, so stray clicks cannot reach onClick.
					holder.delBtn.setOnClickListener(this);
				}
				else
				{
					holder.delBtn.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Builds and tags the row holder once; bindView fills it in for every row after that.
			View view  = mInflater.inflate(R.layout.playlist_main_item, null);

			ViewHolder holder = new ViewHolder();
			holder.id = cursor.getInt(cursor.getColumnIndex("_id"));
			holder.name = (TextView)view.findViewById(R.id.playlist_main_item_name);
			holder.delBtn = view.findViewById(R.id.playlist_main_item_del_btn);
			holder.playlistType = 33554688;
			view.setTag(holder);

			return view;
		}

		public void showDeleteButton(boolean flag)
		{
			mIsDeleteMode = flag;
			// notifyDataSetChanged rebinds the visible rows, so their delete buttons show or hide
			// at once.
			notifyDataSetChanged();
		}

		public boolean isDeleteMode()
		{
			return mIsDeleteMode;
		}

		@Override
		public void onClick(View v)
		{
			// A playlist with members asks first via a dialog on the parent, while an empty one is
			// deleted at once with a toast.
			int membersCount = I.M.getMembersCountInPlaylist(mContext, false, v.getId());
			
			if(membersCount > 0)
			{
				Log.d("SampleMediaPlayer", "[MusicStorageMyPlayListActivity.onClick] show popup, id=" + v.getId());
				
				// Stored for the dialog's positive button; removeDialog makes the parent rebuild
				// the dialog through onCreateDialog before showing it.
				mNeedToDeleteRowID = v.getId();
				
				((Activity)mContext).getParent().removeDialog(DIALOG_DELETE_Q);
				((Activity)mContext).getParent().showDialog(DIALOG_DELETE_Q);
			}
			else
			{
				// delete playlist
				I.P.deletePlaylist(mContext, false, v.getId());
				I.R.showToastMessage(mContext, R.string.toast_playlist_delted);
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        
        switch(id)
        {
        case DIALOG_DELETE_Q:
            
            // The dialog is owned by the parent, since showDialog is called on the parent.
            mDialog = new PopupDialog(getParent(), "question");
            mDialog.setMessage(R.string.popup_delete_question);
            mDialog.setOnClickListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch(which)
                    {
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                            
                        case Dialog.BUTTON_POSITIVE:
                            
                            dialog.dismiss();
                    
                            // Deletes the stored playlist and shows the toast only when the call
                            // reports more than zero rows deleted.
                            int n = I.P.deletePlaylist(VideoStorageMyPlayListActivity.this, false, mNeedToDeleteRowID);
                            
                            if(n > 0) I.R.showToastMessage(VideoStorageMyPlayListActivity.this, R.string.toast_playlist_delted);
                            
                            break;
                    }
                }
            });
            
            dialog = mDialog;
            
            break;
            
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        
        return dialog;
    }

	@Override
	public void goNextHistory(String id, Intent intent)
	{
		// Casts to the hosting group, so this activity must be embedded in
		// VideoStorageMyPlayGroup; the new view replaces the current one and the navigator is
		// hidden.
		VideoStorageMyPlayGroup parent = (VideoStorageMyPlayGroup)getParent();

		View newView = parent.group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		parent.group.replaceView(newView);
		parent.hideNavigator();
	}

	@Override
	public void onBackPressed(boolean bLoadView)
	{
		// Back handling is passed to the group, which owns the view history.
		VideoStorageMyPlayGroup parent = (VideoStorageMyPlayGroup)getParent();
		parent.onBackPressed(bLoadView);
	}	
}
