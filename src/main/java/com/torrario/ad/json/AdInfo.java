package com.torrario.ad.json;

/**
 * one ad network of the app info and its ids
 */
public class AdInfo {
    public String ad;
    public String id1;
    public String id2;
    public String nativeid;
    public String advancedid;
    public String[] expressids;
}
