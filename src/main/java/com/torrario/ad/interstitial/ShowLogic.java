package com.torrario.ad.interstitial;

/**
 * decides whether an interstitial call at a location shows one
 */
public interface ShowLogic {
    boolean isShowTime(String location);
}
