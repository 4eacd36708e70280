/*
 * Keeps a per-item playback statistics table in step with playback and with the system media
 * catalogue. updatePlayInfo first asks getPlaybackCount whether a row exists for the media id and
 * still carries the same title key. It then either updates that row with a raised count or inserts
 * a new row starting at 1. removeWrongData walks the statistics table and MediaStore side by side
 * in id order, and removeWrongKeys deletes rows whose item is gone or whose key no longer matches.
 * Provider calls sit in try blocks that log exceptions instead of throwing them.
 */
package com.lormenia.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormenia.player.util.Log;

public enum PlaybackInfo{
	INSTANCE;

	/**
	 * Returns the count of updated rows. The insert path leaves it at 0, so a newly inserted row
	 * also returns 0. The method puts LATEST_PLAYBACK, PLAYBACK_COUNT and, on insert, _ID into the
	 * caller's cv, so the passed ContentValues is changed.
	 */
	public int updatePlayInfo(Context context, boolean isAudio, int mediaID, String titleKey, ContentValues cv)
	{
		// -1 means no row or a failed lookup, 0 means a row exists with another title key, and a
		// positive value is the stored count.
		int playbackCount = PlaybackInfo.INSTANCE.getPlaybackCount(context, isAudio, mediaID, titleKey);
		
        int appliedRows = 0;
        
        try
        {
			cv.put(OMPStore.PlaybackInfo.LATEST_PLAYBACK, System.currentTimeMillis());
			
	        if (playbackCount > -1)
	        {
	            // A stored count of 4 is written as 5. A title-key mismatch (0) restarts the
	            // existing row at 1 without deleting it.
	            cv.put(OMPStore.PlaybackInfo.PLAYBACK_COUNT, ++playbackCount);
	            
	    		String selection = OMPStore.PlaybackInfo._ID + "=?";
	    		String[] selectionArgs = new String[] { String.valueOf(mediaID) };
	    
	    		try
	    		{
	    			appliedRows = context.getContentResolver().update(OMPStore.PlaybackInfo.getContentUri(isAudio), cv, selection, selectionArgs);
		        	if (appliedRows >= 1)
		        		Log.d("SampleApp", "[PlayInfo.updatePlayInfo] appliedRows=" + appliedRows);
	    		}
	    		catch (Exception e)
	    		{
	    			Log.w("SampleApp", "[PlayInfo.updatePlayInfo] Exception=" + e.toString());
	    		}
	        }
	        else
	        {
	            // A new row takes the media id as its own _id, which lets removeWrongData match it
	            // against MediaStore ids.
	            cv.put(OMPStore.PlaybackInfo._ID, mediaID);
	        	cv.put(OMPStore.PlaybackInfo.PLAYBACK_COUNT, 1);
	    
	    		try
	    		{
	    			context.getContentResolver().insert(OMPStore.PlaybackInfo.getContentUri(isAudio), cv);
	        		Log.d("SampleApp", "[PlayInfo.updatePlayInfo] rowID=" + appliedRows);
	    		}
	    		catch (Exception e)
	    		{
	    			Log.w("SampleApp", "[PlayInfo.updatePlayInfo] Exception=" + e.toString());
	    		}
	        }
        }
        catch (Exception e)
        {
        	Log.w("SampleApp", "[PlayInfo.deletePlayInfo] Exception=" + e.toString());
		}

		return appliedRows;
	}
	
    /**
     * Returns the number of deleted rows; this is 0 when nothing matched or the delete threw.
     */
    public int deletePlayInfo(Context context, boolean isAudio, int mediaID)
    {
		String selection = OMPStore.PlaybackInfo._ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(mediaID) };

        int appliedRows = 0;
		
		try {
            appliedRows = context.getContentResolver().delete(OMPStore.PlaybackInfo.getContentUri(isAudio), selection, selectionArgs);
		} catch (Exception e) {
			Log.w("SampleApp", "[PlayInfo.deletePlayInfo] Exception=" + e.toString());
		}

		Log.d("SampleApp", "[PlayInfo.deletePlayInfo] appliedRows=" + appliedRows);
		
		return appliedRows;
    }

    public int getPlaybackCount(Context context, boolean isAudio, int mediaID, String titleKey)
    {
    	int playbackCount = -1;
        
        Cursor cursor = null;
        
        try {
            final String[] projection = new String[] {
            			OMPStore.PlaybackInfo.PLAYBACK_COUNT,
            			OMPStore.PlaybackInfo.TITLE_KEY
            		};

            final String selection = OMPStore.PlaybackInfo._ID + "=?";
            final String[] selectionArgs = new String[] { String.valueOf(mediaID) };
 
            cursor = context.getContentResolver().query(OMPStore.PlaybackInfo.getContentUri(isAudio), projection, selection, selectionArgs, null);
            // A null cursor throws at getCount inside the try, so the result stays -1. Only the
            // first row is read, and the title keys are compared ignoring case.
            if (cursor.getCount() > 0)
            {
            	cursor.moveToFirst();
            	if (titleKey.equalsIgnoreCase(cursor.getString(1)))
            		playbackCount = cursor.getInt(0);
            	else
            		playbackCount = 0;
            }
		} catch (Exception e) {
			Log.w("SampleApp", "[PlayInfo.getPlaybackCount] Exception=" + e.toString());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		Log.d("SampleApp", "[PlayInfo.getPlaybackCount] playbackCount=" + playbackCount);
		
		return playbackCount;
    }
    
    public void removeWrongData(Context context, boolean isAudio)
    {
    	Log.i("SampleApp", "[PlayInfo.removeWrongData] isAudio=" + isAudio);
    	
		int id_pl, id_ms;
		String tk_pl, tk_ms;

		Cursor cursor_pl = null;
		Cursor cursor_ms = null;

		String removeKeys = "";
		try
		{
			// Column 1 is the title key for audio but the file path for video. The same projection
			// goes to MediaStore, so both cursors expose the id at index 0 and the comparison
			// value at index 1.
			String[] projection = new String[] {
							OMPStore.PlaybackInfo._ID,
							(isAudio ? OMPStore.PlaybackInfo.TITLE_KEY : OMPStore.PlaybackInfo.DATA)
						};
			
			String sortingOrder = OMPStore.PlaybackInfo._ID;
			
			cursor_pl = context.getContentResolver().query(OMPStore.PlaybackInfo.getContentUri(isAudio), projection,
					   										 null, null, sortingOrder);
			
			cursor_ms = context.getContentResolver().query(OMPStore.Media.getContentUri(isAudio), projection,
												 			null, null, sortingOrder);
			
			cursor_pl.moveToFirst(); // for the playback info
			cursor_ms.moveToFirst(); // for the mediastore

	        Log.i("SampleApp", "[PlayInfo.removeWrongData] now start pl_count=" + cursor_pl.getCount() + ", ms_count=" + cursor_ms.getCount());
			
			// both cursors are sorted by _id, so walk them side by side
			while (!cursor_pl.isAfterLast() && !cursor_ms.isAfterLast())
			{					
				id_pl = cursor_pl.getInt(0);
				id_ms = cursor_ms.getInt(0);
				
				// Example: statistics ids 3,5,8,10 and MediaStore ids 3,4,8. At 3 the keys are
				// compared; at 5 against 4 MediaStore advances; at 5 against 8, 5 is marked; at 8
				// the keys are compared again. MediaStore then ends, and 10 is left to the loop
				// below.
				if (id_pl == id_ms)
				{
					tk_pl = cursor_pl.getString(1);
					tk_ms = cursor_ms.getString(1);
					
					if (!tk_pl.equals(tk_ms))
					{
						Log.d("SampleApp", "[PlayInfo.removeWrongData] wrong key=" + id_pl);
						
						removeKeys = removeKeys + "," + id_pl;
					}
					
					cursor_pl.moveToNext();
					cursor_ms.moveToNext();
				}
				else if (id_pl > id_ms)
				{
					cursor_ms.moveToNext();
				}
				else if (id_pl < id_ms)
				{
					Log.d("SampleApp", "[PlayInfo.removeWrongData] wrong key=" + id_pl);

					removeKeys = removeKeys + "," + id_pl;
					
					cursor_pl.moveToNext();
				}
			}
			
			// Statistics rows left after MediaStore runs out have no media item, so each is
			// marked.
			while (!cursor_pl.isAfterLast())
			{
				id_pl = cursor_pl.getInt(0);

				removeKeys = removeKeys + "," + id_pl;
				cursor_pl.moveToNext();
			}
			
			if (removeKeys.length() > 0)
			{
				// Each id was appended after a comma, so the first character is dropped: ",5,10"
				// becomes "5,10".
				removeKeys = removeKeys.substring(1);

				Log.d("SampleApp", "[PlayInfo.removeWrongData] removeKeys=" + removeKeys);
				
				this.removeWrongKeys(context, isAudio, removeKeys);
			}
		}
		catch (Exception e)
		{
			Log.w("SampleApp", "[PlayInfo.removeWrongData] Exception=" + e.toString());
		}
		finally
		{
			if (cursor_pl != null)
				cursor_pl.close();
			if (cursor_ms != null)
				cursor_ms.close();
		}
    }
    
    private void removeWrongKeys(Context context, boolean isAudio, String Keys)
    {
    	try
    	{
			// Keys is built only from integer cursor values and commas, so the IN list holds only
			// numbers.
			String selection = OMPStore.PlaybackInfo._ID + " IN (" + Keys + ")";
			context.getContentResolver().delete(OMPStore.PlaybackInfo.getContentUri(isAudio), selection, null);
    	}
    	catch (Exception e)
    	{
    		Log.w("SampleApp", "[PlayInfo.removeWrongKeys] Exception=" + e.toString());
    	}
    }
    
}
