package com.torrario.ad.json;

/**
 * the online weights of the ad networks, per ad kind
 */
public class Weight {
    public Ads banner;
    public InterstitialAds interstitial;
    public Ads vedio;
    public Ads quit;
    public Ads nativead;

    public static class Ads {
        public AdsWeight[] ads_weight;
    }

    /**
     * op and ad split the interstitials between op apps and ad networks.
     */
    public static class InterstitialAds extends Ads {
        public int op;
        public int ad;
    }

    public static class AdsWeight {
        public String id;
        public int weight;
    }
}
