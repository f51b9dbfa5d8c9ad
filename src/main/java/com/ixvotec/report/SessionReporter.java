package com.ixvotec.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session and purchase analytics through AppsFlyer. The price list the pay adapter hands the game
 * is kept here, so a purchase event carries the product's revenue and currency.
 */
public class SessionReporter {
    private static final String EVENT_OPEN = "app_open";
    private static final String EVENT_PURCHASE = "af_purchase";
    private static final String EVENT_SPENT_CREDITS = "af_spent_credits";
    private static final String EVENT_ROUND_END = "game_round_end";
    private static final String EVENT_VIDEO_PLAYED = "video_played";
    private static final String PARAM_REVENUE = "af_revenue";
    private static final String PARAM_CURRENCY = "af_currency";
    private static final String PARAM_CONTENT_ID = "af_content_id";
    private static final String PARAM_QUANTITY = "af_quantity";
    private static final String PARAM_CONTENT = "af_content";

    /** Price list entries by product id. */
    private static final Map<String, ProductInfo> products = new ConcurrentHashMap<>();

    private SessionReporter() {
    }

    /**
     * A session starts; type tells where it started from (1 = the game screen).
     */
    public static void reportOpen(Activity activity, int type) {
        Map<String, Object> values = new HashMap<>();
        values.put("open_type", type);
        track(activity, EVENT_OPEN, values);
    }

    /**
     * An event named by the game, with its value.
     */
    public static void reportCustomerEvent(Context context, String eventName, String eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(PARAM_CONTENT, eventValue);
        track(context, eventName, values);
    }

    public static void reportDiamondConsume(Context context, int count) {
        Map<String, Object> values = new HashMap<>();
        values.put(PARAM_QUANTITY, count);
        track(context, EVENT_SPENT_CREDITS, values);
    }

    /**
     * Keeps the products of the price list JSON: an array of the store's product details, each
     * with "productId", "price_currency_code" and "price_amount_micros" (or a "price" text).
     */
    public static void parsePayProductInfos(String priceJson) {
        if (TextUtils.isEmpty(priceJson)) {
            return;
        }
        try {
            JSONArray list = new JSONArray(priceJson);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("productId"))) {
                    continue;
                }
                String id = item.optString("productId");
                products.put(id, new ProductInfo(id, item.optString("price_currency_code"), priceOf(item)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A product was bought. The pay adapter reports the product id; revenue and currency come
     * from the kept price list (0 and none when the product is not in it).
     */
    public static void appsFlyerReportInnerPurchase(Context context, String orderId) {
        Map<String, Object> values = new HashMap<>();
        values.put(PARAM_CONTENT_ID, orderId);
        ProductInfo info = orderId != null ? products.get(orderId) : null;
        values.put(PARAM_REVENUE, info != null ? info.price_amount : 0f);
        if (info != null && !TextUtils.isEmpty(info.price_currency_code)) {
            values.put(PARAM_CURRENCY, info.price_currency_code);
        }
        track(context, EVENT_PURCHASE, values);
    }

    public static void reportGameRoundEnd(Context context) {
        track(context, EVENT_ROUND_END, null);
    }

    /**
     * A rewarded video was watched to the end.
     */
    public static void reportVideoPlayed(Context context) {
        track(context, EVENT_VIDEO_PLAYED, null);
    }

    private static float priceOf(JSONObject item) {
        if (item.has("price_amount_micros")) {
            return item.optLong("price_amount_micros") / 1000000f;
        }
        String digits = item.optString("price").replaceAll("[^0-9.]", "");
        try {
            return TextUtils.isEmpty(digits) ? 0f : Float.parseFloat(digits);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private static void track(Context context, String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }
}
