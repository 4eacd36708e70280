package com.lormenia.ui.picture.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One image or video of an IImageList.
 */
public interface IImage {

    /**
     * The media store URI of the full-size item.
     */
    Uri fullSizeImageUri();

    /**
     * The media store mini thumbnail, or null when there is none.
     */
    Bitmap miniThumbBitmap();
}
