/*
 * Shows music search results with title, artist and an album thumbnail, and hands a tapped song's
 * type and ids to PlayerUtil. Each row comes from the base adapter, and this class then fills it.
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

public class SearchStorageMusicAdapter extends SearchResultAdapter {

    public SearchStorageMusicAdapter(Context context, int textViewResourceId,
            ArrayList<SearchItem> items, ImageLoader loader) {
        super(context, textViewResourceId, items, loader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        SearchItem item = getItem(position);

        if (item != null) {
            ((TextView) v.findViewById(R.id.main)).setText(item.getTitle());
            ((TextView) v.findViewById(R.id.sub)).setText(item.getArtist());

            // The album id is stored as text. If it does not parse, or the thumbnail lookup
            // throws, no thumbnail is requested for the row, but its texts still show.
            try {
                drawThumbnail(PlayerUtil.getAudioThumbUri(getContext(),
                        Integer.parseInt(item.getAlbumId())), (ImageView) v.findViewById(R.id.thumb));
            } catch (Exception e) {
            }
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header view, so positions are shifted by one
        SearchItem item = getItem(position - 1);

        // Music taps pass album and artist ids; the video adapter passes neither.
        PlayerUtil.startPlayerWithCategory(getContext(), 16777217,
                item.getType(), item.getId(), item.getAlbumId(), item.getArtistId(),
                null, "");
    }
}
