/*
 * Hosts the music screen as three categories (storage, ucloud and purchased), each built from a
 * TabHost in the layout and driven through the FlickingActivity hooks for init, load and pause.
 * Storage tabs embed child activities through the LocalActivityManager, while the ucloud and
 * purchased tabs switch between layout views and hand their work to MusicUcloudView and
 * MusicPurchasedView. The intent action, kept in mAction, chooses the starting category and the
 * purchased sub-tab, both at creation and in onNewIntent. Menus, dialogs, search and resume
 * behaviour are all routed by getCurViewCategory. In the storage category a landscape rotation
 * swaps the default layout for a GalleryLayout.
 */
package com.lormenia.ui.music;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.lormenia.R;
import com.lormenia.common.OMPApplication;
import com.lormenia.common.Util;
import com.lormenia.common.client.dosirak.DosirakClient;
import com.lormenia.common.client.dosirak.MP3DownResponse;
import com.lormenia.player.util.Log;
import com.lormenia.ui.FlickingActivity;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.OMPTabImageView;
import com.lormenia.ui.music.playlist.MyPlaylistGroup;
import com.lormenia.ui.player.GalleryLayout;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.search.SearchUcloudActivity;

/**
 * Music screen with storage, ucloud and purchased list tabs.
 */
public class MusicMainActivity extends FlickingActivity implements android.view.View.OnClickListener {

	/**
	 * Intent actions recognised by setViewAccordingToAction. The first opens the ucloud category
	 * and the other two open the purchased category; the video action also makes the purchased
	 * TabHost start on index 1.
	 */
	public static final String ACTION_MUSIC_UCLOUD_ACTIVITY="com.obigo.intent.action.MUSIC_UCLOUD_ACTIVITY";
	public static final String ACTION_MUSIC_PURCHASED_LIST_ACTIVITY="com.obigo.intent.action.MUSIC_PURCHASED_LIST_ACTIVITY";
	public static final String ACTION_VIDEO_PURCHASED_LIST_ACTIVITY="com.obigo.intent.action.VIDEO_PURCHASED_LIST_ACTIVITY";

	/**
	 * Storage TabHost. onPause and onPauseStorageTab read its current child, so onInitStorageTab
	 * must have run before either of them.
	 */
	private TabHost mStorageTab;
	private MusicUcloudView mUcloudView;
	private MusicPurchasedView mPurchaseView;
	/**
	 * Passed to setup on all three TabHosts, so the storage child activities live in this
	 * activity's manager.
	 */
	private LocalActivityManager mActivityManger;
	/**
	 * Action of the latest intent, refreshed by onNewIntent. onInitPurchasedTab and
	 * onLoadPurchasedTab read it to pick the purchased sub-tab.
	 */
	private String mAction;
	/**
	 * Shown instead of mDefaultLayout while the storage category is viewed in landscape.
	 */
	private GalleryLayout mGalleryLayout = null;
	private ViewGroup mDefaultLayout = null;
	/**
	 * Made visible again whenever a storage tab changes.
	 */
	private View mNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout, the click listeners, the gallery and mAction are all set up before
		// super.onCreate, so they exist by the time that call returns; setViewAccordingToAction
		// then selects the starting category.
		setContentView(R.layout.music_main_activity);

		mActivityManger = getLocalActivityManager();

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_storage_left).setOnClickListener(this);
		findViewById(R.id.btn_storage_right).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_left).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_right).setOnClickListener(this);
		findViewById(R.id.btn_purchase_left).setOnClickListener(this);
		findViewById(R.id.btn_purchase_right).setOnClickListener(this);

		mNavigator = findViewById(R.id.navigator);


		// check gallery mode...
		ViewGroup v = (ViewGroup) findViewById (R.id.gallery_root_layout);
		mDefaultLayout = (ViewGroup) findViewById (R.id.default_layout);
		mGalleryLayout = new GalleryLayout(MusicMainActivity.this);
		// If the layout has no gallery root, the GalleryLayout is still created but is never added
		// to a parent.
		if(v!=null){
			v.addView(mGalleryLayout);
			mGalleryLayout.setVisibility(View.INVISIBLE);
		}

		Intent intent = getIntent();
		mAction = intent.getAction();

		super.onCreate(savedInstanceState);

		setViewAccordingToAction(getIntent());

	}

	@Override
	protected void onInitStorageTab() {

		mStorageTab = (TabHost) findViewById(R.id.music_storage_tab); 
		// Setup with the activity manager is required because the storage tabs use Intent content,
		// which TabHost starts as embedded activities.
		mStorageTab.setup(mActivityManger);

		Intent intent;

		TabHost.TabSpec spec;

		OMPTabImageView musicTab;
		OMPTabImageView artistTab;
		OMPTabImageView albumTab;
		OMPTabImageView myPlayTab;

		musicTab  = new OMPTabImageView(this,"bottom_menu_01","bottom_menu_00");
		artistTab = new OMPTabImageView(this,"bottom_menu_02","bottom_menu_00");
		albumTab  = new OMPTabImageView(this,"bottom_menu_03","bottom_menu_00");
		myPlayTab = new OMPTabImageView(this,"bottom_menu_04","bottom_menu_00");

		intent = new Intent().setClass(this, MusicStorageSongActivity.class);
		spec = mStorageTab.newTabSpec("music").setIndicator(musicTab).setContent(intent);
		mStorageTab.addTab(spec);

		intent = new Intent().setClass(this, MusicStorageArtistGroup.class);
		spec = mStorageTab.newTabSpec("artist").setIndicator(artistTab).setContent(intent);
		mStorageTab.addTab(spec);

		intent = new Intent().setClass(this, MusicStorageAlbumGroup.class);
		spec = mStorageTab.newTabSpec("album").setIndicator(albumTab).setContent(intent);
		mStorageTab.addTab(spec);

		intent = new Intent().setClass(this, MyPlaylistGroup.class);
		spec = mStorageTab.newTabSpec("myplay").setIndicator(myPlayTab).setContent(intent);
		mStorageTab.addTab(spec);

		// The listener is registered after this initial selection, so selecting tab 0 here
		// triggers no callback.
		mStorageTab.setCurrentTab(0);

		mStorageTab.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {

				// getCurrentView returns the content of the newly selected tab, so the reset or
				// pause below applies to the child being entered, not the one being left.
				View currentView = mStorageTab.getCurrentView();
				Context c = currentView.getContext();

				if(c instanceof NavigationActivityGroup) {
					((NavigationActivityGroup)c).changeFirstView();
				}
				else if(c instanceof MusicStorageSongActivity) {
					((MusicStorageSongActivity)c).onPause();
				}

				mNavigator.setVisibility(View.VISIBLE);
			}

		});

	}

	@Override
	protected void onInitUcloudTab() {

		TabHost tabHost = (TabHost) findViewById(R.id.music_ucloud_tab);		
		tabHost.setup(mActivityManger);

		TabHost.TabSpec spec;
		OMPTabImageView folderTab, dateTab;

		folderTab = new OMPTabImageView(this,"bottom_menu_07","bottom_menu_00");  	
		dateTab   = new OMPTabImageView(this,"bottom_menu_08","bottom_menu_00");  	

		// tab by folder lising
		spec = tabHost.newTabSpec("name").setIndicator(folderTab).setContent(R.id.list_ucloud_title);
		tabHost.addTab(spec);

		// tab by date
		spec = tabHost.newTabSpec("modified").setIndicator(dateTab).setContent(R.id.list_ucloud_date);
		tabHost.addTab(spec);

		// This tab is selected before the listener exists, so no folder listing is requested
		// during init, before mUcloudView is created below.
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {

				// Switching between the name and modified tabs re-requests the listing through
				// mUcloudView.
				mUcloudView.accessNetworkFolderListing();

			}

		});

		// Built after the tabs exist, because it receives the fully configured TabHost.
		mUcloudView = new MusicUcloudView(this, tabHost);

	}

	@Override
	protected void onInitPurchasedTab() {

		TabHost tabHost = (TabHost) findViewById(R.id.music_purchase_tab);		
		tabHost.setup(mActivityManger);

		TabHost.TabSpec spec;
		OMPTabImageView nondrmTab, drmTab, musicVideoTap;

		nondrmTab = new OMPTabImageView(this,"bottom_menu_05","bottom_menu_00");
		drmTab    = new OMPTabImageView(this,"bottom_menu_06","bottom_menu_00");	
		musicVideoTap    = new OMPTabImageView(this,"bottom_menu_09","bottom_menu_00");			

		// tab non drm 
		spec = tabHost.newTabSpec("non_drm").setIndicator(nondrmTab).setContent(R.id.list_non_drm);
		tabHost.addTab(spec);

		// tab drm 
		spec = tabHost.newTabSpec("drm").setIndicator(drmTab).setContent(R.id.list_drm);
		tabHost.addTab(spec);

		// tab music video
		spec = tabHost.newTabSpec("music_video").setIndicator(musicVideoTap).setContent(R.id.list_music_video);
		tabHost.addTab(spec);

		// A null mAction, or any action other than the video one, starts on index 0; the video
		// action starts on index 1.
		if(mAction != null && mAction.equals(ACTION_VIDEO_PURCHASED_LIST_ACTIVITY)) {
			tabHost.setCurrentTab(1);
		}
		else {
			tabHost.setCurrentTab(0);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any change of sub-tab reloads the list through mPurchaseView.onResume.
				mPurchaseView.onResume();

			}
		});

		mPurchaseView = new MusicPurchasedView(this, tabHost);
	}

	@Override
	protected void onLoadStorageTab() {

		// Storage is the only category that lets the user rotate, which is what makes the
		// landscape gallery reachable; ucloud and purchased request portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		mStorageTab.setCurrentTab(0);

	}

	@Override
	protected void onLoadUcloudTab() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// automatically make folder listing mode
		mUcloudView.setCurrentTab(0);
		mUcloudView.onResume();

	}

	@Override
	protected void onLoadPurchasedTab() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The sub-tab choice is repeated on every load, so an action delivered through onNewIntent
		// takes effect the next time the purchased category is shown.
		if(mAction != null && mAction.equals(ACTION_VIDEO_PURCHASED_LIST_ACTIVITY)) {
			mPurchaseView.setCurrentTab(1);
		}
		else {
			mPurchaseView.setCurrentTab(0);
		}

		mPurchaseView.onResume();

	}

	@Override
	protected void onPauseStorageTab() {

		// Only the three storage child types listed below receive onPause; a child of any other
		// type is not paused here.
		View currentView = mStorageTab.getCurrentView();
		Context c = currentView.getContext();

		if(c instanceof MusicStorageSongActivity) {
			((MusicStorageSongActivity)c).onPause();
		}
		else if(c instanceof MusicStorageArtistGroup) {
			((MusicStorageArtistGroup)c).onPause();
		}
		else if(c instanceof MusicStorageAlbumGroup) {
			((MusicStorageAlbumGroup)c).onPause();
		}

	}

	@Override
	protected void onPauseUcloudTab() {
		mUcloudView.onPause();
	}

	@Override
	protected void onPausePurchasedTab() {
		mPurchaseView.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is cleared and rebuilt on every open so its items match the current category.
		// Item ids are 0 search, 1 refresh, 2 setup and 3 help, so storage has no refresh item and
		// purchased has no search item.
		menu.clear();

		// categories: 0 = storage, 1 = ucloud, 2 = purchased
		switch(getCurViewCategory()) {
		case 0:
		{
			menu.add(0, 0, 0, R.string.menu_search).setIcon(R.drawable.option_menu_search);
			menu.add(0, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(0, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);	
		}
		break;
		case 1:
		{
			menu.add(0, 0, 0, R.string.menu_search).setIcon(R.drawable.option_menu_search);			
			menu.add(0, 1, 0, R.string.menu_refresh).setIcon(R.drawable.option_menu_refresh);
			menu.add(0, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(0, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);

		}
		break;
		case 2:
		{
			menu.add(0, 1, 0, R.string.menu_refresh).setIcon(R.drawable.option_menu_refresh);
			menu.add(0, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(0, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);
		}
		break;
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only ids 0 and 1 are handled here; setup and help (2 and 3) reach only the superclass.
		switch(item.getItemId()) {
		case 0:
		{
			search();		
		}
		break;
		case 1:
		{
			// Refresh is offered only in categories 1 and 2, so category 0 has no branch here.
			if(1 == getCurViewCategory()) {
				mUcloudView.doRefresh();
			}
			else if(2 == getCurViewCategory()) {
				mPurchaseView.doRefresh();
			}
		}
		break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.btn_home:
		{
			Intent intent = new Intent(this,HomeActivity.class);
			// SINGLE_TOP combined with CLEAR_TOP reuses a running HomeActivity and finishes the
			// activities above it, instead of stacking a new home screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
		}
		break;
		case R.id.btn_storage_right:
		case R.id.btn_ucloud_right:
		case R.id.btn_purchase_right:
			showNextTab();
			break;
		case R.id.btn_storage_left:
		case R.id.btn_ucloud_left:
		case R.id.btn_purchase_left:
			showPreviousTab();
			break;

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		// Dialog ids are resolved by whichever category is current, so the same id is handled by
		// the ucloud or the purchased view; storage uses the default.
		switch(getCurViewCategory()) {
		case 1:
		{
			dialog = mUcloudView.onCreateDialog(id);
		}
		break;
		case 2:
		{
			dialog = mPurchaseView.onCreateDialog(id);
		}
		break;
		default:
		{
			dialog = super.onCreateDialog(id);
		}
		break;
		}

		return dialog;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Search fires only on the first press of the key, not on auto-repeat.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			search();
		}
		Display disp = getWindowManager().getDefaultDisplay();
		// In landscape every key, including back, is reported as handled without reaching the
		// superclass. In portrait the superclass decides and its result is returned.
		if(disp.getRotation() == Surface.ROTATION_90 || disp.getRotation() == Surface.ROTATION_270)
		{
			Log.i("OllehMediaPlayer", "[MusicMainActivity.onKeyDown] landscape ignore back key");
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onResume() {

		// Orientation is reapplied per category on every resume. For storage the current rotation
		// decides which layout is shown: ROTATION_90 or ROTATION_270 hides the default layout and
		// shows the gallery, while any other rotation does the reverse.
		switch(getCurViewCategory()) {
		case 0:
		{
			if(mGalleryLayout != null){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

				Display disp = getWindowManager().getDefaultDisplay();

				if(disp.getRotation() == Surface.ROTATION_90 || disp.getRotation() == Surface.ROTATION_270){
					mDefaultLayout.setVisibility(View.GONE);
					mGalleryLayout.show(MusicMainActivity.this);
				}
				else {
					mGalleryLayout.hide(MusicMainActivity.this);
					mDefaultLayout.setVisibility(View.VISIBLE);
				}

			}
		}
		break;
		case 1:
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mUcloudView.onResume();
		}
		break;
		case 2:
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPurchaseView.onResume();
		}
		break;
		}

		super.onResume();

	}

	@Override
	protected void onPause() {

		// The gallery is hidden and the current storage child is paused whichever category is
		// showing.
		if(mGalleryLayout != null)
			mGalleryLayout.hide(MusicMainActivity.this);

		View currentView = mStorageTab.getCurrentView();
		Context c = currentView.getContext();

		if(c instanceof MusicStorageSongActivity) {
			((MusicStorageSongActivity)c).onPause();
		}
		else if(c instanceof MusicStorageArtistGroup) {
			((MusicStorageArtistGroup)c).onPause();
		}
		else if(c instanceof MusicStorageAlbumGroup) {
			((MusicStorageAlbumGroup)c).onPause();
		}

		super.onPause();

	}

	@Override
	protected void onDestroy() {

		// Both views are released before the window's view tree is passed to Util.recursiveRecycle
		// and a garbage collection is requested, all ahead of the superclass teardown.
		mUcloudView.onDestroy();
		mPurchaseView.onDestroy();

		Util.recursiveRecycle(getWindow().getDecorView());

		System.gc();

		super.onDestroy();

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The activity instance is reused, so mAction must be refreshed here or the purchased
		// sub-tab would still follow the old intent.
		mAction = intent.getAction();
		setViewAccordingToAction(intent);

	}

	private void search() {

		// Purchased (category 2) has no search target, matching its menu, which has no search
		// item; the hardware search key does nothing there.
		if(getCurViewCategory() == 0) {

			Intent intent = new Intent(this, SearchStorageActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);

		}
		else	if(1 == getCurViewCategory()) {

			Intent intent = new Intent(this, SearchUcloudActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Toggles the gallery while the activity stays alive. It runs regardless of category,
		// although ucloud and purchased request portrait.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mDefaultLayout.setVisibility(View.GONE);
			mGalleryLayout.show(MusicMainActivity.this);
		}
		else{
			mGalleryLayout.hide(MusicMainActivity.this);
			mDefaultLayout.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void setViewAccordingToAction(Intent intent) {

		// A null action leaves whatever category is already current.
		if(intent.getAction() != null)
		{
			int position2BeChecked = 0;

			if(intent.getAction().equals(ACTION_MUSIC_UCLOUD_ACTIVITY))
			{
				position2BeChecked = 1;
				setChildView(position2BeChecked);
			}
			else if(intent.getAction().equals(ACTION_MUSIC_PURCHASED_LIST_ACTIVITY) 
					|| intent.getAction().equals(ACTION_VIDEO_PURCHASED_LIST_ACTIVITY))
			{
				position2BeChecked = 2;
				setChildView(position2BeChecked);

				if(intent.getExtras()!=null)
				{
					// error_code 3 alone is not enough: dialog 12 is shown only when the client's
					// last MP3 download response also carries result code DP003. onCreateDialog
					// picks its handler by the current category, which is why setChildView(2) is
					// called first.
					if(3 == intent.getExtras().getInt("error_code"))
					{
						// The application context is cast to OMPApplication to reach the shared
						// DosirakClient. A missing response or a missing result code skips the
						// dialog.
						DosirakClient dosirakClient = ((OMPApplication) getApplicationContext()).getDosirakClient();
						MP3DownResponse downResponse = dosirakClient.getMP3DownResponse();
						if(downResponse != null) {
							String	resultCD = downResponse.getResultCD();
							if(resultCD != null && resultCD.equals("DP003")){
								showDialog(12);
							}
						}
					}
				}
			}
		}

	}
}
