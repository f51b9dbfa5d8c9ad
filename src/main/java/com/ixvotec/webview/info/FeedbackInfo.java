package com.ixvotec.webview.info;

import android.util.Log;

import com.ixvotec.social.PlayerInfo;
import com.ixvotec.social.SocialManager;
import com.ixvotec.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for the feedback page: the same fields the feedback mail carries.
 */
public class FeedbackInfo {

    public static String getFeedbackDeviceinfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", NativeUtil.getModel());
            json.put("android_ver", NativeUtil.getOSVersion());
            json.put("game_ver", NativeUtil.getVersionCode());
            PlayerInfo meInfo = SocialManager.getInstance().getMeInfo();
            if (meInfo != null) {
                json.put("account_id", meInfo.getId());
            }
            json.put("a_id", NativeUtil.getAndroidId());
            json.put("x_id", NativeUtil.getUUID());
            json.put("service_id", NativeUtil.getNetUUid());
        } catch (JSONException e) {
            Log.e("FeedbackInfo", e.toString());
        }
        return json.toString();
    }
}
