/*
 * Decides whether an interstitial should show by counting calls and returning true on every
 * mCallTimes-th one. It keeps either one counter per location string or a single shared counter.
 * The mode and count are fixed at construction, and constructors without a count read it from
 * UmengParamUtils.
 */
package com.torrario.ad.interstitial;

import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.UmengParamUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultShowLogic implements ShowLogic {
    private static final String TAG = "DefaultShowLogic";

    Map<String, Integer> locationMap = new HashMap<String, Integer>();
    boolean mIsLocation = true;
    int mCount = 0;
    int mCallTimes = 0;

    public DefaultShowLogic() {
        this(UmengParamUtils.getInterstitialDisplayCount());
    }

    public DefaultShowLogic(int callTimes) {
        this(true, callTimes);
    }

    public DefaultShowLogic(boolean isLocation) {
        this(isLocation, UmengParamUtils.getInterstitialDisplayCount());
    }

    public DefaultShowLogic(boolean isLocation, int callTimes) {
        mIsLocation = isLocation;
        // Clamped so the modulo below never divides by zero; zero or a negative count becomes 1,
        // which means every call shows.
        mCallTimes = callTimes < 1 ? 1 : callTimes;
    }

    @Override
    public boolean isShowTime(String location) {
        int count;
        // A null location falls back to the shared counter even in per-location mode.
        if (mIsLocation && location != null) {
            Integer countInt = locationMap.get(location);
            // Each location counts on its own; the shared mCount is left as it is.
            count = (countInt == null ? 0 : countInt) + 1;
            locationMap.put(location, count);
            LogUtil.i(TAG, "[call count:" + count + ", call time:" + mCallTimes + "] in location " + location);
        } else {
            count = ++mCount;
            LogUtil.i(TAG, "[call count:" + mCount + ", call time:" + mCallTimes + "] in all location, now from " + location);
        }
        // With mCallTimes 3, counts 1 and 2 give false and count 3 gives true, then 6, 9 and so
        // on.
        return count % mCallTimes == 0;
    }
}
