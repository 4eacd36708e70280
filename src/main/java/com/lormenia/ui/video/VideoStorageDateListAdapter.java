/*
 * Shows a cursor of device videos as list rows with title, thumbnail, duration and time remaining
 * after the saved bookmark, and gives each row a sliding panel of actions: add to a playlist,
 * share, delete and upload. Tapping a row starts the player, and touching the list closes any open
 * panel. Each bound row gets its own ButtonClickListener; it stores a pending request code in req
 * before showing a dialog, so the shared dialog callback knows which question the positive or
 * negative button answers. Upload first checks the network status and may ask questions, then runs
 * a worker thread that PUTs the file in chunks and reports progress and outcome as messages to a
 * Handler, which updates the shared mPopupDialog. Methods outside bindView move the shared cursor
 * with moveToPosition before reading columns, so row data always comes from an explicit position.
 */
package com.lormenia.ui.video;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.component.MediaFileUtil;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.network.NetworkStatus;
import com.lormenia.common.network.NetworkUtil;
import com.lormenia.player.util.Log;
import com.lormenia.ui.PopupDialog;
import com.lormenia.ui.SlideAdapter;
import com.lormenia.ui.music.PopupPlayListActivity;
import com.lormenia.ui.setting.SettingLoginActivity;
import com.lormenia.ui.share.PopupShareActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * List adapter whose rows slide open through SlideAdapter's openSlide, closeSlide and
 * getSlideIndex; it also serves as the list's item-click and touch listener.
 */
public class VideoStorageDateListAdapter extends SlideAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener {

    ImageLoader mImageLoader;
    Context mContext;
    /**
     * Upload progress dialog, assigned in upload() and then read by the Handler and the upload
     * thread.
     */
    PopupDialog mPopupDialog;
    /**
     * The same cursor handed to the superclass; actions and item clicks reposition it with
     * moveToPosition before reading a row.
     */
    Cursor mVideoCursor;
    LayoutInflater mInflater;
    /**
     * Static, so one flag is shared by all adapter instances; upload() clears it, the dialog's
     * cancel button and cancel listener set it, and the worker thread checks it between chunks and
     * around the transfer.
     */
    private static boolean mUploadCancel = false;

    /**
     * Weak references to every row view that has been bound, so recycle() can release their
     * contents without keeping detached views alive.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList <WeakReference<View>>();



    /**
     * The context must be an Activity whose layout contains R.id.no_item, because the data
     * observer casts it and looks that view up.
     */
    public VideoStorageDateListAdapter(Context context ,Cursor c) {
        super(context, c);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mVideoCursor = c;
        mImageLoader = new ImageLoader(context.getApplicationContext(),
                context.getResources().getDrawable(R.drawable.video_icon_default),
                context.getResources().getDrawable(R.drawable.video_border));

        // Observer runs on each notifyDataSetChanged, for example after delete(), and keeps the
        // empty placeholder in step with the cursor.
        this.registerDataSetObserver(new DataSetObserver(){
            @Override
            public void onChanged() {
                // Count 0 shows the placeholder; any other count hides it.
                if ( mVideoCursor.getCount() == 0 ) {
                    ((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.VISIBLE);
                } else {
                    ((Activity)mContext).findViewById(R.id.no_item).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // The holder was attached in newView, so a recycled row reuses its cached child views
        // here.
        ViewHolder holder = (ViewHolder)v.getTag();

        holder.mName.setText(cursor.getString(cursor.getColumnIndex("title")));
        int videoId = cursor.getInt(cursor.getColumnIndex("_id"));

        // The thumbnail URI is built from the row's _id and handed to the image loader, which was
        // given the default and border drawables in the constructor.
        mImageLoader.DisplayImage(PlayerUtil.getVideoThumbUri(context, videoId), holder.mThumb);

        long intduration = cursor.getLong(cursor.getColumnIndex("duration"));
        String duration = Util.getDuration(intduration, true);

         holder.mDuration.setText(duration);

        // The bookmark is shown as time left: with duration 120000 and bookmark 30000,
        // Util.getDuration receives 90000. A bookmark of 0 clears the text so a recycled row does
        // not keep the previous row's value.
        long bookmark = cursor.getLong(cursor.getColumnIndex("bookmark"));
        if(bookmark > 0){
            holder.mBookmark.setText(Util.getDuration((intduration - bookmark),true));
        }else if(0 == bookmark){
            holder.mBookmark.setText(null);
        }

        // While binding, the cursor position equals the list position of this row.
        int currPos = cursor.getPosition();

        // Recycled views lose their slide state, so the row matching the slide index is reopened
        // without animation whenever it is rebound.
        if (getSlideIndex() == currPos) {
            openSlide(currPos, holder.mSlideView, false);
        }

        // A new listener is made on every bind, so it holds this row's position and its own req
        // state even after the view is reused for another row.
        ButtonClickListener bcl = new ButtonClickListener();
        bcl.position = currPos;
        holder.mOutButton.setOnClickListener(bcl);
        holder.mInButton.setOnClickListener(bcl);
        holder.mShare.setOnClickListener(bcl);
        holder.mMy.setOnClickListener(bcl);
        holder.mDelete.setOnClickListener(bcl);
        holder.mUpload.setOnClickListener(bcl);
        holder.mSlideView.setOnClickListener(bcl);

        v.setTag(holder);
        // The same view is bound many times as it scrolls, so the identity check keeps it from
        // being listed twice.
        if (!isRecycleListed(v)) {
            mRecycleList.add(new WeakReference<View>(v));
        }
    }

    /**
     * Compares by reference; cleared references return null and never match a live view.
     */
    private boolean isRecycleListed(View v) {
        for (WeakReference<View> ref : mRecycleList) {
            if (ref.get() == v) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent and returned to the adapter, which adds it to the list
        // itself.
        View v = mInflater.inflate(R.layout.video_storage_title_list_item, null);

        new ViewHolder();
        // The holder caches every child view once, so bindView does no findViewById calls.
        ViewHolder holder = new ViewHolder();
        holder.mSlideView   = (LinearLayout)v.findViewById(R.id.slide);
        holder.mThumb       = (ImageView)v.findViewById(R.id.thumb_image);
        holder.mShare       = (ImageView)v.findViewById(R.id.btn_share);
        holder.mMy          = (ImageView)v.findViewById(R.id.btn_my);
        holder.mDelete      = (ImageView)v.findViewById(R.id.btn_delete);
        holder.mUpload      = (ImageView)v.findViewById(R.id.btn_upload);
        holder.mOutButton   = (ImageButton)v.findViewById(R.id.out_button);
        holder.mInButton    = (Button)v.findViewById(R.id.in_button);
        holder.mName        = (TextView)v.findViewById(R.id.name);
        holder.mDuration    = (TextView)v.findViewById(R.id.duration);
        holder.mBookmark    = (TextView)v.findViewById(R.id.bookmark);

        v.setTag(holder);
        return v;


    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class ViewHolder {
        LinearLayout mSlideView;
        ImageView mShare;
        ImageView mMy;
        ImageView mDelete;
        ImageView mUpload;
        ImageButton mOutButton;
        ImageView mThumb;
        TextView mName;
        TextView mDuration;
        TextView mBookmark;
        Button mInButton;
    }

    /**
     * Pairs an open flag with a row position, both defaulting to closed at row 0.
     */
    class SlideData {
        boolean mIsOpened = false;
        int mPos = 0;
        SlideData(boolean isOpened, int pos) {
            mIsOpened = isOpened;
            mPos = pos;
        }
        SlideData() {
        }
    }

    /**
     * Returns true only when the row exists and its _size column is larger than the threshold;
     * e.g. a _size of "20000000" gives true and "5000000" gives false. A missing row or a null
     * size gives false, and the cursor is left at the given position.
     */
    private boolean check3FUploadFileSizeMax(int position) {
        boolean ret = false;
        String upload3GFileSizeMax = "10485760";
        long mMaxSize;
        long mSize;

        if (mVideoCursor.moveToPosition(position)) {
            String fileSize = mVideoCursor.getString(mVideoCursor.getColumnIndex("_size"));
            if (fileSize == null) {
                return ret;
            }
            // Long.parseLong throws NumberFormatException if _size is not a plain integer string.
            mMaxSize = Long.parseLong(upload3GFileSizeMax);
            mSize = Long.parseLong(fileSize);
            if (mMaxSize < mSize) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Handles both the row's button taps and the clicks on dialogs it shows, linked through req
     * and position.
     */
    class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

        private static final int REQ_NONE = -1;
        private static final int REQ_SHARE = 0;
        private static final int REQ_MY = 1;
        private static final int REQ_DELETE = 3;
        private static final int REQ_UPLOAD = 4;
        private static final int REQ_NETWORK_NOT_CONNECTED = 5;
        private static final int REQ_NETWORK_ROAMING = 6;
        private static final int REQ_LOGIN = 7;
        private static final int REQ_CHECK_UPLOAD = 8;
        /**
         * Set just before a dialog that uses this listener is shown, and reset to REQ_NONE after
         * each button press on it.
         */
        private int req = REQ_NONE;

        /**
         * Assigned by bindView right after construction; -1 means no row yet.
         */
        int position = -1;

        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.out_button:
                // The slide panel is a sibling of the out button, so it is found through the
                // button's parent and opened with animation.
                LinearLayout slideView = (LinearLayout)((ViewGroup)v.getParent()).findViewById(R.id.slide);
                openSlide(position, slideView, true);
                break;
            case R.id.in_button:
                closeSlide(true);
                break;
            case R.id.btn_my:
                // req is recorded even though no dialog follows, then the panel closes without
                // animation.
                req = REQ_MY;
                my(position);
                closeSlide(false);
                break;
            case R.id.btn_share:
                req = REQ_SHARE;
                share(position);
                closeSlide(false);
                break;
            case R.id.btn_upload:
                // No req is set here; accessNetwork picks it according to the dialog it shows.
                accessNetwork();
                closeSlide(false);
                break;
            case R.id.btn_delete:
                // Delete only asks for confirmation here; the file is removed in the dialog
                // callback once the user answers yes.
                req = REQ_DELETE;
                PopupDialog popup = new PopupDialog(mContext, "question");
                popup.setMessage(R.string.confirm_to_delete);
                popup.setPositiveButton(R.string.yes);
                popup.setNegativeButton(R.string.no);
                popup.setOnClickListener(this);
                popup.setCancelable(false);
                // swallow menu and search keys while the popup is shown
                popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
                // The panel closes immediately, while the confirmation dialog stays open.
                closeSlide(false);
                break;
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive button: act on the stored request.
            if(which == DialogInterface.BUTTON_POSITIVE){
                switch(req) {
                    case REQ_LOGIN:
                        // Opens the login screen after the login prompt shown by upload().
                        Intent intent = new Intent(mContext, SettingLoginActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case REQ_DELETE:
                        // The toast appears only when the row still existed and was deleted.
                        if (delete(position)){
                            Toast.makeText(mContext, R.string.complete_delete, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQ_UPLOAD:
                        break;
                    // The retry cases return early because accessNetwork may set a new req and
                    // show a new dialog; falling through to the reset below would erase that new
                    // req.
                    case REQ_NETWORK_NOT_CONNECTED:
                        dialog.dismiss();
                        accessNetwork();
                        return;
                    case REQ_NETWORK_ROAMING:
                        // Roaming accepted stores preference 1; declining below stores 2.
                        NetworkUtil.setRoamingPreference(mContext, 1);
                        dialog.dismiss();
                        accessNetwork();
                        return;
                    case REQ_CHECK_UPLOAD:
                        dialog.dismiss();
                        accessNetwork();
                        return;

                    case REQ_SHARE:
                    case REQ_MY:
                    default:
                        break;
                }
                // Dismissed here for the cases that did not return early.
                dialog.dismiss();
            } else if(which == DialogInterface.BUTTON_NEGATIVE){
                switch(req) {
                    case REQ_NETWORK_ROAMING:
                        NetworkUtil.setRoamingPreference(mContext, 2);
                        break;
                    case REQ_LOGIN:
                    case REQ_DELETE:
                    case REQ_UPLOAD:
                    case REQ_NETWORK_NOT_CONNECTED:
                    case REQ_CHECK_UPLOAD:
                    case REQ_SHARE:
                    case REQ_MY:
                    default:
                        break;
                }
                dialog.dismiss();
            }
            // Cleared so the next dialog starts with no stale request.
            req = REQ_NONE;
        }

        /**
         * Chooses the upload path from the current network status: offline shows a retry prompt,
         * Wi-Fi uploads at once, 3G checks the file size first, and the other two states ask for
         * permission. Any other status does nothing.
         */
        private void accessNetwork() {
            int status = NetworkStatus.getNetworkStatus(mContext);
            switch(status){
            case NetworkStatus.NETWORK_NOT_ONLINE:
                req = REQ_NETWORK_NOT_CONNECTED;
                PopupDialog popup = new PopupDialog(mContext, "confirm");
                popup.setTitle(R.string.network_title);
                popup.setMessage(R.string.network_not_conneted);
                popup.setPositiveButton(R.string.network_retry);
                popup.setNegativeButton(R.string.confirm);
                popup.setOnClickListener(this);
                popup.setCancelable(false);
                popup.show();
                break;
            case NetworkStatus.NETWORK_ONLINE_WIFI:
                upload(position);
                break;
            case NetworkStatus.NETWORK_ONLINE_3G_PERMIT:
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_PERMIT:
                // Files above the size threshold get a prompt whose retry re-runs this check;
                // smaller files upload straight away.
                if (check3FUploadFileSizeMax(position)) {
                    req = REQ_CHECK_UPLOAD;
                    popup = new PopupDialog(mContext, "confirm");
                    popup.setTitle(R.string.network_connect_WIFI_title);
                    popup.setMessage(R.string.network_connect_WIFI_upload);
                    popup.setPositiveButton(R.string.network_retry);
                    popup.setNegativeButton(R.string.cancel);
                    popup.setOnClickListener(this);
                    popup.setCancelable(false);
                    popup.show();
                } else {
                    req = REQ_UPLOAD;
                    upload(position);
                }
                break;
            case NetworkStatus.NETWORK_ONLINE_3G_NOT_PERMIT_AND_WIFI_OFF:
                // This local variable shadows the field of the same name, so the upload progress
                // dialog reference is not touched; the dialog also has its own listener, so req
                // stays as it was.
                PopupDialog mPopupDialog = new PopupDialog(mContext, "confirm");
                mPopupDialog.setTitle(R.string.network_title);
                mPopupDialog.setMessage(R.string.network_3G_permit_popup);
                mPopupDialog.setPositiveButton(R.string.metwork_3g_permit);
                mPopupDialog.setNegativeButton(R.string.close);

                mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Storing the 3G access flag and then calling accessNetwork again
                            // re-reads the status, which can now lead to an upload.
                            NetworkUtil.set3GAccessFlag(mContext, true);
                            dialog.dismiss();
                            accessNetwork();
                        } else if(which == DialogInterface.BUTTON_NEGATIVE){
                            dialog.dismiss();
                        }
                    }

                });
                mPopupDialog.show();
                break;
            case NetworkStatus.NETWORK_ONLINE_3G_ROAMING_POPUP:
                req = REQ_NETWORK_ROAMING;
                popup = new PopupDialog(mContext, "confirm");
                popup.setTitle(R.string.network_3G_setting_title);
                popup.setMessage(R.string.network_3G_roaming_popup);
                popup.setPositiveButton(R.string.permit);
                popup.setNegativeButton(R.string.not_permit);
                popup.setOnClickListener(this);
                popup.setCancelable(false);
                popup.show();
                break;
            default:
                // Unknown statuses return with no dialog and no upload.
                return;
            }
        }

        /**
         * Sends the row's file path as a file URI together with its title and type 2 to the share
         * popup; returns false when the position has no row.
         */
        private boolean share(int position) {
            if (mVideoCursor.moveToPosition(position)) {

                String filePath = mVideoCursor.getString(mVideoCursor.getColumnIndex("_data"));
                Uri uri = Uri.fromFile(new File(filePath));
                String title = mVideoCursor.getString(mVideoCursor.getColumnIndex("title"));

                Intent intent = new Intent(mContext, PopupShareActivity.class);
                intent.putExtra("uri", uri.toString());
                intent.putExtra("title", title);
                intent.putExtra("type", 2);
                mContext.startActivity(intent);
                return true;
            }
            return false;
        }

        /**
         * Opens the playlist popup for a result with request code 1033, passing the row's id,
         * path, bookmark, duration, title, size and MIME type; it always returns false.
         */
        private boolean my(int position) {
            int mediaID = -1;
            if (mVideoCursor.moveToPosition(position)) {
                mediaID = mVideoCursor.getInt(mVideoCursor.getColumnIndex("_id"));
            }
            Intent intent = new Intent(mContext, PopupPlayListActivity.class);
            intent.putExtra("mediaID", mediaID);
            intent.putExtra("isAudio", false);
            intent.putExtra("data", mVideoCursor.getString(mVideoCursor.getColumnIndex("_data")));
            intent.putExtra("bookmark", mVideoCursor.getInt(mVideoCursor.getColumnIndex("bookmark")));
            intent.putExtra("duration", mVideoCursor.getInt(mVideoCursor.getColumnIndex("duration")));
            intent.putExtra("title", mVideoCursor.getString(mVideoCursor.getColumnIndex("title")));
            intent.putExtra("size", mVideoCursor.getInt(mVideoCursor.getColumnIndex("_size")));
            intent.putExtra("mimeType", mVideoCursor.getString(mVideoCursor.getColumnIndex("mime_type")));
            ((Activity)mContext).startActivityForResult(intent, 1033);
            return false;
        }

        /**
         * Removes the file from storage if it exists, then has MediaFileUtil delete the media
         * entry using the id and the thumbnail URI, drops the cached thumbnail and notifies
         * observers so the empty placeholder updates. The id and path are read first because the
         * row goes away with the delete.
         */
        private boolean delete(int position) {
            if (mVideoCursor.moveToPosition(position)) {
                int videoId = mVideoCursor.getInt(mVideoCursor.getColumnIndex("_id"));
                String filePath = mVideoCursor.getString(mVideoCursor.getColumnIndex("_data"));
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }

                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoId);
                MediaFileUtil.deleteVideoFileById(mContext, videoId, uri);
                closeSlide(false);

                ImageLoader.deleteCache(mContext, PlayerUtil.getVideoThumbUri(mContext, videoId));

                notifyDataSetChanged();
                return true;
            }
    return false;
}

        /**
         * Values for Message.what sent from the upload thread to mUploadHandler.
         */
        public static final int UPLOAD_STATE_SUCCESS = 0;
        public static final int UPLOAD_STATE_FAIL = 1;
        public static final int UPLOAD_STATE_CANCEL = 2;
        public static final int UPLOAD_STATE_PROGRESS = 3;

        /**
         * Built without a Looper, so it runs on the thread that created the listener, the one
         * running bindView; dialog and toast work from the worker thread passes through here.
         */
        Handler mUploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case UPLOAD_STATE_SUCCESS:
                    if (mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    // The cursor is moved back to this listener's row before Util.insertUcloudDB
                    // reads it, because other actions may have moved it.
                    mVideoCursor.moveToPosition(position);
                    Util.insertUcloudDB(mContext, 1, mVideoCursor);
                    Toast.makeText(mContext, R.string.upload_completed, Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_STATE_FAIL:
                    if (mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    // Failure dialog; retry runs accessNetwork again, so the network status is
                    // checked anew before the next attempt.
                    PopupDialog popup = new PopupDialog(mContext, "confirm");
                    popup.setTitle(R.string.network_title);
                    popup.setMessage(R.string.network_upload_fail_message);
                    popup.setPositiveButton(R.string.retry);
                    popup.setNegativeButton(R.string.cancel);
                    popup.setCancelable(false);
                    popup.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    accessNetwork();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    popup.show();
                    break;
                case UPLOAD_STATE_PROGRESS:
                    // arg1 holds the bytes written in one chunk; three chunks of 2048, 2048 and
                    // 1000 move the bar to 5096 out of the file length set in doUpload.
                    mPopupDialog.incrementProgressBy(msg.arg1);
                    break;
                case UPLOAD_STATE_CANCEL:
                    if (mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    break;
            }
            return false;
        }

            });

        /**
         * Returns true whenever the row exists, whether an upload starts or the login prompt is
         * shown; the upload result arrives later through mUploadHandler.
         */
        private boolean upload(int position) {
            if (mVideoCursor.moveToPosition(position)) {
                String filePath = mVideoCursor.getString(mVideoCursor.getColumnIndex("_data"));

                if (filePath == null) {
                    return false;
                }
                // Keeps only the text after the last slash, e.g. "/sdcard/Movies/a.mp4" gives
                // "a.mp4"; a path with no slash gives lastIndexOf -1, so the whole string is kept.
                final String fileName = filePath.substring(filePath.lastIndexOf("/")+1);

                UcloudClient ucClient = ((OMPApplication)mContext.getApplicationContext()).getUcloudClient();
                // Uploads need a logged-in client; otherwise the else branch shows a login prompt.
                if(ucClient.isLogIn())
                {
                    // Cleared before each upload so a cancel from an earlier upload does not stop
                    // this one.
                    mUploadCancel = false;
                    mPopupDialog = new PopupDialog(mContext, "progress");
                    mPopupDialog.setTitle(R.string.popup_upload, true);
                    mPopupDialog.setMessage(fileName);
                    mPopupDialog.setNeutralButton(R.string.cancel);
                    mPopupDialog.setProgressBarStyle(android.R.attr.progressBarStyleHorizontal);

                    // The neutral button only raises the flag; the worker stops at its next check
                    // of the flag.
                    mPopupDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mUploadCancel = true;
                            mPopupDialog.dismiss();
                            Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
                        }
                    });

                    mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            }
                            return false;
                        }
                    });

                    // Cancelling the dialog another way raises the same flag.
                    mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mUploadCancel = true;
                            Toast.makeText(mContext, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
                        }
                    });
                    mPopupDialog.show();

                    // Worker thread doing the folder lookup and transfer; doUpload and run are
                    // members of this anonymous Runnable and read filePath and ucClient from
                    // upload().
                    Thread thread = new Thread(new Runnable() {
                        // Progress goes through the Handler so the dialog changes on the Handler's
                        // thread.
                        private void ProgressUpdate(int prog) {
                            mUploadHandler.sendMessage(mUploadHandler.obtainMessage(UPLOAD_STATE_PROGRESS, prog, 0));
                        }

        // PUTs the local file to remoteLocation in chunked streaming mode, with token as the
        // Authorization header. Returns false on any exception or out-of-memory error; a cancel
        // only breaks the copy loop and still returns true, so run() checks the flag afterwards.
        private boolean doUpload(String remoteLocation, String token) {
            final int MAX_SEND_QUANTITY = 1024000;
            final int BUFFER_SIZE = 2048;
            boolean result = true;
            int bytesRead = 0;

            try
            {
    URLConnection connection = null;
    String upPath = remoteLocation;
    int protocol = 2; // 1 - large file (HttpURLConnection), 2 - HttpsURLConnection

    Debug.e(false, "Thread", "doUpload -- filePath = " + filePath);
    Debug.e(false, "Thread", "doUpload -- remoteLocation = " + remoteLocation);

        // files above the limit take the HttpURLConnection branch; all go over https
        File file_temp = new File(filePath);
        long nFileLen = file_temp.length();
                // For example, a 2000000-byte file takes protocol 1, and a 500000-byte file keeps
                // protocol 2.
                if (nFileLen > 1024000) {
                    protocol = 1;
                }
                // Progress maximum is the file length in bytes, which matches the per-chunk counts
                // sent in ProgressUpdate.
                mPopupDialog.setMax((int)nFileLen);

                    URL mUrl = new URL(upPath);

                    if( protocol == 1 ) {
            connection = mUrl.openConnection();
                        ((HttpURLConnection)connection).setRequestMethod("PUT");
                        ((HttpURLConnection)connection).setChunkedStreamingMode(MAX_SEND_QUANTITY);
                    } else {
            connection = mUrl.openConnection();
            ((HttpsURLConnection)connection).setRequestMethod("PUT");
                        ((HttpsURLConnection)connection).setChunkedStreamingMode(MAX_SEND_QUANTITY);
        }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // The token passed in is sent unchanged as the Authorization header value.
            connection.setRequestProperty("Authorization", token);

            DataOutputStream dos = null;
            InputStream in = null;
            try
            {
        // read the file chunk by chunk so progress can be reported
        int temp = 0;

            Debug.e(false, "Thread", "doUpload -- new FileInputStream");
            in = new FileInputStream(filePath);
            Debug.e(false, "Thread", "doUpload -- new DataOutputStream");
            // Getting the output stream starts the request, so every header must be set before
            // this line.
            dos = new DataOutputStream(connection.getOutputStream());
            byte[] buffer = new byte[BUFFER_SIZE];
            while(true)
            {
                        // Checked before every read, so a cancel takes effect within one chunk and
                        // drops the connection.
                        if (mUploadCancel) {
                            if( protocol == 1 ) {
                ((HttpURLConnection)connection).disconnect();
            } else {
                ((HttpsURLConnection)connection).disconnect();
                            }
                            connection = null;
                            break;
                        }
                        // read returns -1 at end of file, which ends the loop; a file of 5000
                        // bytes is sent as 2048, 2048 and 904.
                        bytesRead = in.read(buffer, 0, BUFFER_SIZE);
                        if (bytesRead < 0)
                            break;
                        dos.write(buffer, 0, bytesRead);
                        temp += bytesRead;
                        ProgressUpdate(bytesRead);
                        // A 10 ms pause after each chunk spaces out writes and progress messages.
                        Thread.sleep( 10 );
                    }

            Debug.e(false, "Thread", "doUpload -- in.close()");
            in.close();
            in = null;

        Debug.e(false, "Thread", "doUpload -- dos.flush()");
        dos.flush();
        Debug.e(false, "Thread", "doUpload -- dos.close()");
        dos.close();
        dos = null;

                    // After a one-second wait the response stream is opened only when not
                    // cancelled; this completes the request, and an HTTP error status makes
                    // getInputStream throw, which sets result to false.
                    Thread.sleep( 1000 );
            if (!mUploadCancel) {
            Debug.e(false, "Thread", "doUpload -- httpConnect.getInputStream()");
            InputStream is = connection.getInputStream();
            Debug.e(false, "Thread", "doUpload -- is.close()");
            is.close();
            }
            }
            catch(OutOfMemoryError e)
            {
                result = false;
                System.gc();
            }
            catch (Exception ex)
            {
                result = false;
                Log.e("FileUpload Exception", ex.toString());
            } finally {
                // Closes whatever the try block left open when an exception cut it short.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {}
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {}
                }
                System.gc();
            }

            // connection is null only after a cancel, which has already disconnected it.
            if (connection != null) {
                if( protocol == 1 ) {
            ((HttpURLConnection)connection).disconnect();
        } else {
            ((HttpsURLConnection)connection).disconnect();
    }
            }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }
            System.gc();
            return result;
        }
        // Loads the folder list if the upload folder is not known, checks for cancel, resolves the
        // remote path and uploads, sending exactly one FAIL, CANCEL or SUCCESS message on each
        // path.
        @Override
                        public void run() {
            String remotePath = null;

            if (!ucClient.isUploadFolder()) {
                boolean res = Util.ucloudGetFolderList(mContext);

                if (res == false) {
                    mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
                    return ;
                }
            }

            // A cancel raised during the folder lookup stops the upload before any data is sent.
            if (mUploadCancel) {
                mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
                return ;
            }

            remotePath = ucClient.getUploadPath(filePath);
            if(remotePath == null)
            {
                mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
                return ;
            }
            boolean success = doUpload(remotePath, ucClient.getLocation());

            // Checked before success, so a cancelled transfer reports CANCEL even though doUpload
            // returned true.
            if (mUploadCancel) {
                mUploadHandler.sendEmptyMessage(UPLOAD_STATE_CANCEL);
                return ;
            }

            if (!success) {
                mUploadHandler.sendEmptyMessage(UPLOAD_STATE_FAIL);
                return ;
            }

            Debug.e(false, "ButtonClickListener", "upload -- upload done");
            mUploadHandler.sendEmptyMessage(UPLOAD_STATE_SUCCESS);

                        }
                    });
                    // The dialog is already showing, so progress messages have a target as soon as
                    // the thread runs.
                    thread.start();
                }
                else
                {
                    // The positive button of this prompt reaches REQ_LOGIN in the dialog callback
                    // and opens the login screen.
                    req = REQ_LOGIN;
                    PopupDialog popup = new PopupDialog(mContext, "confirm");
                    popup.setTitle(R.string.login_alert_title);
                    popup.setMessage(R.string.login_alert_ucloud);
                    popup.setPositiveButton(R.string.setting);
                    popup.setNegativeButton(R.string.close);
                    popup.setOnClickListener(this);
                    popup.setCancelable(false);
                    popup.show();
                }
                return true;
            }
            return false;
        }
    }

    @Override
    protected void finalize() throws Throwable {

        // Stops the image loader when the adapter is finalized.
        mImageLoader.stop();
        super.finalize();
    }

    /**
     * Lets the owning screen stop the image loader without waiting for finalization.
     */
    public void stop() {
        mImageLoader.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The cursor position is saved and restored so the read does not move the cursor that the
        // adapter uses for binding.
        int currPos = mVideoCursor.getPosition();
        mVideoCursor.moveToPosition(position);
        String type = mVideoCursor.getString(mVideoCursor.getColumnIndex("mime_type"));
        String _id  = mVideoCursor.getString(mVideoCursor.getColumnIndex("_id"));
        // Passes the row's MIME type and _id to the player launcher.
        PlayerUtil.startPlayerWithCategory(mContext, 33554440, type, _id, null, null, null, "");
        mVideoCursor.moveToPosition(currPos);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A move or a lift closes any open panel without animation; returning false leaves
        // scrolling and clicks to the list.
        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP){
            closeSlide(false);
        }
        return false;
    }

    /**
     * Passes every listed view to Util.recursiveRecycle, including null for views already
     * collected; the list itself is not cleared.
     */
    public void recycle() {
        Iterator<WeakReference<View>> iterator = mRecycleList.iterator();

        while(iterator.hasNext()) {
            WeakReference<View> view = iterator.next();
            Util.recursiveRecycle(view.get());
        }
    }
}
