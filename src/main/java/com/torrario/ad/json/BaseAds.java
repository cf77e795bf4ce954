package com.torrario.ad.json;

import com.torrario.ad.Constants;

/**
 * the base of op ads: an app (id = its package name), its weight and version, and what a click opens
 */
public class BaseAds {
    public String id;
    public int weight;
    public int version;
    public Intent intent;

    /**
     * Without an intent in the data, the app's market page is opened.
     */
    public Intent getIntent() {
        if (intent == null) {
            intent = new Intent();
            intent.uri = Constants.GOOGLE_MARKET_PREFIX + id;
        }
        return intent;
    }

    public static class Intent {
        public String uri;
        /** the package that handles the uri, or "down" for an apk download */
        public String component;
    }
}
