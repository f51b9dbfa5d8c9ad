/*
 * Wraps the store's bound billing service for one context. startSetup binds and probes support;
 * queryInventoryAsync, launchPurchaseFlow with handleActivityResult, and consume then use the
 * service reference that the connection stored. That reference is shared by the binder callback,
 * the inventory thread and the main thread, which is why it is volatile. dispose clears it and
 * sets the disposed flag, so a late connection or a queued inventory result never reaches a
 * listener. A purchase's activity result is only accepted after startPurchase has saved the
 * matching request code and listener.
 */
package com.google.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing over the Play Store's billing service (AIDL, API 3 and 5): setup, owned items,
 * purchase flows and consumption. Listener callbacks run on the main thread. A purchase result
 * comes back as an activity result, which the owner hands to handleActivityResult. The purchase
 * JSON and its signature are passed on as they are; the game verifies them with its server.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Response codes as the billing service returns them; IabResult.isSuccess compares against the
     * OK value, so any other code counts as a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The bind intent is restricted to the store's package with setPackage, so only that app's
     * service can answer the bind.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Key of the response code in the service's Bundles and in the purchase result Intent's
     * extras; read only through responseCode.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Called from onServiceConnected, which Android runs on the main thread; it is not called when
     * bindService fails, since startSetup then returns false.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Posted to the main thread and dropped if the helper was disposed before the post ran.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * The application context when one is available, so the binding does not keep an Activity
     * alive; dispose must unbind with this same context.
     */
    private final Context context;
    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Readers copy it into a local first, so a concurrent clear by onServiceDisconnected or
     * dispose cannot make a call dereference null halfway through.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Written during setup and read by the inventory thread, hence volatile.
     */
    private volatile boolean subscriptionsSupported;
    /**
     * Set once by dispose and never reset; it is checked by the connection callback and by the
     * posted inventory result.
     */
    private volatile boolean disposed;

    // The purchase flow waiting for its activity result.
    private int purchaseRequestCode = -1;
    /**
     * Saved only after the store returned a launchable buy intent; cleared, with the request code
     * back at -1, when the result is taken, when launching fails or on dispose.
     */
    private String purchaseSku;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Falls back to ctx itself when it has no application context.
        context = app != null ? app : ctx;
        // Sent with every service call so the store knows which app is asking.
        packageName = context.getPackageName();
    }

    /**
     * Binds to the billing service and checks that billing (and "subs") is supported. Returns false
     * when the bind cannot start; otherwise the listener gets the outcome.
     */
    public boolean startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // PayUtil disposes the old helper before starting a new one, so a connection that
                // arrives late for a disposed helper is ignored and reports nothing.
                if (disposed) {
                    return;
                }
                // asInterface yields null for a null binder, which ends setup as billing
                // unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    if (service == null) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
                    } else {
                        // Probes one-time items with API version 3 first; any non-zero code ends
                        // setup as a failure carrying that code.
                        int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Billing not supported");
                        } else {
                            // Subscription support is only recorded and never fails setup. For
                            // example, answers of 0 for "inapp" and 3 for "subs" give a successful
                            // setup with subscriptionsSupported false.
                            subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS)
                                    == BILLING_RESPONSE_RESULT_OK;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException during setup");
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Until the service reconnects, every call that reads service reports billing
                // unavailable.
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            // A SecurityException from binding is treated as a failed bind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Dropped so that dispose does not try to unbind a connection that was never bound.
            connection = null;
        }
        return bound;
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    public IInAppBillingService getService() {
        return service;
    }

    /**
     * Reads the owned items ("inapp", and "subs" when supported) off the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A new thread for each query, because getPurchases is a blocking IPC call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                // Subscriptions are queried only when the "inapp" query succeeded and setup found
                // subscription support. A failed "inapp" code becomes the result, and the
                // inventory is delivered anyway, possibly partly filled.
                if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                    response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                }
                final IabResult result = new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Inventory refreshed" : "Error refreshing inventory");
                // The dispose check is done on the main thread at delivery time, so a query that
                // finishes after dispose is silently dropped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, "iab-inventory").start();
    }

    /**
     * Pages through getPurchases until the continuation token is null or empty. It returns the
     * first non-OK page code, or the error code when a page's lists are missing or differ in
     * length. Purchases from earlier pages stay in the inventory either way.
     */
    private int queryPurchases(Inventory inventory, String itemType) {
        IInAppBillingService s = service;
        if (s == null) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
        String continueToken = null;
        try {
            do {
                // The first call passes a null token; each later call passes the token from the
                // previous page.
                Bundle owned = s.getPurchases(3, packageName, itemType, continueToken);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return response;
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures are paired by index, so lists of unequal length cannot be
                // paired at all.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return BILLING_RESPONSE_RESULT_ERROR;
                }
                for (int i = 0; i < data.size(); i++) {
                    // The inventory is keyed by SKU, so a later purchase with the same SKU
                    // replaces an earlier one.
                    inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
            return BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException | JSONException e) {
            Log.w(TAG, "queryPurchases " + itemType + ": " + e.getMessage());
            return BILLING_RESPONSE_RESULT_ERROR;
        }
    }

    /**
     * Starts a purchase; with owned oldSkus the new subscription replaces them. The result goes to
     * the listener, through handleActivityResult when the store's screen opens.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final String itemType,
            final List<String> oldSkus, final int requestCode, final OnIabPurchaseFinishedListener listener,
            final String extraData) {
        // Posted to the main thread, so callers on any thread can start a purchase; the listener
        // is therefore never called from inside this method.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startPurchase(act, sku, itemType, oldSkus, requestCode, listener, extraData);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // A plain subscription purchase with nothing to replace.
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, null, requestCode, listener, extraData);
    }

    private void startPurchase(Activity act, String sku, String itemType, List<String> oldSkus,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService s = service;
        // Fails at once with billing unavailable when the service is not bound, no Activity is
        // given, or "subs" is requested on a device where setup recorded no subscription support.
        if (s == null || act == null || (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported)) {
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable for " + itemType), null);
            return;
        }
        try {
            Bundle buy;
            // With old SKUs it uses the API version 5 replace call, so the store swaps out those
            // subscriptions; otherwise it uses the version 3 buy call.
            if (oldSkus != null && !oldSkus.isEmpty()) {
                buy = s.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData);
            } else {
                buy = s.getBuyIntent(3, packageName, sku, itemType, extraData);
            }
            int response = responseCode(buy);
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // An OK code without an intent is reported as the error code, so the listener never
            // sees success without a purchase.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                finishPurchase(listener, new IabResult(
                        response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_ERROR,
                        "Unable to buy item"), null);
                return;
            }
            // Saved before launching so that handleActivityResult can match the result to this
            // flow.
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseItemType = itemType;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // A failed launch clears the saved flow, so a stray result carrying the same request
            // code later returns false.
            purchaseListener = null;
            purchaseRequestCode = -1;
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow"), null);
        }
    }

    /**
     * Takes the activity result of the purchase flow started with requestCode. Returns false when
     * the result is not a pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (requestCode != purchaseRequestCode || listener == null) {
            return false;
        }
        String sku = purchaseSku;
        String itemType = purchaseItemType;
        // Cleared before any listener runs, so the same result cannot be delivered twice and the
        // listener is free to start a new purchase.
        purchaseListener = null;
        purchaseRequestCode = -1;
        if (data == null) {
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Null data in purchase result"), null);
            return true;
        }
        // A missing code counts as OK, so a RESULT_OK intent with no code still reaches the data
        // checks.
        int response = responseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase data missing"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(itemType, purchaseData, signature);
                // Rejects a returned purchase whose SKU differs from the one requested.
                if (!sku.equals(purchase.getSku())) {
                    finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase is for another item"), null);
                } else {
                    finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            } catch (JSONException e) {
                finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The store's code is passed through as is; for example, 7 reports that the item is
            // already owned.
            finishPurchase(listener, new IabResult(response, "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The store's own code is kept when it is non-zero; otherwise 1 is used. For example,
            // a back press with no code reports 1.
            finishPurchase(listener, new IabResult(response != BILLING_RESPONSE_RESULT_OK
                    ? response : BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
        } else {
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response"), null);
        }
        return true;
    }

    private void finishPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * Consumes an owned in-app item so it can be bought again. Blocking: call it off the main
     * thread.
     */
    public IabResult consume(Purchase purchase) {
        // Blocking IPC call; returns the store's code for the purchase token, wrapped with a
        // message.
        IInAppBillingService s = service;
        if (s == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable");
        }
        try {
            int response = s.consumePurchase(3, packageName, purchase.getToken());
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while consuming");
        }
    }

    /**
     * Unbinds from the billing service; the helper is not usable afterwards.
     */
    public void dispose() {
        // The flag is set first, so callbacks racing with dispose already see it.
        disposed = true;
        purchaseListener = null;
        purchaseRequestCode = -1;
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is no longer
                // registered; that case is ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
            connection = null;
        }
        service = null;
    }

    private static int responseCode(Bundle b) {
        // A null Bundle, a missing key or a value of another type all fall through to OK. An
        // Integer is returned as is, and a Long such as 7L is narrowed to 7.
        Object o = b != null ? b.get(RESPONSE_CODE) : null;
        if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        // The store leaves the code out when it is OK.
        return BILLING_RESPONSE_RESULT_OK;
    }
}
