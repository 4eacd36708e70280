/*
 * Shows a vertical strip of index glyphs beside a ListView. Touching or dragging over a glyph
 * jumps the list to the first row of that section and shows a large letter image found next to the
 * list. The glyph under the finger is found by hit-testing the children, and the adapter's
 * SectionIndexer then gives the row. show and hide fade the strip in and out, using isShowing and
 * isClosing so that a running opposite fade is cancelled and a running same fade is not restarted.
 * setListView must be called before hide or any touch.
 */
package com.lormenia.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lormenia.R;
import com.lormenia.common.Debug;
import com.lormenia.common.component.CharacterUtil;

public class IndexBar extends LinearLayout{
	private static final String TAG = "IndexBar";
	/**
	 * One entry per child ImageView, in the same order, so child i's tag holds indexChars[i].
	 */
	private char[] indexChars;
	private ListView list;
	private SectionIndexer sectionIndexter = null;
	/**
	 * True from a down event on the bar until up, cancel, outside or a touch above the top edge;
	 * the activity reads it so that scrolling going idle does not hide the bar under a finger.
	 */
	private boolean isBeingTouched = false;
	private boolean isShowing = false;
	private boolean isClosing = false;
	private ImageView mCharImage;
	AnimationSet mFadeInAnim;
	AnimationSet mFadeOutAnim;
	
	public IndexBar(Context context) {
		super(context);
		init();
	}
	
	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Fourteen Korean initial consonants, then Latin letters with a middle dot between each
		// pair, then '#'. Every dot has a letter on both sides, which visibleIndexer relies on
		// when it reads indexChars[i-1] and indexChars[i+1].
		indexChars = new char[] {
			'\u3131',
			'\u3134',
			'\u3137',
			'\u3139',
			'\u3141',
			'\u3142',
			'\u3145',
			'\u3147',
			'\u3148',
			'\u314a',
			'\u314b',
			'\u314c',
			'\u314d',
			'\u314e',
			'A',
			(char)0x00b7,
			'F',
			(char)0x00b7,
			'K',
			(char)0x00b7,
			'P',
			(char)0x00b7,
			'U',
			(char)0x00b7,
			'Z',
			(char)0x0023
		};
				
		mFadeInAnim = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);		
		mFadeInAnim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				// Set when the fade-in starts, so a second show() during the fade does not restart
				// it and hide() knows to cancel it.
				isShowing = true;
				log("isShowing = true");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view only becomes VISIBLE once the fade-in ends, so until then it is
				// isShowing that blocks a repeated show().
				setVisibility(VISIBLE);
				isShowing = false;
				log("isShowing = false");
			}
		});
		
		mFadeOutAnim = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		mFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				isClosing = true;
				log("isClosing = true");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the bar's space in the layout, and lets hide()
				// skip the fade when the bar is already hidden.
				setVisibility(INVISIBLE);
				isClosing = false;
				log("isClosing = false");
			}
		});

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Each glyph gets its character as a String tag so visibleIndexer can read it back from
		// whichever child is hit.
		for(int i=0; i<indexChars.length; i++){
			ImageView imageView = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageView.setTag(String.valueOf(indexChars[i]));
			imageView.setLayoutParams(lp);
			imageView.setAlpha(180);
			imageView.setImageResource(CharacterUtil.getIndexBarCharImage(indexChars[i]));
			addView(imageView);
		}
	}
	
	public void setListView(ListView _list) {
		list = _list;
		// The cast requires the adapter to be a SectionIndexer; a list with no adapter yet leaves
		// this null, and visibleIndexer then fetches it lazily.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
		// The large letter image is looked up among the list's parent's views; hide() and
		// visibleIndexer dereference it, so that layout must contain img_char.
		mCharImage = (ImageView)((ViewGroup)list.getParent()).findViewById(R.id.img_char);
		mCharImage.setAlpha(200);
	}
	
	public void show() {
		log("show() :: in");
		// Cancel a running fade-out first so it does not override the fade-in.
		if(isClosing)
		{
			mFadeOutAnim.cancel();
			log("show() :: mFadeOutAnim.cancel()");
		}
		if(!isShowing && getVisibility() != VISIBLE)
		{
			setAnimation(mFadeInAnim);
			mFadeInAnim.start();
			log("show() :: mFadeInAnim.start()");
		}
		log("show() out");
	}
	
	public void hide() {
		log("hide() :: in");
		// The big letter is removed at once, without waiting for the fade-out.
		if(mCharImage.getVisibility() == VISIBLE)
		{
			mCharImage.setVisibility(GONE);
			log("hide() :: mCharImage.setVisibility(GONE)");
		}
		if(isShowing)
		{
			mFadeInAnim.cancel();
		}
		if(!isClosing && getVisibility() != INVISIBLE)
		{
			setAnimation(mFadeOutAnim);
			mFadeOutAnim.start();
		}
		log("hide() :: out");
	}
	
	public boolean isBeingTouched() {
		return isBeingTouched;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		log("onTouchEvent");
		// A y below zero means the finger has moved above the bar's top edge; this is handled like
		// a release.
		if(event.getY() < 0)
		{
			log("getY() < 0");
			isBeingTouched = false;
			hide();
		} 
		else if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			log("onTouchEvent :: mouse down");
			isBeingTouched = true;
			show();
			visibleIndexer(event.getX(), event.getY());
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			log("onTouchEvent :: mouse move");
			if(isBeingTouched)
			{
				log("mouse move :: index");
				visibleIndexer(event.getX(), event.getY());
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{//MotionEvent.ACTION_OUTSIDE:마우스가 범위를 벗어났을 경우에 대한 처리
			log("onTouchEvent :: mouse up");
			isBeingTouched = false;
			hide();
		}
		// Consuming every event keeps the move and up events coming to this view after the down.
		return true;
	}
	
	private void visibleIndexer(float x, float y) {
		int childCnt = getChildCount();
		// Touch coordinates are in this view's space and getHitRect gives each child's bounds in
		// that same space, so they compare directly. Only the first child containing the point is
		// handled; the loop breaks after it whether or not a row was found.
		for(int i=0; i<childCnt; i++){
			View child = getChildAt(i);
			Rect rect = new Rect();
			child.getHitRect(rect);
			
			if(!rect.contains((int)x, (int)y))
			{
				log("visibleIndexer :: out");
				continue;
			}
			
			ImageView imageView = (ImageView)getChildAt(i);
			
			char alphabet = ((String)(imageView.getTag())).charAt(0);
			
			// IndexedListActivity calls setListView in onCreate before it sets an adapter, so
			// there the indexer is fetched here on the first touch.
			if(sectionIndexter == null)
				sectionIndexter = (SectionIndexer)list.getAdapter();
			
			
			int position = sectionIndexter.getPositionForSection(alphabet);			
			// Example: the dot between 'A' and 'F' scans 'B' to 'E' and takes the first letter
			// that has a row, and alphabet becomes that letter so the big image shows it. If none
			// has a row, the result of the lookup on the dot itself stands.
			if(alphabet == 0xb7)
			{
				// ‘·’인 경우는 아무 section 도 매칭되지 않았으므로 앞 Item 다음 문자부터 Next 로 iterate 해서 return 되는 Position 이 있는 곳을 룩업한다.
				for(int j=indexChars[i-1]+1, len=indexChars[i+1]; j<len; j++)
				{
					int pos = sectionIndexter.getPositionForSection(j);
					if(pos != -1)
					{
						position = pos;
						alphabet = (char)j;
						break;
					}
				}
			}
			
			// -1 means no row starts with this section; the list position and the big letter stay
			// as they were.
			if(position != -1)
			{
				list.setSelection(position);
				mCharImage.setImageResource(CharacterUtil.getCharImage(alphabet));
				mCharImage.setVisibility(VISIBLE);
				log("visibleIndexer :: visible");
			}			
			break;
		}
	}
	
	private void log(String message) {
		Debug.e(false, TAG, message);
	}
}
