/*
 * Routes player commands through this handler's message queue to the player control, and offers a
 * simple wait-and-signal pair for threads. Callers post a command id with send. handleMessage
 * passes the id to processPlayerMessage, and so does send itself when the queue refuses the
 * message. processPlayerMessage fetches the player control and media service on each call and
 * invokes the matching do method. lock blocks the calling thread until another thread calls
 * unlock.
 */
package com.lormenia.player.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lormenia.player.IPlayerControl;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.player.PlayerActivity;

public class PlayerHandler extends Handler
{     
    /**
     * Command ids carried in Message.what; an id without a case in processPlayerMessage goes to
     * the base handler.
     */
    public static final int MSG_PLAYER_INIT = 1;
    public static final int MSG_PLAYER_READY = 2;
    public static final int MSG_PLAYER_START = 3;
    public static final int MSG_PLAYER_PAUSE = 4;
    public static final int MSG_PLAYER_STOP = 5;
    public static final int MSG_PLAYER_NEXT = 6;
    public static final int MSG_PLAYER_PREV = 7;
    public static final int MSG_PLAYER_HIDE_PANEL = 9;
    public static final int MSG_SERVICE_CONNECTED = 10;
    public static final int MSG_PLAYER_UPDATE = 11;
    public static final int MSG_EXIT_PLAYER = 12;
    public static final int MSG_PLAYER_EXIT_TIMER = 13;

    /**
     * Guarded by mLocker; true once unlock has signalled the waiting thread.
     */
    private boolean mCompleteFlag = false;
    private Object mLocker = new Object();
    
    /**
     * Blocks until unlock is called after this call starts. The flag is cleared on entry, so an
     * unlock made earlier does not release the wait. Interrupts are printed and the wait
     * continues.
     */
    public void lock()
    {
        synchronized (mLocker) {
            mCompleteFlag = false;
            while (!mCompleteFlag) {
                try {
                    mLocker.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Sets the flag and wakes one thread waiting in lock.
     */
    public void unlock()
    {
        synchronized (mLocker) {
            mCompleteFlag = true;
            mLocker.notify();
        }
    }
    
    /**
     * Queues the command now, or after delay milliseconds; a zero or negative delay sends at once.
     * If the queue refuses the message, for example because its looper is quitting, the command
     * runs right away on the calling thread.
     */
    public void send(int msg, int delay)
    {
        Log.d("OllehMediaPlayer", "[PlayerHandler.send] msg=" + msg);
        if ( delay > 0 )
        {
            if ( !this.sendMessageDelayed(Message.obtain(this, msg), delay) ) 
            {
                processPlayerMessage(msg);
            }
        }
        else
        {
            if ( !this.sendMessage(Message.obtain(this, msg)) ) 
            {
                processPlayerMessage(msg);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) 
    { 
        if (!processPlayerMessage(msg.what))
        {
            super.handleMessage(msg);
        }
    } 

    /**
     * Runs one command and reports whether it was recognised. Returns false when there is no
     * player control or the id is unknown. Returns true for every known id, even when the action
     * is skipped because the media service is missing.
     */
    protected boolean processPlayerMessage(int msg)
    {
        MediaService mediaService = I.R.getMediaService();
        IPlayerControl playerControl = I.R.getPlayerControlInterface();
        
        if (playerControl == null) 
        {
            return false;
        }

        switch(msg)
        {
            case MSG_PLAYER_INIT:
                // Init also requires the config to be present.
                if ( mediaService != null && I.R.getConfig() != null) 
                {
                    playerControl.doInit();
                }
                return true;
            case MSG_PLAYER_READY:
                if ( mediaService != null ) 
                {
                    playerControl.doReady();  
                } 
                return true;
            case MSG_PLAYER_START:
                if ( mediaService != null ) 
                {
                    playerControl.doStart();
                } 
                return true;
            case MSG_PLAYER_PAUSE:
                // pause only while the media service reports state 4
                if ( mediaService != null && mediaService.state() == 4 ) 
                {
                    playerControl.doPause();
                } 
                return true;
            case MSG_PLAYER_STOP:
                if ( mediaService != null ) 
                {
                    playerControl.doStop();
                } 
                return true;
            case MSG_PLAYER_NEXT:
                // Next, previous and update run without needing a media service.
                if ( playerControl != null) 
                {
                    playerControl.doNext();
                } 
                return true;
            case MSG_PLAYER_PREV:
                if ( playerControl != null ) 
                {
                    playerControl.doPrev();
                }
                return true;
            case MSG_PLAYER_HIDE_PANEL:
                try 
                {
                    // Any failure while reaching the controller panel is logged and ignored.
                    if ( playerControl != null && playerControl.getContext() instanceof PlayerActivity )
                    {
                        ((PlayerActivity)playerControl.getContext()).getControllerPanel().hidePlayPanel();
                    }
                } 
                catch (Exception e) 
                {
                    Log.d("OllehMediaPlayer","[PlayerHandler.processPlayerMessage]");
                }
                return true;
            case MSG_PLAYER_UPDATE:
                playerControl.doUpdate();
                return true;
            case MSG_SERVICE_CONNECTED:
                // Needs only the player service, not the media service.
                if ( I.R.getPlayerService() != null ) 
                {    
                    I.R.getPlayerService().onServiceConnected();
                }
                return true;
            case MSG_EXIT_PLAYER:
                // Closes the player, then calls restartPackage with the app's own package name.
                if ( playerControl != null )
                {
                    playerControl.doClose();
                }

                {
                    Context context = I.R.getApplicationContext();
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.restartPackage(context.getPackageName());
                }
                return true;
              case MSG_PLAYER_EXIT_TIMER:
                  // Closes the player without the package restart done for MSG_EXIT_PLAYER.
                  if ( playerControl != null )
                  {
                      playerControl.doClose();
                  }
                  return true;
            default:
              break;
        }
        return false;
    }
}
