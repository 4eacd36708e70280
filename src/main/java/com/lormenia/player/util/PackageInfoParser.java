/*
 * Answers package questions through the package manager of the player's context: whether a named
 * package is known, and what the player's own version name is.
 */
package com.lormenia.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lormenia.player.initialization.I;

public class PackageInfoParser 
{
	public Context pCtx = null;
    public PackageManager pManager = null;

    /**
     * Both fields come from the player control interface's context, so construction throws if that
     * interface or its context is null.
     */
    public PackageInfoParser() 
    {
        
        Log.i("OllehMediaPlayer", "[PackageInfoParser.PackageInfoParser]");
        this.pCtx = I.R.getPlayerControlInterface().getContext();
		this.pManager = this.pCtx.getPackageManager();
    }
    
    /**
     * Returns true unless the lookup throws NameNotFoundException; the GET_UNINSTALLED_PACKAGES
     * flag also matches packages that were removed but kept their data.
     */
    public boolean packageExists(String packName) 
	{
		boolean isInst = true;
		
		try 
		{
			pManager.getApplicationInfo(packName, PackageManager.GET_UNINSTALLED_PACKAGES);
		}catch(PackageManager.NameNotFoundException e)
		{
			Log.w("OllehMediaPlayer", "[PackageInfoParser.packageExists] Error = " + e.toString());
			isInst = false;
		}
		
		return isInst;
	}
    
    /**
     * Prefixes the version name with v, so 2.1 becomes v2.1; returns null if the app's own package
     * can't be found.
     */
    public String getPlayerVersion()
	{
    	String mVersion = null;
		
    	try 
    	{
			PackageInfo pi = this.pManager.getPackageInfo(this.pCtx.getPackageName(), 0);
			mVersion = "v" + pi.versionName;
			Log.d("OllehMediaPlayer", "[PackageInfoParser.getPlayerVersion] mVersion = " + mVersion);
    	} catch (PackageManager.NameNotFoundException e) 
    	{
    		Log.w("OllehMediaPlayer", "[PackageInfoParser.getPlayerVersion] Error = " + e.toString());
		}
		
		return mVersion;
	}
}
