/*
 * Turns a downloaded JSON ad configuration and online weight tables into ad network adapters, then
 * picks and shows banners, interstitials, videos, splash, native views and an exit view on one
 * Activity. init must run first: it stores the Activity, reads on/off switches from the private
 * "adplugin" preferences (0 means on), adds a full-screen native container and starts loading
 * online parameters through UmengParamUtils. initConfig later reads
 * UmengParamUtils.sAppInfoEnJsonObject and registers adapters in static maps keyed by network
 * name, which the show methods search either in weight order or by weighted random draw. UI work
 * is posted with runOnUiThread, and the lifecycle methods forward to the adapters that need them.
 */
package com.torrario.ad;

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

import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.adapter.BannerAdapter;
import com.torrario.ad.adapter.ChartBoostAdapter;
import com.torrario.ad.adapter.FbAdapter;
import com.torrario.ad.adapter.FbBannerAdapter;
import com.torrario.ad.adapter.FbIntersitialAdapter;
import com.torrario.ad.adapter.UnityAdapter;
import com.torrario.ad.adapter.VungleAdapter;
import com.torrario.ad.adapter.YouAdapter;
import com.torrario.ad.adapter.admob.AdMobBannerAdapter;
import com.torrario.ad.adapter.admob.AdMobInterstitialAdapter;
import com.torrario.ad.adapter.admob.AdMobMRectAdapter;
import com.torrario.ad.adapter.admob.AdmobNativeAdapter;
import com.torrario.ad.adapter.operation.LocalWeightStrategy;
import com.torrario.ad.adapter.operation.OpAdapter;
import com.torrario.ad.interstitial.ShowLogicFacade;
import com.torrario.ad.json.AppInfo;
import com.torrario.ad.json.Weight;
import com.torrario.ad.json.op.App;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.DateTimeUtil;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.torrario.ad.view.MoreAppView;
import com.torrario.ad.view.QuitView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.torrario.sdk.ExitListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInst {
	/**
	 * Eager singleton; the adapter maps and lists below are static, so they are shared by every
	 * caller of inst().
	 */
	private static AdInst inst = new AdInst();
	public Activity mActivity;
	private static final String TAG = "AdPlugin";
	/**
	 * Keyed by network name ("admob", "chartboost", "fb") from initAdInter and by operation
	 * content id from selectOpInterstial; a later entry with the same key replaces the earlier
	 * one.
	 */
	public static Map<String, AdInterface> sInterstitialMap = new HashMap<String, AdInterface>();
	/**
	 * Holds only the network adapters from initAdInter, not the OpAdapters, so the lifecycle loops
	 * never reach operation content.
	 */
	public static List<AdInterface> sAdInterstitialList = new ArrayList<AdInterface>();
	/**
	 * Video counterpart of the interstitial map, keyed "unity", "youapp" or "vungle".
	 */
	public static Map<String, AdInterface> sVedioMap = new HashMap<String, AdInterface>();
	public static List<AdInterface> sAdVedioList = new ArrayList<AdInterface>();
	public static boolean sCancelInterstitial = false;
	/**
	 * All switches start on; init overwrites them from preferences and setControl changes them at
	 * runtime.
	 */
	public boolean isBannerOpen = true;
	public boolean isSplashOpen = true;
	public boolean isInterOpen = true;
	public boolean isVedioOpen = true;
	public boolean isExitAdOpen = true;
	public boolean isNativeAdOpen = true;
	public boolean isRewardAdOpen = true;
	AdmobNativeAdapter _admobNative; 
	public RelativeLayout nativeContainer;
	public RelativeLayout quitContainer;
	
	BannerAdapter mBannerAdapter;
	AdMobMRectAdapter mAdMobMRectAdapter;
	/**
	 * -1 means no position was set; setBannerPos stores a position here when no banner adapter
	 * exists yet, and initAdBanner applies it after building one.
	 */
	int bannerPos = -1;
	int bannerAlign = -1;
	boolean mShowBanner = true;
	boolean mIsSmartBanner = true;
	View mMoreAppsView;
	View mRectAdsView;
	View mQuitView;
	
	
	public View fbNaviteRect;
	public View fbNativeExit;
	public String mFbUid;
	public AdPlugin.FbNativeAdLoad fbNativeAdLoad;
	/** set by SDKAgent.showExit: the quit view's OK and Cancel report to it */
	public ExitListener exitListener;
	private FbAdapter _fbAdapter;

	/**
	 * When set, it replaces the show-time check that ShowLogicFacade would build from the online
	 * display strategy.
	 */
	protected AdPlugin.InterstitialShowLogic mInterstitialShowLogic;
	
	public static AdInst inst() {
		return inst;
	}

	// first ready interstitial in online weight order, optionally loading the ones not ready
	private AdInterface getInterstialByOrder(boolean load){
		// Walks ads_weight in array order and returns the first ready adapter, so a positive
		// weight only enables a network and its size does not matter; with load true every unready
		// one ahead of it starts loading on the calling thread. Returns null when the weight
		// tables are missing.
		AdInterface adapter = null;
		if(UmengParamUtils.sOnlineWeight != null && UmengParamUtils.sOnlineWeight.interstitial != null){
			for(Weight.AdsWeight adw:UmengParamUtils.sOnlineWeight.interstitial.ads_weight){
				if(adw.weight <= 0){
					continue;
				}
				adapter = sInterstitialMap.get(adw.id);
				if(adapter != null){
					if(adapter.isReady()){
						return adapter;
					} else {
						if(load){
							adapter.load();
						}
					}
				}
			}
			
		}
		return null;
	}
	
	private AdInterface getVideoByOrder(boolean load){
		AdInterface adapter = null;
		if(UmengParamUtils.sOnlineWeight != null && UmengParamUtils.sOnlineWeight.vedio != null){
			for(Weight.AdsWeight adw:UmengParamUtils.sOnlineWeight.vedio.ads_weight){
				if(adw.weight <= 0){
					continue;
				}
				adapter = sVedioMap.get(adw.id);
				if(adapter != null){
					if(adapter.isReady()){
						return adapter;
					} else {
						if(load){
							// Unlike the interstitial walk, loads here are posted to the UI
							// thread; the copy to a final local lets the Runnable capture it.
							final AdInterface a = adapter;
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									a.load();
								}
							});
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Weighted draw among ready video adapters, where unready ones are asked to load. Example:
	 * ready weights 3 and 5 plus an unready 2 give total 8; if key "3" is met first, a draw of 4
	 * fails 4<3, drops to 1 and then passes 1<5, returning the weight-5 adapter. HashMap key order
	 * varies, but each key still wins with probability weight/total.
	 */
	private AdInterface getVideoAdByWeight(){
		if(UmengParamUtils.sOnlineWeight != null && UmengParamUtils.sOnlineWeight.vedio != null && UmengParamUtils.sOnlineWeight.vedio.ads_weight != null){
			// k,v weight adr
			Map<String, AdInterface> adsMap = new HashMap<String, AdInterface>();
			int total = 0;
			for(Weight.AdsWeight weight: UmengParamUtils.sOnlineWeight.vedio.ads_weight){
				AdInterface adr = sVedioMap.get(weight.id);
				if(adr != null){
					if(adr.isReady()){
						// Ready adapters of equal weight share one key, so that weight is counted once.
						if(adsMap.put(Integer.toString(weight.weight), adr) == null){
							total += weight.weight;
						}
					} else {
						adr.load();
					}
				}
			}
			
			// Random.nextInt needs a positive bound, so the draw runs only when at least one ready
			// adapter has positive weight; otherwise null.
			if(total > 0){
				Random r = new Random();
				int randomNum = r.nextInt(total);
				String ad;
				for(Iterator<String> itr = adsMap.keySet().iterator(); itr.hasNext();){
					ad = itr.next();
					if(randomNum < Integer.parseInt(ad)){
						return adsMap.get(ad);
					}
					
					randomNum -= Integer.parseInt(ad);
				}
			}
		}
		
		return null;
	}

	/**
	 * Draws one configured network; if its adapter is not ready, it posts a load and retries on a
	 * copy of the array without that entry. The array shrinks by one each call, so recursion ends.
	 * Example: [admob 6, fb 4] draws fb, which is not ready, so fb starts loading and the retry
	 * uses [admob 6] alone.
	 */
	private AdInterface selectAdInterstial(final Weight.AdsWeight[] adsInfo){
		Weight.AdsWeight adw = selectRandomAd(adsInfo);
		if (adw == null) {
			return null;
		}

		AdInterface adapter = sInterstitialMap.get(adw.id);
		if(adapter == null){
			return null;
		}
		if (!adapter.isReady()) {
			final AdInterface a = adapter;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					a.load();
				}
			});
			
			// With one candidate left and it not ready there is nothing to retry, so no
			// interstitial this time.
			if (adsInfo.length - 1 <= 0) {
				return null;
			} else {
				// retry without the network that is not ready
				Weight.AdsWeight[] newAdsInfo = new Weight.AdsWeight[adsInfo.length - 1];
				int i = 0;
				for (Weight.AdsWeight aw : adsInfo) {
					if (aw != adw) {
						newAdsInfo[i] = aw;
						i++;
					}
				}
				
				return selectAdInterstial(newAdsInfo);
			}
		}
		
		return adapter;
	}
	
	/**
	 * Chooses between operation content and network ads. Without online weights only operation
	 * content is tried, and without op info only ads. When op info is outside its time window, ads
	 * are used; a date parse failure is logged and falls through to the mixed draw below.
	 */
	private AdInterface selectInterstial() {
		if (UmengParamUtils.sOnlineWeight == null) {
			LogUtil.i(TAG, "online weight data is wrong, show mine");
			
			return selectOpInterstial();
		}
		
		// TODO AD loading, op not ready conditions  
		if (UmengParamUtils.sOpInfo == null) {
			LogUtil.i(TAG, "OP not ready, AD selected");
			
			return selectAdInterstial(UmengParamUtils.getInterstitialAdsWeight());
		} else {
			// op's time conditions
			try {
				Calendar start = DateTimeUtil.toCalendar(UmengParamUtils.sOpInfo.interstitial.start);
				Calendar end = DateTimeUtil.toCalendar(UmengParamUtils.sOpInfo.interstitial.end);
				Calendar cur = Calendar.getInstance();
				// The current time must be strictly after start and strictly before end; a time
				// equal to either bound counts as outside the window.
				if (!cur.after(start) || !cur.before(end)) {
					LogUtil.i(TAG, "interstial time is over, ad instead!");
					
					return selectAdInterstial(UmengParamUtils.getInterstitialAdsWeight());
				}
			} catch (ParseException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}

		// Example: op 1 and ad 3 give total 4; a draw of 0 tries operation content first (one in
		// four), 1 to 3 try ads first, and each side falls back to the other when it yields null.
		int total = UmengParamUtils.sOnlineWeight.interstitial.op + UmengParamUtils.sOnlineWeight.interstitial.ad;
		if (total == 0) {
			return null;
		}

		AdInterface res = null;
		Random r = new Random();
		int randomNum = r.nextInt(total);
		// get op weight by total weight
		if (randomNum < UmengParamUtils.sOnlineWeight.interstitial.op) {
			res = selectOpInterstial();
			if (res == null) {
				res = selectAdInterstial(UmengParamUtils.getInterstitialAdsWeight());
			}
		} else {
			res = selectAdInterstial(UmengParamUtils.getInterstitialAdsWeight());
			if (res == null) {
				res = selectOpInterstial();
			}
		}

		return res;
	}

	public AdInterface selectOpInterstial() {
		return selectOpInterstial(false);
	}

	
	/**
	 * Splash always uses the random no-download strategy; other calls take the strategy from
	 * online parameters. An OpAdapter is created once per content id and cached in
	 * sInterstitialMap, so later picks of the same content reuse it.
	 */
	public AdInterface selectOpInterstial(boolean isSplash) {
		int type;
		if (isSplash) {
			type = AppInfo.WEIGHT_STRATEGY_RANDOM_NODOWN;
		} else {
			type = UmengParamUtils.getInterstitialWeightStrategy();
		}

		AdInterface adapter = null;
		Interstitial.Content op = LocalWeightStrategy.getInst().selectAd(type);
		//  just like AD
		if (op != null) {
			adapter = sInterstitialMap.get(op.id);
			if (adapter == null) {
				adapter = new OpAdapter(mActivity, op);
				sInterstitialMap.put(op.id, adapter);
			}
		} else {
			LogUtil.i(TAG, "No op available");
		}

		return adapter;
	}

	/**
	 * Only entries whose id has a registered adapter count toward the total and the draw. Example:
	 * [admob 6, chartboost 0, fb 4], all registered, give total 10; a draw of 7 skips admob (7<6
	 * fails, 1 left), skips chartboost (1<0 fails) and returns fb (1<4). Zero-weight entries can
	 * never be returned.
	 */
	private Weight.AdsWeight selectRandomAd(final Weight.AdsWeight[] adsInfo) {
		int total = 0;

		for (Weight.AdsWeight weight : adsInfo) {
			Object adapter = sInterstitialMap.get(weight.id);
			if (adapter != null) {
				total += weight.weight;
			}
		}

		if (total > 0) {
			Random r = new Random();
			int randomNum = r.nextInt(total);

			for (Weight.AdsWeight weight : adsInfo) {
				Object adapter = sInterstitialMap.get(weight.id);
				if (adapter != null) {
					if (randomNum < weight.weight) {
						return weight;
					}

					randomNum -= weight.weight;
				}
			}
		}

		return null;
	}

	/**
	 * Reads the "ads" array: an "admob" entry's id1 builds the MRect adapter whose view is
	 * returned (kept as mRectAdsView for the quit view), and an "fb" entry's id1 is kept. The
	 * banner network is then chosen by the banner weight order. Any exception is logged, and
	 * whatever was built before it stays in place.
	 */
	private View initAdBanner(JSONObject info) {
		LogUtil.i(TAG, "banner ds" + (UmengParamUtils.sAppInfoNew != null ? UmengParamUtils.sAppInfoNew.banner_ds : 0));
		AdView adView = null;
		try {
			JSONArray ads = info.getJSONArray("ads");
			if (ads != null) {
				// TODO retrieve each ad banner id
				String idBanner="", fbBannerId="";
				for (int i = 0; i < ads.length(); ++i) {
					JSONObject ad = ads.getJSONObject(i);
					String adString = ad.getString("ad");
					
					// TODO create ad
					if ("admob".equals(adString)) {
						idBanner = ad.getString("id1");
						mAdMobMRectAdapter = new AdMobMRectAdapter(mActivity, idBanner);
						adView = mAdMobMRectAdapter.mAdBannerMRect;
					} else if ("fb".equals(adString)) {
						fbBannerId = ad.getString("id1");
					}

				}

				// select banner ad by preferred network, if network's ID invalid, try another network
				Weight.AdsWeight[] weights = UmengParamUtils.sOnlineWeight.banner.ads_weight;
				for (int i = 0; i < weights.length; ++i) {
					// TODO create banner by preferred network
					if ("admob".equals(weights[i].id)) {
						if (idBanner != null && !idBanner.isEmpty()) {
							mBannerAdapter = new AdMobBannerAdapter(mActivity, mShowBanner, mIsSmartBanner, idBanner);
							break;
						}
						
						if (fbBannerId != null && !fbBannerId.isEmpty()) {
							mBannerAdapter = new FbBannerAdapter(mActivity, fbBannerId);
							break;
						}
					} else if ("fb".equals(weights[i].id)) {
						if (fbBannerId != null && !fbBannerId.isEmpty()) {
							mBannerAdapter = new FbBannerAdapter(mActivity, fbBannerId);
							break;
						}
						
						if (idBanner != null && !idBanner.isEmpty()) {
							mBannerAdapter = new AdMobBannerAdapter(mActivity, mShowBanner, mIsSmartBanner, idBanner);
							break;
						}
					}
				}

				// TODO bannerPose
				if (bannerPos != -1) {
					if (mBannerAdapter != null) {
						mBannerAdapter.setBannerPos(bannerPos, bannerAlign);
					}
				}
				
			} else {
				adView = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "banner init exception:" + e.getMessage());
		}
		return adView;
	}

	/**
	 * Interstitial networks are registered if the interstitial or reward switch is on, video
	 * networks if the video or reward switch is on. optString gives "" for a missing key, so the
	 * empty checks skip unconfigured ids; "fb" and "vungle" also need the minimum SDK levels from
	 * Constants. Exceptions are swallowed, and entries handled before the failure stay registered.
	 */
	private void initAdInter(JSONObject info) {
		try {
			JSONArray ads = info.getJSONArray("ads");
			boolean isInter = true;
			boolean isVedio = true;
			if (!isInterOpen && !isRewardAdOpen) {
				isInter = false;
			}
			if (!isVedioOpen && !isRewardAdOpen) {
				isVedio = false;
			}

			for (int i = 0; i < ads.length(); ++i) {
				JSONObject ad = ads.getJSONObject(i);
				String adString = ad.getString("ad");
				if (adString.equals("admob") && isInter) {
					String key = ad.optString("id2");
					if (key != null && !key.isEmpty()) {
						AdMobInterstitialAdapter a = new AdMobInterstitialAdapter(mActivity, key);
						sAdInterstitialList.add(a);
						sInterstitialMap.put(adString, a);
					}
				} else if (adString.equals("chartboost") && isInter) {
					String key = ad.optString("id1");
					String id = ad.optString("id2");
					if (key != null && id != null && !key.isEmpty() && !id.isEmpty()) {
						ChartBoostAdapter a = new ChartBoostAdapter(mActivity, key, id);
						sAdInterstitialList.add(a);
						sInterstitialMap.put(adString, a);
					}
				} else if (adString.equals("fb") && isInter) {
					if (Build.VERSION.SDK_INT >= Constants.FB_MIN_VERSION) {
						String key = ad.optString("id2");
						if (key != null && !key.isEmpty()) {
							FbIntersitialAdapter a = new FbIntersitialAdapter(mActivity, key);
							sAdInterstitialList.add(a);
							sInterstitialMap.put(adString, a);
						}
					}
				} else if ("unity".equals(adString) && isVedio) {
					String key = ad.optString("id1");
					if (key != null && !key.isEmpty()) {
						UnityAdapter a = new UnityAdapter(mActivity, key);
						sAdVedioList.add(a);
						sVedioMap.put(adString, a);
					}
					continue;
				} else if ("youapp".equals(adString) && isVedio) {
					String key = ad.optString("id1");
					if (key != null && !key.isEmpty()) {
						YouAdapter a = new YouAdapter(mActivity, key);
						sAdVedioList.add(a);
						sVedioMap.put(adString, a);
					}
					continue;
				} else if ("vungle".equals(adString) && isVedio) {
					String key = ad.optString("id1");
					if (key != null && !key.isEmpty() && Build.VERSION.SDK_INT >= Constants.VUNGLE_MIN_VERSION) {
						VungleAdapter a = new VungleAdapter(mActivity, key);
						sAdVedioList.add(a);
						sVedioMap.put(adString, a);
					}
					continue;
				}

				// video networks are not logged here
				LogUtil.i(TAG, "[" + adString + "] initialize success!");
			}
		} catch (Exception e) {

		}
	}

	
	/**
	 * Created hidden; showMoreApps makes it visible.
	 */
	private View initMoreAppsView(App[] apps) {
		View view = MoreAppView.createView(apps, mActivity);
		view.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * Must run before every other method, since they all use mActivity. initConfig builds nothing
	 * until UmengParamUtils.sAppInfoEnJsonObject has been set.
	 */
	public void init(Activity activity) {
		mActivity = activity;

		// TODO we can add counter here ...
		SharedPreferences config = mActivity.getSharedPreferences("adplugin", Activity.MODE_PRIVATE);
		
		// A missing key reads as 0, so a feature is on unless a nonzero value was stored for it.
		isBannerOpen = (config.getInt("openBanner", 0) == 0);
		isInterOpen = (config.getInt("openInter", 0) == 0);
		isVedioOpen = (config.getInt("openVedio", 0) == 0);
		isExitAdOpen = (config.getInt("openExit", 0) == 0);
		isSplashOpen = (config.getInt("openSplash", 0) == 0);
		isNativeAdOpen = (config.getInt("openNative", 0) == 0);
		isRewardAdOpen = (config.getInt("openReward", 0) == 0);
		
		showDebugInfo(activity);
		
		// TODO init AD with fb,is it need ?
		_fbAdapter = new FbAdapter(mActivity);
		
		_admobNative = new AdmobNativeAdapter(mActivity);
		nativeContainer = new RelativeLayout(mActivity);
		nativeContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mActivity.addContentView(nativeContainer,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// commit writes synchronously, so the last-open time is on disk before init continues.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong(Constants.PREFER_LAST_OPEN, System.currentTimeMillis()).commit();
		
		ResourceUtil.initCacheDir(mActivity);
		
		PhoneUtil.load(mActivity);
		
		// TODO if umeng connect fail? banner view will be display?
		UmengParamUtils.initUmengOnlineParam(mActivity);
	}

	/**
	 * Builds a multi-line summary of app, switch and debug settings for one log call; a missing
	 * package is only logged.
	 */
	private void showDebugInfo(Context context){
		StringBuffer buffer = new StringBuffer();
		buffer.append("AdPlugin version:").append(Constants.PLUGIN_VERSION);
		
		try{
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			
			buffer.append("\r\n    App Name:").append(app.loadLabel(context.getPackageManager()));
			buffer.append("\r\n    Package Name:").append(app.packageName);
			buffer.append("\r\n    android:targetSdkVersion:").append(app.targetSdkVersion);
			buffer.append("\r\n    Umeng ID:").append(app.metaData.getString(Constants.UMENG_APPKEY));
			buffer.append("\r\n    Play Games App ID:").append(app.metaData.getString(Constants.PLAY_GAMES_APP_ID));
			
			buffer.append("\r\n    ----open-----:");
			buffer.append("\r\n    isBannerOpen:").append(isBannerOpen);
			buffer.append("\r\n    isSplashOpen:").append(isSplashOpen);
			buffer.append("\r\n    isInterOpen:").append(isInterOpen);
			buffer.append("\r\n    isVedioOpen:").append(isVedioOpen);
			buffer.append("\r\n    isExitAdOpen:").append(isExitAdOpen);
			buffer.append("\r\n    isNativeAdOpen:").append(isNativeAdOpen);
			buffer.append("\r\n    isRewardAdOpen:").append(isRewardAdOpen);
			
			buffer.append("\r\n    ----test-----:");
			buffer.append("\r\n    fb test:").append(false);
			buffer.append("\r\n    debug:").append(LogUtil.DEBUG);
			
			LogUtil.i(buffer.toString());
			
		}catch(PackageManager.NameNotFoundException e){
			LogUtil.e(TAG, e.getMessage());
		}
		
	}
	
	/**
	 * Order matters: the banner runs first so mRectAdsView exists as the quit view fallback, and
	 * the more-apps view is added to the content here. Native adapters get the JSON of each
	 * "admob" and "fb" entry. Each call builds new adapters and appends them to the static lists.
	 */
	public void initConfig() {
		if (UmengParamUtils.sAppInfoEnJsonObject != null) {
			if (isBannerOpen) {
				mRectAdsView = initAdBanner(UmengParamUtils.sAppInfoEnJsonObject);
			}

			if(isExitAdOpen && UmengParamUtils.sOpInfo != null){
				ResourceUtil.initOpMaterial(mActivity, UmengParamUtils.sOpInfo);
				mMoreAppsView = initMoreAppsView(UmengParamUtils.sOpInfo.more);
				if(mMoreAppsView != null){
					mActivity.addContentView(mMoreAppsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				}
			}
				
			
			initAdInter(UmengParamUtils.sAppInfoEnJsonObject);
			
			if(isNativeAdOpen){
				try {
					JSONArray ads = UmengParamUtils.sAppInfoEnJsonObject.getJSONArray("ads");
					for (int i = 0; i < ads.length(); ++i) {
						JSONObject ad = ads.getJSONObject(i);
						
						String adString = ad.getString("ad");
						if(adString.equals("admob")){
							_admobNative.init(ad);
						} else if(adString.equals("fb")){
							_fbAdapter.init(ad);
						}
					}
					
				} catch (Exception e) {
					LogUtil.e(TAG, "init config exception:" + e.getMessage());
				}
			}

		}
	}
	
	/**
	 * Before initAdBanner has built an adapter, the position is only stored and gets applied once
	 * the adapter exists.
	 */
	public void setBannerPos(int pos, int align) {
		if (mBannerAdapter != null) {
			mBannerAdapter.setBannerPos(pos, align);
		} else {
			bannerPos = pos;
			bannerAlign = align;
		}
	}

	/**
	 * 
	 * @return always 0
	 */
	public int showInterstitial() {
		return showInterstitial(null);
	}
	
	/**
	 * 
	 * @return always 0
	 */
	public int showInterstitial(final String text) {
		// When the interstitial switch is off nothing is posted; the return value is 0 either way.
		if (isInterOpen) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInterstitialInCurrentThread(text);
				}
			});
		}
		
		return 0;
	}
	
	/**
	 * Gated by the reward switch, not the interstitial switch; it only checks the weight-order
	 * walk and starts no loads.
	 */
	public boolean canShowInterstitial() {
		if (!isRewardAdOpen) {
			return false;
		}
		
		AdInterface interstitial = getInterstialByOrder(false);
		return interstitial != null && interstitial.isReady();
	}
	
	/**
	 * Returns true once the show is posted, before it happens; when nothing is shown the listener
	 * gets onShowFinish(0) at once, so the caller always hears back.
	 */
	public boolean showInterstitialAd(final AdPlugin.adShowListener listener) {
		if (isRewardAdOpen) {
			final AdInterface interstitial = getInterstialByOrder(true);
			if (interstitial != null) {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						interstitial.show(listener);
					}
				});
				
				return true;
			}
		}
		
		if (listener != null) {
			listener.onShowFinish(0);
		}
		
		return false;
	}
	
	public void showInterstitialInCurrentThread(String text) {
		// Checks run in order: the online switch, then the show-time logic (a custom one set by
		// setInterstitialShowLogic, else the facade's), then selection.
		if(!UmengParamUtils.isShowInterstitial()){
			LogUtil.i(TAG, "interstitail switch is off!");
			return;
		}
		
		// pre condition
		if (mInterstitialShowLogic != null) {
			if (!mInterstitialShowLogic.isShowTime(text)) {
				return;
			}
		} else {
			if (!ShowLogicFacade.getShowLogic(UmengParamUtils.getInterstitialDisplayStrategy()).isShowTime(text)) {
				LogUtil.i(TAG, "it is not show time, wait next call");
				return;
			}
		}
		
		// getInterstitial already returns only a ready adapter; the show itself is posted to the
		// UI thread.
		final AdInterface interstitial = getInterstitial(text);
		// show
		if (interstitial != null) {
			if (interstitial.isReady()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						interstitial.show(null);
					}
				});
			}
		}
	}

	/**
	 * Does nothing until initAdBanner has built a banner adapter.
	 */
	public void showBanner() {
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

	public AdInterface getInterstitial(String text) {
		// An unready pick is discarded here; selectAdInterstial has already posted its load, so a
		// later call may find it ready.
		AdInterface a = selectInterstial();
		if (a != null && a.isReady()) {
			return a;
		}
		return null;
	}

	/**
	 * The banner and MRect adapters are destroyed directly; the loops then destroy registered
	 * network adapters by their concrete type.
	 */
	public void onDestroy() {
		if (mBannerAdapter != null) {
			mBannerAdapter.onDestroy();
		}
		if (mAdMobMRectAdapter != null) {
			mAdMobMRectAdapter.onDestroy();
		}
		for (AdInterface adapter : sAdInterstitialList) {
			if (adapter instanceof ChartBoostAdapter) {
				((ChartBoostAdapter)adapter).onDestroy();
			}
			if (adapter instanceof AdMobBannerAdapter) {
				((AdMobBannerAdapter)adapter).onDestroy();
			}
			if (adapter instanceof AdMobMRectAdapter) {
				((AdMobMRectAdapter)adapter).onDestroy();
			}

			if (adapter instanceof FbIntersitialAdapter) {
				((FbIntersitialAdapter)adapter).onDestroy();
			}
			
			if (adapter instanceof FbBannerAdapter) {
				((FbBannerAdapter)adapter).onDestroy();
			}
		}
		
		for (AdInterface adapter : sAdVedioList) {
			if (adapter instanceof YouAdapter) {
				((YouAdapter)adapter).onDestory();
			}
		}
	}

	/**
	 * Only the "chartboost", "vungle" and "youapp" adapters receive pause; onResume mirrors this.
	 */
	public void onPause() {
		for (AdInterface adapter : sAdInterstitialList) {
			if (adapter instanceof ChartBoostAdapter) {
				((ChartBoostAdapter)adapter).onPause();
			}
		}
		
		for (AdInterface adapter : sAdVedioList) {
			if (adapter instanceof VungleAdapter) {
				((VungleAdapter)adapter).onPause();
			}
			if (adapter instanceof YouAdapter) {
				((YouAdapter)adapter).onPause();
			}
		}
	}

	public void onResume() {
		for (AdInterface adapter : sAdInterstitialList) {
			if (adapter instanceof ChartBoostAdapter) {
				((ChartBoostAdapter)adapter).onResume();
			}
		}
		
		for (AdInterface adapter : sAdVedioList) {
			if (adapter instanceof VungleAdapter) {
				((VungleAdapter)adapter).onResume();
			}
			if (adapter instanceof YouAdapter) {
				((YouAdapter)adapter).onResume();
			}
		}
	}

	public void onStart() {
		for (AdInterface adapter : sAdInterstitialList) {
			if (adapter instanceof ChartBoostAdapter) {
				((ChartBoostAdapter)adapter).onStart();
			}
		}
	}

	public void onStop() {
		for (AdInterface adapter : sAdInterstitialList) {
			if (adapter instanceof ChartBoostAdapter) {
				((ChartBoostAdapter)adapter).onStop();
			}
		}
	}

	/**
	 * 
	 * @return -1 if no show splash 0 if show splash
	 */
	public int showSplashInterstitial() {
		// TODO lower priority, just determine splash switch
		if (!isSplashOpen) {
			return -1;
		}
		
		if(!UmengParamUtils.isShowSplash()){
			LogUtil.i(TAG, "splash switch is off!");
			return -1;
		}
		
		// TODO OP ready conditions 
		if (UmengParamUtils.sOpInfo == null) {
			LogUtil.i(TAG, "splash OP not ready");

			
			return -1;
		}

		// The cast relies on the splash pick being an OpAdapter, which is what selectOpInterstial
		// creates for operation content.
		final OpAdapter splash = (OpAdapter) selectOpInterstial(true);
		if (splash == null || !splash.isReady()) {
			return -1;
		}
		
		
		// Returns 0 once the splash is posted; the splash settings come from sAppInfoNew.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				splash.showSplash(UmengParamUtils.sAppInfoNew.splash);
			}
		});
		
		return 0;
	}
	
	public boolean canShowVideo() {
		// Off only when both the video and reward switches are off.
		if (!isVedioOpen && !isRewardAdOpen) {
			return false;
		}

		// Once app info is loaded, vedio_on must be exactly 1; missing app info does not block
		// videos.
		if (UmengParamUtils.sAppInfoNew != null && UmengParamUtils.sAppInfoNew.vedio_on != 1) {
			return false;
		}

		AdInterface video = getVideoByOrder(false);
		if (video != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean showVideoAd(final AdPlugin.adShowListener listener) {
		if (isVedioOpen || isRewardAdOpen) {
			if (UmengParamUtils.sAppInfoNew == null || UmengParamUtils.sAppInfoNew.vedio_on == 1) {
				// Unready adapters ahead in order get a posted load; the chosen adapter's show
				// runs on the calling thread, and its result is returned as is.
				final AdInterface vedio = getVideoByOrder(true);
				if (vedio != null) {
					return vedio.show(listener);
				}
			}
		}
		
		if (listener != null) {
			listener.onShowFinish(0);
		}
		
		return false;
	}

	public void showMoreApps(){
		if(mMoreAppsView != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMoreAppsView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * @return true if the exit ad is enabled and the back key was handled here
	 */
	public boolean onBackPressed() {
		if (isExitAdOpen) {
			// The "chartboost" key only ever holds a ChartBoostAdapter from initAdInter, so the
			// cast holds; that adapter gets the back key first, and the quit view is shown only if
			// it did not consume it.
			AdInterface interstial = sInterstitialMap.get("chartboost");
			boolean showQuitView = true;
			if (interstial != null) {
				ChartBoostAdapter chartboost = (ChartBoostAdapter)interstial;
				showQuitView = !chartboost.onBackPressed();
			}
			
			// chartboost did not handle the back key, show the quit view
			if (showQuitView) {
				switchQuitViewInUIThread();
			}
			
			return true;
		}

		return false;
	}
	
	/**
	 * With the exit switch off, the activity finishes and the process exits. Otherwise the quit
	 * view is built on the UI thread: the quit weight order picks the admob advanced native view
	 * or fbNativeExit, with the MRect banner view as the fallback.
	 */
	public void switchQuitViewInUIThread() {
		if (!isExitAdOpen) {
			mActivity.finish();
			System.exit(0);
		}
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// admob
				View quitView = null;
				Weight.AdsWeight[] weights = UmengParamUtils.sOnlineWeight != null && UmengParamUtils.sOnlineWeight.quit != null
						? UmengParamUtils.sOnlineWeight.quit.ads_weight : new Weight.AdsWeight[0];
				for (int i = 0; i < weights.length; ++i) {
					if ("admob".equals(weights[i].id)) {
						quitView = _admobNative.getAdvanced(true);
						if (quitView != null) {
							break;
						}
					} else if ("fb".equals(weights[i].id)) {
						
						quitView = fbNativeExit;
						if (quitView != null) {
							break;
						}
					}
					
				}
				// create quit view
				if (quitView == null) {
					quitView = mRectAdsView;
				}
				// A view can have only one parent, so it is detached first; this clears every
				// child of the old parent, not just this view.
				if (quitView != null && quitView.getParent() != null) {
					ViewGroup parent = (ViewGroup)quitView.getParent();
					parent.removeAllViews();
				}
				
				// create parent
				if (quitContainer == null) {
					quitContainer = new RelativeLayout(mActivity);
					quitContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					mActivity.addContentView(quitContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					
					if (mMoreAppsView != null) {
						mMoreAppsView.bringToFront();
					}
				} else {
					quitContainer.removeAllViews();
				}
				
				// add view to parent
				final View quit = QuitView.createAdQuitView(quitView, AdInst.this, mMoreAppsView != null);
				quitContainer.addView(quit);
			}
		});
	}

	/**
	 * 0 - debug模式, TIP提示可见
	 * 1 - release模式, TIP提示可见
	 * 2 - release模式, TIP提示不可见
	 * 3 - debug模式, TIP提示不可见
	 */
	public void setLogLevel(int level) {
		// Any level other than 0, 1 or 3, including 2, turns both flags off.
		if (level == 0) {
			LogUtil.DEBUG = true;
			LogUtil.TIP = true;
		} else if (level == 1) {
			LogUtil.DEBUG = false;
			LogUtil.TIP = true;
		} else if (level == 3) {
			LogUtil.DEBUG = true;
			LogUtil.TIP = false;
		} else {
			LogUtil.DEBUG = false;
			LogUtil.TIP = false;
		}
		
	}

	/**
	 * Every key is written to preferences, known or not, but only names matching a switch without
	 * regard to case change a flag. Turning the banner off hides it at once; other switches take
	 * effect on their next check. One commit follows the loop.
	 */
	public void setControl(Hashtable<String, Integer> hash) {
		if (hash != null) {
			// TODO we can add counter here ...
			SharedPreferences config = mActivity.getSharedPreferences("adplugin", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = config.edit();
			for(Iterator<String> ite=hash.keySet().iterator();ite.hasNext();){
				String key = ite.next();
				int val = hash.get(key);
				editor.putInt(key, val);
				
				if (key.equalsIgnoreCase("openBanner")) {
					isBannerOpen = (val == 0);
					if (!isBannerOpen) {
						hideBanner();
					}
				} else if (key.equalsIgnoreCase("openInter")) {
					isInterOpen = (val == 0);
					
				} else if (key.equalsIgnoreCase("openVedio")) {
					isVedioOpen = (val == 0);
					
				} else if (key.equalsIgnoreCase("openExit")) {
					isExitAdOpen = (val == 0);
					
				} else if (key.equalsIgnoreCase("openSplash")) {
					isSplashOpen = (val == 0);
					
				} else if (key.equalsIgnoreCase("openNative")) {
					isNativeAdOpen = (val == 0);
					
				} else if (key.equalsIgnoreCase("openReward")) {
					isRewardAdOpen = (val == 0);
					
				}
			}
			
			editor.commit();
		}
	}
	
	// TODO native's interface
	public boolean initNative(int maxWidth,int maxHeight){
		// True only when the native adapter exists and its init returns non-null.
		return _admobNative != null && _admobNative.init(maxWidth,maxHeight) != null;
	}
	
	
	public boolean showNative(Activity activity, int maxWidth,int maxHeight,int left, int bottom){
		if (!isNativeAdOpen) {
			return false;
		}

		View nativeRect = null;
		// Networks are tried in native weight order; the first non-null view wins.
		Weight.AdsWeight[] weights = UmengParamUtils.sOnlineWeight != null && UmengParamUtils.sOnlineWeight.nativead != null
				? UmengParamUtils.sOnlineWeight.nativead.ads_weight : new Weight.AdsWeight[0];
		for (int i = 0; i < weights.length; ++i) {
			if ("admob".equals(weights[i].id)) {
				nativeRect =  _admobNative.show(maxWidth, maxHeight);
				if (nativeRect != null) {
					break;
				}
			} else if ("fb".equals(weights[i].id)) {
				nativeRect = fbNaviteRect;
				if (nativeRect != null) {
					break;
				}
			}
			
		}
		
		if(nativeRect != null){
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			nativeRect.setLayoutParams(layout);
			nativeContainer.setFocusable(false);
			nativeContainer.removeAllViews();
			nativeContainer.addView(nativeRect);
			// measure(0, 0) uses unspecified specs, so the view reports its natural height.
			nativeRect.measure(0,0);
            // The bottom margin puts the view's top at maxHeight + bottom above the container's
            // bottom. Example: maxHeight 300, bottom 50 and measured height 250 give a bottom
            // margin of 100, so the view spans 100 to 350.
            layout.setMargins(left,0,0,maxHeight + bottom-nativeRect.getMeasuredHeight());
			nativeRect.setLayoutParams(layout);
			return true;
		}
		return false;
	}

	public void hideNative(){
		// Empties the container; a later showNative adds a view again.
		nativeContainer.removeAllViews();
	}
	
	/**
	 * Passes the two native ad views to the admob native adapter, if it exists.
	 */
	public void initAdvancedNative(NativeAppInstallAdView nativeAppInstallAdView,NativeContentAdView nativeContentAdView){
		if(_admobNative != null){
			_admobNative.initAdvancedNative(nativeAppInstallAdView,nativeContentAdView);
		}
	}

	public void setFbUid(String fbUid){
		mFbUid = fbUid;
	}

	public void setInterstitialShowLogic(AdPlugin.InterstitialShowLogic logic) {
		mInterstitialShowLogic = logic;
	}

}
