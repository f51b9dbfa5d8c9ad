package com.ixvotec.message;

import android.util.Log;

import com.ixvotec.appcard.ImageCache;
import com.ixvotec.base.util.CloudFunctionUtil;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.IoUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Preloads the images of the in-app messages. The messages are the entries of the cloud config
 * section "section_message"; every http(s) value of an entry is an image, kept under
 * cache/msgimage/ by the MD5 of its URL. Images already there are not fetched again. It runs on
 * the caller's (background) thread.
 */
public class MsgImageLoader {
    private static final String TAG = "MsgImageLoader";
    private static final String SECTION = "section_message";
    private static final String DIR_NAME = "msgimage";

    public static void loadMsgImage() {
        Set<String> urls = new LinkedHashSet<String>();
        for (String data : CloudConfigManager.getInstance().getDatas(CloudFunctionUtil.getCloudFunctionType(), SECTION)) {
            try {
                JSONObject entry = new JSONObject(data);
                Iterator<String> keys = entry.keys();
                while (keys.hasNext()) {
                    String value = entry.optString(keys.next());
                    if (value.startsWith("http://") || value.startsWith("https://")) {
                        urls.add(value);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "bad message entry: " + data);
            }
        }
        File dir = new File(GameApp.mContext.getCacheDir(), DIR_NAME);
        dir.mkdirs();
        for (String url : urls) {
            File file = new File(dir, ImageCache.getKeyForDisk(url));
            if (!file.exists()) {
                try {
                    IoUtil.download(url, file);
                } catch (Exception e) {
                    Log.d(TAG, "load failed: " + url + " " + e);
                }
            }
        }
    }
}
