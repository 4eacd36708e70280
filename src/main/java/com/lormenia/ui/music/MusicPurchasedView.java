/*
 * Runs a three-tab screen of purchased tracks and videos. Each tab's ListView is filled page by
 * page from the DosirakClient listing for that tab index. Tapping a row plays a local copy when
 * one exists; otherwise DownloadFilesTask fetches the file and hands it to the player. A row's
 * download button instead asks the download service to start or cancel a transfer. Before any
 * request, accessNetworkFolderListing and accessNetworkDownload check network status, stored login
 * and server data, and report problems as numbered dialogs that the host activity builds through
 * onCreateDialog. The host must forward onPause, onResume, onDestroy and onCreateDialog, and
 * mTabHost's current tab picks the list, adapter, footer and listing used by every step.
 */
package com.lormenia.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.DosirakLogInUtil;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.dosirak.MP3DownResponse;
import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.component.AdapterEventListener;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.hardware.HardwareInfo;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.common.provider.Media;
import com.lormenia.common.service.DownloadInfo;
import com.lormenia.common.service.IDownloadService;
import com.lormenia.common.service.IDownloadServiceCallback;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.video.VideoUcloudView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Not an Activity itself: it casts the given Context to Activity and borrows that activity's
 * views, managed dialogs and UI thread, so it must be built after the activity's content view
 * holds the three list layouts.
 */
public class MusicPurchasedView {
    private final static String      TAG                    = "MusicPurchasedView";

    /**
     * Downloads go under the external storage root. MUSIC_DIR_PATH is public so other screens can
     * find saved tracks, and the hidden .temp folder holds the single buffered file of the latest
     * streaming download.
     */
    private static final String      BASE_DIR_PATH          = Environment.getExternalStorageDirectory() + "/OMP";
    public static final String       MUSIC_DIR_PATH         = BASE_DIR_PATH + "/music";
    private static final String      MUSIC_TEMP_DIR_PATH    = MUSIC_DIR_PATH + "/.temp";

    /**
     * These ids go to Activity.showDialog and come back to onCreateDialog. The first two share
     * their values with DownloadFilesTask.DOWNLOAD_MODE (1) and STREAMING_MODE (2), so
     * accessNetworkDownload can pass the streaming mode straight to showDialog as a dialog id.
     */
    private static final int DIALOG_PROGRESS_DOWNLOAD       = 1;
    private static final int DIALOG_PROGRESS_STREAMING      = 2;
    private final int DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING = 3;
    private final int DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD       = 4;
    private final int DIALOG_LOGIN_CHECK                = 5;
    private final int DIALOG_INIT_LOGIN_CHECK           = 6;
    private final int DIALOG_CHECK_3G_FILE_SIZE         = 7;
    private final int DIALOG_NETWORK_ROAMING_FOLDER_LISTING         = 8;
    private final int DIALOG_NETWORK_ROAMING_DOWNLOAD               = 9;
    private final int DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING       = 10;
    private final int DIALOG_NETWORK_3G_PERMIT_DOWNLOAD             = 11;
    public static final int DIALOG_RETRY_LOG_IN                     = 12;
    private final int DIALOG_SERVER_ERROR                           = 13;
    private final int DIALOG_DOWNLOAD_EXPIRE_DATE_ERROR             = 14;
    
    /**
     * Number of tabs, and the length of the three parallel arrays below. Every array is indexed by
     * mTabHost.getCurrentTab().
     */
    private final int TAP_SIZE = 3;
    
    /**
     * Index 0 is bound to the non-DRM list views, 1 to the DRM list and 2 to the music video list.
     * The TabHost's tab order must follow the same order, because tag checks such as "music_video"
     * and index checks such as curTab == 0 are mixed throughout.
     */
    private ListGroup[] mListArray = new ListGroup[TAP_SIZE];
    private MusicPurchasedListAdapter[] mListAdapterArray = new MusicPurchasedListAdapter[TAP_SIZE];
    private View[] mFooterArray = new View[TAP_SIZE];

    private Activity                 mActivity;
    private Context                  mContext;
    private TabHost                  mTabHost;
    private AdapterEventListener mAdapterEventListener;
    /**
     * Songs of the current tab as last read from the DosirakClient. Row positions in the current
     * adapter are used directly as indices into this list, so the two must stay in the same order
     * and length.
     */
    private ArrayList<SongElement>   mSongElements;
    /**
     * Set by a row tap or a download-button event just before accessNetworkDownload,
     * downloadProcess or a progress dialog reads it. Retried flows reuse the last value.
     */
    private int                      mDownloadFilePosition;
    private DosirakSongDownListingTask mDosirakSongDownListingTask;
    private DownloadFilesTask        mDownloadFilesTask;
    private PopupDialog                 mListDialog;
    /**
     * Login progress shown by the retry-login dialog. MusicLoginAsyncTask.onPostExecute cancels it
     * when the login attempt ends.
     */
    PopupDialog                         mDialog;
    private PopupDialog                 mDownloadDialog;
    private PopupDialog                 mNetworkDialog;
    private PopupDialog                 mLoginDialog;
    private PopupDialog                 mInitLoginDialog;
    private PopupDialog                 mRoamingDialog;
    private PopupDialog                 m3gPermitDialog;
    private PopupDialog                 mRetryLoginDialog;
    /**
     * True from the moment a progress dialog is cancelled. While it is set, row taps only show a
     * "canceling" toast. It is cleared when a download progress dialog is built, when
     * DownloadFilesTask's loop notices the cancel, and in DownloadFilesTask.onPostExecute.
     */
    private boolean                  mDialogCancelFlag = false;
    /**
     * Set on any failed transfer or media scan, so the download dialog's dismiss listener does not
     * mark the row as downloaded.
     */
    private boolean                  mDownloadErrorFlag = false;
    /**
     * DOWNLOAD_MODE when the row's download button fired, STREAMING_MODE when the row itself was
     * tapped. accessNetworkDownload branches on it after all checks pass.
     */
    private int mDownloadMode;

    /**
     * Refetched from OMPApplication on register and unregister. When it is null, no progress
     * callbacks arrive.
     */
    private IDownloadService         mService = null;
    /**
     * The download service calls this through its AIDL stub, possibly off the main thread, so all
     * adapter work is posted to the UI thread. Only the visible tab's adapter is touched.
     */
    private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        @Override
        public boolean updateState(DownloadInfo downInfo, int dPresent) throws RemoteException {
            if (null == mListAdapterArray && mListAdapterArray.length <= 0) {
                return false;
            }
            int curTab = mTabHost.getCurrentTab();
            String curTabTag = mTabHost.getCurrentTabTag();

            // only mp3 updates on the non-DRM tab and video updates on the music video tab are shown
            if (!((downInfo.mFileType == 11 && curTabTag.equals("non_drm"))
                    || (downInfo.mFileType == 14 && curTabTag.equals("music_video")))) {
                return false;
            }
            
            // The adapter, element and state are copied into finals so the posted Runnable sees
            // the values of this call.
            final MusicPurchasedListAdapter adapter = mListAdapterArray[curTab];
            final SongElement downloadedEl = (SongElement) downInfo.mElement;
            final int fileType = downInfo.mFileType;
            final int state = downInfo.mState;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // Rows are matched by song ID rather than by object. Each match gets the new state on
            // its own SongElement, which accessNetworkDownload later reads to choose between
            // starting and cancelling.
            int count = adapter.getCount();

            for (int i = 0; i < count; i++) {
                MusicPurchasedListInfo sInfo = (MusicPurchasedListInfo) adapter.getItem(i);
                final SongElement songElement = sInfo.mSongElement;
                if (songElement.getSongID().equals(downloadedEl.getSongID())) {
                    songElement.setState(state);
                    if (fileType == 11) {
                        Log.e(TAG, "mState: " + state);
                    }
                    
                    // Only state 4 flips the row's downloaded flag. Other states update the stored
                    // state without marking the row.
                    if (state == 4) {
                        adapter.setDownloaded(i, true);
                    }
                }

            }

                    adapter.notifyDataSetChanged();
                }
            });

            return false;
        }
    };

    /**
     * Set when the user cancels the first-page loading dialog. The listing task checks it between
     * steps and drops its result. processGetSongDownList then shows what is cached instead of
     * fetching, and the task's onPostExecute clears it.
     */
    private boolean                  mListCancelFlag        = false;
    /**
     * True while a first-page listing runs. onResume skips reloading while it is set, and onPause
     * clears it when it aborts that listing.
     */
    private boolean                  mLockListUpdate        = false;
    /**
     * True while a next-page fetch runs. It stops onScroll from starting more fetches and blocks
     * the download-button event. updateList(boolean) clears it when the list has rows, and
     * addNextPage clears it when no fetch starts.
     */
    private boolean                  mLockListView;

    /**
     * Wires the three tabs in order, then registers the service callback. If inflating a footer
     * throws InflateException, the constructor returns early, so later tabs stay unwired and no
     * callback is registered.
     */
    public MusicPurchasedView(Context context, TabHost tabHost) {
        mContext = context;
        mActivity = (Activity) mContext;
        mTabHost = tabHost;

        // Creates the storage folders first, so the download and temp paths used by
        // DownloadFilesTask exist.
        createDefaultDir();
        
        for (int i = 0; i < mListAdapterArray.length; i++) {
            mListAdapterArray[i] = new MusicPurchasedListAdapter(mContext);
        }
        
        for (int i = 0; i < mListArray.length; i++) {
            mListArray[i] = new ListGroup();
        }
        
        //0
        mListArray[0].layout = (ViewGroup) mActivity.findViewById(R.id.list_non_drm_layout);
        mListArray[0].list = (ListView) mActivity.findViewById(R.id.list_non_drm);
        try {
            LayoutInflater inflate = mActivity.getLayoutInflater();
            mFooterArray[0] = inflate.inflate(R.layout.list_footer_view, null);
        } catch (InflateException e) {
            e.printStackTrace();

            return;
        }
        // A footer is added before setAdapter and removed right after. On older platform releases,
        // ListView accepts footers added later only if one was present when the adapter was set;
        // this lets checkFooterVisible add or remove the loading footer at any time.
        mListArray[0].list.addFooterView(mFooterArray[0]);
        mListArray[0].list.setAdapter(mListAdapterArray[0]);
        mListArray[0].list.removeFooterView(mFooterArray[0]);
        // Focus stays on whole rows rather than their child views, so row taps reach the item
        // click listener below.
        mListArray[0].list.setItemsCanFocus(false);
        
        mListArray[0].list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

                // When the loading footer is shown, it is the last position. For example, 20 songs
                // plus a footer give getCount 21, so a click at position 20 is the footer and is
                // ignored.
                if (mListArray[0].list.getFooterViewsCount() != 0
                        && mListArray[0].list.getCount() == position + 1) {
                    Debug.e(false, TAG, "onItemClick -- footer click");
                } else if (mDialogCancelFlag) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.buffering_canceling), 
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A tap means play. downloadProcess decides between a local file and a
                    // streaming download.
                    mDownloadFilePosition = position;
                    downloadProcess();
                }
            }
        });

        // Shared by tabs 0 and 2; tab 1 calls disableDownload and gets no listener. Only event
        // type 0 is handled. It starts or cancels a transfer through accessNetworkDownload, but
        // not while a page fetch holds mLockListView, and not when checkSDMounted reports no SD
        // card.
        mAdapterEventListener = new AdapterEventListener() {
            @Override
            public void onEvent(int eventType, int position, View view, String param) {
                Debug.e(false, "AdapterEventListener", "onEvent -- eventType = " + eventType + ", position = " + position);

                switch (eventType) {
                    case 0:
                        if (!mLockListView) {
                            boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                            if (isSDCard) {
                                mDownloadFilePosition = position;
                                // DOWNLOAD_MODE makes accessNetworkDownload talk to the download
                                // service instead of opening a progress dialog.
                                mDownloadMode = DownloadFilesTask.DOWNLOAD_MODE;
                                accessNetworkDownload();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mListAdapterArray[0].setAdapterEventListener(mAdapterEventListener);
        
        mListArray[0].list.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
              
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, first 12 plus 8 visible equals
                // 20 total. onScroll is called repeatedly while scrolling, so mLockListView keeps
                // a second page request from starting before the first returns.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !mLockListView) {
                    addNextPage();
                }
            }
        });
        
        // 1
        mListArray[1].layout = (ViewGroup) mActivity.findViewById(R.id.list_drm_layout);
        mListArray[1].list = (ListView) mActivity.findViewById(R.id.list_drm);
        try {
            LayoutInflater inflate = mActivity.getLayoutInflater();
            mFooterArray[1] = inflate.inflate(R.layout.list_footer_view, null);
        } catch (InflateException e) {
            e.printStackTrace();

            return;
        }
        mListArray[1].list.addFooterView(mFooterArray[1]);
        mListArray[1].list.setAdapter(mListAdapterArray[1]);
        mListArray[1].list.removeFooterView(mFooterArray[1]);
        // Rows on the DRM tab can only be tapped to stream; their download button is turned off in
        // the adapter.
        mListAdapterArray[1].disableDownload();
        mListArray[1].list.setItemsCanFocus(false);
        
        mListArray[1].list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

                if (mListArray[1].list.getFooterViewsCount() != 0
                        && mListArray[1].list.getCount() == position + 1) {
                    Debug.e(false, TAG, "onItemClick -- footer click");
                } else if (mDialogCancelFlag) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.buffering_canceling), 
                            Toast.LENGTH_SHORT).show();
                } else {
                    mDownloadFilePosition = position;
                    downloadProcess();
                }
            }
        });
        mListArray[1].list.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
              
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !mLockListView) {
                    addNextPage();
                }
            }
        });

        //2
        mListArray[2].layout = (ViewGroup) mActivity.findViewById(R.id.list_music_video_layout);
        mListArray[2].list = (ListView) mActivity.findViewById(R.id.list_music_video);
        try {
            LayoutInflater inflate = mActivity.getLayoutInflater();
            mFooterArray[2] = inflate.inflate(R.layout.list_footer_view, null);
        } catch (InflateException e) {
            e.printStackTrace();

            return;
        }
        mListArray[2].list.addFooterView(mFooterArray[2]);
        mListArray[2].list.setAdapter(mListAdapterArray[2]);
        mListArray[2].list.removeFooterView(mFooterArray[2]);
        mListArray[2].list.setItemsCanFocus(false);
        
        mListArray[2].list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

                if (mListArray[2].list.getFooterViewsCount() != 0
                        && mListArray[2].list.getCount() == position + 1) {
                    Debug.e(false, TAG, "onItemClick -- footer click");
                } else if (mDialogCancelFlag) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.buffering_canceling), 
                            Toast.LENGTH_SHORT).show();
                } else {
                    mDownloadFilePosition = position;
                    downloadProcess();
                }
            }
        });

        mListAdapterArray[2].setAdapterEventListener(mAdapterEventListener);
        
        mListArray[2].list.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
              
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !mLockListView) {
                    addNextPage();
                }
            }
        });
        // Registered last, after every list is wired, because callbacks read the adapters and
        // mTabHost. onDestroy removes it.
        registerDownloadCallback();
    }

    /**
     * If the first-page loading dialog is still up, the listing task is cancelled and the lock
     * released, so the next onResume starts a fresh listing. mDosirakSongDownListingTask is always
     * set together with mListDialog in processGetSongDownList.
     */
    protected void onPause() {
        if (mListDialog != null && mListDialog.isShowing()) {
            mListDialog.dismiss();
            mDosirakSongDownListingTask.cancel(true);
            mLockListUpdate = false;
        }
    }

    /**
     * Starts from the "no item" placeholder with every list hidden. The network check and listing
     * then show the current tab's rows again. Nothing happens while an earlier first-page listing
     * still holds mLockListUpdate.
     */
    protected void onResume() {
        if (!mLockListUpdate) {
            mActivity.findViewById(R.id.purchased_no_item).setVisibility(View.VISIBLE);
            for (int i = 0; i < mListArray.length; i++) {
                mListArray[i].layout.setVisibility(View.GONE);
            }

            accessNetworkFolderListing();
        }
    }

    protected void onDestroy() {
        unregisterDownloadCallback();
    }

    /**
     * A RemoteException is only logged; the screen then works without live download progress.
     */
    private void registerDownloadCallback() {
        mService = ((OMPApplication) mContext.getApplicationContext()).getDownloader();
        if (mService != null) {
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Looks the service up again instead of relying on mService, so it unregisters from whatever
     * instance the application holds now.
     */
    private void unregisterDownloadCallback() {
        mService = ((OMPApplication) mContext.getApplicationContext()).getDownloader();
        if (mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * A row the local database lists as downloaded is looked for on disk under the title-based
     * file name. If the file exists, it plays directly with no network. If the file is gone, or
     * the row was never downloaded, a streaming download starts after the SD card check; with no
     * SD card nothing happens.
     */
    private void downloadProcess() {
        int curTab = mTabHost.getCurrentTab();
        MusicPurchasedListInfo listInfo = mListAdapterArray[curTab].getListInfo(mDownloadFilePosition);

        Debug.e(false, TAG, "downloadProcess -- listInfo.mIsDownloaded = " + listInfo.mIsDownloaded);
        if (listInfo.mIsDownloaded) {
            String path;
            String fileName;
            if (mTabHost.getCurrentTabTag().equals("music_video")) {
                path = VideoUcloudView.VIDEO_DIR_PATH;
                fileName = listInfo.mSongElement.getSongTitle() + ".mp4";
            } else {
                path = MUSIC_DIR_PATH;
                fileName = listInfo.mSongElement.getSongTitle() + ".mp3";
            }
            Debug.e(false, TAG, "downloadProcess -- fileName before = " + fileName);
            // DownloadFilesTask runs the same getSTRFilter on the same title and extension when it
            // saves, so the lookup here finds files written by it.
            fileName = CharacterUtil.getSTRFilter(fileName);
            Debug.e(false, TAG, "downloadProcess -- fileName after = " + fileName);
            File file = new File(path, fileName);

            if (file.exists()) {
                processStreamingMode(file.getPath(), listInfo.mSongElement, listInfo.mSongElement.getAbmImgPath());
            } else {
                boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                if (isSDCard) {
                    mDownloadMode = DownloadFilesTask.STREAMING_MODE;
                    accessNetworkDownload();
                }
            }
        } else {
            boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
            if (isSDCard) {
                mDownloadMode = DownloadFilesTask.STREAMING_MODE;
                accessNetworkDownload();
            }
        }
    }

    /**
     * Activity caches managed dialogs by id. Removing the old folder-listing prompts makes the
     * next showDialog call onCreateDialog again and build a fresh dialog. The field checks cover
     * dialogs built for either the listing or the download id.
     */
    private void initDialogFolderListing() {
        if (null != mNetworkDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
        }

        if (null != mRoamingDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_ROAMING_FOLDER_LISTING);
        }

        if (null != m3gPermitDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING);
        }
    }

    /**
     * Online states fetch the listing at once. Offline, 3G-not-permitted and roaming states show a
     * prompt whose positive button calls this method again, so the flow repeats until it can fetch
     * or the user closes the prompt.
     */
    protected void accessNetworkFolderListing() {
        int status = NetworkStatus.getNetworkStatus(mContext);

        initDialogFolderListing();
        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE:
                mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
                break;

            case NetworkStatus.NETWORK_ONLINE_WIFI:
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
                processGetSongDownList();
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
                mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING);
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
                mActivity.showDialog(DIALOG_NETWORK_ROAMING_FOLDER_LISTING);
                break;

            default:
                break;
        }
    }

    private void initDialogDownload() {
        if (null != mNetworkDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
        }

        if (null != mRoamingDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_ROAMING_DOWNLOAD);
        }

        if (null != m3gPermitDialog) {
            mActivity.removeDialog(DIALOG_NETWORK_3G_PERMIT_DOWNLOAD);
        }
    }

    /**
     * Checks run in order, and the first failure shows its dialog and stops: network status,
     * stored login info, live login, expiry date (skipped on the "drm" tab), file size present,
     * then the 3G size limit. Only after all of them does it either call the download service
     * (DOWNLOAD_MODE) or open the streaming progress dialog that starts DownloadFilesTask.
     */
    private void accessNetworkDownload() {
        initDialogDownload();

        int status = NetworkStatus.getNetworkStatus(mContext);
        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE:
                mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
                break;

            case NetworkStatus.NETWORK_ONLINE_WIFI:
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
                DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
                DosirakLogInUtil dosirakUtil = new DosirakLogInUtil();
                // Without stored credentials the first-time login prompt is shown. The code then
                // reaches the outer break, the same as the explicit break in the next branch.
                if (!dosirakUtil.getInfo(mContext)) {
                    mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK); 
                } else if (!dosirakClient.isLogIn()) {
                    mActivity.showDialog(DIALOG_LOGIN_CHECK);
                    break;
                } else {
                    // The row position doubles as an index into mSongElements, which must hold the
                    // same songs in the same order as the adapter.
                    SongElement songElement = mSongElements.get(mDownloadFilePosition);
                    // validExpireDate shows its own expired or server-error dialog when it returns
                    // false. In that case nothing else happens here.
                    if (mTabHost.getCurrentTabTag().equals("drm") || validExpireDate(songElement.getCexpDate())) {
                    
                        String fileSizeStr = songElement.getFileSize();
                        // An empty or missing size is a server error on every network, because the
                        // size is needed to size the progress bar.
                        if (fileSizeStr == null || fileSizeStr.isEmpty()) {
                            mActivity.showDialog(DIALOG_SERVER_ERROR);
                            break;
                        }
              
                        boolean isMaxSize = false;
                        // The size is parsed only off Wi-Fi. On Wi-Fi, any non-empty string passes
                        // here, and a non-numeric size only fails later when DownloadFilesTask
                        // sets the progress maximum.
                        if (NetworkStatus.NETWORK_ONLINE_WIFI != status) {
                            Debug.e(false, TAG, "accessNetworkDownload -- fileSize = " + fileSizeStr);
                        
                            long fileSize;
                            try {
                                fileSize = Long.parseLong(fileSizeStr);
                            } catch (NumberFormatException e) {
                                mActivity.showDialog(DIALOG_SERVER_ERROR);
                                e.printStackTrace();
                                break;
                            }
                            // Util.check3GFileSizeMax decides the limit. An oversized file is
                            // refused over mobile data only on tab 0; other tabs continue.
                            isMaxSize = Util.check3GFileSizeMax(fileSize);
                            if (isMaxSize && mTabHost.getCurrentTab() == 0) {
                                mActivity.showDialog(DIALOG_CHECK_3G_FILE_SIZE);
                                break;
                            }
                        }

                        if (mDownloadMode == DownloadFilesTask.DOWNLOAD_MODE) {
                            int currTab = mTabHost.getCurrentTab();
                            MusicPurchasedListInfo info = (MusicPurchasedListInfo) mListAdapterArray[currTab].getItem(mDownloadFilePosition);
                            // The row's state comes from mCallback updates. State 0 requests a
                            // transfer of type 11 on tab 0 or 14 otherwise. States 1 and 2 cancel
                            // the running transfer. Any other state, such as 4 for a finished
                            // file, does nothing.
                            switch (info.mSongElement.getState()) {
                                case 0:
                                    try {
                                        if (mTabHost.getCurrentTab() == 0) {
                                            mService.requestOllehMusicDownload(info.mSongElement, 11);
                                            
                                        } else {
                                            mService.requestOllehMusicDownload(info.mSongElement, 14);
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 1:
                                case 2:
                                    try {
                                        mService.requestOllehMusicCancel(info.mSongElement);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } else {
                            // Here mDownloadMode is STREAMING_MODE, value 2, which is also
                            // DIALOG_PROGRESS_STREAMING. onCreateDialog for that id creates and
                            // starts DownloadFilesTask.
                            mActivity.showDialog(mDownloadMode);
                        }
                    }
                }
                break;
                
            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
                mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_DOWNLOAD);
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
                mActivity.showDialog(DIALOG_NETWORK_ROAMING_DOWNLOAD);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when the expiry string is today or later. An expiry equal to today's string
     * compares as 0 and still passes. The plain string comparison orders dates correctly only when
     * the server sends the same zero-padded yyyy.MM.dd form. Null or empty shows the server-error
     * dialog and returns false.
     */
    private boolean validExpireDate(String expireDate) {
        boolean result = false;
        Debug.e(false, TAG, "validExpireDate -- expDate = " + expireDate);
        if (expireDate != null && !expireDate.isEmpty()) {
            SimpleDateFormat formater = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            Date date = new Date();
            String curDate = formater.format(date);
            Debug.e(false, TAG, "accessNetworkDownload -- curDate = " + curDate);
            if (expireDate.compareTo(curDate) < 0) {
                mActivity.showDialog(DIALOG_DOWNLOAD_EXPIRE_DATE_ERROR);
            } else {
                result = true;
            }
        } else {
            mActivity.showDialog(DIALOG_SERVER_ERROR);
        }
        
        return result;
    }
    
    private boolean mDoRefreshFlag = false;
    /**
     * Empties the current tab's adapter and drops the client's stored listing for that tab, then
     * puts the loading footer back. mDoRefreshFlag tells updateList(boolean) to scroll back to the
     * top once the new page arrives. The list stays hidden until then.
     */
    public void doRefresh() {
        DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
        if (dosirakClient != null) {
            int curTab = mTabHost.getCurrentTab();

            ViewGroup layout = mListArray[curTab].layout;
            ListView list = mListArray[curTab].list;
            View foot = mFooterArray[curTab];
            
            mListAdapterArray[curTab].removeAll();
            mListAdapterArray[curTab].notifyDataSetChanged();
            dosirakClient.deleteSongDownResponse(curTab);

            if (list.getFooterViewsCount() == 0) {
                list.addFooterView(foot);
            }
            layout.setVisibility(View.GONE);
            mDoRefreshFlag = true;
            accessNetworkFolderListing();
        }
    }

    /**
     * The host activity calls this for each showDialog id. The two progress ids also create and
     * start a new DownloadFilesTask, so every showDialog with them begins a new transfer. Each
     * flow later calls removeDialog so the next showDialog builds a fresh dialog instead of
     * reusing the cached one.
     */
    protected Dialog onCreateDialog(final int id) {
        final int finalId = id;

        switch (id) {
            case DIALOG_PROGRESS_DOWNLOAD: // fall through
            case DIALOG_PROGRESS_STREAMING:
                // A new task is created each time. The cancel button and cancel listeners reach it
                // through mDownloadFilesTask, so that field always names the transfer of the
                // dialog on screen.
                mDownloadFilesTask = new DownloadFilesTask();
                if (finalId == DIALOG_PROGRESS_DOWNLOAD) {
                    mDownloadDialog = new PopupDialog(mContext, "progress_streaming");
                    mDownloadDialog.setMessage(mSongElements.get(mDownloadFilePosition).getSongTitle());
                } else if (finalId == DIALOG_PROGRESS_STREAMING) {
                    mDownloadDialog = new PopupDialog(mContext, "progress_buffering");
                    mDownloadDialog.setMessage(mSongElements.get(mDownloadFilePosition).getSongTitle());
                }
                mDownloadDialog.setCancelable(true);
                mDownloadDialog.setNeutralButton(R.string.cancel);
                mDownloadDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case Dialog.BUTTON_NEUTRAL:
                            Log.e("DialogInterface", "Progress Dialog Cancel");
                            // Cancels the task first, then the dialog. Cancelling the dialog runs
                            // its cancel listener, and then its dismiss listener.
                            mDownloadFilesTask.cancel(true);
                            mDownloadDialog.cancel();
                            break;
                        }
                    }
                });
                mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Search and menu keys are swallowed while a transfer runs. Back still
                        // cancels, because the dialog is cancelable.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                Debug.e(false, TAG, "onCreateDialog -- execute DownloadFilesTask");

                if (DIALOG_PROGRESS_DOWNLOAD == id) {
                    mDownloadFilesTask.execute(DownloadFilesTask.DOWNLOAD_MODE);
                    
                    // Both flags are reset for this transfer, so a cancel or error from an earlier
                    // one cannot stop this row from being marked as downloaded.
                    mDialogCancelFlag = false;
                    mDownloadErrorFlag= false;
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dialog.cancel also dismisses, so this flag must be set here, before
                            // the dismiss listener below checks it.
                            mDialogCancelFlag = true;
                            mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        }
                    });
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Reached without either flag only through a plain dismiss, which
                            // MediaScannerNotifier triggers with dismissDialog after a successful
                            // scan. The row is then marked as downloaded and the dialog removed.
                            if (!mDialogCancelFlag && !mDownloadErrorFlag) {
                                int curTab = mTabHost.getCurrentTab();
                                
                                mListAdapterArray[curTab].setDownloaded(mDownloadFilePosition, true);
                                mListAdapterArray[curTab].notifyDataSetChanged();
                                
                                mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                                Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (DIALOG_PROGRESS_STREAMING == id) {
                    // In streaming mode, the cancel listener itself cancels the task, so back-key
                    // cancels also stop the transfer.
                    mDownloadFilesTask.execute(DownloadFilesTask.STREAMING_MODE);
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mDialogCancelFlag = true;
                            mDownloadFilesTask.cancel(true);
                            mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                        }
                    });
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After a cancel, the cancel listener has already removed the dialog,
                            // so only other dismissals remove it here.
                            if (!mDialogCancelFlag) {
                                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                            }
                        }
                    });
                }

                return mDownloadDialog;
            case DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING: // fall through
            case DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD:
                // One dialog serves both offline ids. finalId decides whether Retry re-runs the
                // listing or the download flow.
                mNetworkDialog = new PopupDialog(mContext, "confirm");
                mNetworkDialog.setTitle(R.string.network_title);
                mNetworkDialog.setMessage(R.string.network_not_conneted);
                mNetworkDialog.setPositiveButton(R.string.retry);
                mNetworkDialog.setNegativeButton(R.string.confirm);
                mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                if (DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                // The dialog is shown here and also returned to the activity, which shows the same
                // instance.
                mNetworkDialog.show();

                return mNetworkDialog;
                
            case DIALOG_LOGIN_CHECK:
                mLoginDialog = new PopupDialog(mContext, "confirm");
                mLoginDialog.setTitle(R.string.login_alert_title);
                mLoginDialog.setMessage(R.string.login_alert_olleh_music);
                mLoginDialog.setPositiveButton(R.string.setting);
                mLoginDialog.setNegativeButton(R.string.close);
                mLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Both login prompts open the login settings screen. When the user
                                // comes back, onResume runs the listing again.
                                Intent intent = new Intent(mContext, SettingLoginActivity.class);
                                mActivity.startActivity(intent);

                                dialog.dismiss();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                mLoginDialog.show();

                return mLoginDialog;
                
            case DIALOG_INIT_LOGIN_CHECK:
                mInitLoginDialog = new PopupDialog(mContext, "confirm");
                mInitLoginDialog.setTitle(R.string.login_alert_title);
                mInitLoginDialog.setMessage(R.string.login_alert_init_login_info);
                mInitLoginDialog.setPositiveButton(R.string.setting_title);
                mInitLoginDialog.setNegativeButton(R.string.login_alert_close);
                mInitLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(mContext, SettingLoginActivity.class);
                                mActivity.startActivity(intent);

                                dialog.dismiss();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                mInitLoginDialog.show();

                return mInitLoginDialog;
                
            case DIALOG_CHECK_3G_FILE_SIZE:
                String popupTitle = mContext.getString(R.string.network_connect_WIFI_title);
                String popupMsg = mContext.getString(R.string.network_connect_WIFI_content);

                return PopupDialog.alert(mContext, popupTitle, popupMsg);
                
            case DIALOG_NETWORK_ROAMING_FOLDER_LISTING: // fall through
            case DIALOG_NETWORK_ROAMING_DOWNLOAD:
                mRoamingDialog = new PopupDialog(mContext, "confirm");
                mRoamingDialog.setTitle(R.string.network_3G_setting_title);
                mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
                mRoamingDialog.setPositiveButton(R.string.permit);
                mRoamingDialog.setNegativeButton(R.string.not_permit);
                mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Stores the user's roaming answer (1 for permit, 2 for not
                                // permit) before any retry. Only a permit re-enters the listing or
                                // download flow chosen by finalId.
                                NetworkUtil.setRoamingPreference(mContext, 1);
                                
                                if (DIALOG_NETWORK_ROAMING_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_ROAMING_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                NetworkUtil.setRoamingPreference(mContext, 2);
                                
                                dialog.dismiss();
                           
                                break;
                        }
                    }
                });

                mRoamingDialog.show();

                return mRoamingDialog;
            case DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING: // fall through
            case DIALOG_NETWORK_3G_PERMIT_DOWNLOAD:
                m3gPermitDialog = new PopupDialog(mContext, "confirm");
                m3gPermitDialog.setTitle(R.string.network_title);
                m3gPermitDialog.setMessage(R.string.network_3G_permit_popup);
                m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
                m3gPermitDialog.setNegativeButton(R.string.close);
                m3gPermitDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Records the 3G permission, then retries the flow that opened
                                // this dialog.
                                NetworkUtil.set3GAccessFlag(mContext, true);

                                if (DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_3G_PERMIT_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                m3gPermitDialog.show();

                return m3gPermitDialog;
            case DIALOG_RETRY_LOG_IN:
                mRetryLoginDialog = new PopupDialog(mContext, "confirm");
                mRetryLoginDialog.setTitle(R.string.check_device_use);
                mRetryLoginDialog.setMessage(R.string.login_alert_olleh_music_retry_login);
                mRetryLoginDialog.setPositiveButton(R.string.yes);
                mRetryLoginDialog.setNegativeButton(R.string.no);
                mRetryLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // With stored credentials, shows the login progress mDialog and
                                // logs in again in the background, and MusicLoginAsyncTask reruns
                                // the listing on success. Without stored credentials, the dialog
                                // only closes.
                                DosirakLogInUtil dosirak = new DosirakLogInUtil();

                                if (dosirak.getInfo(mContext)) {
                                    mDialog = PopupDialog.show(mContext, "", mContext.getString(R.string.login_olleh_music), true);
                                    
                                    MusicLoginAsyncTask task = new MusicLoginAsyncTask();
                                    task.execute(dosirak.getID(), dosirak.getPW(), dosirak.getIDType());
                                }
                                dialog.dismiss();
                                break;
                                
                            case Dialog.BUTTON_NEGATIVE:
                                DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
                                // "No" marks the client as logged out, so the next listing or
                                // download shows the login prompt instead of calling the server.
                                dosirakClient.setLogIn(false);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                
                mRetryLoginDialog.show();
                
                return mRetryLoginDialog;
            case DIALOG_SERVER_ERROR:
                String popupTitle1 = mContext.getString(R.string.network_title);
                String popupMsg1 = mContext.getString(R.string.server_error_fail_message);
                
                return PopupDialog.alert(mContext, popupTitle1, popupMsg1);
            case DIALOG_DOWNLOAD_EXPIRE_DATE_ERROR:
                String popupTitle2 = mContext.getString(R.string.network_title);
                String popupMsg2 = mContext.getString(R.string.download_expire_date_fail_message);
                
                return PopupDialog.alert(mContext, popupTitle2, popupMsg2);
        }

        return null;
    }
    
    /**
     * Returns true if the path already exists or mkdir creates it. mkdir makes only the last path
     * level, which is why createDefaultDir creates parents before children.
     */
    private boolean createDir(String filePath) {
        File newDir = new File(filePath);
        if (newDir.exists() || newDir.mkdir()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Each child folder is created only when its parent succeeded. The video folders depend on the
     * base folder and on VideoUcloudView's paths.
     */
    private void createDefaultDir() {
        if (createDir(BASE_DIR_PATH)) {
            if (createDir(MUSIC_DIR_PATH)) {
                createDir(MUSIC_TEMP_DIR_PATH);
            }
            if (createDir(VideoUcloudView.VIDEO_DIR_PATH)) {
                createDir(VideoUcloudView.VIDEO_TEMP_DIR_PATH);
            }
        }
    }

    /**
     * After a cancelled first-page load, it only redraws the cached list and releases the lock.
     * Otherwise it hides every list, checks login, and then either draws the songs the client
     * already holds for this tab or starts the first-page fetch behind a loading dialog.
     */
    private void processGetSongDownList() {
        if (mListCancelFlag == false) {
            for (int i = 0; i < mListArray.length; i++) {
                mListArray[i].layout.setVisibility(View.GONE);    
            }
            // Cleared first, so a login failure below leaves no stale songs from another tab for
            // later position lookups.
            mSongElements = null;

            DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
            DosirakLogInUtil dosirakUtil = new DosirakLogInUtil();
            if (!dosirakUtil.getInfo(mContext)) {
                mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
            } else if (!dosirakClient.isLogIn()) {
                mActivity.showDialog(DIALOG_LOGIN_CHECK);
            } else {
                int curTab = mTabHost.getCurrentTab();
                mSongElements = dosirakClient.getSongElements(curTab);
                
                if (mSongElements == null || mSongElements.size() == 0) {
                    // The lock is set before the task starts, so an onResume during loading does
                    // not launch a second listing.
                    mLockListUpdate = true;
                    mListDialog = PopupDialog.show(mContext, "", mContext.getString(R.string.loading), true);
                    mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Debug.e(false, TAG, "processDialog -- onCancel");
                            // Cancelling only sets the flag. The task keeps running, checks the
                            // flag after its network and parse steps, and its onPostExecute shows
                            // the cancel toast.
                            mListCancelFlag = true;
                            mListDialog.dismiss();
                        }
                    });
                    mDosirakSongDownListingTask = new DosirakSongDownListingTask();
                    mDosirakSongDownListingTask.execute(true);
                } else {
                    updateList();
                }
            }
        } else {
            updateList();
            mLockListUpdate = false;
        }
    }

    /**
     * Reads the _data column from the app's own Media.Audio provider, filtered by contents_type: 2
     * for tab 0 and 5 for the others. These are the same values insertDB writes, and _data holds
     * song IDs there. Returns null when the query gives no cursor or no rows.
     */
    private ArrayList<String> getDbElements() {
        String WHERE_SONG_AUDIO;
        int curTab = mTabHost.getCurrentTab();
        if (curTab == 0) {
            WHERE_SONG_AUDIO = "contents_type=2";
        } else {
            WHERE_SONG_AUDIO = "contents_type=5";
        }

        Cursor cursor = mContext.getContentResolver().query(Media.Audio.CONTENT_URI,
                new String[] { "_data" },
                WHERE_SONG_AUDIO, 
                null, 
                null);

        ArrayList<String> elements = null;

        if (cursor == null) {
            Debug.e(false, TAG, "getDbElements -- cursor is null");
        } else {
            int cursorCount = cursor.getCount();
            Debug.e(false, TAG, "getDbElements -- cursorCount = " + cursorCount);
            if (cursorCount != 0) {
                elements = new ArrayList<String>(cursorCount);

                while (cursor.moveToNext()) {
                    String songID = cursor.getString(0);
                    elements.add(songID);
                }
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return elements;
    }

    
    /**
     * Linear search by song ID. A null list, meaning no downloads are recorded, gives false.
     * updateList calls it once per song, so cost grows with songs × recorded downloads.
     */
    private boolean isDownloaded(ArrayList<String> dbElements, SongElement element) {
        if (null != dbElements) {
            boolean result = false;

            int dbSize = dbElements.size();
            String songId = element.getSongID();
            String dbSongId;
            for (int i = 0; i < dbSize; i++) {
                dbSongId = dbElements.get(i);
                if (songId.equals(dbSongId)) {
                    result = true;
                    break;
                }
            }

            Debug.e(false, TAG, "isDownloaded -- result = " + result);
            return result;
        }

        return false;
    }
    
    /**
     * Full rebuild of the current tab from mSongElements. It is used when the client already holds
     * a listing, so no fetch runs. An empty list shows the placeholder and leaves the adapter as
     * it was.
     */
    private void updateList() {
        int curTab = mTabHost.getCurrentTab();

        checkFooterVisible();

        if (mSongElements == null || mSongElements.size() == 0) {
            mListArray[curTab].layout.setVisibility(View.GONE);
            mActivity.findViewById(R.id.purchased_no_item).setVisibility(View.VISIBLE);
        } else {
            mListArray[curTab].layout.setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.purchased_no_item).setVisibility(View.GONE);
            mListAdapterArray[curTab].removeAll();
            mListAdapterArray[curTab].notifyDataSetChanged();

            ArrayList<String> dbElements = getDbElements();
            int dbSize = -1;
            if (null != dbElements) {
                dbSize = dbElements.size();
            }

            int count = mSongElements.size();
            SongElement element;
            MusicPurchasedListInfo purchasedListInfo;
            for (int i = 0; i < count; i++) {
                element = mSongElements.get(i);
                purchasedListInfo = new MusicPurchasedListInfo(element);

                if(isDownloaded(dbElements, element)) {
                    purchasedListInfo.mIsDownloaded = true;
                }

                String playTime = element.getPlayTime();
                if (playTime != null && playTime.length() > 0) {
                    // Integer.decode also reads "0x" or "#" as hex and a leading 0 as octal. For
                    // example, "245" gives 245, but "010" gives 8. A non-numeric play time throws
                    // NumberFormatException, which is not caught here.
                    int time = Integer.decode(element.getPlayTime());
                    purchasedListInfo.mRedableTime = MusicPurchasedListInfo.readableTime(time);
                }
                mListAdapterArray[curTab].add(purchasedListInfo);
            }

            mListAdapterArray[curTab].notifyDataSetChanged();
        }
    }
    
    /**
     * Called after each listing task with isFirst from that task. A first page clears the adapter;
     * a later page appends only songs past the adapter's current count. The null checks let a task
     * that finishes after the activity's views are gone return without touching them.
     */
    private void updateList(boolean isFirst) {
        int curTab = mTabHost.getCurrentTab();
        checkFooterVisible();
        if (mActivity == null) {
            return;
        }
        
        View noItemView = mActivity.findViewById(R.id.purchased_no_item);
        
        if (noItemView == null) {
            return;
        }
        
        if (mSongElements == null || mSongElements.size() == 0) {
            mListArray[curTab].layout.setVisibility(View.GONE);
            noItemView.setVisibility(View.VISIBLE);
        } else {
            mListArray[curTab].layout.setVisibility(View.VISIBLE);
            noItemView.setVisibility(View.GONE);
            if (isFirst) {
                mListAdapterArray[curTab].removeAll();
                mListAdapterArray[curTab].notifyDataSetChanged();
            }

            ArrayList<String> dbElements = getDbElements();
            int dbSize = -1;
            if (null != dbElements) {
                dbSize = dbElements.size();
            }
            // only the elements not yet in the adapter are added
            int startIndex = mListAdapterArray[curTab].getCount();

            int count = mSongElements.size();
            SongElement element;
            MusicPurchasedListInfo purchasedListInfo;
            
            for (int i = startIndex; i < count; i++) {
                element = mSongElements.get(i);
                purchasedListInfo = new MusicPurchasedListInfo(element);
                
                if (isDownloaded(dbElements, element)) {
                    purchasedListInfo.mIsDownloaded = true;
                }

                String playTime = element.getPlayTime();
                if (playTime != null && playTime.length() > 0) {
                    int time = Integer.decode(element.getPlayTime());
                    purchasedListInfo.mRedableTime = MusicPurchasedListInfo.readableTime(time);
                }

                mListAdapterArray[curTab].add(purchasedListInfo);
            }

            mListAdapterArray[curTab].notifyDataSetChanged();

            // Paging unlocks only on this non-empty branch.
            mLockListView = false;
            // Set by doRefresh, so a refreshed tab shows from its first row.
            if (mDoRefreshFlag) {
                mDoRefreshFlag = false;
                mListArray[curTab].list.setSelection(0);
            }
        }
    }

    /**
     * Shows the loading footer while the client reports another page for this tab and removes it
     * otherwise. It is added only when absent, so it never appears twice.
     */
    private void checkFooterVisible() {
        DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
        if (dosirakClient != null) {
            int curTab = mTabHost.getCurrentTab();
            ListView list = mListArray[curTab].list;
            View foot = mFooterArray[curTab];
            
            if (!dosirakClient.isNext(curTab)) {
                list.removeFooterView(foot);
            } else if (list.getFooterViewsCount() == 0) {
                list.addFooterView(foot);
            }
        }
    }

    /**
     * Locks before any check, so the repeated onScroll callbacks cannot start parallel fetches. If
     * no fetch starts, the lock is released here. Otherwise the task's updateList(false) releases
     * it.
     */
    private void addNextPage() {
        mLockListView = true;

        DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();

        if (dosirakClient == null) {
            mLockListView = false;
        } else {
            int curTab = mTabHost.getCurrentTab();
            if (dosirakClient.isNext(curTab)) {
                DosirakSongDownListingTask task = new DosirakSongDownListingTask();
                task.execute(false);
            } else {
                mLockListView = false;
            }
        }
    }

    /**
     * Pairs a tab's container, whose visibility is toggled, with the ListView inside it.
     */
    private class ListGroup {
        ViewGroup layout;
        ListView list;
    }
    
    /**
     * Its parameter is true for the first page and false for the next page. doInBackground returns
     * a count, where values at or below 0 mean failure, cancellation or an empty result.
     * onPostExecute reports the cause and then always redraws through updateList(mIsFirst).
     */
    private class DosirakSongDownListingTask extends AsyncTask<Boolean, Integer, Integer> {
        private String mResultCD;
        private boolean mIsFirst;
        
        @Override
        protected void onPreExecute() {
            // The placeholder is hidden while loading, so it does not flash before rows arrive.
            mActivity.findViewById(R.id.purchased_no_item).setVisibility(View.GONE);
            super.onPreExecute();
        }
        
        @Override
        protected Integer doInBackground(Boolean... isFirst) {
            int count;
            DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();

            if (dosirakClient == null) {
                count = -1;
            } else {
                dosirakClient.setContext(mContext);
                mIsFirst = isFirst[0];
                count = 0;
                String response;
                int curTab = mTabHost.getCurrentTab();

                // The cancel flag is checked both after the network call and after parsing, so a
                // cancel during either step discards the result with count -1.
                if (mIsFirst) {
                    response = dosirakClient.postSongDown(1, curTab);
                    if (response == null) {
                        count = -1;  
                    } else if (mListCancelFlag) {
                        count = -1;
                    } else if (!dosirakClient.parseSongDownResponse(curTab, response)) {
                        // Only a failed parse records the server result code, which onPostExecute
                        // uses to choose a login dialog over the generic network error.
                        mResultCD = dosirakClient.getSongDownResponse(curTab);
                        count = -1;
                    } else if (mListCancelFlag) {
                        count = -1;
                    } else {
                        mSongElements = dosirakClient.getSongElements(curTab);
                        if (mSongElements != null) {
                            count = mSongElements.size();
                        } else {
                            Debug.e(false, TAG, "doInBackground -- mSongElements is null");
                        }
                        Debug.e(false, TAG, "doInBackground -- count = " + count);
                    }
                } else {
                    // Next-page results are read back through getSongElements, which
                    // updateList(false) then appends from the adapter's current count.
                    count = dosirakClient.nextPage(curTab);
                    mSongElements = dosirakClient.getSongElements(curTab);
                }
            }

            return count;
        }
        
        @Override
        protected void onPostExecute(Integer count) {
            // Only a first-page load has a loading dialog. Setting it to null lets onPause tell
            // that no listing dialog is showing.
            if (mListDialog != null) {
                mListDialog.dismiss();
                mListDialog = null;
            }

            // Causes are checked in order: a user cancel first, then a server result code, then
            // the generic network error. A first page that parses but holds no songs also gives
            // count 0 with no code, so it shows the network error alert.
            if (count <= 0) {
                if (mListCancelFlag) {
                    DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
                    int curTab = mTabHost.getCurrentTab();
                    // On cancel, the partially stored listing for this tab is dropped, so the next
                    // load fetches from page 1.
                    dosirakClient.deleteSongDownResponse(curTab);

                    mSongElements = null;
                    mListCancelFlag = false;
                    Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), 
                                   Toast.LENGTH_SHORT).show();
                } else if (null != mResultCD) {
                    // DP001 and DP002 show the login alert. DP003 opens the retry-login dialog,
                    // which can log in again and reload. Other codes fall through with no dialog.
                    if (mResultCD.equals("DP001") || mResultCD.equals("DP002")) {
                        PopupDialog.alert(mContext, mContext.getString(R.string.login_alert_title),
                                mContext.getString(R.string.login_alert_olleh_music));
                    } else if (mResultCD.equals("DP003")) {
                        // retry login
                        mActivity.showDialog(DIALOG_RETRY_LOG_IN); 
                    }
                } else {
                    PopupDialog.alert(mContext, mContext.getString(R.string.network_title),
                            mContext.getString(R.string.network_error_fail_message));
                }
            }
            // Runs even after failure, so the placeholder or the songs already held are shown and
            // the list lock is released.
            updateList(mIsFirst);
            mLockListUpdate = false;
        }
    }

    /**
     * Records a finished download in the app's provider. contents_type is 2 for tab 0 and 5
     * otherwise, audio_id is the id from the media scanner, _data is the song ID that
     * getDbElements reads back, and _display_name is the file path.
     */
    private void insertDB(int id, SongElement songElement, String path) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        
        int curTab = mTabHost.getCurrentTab();
        if (curTab == 0) {
            values.put("contents_type", 2);
        } else {
            values.put("contents_type", 5);
        }
        values.put("audio_id", id); 
        values.put("_data", songElement.getSongID()); 
        values.put("_display_name", path); 
        cr.insert(Media.Audio.CONTENT_URI, values);
    }
    
    /**
     * The constructor connects at once. On connection it scans the file; when the scan completes,
     * the new media id decides success. On success it records the download and dismisses the
     * progress dialog, whose dismiss listener marks the row. On failure it sets the error flag,
     * removes the dialog and shows a toast.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;
        SongElement mSongElement;
        
        public MediaScannerNotifier(Context context, String path, String mimeType, SongElement songElement) {
            mContext = context;
            mPath = path;
            mMimeType = mimeType;
            mSongElement = songElement;
            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The id is the last URI segment. For example, a URI ending in /57 gives 57. A null
            // URI counts as id 0, and any id at or below 0 is treated as a failed scan.
            String result = (uri == null) ? null : uri.getLastPathSegment();
            int id;

            if (result == null) {
                id = 0;
            } else {
                id = new Integer(result);
            }
            if (id <= 0) {
                mConnection.disconnect();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error flag keeps the dismiss listener from marking the row downloaded.
                        mDownloadErrorFlag = true;
                        mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        Toast.makeText(mContext, "Fail Download Process", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                insertDB(id, mSongElement, mPath);
                mActivity.dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
                mConnection.disconnect();
            }
        }
    }

    private void processStreamingMode(String path, SongElement element, String artUri) {
        Debug.e(false, TAG, "processStreamingMode -- path = " + path);
        String fileUri = "file://" + path;
        final String title = element.getSongTitle();
        final String mimType;
        if (mTabHost.getCurrentTabTag().equals("music_video")) {
            mimType = "video/mpeg";
        } else {
            mimType = "audio/mpeg";
        }
        final String artist = element.getArtistTitle();
        int isDrm = 0;
        boolean stMode = false;
        
        if (mTabHost.getCurrentTabTag().equals("drm") || mTabHost.getCurrentTabTag().equals("non_drm")) {
            isDrm = 1;
            stMode = true;
            fileUri = path;
        }
        
        final String playUri = fileUri;
        final int drmFlag = isDrm;
        final boolean streamMode = stMode;
        if (artUri == null) {
            PlayerUtil.startPlayer(mContext, playUri, title, mimType, "file:///default", artist, drmFlag, streamMode);
            return;
        }
        final String artSource = artUri;
        // The album art is fetched off the UI thread; the player starts once it is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String art = "file:///default";
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    // The same cache file is overwritten for every playback, so only the latest
                    // album art is kept.
                    File f = new File(mContext.getCacheDir() + "/album.jpg");

                    URL imageUrl = new URL(artSource);
                    conn = (HttpURLConnection) imageUrl.openConnection();
                    // Connecting and each read may each wait up to 10 seconds before failing over
                    // to the default art.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    is = conn.getInputStream();
                    os = new FileOutputStream(f);
                    ImageLoader.copyStream(is, os);
                    // The stream is closed and nulled before the art path is set, so only a fully
                    // written file is used and the finally block does not close it twice.
                    os.close();
                    os = null;
                    art = f.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String artPath = art;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtil.startPlayer(mContext, playUri, title, mimType, artPath, artist, drmFlag, streamMode);
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike processStreamingMode, the MIME type here is chosen by tab index: audio for tab 0 and
     * video for the others. The scan result finishes the download through onScanCompleted, which
     * disconnects the notifier's own connection.
     */
    private void processDownloadMode(String path, SongElement element) {
        Debug.e(false, TAG, "processDownloadMode -- path = " + path);
        int curTab = mTabHost.getCurrentTab();
        String mimType;
        if (curTab == 0) {
            mimType = "audio/mpeg";
        } else {
            mimType = "video/mpeg";
        }
        // The scan result completes the download through onScanCompleted, which disconnects the
        // notifier's own connection.
        new MediaScannerNotifier(mContext, path, mimType, element);
    }

    public void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    /**
     * On "drm" and "non_drm" tabs, no bytes are copied: the download URL from the client becomes
     * the path handed to the player. On other tabs, the file is read from the client's stream into
     * the music folder or a temp folder, with progress shown. A null path means failure, and
     * onPostExecute picks the error dialog from mResultCD and mErrorState.
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {
        private final static int NO_ERROR           = 0;
        private final static int ERROR_NETWORK      = 1;
        private final static int ERROR_FILE_NOT_FOUND = 2;
        private final static int SERVER_ERROR       = 3;
        /**
         * The mode values equal DIALOG_PROGRESS_DOWNLOAD and DIALOG_PROGRESS_STREAMING, so a mode
         * can be used as a dialog id.
         */
        private final static int STREAMING_MODE   = 2;
        private final static int DOWNLOAD_MODE    = 1;
        
        private InputStream mInputStream;
        private long mTotalBytesRead;
        private SongElement mDownloadSongElement;
        private String mResultCD;
        private int mMode;

        private int mErrorState = NO_ERROR;

        @Override
        protected void onPreExecute() {
            Debug.e(false, "DownloadFilesTask", "onPreExecute -- in");

            // The element is read on the UI thread before work starts, so later taps that move
            // mDownloadFilePosition do not change this transfer.
            mDownloadSongElement = mSongElements.get(mDownloadFilePosition);
            super.onPreExecute();
        }

        private void closeStream(FileOutputStream fileOutput, InputStream inputStream) {
            try {
                if (null != fileOutput) {
                    fileOutput.close();
                }

                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Integer... param) {
            String path = null;
            mMode = param[0];
            int curTab = mTabHost.getCurrentTab();
            DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();

            if (mTabHost.getCurrentTabTag().equals("drm") || mTabHost.getCurrentTabTag().equals("non_drm")) {
                String downloadUrl = dosirakClient.getDownloadUrl(curTab, mDownloadSongElement);
                if (downloadUrl == null) {
                    // With no URL, the client's last MP3 response gives the result code, so DP003
                    // can open the retry-login dialog.
                    MP3DownResponse mp3DownResponse = dosirakClient.getMP3DownResponse();
                    if (mp3DownResponse != null) {
                        mResultCD = mp3DownResponse.getResultCD();
                    }
                }
                path = dosirakClient.getDownloadUrl(curTab, mDownloadSongElement);
            } else {
                mInputStream = dosirakClient.getFileDownload(curTab, mDownloadSongElement);
                if (mInputStream != null) {
                    Debug.e(false, "DownloadFilesTask",
                            "doInBackground -- mDownloadSongElement.getFileSize() = " + mDownloadSongElement.getFileSize());
                    try {
                        // The progress maximum is the server's size string. A non-numeric size
                        // ends the task with SERVER_ERROR, which shows the server-error dialog.
                        mDownloadDialog.setMax(new Integer(mDownloadSongElement.getFileSize()));
                    } catch (NumberFormatException e) {
                        mErrorState = SERVER_ERROR;
                        e.printStackTrace();

                        return null;
                    }
                    Debug.e(false, "DownloadFilesTask", "doInBackground -- mMode = " + mMode);

                    FileOutputStream fileOutput = null;
                    mTotalBytesRead = 0;
                    if (mInputStream == null) { 
                        mErrorState = ERROR_NETWORK;
                        path = null;
                    } else {
                        String dirPath = null;                 
                        // Download mode saves into the music folder even on the video tab. Only
                        // streaming mode picks the video temp folder on "music_video".
                        if (DOWNLOAD_MODE == mMode) {
                            dirPath = MUSIC_DIR_PATH;
                        } else if (STREAMING_MODE == mMode) {
                            String temp;
                            if (mTabHost.getCurrentTabTag().equals("music_video")) {
                                temp = VideoUcloudView.VIDEO_TEMP_DIR_PATH;
                            } else {
                                temp = MUSIC_TEMP_DIR_PATH; 
                            }
                            dirPath = temp;
                            // The temp folder is emptied before each streaming download, so it
                            // holds only the file being buffered.
                            deleteAllFiles(dirPath);
                        }

                        String fileName;
                        if (mTabHost.getCurrentTabTag().equals("music_video")) {
                            fileName = mDownloadSongElement.getSongTitle() + ".mp4";
                        } else {
                            fileName = mDownloadSongElement.getSongTitle() + ".mp3";
                        }
                        fileName = CharacterUtil.getSTRFilter(fileName);
                        Debug.e(false, "DownloadFilesTask", "doInBackground -- fileName = " + fileName);
                        File file = new File(dirPath, fileName);
                        try {
                            fileOutput = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            mErrorState = ERROR_FILE_NOT_FOUND;
                            e.printStackTrace();

                            return null;
                        }
                        // Reads in 32 KiB blocks and publishes each block's byte count. For
                        // example, a size of 5000000 sets the bar's maximum to 5000000, and it
                        // fills once reads total that many bytes.
                        byte[] buffer = new byte[32 * 1024];
                        int bytesRead = 0;
                        try {
                            while (true) {
                                // Cancellation is checked before each read. A cancelled transfer
                                // deletes its partial file, so a half-written file is never found
                                // by downloadProcess.
                                if (this.isCancelled()) {
                                    Debug.e(false, "DownloadFilesTask", "doInBackground -- cancelled");
                                    closeStream(fileOutput, mInputStream);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    break;
                                }
                                bytesRead = mInputStream.read(buffer);

                                // A negative count means end of stream, and the loop ends normally
                                // with the file complete.
                                if (bytesRead < 0) {
                                    closeStream(fileOutput, mInputStream);
                                    break;
                                }
                                publishProgress(bytesRead);

                                mTotalBytesRead += bytesRead;
                                fileOutput.write(buffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            closeStream(fileOutput, mInputStream);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            mErrorState = ERROR_NETWORK;

                            return null;
                        }
                        Debug.e(false, "DownloadFilesTask", "doInBackground -- mTotalBytesRead = " + mTotalBytesRead);
                        // A cancel seen here also gives a null path, and mDialogCancelFlag is
                        // cleared so rows respond to taps again.
                        if (this.isCancelled()) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            mDialogCancelFlag = false;
                            path = null;
                        } else {
                            path = file.getPath();
                        }
                    }
                } else {
                    // The client returned no stream. Its last MP3 response may hold a result code,
                    // and the failure counts as a network error.
                    MP3DownResponse mp3DownResponse = dosirakClient.getMP3DownResponse();
                    if (mp3DownResponse != null) {
                        mResultCD = mp3DownResponse.getResultCD();
                    }
                    mErrorState = ERROR_NETWORK;
                    path = null;
                }
            }

            return path;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Progress arriving after a cancel is ignored, since the dialog may already be gone.
            if (!isCancelled()) {
                mDownloadDialog.incrementProgressBy(value[0]);
            }
        }

        @Override
        protected void onCancelled() {
            Debug.e(false, "DownloadFilesTask", "onCancelled()");
            processCacelled();
        }

        @Override
        protected void onPostExecute(String path) {
            // On a null path, the error flag is set before the dialog is removed, so the dismiss
            // listener does not mark the row. The result code DP003 wins over mErrorState. For
            // example, a DRM-tab URL failure with another code leaves NO_ERROR and ends in the
            // file-error toast.
            mDialogCancelFlag = false;

            if (path == null) {
                mDownloadErrorFlag = true;
                if (DOWNLOAD_MODE == mMode) {
                    mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                } else if (STREAMING_MODE == mMode) {
                    mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                }

                if (mResultCD != null && mResultCD.equals("DP003")) {
                    mActivity.showDialog(DIALOG_RETRY_LOG_IN);
                } else if (ERROR_NETWORK == mErrorState) {
                    PopupDialog dialog = new PopupDialog(mContext, "confirm");
                    dialog.setTitle(R.string.network_title);
                    dialog.setMessage(R.string.network_download_fail_message);
                    dialog.setPositiveButton(R.string.retry);
                    dialog.setNegativeButton(R.string.cancel);
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                            public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // Retry re-runs the whole check chain with the same
                                    // mDownloadFilePosition and mDownloadMode.
                                    accessNetworkDownload();
                                    break;

                                case Dialog.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });

                    dialog.show();
                } else if (SERVER_ERROR == mErrorState) {
                    mActivity.showDialog(DIALOG_SERVER_ERROR);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_error_popup),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (DOWNLOAD_MODE == mMode) {
                    // Download mode hands the file to the media scanner, whose completion callback
                    // closes the progress dialog.
                    processDownloadMode(path, mDownloadSongElement);
                } else if (STREAMING_MODE == mMode) {
                    // The streaming dialog is removed before the player starts, so the next tap
                    // can open a new one.
                    mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                    processStreamingMode(path, mDownloadSongElement, mDownloadSongElement.getAbmImgPath());
                }
            }
        }

        /**
         * Deletes only the direct entries of the folder. File.delete returns false and leaves any
         * non-empty subfolder. A missing folder makes listFiles return null, and the method just
         * returns.
         */
        private void deleteAllFiles(String dirPath) {
            File dir = new File(dirPath);
            File[] fileArray = dir.listFiles();
            if (fileArray == null) {
                return;
            }

            for (int i = 0; i < fileArray.length; i++) {
                File file = fileArray[i];
                file.delete();
            }
        }

        /**
         * Removes the progress dialog that matches the mode and shows the matching cancel toast.
         */
        private void processCacelled() {
            if (DOWNLOAD_MODE == mMode) {
                mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                Toast.makeText(mContext, mContext.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show();
            } else if (STREAMING_MODE == mMode) {
                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Takes the stored ID, password and ID type, in that order. It reads and parses the server
     * time before posting the login. A null response at either step returns false with no result
     * code. Success is judged by the client's isLogIn after parsing, not by the result code.
     */
    private class MusicLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private String mId;
        private String mPw;
        private String mIdType;
        private String mResultCD;

        @Override
        protected Boolean doInBackground(String... strData) {
            mId = strData[0];
            mPw = strData[1];
            mIdType = strData[2];
            DosirakClient dosirakClient = ((OMPApplication) mContext.getApplicationContext()).getDosirakClient();
            dosirakClient.setContext(mContext);
            String response;

            response = dosirakClient.getServerTime();
            if (response == null) {
                return false;
            }

            dosirakClient.parseServertime(response);

            response = dosirakClient.postLogin(mId, mPw, mIdType);
            if (response == null) {
                return false;
            }
            
            mResultCD = dosirakClient.parseLogInResponse(response);

            if (dosirakClient.isLogIn()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The login progress dialog is cancelled first. Success shows a toast and reruns the
            // listing. Failure maps DP001 and DP002, DP003, and any other or missing code to three
            // different toasts.
            mDialog.cancel();
            if (result) {
                Toast.makeText(mContext, mContext.getString(R.string.login_olleh_music_success), Toast.LENGTH_SHORT).show();
                accessNetworkFolderListing();
                
            } else { 
                if (mResultCD != null) {
                    if (mResultCD.equals("DP001") || mResultCD.equals("DP002")) {
                        Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music), Toast.LENGTH_SHORT).show();
                    } else if (mResultCD.equals("DP003")) {
                        Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music_concurrent_login), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
