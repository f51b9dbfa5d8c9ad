/*
 * Bridges the game's product calls to Google Play in-app billing through the shared IabHelper that
 * PayUtil holds, and passes subscription calls straight to SubsPayUtil. Init, the price, order,
 * purchase and consume calls each go through withHelper first. withHelper runs a HelperTask at
 * once when billing is already set up. Otherwise it starts setup and runs the task, or its fail,
 * from the setup listener. Results reach the game only through the inherited payCallback field.
 * Owned products are handed over by deliver, and consumeOrder later consumes a product by id.
 */
package com.ixvotec.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.pay.PayUtil;
import com.google.pay.SubsPayUtil;
import com.google.pay.util.IabHelper;
import com.google.pay.util.IabResult;
import com.google.pay.util.Inventory;
import com.google.pay.util.Purchase;
import com.ixvotec.base.PayAdapter;
import com.ixvotec.base.PayCallback;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.util.async.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play build's pay adapter. Products go through PayUtil's IabHelper, subscriptions
 * through SubsPayUtil. A bought product reaches the game as an order (purchase JSON and signature,
 * for the game to verify) and as a product to consume; the game consumes it once delivered.
 */
public class GooglePlayPayAdapter extends PayAdapter {
    private static final String TAG = "GooglePlayPayAdapter";
    /** Request code of product purchases (subscriptions use 1002 in SubsPayUtil). */
    static final int PURCHASE_REQUEST_CODE = 10001;
    /** Comma-separated in-app product ids, from the cloud config, when the game names none. */
    private static final String CLOUD_KEY_SKUS = "cloud_key_gp_inapp_skus";
    /**
     * queryPrices sends the ids to getSkuDetails in chunks of at most this many: 45 ids make three
     * calls, of 20, 20 and 5 ids.
     */
    private static final int MAX_SKUS_PER_QUERY = 20;

    /** Hands the adapter the game Activity; purchases start on it. */
    void attach(Activity activity) {
        // PayUtil keeps this as its context: asyncPurchase casts it back to start the purchase
        // flow on it, and queryPrices takes the package name from it.
        PayUtil.getInstance().setContext(activity);
    }

    @Override
    public void setPayCallback(PayCallback callback) {
        super.setPayCallback(callback);
        // Subscription results are reported by SubsPayUtil, so it is handed the same callback and
        // both paths reach the game.
        SubsPayUtil.getInstance().setPayCallback(callback);
    }

    /**
     * Sets up billing; when unconsumed products are owned, asks the game to verify its
     * transactions.
     */
    @Override
    public void Init() {
        withHelper(new HelperTask() {
            @Override
            public void run(IabHelper helper) {
                // Only owned in-app products are checked, not subscriptions; a failed query or a
                // missing callback ends here without telling the game anything.
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // Copied into a local so the null check and the call use the same
                        // reference, even if the field is replaced meanwhile.
                        PayCallback cb = payCallback;
                        if (result.isSuccess() && cb != null
                                && !inv.getPurchases(IabHelper.ITEM_TYPE_INAPP).isEmpty()) {
                            // Only a signal: the purchase data itself reaches the game through
                            // deliver, which asyncQueryOrders runs for each owned product.
                            cb.onVerificTransaction();
                        }
                    }
                });
            }
        });
    }

    /**
     * Answers a JSON array of the store's product details, or "" when they cannot be had.
     * arg may name the products (comma-separated); otherwise the cloud config does.
     */
    @Override
    public void asyncGetPrice(final String arg) {
        withHelper(new HelperTask() {
            @Override
            public void run(final IabHelper helper) {
                // queryPrices calls the billing service synchronously, so it runs on the
                // background executor rather than on the thread the task was run from.
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no ids from arg or the cloud config, the loop in queryPrices makes
                        // no store call and the game receives "[]" rather than "".
                        sendPrice(queryPrices(helper, productIds(arg)));
                    }
                });
            }

            @Override
            public void fail(IabResult result) {
                // Setup failed, yet the game still gets its answer; the empty string means no
                // prices.
                sendPrice("");
            }
        });
    }

    @Override
    public void asyncQueryOrders() {
        withHelper(new HelperTask() {
            @Override
            public void run(IabHelper helper) {
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // On failure nothing is sent to the game; it only shows in the log.
                        if (result.isFailure()) {
                            Log.w(TAG, "order query failed: " + result);
                            return;
                        }
                        // A product stays in the inventory until it is consumed, so an order that
                        // purchaseFinished already delivered reaches the game a second time here.
                        for (Purchase p : inv.getPurchases(IabHelper.ITEM_TYPE_INAPP)) {
                            deliver(p);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void asyncPurchase(final String productId) {
        // An empty id fails at once, without setting billing up.
        if (TextUtils.isEmpty(productId)) {
            sendPayResult(PAY_FAIL);
            return;
        }
        withHelper(new HelperTask() {
            @Override
            public void run(IabHelper helper) {
                Context context = PayUtil.getInstance().getContext();
                // When the stored context is not an Activity, null is passed as the activity.
                Activity activity = context instanceof Activity ? (Activity) context : null;
                // The answer arrives as an activity result, which handleResult passes to the
                // helper, and the helper then calls the listener below; the final empty string is
                // the developer payload that deliver later sends as consume info.
                helper.launchPurchaseFlow(activity, productId, IabHelper.ITEM_TYPE_INAPP, null,
                        PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                purchaseFinished(result, info);
                            }
                        }, "");
            }

            @Override
            public void fail(IabResult result) {
                // Setup failed, so the purchase is reported as failed rather than left without an
                // answer.
                sendPayResult(PAY_FAIL);
            }
        });
    }

    private void purchaseFinished(IabResult result, Purchase purchase) {
        PayCallback cb = payCallback;
        // The order matters: deliver sends the order and the consume info before the success code,
        // so the game holds the purchase data when it learns of the success; the purchase report
        // comes last.
        if (result.isSuccess() && purchase != null) {
            deliver(purchase);
            sendPayResult(PAY_SUCCESS);
            if (cb != null) {
                cb.onReportPurchase(purchase.getSku());
            }
        } else if (result.getError() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // A cancel by the player gets its own code instead of PAY_FAIL.
            sendPayResult(PAY_CANCEL);
        } else {
            sendPayResult(PAY_FAIL);
            if (result.getError() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                // An earlier purchase of it was never consumed: hand it to the game again.
                asyncQueryOrders();
            }
        }
    }

    @Override
    public void consumeOrder(final String productId) {
        withHelper(new HelperTask() {
            @Override
            public void run(final IabHelper helper) {
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // getPurchase looks the id up among every owned item, so a subscription
                        // with that id is turned away by the type check below.
                        final Purchase p = result.isSuccess() ? inv.getPurchase(productId) : null;
                        if (p == null || !IabHelper.ITEM_TYPE_INAPP.equals(p.getItemType())) {
                            Log.w(TAG, "nothing to consume for " + productId);
                            return;
                        }
                        // consume is called synchronously, so it runs on the background executor;
                        // its result only goes to the log, so the game is not told whether it
                        // worked.
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "consume " + productId + ": " + helper.consume(p));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void getSubscribeInfo(String productId) {
        SubsPayUtil.getInstance().getSubscribeInfo(productId);
    }

    /**
     * developerPayload carries the token of the subscription being replaced, data the player JSON.
     */
    @Override
    public void asyncSubscribePurchase(String productId, String data, String developerPayload, String appId,
            String extra) {
        // SubsPayUtil takes developerPayload before data, the reverse of this method's parameters.
        SubsPayUtil.getInstance().subscribePay(productId, developerPayload, data, appId, extra);
    }

    @Override
    public void asyncScreenPageSubsPay(String productId, String data, String developerPayload, String appId) {
        SubsPayUtil.getInstance().screenPageSubscribePay(productId, developerPayload, data, appId);
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        IabHelper helper = PayUtil.getInstance().getIba();
        // getIba is null before billing was ever set up, and false then tells the caller the
        // result was not billing's.
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestory() {
        PayUtil.getInstance().release();
        SubsPayUtil.getInstance().destroy();
    }

    /**
     * An owned product for the game: the order to verify, then the product to consume.
     */
    private void deliver(Purchase p) {
        PayCallback cb = payCallback;
        if (cb == null) {
            return;
        }
        // The purchase JSON and the signature go in unchanged, since the signature is checked
        // against exactly that JSON text.
        JSONObject order = new JSONObject();
        try {
            order.put("productId", p.getSku());
            order.put("purchaseData", p.getOriginalJson());
            order.put("signature", p.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order is keyed by the store's order id; the consume info pairs the product id with
        // the developer payload.
        cb.onSendOrderInfo(p.getOrderId(), order.toString());
        cb.onSendConsumeInfo(p.getSku(), p.getDeveloperPayload());
    }

    private List<String> productIds(String arg) {
        // Ids from arg win over the cloud list. Entries are trimmed and blanks are dropped, so "
        // a, ,b " gives [a, b]; duplicates are kept.
        String ids = arg;
        if (TextUtils.isEmpty(ids)) {
            ids = CloudConfigManager.getInstance().getStringValue(2, "section_common", CLOUD_KEY_SKUS, "");
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /**
     * The details of the products, as a JSON array; "" when the store cannot answer.
     */
    private String queryPrices(IabHelper helper, List<String> ids) {
        IInAppBillingService service = helper.getService();
        Context context = PayUtil.getInstance().getContext();
        // A missing service or context gives "", the same answer as a store error.
        if (service == null || context == null) {
            return "";
        }
        JSONArray prices = new JSONArray();
        try {
            for (int from = 0; from < ids.size(); from += MAX_SKUS_PER_QUERY) {
                Bundle query = new Bundle();
                // subList is copied into a new ArrayList because putStringArrayList takes an
                // ArrayList.
                query.putStringArrayList("ITEM_ID_LIST",
                        new ArrayList<>(ids.subList(from, Math.min(ids.size(), from + MAX_SKUS_PER_QUERY))));
                // 3 is the billing API version passed to getSkuDetails.
                Bundle details = service.getSkuDetails(3, context.getPackageName(), IabHelper.ITEM_TYPE_INAPP, query);
                // A missing RESPONSE_CODE reads as 0, the OK code. Any other code drops the prices
                // already collected from earlier chunks and answers "".
                if (details == null || details.getInt("RESPONSE_CODE", 0) != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    return "";
                }
                ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                if (list != null) {
                    for (String item : list) {
                        // Each entry is a JSON string; one that fails to parse lands in the catch,
                        // and the whole answer becomes "".
                        prices.put(new JSONObject(item));
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "price query failed: " + e.getMessage());
            return "";
        }
        return prices.toString();
    }

    private void sendPrice(String json) {
        PayCallback cb = payCallback;
        if (cb != null) {
            cb.onGetPriceCallback(json);
        }
    }

    private void sendPayResult(int code) {
        PayCallback cb = payCallback;
        if (cb != null) {
            cb.onPayCallback(code);
        }
    }

    /**
     * Runs task with a set-up helper, setting billing up first when needed.
     */
    private void withHelper(final HelperTask task) {
        PayUtil pay = PayUtil.getInstance();
        IabHelper helper = pay.getIba();
        // A helper alone is not enough; without the ready flag, setup runs again.
        if (helper != null && pay.getIpaIsOk()) {
            task.run(helper);
            return;
        }
        boolean started;
        try {
            // initInApp returns whether setup started. Its listener then runs the task or fail,
            // reading the helper from PayUtil again rather than using the one seen above.
            started = pay.initInApp(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    IabHelper ready = PayUtil.getInstance().getIba();
                    if (result.isSuccess() && ready != null) {
                        task.run(ready);
                    } else {
                        task.fail(result);
                    }
                }
            });
        } catch (RuntimeException e) {
            // A runtime exception while starting setup is handled like setup not starting.
            started = false;
        }
        // fail still runs here, so the price and purchase calls answer the game even when setup
        // never starts.
        if (!started) {
            task.fail(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing setup could not start"));
        }
    }

    /**
     * fail only logs by default, so Init, asyncQueryOrders and consumeOrder give the game no
     * answer when setup fails; asyncGetPrice and asyncPurchase override it.
     */
    private abstract static class HelperTask {
        abstract void run(IabHelper helper);

        void fail(IabResult result) {
            Log.w(TAG, "billing setup failed: " + result);
        }
    }
}
