package com.ixvotec.sharebase.share;

/**
 * Result of a WeChat share.
 */
public interface ShareRespCallback {
    /**
     * result is 1 for success, 2 for cancel and 3 for failure.
     */
    void onResponse(int result);
}
