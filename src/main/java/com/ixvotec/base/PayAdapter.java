package com.ixvotec.base;

import android.content.Intent;

/**
 * Billing adapter of a build flavor. Every result goes to the PayCallback; a flavor overrides the
 * operations its store has, the others do nothing.
 */
public abstract class PayAdapter {
    /** Result codes of onPayCallback. */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 1;
    public static final int PAY_FAIL = 2;

    protected PayCallback payCallback;

    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    /**
     * Rows of the flavor's own price list.
     */
    public void setPriceRowCount(int count) {
    }

    public void setSocialId(String socialId) {
    }

    /**
     * Fetches the product prices, answered through onGetPriceCallback.
     */
    public void asyncGetPrice(String arg) {
    }

    /**
     * Sets up billing.
     */
    public void Init() {
    }

    /**
     * Hands the game again the orders it has not consumed yet.
     */
    public void asyncQueryOrders() {
    }

    public void asyncPurchase(String productId) {
    }

    /**
     * Consumes a product the game has delivered, so it can be bought again.
     */
    public void consumeOrder(String productId) {
    }

    public void getSubscribeInfo(String productId) {
    }

    public void asyncSubscribePurchase(String productId, String data, String developerPayload, String appId,
            String extra) {
    }

    public void asyncScreenPageSubsPay(String productId, String data, String developerPayload, String appId) {
    }

    /**
     * True when the activity result was a billing result and has been handled.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Releases the billing connection.
     */
    public void onDestory() {
    }
}
