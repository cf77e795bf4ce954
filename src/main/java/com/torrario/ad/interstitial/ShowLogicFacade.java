/*
 * Maps an integer setting to one of four ShowLogic instances built once when the class loads. All
 * callers therefore share their counters and the display count read at that moment.
 */
package com.torrario.ad.interstitial;

public class ShowLogicFacade {

    private static DefaultShowLogic defaultShowLogic = new DefaultShowLogic();
    private static DefaultShowLogic defaultShowLogicAllLocation = new DefaultShowLogic(false);
    private static FirstPriorShowLogic firstPriorShowLogic = new FirstPriorShowLogic();
    private static FirstPriorShowLogic firstPriorShowLogicAllLocation = new FirstPriorShowLogic(false);

    public static ShowLogic getShowLogic(int interstitialLogic) {
        ShowLogic logic;
        // 1 is first-prior per location, 2 is counting across locations, and 3 is first-prior
        // across locations; any other value gives the per-location counter.
        switch (interstitialLogic) {
            case 1:
                logic = firstPriorShowLogic;
                break;

            case 2:
                logic = defaultShowLogicAllLocation;
                break;

            case 3:
                logic = firstPriorShowLogicAllLocation;
                break;

            default:
                logic = defaultShowLogic;
                break;
        }
        return logic;
    }

}
