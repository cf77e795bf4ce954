package com.torrario.ad.json;

import com.torrario.ad.json.op.App;
import com.torrario.ad.json.op.Interstitial;

/**
 * the op (own apps promotion) info: interstitials and the more-apps list
 */
public class OpInfo {
    public Interstitial interstitial;
    public App[] more;
}
