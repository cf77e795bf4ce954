/*
 * Decides whether an interstitial should show by counting calls and answering true on every Nth
 * one, where N comes from the constructor or from UmengParamUtils. Counts are kept either per
 * location string in locationMap or as one running counter in mCount. The map and flags are
 * package-visible, so FirstPriorShowLogic reuses them and delegates to this counting.
 */
package com.vellano.ad.interstitial;

import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.UmengParamUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultShowLogic implements ShowLogic {
    private static final String TAG="DefaultShowLogic";
    Map<String,Integer> locationMap=new HashMap<String, Integer>();
    boolean mIsLocation=true;
    int mCount=0;
    int mCallTimes=0;

    public DefaultShowLogic(){
        this(UmengParamUtils.getInterstitialDisplayCount());
    }

    public DefaultShowLogic(int times) {
        this(true,times);
    }

    public DefaultShowLogic(boolean isLocation){
        this(isLocation,UmengParamUtils.getInterstitialDisplayCount());
    }

    public DefaultShowLogic(boolean isLocation,int times){
        mIsLocation=isLocation;
        // Clamped to at least 1 so the modulo below never divides by zero; times 0 or -3 becomes
        // 1, which shows on every call.
        mCallTimes=times<1?1:times;
    }


    @Override
    public boolean isShowTime(String location) {
        if(mIsLocation&&location!=null){
            // Loads this location's stored count into the shared mCount. Example with N=2 at
            // location A: counts 1, 2, 3 give false, true, false.
            mCount=locationMap.get(location)==null?0:locationMap.get(location);
            mCount++;
            locationMap.put(location, mCount);
            LogUtil.i(TAG, "[call count:" + mCount + ", call time:" + mCallTimes + "] in location "+location);
        }
        else{
            // One counter for all callers when location mode is off or the location is null.
            mCount++;
            LogUtil.i(TAG, "[call count:" + mCount + ", call time:" + mCallTimes + "] in all location, now from "+location);
        }
        if(mCount%mCallTimes==0){
            return true;
        }
        return false;
    }
}
