/*
 * Runs the picture screen, which has two tab groups. The storage group holds folder and album
 * tabs, each backed by a child activity. The cloud group holds name and modified lists, driven by
 * a PictureUcloudManager. Menus, dialogs, search and resume are routed by the base class's current
 * view category: category 1 goes to the cloud manager, and category 0 goes to the storage tab's
 * current child activity. mUcloud is assigned only in onInitUcloudTab, so onResume in category 1,
 * onDestroy, refresh and dialog creation all need that hook to have run first. An intent carrying
 * ACTION_PICTURE_UCLOUD_ACTIVITY switches to child view 1, both at creation and on a new intent.
 */
package com.lormenia.ui.picture;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.ui.FlickingActivity;
import com.lormenia.ui.HomeActivity;
import com.lormenia.ui.NavigationActivityGroup;
import com.lormenia.ui.OMPTabImageView;
import com.lormenia.ui.search.SearchStorageActivity;
import com.lormenia.ui.search.SearchUcloudActivity;

public class PictureMainActivity extends FlickingActivity implements View.OnClickListener {
    /**
     * Action that makes setViewAccordingToAction select child view 1; any other action, or none,
     * leaves the view unchanged.
     */
    public static final String ACTION_PICTURE_UCLOUD_ACTIVITY =
        "com.lormenia.intent.action.PICTURE_UCLOUD_ACTIVITY";

    /**
     * Assigned in onInitStorageTab; onLoadStorageTab, onPauseStorageTab and the select and slide
     * buttons read its current view.
     */
    private TabHost mStorageTab;
    private PictureUcloudManager mUcloud;
    /**
     * Passed to both TabHost.setup calls, because tabs whose content is an Intent need a
     * LocalActivityManager to host their child activities.
     */
    private LocalActivityManager mActivityManger;
    /**
     * Set visible again whenever the storage tab changes.
     */
    private View mNavigator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.picture_main_activity);

        mActivityManger = getLocalActivityManager();

        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_storage_right).setOnClickListener(this);
        findViewById(R.id.btn_ucloud_left).setOnClickListener(this);
        findViewById(R.id.btn_select).setOnClickListener(this);
        findViewById(R.id.btn_slide).setOnClickListener(this);

        mNavigator = findViewById(R.id.navigator);

        // The base onCreate runs only after the layout, listeners and mNavigator are in place, so
        // anything it triggers can already use these views.
        super.onCreate(savedInstanceState);

        // getAction may return null; setViewAccordingToAction ignores null.
        setViewAccordingToAction(getIntent().getAction());
    }

    @Override
    protected void onResume() {
        // Only the cloud view (category 1) needs its manager resumed; other categories pass
        // straight to the base class.
        switch (getCurViewCategory()) {
        case 1:
            mUcloud.onResume();
            break;
        default:
            break;
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Relies on mUcloud having been created in onInitUcloudTab; otherwise this call throws.
        mUcloud.onDestroy();

        Util.recursiveRecycle(getWindow().getDecorView());
        // Only a hint to the VM to collect the views just recycled.
        System.gc();

        // Called after Util.recursiveRecycle.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Lets a running instance switch to the cloud view when it is reused with the cloud
        // action.
        setViewAccordingToAction(intent.getAction());
    }

    @Override
    protected void onInitStorageTab() {
        mStorageTab = (TabHost) findViewById(R.id.picture_storage_tab);
        mStorageTab.setup(mActivityManger);

        // Tab Icon
        OMPTabImageView titleTab = new OMPTabImageView(this, "bottom_menu_11", "bottom_menu_00");
        OMPTabImageView albumTab = new OMPTabImageView(this, "bottom_menu_12", "bottom_menu_00");

        // setting the content of the titleTab to the PictureStorageNewActivity
        Intent intent = new Intent().setClass(this, PictureStorageNewActivity.class);

        TabHost.TabSpec spec =
            mStorageTab.newTabSpec("folder").setIndicator(titleTab)
                .setContent(intent);

        mStorageTab.addTab(spec);

        // setting the content of the albumTab to the PictureMyAlbumsActivity
        intent = new Intent().setClass(this, PictureMyAlbumsActivity.class);

        spec =
            mStorageTab.newTabSpec("album").setIndicator(albumTab)
                .setContent(intent);

        mStorageTab.addTab(spec);

        // setting the opened titleTab as current view
        mStorageTab.setCurrentTab(0);
        // On every tab switch, if the newly shown child is a NavigationActivityGroup, it is reset
        // to its first view, and the navigator is shown again.
        mStorageTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                final View v = mStorageTab.getCurrentView();
                final Context c = v.getContext();

                if (c instanceof NavigationActivityGroup) {
                    ((NavigationActivityGroup) c).changeFirstView();
                }

                mNavigator.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onInitUcloudTab() {
        TabHost tabHost = (TabHost) findViewById(R.id.picture_ucloud_tab);
        // Here the tabs use layout view ids rather than intents, so no child activities are
        // started for the cloud lists.
        tabHost.setup(mActivityManger);

        // Tab Icon
        OMPTabImageView titleTab = new OMPTabImageView(this, "bottom_menu_07", "bottom_menu_00");
        OMPTabImageView dateTab = new OMPTabImageView(this, "bottom_menu_08", "bottom_menu_00");

        // name-sorted and date-sorted ucloud lists
        TabHost.TabSpec spec =
            tabHost.newTabSpec("name").setIndicator(titleTab).setContent(R.id.list_ucloud_title);

        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("modified").setIndicator(dateTab).setContent(R.id.list_ucloud_date);

        tabHost.addTab(spec);

        // setting the opened titleTab as current view
        tabHost.setCurrentTab(0);
        // The listener is added after setCurrentTab(0), so it fires only on later user switches,
        // by which time mUcloud exists; each switch reloads the listing.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                mUcloud.accessNetworkFolderListing();
            }
        });

        mUcloud = new PictureUcloudManager(this, tabHost);
    }

    @Override
    protected void onInitPurchasedTab() {
    }

    @Override
    protected void onLoadStorageTab() {
        // Check Current Tab
        final View v = mStorageTab.getCurrentView();
        final Context c = v.getContext();

        // Only the folder child is resumed here; when the album tab is current, nothing is
        // forwarded.
        if (c instanceof PictureStorageNewActivity) {
            ((PictureStorageNewActivity) c).onResume();
        }
    }

    @Override
    protected void onLoadUcloudTab() {
        mUcloud.onResume();
    }

    @Override
    protected void onLoadPurchasedTab() {
    }

    @Override
    protected void onPauseStorageTab() {
        // Check Current Tab
        final View v = mStorageTab.getCurrentView();
        v.getContext();
    }

    @Override
    protected void onPauseUcloudTab() {
    }

    @Override
    protected void onPausePurchasedTab() {
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // onPrepareOptionsMenu runs each time the menu opens, so it is cleared and rebuilt for the
        // current category. Item ids 0 search, 1 refresh, 2 setup and 3 help must match the ids
        // that onOptionsItemSelected checks.
        menu.clear();

        switch (getCurViewCategory()) {
        case 0:
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_setup)
                .setIcon(R.drawable.option_menu_setup);

            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_help)
                .setIcon(R.drawable.option_menu_help);

            break;
        case 1:
            menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_search)
                .setIcon(R.drawable.option_menu_search);

            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_refresh)
                .setIcon(R.drawable.option_menu_refresh);

            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_setup)
                .setIcon(R.drawable.option_menu_setup);

            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_help)
                .setIcon(R.drawable.option_menu_help);

            break;
        case 2:
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_refresh)
                .setIcon(R.drawable.option_menu_refresh);

            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_setup)
                .setIcon(R.drawable.option_menu_setup);

            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_help)
                .setIcon(R.drawable.option_menu_help);

            break;
        default:
            break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only search and refresh are handled here; setup (2) and help (3) fall through to the
        // base class.
        switch (item.getItemId()) {
        case 0:
            search();
            break;

        case 1:
            // Refresh is also offered in category 2, but only category 1 acts on it.
            if (1 == getCurViewCategory()) {
                mUcloud.doRefresh();
            }
            break;
        default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;

        switch (v.getId()) {
        case R.id.btn_home:
            intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task, closing the
            // activities above it and delivering the intent to that instance instead of creating a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
            break;
        case R.id.btn_storage_right:
            showNextTab();
            break;
        case R.id.btn_ucloud_left:
            showPreviousTab();
            break;
        case R.id.btn_select:
            // Selection mode 2 applies only in the storage category, and only when the album child
            // is showing.
            if (getCurViewCategory() == 0) {
                final View cur = mStorageTab.getCurrentView();
                final Context c = cur.getContext();

                if (c instanceof PictureMyAlbumsActivity) {
                    ((PictureMyAlbumsActivity) c).setMode(2);
                }
            }

            break;
        case R.id.btn_slide:
            if (getCurViewCategory() == 0) {
                final View cur = mStorageTab.getCurrentView();
                cur.getContext();
            }

            break;
        default:
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        // Dialog ids in category 1 are resolved by the cloud manager; every other category uses
        // the base class.
        switch (getCurViewCategory()) {
        case 1:
            dialog = mUcloud.onCreateDialog(id);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // A repeat count of 0 stops a held key from opening several search screens; the event
        // still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            search();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both targets receive the extra "type" = 3; in any category other than 0 or 1, nothing is
     * started.
     */
    private void search() {
        if (getCurViewCategory() == 0) {
            final Intent intent = new Intent(this, SearchStorageActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (1 == getCurViewCategory()) {
            final Intent intent = new Intent(this, SearchUcloudActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }
    }

    private void setViewAccordingToAction(final String actionName) {
        if (actionName != null) {
            // The null check above keeps equals from being called on a missing action.
            if (actionName.equals(ACTION_PICTURE_UCLOUD_ACTIVITY)) {
                setChildView(1);
            }
        }
    }
}
