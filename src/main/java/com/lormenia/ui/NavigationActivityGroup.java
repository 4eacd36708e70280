/*
 * Keeps a stack of root views for an ActivityGroup and shows whichever view is on top. replaceView
 * pushes a view, changeView swaps the top view, changeFirstView pops back to the bottom view, and
 * back pops one level, optionally calling onRefresh on the revealed view's context. At the bottom,
 * back finishes the activity instead. history exists only after onCreate, so the other methods
 * must run after it.
 */
package com.lormenia.ui;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lormenia.common.Debug;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NavigationActivityGroup extends ActivityGroup
{
	private static final String TAG = "NavigationGroupActivity";
	
    public  NavigationActivityGroup 	group;
    /**
     * Ordered oldest first; the last entry is the view currently set as content.
     */
    protected ArrayList<View> 			history;
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        history = new ArrayList<View>();
        group 	= this;
    }
    
    public void changeView(View view)
    {
    	// Requires a non-empty history; with one entry [A], changeView(B) leaves [B].
    	history.remove(history.size() - 1);
        history.add(view);
        setContentView(view);
    }
    
    public void changeFirstView()
    {    	
    	while(1 < history.size())
            history.remove(history.size() - 1);
    	
        setContentView(history.get(0));
    }
    
    public void replaceView(View view)
    {
    	Debug.d(false, TAG, "REPLACE VIEW...");
    	
    	history.add(view);
        setContentView(view);
    }
    
    /* onRefresh 정의한 view */
    public void back(boolean isRefresh)
    {
        if(1 < history.size())
        {
            history.remove(history.size() - 1);
            View view = history.get(history.size() - 1);
            
            if (isRefresh)
            {
                Context context = view.getContext();
                Class<? extends Context> c = context.getClass();
                Class[] praramType = {};
                
                // getDeclaredMethods sees only methods declared on the context's own class. The
                // first onRefresh that runs with no arguments and without throwing ends the
                // search; a failing one is logged and the loop tries the next.
                for (final Method method : c.getDeclaredMethods())
                {
                	if (method.getName().equals("onRefresh"))
                	{
                		try
                		{
                			method.invoke(context, (Object[]) praramType);
                			break;
                		}
                		catch(Exception e)
                		{
                			Debug.e(false, TAG, e.toString());                			
                		}
                	}
                }
            }
            
            view.requestFocus();
        	view.requestFocusFromTouch();
        	view.clearFocus();
            setContentView(view);
        }
        else
            finish();
    }

    public void onBackPressed(boolean isRefresh)
    {
    		group.back(isRefresh);
    }
    
	public int getDepth()
	{
		return history.size();
	}
	
	public View getCurView()
	{
		return history.get(history.size() - 1);
	}
}
