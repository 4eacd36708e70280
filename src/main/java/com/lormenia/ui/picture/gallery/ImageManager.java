/*
 * Builds a list of images and videos from the media store. makeImageList runs one query per
 * included kind, turns each row into an Item, sorts the Items by date taken and then id, and wraps
 * them in an ImageList. Each Item keeps the content resolver, so its URI and mini thumbnail are
 * produced on demand. The list is a snapshot of the rows read at creation. Removing an entry
 * deletes its media store row and drops it from the same list.
 */
package com.lormenia.ui.picture.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Builds image lists from the media store.
 *
 * inclusion is a bit set: 1 images, 4 videos (5 both). sort 1 is oldest first and 2 newest
 * first, by date taken. bucketId limits the list to one folder; null takes every folder.
 */
public class ImageManager {

    /**
     * Bucket id of the camera folder: the hash of its lower-cased path, as the media store
     * computes bucket ids.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID = String.valueOf(
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase().hashCode());

    public enum DataLocation { ALL }

    private static final int INCLUDE_IMAGES = 1;
    private static final int INCLUDE_VIDEOS = 4;
    private static final int SORT_ASCENDING = 1;

    /**
     * The rows are read when the list is made; later media store changes need a new list.
     */
    public static IImageList makeImageList(ContentResolver cr, DataLocation location, int inclusion, int sort,
            String bucketId) {
        ArrayList<Item> items = new ArrayList<Item>();
        if ((inclusion & INCLUDE_IMAGES) != 0) {
            query(cr, items, false, bucketId);
        }
        // For inclusion 5 the images are added before the videos. Collections.sort is stable, so
        // an image and a video with equal date and id keep that order in either direction.
        if ((inclusion & INCLUDE_VIDEOS) != 0) {
            query(cr, items, true, bucketId);
        }

        // Any sort value other than 1 gives newest first, so 0 and 2 both give newest first.
        final boolean ascending = (sort == SORT_ASCENDING);
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // Comparing instead of subtracting the two longs avoids overflow in the int
                // result. For dates 1000 and 2000, ascending gives -1 (a first), and descending
                // gives 1.
                int result = (a.mDateTaken < b.mDateTaken) ? -1 : ((a.mDateTaken > b.mDateTaken) ? 1 : 0);
                if (result == 0) {
                    result = (a.mId < b.mId) ? -1 : ((a.mId > b.mId) ? 1 : 0);
                }
                return ascending ? result : -result;
            }
        });

        return new ImageList(cr, items);
    }

    private static void query(ContentResolver cr, ArrayList<Item> items, boolean isVideo, String bucketId) {
        Uri uri = isVideo ? Video.Media.EXTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI;
        // The column order must match the indexes 0 to 3 that the Item constructor reads below.
        String[] projection = new String[] { MediaStore.MediaColumns._ID, Images.ImageColumns.DATE_TAKEN,
                Images.ImageColumns.BUCKET_ID, Images.ImageColumns.BUCKET_DISPLAY_NAME };
        String selection = null;
        String[] selectionArgs = null;
        // A null bucketId leaves the selection empty, so every folder of this kind is returned.
        if (bucketId != null) {
            selection = Images.ImageColumns.BUCKET_ID + "=?";
            selectionArgs = new String[] { bucketId };
        }

        Cursor c = null;
        // A query that throws or returns no cursor adds nothing, so that kind is simply missing
        // from the list.
        try {
            c = cr.query(uri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            c = null;
        }
        if (c == null) {
            return;
        }

        while (c.moveToNext()) {
            Item item = new Item(cr, isVideo, c.getLong(0), c.getLong(1), c.getString(2), c.getString(3));
            items.add(item);
        }
        c.close();
    }

    /**
     * Holds one row's id, date and bucket. Items do not override equals, so lookups by image
     * compare identity.
     */
    private static class Item implements IImage {
        private final ContentResolver mResolver;
        private final boolean mIsVideo;
        final long mId;
        final long mDateTaken;
        final String mBucketId;
        final String mBucketName;

        Item(ContentResolver cr, boolean isVideo, long id, long dateTaken, String bucketId, String bucketName) {
            mResolver = cr;
            mIsVideo = isVideo;
            mId = id;
            mDateTaken = dateTaken;
            mBucketId = bucketId;
            mBucketName = bucketName;
        }

        @Override
        public Uri fullSizeImageUri() {
            Uri base = mIsVideo ? Video.Media.EXTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(base, mId);
        }

        @Override
        public Bitmap miniThumbBitmap() {
            // Any failure while loading the thumbnail gives null, the same result as having no
            // thumbnail.
            try {
                if (mIsVideo) {
                    return Video.Thumbnails.getThumbnail(mResolver, mId, Video.Thumbnails.MINI_KIND, null);
                }
                return Images.Thumbnails.getThumbnail(mResolver, mId, Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Takes the sorted list as given and changes it in place on removal and close.
     */
    private static class ImageList implements IImageList {
        private final ContentResolver mResolver;
        private final ArrayList<Item> mItems;

        ImageList(ContentResolver cr, ArrayList<Item> items) {
            mResolver = cr;
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        /**
         * An index outside the list gives null.
         */
        @Override
        public IImage getImageAt(int i) {
            if (i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        /**
         * Deletes the item's media store row and drops it from the list.
         */
        @Override
        public boolean removeImageAt(int i) {
            IImage image = getImageAt(i);
            // An index outside the list returns false before anything is deleted.
            if (image == null) {
                return false;
            }
            mResolver.delete(image.fullSizeImageUri(), null, null);
            mItems.remove(i);
            return true;
        }

        @Override
        public IImage getImageForUri(Uri uri) {
            // A linear scan that rebuilds each item's URI and compares it with equals, so the URI
            // must have the same base and id to match.
            for (Item item : mItems) {
                if (item.fullSizeImageUri().equals(uri)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public int getImageIndex(IImage image) {
            // Gives -1 for an image that is not an Item of this list.
            return mItems.indexOf(image);
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            HashMap<String, String> hash = new HashMap<String, String>();
            for (Item item : mItems) {
                // Items of the same folder share a key, so each bucket id appears once.
                hash.put(item.mBucketId, item.mBucketName);
            }
            return hash;
        }

        @Override
        public boolean removeImage(IImage image) {
            // An unknown image gives index -1, which removeImageAt turns into false.
            return removeImageAt(getImageIndex(image));
        }

        @Override
        public void close() {
            // After close, getCount is 0 and getImageAt returns null for every index.
            mItems.clear();
        }
    }
}
