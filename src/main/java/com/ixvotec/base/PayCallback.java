package com.ixvotec.base;

/**
 * Billing results, from the flavor's PayAdapter and from SubsPayUtil. NativeInterfaceImpl passes
 * each one on to the game.
 */
public interface PayCallback {
    /**
     * Purchase result code (PayAdapter.PAY_*).
     */
    void onPayCallback(int resultCode);

    /**
     * Price list JSON: an array of the store's product details.
     */
    void onGetPriceCallback(String price);

    /**
     * A delivered product that the game should consume.
     */
    void onSendConsumeInfo(String productId, String developerPayload);

    /**
     * Order data for the game to verify and deliver.
     */
    void onSendOrderInfo(String orderId, String orderData);

    void onSendReportInfoc(int reportId, int reportCount);

    void onVerificTransaction();

    /**
     * Purchase analytics for the bought product.
     */
    void onReportPurchase(String orderId);

    /**
     * Subscription state; type -1 means the state could not be read.
     */
    void isSubscribeState(int type, String data);

    /**
     * Subscription purchase: signature, purchase JSON and ANDROID_ID on success; "" or
     * "already_subscribed_tip" on failure.
     */
    void onSubscribePayCallback(String type, String days, String payType);

    /**
     * Subscription SKU details JSON, or "".
     */
    void onGetSubscribeInfoCallback(String info);
}
