/*
 * Runs a swipeable group of three tabs (storage, Ucloud, purchased) held in one ViewFlipper, with
 * each tab's work left to subclass hooks. onCreate calls every init hook once. showPreviousTab and
 * showNextTab pause the current tab, move a wrapping index, animate the flipper and listen on the
 * incoming animation, so onAnimationEnd can load whichever tab the index now names. The index is
 * used both as a category and as a flipper child position, so child order must match the VIEW_
 * constants.
 */
package com.lormenia.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.lormenia.R;
import com.lormenia.ui.setting.SettingActivity;
import com.lormenia.ui.setting.SettingHelpActivity;

public abstract class FlickingActivity extends ActivityGroup implements Animation.AnimationListener {
    /**
     * Category values double as ViewFlipper child positions, since setChildView passes them
     * straight to setDisplayedChild.
     */
    protected static final int VIEW_STORAGE = 0;
    protected static final int VIEW_UClOUD = 1;
    protected static final int VIEW_PURCHASE = 2;
    private ViewFlipper mFlipper;
    /**
     * Updated before each flip starts, so onAnimationEnd reads the tab being shown rather than the
     * one left.
     */
    private int mCurViewCategory = VIEW_STORAGE;
    protected static final int MENU_SEARCH = 0;
    protected static final int MENU_REFRESH = 1;
    protected static final int MENU_SETTING = 2;
    protected static final int MENU_HELP = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flipper is looked up here, so the layout holding R.id.flipper must already be set
        // when this runs; otherwise findViewById returns null and later flips fail.
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        
        onInitStorageTab();
        onInitUcloudTab();
        onInitPurchasedTab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Only the setting and help ids open screens. Every id, handled or not, still returns the
        // superclass result.
        switch (item.getItemId()) {
            case MENU_SETTING:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case MENU_HELP:
                intent = new Intent(this, SettingHelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getCurViewCategory() {
        return mCurViewCategory;
    }

    protected void showPreviousTab() {
        switch (mCurViewCategory) {
            case VIEW_STORAGE:
                onPauseStorageTab();
                break;
            case VIEW_UClOUD:
                onPauseUcloudTab();
                break;
            case VIEW_PURCHASE:
            	onPausePurchasedTab();
                break;
            default:
                break;
        }
        int count = mFlipper.getChildCount();
        // Adding count before the modulo keeps the index non-negative. With three children, going
        // back from 0 gives (0 - 1 + 3) % 3 = 2, the last tab.
        mCurViewCategory = (mCurViewCategory - 1 + count) % count;
        mFlipper.setInAnimation(this, R.anim.activity_right_in);
        mFlipper.setOutAnimation(this, R.anim.activity_right_out);
        mFlipper.showPrevious();
        // The listener goes on the in-animation set just above, so its end triggers the load hook
        // for the tab now shown.
        mFlipper.getInAnimation().setAnimationListener(this);
    }

    protected void showNextTab() {
        switch (mCurViewCategory) {
            case VIEW_STORAGE:
                onPauseStorageTab();
                break;
            case VIEW_UClOUD:
                onPauseUcloudTab();
                break;
            case VIEW_PURCHASE:
            	onPausePurchasedTab();
                break;
            default:
                break;
        }
        int count = mFlipper.getChildCount();
        // Wraps forward: with three children, 2 becomes (2 + 1) % 3 = 0.
        mCurViewCategory = (mCurViewCategory + 1) % count;
        mFlipper.setInAnimation(this, R.anim.activity_left_in);
        mFlipper.setOutAnimation(this, R.anim.activity_left_out);
        mFlipper.showNext();
        mFlipper.getInAnimation().setAnimationListener(this);
    }

    /**
     * Sets index and displayed child together without calling any pause or load hook. viewId must
     * be a valid child position.
     */
    public void setChildView(int viewId) {
        mCurViewCategory = viewId;
        mFlipper.setDisplayedChild(viewId);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads the index already moved by showPreviousTab or showNextTab. A value outside the
        // three constants loads nothing.
        switch (getCurViewCategory()) {
            case VIEW_STORAGE:
                onLoadStorageTab();
                break;
            case VIEW_UClOUD:
                onLoadUcloudTab();
                break;
            case VIEW_PURCHASE:
            	onLoadPurchasedTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Init hooks are called once from onCreate in storage, Ucloud, purchased order. Pause hooks
     * run before a flip, and load hooks run when its animation ends.
     */
    protected abstract void onInitStorageTab();

    protected abstract void onLoadStorageTab();

    protected abstract void onPauseStorageTab();

    protected abstract void onInitUcloudTab();

    protected abstract void onLoadUcloudTab();

    protected abstract void onPauseUcloudTab();

    protected abstract void onInitPurchasedTab();

    protected abstract void onLoadPurchasedTab();

    protected abstract void onPausePurchasedTab();
}
