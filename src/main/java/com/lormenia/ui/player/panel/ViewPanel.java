/*
 * Switches the player screen between an audio display and a video surface, and relays surface
 * lifecycle events to a SurfaceListener. The constructor runs initPanel, which casts the context
 * to PlayerActivity and looks up views, so that activity's layout must already be inflated. For
 * audio, showThumbNailView shows album art in portrait or a DSGallery cover flow in landscape, and
 * builds the gallery lazily from the shared parser in I.R. For video, showVideoView creates one
 * SurfaceView, registers this panel as its holder callback, and reuses it until releaseVideoView
 * drops it. resizeVideoView sizes the video container from the config fit mode and the screen and
 * video sizes held in I.R.
 */
package com.lormenia.ui.player.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.ui.player.PlayerActivity;
import com.lormenia.ui.player.component.DSAudioGalleryAdapter;
import com.lormenia.ui.player.component.DSGallery;

/**
 * The View panel class to control Surface View and AlbumView(CoverFlow)  
 */
public class ViewPanel extends Panel implements android.view.SurfaceHolder.Callback {	

	/**
	 * Layout containers of the player screen
	 */
	protected ViewGroup mMainLayout = null;
	/**
	 * showThumbNailView and showVideoView always set these two layouts to opposite states, one
	 * VISIBLE and the other GONE.
	 */
	protected ViewGroup mAudioLayout = null;
	protected ViewGroup mVideoLayout = null;
	protected ViewGroup mCoverLayout = null;

	/**
	 * Surface listener interface instance
	 */
	protected SurfaceListener mCallback = null;

	/**
	 * The Layout parameters instance to set full screen to surface view.
	 */
	protected ViewGroup.LayoutParams mFillParentLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Fallback background drawable that showThumbNail uses when loading the thumbnail URI throws.
	 */
	protected int mBasicID = R.drawable.player_basic_01;
	/**
	 * The SurfaceView instance for video playback
	 */
	protected SurfaceView mVideoView = null;
	/**
	 * Album art shown in portrait mode; showCoverFlow hides it while the gallery is shown.
	 */
	protected ImageView mAlbumView = null;
	/**
	 * Set by setThumbNailUri and read only by showThumbNail, so a new URI appears on the next
	 * showThumbNail call.
	 */
	protected Uri mThumbnailUri = null;

	/**
	 * The TextView instance
	 */
	protected TextView mCoverFlowArtist = null;
	protected TextView mCoverFlowSong = null;
	
	/**
	 * The AudioGallery instance
	 */
	protected DSGallery mCoverFlow = null;
	
	/**
	 * Highlight image that replays mLightBar on each showCoverFlow call with a parser.
	 */
	protected ImageView mCoverLight = null;
	/**
	 * The AudioGalleryAdapter instance
	 */
	protected DSAudioGalleryAdapter mCoverFlowAdapter = null;
	protected Animation mLightBar = null; 
	protected Animation mNextAnimation = null;
	/**
	 * The ViewPanel constructor
	 * @param context Player activity instance
	 */
	public ViewPanel(Context context) {
		super(context);
		// Views are looked up here, once, at construction.
		initPanel();
	}

	/**
	 * The View initialization procedure.
	 */
	@Override
	public void initPanel(){		
		Log.d("OllehMediaPlayer", "[ViewPanel.onInitViews]");
		if(mContext != null){
			mVideoView = null;
			// Throws ClassCastException if the context is not a PlayerActivity.
			PlayerActivity activity = (PlayerActivity) mContext;

			if(activity != null){
				mMainLayout = (ViewGroup) activity.findViewById(R.id.player_activity_layout);				
				mAudioLayout = (ViewGroup) activity.findViewById(R.id.audio_layout);
				mVideoLayout = (ViewGroup) activity.findViewById(R.id.video_layout);						
			}

			mCoverLayout = (ViewGroup) activity.findViewById(R.id.cover_flow_layout);
			mAlbumView =  (ImageView) activity.findViewById(R.id.cover_art);				
			mCoverFlowArtist = (TextView) activity.findViewById(R.id.cover_flow_artist);
			mCoverFlowSong = (TextView) activity.findViewById(R.id.cover_flow_song);
			mCoverLight = (ImageView) activity.findViewById(R.id.cover_flow_light);
			mLightBar = AnimationUtils.loadAnimation(mContext, R.anim.light_bar);
			mNextAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_left_in);		
					

			if(mAlbumView != null){
				// Scales the album view's layout width and height through I.U's pixel conversion.
				// This happens once per initPanel call.
				resizeLayoutParams(mAlbumView, true, true);
			}
		}		
	}
	
	/**
     * The ViewPanel release procedure.
     */	
	@Override
	public void releasePanel() {		
		// Detaching the gallery and dropping the adapter means the next showCoverFlow builds both
		// again.
		if (mCoverFlow != null) {									
			if (mCoverLayout != null) {
				mCoverLayout.removeView(mCoverFlow);
			}
			mCoverFlow = null;
		}

		if (mCoverFlowAdapter != null) {
			mCoverFlowAdapter = null;
		}		
	}

	/**
	 * To set on surface view listner.
	 * @param callback Surface view listener
	 */
	public void setOnSurfaceViewListener(SurfaceListener callback){
		// Holds a single listener; a later call replaces it, and null stops forwarding.
		mCallback = callback;
	}

	/**
	 * To implements Surface holder callback function like surfaceCreated, 
	 * surfaceChanged and surfaceDestroyed    
	 * @param holder Surface holder instance
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("OllehMediaPlayer", "[ViewPanel.surfaceCreated] SurfaceHolder=" + holder);		
		if(mCallback != null){
			mCallback.surfaceCreated(holder);
		}
	}	

	@Override
	public void  surfaceChanged(SurfaceHolder holder, int format,int width, int height) {				
		Log.i("OllehMediaPlayer", "[ViewPanel.surfaceChanged] SurfaceHolder=" + holder);
		
		if(mCallback != null){
			mCallback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("OllehMediaPlayer", "[ViewPanel.surfaceDestroyed] SurfaceHolder=" + holder);
		// Once unregistered, this holder no longer reports to the panel. Only a SurfaceView that
		// showVideoView creates after releaseVideoView registers the panel again.
		holder.removeCallback(this);				
		if(mCallback != null){
			mCallback.surfaceDestroyed(holder);				
		}
	}
	
	public int getCenterIndex() {
		// Returns 0 when no gallery exists, for example in portrait or after showThumbNail.
		return (mCoverFlow != null) ? mCoverFlow.getCenterIndex() :0;
	}

	/**
	 * To show CoverFlow when the orientation mode change LANDSCAPE from PORTRIATE
	 */
	public void showCoverFlow() {		
		if (mAlbumView != null) {
			mAlbumView.setVisibility(View.INVISIBLE);
		}		
		// Without a parser or a cover layout, the only effect of this method is hiding the album
		// art.
		IParser parser = I.R.getParser();	
		if (parser != null && mCoverLayout != null) {			
			PlayerActivity activity = (PlayerActivity) mContext;
			// The fullscreen flag is only added here; showThumbNail does not clear it.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Shows the titles of the parser's current item before the gallery is built or
			// repositioned.
			showSubjectForCoverFlow(parser.getSubject(), parser.getArtistName());
			if (mCoverFlowAdapter == null) {				
				mCoverFlowAdapter = new DSAudioGalleryAdapter(mContext, I.R.getParser());
				// The adapter's item count is taken from the parser's count.
				mCoverFlowAdapter.setCount(parser.getCount());
			}					
			
			if (mCoverFlow == null) {
				Log.d("OllehMediaPlayer", "[ViewPanel.showCoverFlow] new AudioGallery");

				// The gallery subclass reports to the controller panel: touch passes -1 to
				// setGalleryButton, and a newly centered item passes its position after updating
				// the titles.
				mCoverFlow = new DSGallery(mContext) {

					@Override
					public void onTouch(boolean onTouch){
						if (onTouch) {
							PlayerActivity activity = (PlayerActivity) ViewPanel.this.mContext;
							activity.getControllerPanel().setGalleryButton(-1);
						}
					}

					@Override
					public void onCenter(int position) {
						// Any exception from the parser lookups for this position is swallowed, so
						// the titles and gallery button stay as they were.
						try {
							String subject = I.R.getParser().getSubject(position);
							String artist = I.R.getParser().getArtistName(position);

							showSubjectForCoverFlow(subject, artist);
							PlayerActivity activity = (PlayerActivity) ViewPanel.this.mContext;
							activity.getControllerPanel().setGalleryButton(position);
							
						} catch (Exception e) {
						} 

					}
				};

				mCoverFlow.setLayoutParams(mFillParentLayout);								
				mCoverFlow.setAdapter(mCoverFlowAdapter);
				// Item spacing depends on the device width
				int width = Util.getDeviceWidth(mContext);
	            // Spacing matches exact widths only: 360 gives 22, 400 gives 10, and any other
	            // width, such as 480, gives 1.
	            switch (width) {
				case 360:
					mCoverFlow.setSpacing(22);
					break;

				case 400:
					mCoverFlow.setSpacing(10);
					break;
				default:
					mCoverFlow.setSpacing(1);
					break;
				}
				// The gallery starts centered on the parser's current index.
				mCoverFlow.setSelection(I.R.getParser().getIndex(), true);
				mCoverFlow.setAnimationDuration(500);
				mCoverFlow.setCallbackDuringFling(true);
				mCoverFlow.setSoundEffectsEnabled(false); 
			
				mCoverLayout.addView(mCoverFlow);
			} else {		
				Log.i("OllehMediaPlayer", "[ViewPanel.showCoverFlow] index=" + parser.getIndex());
				// Repositioning is skipped while the gallery is moving, so a fling in progress is
				// not cut short.
				if (!mCoverFlow.isMoving()) {
					// When the selection already equals the index, it is simply set again.
					// Otherwise the gallery selects the item before the index and sends a right
					// key so it animates onto the index. For example, with index 5 and selection
					// 2, it selects 4 and then moves to 5. Index 0 has no item before it, so it is
					// selected directly.
					if(mCoverFlow.getSelectedItemPosition() == I.R.getParser().getIndex()) {
						mCoverFlow.setSelection(I.R.getParser().getIndex(), true); 
					} else if(I.R.getParser().getIndex() != 0) {						
						mCoverFlow.setSelection(I.R.getParser().getIndex()-1, true); 
						mCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					} else {
						mCoverFlow.setSelection(I.R.getParser().getIndex(), true); 
					}
				}

				// The count is updated only when the playlist size changed, but
				// notifyDataSetChanged runs on every call.
				if (parser.getCount() != mCoverFlowAdapter.getCount()) {			
					Log.i("OllehMediaPlayer", "[ViewPanel.showCoverFlow] do notifyDataSetChanged");
					mCoverFlowAdapter.setCount(parser.getCount());					
				}	
				mCoverFlowAdapter.notifyDataSetChanged();
			}
			mCoverLight.startAnimation(mLightBar);
		}
	}

	public void showSubjectForCoverFlow(String subject, String artist) {		
		// Nothing changes when the shown song text equals the subject. The artist is then left as
		// it was, even if it differs.
		if (!mCoverFlowSong.getText().equals(subject)) {
			try {
				mCoverFlowSong.setText(subject);
				mCoverFlowArtist.setText(artist);

				// Marquee scrolling needs single-line text and the selected state; the artist view
				// gets the same settings.
				mCoverFlowSong.setSingleLine();
				mCoverFlowSong.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mCoverFlowSong.setSelected(true);
				mCoverFlowArtist.setSingleLine();
				mCoverFlowArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mCoverFlowArtist.setSelected(true);

				mCoverFlowSong.setVisibility(View.VISIBLE);
				mCoverFlowArtist.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			} 
		}
	}

	/**
	 * To show ThumbNail when the orientation mode change PORTRIATE from LANDSCAPE 
	 */
	public void showThumbNail() {
		Log.d("OllehMediaPlayer", "[ViewPanel.showThumbNail]");

		// The gallery is detached and the references dropped; the next showCoverFlow builds a
		// fresh adapter and gallery.
		if (mCoverFlow != null && mCoverLayout != null) {
			mCoverLayout.removeView(mCoverFlow);
		}
		mCoverFlow = null;
		mCoverFlowAdapter = null;
		
		if (mAlbumView == null) {
			Log.d("OllehMediaPlayer", "[ViewPanel.showThumbNail] no album view");			
		} else {			
			try {
				// FIT_XY stretches the image to the view bounds without keeping aspect ratio. If
				// setImageURI throws, the mBasicID background is used instead.
				mAlbumView.setScaleType(ImageView.ScaleType.FIT_XY);
				mAlbumView.setImageURI(mThumbnailUri);
			} catch (Exception e) {				
				mAlbumView.setBackgroundResource(mBasicID);
			}
			mAlbumView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * To determine which ThumbNailView should show.
	 * If the orientation mode is LANDSCAPE show CoverFlow. Otherwise show AlbumView.
	 */
	public void showThumbNailView() {
		Log.d("OllehMediaPlayer", "[ViewPanel.showThumbNailView]");				
		
		if (mVideoLayout != null) {
			mVideoLayout.setVisibility(View.GONE);
		}
		
		if (mAudioLayout != null) {
			mAudioLayout.setVisibility(View.VISIBLE);
		}
		
		// Orientation alone chooses between the cover flow and the album art; the audio layout is
		// already visible either way.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showCoverFlow();
		} else {			
			showThumbNail();
		}
	}

	/**
	 * To set the thumbnail(AlbumView) Uri
	 * @param thumbnailUri the ThumNail Uri 
	 */
	public void setThumbNailUri(Uri thumbnailUri){
		mThumbnailUri = thumbnailUri;		
	}

	
	/**
	 * To show Videoview
	 */
	public void showVideoView() {
		Log.d("OllehMediaPlayer", "[ViewPanel.showVideoView]");
		if (mAudioLayout != null) {
			mAudioLayout.setVisibility(View.GONE);
		}
			
		if (mVideoLayout != null) {
			mVideoLayout.setVisibility(View.VISIBLE);
		}
			
		// The surface view is created once and reused until releaseVideoView sets it to null.
		if (mVideoView == null) {
			Log.d("OllehMediaPlayer", "[ViewPanel.showVideoView] create surface view");
			mVideoView = new SurfaceView(mContext);
			mVideoView.setLayoutParams(mFillParentLayout);
			SurfaceHolder sh = mVideoView.getHolder();

			Log.d("OllehMediaPlayer", "[ViewPanel.showVideoView] SurfaceHolder=" + sh);
			if(sh != null){
				// Push buffers is the surface type media playback needs on older Android releases;
				// newer releases set it automatically.
				sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				sh.addCallback(this);
			}

			// On first creation the container fills its parent; resizeVideoView runs only when an
			// existing view is shown again.
			if (mVideoLayout != null) {
				ViewGroup.LayoutParams param = mVideoLayout.getLayoutParams();

				param.width = ViewGroup.LayoutParams.FILL_PARENT;
				param.height = ViewGroup.LayoutParams.FILL_PARENT;
				mVideoLayout.setLayoutParams(param);
				mVideoLayout.addView(mVideoView);	
			}
		} else {		
			mVideoView.setVisibility(View.VISIBLE);					
			resizeVideoView();
		}
	}
	
	/**
	 * To resize videoView according to the video fit mode
	 */
	public void resizeVideoView() {		
		if (mVideoLayout != null) {
			int w = I.R.getVideoWidth();
			int h = I.R.getVideoHeight();				
			// The mode defaults to 0 when there is no config. Mode 2, or an unknown size of 0 or
			// less, falls through to fill parent.
			int mode = 0;
			ConfigData config = I.R.getConfig();
			
			if (config != null) {
				mode = config.getVideoFitMode();				
			}

			if (w > 0 && h > 0 && mode != 2) {				
				// Mode 1 keeps the native size when the video is smaller than the screen on both
				// axes. For example, 320x240 on an 800x480 screen stays 320x240.
				if (mode == 1 && w < I.R.getScreenWidth() && h < I.R.getScreenHeight()) {
					ViewGroup.LayoutParams param = mVideoLayout.getLayoutParams();
					param.width = w;
					param.height = h;
					mVideoLayout.setLayoutParams(param);

				} else {	

					// Aspect fitting happens only when a media service with a player exists;
					// otherwise the layout params stay unchanged.
					if (I.R.getMediaService() != null && I.R.getMediaService().getPlayer() != null) {									
						Log.d("OllehMediaPlayer", "[ViewPanel.resizeVideoView] content w=" + w + ",h=" + h);
						float screenRatio = (float) I.R.getScreenWidth() /(float) I.R.getScreenHeight();
						float contentRatio = (float) w /(float) h;

						Log.d("OllehMediaPlayer", "[ViewPanel.resizeVideoView] Ratio screen=" + screenRatio + ",content=" + contentRatio);

						// The comparison picks the axis to fit. On an 800x480 screen (ratio
						// 1.667), 1280x720 (ratio 1.778) becomes 800 by 720*800/1280 = 450. A
						// 640x480 video (ratio 1.333) becomes 640*480/480 = 640 by 480. Integer
						// division truncates the computed side.
						if (screenRatio < contentRatio) {
							// 여백 위 아래
							int newHeight = h * I.R.getScreenWidth() / w;
							ViewGroup.LayoutParams param = mVideoLayout.getLayoutParams();
							param.width = I.R.getScreenWidth();
							param.height = newHeight;
							mVideoLayout.setLayoutParams(param);
							Log.d("OllehMediaPlayer", "[ViewPanel.resizeVideoView] fit to horizontal size w=" + I.R.getScreenWidth() + ",h=" + newHeight);
						} else {
							// 여백 왼쪽 오른쪽							
							int newWidth = w * I.R.getScreenHeight() / h;
							ViewGroup.LayoutParams param = mVideoLayout.getLayoutParams();
							param.width = newWidth;
							param.height = I.R.getScreenHeight();
							mVideoLayout.setLayoutParams(param);
							Log.d("OllehMediaPlayer", "[ViewPanel.resizeVideoView] fit to vertical size w=" + newWidth + ",h=" + I.R.getScreenHeight());
						}
					}
				}

			} else {
				// 풀 사이즈
				ViewGroup.LayoutParams param = mVideoLayout.getLayoutParams();
				param.width = ViewGroup.LayoutParams.FILL_PARENT;
				param.height = ViewGroup.LayoutParams.FILL_PARENT;
				mVideoLayout.setLayoutParams(param);
			}
		}
	}
	
	/**
	 * To do release video view. 
	 */	
	public void releaseVideoView() {
		// Any exception from removeView is logged. The field is cleared in any case, so the next
		// showVideoView builds and registers a new SurfaceView.
		try {
			if (mVideoView != null) {											
				mVideoLayout.removeView(mVideoView);
			}
		} catch (Exception e) { 
			Log.d("OllehMediaPlayer", "[ViewPanel.releaseVideoView] remove view exception=" + e.toString());
		}
		
		mVideoView = null;
	}
	
	/**
	 * To get SuraceHolder from SurfaceView
	 * @return The SurafceHolder
	 */
	public SurfaceHolder getSurfaceHolder() {
		// Returns null when no video view exists, for example before showVideoView or after
		// releaseVideoView.
		SurfaceHolder sh = null;
		if(mVideoView != null){
			sh = mVideoView.getHolder();
		}
		Log.d("OllehMediaPlayer", "[ViewPanel.getSurfaceHolder] SurfaceHolder=" + sh);
		return sh;
	}
	
	/**
	 * The interface SurfaceListener for Surfaceview holder callback function 
	 *
	 */
	public interface SurfaceListener { // 서피스뷰리스너
		/**
		 * The three methods receive the SurfaceHolder events that ViewPanel forwards unchanged,
		 * only while a listener is set.
		 */
		public void surfaceCreated(SurfaceHolder holder);
		void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
		void surfaceDestroyed(SurfaceHolder holder);
	}
}
