package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;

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

        String sceneStr = EventLogger.getSceneTypeStr(content.getScene());
        int tabType = EventLogger.getTabByScene(content.getScene());
        int function1 = EventLogger.getFunction1();
        int area1 = EventLogger.getArea1BySceneAndType(content.getScene(), content.getShareType());
        logEvent("clk_twitter_share");
        logEvent("clk_twitter_share" + sceneStr);
        ShareHelper.getInstance().reportShareData(tabType, function1, area1, 2);

        boolean started;
        try {
            activity.startActivity(send);
            started = true;
        } catch (ActivityNotFoundException e) {
            started = false;
        }
        String event = started ? "at_twitter_share_success" : "at_twitter_share_faild";
        logEvent(event);
        logEvent(event + sceneStr);
        reportShareStatus(content.getShareType(), started ? ShareConfig.RESULT_SUCCESS : ShareConfig.RESULT_FAIL);
        ShareHelper.getInstance().reportShareData(tabType, function1, area1, started ? 3 : 4);
        release();
    }
}
