/*
 * Shows images from content URIs in a two-view switcher, decoding each one downsampled to about
 * the screen width. setImageURI loads the hidden view and then flips to it. getBitmap first asks
 * getSampleSize for a factor from a bounds-only decode, then opens a second stream to decode the
 * pixels.
 */
package com.lormenia.ui.picture.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SlideSwitcher extends ViewSwitcher {

    private Context mContext;
    /**
     * Screen width in pixels, read once at construction; getSampleSize divides image widths by it.
     */
    private int displayWidth;

    public SlideSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Display display =((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayWidth = display.getWidth();
    }
    
    public void setImageURI(Uri uri) {    	
        // The next, currently hidden child is filled before showNext, so the visible image changes
        // only after decoding finishes; a failed decode shows an empty view rather than the
        // previous picture.
        ImageView image = (ImageView)this.getNextView();
        Bitmap bitmap = null;
        try{
        	bitmap = getBitmap(mContext.getContentResolver(), uri);
        }catch(Exception e){
        	Log.w("SlideSwitcher", "Could not decode " + uri, e);
        }
        if(bitmap != null){
        	image.setImageBitmap(bitmap);
        } else {
        	image.setImageDrawable(null);
        }     
        this.showNext();
    }
    
    /** Get bitmap sample */
    public int getSampleSize(ContentResolver contentResolver, Uri uri) throws FileNotFoundException,IOException {        
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream input = contentResolver.openInputStream(uri);
        options.inJustDecodeBounds = true;        
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // Integer division gives the factor: a 2000-pixel-wide image on a 720-pixel screen yields
        // 2, and images no wider than the screen keep 1.
        int sampleSize = 1;

        if(options.outWidth > displayWidth) {
            sampleSize = options.outWidth / displayWidth;
        } 
        return sampleSize;
    }
    
    /** Get bitmap data */
    public Bitmap getBitmap(ContentResolver contentResolver, Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A fresh stream is opened because the bounds pass in getSampleSize reads and closes its
        // own stream.
        InputStream input = contentResolver.openInputStream(uri);
        options.inSampleSize = getSampleSize(contentResolver, uri);        
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }
}
