/*
 * Base list adapter for storage search results. It inflates or reuses a row and remembers every
 * view it hands out, but leaves filling the row and handling taps to subclasses. Subclasses call
 * getView here first, then set their texts and request thumbnails through drawThumbnail, which
 * goes to the shared image loader. The activity calls recycle and then stop before it replaces the
 * adapter and in onDestroy.
 */
package com.lormenia.ui.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lormenia.common.ImageLoader;
import com.lormenia.common.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultAdapter extends ArrayAdapter<SearchItem> implements
        AdapterView.OnItemClickListener {
    private Context mContext;
    private int mResId;
    private ArrayList<SearchItem> mItems;
    private ImageLoader mImageLoader;

    /**
     * Weak references keep this list from holding rows alive. A reused row is added again on each
     * getView call.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public SearchResultAdapter(Context context, int textViewResourceId, ArrayList<SearchItem> items,
            ImageLoader loader) {
        super(context, textViewResourceId, items);
        mContext = context;
        mItems = items;
        mResId = textViewResourceId;
        mImageLoader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mResId, null);
        }

        mRecycleList.add(new WeakReference<View>(v));

        return v;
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

    @Override
    public SearchItem getItem(int position) {
        // Reads the list passed to the constructor, so positions index that list with no header
        // offset, and the click handlers subtract one first.
        return mItems.get(position);
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public Context getContext() {
        return mContext;
    }

    public void drawThumbnail(Uri uri, ImageView v) {
        if (mImageLoader != null) {
            mImageLoader.DisplayImage(uri, v);
        }
    }
    
    public void recycle() {
        for (WeakReference<View> ref : mRecycleList) {
            Util.recursiveRecycle(ref.get());
        }
    }
}
