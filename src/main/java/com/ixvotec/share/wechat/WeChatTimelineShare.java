/*
 * Sends share content to the WeChat timeline through the sharebase ShareManager and reports how it
 * ended. It follows the same flow as the chat share but calls onShareWechatTimeline and logs with
 * timeline-specific event names. shareContent saves the content, registers this object as the
 * WeChat response callback, hands the payload to the manager's listener and reports a click. A
 * response comes back through onResponse into onActivityResult, which maps result 1, 2 or 3 to
 * success, cancel or failure, logs and reports it, then unregisters and releases. The saved
 * content must exist before a response arrives.
 */
package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.ixvotec.lptms1.R;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.share.ShareRespCallback;
import com.ixvotec.sharebase.share.WechatShareListener;

public class WeChatTimelineShare extends BaseShare implements ShareRespCallback {

	/**
	 * Kept from shareContent so that the result handler can derive the scene, tab and area values.
	 */
	private ShareContent content;

	public WeChatTimelineShare(Context act) {
		super(act, ShareChannel.WeChat);

	}

	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		// 分享有回调点
		if (requestCode == Activity.RESULT_OK) {

			int tabType = EventLogger.getTabByScene(content.getScene());
			int function1 = EventLogger.getFunction1();
			int area1 = EventLogger.getArea1BySceneAndType(content.getScene(),
					content.getShareType());

			String sceneStr = EventLogger.getSceneTypeStr(content.getScene());

			// Unknown result codes skip logging but still fall through to the unregister and
			// release.
			switch (result) {
			case 1:
				reportShareStatus(ShareConfig.TYPE_WECHAT_TIMELINE, ShareConfig.RESULT_SUCCESS);
				logEvent("at_wechat_timeline_success");
				logEvent("at_wechat_timeline_success" + sceneStr);

				// Report codes: 3 for success, 5 for cancel and 4 for failure, with 2 sent by
				// shareContent for the click.
				ShareHelper.getInstance()
						.reportShareData(tabType, function1, area1, 3);
				break;
			case 2:
				reportShareStatus(ShareConfig.TYPE_WECHAT_TIMELINE, ShareConfig.RESULT_CANCEL);
				logEvent("at_wechat_timeline_cancel");
				logEvent("at_wechat_timeline_cancel" + sceneStr);

				ShareHelper.getInstance()
						.reportShareData(tabType, function1, area1, 5);
				break;
			case 3:
				reportShareStatus(ShareConfig.TYPE_WECHAT_TIMELINE, ShareConfig.RESULT_FAIL);
				logEvent("at_wechat_timeline_faild");
				logEvent("at_wechat_timeline_faild" + sceneStr);

				ShareHelper.getInstance()
						.reportShareData(tabType, function1, area1, 4);
				break;
			}

			ShareHelper.getInstance().unRegisterActivityResult(this);
			release();
		}
	}

	@Override
	public void onResponse(int result) {
		onActivityResult(Activity.RESULT_OK, result, null);
	}

	@Override
	public void shareContent(ShareContent content) {

		this.content = content;

		com.ixvotec.sharebase.ShareContent wechatContent = new com.ixvotec.sharebase.ShareContent();
		// Reuses the chat share's app key instead of declaring its own.
		wechatContent.setAppKey(WeChatFriendShare.WE_CHAT_APP_ID);
		wechatContent.setImgPath(content.getImgPath());
		wechatContent.setTargetUrl(content.getTargetUrl());
		wechatContent.setBtIcon(BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.app_thumb));

		wechatContent.setDesc(content.getDesc());
		// The description doubles as the title.
		wechatContent.setTitle(content.getDesc());

		ShareManager mgr = ShareManager.getInstance();
		// The callback is added before the listener runs, so a response delivered during
		// onShareWechatTimeline is not missed.
		mgr.addWechatRespCallback(this);
		WechatShareListener listener = mgr.getShareWechatListener();

		// A missing listener silently skips the share, while the click logging and reporting below
		// still happen.
		if (null != listener) {
			listener.onShareWechatTimeline(activity, wechatContent);
		}

		String sceneStr = EventLogger.getSceneTypeStr(this.content.getScene());
		logEvent("clk_wechat_timeline");
		logEvent("clk_wechat_timeline" + sceneStr);

		int tabType = EventLogger.getTabByScene(this.content.getScene());
		int function1 = EventLogger.getFunction1();
		int area1 = EventLogger.getArea1BySceneAndType(this.content.getScene(),
				this.content.getShareType());

		ShareHelper.getInstance()
				.reportShareData(tabType, function1, area1, 2);
	}
}
