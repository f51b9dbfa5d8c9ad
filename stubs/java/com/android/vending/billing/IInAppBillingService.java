// Stand-in for the Google Play billing service AIDL interface (IInAppBillingService, API 3/5),
// with one local implementation, Stub, that answers "unpaid": no purchases are owned, every buy
// request answers "billing unavailable" with no buy intent. Billing itself is supported unless a
// test says otherwise. No call can make a purchase pass.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                     String newSku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The one unpaid billing service. There is no remote side: asInterface hands it out for any
     * binder (null included), and it is itself a Binder a test can bind a service connection to.
     */
    class Stub extends Binder implements IInAppBillingService {

        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        private static final Stub sInstance = new Stub();
        private static boolean sBillingSupported = true;

        private Stub() {
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return sInstance;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return sBillingSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        /** One detail JSON (productId, type, price) per requested SKU. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                                    Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle == null
                    ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", "$0.99").toString());
                    } catch (JSONException e) {
                        // not reached: the values are plain strings
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            return billingUnavailable();
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName,
                                                List<String> oldSkus, String newSku, String type,
                                                String developerPayload) {
            return billingUnavailable();
        }

        /** No purchases owned, in one page. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        /** Nothing is owned, so nothing can be consumed: "item not owned". */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        private static Bundle billingUnavailable() {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        /** Test hook: isBillingSupported answers OK (true) or billing unavailable (false). */
        public static void setBillingSupported(boolean supported) {
            sBillingSupported = supported;
        }

        /** Test hook: back to "billing supported" (Robolectric keeps statics between tests). */
        public static void reset() {
            sBillingSupported = true;
        }
    }
}
