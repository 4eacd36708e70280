/*
 * Searches a cloud file store for music, video or image files that match a typed query, and lets
 * the user download or play each result. Typing in the query box runs SuggestionTask against the
 * local search history and shows matching past queries. Submitting a query stores it in the
 * history and runs SearchTask, which checks the network and login, fetches matching FileElement
 * lists from UcloudClient, and fills the result list, marking entries already recorded in the
 * media provider. A result's download control hands the file to a bound download service whose
 * callback updates each row's state, while tapping a row plays a local copy or buffers the file
 * through DownloadFilesTask under a progress dialog built in onCreateDialog. Shared fields such as
 * mQuery, mFileElements, mDownloadFilePosition and mDownloadMode carry state between these steps,
 * so each must be set before the dialog or task that reads it starts.
 */
package com.lormenia.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.AdapterEventListener;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.component.SearchDataManager;
import com.lormenia.common.hardware.HardwareInfo;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.provider.Media;
import com.lormenia.common.service.DownloadInfo;
import com.lormenia.common.service.IDownloadService;
import com.lormenia.common.service.IDownloadServiceCallback;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.music.UcloudListAdapter;
import com.lormenia.ui.music.UcloudListInfo;
import com.lormenia.ui.setting.SettingLoginActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements the editor, text, focus, item-click and click listeners itself, so one activity
 * instance receives events from the query box, both lists and the buttons; onItemClick and onClick
 * tell the sources apart by comparing the parent list or the view id.
 */
public class SearchUcloudActivity extends Activity implements TextView.OnEditorActionListener, TextWatcher,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "SearchUcloudActivity";

    /**
     * Intent extra key holding the search type; onCreate falls back to MUSIC_UCLOUD when the extra
     * is absent.
     */
    public static final String TYPE = "type";
    public static final int MUSIC_UCLOUD = 1;
    public static final int VIDEO_UCLOUD = 2;
    public static final int IMAGE_UCLOUD = 3; // uCloud 이미지 네트워킹..


    /**
     * Root folder on external storage, computed once when the class is loaded.
     */
    private static final String BASE_DIR_PATH = Environment.getExternalStorageDirectory() + "/OMP";
    /**
     * Chosen in onCreate from the search type; DOWNLOAD_MODE writes files here and
     * already-downloaded rows are looked up here.
     */
    private String CONTENT_DIR_PATH;
    /**
     * Hidden .temp subfolder of CONTENT_DIR_PATH; streaming empties it before each write, so it
     * normally holds only the most recently buffered file.
     */
    private String TEMP_DIR_PATH;

    private Context mContext;
    private EditText mEditQuery;
    /**
     * Last submitted query; set by search(), read on the worker thread by accessNetwork, and shown
     * later in the result header.
     */
    private String mQuery;
    private ListView mHistoryList;
    private ListView mSearchList;
    private View mSearchListHeader;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * Cursor currently backing the history adapter; setHistoryAdapter closes the old one before
     * replacing it.
     */
    private Cursor mHistoryCursor;
    private SearchDataManager mDataManager;
    /**
     * Pending suggestion lookup, or null once it has finished or been cancelled; onTextChanged
     * cancels it before starting another, so only the newest text's results reach the list.
     */
    private SuggestionTask mSuggest;

    private UcloudListAdapter mUcloudListAdapter;
    private AdapterEventListener mAdapterEventListener;

    /**
     * Raw results of the last search, in the same order as the adapter rows that updateList builds
     * from them; DownloadFilesTask indexes this list with mDownloadFilePosition, which relies on
     * that shared order.
     */
    private ArrayList<FileElement> mFileElements;
    /**
     * Zero-based index of the result being downloaded or streamed, not counting the list header;
     * set by the adapter event or by onItemClick.
     */
    private int mDownloadFilePosition;
    private PopupDialog mNetworkDialog;
    private PopupDialog mLoginDialog;
    private PopupDialog mDownloadDialog;
    /**
     * Task created in onCreateDialog for each progress dialog; the dialog's cancel handlers cancel
     * this instance.
     */
    private DownloadFilesTask mDownloadFilesTask;

    /**
     * The two progress ids equal mDownloadMode values 1 and 2, which lets accessNetworkDownload
     * pass the mode straight to showDialog.
     */
    private static final int DIALOG_PROGRESS_DOWNLOAD = 1;
    private static final int DIALOG_PROGRESS_STREAMING = 2;
    private final int DIALOG_NETWORK_NOT_CONNECTED = 3;
    private final int DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD = 4;
    private final int DIALOG_LOGIN_CHECK = 5;

    /**
     * 1 means hand the file to the download service, 2 means buffer and play; set before each
     * accessNetworkDownload call and reused by retries from the network dialog.
     */
    private int mDownloadMode;
    private View mLayout;
    private int mSearchType;
    /**
     * True when the download progress dialog was closed by a cancel or a failure, so its dismiss
     * listener skips marking the row as downloaded.
     */
    private boolean mDialogCancelFlag = false;

    /** called for the first time created */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        mContext = this;

        // Defaults to MUSIC_UCLOUD when the extra is missing.
        mSearchType = getIntent().getIntExtra(TYPE, MUSIC_UCLOUD);
        if (mSearchType == MUSIC_UCLOUD) {
            CONTENT_DIR_PATH = BASE_DIR_PATH + "/music";
        }
        else if (mSearchType == VIDEO_UCLOUD) {
            CONTENT_DIR_PATH = BASE_DIR_PATH + "/video";
        }
        else if (mSearchType == IMAGE_UCLOUD) {
			CONTENT_DIR_PATH = BASE_DIR_PATH + "/image";
		}

        // Derived after CONTENT_DIR_PATH, e.g. OMP/music/.temp under external storage for a music
        // search.
        TEMP_DIR_PATH = CONTENT_DIR_PATH + "/.temp";
        mDataManager = new SearchDataManager(this);
        mLayout = findViewById(R.id.layout);

        mEditQuery = (EditText) findViewById(R.id.edit_query);
        mEditQuery.setOnEditorActionListener(this);
        mEditQuery.addTextChangedListener(this);
        mEditQuery.setOnFocusChangeListener(this);
        mEditQuery.requestFocus(); // idle 상태에서 진입하였을 경우 edittext로 focus 이동.

        mHistoryList = (ListView) findViewById(R.id.history_list);
        mHistoryList.setOnItemClickListener(this);
        mHistoryList.setItemsCanFocus(false); // list item의 focus를 막아야 한다..

        // The header holds the result count and query text set in SearchTask.onPostExecute; being
        // added as non-selectable, it shifts every result row's list position up by one.
        mSearchListHeader = getLayoutInflater().inflate(R.layout.search_list_header, null, false);

        mSearchList = (ListView) findViewById(R.id.search_list);
        mSearchList.setItemsCanFocus(false); // list item의 focus를 막아야 한다..
        mSearchList.addHeaderView(mSearchListHeader, null, false);

        // The adapter's type code is the same value used as contents_type in getDbFileElements and
        // insertDB for each search type.
        if (mSearchType == MUSIC_UCLOUD) {
            mUcloudListAdapter = new UcloudListAdapter(this, 1);
        }
        else if (mSearchType == VIDEO_UCLOUD) {
            mUcloudListAdapter = new UcloudListAdapter(this, 4);
        }
        else if (mSearchType == IMAGE_UCLOUD) {
            mUcloudListAdapter = new UcloudListAdapter(this, 6);
        }

        if (mUcloudListAdapter != null) {
            mSearchList.setAdapter(mUcloudListAdapter);
        }
        mSearchList.setOnItemClickListener(this);

        // Loads the full history at once, since the box starts empty and an empty query makes the
        // task fetch all histories.
        mSuggest = new SuggestionTask();
        mSuggest.execute(mEditQuery.getText().toString());

        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.edit_del).setOnClickListener(this);

        // Event type 0 from the adapter asks the download service to handle that row; nothing
        // happens unless an SD card is mounted.
        mAdapterEventListener = new AdapterEventListener() {

            @Override
            public void onEvent(int eventType, int position, View v, String param) {
                Debug.e(false, "AdapterEventListener", "onEvent -- eventType = " + eventType + ", position = "
                        + position);

                switch (eventType) {
                    case 0: {
                        boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                        if (isSDCard == true) {
                            mDownloadFilePosition = position;
                            mDownloadMode = 1;
                            accessNetworkDownload();
                        }
                        break;
                    }
                }
            }
        };

        mUcloudListAdapter.setAdapterEventListener(mAdapterEventListener);

        // bind server download service for download request
        bindDownloadService();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Releases adapter resources before the view tree is recycled, then unbinds the service
        // that onCreate bound.
        if (mUcloudListAdapter != null) {
            mUcloudListAdapter.recycle();
            mUcloudListAdapter.stop();
            mUcloudListAdapter = null;
        }
        Util.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        unbindDownloadService();
        super.onDestroy();
    }

    /**
     * Stays null until onServiceConnected runs; download requests in accessNetworkDownload need it
     * to be set.
     */
    private IDownloadService mService = null;

    /** Bind to Download Service */
    private void bindDownloadService() {
        // Binds through an implicit intent named after the AIDL interface; BIND_AUTO_CREATE starts
        // the service if it isn't running.
        mContext.bindService(new Intent(IDownloadService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
    }

    /** UnBind Download Service */
    private void unbindDownloadService() {
        mContext.unbindService(mConnection);
    }

    /** Connection to Download Service */
    private ServiceConnection mConnection = new ServiceConnection() {

        /*
         * (non-Javadoc)
         * @see
         * android.content.ServiceConnection#onServiceConnected(android.content
         * .ComponentName, android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers mCallback right away so state updates for downloads begin arriving as soon
            // as the binding exists.
            mService = IDownloadService.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * android.content.ServiceConnection#onServiceDisconnected(android.
         * content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /** Callback for Download Service */
    private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        @Override
        public boolean updateState(final DownloadInfo downInfo, int progress) throws RemoteException {
            // Runs on a binder thread, so it only updates FileElement state here and posts
            // notifyDataSetChanged to the UI thread. It reacts only to file types 12, 13 and 15,
            // the same codes accessNetworkDownload sends for music, video and image.
            if (mUcloudListAdapter != null
                    && (downInfo.mFileType == 12
                    || downInfo.mFileType == 13
                    || downInfo.mFileType == 15)) {
                int count = mUcloudListAdapter.getCount();
                FileElement downloadedEl = (FileElement) downInfo.mElement;
                for (int i = 0; i < count; i++) {
                    UcloudListInfo uInfo = (UcloudListInfo) mUcloudListAdapter.getItem(i);
                    FileElement fileElement = uInfo.getFileElement();
                    // A row matches when both display name and last-modified value equal the
                    // service's element; every matching row is updated, not just the first, so two
                    // identical entries both take the new state.
                    if (fileElement.getDisplayName().equals(downloadedEl.getDisplayName())
                            && fileElement.getLastModified().equals(downloadedEl.getLastModified())) {
                        fileElement.mState = downInfo.mState;
                        Log.e(TAG, "mState: " + downInfo.mState);
                        // State 4 also marks the row downloaded and copies the local path from the
                        // service's element.
                        if (downInfo.mState == 4) {
                            mUcloudListAdapter.setDownloaded(i, true);
                            fileElement.setLocalPath(downloadedEl.getLocalPath());
                        }
                    }
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUcloudListAdapter.notifyDataSetChanged();
                    }
                });
                // Returns false whether or not any row matched.
                return false;
            }
            return false;
        }
    };

    /**
     * btn_search runs the query; edit_del clears the box, which fires onTextChanged and reloads
     * the full history, then puts focus back on the box.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search: {
                search();
                break;
            }

            case R.id.edit_del: {
                mEditQuery.setText(null);
                mEditQuery.requestFocus();
                break;
            }
        }
    }

    /**
     * Only the keyboard's search action is consumed; returning false for any other action leaves
     * it to the default editor handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH: {
                search();
                ret = true;
                break;
            }
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change cancels the pending lookup and starts a new one with the whole current text,
        // so the list follows only the newest text.
        if (mSuggest != null) {
            mSuggest.cancel(true);
        }
        mSuggest = new SuggestionTask();
        mSuggest.execute(s.toString());
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public void afterTextChanged(Editable s) {
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A history row fills the box with its text, puts the cursor at the end and runs the
        // search at once.
        if (parent == mHistoryList) {
            TextView tv = (TextView) view.findViewById(R.id.item);
            mEditQuery.setText(tv.getText().toString());
            Editable etext = mEditQuery.getText();
            Selection.setSelection(etext, etext.length());
            search();
        } else if (parent == mSearchList) {
            Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

            // list position includes the header view
            mDownloadFilePosition = position - 1;
            // Example: tapping the first result gives position 1, so index 0 is used both here and
            // later by DownloadFilesTask.
            UcloudListInfo ucloudListInfo = mUcloudListAdapter.getUcloudListInfo(mDownloadFilePosition);
            // A row marked downloaded plays straight from CONTENT_DIR_PATH; if that file has since
            // gone, or the row was never downloaded, the file is buffered through the streaming
            // dialog instead, and only when an SD card is mounted.
            if (ucloudListInfo.getDownloadeState() == true) {
                File file = getLocalFile(CONTENT_DIR_PATH, ucloudListInfo.getFileElement().getDisplayName());
                if (file.exists() == true)
                    processStreamingMode(file.getPath(), ucloudListInfo);
                else {
                    boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                    if (isSDCard == true) {
                        mDownloadMode = 2;
                        accessNetworkDownload();
                    }
                }
            } else {
                boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                if (isSDCard == true) {
                    mDownloadMode = 2;
                    accessNetworkDownload();
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // Swaps the input box background and shows or hides the soft keyboard to follow focus;
        // search() moves focus to mLayout, which hides the keyboard through this path.
        if (mEditQuery == v) {
            ImageView ed = (ImageView) findViewById(R.id.edit);
            if (hasFocus)
                ed.setImageResource(R.drawable.inputbox_sel);
            else
                ed.setImageResource(R.drawable.inputbox_2_nor);
            toggleKeyboard(hasFocus);
        }
    }

    private void search() {
        mQuery = mEditQuery.getText().toString();

        // An empty query does nothing; a non-empty one is stored in the history only when the data
        // manager opens.
        if (mQuery.length() > 0) {
            if (mDataManager.open() != null) {
                mDataManager.insertHistory(mQuery);
                mDataManager.close();
            }
            mLayout.requestFocus(); // move focus off the query field
            // The network call runs on the task's worker thread; results are applied in
            // onPostExecute.
            new SearchTask().execute(new Void[] {});
        }
    }

    /**
     * Keeps only the last path segment of the display name, e.g. "a/b/song.mp3" becomes song.mp3
     * inside dirPath; a null name gives an empty child, so the result names dirPath itself.
     */
    private static File getLocalFile(String dirPath, String displayName) {
        String name = displayName != null ? new File(displayName).getName() : "";
        return new File(dirPath, name);
    }

    private void toggleKeyboard(boolean bShow) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it; hiding uses the query box's
        // window token.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (bShow)
            mgr.showSoftInput(mEditQuery, InputMethodManager.SHOW_IMPLICIT);
        else
            mgr.hideSoftInputFromWindow(mEditQuery.getWindowToken(), 0);
    }

    /**
     * Detaches the old adapter and closes the previous cursor before adopting the new one, so at
     * most one history cursor is held open. A null or empty cursor leaves the list without an
     * adapter, but that cursor is still kept and closed on the next call.
     */
    private void setHistoryAdapter(String query, Cursor cursor) {
        if (mHistoryAdapter != null) {
            mHistoryList.setAdapter(null);
            mHistoryAdapter = null;
        }
        if (mHistoryCursor != null) {
            mHistoryCursor.close();
        }
        mHistoryCursor = cursor;

        if (cursor != null && cursor.getCount() > 0) {
            mHistoryAdapter = new SearchHistoryAdapter(this, query, cursor);
            mHistoryList.setAdapter(mHistoryAdapter);
        } else {
            mHistoryList.setAdapter(null);
        }
    }

    /**
     * The two lists never show together: suggestions show the history, a finished search shows the
     * results.
     */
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
     * Runs on SearchTask's worker thread, so UI work here is posted: the old network dialog is
     * removed via runOnUiThread and the login dialog is requested via mHandler. On success it only
     * sets mFileElements, which onPostExecute reads afterwards; for any status not listed,
     * mFileElements keeps its previous value.
     */
    private void accessNetwork() {
        int status = NetworkStatus.getNetworkStatus(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNetworkDialog != null) {
                    removeDialog(DIALOG_NETWORK_NOT_CONNECTED);
                }
            }
        });

        switch (status) {
            case NetworkStatus.NETWORK_ONLINE_WIFI:
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
                OMPApplication app = (OMPApplication) getApplicationContext();
                UcloudClient ucloudClient = app.getUcloudClient();
                if (ucloudClient != null && ucloudClient.isLogIn() == true) {
                    if (mSearchType == MUSIC_UCLOUD) {
                        mFileElements = ucloudClient.getAudioFileElements(mQuery);
                    } else if (mSearchType == VIDEO_UCLOUD) {
                        mFileElements = ucloudClient.getVideoFileElements(mQuery);
                    } else if (mSearchType == IMAGE_UCLOUD) {
						mFileElements = ucloudClient.getImageFileElements(mQuery);
					}

                } else {
                    // No client or no login: the login dialog is requested through mHandler, and
                    // mFileElements keeps its earlier value.
                    mHandler.sendEmptyMessage(0);
                }
                break;

            case NetworkStatus.NETWORK_NOT_ONLINE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_NETWORK_NOT_CONNECTED);
                    }
                });
                break;
        }
    }
    
    /**
     * Created while the activity is constructed on the UI thread, so its messages are handled
     * there; what 0 is the only message this code sends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0) {
                showDialog(DIALOG_LOGIN_CHECK);
            }
        }
    };

    /**
     * Rebuilds the adapter from mFileElements, marking rows that match provider records so files
     * downloaded earlier show as downloaded; a null list leaves the current rows untouched.
     */
    private void updateList() {
        if (mFileElements == null) {
            return;
        }
        mUcloudListAdapter.removeAll();
        ArrayList<FileElement> dbFileElements = getDbFileElements();
        int dbCount = dbFileElements != null ? dbFileElements.size() : 0;
        int count = mFileElements.size();
        for (int i = 0; i < count; i++) {
            FileElement element = mFileElements.get(i);
            UcloudListInfo ucloudListInfo = new UcloudListInfo(element);

            if (isDownloaded(dbFileElements, element) == true)
                ucloudListInfo.setDownloadeState(true);

            long size = new Long(element.getSize());
            ucloudListInfo.setRedableFileSize(size);

            mUcloudListAdapter.add(ucloudListInfo);
        }
        mUcloudListAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan with FileElement.isEqual against each provider record; cost is results times
     * records, e.g. 50 results against 200 records takes up to 10,000 comparisons.
     */
    private boolean isDownloaded(ArrayList<FileElement> dbFileElements, FileElement element) {
        if (dbFileElements == null)
            return false;
        boolean result = false;
        int dbSize = dbFileElements.size();
        for (int i = 0; i < dbSize; i++) {
            if (dbFileElements.get(i).isEqual(element) == true) {
                result = true;
                break;
            }
        }
        Debug.e(false, TAG, "isDownloaded -- result = " + result);
        return result;
    }

    /**
     * Loads every provider row whose contents_type matches the search type as FileElements with
     * only name, size, modification date and MIME type filled. Returns null when the query fails
     * or matches nothing, which isDownloaded treats as no downloads. Any type other than music or
     * video uses 6, the value insertDB writes for images.
     */
    private ArrayList<FileElement> getDbFileElements() {
        String WHERE_UCLOUD;
        if (mSearchType == MUSIC_UCLOUD) {
            WHERE_UCLOUD = "contents_type=" + 1;
        }
        else if (mSearchType == VIDEO_UCLOUD) {
            WHERE_UCLOUD = "contents_type=" + 4;
        }
        else{
        	WHERE_UCLOUD = "contents_type=" + 6;
        }

        // Queries the audio content URI for every type, matching where insertDB writes, so video
        // and image records are stored there too.
        Cursor cursor = getContentResolver().query(Media.Audio.CONTENT_URI, null, WHERE_UCLOUD, null, null);
        if (cursor == null) {
            Debug.e(false, TAG, "getDbFileElements -- cursor is null");
        } else {
            int cursorCount = cursor.getCount();
            Debug.e(false, TAG, "getDbFileElements -- cursorCount = " + cursorCount);
            if (cursorCount != 0) {
                ArrayList<FileElement> fileElements = new ArrayList<FileElement>(cursorCount);
                while (cursor.moveToNext()) {
                    String dispName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    String lastModified = cursor.getString(cursor
                            .getColumnIndexOrThrow("date_modified"));
                    String mediaType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                    FileElement fileElement = new FileElement(dispName, size, lastModified, mediaType, null, null);
                    fileElements.add(fileElement);
                }

                cursor.close();
                return fileElements;
            } else {
                cursor.close();
                return null;
            }
        }
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // finalId lets the anonymous listeners below tell which of the shared dialog ids built
        // them.
        final int finalId = id;
        switch (id) {
            case DIALOG_PROGRESS_DOWNLOAD:
            case DIALOG_PROGRESS_STREAMING: {
                // A new task per dialog, because an AsyncTask instance can run only once.
                mDownloadFilesTask = new DownloadFilesTask();
                mDownloadDialog = new PopupDialog(this, "progress");
                if (finalId == DIALOG_PROGRESS_DOWNLOAD) {
                    mDownloadDialog.setMessage(getString(R.string.downloading));
                } else if (finalId == DIALOG_PROGRESS_STREAMING) {
                    mDownloadDialog.setMessage(getString(R.string.on_buffering));
                }

                mDownloadDialog.setCancelable(true);
                mDownloadDialog.setNeutralButton (R.string.cancel);
                mDownloadDialog.setOnClickListener(new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case DialogInterface.BUTTON_NEUTRAL:
                            Log.e("DialogInterface", "Progress Dialog Cancel");
                            // Cancelling the task first lets its onCancelled remove the dialog;
                            // cancelling the dialog also fires the cancel listener set for the
                            // download dialog.
                            mDownloadFilesTask.cancel(true);
                            mDownloadDialog.cancel();
                            break;
                        }
                    }
                });

                Debug.e(false,"SearchUcloudActivity", "onCreateDialog -- execute DownloadFilesTask");

                // The task starts as soon as the dialog is built; execute runs onPreExecute right
                // away on this thread, and it reads mDownloadDialog, which is already assigned
                // above.
                if (DIALOG_PROGRESS_DOWNLOAD == id) {
                    mDownloadFilesTask.execute(Integer.valueOf(DownloadFilesTask.DOWNLOAD_MODE));

                    // Reset for each download so an earlier cancel doesn't suppress this one's
                    // completion handling.
                    mDialogCancelFlag = false;

                    // if onCancel call : cancel() call and onDismiss call
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // Set before removal so the dismiss that follows a cancel is not taken
                            // as completion.
                            mDialogCancelFlag = true;
                            mDownloadFilesTask.cancel(true);
                            removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        }
                    });

                    // dismissed without cancel : download completed
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Reached on the normal path when MediaScannerNotifier dismisses the
                            // dialog after recording the file; the row at mDownloadFilePosition is
                            // then marked downloaded and the dialog discarded.
                            if (mDialogCancelFlag == false) {
                                mUcloudListAdapter.setDownloaded(mDownloadFilePosition, true);
                                mUcloudListAdapter.notifyDataSetChanged();
                                removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                                Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (DIALOG_PROGRESS_STREAMING == id) {
                    // Streaming sets no cancel or dismiss listeners: onPostExecute removes the
                    // dialog and starts the player.
                    mDownloadFilesTask.execute(Integer.valueOf(DownloadFilesTask.STREAMING_MODE));
                }

                return mDownloadDialog;
            }
            // One confirm dialog serves both no-network cases; the retry button reruns the search
            // or the download attempt, depending on which id built it.
            case DIALOG_NETWORK_NOT_CONNECTED:
            case DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD: {
                mNetworkDialog = new PopupDialog(this, "confirm");
                mNetworkDialog.setTitle(R.string.network_title);
                mNetworkDialog.setMessage(R.string.network_not_conneted);
                mNetworkDialog.setPositiveButton(R.string.retry);
                mNetworkDialog.setNegativeButton(R.string.confirm);
                mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                if (DIALOG_NETWORK_NOT_CONNECTED == finalId) {
                                    new SearchTask().execute(new Void[] {});
                                } else if (DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD == finalId) {
                                    // Retries with the current mDownloadMode and
                                    // mDownloadFilePosition, which still hold the values from the
                                    // failed attempt.
                                    accessNetworkDownload();
                                }
                                dialog.dismiss();
                                break;
                            }

                            case Dialog.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                });

                mNetworkDialog.show();
                return mNetworkDialog;
            }
            // The positive button opens the login settings screen; neither button retries the
            // search afterwards.
            case DIALOG_LOGIN_CHECK: {
                mLoginDialog = new PopupDialog(this, "confirm");
                mLoginDialog.setTitle(R.string.login_alert_title);
                mLoginDialog.setMessage(R.string.login_alert_ucloud);
                mLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                Intent intent = new Intent(mContext, SettingLoginActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            }

                            case Dialog.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                });

                mLoginDialog.show();
                return mLoginDialog;
            }
            default:
                break;
        }
        return null;
    }

    // mode = 1 -> download / mode = 2 -> streaming
    private void accessNetworkDownload() {
        // Runs on the UI thread, unlike accessNetwork, so it calls showDialog directly. Only Wi-Fi
        // and permitted 3G go ahead; any status not listed does nothing.
        int status = NetworkStatus.getNetworkStatus(this);
        // Drops any cached no-network dialog so a later showDialog rebuilds it with fresh
        // listeners.
        if (mNetworkDialog != null) {
            removeDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
        }

        switch (status) {
            case NetworkStatus.NETWORK_ONLINE_WIFI:
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:

                OMPApplication app = (OMPApplication) getApplicationContext();
                UcloudClient ucloudClient = app.getUcloudClient();
                if (ucloudClient != null && ucloudClient.isLogIn() == true) {
                    // For a service download, the element's state picks the action: 0 requests a
                    // download with the type code for this search type, while 1 or 2 sends a
                    // cancel, so a second tap on a row in those states stops it; other states are
                    // ignored.
                    if (mDownloadMode == 1) { // Download mode
                        UcloudListInfo info = (UcloudListInfo) mUcloudListAdapter.getItem(mDownloadFilePosition);
                        switch (info.getFileElement().getState()) {
                            case 0: {
                                try {
                                    if (mSearchType == MUSIC_UCLOUD) {
                                        mService.requestUcloudDownload(info.getFileElement(), 12);
                                    }
                                    else if (mSearchType == VIDEO_UCLOUD) {
                                        mService.requestUcloudDownload(info.getFileElement(), 13);
                                    }
                                    else{
                                    	mService.requestUcloudDownload(info.getFileElement(), 15);
                                    }
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                                break;
                            }
                            case 1:
                            case 2:
                                try {
                                    mService.requestUcloudCancel(info.getFileElement());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        // Mode 2 equals DIALOG_PROGRESS_STREAMING, so this builds the buffering
                        // dialog, which starts DownloadFilesTask.
                        showDialog(mDownloadMode);
                    }
                } else {
                    showDialog(DIALOG_LOGIN_CHECK);
                }
                break;

            case NetworkStatus.NETWORK_NOT_ONLINE:
                showDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
                break;
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Cancels any pending suggestion lookup so its onPostExecute can't switch the view
            // back to the history after results appear.
            if (mSuggest != null)
                mSuggest.cancel(true);
            super.onPreExecute();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            accessNetwork();
            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
        	
        	// A missing result list shows a count of 0.
        	String cntStr = "0";
        	if (mFileElements != null){
        		cntStr = Integer.toString(mFileElements.size());
        	}

            // start index and end index for the count information
            int start = 5;
            // The highlight assumes the count digits begin at index 5 of the formatted
            // search_result string; e.g. a count of "12" colours indices 5 and 6, since end 7 is
            // exclusive.
            int end = start + cntStr.length();
                    
        	String str = String.format(getString(R.string.search_result), cntStr);
			// color format setting for header
			SpannableStringBuilder sps = new SpannableStringBuilder(str);
			ForegroundColorSpan fcs_sky = new ForegroundColorSpan(Color
					.parseColor("#4371a0"));
			sps.setSpan(fcs_sky, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((TextView) mSearchListHeader.findViewById(R.id.cnt)).setText(sps);
            ((TextView) mSearchListHeader.findViewById(R.id.query)).setText(mQuery);
            // Rows are rebuilt after the header text is set, then the result list replaces the
            // history list.
            updateList();
            showHistoryList(false);
            super.onPostExecute(result);
        }
    }

    private class SuggestionTask extends AsyncTask<String, Void, Cursor> {
        /**
         * Own copy of the query, shadowing the activity's mQuery, so history highlighting uses the
         * text this task looked up rather than the last submitted search.
         */
        private String mQuery;

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Cursor doInBackground(String... arg0) {
            // Uses only the first parameter; a non-empty query filters the history, an empty or
            // null one returns all entries.
            mQuery = arg0[0];
            Cursor cursor = null;
            if (mDataManager.open() != null) {
                if (mQuery != null && mQuery.length() > 0) {
                    cursor = mDataManager.findHistory(mQuery);
                } else {
                    cursor = mDataManager.fetchAllHistories();
                }
                mDataManager.close();
            }
            return cursor;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Cursor cursor) {
            // Hands cursor ownership to setHistoryAdapter, which closes it on the next
            // replacement.
            setHistoryAdapter(mQuery, cursor);
            showHistoryList(true);
            // Clears the field so it no longer refers to a finished task.
            mSuggest = null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            Log.i(TAG, "canceled");
            // Clears the field only if it still points at this task; onTextChanged has usually
            // assigned a newer task by then, which must be kept.
            if (mSuggest == this) {
                mSuggest = null;
            }
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            // A cancelled task's cursor never reaches setHistoryAdapter, so it is closed here.
            if (cursor != null) {
                cursor.close();
            }
            super.onCancelled(cursor);
        }
    }

    private void processDownloadMode(String path, FileElement fileElement) {
        Debug.e(false, TAG, "processDownloadMode -- path = " + path);
        // Picks the MIME type from the search type rather than from the file, then hands off to
        // MediaScannerNotifier, which records the file and closes the download dialog.
        String mimeType = mSearchType == VIDEO_UCLOUD ? "video/mp4"
                : (mSearchType == IMAGE_UCLOUD ? "image/jpeg" : "audio/mpeg");
        new MediaScannerNotifier(this, path, mimeType, fileElement);
    }

    private void processStreamingMode(String path, FileElement fileElement) {
        // Used after buffering to the temp folder: the title is the display name and artist and
        // art are placeholders; music keeps the element's own MIME type while video and image get
        // fixed types.
        String fileUri, title, type, artUri, singer;
        fileUri = "file://" + path;
        title = fileElement.getDisplayName();
        artUri = "file:///default";
        singer = "unknown";
        type = "";
        
        if (mSearchType == MUSIC_UCLOUD) {
            type = fileElement.getMediaType();
        }
        else if (mSearchType == VIDEO_UCLOUD) {
            type = "video/mp4";
        }
        else if (mSearchType == IMAGE_UCLOUD) {
            type = "image/jpeg";
        }
		

        PlayerUtil.startPlayer(this, fileUri, title,
                type, artUri, singer);
    }

    /**
     * Used for rows already downloaded: music takes title, artist and album art from the list
     * info, video uses the display name; for images title, type and artist stay empty strings.
     */
    private void processStreamingMode(String path, UcloudListInfo ucloudInfo) {

        String fileUri = "file://" + path;
        String title = "";
        String type = "";
        String artist = "";
        String artUri = "file:///default";

        if (mSearchType == MUSIC_UCLOUD) {
            title = ucloudInfo.getTitle();
            artist = ucloudInfo.getArtist();
            type = ucloudInfo.getFileElement().getMediaType();
            if (ucloudInfo.getAlbumArtUri() != null) {
                artUri = ucloudInfo.getAlbumArtUri().getPath();
            }
        }else if (mSearchType == VIDEO_UCLOUD) {
            title = ucloudInfo.getFileElement().getDisplayName();
            type = "video/mp4";
            artist = "unknown";
        }

        PlayerUtil.startPlayer(this, fileUri, title, type, artUri, artist);
    }

    /**
     * Records a finished download under the audio content URI with the scanner's id as audio_id
     * and the same contents_type codes getDbFileElements filters on, so the next search marks this
     * file downloaded through isDownloaded.
     */
    private void insertDB(FileElement fileElement, int id) {
        ContentResolver cr = SearchUcloudActivity.this.getContentResolver();

        ContentValues values = new ContentValues();
        if (mSearchType == MUSIC_UCLOUD) {
            values.put("contents_type", 1); //MUSIC_UCLOUD
        }
        else if (mSearchType == VIDEO_UCLOUD) {
            values.put("contents_type", 4); //VIDEO_UCLOUD                
        }
        else if (mSearchType == IMAGE_UCLOUD) {
            values.put("contents_type", 6); //IMAGE_UCLOUD                
        }
        values.put("audio_id", id);
        values.put("_display_name", fileElement.getDisplayName());
        values.put("_size", fileElement.getSize());
        values.put("date_modified", fileElement.getLastModified());
        values.put("mime_type", fileElement.getMediaType());
        cr.insert(Media.Audio.CONTENT_URI, values);
    }

    /**
     * Copies one result to local storage under the progress dialog: DOWNLOAD_MODE keeps it in
     * CONTENT_DIR_PATH, STREAMING_MODE buffers it in TEMP_DIR_PATH for the player. The result is
     * the written path, or null on cancel, a failed open or a failed read.
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {
        private FileElement mDownloadFileElement;
        private InputStream mInputStream;
        private long mTotalBytesRead;
        private int mMode;

        /**
         * Values match mDownloadMode 1 and 2 and the two progress dialog ids.
         */
        private static final int DOWNLOAD_MODE = 1;
        private static final int STREAMING_MODE = 2;

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            Debug.e(false,"DownloadFilesTask", "onPreExecute -- in");

            // Runs on the UI thread before doInBackground. The stream is opened in
            // doInBackground, and a null stream makes it return null without touching any file.
            mDownloadFileElement = mFileElements.get(mDownloadFilePosition);

            // The progress maximum is the element size, which onProgressUpdate fills with byte
            // counts.
            mDownloadDialog.setMax(new Integer(mDownloadFileElement.getSize()));

            super.onPreExecute();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(Integer... params) {
            // Mode from the execute argument; onPostExecute and processCacelled read it later on
            // the UI thread.
            mMode = params[0];
            String dirPath = null;

            Debug.e(false, "DownloadFilesTask", "doInBackground -- mMode = " + mMode);
            OMPApplication app = (OMPApplication) getApplicationContext();
            UcloudClient ucloudClient = app.getUcloudClient();
            // The stream is opened on the worker thread; a null stream skips all file work and
            // returns null.
            mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
            mTotalBytesRead = 0;
            if (mInputStream != null) {
                if (DOWNLOAD_MODE == mMode) {
                    dirPath = CONTENT_DIR_PATH;
                } else if (STREAMING_MODE == mMode) {
                    dirPath = TEMP_DIR_PATH;

                    // Empties the temp folder first so only the file being streamed remains there.
                    deleteAllFiles(dirPath);

                }

                File file = getLocalFile(dirPath, mDownloadFileElement.getDisplayName());
                // Creates the target folder on first use; FileOutputStream then creates or
                // truncates the file itself.
                file.getParentFile().mkdirs();

                FileOutputStream fileOutput = null;
                try {
                    fileOutput = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    closeStream(mInputStream);
                    return null;
                }

                int bytesRead = 0;
                // At most 32 KB per read; e.g. if every read fills the buffer, a 100,000-byte file
                // takes reads of 32768, 32768, 32768 and 1696 bytes, then -1.
                byte[] buffer = new byte[32 * 1024];
                boolean readFailed = false;


                while (true) {
                    // Checked before every read so a cancel from the dialog stops the copy within
                    // one chunk.
                    if (isCancelled()) {
                        Debug.e(false, "DownloadFilesTask", "doInBackground -- cancelled");
                        break;
                    }

                    bytesRead = 0;
                    try {
                        bytesRead = mInputStream.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        readFailed = true;
                        break;
                    }
                    // Zero-byte reads are still published and written; only -1 ends the loop as
                    // success. A write error is logged and the loop carries on.
                    if (bytesRead >= 0) {
                        publishProgress(bytesRead);
                        mTotalBytesRead += bytesRead;
                        try {
                            fileOutput.write(buffer, 0, bytesRead);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else { //  when mInputStream was ended with success.
                        break;
                    }
                }
                // Both streams are closed on every exit from the loop, cancelled or not.
                closeStream(fileOutput);
                closeStream(mInputStream);
                // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
                // onPostExecute. A failed read also returns null.
                return (!isCancelled() && !readFailed) ? file.getPath() : null;
            }
            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Skips progress after cancellation, when the dialog may already be removed.
            if (!isCancelled()) {
                mDownloadDialog.incrementProgressBy(progress[0].intValue());
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            Debug.e(false,"DownloadFilesTask", "onCancelled()");
            // Runs on the UI thread in place of onPostExecute when the task was cancelled.
            processCacelled();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {
            // Null means a missing stream or a failure; the flag is set so a later dismiss of the
            // download dialog is not taken as success.
            if (result == null) {
                mDialogCancelFlag = true;
                processCacelled();
                return;
            }
            if (DOWNLOAD_MODE == mMode) {
                // The download dialog stays up until the media scanner finishes;
                // MediaScannerNotifier then dismisses or removes it.
                processDownloadMode(result, mDownloadFileElement); // downlaod
            } else if (STREAMING_MODE == mMode) {
                removeDialog(DIALOG_PROGRESS_STREAMING);
                processStreamingMode(result, mDownloadFileElement); // streaming
            }
        }

        /**
         * Deletes only the folder's direct children; when listFiles returns null, as for a missing
         * folder, nothing is deleted.
         */
        private void deleteAllFiles(String dirPath) {
            File dir = new File(dirPath);

            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
        }

        private void closeStream(Closeable stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes whichever progress dialog this mode used and tells the user which file stopped.
         */
        private void processCacelled() {
            if (DOWNLOAD_MODE == mMode) {
                removeDialog(DIALOG_PROGRESS_DOWNLOAD);
            } else if (STREAMING_MODE == mMode) {
                removeDialog(DIALOG_PROGRESS_STREAMING);
            }

            Toast.makeText(SearchUcloudActivity.this, mDownloadFileElement.getDisplayName()
            + getString(R.string.download_canceled), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connects to the media scanner on construction, scans the downloaded file once connected, and
     * turns the scan result into a database record or a failure message.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;
        FileElement mFileElement;

        public MediaScannerNotifier(Context context, String path, String mimeType, FileElement fileElement) {
            mContext = context;
            mPath = path;
            mMimeType = mimeType;
            mFileElement = fileElement;
            mConnection = new MediaScannerConnection(mContext, this);
            // Scanning waits for onMediaScannerConnected; connect() only starts the connection.
            mConnection.connect();
        }

        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mMimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            // The content URI's last segment is the new row id, e.g. a URI ending in /123 gives
            // 123; a null URI or an id of 0 counts as failure.
            String result = uri != null ? uri.getLastPathSegment() : null;
            int id = 0;

            if (result == null)
                id = 0;
            else
                id = new Integer(result);

            if (id <= 0) {
                mConnection.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Fail Download Process", Toast.LENGTH_SHORT).show();
                        // The flag makes the dismiss listener skip the success path; removeDialog
                        // closes and discards the download dialog.
                        mDialogCancelFlag = true;
                        removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                    }
                });
            } else {
                // insertDB runs before the dismiss, so the record exists when the dismiss listener
                // marks the row downloaded.
                insertDB(mFileElement, id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismissDialog rather than removeDialog, so the dismiss listener sees the
                        // flag still false and runs the success path, which then removes the
                        // dialog.
                        dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
                    }
                });
                mConnection.disconnect();
            }
        }
    }
}
