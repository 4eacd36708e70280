/*
 * Shows the user's cloud-stored videos in two list views that share one adapter, and lets the user
 * buffer-and-play or download each one. The hosting activity drives it through onResume, onPause,
 * onDestroy and onCreateDialog. Resume checks network status and login, then fills the list from
 * the client's cached elements or runs UcloudFileListingTask behind a loading dialog. A row tap
 * streams the file: a local file that still exists is played directly, otherwise DownloadFilesTask
 * buffers it under a progress dialog; adapter event 0 instead sends the file to a shared download
 * service whose callback updates the rows. The flags mDialogCancelFlag, mListCancelFlag and
 * mLockListUpdate carry cancellation and in-progress state between dialogs, tasks and resume.
 */
package com.lormenia.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.PreferenceUcloudInfo;
import com.lormenia.common.UcloudLogInUtil;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.AdapterEventListener;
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
import com.lormenia.ui.music.UcloudListAdapter;
import com.lormenia.ui.music.UcloudListInfo;
import com.lormenia.ui.setting.SettingLoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoUcloudView {

    /**
     * Define debug tag.
     */
    private static final String TAG = "VideoUcloudView";

    /**
     * Directories for downloaded and buffered videos
     */
    private static final String BASE_DIR_PATH = Environment.getExternalStorageDirectory() + "/OMP";
    /**
     * Files fetched by DownloadFilesTask in download mode are written here, and they stay after
     * the transfer.
     */
    public static final String VIDEO_DIR_PATH = BASE_DIR_PATH + "/video";
    /**
     * Buffers for streaming are written here, and deleteAllFiles empties the directory's files
     * before each new buffer, so old buffers do not build up.
     */
    public static final String VIDEO_TEMP_DIR_PATH = VIDEO_DIR_PATH + "/.temp";
    /**
     * Dialog ids 1 and 2 also serve as the mode kept in mDownloadMode and passed to
     * DownloadFilesTask.execute, where they equal DOWNLOAD_MODE and STREAMING_MODE.
     */
    private static final int DIALOG_PROGRESS_DOWNLOAD = 1;
    private static final int DIALOG_PROGRESS_STREAMING = 2;
    /**
     * Network dialogs come in listing/download pairs of ids, so a retry or permit button can tell
     * from the captured id which of the two flows to run again.
     */
    private final int DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING = 3;
    private final int DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD = 4;
    private final int DIALOG_LOGIN_CHECK = 5;
    private final int DIALOG_INIT_LOGIN_CHECK = 6;
    private final int DIALOG_CHECK_3G_FILE_SIZE = 7;
    private final int DIALOG_NETWORK_ROAMING_FOLDER_LISTING = 8;
    private final int DIALOG_NETWORK_ROAMING_DOWNLOAD = 9;
    private final int DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING = 10;
    private final int DIALOG_NETWORK_3G_PERMIT_DOWNLOAD = 11;
    /**
     * One progress dialog serves both modes, and DownloadFilesTask reads it to set the maximum and
     * add progress, so it must exist before the task is executed.
     */
    private PopupDialog mDownloadDialog;
    /**
     * These references are checked by the initDialog methods only to learn whether a dialog was
     * ever built before its cached copy is removed from the activity.
     */
    private PopupDialog mNetworkDialog, mLoginDialog, mInitLoginDialog, mRoamingDialog, m3gPermitDialog;
    private Context mContext;
    private Activity mActivity;
    private TabHost mTabHost;
    private UcloudListAdapter mUcloudListAdapter;
    private ListView mListView1, mListView2;
    /**
     * mDialogCancelFlag is raised when a progress dialog is cancelled, and row taps are refused
     * while it is set; mListCancelFlag is raised when the loading dialog is cancelled and is
     * checked by the listing task between its slow steps.
     */
    private boolean mDialogCancelFlag, mListCancelFlag;
    /**
     * mDownloadFilePosition indexes both the adapter and mFileElements, which updateList fills in
     * the same order; mDownloadMode holds one of the two progress dialog ids.
     */
    private int mDownloadMode, mDownloadFilePosition;
    private AdapterEventListener mAdapterEventListener;
    /**
     * Written by the listing task on its background thread and read on the UI thread by
     * updateList, the dialogs and DownloadFilesTask.
     */
    private ArrayList<FileElement> mFileElements;
    private UcloudFileListingTask mUcloudFileListingTask;
    private PopupDialog mListDialog;
    private DownloadFilesTask mDownloadFilesTask;
    /**
     * True while a listing task runs, so onResume does not start a second listing on top of it.
     */
    private boolean mLockListUpdate;
    /**
     * Latest state of the notice popup's checkbox, kept in a field so the button handler can read
     * it.
     */
    private boolean mIsChecked = false;

    /**
     * Constructor, set member variables.
     *
     * @param context
     *               context
     * @param tabHost
     *               tab host info
     */
    public VideoUcloudView(Context context, TabHost tabHost) {
        // Flags are reset first because the listeners and tasks built below read them.
        mDialogCancelFlag = false;
        mListCancelFlag = false;
        mLockListUpdate = false;
        mContext = context;
        mActivity = (Activity) context;
        mTabHost = tabHost;
        // One adapter backs both list views, so both always hold the same rows.
        mUcloudListAdapter = new UcloudListAdapter(mContext, 4);

        // Directories are made before any transfer can write into them; if creation fails, opening
        // the output file later fails and is reported as a file error.
        createDefaultDir();

        mListView1 = (ListView) mActivity.findViewById(R.id.list_ucloud_title);
        mListView1.setAdapter(mUcloudListAdapter);

        mListView2 = (ListView) mActivity.findViewById(R.id.list_ucloud_date);
        mListView2.setAdapter(mUcloudListAdapter);

        mListView1.setItemsCanFocus(false);
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

                // While a cancelled transfer is still winding down, a tap only shows a toast and
                // no new transfer starts.
                if (mDialogCancelFlag) {
                    Toast.makeText(mContext, mContext.getString(R.string.buffering_canceling), Toast.LENGTH_SHORT).show();
                } else {
                    // The position goes into a field because downloadProcess, the dialogs and the
                    // task all read it from there instead of taking it as a parameter.
                    mDownloadFilePosition = position;
                    downloadProcess();
                }
            }
        });

        mListView2.setItemsCanFocus(false);
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(false, TAG, "onItemClick -- position = " + position + ", id = " + id);

                if (mDialogCancelFlag) {
                    Toast.makeText(mContext, mContext.getString(R.string.buffering_canceling), Toast.LENGTH_SHORT).show();
                } else {
                    mDownloadFilePosition = position;
                    downloadProcess();
                }
            }
        });

        // Adapter event 0 goes straight to download mode, unlike a row tap, and nothing happens
        // when the SD card is not mounted.
        mAdapterEventListener = new AdapterEventListener() {

            @Override
            public void onEvent(int eventType, int position, View v, String param) {
                Debug.e(false, "AdapterEventListener", "onEvent -- eventType = " + eventType + ", position = " + position);

                switch (eventType) {
                    case 0:

                        boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                        if (isSDCard) {

                            mDownloadFilePosition = position;
                            mDownloadMode = DIALOG_PROGRESS_DOWNLOAD;
                            accessNetworkDownload();
                        }
                        break;
                }
            }
        };


        // The callback is registered after the adapter is ready, because service updates are
        // applied to the adapter's rows.
        mUcloudListAdapter.setAdapterEventListener(mAdapterEventListener);
        registerDownloadCallback();
    }

    /**
     * Acts only while the loading dialog is up, which is the sign that a listing task is running.
     */
    protected void onPause() {

        if ((mListDialog != null) && mListDialog.isShowing()) {
            // Dismissed rather than cancelled, so no cancel flag is left set. The cancelled task
            // skips onPostExecute, so the lock is released here and the next resume lists again.
            mListDialog.dismiss();
            mListDialog = null;
            mUcloudFileListingTask.cancel(true);
            mLockListUpdate = false;
        }
    }

    protected void onResume() {

        // While a listing task is running, resume does nothing, so coming back from another screen
        // does not start a second listing.
        if (mLockListUpdate == false) {
            // The empty-list placeholder is shown early so the screen is not blank while the
            // network check and listing run.
            if ((mFileElements == null) || (mFileElements.size() == 0)) {
                mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);
            }

            // Show the notice popup while the alarm preference is set.
            if (PreferenceUcloudInfo.getAlarmInfo(mContext)) {
                // Check Noti Popup
                showNotice();
            } else {
                // Without the notice, listing starts right away; with it, listing starts from the
                // notice's dismiss listener.
                accessNetworkFolderListing();
            }
        }
    }

    protected void onDestroy() {
        // Adapters are detached before the adapter is stopped and recycled, so the list views stop
        // calling into it first.
        mListView1.setAdapter(null);
        mListView2.setAdapter(null);

        if (mUcloudListAdapter != null) {
            mUcloudListAdapter.stop();
            mUcloudListAdapter.recycle();
            mUcloudListAdapter = null;
        }
        Util.recursiveRecycle(mActivity.getWindow().getDecorView());
        System.gc();
        // The callback is unregistered last; updates posted before this run still find a null
        // adapter and return, because the adapter field is cleared above.
        unregisterDownloadCallback();
    }

    private void registerDownloadCallback() {
        // Reads the service from the application; if there is none, mService stays null and
        // accessNetworkDownload tries again before a service download. A RemoteException is only
        // logged.
        mService = ((OMPApplication) mContext.getApplicationContext()).getDownloader();
        if (mService != null) {
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterDownloadCallback() {
        // Reads the service from the application again rather than relying on mService, so it
        // unregisters from the instance the application holds now.
        mService = ((OMPApplication) mContext.getApplicationContext()).getDownloader();
        if (mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides how a tapped row plays. Only a row marked downloaded whose local path names an
     * existing file goes straight to the player; every other case buffers in streaming mode. For
     * example, a downloaded row whose file was later deleted has a path, but file.exists() is
     * false, so it is buffered again. If the SD card is not mounted, nothing happens and no
     * message is shown.
     */
    private void downloadProcess() {
        UcloudListInfo ucloudListInfo = mUcloudListAdapter.getUcloudListInfo(mDownloadFilePosition);
        if (ucloudListInfo.getDownloadeState()) {

            // Streaming Mode
            String path = ucloudListInfo.getFileElement().getLocalPath();
            Debug.e(false, TAG, "downloadProcess -- path = " + path);
            if (path == null) {

                // Buffer to temp dir for streaming
                boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                if (isSDCard) {

                    mDownloadMode = DIALOG_PROGRESS_STREAMING;
                    accessNetworkDownload();
                }

            } else {
                File file = new File(path);
                if (file.exists()) {

                    processStreamingMode(file.getPath(), ucloudListInfo.getFileElement());
                } else {

                    // Buffer to temp dir for streaming
                    boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                    if (isSDCard) {

                        mDownloadMode = DIALOG_PROGRESS_STREAMING;
                        accessNetworkDownload();
                    }
                }
            }
        } else {

            // Buffer to temp dir for streaming
            boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
            if (isSDCard) {

                mDownloadMode = DIALOG_PROGRESS_STREAMING;
                accessNetworkDownload();
            }
        }
    }

    /**
     * removeDialog drops the activity's cached dialog, so the next showDialog calls onCreateDialog
     * again and builds a fresh dialog for the listing flow.
     */
    private void initDialogFolderListing() {

        if (mNetworkDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
        }

        if (mRoamingDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_ROAMING_FOLDER_LISTING);
        }

        if (m3gPermitDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING);
        }
    }

    /**
     * Maps the network status to either a fetch or a prompt. Confirming a prompt calls this method
     * again, so the flow repeats until the status allows listing or the user declines. Status
     * values not named below do nothing.
     */
    protected void accessNetworkFolderListing() {

        int status = NetworkStatus.getNetworkStatus(mContext);

        initDialogFolderListing();
        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE :
                mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
                break;

            // Wi-Fi and permitted 3G, including permitted roaming, fall through to the listing.
            case NetworkStatus.NETWORK_ONLINE_WIFI :

            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT :

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT :
                processGetFileList();
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF :
                mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING);
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP :
                mActivity.showDialog(DIALOG_NETWORK_ROAMING_FOLDER_LISTING);
                break;
        }
    }

    private void initDialogDownload() {

        if (mNetworkDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
        }

        if (mRoamingDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_ROAMING_DOWNLOAD);
        }

        if (m3gPermitDialog != null) {
            mActivity.removeDialog(DIALOG_NETWORK_3G_PERMIT_DOWNLOAD);
        }
    }

    /**
     * Uses the same status mapping for transfers, then checks stored login info and the live login
     * before acting on mDownloadFilePosition and mDownloadMode.
     */
    private void accessNetworkDownload() {
        UcloudClient ucloudClient;
        UcloudLogInUtil ucloudUtil;

        initDialogDownload();
        int status = NetworkStatus.getNetworkStatus(mContext);

        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE :
                mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
                break;

            case NetworkStatus.NETWORK_ONLINE_WIFI :

            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT :

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT :
                ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
                ucloudUtil = new UcloudLogInUtil();

                // Check init login info preference.
                if (ucloudUtil.getInfo(mContext) == false) {
                    mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
                } else if (ucloudClient.isLogIn() == false) {

                    // Check login info.
                    mActivity.showDialog(DIALOG_LOGIN_CHECK);
                } else {

                    // Check the File Max Size
                    if (NetworkStatus.NETWORK_ONLINE_WIFI != status) {

                        FileElement element = mFileElements.get(mDownloadFilePosition);
                        // The size is kept as a string and parsed here; a non-numeric size throws
                        // NumberFormatException.
                        long size = Long.parseLong(element.getSize());
                        boolean isMaxSize = Util.check3GFileSizeMax(size);

                        if (isMaxSize) {
                            mActivity.showDialog(DIALOG_CHECK_3G_FILE_SIZE);
                            break;
                        }
                    }

                    // In download mode, the transfer goes to the shared download service rather
                    // than DownloadFilesTask. Element state 0 requests a download with file type
                    // 13, the same value the callback filters on, and states 1 and 2 cancel it.
                    // All three cases return without showing a progress dialog.
                    if (mDownloadMode == DIALOG_PROGRESS_DOWNLOAD) {
                        if (mService == null) {
                            registerDownloadCallback();
                        }
                        // If the service is still missing after registering again, the request is
                        // dropped with no message.
                        if (mService == null) {
                            return;
                        }
                        // The element is read through the adapter here but from mFileElements
                        // above; both are the same list because updateList builds the rows in
                        // order.
                        UcloudListInfo info = (UcloudListInfo) mUcloudListAdapter.getItem(mDownloadFilePosition);
                        switch (info.getFileElement().getState()) {
                            case 0 :
                                try {
                                    mService.requestUcloudDownload(info.getFileElement(), 13);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                return;
                            case 1 :

                            case 2 :
                                try {
                                    mService.requestUcloudCancel(info.getFileElement());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                return;
                        }
                    } else {

                        if (mDownloadMode == DIALOG_PROGRESS_STREAMING) {
                            mActivity.showDialog(mDownloadMode);
                        }
                    }
                    // Reached in streaming mode and for download-mode elements whose state is
                    // outside 0 to 2; showDialog calls onCreateDialog, which builds the dialog and
                    // starts DownloadFilesTask unless a cached dialog for that id still exists.
                    mActivity.showDialog(mDownloadMode);
                }
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF :
                mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_DOWNLOAD);
                break;

            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP :
                mActivity.showDialog(DIALOG_NETWORK_ROAMING_DOWNLOAD);
                break;
        }
    }

    protected void doRefresh() {
        // Does nothing when the application has no client.
        UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
        if (ucloudClient != null) {
            mUcloudListAdapter.removeAll();
            mUcloudListAdapter.notifyDataSetChanged();
            // The client's cached video listing is discarded, so processGetFileList finds no
            // elements and runs a fresh listing task instead of reusing the cache.
            ucloudClient.deleteVideoFolderListResponse();

            mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);

            accessNetworkFolderListing();
        }
    }

    /**
     * Download service from the application; null until registerDownloadCallback finds one.
     */
    private IDownloadService mService = null;

    /**
     * The activity caches each returned dialog by id until removeDialog is called. That is why the
     * listeners below remove their dialog once finished: the next showDialog then builds a fresh
     * dialog and, for the progress ids, a fresh task. finalId is captured for the listeners.
     */
    protected Dialog onCreateDialog(final int id) {
        final int finalId = id;

        switch (id) {
            case DIALOG_PROGRESS_DOWNLOAD :

            case DIALOG_PROGRESS_STREAMING :
                // A new task is made for each dialog because an AsyncTask instance can run only
                // once.
                mDownloadFilesTask = new DownloadFilesTask();

                if (finalId == DIALOG_PROGRESS_DOWNLOAD) {
                    mDownloadDialog = new PopupDialog(mContext, "progress_streaming");
                    mDownloadDialog.setMessage(mFileElements.get(mDownloadFilePosition).getDisplayName());
                } else if (finalId == DIALOG_PROGRESS_STREAMING) {
                    mDownloadDialog = new PopupDialog(mContext, "progress_buffering");
                    mDownloadDialog.setMessage(mFileElements.get(mDownloadFilePosition).getDisplayName());
                }
                mDownloadDialog.setCancelable(true);
                mDownloadDialog.setNeutralButton(R.string.cancel);
                // The Cancel button stops the task and then cancels the dialog, which also runs
                // the cancel listener set below.
                mDownloadDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL :
                                Log.e("DialogInterface", "Progress Dialog Cancel");
                                mDownloadFilesTask.cancel(true);
                                mDownloadDialog.cancel();
                                break;
                        }
                    }
                });

                // Menu and search keys are consumed while the progress dialog is up; back still
                // cancels it because the dialog is cancelable.
                mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MENU :

                            case KeyEvent.KEYCODE_SEARCH :
                                return true;
                        }
                        return false;
                    }
                });

                Debug.e(false, TAG, "onCreateDialog -- execute DownloadFilesTask");
                // execute runs onPreExecute on this thread at once, so mDownloadDialog must
                // already be set; the listeners are attached before any result arrives, because
                // onPostExecute is posted back to this thread.
                if (DIALOG_PROGRESS_DOWNLOAD == id) {
                    mDownloadFilesTask.execute(DIALOG_PROGRESS_DOWNLOAD);
                    // Cleared for each new download, so the dismiss listener can tell a completed
                    // download from a cancelled one.
                    mDialogCancelFlag = false;
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            mDownloadFilesTask.cancel(true);
                            mDialogCancelFlag = true;
                            mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        }
                    });
                    // A dismiss without cancel means success: MediaScannerNotifier dismisses the
                    // dialog after the scan, and the row is then marked downloaded. Cancelling
                    // also dismisses, but the cancel listener has raised the flag by then, so the
                    // row is not marked.
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (!mDialogCancelFlag) {

                                mUcloudListAdapter.setDownloaded(mDownloadFilePosition, true);
                                mUcloudListAdapter.notifyDataSetChanged();

                                mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                                Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (DIALOG_PROGRESS_STREAMING == id) {
                    mDownloadFilesTask.execute(DIALOG_PROGRESS_STREAMING);
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // The flag is raised before the task is cancelled, so taps are refused
                            // at once.
                            mDialogCancelFlag = true;
                            mDownloadFilesTask.cancel(true);
                            mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                        }
                    });
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // After a successful buffer, onPostExecute has already removed the
                            // dialog, and this only repeats the removal when no cancel flag is
                            // set.
                            if (!mDialogCancelFlag) {
                                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                            }
                        }
                    });
                }
                return mDownloadDialog;

            case DIALOG_NETWORK_ROAMING_FOLDER_LISTING :

            case DIALOG_NETWORK_ROAMING_DOWNLOAD :
                // Roaming prompt: permit stores roaming preference value 1 and runs the captured
                // flow again, while not permit stores value 2.
                mRoamingDialog = new PopupDialog(mContext, "confirm");
                mRoamingDialog.setTitle(R.string.network_3G_setting_title);
                mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
                mRoamingDialog.setPositiveButton(R.string.permit);
                mRoamingDialog.setNegativeButton(R.string.not_permit);
                mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :
                                NetworkUtil.setRoamingPreference(mContext, 1);

                                if (DIALOG_NETWORK_ROAMING_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_ROAMING_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE :
                                NetworkUtil.setRoamingPreference(mContext, 2);

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEUTRAL :
                                break;
                        }
                    }
                });
                mRoamingDialog.show();
                return mRoamingDialog;

            case DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING :

            case DIALOG_NETWORK_3G_PERMIT_DOWNLOAD :
                // permit 3g
                m3gPermitDialog = new PopupDialog(mContext, "confirm");
                m3gPermitDialog.setTitle(R.string.network_title);
                m3gPermitDialog.setMessage(R.string.network_3G_permit_popup);
                m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
                m3gPermitDialog.setNegativeButton(R.string.close);
                m3gPermitDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :
                                // Grants the 3G access flag, then runs the captured flow again, so
                                // the status is checked once more.
                                NetworkUtil.set3GAccessFlag(mContext, true);

                                if (DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_3G_PERMIT_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE :
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEUTRAL :
                                break;
                        }
                    }
                });
                m3gPermitDialog.show();
                return m3gPermitDialog;

            case DIALOG_LOGIN_CHECK :
                // Shown when login info is stored but the client is not logged in; the setting
                // button opens SettingLoginActivity.
                mLoginDialog = new PopupDialog(mContext, "confirm");
                mLoginDialog.setTitle(R.string.login_alert_title);
                mLoginDialog.setMessage(R.string.login_alert_ucloud);
                mLoginDialog.setPositiveButton(R.string.setting);
                mLoginDialog.setNegativeButton(R.string.close);
                mLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :
                                Intent intent = new Intent(mContext, SettingLoginActivity.class);
                                mActivity.startActivity(intent);

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE :
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEUTRAL :
                                break;
                        }
                    }
                });
                mLoginDialog.show();
                return mLoginDialog;

            case DIALOG_INIT_LOGIN_CHECK :
                // Shown when UcloudLogInUtil finds no stored login info, which is checked before
                // the live login.
                mInitLoginDialog = new PopupDialog(mContext, "confirm");
                mInitLoginDialog.setTitle(R.string.login_alert_title);
                mInitLoginDialog.setMessage(R.string.login_alert_init_login_info);
                mInitLoginDialog.setPositiveButton(R.string.setting_title);
                mInitLoginDialog.setNegativeButton(R.string.login_alert_close);
                mInitLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :
                                Intent intent = new Intent(mContext, SettingLoginActivity.class);
                                mActivity.startActivity(intent);

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE :
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEUTRAL :
                                break;
                        }
                    }
                });
                mInitLoginDialog.show();
                return mInitLoginDialog;

            case DIALOG_CHECK_3G_FILE_SIZE :
                // This alert gets no listener and is never removed, so the activity reuses the
                // cached instance.
                return PopupDialog.alert(mContext, mContext.getString(R.string.network_connect_WIFI_title), mContext.getString(R.string.network_connect_WIFI_content));

            case DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING :

            case DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD :
                mNetworkDialog = new PopupDialog(mContext, "confirm");
                mNetworkDialog.setTitle(R.string.network_title);
                mNetworkDialog.setMessage(R.string.network_not_conneted);
                mNetworkDialog.setPositiveButton(R.string.retry);
                mNetworkDialog.setNegativeButton(R.string.confirm);
                mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :

                                // Retry runs again the flow whose id was captured when this dialog
                                // was built.
                                if (DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                } else if (DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD == finalId) {
                                    accessNetworkDownload();
                                }

                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE :
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEUTRAL :
                                break;
                        }
                    }
                });
                mNetworkDialog.show();
                return mNetworkDialog;

            default :
                break;
        }
        return null;
    }

    /**
     * @name : createDir
     * @brief : return true if the dir exists or was created
     */
    private boolean createDir(String path) {
        // mkdir creates only the last path segment, so the parent must already exist; it returns
        // true when the directory is already there.
        File newDir = new File(path);

        return newDir.exists() || newDir.mkdir();
    }

    /**
     * @name : createDefaultDir
     * @brief : OMP dir, video dir and video temp dir are created.
     */
    private void createDefaultDir() {
        // Parents are created first, and the chain stops at the first failure; for example, if the
        // OMP directory cannot be made, the video directories are not tried.
        if (createDir(BASE_DIR_PATH) && createDir(VIDEO_DIR_PATH)) {
            createDir(VIDEO_TEMP_DIR_PATH);
        }
    }

    /**
     * @class : DownloadFilesTask
     * @brief : class for processing in background when user select file
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {
        /**
         * mDownloadFileElement is taken in onPreExecute, so a later tap that changes
         * mDownloadFilePosition does not redirect a running transfer. mErrorState tells
         * onPostExecute whether to offer a retry popup or show a file-error toast.
         */
        private InputStream mInputStream;
        private FileElement mDownloadFileElement;
        private int mErrorState;
        private long mTotalBytesRead;
        private int mMode;
        /**
         * The two mode constants equal the dialog ids that onCreateDialog passes to execute, which
         * are the only values it passes.
         */
        private static final int ERROR_NETWORK = 1;
        private static final int ERROR_FILE_NOT_FOUND = 2;
        private static final int NO_ERROR = 0;
        private static final int DOWNLOAD_MODE = 1;
        private static final int STREAMING_MODE = 2;

        DownloadFilesTask() {
            mErrorState = NO_ERROR;
        }

        /*
         * before processing in background events.
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            Debug.e(false, "DownloadFilesTask", "onPreExecute -- in");
            mDownloadFileElement = mFileElements.get(mDownloadFilePosition);
            // The maximum is the element's size in bytes, parsed as an Integer to match the byte
            // counts added in onProgressUpdate; a size above Integer.MAX_VALUE or a non-numeric
            // one throws NumberFormatException here on the UI thread.
            mDownloadDialog.setMax(new Integer(mDownloadFileElement.getSize()));
            super.onPreExecute();
        }

        /**
         * @name : closeStream
         * @brief : close inputStream and outputStream
         */
        private void closeStream(FileOutputStream os, InputStream is) {
            // Either stream may be null; close errors are only logged.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /*
         *  processing in background events.
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(Integer... params) {
            String dirPath = null;
            FileOutputStream os;
            // mMode is set here, on the background thread, so it stays 0 until doInBackground
            // starts.
            mMode = params[0];
            Debug.e(false, "DownloadFilesTask", "doInBackground -- mMode = " + mMode);
            mTotalBytesRead = 0;

            // The stream is opened here, off the UI thread. A null stream means the request failed
            // and is reported as a network error.
            UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
            mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
            if (mInputStream == null) {
                mErrorState = ERROR_NETWORK;
                return null;
            }

            // The mode picks the target directory. Streaming clears the temp directory first, so
            // only the newest buffer is kept.
            if (DOWNLOAD_MODE == mMode) {
                dirPath = VIDEO_DIR_PATH;
            } else if (STREAMING_MODE == mMode) {
                dirPath = VIDEO_TEMP_DIR_PATH;
                deleteAllFiles(dirPath);
            }
            // The output file is named after the element's display name.
            File file = new File(dirPath, mDownloadFileElement.getDisplayName());

            // Names that resolve outside dirPath are refused: a display name such as "../x.mp4"
            // resolves to the parent directory and fails the prefix test. The opened stream is
            // closed, and the case is reported as a file error.
            if (!isInsideDir(file, dirPath)) {
                closeStream(null, mInputStream);
                mErrorState = ERROR_FILE_NOT_FOUND;
                return null;
            }

            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mErrorState = ERROR_FILE_NOT_FOUND;
                return null;
            }

            // Each read fills at most 32 * 1024 = 32768 bytes.
            byte[] buffer = new byte[32 * 1024];

            try {
                while (true) {
                    // Cancellation is checked once per chunk, so a blocked read delays it until
                    // read returns; the partial file is deleted.
                    if (isCancelled()) {
                        Debug.e(false, "DownloadFilesTask", "doInBackground -- cancelled");
                        closeStream(os, mInputStream);
                        if ((file != null) && file.exists()) {
                            file.delete();
                        }

                        break;
                    }
                    int bytesRead = mInputStream.read(buffer);

                    // read returns -1 at end of stream, which ends the loop normally.
                    if (bytesRead < 0) {
                        closeStream(os, mInputStream);
                        break;
                    }

                    // Progress is posted before the write. For example, a 100000-byte file read in
                    // full chunks posts 32768, 32768, 32768 and 1696, which fills the bar exactly
                    // to the maximum set in onPreExecute.
                    publishProgress(bytesRead);

                    mTotalBytesRead += bytesRead;
                    os.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                closeStream(os, mInputStream);
                if ((file != null) && file.exists()) {
                    file.delete();
                }
                mErrorState = ERROR_NETWORK;
                return null;
            }
            // Covers cancellation that arrives after the last read; the finished file is deleted
            // anyway, and clearing mDialogCancelFlag lets row taps work again once the loop has
            // stopped.
            if (isCancelled()) {
                if ((file != null) && file.exists()) {
                    file.delete();
                }
                mDialogCancelFlag = false;
                return null;
            }
            // The written path is handed to onPostExecute, which sends it to the scanner or the
            // player.
            return file.getPath();
        }

        /**
         * @name : isInsideDir
         * @brief : return true if the file lies inside the given dir
         */
        private boolean isInsideDir(File file, String dirPath) {
            // A null dirPath puts no limit on the location.
            if (dirPath == null) {
                return true;
            }
            try {
                // The separator is added so a sibling directory that shares the prefix does not
                // pass: "/x/OMP/videoX/a" does not start with "/x/OMP/video/". A canonicalisation
                // IOException counts as outside.
                String base = new File(dirPath).getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * @name : deleteAllFiles
         * @brief : delete all files in streaming path
         * @param dirPath
         */
        private void deleteAllFiles(String dirPath) {
            // listFiles returns null when the directory is missing or unreadable. Deletion
            // failures are ignored, and non-empty subdirectories remain because File.delete fails
            // on them.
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

        /*
         *  display read bytes on process bar
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Skipped after cancellation, so a dialog being torn down is not updated.
            if (!isCancelled()) {
                mDownloadDialog.incrementProgressBy(progress[0]);
            }
        }

        /*
         * cancelled process
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            // If the task is cancelled before doInBackground sets mMode, neither branch of
            // processCacelled matches, so no dialog is removed and no toast is shown.
            Debug.e(false, "DownloadFilesTask", "onCancelled()");
            processCacelled();
        }

        /*
         * after done process
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {
            // A null result covers every error and the late-cancel path in doInBackground.
            mDialogCancelFlag = false;
            if (result == null) {

                // The streaming id is removed here, and the shared mDownloadDialog field is
                // cancelled, which reaches whichever progress dialog is showing.
                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                if (mDownloadDialog != null) {
                    mDownloadDialog.cancel();
                }
                // The dialog's cancel listener runs after this method and raises the flag, so the
                // flag is cleared again once that listener has run.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mDialogCancelFlag = false;
                    }
                });

                // A network error offers a retry that runs accessNetworkDownload again with the
                // unchanged position and mode; any other error shows a file-error toast.
                if (ERROR_NETWORK == mErrorState) {
                    PopupDialog dialog = new PopupDialog(mContext, "confirm");
                    dialog.setTitle(R.string.network_title);
                    dialog.setMessage(R.string.network_download_fail_message);
                    dialog.setPositiveButton(R.string.retry);
                    dialog.setNegativeButton(R.string.cancel);
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE :
                                    dialog.dismiss();

                                    accessNetworkDownload();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE :
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL :
                                    break;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_error_popup), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // In download mode, the progress dialog stays up until MediaScannerNotifier dismisses
            // it; in streaming mode, it is removed before the player starts.
            if (DOWNLOAD_MODE == mMode) {
                processDownloadMode(result, mDownloadFileElement);
            } else if (STREAMING_MODE == mMode) {

                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                processStreamingMode(result, mDownloadFileElement);
            }
        }

        /**
         * Called for a cancelled task; it removes the dialog that belongs to the task's mode and
         * shows the matching toast.
         */
        private void processCacelled() {
            if (DOWNLOAD_MODE == mMode) {

                mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);

                // toast message
                Toast.makeText(mContext, mContext.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show();
            } else if (STREAMING_MODE == mMode) {

                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);

                // toast message
                Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the folder listing off the UI thread, sorts the video elements for the current tab
     * and stores them in mFileElements. mListCancelFlag is checked after each slow step, so a
     * cancelled loading dialog ends the work early. onPostExecute always redraws the list and
     * releases mLockListUpdate, so a failed or cancelled listing does not keep later resumes from
     * listing again.
     */
    private class UcloudFileListingTask extends AsyncTask<String, Integer, Boolean> {

        UcloudFileListingTask() {
        }

        @Override
        protected void onPreExecute() {
            // The placeholder is hidden while loading, and updateList shows it again if the result
            // is empty.
            mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strData) {

            // A false result from the folder fetch ends the task, and onPostExecute then shows the
            // network-error toast.
            boolean result = Util.ucloudGetFolderList(mContext);

            if (mListCancelFlag) {
                return false;
            } else if (result == false) {
                return false;
            } else {

                UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
                ucloudClient.collectVideoFileElements();

                if (mListCancelFlag) {
                    return false;
                } else {

                    // The tab picks the sort type: tab 0 uses 1 and tab 1 uses 2, the same mapping
                    // processGetFileList uses to read the cache.
                    int curTab = mTabHost.getCurrentTab();
                    if (curTab == 0) {
                        int type = 1;
                        ucloudClient.sortVideoFileElements(type);
                        mFileElements = ucloudClient.getVideoFileElements(type);
                    } else if (1 == curTab) {
                        int type = 2;
                        ucloudClient.sortVideoFileElements(type);
                        mFileElements = ucloudClient.getVideoFileElements(type);
                    }

                    Debug.e(false, "VideoUcloudView", "getFileElementList -- FileElementSize = " + mFileElements.size());

                    return true;

                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The loading dialog is dismissed, not cancelled, so its cancel listener does not run
            // and raise the cancel flag here.
            if (mListDialog != null) {
                mListDialog.dismiss();
                mListDialog = null;
            }

            // After a cancel, the client's partial response and its listing-cancel flag are
            // cleared and the elements dropped, so the next listing starts from scratch.
            if (mListCancelFlag) {
                UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
                if (ucloudClient != null) {
                    ucloudClient.deleteVideoFolderListResponse();
                    ucloudClient.setListingCancelFlag(false);
                }

                mFileElements = null;
                mListCancelFlag = false;
                Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
            } else if (result == false) {
                Toast.makeText(mContext, mContext.getString(R.string.network_error_fail_message), Toast.LENGTH_SHORT).show();
            }
            // Runs for success, failure and cancel alike; updateList shows the placeholder when
            // there are no elements.
            updateList();
            mLockListUpdate = false;
        }

    }

    /**
     * @name : getDbFileElements
     * @brief : get file element in database
     */
    private ArrayList<FileElement> getDbFileElements() {
        // Reads earlier downloads from the provider rows that match contents_type=4 and rebuilds
        // each as a FileElement with its local path from _data. Returns null when the cursor is
        // null or empty, which isDownloaded treats as no downloads.
        ArrayList<FileElement> fileElements = null;
        Cursor cursor = mContext.getContentResolver().query(Media.Audio.CONTENT_URI, null, "contents_type=4", null, null);

        if (cursor == null) {

            Debug.e(false, TAG, "getDbFileElements -- cursor is null");
        } else {
            int cursorCount = cursor.getCount();
            Debug.e(false, TAG, "getDbFileElements -- cursorCount = " + cursorCount);

            if (cursorCount == 0) {

                cursor.close();
            } else {
                fileElements = new ArrayList<FileElement>(cursorCount);

                while (cursor.moveToNext()) {
                    String dispName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    String lastModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                    String mediaType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));

                    FileElement fileElement = new FileElement(dispName, size, lastModified, mediaType, null, null);

                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    fileElement.setLocalPath(path);
                    fileElements.add(fileElement);
                }
                cursor.close();
            }
        }
        return fileElements;
    }

    /**
     * Scans linearly with FileElement.isEqual and stops at the first match, then copies the stored
     * local path into destEl, which downloadProcess later checks for existence. For example, 50
     * listed files against 20 stored rows take up to 1000 comparisons.
     */
    private boolean isDownloaded(ArrayList<FileElement> dbFileElements, FileElement destEl) {
        boolean result = false;

        if (dbFileElements != null) {
            int dbSize = dbFileElements.size();
            for (int i = 0; i < dbSize; i++) {
                FileElement db = dbFileElements.get(i);
                if (db.isEqual(destEl)) {
                    result = true;
                    destEl.setLocalPath(db.getLocalPath());
                    break;
                }
            }
            Debug.e(false, TAG, "isDownloaded -- result = " + result);
            return result;
        } else {
            return result;
        }
    }

    private void updateList() {

        // Either guard returns when the activity or its placeholder view is missing, and the list
        // is left as it was.
        if (mActivity == null) {
            return;
        }

        View noItemView = mActivity.findViewById(R.id.ucloud_no_item);

        if (noItemView == null) {
            return;
        }

        // A null or empty list hides both list views and shows the placeholder.
        if ((mFileElements == null) || (mFileElements.size() == 0)) {

            mListView1.setVisibility(View.GONE);
            mListView2.setVisibility(View.GONE);
            noItemView.setVisibility(View.VISIBLE);
        } else {

            mListView1.setVisibility(View.VISIBLE);
            mListView2.setVisibility(View.VISIBLE);
            noItemView.setVisibility(View.GONE);

            // The adapter is cleared first so repeated calls do not add the rows twice.
            mUcloudListAdapter.removeAll();
            mUcloudListAdapter.notifyDataSetChanged();

            // The provider is queried once per rebuild, not once per row.
            ArrayList<FileElement> dbFileElements = getDbFileElements();

            for (int i = 0; i < mFileElements.size(); i++) {
                FileElement element = mFileElements.get(i);

                UcloudListInfo ucloudListInfo = new UcloudListInfo(element);

                if (isDownloaded(dbFileElements, element)) {
                    ucloudListInfo.setDownloadeState(true);
                }

                // The size string is parsed as a Long for the readable size; a non-numeric size
                // throws NumberFormatException.
                long size = new Long(element.getSize()).longValue();
                ucloudListInfo.setRedableFileSize(size);
                mUcloudListAdapter.add(ucloudListInfo);
            }
            mUcloudListAdapter.notifyDataSetChanged();

            // reset scroll position
            mListView1.setSelection(0);
            mListView2.setSelection(0);
        }
    }

    /**
     * Uses the client's cached list when it has elements and runs the listing task only when it
     * does not. Login is checked the same way as for downloads, with stored info checked before
     * the live login.
     */
    private void processGetFileList() {

        // After a cancelled listing, the list is only redrawn and unlocked, with no new fetch.
        if (mListCancelFlag) {
            updateList();
            mLockListUpdate = false;
        } else {
            // Cleared first, so a failed login check leaves no old rows for a later updateList.
            mFileElements = null;

            UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
            UcloudLogInUtil ucloudUtil = new UcloudLogInUtil();

            if (ucloudUtil.getInfo(mContext) == false) {
                mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
            } else if (ucloudClient.isLogIn() == false) {
                mActivity.showDialog(DIALOG_LOGIN_CHECK);
            } else {

                int curTab = mTabHost.getCurrentTab();
                if (curTab == 0) {
                    mFileElements = ucloudClient.getVideoFileElements(1);
                } else if (1 == curTab) {
                    mFileElements = ucloudClient.getVideoFileElements(2);
                }

                if ((mFileElements == null) || (mFileElements.size() == 0)) {
                    // The lock is set before the dialog and task start, so an onResume during
                    // loading skips listing.
                    mLockListUpdate = true;
                    mListDialog = PopupDialog.show(mContext, "", mContext.getString(R.string.loading), true);
                    // Cancelling the loading dialog sets both the local and the client cancel
                    // flags; the task keeps running until its next flag check, and onPostExecute
                    // clears both flags.
                    mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            Debug.e(false, "VideoUcloudView", "processDialog -- onCancel");
                            mListCancelFlag = true;

                            UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
                            if (ucloudClient != null) {
                                ucloudClient.setListingCancelFlag(true);
                            }
                            mListDialog.dismiss();
                        }
                    });

                    mUcloudFileListingTask = new UcloudFileListingTask();
                    mUcloudFileListingTask.execute();
                } else {
                    updateList();
                }
            }
        }
    }

    private void processStreamingMode(String path, FileElement fileElement) {

        // Send the local file to the video player.
        if (path != null) {
            // The player gets a file URI with a fixed video/mp4 type whatever the file's
            // extension, plus fixed album and artist values.
            String uri = "file://" + path;
            String title = fileElement.getDisplayName();
            String type = "video/mp4";
            String album = "file:///default";
            String artist = "unknown";

            PlayerUtil.startPlayer(mContext, uri, title, type, album, artist);
        }
    }

    private void processDownloadMode(String path, FileElement fileElement) {
        // The notifier connects in its constructor, so creating it is enough to start the scan.
        Debug.e(false, TAG, "processDownloadMode -- path = " + path);
        new MediaScannerNotifier(mContext, path, "video/mpeg", fileElement);
    }

    /**
     * Connects to the media scanner, scans the path once connected and, on completion, records the
     * file through Util.insertUcloudDB and dismisses the download progress dialog. That dismissal
     * lets the dialog's listener mark the row downloaded. If no media id comes back, the listener
     * is removed before the dialog, so the row stays unmarked and a failure toast is shown.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private MediaScannerConnection mConnection;
        private String mPath, mMimeType;
        FileElement mFileElement;

        public MediaScannerNotifier(Context context, String path, String mimeType, FileElement fileElement) {
            mContext = context;
            mPath = path;
            mMimeType = mimeType;
            mFileElement = fileElement;
            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            // The media id is the URI's last path segment; for example, a URI ending in "/57"
            // gives id 57. A null URI or segment gives 0, which counts as a failure, and a
            // non-numeric segment throws NumberFormatException.
            String last = (uri == null) ? null : uri.getLastPathSegment();
            int id = 0;

            if (last == null) {
                id = 0;
            } else {
                id = new Integer(uri.getLastPathSegment());
            }

            if (id > 0) {
                Util.insertUcloudDB(mContext, id, 4, mFileElement, mPath);

                mFileElement.setLocalPath(mPath);
                // dismissDialog keeps the cached dialog; its dismiss listener then marks the row
                // and removes the dialog.
                mActivity.dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
                mConnection.disconnect();
            } else {
                // The connection is closed before the UI work is posted to the activity's UI
                // thread.
                mConnection.disconnect();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dismiss listener would mark the row downloaded, so it is removed first.
                        if (mDownloadDialog != null) {
                            mDownloadDialog.setOnDismissListener(null);
                        }
                        mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        Toast.makeText(mContext, "Fail Download Process", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void showNotice() {
        // The preference is read again here, so the popup shows only while the alarm preference is
        // still set.
        boolean isAlarmed = PreferenceUcloudInfo.getAlarmInfo(mContext);
        if (isAlarmed) {
            PopupDialog dialog = new PopupDialog(mContext, "checkbox");
            dialog.setTitle(R.string.network_title);
            dialog.setMessage(R.string.ucloud_popup_info);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int buttonId) {
                    // The neutral button stores the opposite of the checkbox: a checked box sets
                    // the alarm preference to false, so the notice stops showing on later resumes.
                    if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
                        if (mIsChecked) {
                            PreferenceUcloudInfo.setAlarmInfo(mContext, false);
                        } else {
                            PreferenceUcloudInfo.setAlarmInfo(mContext, true);
                        }
                        dialog.dismiss();
                    }
                }
            });
            // Listing starts from the dismiss listener, so it follows the notice whether the user
            // pressed the button or backed out.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    accessNetworkFolderListing();
                }
            });
            dialog.setCheckBoxMessage(R.string.popup_beta_checkbox_message);
            dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsChecked = isChecked;
                }
            });
            dialog.show();
        }
    }

    public void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    /**
     * Receives state updates from the download service and applies them on the UI thread. Only
     * updates with file type 13 are handled, the same value passed to requestUcloudDownload. Rows
     * are matched by display name and last-modified value, and every matching row takes the new
     * state. State 4 marks the row downloaded and copies the local path. Both paths return false.
     */
    private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        @Override
        public boolean updateState(final DownloadInfo downInfo, int progress) throws RemoteException {
            if ((mUcloudListAdapter != null) && (downInfo.mFileType == 13)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onDestroy may clear the adapter between the post
                        // and this run.
                        if (mUcloudListAdapter == null) {
                            return;
                        }
                        int count = mUcloudListAdapter.getCount();
                        FileElement downloadedEl = (FileElement) downInfo.mElement;
                        for (int i = 0; i < count; i++) {
                            UcloudListInfo uInfo = (UcloudListInfo) mUcloudListAdapter.getItem(i);
                            FileElement fileElement = uInfo.getFileElement();
                            // No break follows a match, so duplicate rows with the same name and
                            // modified value all take the update.
                            if (fileElement.getDisplayName().equals(downloadedEl.getDisplayName()) &&
                                    fileElement.getLastModified().equals(downloadedEl.getLastModified())) {
                                fileElement.mState = downInfo.mState;

                                if (downInfo.mState == 4) {
                                    mUcloudListAdapter.setDownloaded(i, true);
                                    fileElement.setLocalPath(downloadedEl.getLocalPath());
                                }
                            }
                        }
                        mUcloudListAdapter.notifyDataSetChanged();
                    }
                });
                return false;
            }
            return false;
        }
    };
}
