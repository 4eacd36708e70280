/*
 * Drives a picture tab's cloud-storage list: it fetches the remote image listing, marks which
 * entries already exist in the local media provider, and lets the user open or download an entry.
 * A tap goes through downloadProcess, which either opens a local copy in PictureJustViewer or
 * hands off to accessNetworkDownload. That method checks network state, stored login and the 3G
 * size limit before passing the file to the shared download service or starting DownloadFilesTask
 * behind a progress dialog. Network, roaming, 3G and login problems are shown through numbered
 * dialogs built in onCreateDialog, and several of those dialogs rerun the operation that raised
 * them. mFileElements, mDownloadFilePosition and the lock and cancel flags are shared between the
 * activity-facing methods and the two AsyncTasks.
 */
package com.lormenia.ui.picture;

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

public class PictureUcloudManager {
    private static final String TAG = "PictureUcloudManager";
    /**
     * The progress dialog id also serves as the download mode value stored in mDownloadMode, so a
     * mode check and a dialog id compare against the same value.
     */
    private static final int DIALOG_PROGRESS_DOWNLOAD = 1;
    /**
     * Built once from the external storage root; the photo folder and its hidden temp folder nest
     * under it, and createDefaultDir creates them in that order because mkdir makes only one level
     * at a time.
     */
    private static final String BASE_DIR_PATH = Environment.getExternalStorageDirectory() + "/OMP";
    public static final String IMAGE_DIR_PATH = BASE_DIR_PATH + "/omp_photo";
    public static final String IMAGE_TEMP_DIR_PATH = IMAGE_DIR_PATH + "/.temp";

    /**
     * Dialog ids come in pairs, one for folder listing and one for download, so a retry button can
     * tell from the id it was built for which operation to rerun.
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
     * Index of the row last tapped or acted on. It indexes both the adapter and mFileElements,
     * which updateList fills in the same order, and the progress dialog and DownloadFilesTask read
     * it later instead of taking a parameter.
     */
    private int mDownloadFilePosition;
    private int mDownloadMode;
    private boolean mIsChecked = false;
    /**
     * mDialogCancelFlag is set when the user cancels the progress dialog, so its dismiss listener
     * does not mark the row downloaded. mListCancelFlag records a cancelled folder listing.
     * mLockListUpdate stays true while a listing task runs, so onResume does not start another
     * one.
     */
    private boolean mDialogCancelFlag;
    private boolean mListCancelFlag;
    private boolean mLockListUpdate;

    private Context mContext;
    private Activity mActivity;
    private TabHost mTabHost;
    private ListView mListView1;
    private ListView mListView2;
    private UcloudListAdapter mUcloudListAdapter;
    private ArrayList<FileElement> mFileElements;
    private AdapterEventListener mAdapterEventListener;
    
    private PopupDialog mDownloadDialog;
    private PopupDialog mNetworkDialog;
    private PopupDialog mLoginDialog;
	private PopupDialog mInitLoginDialog;
	private PopupDialog m3gPermitDialog;
	private PopupDialog mRoamingDialog;
	private PopupDialog mListDialog;
	
    private IDownloadService mService = null;
    private UcloudFileListingTask mUcloudFileListingTask;
    private DownloadFilesTask mDownloadFilesTask;
    
    public PictureUcloudManager(Context context, TabHost tabhost) {
        mContext = context;
        mActivity = (Activity) mContext;
        mTabHost = tabhost;
        mUcloudListAdapter = new UcloudListAdapter(mContext, 6);

        createDefaultDir();
        
        // Both list views share this one adapter, so any change to it shows in whichever tab is
        // visible.
        mListView1 = (ListView) mActivity.findViewById(R.id.list_ucloud_title);
        mListView1.setAdapter(mUcloudListAdapter);
        mListView2 = (ListView) mActivity.findViewById(R.id.list_ucloud_date);
        mListView2.setAdapter(mUcloudListAdapter);
        mListView1.setItemsCanFocus(false);
        // The row position is stored in the field first, because the dialogs and tasks started
        // later read it from there.
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDownloadFilePosition = position;
                downloadProcess();
            }
        });
        mListView2.setItemsCanFocus(false);
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDownloadFilePosition = position;
                downloadProcess();
            }
        });

        // Event type 0 skips downloadProcess's local-copy check and goes straight to the network
        // download path, but only while the SD card is mounted; other event types are ignored.
        mAdapterEventListener = new AdapterEventListener() {
            @Override
            public void onEvent(int eventType, int position, View v, String param) {
                switch (eventType) {
                case 0:
                    boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                    if (isSDCard) {
                        mDownloadFilePosition = position;
                        mDownloadMode = DIALOG_PROGRESS_DOWNLOAD;
                        accessNetworkDownload();
                    }
                    break;
                default:
                    break;
                }
            }
        };
        
        mUcloudListAdapter.setAdapterEventListener(mAdapterEventListener);
        // Registers with the download service at construction so that state updates for rows reach
        // mCallback; onDestroy unregisters it.
        registerDownloadCallback();
    }

    protected void onPause() {
		// If the loading dialog is still up when the activity pauses, both the dialog and the
		// listing task are cancelled. The dialog's cancel listener sets mListCancelFlag, and the
		// task's onCancelled clears that flag and the lock.
		if (mListDialog != null && mListDialog.isShowing()) {
			mListDialog.cancel();
			mUcloudFileListingTask.cancel(true);
		}
	}

    protected void onResume() {
		// While a listing task holds the lock, resuming does nothing. Otherwise the empty
		// placeholder is shown if nothing is loaded, and listing starts either directly or from
		// the notice popup's dismiss listener.
		if (!mLockListUpdate) {
			if(mFileElements == null || mFileElements.size() == 0){
				mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);
			}
	
			if (PreferenceUcloudInfo.getAlarmInfo(mContext)) {
				showNotice();
			} else {
				accessNetworkFolderListing();
			}
		}
    }
    
    protected void onDestroy() {
        // The adapter is detached from both lists before it is stopped and recycled, so neither
        // list draws from a recycled adapter. The window's views are then recycled, and the
        // download callback is unregistered last.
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
    
    private void registerDownloadCallback() {
    	// The service is fetched from the application each time. When it is null, registration is
    	// silently skipped, and accessNetworkDownload tries again before it uses the service.
    	mService = ((OMPApplication)mContext.getApplicationContext()).getDownloader();
    	
        if (mService != null) {
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterDownloadCallback() {
    	// Looks the service up again instead of reusing mService, so it unregisters from whatever
    	// service the application currently holds.
    	mService = ((OMPApplication)mContext.getApplicationContext()).getDownloader();
    	
        if (mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives state updates from the download service, which may arrive off the UI thread, so the
     * adapter work is posted with runOnUiThread. Only updates with file type 15 are handled, the
     * same type accessNetworkDownload requests; the method always returns false.
     */
    private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        public boolean updateState(final DownloadInfo downInfo, int progress) throws RemoteException {
            if (downInfo.mFileType == 15) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
					public void run() {
						// onDestroy nulls the adapter, so an update that arrives after destruction
						// is dropped here.
						if (mUcloudListAdapter == null) {
							return;
						}
                int count = mUcloudListAdapter.getCount();
                FileElement downloadedEl = (FileElement)downInfo.mElement;
                // A row matches the reported download when both its display name and its
                // last-modified value are equal. Every matching row takes the new state, and state
                // 4 also marks the row downloaded and copies the service's local path, so a later
                // tap opens the file instead of downloading it again.
                for (int i = 0; i < count; i++) {
                	UcloudListInfo uInfo = (UcloudListInfo) mUcloudListAdapter.getItem(i);
                	FileElement fileElement = uInfo.getFileElement();
                	if(fileElement.getDisplayName().equals(downloadedEl.getDisplayName())
                			&& fileElement.getLastModified().equals(downloadedEl.getLastModified())) {
                		fileElement.mState = downInfo.mState;
						if (downInfo.mState == 4) {
							mUcloudListAdapter.setDownloaded(i, true);
							// modify localPath
							fileElement.setLocalPath(downloadedEl.getLocalPath());
						}
                	}
                }

						mUcloudListAdapter.notifyDataSetChanged();
					}
                });
            }
            
            return false;
        }
    };
    
    /**
     * Chooses between opening and downloading. A row flagged downloaded whose local path still
     * exists opens in the viewer. A flagged row with no path or a missing file, and any unflagged
     * row, goes to accessNetworkDownload, but only while the SD card is mounted. For example, a
     * row downloaded earlier whose file was later deleted from storage is downloaded again.
     */
    private void downloadProcess() {
        UcloudListInfo ucloudListInfo = mUcloudListAdapter.getUcloudListInfo(mDownloadFilePosition);
        int mode = DIALOG_PROGRESS_DOWNLOAD;
        mDownloadMode = mode;
        if (ucloudListInfo.getDownloadeState()) {
            String path = ucloudListInfo.getFileElement().getLocalPath();
            
            Debug.e(false, TAG, "downloadProcess -- path = " + path);
            
            if(path == null) {
                boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
                if (isSDCard) {
                    accessNetworkDownload();
                }
            } else {
            	File file = new File(path);
            	if(file.exists()) {
            		processStreamingMode(file.getPath(), ucloudListInfo.getFileElement());
            	} else {
            		boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
            		if (isSDCard) {
            			accessNetworkDownload();
            		}
            	}
            }
        } else {
            boolean isSDCard = HardwareInfo.checkSDMounted(mContext);
            if (isSDCard) {
            	accessNetworkDownload();
            }
        }
    }
    
	/**
	 * Android keeps a dialog built through showDialog and reuses it on the next call with the same
	 * id. These removals force onCreateDialog to rebuild each dialog with fresh state before it is
	 * shown again.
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
	 * Listing goes ahead on Wi-Fi or on permitted 3G or roaming. The other states show a dialog
	 * whose positive button retries or records the user's permission and then calls this method
	 * again. Unknown states do nothing.
	 */
	protected void accessNetworkFolderListing() {
		int networkState = NetworkStatus.getNetworkStatus(mContext);
		initDialogFolderListing();
		switch (networkState) {
		case NetworkStatus.NETWORK_NOT_ONLINE: // not connected
			mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING);
			break;
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
			processGetFileList();
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF: // 3G access not yet permitted
			mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING);
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP: // roaming
			mActivity.showDialog(DIALOG_NETWORK_ROAMING_FOLDER_LISTING);
			break;
		default:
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
     * Applies the same network gate as folder listing. Missing stored login info shows the initial
     * login dialog, and a logged-out client shows the login dialog. On a non-Wi-Fi link, a file
     * over the 3G limit shows the Wi-Fi advice dialog and stops there.
     */
    private void accessNetworkDownload() {
		initDialogDownload();
		FileElement element;
		int networkState = NetworkStatus.getNetworkStatus(mContext);
		switch (networkState) {
		case NetworkStatus.NETWORK_NOT_ONLINE: // not connected
			mActivity.showDialog(DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD);
			break;
		case NetworkStatus.NETWORK_ONLINE_WIFI:
		case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
			boolean isMaxSize;
			UcloudClient ucloudClient = ((OMPApplication) mContext
					.getApplicationContext()).getUcloudClient();
			UcloudLogInUtil loginChecker = new UcloudLogInUtil();
			if (!loginChecker.getInfo(mContext)) {
				mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
			} else if (!ucloudClient.isLogIn()) { // login check
				mActivity.showDialog(DIALOG_LOGIN_CHECK);
			} else {
				// anything other than Wi-Fi is subject to the 3G size limit
				if (NetworkStatus.NETWORK_ONLINE_WIFI != networkState) {
					// The size string must parse as a long; a non-numeric size throws
					// NumberFormatException here.
					element = mFileElements.get(mDownloadFilePosition);
					long size = Long.parseLong(element.getSize());
					isMaxSize = Util.check3GFileSizeMax(size);
					if (isMaxSize) {
						mActivity.showDialog(DIALOG_CHECK_3G_FILE_SIZE);
						break;
					}
				}
				// In progress mode the row's state picks the action. State 1 or 2 asks the service
				// to cancel, and state 0 asks it to download with file type 15, the type mCallback
				// listens for. Any other state shows the progress dialog, which runs
				// DownloadFilesTask in this process.
				if (mDownloadMode == DIALOG_PROGRESS_DOWNLOAD) {
					// The service may not have been available at construction, so registration is
					// tried once more; if the service is still missing, nothing happens.
					if (mService == null) {
						registerDownloadCallback();
					}
					if (mService == null) {
						break;
					}
					UcloudListInfo info = 
							(UcloudListInfo)mUcloudListAdapter.getItem(mDownloadFilePosition);
					switch (info.getFileElement().getState()) {
					case 1: // cancel download
					case 2:
						try {
							mService.requestUcloudCancel(info.getFileElement());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 0:
						try {
							mService.requestUcloudDownload(info.getFileElement(), 15);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					default:
						mActivity.showDialog(mDownloadMode);
						break;
					}
				} else {
					mActivity.showDialog(mDownloadMode);
				}
			}
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF: // 3G access not yet permitted
			mActivity.showDialog(DIALOG_NETWORK_3G_PERMIT_DOWNLOAD);
			break;
		case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP: // roaming
			mActivity.showDialog(DIALOG_NETWORK_ROAMING_DOWNLOAD);
			break;
		default:
			break;
		}
	}
    
    /**
     * Clears the shown rows and the client's cached image folder response, shows the empty
     * placeholder, and lists again. Nothing happens when the application has no client.
     */
    protected void doRefresh() {
		UcloudClient ucloudClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
		if (ucloudClient != null) {
			mUcloudListAdapter.removeAll();
			mUcloudListAdapter.notifyDataSetChanged();
			ucloudClient.deleteImageFolderListResponse();
			mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.VISIBLE);
			accessNetworkFolderListing();
		}
	}

    /**
     * Builds the dialog for each id passed to showDialog. The id is captured as finalId so the
     * shared confirm dialogs know which operation their retry button reruns; unknown ids return
     * null.
     */
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        final int finalId = id;

        switch(id) {
        case DIALOG_PROGRESS_DOWNLOAD:
        	// Building this dialog also creates and starts a new DownloadFilesTask. Every
        	// showDialog of this id after a removeDialog therefore starts a fresh download of the
        	// file at mDownloadFilePosition.
        	mDownloadFilesTask = new DownloadFilesTask();
            if (id == DIALOG_PROGRESS_DOWNLOAD) {
                mDownloadDialog = new PopupDialog(mContext, "progress_streaming");
                mDownloadDialog.setMessage(mFileElements.get(mDownloadFilePosition).getDisplayName());
            }
            mDownloadDialog.setCancelable(true);
            mDownloadDialog.setNeutralButton(R.string.cancel);
            mDownloadDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        Log.e("DialogInterface", "Progress Dialog Cancel");
                        mDownloadFilesTask.cancel(true);
                        mDownloadDialog.cancel();
                    }
                }
            });
            // Search and menu keys are consumed while the download runs. Other keys fall through,
            // so back still cancels the dialog because it is cancelable.
            mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
                        return true;
                    return false;
                }
            });
            
            if (DIALOG_PROGRESS_DOWNLOAD == id) {
            	mDownloadFilesTask.execute(DownloadFilesTask.DOWNLOAD_MODE);
				// A cancel stops the task, sets the flag and removes the dialog, so the next
				// download builds a new dialog and task.
				mDialogCancelFlag = false;
				mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						mDownloadFilesTask.cancel(true);
						mDialogCancelFlag = true;
						mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
					}
				});

				// A dismiss without a cancel comes from MediaScannerNotifier's dismissDialog after
				// a successful scan; only then is the row marked downloaded and the completion
				// toast shown. The flag check stops a cancel, which also dismisses the dialog,
				// from reporting success.
				mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
						if (mDialogCancelFlag == false && !mDownloadFilesTask.isCancelled()) {
							mUcloudListAdapter.setDownloaded(mDownloadFilePosition, true);
							mUcloudListAdapter.notifyDataSetChanged();

							mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
							Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
            }
            dialog = mDownloadDialog;
            break;
        case DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING:
        case DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD:
            // Retry reruns whichever operation matches finalId and then dismisses; the confirm
            // button only dismisses.
            mNetworkDialog = new PopupDialog(mContext, "confirm");
            mNetworkDialog.setTitle(R.string.network_title);
            mNetworkDialog.setMessage(R.string.network_not_conneted);
            mNetworkDialog.setPositiveButton(R.string.retry);
            mNetworkDialog.setNegativeButton(R.string.confirm);
            mNetworkDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (DIALOG_NETWORK_NOT_CONNECTED_FOLDER_LISTING == finalId) {
                            accessNetworkFolderListing();
                        } else if (DIALOG_NETWORK_NOT_CONNECTED_DOWNLOAD == finalId) {
                            accessNetworkDownload();
                        }
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    }
                }
            });
            mNetworkDialog.show();
            dialog = mNetworkDialog;
            break;
        case DIALOG_CHECK_3G_FILE_SIZE:
            dialog = PopupDialog.alert(mContext, mContext.getString(R.string.network_connect_WIFI_title), mContext.getString(R.string.network_connect_WIFI_content));
            break;    
        case DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING:
		case DIALOG_NETWORK_3G_PERMIT_DOWNLOAD:
			m3gPermitDialog = new PopupDialog(mContext, "confirm");
			m3gPermitDialog.setTitle(R.string.network_title);
			m3gPermitDialog.setMessage(R.string.network_3G_permit_popup);
			m3gPermitDialog.setPositiveButton(R.string.metwork_3g_permit);
			m3gPermitDialog.setNegativeButton(R.string.close);
			m3gPermitDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The 3G access grant is stored before the retried operation runs.
						NetworkUtil.set3GAccessFlag(mContext, true);
						if (DIALOG_NETWORK_3G_PERMIT_FOLDER_LISTING == finalId) {
							accessNetworkFolderListing();
						} else if (DIALOG_NETWORK_3G_PERMIT_DOWNLOAD == finalId) {
							accessNetworkDownload();
						}
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});

			m3gPermitDialog.show();
			dialog = m3gPermitDialog;
			break;
		case DIALOG_LOGIN_CHECK:
			mLoginDialog = new PopupDialog(mContext, "confirm");
			mLoginDialog.setTitle(R.string.login_alert_title);
			mLoginDialog.setMessage(R.string.login_alert_ucloud);
			mLoginDialog.setPositiveButton(R.string.setting);
			mLoginDialog.setNegativeButton(R.string.close);
			mLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Both login dialogs send the user to SettingLoginActivity. When the
						// activity comes back, onResume restarts the listing.
						Intent intent = new Intent(mContext, SettingLoginActivity.class);
						mActivity.startActivity(intent);
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});
			mLoginDialog.show();
			dialog = mLoginDialog;
			break;
		case DIALOG_INIT_LOGIN_CHECK:
			mInitLoginDialog = new PopupDialog(mContext, "confirm");
			mInitLoginDialog.setTitle(R.string.login_alert_title);
			mInitLoginDialog.setMessage(R.string.login_alert_init_login_info);
			mInitLoginDialog.setPositiveButton(R.string.setting_title);
			mInitLoginDialog.setNegativeButton(R.string.login_alert_close);
			mInitLoginDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(mContext, SettingLoginActivity.class);
						mActivity.startActivity(intent);
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			});
			mInitLoginDialog.show();
			dialog = mInitLoginDialog;
			break;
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
					case DialogInterface.BUTTON_POSITIVE:
						// 1: roaming permitted
						NetworkUtil.setRoamingPreference(mContext, 1);
						if (DIALOG_NETWORK_ROAMING_FOLDER_LISTING == finalId) {
							accessNetworkFolderListing();
						} else if (DIALOG_NETWORK_ROAMING_DOWNLOAD == finalId) {
							accessNetworkDownload();
						}
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// 2: roaming not permitted
						NetworkUtil.setRoamingPreference(mContext, 2);
						dialog.dismiss();
						break;
					}
				}
			});
			mRoamingDialog.show();
			dialog = mRoamingDialog;
			break;
        default:
            break;
        }
        return dialog;
    }
    
    /**
     * Returns true when the directory already exists or mkdir created it. mkdir makes only the
     * last path element, so a missing parent gives false.
     */
    private boolean createDir(String path) {
        File newDir = new File(path);
        boolean ret = true;
        
        if (!newDir.exists()) {
            ret = newDir.mkdir();
        }
        
        return ret;
    }
    
    /**
     * The && chain creates each level only after its parent succeeded and stops at the first
     * failure.
     */
    private void createDefaultDir() {
        if (createDir(BASE_DIR_PATH) && createDir(IMAGE_DIR_PATH)) {
        	createDir(IMAGE_TEMP_DIR_PATH);
        }
    }
    
    /**
     * A set cancel flag means the previous listing was cancelled: the list is redrawn from
     * whatever mFileElements holds and the lock is released, without fetching.
     */
    private void processGetFileList() {
    	if(mListCancelFlag) {
    		updateList();
    		
    		mLockListUpdate = false;
    	} else {
    		// Otherwise the list is dropped and login is checked as in accessNetworkDownload. The
    		// client's stored elements are then read for the current tab: tab 0 reads type 1 and
    		// tab 1 reads type 2, the same types UcloudFileListingTask sorts by.
    		mFileElements = null;
			UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
			UcloudLogInUtil loginChecker = new UcloudLogInUtil();
			if (!loginChecker.getInfo(mContext)) {
				mActivity.showDialog(DIALOG_INIT_LOGIN_CHECK);
			} else if (!ucloudClient.isLogIn()) { // login check
				mActivity.showDialog(DIALOG_LOGIN_CHECK);
			} else {
				int curTab = mTabHost.getCurrentTab();
				if (curTab == 0) {
					mFileElements = ucloudClient
							.getImageFileElements(1);
				} else if (1 == curTab) {
					mFileElements = ucloudClient
							.getImageFileElements(2);
				}
	
				// When nothing is stored yet, updates are locked, a cancellable loading dialog is
				// shown and UcloudFileListingTask runs. Cancelling the dialog flags both this
				// class and the client, so the task can stop between its steps.
				if (mFileElements == null || mFileElements.size() == 0) {
					mLockListUpdate = true;
					
					mListDialog = PopupDialog.show(mContext, "", mContext
							.getString(R.string.loading), true);
					mListDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									Debug.e(false, TAG, "processDialog -- onCancel");
	
									mListCancelFlag = true;
									
									UcloudClient client = ((OMPApplication) mContext
											.getApplicationContext()).getUcloudClient();
									if (client != null) {
										client.setListingCancelFlag(true);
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

    /**
     * Reads previously downloaded entries with contents_type 6 from the provider into FileElements
     * that carry their local path. Returns null, not an empty list, when the query fails or
     * matches no rows; isDownloaded treats null as nothing downloaded. Each column lookup throws
     * if the column is missing.
     */
    private ArrayList<FileElement> getDbFileElements() {
        ArrayList<FileElement> elements = null;
        Cursor cursor = mContext.getContentResolver().query(Media.Audio.CONTENT_URI, null, "contents_type=6", null, null);
        
        if (cursor == null) {
            Debug.e(false, TAG, "getDbFileElements -- cursor is null");
        } else {
            int cursorCount = cursor.getCount();
            
            Debug.e(false, TAG, "getDbFileElements -- cursorCount = " + cursorCount);
            
            if (cursorCount == 0) {
                cursor.close();
            } else {
                String displayName;
                String size; 
                String date;
                String mimeType;
                String localPath;
                int dispNameIdx;
                int sizeIdx;
                int dateIdx;
                int mimeIdx;
                int localPathIdx;
                
                elements = new ArrayList<FileElement>(cursorCount);
                
                while (cursor.moveToNext()){
                    dispNameIdx = cursor.getColumnIndexOrThrow("_display_name");
                    displayName = cursor.getString(dispNameIdx);
                    sizeIdx = cursor.getColumnIndexOrThrow("_size");
                    size = cursor.getString(sizeIdx);
                    dateIdx = cursor.getColumnIndexOrThrow("date_modified");
                    date = cursor.getString(dateIdx);
                    mimeIdx = cursor.getColumnIndexOrThrow("mime_type");
                    mimeType = cursor.getString(mimeIdx);
                    
                    FileElement element = new FileElement(displayName, size, date, mimeType, null, null);
                    localPathIdx = cursor.getColumnIndexOrThrow("_data");
                    localPath = cursor.getString(localPathIdx);
                    element.setLocalPath(localPath);
                    
                    elements.add(element);
                }
                cursor.close();
            }
        }
        
        return elements;
    }

    /**
     * A linear search using FileElement.isEqual. On the first match the remote element receives
     * the database's local path as a side effect, which downloadProcess checks later. For n remote
     * and m local entries, updateList does up to n times m comparisons.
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
        } else {
            return false;
        }
    }

	/**
	 * Rebuilds the adapter from mFileElements in order, so adapter position i is the same row as
	 * mFileElements index i, which accessNetworkDownload and DownloadFilesTask rely on. A null or
	 * empty list hides both lists and shows the placeholder instead; a missing placeholder view
	 * skips all of this.
	 */
	private void updateList() {
		if (mActivity != null) {
			View noItemView = mActivity.findViewById(R.id.ucloud_no_item);
			if (noItemView != null) {
				if (mFileElements == null || mFileElements.size() == 0) {
					mListView1.setVisibility(View.GONE);
					mListView2.setVisibility(View.GONE);
					noItemView.setVisibility(View.VISIBLE);
				} else {
					mListView1.setVisibility(View.VISIBLE);
					mListView2.setVisibility(View.VISIBLE);
					noItemView.setVisibility(View.GONE);

					mUcloudListAdapter.removeAll();
					mUcloudListAdapter.notifyDataSetChanged();

					// The provider is queried once per rebuild, not once per row.
					ArrayList<FileElement> dbFileElements = getDbFileElements();

					for (int i = 0; i < mFileElements.size(); i++) {
						FileElement element = mFileElements.get(i);

						UcloudListInfo ucloudListInfo = new UcloudListInfo(
								element);

						if (isDownloaded(dbFileElements, element)) {
							ucloudListInfo.setDownloadeState(true);
						}
						// The size string is parsed here; a non-numeric size throws
						// NumberFormatException.
						long size = new Long(element.getSize());
						ucloudListInfo.setRedableFileSize(size);
						mUcloudListAdapter.add(ucloudListInfo);
					}
					mUcloudListAdapter.notifyDataSetChanged();
					mListView1.setSelection(0);
					mListView2.setSelection(0);
				}
			}
		}
	}
	
    /**
     * Opens an existing local file in PictureJustViewer; a null path does nothing.
     */
    private void processStreamingMode(String path, FileElement fileElement) {
        if (path != null) {
            Intent intent = new Intent(mContext, PictureJustViewer.class);
            intent.putExtra("path", path);
            intent.putExtra("display_name", fileElement.getDisplayName());
            mContext.startActivity(intent);
        }
    }
    
    /**
     * Registers a finished download with the media scanner, always as image/jpeg. The notifier
     * connects in its constructor and does the rest in its callbacks.
     */
    private void processDownloadMode(String path, FileElement fileElement) {
        Debug.e(false, TAG, "processDownloadMode -- path = " + path);
        new MediaScannerNotifier(mContext, path, "image/jpeg", fileElement);
    }

    /**
     * The order is connect, then scan the path once connected, then let the new media row id
     * decide success or failure.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mConnection;
		private Context mContext;
		private String mPath;
		private String mMimeType;
		FileElement mFileElement;

		public MediaScannerNotifier(Context context, String path,
				String mimeType, FileElement fileElement) {
			mContext = context;
			mPath = path;
			mMimeType = mimeType;
			mFileElement = fileElement;
			mConnection = new MediaScannerConnection(mContext, this);
			mConnection.connect();
		}

		public void onMediaScannerConnected() {
			mConnection.scanFile(mPath, null);
		}

		/**
		 * The id comes from the last segment of the content Uri; for example, a Uri ending in /42
		 * gives 42, and a null Uri or segment gives 0. A positive id records the file in the app
		 * database, stores the path on the element and dismisses the progress dialog, which
		 * triggers its success listener. Any other id cancels the dialog on the UI thread and
		 * shows a failure toast.
		 */
		public void onScanCompleted(String path, Uri uri) {
			int id;
			String lastPathSegment = uri == null ? null : uri.getLastPathSegment();
			if (lastPathSegment == null) {
				id = 0;
			} else {
				id = new Integer(lastPathSegment);
			}

			if (id > 0) {
				Util.insertUcloudDB(mContext, id, 6, mFileElement, mPath);
				mFileElement.setLocalPath(mPath);
				mActivity.dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
				mConnection.disconnect();
			} else {
				mConnection.disconnect();
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mDownloadDialog != null) {
							mDownloadDialog.cancel();
						}
						Toast.makeText(mContext, "Fail Download Process",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
    
    /**
     * Shows the notice only while the alarm preference is set. The neutral button saves the
     * checkbox, and a checked box turns the notice off for later resumes. Any dismissal starts the
     * folder listing that onResume skipped while showing the notice.
     */
    private void showNotice() {
		boolean isAlarm = PreferenceUcloudInfo.getAlarmInfo(mContext);
		if (isAlarm) {
			PopupDialog popup = new PopupDialog(mContext, "checkbox");
			popup.setTitle(R.string.network_title);
			popup.setMessage(R.string.ucloud_popup_info);
			popup.setOnClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						if (mIsChecked) {
							PreferenceUcloudInfo.setAlarmInfo(mContext, false);
						} else {
							PreferenceUcloudInfo.setAlarmInfo(mContext, true);
						}
						dialog.dismiss();
					}
				}
			});
			popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					accessNetworkFolderListing();
				}
			});
			popup.setCheckBoxMessage(R.string.popup_beta_checkbox_message);
			popup.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mIsChecked = isChecked;
						}

					});
			popup.show();
		}
	}
    
    /**
     * Streams one cloud file into IMAGE_DIR_PATH while driving the progress dialog. doInBackground
     * opens the stream off the UI thread.
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * DOWNLOAD_MODE is the only mode that gets a target directory. The error codes tell
		 * onPostExecute whether to offer a network retry or only show a file error toast.
		 */
		private static final int DOWNLOAD_MODE = 1;

		private static final int ERROR_NETWORK = 1;
		private static final int ERROR_FILE_NOT_FOUND = 2;
		private static final int NO_ERROR = 0;
		
		private int mErrorState = NO_ERROR;
		
		private long mTotalBytesRead;
		private int mMode;
		private InputStream mInputStream;
		private FileElement mDownloadFileElement;

		@Override
		protected void onPreExecute() {
			Debug.e(false, "DownloadFilesTask", "onPreExecute -- in");
			// The element is captured on the UI thread before doInBackground starts, so a later
			// tap that changes mDownloadFilePosition does not change which file this task writes.
			mDownloadFileElement = mFileElements.get(mDownloadFilePosition);

			super.onPreExecute();
		}
		
		/**
		 * Compares canonical paths, so a display name such as "../x.jpg" or a symlink cannot place
		 * the file outside the directory. The added separator matters: with base /a/omp_photo, the
		 * path /a/omp_photo2/x.jpg would pass a bare startsWith but fails against /a/omp_photo/. A
		 * canonicalization error counts as outside.
		 */
		private boolean isInsideDirectory(String directory, File file) {
			try {
				String base = new File(directory == null ? "" : directory).getCanonicalPath();
				String target = file.getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Closes the output stream before the input stream; an exception while closing the output
		 * skips closing the input.
		 */
		private void closeStream(FileOutputStream fos, InputStream is) {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Opens the remote stream, sets the dialog maximum to the file size on the UI thread, then
		 * copies the file in 32768-byte chunks and publishes each chunk's size as progress.
		 * Returns the written path on success and null on any error or cancel, with mErrorState
		 * recording which error occurred.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			int readBytes = 0;
			String downloadPath = null;
			mMode = params[0];
			
			Debug.e(false, "DownloadFilesTask", "doInBackground -- mMode = " + mMode);

			mTotalBytesRead = 0L;
			UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
			mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
			if (mInputStream != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The maximum is the size parsed as an int, matching the byte counts added
						// in onProgressUpdate; for example, a size of "1048576" is filled by 32
						// full chunks.
						mDownloadDialog.setMax(new Integer(mDownloadFileElement.getSize()));
					}
				});
			}
			if (mInputStream == null) {
				mErrorState = ERROR_NETWORK;
			} else {
				// With any mode other than DOWNLOAD_MODE the directory stays null, the file path
				// is relative, and isInsideDirectory compares it against the canonical working
				// directory.
				String downloadDirectory = null;
				
				if(DOWNLOAD_MODE == mMode) {
					downloadDirectory = IMAGE_DIR_PATH;
				}
				
				File file = new File(downloadDirectory, mDownloadFileElement.getDisplayName());
				if (!isInsideDirectory(downloadDirectory, file)) {
					closeStream(null, mInputStream);
					mErrorState = ERROR_FILE_NOT_FOUND;
					return downloadPath;
				}

				FileOutputStream fileOutput = null;
				try {
					fileOutput = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mErrorState = ERROR_FILE_NOT_FOUND;
					return downloadPath;
				}
				byte[] buffer = new byte[8192 * 4];

				try {
					while (true) {
						
						// Cancellation is checked before each read. A cancelled task closes both
						// streams and deletes the partial file, so no truncated image stays in the
						// photo folder.
						if(isCancelled()) {
							Debug.e(false, "DownloadFilesTask", "doInBackground -- cancelled");
							
							closeStream(fileOutput, mInputStream);
							if (file != null && file.exists()) {
								file.delete();
							}
							
							break;
						}
						
						readBytes = mInputStream.read(buffer);
						if (readBytes < 0) {
							closeStream(fileOutput, mInputStream);
							break;
						} else {
							// Progress is published before the write, so the bar can run one chunk
							// ahead of the data on disk.
							publishProgress(readBytes);
							mTotalBytesRead += readBytes;
							fileOutput.write(buffer, 0, readBytes);
						}
					}
				} catch (IOException e) {
					// A read or write failure is reported as a network error, and the partial file
					// is removed.
					e.printStackTrace();
					closeStream(fileOutput, mInputStream);
					if (file != null && file.exists()) {
						file.delete();
					}
					mErrorState = ERROR_NETWORK;
					return downloadPath;
				}

				// A cancel that arrives after the last read still discards the file, and the
				// returned path stays null.
				if(isCancelled()) {
					if (file != null && file.exists()) {
						file.delete();
					}
					
					mDialogCancelFlag = false;
					
				} else {
					downloadPath = file.getPath();
					
				}
			}
			return downloadPath;
		}

		/**
		 * Runs on the UI thread; chunks published after a cancel are ignored.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(!isCancelled()) {
				mDownloadDialog.incrementProgressBy(progress[0]);
			}
		}
		
		/**
		 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so the dialog
		 * removal and cancel toast happen here.
		 */
		@Override
		protected void onCancelled() {

			Debug.e(false, "DownloadFilesTask", "onCancelled()");
			processCacelled();
		}

		/**
		 * A null result cancels the progress dialog. A network error offers a retry that reruns
		 * accessNetworkDownload for the same row, and other errors show a toast. A returned path
		 * goes to the media scanner, whose result finishes the dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			mDialogCancelFlag = false;
			if (result == null) {
				if (mDownloadDialog != null) {
					mDownloadDialog.cancel();
				}
				if(ERROR_NETWORK == mErrorState) { 
					PopupDialog dialog = new PopupDialog(mContext, "confirm");
	                dialog.setTitle(R.string.network_title);
	                dialog.setMessage(R.string.network_download_fail_message);
	                dialog.setPositiveButton(R.string.retry);
	                dialog.setNegativeButton(R.string.cancel);
	                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        switch(which) {
	                        case DialogInterface.BUTTON_POSITIVE:
	                        	dialog.dismiss();
	    						accessNetworkDownload();
	    						break;
	                        case DialogInterface.BUTTON_NEGATIVE:
	                            dialog.dismiss();
	                            break;
	                        }
	                    }
	                });
	                dialog.show();
			   } else {
				    Toast.makeText(mContext, mContext.getString(R.string.file_error_popup), Toast.LENGTH_SHORT).show();
			   }
			}
			else {
				if (DOWNLOAD_MODE == mMode) {
					processDownloadMode(result, mDownloadFileElement);
				}
			}
		}

		private void deleteAllFiles(String path) {
			File dir = new File(path);
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				file.delete();
			}
		}

		/**
		 * Removing the dialog makes the next progress download build a fresh dialog and task.
		 */
		private void processCacelled() {
				if (DOWNLOAD_MODE == mMode) {
					mActivity.removeDialog(DIALOG_PROGRESS_DOWNLOAD);
					Toast.makeText(mContext, mContext.getString(R.string.download_canceled),
							Toast.LENGTH_SHORT).show();
				}
		}
	}
    
	/**
	 * Fetches the remote folder list, then collects and sorts the image entries for the current
	 * tab and stores them in mFileElements for updateList. mListCancelFlag, set by the loading
	 * dialog's cancel listener, is checked after each blocking step so a cancel stops further
	 * work.
	 */
	private class UcloudFileListingTask extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Hides the empty placeholder while loading.
			mActivity.findViewById(R.id.ucloud_no_item).setVisibility(View.GONE);
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strData) {
			boolean result;
			
			result = Util.ucloudGetFolderList(mContext);
			
			if(mListCancelFlag) {
				return false;
			} else if(!result) {
				return false;
			}
			
			UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
			ucloudClient.collectImageFileElements();
			
			if(mListCancelFlag) {
				return false;
			}
			
			// Tab 0 sorts and reads type 1 and tab 1 reads type 2, matching processGetFileList;
			// the tab is read from the background thread.
			int curTab = mTabHost.getCurrentTab();
			if (curTab == 0) {
				int type = 1;
				ucloudClient.sortImageFileElements(type);
				mFileElements = ucloudClient.getImageFileElements(type);
			} else if (1 == curTab) {
				int type = 2;
				ucloudClient.sortImageFileElements(type);
				mFileElements = ucloudClient.getImageFileElements(type);
			}

			Debug.e(false, TAG, "getFileElementList -- FileElementSize = " + mFileElements.size());
			
			return true;
		}

		/**
		 * Resets the client's listing state and both flags, so the next onResume or refresh can
		 * list again.
		 */
		@Override
		protected void onCancelled() {
			UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
			if (ucloudClient != null) {
				ucloudClient.deleteImageFolderListResponse();
				ucloudClient.setListingCancelFlag(false);
			}
			mListCancelFlag = false;
			mLockListUpdate = false;
		}

		/**
		 * The cancel flag is copied before it is cleared, so a user cancel shows only the cancel
		 * toast and not the network error toast as well. A cancelled listing drops the client's
		 * cached response and the partial list. updateList then shows the rows or the placeholder,
		 * and the lock is released last.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (mListDialog != null) {
				mListDialog.dismiss();
				mListDialog = null;
			}
			
			boolean listCancelled = mListCancelFlag;
			if (mListCancelFlag) {
				
				UcloudClient ucloudClient = ((OMPApplication) mContext.getApplicationContext()).getUcloudClient();
				if(ucloudClient != null) {
					ucloudClient.deleteImageFolderListResponse();
					ucloudClient.setListingCancelFlag(false);
				}
				
				mFileElements = null;
				mListCancelFlag = false;
				Toast.makeText(mContext, mContext.getString(R.string.buffering_cancel), Toast.LENGTH_SHORT).show();
			}

			if(!result && !listCancelled) {
				Toast.makeText(mContext, mContext.getString(R.string.network_error_fail_message), Toast.LENGTH_SHORT).show();
			}
			
			updateList();
			
			mLockListUpdate = false;
		}
	}
}
