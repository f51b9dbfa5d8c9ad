package com.ixvotec.webview.image;

import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.appcard.ImageCache;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.util.IoUtil;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.webview.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the images the web pages use ahead of time (service process). The list comes from the
 * cloud config section "section_web_image" ({"data":["url", ...]}); WebViewActivity serves the
 * cached copies to the page.
 */
public class ImagePreloader {
    private static final String TAG = "ImagePreloader";
    private static final String SECTION = "section_web_image";
    private static final String CACHE_DIR = "/webimage/";

    private static final ImagePreloader instance = new ImagePreloader();

    private ImagePreloader() {
    }

    public static ImagePreloader getInst() {
        return instance;
    }

    public void startLoadImageAll() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                String data = CloudConfigManager.getInstance().getData(2, SECTION);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONArray urls = new JSONObject(data).optJSONArray("data");
                    for (int i = 0; urls != null && i < urls.length(); i++) {
                        String url = urls.optString(i);
                        if (!TextUtils.isEmpty(url) && getCachedFile(url) == null) {
                            download(url);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "preload failed: " + e);
                }
            }
        });
    }

    /**
     * The cached copy of an image url, or null when it was not preloaded.
     */
    public static File getCachedFile(String url) {
        File file = fileFor(url);
        return file != null && file.isFile() ? file : null;
    }

    private static File fileFor(String url) {
        String dir = FileUtils.FilesDir.openFileInFilesDir(CACHE_DIR, ".nomedia");
        return dir == null ? null : new File(dir + ImageCache.getKeyForDisk(url));
    }

    private static void download(String url) {
        File target = fileFor(url);
        if (target == null) {
            return;
        }
        try {
            IoUtil.download(url, target);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
        }
    }
}
