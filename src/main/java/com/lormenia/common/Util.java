/*
 * Static helpers for an Android media player: time and size formatting, density scaling, keyboard
 * control, view cleanup, rows written to the app's Media.Audio content provider, and a three-step
 * cloud folder sync. Each method is independent and keeps no state of its own. The insert helpers
 * all write through the context's ContentResolver to the same audio URI, each filling columns
 * differently. The screen getters read values that some other code must already have stored in the
 * "ScreenInfo" preferences.
 */
package com.lormenia.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.client.ucloud.FileElement;
import com.lormenia.common.client.ucloud.UcloudClient;
import com.lormenia.common.provider.Media;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util
{
	public static String getDuration(long length, boolean isFullFormat)
	{
		// A negative length has no display form, so callers get null rather than a string.
		if(length < 0)
		{
			return null;
		}

		SimpleDateFormat formatter;
		// The test is strictly greater than one hour, so an exact 3600000 ms without full format
		// still uses the minutes form; 61000 ms gives "01:01", 3723000 ms gives "01:02:03".
		if(length > (60 * 60 * 1000) || isFullFormat )
		{
			formatter = new SimpleDateFormat("HH:mm:ss");
		}
		else
		{
			formatter = new SimpleDateFormat("mm:ss");
		}

		// The millisecond length is formatted as a date from the epoch, so UTC keeps the local
		// zone offset from being added to the hours field.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(length));
	}

	public static int DipToPixel(Context context, float dips)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Density scaling with rounding, e.g. 10 dips at density 1.5 gives 15 pixels.
		int pixel = Math.round(dips * scale); 
		return pixel;
	}

	public static void toggleKeyboard(Context ctx, View view, boolean status)
	{
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(status == true)
		{
			// Focus comes first because the input method shows the soft keyboard for the focused
			// view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			imm.hideSoftInputFromWindow( view.getWindowToken(), 0);
		}
	}


	public static String sizeToString(long Size)
	{
		if(Size <= 0) return "0";
		
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The number of times 1024 divides the size picks the unit: 1536 gives log ratio about
		// 1.06, so group 1 and "1.5 KB"; 500 gives group 0 and "500 B".
		int digitGroups = (int) (Math.log10(Size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(Size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static void insertUcloudDB(Context context, int media_key, int contents_type, FileElement musicData, String fileSavePath) {

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		values.put("contents_type", contents_type);
		values.put("audio_id", media_key);
		values.put("_data", fileSavePath);
		values.put("_display_name", musicData.getDisplayName());
		values.put("_size", musicData.getSize());
		values.put("mime_type", musicData.getMediaType());
		values.put("date_modified", musicData.getLastModified());

		// The row links the cloud file's metadata to the local save path and the given audio key.
		resolver.insert(Media.Audio.CONTENT_URI, values);

	}

	public static void insertUcloudDB(Context context, int contents_type, Cursor cursor) {

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		// Reads the cursor's current row, so the caller must have moved it onto a valid position
		// first.
		int media_key = cursor.getInt(cursor.getColumnIndex("_id"));
		String data = cursor.getString(cursor.getColumnIndex("_data"));
		int size = cursor.getInt(cursor.getColumnIndex("_size"));
		String mimetype = cursor.getString(cursor.getColumnIndex("mime_type"));
		String displayname = null;

		if(null != data)
		{
			// The display name is the text after the last slash, e.g. "/sdcard/m/a.mp3" gives
			// "a.mp3"; with no slash the whole path is used.
			displayname = data.substring(data.lastIndexOf("/")+1);
		}

		values.put("contents_type", contents_type);
		values.put("audio_id", media_key);
		// With a null path neither _data nor _display_name is set, leaving those columns to the
		// provider's defaults.
		if(null != data) values.put("_data", data);
		if(null != displayname) values.put("_display_name", displayname);
		values.put("_size", String.valueOf(size));
		values.put("mime_type", mimetype);


		resolver.insert(Media.Audio.CONTENT_URI, values);

	}

	public static void insertDosirakDB(Context context, int contents_type, SongElement musicData, String fileSavePath, int special) {

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		// special type 11 is stored as contents type 2, everything else as 5
		if(special == 11)
		{
			values.put("contents_type", 2);
		}
		else
		{
			values.put("contents_type", 5);
		}
		values.put("audio_id", contents_type);
		values.put("_data", musicData.getSongID());
		values.put("_display_name", fileSavePath);

		resolver.insert(Media.Audio.CONTENT_URI, values);

	}

	public static boolean ucloudGetFolderList(Context context)
	{
		// The application context must be an OMPApplication, or the cast throws.
		OMPApplication app = (OMPApplication)context.getApplicationContext();
		UcloudClient ucloudClient = app.getUcloudClient();

		if (ucloudClient == null)
			return false;

		//1. init
		String response = ucloudClient.getInitAll();
		if (response == null)
			return false;
		// The init response must be parsed here because the folder request below reads its web
		// archive value.
		ucloudClient.parseInitResponse(response);
		ucloudClient.initFolderListResponse();

		//2. folder list
		response = ucloudClient.getFolderList(ucloudClient.getInitResponse().getWebArchive());
		if (response == null)
			return false;
		ucloudClient.parseFolderListResponse(response, false);

		//3. upload folder create
		response = ucloudClient.postCreateUploadFolder();
		// Stops at the first null response; true means all three requests returned something, not
		// that their content was checked.
		if (response == null)
			return false;

		return true;
	}

	public static void recursiveRecycle(View root) {
		if(root == null) return;
		// Clears references to drawables so they can be garbage collected once the view tree is
		// dropped.
		root.setBackgroundDrawable(null);

		if(root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			int count = group.getChildCount();
			for(int i = 0; i < count; i++) {
				// Children are recycled before the group is emptied, so every descendant is
				// reached.
				recursiveRecycle(group.getChildAt(i));
			}

			// AdapterView does not support removeAllViews and throws, so its children are left
			// attached.
			if( !(root instanceof AdapterView) ) {
				group.removeAllViews();
			}
		}

		if(root instanceof ImageView) {
			((ImageView)root).setImageDrawable(null);
		}
	}

	public static boolean check3GFileSizeMax(long fileSize) {
		boolean result = false;

		// Sizes of 20971520 bytes (20 × 1024 × 1024) or more return true; one byte less returns
		// false.
		if (20971520 <= fileSize) {
		    result = true;
		}

		return result;
	}

	public static int getDeviceWidth(Context context) {
		// Returns 0 when no width has been stored yet; the height getter below does the same.
		return context.getSharedPreferences("ScreenInfo", Context.MODE_PRIVATE).getInt("width", 0);
	}
	public static int getDeviceHeight(Context context) {
		return context.getSharedPreferences("ScreenInfo", Context.MODE_PRIVATE).getInt("height", 0);
	}
	public static float getDeviceDensity(Context context) {
		// Defaults to a density of 1 when nothing was stored.
		return context.getSharedPreferences("ScreenInfo", Context.MODE_PRIVATE).getFloat("density", 1);
	}

}
