/*
 * Keeps the operation interstitial ads for the host app and picks one to show by weight. reload
 * must run first. It reads the stored OpInfo JSON from default shared preferences and drops
 * entries for this package, for installed apps and for include/exclude mismatches. It then builds
 * two lists: one with raw weights, and one with weights doubled for matching tags and halved for
 * past shows; it also starts image caching. selectAd then chooses by weighted random, by sort
 * order, or by weighted random on raw weights. The first two halve an ad's weight every third pick
 * and drop the ad at zero. One shared instance is reached through getInst.
 */
package com.torrario.ad.adapter.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.GamerUtils;
import com.torrario.ad.Constants;
import com.torrario.ad.json.AppInfo;
import com.torrario.ad.json.OpInfo;
import com.torrario.ad.json.Weight;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocalWeightStrategy {
    /**
     * Maps each app id to its content, so a picked weight entry can be turned back into its ad;
     * reload adds entries and nothing here removes them.
     */
    public Map<String, Interstitial.Content> mInterstitialMap = new HashMap<>();
    /**
     * Working weights after tag boost and show degradation; it holds only non-zero weights and is
     * shrunk further by updateAds.
     */
    public List<LocalAdsWeight> mAdsList = new ArrayList<LocalAdsWeight>();
    /**
     * Raw configured weights for every ad that passes the filters, including ads whose working
     * weight fell to zero; these are never degraded.
     */
    public List<LocalAdsWeight> mOriginalAdsList = new ArrayList<LocalAdsWeight>();

    /**
     * Number of shows after which an ad's weight is halved once.
     */
    private static final int SHOW_INTERVAL_PER_WEIGHT = 3;

    private static final String TAG = "LocalWeightStrategy";

    private static final int WEIGHT_NONE = 0;
    /**
     * Tag doubling stops once the weight equals 32.
     */
    private static final int WEIGHT_ULTRA = 32;
    
    private static LocalWeightStrategy instance;

    private LocalWeightStrategy() {
    }

    /**
     * Lazily creates the shared instance; the method is synchronized so that concurrent first
     * calls get the same object.
     */
    public static synchronized LocalWeightStrategy getInst() {
        if (instance == null) {
            instance = new LocalWeightStrategy();
        }
        return instance;
    }
    
    /**
     * Higher weight sorts first. On equal weight, the lower position in the three-show cycle comes
     * first, then the lower total show count. For example, A with weight 4 and 4 shows (cycle 1)
     * sorts before B with weight 4 and 2 shows (cycle 2).
     */
    private static class WeightDescComparator implements Comparator<LocalAdsWeight> {

        @Override
        public int compare(LocalAdsWeight lhs, LocalAdsWeight rhs) {
            if(lhs.weight == rhs.weight) {
                if(lhs.getShowTimesInCycle() == rhs.getShowTimesInCycle()) {
                    return lhs.showTimes - rhs.showTimes;
                } else {
                    return lhs.getShowTimesInCycle() - rhs.getShowTimesInCycle();
                }
            } else {
                return rhs.weight - lhs.weight;
            }
        }

    }
    
    private static class LocalAdsWeight extends Weight.AdsWeight {
        int showTimes;

        /**
         * Position within the current cycle of SHOW_INTERVAL_PER_WEIGHT shows, from 0 to 2.
         */
        public int getShowTimesInCycle() {
            return showTimes % SHOW_INTERVAL_PER_WEIGHT;
        }
    }

    /**
     * Counts one show and halves the weight each time the count completes a cycle. Weight 8 at 2
     * shows becomes 3 shows and weight 4. Weight 1 halves to 0, and the ad leaves mAdsList, so the
     * random and sort strategies can no longer choose it. Only in-memory fields change here.
     */
    private void updateAds(LocalAdsWeight adsWeight) {
        adsWeight.showTimes++;
        if (adsWeight.getShowTimesInCycle() == 0) {
            adsWeight.weight = adsWeight.weight >> 1;
            LogUtil.i(TAG, "ads degrade to " + adsWeight.weight);
            if (adsWeight.weight == WEIGHT_NONE) {// no show weight
                mAdsList.remove(adsWeight);
            }
        }
    }

    public void reload(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference gives null, which Gson parses to a null result and the early return
        // below.
        String opInfoJson = sp.getString(Constants.PREFER_OP_INFO_JSON, null);
        if(GamerUtils.isEncryptText(opInfoJson)) {
            opInfoJson = GamerUtils.stringDecode(opInfoJson);
        }
        String curPackage = context.getPackageName();

        Gson gson = new Gson();
        try {
            UmengParamUtils.sOpInfo = gson.fromJson(opInfoJson, OpInfo.class);
            if (UmengParamUtils.sOpInfo == null) {// no op info stored
                return;
            }
            LogUtil.i(TAG, UmengParamUtils.sOpInfo.toString());
            // Clearing happens only after a successful parse. A null payload, or one that throws
            // JsonSyntaxException, leaves the previous lists in use.
            mAdsList.clear();
            mOriginalAdsList.clear();
            LogUtil.i(TAG, "Total ads count:" + UmengParamUtils.sOpInfo.interstitial.apps.length);
            {// remove installed apps
                List<String> tagList = null;
                // The host app's own tags, used to boost ads. They stay null when the app info or
                // its tags are absent, which disables boosting.
                if (UmengParamUtils.sAppInfoNew != null && UmengParamUtils.sAppInfoNew.tags != null) {
                    tagList = Arrays.asList(UmengParamUtils.sAppInfoNew.tags);
                }

                for (Interstitial.Content content : UmengParamUtils.sOpInfo.interstitial.apps) {

                    if (curPackage.equals(content.id)) {
                        LogUtil.i(TAG, content.id + " is self, excluded!");
                        continue;
                    } else if (PhoneUtil.isInstalled(content.id)) {
                        LogUtil.i(TAG, content.id + " is installed, excluded!");
                        continue;
                    }

                    // A non-null includes list admits only the listed host packages; a non-null
                    // excludes list rejects the listed ones.
                    if (content.includes != null && !Arrays.asList(content.includes).contains(curPackage)) {
                        LogUtil.i(TAG, curPackage + " not in includes list, excluded!");
                        continue;
                    }
                    if (content.excludes != null && Arrays.asList(content.excludes).contains(curPackage)) {
                        LogUtil.i(TAG, curPackage + " in excludes list, excluded!");
                        continue;
                    }

                    // The raw-weight entry is recorded before tag boost and degradation, so
                    // selectAdByRandomNoDown can still offer ads whose working weight ends at
                    // zero.
                    LocalAdsWeight originalAdsWeight = new LocalAdsWeight();
                    originalAdsWeight.id = content.id;
                    originalAdsWeight.weight = content.weight;
                    mOriginalAdsList.add(originalAdsWeight);

                    mInterstitialMap.put(content.id, content);
                    LocalAdsWeight adsWeight = new LocalAdsWeight();
                    adsWeight.id = content.id;
                    adsWeight.weight = content.weight;
                    // Each matching tag, compared in lower case, doubles the weight until it
                    // equals WEIGHT_ULTRA. Weight 4 with three matching tags goes 8, 16, 32, and a
                    // fourth tag stops the loop.
                    if (tagList != null && content.tags != null) {
                        for (String tag : content.tags) {
                            if (tagList.contains(tag.toLowerCase())) {
                                if(WEIGHT_ULTRA == adsWeight.weight) {
                                	break;
                                }
                                adsWeight.weight = adsWeight.weight << 1;
                                LogUtil.i(TAG, content.id + "[" + tag + "] match the app, weight doubled:" + adsWeight.weight);
                            }
                        }
                    }
                    // Past shows stored under the encoded key drive degradation, with one halving
                    // per full three shows. For example, weight 8 with 7 shows gives 7 / 3 = 2
                    // halvings and weight 2.
                    adsWeight.showTimes = sp.getInt(
                            ResourceUtil.enodeText(adsWeight.id + Constants.STAT_SHOW_PREFIX), 0);
                    int adsDegrade = adsWeight.showTimes / SHOW_INTERVAL_PER_WEIGHT;
                    adsWeight.weight = adsWeight.weight >> adsDegrade;
                    LogUtil.i(TAG, content.id + " ads weight is " + adsWeight.weight + "/degrade " + adsDegrade);
                    // Ads degraded to zero skip the version check and image caching below, but
                    // remain in mOriginalAdsList and mInterstitialMap.
                    if (adsWeight.weight == WEIGHT_NONE) {// no show weight
                        LogUtil.i(TAG, content.id + " is no show weight, excluded!");
                        continue;
                    }
                    mAdsList.add(adsWeight);
                    
                    // The stored creative version decides caching. The default value means the ad
                    // has not been seen: both images are cached and the version is recorded. A
                    // lower stored version re-caches with the extra true argument and records the
                    // new version. Otherwise both images are cached normally. commit writes
                    // synchronously before the loop continues.
                    String versionKey = content.id + Constants.PREFER_OP_INTERSTITIAL_VERSON;
                    int version = sp.getInt(versionKey, Constants.OP_VERSION_DEFAULT);

                    if (version == Constants.OP_VERSION_DEFAULT) {
                        ResourceUtil.cacheResourceInThread(content.getCreative().portrait);
                        ResourceUtil.cacheResourceInThread(content.getCreative().landscape);

                        sp.edit().putInt(versionKey, content.version).commit();
                    } else if (version < content.version) {
                        // newer creative version: force re-download of the cached images
                        ResourceUtil.cacheResourceInThread(content.getCreative().portrait, true);
                        ResourceUtil.cacheResourceInThread(content.getCreative().landscape, true);
                        sp.edit().putInt(versionKey, content.version).commit();
                    } else {
                        ResourceUtil.cacheResourceInThread(content.getCreative().portrait);
                        ResourceUtil.cacheResourceInThread(content.getCreative().landscape);
                    }
                }
                LogUtil.i(TAG, "valid ads count(exclude installed):" + mOriginalAdsList.size());
                LogUtil.i(TAG, "Valid weight ads count(weihgt!=0):" + mAdsList.size());
            }
        } catch (JsonSyntaxException e) {
            LogUtil.e(TAG, "invalid OpInfo: " + e.getMessage());
        }
    }

    /**
     * RANDOM and SORT pick from the working list and return null when it is empty. Any other type
     * uses the raw-weight list, which returns null itself when the weights sum to zero.
     */
    public Interstitial.Content selectAd(int type) {
        switch (type) {
            case AppInfo.WEIGHT_STRATEGY_RANDOM:
            	if(!mAdsList.isEmpty()) {
                    return selectAdByRandom();
            	}
                break;
            case AppInfo.WEIGHT_STRATEGY_SORT:
                if(!mAdsList.isEmpty()) {
                    return selectAdBySort();
                }
                break;
            default:
                return selectAdByRandomNoDown();
        }
        return null;
    }

    public Interstitial.Content selectAdByRandom() {
        LogUtil.i(TAG, "start selectAdByRandom, total op: " + mAdsList.size());
        int weightSum = 0;
        List<LocalAdsWeight> adsList = new ArrayList<>();
        // Each ad fills as many slots as its weight, so a uniform slot index gives a pick
        // proportional to weight. Weights 3 and 1 make four slots, and the first ad wins three
        // times in four.
        for (LocalAdsWeight adsWeight : mAdsList) {
            weightSum += adsWeight.weight;
            for (int i = 0; i < adsWeight.weight; i++) {
                adsList.add(adsWeight);
            }
        }

        // nextInt needs a positive bound, so an empty or all-zero list returns null before the
        // call.
        if (weightSum == 0) {// no show weight
            return null;
        }

        Random generator = new Random();
        int randomInt = generator.nextInt(weightSum);
        LocalAdsWeight adsWeight = adsList.get(randomInt);
        // The pick is degraded through updateAds, so the next draw sees the reduced weight.
        updateAds(adsWeight);
        LogUtil.i(TAG,
                adsWeight.id + ": " + adsWeight.weight + "," + adsWeight.getShowTimesInCycle() + "," + adsWeight.showTimes);

        return mInterstitialMap.get(adsWeight.id);
    }
    
    // weighted random pick from the original weights, without degrading them
    public Interstitial.Content selectAdByRandomNoDown() {
        // Uses the same slot expansion as selectAdByRandom. showTimes stays 0 on raw entries
        // because reload never sets it and updateAds never touches them, so the logged cycle
        // values are zero.
        LogUtil.i(TAG, "start selectAdByRandomNoDown, total op: " + mOriginalAdsList.size());
        int weightSum = 0;
        List<LocalAdsWeight> adsList = new ArrayList<>();
        for (LocalAdsWeight adsWeight : mOriginalAdsList) {
            weightSum += adsWeight.weight;
            for (int i = 0; i < adsWeight.weight; i++) {
                adsList.add(adsWeight);
            }
        }

        if (weightSum == 0) {// no show weight
            return null;
        }

        Random generator = new Random();
        int randomInt = generator.nextInt(weightSum);
        LocalAdsWeight adsWeight = adsList.get(randomInt);

        LogUtil.i(TAG,
                adsWeight.id + ": " + adsWeight.weight + "," + adsWeight.getShowTimesInCycle() + "," + adsWeight.showTimes);

        return mInterstitialMap.get(adsWeight.id);
    }


    public Interstitial.Content selectAdBySort() {
        LogUtil.i(TAG, "start selectAdBySort, total op: " + mAdsList.size());
        LocalAdsWeight adsWeight = null;

        // Sorting reorders mAdsList itself. The loop only takes the first element, and adsWeight
        // stays null when the list is empty.
        Collections.sort(mAdsList, new WeightDescComparator());
        for (LocalAdsWeight ads : mAdsList) {
            adsWeight = ads;
            break;
        }
        if (adsWeight != null) {
            // The chosen head is degraded, so after three picks its halved weight can let another
            // ad sort first.
            updateAds(adsWeight);
            LogUtil.i(TAG, adsWeight.id + ": " + adsWeight.weight + "," + adsWeight.getShowTimesInCycle() + "," + adsWeight.showTimes);
            return mInterstitialMap.get(adsWeight.id);
        }

        return null;
    }

}
