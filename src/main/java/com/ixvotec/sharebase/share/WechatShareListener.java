package com.ixvotec.sharebase.share;

import android.app.Activity;

import com.ixvotec.sharebase.ShareContent;

/**
 * Performs a WeChat share. Implemented by the WeChat helper of the flavor that ships WeChat.
 */
public interface WechatShareListener {
    // 分享到微信好友
    void onShareWechat(Activity activity, ShareContent content);

    // 分享到朋友圈
    void onShareWechatTimeline(Activity activity, ShareContent content);
}
