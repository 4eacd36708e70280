/*
 * Deletes audio rows from the app's media provider when their files no longer exist on storage.
 * For each intent it queries every Media.Audio row, takes the file path from one of two columns
 * depending on the content type, and deletes by id each row whose file is missing. mLock marks a
 * scan as running and is cleared on every return path after it is set.
 */
package com.lormenia.common.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.lormenia.common.Debug;
import com.lormenia.common.provider.Media;

import java.io.File;

public class ScanDownloadService extends IntentService {
    private static final String TAG = "ScanDownloadService";
    /**
     * True only while a scan is running; an intent that arrives while it is set returns
     * immediately.
     */
    private boolean mLock = false;

    public ScanDownloadService() {
        super("ScanDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (mLock == true) {
            return;
        }

        Debug.e(false, TAG, "---------------------------------");
        Debug.e(false, TAG, "onHandleIntent -- Start Scan");

        mLock = true;

        // Rows are read by position: 0 is the id, 1 and 2 are the path sources, 4 is the type;
        // _size at index 3 is not read.
        String[] columns = new String[] {"_id",
                                         "_data",
                                         "_display_name",
                                         "_size",
                                         "contents_type"};
        ContentResolver cr = getContentResolver();
        // No selection is given, so every audio row is checked.
        Cursor c = cr.query(Media.Audio.CONTENT_URI, columns, null, null, null);

        // A ContentResolver query can return null, for example when the provider cannot be
        // reached, so the scan ends early.
        if (c == null) {
            Debug.e(false, TAG, "onHandleIntent -- cursor is null");

            mLock = false;

            return;
        }

        int cursorCount = c.getCount();

        Debug.e(false, TAG, "onHandleIntent -- cursorCount = " + cursorCount);

        if (cursorCount == 0) {
            c.close();

            mLock = false;

            return;
        }

        while (c.moveToNext()) {
            int type = c.getInt(4);
            String filePath = null;
            // contents_type 2, 5인 항목은 경로를 _display_name 컬럼에서 읽는다.
            if (type == 2 || type == 5) {
                // For example, a row of type 2 uses its display name as the path, while type 1
                // uses _data.
                filePath = c.getString(2);
            } else {
                filePath = c.getString(1);
            }

            Debug.e(false, TAG, "onHandleIntent -- path = " + filePath);

            // 경로가 없는 항목은 건너뛴다.
            if (filePath == null) {
                continue;
            }

            File file = new File(filePath);

            if (! file.exists()) {
                // The id is an integer from the cursor, so a row with id 42 gives the condition
                // _id=42.
                String where = "_id" + "=" + c.getInt(0);

                cr.delete(Media.Audio.CONTENT_URI, where, null);
            }
        }

        c.close();

        mLock = false;

        Debug.e(false, TAG, "onHandleIntent -- End Scan");
        Debug.e(false, TAG, "---------------------------------");
    }
}
