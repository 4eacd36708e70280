/*
 * Shows saved search strings in a list and colours the first case-insensitive match of the current
 * query in each row. The activity builds one adapter for each suggestion cursor, passing the query
 * that produced it. newView inflates a row, and bindView fills it from the cursor's item column.
 */
package com.lormenia.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lormenia.R;

public class SearchHistoryAdapter extends CursorAdapter {

    private String mQuery;

    public SearchHistoryAdapter(Context context, String q, Cursor c) {
        super(context, c);
        // The query is lowercased once here, so each bind compares lowercase text against
        // lowercase text.
        mQuery = q.toLowerCase();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView item = (TextView) view.findViewById(R.id.item);
        String history = cursor.getString(cursor.getColumnIndex("item"));
        String historyLower = history.toLowerCase();

        if (mQuery != null && mQuery.length() > 0) {
            // Only the first occurrence is coloured. With query "ab" and history "Cab", the
            // lowercase row is "cab", so start is 1 and end is 3.
            int start = historyLower.indexOf(mQuery);
            int end = historyLower.indexOf(mQuery) + mQuery.length();

            try {
                SpannableStringBuilder sps = new SpannableStringBuilder(history);

                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#4371a0")), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                item.setText(sps);
            } catch (Exception e) {
                // If the query does not occur in this row, start is -1 and setSpan throws, so the
                // row falls back to plain text here.
                item.setText(history);
            }
        } else {
            item.setText(history);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.search_history_list_item, parent,
                false);

        return v;
    }
}
