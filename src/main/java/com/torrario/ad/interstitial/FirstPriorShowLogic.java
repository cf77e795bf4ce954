/*
 * Makes the first call, per location or overall, show at once, then hands later calls to the
 * inherited counting logic.
 */
package com.torrario.ad.interstitial;

import com.torrario.ad.util.LogUtil;

/**
 * First call is to display interstitial.
 */
public class FirstPriorShowLogic extends DefaultShowLogic {
    private static final String TAG = "FirstPriorShowLogic";
    boolean isFirstCall = true;

    public FirstPriorShowLogic() {
    }

    public FirstPriorShowLogic(boolean isLocation) {
        super(isLocation);
    }

    @Override
    public boolean isShowTime(String location) {
        if (mIsLocation) {
            if (locationMap.get(location) == null) {
                LogUtil.i(TAG, "first call in location " + location);
                // Seeding 0 makes the next call count as 1, so with a count of 3 it shows on calls
                // 1, 4, 7.
                locationMap.put(location, 0);
                return true;
            }
        } else {
            // The first call returns before super runs, so mCount starts counting from the second
            // call.
            if (isFirstCall) {
                LogUtil.i(TAG, "first call in all location, now from " + location);
                isFirstCall = false;
                return true;
            }
        }
        return super.isShowTime(location);
    }
}
