/*
 * Handles taps on the player screen. A double tap toggles the video fit mode and hides the play
 * panel, and a confirmed single tap shows or hides the controller panel. Both handlers log the
 * event first and then act only when a parser is available. They look up the player activity,
 * config and media service on each call instead of holding them.
 */
package com.lormenia.player.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.media.MediaService;
import com.lormenia.ui.player.PlayerActivity;
import com.lormenia.ui.player.panel.ControllerPanel;
import com.lormenia.ui.player.panel.ViewPanel;

public class NGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private static final String TAG = "AudioEffect";
    
    /**
     * Returns true without acting when there is no parser; otherwise it returns the base
     * listener's result.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        String result = "";  
          
        int action = e.getAction();  
        float x = e.getX();  
        float y = e.getY();  
  
        result += action + ", x=" + x + ", y=" + y;  
  
        Log.d(TAG, "[onDoubleTab] " + result);  

        Log.d("OllehMediaPlayer", "[NGestureListener.onDoubleTap]");
        PlayerActivity playerActivity = (PlayerActivity)I.R.getPlayerControlInterface();
        IParser p = I.R.getParser();

        if (p != null)
        {
            boolean isVideoPlay = p.isVideo();
            if ( playerActivity != null )
            {
                ViewPanel viewPanel = playerActivity.getViewPanel();
                ConfigData config = I.R.getConfig();
                if ( viewPanel != null && config != null && isVideoPlay )
                {
                    // toggle between the two video fit modes
                    int mode = config.getVideoFitMode();
                    // Only modes 0 and 1 are swapped; any other value is written back unchanged,
                    // and the video view is still redrawn.
                    if (mode == 0)
                    {
                        mode = 1;
                    }
                    else if (mode == 1)
                    {
                        mode = 0;
                    }

                    config.setVideoFitMode(mode);
                    viewPanel.showVideoView();
                }

                // The play panel is hidden on every double tap, for audio as well as video.
                ControllerPanel cv = playerActivity.getControllerPanel();
                if ( cv != null ) 
                {
                    if (cv.isShownPlayPanel()) 
                    {
                        cv.hidePlayPanel();
                    }
                }
            }
            
            return super.onDoubleTap(e);
        }
        return true;
    }

    /**
     * Hides the controller when the play panel shows; otherwise it shows the controller with the
     * current playing and video flags. Returns false after handling, and true when there is no
     * parser.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        String result = "";  
        
        int action = e.getAction();  
        float x = e.getX();  
        float y = e.getY();  
  
        result += action + ", x=" + x + ", y=" + y;  
        
        Log.d(TAG, "[onSingleTapConfirmed] " + result); 
        
        Log.d("OllehMediaPlayer", "[NGestureListener.onSingleTapConfirmed]");
        PlayerActivity playerActivity = (PlayerActivity)I.R.getPlayerControlInterface();
        MediaService mediaService = I.R.getMediaService();
        IParser p = I.R.getParser();
        if (p != null)
        {   
            // Without a media service, the panel is shown as not playing.
            boolean isPlaying = false;
            if (mediaService != null)
            {
                isPlaying = mediaService.isPlayingMedia();
            }
            
            boolean isVideoPlay = p.isVideo();
            
            if ( playerActivity != null )
            {
                ControllerPanel cv = playerActivity.getControllerPanel();
                if ( cv != null ) 
                {
                    if (cv.isShownPlayPanel()) 
                    {
                        cv.hidePlayPanel();
                    }
                    else 
                    {
                        cv.showControllerPanel(isPlaying, isVideoPlay);
                    }
                }
            }

            Log.d("OllehMediaPlayer", "[NGestureListener.onSingleTapConfirmed] done");
            return false;
        }
        return true;
    }
    
}
