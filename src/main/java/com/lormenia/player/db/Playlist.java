/*
 * Reads and changes audio and video playlists and picture lists through the app's content
 * provider, using the addresses and columns from OMPStore. The name lookups getPlaylistID and
 * getPicturelistID return an id, or -1 when no row matches. The create and rename methods call
 * these lookups first, so a name already in use shows a toast instead of producing a second list.
 * Playlist methods take an isAudio flag that picks the audio or video address; picture list
 * methods use a single address.
 */
package com.lormenia.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

public enum Playlist {
	INSTANCE;
	
    /**
     * The caller owns the returned cursor and must close it. Rows come in the name order of
     * OMPStore.Playlists.DEFAULT_SORT_ORDER.
     */
    public Cursor getPlaylistCursor(Context context, boolean isAudio)
    {    	
		String[] projection = new String[] { 
						OMPStore.Playlists._ID,
						OMPStore.Playlists.NAME
					};
	
		return context.getContentResolver().query(OMPStore.Playlists.getContentUri(isAudio), projection, null, null, OMPStore.Playlists.DEFAULT_SORT_ORDER);
    }
    
	/**
	 * Returns 0 for two fixed names per media kind without querying. Otherwise it returns the
	 * first matching row id, or -1 when nothing matches or the cursor is null. The fixed names are
	 * compared ignoring case; other names go through NAME=?.
	 */
	public int getPlaylistID(Context context, boolean isAudio, String playlistName)
	{
		int result = -1;
		if (isAudio)
		{
			// Because 0 counts as found, createPlaylist and updatePlaylist turn these names away
			// with the existing-name toast.
			if (playlistName.equalsIgnoreCase("\ucd5c\uadfc \uc7ac\uc0dd\ud55c \uc74c\uc545") || playlistName.equalsIgnoreCase("\ub9ce\uc774 \uc7ac\uc0dd\ud55c \uc74c\uc545"))
				return 0;
		}
		else
		{
			if (playlistName.equalsIgnoreCase("\ucd5c\uadfc \uc7ac\uc0dd\ud55c \uc601\uc0c1") || playlistName.equalsIgnoreCase("\ub9ce\uc774 \uc7ac\uc0dd\ud55c \uc601\uc0c1"))
				return 0;			
		}
		
		String[] projection = new String[] { 
							OMPStore.Playlists._ID
						};
		
		String selection = OMPStore.Playlists.NAME + "=?";
		String[] selectionArgs = new String[] { playlistName };

		Cursor cursor = context.getContentResolver().query(OMPStore.Playlists.getContentUri(isAudio), projection, selection, selectionArgs, null);
		if (cursor != null)
		{
			// When several rows share the name, only the first row's id is used.
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				result = cursor.getInt(0);
			}
			
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Same lookup as getPlaylistID for picture lists, but with no fixed names, so every answer
	 * comes from the query.
	 */
	public int getPicturelistID(Context context, String playlistName) {
		int result = -1;
		String[] projection = new String[] { OMPStore.ImageLists._ID };
		String selection = OMPStore.ImageLists.TITLE + "=?";
		String[] selectionArgs = new String[] {playlistName};
		
		Cursor cursor = context.getContentResolver().query(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				result = cursor.getInt(0);
			
			cursor.close();
		}
		
		return result;
	}

    
    /**
     * Returns true only when the provider hands back a row address. A name already taken,
     * including the fixed names, shows a toast and returns false.
     */
    public boolean createPlaylist(Context context, boolean isAudio, String playlistName)
    {
    	boolean result = false;
    	
    	Log.d("SampleApp", "[Playlist.createPlaylist] name=" + playlistName);

    	if (this.getPlaylistID(context, isAudio, playlistName) >= 0)
    	{
    		I.R.showToastMessage(context, R.string.toast_playlist_exist);
    	}
    	else
    	{
    		ContentValues cv = new ContentValues();
    
    		cv.put(OMPStore.Playlists.NAME, playlistName);
    
    		Uri uri = context.getContentResolver().insert(OMPStore.Playlists.getContentUri(isAudio), cv);
    		if (uri != null)
    			result = true;		
    	}
    	
    	return result;
    }
    
    public boolean createPicturelist(Context context, String listName) {
    	boolean result = false;
    	
    	Log.d("SampleApp", "[Playlist.createPlaylist] name="+listName);
    	
    	if (getPicturelistID(context, listName) >= 0) {
    		I.R.showToastMessage(context, R.string.toast_playlist_exist);
    	} else {
    		ContentValues contentValues = new ContentValues();
    		contentValues.put(OMPStore.ImageLists.TITLE, listName);
    		
    		Uri uri = context.getContentResolver().insert(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, contentValues);
    		if (uri != null)
    			result = true;
    	}
    	
    	return result;
    }
    	
    /**
     * Returns -1 when the new name already exists and nothing was written; otherwise returns the
     * updated row count. Renaming a list to its current name also hits this check: playlist 7
     * named "Rock" renamed to "Rock" returns -1.
     */
    public int updatePlaylist(Context context, boolean isAudio, int playlistID, String playlistName)
    {
    	int appliedRows = -1;
    	
    	if (this.getPlaylistID(context, isAudio, playlistName) >= 0)
    	{
    		I.R.showToastMessage(context, R.string.toast_playlist_exist);
    	}
    	else
    	{
    		ContentValues cv = new ContentValues();
    
    		cv.put(OMPStore.Playlists.NAME, playlistName);
    
    		String selection = OMPStore.Playlists._ID + "=?";
    		String[] selectionArgs = new String[] { String.valueOf(playlistID) };

    		appliedRows = context.getContentResolver().update(OMPStore.Playlists.getContentUri(isAudio), cv, selection, selectionArgs);
    	}
    	
    	return appliedRows;
    }
    
    /**
     * Follows the same rule as updatePlaylist, with -1 meaning the name is taken.
     */
    public int updatePicturelist(Context context, int listID, String listName) {
    	int appliedRows = -1;
    	
    	if (this.getPicturelistID(context, listName)>=0) {
    		I.R.showToastMessage(context, R.string.toast_playlist_exist);
    	} else {
    		ContentValues contentValues = new ContentValues();
    		contentValues.put(OMPStore.ImageLists.TITLE, listName);
    		
    		String selection = OMPStore.ImageLists._ID + "=?";
    		String[] selectionArgs = new String[] { String.valueOf(listID) };
    		
    		appliedRows = context.getContentResolver().update(OMPStore.ImageLists.EXTERNAL_CONTENT_URI, contentValues, selection, selectionArgs);
    	}
    	
    	return appliedRows;
    }
    
    /**
     * Deletes without checking that the list exists and returns the provider's deleted row count.
     * Unlike the statistics code, it does not catch provider exceptions.
     */
    public int deletePlaylist(Context context, boolean isAudio, int playlistID)
    {
		String selection = OMPStore.Playlists._ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(playlistID) };

        return context.getContentResolver().delete(OMPStore.Playlists.getContentUri(isAudio), selection, selectionArgs);
    }
}
