/*
 * Chooses and drives the ad networks the app may use. getCloudKey builds an ordered list of
 * network IDs once, from JSON stored in SharedPrefs, and caches it in sCloudKey. While building
 * it, IDs that match stored interception rules for the device and OS version strings from
 * NativeUtil are dropped. getAdInstance turns an ID into that network's provider singleton.
 * isSomeoneReady and prepareAd walk the cached list in order, keeping only IDs whose getADType
 * equals the requested type. Inner push is appended to a parsed list when absent, and
 * isSomeoneReady can check it first through InternalPushHelper.
 */
package com.ixvotec.ad;

import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.ad.Admob.AdmobAds;
import com.ixvotec.ad.Admob.AdmobVideoAds;
import com.ixvotec.ad.applovin.AppLovinVideoAd;
import com.ixvotec.ad.adtiming.AdTimingVideoAd;
import com.ixvotec.ad.innerpush.InnerPushAds;
import com.ixvotec.ad.unity.UnityAds;
import com.ixvotec.ad.facebook.FacebookHighVideoAd;
import com.ixvotec.ad.facebook.FacebookVideoAd;
import com.ixvotec.ad.ironsource.IronSourceVideoAds;
import com.ixvotec.ad.mopub.MopubVideoAds;
import com.ixvotec.internalpush.InternalPushHelper;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * The thousands digit of each ID is its ad type as read by getADType, matching the TYPE_AD_
     * values below: 1xxx IDs are video networks, 2xxx IDs image ones and 4001 a reward image one.
     */
    public static final int ID_ADMOB = 2001;
    public static final int ID_AdColony = 1008;
    public static final int ID_AdTiming = 1016;
    public static final int ID_AdmobVideo = 1012;
    public static final int ID_AdxVideo = 1013;
    public static final int ID_ApplovinVideo = 1006;
    public static final int ID_FaceBook = 1010;
    public static final int ID_FaceBook_High = 1015;
    public static final int ID_Fyber = 1007;
    public static final int ID_InnerPush = 1009;
    public static final int ID_Ironsource = 1014;
    public static final int ID_KIIP = 4001;
    public static final int ID_MOPUB_INTERSTITIAL = 2002;
    public static final int ID_Mopub = 1004;
    public static final int ID_PICKS_INTERSTITIAL = 2003;
    public static final int ID_Picks_INTERSTITIAL_Video = 2004;

    public static final int ID_Supersonic = 1005;
    public static final int ID_Unity = 1001;
    public static final int ID_Vungle = 1002;
    public static final int ID_chartboost = 1003;
    /**
     * Cached platform list built by getCloudKey on first use; it stays fixed until something sets
     * it back to null, even if the stored JSON changes.
     */
    public static Integer[] sCloudKey;
    public static int TYPE_AD_VIDEO = 1;
    public static int TYPE_AD_IMAGE = 2;
    public static int TYPE_AD_OFFERWALL = 3;
    public static int TYPE_AD_REWARD_IMAGE = 4;
    private static long lastRequestTime = 0;
    private static boolean adsEnabled = false;
    /**
     * Written by parseAdPlatforms: true when the parsed server list itself kept the inner push ID,
     * false when it had to be appended.
     */
    private static boolean innerPushPreloaded = false;
    private static long requestTimeout = 40000;
    public static int mReportFrom = 0;
    /**
     * Passed to InternalPushHelper when isSomeoneReady asks whether inner push can show.
     */
    public static boolean mIsClicked = false;
    
    /**
     * Returns true when the JSON holds an entry whose id, ver and device all equal the given
     * values exactly. It returns false for empty input, for no match, and for any parse failure,
     * such as a missing interceptionId array or a non-object entry, because the catch swallows it.
     */
    private static boolean isIntercepted(String json, String osVersion, String deviceName, String adId) {

        // expects {"interceptionId":[{"device":..., "id":..., "ver":...}, ...]}

        boolean result = false;

        if (!TextUtils.isEmpty(json)) {
            try {

                JSONObject response = new JSONObject(json);

                JSONArray interceptions = response.getJSONArray("interceptionId");

                for (int index = 0; index < interceptions.length(); index++) {

                    JSONObject interception = (JSONObject) interceptions.get(index);

                    String device = interception.optString("device");
                    String ver = interception.optString("ver");

                    String id = interception.optString("id");
                    if (TextUtils.equals(id, adId) && TextUtils.equals(ver, osVersion) &&
                            TextUtils.equals(device, deviceName)) {
                        result = true;
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds the ordered ID list. With JSON, IDs come from ad_platform in server order, minus
     * intercepted ones, with inner push appended if absent. With empty JSON a fixed default of
     * eight IDs is filtered the same way and returned at once. If parsing throws, for example
     * because ad_platform is missing and optJSONArray gives null, or an id is not a number, a
     * fixed list of seven IDs is used instead.
     */
    private static Integer[] parseAdPlatforms(String adListJson) {

        Integer[] cloudKey = null;

        String device = NativeUtil.getDevice();

        String osVersion = NativeUtil.getOSVersion();

        String interceptionJson = SharedPrefs.getString("key_ad_interception", "");

        try {

            if (!TextUtils.isEmpty(adListJson)) {
                JSONObject response = new JSONObject(adListJson);

                JSONArray ad_platform = response.optJSONArray("ad_platform");

                List<Integer> adNewkey = new ArrayList<Integer>();
                for (int index = 0; index < ad_platform.length(); index++) {
                    JSONObject platform = (JSONObject) ad_platform.get(index);
                    String platformId = platform.optString("id");

                    // A non-numeric id throws NumberFormatException here, which discards the whole
                    // list in favour of the catch fallback.
                    int adId = Integer.valueOf(platformId);

                    if (!isIntercepted(interceptionJson, osVersion, device, adId + "")) {
                        adNewkey.add(adId);
                    }
                }

                // Inner push always ends up in a parsed list, and the interception filter does not
                // apply to the appended copy. Example: the server sends 1001 and 1010, the result
                // is [1001, 1010, 1009] and innerPushPreloaded is false. If 1009 was sent and not
                // intercepted, it keeps its position and InnerPushAds is told to load its data.
                if (!adNewkey.contains(ID_InnerPush)) {
                    adNewkey.add(ID_InnerPush);
                    innerPushPreloaded = false;
                } else {
                    InnerPushAds.getInstance().setInnerPush2LoadData(true);
                    innerPushPreloaded = true;
                }
                Log.d("time_zzb", "ads list: " + adNewkey.toString());
                cloudKey = new Integer[adNewkey.size()];
                cloudKey = adNewkey.toArray(cloudKey);
            } else {
                Integer[] highCPMId = null;
                if (null == highCPMId) {
                    List<Integer> adWallkey = new ArrayList<Integer>();

                    if (!isIntercepted(interceptionJson, osVersion, device, ID_Unity + "")) {
                        adWallkey.add(ID_Unity);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_Vungle + "")) {
                        adWallkey.add(ID_Vungle);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_FaceBook + "")) {
                        adWallkey.add(ID_FaceBook);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_ADMOB + "")) {
                        adWallkey.add(ID_ADMOB);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_AdmobVideo + "")) {
                        adWallkey.add(ID_AdmobVideo);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_AdxVideo + "")) {
                        adWallkey.add(ID_AdxVideo);
                    }
                    if (!isIntercepted(interceptionJson, osVersion, device, ID_Ironsource + "")) {
                        adWallkey.add(ID_Ironsource);
                    }

                    if (!isIntercepted(interceptionJson, osVersion, device, ID_InnerPush + "")) {
                        adWallkey.add(ID_InnerPush);
                    }
                    cloudKey = new Integer[adWallkey.size()];
                    cloudKey = adWallkey.toArray(cloudKey);
                    return cloudKey;
                }
            }
        } catch (Exception e) {
            // Fallback when anything above throws; unlike the other paths, this list ignores the
            // interception rules.
            cloudKey = new Integer[]{ID_Unity, ID_Vungle, ID_FaceBook, ID_InnerPush, ID_ADMOB, ID_AdmobVideo, ID_AdxVideo};
        }
        if (null == cloudKey) {
            cloudKey = new Integer[]{-1};
        }
        return cloudKey;
    }

    /**
     * Integer division keeps the thousands digit: 1012 gives 1 (video), 2001 gives 2 (image) and
     * 4001 gives 4.
     */
    public static int getADType(int id) {
        return id / 1000;
    }

    /**
     * Maps an ID to its provider singleton and, when both are non-null, passes the listener
     * through setListener. It returns null for unknown IDs, for the IDs whose case yields null,
     * for the AdMob image ID once ads are removed, and when getInstance throws.
     */
    public static AdProvider getAdInstance(int id, AdListener2 adListener2) {
        AdProvider adProvider = null;
        try {
            switch (id) {
                // video ad
                case ID_Unity:
                    adProvider = UnityAds.getInstance();
                    break;
                case ID_ApplovinVideo:
                    adProvider = AppLovinVideoAd.getInstance();
                    break;
                case ID_Mopub:
                    adProvider = MopubVideoAds.getInstance();
                    break;
                case ID_AdmobVideo:
                    // Both AdMob video IDs share one class, told apart by the type constant passed
                    // to getInstance.
                    adProvider = AdmobVideoAds.getInstance(AdmobVideoAds.ADMOB_AD_TYPE);
                    break;
                case ID_AdxVideo:
                    adProvider = AdmobVideoAds.getInstance(AdmobVideoAds.ADX_AD_TYPE);
                    break;
                case ID_Ironsource:
                    adProvider = IronSourceVideoAds.getInstance();
                    break;
                case ID_FaceBook:
                    adProvider = FacebookVideoAd.getInstance();
                    break;
                case ID_FaceBook_High:
                    adProvider = FacebookHighVideoAd.getInstance();
                    break;
                case ID_InnerPush:
                    adProvider = InnerPushAds.getInstance();
                    break;
                case ID_AdTiming:
                    adProvider = AdTimingVideoAd.getInstance();
                    break;

                // reward image ad
                case ID_KIIP:
                    adProvider = null;
                    break;

                // image ad
                case ID_ADMOB:
                    if (!NativeUtil.isRemovedAds()) {
                        adProvider = AdmobAds.getInstance();
                    } else {
                        adProvider = null;
                    }
                    break;
                case ID_PICKS_INTERSTITIAL:
                    adProvider = null;
                    break;
                case ID_Picks_INTERSTITIAL_Video:
                    adProvider = null;
                    break;
            }

            if (null != adProvider && null != adListener2) {
                adProvider.setListener(adListener2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adProvider;
    }

    /**
     * Lazily parses the stored key_ad_new JSON on the first call; later calls return the same
     * array.
     */
    public static Integer[] getCloudKey() {
        if (sCloudKey == null) {
            sCloudKey = parseAdPlatforms(SharedPrefs.getString("key_ad_new", ""));
        }
        return sCloudKey;
    }

    /**
     * Returns true as soon as any source can show at this entrance. Unless ignoreInnerPush is set,
     * inner push gets the first chance through InternalPushHelper. After that, list IDs of the
     * requested type are checked in list order, and any exception yields false.
     */
    public static boolean isSomeoneReady(int type, int entrance, boolean ignoreInnerPush) {
        try {
            Integer[] cloudKey = getCloudKey();
            if (!ignoreInnerPush && InternalPushHelper.canShowHitTopRewardedVideo(entrance,mIsClicked)) {
                return true;
            }
            for (int i = 0; i < cloudKey.length; i++) {
                int key = cloudKey[i];
                // The second condition is false only when ignoreInnerPush is true and the key is
                // 1009, so that mode skips inner push entirely. Example: for type 1, key 2001
                // fails the first test because 2001 / 1000 is 2.
                if (getADType(key) == type && (true != ignoreInnerPush || ID_InnerPush != key)) {
                    // A null listener means setListener is not called, so a readiness check leaves
                    // the provider's callbacks as they were.
                    AdProvider iAdProvider = getAdInstance(key, null);
                    if (null != iAdProvider && iAdProvider.canShow(entrance)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls prepare on every provider of the given type, in list order. Because the try wraps the
     * whole loop, an exception from one provider stops the remaining ones from preparing.
     */
    public static void prepareAd(int adType) {
        try {
            Integer[] cloudKey = getCloudKey();
            for (int i = 0; i < cloudKey.length; i++) {
                if (getADType(cloudKey[i]) == adType) {
                    AdProvider iAdProvider;
                    iAdProvider = getAdInstance(cloudKey[i], null);
                    if (null != iAdProvider) {
                        iAdProvider.prepare();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
