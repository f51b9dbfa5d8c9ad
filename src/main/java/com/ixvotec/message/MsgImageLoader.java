package com.ixvotec.message;

import android.util.Log;

import com.ixvotec.base.util.CloudFunctionUtil;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.IoUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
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
    private static final int TIMEOUT_MS = 15000;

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
            File file = new File(dir, md5(url));
            if (!file.exists()) {
                download(url, file);
            }
        }
    }

    private static void download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (Exception e) {
            Log.d(TAG, "load failed: " + url + " " + e);
        } finally {
            IoUtil.close(in);
            IoUtil.close(out);
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
