/*
 * Shows the interstitial on the very first call, either once per location or once overall, and
 * after that falls back to the every-Nth counting inherited from DefaultShowLogic.
 */
package com.vellano.ad.interstitial;

import com.vellano.ad.util.LogUtil;

public class FirstPriorShowLogic extends DefaultShowLogic {
    private static final String TAG="FirstPriorShowLogic";
    boolean isFirstCall=true;
    public FirstPriorShowLogic() {
        super();
    }

    public FirstPriorShowLogic(boolean isLocation) {
        super(isLocation);
    }

    @Override
    public boolean isShowTime(String location) {
        if(mIsLocation){
            Integer count=locationMap.get(location);
            if(count==null){
                LogUtil.i(TAG, "first call in location "+location);
                // Seeding 0 marks the location as seen and makes the parent's count start from
                // zero, so with N=2 the calls give true (first), false, true.
                locationMap.put(location, 0);
                return true;
            }
        }
        else{
            if(isFirstCall){
                LogUtil.i(TAG, "first call in all location, now from "+location);
                isFirstCall=false;
                return true;
            }
        }
        return super.isShowTime(location);
    }


}
