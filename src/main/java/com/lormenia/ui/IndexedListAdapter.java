/*
 * Base cursor adapter that answers section lookups for the IndexBar by scanning the cursor for the
 * first row whose sort column starts with the requested section. It also remembers bound row views
 * so that recycle can release them. Subclasses create rows, handle clicks and touches, and must
 * name the sort column through setColumnNameForSorting.
 */
package com.lormenia.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SectionIndexer;

import com.lormenia.common.Util;
import com.lormenia.common.component.CharacterUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class IndexedListAdapter extends SlideAdapter implements SectionIndexer, AdapterView.OnItemClickListener, View.OnTouchListener
{
    protected Cursor mCursor;
    protected Context mContext;
    protected String mColumnName;
    protected LayoutInflater mInflater;
    /**
     * Weak references, so remembering a row does not keep it from being collected; every bind adds
     * an entry.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public IndexedListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
        mContext = context;
        mCursor = cursor;
        mInflater =  LayoutInflater.from(mContext);
    }

    protected void setColumnNameForSorting(final String columnName)
    {
        mColumnName = columnName;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
    	mRecycleList.add(new WeakReference<View>(view));
    }

    @Override
    public Object[] getSections()
    {
        return null;//not used here
    }

    @Override
    public int getSectionForPosition(final int position)
    {
        return 0; //not used here
    }

    /**
     * Linear scan from the first row that leaves the cursor on the matched row or past the end; it
     * returns -1 when there is no cursor, no column name, no rows or no match.
     */
    @Override
    public int getPositionForSection(final int section)
    {
        if(mCursor == null || mColumnName == null)
            return -1;
        
        if(!mCursor.moveToFirst())
            return -1;
        do
        {
            String title = mCursor.getString(mCursor.getColumnIndex(mColumnName));                
            if(title != null && title.length() > 0)
            {
                // Korean titles are compared by initial consonant, others by their upper-cased
                // first character; for example, "apple" becomes 'A' and matches section 'A'.
                char ch = title.toUpperCase().charAt(0);
                // '#' takes the first title whose first character's getLangType is above 2; other
                // titles fall through to the ordinary comparison.
                if(section == '#')
                {
                	if(CharacterUtil.getLangType(ch) > 2)
	                	return mCursor.getPosition();	// 그 밖의 문자로 시작하는 것을 ‘#’에 매핑해준다. 
                }
                if(CharacterUtil.isKorean(ch))
                {
                    char ch2 = CharacterUtil.getInitialConsonant(ch);
                    if(ch2 == section)
                       return mCursor.getPosition();
                }
                else
                {
                    if(ch == section)
                        return mCursor.getPosition();
                }
            }
        } while(mCursor.moveToNext());
        return -1;
    }    
    
    @Override
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);
    
    @Override
    public abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    
    @Override
    public abstract boolean onTouch(View view, MotionEvent motionevent);
    
    /**
     * Called from IndexedListActivity.onDestroy after the cursor is closed.
     */
    public void recycle()
    {
    	for(WeakReference<View> ref : mRecycleList)
    	{
    		Util.recursiveRecycle(ref.get());
    	}
    }
}
