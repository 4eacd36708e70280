/*
 * Shows a dialog that adds the media item described by an IParser to a user playlist, either by
 * picking an existing playlist or by creating a new one. The constructor reads the item's id and
 * audio flag, and for video a snapshot of its metadata, then queries the playlists and picks a
 * screen: the name form when none exist, otherwise a chooser offering create or add. Button, list
 * and keyboard callbacks switch between these screens, which are sections of one inflated layout
 * shown and hidden in place, and finish by inserting through I.M and calling close(). The dialog
 * window itself is built only in show().
 */
package com.lormenia.ui.picture;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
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
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.ui.music.playlist.MyPlaylistActivity;

public class PopupPictureListDialogView extends View implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
    private ListView mListView;

    private Context mContext = null;

    /**
     * Stays false until the constructor copies the parser's flag; it selects audio or video
     * playlists in the queries and inserts, and decides whether the inserts carry video metadata.
     */
    private boolean mIsAudio = false;

    /**
     * Non-null only between show() and close(); show() builds a new Dialog whenever this is null
     * or not showing.
     */
    private Dialog mDlg = null;

    /**
     * Root of the inflated layout whose create_playlist, popup_mode, choose_playlist and
     * exist_playlist sections are toggled to switch screens; createPlayList() can replace it with
     * a fresh inflation.
     */
    private View layoutView = null;

    private DSEditText mEdit = null;

    private VideoData mVideoData = null;

    /**
     * Id from the parser's getCboxId(), passed as the member id to both playlist inserts.
     */
    private int mMediaID;

    private IParser mParser;

    /**
     * Playlist cursor from the constructor; onItemClick() reads the clicked row's _id from it and
     * close() closes it.
     */
    private Cursor mCursor;

    /**
     * Leaves layoutView null, so show() on an instance built this way creates no dialog.
     */
    public PopupPictureListDialogView(Context context) {
        super(context);
    }

    public PopupPictureListDialogView(Context context, IParser paser) {
        super(context);

        mContext = context;
        if (paser != null) {
            mParser = paser;
            // This first query runs before mIsAudio is read from the parser, so it uses the
            // field's initial false; it is closed and replaced further down.
            mCursor = I.P.getPlaylistCursor(mContext,
                    mIsAudio);

            layoutView = LayoutInflater.from(context).inflate(
                    R.layout.popup_playlist_activity, null);

            if (mParser != null) {
                mMediaID = paser.getCboxId();
                mIsAudio = paser.isAudio();

                // Video metadata is copied now because the inserts send it as ContentValues; audio
                // inserts send an empty set.
                if (!mIsAudio) {
                    mVideoData = new VideoData();
                    mVideoData.mData = mParser.getUrl();
                    mVideoData.mBookmark = mParser.getPlayPosition();
                    mVideoData.mPlayingTime = mParser.getPlayTime();
                    mVideoData.mTitle = mParser.getSubject();
                    // The long file size is narrowed to fit the int field.
                    mVideoData.mSize = (int) mParser.getFileSize();
                    mVideoData.mMimeType = mParser.getContentType();
                }
            }

            mEdit = (DSEditText) layoutView.findViewById(R.id.input);
            mEdit.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
                public boolean onBackKeyDown() {
                    return false;
                }
            });
            // Queries again now that mIsAudio matches the parser, so the count is for the right
            // media type.
            if (mCursor != null) mCursor.close();
            mCursor = I.P.getPlaylistCursor(mContext,
                    mIsAudio);
            if (mCursor != null) {
                // With no playlists, createPlayList() also opens the dialog because mDlg is still
                // null; existPlayList() only configures the layout, so the caller has to call
                // show().
                if (mCursor.getCount() == 0)
                    createPlayList();
                else if (mCursor.getCount() > 0) {
                    existPlayList();
                }
            }
        }
    }


    /**
     * Does nothing while a dialog is already showing or when no layout was inflated. ADJUST_RESIZE
     * makes the window resize rather than pan when the soft keyboard opens.
     */
    public void show() {
        Log.w("OllehMediaPlayer","[PopupPlayListDialogView.show] ");
        if (mDlg == null || !mDlg.isShowing()) {
            if (layoutView != null) {
                mDlg = new Dialog(mContext, R.style.CustomDialogTheme);
                mDlg.getWindow().getDecorView().setBackgroundDrawable(null);
                mDlg.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mDlg.setContentView(layoutView);
                mDlg.show();
            }
        }
    }

    /**
     * Forgets the dialog so a later show() builds a new one. changeCursor(null) closes the
     * adapter's own cursor, the one opened in choosePlayList().
     */
    public void close() {
        Log.w("OllehMediaPlayer","[PopupPlayListDialogView.close] ");
        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
        if (mCursor != null) mCursor.close();
        if (mListView != null && mListView.getAdapter() != null)
            ((CursorAdapter) mListView.getAdapter()).changeCursor(null);
    }

    /**
     * When the chooser dialog is on screen it is closed and a fresh layout inflated; since close()
     * nulls mDlg, the show() at the end then opens the name form on that new layout.
     */
    private void createPlayList() {
        Log.e("OllehMediaPlayer","[PopupPlayListDialogView.createPlayList] ");
        if (mDlg != null) {
            if (mDlg.isShowing()) {
                close();
                layoutView = LayoutInflater.from(mContext).inflate(
                        R.layout.popup_playlist_activity, null);
            }
        }

        mEdit = (DSEditText) layoutView.findViewById(R.id.input);
        mEdit.setOnBackKeyListener(new DSEditText.OnBackKeyListener() {
            public boolean onBackKeyDown() {
                return false;
            }
        });

        layoutView.findViewById(R.id.yes)
                .setOnClickListener(this);
        layoutView.findViewById(R.id.no)
                .setOnClickListener(this);

        layoutView.findViewById(R.id.popup_mode).setVisibility(View.GONE);
        layoutView.findViewById(R.id.create_playlist).setVisibility(
                View.VISIBLE);

        // This local shadows the field mCursor and is closed right after the name is built; the
        // field is left untouched.
        final Cursor mCursor = I.P.getPlaylistCursor(mContext,
                mIsAudio);
        // Two spaces and a zero-padded number: if makeNewNumber returns 3, the name ends in "
        // 03"; values of 100 or more print all their digits.
        final String defaultName = String.format("%s  %02d",
                mContext.getString(R.string.default_playlist), MyPlaylistActivity.makeNewNumber(mCursor));
        if (mCursor != null) mCursor.close();

        mEdit.setText(defaultName);

        // Selecting the whole default name lets the first keystroke replace it.
        mEdit.setSelection(0, defaultName.length());
        mEdit.requestFocus();

        // The keyboard's DONE action goes to onEditorAction(), which repeats the yes-button
        // checks.
        mEdit.setOnEditorActionListener(this);

        if (mDlg == null) {
            show();
        }
    }

    /**
     * Shows the create/add choice with the title set, hiding the name form and the list; it does
     * not open the dialog.
     */
    private void existPlayList() {
        Log.e("OllehMediaPlayer","[PopupPlayListDialogView.existPlayList] ");
        ((TextView)layoutView.findViewById(R.id.title)).setText(R.string.add_my_play);

        layoutView.findViewById(R.id.create).setOnClickListener(this);
        layoutView.findViewById(R.id.add).setOnClickListener(this);

        layoutView.findViewById(R.id.create_playlist).setVisibility(View.GONE);

        layoutView.findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.choose_playlist).setVisibility(View.GONE);
        layoutView.findViewById(R.id.exist_playlist).setVisibility(View.VISIBLE);
    }

    /**
     * Takes the audio flag from I.R.getParser() rather than mIsAudio. Up to 6 rows wrap their
     * content; more get a fixed scrolling height of 193.5 dp in landscape or 286 dp in portrait.
     */
    private void choosePlayList() {
        Log.e("OllehMediaPlayer","[PopupPlayListDialogView.choosePlayList] ");
        mListView = (ListView) layoutView.findViewById(R.id.list);

        // A transparent cache color hint keeps the list from painting a solid background while it
        // scrolls.
        mListView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        Configuration config = layoutView.getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // This landscape height remains only when the parser is null; otherwise the branch
            // below sets the final height.
            mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 193.5f)));
        }

        final IParser paser = I.R.getParser();

        if (paser != null) {
            Cursor mCursor = I.P.getPlaylistCursor(mContext,
                    paser.isAudio());
            // This adapter is used only to count rows; a second adapter on the same cursor is the
            // one attached below.
            PlayListAdapter adapter = new PlayListAdapter(mContext, mCursor);
            if (adapter.getCount() <= 6) {
                mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 193.5f)));
                } else {
                    mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.DipToPixel(mContext, 286.0f)));
                }
            }

            // Clicks are resolved against the field mCursor, not the adapter's cursor, so row
            // positions have to match between the two queries.
            mListView.setOnItemClickListener(this);
            mListView.setAdapter(new PlayListAdapter(mContext, mCursor));
            layoutView.findViewById(R.id.create_playlist).setVisibility(
                    View.GONE);
            layoutView.findViewById(R.id.popup_mode).setVisibility(
                    View.VISIBLE);
            layoutView.findViewById(R.id.choose_playlist).setVisibility(
                    View.VISIBLE);
            layoutView.findViewById(R.id.exist_playlist).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Shows each playlist row's name column in a popup_playlist_list_item view.
     */
    class PlayListAdapter extends CursorAdapter {

        public PlayListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public PlayListAdapter(Context context, Cursor c,
                boolean autoRequery) {
            super(context, c, autoRequery);
        }

        public void bindView(View view, Context context,
                Cursor cursor) {
            String str = cursor.getString(cursor
                    .getColumnIndex("name"));
            ((TextView) view.findViewById(R.id.playlist_item))
                    .setText(str);
        }

        public View newView(Context context, Cursor cursor,
                ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself.
            return LayoutInflater.from(context).inflate(
                    R.layout.popup_playlist_list_item, parent, false);
        }
    }

    /**
     * For video, the snapshot is sent with the current time as both date_added and date_modified.
     * A non-negative insert result shows a toast, and the dialog closes whether or not the insert
     * worked.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        mCursor.moveToPosition(arg2);

        int mListId = 0;

        mListId = mCursor.getInt(mCursor
                .getColumnIndex("_id"));

        ContentValues values = new ContentValues();
        if (!mIsAudio) {
            values.put("_data", mVideoData.mData);
            values.put("bookmark", mVideoData.mBookmark);
            values.put("duration", mVideoData.mPlayingTime);
            values.put("title", mVideoData.mTitle);
            values.put("_size", mVideoData.mSize);
            values.put("mime_type", mVideoData.mMimeType);
            values.put("date_added", System.currentTimeMillis());
            values.put("date_modified", System.currentTimeMillis());
        }

        if (I.M.insertPlaylistMembers(mContext, mIsAudio,
                mListId, mMediaID, values) >= 0)
            Toast.makeText(mContext, R.string.added_to_playlist,
                    Toast.LENGTH_SHORT).show();

        close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create: {
                createPlayList();
                break;
            }
            case R.id.add: {
                choosePlayList();
                break;
            }
            case R.id.yes: {
                String playListName;

                playListName = mEdit.getText().toString();
                // A blank or whitespace-only name shows a toast and returns early, leaving the
                // dialog and keyboard open.
                if (playListName.trim().length() == 0) {
                    I.R.showToastMessage(mContext,
                            R.string.toast_playlist_noname);
                    return;
                }

                // createPlaylist only reports success, so the new id is looked up by name. If
                // creation fails nothing is added, yet the keyboard is still hidden and the dialog
                // closed.
                if (I.P.createPlaylist(mContext, mIsAudio,
                        playListName)) {
                    final int playlistID = I.P.getPlaylistID(
                            mContext, mIsAudio, playListName);

                    ContentValues values = new ContentValues();
                    if (!mIsAudio) {
                        values.put("_data", mVideoData.mData);
                        values.put("bookmark", mVideoData.mBookmark);
                        values.put("duration",
                                mVideoData.mPlayingTime);
                        values.put("title", mVideoData.mTitle);
                        values.put("_size", mVideoData.mSize);
                        values.put("mime_type", mVideoData.mMimeType);
                        values.put("date_added", System
                                .currentTimeMillis());
                        values.put("date_modified", System
                                .currentTimeMillis());
                    }

                    if (I.M.insertPlaylistMembers(mContext, mIsAudio,
                            playlistID, mMediaID, values) >= 0)
                        Toast.makeText(mContext, R.string.added_to_playlist,
                                Toast.LENGTH_SHORT).show();
                }

                Util.toggleKeyboard(mContext, mEdit, false);

                close();
                break;
            }
            case R.id.no: {
                Util.toggleKeyboard(mContext, mEdit, false);
                close();
                break;
            }
        }
    }

    /**
     * A blank name returns true so the editor keeps the event. Otherwise DONE runs the yes path
     * and then falls into default, which returns false for it and for every other action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                String playListName;
                playListName = mEdit.getText().toString();
                if (playListName.trim().length() == 0) {
                    I.R.showToastMessage(mContext,
                            R.string.toast_playlist_noname);
                    return true;
                }
                onClick(layoutView.findViewById(R.id.yes));
                // falls through to the default result
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Video metadata captured in the constructor: mBookmark holds the play position and
     * mPlayingTime the play time, both copied into each video insert.
     */
    class VideoData {
        int mBookmark;

        String mData;

        String mMimeType;

        int mPlayingTime;

        int mSize;

        String mTitle;
    }
}
