package com.torrario.ad.json.op;

import com.torrario.ad.json.BaseAds;

/**
 * one notification of the op push
 */
public class PushContent extends BaseAds {
    public String name;
    public String desc;
    public int audio;
    public int vibrate;
    public String[] excludes;
}
