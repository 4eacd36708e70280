/*
 * Shows a two-tab list of cloud audio files inside a host Activity, checks network and login
 * state, fetches and sorts the remote list, marks entries already in the local media database, and
 * plays or downloads the file a user picks. Listing runs from onResume or doRefresh through
 * accessNetworkFolderListing and processGetFileList to UcloudFileListingTask and then updateList.
 * A row tap goes through downloadProcess and accessNetworkDownload, and the ids it passes to
 * showDialog are built in onCreateDialog, where the progress dialogs also start DownloadFilesTask.
 * The row's download action goes to IDownloadService instead, whose progress comes back through
 * mCallback. All these paths share mFileElements, mDownloadFilePosition, mDownloadMode and the
 * cancel and lock flags, and the lifecycle methods and onCreateDialog have no caller inside this
 * class.
 */
package com.lormenia.ui.music;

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
import android.os.RemoteException;
import android.provider.MediaStore;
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
import com.lormenia.ui.setting.SettingLoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Not an Activity itself: it keeps the host Activity as both mContext and mActivity and finds the
 * host's views by id, so it must be built after the host's content view with list_ucloud_title,
 * list_ucloud_date and ucloud_no_item is in place.
 */
public class MusicUcloudView {
    private static final String TAG = "MusicUcloudView";

    // Network Connection Dialog
    private final int DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING = 3;
    /**
     * The FOLDER_LISTING and DOWNLOAD variant of each network dialog share one builder in
     * onCreateDialog, and the id captured there as finalId decides whether the retry button
     * resumes listing or download.
     */
    private final int DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD = 4;

    private final int DIALOG_LOGIN_CHECK = 5;
    private final int DIALOG_INIT_LOGIN_CHECK = 6;
    private final int DIALOG_CHECK_3G_FILE_SIZE = 7;
    
    // 3G Network Dialog
    private final int DIALOG_NETWORK_ROAMING_FOLDER_LISTING = 8;
    private final int DIALOG_NETWORK_ROAMING_DOWNLOAD = 9;
    private final int DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING = 10;
    private final int DIALOG_NETWORK_3G_PERMIT_DOWNLOAD = 11;

    /**
     * The progress dialog ids also serve as the mode values in mDownloadMode, as the argument to
     * showDialog and as the parameter of DownloadFilesTask, so they must stay distinct from the
     * other dialog ids 3 to 11.
     */
    private static final int DIALOG_PROGRESS_DOWNLOAD = 1;
    private static final int DIALOG_PROGRESS_STREAMING = 2;

    /**
     * The constructor creates these directories parent first. Downloads are written to
     * MUSIC_DIR_PATH and streaming buffers to MUSIC_TEMP_DIR_PATH, which each streaming run
     * empties before it writes.
     */
    private static final String BASE_DIR_PATH = Environment.getExternalStorageDirectory() + "/OMP";
    private static final String MUSIC_DIR_PATH = BASE_DIR_PATH + "/music";
    private static final String MUSIC_TEMP_DIR_PATH = MUSIC_DIR_PATH + "/.temp";

    private Context mContext;
    private Activity mActivity;

    private AdapterEventListener mAdapterEventListener;
    private UcloudListAdapter mUcloudListAdapter;

    private TabHost mTabHost;
    
    private PopupDialog mDownloadDialog;
    private PopupDialog mListDialog;
    private PopupDialog mNetworkDialog;
    private PopupDialog mLoginDialog;
    private PopupDialog mInitLoginDialog;
    private PopupDialog mRoamingDialog;
    private PopupDialog m3gPermitDialog;

    private ListView mListView1;
    private ListView mListView2;

    /**
     * Remote entries for the current tab. Adapter row positions index this list directly because
     * updateList adds one row per element in the same order. It is null before the first listing
     * and after a cancelled one.
     */
    private ArrayList<FileElement> mFileElements;

    private UcloudFileListingTask mUcloudFileListingTask;
    private DownloadFilesTask mDownloadFilesTask;

    /**
     * Holds DIALOG_PROGRESS_DOWNLOAD, set by the row's download action and served by
     * IDownloadService, or DIALOG_PROGRESS_STREAMING, set by a row tap and served by
     * DownloadFilesTask through showDialog.
     */
    private int mDownloadMode;
    
    /**
     * The row last tapped or acted on. accessNetworkDownload, onCreateDialog and
     * DownloadFilesTask.onPreExecute read it later, so it must be set before accessNetworkDownload
     * runs.
     */
    private int mDownloadFilePosition;
    
    /**
     * Latest state of the notice dialog's checkbox, read when its neutral button is pressed.
     */
    private boolean mIsChecked = false;

    /**
     * Download service taken from OMPApplication. While it stays null, service downloads are
     * skipped without a message.
     */
    private IDownloadService mService = null;

    
    /**
     * The service calls this off the UI thread. Only events for file type 12, the type this class
     * passes to requestUcloudDownload, are handled. The adapter is checked again inside the
     * Runnable because onDestroy can null it between posting and running.
     */
    private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        @Override
        public boolean updateState(final DownloadInfo downInfo, int progress) throws RemoteException {
            if ((mUcloudListAdapter != null) && (downInfo.mFileType == 12)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUcloudListAdapter == null) {
                            return;
                        }
                        int count = mUcloudListAdapter.getCount();
                        FileElement downloadedEl = (FileElement) downInfo.mElement;
                        for (int i = 0; i < count; i++) {
                            UcloudListInfo uInfo = (UcloudListInfo) mUcloudListAdapter.getItem(i);
                            FileElement fileElement = uInfo.getFileElement();
                            // Rows are matched by display name plus last-modified value, not by
                            // position. Every row with the same pair takes the new state, and the
                            // update still lands if the list was rebuilt in the meantime.
                            if (fileElement.getDisplayName().equals(downloadedEl.getDisplayName()) && fileElement.getLastModified().equals(downloadedEl.getLastModified())) {
                                fileElement.mState = downInfo.mState;
                                // Only state 4 marks the row downloaded and copies the local path,
                                // so a later tap in downloadProcess can play the file without
                                // fetching it again.
                                if (downInfo.mState == 4) {
                                    mUcloudListAdapter.setDownloaded(i, true);
                                    fileElement.setLocalPath(downloadedEl.getLocalPath());
                                }
                            }
                        }
                        mUcloudListAdapter.notifyDataSetChanged();
                    }
                });
                // Both paths return false, so the service cannot tell a handled event from an
                // ignored one.
                return false;
            }
            return false;
        }
    };

    public MusicUcloudView(Context context,TabHost tabHost) {
        mContext = context;
        mActivity = (Activity)mContext;
        mTabHost = tabHost;
        // One adapter serves both list views, so both show the same rows and a change made through
        // either one shows in the other.
        mUcloudListAdapter = new UcloudListAdapter(mContext, 1);

        // The directories must exist before any download. A failure here is not reported, and a
        // later FileOutputStream failure shows up as ERROR_FILE_NOT_FOUND.
        createDefaultDir();
        
        
        mListView1 = (ListView) mActivity.findViewById(R.id.list_ucloud_title);
        mListView1.setAdapter(mUcloudListAdapter);

        mListView2 = (ListView) mActivity.findViewById(R.id.list_ucloud_date);
        mListView2.setAdapter(mUcloudListAdapter);

        mListView1.setItemsCanFocus(false);
        // While mDialogCancelFlag is true a progress-dialog cancel is still being processed, so
        // the tap is refused with a toast instead of starting a second transfer.
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

        mListView2.setItemsCanFocus(false);
        // Same handling as the first list, since both lists share the adapter and a position names
        // the same row in each.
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

        mAdapterEventListener = new AdapterEventListener() {
            @Override
            public void onEvent(int eventType, int position, View v, String param) {
                Debug.e(false, "AdapterEventListener", "onEvent -- eventType = " + eventType + ", position = " + position);
                // Event 0 is the row's download action. It switches mDownloadMode to the
                // service-backed download, and with no SD card mounted it is ignored without a
                // message.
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

        mUcloudListAdapter.setAdapterEventListener(mAdapterEventListener);
        // Registered once here. If the service is not yet available, accessNetworkDownload tries
        // again.
        registerDownloadCallback();
    }

    /**
     * Cancelling the loading dialog runs its OnCancelListener, which sets mListCancelFlag and the
     * client's cancel flag. Cancelling the task then makes onCancelled run onPostExecute(false),
     * which clears the state and unlocks the list.
     */
    protected void onPause() {
        if ((mListDialog != null) && mListDialog.isShowing()) {
            mListDialog.cancel();
            mUcloudFileListingTask.cancel(true);
       }
    }
    
    /**
     * mLockListUpdate is true while a listing task is running, so returning to the screen does not
     * start a second listing. Otherwise, when the notice is enabled, listing starts from the
     * notice's dismiss listener instead of here.
     */
    protected void onResume() {
        if (!mLockListUpdate) {
            if ((mFileElements == null) || (mFileElements.size() == 0)) {
                mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);
            }

            if (PreferenceUcloudInfo.getAlarmInfo(mContext)) {
                showNotice();
            } else {
                accessNetworkFolderListing();
            }
        } 
    }
    
    /**
     * The list views are detached before the adapter is stopped, recycled and dropped, and the
     * callback is unregistered last. mCallback copes with the nulled adapter if a service event is
     * still queued.
     */
    protected void onDestroy() {
        mListView1.setAdapter(null);
        mListView2.setAdapter(null);
        if (mUcloudListAdapter != null) {
            mUcloudListAdapter.stop();
            mUcloudListAdapter.recycle();
            mUcloudListAdapter = null;
        }
        Util.recursiveRecycle(mActivity.getWindow().getDecorView());
        System.gc();
        unregisterDownloadCallback();
    }
    
    /**
     * Fetches the service from OMPApplication on every call, so it can be called again once the
     * service exists. A RemoteException is only logged.
     */
    private void registerDownloadCallback() {
        mService = ((OMPApplication)this.mContext.getApplicationContext()).getDownloader();
        if(mService != null) {
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void unregisterDownloadCallback() {
        mService = ((OMPApplication)this.mContext.getApplicationContext()).getDownloader();
        if(mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Plays the local copy only when the row is marked downloaded and its recorded path still
     * exists on disk. In the other three cases (not downloaded, no path, file gone) it fetches the
     * file again in streaming mode, which needs a mounted SD card.
     */
    private void downloadProcess() {
        UcloudListInfo ucloudListInfo = mUcloudListAdapter.getUcloudListInfo(mDownloadFilePosition);

        if (ucloudListInfo.getDownloadeState()) {
            String path = ucloudListInfo.getFileElement().getLocalPath();
            Debug.e(false, TAG, "downloadProcess -- path = " + path);

            if (path == null) {
                boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                if (isSDCard) {
                    mDownloadMode = DIALOG_PROGRESS_STREAMING;
                    accessNetworkDownload();
                }
            } else {
                File file = new File(path);

                if (file.exists()) {
                    processStreamingMode(file.getPath(), ucloudListInfo);
                } else {
                    boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                    if (isSDCard) {
                        mDownloadMode = DIALOG_PROGRESS_STREAMING;
                        accessNetworkDownload();
                    }
                }
            }
        } else {
            boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
            if (isSDCard) {
                mDownloadMode = DIALOG_PROGRESS_STREAMING;
                accessNetworkDownload();
            }
        }
    }

    /**
     * Android keeps a managed dialog after the first onCreateDialog call, so removing it makes the
     * next showDialog rebuild it with fresh listeners and the right finalId. A non-null field only
     * shows that some dialog of that kind was built at some point.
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
     * 폴더 리스팅을 위한 네트워크 플래그 확인 및 작업 지시 
     */
    protected void accessNetworkFolderListing() {
        // Online states with Wi-Fi, or with 3G or roaming permission granted, go straight to
        // listing. The other known states show a dialog whose positive button grants permission or
        // retries by calling this method again. Unknown states do nothing.
        int status = NetworkStatus.getNetworkStatus(mContext);

        initDialogFolderListing();

        switch (status) {
            case NetworkStatus.NETWORK_NOT_ONLINE:
                mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
                break;
            case NetworkStatus.NETWORK_ONLINE_WIFI:
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
                processGetFileList();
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

    /**
     * Same reset as initDialogFolderListing, for the DOWNLOAD variants of the shared dialogs.
     */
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
     * Checks, in this order, the network state, the stored login info, the live login, and on
     * non-Wi-Fi links the file size limit, and only then starts the transfer. Each refusal dialog
     * retries through this method, reusing the current mDownloadMode and mDownloadFilePosition.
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
                UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
                UcloudLogInUtil ucloudUtil = new UcloudLogInUtil();
                
                // Missing stored credentials and a logged-out client get different dialogs, and
                // both dialogs lead to SettingLoginActivity.
                if (!ucloudUtil.getInfo(mContext)) {
                    mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
                } else if (!ucloudClient.isLogIn()) {
                    mActivity.showDialog(DIALOG_LOGIN_CHECK);
                } else {
                    // The break inside this check leaves the outer switch, so an oversized file on
                    // a mobile link gets only the warning dialog and no transfer.
                    if (NetworkStatus.NETWORK_ONLINE_WIFI != status) {
                        FileElement element = mFileElements.get(mDownloadFilePosition);
                        // The size is a decimal byte count stored as a string. It is parsed as a
                        // long here, while DownloadFilesTask reads the same string as an int for
                        // the progress maximum.
                        long size = Long.parseLong(element.getSize());
                        boolean isMaxSize = Util.check3GFileSizeMax(size);
                        if (isMaxSize) {
                            mActivity.showDialog(DIALOG_CHECK_3G_FILE_SIZE);
                            break;
                        }
                    }
                    
                    if (mDownloadMode == DIALOG_PROGRESS_DOWNLOAD) {
                        if (mService == null) {
                            registerDownloadCallback();
                        }
                        if (mService == null) {
                            break;
                        }
                        UcloudListInfo info = (UcloudListInfo) mUcloudListAdapter.getItem(mDownloadFilePosition);
                        // The row's download action works as a toggle: state 0 starts a service
                        // download of type 12, states 1 and 2 cancel the running one, and any
                        // other state does nothing.
                        switch (info.getFileElement().getState()) {
                        case 0:
                            try {
                                mService.requestUcloudDownload(info.getFileElement(), 12);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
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
                        // In streaming mode this shows DIALOG_PROGRESS_STREAMING, and building
                        // that dialog in onCreateDialog starts DownloadFilesTask.
                        mActivity.showDialog(mDownloadMode);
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
     * Deleting the client's cached folder response makes processGetFileList find no cached
     * elements and fetch from the network again. With no client, nothing is cleared or reloaded.
     */
    public void doRefresh() {
        UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();

        if (ucloudClient != null) {
            mUcloudListAdapter.removeAll();
            mUcloudListAdapter.notifyDataSetChanged();
            ucloudClient.deleteAudioFolderListResponse();
            mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);

            accessNetworkFolderListing();
        }
    }

    /**
     * Builds the dialog for each id passed to mActivity.showDialog. finalId is captured so that
     * shared builders can tell which operation their retry buttons should resume.
     */
    protected Dialog onCreateDialog(int id) {
        final int finalId = id;

        switch (id) {
            case DIALOG_PROGRESS_DOWNLOAD:
            case DIALOG_PROGRESS_STREAMING:
                // The task is created and started inside this builder, so a progress dialog must
                // be removed after its run for the next showDialog to reach onCreateDialog and
                // start a new task. The cancel and completion listeners below call removeDialog
                // for that reason.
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
                mDownloadDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Dialog.BUTTON_NEUTRAL) {
                            Log.e("DialogInterface", "Progress Dialog Cancel");
                            mDownloadFilesTask.cancel(true);
                            mDownloadDialog.cancel();
                        }
                    }
                });

                mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Search and menu keys are consumed while the progress dialog is up. The
                        // back key still passes through and cancels the dialog, which runs the
                        // OnCancelListener set below.
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU)) {
                            return true;
                        }
                        return false;
                    }
                });

                Debug.e(false, TAG, "onCreateDialog -- execute DownloadFilesTask");

                if (DIALOG_PROGRESS_DOWNLOAD == id) {
                    mDownloadFilesTask.execute(DIALOG_PROGRESS_DOWNLOAD);
                    // Clears any cancel left over from an earlier run, so the dismiss listener
                    // below treats this run's dismissal as a completion.
                    mDialogCancelFlag = false;

                    // A cancel stops the task and raises mDialogCancelFlag. The flag blocks row
                    // taps and keeps the dismiss listener from reporting a finished download.
                    mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mDownloadFilesTask.cancel(true);
                            mDialogCancelFlag = true;
                            mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                        }
                    });

                    // Reached when the media scan calls dismissDialog after success. The row is
                    // marked downloaded and the dialog is removed so the next download builds a
                    // new one.
                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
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
                        public void onCancel(DialogInterface dialog) {
                            // The flag is raised before the task is cancelled so the dismiss
                            // listener below skips its removeDialog. The task clears it again when
                            // its copy loop sees the cancel.
                            mDialogCancelFlag = true;
                            mDownloadFilesTask.cancel(true); //Download 작업 취소
                            mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                        }
                    });

                    mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(!mDialogCancelFlag){
                                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                            }
                        }
                    });
                }

                return mDownloadDialog;
            case DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING:
            case DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD:
                // The retry button re-runs the operation that produced this dialog, chosen by
                // finalId. The confirm button only closes the dialog.
                mNetworkDialog = new PopupDialog(mContext, "confirm");
                
                mNetworkDialog.setTitle(R.string.network_title);
                mNetworkDialog.setMessage(R.string.network_not_conneted);
                mNetworkDialog.setPositiveButton(R.string.retry);
                mNetworkDialog.setNegativeButton(R.string.confirm);
                mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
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
                mNetworkDialog.show();

                return mNetworkDialog;
            // The positive button opens SettingLoginActivity and the negative button only closes
            // the dialog. Nothing is retried from here.
            case DIALOG_LOGIN_CHECK: 
                mLoginDialog = new PopupDialog(mContext, "confirm");
                mLoginDialog.setTitle(R.string.login_alert_title);
                mLoginDialog.setMessage(R.string.login_alert_ucloud);
                mLoginDialog.setPositiveButton(R.string.setting);
                mLoginDialog.setNegativeButton(R.string.close);
                mLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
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
                mLoginDialog.show();
                
                return mLoginDialog;
            case DIALOG_INIT_LOGIN_CHECK:
                mInitLoginDialog = new PopupDialog(mContext, "confirm");
                mInitLoginDialog.setTitle(R.string.login_alert_title);
                mInitLoginDialog.setMessage(R.string.login_alert_init_login_info);
                mInitLoginDialog.setPositiveButton(R.string.setting_title);
                mInitLoginDialog.setNegativeButton(R.string.login_alert_close);
                mInitLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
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
                // Returned without calling show(), because Activity.showDialog displays whatever
                // onCreateDialog returns. It only warns and offers no way to go on with the
                // transfer.
                return PopupDialog.alert(mContext,
                        mContext.getString(R.string.network_connect_WIFI_title),
                        mContext.getString(R.string.network_connect_WIFI_content));
            case DIALOG_NETWORK_ROAMING_FOLDER_LISTING:
            case DIALOG_NETWORK_ROAMING_DOWNLOAD:
                mRoamingDialog = new PopupDialog(mContext, "confirm");
                mRoamingDialog.setTitle(R.string.network_3G_setting_title);
                mRoamingDialog.setMessage(R.string.network_3G_roaming_popup);
                mRoamingDialog.setPositiveButton(R.string.permit);
                mRoamingDialog.setNegativeButton(R.string.not_permit);
                mRoamingDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Roaming consent is stored as 1 for permit and 2 for refuse. Only
                                // permit retries the operation named by finalId.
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
            case DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING:
            case DIALOG_NETWORK_3G_PERMIT_DOWNLOAD:
                m3gPermitDialog  = new PopupDialog(mContext, "confirm");
                m3gPermitDialog .setTitle(R.string.network_title);
                m3gPermitDialog .setMessage(R.string.network_3G_permit_popup);
                m3gPermitDialog .setPositiveButton(R.string.metwork_3g_permit);
                m3gPermitDialog .setNegativeButton(R.string.close);

                m3gPermitDialog .setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The 3G permission is saved before the retry so that it applies
                                // to the status check the retry makes.
                                NetworkUtil.set3GAccessFlag(mContext, true);
                                if (DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING == finalId) {
                                    accessNetworkFolderListing();
                                }  else if (DIALOG_NETWORK_3G_PERMIT_DOWNLOAD == finalId) {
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
                m3gPermitDialog .show();
                
                return m3gPermitDialog ;
        }
        return null;
    }

    /**
     * Succeeds when the directory already exists or mkdir creates it. mkdir makes only the last
     * path level, so the parent must already exist.
     */
    private boolean createDir(String path) {
        File newDir = new File(path);
        if (!newDir.exists()) {
            if (!newDir.mkdir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The do-while(false) acts as a block that break can leave. Creation stops at the first
     * failure because each later directory lives inside the one before it. The result is not
     * returned.
     */
    private void createDefaultDir() {
        do {
            if (!createDir(BASE_DIR_PATH)) {
                break;
            }
            if (!createDir(MUSIC_DIR_PATH)) {
                break;
            }
            if (!createDir(MUSIC_TEMP_DIR_PATH)) {
                break;
            }
        } while (false);
    }

    /**
     * mListCancelFlag is raised when the user cancels the loading dialog and cleared by the
     * listing task's onPostExecute. mLockListUpdate is true from the start of a listing task until
     * its onPostExecute and keeps onResume from listing again.
     */
    private boolean mListCancelFlag = false;
    private boolean mLockListUpdate = false;

    /**
     * If a cancel is still pending, it only redraws from mFileElements and unlocks. Otherwise it
     * clears mFileElements, checks login, and takes the client's cached list for the current tab
     * (type 1 for tab 0, type 2 for tab 1). An empty or missing cache starts UcloudFileListingTask
     * behind a cancelable loading dialog.
     */
    private void processGetFileList() {
        if (mListCancelFlag) {
            updateList();
            mLockListUpdate = false;
        } else {
            mFileElements = null;

            UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
            UcloudLogInUtil ucloudUtil = new UcloudLogInUtil();
            if (!ucloudUtil.getInfo(mContext)) {
                mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
            } else if (!ucloudClient.isLogIn()) {
                mActivity.showDialog(DIALOG_LOGIN_CHECK);
            } else {
                int curTab = mTabHost.getCurrentTab();
                if(curTab == 0) {
                    mFileElements = ucloudClient.getAudioFileElements(1);
                } else if(1 == curTab) {
                    mFileElements = ucloudClient.getAudioFileElements(2);
                }

                if ((mFileElements != null) && (mFileElements.size() != 0)) {
                    updateList();
                } else {
                    // Locked before the task starts and unlocked in its onPostExecute, which
                    // covers both a normal finish and a cancel.
                    mLockListUpdate = true;
                    mListDialog = PopupDialog.show(mContext, "", mContext.getString(R.string.loading), true);
                    mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Debug.e(false, TAG, "processDialog -- onCancel");
                            mListCancelFlag = true;
                            UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
                            if (ucloudClient != null) {
                                // Both flags are set: the client's, and mListCancelFlag, which the
                                // task checks after each network step. onPostExecute resets both.
                                ucloudClient.setListingCancelFlag(true);
                            }
                            mListDialog.dismiss();
                        }
                    });

                    mUcloudFileListingTask = new UcloudFileListingTask();
                    mUcloudFileListingTask.execute();
                }
            }
        }
    }

    /**
     * Set when a progress dialog is cancelled. It is cleared when a cancelled task leaves its copy
     * loop, when a download dialog is built, or when a task finishes normally. Row taps are
     * refused while it is set.
     */
    private boolean mDialogCancelFlag = false;

    /**
     * Reads local audio rows with contents_type=1 into FileElement objects holding name, size,
     * modified date, MIME type and file path. Returns null when the query fails or finds no rows,
     * and otherwise a list sized to the cursor count. The cursor is closed on every path where it
     * is not null.
     */
    private ArrayList<FileElement> getDbFileElements() {
        ArrayList<FileElement> fileElements = null;
        int cursorCount = 0;
        String mime_type;
        String path;
        String select;

        select = "contents_type=1";

        Cursor cursor = mContext.getContentResolver().query(Media.Audio.CONTENT_URI, null, select, null, null);

        if (cursor == null) {
            Debug.e(false, TAG, "getDbFileElements -- cursor is null");
        } else {
            cursorCount = cursor.getCount();
            Debug.e(false, TAG, "getDbFileElements -- cursorCount = " + cursorCount);

            if (cursorCount == 0) {
                cursor.close();
                return fileElements;
            }

            fileElements = new ArrayList<FileElement>(cursorCount);

            String sName = MediaStore.MediaColumns.DISPLAY_NAME;
            String sSize = MediaStore.MediaColumns.SIZE;
            String sModified = MediaStore.MediaColumns.DATE_MODIFIED;
            FileElement fileElement;

            while (cursor.moveToNext()) {
                String dispName = cursor.getString(cursor.getColumnIndexOrThrow(sName));
                String len = cursor.getString(cursor.getColumnIndexOrThrow(sSize));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(sModified));
                mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));

                fileElement = new FileElement(dispName, len, date, mime_type, null, null);
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                fileElement.setLocalPath(path);
                fileElements.add(fileElement);
            }
            cursor.close();
        }
        return fileElements;
    }

    /**
     * A linear scan using FileElement.isEqual. On a match, the local path is copied into the
     * remote element as a side effect, and downloadProcess later uses that path to play the file.
     * A null database list means nothing counts as downloaded.
     */
    private boolean isDownloaded(ArrayList<FileElement> dbFileElements, FileElement element) {

        if (dbFileElements != null) {
            boolean result = false;
            
            int dbSize = dbFileElements.size();
            for (int i = 0; i < dbSize; i++) {
                FileElement db = dbFileElements.get(i);
                
                if (db.isEqual(element)) {
                    result = true;
                    element.setLocalPath(db.getLocalPath());
                    break;
                }
            }

            Debug.e(false, TAG, "isDownloaded -- result = " + result);

            return result;
        } else
            return false;
    }

    /**
     * Does nothing when the no-item view is absent. An empty or null list hides both lists.
     * Otherwise the adapter is rebuilt from mFileElements in order, with the local database
     * queried once for the whole pass rather than once per row.
     */
    private void updateList() {
        if (mActivity != null) {
            View noItemView = mActivity.findViewById(R.id.ucloud_no_item);
            if (noItemView != null) {
                if ((mFileElements == null) || (mFileElements.size() == 0)) {
                    mListView1.setVisibility(View.GONE);
                    mListView2.setVisibility(View.GONE);
                    noItemView.setVisibility(View.VISIBLE);
                } else {
                    mListView1.setVisibility(View.VISIBLE);
                    mListView2.setVisibility(View.VISIBLE);
                    noItemView.setVisibility(View.GONE);

                    mUcloudListAdapter.removeAll();
                    mUcloudListAdapter.notifyDataSetChanged();
                    ArrayList<FileElement> dbFileElements = getDbFileElements();

                    for (int i = 0; i < mFileElements.size(); i++) {
                        FileElement element = mFileElements.get(i);
                        UcloudListInfo ucloudListInfo = new UcloudListInfo(element);
                        // With n remote and m local files, this costs up to n times m isEqual
                        // calls.
                        if (isDownloaded(dbFileElements, element)) {
                            ucloudListInfo.setDownloadeState(true);
                        }

                        // The size string is parsed into a byte count for the readable size shown
                        // in the row.
                        long size = new Long(element.getSize());
                        ucloudListInfo.setRedableFileSize(size);
                        mUcloudListAdapter.add(ucloudListInfo);
                    }

                    mUcloudListAdapter.notifyDataSetChanged();

                    // Both lists scroll back to the top after a rebuild.
                    mListView1.setSelection(0);
                    mListView2.setSelection(0);
                }
            }
        }
    }

    private void processStreamingMode(String path, FileElement fileElement) {
        if (path != null) {
            String file = "file://" + path;
            String title = fileElement.getDisplayName();
            String artist = "unknown";
            String contentType = fileElement.getMediaType();
            String albumArt = "file:///default";

            PlayerUtil.startPlayer(mContext, file, title, contentType, albumArt, artist);
        }
    }

    /**
     * Used to play a copy already on disk. Title, artist and album art come from the row, with the
     * default art used when the row has no album-art URI.
     */
    private void processStreamingMode(String path, UcloudListInfo ucloudInfo) {
        if (path != null) {
            String file = "file://" + path;
            String title = ucloudInfo.getTitle();
            String artist = ucloudInfo.getArtist();
            String contentType = ucloudInfo.getFileElement().getMediaType();
            String albumArt = "file:///default";

            if (ucloudInfo.getAlbumArtUri() != null) {
                albumArt = ucloudInfo.getAlbumArtUri().getPath();
            }

            PlayerUtil.startPlayer(mContext, file, title, contentType, albumArt, artist);
        }
    }

    /**
     * Passes the finished file to the media scanner with the fixed MIME type audio/mpeg. The
     * progress dialog stays open until the scan result arrives.
     */
    private void processDownloadMode(String path, FileElement fileElement) {
        Debug.e(false, TAG, "processDownloadMode -- path = " + path);

        new MediaScannerNotifier(mContext, path, "audio/mpeg", fileElement);
    }

    /**
     * Handles one scan: the constructor connects, onMediaScannerConnected starts the scan, and
     * onScanCompleted records the result and disconnects on both outcomes.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;
        FileElement mFileElement;

        public MediaScannerNotifier(Context context, String filePath, String mimeType, FileElement fileElement) {
            mContext = context;
            mPath = filePath;
            mMimeType = mimeType;
            mFileElement = fileElement;
            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
        }

        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mMimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            // The media id is the last segment of the returned URI, for example 42 from a URI
            // ending in /42. A null URI or segment gives 0, which the check below treats as
            // failure.
            String lastPathSegment = (uri == null) ? null : uri.getLastPathSegment();
            int id = 0;

            if (lastPathSegment == null) {
                id = 0;
            } else {
                id = new Integer(lastPathSegment);
            }

            // 스캔 결과 id가 0 이하이면 다운로드 실패 처리
            if (id <= 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Fail Download Process", Toast.LENGTH_SHORT).show();
                    }
                });
                mConnection.disconnect();
            } else {
                // Stores the media id, element and path through Util.insertUcloudDB and saves the
                // path on the element. It then dismisses the progress dialog, whose dismiss
                // listener marks the row downloaded.
                Util.insertUcloudDB(mContext, id, 1, mFileElement, mPath);
                mFileElement.setLocalPath(mPath);
                mActivity.dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
                
                mConnection.disconnect();
            }
        }
    }

    /**
     * Fetches the folder list, collects the audio elements, sorts them for the current tab and
     * stores them in mFileElements, checking mListCancelFlag after each network step.
     */
    private class UcloudFileListingTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Hides the no-item view while loading. updateList shows it again if the result is
            // empty.
            mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.GONE);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strData) {
            boolean result = false;
    
            result = Util.ucloudGetFolderList(mContext);
    
            if (mListCancelFlag) {
                return false;
            }
    
            if (!result) {
                return false;
            }
            
            UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
            ucloudClient.collectAudioFileElements();
    
            if (mListCancelFlag) {
                return false;
            }
    
            int curTab = mTabHost.getCurrentTab();
    
            // Tab 0 uses type 1 and tab 1 uses type 2, the same mapping as processGetFileList, so
            // cached and freshly fetched lists follow the same order for each tab.
            if(curTab == 0) {
                int type = 1;
                ucloudClient.sortAudioFileElements(type);
                mFileElements = ucloudClient.getAudioFileElements(type);
            } else if(1 == curTab) {
                int type = 2;
                ucloudClient.sortAudioFileElements(type);
                mFileElements = ucloudClient.getAudioFileElements(type);
            }
    
            Debug.e(false, "MusicUcloudView", "getFileElementList -- FileElementSize = " + 
                        mFileElements.size());
 
            return true;
        }
    
        @Override
        protected void onPostExecute(Boolean result) {
            // The loading dialog is dismissed and dropped first, whatever the outcome.
            if (mListDialog != null) {
                mListDialog.dismiss();
                mListDialog = null;
            }

            // A user cancel discards the client's cached response and resets its flag so the next
            // listing starts fresh, then empties the list.
            if (mListCancelFlag) {
                UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
                if (ucloudClient != null) {
                    ucloudClient.deleteAudioFolderListResponse();
                    ucloudClient.setListingCancelFlag(false);
                }

                mFileElements = null;
                mListCancelFlag = false;
                Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
            } else if (!result) {
                Toast.makeText(mContext, mContext.getString(R.string.network_error_fail_message), Toast.LENGTH_SHORT).show();
            }

            updateList();

            mLockListUpdate = false;
        }

        @Override
        protected void onCancelled() {
            // A cancel from onPause goes through the same cleanup with a false result.
            onPostExecute(false);
        }
    }

    /**
     * Copies one remote file to disk on a background thread and publishes byte progress to
     * mDownloadDialog. The result is the written path or null, and mErrorState tells a network
     * failure apart from a file failure.
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {
        private InputStream mInputStream;
        private long mTotalBytesRead;
        private FileElement mDownloadFileElement;

        private static final int NO_ERROR = 0;
        private static final int ERROR_NETWORK = 1;
        private static final int ERROR_FILE_NOT_FOUND = 2;
        
        private static final int DOWNLOAD_MODE = 1;
        private static final int STREAMING_MODE = 2;


        private int mErrorState = NO_ERROR;
        private int mMode;

        @Override
        protected void onPreExecute() {
            Debug.e(false, "DownloadFilesTask", "onPreExecute -- in");

            // The element is captured on the UI thread when the task starts, so later taps that
            // change mDownloadFilePosition do not redirect a running transfer.
            mDownloadFileElement = mFileElements.get(mDownloadFilePosition);

            super.onPreExecute();
        }

        /**
         * Compares canonical paths with a trailing separator, so the file must sit under the
         * directory itself. For example, /x/music2/a.mp3 does not count as inside /x/music, and a
         * display name such as ../a.mp3 resolves outside and is refused.
         */
        private boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * The output stream is closed before the input stream, and an IOException is only logged.
         */
        private void closeStream(FileOutputStream outputStream, InputStream inputStream) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Integer... params) {

            String returnFilePath = null;

            // params[0] is the dialog id passed in by onCreateDialog, either
            // DIALOG_PROGRESS_DOWNLOAD or DIALOG_PROGRESS_STREAMING.
            mMode = params[0];
            Debug.e(false, "DownloadFilesTask", "doInBackground -- mMode = " + mMode);
            

            mTotalBytesRead = 0;

            UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
            mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
            if (mInputStream != null) {
                // The progress maximum is the element size in bytes, parsed as an int, so the size
                // string must be a decimal that fits an int. When the stream could not be opened,
                // a network error is reported at once.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadDialog.setMax(new Integer(mDownloadFileElement.getSize()));
                    }
                });
            }

            if (mInputStream == null) {
                mErrorState = ERROR_NETWORK;
                return null;
            }

            String path = null;

            // Streaming keeps a single buffered file, because the temp directory is emptied before
            // each run.
            if (DIALOG_PROGRESS_DOWNLOAD == mMode) {
                path = MUSIC_DIR_PATH;
            } else if (DIALOG_PROGRESS_STREAMING == mMode) {
                path = MUSIC_TEMP_DIR_PATH;
                deleteAllFiles(path);
            }

            // The display name becomes the file name, so downloading the same name again
            // overwrites the earlier file.
            final File destinationFile = new File(path, mDownloadFileElement.getDisplayName());

            if (!isInsideDir(new File(path), destinationFile)) {
                closeStream(null, mInputStream);
                mErrorState = ERROR_FILE_NOT_FOUND;

                return null;
            }

            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(destinationFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mErrorState = ERROR_FILE_NOT_FOUND;

                return null;
            }

            // Progress is published in bytes per chunk to match the byte-sized maximum set in
            // doInBackground. For example, a 100000-byte file read in full 32768-byte chunks
            // advances 32768 three times, then 1696.
            byte[] bytBuff = new byte[32 * 1024];
            int bytesRead = 0;

            try {
                while (true) {
                    // The cancel is checked once per chunk, and the partial file is deleted so no
                    // truncated track is left behind.
                    if (isCancelled()) {
                        Debug.e(false, "DownloadFilesTask", "doInBackground -- cancelled");
                        closeStream(outputStream, mInputStream);
                        if (destinationFile != null && destinationFile.exists()) {
                            destinationFile.delete();
                        }
                        break;
                    }

                    bytesRead = mInputStream.read(bytBuff);

                    // read returns -1 at the end of the stream, which ends the loop with both
                    // streams closed.
                    if (bytesRead < 0) {
                        closeStream(outputStream, mInputStream);
                        break;
                    }

                    publishProgress(bytesRead);

                    mTotalBytesRead += bytesRead;

                    outputStream.write(bytBuff, 0, bytesRead);
                }
            } catch (IOException e) {
                // A read or write failure deletes the partial file and is reported as a network
                // error, which leads to a retry dialog.
                e.printStackTrace();
                closeStream(outputStream, mInputStream);
                if (destinationFile != null && destinationFile.exists()) {
                    destinationFile.delete();
                }
                mErrorState = ERROR_NETWORK;
                return null;
            }

            // A cancel that arrives after the last chunk still discards the file.
            // mDialogCancelFlag is cleared here to allow row taps again, because onPostExecute
            // does not run for a cancelled task.
            if (isCancelled()) {
                if (destinationFile != null && destinationFile.exists()) {
                    destinationFile.delete();
                }

                returnFilePath = null;
                mDialogCancelFlag = false;
            } else {
                returnFilePath = destinationFile.getPath();
            }

            return returnFilePath;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress that arrives after a cancel is dropped, so the cancelled dialog is not
            // updated.
            if (!isCancelled()) {
                mDownloadDialog.incrementProgressBy(progress[0]);
            }
        }

        /**
         * Runs instead of onPostExecute when the task was cancelled. It removes the dialog for the
         * current mode and tells the user which kind of transfer stopped.
         */
        @Override
        protected void onCancelled() {
            Debug.e(false, "DownloadFilesTask", "onCancelled()");
            processCacelled();
        }

        @Override
        protected void onPostExecute(String returnFilePath) {
            // Clears any cancel mark so rows accept taps again once this run has ended.
            mDialogCancelFlag = false;

            if (returnFilePath == null) {
                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                
                // The cancel listener is detached before cancel() so closing the dialog here does
                // not cancel the task again or raise mDialogCancelFlag.
                if (mDownloadDialog != null) {
                    mDownloadDialog.setOnCancelListener(null);
                    mDownloadDialog.cancel();
                }

                // Network errors get a retry dialog that calls accessNetworkDownload again with
                // the current mode and position. File errors get only a toast.
                if (ERROR_NETWORK == mErrorState) {
                    PopupDialog dialog = new PopupDialog(mContext, "confirm");
                    dialog.setTitle(R.string.network_title);
                    dialog.setMessage(R.string.network_download_fail_message);
                    dialog.setPositiveButton(R.string.retry);
                    dialog.setNegativeButton(R.string.cancel);
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    accessNetworkDownload();
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_error_popup), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Download mode waits for the media scan before closing the dialog. Streaming mode
                // closes it and plays the temp file at once.
                if (DIALOG_PROGRESS_DOWNLOAD == mMode) {
                    processDownloadMode(returnFilePath, mDownloadFileElement);
                } else if (DIALOG_PROGRESS_STREAMING == mMode) {
                    mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                    processStreamingMode(returnFilePath, mDownloadFileElement);
                }
            }
        }

        /**
         * Deletes only the directory's direct entries. listFiles returns null when the directory
         * is missing, and the method then returns without deleting anything.
         */
        private void deleteAllFiles(String path) {
            File dir = new File(path);
            File[] fileArray = dir.listFiles();
            if (fileArray == null) {
                return;
            }
            for (int i = 0; i < fileArray.length; i++) {
                File file = fileArray[i];
                file.delete();
            }
        }

        private void processCacelled() {
            if (DIALOG_PROGRESS_DOWNLOAD == mMode) {
                mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
                Toast.makeText(mContext, mContext.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show();
            } else if (DIALOG_PROGRESS_STREAMING == mMode) {
                mActivity.removeDialog(DIALOG_PROGRESS_STREAMING);
                Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * notice popup 출력
     */
    private void showNotice() {
        // The preference is read again here. When it is off, nothing is shown and no listing
        // starts from this method. The neutral button saves the opposite of the checkbox, so a
        // ticked box turns the notice off for later resumes, and any dismissal then runs folder
        // listing.
        boolean isAlarmed = PreferenceUcloudInfo.getAlarmInfo(mContext);

        if (isAlarmed) {
            PopupDialog dialog = new PopupDialog(mContext, "checkbox");
    
            dialog.setTitle(R.string.network_title);
            dialog.setMessage(R.string.ucloud_popup_info);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == Dialog.BUTTON_NEUTRAL) {
                        if (mIsChecked) {
                            PreferenceUcloudInfo.setAlarmInfo(mContext, false);
                        } else {
                            PreferenceUcloudInfo.setAlarmInfo(mContext, true);
                        }
                        dialog.dismiss();
                    }
                }
            });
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

    /**
     *  탭 위치 설정  
     */
    public void setCurrentTab(int index) {
        // Only switches the tab. The list type is read from the current tab the next time
        // processGetFileList or the listing task runs.
        mTabHost.setCurrentTab(index);
    }
}
