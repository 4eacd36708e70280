/*
 * Declares the handlers that MethodGateway finds by name through reflection once the user acts on
 * a queued message, so each must stay public, take exactly one Context, and keep the name stored
 * in a MessageDescription. The handlers move the player on (exit, next item, reinitialize, ready,
 * download or streaming states), set the current file as the ringtone, or open another screen.
 * Several fall back to playerExitHandler when a step throws. Whatever a handler does, the gateway
 * then removes the queue's top message and schedules the next one.
 */
package com.lormenia.player.message;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.dialog.PopupType;
import com.lormenia.player.initialization.I;
import com.lormenia.player.initialization.Initialization;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.PlayerHandler;
import com.lormenia.ui.player.PlayerActivity;

import java.io.File;

/**
 * 메시지 처리 후 MessageHandle에서 MethodGateway를 통해 이름으로 호출할 수 있는
 * 핸들러 메소드를 선언한다.
 */
public class MethodList {
	
    /**
     * Asks the player service's handler to exit with argument 0; if anything in that call chain
     * throws, it restarts this app's own package through ActivityManager instead.
     */
    public void playerExitHandler(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MethodList.playerExitHandler] Called");
        
        try{
            I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_EXIT_PLAYER, 0);
        } catch(Exception e){
            Log.i("OllehMediaPlayer", "[MethodList.playerExitHandler] kill proess");
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());
        }
    }
    
    /**
     * Advances only when the parser reports more than one item: a count of 3 moves to the next
     * item, while a count of 1 or 0 exits the player.
     */
    public void doNext (Context context) {
        Log.d("OllehMediaPlayer", "[MethodList.doNext] Called");
        
        if(I.R.getParser().getCount()>1){
            I.R.setContinueInitialize(true);
            I.R.getPlayerControlInterface().doNext();
        }else{
            playerExitHandler(context);
        }
    }
    /**
     * Same count rule as doNext, but the move is sent as MSG_PLAYER_NEXT with argument 100 through
     * the player service's handler instead of being called directly.
     */
    public void doNextOrPrev(final Context context)
    {
        Log.d("OllehMediaPlayer", "[MethodList.doNextOrPrev] Called");
        
        if(I.R.getParser().getCount()>1){
            I.R.setContinueInitialize(true);
            I.R.getPlayerService().getHandler().send(PlayerHandler.MSG_PLAYER_NEXT, 100);
        }else{
            playerExitHandler(context);
        }
    }

    public void updatePlayer(final Context context)
    {
        Log.d("OllehMediaPlayer", "[MethodList.updatePlayer]");
        I.R.updateAndClosePlayer();
    }

    public void doAfterNetworkConnect(final Context context)
    {
    }

    /**
     * Does nothing when context is null; an interrupted sleep is ignored, so initialization still
     * runs with the continue flag already set.
     */
    public void reInitializationUsingHandler(final Context context)
    {
        Log.d("OllehMediaPlayer", "[MethodList.reInitializationUsingHandler] Called");
        
        
        if(context != null)
        {
            try
            {
                Thread.sleep(1);
            } catch (final InterruptedException e)
            {
            }
            
            I.R.setContinueInitialize(true);
            I.R.initialize();
        }
    }

    public void showContentBoxHandler(final Context context)
    {
        Log.d("OllehMediaPlayer", "[MethodList.showContentBoxHandler] Called");
    }

    /**
     * Lets a message name a handler that only logs; the gateway still advances the queue
     * afterward, so this simply dismisses the message.
     */
    public void doNothing(final Context context)
    {
        Log.d("OllehMediaPlayer", "[MethodList.doNothing] Called");
    }
    
    /**
     * With no player service this handler does nothing and no error message is queued.
     */
    public void connectMediaService(final Context context){
        if (I.R.getPlayerService() != null)
            I.R.getPlayerService().connectMediaService(context);
    }
    
    /**
     * Registers the current file in the media store and makes it the default ringtone. A null path
     * does nothing, a missing file queues the BELLSOUND_FILE_NOTEXIST popup, and any exception
     * during the update queues the BELLSOUND_SET_FAILED error message instead of the success
     * popup.
     */
    public void setRingtone(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MethodList.setRingtone]");
       IParser parser = I.R.getParser();
       String filePath = I.R.getFullPath();
       if(filePath != null){
           File f = new File(filePath);
           if ( !f.exists() )
           {
               Log.i("OllehMediaPlayer", "[MethodList.setRingtone] file is exist");
               if(I.R.getMessageSet() != null){
                   I.R.getMessageSet().handlePopupMessage(context, PopupType.BELLSOUND_FILE_NOTEXIST);
               }
           }
           else
           {
               Cursor finder = null;
               try{
                   // 미디어 DB 업데이트
                   // 파서로부터 mime type 가져오기  
                   String filepath = I.R.getFullPath();
                   String mimetype = parser.getContentType();
                   Uri dataUri = Audio.Media.getContentUriForPath(filepath);
                   Uri newUri = null;
                   Log.d("OllehMediaPlayer", "[OllehPlayerTest.GoRingtone] dataUri="+dataUri.toString());
                   // Looks for an existing media store row whose DATA column equals this exact
                   // path, returning only its _ID.
                   finder = context.getContentResolver().query(dataUri,
                           new String[] {Audio.Media._ID},
                           Audio.Media.DATA + "=?", new String[] {filepath}, null);
                   Log.d("OllehMediaPlayer", "[OllehPlayerTest.GoRingtone] finder.getCount()="+finder.getCount());
                   // DB에 이미 등록되어 있는 곡의 경우
                   if(finder.getCount() > 0) {
                       finder.moveToFirst();
                       String _id = finder.getString(0);
                       newUri = Uri.parse(dataUri +"/"+ _id);
                       Log.d("OllehMediaPlayer", "[OllehPlayerTest.GoRingtone] get data from DB. id="+_id);
                       String where = MediaStore.Audio.Media._ID + " = " + _id;
                       ContentValues values = new ContentValues();
                       values.put(Audio.Media.IS_RINGTONE, true);
                       context.getContentResolver().update(newUri, values, where, null);
                   } else {
                       // Not registered: inserts a full row built from the parser's metadata,
                       // flagged as a ringtone only, and uses the URI that the insert returns.
                       ContentValues values = new ContentValues();
                       values.put(Audio.Media.DATA, filepath);
                       values.put(Audio.Media.TITLE, parser.getSubject());
                       values.put(Audio.Media.SIZE, parser.getFileSize());
                       values.put(Audio.Media.MIME_TYPE, mimetype);
                       values.put(Audio.Media.ARTIST, parser.getArtistName());
                       values.put(Audio.Media.ALBUM, parser.getAlbumName());
                       values.put(Audio.Media.DURATION, parser.getPlayTime());
                       values.put(Audio.Media.IS_RINGTONE, true);
                       values.put(Audio.Media.IS_NOTIFICATION, false);
                       values.put(Audio.Media.IS_ALARM, false);
                       values.put(Audio.Media.IS_MUSIC, false);
                       newUri = context.getContentResolver().insert(dataUri, values);
                       Log.d("OllehMediaPlayer", "[OllehPlayerTest.GoRingtone] insert new data into DB");
                   }
                   // Reached only after the update or insert returned without throwing; the
                   // success popup follows.
                   RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                   if(I.R.getMessageSet() != null)
                       I.R.getMessageSet().handlePopupMessage(context, PopupType.BELLSOUND_SET_SUCCESS);
                   
              } catch (Exception e){
                  if(I.R.getMessageSet() != null)
                      I.R.getMessageSet().handleErrorMessage(context, ErrorType.BELLSOUND_SET_FAILED);
                   Log.w("OllehMediaPlayer", "[MethodList.setRingtone] fail to set ringtone");
              } finally{
                  // The cursor is closed on every path, including when the query or the ringtone
                  // change throws.
                  if(finder != null)
                      finder.close();
              }
           }
       }
    }
    
    /**
     * Casts context to PlayerActivity, so it must be one; a ClassCastException here ends up caught
     * and logged by MethodGateway. The stored play time is reset to 0 before doReady runs.
     */
    public void goReadyState(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MethodList.goReadyState] Called");
        
        if(context != null)
        {
            if(I.R.getConfig() != null)
                I.R.getConfig().setMediaPlayTime(0);
            
            ((PlayerActivity)context).doReady();
        }
    }
    
    /**
     * Reconnects through the network manager of Initialization.INSTANCE with arguments true,
     * false; a failure is only logged.
     */
    public void goDownloadState(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MethodList.goDownloadState] Called");
        Initialization init = Initialization.INSTANCE;
        try{
            init.getNetworkManager().networkConnect(true, false);
        } catch(Exception e){
            Log.w("OllehMediaPlayer", "[MethodList.goDownloadState] Exception="+e.toString());
        }
    }
    
    /**
     * Copies the parser's current play position into the config's play time before reconnecting
     * with true, true, whereas firstStreamingplay resets both to 0.
     */
    public void contineuStreamingPlay(final Context context)
    {
        if(I.R.getConfig() != null)
            I.R.getConfig().setMediaPlayTime(I.R.getParser().getPlayPosition());
        
        I.R.getNetworkManager().networkConnect(true, true);
    }
    
    /**
     * Zeroes the config play time and the parser position, each only when present, then reconnects
     * with true, true.
     */
    public void firstStreamingplay(final Context context)
    {
        if(I.R.getConfig() != null)
            I.R.getConfig().setMediaPlayTime(0);
        
        if(I.R.getParser() != null)
            I.R.getParser().setPlayPosition(0);
        
        I.R.getNetworkManager().networkConnect(true, true);
    }
    
    /**
     * Only logs; it takes no Context, so MethodGateway's lookup can never select it as a handler.
     */
    @Override
    public void finalize()
    {
        Log.d("OllehMediaPlayer", "[MethodList.finalize]");
    }
    
    /**
     * Opens the store front for a package through the player control interface's Context rather
     * than the one passed in; the player exits only if the launch fails.
     */
    public void doStoreFront(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MethodList.doStoreFront] StoreFront Call");
        try{
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setType("vnd.kt.olleh.storefront/ktinstall.kt.olleh.storefront");
            it.putExtra("PACKAGE_NAME", "com.kt.contentsbox");
            I.R.getPlayerControlInterface().getContext().startActivity(it);
        } catch(Exception e){
            Log.e("OllehMediaPlayer", "[MethodList.doStoreFront]Exception Error : "+e.toString());
            playerExitHandler(context);
        }
    }
    
    // DRM App Install 링크 연결 
    public void showDRMServiceInstall(Context context){
        
        // Unlike doStoreFront, the player exits after the launch whether or not it succeeds.
        Log.i("OllehMediaPlayer", "[MethodList.showDRMServiceInstall] StoreFront Call");
        try{
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setType("vnd.kt.olleh.storefront/ktinstall.kt.olleh.storefront");
            it.putExtra("PACKAGE_NAME","com.kt.drm.service");
            I.R.getPlayerControlInterface().getContext().startActivity(it);
            playerExitHandler(context);
        } catch(Exception e){
            Log.e("OllehMediaPlayer", "[MethodList.showDRMServiceInstall]Exception Error : "+e.toString());
            playerExitHandler(context);
        }
        
    }
    
    
    /**
     * Opens the system Wi-Fi settings screen by explicit component, then exits the player; a
     * failed launch exits as well.
     */
    public void showWiFiSetting(Context context){
        
        Log.i("OllehMediaPlayer", "[MethodList.showWiFiSetting] WiFi Setting Call");
        try{
            Intent it = new Intent(Intent.ACTION_MAIN);
            ComponentName cm = new 
            ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            it.setComponent(cm);

            I.R.getPlayerControlInterface().getContext().startActivity(it);
            playerExitHandler(context);
        } catch(Exception e){
            Log.e("OllehMediaPlayer", "[MethodList.showWiFiSetting]Exception Error : "+e.toString());
            playerExitHandler(context);
        }
        
    }
    
    
    
}
