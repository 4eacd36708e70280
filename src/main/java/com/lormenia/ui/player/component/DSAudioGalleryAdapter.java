/*
 * Supplies circular album-cover views to a Gallery, reading each position's thumbnail URI from the
 * IParser. getView reuses one of five cached ImageViews, chosen by position modulo 5, and hands it
 * to createCDImages. createCDImages loads the artwork through makeImage or falls back to the
 * prebuilt default cover. Album ids whose artwork failed to load are remembered in mNoArtwork, so
 * later views skip the load. The item count does not come from the parser; it is whatever setCount
 * last set.
 */
package com.lormenia.ui.player.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class DSAudioGalleryAdapter extends BaseAdapter{
    /**
     * Side length in pixels of the square bitmaps that makeImage and makeDefaultImage draw into.
     */
    public static int BITMAP_WIDTH_LIMIT = 196;
    public static int BITMAP_HEIGHT_LIMIT = 196;

    public static Object mThreadRun = new Object();


    Drawable mAlbumBg = null;
    Drawable mDefaultImage = null;

    private int mCount = 0;
    private int mCoverWidth = 0;
    private int mCoverHeight = 0;

    Gallery.LayoutParams mLayout = null;
    private Context mContext;
    private IParser mContentsParser;
    /**
     * Holds at most five views, keyed by position % 5 and filled lazily in getView.
     */
    private HashMap<Integer,ImageView> mViewMap = new HashMap<Integer,ImageView>();

    /**
     * Album ids with no loadable artwork. -1 is stored when a URI's last segment is not a number,
     * so all such URIs share one entry.
     */
    private LinkedList<Integer> mNoArtwork = new LinkedList<Integer>();

    public DSAudioGalleryAdapter(Context context,IParser parser){
        Log.d("OllehMediaPlayer","[DSAudioGalleryAdapter] make GalleryAdapter, parser.count=" + parser.getCount());
        mContext = context;
        mContentsParser = parser;

        // Cover size in dp defaults to 212 and grows only when Util.getDeviceWidth returns exactly
        // 360 or 400; any other width keeps 212.
        int COVER_WIDTH_DP = 212;
        int COVER_HEIGHT_DP = 212;
        int width = Util.getDeviceWidth(mContext);
        switch(width) {
        case 360:
            COVER_WIDTH_DP = 234;
            COVER_HEIGHT_DP = 234;
            break;
        case 400:
            COVER_WIDTH_DP = 240;
            COVER_HEIGHT_DP = 240;
            break;
        }

        // Converted to pixels with the display density and truncated to int; for example, 234 dp
        // at density 3.0 gives 702 px.
        mCoverWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    COVER_WIDTH_DP,
                                                    mContext.getResources().getDisplayMetrics()));

        mCoverHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    COVER_HEIGHT_DP,
                                                    mContext.getResources().getDisplayMetrics()));

        mLayout = new Gallery.LayoutParams(mCoverWidth,mCoverHeight);
        mAlbumBg = mContext.getResources().getDrawable(R.drawable.gallery_album_bg);

        // Built after mAlbumBg is loaded, because makeDefaultImage draws that background over the
        // cover.
        mDefaultImage = makeDefaultImage();
        mNoArtwork.clear();
    }

    public void setCount(int count){
        this.mCount = count;
    }

    public View createCDImages(ImageView view,int position){
        // The tag is overwritten on every call, replacing whatever URI the reused view held for
        // its previous position.
        Uri uri = mContentsParser.getThumbNailUri(position);
        view.setTag(uri);
        int albumId = -1;

        // With no URI the view shows the default image.
        if(uri != null){
            try
            {
                // The album id is taken from the URI's last path segment; if that segment is not
                // an integer, the id stays -1.
                albumId = Integer.parseInt(uri.getLastPathSegment());
            }catch(Exception e){
                Log.d("OllehMediaPlayer","[DSAudioGalleryAdapter.createCDImages] Exception=" + e.toString());
            }

            if(!mNoArtwork.contains(albumId)){
                Drawable drawImage = makeImage(uri);

                if(drawImage != null)
                {
                    view.setBackgroundDrawable(drawImage);
                }else{
                    // The id is recorded so later calls for any position with the same album go
                    // straight to the default image without decoding again.
                    mNoArtwork.offer(albumId);
                    view.setBackgroundDrawable(mDefaultImage);
                }

            }else{
                Log.d("OllehMediaPlayer","[DSAudioGalleryAdapter.createCDImages] not exist cover-art");
                view.setBackgroundDrawable(mDefaultImage);
            }
        }else{
            view.setBackgroundDrawable(mDefaultImage);
        }
        return view;
    }

    /**
     * Decodes the full image, draws it stretched into a 196 by 196 bitmap clipped to a circle of
     * radius 91 centred at (98, 98), and paints mAlbumBg over the whole square. Returns null if
     * decoding throws or yields no bitmap; createCDImages treats that as missing artwork.
     */
    public Drawable makeImage(Uri uri) {

        Bitmap bmpImage = null;

        try {
            bmpImage = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            if(bmpImage == null)
                return null;

        }catch(Exception e){
            Log.d("OllehMediaPlayer","[AudioGalleryItem.makeImage] Exception=" + e.toString());
            return null;
        }

        int reqWidth = BITMAP_WIDTH_LIMIT;
        int reqHeight = BITMAP_HEIGHT_LIMIT;
        int exWidth = bmpImage.getWidth();
        int exHeight = bmpImage.getHeight();
        final float radiusForEx = 91;

        Bitmap bitmap = Bitmap.createBitmap(reqWidth,reqHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        path.addCircle((float)(reqWidth/2), (float)(reqHeight/2), radiusForEx, Path.Direction.CCW);

        Rect src = new Rect(0,0,exWidth,exHeight);
        Rect des = new Rect(0,0,reqWidth,reqHeight);

        // save and restore limit the circular clip to the cover, so mAlbumBg is drawn unclipped
        // afterwards.
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bmpImage, src, des, null);
        canvas.restore();

        // The full-size source is released once it has been copied into the smaller bitmap.
        bmpImage.recycle();

        if(mAlbumBg != null){
            mAlbumBg.setBounds(0, 0, reqWidth, reqHeight);
            mAlbumBg.draw(canvas);
        }

        return new BitmapDrawable(bitmap);
    }

    private Drawable makeDefaultImage() {
        Bitmap bmpImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.player_basic_01);

        final float radiusForEx = 91;

        int reqWidth = BITMAP_WIDTH_LIMIT;
        int reqHeight = BITMAP_HEIGHT_LIMIT;

        // If the resource is smaller than 196 in either dimension, the canvas takes the resource's
        // own size, so a 150 by 300 image gives a 150 by 300 bitmap instead of being resized; the
        // clip radius stays 91.
        if(bmpImage.getWidth() < BITMAP_WIDTH_LIMIT || bmpImage.getHeight() < BITMAP_HEIGHT_LIMIT)
        {
            reqWidth = bmpImage.getWidth();
            reqHeight = bmpImage.getHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(reqWidth,reqHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        path.addCircle((float)(reqWidth/2), (float)(reqHeight/2), radiusForEx, Path.Direction.CCW);

        Rect src = new Rect(0,0,bmpImage.getWidth(),bmpImage.getHeight());
        Rect des = new Rect(0,0,reqWidth,reqHeight);

        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bmpImage, src, des, null);
        canvas.restore();

        bmpImage.recycle();

        if(mAlbumBg != null){
            mAlbumBg.setBounds(0, 0, reqWidth, reqHeight);
            mAlbumBg.draw(canvas);
        }

        return new BitmapDrawable(bitmap);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return position ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView albumImage = null;
        // Positions that differ by a multiple of five get the same ImageView instance, which is
        // refilled with the new position's cover on each call.
        int pos = position % 5;
        albumImage = mViewMap.get(pos);

        if(albumImage == null)
        {
            Log.d("OllehMediaPlayer","[DSAudioGalleryAdapter.getView] make View!!!!!");
            albumImage = new ImageView(mContext);
            albumImage.setLayoutParams(mLayout);
            albumImage.setBackgroundDrawable(mDefaultImage);
            mViewMap.put(pos, albumImage);
        }

        // The id is reset to the current position each time the shared view is handed out.
        albumImage.setId(position);

        return createCDImages(albumImage,position);

    }

    public IParser getParser(){
        return mContentsParser;
    }
}
