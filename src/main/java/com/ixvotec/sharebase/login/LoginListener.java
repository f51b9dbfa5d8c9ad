/*
 * Callback that reports a login outcome as one of three codes, plus a no-argument callAppAuth
 * hook.
 */
package com.ixvotec.sharebase.login;

/**
 * 登录回调
 */
public interface LoginListener {
    public static final int ERR_OK = 0x00;
    public static final int ERR_USER_CANCEL = 0x01;
    public static final int ERR_FAILED= 0x02;
    public void onLoginResult(int errorCode);

    public void callAppAuth();
}
