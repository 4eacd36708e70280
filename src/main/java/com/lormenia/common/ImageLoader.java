/*
 * Loads images into ImageView rows on a background thread, using two caches: an in-memory map from
 * URI to bitmap, and files in the cache directory named after the URI's hash code. DisplayImage
 * shows a memory hit at once. Otherwise it pushes a task onto a shared stack, and one low-priority
 * thread pops it and fetches the bitmap from the file cache, a media-store thumbnail, HTTP or the
 * content resolver. The result is cached and posted to the UI thread only if the view's tag still
 * holds that URI, so recycled rows never show a stale image.
 */
package com.lormenia.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * Two uses: the fallback view size when a view reports zero, and the lower bound for the
     * halving loop in decodeFile.
     */
    private static final int MAX_PIXEL = 128;

    /**
     * Shared by the UI thread and the loader thread, so every access locks on the map itself.
     * Entries stay until removeCache, clearCache or stop.
     */
    private HashMap<Uri, Bitmap> cache = new HashMap<Uri, Bitmap>();

    private File cacheDir;

    PhotosQueue photosQueue = new PhotosQueue();

    PhotosLoader photoLoaderThread = new PhotosLoader();

    private Drawable mBlankDrawable;

    private Drawable mImageDrawable;

    private Context mContext;

    /**
     * Target length for the shorter side of a resized bitmap. setViewSize writes it on the UI
     * thread and resizeFile reads it on the loader thread, so it reflects the latest DisplayImage
     * call.
     */
    private int mMaxPixel;
    
    private boolean mResize; // whether loaded bitmaps are scaled down to the view size

    public ImageLoader(Context context, Drawable blank, Drawable back) {

        mContext = context;
        mBlankDrawable = blank;
        mImageDrawable = back;

        // The priority is lowered here; the thread itself starts lazily on the first queuePhoto.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        // Make background thread low priority, to avoid affecting UI
        // performance

        // Find the dir to save cached images
        cacheDir = mContext.getCacheDir();
        // The external cache is used when storage is mounted. getExternalCacheDir can return null,
        // hence the null check below.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cacheDir = mContext.getExternalCacheDir();
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Resizing is on by default. The flag affects only bitmaps read back from the file cache;
        // freshly fetched ones always go through resizeFile.
        mResize = true;
    }
    
    /**
     * Takes the shorter side, e.g. 200x150 gives 150. A view that has not been laid out reports
     * 0x0, which falls back to 128.
     */
    public void setViewSize(int width, int height) {
        mMaxPixel = Math.min(width, height);
        if(mMaxPixel == 0) {
            mMaxPixel = MAX_PIXEL;
        }
    }

    public void setResizeFlag(boolean bResize) {
        mResize = bResize;
    }
    
    /**
     * The tag set here is what the loader thread compares before displaying, so a later call for
     * the same view supersedes earlier ones. The view is reset to the blank drawable first, so a
     * recycled row does not flash its old image. With a null URI it simply stays blank.
     */
    public void DisplayImage(Uri uri, ImageView imageView) {
        if (uri != null) {
            // Store the new URI as a tag within the ImageView itself, by
            // doing
            // this we skip any PhotosLoader which were created previously for
            // this
            // row
            imageView.setTag(uri);
            Debug.i(Debug.IMAGE_LOADER, TAG, "DisplayImage --- uri : "+uri.toString());
        } else {
            Debug.e(Debug.IMAGE_LOADER, TAG, "DisplayImage --- uri : null");
        }
        
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        setViewSize(w,h);
        
        if(imageView != null) {
            imageView.setImageBitmap(null);
            imageView.setBackgroundDrawable(mBlankDrawable);
            Bitmap cached = null;
            if (uri != null) {
                synchronized (cache) {
                    cached = cache.get(uri);
                }
            }
            if (cached != null) {
                Debug.i(Debug.IMAGE_LOADER, TAG, "DisplayImage --- use memory cache");
                imageView.setImageBitmap(cached);
                imageView.setBackgroundDrawable(mImageDrawable);
            } else if (uri != null) {
                Debug.i(Debug.IMAGE_LOADER, TAG, "DisplayImage --- insert queue");
                queuePhoto(uri, imageView);
            }            
        } else {
            Debug.e(Debug.IMAGE_LOADER, TAG, "DisplayImage --- imageView null");
        }
    }

    /**
     * Removes any pending tasks for this view before pushing, so each view has at most one queued
     * request. Because it is a stack, the newest request loads first. notifyAll wakes the loader
     * if it is waiting on an empty stack.
     */
    private void queuePhoto(Uri uri, ImageView imageView) {
        photosQueue.Clean(imageView);
        PhotoToLoad p = new PhotoToLoad(uri, imageView);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            // The thread is started only from state NEW. Once stop has interrupted it, later
            // requests are queued but never loaded.
            photoLoaderThread.start();
        }
    }

    /**
     * Runs on the loader thread. It tries the cache file first, then the source chosen by URI
     * prefix. HTTP and other URIs are copied into the cache file, while thumbnails reach the file
     * only if resizeFile shrinks them. Returns null if nothing decodes or any step throws.
     */
    private Bitmap getBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Images are identified by the hash code of their URI.
        String filename = String.valueOf(uri.hashCode());
        // For example, a URI whose hashCode() is -12345 maps to the file named "-12345" in
        // cacheDir.
        File f = new File(cacheDir, filename);
        Bitmap bmp = null;
        // from SD cache
        bmp = decodeFile(f);
        if (bmp != null) {
            if (mResize) {
                bmp = resizeFile(bmp, f);
            } 
            return bmp;
        }

        // not cached: load from the source
        try {
            ContentResolver cr = mContext.getContentResolver();
            // Both thumbnail branches parse the last path segment as a media id. A non-numeric
            // segment throws NumberFormatException, which the catch below turns into a null
            // result.
            if (uri.toString().startsWith(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI
                    .toString())) { // 동영상 썸네일

                bmp = MediaStore.Video.Thumbnails.getThumbnail( mContext
                        .getContentResolver(), Integer.valueOf(uri
                                        .getLastPathSegment()),
                                MediaStore.Video.Thumbnails.MINI_KIND, null);
                Debug.i(Debug.IMAGE_LOADER, TAG, "getBitmap --- video thumbnail :: bmp = " + bmp);
            } else if (uri.toString().startsWith(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.toString())) { // 이미지
                                                                          // 썸네일

                bmp = MediaStore.Images.Thumbnails.getThumbnail(mContext
                        .getContentResolver(), Integer.valueOf(uri
                        .getLastPathSegment()),
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else if (uri.toString().startsWith("http")) {
                // The 10-second connect and read timeouts limit how long one task can block the
                // single loader thread.
                URL imageUrl = new URL(uri.toString());
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream is = conn.getInputStream();
                try {
                    OutputStream os = new FileOutputStream(f);
                    copyStream(is, os);
                    os.close();
                    // copyStream stops quietly on a read error, so data left in the stream
                    // means the file is incomplete.
                    if (is.read() != -1) {
                        throw new IOException("incomplete image data");
                    }
                } finally {
                    is.close();
                    conn.disconnect();
                }
                bmp = decodeFile(f);
                Debug.i(Debug.IMAGE_LOADER, TAG, "getBitmap --- from web :: bmp = " + bmp);
            } else { // 다른 나머지...이미지
                // Any other URI, such as a content or file URI, is copied through the content
                // resolver into the cache file and decoded from there.
                InputStream in = cr.openInputStream(uri);
                OutputStream os = new FileOutputStream(f);
                copyStream(in, os);
                os.close();
                in.close();
                bmp = decodeFile(f);
                Debug.i(Debug.IMAGE_LOADER, TAG, "getBitmap --- from file :: bmp = " + bmp);
            }
            // Fresh bitmaps are resized whatever mResize says. resizeFile also overwrites the
            // cache file with the smaller JPEG.
            bmp = resizeFile(bmp, f);
            return bmp;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A partly written file must not be served from the cache later.
            f.delete();
            Debug.e(Debug.IMAGE_LOADER, TAG, "getBitmap --- exception : " + ex);
            
            return null;
        }
    }
    
    /**
     * Scales the bitmap so its shorter side equals mMaxPixel, keeping the aspect ratio. For
     * example, 400x300 with mMaxPixel 100 gives 133x100, since 400*100/300 truncates to 133.
     * Bitmaps already at or under the limit pass through unchanged. When it scales, the original
     * is recycled and the file is rewritten as a quality-70 JPEG. Any exception returns null.
     */
    private Bitmap resizeFile(Bitmap bmp, File f) {
        if (bmp != null) {
            try {
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int resize_w;
                int resize_h;

                int min = Math.min(h, w);
                if (min > mMaxPixel) {
                    resize_w = w * mMaxPixel / min;
                    resize_h = h * mMaxPixel / min;
                    Debug.i(Debug.IMAGE_LOADER, TAG, "getBitmap --- resize w = " + resize_w + ", h = " + resize_h);
                    Bitmap resized_bmp = Bitmap.createScaledBitmap(bmp, resize_w, resize_h, true); //Filter
                    bmp.recycle();
                   bmp = resized_bmp;
                    Debug.i(Debug.IMAGE_LOADER, TAG, "getBitmap --- resize bmp = " + bmp);
                    //save resized bitmap
                    OutputStream out = new FileOutputStream(f);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                }
            } catch (Exception e) {
                Debug.e(Debug.IMAGE_LOADER, TAG, "getBitmap --- exception : " + e);
                return null;
            }
        }
        return bmp;
    }
    
    // decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f) {
        // Decodes in two passes: the first reads only the dimensions, the second decodes as
        // RGB_565 with the computed sample size. A missing file throws an IOException that is
        // caught here, and the method returns null.
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inPurgeable = true;
            o.inDither = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            
            // scale grows by one for each halving until half the larger side falls below 128. For
            // example, 1000x600 becomes 500x300 (scale 2), then 250x150 (scale 3), then stops
            // because 125 < 128.
            int scale = 1;

            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;

            while (true) {
                if (Math.max(width_tmp / 2, height_tmp / 2) < MAX_PIXEL) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true;
            o2.inDither = true;
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            fis = new FileInputStream(f);
            Bitmap decoded = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            WeakReference<Bitmap> bmp = new WeakReference<Bitmap>(decoded);
            
            Debug.e(Debug.IMAGE_LOADER, TAG, "getBitmap --- decodeFile : scale = "+scale+", out_w = "+o2.outWidth+", out_h = "+o2.outHeight);
            return decoded;
        } catch (IOException e) {
            Debug.e(Debug.IMAGE_LOADER, TAG, "getBitmap --- decodeFile : " + e);
        }
        return null;
    }

    // Task for the queue
    private class PhotoToLoad {
        public Uri uri;

        public ImageView imageView;

        public PhotoToLoad(Uri u, ImageView i) {
            uri = u;
            imageView = i;
        }
    }

    /**
     * The stack holds the pending tasks. It is also the monitor both threads lock on, and the
     * object the loader waits on.
     */
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        // removes all instances of this ImageView
        public void Clean(ImageView image) {
            // The index advances only when nothing was removed, because a removal shifts later
            // entries left. The loader thread pops under the same lock.
            synchronized (photosToLoad) {
                for (int j = 0; j < photosToLoad.size();) {
                    if (photosToLoad.get(j).imageView == image) {
                        photosToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
            }
        }
    }

    /**
     * The single consumer. It waits while the stack is empty and pops one task at a time under the
     * lock. The slow fetch runs outside the lock, so the UI thread can keep queueing.
     */
    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0) {
                            photosQueue.photosToLoad.wait();
                        }
                    }

                    // When we have images to be loaded
                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            // Checked again under the lock, because Clean can remove the last task
                            // between the unlocked size check above and this point.
                            if (photosQueue.photosToLoad.size() == 0) {
                                continue;
                            }
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }

                        // A null result is not cached, so the URI is fetched again on the next
                        // DisplayImage. The displayer still runs and shows the blank drawable.
                        Bitmap bmp = getBitmap(photoToLoad.uri);
                        if (bmp != null) {
                            synchronized (cache) {
                                cache.put(photoToLoad.uri, bmp);
                            }
                        }

                        // Posts the result only if the view still wants this URI. The view's
                        // context is cast to Activity in order to call runOnUiThread.
                        if (photoToLoad.uri != null
                                && photoToLoad.imageView.getTag().equals(photoToLoad.uri)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                            Activity a = (Activity) photoToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // An interrupt ends the loop either here, after a task, or through an
                    // InterruptedException thrown from wait.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;

        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        /**
         * Runs on the UI thread. A null bitmap restores the blank look rather than leaving the
         * previous image in place.
         */
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundDrawable(mImageDrawable);
            } else {
                imageView.setImageBitmap(null);
                imageView.setBackgroundDrawable(mBlankDrawable);
            }
        }
    }

    /**
     * Recycles every cached bitmap, so any view still showing one must not draw it afterwards. It
     * then interrupts the loader, after which this instance loads nothing more.
     */
    public void stop() {
        synchronized (cache) {
            Iterator<Uri> set = cache.keySet().iterator();
            if (set != null) {
                while (set.hasNext()) {
                    Bitmap bm = cache.get(set.next());
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
            cache.clear();
        }
        photoLoaderThread.interrupt();
    }

    /**
     * Chooses the directory the same way as the constructor, recomputed from the given context. It
     * deletes only the file and leaves any memory entry in place.
     */
    public static void deleteCache(Context c, Uri uri) {
        // Find the dir to save cached images
        File cachedir = c.getCacheDir();
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cachedir = c.getExternalCacheDir();
        // Images are identified by the hash code of their URI.
        String filename = String.valueOf(uri.hashCode());
        File f = new File(cachedir, filename);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Like deleteCache, but it also removes the memory entry, so the next DisplayImage fetches the
     * image from its source again.
     */
    public void removeCache(Context c, Uri uri) {
        // Find the dir to save cached images
        File cachedir = c.getCacheDir();
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cachedir = c.getExternalCacheDir();
        // Images are identified by the hash code of their URI.
        String filename = String.valueOf(uri.hashCode());
        File f = new File(cachedir, filename);
        if (f.exists()) {
            f.delete();
        }
        synchronized (cache) {
            cache.remove(uri);
        }
    }

    /**
     * Empties both caches. Unlike stop, it does not recycle bitmaps and leaves the loader thread
     * running.
     */
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
        // delete SD cache
        if (cacheDir == null) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files)
            f.delete();
    }

    /**
     * Copies in 1 KB chunks until the end of the stream. Read or write errors end the copy
     * silently, and neither stream is closed here, so callers must close both.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];
            while (true) {
                int count = is.read(bytes, 0, 1024);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {

        }
    }
}
