/*
 * Maps an integer logic code to one of four show-logic instances created once when the class
 * loads. Because the instances are static, call counts persist across all callers choosing the
 * same code, while each code keeps separate counters.
 */
package com.vellano.ad.interstitial;

public class ShowLogicFacade {
    private static DefaultShowLogic defaultShowLogic=new DefaultShowLogic();
    private static DefaultShowLogic defaultShowLogicAllLocation=new DefaultShowLogic(false);
    private static FirstPriorShowLogic firstPriorShowLogic=new FirstPriorShowLogic();
    private static FirstPriorShowLogic firstPriorShowLogicAllLocation=new FirstPriorShowLogic(false);

    public static ShowLogic getShowLogic(int logic){
        ShowLogic showLogic=null;
        switch (logic) {
            case 1: //first call per location shows
                showLogic=firstPriorShowLogic;
                break;
            case 2: //counted over all locations
                showLogic=defaultShowLogicAllLocation;
                break;
            case 3: //first call over all locations shows
                showLogic=firstPriorShowLogicAllLocation;
                break;
            // Any other code, including 0 and negative values, gets per-location counting.
            default: //counted per location
                showLogic=defaultShowLogic;
                break;
        }
        return showLogic;
    }
}
