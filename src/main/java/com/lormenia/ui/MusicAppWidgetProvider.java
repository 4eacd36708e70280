/*
 * Drives a home-screen music widget from the player state that NPlayerReceiver reports. onUpdate
 * registers this object as a listener, refreshes the receiver, and draws either a default view for
 * state 0 or the current track for other states; later stateChanged callbacks redraw the same way
 * with null widget IDs, which updates every instance. The widget buttons send broadcasts with the
 * ACTION_CONTROL_* actions, and onReceive turns those into commands through MiniModeView. Cover
 * art comes from a video thumbnail, a web download or a content stream copied to a cache file, and
 * is clipped into a circle under a frame drawable.
 */
package com.lormenia.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.ImageLoader;
import com.lormenia.common.Util;
import com.lormenia.common.receiver.NPlayerReceiver;
import com.lormenia.ui.music.MiniModeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MusicAppWidgetProvider extends AppWidgetProvider implements NPlayerReceiver.NPlayerListener 
{
	static final String TAG = "MusicAppWidgetProvider";
	
	/**
	 * Shared object returned by getInstance; the system creates its own provider objects for the
	 * broadcasts it delivers, so this one is a separate instance.
	 */
	private static MusicAppWidgetProvider sInstance;

	/**
	 * Largest cover size in dp; makeAlbumImage converts it to pixels on each call.
	 */
	public static float COVER_WIDTH_DP = 61.3f;
	public static float COVER_HEIGHT_DP = 61.3f;
	
	/**
	 * Custom actions carried by the widget buttons' broadcasts and matched again in onReceive.
	 */
	private static final String ACTION_CONTROL_PLAY = "com.lormenia.appwidget.MEDIA_CONTROL.PLAY";
	private static final String ACTION_CONTROL_PAUSE = "com.lormenia.appwidget.MEDIA_CONTROL.PAUSE";
	private static final String ACTION_CONTROL_PREV = "com.lormenia.appwidget.MEDIA_CONTROL.PREV";
	private static final String ACTION_CONTROL_NEXT = "com.lormenia.appwidget.MEDIA_CONTROL.NEXT";
	
	/**
	 * Synchronized so that two threads calling first at once get the same instance.
	 */
	public synchronized static MusicAppWidgetProvider getInstance() 
	{	
		if (sInstance == null) 
		{			
			sInstance = new MusicAppWidgetProvider();
		}
		return sInstance;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
        Debug.e(false, "App Widget", "onUpdate()");
        
        // SD 카드 등의 변화나 재부팅 등으로 업데이트가 필요할 때 호출된다.
		NPlayerReceiver mNPlayerReceiver = NPlayerReceiver.getInstance(context);
		mNPlayerReceiver.addListener(this);
        
        mNPlayerReceiver.refresh();
        
        int state = NPlayerReceiver.getCurrentPlayingState();
        
        // State 0 means nothing is playing, so the widget shows its default view and the
        // tap-to-open link.
        if (state == 0) defaultAppWidget(context, appWidgetIds);        
        else showMusicData(context, appWidgetIds, state, NPlayerReceiver.getCurrentMusicData());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.e(false, "App Widget", "onReceive()");
		final String action = intent.getAction();
		// Only these four actions become player commands; any other broadcast, including widget
		// updates, goes to the AppWidgetProvider handling that leads to onUpdate.
		if (ACTION_CONTROL_PLAY.equals(action)) {
        	MiniModeView.sendPlayerControlCommand(context,"play");
        } else if (ACTION_CONTROL_PAUSE.equals(action)) {
        	MiniModeView.sendPlayerControlCommand(context, "pause");
        } else if (ACTION_CONTROL_PREV.equals(action)) {        	
    		MiniModeView.sendPlayerControlCommand(context, "prev");
    	} else if (ACTION_CONTROL_NEXT.equals(action)) {
    		MiniModeView.sendPlayerControlCommand(context, "next");
    	} else {
			super.onReceive(context, intent);
		}
	}
	
	private void showMusicData(Context context, int[] appWidgetIds, int state, ContentValues data) {		
		Debug.e(false, "App Widget", "showMusicData()");
		// A null data set leaves the widget as it is.
		if (data != null) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.music_appwidget);

			// 위젯에 보여지기위해 서비스에서 받은 데이터를 세팅
			String title = data.getAsString(MediaStore.Audio.Media.TITLE);
			String artist = data.getAsString(MediaStore.Audio.Media.ARTIST);
			String thumbnail_path = data.getAsString("thumbnail_path");

			title = title + " - " + artist;
			views.setTextViewText(R.id.title, title);			
			
			// 재생상태(재생 or 일시정지)에 따라 버튼 이미지 변경
			if (state == 2) {
				views.setViewVisibility(R.id.control_play, View.VISIBLE);
				views.setViewVisibility(R.id.control_pause, View.GONE);
			} else if (state == 1) {
				views.setViewVisibility(R.id.control_play, View.GONE);
				views.setViewVisibility(R.id.control_pause, View.VISIBLE);
			}
			
			Bitmap bmp = null;			
			// A missing thumbnail path, a null result from getBitmap or any failure while loading
			// all lead to the default album image below.
			Uri uri = thumbnail_path != null ? Uri.parse(thumbnail_path) : null;
			
			// 현재 재생되는 음악의 커버 비트맵 받아오기
			if (uri != null) {
				bmp = getBitmap(context, uri);
			}

			// 커버가 없을때: 디폴트 이미지를 세팅해주는 부분
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.default_album);
			}			

			// 커버 이미지가 세팅되면 원형으로 그린다.
			if (bmp != null) {
				Bitmap albumImage = makeAlbumImage(context, bmp);		
				views.setImageViewBitmap(R.id.album_image, albumImage);
			}
			
			// Called with true, so the control buttons are linked to broadcasts rather than to
			// opening the app.
			linkButtons(context, views, true);
			// Null IDs, as passed from stateChanged, update every placed instance of this widget.
			pushUpdate(context, appWidgetIds, views);			
		}		
	}
	
	
	private void defaultAppWidget(Context context,int[] appWidgetIds)
	{
		Debug.e(false, "App Widget", "defaultAppWidget()"); 
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_appwidget);
		
		Debug.e(false, "App Widget", "context.getPackageName() = " + context.getPackageName()); 
		
		// Default view: fixed title, play button shown, default cover, and the album image linked
		// to launch IntroActivity.
		views.setTextViewText(R.id.title, "Demo player 위젯");		
		views.setViewVisibility(R.id.control_play, View.VISIBLE);
		views.setViewVisibility(R.id.control_pause, View.GONE);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album);
        Bitmap albumImage = makeAlbumImage(context, bmp);		
		views.setImageViewBitmap(R.id.album_image, albumImage);
        linkButtons(context, views, false);	
        pushUpdate(context, appWidgetIds, views);
	}
	
	private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// update specific instances when appWidgetIds has data
		// otherwise update entire class
		if (appWidgetIds != null)
			gm.updateAppWidget(appWidgetIds, views);
		else
			gm.updateAppWidget(new ComponentName(context, getClass()), views);
	}
	
	/**
	 * Draws srcImage clipped to a circle and then the frame drawable on top, at most
	 * COVER_WIDTH_DP by COVER_HEIGHT_DP in pixels; srcImage is recycled here, so callers must not
	 * use it afterwards.
	 */
	private Bitmap makeAlbumImage(Context context, Bitmap srcImage) {
		Debug.e(false, "App Widget", "makeDefaultImage()"); 
		Bitmap backBuffer = null;
		Canvas newCanvas = null;
		Drawable albumBg = context.getResources().getDrawable(R.drawable.home_widget_album_bg);	
		int width = 0;
		int height = 0;
		
		int BITMAP_WIDTH_LIMIT = Util.DipToPixel(context, COVER_WIDTH_DP);
		int BITMAP_HEIGHT_LIMIT = Util.DipToPixel(context, COVER_HEIGHT_DP);
		width = BITMAP_WIDTH_LIMIT;
		height = BITMAP_HEIGHT_LIMIT;
		Debug.e(false, "App Widget", "BITMAP_WIDTH_LIMIT = " + BITMAP_WIDTH_LIMIT); 
		Debug.e(false, "App Widget", "BITMAP_HEIGHT_LIMIT = " + BITMAP_HEIGHT_LIMIT); 
		
		Debug.e(false, "App Widget", "srcImage.getWidth() = " + srcImage.getWidth()); 
		Debug.e(false, "App Widget", "srcImage.getHeight() = " + srcImage.getHeight()); 
		// A source smaller than the limit in either dimension keeps its own size and is not scaled
		// up; e.g. 100x80 against a 120-pixel limit gives a 100x80 buffer.
		if(srcImage.getWidth() < BITMAP_WIDTH_LIMIT || srcImage.getHeight() < BITMAP_HEIGHT_LIMIT){
			width = srcImage.getWidth();
			height = srcImage.getHeight();
		}				
		
		backBuffer = Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_8888);				
		newCanvas = new Canvas(backBuffer);
		Path albumClip = new Path();
		// The circle is centred and its radius is half the height, so for the 100x80 case it is
		// centred at (50, 40) with radius 40.
		albumClip.addCircle(width / 2, height / 2, height / 2, Path.Direction.CCW);
		Rect src = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
		Rect dst = new Rect(0, 0, width, height);
		
		newCanvas.save();
		newCanvas.clipPath(albumClip);
		// The whole source rectangle is scaled into the destination size, so larger covers are
		// shrunk to the limit.
		newCanvas.drawBitmap(srcImage, src, dst, null); 
		newCanvas.restore();
			
		srcImage.recycle();
		// The frame is drawn after restore, so it is not clipped by the circle.
		if(albumBg != null){			
			albumBg.setBounds(0, 0, width, height);			
			albumBg.draw(newCanvas);
		}		
		
		return backBuffer; 
	}
	
	private Bitmap getBitmap(Context context, Uri uri) {
		Bitmap bmp = null;
		if (uri == null)
			return null;

		File cacheDir = context.getCacheDir();
		// The external cache directory is used when external storage is mounted, otherwise the
		// internal one.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = context.getExternalCacheDir();

		if (cacheDir != null && !cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The cache file name is the URI's hash code, so each URI maps to one file in the cache
		// directory.
		String filename = String.valueOf(uri.hashCode());
		File f = new File(cacheDir, filename);
		// An earlier cached copy is deleted, so the image is loaded again rather than reused.
		if (f.exists()) {
			f.delete();
			f = new File(cacheDir, filename);
		}
		//Decode image size
		bmp = ImageLoader.decodeFile(f);
		if (bmp == null) {
			try {
				// A URI under the video thumbnails content URI is read as a mini thumbnail whose
				// ID is the last path segment; a non-numeric segment throws and is caught below.
				if (uri.toString().startsWith(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI.toString())) {
					bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
							Integer.valueOf(uri.getLastPathSegment()), MediaStore.Video.Thumbnails.MINI_KIND, null);
					Debug.i(false, TAG, "getBitmap --- video thumbnail :: bmp = " + bmp);
				} else if (uri.toString().startsWith("http")) {
					URL imageUrl = new URL(uri.toString());
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();

					OutputStream os = new FileOutputStream(f);
					ImageLoader.copyStream(is, os);
					os.close();
					is.close();
					conn.disconnect();
					bmp = ImageLoader.decodeFile(f);
					Debug.i(false, TAG, "getBitmap --- from web :: bmp = " + bmp);
				} else {
					// Any other URI is opened through the ContentResolver and copied to the cache
					// file before decoding.
					ContentResolver cr = context.getContentResolver();
					InputStream in = cr.openInputStream(uri);
					OutputStream os = new FileOutputStream(f);
					ImageLoader.copyStream(in, os);

					os.close();
					in.close();
					bmp = ImageLoader.decodeFile(f);
					Debug.i(false, TAG, "getBitmap --- from file :: bmp = " + bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Debug.e(false, TAG, "getBitmap --- exception : " + e);
				// Every failure returns null, which showMusicData replaces with the default album
				// image.
				bmp = null;
			}
		}
		
		return bmp;
	}
	
	/**
	 * With playerActive, the four control buttons get broadcast PendingIntents and, while the
	 * state is not 0, the album image opens the player; otherwise only the album image is linked,
	 * to launch IntroActivity.
	 */
	private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
		Debug.e(false, "App Widget", "linkButtons() -- playerActive = " + playerActive);
		PendingIntent pendingIntent;
		Intent intent;
		if (playerActive) {
			int state = NPlayerReceiver.getCurrentPlayingState();			

			intent = new Intent(ACTION_CONTROL_PLAY);
			// All buttons use request code 0, but each intent has a different action, so each gets
			// its own PendingIntent.
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			Debug.e(false, "App Widget", "linkButtons() -- pendingIntent = " + pendingIntent);
			if(pendingIntent != null) views.setOnClickPendingIntent(R.id.control_play, pendingIntent);
			
			intent = new Intent(ACTION_CONTROL_PAUSE);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			Debug.e(false, "App Widget", "linkButtons() -- pendingIntent = " + pendingIntent);
			if(pendingIntent != null) views.setOnClickPendingIntent(R.id.control_pause, pendingIntent);

			intent = new Intent(ACTION_CONTROL_NEXT);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			Debug.e(false, "App Widget", "linkButtons() -- pendingIntent = " + pendingIntent);
			if(pendingIntent != null) views.setOnClickPendingIntent(R.id.control_next, pendingIntent);

			intent = new Intent(ACTION_CONTROL_PREV);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			Debug.e(false, "App Widget", "linkButtons() -- pendingIntent = " + pendingIntent);
			if(pendingIntent != null) views.setOnClickPendingIntent(R.id.control_pre, pendingIntent);

			// The state is read again here, so with state 0 the album image gets no player link.
			if (state != 0) {
				intent = new Intent("android.intent.action.MEDIA_VIEW.WIDGET");				
				intent.setType("vnd.kaf.application.nplayer/app");
				intent.putExtra("appid", "cbox");
				intent.putExtra("fromMini", true);
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				Debug.e(false, "App Widget", "linkButtons() -- pendingIntent = " + pendingIntent);
				if(pendingIntent != null) views.setOnClickPendingIntent(R.id.album_image, pendingIntent);
			}
		}else{
			intent = new Intent(context, IntroActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// A new task is needed because the activity is started from the widget, not from an
			// activity; the reset flag brings an existing task back in its launch state.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.album_image, pendingIntent);					
		}		
	}	
	
	private boolean hasInstances(Context context)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] mAppWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, getClass()));
		// True when at least one widget of this class is placed on a home screen.
		return mAppWidgetIds.length > 0;
	}
	
	//음악 파일 상태를 전달한다.
	public void notifyChange(Context context, int state) {
		if (hasInstances(context)) {
			// Skips all drawing when no widget is placed.
			stateChanged(context, state, null);
		}
	}
	
	/**
     * 재생중인 음악이 변경되었음을 콜백한다. 재생상태에 따라 아이콘을 변환한다.
     */
	@Override
	public boolean stateChanged(Context context, int state, ContentValues data) {
		Debug.e(false, "App Widget", "stateChanged() -- state = " + state);
		Debug.e(false, "App Widget", "context.getPackageName() = " + context.getPackageName());
		// States 1 and 2 draw the track data and 0 draws the default view; any other value changes
		// nothing.
		switch (state)
		{
			case 0 :
				defaultAppWidget(context, null);
				break;
				
			case 1:
			case 2:
				showMusicData(context, null, state, data);
				break;		
		}	
		
		// Always returns false whatever the state.
		return false;
	}
}
