/*
 * Manages every ad network for one hosting activity through a single shared instance: it reads
 * on/off switches from the "adplugin" preferences, builds adapters from the online config in
 * UmengParamUtils, and picks which adapter to show. init must run first, because it stores the
 * activity and the native container that the other methods use; initConfig then fills the static
 * adapter lists and maps. Interstitials are picked either from the house ("op") strategy or by
 * random weight over the registered networks, and videos are picked by online weight order.
 * Lifecycle calls are forwarded to the adapters that need them, and onDestroy clears the shared
 * registries.
 */
package com.vellano.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.vellano.ad.adapter.AdInterface;
import com.vellano.ad.adapter.BannerAdapter;
import com.vellano.ad.adapter.ChartBoostAdapter;
import com.vellano.ad.adapter.FbAdapter;
import com.vellano.ad.adapter.FbBannerAdapter;
import com.vellano.ad.adapter.FbIntersitialAdapter;
import com.vellano.ad.adapter.UnityAdapter;
import com.vellano.ad.adapter.VungleAdapter;
import com.vellano.ad.adapter.YouAdapter;
import com.vellano.ad.adapter.admob.AdMobBannerAdapter;
import com.vellano.ad.adapter.admob.AdMobInterstitialAdapter;
import com.vellano.ad.adapter.admob.AdMobMRectAdapter;
import com.vellano.ad.adapter.admob.AdmobNativeAdapter;
import com.vellano.ad.adapter.operation.LocalWeightStrategy;
import com.vellano.ad.adapter.operation.OpAdapter;
import com.vellano.ad.interstitial.ShowLogicFacade;
import com.vellano.ad.json.Weight;
import com.vellano.ad.json.op.App;
import com.vellano.ad.json.op.Interstitial;
import com.vellano.ad.util.DateTimeUtil;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.PhoneUtil;
import com.vellano.ad.util.ResourceUtil;
import com.vellano.ad.util.UmengParamUtils;
import com.vellano.ad.view.MoreAppView;
import com.vellano.ad.view.QuitView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance that owns all ad adapters. The adapter lists and maps are static, so they
 * are shared by every activity passed to init until onDestroy clears them.
 */
public class AdInst {
	private static final String TAG = "AdPlugin";
	/**
	 * Created eagerly when the class loads, so inst() never returns null.
	 */
	private static AdInst inst = new AdInst();
	
	/**
	 * Adapters registered by initAdInter; the lifecycle forwarding methods walk this list, while
	 * selection reads the map below.
	 */
	public static List<AdInterface> sAdInterstitialList = new ArrayList<AdInterface>();
	/**
	 * Keyed by network name ("chartboost", "admob", "fb"), matching the ids in the online
	 * interstitial weights; house adapters are added here by content id on first use but are never
	 * added to the list.
	 */
	public static Map<String, AdInterface> sInterstitialMap = new HashMap<String, AdInterface>();
	
	/**
	 * Video adapters (vungle, unity, youapp), kept in the same list-plus-map form as the
	 * interstitials.
	 */
	public static List<AdInterface> sAdVedioList = new ArrayList<AdInterface>();
	public static Map<String, AdInterface> sVedioMap = new HashMap<String, AdInterface>();

	/**
	 * When set, this replaces the display strategy from ShowLogicFacade in
	 * showInterstitialInCurrentThread.
	 */
	protected AdPlugin.InterstitialShowLogic mInterstitialShowLogic;
	
	public Activity mActivity;
	public static boolean sCancelInterstitial = false;
	/**
	 * -1 means no position has been requested yet; setBannerPos stores values here until a banner
	 * adapter exists, and initAdBanner applies them.
	 */
	int bannerPos = -1;
	int bannerAlign = -1;
	boolean mShowBanner = true;
	boolean mIsSmartBanner = true;
	/**
	 * Chosen by initAdBanner and kept outside the lists, so onDestroy releases it on its own.
	 */
	BannerAdapter mBannerAdapter ;
	AdmobNativeAdapter _admobNative;
	AdMobMRectAdapter mAdMobMRectAdapter;
	/**
	 * The AdMob MRect view from initAdBanner, used as the quit-dialog ad when no native ad is
	 * available.
	 */
	View mRectAdsView;
	View mQuitView;
	/**
	 * Created on the first quit request and reset to null by onDestroy, so each activity gets its
	 * own.
	 */
	public RelativeLayout quitContainer;
	View mMoreAppsView;
	public String mFbUid;
	public RelativeLayout nativeContainer;
	/**
	 * Set from outside this class; showNative uses it when "fb" comes up in the native weight
	 * order.
	 */
	public View fbNaviteRect;
	/**
	 * Set from outside this class; the quit dialog uses it when "fb" comes up in the quit weight
	 * order.
	 */
	public View fbNativeExit;
	
	public AdPlugin.FbNativeAdLoad fbNativeAdLoad;
	
	private FbAdapter _fbAdapter;
	
	// 各类广告开关
	public boolean isBannerOpen = true;
	public boolean isSplashOpen = true;
	public boolean isInterOpen = true;
	public boolean isVedioOpen = true;
	public boolean isExitAdOpen = true;
	public boolean isNativeAdOpen = true;
	public boolean isRewardAdOpen = true;
	
	
	

	/**
	 * Picks one registered network by weight and returns it only if it is ready. When the pick is
	 * not ready, it starts a load on the UI thread, drops that entry and tries again on the rest.
	 * Example: with [admob, fb] and admob picked but not ready, the method retries with [fb]. It
	 * gives up when only one entry was left.
	 */
	private AdInterface selectAdInterstial(Weight.AdsWeight[] weight){
		Weight.AdsWeight adWeight = selectRandomAd(weight);
		if(adWeight == null){
			return null;
		}
		
		AdInterface ad = sInterstitialMap.get(adWeight.id);
		if(ad == null){
			return null;
		}
		
		if(!ad.isReady()){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ad.load();
				}
			});
			// The new array leaves out exactly the one picked entry, which is found by reference.
			int length = weight.length - 1;
			if(length <= 0){
				return null;
			}
			Weight.AdsWeight[] newWeight = new Weight.AdsWeight[length];
			int index = 0; 
			for(Weight.AdsWeight w : weight){
				if(w != adWeight){
					newWeight[index++] = w;
				}
			}
			return selectAdInterstial(newWeight);
		}else{
			return ad;
		}
	}
	
	/**
	 * Same as selectOpInterstial(false): the house content comes from the local weight strategy
	 * set online, and its adapter is cached in sInterstitialMap.
	 */
	public AdInterface selectOpInterstial(){
		LocalWeightStrategy localWeightStrategy = LocalWeightStrategy.getInst();
		int strategy = UmengParamUtils.getInterstitialWeightStrategy();
		
		Interstitial.Content content = localWeightStrategy.selectAd(strategy);
		
		if(content == null){
			LogUtil.i(TAG, "No op available");
			return null;
		}
		AdInterface adInterface = sInterstitialMap.get(content.id);
		if(adInterface == null){
			adInterface = new OpAdapter(mActivity, content);
			sInterstitialMap.put(content.id,adInterface );
		}
		
		return adInterface;
	}

	/**
	 * Roulette-wheel pick that only counts networks that have an adapter registered. Example:
	 * admob 3, fb 1, and chartboost 2 unregistered give a total of 4; a seed of 0 to 2 returns
	 * admob and a seed of 3 returns fb. Returns null when no weighted network is registered.
	 */
	private Weight.AdsWeight selectRandomAd(Weight.AdsWeight[] weight) {
		int total = 0;
		for(Weight.AdsWeight w:weight){
			if(sInterstitialMap.get(w.id) != null){
				total += w.weight;
			}
		}
		if (total > 0) {
			int seed = new Random().nextInt(total);
			for (Weight.AdsWeight w : weight) {
				if(sInterstitialMap.get(w.id) == null){
					continue;
				}
				if (seed < w.weight) {
					return w;
				}
				seed -= w.weight;
			}
		}

		return null;
	}

	public static AdInst inst() {
		return inst;
	}
	

	
	/**
	 * Makes the MRect view from the AdMob "id1" and returns it. It also picks the banner adapter
	 * from the first "admob" or "fb" entry in the online banner weight order, preferring that
	 * entry's own network but using the other one when its id is empty. Any exception is logged,
	 * and a view made before it is still returned.
	 */
	private View initAdBanner(JSONObject config) {
		int offset = UmengParamUtils.sAppInfoNew == null ? 0 : UmengParamUtils.sAppInfoNew.banner_ds;
		LogUtil.i(TAG, "banner ds"+offset);
		AdView view = null;
		try {	
			JSONArray ads = config.getJSONArray("ads");
			if (ads != null) {
				String admobId = "";
				String fbId = "";
				for (int i = 0, l = ads.length(); i < l; i++) {
					JSONObject adConfig = ads.getJSONObject(i);
					String adname = adConfig.getString("ad");
					if("admob".equals(adname)){
						admobId = adConfig.getString("id1");
						mAdMobMRectAdapter = new AdMobMRectAdapter(mActivity, admobId);
						view = mAdMobMRectAdapter.mAdBannerMRect;
					}else if("fb".equals(adname)){
						fbId = adConfig.getString("id1");
					}
				}
				Weight.AdsWeight[] weights =  UmengParamUtils.sOnlineWeight.banner.ads_weight;
				for(int i = 0; i < weights.length; i++){
					if("admob".equals(weights[i].id)){
						if(admobId != null && !admobId.isEmpty()){
							mBannerAdapter = new AdMobBannerAdapter(mActivity, mShowBanner, mIsSmartBanner, admobId);	
							break;
						}else if(fbId != null && !fbId.isEmpty()){
							mBannerAdapter = new FbBannerAdapter(mActivity, fbId);	
							break;
						}						
					}else if("fb".equals(weights[i].id)){
						if(fbId != null && !fbId.isEmpty()){
							mBannerAdapter = new FbBannerAdapter(mActivity, fbId);	
							break;
						}else if(admobId != null && !admobId.isEmpty()){
							mBannerAdapter = new AdMobBannerAdapter(mActivity, mShowBanner, mIsSmartBanner, admobId);	
							break;
						}						
					}
				}
				// Applies a position requested through setBannerPos before the adapter existed.
				if(bannerPos != -1 && mBannerAdapter != null){
					mBannerAdapter.setBannerPos(bannerPos, bannerAlign);					
				}
			}
			
		} catch (Exception e) {
			LogUtil.e(TAG, "init banner exception:"+e.getMessage());
		}
		return view;
	}

	/**
	 * The view starts hidden; showMoreApps makes it visible later.
	 */
	private View initMoreAppsView(App[] moreApps) {
		View view = MoreAppView.createView(moreApps, mActivity);
		view.setVisibility(View.GONE);
		return view;

	}
	
	
	/**
	 * Builds interstitial and video adapters from the "ads" array. The reward switch also enables
	 * both kinds, so rewarded calls can work while the plain switch is closed. Each adapter goes
	 * into both the list and the map under its network name.
	 */
	private void initAdInter(JSONObject config){
		try {	
			JSONArray ads = config.getJSONArray("ads");
		
			boolean isInterAdOpen = isInterOpen || isRewardAdOpen;
			boolean isVedioAdOpen = isVedioOpen || isRewardAdOpen;
			for (int i = 0, l = ads.length(); i < l; i++) {
				JSONObject adConfig = ads.getJSONObject(i);
				String adname = adConfig.getString("ad");

				if(adname.equals("chartboost")){
					if(isInterAdOpen){
						String id1 = adConfig.getString("id1");
						String id2 = adConfig.getString("id2");
						if(id1 != null && id2 != null && !id1.isEmpty() && !id2.isEmpty()){
							ChartBoostAdapter chartBoostAdapter = new ChartBoostAdapter(
									mActivity, id1,
									id2);
							sAdInterstitialList.add(chartBoostAdapter);
							sInterstitialMap.put(adname, chartBoostAdapter);
						}
					}
				}else if(adname.equals("admob")){
					if(isInterAdOpen){
						//理论上第一个是banner第二个是插屏
						adConfig.getString("id1");
						String interstitial_id2 = adConfig
								.getString("id2");
						if(interstitial_id2 != null && !interstitial_id2.isEmpty()){
							AdMobInterstitialAdapter adMobInterstitialAdapter = new AdMobInterstitialAdapter(
									mActivity, interstitial_id2);
							sAdInterstitialList.add(adMobInterstitialAdapter);
							sInterstitialMap.put(adname, adMobInterstitialAdapter);
						}
					}
				}else if(adname.equals("vungle")){
					if(isVedioAdOpen){
						String vungleId = adConfig.getString("id1");
						if(vungleId != null && !vungleId.isEmpty()){
							// Vungle and Facebook interstitials are only set up on API level 11
							// (Honeycomb) or higher.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
								VungleAdapter vungleAdapter = new VungleAdapter(mActivity, vungleId);
								sAdVedioList.add(vungleAdapter);
								sVedioMap.put(adname, vungleAdapter);
							}
						}
						// The video branches skip the success log below when they were enabled.
						continue;
					}					
				}else if(adname.equals("unity")){
					if(isVedioAdOpen){
						String unity_id = adConfig.getString("id1");
						if(unity_id != null && !unity_id.isEmpty()){
							UnityAdapter unity = new UnityAdapter(mActivity,unity_id);
							sAdVedioList.add(unity);
							sVedioMap.put(adname, unity);
						}
						continue;
					}		
				}else if(adname.equals("fb")){
					if(isInterAdOpen){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
							String fbInterstitialId = adConfig.getString("id2");
							if(fbInterstitialId != null && !fbInterstitialId.isEmpty()){
								FbIntersitialAdapter fbIntersitialAdapter = new FbIntersitialAdapter(mActivity,fbInterstitialId);
								sAdInterstitialList.add(fbIntersitialAdapter);
								sInterstitialMap.put(adname, fbIntersitialAdapter);
							}
						}
					}
					
				}else if("youapp".equals(adname)){
					if(isVedioAdOpen){
						String id1 = adConfig.getString("id1");
						if(id1 != null && !id1.isEmpty()){
							YouAdapter youAdapter = new YouAdapter(mActivity,id1);
							sAdVedioList.add(youAdapter);
							sVedioMap.put(adname, youAdapter);
						}
						continue;
					}
				}
				
				LogUtil.i(TAG, "[" + adname + "] initialize success!");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each switch is stored as an int, where 0 (also the default when the key is missing) means
	 * open and any other value means closed; setControl writes the same keys.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		SharedPreferences settings = mActivity.getSharedPreferences("adplugin",Context.MODE_PRIVATE);
		isBannerOpen = settings.getInt("openBanner", 0) == 0;
		isInterOpen = settings.getInt("openInter", 0) == 0 ;
		isVedioOpen = settings.getInt("openVedio", 0) == 0 ;
		isExitAdOpen = settings.getInt("openExit", 0) == 0 ;
		isSplashOpen = settings.getInt("openSplash", 0) == 0 ;
		isNativeAdOpen = settings.getInt("openNative", 0) == 0 ;
		isRewardAdOpen = settings.getInt("openReward", 0) == 0 ;
		
		showDebugInfo(activity);
		
		_fbAdapter = new FbAdapter(activity);
		_admobNative = new AdmobNativeAdapter(activity);
		
		// A full-screen overlay that showNative and hideNative fill and empty; it stays in the
		// activity for its whole life.
		nativeContainer = new RelativeLayout(mActivity);
		nativeContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mActivity.addContentView(nativeContainer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Records the time of this launch in the default preferences under "latest.open".
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong("latest.open", System.currentTimeMillis()).commit();

		ResourceUtil.initCacheDir(activity);
		PhoneUtil.load(activity);
		UmengParamUtils.initUmengOnlineParam(activity);
	}
	
	/**
	 * Logs the plugin version, app identity, meta-data keys and the current switch values in one
	 * block; a lookup failure is only logged.
	 */
	private void showDebugInfo(Context context){
		StringBuffer sb = new StringBuffer();
		sb.append("AdPlugin version:").append("4.0.13");
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			sb.append("\r\n    App Name:").append(appInfo.loadLabel(context.getPackageManager()));
			sb.append("\r\n    Package Name:").append(appInfo.packageName);
			sb.append("\r\n    android:targetSdkVersion:").append(appInfo.targetSdkVersion);
			sb.append("\r\n    Umeng ID:").append(appInfo.metaData.getString("UMENG_APPKEY"));
			sb.append("\r\n    Play Games App ID:").append(appInfo.metaData.getString("com.google.android.gms.games.APP_ID"));
			sb.append("\r\n    ----open-----:");
			sb.append("\r\n    isBannerOpen:").append(isBannerOpen);
			sb.append("\r\n    isSplashOpen:").append(isSplashOpen);
			sb.append("\r\n    isInterOpen:").append(isInterOpen);
			sb.append("\r\n    isVedioOpen:").append(isVedioOpen);
			sb.append("\r\n    isExitAdOpen:").append(isExitAdOpen);
			sb.append("\r\n    isNativeAdOpen:").append(isNativeAdOpen);
			sb.append("\r\n    isRewardAdOpen:").append(isRewardAdOpen);
			sb.append("\r\n    ----test-----:");
			sb.append("\r\n    fb test:").append(false);
			sb.append("\r\n    debug:").append(LogUtil.DEBUG);
			LogUtil.i(sb.toString());
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());		
		}		
	}

	/**
	 * True only when the AdMob native adapter's sized init returns a non-null result.
	 */
	public boolean initNative(int width, int height) {

		if (_admobNative != null) {
			if (_admobNative.init(width, height) != null)
				return true;
		}
		return false;

	}

	public void initAdvancedNative(NativeAppInstallAdView nativeAppInstallAdView,
			NativeContentAdView nativeContentAdView) {
		if (_admobNative != null)
			_admobNative.initAdvancedNative(nativeAppInstallAdView,
					nativeContentAdView);
	}
	

	/**
	 * Does nothing until the online app config is present. Banner, exit views, interstitial and
	 * video adapters, and native adapters are set up in that order, each gated by its switch;
	 * interstitials and video are gated inside initAdInter.
	 */
	public void initConfig() {

		if(UmengParamUtils.sAppInfoEnJsonObject != null){
			
			if (isBannerOpen)
				mRectAdsView = initAdBanner(UmengParamUtils.sAppInfoEnJsonObject);
			
			if(isExitAdOpen)
			{
				if (UmengParamUtils.sOpInfo != null) {
					// The house material is prepared before the more-apps view is built from its
					// list.
					ResourceUtil.initOpMaterial(mActivity, UmengParamUtils.sOpInfo);
					mMoreAppsView = initMoreAppsView(UmengParamUtils.sOpInfo.more);
					if (mMoreAppsView != null) {
						mActivity.addContentView(mMoreAppsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
			initAdInter(UmengParamUtils.sAppInfoEnJsonObject);
			
			if (isNativeAdOpen) {		
				try {
					JSONArray ads = UmengParamUtils.sAppInfoEnJsonObject.getJSONArray("ads");
					for (int i = 0, l = ads.length(); i < l; i++) {
						JSONObject adConfig = ads.getJSONObject(i);
						String adname = adConfig.getString("ad");
						if (adname.equals("admob")) {
							_admobNative.init(adConfig);

						} else if (adname.equals("fb")) {
							_fbAdapter.init(adConfig);
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "init config exception:"+e.getMessage());
				}
			}	
		}
		
	}


	
	/**
	 * Returns the first ready adapter in online weight order, skipping entries with a weight of
	 * zero or less. With load true, it starts loads on the caller's thread for the non-ready
	 * adapters it passes on the way.
	 */
	private AdInterface getInterstialByOrder(boolean load) {
		if(UmengParamUtils.sOnlineWeight == null || UmengParamUtils.sOnlineWeight.interstitial == null )
			return null;
		for(Weight.AdsWeight weight:UmengParamUtils.sOnlineWeight.interstitial.ads_weight){
			if(weight.weight > 0){
				AdInterface ad = sInterstitialMap.get(weight.id);
				if(ad != null){
					if(ad.isReady()){
						return ad;
					}else if(load){
						ad.load();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Like getInterstialByOrder, but the loads are posted to the UI thread.
	 */
	private AdInterface getVideoByOrder(boolean loadVedio) {
		if(UmengParamUtils.sOnlineWeight == null || UmengParamUtils.sOnlineWeight.vedio == null )
			return null;
		
		for(Weight.AdsWeight weight:UmengParamUtils.sOnlineWeight.vedio.ads_weight){
			if(weight.weight > 0)
			{
				AdInterface ad = sVedioMap.get(weight.id);				
				if(ad != null){
					if(ad.isReady()){
						return ad;
					}else if(loadVedio){
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ad.load();
							}});
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Weighted random pick among ready video adapters; non-ready ones are asked to load.
	 */
	private AdInterface getVideoAdByWeight(){
		if(UmengParamUtils.sOnlineWeight == null || UmengParamUtils.sOnlineWeight.vedio == null || UmengParamUtils.sOnlineWeight.vedio.ads_weight == null )
			return null;
		Map<String,AdInterface> adMap = new HashMap<String, AdInterface>();
		int total = 0;
		for(Weight.AdsWeight weight:UmengParamUtils.sOnlineWeight.vedio.ads_weight){
			AdInterface ad = sVedioMap.get(weight.id);
			if(ad != null){
				if(ad.isReady()){
					// Ready adapters of equal weight share one key, so that weight is counted once.
					if(adMap.put(Integer.toString(weight.weight), ad) == null){
						total += weight.weight;
					}
				}else{
					ad.load();
				}
			}
		}
		if (total > 0) {
			int seed = new Random().nextInt(total);
			// HashMap order is unspecified, but each key's weight is subtracted once, so the odds
			// stay proportional: keys "5" and "3" give a total of 8, and each is picked with a
			// chance of 5/8 and 3/8.
			for (String key : adMap.keySet()) {
				if(seed < Integer.parseInt(key) ){
					return adMap.get(key);
				}
				seed -= Integer.parseInt(key);
			}
		}
		return null;
	}

	/**
	 * Returns true when the back press has been handled here. Chartboost gets the first chance; if
	 * it takes the press, no quit view is shown.
	 */
	public boolean onBackPressed() {
		if (isExitAdOpen) {
			ChartBoostAdapter boostAdapter = (ChartBoostAdapter) sInterstitialMap.get("chartboost");
			boolean showQuitView = true;
			if (boostAdapter != null) {
				showQuitView = !boostAdapter.onBackPressed();
			}
			if (showQuitView) {
				switchQuitViewInUIThread();
			}
			return true;
		}
		return false;
	}
	
	public void onDestroy(){
		for(AdInterface adInterface:sAdInterstitialList){
			if(adInterface instanceof ChartBoostAdapter){
				((ChartBoostAdapter)adInterface).onDestroy();
			}
			if(adInterface instanceof AdMobBannerAdapter){
				((AdMobBannerAdapter)adInterface).onDestroy();
			}
			if(adInterface instanceof AdMobMRectAdapter){
				((AdMobMRectAdapter)adInterface).onDestroy();
			}
			
			if(adInterface instanceof FbIntersitialAdapter){
				((FbIntersitialAdapter)adInterface).onDestroy();
			}
			
			if(adInterface instanceof FbBannerAdapter){
				((FbBannerAdapter)adInterface).onDestroy();
			}
		}
		for(AdInterface adInterface:sAdVedioList){
			if(adInterface instanceof YouAdapter){
				((YouAdapter)adInterface).onDestory();
			}
		}
		// The banner and MRect adapters are kept in fields, not in the lists.
		if(mBannerAdapter != null){
			mBannerAdapter.onDestroy();
		}
		if(mAdMobMRectAdapter != null){
			mAdMobMRectAdapter.onDestroy();
		}
		// The next activity's init and initConfig register its own adapters and quit container.
		sAdInterstitialList.clear();
		sInterstitialMap.clear();
		sAdVedioList.clear();
		sVedioMap.clear();
		quitContainer = null;
	}
	
	/**
	 * Of the video adapters, only Vungle and the youapp adapter get pause and resume; only
	 * Chartboost gets the start and stop calls.
	 */
	public void onPause(){
		for (AdInterface adInterface : sAdInterstitialList) {
			if (adInterface instanceof ChartBoostAdapter) {
				((ChartBoostAdapter) adInterface).onPause();
			}
		}

		for (AdInterface adInterface : sAdVedioList) {
			if (adInterface instanceof VungleAdapter) {
				((VungleAdapter) adInterface).onPause();
			}
			if(adInterface instanceof YouAdapter){
				((YouAdapter)adInterface).onPause();
			}
		}
	}
	
	public void onStart(){
		for(AdInterface adInterface:sAdInterstitialList){
			if (adInterface instanceof ChartBoostAdapter) {
				((ChartBoostAdapter) adInterface).onStart();
			}
		}
	}
	
	public void onStop(){
		for(AdInterface adInterface:sAdInterstitialList){
			if(adInterface instanceof ChartBoostAdapter){
				((ChartBoostAdapter) adInterface).onStop();
			}
		}
	}
	
	public void onResume() {
		for (AdInterface adInterface : sAdInterstitialList) {
			if (adInterface instanceof ChartBoostAdapter) {
				((ChartBoostAdapter) adInterface).onResume();
			}
		}

		for (AdInterface adInterface : sAdVedioList) {
			if (adInterface instanceof VungleAdapter) {
				((VungleAdapter) adInterface).onResume();
			}
			if(adInterface instanceof YouAdapter){
				((YouAdapter)adInterface).onResume();
			}
		}
	}
     
	public void showMoreApps() {
		if (mMoreAppsView != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMoreAppsView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public  void showBanner() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBannerAdapter != null) {
					mBannerAdapter.showBanner();
				}
			}
		});
	}


	public void hideBanner() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mBannerAdapter != null) {
					mBannerAdapter.hideBanner();
				}
			}
		});
	}
	
	/**
	 * Forwards the position right away when the banner exists; otherwise it is kept for
	 * initAdBanner.
	 */
	public void setBannerPos(int pos, int align) {
		if (mBannerAdapter != null) {
			mBannerAdapter.setBannerPos(pos, align);
		} else {
			bannerPos = pos;
			bannerAlign = align;
		}
	}
	
	public void setFbUid(String uid) {
		mFbUid = uid;
	}


	public void hideNative() {
		nativeContainer.removeAllViews();
	}

	/**
	 * Tries networks in online native weight order and puts the first view found at the bottom of
	 * nativeContainer. It returns false when native ads are off or no view is available.
	 */
	public boolean showNative(Activity activity, int width, int height, int x, int y) {
		if (!isNativeAdOpen) {
			return false;
		}
		View nativeView = null;
		// Before the online weights have loaded no network is tried.
		Weight.AdsWeight[] weights = UmengParamUtils.sOnlineWeight == null || UmengParamUtils.sOnlineWeight.nativead == null
				? new Weight.AdsWeight[0] : UmengParamUtils.sOnlineWeight.nativead.ads_weight;
		for (int i = 0; i < weights.length; i++) {
			if ("admob".equals(weights[i].id)) {
				nativeView = _admobNative.show(width, height);
				if (nativeView != null) {
					break;
				}
			} else if ("fb".equals(weights[i].id)) {
				nativeView = fbNaviteRect;
				if (nativeView != null) {
					break;
				}
			}
		}
		if (nativeView == null) {
			return false;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nativeView.setLayoutParams(params);
		nativeContainer.setFocusable(false);
		nativeContainer.removeAllViews();
		nativeContainer.addView(nativeView);
		// 先测量，再按实际高度计算底部边距
		nativeView.measure(0, 0);
		// The bottom margin places the view's bottom edge at the bottom of the requested box.
		// Example: height 300, y 100 and a measured height of 250 give a bottom margin of 150,
		// with x as the left margin.
		params.setMargins(x, 0, 0, height + y - nativeView.getMeasuredHeight());
		nativeView.setLayoutParams(params);
		return true;
	}

	/**
	 * Same as showInterstitial with a null tag.
	 */
	public int showInterstitial() {
		return showInterstitial(null);
	}
	

	/**
	 * Always returns 0; the checks and the show run later on the UI thread, and nothing is posted
	 * when interstitials are switched off.
	 */
	public int showInterstitial(String tag) {
		if(isInterOpen){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInterstitialInCurrentThread(tag);
				}
			});
		}
		
		return 0;
	}
	
	/**
	 * The checks run in order: the online interstitial switch, then the display strategy (the one
	 * set with setInterstitialShowLogic, or else the facade's choice for the online strategy) for
	 * this tag, then selection. The show itself is posted to the UI thread again.
	 */
	public void showInterstitialInCurrentThread(String tag){
		if (!UmengParamUtils.isShowInterstitial()) {
			LogUtil.i(TAG, "interstitail switch is off!");
			return;
		}
		
		if(mInterstitialShowLogic != null){
			if(!mInterstitialShowLogic.isShowTime(tag)){
				return;
			}
		}else{
			if(!ShowLogicFacade.getShowLogic(UmengParamUtils.getInterstitialDisplayStrategy()).isShowTime(tag)){
				LogUtil.i(TAG, "it is not show time, wait next call");
				return;
			}
		}
					
		final AdInterface interstitial = getInterstitial(tag);
		if(interstitial != null && interstitial.isReady()){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitial.show(null);
				}
			});
		} 
	}



	/**
	 * 0 turns both debug and tip logs on, 1 turns on tips only, 3 turns on debug only, and any
	 * other value, 2 included, turns both off.
	 */
	public void setLogLevel(int logLevel) {
		if (logLevel == 0x00) {
			LogUtil.DEBUG = true;
			LogUtil.TIP = true;
		} else if (logLevel == 0x01) {
			LogUtil.DEBUG = false;
			LogUtil.TIP = true;
		} else if (logLevel == 0x03) {
			LogUtil.DEBUG = true;
			LogUtil.TIP = false;
		} else {
			LogUtil.DEBUG = false;
			LogUtil.TIP = false;
		}
	}

	/**
	 * Persists every pair under its key as given and updates the matching flag at once, where 0
	 * means open. Keys are matched ignoring case, while init reads back the exact names. Closing
	 * the banner also hides it.
	 */
	public void setControl(Hashtable<String, Integer> controlsParam) {
		if (controlsParam != null) 
		{
			SharedPreferences settings = mActivity.getSharedPreferences("adplugin",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			Set<String> keys = controlsParam.keySet();
			for(String key: keys)
			{
				int value = controlsParam.get(key);
				editor.putInt(key, value);
				if(key.equalsIgnoreCase("openBanner"))
				{
					isBannerOpen = value == 0;
					if(!isBannerOpen)
					{
						hideBanner();
					}
				}
				else if(key.equalsIgnoreCase("openInter"))
				{
					isInterOpen = value == 0;
				}
				else if(key.equalsIgnoreCase("openVedio"))
				{
					isVedioOpen = value == 0;
				}
				else if(key.equalsIgnoreCase("openExit"))
				{
					isExitAdOpen = value == 0;
				}
				else if(key.equalsIgnoreCase("openSplash"))
				{
					isSplashOpen = value == 0;
				}
				else if(key.equalsIgnoreCase("openNative"))
				{
					isNativeAdOpen = value == 0;
				}
				else if(key.equalsIgnoreCase("openReward"))
				{
					isRewardAdOpen = value == 0;
				}
			}

			// The values are written in one synchronous commit after the whole table is applied.
			editor.commit();
		}

	}
	/**
	 * Gated by the reward switch, not the interstitial one, and does not start any loads.
	 */
	public boolean canShowInterstitial(){
		if(!isRewardAdOpen){
			return false;
		}
		AdInterface ad = getInterstialByOrder(false);
		if (ad != null && ad.isReady()){
			return true;
		}
		return false;
	}
	
	/**
	 * Video is off when both the video and reward switches are closed, or when the online app info
	 * exists and vedio_on is not 1; missing app info does not block it. No loads are started here.
	 */
	public boolean canShowVideo(){
		if((!isVedioOpen && !isRewardAdOpen) || (UmengParamUtils.sAppInfoNew != null && UmengParamUtils.sAppInfoNew.vedio_on != 1))
			return false;		
		AdInterface ad = getVideoByOrder(false);
		if (ad != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Every failure path reports onShowFinish(0) to a non-null listener. Otherwise the adapter's
	 * show runs on the caller's thread and its result is returned. The ordered lookup starts loads
	 * for adapters that are not ready.
	 */
	public boolean  showVideoAd(final AdPlugin.adShowListener showScListener){
		if ((!isVedioOpen && !isRewardAdOpen) || (UmengParamUtils.sAppInfoNew != null && UmengParamUtils.sAppInfoNew.vedio_on != 1)) {
			if(showScListener != null)
				 showScListener.onShowFinish(0);
			return false;
		}

		final AdInterface ad = getVideoByOrder(true);
		if (ad != null) {
			return ad.show(showScListener);
		} else {
			if(showScListener != null)
				showScListener.onShowFinish(0);
			return false;
		}

	}
	
	
	
	
	/**
	 * Returns true as soon as a ready adapter is found, before the show posted to the UI thread
	 * has run; the listener then gets its result from the adapter.
	 */
	public boolean showInterstitialAd(final AdPlugin.adShowListener showScListener) {
		if(!isRewardAdOpen){
			if(showScListener != null)
				showScListener.onShowFinish(0);
			return false;
		}
		final AdInterface ad = getInterstialByOrder(true);
		if(ad != null){
			mActivity.runOnUiThread(new Runnable() {
		        public void run() 
		        {
		        	ad.show(showScListener);
		        }});
			return true;
		}	
		else{
			if(showScListener != null)
				showScListener.onShowFinish(0);
			return false;
		}
			
	}
	/**
	 * With exit ads off, this finishes the activity and ends the process. Otherwise it builds the
	 * quit dialog on the UI thread.
	 */
	public void switchQuitViewInUIThread(){
		if(!isExitAdOpen){
			mActivity.finish();
			System.exit(0);
		}
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				View advanceNative = null;
				
				// Picks the quit-dialog ad in the online quit weight order. The banner MRect view
				// is the fallback, also while the online weights have not loaded.
				Weight.AdsWeight[] weights = UmengParamUtils.sOnlineWeight == null || UmengParamUtils.sOnlineWeight.quit == null
						? new Weight.AdsWeight[0] : UmengParamUtils.sOnlineWeight.quit.ads_weight;
				
				for(int i = 0; i < weights.length;i++){
					if("admob".equals(weights[i].id)){
						advanceNative = _admobNative.getAdvanced(true);
						if(advanceNative != null){
							break;
						}
					}else if("fb".equals(weights[i].id)){
						advanceNative = fbNativeExit;						
						if(advanceNative != null){
							break;
						}
					}
				}
								
				if(advanceNative == null){
					advanceNative = mRectAdsView;
				}
				
				if(advanceNative != null)
				{
					// A view can have only one parent, so it is detached before it goes into the
					// quit dialog; removeAllViews also clears any other children of that parent.
					if(advanceNative.getParent() != null)
					{
						((ViewGroup)advanceNative.getParent()).removeAllViews();
					}
				}
				
				if (quitContainer == null) {
					quitContainer = new RelativeLayout(mActivity);
					quitContainer.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					mActivity.addContentView(quitContainer,
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
					
					// Keeps the more-apps view above the newly added quit container so it can open
					// over the dialog.
					if(mMoreAppsView != null){
						mMoreAppsView.bringToFront();
					}
				} else {					
					quitContainer.removeAllViews();
				}
				quitContainer.addView(QuitView.createAdQuitView(advanceNative, AdInst.this, mMoreAppsView != null));
			}
		});
	}

	/**
	 * Returns the selected interstitial only when it is ready, otherwise null.
	 */
	public AdInterface getInterstitial(String tag) {

		AdInterface ad = selectInterstial();
		if (ad != null && ad.isReady()) {
			return ad;
		}
		return null;
	}
	
	/**
	 * Chooses between house and network interstitials. Without online weights only house content
	 * is tried, and without house info only networks are tried. Outside the house campaign window,
	 * networks are used; a date that fails to parse is logged and the op/ad split is used instead.
	 */
	private AdInterface selectInterstial() {
		AdInterface adInterface = null;
		if(UmengParamUtils.sOnlineWeight == null){
			LogUtil.i(TAG, "online weight data is wrong, show mine");
			adInterface = selectOpInterstial();
		}else{
			if (UmengParamUtils.sOpInfo != null) {
				try {
					Calendar startDateCalendar = DateTimeUtil.toCalendar(UmengParamUtils.sOpInfo.interstitial.start);
					Calendar endDateCalendar = DateTimeUtil.toCalendar(UmengParamUtils.sOpInfo.interstitial.end);
					Calendar presentCalendar = Calendar.getInstance();
					// The window is open only strictly between start and end; a time equal to
					// either bound counts as outside.
					if(!presentCalendar.after(startDateCalendar) || !presentCalendar.before(endDateCalendar)){
						LogUtil.i(TAG, "interstial time is over, ad instead!");
						Weight.AdsWeight[] weight = UmengParamUtils.getInterstitialAdsWeight();
						adInterface = selectAdInterstial(weight);
						return adInterface;
					}
				} catch (ParseException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				
				// Example: op 1 and ad 3 give a total of 4, so house content is tried first 1 time
				// in 4 with networks as the fallback; otherwise networks come first with house
				// content as the fallback. A total of 0 selects nothing.
				int total = UmengParamUtils.sOnlineWeight.interstitial.op + UmengParamUtils.sOnlineWeight.interstitial.ad;
				if(total == 0) {
					adInterface = null;
				}else if(new Random().nextInt(total) < UmengParamUtils.sOnlineWeight.interstitial.op){
					adInterface = selectOpInterstial();
					if(adInterface == null){
						Weight.AdsWeight[] weight = UmengParamUtils.getInterstitialAdsWeight();
						adInterface = selectAdInterstial(weight);
					}
				}else{
					Weight.AdsWeight[] weight = UmengParamUtils.getInterstitialAdsWeight();
					adInterface = selectAdInterstial(weight);
					if(adInterface == null) {
						adInterface = selectOpInterstial();
					}
				}
				
			}else {
				LogUtil.i(TAG, "OP not ready, AD selected");
				Weight.AdsWeight[]  weight = UmengParamUtils.getInterstitialAdsWeight();
				adInterface = selectAdInterstial(weight);
			}
		}
		return adInterface;
	}

	

	
	/**
	 * Returns 0 when a splash was posted to the UI thread, and -1 when the splash switch, the
	 * online splash switch or the house info blocks it, or when no ready house adapter is found.
	 */
	public int showSplashInterstitial() {
		int ret=-1;
		if(!isSplashOpen)
			return ret;
			
		if (!UmengParamUtils.isShowSplash()) {
			LogUtil.i(TAG, "splash switch is off!");
			return ret;
		}
		if(UmengParamUtils.sOpInfo == null){
			LogUtil.i(TAG, "splash OP not ready");
			return ret;
		}
		
		OpAdapter interstitial = (OpAdapter)selectOpInterstial(true);
		if(interstitial != null && interstitial.isReady()){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitial.showSplash(UmengParamUtils.sAppInfoNew.splash);
				}
			});
			
			ret= 0;
		}
		
		
		return ret;
	}

	/**
	 * Adapters are made on first use for each content id and reused after that, until onDestroy
	 * clears the map.
	 */
	public AdInterface selectOpInterstial(boolean isSplash) {
		LocalWeightStrategy localWeightStrategy = LocalWeightStrategy.getInst();
		// 开屏固定使用策略 2
		int strategy = isSplash? 2 : UmengParamUtils.getInterstitialWeightStrategy();
		
		Interstitial.Content content = localWeightStrategy.selectAd(strategy);
		
		if(content == null){
			LogUtil.i(TAG, "No op available");
			return null;
		}
		AdInterface adInterface = sInterstitialMap.get(content.id);
		if(adInterface == null){
			adInterface = new OpAdapter(mActivity, content);
			sInterstitialMap.put(content.id,adInterface );
		}
		
		return adInterface;
	}
	/**
	 * Passing null makes showInterstitialInCurrentThread go back to the facade's strategy.
	 */
	public void setInterstitialShowLogic(AdPlugin.InterstitialShowLogic insterstitialShowLogic) {
		mInterstitialShowLogic = insterstitialShowLogic;
	}
	
}
