package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;

/**
 * Shares the text and link to the Twitter app. The app returns no result, so the share counts as
 * done once the app has opened with it.
 */
public class TwitterTarget extends BaseShare {

    public TwitterTarget(Activity activity) {
        super(activity, ShareChannel.Twitter);
    }

    @Override
    public void shareContent(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(getDestAppPkgName());
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, SystemTarget.shareText(content));

        logWithScene("clk_twitter_share", content);
        reportShareData(content, 2);

        boolean started;
        try {
            activity.startActivity(send);
            started = true;
        } catch (ActivityNotFoundException e) {
            started = false;
        }
        logWithScene(started ? "at_twitter_share_success" : "at_twitter_share_faild", content);
        reportShareStatus(content.getShareType(), started ? ShareConfig.RESULT_SUCCESS : ShareConfig.RESULT_FAIL);
        reportShareData(content, started ? 3 : 4);
        release();
    }
}
