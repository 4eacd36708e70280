/*
 * Hosts three view categories on top of FlickingActivity: 0 is a tab host of on-device video list
 * activities, 1 is a two-tab network folder view driven by VideoUcloudView, and 2 has no content
 * of its own here. FlickingActivity calls the onInit, onLoad and onPause hooks, and
 * getCurViewCategory tells every other handler which category is showing. The resume, menu,
 * search, refresh and dialog handlers each forward to the tab or view of that category. The intent
 * action, read at creation and again on each new intent, picks category 1 or 2 instead of the
 * default.
 */
package com.lormenia.ui.video;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TabHost;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.ui.FlickingActivity;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.OMPTabImageView;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.search.SearchUcloudActivity;
import com.lormenia.ui.video.playlist.VideoStorageMyPlayGroup;

public class VideoMainActivity extends FlickingActivity implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Received in onCreate or onNewIntent, this action switches to child view 1; the purchased
	 * action below switches to 2.
	 */
	public static final String ACTION_VIDEO_UCLOUD_ACTIVITY = "com.obigo.intent.action.VIDEO_UCLOUD_ACTIVITY";
	public static final String ACTION_VIDEO_PURCHASED_LIST_ACTIVITY = "com.obigo.intent.action.VIDEO_PURCHASED_LIST_ACTIVITY";
	/**
	 * Obtained before super.onCreate because both tab hosts need it in setup to embed their child
	 * activities.
	 */
	private LocalActivityManager mActivityManger;
	private TabHost mStorageTab;
	private View mNavigator;
	private VideoUcloudView mUcloudView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, button listeners and navigator are set up before super.onCreate, so they
		// already exist whenever FlickingActivity runs the hooks that use them.
		setContentView(R.layout.video_main_activity);
		mActivityManger = getLocalActivityManager();

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_storage_right).setOnClickListener(this);
		findViewById(R.id.btn_ucloud_right).setOnClickListener(this);
		mNavigator = findViewById(R.id.navigator);		
		super.onCreate(savedInstanceState);
		
		// Applied after super.onCreate, so it overrides the starting category; a null or unknown
		// action keeps the default.
		setViewAccordingToAction(getIntent().getAction());
	}

	@Override
	protected void onInitStorageTab() {
		mStorageTab = (TabHost)findViewById(R.id.video_storage_tab);
		// Each storage tab gets its own child activity through an Intent; the tab ids are "title",
		// "date" and "myplay".
		mStorageTab.setup(mActivityManger);
		OMPTabImageView titleTab = new OMPTabImageView(this, "bottom_menu_07", "bottom_menu_00");
		OMPTabImageView dateTab = new OMPTabImageView(this, "bottom_menu_08", "bottom_menu_00");
		OMPTabImageView myPlayTab = new OMPTabImageView(this, "bottom_menu_04", "bottom_menu_00");
		ImageView liveTVTab = new ImageView(this);
		liveTVTab.setImageResource(R.drawable.bottom_olleh_livetv);
		liveTVTab.setBackgroundResource(R.drawable.bottom_menu_00_selector);
		ImageView ollehTVTab = new ImageView(this);
		ollehTVTab.setImageResource(R.drawable.bottom_olleh_tv_selector);
		ollehTVTab.setBackgroundResource(R.drawable.bottom_menu_00_selector);
		Intent intent = new Intent().setClass(this, VideoStorageTitleActivity.class);
		TabHost.TabSpec spec = mStorageTab.newTabSpec("title").setIndicator(titleTab).setContent(intent);
		mStorageTab.addTab(spec);
		intent = new Intent().setClass(this, VideoStorageDateActivity.class);
		spec = mStorageTab.newTabSpec("date").setIndicator(dateTab).setContent(intent);
		mStorageTab.addTab(spec);
		intent = new Intent().setClass(this, VideoStorageMyPlayGroup.class);
		spec = mStorageTab.newTabSpec("myplay").setIndicator(myPlayTab).setContent(intent);
		mStorageTab.addTab(spec);
		mStorageTab.setCurrentTab(0);
		// The child activity behind the current tab is found from the content view's context: a
		// navigation group goes back to its first view, and a list activity closes its open slide
		// and requeries so it shows current media.
		mStorageTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				View v = mStorageTab.getCurrentView();
				Context c = v.getContext();
				if(c instanceof NavigationActivityGroup) {
					((NavigationActivityGroup)c).changeFirstView();
				}
				else if(c instanceof VideoStorageTitleActivity) {
					((VideoStorageTitleActivity)c).closeSlide();
					((VideoStorageTitleActivity)c).requery();
				}
				else if(c instanceof VideoStorageDateActivity) {
					((VideoStorageDateActivity)c).closeSlide();
					((VideoStorageDateActivity)c).requery();
				}
				// Runs for every tab change, whatever type the new tab has.
				mNavigator.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onInitUcloudTab() {
		TabHost tabHost = (TabHost)findViewById(R.id.video_ucloud_tab);
		tabHost.setup(mActivityManger);
		OMPTabImageView nameTab;
		OMPTabImageView dateTab;
		nameTab = new OMPTabImageView(this, "bottom_menu_07", "bottom_menu_00");			
		dateTab = new OMPTabImageView(this, "bottom_menu_08", "bottom_menu_00");
		// Unlike the storage tabs, these two tabs show views already in the layout, not
		// activities.
		TabHost.TabSpec spec = tabHost.newTabSpec("name").setIndicator(nameTab).setContent(R.id.list_ucloud_title);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("modified").setIndicator(dateTab).setContent(R.id.list_ucloud_date);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(0);
		// The listener uses mUcloudView, which is assigned only afterwards; tab 0 is selected
		// before the listener is attached, so no callback fires while the field is still null.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				mUcloudView.accessNetworkFolderListing();
			}
		});
		// Gets the tab host so it can drive both list views and the current tab itself.
		mUcloudView = new VideoUcloudView(this, tabHost);
	}

	@Override
	protected void onInitPurchasedTab() {		
	}

	@Override
	protected void onLoadStorageTab() {
		// Each time the storage category loads, it returns to the title tab.
		mStorageTab.setCurrentTab(0);
	}

	@Override
	protected void onLoadUcloudTab() {
		// Resumed first, then reset to the name tab.
		mUcloudView.onResume();
		mUcloudView.setCurrentTab(0);
	}

	@Override
	protected void onLoadPurchasedTab() {
	}

	@Override
	protected void onPauseStorageTab() {
		// Forwards the pause to the visible list activity, closing its slide first; a MyPlay group
		// gets no call.
		View v = mStorageTab.getCurrentView();
		Context c = v.getContext();
		if(c instanceof VideoStorageTitleActivity) {
			((VideoStorageTitleActivity)c).closeSlide();
			((VideoStorageTitleActivity)c).onPause();
		}
		else if(c instanceof VideoStorageDateActivity) {
			((VideoStorageDateActivity)c).closeSlide();
			((VideoStorageDateActivity)c).onPause();
		}
	}

	@Override
	protected void onPauseUcloudTab() {
	}

	@Override
	protected void onPausePurchasedTab() {
	}

	@Override
	protected void onResume() {
		// Category 0 requeries the visible list activity, category 1 resumes the network view, and
		// category 2 does nothing before the normal resume.
		switch (getCurViewCategory()) {
		case 0:
			View v = mStorageTab.getCurrentView();
			Context c = v.getContext();
			if(c instanceof VideoStorageTitleActivity) {
				((VideoStorageTitleActivity)c).requery();
			}
			else if(c instanceof VideoStorageDateActivity) {
				((VideoStorageDateActivity)c).requery();
			}
			break;
		case 1:
			mUcloudView.onResume();
			break;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The network view is released first, then Util.recursiveRecycle walks the whole window's
		// view tree and a GC is requested, all before the superclass teardown.
		mUcloudView.onDestroy();
		Util.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An instance that is already running switches category when it is brought forward with a
		// new action.
		setViewAccordingToAction(intent.getAction());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens. Item ids are 0 search, 1 refresh, 2 setup and 3
		// help; for example, category 0 shows no refresh and category 2 shows no search.
		menu.clear();
		switch (getCurViewCategory()) {
		case 0:
			menu.add(Menu.NONE, 0, 0, R.string.menu_search).setIcon(R.drawable.option_menu_search);
			menu.add(Menu.NONE, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(Menu.NONE, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);
			break;
		case 1:
			menu.add(Menu.NONE, 0, 0, R.string.menu_search).setIcon(R.drawable.option_menu_search);
			menu.add(Menu.NONE, 1, 0, R.string.menu_refresh).setIcon(R.drawable.option_menu_refresh);
			menu.add(Menu.NONE, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(Menu.NONE, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);
			break;
		case 2:
			menu.add(Menu.NONE, 1, 0, R.string.menu_refresh).setIcon(R.drawable.option_menu_refresh);
			menu.add(Menu.NONE, 2, 0, R.string.menu_setup).setIcon(R.drawable.option_menu_setup);
			menu.add(Menu.NONE, 3, 0, R.string.menu_help).setIcon(R.drawable.option_menu_help);
			break;
		}		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only search and refresh are handled here; refresh acts only in category 1, and setup and
		// help go to the superclass unhandled.
		switch (item.getItemId()) {
		case 0:
			search();
			break;
		case 1:
			if(1 == getCurViewCategory()) {
				mUcloudView.doRefresh();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_home:
			Intent intent = new Intent(this, HomeActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity is reused and the activities
			// above it are finished, instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
			break;
		case R.id.btn_storage_right:
		case R.id.btn_ucloud_right:
			// Both right-arrow buttons step to the next category.
			showNextTab();
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids are resolved by the network view only while category 1 is showing; otherwise
		// the superclass handles them.
		switch (getCurViewCategory()) {
		case 1:
			dialog = mUcloudView.onCreateDialog(id);
			break;
		default:
			dialog  = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held search key starts the search only once; the key is
		// still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			search();
		}
		return super.onKeyDown(keyCode, event);
	}
		
	private void search() {
		// Category 2 has no search, so nothing starts there.
		if(getCurViewCategory() == 0) {
			Intent intent = new Intent(this, SearchStorageActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
		else if(1 == getCurViewCategory()) {
			Intent intent = new Intent(this, SearchUcloudActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}
	
	private void setViewAccordingToAction(String actionName) {
		if(actionName != null) {
			if(actionName.equals(ACTION_VIDEO_UCLOUD_ACTIVITY)) {
				setChildView(1);
			}
			else if(actionName.equals(ACTION_VIDEO_PURCHASED_LIST_ACTIVITY)) {
				setChildView(2);
			}
		}		
	}
}
