/*
 * Serializable record of one self-promoted ad or task, with helpers that choose among its images.
 * Each helper joins SdkConfig.IMG_BASE_URL with imgurl and asks ImageLoader whether that URL is
 * cached. Uncached images are preloaded and skipped, and the pick is uniform among cached ones. So
 * a first call can return null, while a later call may succeed once preloads have finished.
 */
package com.torrario.sdk.adboost.model;

import app.task.ImageLoader;
import app.task.Market;
import app.task.SdkConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelfAdData implements Serializable {
	private static final long serialVersionUID = -2411396001395229608L;

	public String name;
	public String title;
	public String sdesc;
	public String ldesc;
	public String icon;
	public String uri;
	public String iconurl;
	public String adtype;
	public String pkgname;
	/**
	 * Raw coin count, scaled by AppState.coinCurrency in NativeAdData.getCoins.
	 */
	public int coins = 1;
	public Integer weight = 1;
	/**
	 * Seconds a timed task must run; TaskData compares it with taskStartTime in milliseconds.
	 */
	public int duration;
	public long taskStartTime;
	public String socialid;
	public String tasktype;
	public String page;
	public String pub_account;
	public String feature;
	public Market market;
	public String condition;
	public String weburl;
	public String offer_title;
	public String offer_sdesc;
	public String offer_ldesc;
	/**
	 * Image path used in click and install reports; NativeAdData overwrites it.
	 */
	public String res;
	public boolean isClick;
	public List<SelfImageInfo> img = new ArrayList<SelfImageInfo>();
	public String pageid;
	public String action;

	public boolean hasImageByType(String type) {
		for (SelfImageInfo image : img) {
			// Matches on imgtype alone and checks no cache.
			if (type.equals(image.imgtype)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when any image of any type is cached; nothing is preloaded here.
	 */
	public boolean hasImageExists() {
		if (img != null && img.size() > 0) {
			String imageUrl;
			for (SelfImageInfo image : img) {
				imageUrl = SdkConfig.buildUrl(SdkConfig.IMG_BASE_URL,
						image.imgurl);
				if (ImageLoader.getInstance().isCached(imageUrl)) {
					return true;
				}
			}
		}
		return false;
	}

	public SelfImageInfo getRandomImageByType(String type) {
		List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
		if (img != null && img.size() > 0) {
			String imgUrl;
			for (SelfImageInfo image : img) {
				if (type.equals(image.imgtype)) {
					
					imgUrl = SdkConfig.buildUrl(SdkConfig.IMG_BASE_URL,
							image.imgurl);
					
					if (!ImageLoader.getInstance().isCached(imgUrl)) {
						
						// 如果图片没有，则主动缓存
						ImageLoader.getInstance().preload(imgUrl);
					}else{
						
						// Only cached images are candidates: with four of type "l" and two cached,
						// the result is one of those two.
						list.add(image);
					}
				}
			}
		}

		if (list.size() > 0) {
			Random rand = new Random();
			int pos = rand.nextInt(list.size());
			return list.get(pos);
		}

		return null;
	}
	
	/**
	 * Same as getRandomImageByType but ignores imgtype, so any cached image may be picked.
	 */
	public SelfImageInfo getRandomImageByExit() {
		List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
		if (img != null && img.size() > 0) {
			String imgUrl;
			for (SelfImageInfo image : img) {
				
				imgUrl = SdkConfig.buildUrl(SdkConfig.IMG_BASE_URL,
						image.imgurl);
				
				if (!ImageLoader.getInstance().isCached(imgUrl)) {
					
					// 如果图片没有，则主动缓存
					ImageLoader.getInstance().preload(imgUrl);
				}else{
					
					list.add(image);
				}
			}
		}

		if (list.size() > 0) {
			Random random = new Random();
			return list.get(random.nextInt(list.size()));
		}

		return null;
	}

	@Override
	public String toString() {
		return "[name]=" + name + " [pkgname]=" + pkgname;
	}

}
