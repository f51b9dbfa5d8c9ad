package com.ixvotec.sharebase.login;

/**
 * Result of a WeChat user-info request.
 */
public interface RespCallback {
    /**
     * On success data is the user-info JSON; on failure it is a localized error text.
     */
    void onResp(boolean success, String data);
}
