/*
 * Checks that ShareHelper passes WeChat friend and timeline shares to the WechatShareListener
 * registered on ShareManager. It also checks that ShareManager.onWechatShareResp answers reach the
 * game as shareCallback calls. The listener records one line per share, and the test compares
 * those lines in call order. The WeChat package must be installed first: once it is removed,
 * shareToWechat returns false and the listener is not called. The @After hook clears the listener
 * on the ShareManager singleton, so it cannot catch a later test's shares.
 */
package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixvotec.AppTestCase;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.share.WechatShareListener;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatShareTest extends AppTestCase {
    /**
     * Filled by the listener in the order the shares reach it.
     */
    private final List<String> shared = new ArrayList<>();

    @After
    public void unlisten() {
        ShareManager.getInstance().setShareWechatListener(null);
    }

    @Test
    public void wechatTargetsHandShareToListenerAndAnswerReachesGame() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        ShareManager.getInstance().setShareWechatListener(new WechatShareListener() {
            @Override
            public void onShareWechat(Activity a, com.ixvotec.sharebase.ShareContent c) {
                // A friend share must carry a non-null getBtIcon() value.
                assertNotNull(c.getBtIcon());
                shared.add("friend " + c.getAppKey() + " " + c.getTitle() + " " + c.getDesc() + " " + c.getTargetUrl());
            }

            @Override
            public void onShareWechatTimeline(Activity a, com.ixvotec.sharebase.ShareContent c) {
                shared.add("moment " + c.getTitle() + " " + c.getTargetUrl());
            }
        });
        // Only desc and target URL are set, yet the expected lines read "listen" as the title too,
        // so the title is filled from the desc.
        ShareContent content = new ShareContent();
        content.setDesc("listen");
        content.setTargetUrl("http://t/1");

        assertTrue(ShareHelper.getInstance().shareToWechat(activity, content));
        // Response 1 reaches the game as [7, 1] and response 3 as [7, 0].
        ShareManager.getInstance().onWechatShareResp(1);
        assertTrue(ShareHelper.getInstance().shareToWechatMoment(activity, content));
        ShareManager.getInstance().onWechatShareResp(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(asList("friend " + WeChatFriendShare.WE_CHAT_APP_ID + " listen listen http://t/1",
                "moment listen http://t/1"), shared);
        List<Object> told = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls("shareCallback")) {
            told.add(c.args);
        }
        assertEquals(asList(asList(7, 1), asList(7, 0)), told);
        // The two shares and the two responses together produce four reportShareData calls.
        assertEquals(4, ShadowNativeUtil.calls("reportShareData").size());

        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        // Without the WeChat package nothing is handed to the listener, so the list keeps its two
        // entries.
        assertFalse(ShareHelper.getInstance().shareToWechat(activity, content));
        assertEquals(2, shared.size());
    }
}
