/*
 * Shows video search results with title, duration and a thumbnail, and hands a tapped video to
 * PlayerUtil. Each row comes from the base adapter, and this class then fills it.
 */
package com.lormenia.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.component.PlayerUtil;

import java.util.ArrayList;

public class SearchStorageVideoAdapter extends SearchResultAdapter {

    public SearchStorageVideoAdapter(Context context, int textViewResourceId,
            ArrayList<SearchItem> items, ImageLoader loader) {
        super(context, textViewResourceId, items, loader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        SearchItem item = getItem(position);

        if (item != null) {
            ((TextView) v.findViewById(R.id.main)).setText(item.getTitle());
            ((TextView) v.findViewById(R.id.sub)).setText(item.getDuration());
            // The thumbnail is looked up by the video's own id rather than an album id. A value
            // that does not parse skips the thumbnail.
            try {
                drawThumbnail(PlayerUtil.getVideoThumbUri(getContext(),
                        Integer.parseInt(item.getId())), (ImageView) v.findViewById(R.id.thumb));
            } catch (Exception e) {
            }
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header view, so positions are shifted by one
        SearchItem item = getItem(position - 1);

        // Only the type and the video id are passed. The album and artist slots are null because
        // searchStorage never sets those fields for video items.
        PlayerUtil.startPlayerWithCategory(getContext(), 33554433, item.getType(),
                item.getId(), null, null, null, "");
    }
}
