/*
 * Keeps the player's process-wide state in a single enum instance: the current and previous
 * content parsers, the config, the message and popup managers, the network manager, the equalizer,
 * and screen and activity bookkeeping. createInitialization must run first; it stores the
 * application context and control interface and builds the service, message, popup and network
 * objects, and any later call returns early until releaseInitialization clears its flag.
 * setContentParser then picks a parser from the config's app ID and category. initialize uses that
 * parser to pick a start position, either by showing a resume popup for streaming items or by
 * storing the position, and on the store front path it then opens the network connection. The
 * other methods hand out the shared objects, launch playlist or browser activities, broadcast the
 * playlist count, and write recent-play data taken from the current parser.
 */
package com.lormenia.player.initialization;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lormenia.player.IPlayerControl;
import com.lormenia.player.PlayerBroadcastReceiver;
import com.lormenia.player.PlayerService;
import com.lormenia.player.db.CursorParser;
import com.lormenia.player.dialog.DSProcessingPopupManager;
import com.lormenia.player.dialog.ErrorType;
import com.lormenia.player.dialog.PopupType;
import com.lormenia.player.media.MediaService;
import com.lormenia.player.message.MessageSet;
import com.lormenia.player.network.PlayerNetworkManager;
import com.lormenia.player.smi.SmiParser;
import com.lormenia.player.util.ContentInfoParser;
import com.lormenia.player.util.IParser;
import com.lormenia.player.util.Log;
import com.lormenia.player.util.NAudioEffectEx;
import com.lormenia.player.util.PackageInfoParser;

import java.io.FileDescriptor;
import java.util.Hashtable;

/**
 * 
 * Initialization 클래스
 * 초기화를 담당하고 있다.
 *
 */
public enum Initialization
{
	/** Singleton Instance	 */
	INSTANCE;
	
	/** player version */
	public String mVersion = null;
	
	/** public variable */
	public static final int MESSAGE_NET_CONNECT 		= 1;
	public static final int MESSAGE_BUFFERING 			= 2;
	public static final int MESSAGE_DOWNLOADING 		= 3;
	public static final int MESSAGE_DOWNLOAD_LICENSE 	= 4;
	public static final String KUN_EXTENTION 			= "mp4";
	public static final String VOL_SERIAL 				= "EXTERNAL";
	
	/** InterfaceParser 객체 초기화 */
	private IParser mPlayerParser = null;
	/**
	 * Audio parser parked by setContentParser when a new list replaces it, so switchAudioParser
	 * can bring it back later. After such a switch this field and mPlayerParser point to the same
	 * object, which is why setContentParser compares the two before releasing.
	 */
	private IParser mPrevParser = null;
	
	/** MessageSet 객체 초기화 */
	protected MessageSet mMessageSet = null;
	
	/** Context 객체 초기화*/
	private Application mApplicationContext = null;
	
	/** PlayerService 객체 초기화*/
	private PlayerService mPlayerService = null;
	
	/** MediaService 객체 초기화*/
	private MediaService mMediaService = null;
	
	/** PlayerControl 객체 초기화*/
	protected IPlayerControl mPlayerControlInterface = null;
	
	/** ConfigData 객체 초기화*/
	protected ConfigData mConfig = new ConfigData();
	
	/** PlayerNetworkManager 객체 초기화*/
	private PlayerNetworkManager mNetworkManager = null;
	private boolean mIsNotEnoughSpace = false;
	
	/** SmiParser */
	private SmiParser mSmiParser = null;
	
	/** seek bar progress change index */
	public final int SEEK_THREAD_TIMER = 100;
	protected boolean mProgressOnListenerFlag = false;
	
	/** 초기화를 계속 진행할지 여부 Flag */
	private boolean mContinueInitializ = false;
	
	/** 상황별 팝업 메세지들을 보여줄 어탭터가 등록된다. */
	protected DSProcessingPopupManager mProcessMessageSet = null;

	/** PlayPannel 버튼을 클릭했는지 여부*/
	private boolean mIsPanelPrevNextButtonClicked = false;
	
	/* 컨트롤 서비스 동작 여부 */
	private boolean mIsServiceAlive = false;
	
	/* Activity 시작 여부 */
	protected boolean mActivityStarted = false;
	
	/* Display Size 관련 */
	protected int mScreenWidth = 0;
	protected int mScreenHeight = 0;
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	
	/* file description Table */
	protected Hashtable<Integer, FileDescriptor> mFileTable = new Hashtable<Integer,FileDescriptor>();
	/* music thumbnail file description Table */
	protected Hashtable<Integer, FileDescriptor> mThumnNailTable = new Hashtable<Integer,FileDescriptor>();

	/**
	 * Guards createInitialization so a repeated call returns early; releaseInitialization clears
	 * it as its last step, so the next create builds every object again.
	 */
	private boolean mIsCreateInitialize = false;
	
	/**
	 * Lifecycle values stored through setPlayerActivityState and read back by
	 * getPlayerActivityState. They are instance fields of the single enum constant, and nothing
	 * here checks that a stored value lies in 0..7.
	 */
	public final int AS_NONE = 0;
	public final int AS_CREATED = 1;
	public final int AS_RESTARTED = 2;
	public final int AS_STARTED = 3;
	public final int AS_RESUMED = 4;
	public final int AS_PAUSED = 5;
	public final int AS_STOPPED = 6;
	public final int AS_DESTROYED = 7;
	
	private int mActivityState = AS_NONE;
	
	/** Equalizer 관련 변수 */
	NAudioEffectEx mAudioEffectEx = null;
	
	/**
	 * MIME type set on the playlist activity intent in callPlayerList and on the list-count
	 * broadcast in sendNowPlayListInfo.
	 */
	public final String PLAYER_INTENT_TYPE = "vnd.kaf.application.nplayer/app";
	
	/**
	 * Last toast shown; showToastMessage cancels it before showing a new one, so messages replace
	 * each other instead of queueing.
	 */
	private Toast mToast = null;
	
	/** DSProcessingPopupManager 에서 사용하는 이벤트 콜백 */
	protected DSProcessingPopupManager.DSProgressListener mAKTProcessListener = new DSProcessingPopupManager.DSProgressListener()
	{
		@Override
		public void onOK(int id)
		{
		}

		// Closing any progress popup closes the player through the control interface; with no
		// interface attached, as after releaseInitialization, nothing happens.
		@Override
		public void onClose(int id)
		{
			if( mPlayerControlInterface != null)
			{
				mPlayerControlInterface.doClose();
			}			
		}
	};
	
	/** 플레이어 호출 여부를 저장하는 SharedPreferences 이름과 키. 기본값은 false이다. */
	private final String CALL_PLAYER = "CALL_PLAYER";
	/**
	 * Key inside the CALL_PLAYER preferences file; setSendIntentFlag writes it and
	 * getSendIntentFlag reads it with false as the default.
	 */
	private final String SEND_MYSELF = "SEND_MYSELF";
	
	/**
	 * Constructor
	 */
	private Initialization()
	{  
		
	}	
	
	/**
	 * 메시지를 위한 Context를 반환해준다. 여기서 가져오는 Context는 플레이어를 호출한 Activity가 존재시 해당 Activity Context를 전달하고
	 * Activity가 존재하지 않으면 어플리케이션 Context를 전달한다.
	 * 
	 * @return Context
	 */
	private Context getMessageContext()
	{
		Log.i("OllehMediaPlayer", "[Initialization.getMessageContext]");
		Context context = null;
		
		// Uses the control interface's context only when the interface is an Activity, so dialogs
		// get an activity context. Otherwise, or when that context is null, it falls back to the
		// application context, which is still null before createInitialization.
		if( mPlayerControlInterface != null && mPlayerControlInterface instanceof Activity )
			context = mPlayerControlInterface.getContext();
		
		if( context == null )
			context = mApplicationContext;
		
		Log.d("OllehMediaPlayer", "[Initialization.getMessageContext] context=" + context );
		
		return context;
		
	}
	
	/**
	 * 플레이어 사용에 필요한 객체들을 초기화 한다. 
	 * 
	 * @param context 애플리케이션 context
	 * @param playercontrol 콜백용 콘트롤 인터페이스 
	 * @return 항상 true
	 */
	public boolean createInitialization( Context context, IPlayerControl playercontrol )
	{
		// A repeated call keeps the existing control interface and objects and still returns true;
		// only releaseInitialization clears the flag.
		if( mIsCreateInitialize == true )
		{
			Log.i( "OllehMediaPlayer", "[Initialization.createInitialization] already created.");
			return true;
		}
		Log.i( "OllehMediaPlayer", "[Initialization.createInitialization]");
		
		// The application context is kept because it outlives the calling activity; it serves as
		// the fallback context in most methods below.
		mApplicationContext = (Application) context.getApplicationContext();
		mPlayerControlInterface = playercontrol;
		
		// Cleared so that no parser exists until setContentParser builds one.
		mPlayerParser = null;
		
		/** 필요한 인스턴스 생성 */
		mPlayerService = new PlayerService( mPlayerControlInterface );
		mMessageSet = new MessageSet(); // 업데이트 팝업 등 메시지 표시를 위해서 초기화 시점에서 생성한다.
		
		/** 진행 상황 팝업 메세지들을 관리하는 객체를 생성 한다. */
		mProcessMessageSet = new DSProcessingPopupManager( mAKTProcessListener );
		
		/** Network 매니져 생성 */
		mNetworkManager = new PlayerNetworkManager( mPlayerControlInterface.getContext() );
					
		/** Config 초기화 */
		mConfig.resetConfig();
		
		/* 실행되고 있는 패키지 버전 정보를 읽어서 저장해 준다. */
		PackageInfoParser pi = new PackageInfoParser();
		mVersion  = pi.getPlayerVersion();
		
		mIsCreateInitialize = true;
		
		// 이퀄라이져 생성
		initAudioEffectEx();
		
		return true;
	}
	
	/**
	 * 모든 객체의 할당을 해제한다 .  말그대로 리셋... - 키 입력 등 조건이 발생하면 초기화 한다. (업데이트 등도 포함)
	 */
	public void releaseInitialization()
	{
		Log.d( "OllehMediaPlayer", "[Initialization.releaseInitialization]");
		
		if (mPlayerParser != null)
		{
			mPlayerParser.release();
			mPlayerParser = null;
		}
		
		// Only the file descriptor table is cleared here. mThumnNailTable and mPrevParser are not
		// touched.
		if( mFileTable != null )
			mFileTable.clear();
		
		if (mProcessMessageSet != null)
		{
			mProcessMessageSet.release();
			mProcessMessageSet = null;
		}
		
		/** MessageSet 초기화 */
		if( mMessageSet != null )
		{
			mMessageSet.release();
			mMessageSet = null;
		}
		
		/** Config 저장 */
		if( mConfig != null )
			mConfig.saveConfig(mApplicationContext);
		
		/** Context 초기화 */
		mPlayerControlInterface = null;
		
		/** Network 매니져 종료 */
		if( mNetworkManager != null )
			mNetworkManager.networkClose();

		// The manager is closed first and then dropped, so getNetworkManager returns null until
		// the next createInitialization.
		mNetworkManager = null;
		
		// The equalizer is released last. mApplicationContext, mConfig and mPlayerService stay
		// set, so a later releaseParser can still save the config with the application context.
		releaseAudioEffectEx();
		
		mIsCreateInitialize = false;
	}
	
	/**
	 * 이전 파서를 해제한다.
	 */
	public void releasePrevParser()
	{
		// After switchAudioParser this object can also be the current mPlayerParser, so releasing
		// it here releases the current parser as well.
		if (mPrevParser != null)
		{
			mPrevParser.release();
			mPrevParser = null;
		}
	}
	
	/**
	 * 
	 * ContentsBox를 위한 Parser를 생성 한다.
	 * 
	 * @return true: 성공 , false: 실패 
	 */
	public boolean setContentParser()
	{
		Log.i("OllehMediaPlayer", "[Initialization.setContentParser]");
		
		String listType = mConfig.getParameterListType();
		Log.d("OllehMediaPlayer", "[Initialization.setContentParser] listType=" + listType );
		// Only list types starting with "N" retire the existing parser: an audio parser is parked
		// in mPrevParser and any other kind is released. For other list types the current parser
		// stays and is reused or overwritten below.
		if( listType != null && listType.startsWith("N") && mPlayerParser != null )
		{
			// 오디오 파서이면 이전 파서로 보관하고, 아니면 해제한다.
			if( mPlayerParser.isAudio() == true )
			{
				// A different parser already parked is released first, so at most one previous
				// parser is kept. The identity check avoids releasing the object that is about to
				// be parked, which is the case when switchAudioParser made the parked parser
				// current.
				if( mPrevParser != null && mPrevParser != mPlayerParser )
				{
					mPrevParser.release();
					mPrevParser = null;
				}
				
				mPrevParser = mPlayerParser;
			}
			else
			{
				mPlayerParser.release();
				mPlayerParser = null;
			}
			
			Log.d("OllehMediaPlayer", "[Initialization.setContentParser] mPlayerParser=" + mPlayerParser + ", mPrevParser=" + mPrevParser );
		}
		
		switch (mConfig.getAppID())
		{
			case ConfigData.APP_ID_LAUNCHER:
				// The launcher path reuses any parser that survived the step above and only
				// creates an empty ContentInfoParser when none exists.
				if( mPlayerParser == null )
					mPlayerParser = new ContentInfoParser();
				
				// For this app ID callContentsBox closes the player and returns DS_ERROR_NONE, or
				// DS_CONTENTBOX_CONNECT_FAILED if closing throws. The parser is cleared only when
				// the result is DS_CONTENTBOX_NOT_INSTALLED.
				if( callContentsBox() == DSError.DS_CONTENTBOX_NOT_INSTALLED )
					mPlayerParser = null;
				break;
	
			case ConfigData.APP_ID_CONTENTS_BOX:
			case ConfigData.APP_ID_STOREFRONT:
			case ConfigData.APP_ID_KUN:
			case ConfigData.APP_ID_EBOOK:
			case ConfigData.APP_ID_MMSPLUS:
			case ConfigData.APP_ID_SFLOCAL:
			{
				int category = mConfig.getCategory();
				// Category 0 selects a ContentInfoParser; any other category selects a
				// CursorParser built from that category and the content info strings held in the
				// config.
				if( category == 0 )
				{
					mPlayerParser = new ContentInfoParser();
				}
				else
				{
					String[] contentinfos = mConfig.getParameterContentInfo();
					mPlayerParser = new CursorParser( category, contentinfos );	
				}
				
				Log.d("OllehMediaPlayer", "[Initialization.setContentParser] mPrevParser=" + mPrevParser + ", mPlayerParser=" + mPlayerParser );
				
				// 패러 모드 변경시에 이쪽으로 타고 들어오는데, 기존 셀렉션목록을 폐기하고 새롭게 만든다.
				if (mPlayerParser.makeContentList( mApplicationContext, false ) == false )
				{
					mPlayerParser = null; // make 실패시 이쪽으로 들어온다.
					if( mMessageSet != null ) mMessageSet.handleErrorMessage( getMessageContext(), ErrorType.PARAMETER_INVALID );
					return false;
				}
				break;
			}
	
			// Any app ID not listed above clears the parser, reports PARAMETER_INVALID and returns
			// false.
			default: // 예외처리
			{
				mPlayerParser = null;
				if( mMessageSet != null ) mMessageSet.handleErrorMessage( getMessageContext(), ErrorType.PARAMETER_INVALID );
				return false;
			}
		}
		
		return true;
	}	
	
	/**
	 * AppID별 초기화 분기 처리를 담당한다.
	 */
	public void initialize()
	{
		Log.i("OllehMediaPlayer", "[Initialization.initialize]");
		Log.d("OllehMediaPlayer", "[Initialization.initialize] mContinueInitializ : " + mContinueInitializ);
		
		// Runs when setContinueInitialize(true) was called or when the current parser holds video;
		// an audio parser without the flag is skipped. The flag is consumed here, so the next
		// audio start needs it set again.
		if( mContinueInitializ == true || ( mPlayerParser != null && mPlayerParser.isVideo() == true ) )
		{
			mContinueInitializ = false;
			
			if( mPlayerParser != null )
			{
				// The launcher and APP_ID_KUN fall into the default branch and start nothing here,
				// though the new-content flag below is still reset.
				switch( mConfig.getAppID() )
				{
				case ConfigData.APP_ID_CONTENTS_BOX:
				case ConfigData.APP_ID_EBOOK:
				case ConfigData.APP_ID_MMSPLUS:
				case ConfigData.APP_ID_SFLOCAL:
					InitializeContentBox();
					break;

				case ConfigData.APP_ID_STOREFRONT:
					InitializeStoreFront();
					break;

				default : break;
				}
			}
			
			// Reset runs even when there is no parser, and always after InitializeStoreFront has
			// read isNewContent.
			mConfig.resetIsNewContent();
		}
		else
		{
			Log.d("OllehMediaPlayer", "[Initialization.initialize] do not initialize");
		}
	}	
	
	/**
	 * 
	 * 콘텐츠 계열 AppID일 경우 호출
	 * 
	 * - 스트리밍 이어보기 여부 판단 후 재생 위치를 설정한다.
	 */
	public void InitializeContentBox()
	{
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox]");
		
		// An empty or missing list returns without calling doReady.
		if (mPlayerParser == null || mPlayerParser.getCount() <= 0)
		{			
			return;
		}
		
		// A streaming item with a saved position above 0 shows the resume popup and returns before
		// doReady. Unlike InitializeStoreFront, isNewContent is not checked here. getContext is
		// called without a null check, so a control interface must be attached.
		if (((0 < mPlayerParser.getPlayPosition()) && (null != getMessageSet())) && mPlayerParser.isStreaming() == true)
		{
			Context context = mPlayerControlInterface.getContext();
			if( context == null )
				context = mApplicationContext;
			
			if( context != null )
			{
				getMessageSet().handlePopupMessage(context, PopupType.STREAMING_CONTINUE_PLAY);
				return;
			}
		}
		
		// Play starts at 0 for audio, or for a local item when neither the stop-for-sub-activity
		// option nor the continuous-local-play option is set; otherwise it resumes at the parser's
		// position. Example: local video with PLAYER_OPTION_CONTINUOUS_PLAY_WHEN_LOCAL set and
		// position 120000 stores 120000, while the same item as audio stores 0.
		if (((false == mConfig.isFlag(ConfigData.PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY)) && (false == mPlayerParser.isStreaming()) && (false == mConfig.isFlag(ConfigData.PLAYER_OPTION_CONTINUOUS_PLAY_WHEN_LOCAL))) || (true == mPlayerParser.isAudio()))
		{
			Log.d("OllehMediaPlayer", "[Initialization.InitializeContentBox] setMediaPlayTime=0");
			mConfig.setMediaPlayTime(0);
		}
		else
		{
			Log.d("OllehMediaPlayer", "[Initialization.InitializeContentBox] setMediaPlayTime=" + mPlayerParser.getPlayPosition() );
			mConfig.setMediaPlayTime(mPlayerParser.getPlayPosition());
		}
		
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox] isAudio? : "+mPlayerParser.isAudio());
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox] sub activity? : "+mConfig.isFlag(ConfigData.PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY));
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox] streaming? : "+mPlayerParser.isStreaming());
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox] continue? : "+mConfig.isFlag(ConfigData.PLAYER_OPTION_CONTINUOUS_PLAY_WHEN_LOCAL));
		Log.i("OllehMediaPlayer", "[Initialization.InitializeContentBox] config media time : "+mConfig.getMediaPlayTime());
		
		// doReady is reached only on this path, never after the empty-list or popup returns.
		if (mPlayerControlInterface != null) mPlayerControlInterface.doReady();
	}
	
	/**
	 * 
	 * 스토어프론트 AppID일 경우 호출
	 * 
	 * 1) 스트리밍 이어보기 여부 판단
	 * 2) 재생 위치 설정 후 네트워크 연결
	 */
	public void InitializeStoreFront()
	{
		Log.d("OllehMediaPlayer", "[Initialization.InitializeStoreFront]");
		
		if (mPlayerParser == null || mPlayerParser.getCount() <= 0)
		{			
			return;
		}
		
		Log.d("OllehMediaPlayer", "[Initialization.InitializeStoreFront] sub activity?=" + mConfig.isFlag(ConfigData.PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY));
		Log.d("OllehMediaPlayer", "[Initialization.InitializeStoreFront] streaming?=" + mPlayerParser.isStreaming());
		Log.d("OllehMediaPlayer", "[Initialization.InitializeStoreFront] play Position=" + mPlayerParser.getPlayPosition());
		
		// The resume popup needs all five conditions: new content, no stop for a sub-activity, a
		// position above 0, streaming, and a message set. Re-entering the same content, where
		// isNewContent is false, skips the popup and resumes straight at the saved position.
		if (true == mConfig.isNewContent()
				&& (false == mConfig.isFlag(ConfigData.PLAYER_OPTION_STOP_FOR_SUB_ACTIVITY))
				&& (0 < mPlayerParser.getPlayPosition())
				&& (true == mPlayerParser.isStreaming())
				&& (null != getMessageSet()))
		{
			Context context = mPlayerControlInterface.getContext();
			if( context == null )
				context = mApplicationContext;
			
			if( context != null )
			{
				getMessageSet().handlePopupMessage(context, PopupType.STREAMING_CONTINUE_PLAY);
				return;
			}
		}
		Log.d("OllehMediaPlayer", "[Initialization.InitializeStoreFront] start position="+mPlayerParser.getPlayPosition());
		// Unlike the content box path, the start time here is always the parser's position, even
		// for audio or local items.
		mConfig.setMediaPlayTime(mPlayerParser.getPlayPosition());
		
		// The connection is opened only when no popup was shown, and mNetworkManager must exist,
		// so createInitialization must have run.
		mNetworkManager.networkConnect( true, true );
	}	
	
	/**
	 * 패치 가능 버전이 있는 경우 동작한다. - 업데이트 팝업을 표시한다.
	 */
	public void updatePlayer()
	{
		Log.i("OllehMediaPlayer", "[Initialization.updatePlayer]");
		if (null != mMessageSet)
		{
			try
			{
				Log.d( "OllehMediaPlayer", "[Initialization.updatePlayer] getMessageContext="+getMessageContext());
		        
				// The update popup appears only when the current control interface is an Activity
				// that is not finishing; a non-Activity interface, or none, shows nothing.
				// Exceptions from showing the popup are logged and swallowed.
				IPlayerControl playercontrol = SingletonRegistry.initialization.getPlayerControlInterface();
				if( playercontrol != null && playercontrol instanceof Activity )
				{
					Activity activity = (Activity)playercontrol;
					if(activity.isFinishing())
					{
						Log.d("OllehMediaPlayer", "[Initialization.updatePlayer] activity is in the process of finishing");
						return;
					}
					else
					{
						mMessageSet.handlePopupMessage(playercontrol.getContext(), PopupType.UPDATE_PLAYER);
					}
				}
			}
			catch (Exception e)
			{
				Log.w("OllehMediaPlayer", "[Initialization.updatePlayer] Exception=" + e.toString());
			}
		}
		else
		{
			Log.d("OllehMediaPlayer", "[Initialization.updatePlayer] HUK" );
		}
	}	
	
	/**
	 * 패치 가능 버전이 있는 경우 동작한다. - 업데이트를 요청하고 플레이어를 종료한다.
	 */
	public void updateAndClosePlayer()
	{
		Log.i("OllehMediaPlayer", "[Initialization.updateAndClosePlayer]");
		// Requires an attached control interface; only a null context from it falls back to the
		// application context.
		Context context = mPlayerControlInterface.getContext();
		if( context == null )
			context = mApplicationContext;
		
		if( context != null )
		{
			Log.d( "OllehMediaPlayer", "[Initialization.updateAndClosePlayer] do update");
			// The service is addressed by MIME type alone and receives this package's name in the
			// "packagename" extra.
			Intent intent = new Intent();
			intent.putExtra("packagename", context.getPackageName());
			intent.setType("vnd.show.app.manager/vnd.update");
			
			context.startService(intent);
			
			// The player is closed before the package restart below, so the close runs while the
			// context is still usable.
			mPlayerControlInterface.doClose();
			
			// 패키지 재시작
			ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage( context.getPackageName() );
		}
	}
	
	// 다운로드 기능은 지원하지 않는다.
	public boolean isDownloading()
	{
		return false;
	}
	
	// 이미 존재하는 파일에 대한 팝업 처리
	public void alreadyFileExists()
	{
		Log.d( "OllehMediaPlayer", "[Initialization.alreadyFileExists] call popup - already exist, contenxt=" + getMessageContext());
		// mMessageSet must exist, which holds only between createInitialization and
		// releaseInitialization.
		mMessageSet.handlePopupMessage( getMessageContext(), PopupType.FILE_EXIST_MESSAGE );		
	}
	
	/**
	 * 파서에 URL이 없을 경우 리턴되는 값을 null로 설정한다
	 * 널 체크가 필요한 경우 체크해서 사용해야 함...
	 * 
	 * @return uri or null
	 */
	public String getFullPath()
	{
		String strPath = null;
		
		// Returns null when there is no parser or the parser has no URL.
		if( mPlayerParser != null && mPlayerParser.getUrl() != null )
		{
			String uri_path = mPlayerParser.getUrl();
			Log.d("OllehMediaPlayer", "uri_path=" + uri_path);
			if(uri_path.startsWith("file://"))
			{
				uri_path = uri_path.substring(7);
			}
			
			if(uri_path.startsWith("http://"))
			{
				strPath = uri_path;
			}
			else
			{
				// Every '#' becomes %24 before Uri.parse and every %24 becomes '#' afterwards, and
				// the result is built from the string rather than the parsed Uri. So
				// "/music/a#1.mp3" comes back as "/music/a#1.mp3", and a literal "a%24b" in a path
				// comes back as "a#b".
				uri_path = uri_path.replaceAll("#", "%24");
				
				Uri uri = Uri.parse( uri_path );
				uri.getPath();
	
				strPath = uri_path.replaceAll("%24", "#");
			}
		}

		Log.d("OllehMediaPlayer", "uri_path=" + strPath);
		return strPath;
	}
	
	/**
	 * KUN 브라우저를 호출한다. 리턴 URL이 없으면 호출하지 않는다.
	 */
	public void callKunBrowser()
	{
		Log.i("OllehMediaPlayer", "[Initialization.callKunBrowser]" );

		try
		{
		    Intent i = new Intent("android.intent.action.KUN_VIEW");
		    i.setType("vnd.kaf.application.kun/uri");
		    
		    // Nothing is launched when the config has no return URL; otherwise the URL goes in the
		    // "URL" extra along with a fixed caller name.
		    String reutnURL = SingletonRegistry.initialization.getConfig().getParameterReturnUrl();
		    if (null != reutnURL)
		    {		    	
				i.putExtra("URL",reutnURL);
				i.putExtra("CALLER_NAME", "ret_magicn_fimmplayer");
				
				// The control interface's context is preferred, with the application context as
				// fallback. Any exception from startActivity, including a missing handler for the
				// action, is logged and swallowed.
				Context context = null;
				if( mPlayerControlInterface != null )
					context = mPlayerControlInterface.getContext();
				else if ( mApplicationContext != null )
					context = mApplicationContext;
				
				context.startActivity(i);
				Log.d("OllehMediaPlayer", "[Initialization.callKunBrowser] call KUN" );
		    }
		    else
		    {
		    	Log.d("OllehMediaPlayer", "[Initialization.callKunBrowser] there is no return URL" );
		    }
		}
		catch (Exception e)
		{
			Log.w("OllehMediaPlayer", "[Initialization.callKunBrowser] Exception=" + e.toString() );
		}
	}
	
	/**
	 * CUB 호출 
	 * AppID가 1이면 플레이어를 닫는다.
	 */
	public DSError callContentsBox()
	{
		Log.d( "OllehMediaPlayer", "[Initialization.callContentsBox]" );

		try
		{
			// Only the launcher app ID closes the player; every other app ID returns DS_ERROR_NONE
			// without doing anything.
			if(mConfig.getAppID() == ConfigData.APP_ID_LAUNCHER)
			{
				if(mPlayerControlInterface != null)
					mPlayerControlInterface.doClose();
			}
		}
		catch (Exception e)
		{
			Log.e("OllehMediaPlayer", "[Initialization.callContentsBox] Exception Error : "+e.toString());
			return DSError.DS_CONTENTBOX_CONNECT_FAILED;
		}
		
		return DSError.DS_ERROR_NONE;
	}	

	/**
	 * 재생 목록 화면을 호출한다.
	 */
	public void callPlayerList( String appid )
	{
		// Does nothing when the current list is missing or empty.
		if (mPlayerParser == null || mPlayerParser.getCount() <= 0)
		{			
			return;
		}
		
        try
        {
    		Intent i = new Intent("android.intent.action.PLAY_LIST_VIEW");
    		// FLAG_ACTIVITY_NEW_TASK lets the application context start the activity when no
    		// control interface is attached.
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.setType( SingletonRegistry.initialization.PLAYER_INTENT_TYPE  );
    		i.putExtra("appid", appid );
            
    		if( mPlayerControlInterface != null )
    			mPlayerControlInterface.getContext().startActivity(i);
    		else if( mApplicationContext != null )
    			mApplicationContext.startActivity(i);
    		
        }
		catch (Exception e)
		{
			Log.e("OllehMediaPlayer", "[Initialization.callPlayerList] Exception Error : "+e.toString());
		}
	}
	
	/**
	 * 그룹 보기로 인자값을 처리하도록 한다.
	 */
	public void callMediaView( Intent receiveIntent )
	{ 
		ConfigData config = SingletonRegistry.initialization.getConfig();

		String listid = receiveIntent.getStringExtra("listId");
		String appid = receiveIntent.getStringExtra("appid");
		Log.d("OllehMediaPlayer", "[Initialization.callMediaView] appid="+appid+", listid="+listid);
		// The incoming intent is applied only when both its appid and listId match the current
		// config, ignoring case. An intent without the appid extra throws NullPointerException
		// here, and so does one without listId when the appid matches.
		if (true == appid.equalsIgnoreCase(config.getParameterAppID()) 
				&& true == listid.equalsIgnoreCase(config.getParameterListID()))
		{
			config.parsingParameterSub(receiveIntent);
			
			return;
		}
		else
		{
			Log.d("OllehMediaPlayer", "[Initialization.callMediaView] listid or appid is different. receive listid : " + listid + ", nowListID = " + config.getParameterListID() );
		}
		
		return ;
	}
	
	/**
	 * PlayList에 재생 컨텐츠 목록 갯수 정보를 브로드캐스트로 전달한다.
	 */
	public void sendNowPlayListInfo()
	{
		int contentsCount = 0;
		if( mPlayerParser != null ) contentsCount = mPlayerParser.getCount();

		String listType = "";
		String appID = "";
		
		// 목록의 리스트가 존재하는 경우 ( 1건 이상인 경우만 처리 )
		if( contentsCount > 0 )
		{
			// A non-empty list from any app ID outside these six, such as the launcher, sends
			// nothing at all.
			if (mConfig == null || (mConfig.getAppID() != ConfigData.APP_ID_CONTENTS_BOX
					&& mConfig.getAppID() != ConfigData.APP_ID_KUN
					&& mConfig.getAppID() != ConfigData.APP_ID_EBOOK
					&& mConfig.getAppID() != ConfigData.APP_ID_STOREFRONT
					&& mConfig.getAppID() != ConfigData.APP_ID_MMSPLUS
					&& mConfig.getAppID() != ConfigData.APP_ID_SFLOCAL)
					)
				return;

			listType = mConfig.getParameterListType();

			// Maps the app ID to a short tag; APP_ID_STOREFRONT reaches the final else and becomes
			// "storefront".
			if( mConfig.getAppID() == ConfigData.APP_ID_CONTENTS_BOX )
			{
				appID = "cbox";				
			}
			else if( mConfig.getAppID() == ConfigData.APP_ID_KUN )
			{
				appID = "kun";
			}
			else if( mConfig.getAppID() == ConfigData.APP_ID_EBOOK )
			{
				appID = "ebook";
			}
			else if( mConfig.getAppID() == ConfigData.APP_ID_MMSPLUS )
			{
				appID = "mmsplus";
			}
			else if( mConfig.getAppID() == ConfigData.APP_ID_SFLOCAL )
			{
				appID = "sflocal";
			}
			else
			{
				appID = "storefront";
			}
		}
		
		Log.d("OllehMediaPlayer", "[Initialization.sendNowPlayListInfo] appID : " + appID + " ,contentsCount : " + contentsCount );
		Intent revIntent = new Intent( "com.kt.olleh.intent.action.MEDIA_VIEW_LIST_CNT" );
		
		/** intent 타입을 설정해 주자 */
		revIntent.setType( SingletonRegistry.initialization.PLAYER_INTENT_TYPE );
		
		revIntent.putExtra( "listType" , listType  );
		// The count travels as a decimal string, for example 12 becomes "12".
		revIntent.putExtra( "listCount" , Integer.toString(contentsCount)  );
		revIntent.putExtra( "fromAppid", appID );

		/*
		 * 플레이어가 자동 재생 시 전송하는 Intent임을 구별하기 위한 Key
		 */
		revIntent.putExtra( "backgroundAppend", "Y");
		
		// Only receivers holding the named permission get the broadcast; the control interface's
		// context is preferred over the application context.
		if( mPlayerControlInterface != null )
			mPlayerControlInterface.getContext().sendBroadcast(revIntent,"com.kt.olleh.permission.BROADCAST_MEDIA_LIST_CNT");
		else if( mApplicationContext != null )
			mApplicationContext.sendBroadcast(revIntent,"com.kt.olleh.permission.BROADCAST_MEDIA_LIST_CNT");
	}	
	
	/**
	 * 횡 종  초기화를 담당한다.
	 * 
	 * @param activity 객체
	 */
	public boolean initDisplayMode( Activity activity ) 
	{ 
		Log.i("OllehMediaPlayer", "[PlayerActivity.initDisplayMode]");

		// With no parser the method returns false and leaves the orientation untouched.
		IParser parser = SingletonRegistry.initialization.getParser();
		
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth();   /* deprecated */ 
		int h = display.getHeight();  /* deprecated */
		
		boolean isportrait = false;
		
		if( parser != null )
		{
			if (parser.isVideo() == true )
			{
				// Video keeps the screen on through the player service, which must exist, and
				// forces sensor landscape.
				SingletonRegistry.initialization.getPlayerService().onScreenLock();
				
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

				// 시작 모드 체크 
				if (h > w)
				{ 
					Log.i("OllehMediaPlayer", "[PlayerActivity.initDisplayMode] current mode = portrait" );
					isportrait = true;
				} 
				else
				{ 
					Log.i("OllehMediaPlayer", "[PlayerActivity.initDisplayMode] current mode = landscape" );
					isportrait = false;
				}
			}
			else
			{
				// Non-video releases the screen; a ContentInfoParser locks portrait, while other
				// parsers follow the user's rotation setting.
				SingletonRegistry.initialization.getPlayerService().onScreenRelease();
				
				if( parser instanceof ContentInfoParser )
		            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				
				// The result is true when the display size disagrees with the resource
				// orientation: a landscape configuration with a 720x1280 display gives true, and a
				// portrait configuration with a 1280x720 display gives true too. Any other
				// orientation value leaves false.
				if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) 
					isportrait = (h > w);
				else if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
					isportrait = (h <= w);
			}
		}

		return isportrait;
	}
	
	/**
	 * 최근 목록 업데이트
	 * 
	 * - 호출 경로를 알 수 없는 경우에는 컨텐츠 정보를 업데이트하지 않는다.
	 * 
	 * @param context application context
	 */
	public void updatePlaybackData( Context context )
	{
		// Masks the category to its low 16 bits, and 0 there means the caller is unknown, so
		// nothing is written. For example 0x10000 masks to 0 and is skipped, while 0x10003 masks
		// to 3 and proceeds. A null config passes through.
		if( mConfig != null && (mConfig.getCategory() & 0xffff) == 0  )
		{
			Log.d("OllehMediaPlayer", "[Initialization.updatePlaybackData] from unknown place" );
			return;
		}

		IParser parser = SingletonRegistry.initialization.getParser();
		
		if( parser != null )
		{
			ContentValues values = new ContentValues();
			values.put( "title", parser.getSubject() );
			values.put( "mime_type", parser.getContentType() );
			values.put( "_data", parser.getUrl() );
			values.put( "_size", parser.getFileSize() );
			values.put( "duration", parser.getPlayTime() );
			values.put( "bookmark", parser.getPlayPosition() );
			
			String dbId = "";
			
			// Audio rows add artist and album columns and are keyed by the title key; video rows
			// are keyed by the URL.
			if( parser.isAudio() == true )
			{
				values.put( "artist_id", parser.getArtistID() );
				values.put( "artist", parser.getArtistName() );
				values.put( "album_id", parser.getAlbumID() );
				values.put( "album", parser.getAlbumName() );
				dbId = parser.getTitleKey();
			}
			else
			{
				dbId = parser.getUrl();
			}
			// 동영상의 경우 URL을 키로 사용한다.
			values.put( "title_key", dbId );
			
			// The audio flag and the content box ID go along with the key, so the play-info store
			// can pick the right record.
			SingletonRegistry.playInfo.updatePlayInfo( context, parser.isAudio(), parser.getCboxId(), dbId, values );
		}
	}	
	
	/**
	 * Application Context 반환.
	 * 
	 * @return getApplicationContext 
	 */
	public Application getApplicationContext()
	{
		return mApplicationContext;
	}
	
	/**
	 * Config 객체 반환
	 * 
	 * @return 설정 데이터 객체 
	 */
	public ConfigData getConfig()
	{
		return mConfig;
	}
	
	/**
	 * 메시지셋 객체를 반환한다. 
	 * 
	 * @return 메시지셋 데이터 객체 
	 */
	public MessageSet getMessageSet()
	{
		return mMessageSet;
	}

	/**
	 * 진행 상황 팝업 메시지 관리 객체를 반환한다.
	 * 
	 * @return 메시지 셋 객체
	 */
	public DSProcessingPopupManager getProcessMessageSet()
	{
		return mProcessMessageSet;
	}

	/**
	 * Control Interface 설정
	 * 
	 * @param playerInterface Interface Control
	 */
	public void setPlayerControlInterface( IPlayerControl playerInterface )
	{
		Log.i("OllehMediaPlayer", "[Initialization.setPlayerControlInterface] playerInterface=" + playerInterface );
		if( playerInterface != null )
		{
			// A different interface gets a fresh PlayerService bound to it, and passing the same
			// object keeps the existing service; null clears both fields.
			if (mPlayerControlInterface != playerInterface)
			{
				Log.d("OllehMediaPlayer", "[Initialization.setPlayerControlInterface] set PlayerInterface" );
				mPlayerControlInterface = null;
				mPlayerService = null;
				
				mPlayerControlInterface = playerInterface;
				mPlayerService = new PlayerService( mPlayerControlInterface );
			}
		}
		else
		{
			Log.d("OllehMediaPlayer", "[Initialization.setPlayerControlInterface] set null" );
			mPlayerControlInterface = null;
			mPlayerService = null;
		}
	}
	
	/**
	 * Control Interface 반환
	 * 
	 * @return 인터페이스 객체
	 */
	public IPlayerControl getPlayerControlInterface()
	{
		return mPlayerControlInterface;
	}
	
	/**
	 * 플레이어 서비스 객체 반환
	 * 
	 * @return 플레이어 서비스 객체
	 */
	public PlayerService getPlayerService()
	{
		return mPlayerService;
	}
	
	/**
	 * 인터페이스 패러 반환
	 * 
	 * @return 인터페이스 패러 객체
	 */
	public synchronized IParser getParser()
	{ 
		return mPlayerParser;
	}
	
	/*
	 * 외부에서 설정한 IParser를 사용하도록 설정한다.
	 */
	public void setParser(IParser Parser)
	{
		// Replaces the current parser without releasing the old one, so the caller stays
		// responsible for the previous object.
		mPlayerParser = Parser;
	}
	
	/**
	 * 네트워크 핸들러 객체 반환
	 * 
	 * @return 네트워크 핸들 객체
	 */
	public PlayerNetworkManager getNetworkManager()
	{
		return mNetworkManager;
	}
	
	/**
	 * 스트리밍  다운로드 용량부족으로 중단된 경우 처리를 위한 속성 값
	 * 
	 * @return 용량부족 중단 여부
	 */
	public boolean isNotEnoughSpace()
	{
		return mIsNotEnoughSpace;
	}
	
	/**
	 * 현재 설정된 파서를 해제한다.
	 */
	public void releaseParser()
	{
		// Only the current parser is released; mPrevParser is kept for switchAudioParser.
		if (mPlayerParser != null)
		{
			Log.d( "OllehMediaPlayer", "[Initialization.releaseParser]" );
			mPlayerParser.release();
			mPlayerParser = null;
		}
		
		if( mConfig != null )
		{
			// The config is saved with the application context and then reset, even when no parser
			// was set.
			mConfig.saveConfig(mApplicationContext);
			mConfig.resetConfig();
		}
	}
	
	/**
	 * MediaService 객체 저장
	 * 
	 * @param media 미디어 서비스 객체
	 */
	public void setMediaService( MediaService media )
	{
		// initAudioEffectEx reads this service for its audio session, so set it before
		// getAudioEffectEx to attach the equalizer to that player.
		if( media != mMediaService )
		{
			mMediaService = media;
		}
	}
	
	/**
	 * MediaService 객체 반환
	 * 
	 * @return 미디어 서비스 객체
	 */
	public MediaService getMediaService()
	{
		return mMediaService;
	}	
	
	/**
	 * playposition thread flag 상태별 관리
	 * 
	 * @param bOn 현재 값
	 */
	public void setProgressOnListenerFlag( boolean bOn )
	{
		mProgressOnListenerFlag = bOn;
	}
	
	/**
	 * playposition thread flag 상태 반환
	 * 
	 * @return bOn 현재 값
	 */
	public boolean getProgressOnListenerFlag()
	{
		return mProgressOnListenerFlag;
	}
	
	/**
	 * 초기화를 계속 진행할지 설정한다.
	 * 
	 * @param bOn 현재 값
	 */
	public void setContinueInitialize( boolean bOn )
	{
		mContinueInitializ = bOn;
	}
	
	/**
	 * SmiParser 객체를 반환한다.
	 * 
	 * @return SMI 패러 클래스
	 */
	public SmiParser getSmiParser()
	{
		return mSmiParser;
	}
	
	/** 
	 * SmiParser 객체를 설정한다. null이면 기존 SMI 데이터를 비운다.
	 */
	public void setSmiParser( SmiParser parser )
	{
		// Null does not clear the field: it empties the existing parser's map and keeps the
		// object, so getSmiParser still returns it.
		if (parser == null)
		{
			if (null != mSmiParser) mSmiParser.setSmiMap(null);
		}
		else
			mSmiParser = parser;
	}
	
	private void releaseAudioEffectEx()
	{
		if( mAudioEffectEx != null )
		{
			mAudioEffectEx.release();
			mAudioEffectEx = null;
		}
	}
	
	private void initAudioEffectEx()
	{
		// Below GINGERBREAD no equalizer is created and getAudioEffectEx returns null.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
		{
			// The old object is released first, so the null check below always passes and each
			// call builds a fresh equalizer.
			releaseAudioEffectEx();
			
			if( mAudioEffectEx == null )
			{
				int audioSessionId = 0;
				
				mAudioEffectEx = new NAudioEffectEx();
				
				if( mMediaService != null && mMediaService.getPlayer() != null )
				{
					audioSessionId = mMediaService.getPlayer().getAudioSessionId();	
				}
				else
				{
					// dummy 객체를 생성해서 audio session을 가져오도록 한다.
					MediaPlayer player = new MediaPlayer();
					// The temporary MediaPlayer exists only to obtain a session ID and is released
					// right after.
					audioSessionId = player.getAudioSessionId();
					player.release();
				}
				
				mAudioEffectEx.setEqualizer( audioSessionId );
			}
		}
	}
	
	/**
	 * 이퀄라이져 객체를 새로 생성해서 반환한다.
	 * @return 이퀄라이져 객체
	 */
	public NAudioEffectEx getAudioEffectEx()
	{
		// Each call rebuilds the equalizer, so objects returned by earlier calls have already been
		// released.
		initAudioEffectEx();
		return mAudioEffectEx;
	}
	
	/**
	 * 패널의 이전/다음 버튼 클릭 여부를 설정한다.
	 */
	public void setPanelPrevNextButtonClicked(boolean bClicked)
	{
		mIsPanelPrevNextButtonClicked = bClicked;
	}
	
	public boolean isPanelPrevNextButtonClicked()
	{
		return mIsPanelPrevNextButtonClicked;
	}
	
	public boolean isServiceAlive()
	{
		return mIsServiceAlive;
	}
	
	public void setServiceAlive(boolean bServiceDestroy)
	{
		mIsServiceAlive = bServiceDestroy;
	}	
	
	public void setScreenWidth(int nWidth)
	{
		mScreenWidth = nWidth;
	}
	
	public void setScreenHeight(int nHeight)
	{
		mScreenHeight = nHeight;
	}
	
	public int getScreenWidth()
	{
		return mScreenWidth;
	}
	
	public int getScreenHeight()
	{
		return mScreenHeight;
	}
	
	public void setVideoWidth(int nWidth)
	{
		mVideoWidth = nWidth;
	}
	
	public void setVideoHeight(int nHeight)
	{
		mVideoHeight = nHeight;
	}
	
	public int getVideoWidth()
	{
		return mVideoWidth;
	}
	
	public int getVideoHeight()
	{
		return mVideoHeight;
	}
	
	public boolean isActivityStarted()
	{
		return mActivityStarted;
	}
	
	public void setActivityStarted( boolean start )
	{
		mActivityStarted = start;
	}
	
	public int getPlayerActivityState()
	{
		return mActivityState;
	}
	
	public void setPlayerActivityState( int actState )
	{
		mActivityState = actState;
	}
	
	
	public void setSendIntentFlag( Context context, boolean bSend )
	{
		// Stored in the private preferences file named by CALL_PLAYER and committed synchronously,
		// so getSendIntentFlag sees the value at once and it survives a process restart.
		SharedPreferences sp = context.getSharedPreferences( this.CALL_PLAYER, Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean( this.SEND_MYSELF, bSend );

		edit.commit();
	}
	
	public boolean getSendIntentFlag( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( this.CALL_PLAYER, Context.MODE_PRIVATE );
		return sp.getBoolean( this.SEND_MYSELF, false );
	}

	/**
	 * 음악 전환시 prevParser를 체크해서, 이전 음악 파서로 바꿔주는 처리를 한다.
	 * 이전 파서가 없고 context가 있으면 STOP 상태를 브로드캐스트한다.
	 * 
	 * @return parser switching 성공여부 
	 */
	public boolean switchAudioParser(Context context)
	{
		Log.d( "OllehMediaPlayer", "[Initialization.switchAudioParser] mPlayerParser="+mPlayerParser+", mPrevParser"+mPrevParser );
		
		boolean bSuccess = false;
		
		// Acts only when there is no parser or the current one is video; when an audio parser is
		// already current, false is returned with no change.
		if (null == mPlayerParser || mPlayerParser.isVideo() == true)
		{	
			if (mPrevParser != null)
			{
				// The previous audio parser becomes current and rebuilds its list, while
				// mPrevParser keeps pointing at the same object. The config then takes that
				// parser's category and the content box app ID.
				mPlayerParser = mPrevParser;
				mPlayerParser.rebuild(mApplicationContext);
				
				ConfigData config = SingletonRegistry.initialization.getConfig();
				config.setCategory(mPlayerParser.getCategory());
				config.setAppID(ConfigData.APP_ID_CONTENTS_BOX);
				
				bSuccess = true;
			}
			else if( context != null )
			{
				Log.d( "OllehMediaPlayer", "[Initialization.switchAudioParser] call sendStatusBroadcastWithoutParser" );
				PlayerBroadcastReceiver.sendStatusBroadcastWithoutParser(context, "STOP");
			}
		}
		
		return bSuccess;
	}
	
	public void showToastMessage(Context context, String text)
	{
		// Cancels any previous toast and makes a new one each time, so rapid calls show only the
		// latest text.
		if( mToast == null )
		{
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.cancel();
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		
		mToast.setText(text);
		mToast.show();
	}
	
	/**
	 * Same flow as the text version, but takes a string resource ID.
	 */
	public void showToastMessage(Context context, int id)
	{
		if( mToast == null )
		{
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.cancel();
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		
		mToast.setText(id);
		mToast.show();
	}
	
	public void setHomeImageType( Context context, int type, String path )
	{
		// Type and path are saved together through the config; getHomeImageType reads the type
		// back with a context, and getHomeImagePath reads the path without one.
		mConfig.saveHomeImageInfo(context, type, path);
	}
	
	public int getHomeImageType( Context context )
	{
		return mConfig.getHomeImageType(context);
	}
	
	public String getHomeImagePath()
	{
		return mConfig.getHomeImagePath();
	}	
}
