/*
 * Collects a snapshot of device properties into public fields when constructed. It takes the phone
 * line number from the telephony service, the screen size from the display metrics, and the model
 * and manufacturer from Build. It also derives a color class from a fixed bits-per-pixel value.
 * Many fields are set to zero, null or empty strings rather than measured. Callers read the fields
 * directly, and checkDeviceInfo reports whether a line number was obtained.
 */
package com.lormenia.player.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lormenia.player.initialization.I;

public class DeviceInfo {
    public int mBitPerPixel;
    public int mColorValue;
    public int mMainLCDWidth;
    public int mMainLCDHeight;
    public int mMainLCDColorDepth;
    public int mSubLCDWidth;
    public int mSubLCDHeight;
    public int mSubLCDColorDepth;
    public String[] mImageFormats;
    public String[] mSoundFormats;
    public String[] mVodFormats;
    public String[] mAodFormats;
    public String[] mServices;
    public String mMSISDN;
    public String mMNC;
    public String mMDN;
    public String mMSS;
    public String mMBR;
    public String mFPS;
    public String mModelName;
    public String mManufacturer;
    
    /**
     * The net_mode argument is only logged. Any exception inside the try, for example from a
     * missing telephony service or a denied line-number read, is logged and keeps the assignments
     * made so far. Fields first assigned inside the try, such as mMSS, mMBR, mFPS, mModelName and
     * mManufacturer, then stay null.
     */
    public DeviceInfo(int net_mode) {
    	mBitPerPixel = 0;
    	mColorValue = 0;
    	mMainLCDWidth = 0;
    	mMainLCDHeight = 0;
    	mMainLCDColorDepth = 0;
    	mSubLCDWidth = 0;
    	mSubLCDHeight = 0;
    	mSubLCDColorDepth = 0;
    	mImageFormats = null;
    	mSoundFormats = null;
    	mVodFormats = null;
    	mAodFormats = null;
    	mServices = null;
    	mMSISDN = null;
    	mMNC = null;
    	mMDN = null;
    	
        Log.i("SampleApp", "[DeviceInfo.DeviceInfo] net_mode=" + net_mode);
        
    	try {
    	    Context context  = I.R.getApplicationContext();
    	    
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
            // Both fields hold the one line-number value, so they are null or non-null together,
            // and checkDeviceInfo relies on that pairing.
            mMSISDN = mMDN = tm.getLine1Number();
            
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
    
            mMainLCDWidth        = displaymetrics.widthPixels;
            mMainLCDHeight       = displaymetrics.heightPixels;
            
            mMainLCDColorDepth   = 0;
            mSubLCDWidth         = 0;
            mSubLCDHeight        = 0;
            mSubLCDColorDepth    = 0;
            mImageFormats        = null;
            mSoundFormats        = null;
            mVodFormats          = null;
            mAodFormats          = null;
            mServices            = null;
            mMNC                 = "";
            mMSS                 = "";
            mMBR                 = "";
            mFPS                 = "";
            
            mModelName           = android.os.Build.MODEL;
            mManufacturer        = android.os.Build.MANUFACTURER;
            
            // Bits per pixel is fixed at 16, so the chain below always picks mColorValue 2. The
            // thresholds 12, 16, 18 and 20 map to classes 1 to 4, and anything above 20 maps to 5.
            mBitPerPixel         = 16;
            
            if (mBitPerPixel <=12) {
                mColorValue  = 1;
            }
            else if(mBitPerPixel<=16){
                mColorValue  = 2;
            }
            else if(mBitPerPixel<=18){
                mColorValue  = 3;
            }
            else if(mBitPerPixel<=20){
                mColorValue  = 4;
            }
            else{
                mColorValue  = 5;
            }
        } catch(Exception e) {
            Log.w("SampleApp", "[DeviceInfo.DeviceInfo] exception=" + e.toString());
        }
    }
    
    /**
     * Logs the main fields at debug level and returns true only when both mMSISDN and mMDN are
     * non-null. An empty line-number string still passes.
     */
    public boolean checkDeviceInfo()
    {
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMainLCDWidth=" + mMainLCDWidth);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMainLCDHeight=" + mMainLCDHeight);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMainLCDColorDepth=" + mMainLCDColorDepth);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mImageFormats=" + mImageFormats);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mSoundFormats=" + mSoundFormats);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMSISDN=" + mMSISDN);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMDN=" + mMDN);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMSS=" + mMSS);
        Log.d("SampleApp", "[DeviceInfo.checkDeviceInfo] mMBR=" + mMBR);

        if (mMSISDN == null || mMDN == null) {
            return false;
        } else {
            return true;
        }
    }
}
