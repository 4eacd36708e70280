/*
 * Backs a list view of cloud files of one media kind, chosen at construction by mode 1, 4 or 6,
 * the same values as the music, video and image content types. Callers fill it with add(), and
 * each entry wraps a FileElement. For entries marked downloaded, the adapter looks up the matching
 * local media row and stores a thumbnail or album art URI, and for music also a title and artist,
 * on the entry. getView binds name, date, size and a download/cancel button whose clicks go to the
 * AdapterEventListener with the row position. stop() and recycle() release the image loader and
 * the views the adapter has handed out.
 */
package com.lormenia.ui.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.Util;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.component.AdapterEventListener;
import com.lormenia.common.component.PlayerUtil;
import com.lormenia.common.provider.Media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UcloudListAdapter extends BaseAdapter {

    private static final String TAG = "UcloudListAdapter";

    /**
     * Column names in the app's own Media.Audio table; all three set*Info lookups match a cloud
     * file to a local row by display name and size, then read audio_id as the media id for every
     * kind.
     */
    private static final String DISPLAY_NAME = "_display_name";
    private static final String SIZE = "_size";
    private static final String AUDIO_ID = "audio_id";
    private static final String CONTENT_TYPE = "contents_type";
    private static final Uri CONTENT_URI = Media.Audio.CONTENT_URI;

    /**
     * Values stored in the contents_type column; mMode uses the same numbers, so mode 1 picks the
     * music layout and lookup, 4 video and 6 image.
     */
    public static final int CONTENT_TYPE_UCLOUD_MP3 = 1;
    public static final int CONTENT_TYPE_UCLOUD_VIDEO = 4;
    public static final int CONTENT_TYPE_UCLOUD_IMAGE = 6;

    /**
     * Caches a row's child views so a recycled row view skips findViewById; getView stores it as
     * the row view's tag at the end of each bind.
     */
    class ViewHolder {
        ImageView mThumb;
        TextView mDisplayName;
        TextView mLastModifiedTime;
        TextView mFileSize;
        // download button
        Button mDownloadButton;
    }

    /**
     * One shared instance serves every row's download button; it finds the row from the Integer
     * tag that getView puts on the button before attaching this listener.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Debug.e(false, "ButtonClickListener", "onClick -- position = " + position);
            if (null != mAdapterEventListener) {
                // Event code 0 is the only code this adapter sends; the receiver gets the row
                // position and the button view, with no extra data.
                mAdapterEventListener.onEvent(0, position, v, null);
            }
            else {
                Debug.e(false, "ButtonClickListener", "onClick -- mAdapterEventListener is null");
            }
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;
    // mUcloudList (ArrayList<UcloudListInfo>)
    private ArrayList<UcloudListInfo> mUcloudList;
    // button click listener
    private ButtonClickListener mButtonClickListener;
    private AdapterEventListener mAdapterEventListener;
    /**
     * Media kind for the whole adapter, fixed at construction; each mode-dependent branch tests 1,
     * 4 or 6 and does nothing for other values.
     */
    private int mMode;

    // image loader
    private ImageLoader mImageLoader;
    /**
     * Weak references to the views returned by getView, so recycle() can free their images without
     * keeping the views alive; one entry is added per getView call, including repeat binds of the
     * same recycled view.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public UcloudListAdapter(Context context, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUcloudList = new ArrayList<UcloudListInfo>();
        mMode = type;

        // button click listener
        mButtonClickListener = new ButtonClickListener();

        // Each mode gets its own placeholder and border drawables, and the loader is given the
        // application context.
        if (1 == mMode) {
            mImageLoader = new ImageLoader(
                context.getApplicationContext(),
                context.getResources().getDrawable(R.drawable.music_album_default),
                context.getResources().getDrawable(R.drawable.music_album));
        }
        else if (4 == mMode) {
            mImageLoader = new ImageLoader(
                context.getApplicationContext(),
                context.getResources().getDrawable(R.drawable.video_icon_default),
                context.getResources().getDrawable(R.drawable.video_border));
        }
        else if (6 == mMode) {
            mImageLoader = new ImageLoader(
                 context.getApplicationContext(),
                 context.getResources().getDrawable(R.drawable.photo_default),
                 context.getResources().getDrawable(R.drawable.photo_border));
        }
    }

    /**
     * The local lookup runs before the entry is appended, and only for entries already marked
     * downloaded; for the rest the art URI stays null until setDownloaded runs. This method does
     * not call notifyDataSetChanged.
     */
    public void add(UcloudListInfo element) {
        // get albumart
        if (element.getDownloadeState() == true) {
            if (1 == mMode) {
                setMusicInfo(element);
            }
            else if (4 == mMode) {
                setVideoInfo(element);
            }
            else if (6 == mMode) {
                setImageInfo(element);
            }
        }
        mUcloudList.add(element);
    }

    public void removeAll() {
        if (null != mUcloudList) {
            mUcloudList.clear();
        }
    }

    public UcloudListInfo getUcloudListInfo(int pos) {
        return mUcloudList.get(pos);
    }

    /**
     * Marks an existing entry and re-runs the mode's lookup whatever the flag, so passing false
     * still looks up local info; pos must be a valid index, or get() throws
     * IndexOutOfBoundsException.
     */
    public void setDownloaded(int pos, boolean flag) {
        UcloudListInfo info = mUcloudList.get(pos);
        info.setDownloadeState(flag);
        // get albumart
        if (1 == mMode) {
            setMusicInfo(info);
        }
        else if (4 == mMode) {
            setVideoInfo(info);
        }
        else if (6 == mMode) {
            setImageInfo(info);
        }
    }

    public void setAdapterEventListener(AdapterEventListener l) {
        mAdapterEventListener = l;
    }

    @Override
    public int getCount() {
        return mUcloudList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUcloudList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A new row view is inflated from the mode's layout only when no recycled view is offered;
        // otherwise the holder comes from the tag set by an earlier call.
        if (null == v) {
            if (1 == mMode) {
                v = mInflater.inflate(R.layout.music_ucloud_list_item, null);
            }
            else if (4 == mMode) {
                v = mInflater.inflate(R.layout.video_ucloud_list_item, null);
            }
            else if (6 == mMode) {
                v = mInflater.inflate(R.layout.picture_ucloud_list_item, null);
            }

            holder = new ViewHolder();

            // set thumb id with layout.
            holder.mThumb = (ImageView) v.findViewById(R.id.thumb_image);
            holder.mDisplayName = (TextView) v.findViewById(R.id.display_name);
            holder.mLastModifiedTime = (TextView) v.findViewById(R.id.last_modified_time);
            holder.mFileSize = (TextView) v.findViewById(R.id.file_size);

            holder.mDownloadButton = (Button) v.findViewById(R.id.download_button);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        /* file name display */
        UcloudListInfo info = mUcloudList.get(position);
        holder.mDisplayName.setText(info.getFileElement().getDisplayName());
        holder.mLastModifiedTime.setText(info.getFileElement().getLastModified());
        holder.mFileSize.setText(info.getReadableFileSize());

        Debug.e(false, TAG, "getView -- mIsDownloaded = " + info.getDownloadeState());
        // Downloaded files hide the button but keep its space in the layout, since INVISIBLE
        // rather than GONE is used.
        if (info.getDownloadeState() == true) {
            Debug.e(false, TAG, "getView -- listInfo.mAlbumArtUri = " + info.getAlbumArtUri());
            holder.mDownloadButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.mDownloadButton.setVisibility(View.VISIBLE);
            // The tag is refreshed on every bind because a recycled button may still carry the
            // position of an earlier row.
            holder.mDownloadButton.setTag(position);
            holder.mDownloadButton.setOnClickListener(mButtonClickListener);
            // a canceled download becomes downloadable again
            if (info.getFileElement().mState == 4) {
                info.getFileElement().mState = 0;
            }
        }

        // The art URI is null for entries whose lookup has not run or found nothing, and that null
        // is passed to the loader as-is.
        mImageLoader.DisplayImage(info.getAlbumArtUri(), holder.mThumb);

        v.setTag(holder);

        // add recycle list
        mRecycleList.add(new WeakReference<View>(v));

        // State 0 shows the download icon, 1 and 2 the cancel icon, and 3 hides the button; other
        // values leave the button as set above. No case makes the button visible, so a button
        // hidden for a downloaded file stays hidden.
        switch (info.getFileElement().getState()) {
            case 0:
                holder.mDownloadButton.setBackgroundResource(R.drawable.btn_download_selector);
                break;
            case 1:
                holder.mDownloadButton.setBackgroundResource(R.drawable.btn_cancel_selector);
                break;
            case 2:
                holder.mDownloadButton.setBackgroundResource(R.drawable.btn_cancel_selector);
                break;
            case 3:
                holder.mDownloadButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        return v;
    }

    /**
     * Resolves a music entry in three queries: the app's Media table gives the audio id, the
     * MediaStore audio row gives album id, title and artist, and the albums table gives the album
     * art path. Returns false if the element is null or either of the first two queries yields no
     * row; missing album art still returns true with title and artist set.
     */
    private boolean setMusicInfo(UcloudListInfo info) {

        String WHERE_UCLOUD_AUDIO = null;
        long err_code = -1;

        FileElement element = info.getFileElement();
        if (null == element) {
            return false;
        }
        // Name and size are bound as selection arguments; example: a file named song.mp3 of 4096
        // bytes yields args {"song.mp3", "4096"}, matching only content type 1 rows with that
        // exact name and size.
        WHERE_UCLOUD_AUDIO = CONTENT_TYPE + "=" + CONTENT_TYPE_UCLOUD_MP3
            + " and " + DISPLAY_NAME + "=?"
            + " and " + SIZE + "=?";

        Cursor ucloudCursor = mContext.getContentResolver().query(CONTENT_URI,
            new String[] { AUDIO_ID }, WHERE_UCLOUD_AUDIO,
            new String[] { String.valueOf(element.getDisplayName()), String.valueOf(element.getSize()) }, null);
        if (null == ucloudCursor) {
            Debug.e(false, TAG, "setMusicInfo -- ucloudCursor is null");
            return false;
        }
        else {
            int i = ucloudCursor.getCount();
            Debug.i(false, TAG, "setMusicInfo -- ucloudCursor.getCount() = " + i);
            if (i == 0) {
                ucloudCursor.close();
                return false;
            }
        }
        // Only the first match is used when several rows share the same name and size.
        ucloudCursor.moveToFirst();
        // err_code holds the audio id here and the album id after the second query.
        err_code = ucloudCursor.getInt(ucloudCursor.getColumnIndex(AUDIO_ID));
        Debug.i(false, TAG, "setMusicInfo -- audio_id = " + err_code);
        ucloudCursor.close();

        Cursor audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] {
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
            }, MediaStore.Audio.Media._ID + "=" + err_code, null, null);
        if (null == audioCursor) {
            Debug.e(false, TAG, "setMusicInfo -- audioCursor is null");
            return false;
        }
        else {
            int i = audioCursor.getCount();
            Debug.i(false, TAG, "setMusicInfo -- audioCursor.getCount() = " + i);
            if (i == 0) {
                audioCursor.close();
                return false;
            }
        }

        audioCursor.moveToFirst();
        err_code = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        info.setTitle(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        info.setArtist(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        Debug.e(false, TAG, "getAlbumImage -- album_id = " + err_code);
        audioCursor.close();

        // Rejects an album id of -1 read from the MediaStore row; title and artist are already
        // stored on the entry by then.
        if (-1 == err_code) {
            return false;
        }

        String album_art = null;
        Cursor albumArt = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Audio.Albums.ALBUM_ART }, MediaStore.Audio.Albums._ID + "=" + err_code, null, null);
        if (albumArt != null) {
            int i = albumArt.getCount();
            Debug.e(false, TAG, "getAlbumImage -- albumArt.getCount() = " + i);
            if (i == 0) {
                albumArt.close();
            }
            else {
                albumArt.moveToFirst();
                album_art = albumArt.getString(0);
                Debug.e(false, TAG, "getAlbumImage -- album_art = " + album_art);
                albumArt.close();
                if (null != album_art) {
                    info.setAlbumArtUri(Uri.parse("file://" + album_art));
                }
            }
        }

        return true;
    }

    /**
     * Same first lookup as setMusicInfo but for content type 4; the id is passed to PlayerUtil to
     * get a video thumbnail URI, and no title or artist is set.
     */
    private boolean setVideoInfo(UcloudListInfo info) {
        String WHERE_UCLOUD_VIDEO = null;

        FileElement element = info.getFileElement();
        if (null == element) {
            return false;
        }
        WHERE_UCLOUD_VIDEO = CONTENT_TYPE + "=" + CONTENT_TYPE_UCLOUD_VIDEO
            + " and " + DISPLAY_NAME + "=?"
            + " and " + SIZE + "=?";

        Cursor ucloudCursor = mContext.getContentResolver().query(CONTENT_URI,
            new String[] { AUDIO_ID }, WHERE_UCLOUD_VIDEO,
            new String[] { String.valueOf(element.getDisplayName()), String.valueOf(element.getSize()) }, null);
        if (null == ucloudCursor) {
            Debug.e(false, TAG, "setVideoInfo -- ucloudCursor is null");
            return false;
        }
        else {
            int i = ucloudCursor.getCount();
            Debug.i(false, TAG, "getVideoThumbUri -- ucloudCursor.getCount() = " + i);
            if (i == 0) {
                ucloudCursor.close();
                return false;
            }
        }

        ucloudCursor.moveToFirst();
        // The id is read with getInt, held as a long, and narrowed back to int for PlayerUtil.
        long media_id = ucloudCursor.getInt(ucloudCursor.getColumnIndex(AUDIO_ID));
        Debug.e(false, TAG, "getVideoThumbUri -- media_id = " + media_id);
        ucloudCursor.close();

        Uri uri = PlayerUtil.getVideoThumbUri(mContext, (int) media_id);
        info.setAlbumArtUri(uri);
        Debug.e(false, TAG, "getVideoThumbUri -- uri.getPath() = " + uri.getPath());

        return true;
    }

    /**
     * Image counterpart of setVideoInfo, matching content type 6 and taking the thumbnail URI from
     * PlayerUtil.getImageThumbUri.
     */
    private boolean setImageInfo(UcloudListInfo info) {
        String WHERE_UCLOUD_IMAGE = null;

        FileElement element = info.getFileElement();
        if (null == element) {
            return false;
        }
        WHERE_UCLOUD_IMAGE = CONTENT_TYPE + "=" + CONTENT_TYPE_UCLOUD_IMAGE
            + " and " + DISPLAY_NAME + "=?"
            + " and " + SIZE + "=?";

        Cursor ucloudCursor = mContext.getContentResolver().query(CONTENT_URI,
            new String[] { AUDIO_ID }, WHERE_UCLOUD_IMAGE,
            new String[] { String.valueOf(element.getDisplayName()), String.valueOf(element.getSize()) }, null);
        if (null == ucloudCursor) {
            Debug.e(false, TAG, "setImageInfo -- ucloudCursor is null");
            return false;
        }
        else {
            int i = ucloudCursor.getCount();
            Debug.i(false, TAG, "getImageThumbUri -- ucloudCursor.getCount() = " + i);
            if (i == 0) {
                ucloudCursor.close();
                return false;
            }
        }

        ucloudCursor.moveToFirst();
        long media_id = ucloudCursor.getInt(ucloudCursor.getColumnIndex(AUDIO_ID));
        Debug.e(false, TAG, "getImageThumbUri -- media_id = " + media_id);
        ucloudCursor.close();

        Uri uri = PlayerUtil.getImageThumbUri(mContext, (int) media_id);
        info.setAlbumArtUri(uri);
        Debug.e(false, TAG, "getImageThumbUri -- uri.getPath() = " + uri.getPath());

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
        super.finalize();
    }

    public void stop() {
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
    }

    /**
     * Frees the views recorded by getView; a reference whose view was already collected passes
     * null to recursiveRecycle. The list is not cleared, so later calls revisit the same entries.
     */
    public void recycle() {
        for (WeakReference<View> item : mRecycleList) {
            Util.recursiveRecycle(item.get());
        }
    }
}
