/*
 * Wraps one SelfAdData so a host can lay out a native ad itself. Getters expose text, coin and
 * icon fields, getImageUrl picks a random image of a type, and adClick forwards the click and
 * reports it. adClick reads the image last chosen by getImageUrl, or the URL passed to loadImage,
 * through adData.res. So a click report names the image actually shown only if one of those ran
 * first.
 */
package com.torrario.sdk.adboost.model;

import android.content.Context;
import android.widget.ImageView;

import app.task.AdClicker;
import app.task.AdConstants;
import app.task.AdReporter;
import app.task.AppState;
import app.task.ImageLoader;
import app.task.Logger;
import app.task.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Wraps one SelfAdData for the host app. Every getter tolerates a null adData.
 */
public class NativeAdData {
	/**
	 * May stay null when TaskHelper finds nothing.
	 */
	private SelfAdData adData;
	/**
	 * Image last chosen by getImageUrl; stays null until that is called.
	 */
	private SelfImageInfo imageInfo;
	/**
	 * NATIVE_AD or SELF_NATIVE_AD, as set by setSelfAdData; it picks the report type in adClick.
	 */
	private String adType;

	public String getTitle() {
		if (adData == null)
			return null;

		return adData.title;
	}

	/**
	 * Scales raw coins by the host currency: coins 5 with coinCurrency 0.5 gives 2.5. Gives 0 when
	 * adData is null.
	 */
	public float getCoins() {
		if (adData == null)
			return 0;

		return adData.coins * AppState.coinCurrency;
	}

	public String getLDesc() {
		if (adData == null)
			return null;

		return adData.ldesc;
	}

	public String getSDesc() {
		if (adData == null)
			return null;

		return adData.sdesc;
	}

	public String getIconUrl() {
		if (adData == null)
			return null;

		return adData.iconurl;
	}

	public void adClick(Context context) {
		if (adData == null) {
			return;
		}
		
		if (imageInfo!=null){
			// Writes into the shared SelfAdData, so the chosen image path travels with the ad into
			// the click and report.
			adData.res = imageInfo.imgurl;
		}

		try {
			AdClicker.click(context, adData, AdConstants.NATIVE_AD);
			if (AppState.dataAgentReady) {
				// Any adType other than the two checked sends no report.
				if (AdConstants.SELF_NATIVE_AD.equals(adType)) {
					AdReporter.report(AdConstants.SELF_NATIVE_AD, adData.res,
							AdReporter.ACTION_CLICK,null, adData.pkgname);
				} else if (AdConstants.NATIVE_AD.equals(adType)) {
					AdReporter.report(AdConstants.NATIVE_AD, adData.res,
							AdReporter.ACTION_CLICK,null, adData.pkgname);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public void loadImage(ImageView view, String imgUrl) {
		if (adData != null) {
			// Records the loaded URL as res even when it differs from any image in adData.img.
			adData.res = imgUrl;
		}
		ImageLoader.getInstance().load(imgUrl, view);
	}

	public String getImageUrl() {
		// Defaults to image type "l".
		return getImageUrl("l");
	}

	public String getImageUrl(String type) {
		imageInfo = pickImageByType(type);

		if (imageInfo != null) {
			// imgurl is a path joined to SdkConfig.IMG_BASE_URL.
			return SdkConfig.buildUrl(SdkConfig.IMG_BASE_URL,
					imageInfo.imgurl);
		}

		return null;
	}

	public void setSelfAdData(SelfAdData adData, String adType) {
		this.adData = adData;
		this.adType = adType;
	}

	private SelfImageInfo pickImageByType(String type) {
		if (adData == null) {
			return null;
		}

		List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
		if (adData.img != null && adData.img.size() > 0) {
			String imgUrl;
			for (SelfImageInfo img : adData.img) {
				// A null type throws NullPointerException here.
				if (type.equals(img.imgtype)) {

					imgUrl = SdkConfig.buildUrl(SdkConfig.IMG_BASE_URL,
							img.imgurl);

					// Uncached images stay eligible here and are only preloaded, unlike
					// SelfAdData.getRandomImageByType, which skips them.
					if (!ImageLoader.getInstance().isCached(imgUrl)) {

						// 如果图片没有，则主动缓存
						ImageLoader.getInstance().preload(imgUrl);
					}

					list.add(img);
				}
			}
		}

		SelfImageInfo imgInfo = null;
		if (list.size() > 0) {
			Random rand = new Random();
			// Uniform choice: with three matches, pos is 0, 1 or 2.
			int pos = rand.nextInt(list.size());
			imgInfo = list.get(pos);
		}

		return imgInfo;
	}

}
