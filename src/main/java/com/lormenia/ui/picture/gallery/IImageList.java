package com.lormenia.ui.picture.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * The interface that applications use to get/delete all images.
 *
 */

public interface IImageList {

    /**
     * Returns the number of images.
     */
    int getCount();

    /**
     * Returns whether the list contains no images.
     */
    boolean isEmpty();

    /**
     * Returns the image at a specified position.
     */
    IImage getImageAt(int i);

    /**
     * Removes the image at a specified position.
     */
    boolean removeImageAt(int i);

    // Query IImage by its uri.
    IImage getImageForUri(Uri uri);

    // Return the index of an IImage.
    int getImageIndex(IImage image);

    // Return a mapping of a bucket id to bucket name (display name).
    HashMap<String, String> getBucketIds();

    // Removes the image.
    boolean removeImage(IImage image);

    // Should be called if this IImageList is no longer needed.
    void close();
}
