package com.ixvotec.sharebase;

import com.ixvotec.sharebase.login.LoginListener;
import com.ixvotec.sharebase.share.ShareRespCallback;
import com.ixvotec.sharebase.share.WechatShareListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the WeChat side: the login listener, the listener that performs shares, and the
 * callbacks waiting for the answer to a share. The WeChat helper of the flavor that ships WeChat
 * fills it and hands WeChat's answers to onWechatShareResp; while it is empty the WeChat targets
 * only log and report.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    private LoginListener wechatAuthCallback;
    private WechatShareListener shareWechatListener;
    private final List<ShareRespCallback> wechatRespCallbacks = new ArrayList<>();

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public LoginListener getWechatAuthCallback() {
        return wechatAuthCallback;
    }

    public void setWechatAuthCallback(LoginListener callback) {
        wechatAuthCallback = callback;
    }

    public WechatShareListener getShareWechatListener() {
        return shareWechatListener;
    }

    public void setShareWechatListener(WechatShareListener listener) {
        shareWechatListener = listener;
    }

    /**
     * Registers a callback for the answer to the share that is about to start.
     */
    public synchronized void addWechatRespCallback(ShareRespCallback callback) {
        if (callback != null && !wechatRespCallbacks.contains(callback)) {
            wechatRespCallbacks.add(callback);
        }
    }

    /**
     * Delivers WeChat's answer (1 success, 2 cancel, 3 fail) to every waiting callback. Each share
     * gets one answer, so the callbacks are dropped once told.
     */
    public void onWechatShareResp(int result) {
        List<ShareRespCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(wechatRespCallbacks);
            wechatRespCallbacks.clear();
        }
        for (ShareRespCallback callback : callbacks) {
            callback.onResponse(result);
        }
    }
}
