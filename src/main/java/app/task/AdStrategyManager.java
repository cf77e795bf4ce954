/*
 * Turns a server JSON object into per-type ad strategies and, at show time, decides which ad
 * source name to serve for a type and page. loadStrategy must run first. It fills the base, level
 * and layer strategy maps, adDataByType and the delay, click and gift settings, and it collects
 * network ids that it writes to AdStorage. At show time getAdData bumps a per-type counter and
 * picks a self ad or a platform ad. The platform path runs getPlatformAd, findAdInLayers,
 * findAdForLayer and findAdForStrategy, which take an ordered slot or a weighted random draw and
 * fall back to fillAdFromOthers. All state lives in one shared instance and persists between
 * loads.
 */
package app.task;

import android.text.TextUtils;

import com.torrario.sdk.ads.model.AdData;
import com.torrario.sdk.ads.model.CustomAdData;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mnt.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStrategyManager {

    /**
     * Created eagerly when the class loads. The private constructor makes this the only instance,
     * and the static gift methods read their counts and weights from it through getInstance.
     */
    private static AdStrategyManager instance = new AdStrategyManager();

    //strategies
    private Map<String, List<AdStrategy>> baseStrategies = new HashMap<>();
    /**
     * Per type, the level strategies kept after type filtering. Only getAdCount reads them, and it
     * filters them again by page.
     */
    private Map<String, List<AdStrategy>> levelStrategies = new HashMap<>();
    /**
     * Per type, the layer strategies kept after type filtering. getPlatformAd searches them unless
     * adStrategyCtrl is 0, and hasLayerAdForPage reads them directly.
     */
    private Map<String, List<AdStrategy>> layerStrategies = new HashMap<>();

    //广告位代号
    private JSONObject adIdJson = new JSONObject();
    /**
     * Replaced only when the loaded JSON has a "layerid" key, so without that key the previous
     * load's value stays in use. When set, each type maps ad names to arrays of candidate layer
     * entries.
     */
    private JSONObject layerIdJson = new JSONObject();

    //每个广告类型的广告位信息
    public Map<String, List<AdData>> adDataByType = new HashMap<>();

    // delay
    public AdDelayConfig delayConfig;

    // click
    private AdClickConfig interstitialClickConfig;
    /**
     * Both click configs are built only while still null. The first load that yields a selectable
     * click strategy fixes them, and later loads leave them as they are.
     */
    private AdClickConfig nativeClickConfig;

    // gift
    private int videoGiftCount;
    /**
     * Like videoGiftCount, set from the gift strategy's "before" value and compared with showCount
     * by getGiftAdType and pickGiftAdType. A load without a usable value leaves the previous
     * count.
     */
    private int interstitialGiftCount;
    /**
     * Two integers joined by ':', taken from the gift strategy's "video" field. pickGiftAdType
     * draws from it, and hasGiftOfType checks each side for a positive value.
     */
    private String giftWeight;
    /**
     * Public and compared with the gift counts. No method here changes it, so callers own its
     * value.
     */
    public int showCount;

    private AdStrategyManager() {
    }

    public static AdStrategyManager getInstance() {
        return instance;
    }

    /**
     * The network id fields below start empty and are filled by applyAdDataIds as AdData lists are
     * built. Nothing here clears them, so they carry over between loads, and loadStrategy writes
     * only the non-empty ones to AdStorage. duNativeIds gathers ids from every type and load.
     */
    private String duInterstitialId = "";
    private String duNativeIds = "";
    private String duVideoIds = "";

    private String mobvistaAppKey = "";
    private String mobvistaAppId = "";

    private String batmobiAppKey = "";

    /**
     * Accumulates zone ids with a comma after each, for example "z1,z2,". adcolonyAppId keeps only
     * the last app id seen.
     */
    private String adcolonyAppId = "";
    private String adcolonyZoneId = "";

    /**
     * The two adxmi fields are set together and only while either is still empty, so the first
     * qualifying "adxmi" or "axnative" id supplies both.
     */
    private String adxmiAppID = "";
    private String adxmiAppSecret = "";

    /**
     * Set from the first qualifying "inneractive" id and not replaced afterwards.
     */
    private String innerActiveAppID = "";


    /**
     * 解析返回信息  建立相关策略
     */
    public void loadStrategy(JSONObject jo) {

        //解析广告位代号
        adIdJson = jo.optJSONObject("id");
        // adIdJson is always replaced above, even with null when "id" is absent. layerIdJson
        // changes only when "layerid" is present.
        if (jo.has("layerid")) {
            layerIdJson = jo.optJSONObject("layerid");
        }

        //解析策略
        JSONObject strategyJson = jo.optJSONObject("strategy");
        // Each key of the "strategy" object names an ad type such as "interstitial" or "native".
        // Every type is parsed inside its own try, so an exception in one type is logged and the
        // loop goes on with the next. Whatever that type had already written, such as delay or
        // gift settings, stays.
        Iterator<String> it = strategyJson.keys();
        while (it.hasNext()) {
            String type = it.next();

            try {
                JSONObject strategyItem = strategyJson.optJSONObject(type);
                if (strategyItem == null) {
                    continue;
                }

                JSONArray base = strategyItem.optJSONArray("base");
                JSONArray level = strategyItem.optJSONArray("level");
                JSONArray layer = strategyItem.optJSONArray("layer");

                // Delay, gift and interstitial click settings are read only from the
                // "interstitial" entry, and native click settings only from "native". Other types
                // carry just base, level and layer lists.
                if ("interstitial".equals(type)) {
                    //delay数据
                    JSONArray delay = strategyItem.optJSONArray("delay");
                    //gift数据
                    JSONArray gift = strategyItem.optJSONArray("gift");
                    //click
                    JSONArray click = strategyItem.optJSONArray("click");
                    // parseDelayConfig runs first. If it throws, for example on a non-numeric
                    // startpos, the catch below skips the gift, click and strategy parsing for
                    // this type.
                    parseDelayConfig(delay);
                    parseGiftConfig(gift);
                    parseInterstitialClickConfig(click);
                }

                if ("native".equals(type)) {
                    JSONArray click = strategyItem.optJSONArray("click");
                    parseNativeClickConfig(click);
                }

                // Each list is narrowed by StrategyUtils.filterStrategies for this type before
                // use, so strategies that it filters out never reach the maps.
                List<AdStrategy> baseStrategy = parseBaseStrategies(base);
                baseStrategy = StrategyUtils.filterStrategies(baseStrategy, type);
                List<AdStrategy> levelStrategy = parseLevelStrategies(level);
                levelStrategy = StrategyUtils.filterStrategies(levelStrategy, type);
                List<AdStrategy> layerStrategy = parseLayerStrategies(layer);
                layerStrategy = StrategyUtils.filterStrategies(layerStrategy, type);
                // A type is registered only when its base or layer list survives filtering; level
                // strategies alone do not register it. Nothing is removed, so a skipped type keeps
                // whatever entries an earlier load stored for it.
                if (baseStrategy.size() == 0 && layerStrategy.size() == 0) {
                    continue;
                } else {
                    // put replaces the lists for this type only. Types missing from the new JSON
                    // keep their old lists.
                    baseStrategies.put(type, baseStrategy);
                    levelStrategies.put(type, levelStrategy);
                    layerStrategies.put(type, layerStrategy);
                    // Base AdData entries are built first and layer entries are appended after.
                    // Both skip names already in the list, so a name found in both keeps its base
                    // entry. Each new entry also passes through applyAdDataIds, which fills the id
                    // fields written below.
                    List<AdData> adDatas = buildAdDataList(baseStrategy, type);
                    adDatas = fillLayerAdData(layerStrategy, adDatas, type);
                    adDataByType.put(type, adDatas);
                }

            } catch (Exception e) {
                AdLogger.error("Receive opt data Error!!!", e);
            }
        }

        // Each value is stored only when non-empty, so an id missing from this load leaves any
        // value already in AdStorage under that key.
        if (!TextUtils.isEmpty(duInterstitialId)) {
            AdLogger.debug("set duInterstitialId==>" + duInterstitialId);
            AdStorage.instance.put("duInterstitialId", duInterstitialId);
        }
        if (!TextUtils.isEmpty(duNativeIds)) {
            AdLogger.debug("set duNativeIds==>" + duNativeIds);
            AdStorage.instance.put("duNativeIds", duNativeIds);
        }
        if (!TextUtils.isEmpty(duVideoIds)) {
            AdLogger.debug("set duVideoIds==>" + duVideoIds);
            AdStorage.instance.put("duVideoIds", duVideoIds);
        }

        if (!TextUtils.isEmpty(mobvistaAppKey)) {
            AdLogger.debug("set mobvistaAppKey==>" + mobvistaAppKey);
            AdStorage.instance.put("mobvistaAppKey", mobvistaAppKey);
        }

        if (!TextUtils.isEmpty(mobvistaAppId)) {
            AdLogger.debug("set mobvistaAppId==>" + mobvistaAppId);
            AdStorage.instance.put("mobvistaAppId", mobvistaAppId);
        }

        if (!TextUtils.isEmpty(adcolonyAppId)) {
            AdLogger.debug("set adcolonyAppId==>" + adcolonyAppId);
            AdStorage.instance.put("adcolonyAppId", adcolonyAppId);
        }

        if (!TextUtils.isEmpty(adcolonyZoneId)) {
            AdLogger.debug("set adcolonyZoneId==>" + adcolonyZoneId);
            AdStorage.instance.put("adcolonyZoneId", adcolonyZoneId);
        }

        if (!TextUtils.isEmpty(batmobiAppKey)) {
            AdLogger.debug("set batmobiAppKey==>" + batmobiAppKey);
            AdStorage.instance.put("batmobiAppKey", batmobiAppKey);
        }

        if (!TextUtils.isEmpty(adxmiAppID)) {
            AdLogger.debug("set adxmiAppID==>" + adxmiAppID);
            AdStorage.instance.put("adxmiAppID", adxmiAppID);
        }

        if (!TextUtils.isEmpty(adxmiAppSecret)) {
            // Unlike the other keys, the value is left out of the debug message.
            AdLogger.debug("set adxmiAppSecret");
            AdStorage.instance.put("adxmiAppSecret", adxmiAppSecret);
        }

        if (!TextUtils.isEmpty(innerActiveAppID)) {
            AdLogger.debug("set innerActiveAppID==>" + innerActiveAppID);
            AdStorage.instance.put("innerActiveAppID", innerActiveAppID);
        }
    }


    /**
     * Splits an AdData's adId on '_' according to its name and copies the parts into VungleConfig
     * or the network id fields. Each name needs a minimum number of parts and is ignored
     * otherwise. For example, an "adcolony" id of "a_b" gives app id "a" and appends zone "b",
     * while "a" alone changes nothing. buildAdDataList and appendLayerAds call it once for each
     * AdData they build, after its adId is trimmed.
     */
    private void applyAdDataIds(AdData ad) {
        // For "nvungle", the app id comes from the first qualifying entry only. The zone id for
        // interstitial or video is replaced by each later entry of that type, and other types are
        // ignored.
        if ("nvungle".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            if ("interstitial".equals(ad.type)) {
                String[] array = ad.adId.split("_");
                if (array.length >= 2) {
                    if (TextUtils.isEmpty(VungleConfig.appId)) {
                        VungleConfig.appId = array[0];
                    }
                    VungleConfig.zoneIds.put("interstitial", array[1]);
                }
            } else if ("video".equals(ad.type)) {
                String[] array = ad.adId.split("_");
                if (array.length >= 2) {
                    if (TextUtils.isEmpty(VungleConfig.appId)) {
                        VungleConfig.appId = array[0];
                    }
                    VungleConfig.zoneIds.put("video", array[1]);
                }
            }
        }

        // Needs at least three parts and reads the first two. For example, "k_i_x" sets key "k"
        // and id "i", and a later qualifying entry overwrites both.
        if ("mobvista".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 3) {
                mobvistaAppKey = array[0];
                mobvistaAppId = array[1];
            }
        }
        // Also needs three parts, but keeps only the first as the app key, and a later entry
        // overwrites it.
        if ("batmobi".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 3) {
                batmobiAppKey = array[0];
            }
        }

        if ("adcolony".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 2) {
                adcolonyAppId = array[0];
                // The duplicate test is a substring search over the whole list, so a zone id that
                // occurs inside one already listed is not added again.
                if (!adcolonyZoneId.contains(array[1])) {
                    adcolonyZoneId += array[1] + ",";
                }
            }
        }

        // Interstitial and video ids replace the previous value with no empty check, so the last
        // "duapps" entry of that type wins. Native ids append instead.
        if ("duapps".equals(ad.name)) {
            if ("interstitial".equals(ad.type)) {
                duInterstitialId = ad.adId;
            } else if ("native".equals(ad.type)) {
                // Native ids accumulate with a leading comma, for example ",n1,n2". The duplicate
                // check looks for the whole id between commas.
                if (!TextUtils.isEmpty(ad.adId) && !(duNativeIds + ",").contains("," + ad.adId + ",")) {
                    duNativeIds += "," + ad.adId;
                }
            } else if ("video".equals(ad.type)) {
                duVideoIds = ad.adId;
            }
        }
        // A "dunative" entry adds to the same native id list as "duapps" native entries, with the
        // same whole-id duplicate check.
        if ("dunative".equals(ad.name) && !TextUtils.isEmpty(ad.adId) && !(duNativeIds + ",").contains("," + ad.adId + ",")) {
            duNativeIds += "," + ad.adId;
        }
        // Both fields are filled together only while either one is empty. A third part is required
        // but not read.
        if ("adxmi".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 3) {
                if (TextUtils.isEmpty(adxmiAppID) || TextUtils.isEmpty(adxmiAppSecret)) {
                    adxmiAppID = array[0];
                    adxmiAppSecret = array[1];
                }
            }
        }
        if ("axnative".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 3) {
                if (TextUtils.isEmpty(adxmiAppID) || TextUtils.isEmpty(adxmiAppSecret)) {
                    adxmiAppID = array[0];
                    adxmiAppSecret = array[1];
                }
            }
        }
        // Needs at least two parts. Only the first is kept, and only while no app id is set yet.
        if ("inneractive".equals(ad.name) && !TextUtils.isEmpty(ad.adId)) {
            String[] array = ad.adId.split("_");
            if (array.length >= 2) {
                if (TextUtils.isEmpty(innerActiveAppID)) {
                    innerActiveAppID = array[0];
                }
            }

        }

    }

    //************************************** delay  & click 配置 **************************************//

    /**
     * delay配置
     */
    private void parseDelayConfig(JSONArray delays) {
        // delayConfig is created once and reused across loads. Its fields are overwritten only
        // when a delay strategy is selected below, so a load without one keeps the previous
        // values.
        if (delayConfig == null) {
            delayConfig = new AdDelayConfig();
        }
        List<AdStrategy> delayList = new ArrayList<>();

        if (delays != null && delays.length() > 0) {
            try {
                for (int i = 0; i < delays.length(); i++) {
                    // For an element that is not an object the cast throws ClassCastException.
                    // That is not a JSONException, so it escapes to the per-type catch in
                    // loadStrategy.
                    JSONObject delayObj = (JSONObject) delays.get(i);

                    DelayStrategy delay = new DelayStrategy();
                    delay.condition = delayObj.optString("condition");
                    // Priority defaults to 1 when absent, as in the other strategy parsers except
                    // parseLayerStrategies.
                    delay.priority = delayObj.optInt("priority", 1);
                    delay.posWeight = delayObj.optString("posweight");
                    delay.delayTime = delayObj.optString("delaytime");
                    delay.delayType = delayObj.optString("delaytype");
                    delay.startPos = delayObj.optString("startpos");

                    delayList.add(delay);
                }
            } catch (JSONException e) {
                AdLogger.error(e);
            }
        }

        // An index of -1 means no entry was chosen, and then delayConfig stays as it was. Each
        // chosen string becomes a key:value map split on commas.
        int index = StrategyUtils.selectStrategyIndex(delayList, null, null, null);
        if (index != -1) {
            DelayStrategy delay = (DelayStrategy) delayList.get(index);
            delayConfig.posWeight = parseStringMap(delay.posWeight, ",");
            delayConfig.delayTime = parseStringMap(delay.delayTime, ",");
            delayConfig.delayType = parseStringMap(delay.delayType, ",");

            if (!TextUtils.isEmpty(delay.startPos)) {
                // startpos has the form word:number. For "before:3", before becomes true and
                // startPos 3; for "after:2", before is false and startPos 2. A string without
                // exactly one ':' is ignored, and a non-numeric number throws out to loadStrategy.
                String[] startPosParts = delay.startPos.split(":");
                if (startPosParts != null && startPosParts.length == 2) {
                    delayConfig.before = delay.startPos.contains("before");
                    delayConfig.startPos = Integer.parseInt(startPosParts[1]);
                }
            }
        }
    }

    /**
     * click配置
     * 插屏
     */
    private void parseInterstitialClickConfig(JSONArray array) {
        // Parses every click entry, but a config is built only the first time one is selected.
        // hideclose, clickctrl and action each become a key:value map split on commas.
        List<AdStrategy> clickList = new ArrayList<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject clickObj = (JSONObject) array.get(i);

                    ClickStrategy click = new ClickStrategy();
                    click.condition = clickObj.optString("condition");
                    click.priority = clickObj.optInt("priority", 1);
                    click.hideClose = clickObj.optString("hideclose");
                    click.clickCtrl = clickObj.optString("clickctrl");
                    click.action = clickObj.optString("action");
                    clickList.add(click);
                }
            } catch (JSONException e) {
                AdLogger.error(e);
            }
        }

        int index = StrategyUtils.selectStrategyIndex(clickList, null, null, null);
        // Because of the null check, the first successful selection is kept for the life of the
        // instance, and later loads only parse and discard.
        if (index != -1 && interstitialClickConfig == null) {
            interstitialClickConfig = new AdClickConfig();
            ClickStrategy clickStrategy = (ClickStrategy) clickList.get(index);
            interstitialClickConfig.clickCtrl = parseStringMap(clickStrategy.clickCtrl, ",");
            interstitialClickConfig.hideClose = parseStringMap(clickStrategy.hideClose, ",");
            interstitialClickConfig.action = parseStringMap(clickStrategy.action, ",");
        }
    }

    /**
     * Works like the interstitial version but reads only condition, priority and clickctrl, so the
     * native config carries only a clickCtrl map.
     */
    private void parseNativeClickConfig(JSONArray array) {
        List<AdStrategy> clickList = new ArrayList<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject clickObj = (JSONObject) array.get(i);

                    ClickStrategy click = new ClickStrategy();
                    click.condition = clickObj.optString("condition");
                    click.priority = clickObj.optInt("priority", 1);
                    click.clickCtrl = clickObj.optString("clickctrl");
                    clickList.add(click);
                }
            } catch (JSONException e) {
                AdLogger.error(e);
            }
        }

        int index = StrategyUtils.selectStrategyIndex(clickList, null, null, null);
        if (index != -1 && nativeClickConfig == null) {
            nativeClickConfig = new AdClickConfig();
            ClickStrategy clickStrategy = (ClickStrategy) clickList.get(index);
            nativeClickConfig.clickCtrl = parseStringMap(clickStrategy.clickCtrl, ",");
        }
    }


    /**
     * Gift entries reuse the base strategy parser, so their values sit in base field names.
     * "before" holds a count such as "interstitial:2", and "video" holds the weight pair stored in
     * giftWeight.
     */
    private void parseGiftConfig(JSONArray gift) {
        List<AdStrategy> giftList = parseBaseStrategies(gift);

        if (giftList != null && giftList.size() > 0) {

            int index = StrategyUtils.selectStrategyIndex(giftList, null, null, null);

            if (index != -1) {
                BaseStrategy giftStrategy = (BaseStrategy) giftList.get(index);
                try {
                    // "interstitial:2" sets interstitialGiftCount to 2, and "video:1" sets
                    // videoGiftCount to 1. Any other prefix or a parse failure leaves both counts
                    // unchanged. The exception is dropped, so giftWeight is still set below.
                    if (!TextUtils.isEmpty(giftStrategy.before)) {
                        String[] beforeParts = giftStrategy.before.split(":");
                        if (beforeParts != null && beforeParts.length == 2) {
                            if ("interstitial".equals(beforeParts[0])) {
                                interstitialGiftCount = Integer.parseInt(beforeParts[1]);
                            } else if ("video".equals(beforeParts[0])) {
                                videoGiftCount = Integer.parseInt(beforeParts[1]);
                            }
                        }
                    }
                } catch (Exception ignore) {
                }

                // Assigned whenever a gift strategy is selected, even when it is an empty string,
                // and an empty string turns off the weighted part of pickGiftAdType.
                giftWeight = giftStrategy.video;
            }

        }
    }

    /**
     * Returns 1 while interstitialGiftCount is above showCount, otherwise 0 while videoGiftCount
     * is above it, otherwise -1. With interstitialGiftCount 2 and videoGiftCount 3, showCount 1
     * gives 1, showCount 2 gives 0 and showCount 3 gives -1. It never consults giftWeight.
     */
    public static int getGiftAdType() {
        if (getInstance().interstitialGiftCount > 0 && getInstance().interstitialGiftCount > getInstance().showCount) {
            return 1;
        }
        if (getInstance().videoGiftCount > 0 && getInstance().videoGiftCount > getInstance().showCount) {
            return 0;
        }
        return -1;
    }

    /**
     * 获取礼物******
     */
    public static int pickGiftAdType() {

        // These count checks match getGiftAdType and take precedence. giftWeight decides only when
        // neither count is above showCount.
        if (getInstance().interstitialGiftCount > 0 && getInstance().interstitialGiftCount > getInstance().showCount) {
            return 1;
        }

        if (getInstance().videoGiftCount > 0 && getInstance().videoGiftCount > getInstance().showCount) {
            return 0;
        }

        // giftWeight is read as w1:w2. If both are at or below zero the result is -1. Otherwise a
        // w1 of -1 gives 1 and a w2 of -1 gives 0. For "0:5" the draw always reaches w1 and
        // returns 1, and for "5:0" it never does and returns 0. A non-numeric part throws
        // NumberFormatException to the caller.
        if (!TextUtils.isEmpty(getInstance().giftWeight)) {
            String[] weights = getInstance().giftWeight.split(":");
            if (weights != null && weights.length == 2) {
                int w1 = Integer.parseInt(weights[0]);
                int w2 = Integer.parseInt(weights[1]);
                if (w1 <= 0 && w2 <= 0) {
                    return -1;
                } else if (w1 == -1) {//全是插屏
                    return 1;
                } else if (w2 == -1) {
                    return 0;
                } else {
                    // The draw is in [0, w1+w2) and returns 1 when it reaches w1. For example,
                    // "3:2" draws 0..4: 3 and 4 return 1, and 0..2 return 0.
                    int type = new Random().nextInt(w1 + w2);
                    if (type >= w1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Reads giftWeight only and ignores the counts. "video" is true when the first number is
     * positive, and "interstitial" when the second is. Any other type, an empty weight or a string
     * without exactly one ':' gives false. For "3:0", video is true and interstitial false.
     */
    public static boolean hasGiftOfType(String type) {
        if (!TextUtils.isEmpty(getInstance().giftWeight)) {
            String[] weights = getInstance().giftWeight.split(":");
            if (weights != null && weights.length == 2) {
                int w1 = Integer.parseInt(weights[0]);
                int w2 = Integer.parseInt(weights[1]);
                if ("video".equals(type)) {
                    return w1 > 0;
                } else if ("interstitial".equals(type)) {
                    return w2 > 0;
                }
            }
        }
        return false;
    }

    //************************************** Strategy的解析 **************************************/

    /**
     * 策略base
     */
    private List<AdStrategy> parseBaseStrategies(JSONArray baseStrategies) {
        // Never returns null: a null array gives an empty list, and a JSONException stops the loop
        // and returns the entries parsed before it. switch defaults to 0 and priority to 1, and
        // missing string fields become empty strings through optString.
        List<AdStrategy> strategyList = new ArrayList<>();
        if (baseStrategies == null) {
            return strategyList;
        }

        try {
            for (int i = 0; i < baseStrategies.length(); i++) {
                JSONObject json = (JSONObject) baseStrategies.get(i);

                BaseStrategy strategy = new BaseStrategy();
                strategy.condition = json.optString("condition");
                strategy.priority = json.optInt("priority", 1);
                strategy.order = json.optString("order");
                strategy.weight = json.optString("weight");
                strategy.ecpmLevel = json.optString("ecpmlevel");
                strategy.video = json.optString("video");
                strategy.before = json.optString("before");
                strategy.switchFlag = json.optInt("switch");
                strategyList.add(strategy);
            }
        } catch (JSONException e) {
            AdLogger.error(e);
        }
        return strategyList;
    }

    /**
     * 策略level
     */
    private List<AdStrategy> parseLevelStrategies(JSONArray levelStrategies) {
        // Same contract as parseBaseStrategies. Each entry keeps only its condition, its priority
        // and the show_ad_level string that getAdCount reads as page:count pairs.
        List<AdStrategy> strategyList = new ArrayList<>();
        if (levelStrategies == null) {
            return strategyList;
        }
        try {
            for (int i = 0; i < levelStrategies.length(); i++) {
                JSONObject json = (JSONObject) levelStrategies.get(i);

                LevelStrategy strategy = new LevelStrategy();
                strategy.condition = json.optString("condition");
                strategy.priority = json.optInt("priority", 1);
                strategy.showAdLevel = json.optString("show_ad_level");

                strategyList.add(strategy);
            }
        } catch (JSONException e) {
            AdLogger.error(e);
        }
        return strategyList;
    }


    /**
     * 策略layer
     */
    private List<AdStrategy> parseLayerStrategies(JSONArray layerStrategies) {
        // Priority here has no default and becomes 0 when absent. Any exception, not only
        // JSONException, ends parsing and returns the strategies completed so far.
        List<AdStrategy> strategyList = new ArrayList<>();
        if (layerStrategies == null) {
            return strategyList;
        }
        try {
            for (int i = 0; i < layerStrategies.length(); i++) {
                List<LayerStrategy.Layer> layerList = new ArrayList<>();
                JSONObject json = (JSONObject) layerStrategies.get(i);

                LayerStrategy strategy = new LayerStrategy();
                strategy.condition = json.optString("condition");
                strategy.priority = json.optInt("priority");
                strategy.weight = json.optString("weight");

                // Every key containing "layer" becomes a Layer named by that key, such as "layer1"
                // and "layer2", and the strategy's weight string refers to layers by those names.
                // Keys come in the JSON object's iteration order. If a matching key's value is not
                // an object, optJSONObject returns null and the catch ends parsing.
                Iterator<String> keyIterator = json.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (key.contains("layer")) {
                        LayerStrategy.Layer layer = new LayerStrategy.Layer();
                        layer.name = key;
                        JSONObject jsonObj = json.optJSONObject(key);
                        layer.weight = jsonObj.optString("weight");
                        layer.order = jsonObj.optString("order");
                        layerList.add(layer);
                    }
                }

                strategy.layers = layerList;
                strategyList.add(strategy);
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
        return strategyList;
    }


    /******************AdData**************************************/

    /**
     * base 中的广告信息
     */
    private List<AdData> buildAdDataList(List<AdStrategy> strategies, String type) {

        // Builds one AdData per ad name with a positive weight across the base strategies. The
        // first strategy naming an ad wins, and later ones skip it. Any exception, such as a
        // non-numeric weight, discards the whole list and returns null.
        try {
            List<AdData> adDataList = new ArrayList<>();
            for (AdStrategy strategy : strategies) {
                BaseStrategy baseStrategy = (BaseStrategy) strategy;

                Map<String, String> idMaps = new HashMap<>();

                // ecpmlevel maps ad names to a level, and each name's entry in the id JSON maps
                // levels to ids. For ecpmlevel "a:high" and an id entry "default:x,high:y", the id
                // of "a" becomes "y". With no level, or a level missing from the entry, the
                // "default" id is used.
                Map<String, String> levelWeightMap = parseStringMap(baseStrategy.ecpmLevel, ",");
                JSONObject adIdsByName = null;
                JSONObject layerIdsByName = null;
                adIdsByName = adIdJson.optJSONObject(type);
                if (layerIdJson != null) {
                    layerIdsByName = layerIdJson.optJSONObject(type);
                }
                if (adIdsByName != null) {
                    Iterator<String> it = adIdsByName.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        Map<String, String> adMap = parseStringMap(adIdsByName.optString(key), ",");
                        String level = levelWeightMap.containsKey(key) ? levelWeightMap.get(key) : "default";
                        idMaps.put(key, adMap.containsKey(level) ? adMap.get(level) : adMap.get("default"));
                    }
                }

                //将权重>0的存入
                Map<String, String> weightMap = parseStringMap(baseStrategy.weight, ",");
                // Only names with a weight above zero get an entry, and the inner scan marks a
                // name already present so it is not added twice.
                for (Map.Entry<String, String> item : weightMap.entrySet()) {
                    if (Integer.parseInt(item.getValue()) > 0) {
                        AdData adData = new AdData();
                        boolean alreadyAdded = false;
                        for (AdData data : adDataList) {
                            if (data.name.equals(item.getKey())) {
                                alreadyAdded = true;
                            }
                        }
                        if (!alreadyAdded) {
                            adData.name = item.getKey();
                            adData.type = type;
                            Map<String, String> adMap = parseStringMap(adIdsByName.optString(item.getKey()), ",");
                            String level = levelWeightMap.get(item.getKey());
                            adData.adId = adMap.containsKey(level) ? adMap.get(level) : adMap.get("default");
                            if (!TextUtils.isEmpty(adData.adId)) {
                                adData.adId = adData.adId.trim();
                            }
                            // Among the name's layer entries whose condition matches the type, the
                            // one with the highest priority wins, and ties keep the earlier entry.
                            // The starting object has priority 0, so an entry needs a priority
                            // above 0 to be chosen. With none, the maps below are empty and only
                            // the default item remains.
                            if (layerIdsByName != null && layerIdsByName.has(item.getKey())) {
                                JSONArray jsonArray = layerIdsByName.optJSONArray(item.getKey());
                                JSONObject jsonObject = new JSONObject();

                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        if (StrategyUtils.matchesCondition(obj.optString("condition"), type)) {
                                            if (obj.optInt("priority") > jsonObject.optInt("priority")) {
                                                jsonObject = obj;
                                            }
                                        }
                                    }
                                }

                                // "layer" maps layer names to ids, and "price" maps the same names
                                // to prices, for example "l1:id1,l2:id2" and "l1:0.5". A layer
                                // without a price gets 0, and a non-numeric price throws out of
                                // the method.
                                Map<String, String> indexMap = parseStringMap(jsonObject.optString("layer"), ",");
                                Map<String, String> priceMap = parseStringMap(jsonObject.optString("price"), ",");
                                List<AdLayerItem> adIds = new ArrayList<>();
                                for (Map.Entry<String, String> item1 : indexMap.entrySet()) {
                                    AdLayerItem adLayerItem = new AdLayerItem();
                                    adLayerItem.adId = TextUtils.isEmpty(item1.getValue()) ? adMap.get("default") : item1.getValue();
                                    adLayerItem.layerName = item1.getKey();
                                    adLayerItem.price = priceMap.containsKey(item1.getKey()) ? Float.parseFloat(priceMap.get(item1.getKey())) : 0f;
                                    adIds.add(adLayerItem);
                                }
                                // After sorting by LayerPriceComparator, a "default" item with
                                // price 0 and the default id is appended, so every adIds list
                                // built here ends with that fallback entry.
                                Collections.sort(adIds, new LayerPriceComparator(this));

                                AdLayerItem adLayerItem = new AdLayerItem();
                                adLayerItem.adId = adMap.get("default");
                                adLayerItem.layerName = "default";
                                adLayerItem.price = 0f;
                                adIds.add(adLayerItem);

                                adData.adIds = adIds;
                            }

                            // applyAdDataIds runs after adId is final and before the entry joins
                            // the list, so the collected network ids match the ids actually
                            // stored.
                            adData.weight = Integer.parseInt(item.getValue());
                            applyAdDataIds(adData);
                            adDataList.add(adData);
                        }
                    }
                }
            }

            return adDataList;

        } catch (Exception e) {
            AdLogger.error(e);
        }
        return null;
    }

    /**
     * Appends AdData for every layer of every LayerStrategy to the list built from base strategies
     * and returns that same list. Names already present are skipped, so base entries take
     * precedence. Strategies that are not LayerStrategy are passed over, and any exception returns
     * null.
     */
    private List<AdData> fillLayerAdData(List<AdStrategy> strategies, List<AdData> adDataList, String type) {
        try {
            JSONObject adIdsByName = null;
            JSONObject layerIdsByName = null;
            adIdsByName = adIdJson.optJSONObject(type);
            if (layerIdJson != null) {
                layerIdsByName = layerIdJson.optJSONObject(type);
            }
            for (AdStrategy strategy : strategies) {
                if (!(strategy instanceof LayerStrategy)) {
                    continue;
                }
                List<LayerStrategy.Layer> layerList = ((LayerStrategy) strategy).layers;
                for (LayerStrategy.Layer layer : layerList) {

                    // Each Layer is passed as the strategy whose weight string lists the ad names
                    // to add.
                    appendLayerAds(layer, adDataList, adIdsByName, layerIdsByName, type);
                }
            }
            return adDataList;

        } catch (Exception e) {
            AdLogger.error(e);
        }
        return null;
    }

    /**
     * Repeats the per-name work of buildAdDataList with three differences. The id always comes
     * from the "default" level, and layer items are sorted by LayerWeightComparator instead of
     * LayerPriceComparator. A bad layer entry is logged and skipped instead of ending the build. A
     * non-numeric weight still throws to fillLayerAdData.
     */
    private void appendLayerAds(AdStrategy strategy, List<AdData> adDataList, JSONObject adIdsByName, JSONObject layerIdsByName, String type) {
        Map<String, String> weightMap = parseStringMap(strategy.weight, ",");
        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            if (Integer.parseInt(item.getValue()) > 0) {
                AdData adData = new AdData();
                boolean alreadyAdded = false;
                for (AdData data : adDataList) {
                    if (data.name.equals(item.getKey())) {
                        alreadyAdded = true;
                    }
                }
                if (!alreadyAdded) {
                    adData.name = item.getKey();
                    adData.type = type;
                    Map<String, String> adMap = parseStringMap(adIdsByName.optString(item.getKey()), ",");

                    adData.adId = adMap.get("default");
                    if (!TextUtils.isEmpty(adData.adId)) {
                        adData.adId = adData.adId.trim();
                    }
                    if (layerIdsByName != null && layerIdsByName.has(item.getKey())) {
                        JSONArray jsonArray = layerIdsByName.optJSONArray(item.getKey());
                        JSONObject jsonObject = new JSONObject();

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    if (StrategyUtils.matchesCondition(obj.optString("condition"), type)) {
                                        if (obj.optInt("priority") > jsonObject.optInt("priority")) {
                                            jsonObject = obj;
                                        }
                                    }
                                } catch (JSONException e) {
                                    AdLogger.error(e);
                                }
                            }
                        }

                        Map<String, String> indexMap = parseStringMap(jsonObject.optString("layer"), ",");
                        Map<String, String> priceMap = parseStringMap(jsonObject.optString("price"), ",");
                        List<AdLayerItem> adIds = new ArrayList<>();
                        for (Map.Entry<String, String> item1 : indexMap.entrySet()) {
                            AdLayerItem adLayerItem = new AdLayerItem();
                            adLayerItem.adId = TextUtils.isEmpty(item1.getValue()) ? adMap.get("default") : item1.getValue();
                            adLayerItem.layerName = item1.getKey();
                            adLayerItem.price = priceMap.containsKey(item1.getKey()) ? Float.parseFloat(priceMap.get(item1.getKey())) : 0f;
                            adIds.add(adLayerItem);
                        }
                        Collections.sort(adIds, new LayerWeightComparator(this));

                        AdLayerItem adLayerItem = new AdLayerItem();
                        adLayerItem.adId = adMap.get("default");
                        adLayerItem.layerName = "default";
                        adLayerItem.price = 0f;
                        adIds.add(adLayerItem);

                        adData.adIds = adIds;
                    }

                    adData.weight = Integer.parseInt(item.getValue());
                    applyAdDataIds(adData);
                    adDataList.add(adData);
                }
            }
        }
    }

    /**
     * Splits data on regex, here ",", and splits each part at its first ':' into key and value.
     * Parts without ':' or with an empty key or value are dropped, and a repeated key keeps its
     * last value: "a:1,b:,c:2:3" gives a=1 and c="2:3". A null input is logged and yields an empty
     * map. The result is a HashMap, so its iteration order does not follow the input string, and
     * every weighted draw built on it inherits that order.
     */
    private static Map<String, String> parseStringMap(String data, String regex) {
        Map<String, String> map = new HashMap<>();
        try {
            String[] strings = data.split(regex);
            for (String string : strings) {
                int index = string.indexOf(":");
                if (index == -1) {
                    continue;
                }
                String key = string.substring(0, index);
                String value = string.substring(index + 1);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            AdLogger.error("parse map error", e);
        }
        return map;
    }

    /**
     * 根据类型和页面决定显示第几次广告
     * 第一次显示或者是第三次显示等
     */
    public int getAdCount(String type, String page) {
        // Stays 0 when nothing matches or parsing fails, and the catch below logs the error and
        // returns it.
        int value = 0;
        try {
            // For a type with level strategies, they are filtered by type and page. If none
            // remain, interstitial falls back to AdConfigManager's orderCounts for the page. Types
            // that have no level strategies use the same fallback.
            if (levelStrategies.containsKey(type)) {
                //筛选
                List<AdStrategy> levelList = levelStrategies.get(type);
                levelList = StrategyUtils.filterStrategies(levelList, type, page);
                if (levelList.size() == 0) {
                    if (type.equals("interstitial") && AdConfigManager.getInstance().orderCounts.containsKey(page)) {
                        return Integer.parseInt(AdConfigManager.getInstance().orderCounts.get(page));
                    }

                    return value;
                }
                // LevelComparator ranks the list, and only the first strategy is read. Its
                // show_ad_level maps pages to counts, so "main:3" gives 3 for page "main", and a
                // page missing from it gives 0.
                Collections.sort(levelList, new LevelComparator(this));
                if (levelList.size() > 0) {
                    LevelStrategy levelStrategy = (LevelStrategy) levelList.get(0);
                    String data = levelStrategy.showAdLevel;
                    if (TextUtils.isEmpty(data)) {
                        return value;
                    }
                    Map<String, String> levelMap = parseStringMap(data, ",");
                    if (levelMap.containsKey(page)) {
                        value = Integer.parseInt(levelMap.get(page));
                    }
                } else {
                    value = 0;
                }

            } else {
                if (type.equals("interstitial") && AdConfigManager.getInstance().orderCounts.containsKey(page)) {
                    return Integer.parseInt(AdConfigManager.getInstance().orderCounts.get(page));
                }
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }

        return value;
    }

    /**
     * Collects positive-weight candidates from the chosen base strategy and then from the chosen
     * layer strategy, and sorts them together with CandidateWeightComparator. A name can appear
     * twice when both sources list it. The result is never null.
     */
    public List<AdCandidate> getAdDataList(String type, String page) {

        List<AdCandidate> adDataList = new ArrayList<>();
        if (baseStrategies != null && baseStrategies.containsKey(type)) {
            List<AdStrategy> strategies = baseStrategies.get(type);
            strategies = StrategyUtils.filterStrategies(strategies, type);
            if (strategies == null) {
                return adDataList;
            }
            List<AdCandidate> list = resolveAdCandidates(strategies, type, page);
            if (list != null && list.size() > 0) {
                for (AdCandidate item : list) {
                    if (item.weight > 0) {
                        adDataList.add(item);
                    }
                }
            }
        }
        if (layerStrategies != null && layerStrategies.containsKey(type)) {
            List<AdStrategy> strategies = layerStrategies.get(type);
            strategies = StrategyUtils.filterStrategies(strategies, type);
            if (strategies == null) {
                return adDataList;
            }
            List<AdCandidate> list = resolveAdCandidates(strategies, type, page);
            if (list != null && list.size() > 0) {
                for (AdCandidate item : list) {
                    if (item.weight > 0) {
                        adDataList.add(item);
                    }
                }
            }
        }
        Collections.sort(adDataList, new CandidateWeightComparator(this));
        return adDataList;
    }

    /**
     * Picks one strategy for the page with StrategyUtils.pickStrategy and turns its weight map
     * into candidates. For a LayerStrategy, the weight maps of all its layers are flattened into
     * one list. Returns an empty list when no strategy is picked, and null on an exception.
     */
    private List<AdCandidate> resolveAdCandidates(final List<AdStrategy> strategies, String type, String page) {

        try {
            List<AdCandidate> adDataList = new ArrayList<>();

            AdStrategy baseStrategy = StrategyUtils.pickStrategy(strategies, page);
            if (baseStrategy == null) {
                return adDataList;
            }

            if (baseStrategy instanceof LayerStrategy) {
                //取layers
                List<LayerStrategy.Layer> layerList = ((LayerStrategy) baseStrategy).layers;
                if (layerList != null && layerList.size() > 0) {
                    for (LayerStrategy.Layer layer : layerList) {
                        //拿出权重
                        Map<String, String> map = parseStringMap(layer.weight, ",");
                        for (Map.Entry<String, String> item : map.entrySet()) {
                            AdCandidate data = new AdCandidate();
                            try {
                                data.name = item.getKey();
                                data.type = type;
                                data.page = page;
                                // name, type and page are set before parseInt, so a non-numeric
                                // weight such as "a:x" keeps its name and falls back to weight 1.
                                data.weight = Integer.parseInt(item.getValue());
                            } catch (Exception e) {
                                data.weight = 1;
                            }
                            adDataList.add(data);
                        }

                    }
                }
            } else {
                Map<String, String> adMap = parseStringMap(baseStrategy.weight, ",");
                for (Map.Entry<String, String> item : adMap.entrySet()) {
                    AdCandidate data = new AdCandidate();
                    try {
                        data.name = item.getKey();
                        data.type = type;
                        data.page = page;
                        data.weight = Integer.parseInt(item.getValue());
                    } catch (Exception e) {
                        data.weight = 1;
                    }
                    adDataList.add(data);
                }
            }
            // Zero and negative weights stay in the sorted list, and callers drop them.
            Collections.sort(adDataList, new CandidateComparator(this));
            return adDataList;
        } catch (Exception e) {
            AdLogger.error(e);
        }
        return null;
    }

    /******************************************* customAd ******************************************/

    public CustomAdData getCustomAdData(final String type, final String firstAdName, final String page) {

        // Returns null when ads are switched off globally or for this type and page, or when the
        // type has no base strategies. Layer strategies are not consulted.
        if (!AdSwitch.adEnabled) {
            return null;
        }

        if (!AdConfigManager.getInstance().isAdEnabled(type, page)) {
            return null;
        }

        if (baseStrategies != null && baseStrategies.containsKey(type)) {
            List<AdStrategy> strategies = baseStrategies.get(type);
            // Uses the stored base list without filtering it again by type.
            List<AdCandidate> adDataList = resolveAdCandidates(strategies, type, page);
            if (adDataList == null || adDataList.size() == 0) {
                return null;
            }

            // Only the "facebook", "adnative", "admob" and "batmobi" names are checked, and a
            // candidate is kept only when its manager reports a ready ad. Every other name is
            // dropped.
            List<AdCandidate> readyAds = new ArrayList<>();
            for (int i = 0; i < adDataList.size(); i++) {
                AdCandidate adData = adDataList.get(i);

                if (adData != null) {
                    if ("facebook".equals(adData.name)) {
                        if (FacebookAdManager.getInstance().isReady()) {
                            readyAds.add(adData);
                        }
                    }
                    if ("adnative".equals(adData.name) || "admob".equals(adData.name)) {
                        if (AdmobAdManager.getInstance().isReady()) {
                            readyAds.add(adData);
                        }
                    }
                    if ("batmobi".equals(adData.name)) {
                        if (BatmobiAdManager.getInstance().isReady()) {
                            readyAds.add(adData);
                        }
                    }
                }
            }

            // firstAdName is tried first: if that ad is ready, it is returned without a draw.
            if (!TextUtils.isEmpty(firstAdName)) {
                for (AdCandidate data : readyAds) {
                    if (firstAdName.equals(data.name)) {
                        return createCustomAdData(firstAdName);
                    }
                }
            }

            // Sums the positive weights of the ready candidates, and the draw below uses the same
            // filter, so each ready ad's chance is its weight over this total. For weights 3 then
            // 1, draws 0 to 2 pick the first and 3 picks the second.
            int totalWeight = 0;
            for (AdCandidate data : readyAds) {
                if (null != data && data.weight > 0) {
                    totalWeight += data.weight;
                }
            }

            // The draw is in [0, total) and takes the first ready entry whose running sum exceeds
            // it. With a total of 0 the loop finds no positive weight and the method returns null.
            int index = totalWeight > 0 ? new Random().nextInt(totalWeight) : 0;
            int step = 0;
            for (AdCandidate data : readyAds) {
                if (null != data && data.weight > 0) {
                    step += data.weight;
                    if (index < step) {
                        return createCustomAdData(data.name);
                    }
                }
            }
        }
        return null;
    }


    /**
     * adName is the ad's name. For the admob names, the install ad is used when ready and the
     * content ad otherwise. An unknown name still returns a CustomAdData with no ad type set.
     */
    private CustomAdData createCustomAdData(final String adName) {

        if (!TextUtils.isEmpty(adName)) {

            CustomAdData customAdData = new CustomAdData();

            if ("facebook".equals(adName)) {
                // The ad object is whatever the manager returns at this moment. getCustomAdData
                // checked readiness just before, and nothing here checks it again.
                NativeAd nativeAd = FacebookAdManager.getInstance().getNativeAd();

                customAdData.setAdtype("facebook");
                customAdData.setNativeAd(nativeAd);

            } else if ("adnative".equals(adName) || "admob".equals(adName)) {
                if (AdmobAdManager.getInstance().isInstallAdReady()) {
                    NativeAppInstallAd installAd = AdmobAdManager.getInstance().getInstallAd();

                    customAdData.setAdtype("admob");
                    customAdData.setInstallAd(installAd);

                } else {
                    NativeContentAd contentAd = AdmobAdManager.getInstance().getContentAd();

                    customAdData.setAdtype("admob");
                    customAdData.setContentAd(contentAd);
                }
            } else if ("batmobi".equals(adName)) {
                Ad ad = BatmobiAdManager.getInstance().getNativeAd();

                customAdData.setAdtype("batmobi");
                customAdData.setBmNativeAd(ad);
            }

            return customAdData;
        }

        return null;
    }


    /**
     * Builds a candidate for the built-in "fine_adboost" source and returns it only when that
     * source has a ready ad of the type. Video, and any type other than interstitial, native or
     * banner, gives null. The candidate carries name, type and page but no weight. Only the
     * interstitial readiness check takes the page.
     */
    private AdCandidate createSelfAd(String type, String page) {

        //视频不需要自己
        if ("video".equals(type)) {
            return null;
        }

        AdCandidate adData = new AdCandidate();
        adData.name = "fine_adboost";
        adData.type = type;
        adData.page = page;

        AdLogger.trace(adData.name, adData.type, page, "create self of ad");

        if ("interstitial".equals(type)) {
            if (AdManager.interstitialAds.get(adData.name).isReady(page)) {
                AdLogger.trace(adData.name, adData.type, page, "ready is true!");
                return adData;
            }
        } else if ("native".equals(type)) {
            if (AdManager.nativeAds.get(adData.name).isReady()) {
                AdLogger.trace(adData.name, adData.type, page, "ready is true!");
                return adData;
            }
        } else if ("banner".equals(type)) {
            if (AdManager.bannerAds.get(adData.name).isReady()) {
                AdLogger.trace(adData.name, adData.type, page, "ready is true!");
                return adData;
            }
        }

        AdLogger.trace("fine_adboost", type, page, "has no ad to show！");
        return null;
    }

    //*************** get***************//

    public AdClickConfig getInterstitialClickConfig() {
        // Null until a load selects an interstitial click strategy.
        return interstitialClickConfig;
    }

    public AdClickConfig getNativeClickConfig() {
        // Null until a load selects a native click strategy.
        return nativeClickConfig;
    }

    /**
     * Searches every type's list. A null list stored for a type is skipped. Any other exception
     * during the scan ends it with false.
     */
    public boolean hasAdNamed(String adName) {
        if (TextUtils.isEmpty(adName)) {
            return false;
        }
        try {
            Iterator<Map.Entry<String, List<AdData>>> it = adDataByType.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<AdData>> entry = it.next();
                List<AdData> adDataList = entry.getValue();
                if (adDataList == null) {
                    continue;
                }
                for (AdData item : adDataList) {
                    if (adName.equals(item.name)) {
                        return true;
                    }
                }

            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true when some layer allowed by its strategy's weight map has a positive value for
     * the page key in its own weight map. An empty strategy weight allows every layer; a non-empty
     * one allows only layers named in it with a value above 0. For strategy weight "l1:2,l2:0" and
     * an l1 weight of "main:1", page "main" gives true, and l2 is never checked.
     */
    public boolean hasLayerAdForPage(String adType, String page) {
        List<AdStrategy> strategyList = layerStrategies.get(adType);
        for (AdStrategy strategy : strategyList) {
            if (strategy instanceof LayerStrategy) {
                LayerStrategy layerStrategy = (LayerStrategy) strategy;
                Map<String, String> weightMap = null;
                if (!TextUtils.isEmpty(layerStrategy.weight)) {
                    weightMap = parseStringMap(layerStrategy.weight, ",");
                }
                List<LayerStrategy.Layer> layers = layerStrategy.layers;
                if (layers != null && layers.size() > 0) {
                    for (LayerStrategy.Layer layer : layers) {
                        if (weightMap == null || (weightMap != null && weightMap.containsKey(layer.name) && Integer.parseInt(weightMap.get(layer.name)) > 0)) {
                            Map<String, String> pageWeight = parseStringMap(layer.weight, ",");
                            if (pageWeight != null && pageWeight.containsKey(page) && Integer.parseInt(pageWeight.get(page)) > 0) {
                                return true;
                            }
                        }
                    }

                }
            }
        }

        return false;
    }


    /**
     * Counts getAdData calls per type, except calls for page "home". findAdForStrategy and
     * pickOrderedAd use it as the 1-based position in a strategy's order list. Nothing here resets
     * it, including loadStrategy.
     */
    private Map<String, Integer> orderCountMap = new HashMap<>();

    /**
     * Selects the ad source for one show attempt. The counter is bumped first, so the first
     * non-home call sees count 1 and uses the first name of an order list, while "home" calls
     * reuse the current count. When lastIsAd is true and the type is not video, AdConfigManager
     * may favour the self ad. Either way, the other source is tried when the first finds nothing,
     * and exceptions are logged.
     */
    public AdCandidate getAdData(String type, String page, boolean lastIsAd) {
        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " ==> getAdData");
        Integer orderCount = orderCountMap.get(type);
        if (orderCount == null) {
            orderCount = 0;
        }
        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current orderCount = " + (orderCount + 1));
        AdCandidate adData = null;
        try {
            if (!"home".equals(page)) {
                orderCountMap.put(type, orderCount + 1);
            }
            boolean onWeight = false;
            if (lastIsAd && !"video".equals(type)) {
                onWeight = AdConfigManager.getInstance().isSelfAdWeighted(type, page);
            }
            if (onWeight) {

                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  according to ad_weight, selfAd is selected!");

                adData = createSelfAd(type, page);

                if (adData == null) {
                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  self ad has not found, start find platform ad!");
                    adData = getPlatformAd(type, page);
                }
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  according to ad_weight, Ad is selected!");
                adData = getPlatformAd(type, page);
                if (adData == null) {
                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  platform ad has not found, start find self ad!");
                    adData = createSelfAd(type, page);
                }
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
        if (adData == null) {
            AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  has no ad to show！");
        } else {
            if (TextUtils.isEmpty(adData.layerName)) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  adData of name = " + adData.name + " is selected！");
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  adData of name = " + adData.name + ", layerName = " + adData.layerName + " is selected！");
            }

        }
        return adData;
    }

    /**
     * Searches according to AdConfigManager's adStrategyCtrl: 0 searches only base, 1 only layers,
     * and any other value searches layers first and then base when they yield nothing. An empty
     * effective ad list from AdManager returns null before any draw.
     */
    private AdCandidate getPlatformAd(String type, String page) {
        AdCandidate adData = null;
        try {
            List<EffectiveAd> effectiveAdList = AdManager.getEffectiveAdList(type, page);
            if (effectiveAdList.size() == 0) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  getEffectiveAdList return size is 0");
                return null;
            }

            if (AdConfigManager.getInstance().adStrategyCtrl != 0 && layerStrategies != null && layerStrategies.containsKey(type)) {
                List<AdStrategy> layerList = layerStrategies.get(type);
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  start find layer adData!");
                adData = findAdInLayers(layerList, effectiveAdList, type, page);
            }
            if (AdConfigManager.getInstance().adStrategyCtrl != 1 && adData == null && baseStrategies != null && baseStrategies.containsKey(type)) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  start find base adData!");
                List<AdStrategy> baseList = baseStrategies.get(type);
                adData = findAdInLayers(baseList, effectiveAdList, type, page);
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }

        return adData;
    }

    /**
     * Serves both base and layer lists. It filters the list by type, lets
     * StrategyUtils.pickStrategy choose one strategy for the page and passes that strategy to
     * findAdForLayer. A null or empty result at either step returns null. The local list shadows
     * the layerStrategies field.
     */
    private AdCandidate findAdInLayers(List<AdStrategy> layerList, List<EffectiveAd> effectiveAdList, String type, String page) {
        List<AdStrategy> layerStrategies = StrategyUtils.filterStrategies(layerList, type);
        if (layerStrategies == null || layerStrategies.size() == 0) {
            return null;
        }
        AdStrategy layerStrategy = StrategyUtils.pickStrategy(layerStrategies, page);
        if (layerStrategy == null) {
            return null;
        }
        return findAdForLayer(effectiveAdList, layerStrategy, type, page);
    }

    /**
     * For a LayerStrategy, draws one layer with pickLayer and searches it. If that fails, it tries
     * the remaining layers in turn and then, only when adStrategyCtrl is 2, the type's base
     * strategies. Any other strategy is searched once with findAdForStrategy. Exceptions are
     * logged and return null.
     */
    private AdCandidate findAdForLayer(List<EffectiveAd> effectiveAdList, AdStrategy layerStrategy, String type, String page) {
        try {
            AdCandidate adData = null;
            if (layerStrategy instanceof LayerStrategy) {
                LayerStrategy.Layer layer = pickLayer((LayerStrategy) layerStrategy);
                if (layer == null) {
                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  layer not found!");
                    return null;
                }

                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + layer.getName() + ", start find adData!");

                adData = findAdForStrategy(layer, effectiveAdList, type, page);
                if (adData == null) {

                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + layer.getName() + ", not effective adData is found! start find adData from next layer");

                    List<LayerStrategy.Layer> layerList = ((LayerStrategy) layerStrategy).layers;

                    // A strategy with one layer has nothing else to try. With a strategy weight,
                    // other layers are visited in EntryComparator's order and only when their
                    // weight is positive; without one, they are visited in list order. If the list
                    // holds two layers with the same name, the last one is used.
                    if (layerList != null && layerList.size() != 1) {

                        Map<String, String> weightMap = null;
                        if (!TextUtils.isEmpty(layerStrategy.weight)) {
                            weightMap = parseStringMap(layerStrategy.weight, ",");
                            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(weightMap.entrySet());
                            Collections.sort(list, new EntryComparator(this));
                            for (Map.Entry<String, String> item : list) {
                                if (Integer.parseInt(item.getValue()) > 0) {
                                    String name = item.getKey();
                                    LayerStrategy.Layer nextLayer = null;
                                    for (LayerStrategy.Layer candidate : layerList) {
                                        if (name.equals(candidate.name)) {
                                            nextLayer = candidate;
                                        }
                                    }
                                    // An entry whose name matches no layer is skipped. The equals
                                    // check skips the layer already searched.
                                    if (nextLayer != null && !layer.equals(nextLayer)) {
                                        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + nextLayer.getName() + ", start find adData!");
                                        adData = findAdForStrategy(nextLayer, effectiveAdList, type, page);
                                        if (adData != null) {
                                            return adData;
                                        } else {
                                            AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + nextLayer.getName() + ", not effective adData is found! start find adData from next layer");
                                        }
                                    }
                                }
                            }

                        } else {
                            for (LayerStrategy.Layer otherLayer : layerList) {
                                if (layer.equals(otherLayer)) {
                                    continue;
                                }
                                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + otherLayer.getName() + ", start find adData!");
                                adData = findAdForStrategy(otherLayer, effectiveAdList, type, page);
                                if (adData != null) {
                                    return adData;
                                } else {
                                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + otherLayer.getName() + ", not effective adData is found! start find adData from next layer");
                                }
                            }
                        }

                    } else {
                        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + layer.getName() + ", has no next layer!");
                    }

                    // With adStrategyCtrl 2, the base result is returned here, whether null or
                    // not. When it is null, getPlatformAd sees null and, since 2 is not 1,
                    // searches base once more with a fresh draw.
                    if (AdConfigManager.getInstance().adStrategyCtrl == 2) {
                        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  layerList has not effective adData, start find adData from base!");
                        adData = findAdInLayers(baseStrategies.get(type), effectiveAdList, type, page);
                        if (adData == null) {
                            AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  on effective adData found from base");
                        }
                        return adData;
                    } else {
                        AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  ad_strategy_ctrl = " + AdConfigManager.getInstance().adStrategyCtrl + " ,can`t find ad adData from base!");
                    }
                } else {
                    return adData;
                }

                return adData;
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  start find adData from base!");
                adData = findAdForStrategy(layerStrategy, effectiveAdList, type, page);
                if (adData == null) {
                    AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  no effective adData found from base");
                }
                return adData;
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
        return null;
    }

    /**
     * Chooses an ad name from one Layer or base strategy and confirms it against the effective ad
     * list. While the type's counter is within the order list, the ordered name is tried: with
     * order "a,b,c", calls 1 to 3 use it. Later calls use a weighted draw. A failed choice, or a
     * name with no matching effective ad, falls back to fillAdFromOthers. An empty weight map
     * returns null with no fallback.
     */
    private AdCandidate findAdForStrategy(AdStrategy adStrategy, List<EffectiveAd> effectiveAdList, String type, String page) {
        if (adStrategy == null) {
            return null;
        }
        AdCandidate adData = null;
        // Layer is tested before the BaseStrategy cast below, so a Layer never reaches that
        // branch. Any other strategy must be a BaseStrategy.
        if (adStrategy instanceof LayerStrategy.Layer) {

            LayerStrategy.Layer strategy = (LayerStrategy.Layer) adStrategy;

            Map<String, String> weightMap = parseStringMap(strategy.weight, ",");
            String[] orderArray = null;
            if (!TextUtils.isEmpty(strategy.order)) {
                orderArray = strategy.order.split(",");
            }
            if (weightMap.size() == 0) {
                return null;
            }
            if (orderArray != null && (orderCountMap.get(type) == null || orderArray.length >= orderCountMap.get(type))) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", find order adData, length of orderArray = " + orderArray.length);

                adData = pickOrderedAd(weightMap, orderArray, type, page);
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", order is over, start find adData from weight! layer.weight = " + strategy.weight);
                adData = pickWeightedAd(weightMap, type, page);
            }

            if (adData == null) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", no effective adData found, start find other fill adData!");
                return fillAdFromOthers(weightMap, effectiveAdList, type, page, strategy.name);
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", adData of name = " + adData.name + " is selected!");
                for (EffectiveAd item : effectiveAdList) {
                    if (item.getName().equals(adData.name)) {
                        // For a layer, an effective ad matches when its layer id is null or equals
                        // this layer's name. An ad registered for another layer does not count.
                        if (item.getLayerId() == null || (item.getLayerId() != null && item.getLayerId().equals(strategy.name))) {
                            if (TextUtils.isEmpty(item.getLayerId())) {
                                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", no layer id found, return base adData!");
                            }
                            return adData;
                        }
                    }
                }
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is " + strategy.getName() + ", no effective adData found, start find other fill adData!");
                return fillAdFromOthers(weightMap, effectiveAdList, type, page, strategy.name);
            }
        } else {

            BaseStrategy strategy = (BaseStrategy) adStrategy;

            Map<String, String> weightMap = parseStringMap(strategy.weight, ",");
            String[] orderArray = null;
            if (!TextUtils.isEmpty(strategy.order)) {
                orderArray = strategy.order.split(",");
            }
            if (weightMap.size() == 0) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is base, no weight found!");
                return null;
            }
            if (orderArray != null && (orderCountMap.get(type) == null || orderArray.length >= orderCountMap.get(type))) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is base, find order adData, length of orderArray = " + orderArray.length);

                adData = pickOrderedAd(weightMap, orderArray, type, page);
            } else {

                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is base, order is over, start find adData from weight!layer.weight = " + adStrategy.weight);

                adData = pickWeightedAd(weightMap, type, page);
            }

            if (adData == null) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " current layer is base, no effective adData found, start find other fill adData!");
                return fillAdFromOthers(weightMap, effectiveAdList, type, page, null);
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is base, adData of name = " + adData.name + " is selected!");
                // The base branch matches on name only and ignores layer ids.
                for (EffectiveAd item : effectiveAdList) {
                    if (item.getName().equals(adData.name)) {
                        return adData;
                    }
                }
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  current layer is base, no effective adData found, start find other fill adData!");
                return fillAdFromOthers(weightMap, effectiveAdList, type, page, null);
            }
        }
    }

    /**
     * Sums every value, zero and negative ones included, then draws index in [0, total). The first
     * entry in map order whose running sum exceeds index wins, so a zero weight is never picked.
     * For example, with a:3 then b:1, total is 4; index 0..2 picks a and 3 picks b. A non-numeric
     * weight throws NumberFormatException to the caller.
     */
    private AdCandidate pickWeightedAd(Map<String, String> weightMap, String type, String page) {
        int totalWeight = 0;
        AdCandidate adData = new AdCandidate();
        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            totalWeight += Integer.parseInt(item.getValue());
        }
        if (totalWeight <= 0) {
            return null;
        }
        int index = new Random().nextInt(totalWeight);
        int step = 0;
        // The map comes from parseStringMap, so map order is its hash order, not the order written
        // in the weight string.
        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            step += Integer.parseInt(item.getValue());
            if (step > index) {
                adData.name = item.getKey();
                adData.type = type;
                adData.page = page;
                return adData;
            }
        }
        return null;
    }

    /**
     * Returns the order entry at the type's counter position, which is 1-based, and a missing
     * count counts as 1. For order "a,b" and count 2 it picks "b", but only if "b" has a positive
     * weight in the map; otherwise the result is null. The candidate gets name, type and weight,
     * and its page stays unset. A count beyond the order length also returns null.
     */
    private AdCandidate pickOrderedAd(Map<String, String> weightMap, String[] orderArray, String type, String page) {
        int orderCount = 0;
        Integer storedCount = orderCountMap.get(type);
        if (storedCount == null) {
            orderCount = 1;
        } else {
            orderCount = storedCount;
        }
        AdCandidate adData = null;
        if (orderArray.length >= orderCount) {
            int index = orderCount - 1;
            if (weightMap.containsKey(orderArray[index]) && Integer.parseInt(weightMap.get(orderArray[index])) > 0) {
                adData = new AdCandidate();
                adData.name = orderArray[index];
                adData.type = type;
                adData.weight = Integer.parseInt(weightMap.get(orderArray[index]));
            } else {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " order, weight not contains " + orderArray[index]);
            }

            if (!"home".equals(page)) {
                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + "  order, orderCount = " + orderCount + " and the order of ad name = " + orderArray[index]);
            }
        }
        return adData;
    }

    /**
     * Falls back through the positive-weight names, sorted by CandidateSortComparator, and returns
     * the first one that has an effective ad. With a layer name, the effective ad's layer id must
     * equal it or be null; without one, a name match is enough. Any exception, such as a
     * non-numeric weight, returns null.
     */
    private AdCandidate fillAdFromOthers(Map<String, String> weightMap, List<EffectiveAd> effectiveAdList, String type, String page, String layName) {
        try {
            List<AdCandidate> list = buildSortedAds(weightMap, type, page);
            for (AdCandidate item : list) {
                for (EffectiveAd effectiveAd : effectiveAdList) {
                    if (!TextUtils.isEmpty(layName)) {
                        if (effectiveAd.getName().equals(item.name) && (effectiveAd.getLayerId() != null && effectiveAd.getLayerId().equals(layName) || effectiveAd.getLayerId() == null)) {
                            if (TextUtils.isEmpty(effectiveAd.getLayerId()))
                                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " ==> AdData filled, name = " + item.name + " layName = base because of layer id is not found!");
                            else
                                AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " ==> AdData filled, name = " + item.name + " layName = " + layName);
                            return item;
                        }
                    } else {
                        if (effectiveAd.getName().equals(item.name)) {
                            AdLogger.debug("getAdData : adType = " + type + ", page = " + page + " ==> AdData filled, name = " + item.name + " layName = base");
                            return item;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }

        return null;
    }


    /**
     * Picks the layer to search first. Without a strategy weight, it sorts strategy.layers in
     * place with LayerOrderComparator, so the stored list's order changes, and returns its first
     * layer. Otherwise it draws over positive weights only. For "layer1:3,layer2:1" the total is
     * 4: draws 0 to 2 land on the first entry in map order and 3 on the second. A total of 0 or
     * less gives null, and so does a draw with no matching layer name after it.
     */
    private LayerStrategy.Layer pickLayer(LayerStrategy strategy) {

        if (strategy == null || strategy.layers == null || strategy.layers.size() == 0) {
            return null;
        }

        LayerStrategy.Layer layer = new LayerStrategy.Layer();

        String weightStr = strategy.weight;

        try {
            if (TextUtils.isEmpty(weightStr)) {
                Collections.sort(strategy.layers, new LayerOrderComparator(this));
                layer = strategy.layers.get(0);
                layer.index = 0;
                return layer;
            }

            Map<String, String> weightMap = parseStringMap(weightStr, ",");
            int totalWeight = 0;

            for (Map.Entry<String, String> item : weightMap.entrySet()) {
                if (Integer.parseInt(item.getValue()) <= 0) {
                    continue;
                }
                totalWeight += Integer.parseInt(item.getValue());
            }

            if (totalWeight <= 0) {
                return null;
            }

            AdLogger.debug("getAdData : get layer，weight total = " + totalWeight + "weight = " + weightStr);

            int index = new Random().nextInt(totalWeight);
            int step = 0;
            for (Map.Entry<String, String> item : weightMap.entrySet()) {
                int weight = Integer.parseInt(item.getValue());
                if (weight <= 0) {
                    continue;
                }
                step += weight;
                // Once the running sum exceeds index, an entry with no matching layer does not end
                // the loop. The next positive entry also meets step > index, so the first later
                // name that matches a layer is returned. The index is written onto the shared
                // Layer object.
                if (step > index) {
                    String key = item.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        for (LayerStrategy.Layer candidate : strategy.layers) {
                            if (key.equals(candidate.name)) {
                                candidate.index = strategy.layers.indexOf(candidate);
                                return candidate;
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            AdLogger.error(e);
        }
        return null;
    }

    /**
     * Turns the positive weights into candidates and sorts them with CandidateSortComparator. The
     * positivity test parses each value before the try, so a non-numeric weight throws to the
     * caller instead of defaulting to 1.
     */
    private List<AdCandidate> buildSortedAds(Map<String, String> weightMap, String type, String page) {
        List<AdCandidate> list = new ArrayList<>();
        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            if (Integer.parseInt(item.getValue()) <= 0) {
                continue;
            }
            AdCandidate data = new AdCandidate();
            try {
                data.name = item.getKey();
                data.type = type;
                data.page = page;
                data.weight = Integer.parseInt(item.getValue());
            } catch (Exception e) {
                data.weight = 1;
            }
            list.add(data);
        }
        Collections.sort(list, new CandidateSortComparator(this));
        return list;
    }

}
