/*
 * Runs the search screen for local music or video. While the user types, a background task looks
 * up matching past searches and shows them. On submit, the query is saved to history and a second
 * task queries the media store and shows the results. Text changes, the search button, the
 * keyboard's search action and history taps all lead either to a SuggestionTask or to search().
 * The history list and the result list share one area, and showHistoryList swaps which one is
 * visible.
 */
package com.lormenia.ui.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.Util;
import com.lormenia.common.component.SearchDataManager;
import com.lormenia.player.util.Log;

import java.util.ArrayList;

public class SearchStorageActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, OnItemClickListener,
        View.OnFocusChangeListener {
    public static final String TAG = "SearchStorageActivity";
    public static final String TYPE = "type";
    public static final int MUSIC_STORAGE = 1;
    public static final int VIDEO_STORAGE = 2;
    public static final int PICTURE_STORAGE = 3;

    private int mSearchType;

    private Context mContext;
    private EditText mEditQuery;
    private ListView mHistoryList;
    private SearchDataManager mDataManager;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * Owned by this activity: it is closed when a new history cursor arrives and in onDestroy.
     */
    private Cursor mHistoryCursor;
    /**
     * The one suggestion lookup still pending, or null. It is replaced on each text change and
     * cleared when it finishes or is cancelled.
     */
    private SuggestionTask mSuggest;
    private ListView mSearchList;
    private ListAdapter mSearchAdapter;
    private View mLayout;
    private View mSearchListHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        mContext = this;
        // A missing extra falls back to music. Only types 1 and 2 have query code, so other values
        // run no search.
        mSearchType = getIntent().getIntExtra(TYPE, MUSIC_STORAGE);

        mDataManager = new SearchDataManager(this);

        mLayout = findViewById(R.id.layout);

        mEditQuery = (EditText) findViewById(R.id.edit_query);
        mEditQuery.setOnEditorActionListener(this);
        mEditQuery.addTextChangedListener(this);
        mEditQuery.setOnFocusChangeListener(this);
        mEditQuery.requestFocus();

        mHistoryList = (ListView) findViewById(R.id.history_list);
        mHistoryList.setOnItemClickListener(this);
        mHistoryList.setItemsCanFocus(false);

        // The header is inflated once and reused for every result set. It is added as
        // non-selectable, so it is not a clickable item.
        mSearchListHeader = getLayoutInflater().inflate(R.layout.search_list_header, null, false);

        mSearchList = (ListView) findViewById(R.id.search_list);
        mSearchList.setItemsCanFocus(false);
        mSearchList.addHeaderView(mSearchListHeader, null, false);

        mSuggest = new SuggestionTask();
        // The text is empty at start, so the first lookup fetches all saved histories.
        mSuggest.execute(mEditQuery.getText().toString());

        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.edit_del).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Recycles the rows the result adapter handed out and stops its image loader before the
        // window's views are recycled below.
        if (mSearchAdapter != null && mSearchAdapter instanceof SearchResultAdapter) {
            ((SearchResultAdapter) mSearchAdapter).recycle();
            ((SearchResultAdapter) mSearchAdapter).stop();
        }
        
        if (mHistoryCursor != null) {
            mHistoryCursor.close();
            mHistoryCursor = null;
        }

        Util.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_del:
                // Clearing the text fires onTextChanged, which brings back the full history list.
                mEditQuery.setText(null);
                mEditQuery.requestFocus();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;

        // Only the keyboard's search action is consumed. Other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancels the previous lookup so only the newest text's result reaches the list. For
        // example, typing "ab" first starts a task for "a", which is cancelled when the task for
        // "ab" starts.
        if (mSuggest != null) {
            mSuggest.cancel(true);
        }
        mSuggest = new SuggestionTask();
        mSuggest.execute(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only history taps are handled here. Result taps go to the result adapter, which
        // createListView registers as the search list's listener.
        if (parent == mHistoryList) {
            TextView tv = (TextView) view.findViewById(R.id.item);

            // setText also starts a new SuggestionTask through onTextChanged. search() then
            // cancels it in SearchTask.onPreExecute, so the results stay visible instead of the
            // history.
            mEditQuery.setText(tv.getText().toString());
            Editable etext = mEditQuery.getText();
            Selection.setSelection(etext, etext.length());

            search();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mEditQuery == v) {
            ImageView ed = (ImageView) findViewById(R.id.edit);
            if (hasFocus) {
                ed.setImageResource(R.drawable.inputbox_sel);
            } else {
                ed.setImageResource(R.drawable.inputbox_2_nor);
            }

            Util.toggleKeyboard(this, mEditQuery, hasFocus);
        }
    }

    private void setHistoryAdapter(String query, Cursor cursor) {
        // Detaches the old adapter before its cursor is closed, so the list never binds from a
        // closed cursor.
        if (mHistoryAdapter != null) {
            mHistoryList.setAdapter(null);
            mHistoryAdapter = null;
        }
        if (mHistoryCursor != null) {
            mHistoryCursor.close();
        }
        // The cursor is kept even when it is empty so it still gets closed later. In that case the
        // list gets no adapter.
        mHistoryCursor = cursor;

        if (cursor != null && cursor.getCount() > 0) {
            mHistoryAdapter = new SearchHistoryAdapter(this, query, cursor);
            mHistoryList.setAdapter(mHistoryAdapter);
        } else {
            mHistoryList.setAdapter(null);
        }
    }

    private void search() {
        String query = mEditQuery.getText().toString();

        // Empty text does nothing: nothing is saved and no search runs.
        if (query.length() > 0) {
            // If open() returns null, the history store could not be opened. The search still
            // runs, just without saving the query.
            if (mDataManager.open() != null) {
                mDataManager.insertHistory(query);
                mDataManager.close();
            }

            // Takes focus off the query field, which through onFocusChange swaps the input box
            // image and passes false to toggleKeyboard.
            mLayout.requestFocus();

            new SearchTask().execute(query);
        }
    }

    private void showHistoryList(boolean isShow) {
        if (isShow) {
            mHistoryList.setVisibility(View.VISIBLE);
            mSearchList.setVisibility(View.GONE);
        } else {
            mHistoryList.setVisibility(View.GONE);
            mSearchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up past searches off the UI thread and shows them. The returned cursor becomes the
     * history adapter's cursor and is closed later by setHistoryAdapter or onDestroy.
     */
    private class SuggestionTask extends AsyncTask<String, Void, Cursor> {
        private String mQuery;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(String... params) {
            Cursor c = null;

            mQuery = params[0];

            if (mDataManager.open() != null) {
                // Empty text lists every saved search; otherwise only matching searches are
                // returned.
                if (mQuery != null && mQuery.length() > 0) {
                    c = mDataManager.findHistory(mQuery);
                } else {
                    c = mDataManager.fetchAllHistories();
                }
                mDataManager.close();
            }

            return c;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // mQuery is the text this task looked up, not the field's current text, so the
            // highlights match the cursor's rows.
            setHistoryAdapter(mQuery, cursor);

            showHistoryList(true);

            mSuggest = null;
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                // A cancelled task's cursor never reaches the adapter, so it is closed here.
                cursor.close();
            }

            super.onCancelled(cursor);
        }

        @Override
        protected void onCancelled() {
            Log.i(TAG, "canceled");

            // onTextChanged usually stores a newer task in mSuggest before this runs, so the field
            // is cleared only if it still points at this task.
            if (mSuggest == this) {
                mSuggest = null;
            }

            super.onCancelled();
        }
    }

    /**
     * Runs on the SearchTask background thread. Returns one SearchItem for each matching media
     * row, or null when the search type has no query.
     */
    private ArrayList<SearchItem> searchStorage(String q) {
        StringBuilder where = new StringBuilder();
        Cursor cursor = null;
        ArrayList<SearchItem> items = null;
        SearchItem item = null;
        // the query is passed as a bound argument, not spliced into the selection
        String like = "%" + q + "%";

        switch (mSearchType) {
            case 1:
                where.append(Media.TITLE + " LIKE ?");
                where.append(" OR " + Media.ALBUM + " LIKE ?");
                where.append(" OR " + Media.ARTIST + " LIKE ?");

                cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                        where.toString(), new String[] {like, like, like}, null);

                items = new ArrayList<SearchItem>();

                // Walks every row from the first. An empty cursor is already after the last row,
                // which gives an empty list.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    item = new SearchItem();

                    item.setId(cursor.getString(cursor.getColumnIndex(Media._ID)));
                    item.setAlbumId(cursor.getString(cursor.getColumnIndex("album_id")));
                    item.setArtistId(cursor.getString(cursor.getColumnIndex("artist_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
                    item.setArtist(cursor.getString(cursor.getColumnIndex(Media.ARTIST)));
                    item.setPath("file://" + cursor.getString(cursor.getColumnIndex(Media.DATA)));
                    item.setType(cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE)));

                    items.add(item);
                }

                break;
            case 2:
                where.append(Video.Media.TITLE + " LIKE ?");
                where.append(" OR " + Video.Media.ARTIST + " LIKE ?");

                cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null,
                        where.toString(), new String[] {like, like}, null);

                items = new ArrayList<SearchItem>();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    item = new SearchItem();

                    item.setId(cursor.getString(cursor.getColumnIndex(Video.Media._ID)));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(Video.Media.TITLE)));
                    item.setArtist(cursor.getString(cursor.getColumnIndex(Video.Media.ARTIST)));
                    item.setPath("file://"
                            + cursor.getString(cursor.getColumnIndex(Video.Media.DATA)));
                    item.setType(cursor.getString(cursor.getColumnIndex(Video.Media.MIME_TYPE)));
                    // Only video rows carry a duration; music rows carry album and artist ids
                    // instead.
                    item.setDuration(cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION)));

                    items.add(item);
                }

                break;
        }

        if (cursor != null) {
            cursor.close();
        }

        return items;
    }

    /**
     * Fills the header with the count and the query. It then shows either an empty result list or
     * a fresh adapter for the search type, and hides the history list in both cases.
     */
    private void createListView(String q, ArrayList<SearchItem> items) {
        String cntStr = "0";
        String str = null;
        // The count is coloured starting at character 5 of the formatted header text. With 12
        // results, cntStr is "12" and characters 5 to 7 are coloured.
        int start = 5;
        int end;
        ImageLoader imageLoader = null;

        if (items != null) {
            cntStr = Integer.toString(items.size());
        }

        end = start + cntStr.length();
        str = String.format(getString(R.string.search_result), cntStr);
        SpannableStringBuilder sps = new SpannableStringBuilder(str);
        sps.setSpan(new ForegroundColorSpan(Color.parseColor("#4371a0")), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) mSearchListHeader.findViewById(R.id.cnt)).setText(sps);

        ((TextView) mSearchListHeader.findViewById(R.id.query)).setText(q);

        if (items == null) {
            mSearchList.setAdapter(null);

            showHistoryList(false);
        } else {
            // Frees the previous adapter's rows and image loader before the adapter is replaced.
            if (mSearchAdapter instanceof SearchResultAdapter) {
                ((SearchResultAdapter) mSearchAdapter).recycle();
                ((SearchResultAdapter) mSearchAdapter).stop();
            }

            switch (mSearchType) {
                case 1:
                    // Each new adapter gets its own image loader built on the application context,
                    // and stop() on that adapter halts it.
                    imageLoader = new ImageLoader(mContext.getApplicationContext(), mContext
                            .getResources()
                            .getDrawable(R.drawable.music_album_default), mContext
                            .getResources().getDrawable(R.drawable.music_album));
                    mSearchAdapter = new SearchStorageMusicAdapter(mContext,
                            R.layout.search_storage_song_list_item, items, imageLoader);
                    break;
                case 2:
                    imageLoader = new ImageLoader(mContext.getApplicationContext(), mContext
                            .getResources()
                            .getDrawable(R.drawable.video_icon_default), mContext.getResources()
                            .getDrawable(R.drawable.video_border));
                    mSearchAdapter = new SearchStorageVideoAdapter(mContext,
                            R.layout.search_storage_video_list_item, items, imageLoader);
                    break;
            }

            // Result adapters handle their own row taps by handing the item to PlayerUtil.
            if (mSearchAdapter instanceof OnItemClickListener) {
                mSearchList.setOnItemClickListener((OnItemClickListener) mSearchAdapter);
            }

            mSearchList.setAdapter(mSearchAdapter);

            showHistoryList(false);
        }
    }

    /**
     * Searches the media store off the UI thread, then shows the results together with the query
     * that produced them.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<SearchItem>> {
        String q;

        @Override
        protected void onPreExecute() {
            // Stops a pending history lookup, so its onPostExecute does not switch the view back
            // to the history list after the results show.
            if (mSuggest != null) {
                mSuggest.cancel(true);
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<SearchItem> doInBackground(String... params) {
            q = params[0];

            return searchStorage(q);
        }

        @Override
        protected void onPostExecute(ArrayList<SearchItem> items) {
            createListView(q, items);

            super.onPostExecute(items);
        }
    }
}
