package com.torrario.ad.json;

/**
 * one ad network of the app info; its ids are read from the JSON form of the app info
 * (UmengParamUtils.sAppInfoEnJsonObject)
 */
public class AdInfo {
}
