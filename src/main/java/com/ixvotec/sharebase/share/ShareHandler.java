/*
 * Contract for sharing ShareContent from an Activity to QQ friends or QZone, plus a hook that
 * receives the share's Activity result.
 */
package com.ixvotec.sharebase.share;

import android.app.Activity;
import android.content.Intent;

import com.ixvotec.sharebase.ShareContent;

public interface ShareHandler {
    // 分享的Activity结果回调
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data);

    // 分享到QQ好友
    public void shareToQQ(Activity activity, ShareContent content);

    // 分享到QZone
    public void shareToQzone(Activity activity, ShareContent content);
}
