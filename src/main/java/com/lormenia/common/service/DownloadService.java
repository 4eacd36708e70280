/*
 * Queues media downloads, copies each one into a temporary file in a storage directory, then
 * renames it and has the media scanner index it. download() appends a DownloadInfo to
 * mDownloadingQueue and keeps a DownloadLoader thread running, and cancel() appends a CancelInfo
 * to mCancelQueue and keeps a Canceler thread running. The two threads share the download queue's
 * monitor: the loader waits on it while idle, paused or while its failed entry is still queued,
 * and the Canceler removes entries and interrupts the loader under it. Notifications, toasts and
 * remote callbacks are posted as messages to mHandler.
 */
package com.lormenia.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.dosirak.MP3DownResponse;
import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.player.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.conn.ConnectionReleaseTrigger;

public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Message codes for mHandler. Values 21 to 26 stay apart from the error codes 1 to 4, which
     * the loader also posts as message codes through sendEmptyMessage.
     */
    private static final int MSG_NOTIFY_START = 21;
    private static final int MSG_NOTIFY_PROGRESS = 22;
    private static final int MSG_NOTIFY_COMPLETED = 23;
    private static final int MSG_NOTIFY_STATE = 24;
    private static final int MSG_NOTIFY_CANCEL = 25;
    private static final int MSG_NOTIFY_ERROR = 26;

    public static final int DOWNLOAD_MODE = 1;
    public static final int STREAMING_MODE = 2;

    /**
     * Kept in mErrorState and DownloadInfo.mErrorCode. Because the loader also posts them as
     * message codes, the values 1 to 4 pick the toasts in the handler's numeric cases.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_LOGGEDIN_OTHER_DEVICE = 3;
    public static final int ERROR_LOGIN_FAIL = 4;
    
    /**
     * Built once, when the class loads, from the external storage root. The loader never creates
     * these directories, so if one is missing, opening its temp file fails and the entry ends with
     * ERROR_FILE_NOT_FOUND.
     */
    private static final String BASE_DIR_PATH = Environment.getExternalStorageDirectory() + "/OMP";
    private static final String MUSIC_DIR_PATH = BASE_DIR_PATH + "/music";
    private static final String VIDEO_DIR_PATH = BASE_DIR_PATH + "/video";
    private static final String IMAGE_DIR_PATH = BASE_DIR_PATH + "/omp_photo";
    
    /**
     * Stored in DownloadInfo.mFileType. The type picks the client call, the target directory, the
     * file extension, the MIME type given to the scanner and the database insert done after the
     * scan.
     */
    public static final int TYPE_OLLEH_MUSIC = 11;
    public static final int TYPE_UCLOUD_MUSIC = 12;
    public static final int TYPE_UCLOUD_VIDEO = 13;
    public static final int TYPE_OLLEH_VIDEO = 14;
    public static final int TYPE_UCLOUD_IMAGE = 15;
    
    /**
     * Reset to NO_ERROR at the start of each entry and set by the copy loop. At the end of an
     * entry it decides between renaming the temp file and handing the entry to the Canceler.
     */
    public int mErrorState = 0;
    
    private ArrayList<DownloadListener> mListeners;

    private NotificationManager mNotificationManager;

    /**
     * Used both as the list of pending entries and as the lock and wait monitor that the loader
     * and the Canceler share. While an entry downloads, it stays at the head of this queue.
     */
    private LinkedList<DownloadInfo> mDownloadingQueue;
    /**
     * Pending cancel requests. A request stays at the head until the Canceler has handled it, and
     * the queue is also the monitor that the Canceler waits on.
     */
    private LinkedList<CancelInfo> mCancelQueue;
    /**
     * Incremented for each download, so ids run 1, 2, 3 and so on. Each id is also the
     * notification id for that entry.
     */
    private int mCount;

    private SongElement mDownloadSongElement;
    private FileElement mDownloadFileElement;

    /**
     * Written by the loader and read by mHandler when it builds progress notifications. It is
     * reset to 0 for each entry.
     */
    private long mTotalBytesRead;
    private InputStream mInputStream;

    /**
     * Denominator for the percentage. It is parsed from the element's size string for each entry.
     */
    private long mFileSize;
    /**
     * A Thread can be started only once, so download() replaces a loader whose run() has ended.
     */
    private DownloadLoader mDownLoader = new DownloadLoader();

    private Context mContext;

    private Canceler mCanceler = new Canceler();
    /**
     * Set in onCreate, so getInstance() returns null until the service has been created.
     */
    private static DownloadService mInstance;
    
    /**
     * Set by the loader under the queue lock. The Canceler compares it with its cancel request,
     * and the progress handler reads its id, title and size.
     */
    private DownloadInfo mCurrDownInfo;
    /**
     * The last percentage reported. A progress message is posted only when this value changes,
     * which limits progress notifications to about one per percent.
     */
    private int mPercentage;
    /**
     * Volatile because pauseDownload and resumeDownload run on other threads, while the loader
     * reads the flag before every read.
     */
    private volatile boolean mPaused;
    
    /**
     * Remote clients registered through the binder. Each one gets updateState on every
     * MSG_NOTIFY_STATE.
     */
    private RemoteCallbackList<IDownloadServiceCallback> mCallbacks = new RemoteCallbackList<IDownloadServiceCallback>();     

    /**
     * Creates the queues and the notification manager. download, cancel and the binder calls all
     * lock on these queues, so they rely on this having run first.
     */
    @Override
    public void onCreate() {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mDownloadingQueue = new LinkedList<DownloadInfo>();
        mCancelQueue = new LinkedList<CancelInfo>();
        mListeners = new ArrayList<DownloadListener>();
        mContext = getApplicationContext();
        mInstance = this;
        mCount = 0;
        
    }

    /**
     * 0 is START_STICKY_COMPATIBILITY. Start intents carry no work here; downloads arrive through
     * the binder or through direct calls on getInstance().
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returns the binder only when the bind intent's action is the interface's class name. Any
        // other action gets null, so that client receives no interface.
        return IDownloadService.class.getName().equals(intent.getAction()) ? mBinder : null;
    }

    @Override
    public void onDestroy() {
        // clearAllDownload only queues cancel requests, so it returns before the Canceler has
        // removed anything.
        Log.e(TAG, "onDestroy");
        //cancel all downloads
        clearAllDownload();
        
        super.onDestroy();
    }
    

    public static DownloadService getInstance() {

        return mInstance;
    }

    /**
     * Returns at once; the actual transfer happens on the loader thread in queue order.
     */
    public void download(Object element, int type) {

        DownloadInfo downloadInfo = new DownloadInfo(element, type);

        downloadInfo.mElement = element;
        // The id is set before the entry is queued, because notifyStart uses it as the
        // notification id.
        downloadInfo.mId = ++mCount;
        synchronized (mDownloadingQueue) {
            // The entry is queued in READY state. notifyAll wakes a loader that is idle or paused;
            // a paused loader goes back to waiting because mPaused is still set.
            downloadInfo.mState = DownloadListener.STATE_READY;
            mDownloadingQueue.addLast(downloadInfo);
            mDownloadingQueue.notifyAll();
            
            notifyStart(downloadInfo);
            notifyState(downloadInfo);
        }
        // A loader that is already alive was woken by the notifyAll above. A NEW loader is
        // started, and a TERMINATED one, whose idle wait was interrupted, is replaced.
        if (mDownLoader.getState() == Thread.State.NEW) {
            mDownLoader.start();
        } else if (mDownLoader.getState() == Thread.State.TERMINATED) {
            mDownLoader = new DownloadLoader();
            mDownLoader.start();
        }
    }
    
    /**
     * The Canceler matches by value, not by reference: a FileElement matches on display name and
     * last-modified, and a SongElement matches on song id. NO_ERROR clears the entry's
     * notification, while any other code shows an error notification carrying that code.
     */
    public void cancel(Object element, int errorCode) {
        synchronized (mCancelQueue) {
            mCancelQueue.addLast(new CancelInfo(element, errorCode));
            mCancelQueue.notifyAll();
        }
        // Uses the same start-or-replace rule as the loader in download().
        if (mCanceler.getState() == Thread.State.NEW) {
            mCanceler.start();
        } else if (mCanceler.getState() == Thread.State.TERMINATED) {
            mCanceler = new Canceler();
            mCanceler.start();
        }
    }

    /**
     * Needs the loader to have picked an entry at least once, because mCurrDownInfo is null before
     * that.
     */
    public void cancelCurrentDownload() {
        cancel(mCurrDownInfo.mElement, NO_ERROR);
    }

    public void clearAllDownload() {

        // Checks the size without taking the lock, so an empty queue returns without queueing
        // anything.
        if (mDownloadingQueue == null || mDownloadingQueue.size() <= 0) return;

        synchronized (mDownloadingQueue) {
            // cancel() takes only the cancel queue's lock and does not change this queue, so
            // iterating while holding the lock is not disturbed. The entries leave the queue
            // later, on the Canceler thread.
            for (DownloadInfo info : mDownloadingQueue) {
                cancel(info.mElement, NO_ERROR);
            }
        }
    }
    
    /**
     * Clears every queued entry's notification, empties the queue and interrupts the loader, which
     * then drops its partial file and starts no entry again.
     */
    public void clearAllDownloadSync() {
        synchronized (mDownloadingQueue) {
            for (DownloadInfo info : mDownloadingQueue) {
                mNotificationManager.cancel(info.mId);
            }
            // Unlike the Canceler's path, entries removed here get no state callback and no cancel
            // or error notification.
            mDownloadingQueue.clear();
            mDownloadingQueue.notifyAll();
        }
        mDownLoader.interrupt();
    }

    public void pauseDownload() {

        // The loader stops before its next read and waits on the queue monitor until resumeDownload.
        mPaused = true;
    }

    public void resumeDownload() {

        // Wakes one thread waiting on the queue monitor, the paused or an idle loader.
        mPaused = false;
        mDownLoader.doNotify();
    }

    /**
     * Compares canonical paths, so segments such as ".." and symbolic links are resolved first.
     * Requiring a separator after the base means "/OMP/music2/x" does not count as inside
     * "/OMP/music". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only an input stream that is a ConnectionReleaseTrigger is acted on here, and the output
     * stream is closed when present. Called on every exit from the copy loop.
     */
    private void closeStream(FileOutputStream oStream, InputStream iStream) {
        try {
            // aborting releases the connection without reading the rest of an unfinished body
            if (iStream instanceof ConnectionReleaseTrigger) ((ConnectionReleaseTrigger) iStream).abortConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (oStream == null) return;

        try {
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single worker thread. It handles one queue entry at a time, from the head of the queue,
     * and shares all per-entry state with the outer service through its fields.
     */
    class DownloadLoader extends Thread {
        /**
         * Called while paused. Any notify on the queue monitor wakes it, including download()'s
         * notifyAll; the copy loop then checks mPaused again and waits once more if it is still
         * set.
         */
        public void doWait() {
            synchronized (mDownloadingQueue) {
                try {
                    mDownloadingQueue.wait();
                } catch (InterruptedException e) {
                    // a cancel while paused: the copy loop's next check sees it
                    interrupt();
                }
            }
        }

        /**
         * Waits while the entry is still queued: a cancelled or failed entry leaves the queue on the
         * Canceler thread and is not started again. The Canceler's interrupt for it is dropped.
         */
        private void waitForRemoval(DownloadInfo info) {
            synchronized (mDownloadingQueue) {
                while (info != null && mDownloadingQueue.contains(info)) {
                    try {
                        mDownloadingQueue.wait();
                    } catch (InterruptedException e) {
                        // the Canceler interrupts the loader for its current entry
                    }
                }
            }
            Thread.interrupted();
        }

        /**
         * Wakes only one waiter, so it relies on the loader being the only thread that waits on
         * the queue monitor.
         */
        public void doNotify() {
            synchronized (mDownloadingQueue) {
                mDownloadingQueue.notify();
            }
        }

        @Override
        public void run() {

            try {
                while (true) {
                    // After a successful entry, the end-of-stream poll has already removed it, so
                    // this returns at once. On the first pass mCurrDownInfo is null and nothing is
                    // waited for.
                    waitForRemoval(mCurrDownInfo);
                    if (mDownloadingQueue != null && mDownloadingQueue.size() > 0) {
                        //noop
                    } else {
                        // The loader waits only when the queue is empty, and download() calls
                        // notifyAll after adding. An interrupt during this wait ends run(). The
                        // next download() then starts a fresh loader, because the old one is
                        // TERMINATED. A resumeDownload also wakes it, so the queue is checked again.
                        synchronized (mDownloadingQueue) {
                            mDownloadingQueue.wait();
                        }
                        continue;
                    }
                    
                    mInputStream = null;
                    mErrorState = NO_ERROR;
                    // Each read takes at most 32768 bytes.
                    byte[] buffer = new byte[4096 * 8];
                    DosirakClient dosirakClient;
                    UcloudClient ucloudClient;
                    mTotalBytesRead = 0;
                    mPercentage = 0;
                    
                    String path = null;
                    File tempFile = null;
                    String filePath = null;
                    String fileName = null;
                    // The entry is only peeked. It stays at the head while downloading and leaves
                    // the queue either by the poll at end of stream or by the Canceler's remove,
                    // so the Canceler can still find it. waitForRemoval above keeps a cancelled or
                    // failed entry from being peeked again before that remove. The pick holds the
                    // queue's lock, as the Canceler's check of the current entry does.
                    DownloadInfo downInfo;
                    synchronized (mDownloadingQueue) {
                        downInfo = mDownloadingQueue.peek();
                        // a cancel took the entry since the size check above
                        if (downInfo == null) continue;
                        mCurrDownInfo = downInfo;
                    }
                    notifyState(mCurrDownInfo);

                    switch (mCurrDownInfo.mFileType) {

                    case TYPE_OLLEH_MUSIC:
                        mDownloadSongElement = (SongElement) mCurrDownInfo.mElement;
                        dosirakClient = ((OMPApplication) getApplicationContext())
                                .getDosirakClient();
                        // 0 requests the song file
                        mInputStream = dosirakClient.getFileDownload(
                                0, mDownloadSongElement);
                        // The title gets an extension and then goes through
                        // CharacterUtil.getSTRFilter. The bytes go first to a file named "temp" in
                        // the target directory, so every entry for that directory reuses the same
                        // temp file.
                        filePath = MUSIC_DIR_PATH;
                        fileName = mDownloadSongElement.getSongTitle()
                                + ".mp3";
                        fileName = CharacterUtil.getSTRFilter(fileName);
                        tempFile = new File(filePath, "temp");
                        // The element gives its size as a string, which is parsed here.
                        mFileSize = Long.valueOf(mDownloadSongElement.getFileSize());
                        MP3DownResponse downResponse = dosirakClient.getMP3DownResponse();
                        if (downResponse != null) {
                        	String mResultCD = downResponse.getResultCD();
                        	if (mResultCD != null) {
                        		// Result code DP003 is reported as ERROR_LOGGEDIN_OTHER_DEVICE:
                        		// the entry is handed to the Canceler and the outer loop starts
                        		// over once the Canceler has removed it.
                        		if (mResultCD.equals("DP003")) {
		                        	cancel(mCurrDownInfo.mElement, DownloadService.ERROR_LOGGEDIN_OTHER_DEVICE);
		                    		// The copy is skipped; waitForRemoval at the top of the loop
		                    		// then holds until the Canceler has removed the entry.
		                    		continue;
                        		}
                        	}
                        }
                        break;
                        
                    // Both cloud types share the download path, and only the target directory
                    // differs.
                    case TYPE_UCLOUD_MUSIC:
                    case TYPE_UCLOUD_VIDEO:
                        mDownloadFileElement = (FileElement) mCurrDownInfo.mElement;
                        ucloudClient = ((OMPApplication) getApplicationContext())
                                .getUcloudClient();
                        
                        mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
                        if (mCurrDownInfo.mFileType == TYPE_UCLOUD_MUSIC)
                            filePath = MUSIC_DIR_PATH;
                        else if (mCurrDownInfo.mFileType == TYPE_UCLOUD_VIDEO)
                            filePath = VIDEO_DIR_PATH;

                        // The display name is used without filtering. This is why the containment
                        // check after the copy tests the final path before the rename.
                        fileName = mDownloadFileElement.getDisplayName();
                        tempFile = new File(filePath, "temp");
                        mFileSize = Long.valueOf(mDownloadFileElement.getSize());

                        break;
                        
                    case TYPE_OLLEH_VIDEO:
                        mDownloadSongElement = (SongElement) mCurrDownInfo.mElement;
                        dosirakClient = ((OMPApplication) getApplicationContext())
                                .getDosirakClient();
                        // 2 requests the video file
                        mInputStream = dosirakClient.getFileDownload(
                                2, mDownloadSongElement);
                        // Uses the same steps as TYPE_OLLEH_MUSIC, but requests file kind 2, saves
                        // to the video directory with a .mp4 name, and applies the same DP003
                        // check.
                        filePath = VIDEO_DIR_PATH;
                        fileName = mDownloadSongElement.getSongTitle()
                                + ".mp4";
                        fileName = CharacterUtil.getSTRFilter(fileName);
                        tempFile = new File(filePath, "temp");
                        mFileSize = Long.valueOf(mDownloadSongElement
                                .getFileSize());
                        downResponse = dosirakClient.getMP3DownResponse();
                        if (downResponse != null) {
                        	String mResultCD = downResponse.getResultCD();
                        	if (mResultCD != null) {
                        		if (mResultCD.equals("DP003")) {
                        			cancel(mCurrDownInfo.mElement, DownloadService.ERROR_LOGGEDIN_OTHER_DEVICE);
                            		continue;
                        		}
                        	}
                        }
                        break;
                        
                    // Uses the same steps as the cloud music and video types, with the photo
                    // directory as the target.
                    case TYPE_UCLOUD_IMAGE:
                    	mDownloadFileElement = (FileElement) mCurrDownInfo.mElement;
                        ucloudClient = ((OMPApplication) getApplicationContext())
                                .getUcloudClient();
                        
                        mInputStream = ucloudClient.getFileDownload(mDownloadFileElement);
                        if (mCurrDownInfo.mFileType == TYPE_UCLOUD_IMAGE)
                            filePath = IMAGE_DIR_PATH;

                        fileName = mDownloadFileElement.getDisplayName();
                        tempFile = new File(filePath, "temp");
                        mFileSize = Long.valueOf(mDownloadFileElement.getSize());
                    	break;
                    }

                    // no stream means the download request failed
                    if (mInputStream == null) {
                        mErrorState = ERROR_NETWORK;
                    }
                    
                    // Opening the file truncates any temp file left by an earlier entry in the
                    // same directory.
                    FileOutputStream fileOutput = null;
                    try {
                        fileOutput = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // file create fail
                        mErrorState = ERROR_FILE_NOT_FOUND;
                    }

                    int bytesRead = -1;
                    int percentage = 0;
                    
                    // This state change is not broadcast; clients see READY and then COMPLETED or
                    // NONE.
                    mCurrDownInfo.mState = DownloadListener.STATE_DOWNLOADING;
                    try 
                    { 
                        // The order of the checks matters. A cancel interrupt is seen before
                        // anything else, and if it arrives while paused, doWait sets the flag
                        // again so the next pass catches it. Missing stream or file handles end
                        // the loop before the read.
                        while (true) {

                            // read a chunk and write it out
                            if (Thread.interrupted()) //cancel
                            {
                                closeStream(fileOutput, mInputStream);
                                if (tempFile != null && tempFile.exists()) tempFile.delete();
                                // A network error that was already set keeps its code, so the
                                // error path below hands the entry to the Canceler. Otherwise the
                                // code is reset and the temp file is gone, so neither the rename
                                // nor the error path runs and the Canceler's own notifications
                                // stand.
                                if(mErrorState != ERROR_NETWORK)
                                {
                                    notifyCancel(downInfo);
                                    mErrorState = NO_ERROR;
                                }
                                break;
                            }
                            if (mInputStream == null)
                            {
                                //network error
                                closeStream(fileOutput, mInputStream);
                                mErrorState = ERROR_NETWORK;
                                break;
                            }
                            // mErrorState is already ERROR_FILE_NOT_FOUND from the failed open.
                            if (fileOutput == null)
                            {
                                // the temp file could not be created
                                closeStream(fileOutput, mInputStream);
                                break;
                            }
                            if (mPaused)
                            {
                                doWait();
                                continue;
                            }
                            // Blocks until data arrives, so a pause or cancel takes effect only
                            // after the current read returns.
                            bytesRead = mInputStream.read(buffer);

                            // write buffer to file save
                            if (bytesRead < 0)// end of file
                            {
                                // The entry is polled under the lock, so the Canceler and
                                // waitForRemoval no longer find it. mErrorState stays NO_ERROR,
                                // which leads to the rename.
                                closeStream(fileOutput, mInputStream);
                                synchronized (mDownloadingQueue) {
                                    mDownloadingQueue.poll();
                                }
                                break;
                            }

                            mTotalBytesRead += bytesRead;
                            // For example, 1,000,000 bytes read of a 4,000,000-byte file gives 25.
                            // With an mFileSize of 0, the float division gives Infinity, and the
                            // int cast turns that into Integer.MAX_VALUE.
                            percentage = (int) ((float) mTotalBytesRead / mFileSize * 100);
                            if (percentage != mPercentage)
                            {
                                mPercentage = percentage;
                                notifyProgress(bytesRead);
                            }

                            fileOutput.write(buffer, 0, bytesRead);
                        }
                    } 
                    catch (IOException e) 
                    {

                        // Any read or write failure is reported as ERROR_NETWORK, and the partial
                        // temp file is removed.
                        e.printStackTrace();
                        //network disconnect error 
                        closeStream(fileOutput, mInputStream);
                        if (tempFile != null && tempFile.exists()) tempFile.delete();
                        mErrorState = ERROR_NETWORK;
                    }
                    
                    // the final file has to stay inside its download directory
                    if (mErrorState == NO_ERROR && tempFile != null && tempFile.exists()
                            && !isInsideDirectory(filePath, new File(filePath, fileName)))
                    {
                        tempFile.delete();
                        mErrorState = ERROR_FILE_NOT_FOUND;
                    }

                    //gather downloaded files(FileOutputStream used) 
                    if(mErrorState == NO_ERROR  && tempFile.exists()) // normal finish
                    {
                        File realFile = new File(filePath, fileName);
                        if (realFile.exists()) realFile.delete();
                        tempFile.renameTo(realFile);
                        path = realFile.getPath();
                        mCurrDownInfo.mState = DownloadListener.STATE_COMPLETED;
                        notifyComplete(mCurrDownInfo);
                        processDownloadMode(path, mCurrDownInfo);
                    }
                    //error happen
                    else if(mErrorState != NO_ERROR)
                    {
                    	// The first message shows the toast for cases 1 to 4. cancel then posts
                    	// the error notification and removes the entry, which releases
                    	// waitForRemoval.
                    	mHandler.sendEmptyMessage(mErrorState);
                        cancel(mCurrDownInfo.mElement, mErrorState);
                    }
                }
            }
            catch (InterruptedException e) {
                // Only the idle wait in run() lets this exception through, because doWait and
                // waitForRemoval catch their own.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles one request at a time: it interrupts the loader if the request matches the current
     * entry, then marks, notifies and removes the first matching queued entry, and only then drops
     * the request.
     */
    class Canceler extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // Checks the size without taking the lock. cancel() calls notifyAll after
                    // adding a request, which ends this wait.
                    if (mCancelQueue == null || mCancelQueue.size() <= 0) {
                        synchronized (mCancelQueue) {
                            mCancelQueue.wait();
                        }
                        continue;
                    }

                    CancelInfo cacelInfo = mCancelQueue.peek();
                    Object element = cacelInfo.mElement;
                    int errorCode = cacelInfo.mErrorCode;

                    if (element instanceof FileElement) {

                        FileElement pEl = (FileElement) element;

                        // The loader picks under the same lock: before this check, or after the remove.
                        synchronized (mDownloadingQueue) {
                            // Holding the queue lock means the loader cannot pick a new entry
                            // between this check and the removal below.
                            if (mCurrDownInfo != null && mCurrDownInfo.mElement instanceof FileElement) {
                                FileElement currEl = (FileElement) mCurrDownInfo.mElement;
                                if (currEl.getDisplayName().equals(pEl.getDisplayName())
                                        && currEl.getLastModified()
                                                .equals(pEl.getLastModified())) {
                                    mDownLoader.interrupt();

                                }
                            }

                            // Only the first match is removed. Breaking out right after remove
                            // also keeps the iterator from being used on a list that has just
                            // changed.
                            for (DownloadInfo info : mDownloadingQueue) {
                                if (info.mElement instanceof FileElement) {
                                    FileElement fEl = (FileElement) info.mElement;
                                    if (fEl.getDisplayName()
                                            .equals(pEl.getDisplayName())
                                            && fEl.getLastModified()
                                                    .equals(pEl.getLastModified())) {
                                        // A non-zero code replaces the ongoing notification that
                                        // has the same id with an error notification. NO_ERROR
                                        // clears that notification instead.
                                        info.mState = DownloadListener.STATE_NONE;
                                        notifyState(info);
                                        if (errorCode != NO_ERROR) {
                                            info.mErrorCode = errorCode;
                                            notifyError(info);
                                        } else {
                                            notifyCancel(info);
                                        }
                                        mDownloadingQueue.remove(info);
                                        // Wakes the loader if it is in waitForRemoval for this
                                        // entry.
                                        mDownloadingQueue.notifyAll();
                                        break;
                                    }
                                }
                            }
                        }

                    } else if (element instanceof SongElement) {

                        SongElement pEl = (SongElement) element;

                        synchronized (mDownloadingQueue) {
                            if (mCurrDownInfo != null && mCurrDownInfo.mElement instanceof SongElement) {
                                SongElement currEl = (SongElement) mCurrDownInfo.mElement;            			
                                // Songs match on song id alone. The rest of this branch does the
                                // same as the FileElement branch.
                                if (currEl.getSongID().equals(pEl.getSongID())) {
                                    mDownLoader.interrupt();
                                }
                            }

                            for (DownloadInfo info : mDownloadingQueue) {
                                if (info.mElement instanceof SongElement) {
                                    SongElement sEl = (SongElement) info.mElement;
                                    if (sEl.getSongID().equals(pEl.getSongID())) 
                                    {   
                                    	info.mState = DownloadListener.STATE_NONE;
                                        notifyState(info);
                                        if (errorCode != NO_ERROR) 
                                        {
                                            info.mErrorCode = errorCode;
                                            notifyError(info);
                                        } 
                                        else 
                                        {
                                            notifyCancel(info);
                                        }
                                        mDownloadingQueue.remove(info);
                                        mDownloadingQueue.notifyAll();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The request is polled only after it has been handled, so the size check at
                    // the top still counts it while work on it is in progress.
                    synchronized (mCancelQueue) {
                        mCancelQueue.poll();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * States move from READY when queued, to DOWNLOADING in the loader, to COMPLETED after the
     * rename, and to MEDIA_SCANNED after a successful scan. NONE marks a cancelled or failed
     * entry.
     */
    public interface DownloadListener
    {
        int STATE_NONE = 0;
        int STATE_READY = 1;
        int STATE_DOWNLOADING = 2;
        int STATE_COMPLETED = 3;
        int STATE_MEDIA_SCANNED = 4;
        
        public boolean updateState(DownloadInfo info, int state);
    }
    
    /**
     * Each notify method only posts a message, so the loader, the Canceler and binder threads can
     * all call them. The notification and callback work then runs on mHandler's thread.
     */
    public void notifyStart(DownloadInfo info) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_START;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
    
    /**
     * The message carries no entry. The handler reads mCurrDownInfo, mTotalBytesRead and
     * mPercentage when it handles the message, so it shows whatever those values hold at that
     * moment.
     */
    public void notifyProgress(int size) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_PROGRESS;
        mHandler.sendMessage(msg);
    }

    public void notifyComplete(DownloadInfo info) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_COMPLETED;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
    
    public void notifyCancel(DownloadInfo info) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_CANCEL;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void notifyError(DownloadInfo info) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_ERROR;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void notifyState(DownloadInfo info) {
        Message msg = new Message();
        msg.what = MSG_NOTIFY_STATE;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Handles both the MSG_NOTIFY codes and the raw error codes 1 to 4. Returning false lets the
     * Handler's own handleMessage run, and that method does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            int size = 0;
            String title = null;
            switch (msg.what) {
            case MSG_NOTIFY_START:
            {
                DownloadInfo info = (DownloadInfo)msg.obj;
                size = info.mSize;
                title = info.mTitle;
                info.mProgress = (int)((float)mTotalBytesRead/size * 100);
                    Intent retIntent = new Intent();
                    retIntent.setAction(info.mAction);
                    retIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, retIntent, 0);

                    // An ongoing notification keyed by the entry id. Progress messages replace it,
                    // completion or cancel clears it, and an error replaces it with a notification
                    // the user can dismiss.
                    Notification notification = new Notification(R.drawable.statusbar_icon_downlaod, title, System.currentTimeMillis());

                    notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

                    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);

                    int notiId = info.mId;
                    notification.contentView = contentView;
                    notification.contentView.setTextViewText(R.id.txt_title, title);
                    contentView.setProgressBar(R.id.progressBar, 100, 0, false);
                    notification.contentIntent = pendingIntent;
                    mNotificationManager.notify(notiId, notification);

                // bring up the network error dialog when the disconnect alarm is set
                if(NetworkErrorDialogActivity.getAlarmDisconnect(mContext)) {
                    Intent intent_temp = new Intent(mContext, NetworkErrorDialogActivity.class);
                    PendingIntent p = PendingIntent.getActivity(mContext, 0, intent_temp, 0);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }                
            }
                break;
            case MSG_NOTIFY_PROGRESS:
            {
                // The percent text comes from mProgress, which is recomputed from bytes and mSize.
                // The bar uses mPercentage, which the loader computed from mFileSize.
                size = mCurrDownInfo.mSize;
                title = mCurrDownInfo.mTitle;
                mCurrDownInfo.mProgress = (int)((float)mTotalBytesRead/size * 100);

                    Intent retIntent = new Intent(mCurrDownInfo.mAction);
                    retIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, retIntent, 0);

                    Notification notification = new Notification(R.drawable.statusbar_icon_downlaod, title, System.currentTimeMillis());

                    notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

                    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);

                    int notiId = mCurrDownInfo.mId;
                    notification.contentView = contentView;
                    notification.contentView.setTextViewText(R.id.txt_title, title);
                    notification.contentView.setTextViewText(R.id.txt_progress, mCurrDownInfo.mProgress+"%");
                    contentView.setProgressBar(R.id.progressBar, 100, mPercentage, false);
                    notification.contentIntent = pendingIntent;
                    mNotificationManager.notify(notiId, notification);
            }
                break;

            case MSG_NOTIFY_COMPLETED:
            {
                DownloadInfo info = (DownloadInfo)msg.obj;
                // Clears the progress notification for this id and shows a short completion toast.
                mNotificationManager.cancel(info.mId);
                Toast.makeText(mContext, R.string.download_completed, Toast.LENGTH_SHORT).show();
            }
                break;
                
            case MSG_NOTIFY_CANCEL:
            {
                DownloadInfo info = (DownloadInfo)msg.obj;
                mNotificationManager.cancel(info.mId);
            }
                break;
            case MSG_NOTIFY_STATE:
            {
                DownloadInfo info = (DownloadInfo)msg.obj;
                if (mCallbacks == null) break;

                // beginBroadcast and finishBroadcast have to be paired. Each registered client
                // gets updateState with the entry and 0, and a RemoteException from one client is
                // logged and skipped.
                final int n = mCallbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).updateState(info, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }        

                mCallbacks.finishBroadcast();
                
            }
                break;
                
            case MSG_NOTIFY_ERROR:
            {                
                DownloadInfo info = (DownloadInfo)msg.obj;
                
                    Intent retIntent = new Intent();
                    retIntent.setAction(info.mAction);
                    retIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    retIntent.putExtra("error_code", info.mErrorCode);
                    // FLAG_UPDATE_CURRENT puts the current error_code extra into a pending intent
                    // that matches one already created.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, retIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notification = new Notification(R.drawable.statusbar_icon_downlaod, "Download Fail", System.currentTimeMillis());
                    
                    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

                    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_error);

                    int notiId = info.mId;
                    notification.contentView = contentView;
                    notification.contentView.setTextViewText(R.id.txt_title, getString(R.string.download_canceled));
                    notification.contentView.setTextViewText(R.id.txt_content, info.mTitle);
                    notification.contentIntent = pendingIntent;
                    mNotificationManager.notify(notiId, notification);
                    
            	}
                break;
            // Cases 1 to 4 are ERROR_NETWORK to ERROR_LOGIN_FAIL, posted by the loader with
            // sendEmptyMessage(mErrorState).
            case 1 :
            	Toast.makeText(mContext, "error: network is unavailable", Toast.LENGTH_SHORT).show();
            	break;
            case 2 :
            	Toast.makeText(mContext, "error: file not founded", Toast.LENGTH_SHORT).show();
            	break;
            case 3 :
            	Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music_concurrent_login), Toast.LENGTH_SHORT).show(); 
            	break;
            case 4 :
            	Toast.makeText(mContext, mContext.getString(R.string.login_alert_olleh_music), Toast.LENGTH_SHORT).show();
            	break;
            }

            return false;
        }
    });
    
    /**
     * Connects as soon as it is created, requests a scan once connected, and when the scan
     * finishes stores the resulting media id in the app database for the entry's type.
     */
    private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private DownloadInfo mDownloadInfo;
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;

        /**
         * The caller keeps no reference; the connection's callbacks drive the rest of the work.
         */
        public MediaScannerNotifier(Context context, String path, String mimeType, DownloadInfo downInfo) {
            mContext = context;
            mPath = path;
            mMimeType = mimeType;
            mDownloadInfo = downInfo;
            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.e("MediaScannerNotifier", "onScanCompleted -- path = " + path);
            Log.e("MediaScannerNotifier", "onScanCompleted -- uri = " + uri);
            int id = 0;
            // The last URI segment is parsed as the id for the database insert, so a URI ending in
            // /42 gives 42. A failed scan (no URI) or a missing segment counts as failure.
            String result = (uri == null) ? null : uri.getLastPathSegment();

            if (result == null)
                id = 0;
            else {
                id = new Integer(result);
            }
            
            // An id of 0 or below shows a failure toast. The state then stays COMPLETED and
            // nothing is inserted. This runs on the scanner's thread, so the toast goes to the
            // main thread.
            if (id <= 0)
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Fail Download Process", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            
            // The state is set before the insert. notifyState below then broadcasts MEDIA_SCANNED
            // to the clients.
            mDownloadInfo.mState = DownloadListener.STATE_MEDIA_SCANNED;
            
            switch (mDownloadInfo.mFileType) {
            case TYPE_OLLEH_MUSIC:
            case TYPE_OLLEH_VIDEO:
                Util.insertDosirakDB(mContext, id, (SongElement)mDownloadInfo.mElement, mPath, mDownloadInfo.mFileType);
                break;
                
            case TYPE_UCLOUD_MUSIC:
            {
                // 1: music entry
                Util.insertUcloudDB(mContext, id, 1, (FileElement)mDownloadInfo.mElement, mPath);
                FileElement element = (FileElement)mDownloadInfo.mElement;
                element.setLocalPath(mPath);
            }
                break;
                
            case TYPE_UCLOUD_IMAGE:
            {
                // 6: photo entry
                Util.insertUcloudDB(mContext, id, 6, (FileElement)mDownloadInfo.mElement, mPath);
                FileElement element = (FileElement)mDownloadInfo.mElement;
                element.setLocalPath(mPath);
            }
            break;
                
            case TYPE_UCLOUD_VIDEO:
            {
                // 4: video entry
                Util.insertUcloudDB(mContext, id, 4, (FileElement)mDownloadInfo.mElement, mPath);
                FileElement element = (FileElement)mDownloadInfo.mElement;
                element.setLocalPath(mPath);
            }
                break;
            }
            
            notifyState(mDownloadInfo);
            mConnection.disconnect();
        }
    }        
    
    /**
     * Picks the MIME type for the scan. Cloud music uses the element's own media type, and null
     * for images and videos lets the scanner go by the file extension.
     */
    private void processDownloadMode(String path, DownloadInfo downInfo)
    {
        switch (downInfo.mFileType) {
        
        case TYPE_OLLEH_MUSIC:
            new MediaScannerNotifier(mContext, path, "audio/mpeg", downInfo);
            break;
            
        case TYPE_OLLEH_VIDEO:
            new MediaScannerNotifier(mContext, path, "video/mpeg", downInfo);
            break;
            
        case TYPE_UCLOUD_MUSIC:          
        {
            FileElement fileData = (FileElement)downInfo.mElement;
            new MediaScannerNotifier(mContext, path, fileData.getMediaType(), downInfo);
        }
            break;
            
        case TYPE_UCLOUD_IMAGE:
        case TYPE_UCLOUD_VIDEO:
            new MediaScannerNotifier(mContext, path, null, downInfo);            
            break;
        }
    }
    
    /**
     * Each method runs on a binder thread and forwards to the service methods, passing fileType on
     * as given.
     */
    private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {

        @Override
        public void requestOllehMusicDownload(SongElement songElement, int fileType) throws RemoteException {

            download(songElement, fileType);
        }

        @Override
        public void requestUcloudDownload(FileElement fileElement, int fileType) throws RemoteException {

            download(fileElement, fileType);
        }

        @Override
        public void requestOllehMusicCancel(SongElement songElement) throws RemoteException {

            cancel(songElement,NO_ERROR);
        }

        @Override
        public void requestUcloudCancel(FileElement fileElement) throws RemoteException {

            cancel(fileElement,NO_ERROR);
        }

        @Override
        public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {

            mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {

            mCallbacks.unregister(callback);
        }

        @Override
        public void requestCancelAllDownload() throws RemoteException {

            // Only queues cancels; the sync variant below empties the queue at once and interrupts
            // the loader.
            clearAllDownload();
        }

		@Override
		public void requestCancelAllDownloadSync() throws RemoteException {
			clearAllDownloadSync();
		}
    };

    /**
     * Returns the live queue, not a copy. Callers that iterate it should hold its lock, as the
     * worker threads do.
     */
    public LinkedList<DownloadInfo> getDownloadQueue()
    {
        return mDownloadingQueue;
    }
    
    /**
     * One cancel request: the element to match and the code that picks between cancel and error
     * notifications. The no-argument constructor leaves the element null and the code at 0, which
     * is NO_ERROR.
     */
    class CancelInfo
    {
        Object mElement;
        int mErrorCode;
        public CancelInfo()
        {
            
        }
        
        public CancelInfo(Object element, int errorCode)
        {
            mElement = element;
            mErrorCode = errorCode;
        }
    }

}
