/*
 * Keeps promotion sections in a copy-on-write list. The first registration made while a context
 * exists also subscribes to the cloud-config update broadcast, and each such broadcast re-runs
 * startAsynPreLoadImg on every registered section. runLoadImageList queues each URL that is not
 * cached yet on one daemon thread. download writes to a ".tmp" file and renames it into place, so
 * a cached file only appears once it is complete. It then tells both the request's listener and
 * the extend listener of the outcome. getImgLocalPath is the cache lookup used to skip cached
 * URLs.
 */
package com.ixvotec.internalpush.core.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixvotec.appcard.ImageCache;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.base.util.bitmap.BitmapLoadListener;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.internalpush.ContextHolder;
import com.ixvotec.internalpush.data.BaseParseCloudData;
import com.ixvotec.util.async.BackgroundExecutor;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the registered promotion sections loaded: each one preloads on registration and again
 * after every cloud-config update. Files (images, videos) are downloaded one at a time on a
 * thread of their own into files/internalpush/<section>/, named by the MD5 of their URL.
 */
public class ImageLoadManager {
    private static final String ACTION_UPDATE_CLOUD_CFG = "com.ixvotec.activesdk.cloud_cfg.update";
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    /**
     * Copy-on-write lets reloadAll iterate on a background thread while addImgPathObject adds
     * sections. Duplicates are detected through equals.
     */
    private final CopyOnWriteArrayList<BaseParseCloudData> objects = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs downloads one at a time in the order queued. Being a daemon, it does
     * not hold the process open.
     */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "internal_push_download");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Volatile because it can be set from any thread and is read on the download thread.
     */
    private volatile BitmapLoadListener extendListener;
    /**
     * Read and written only inside the synchronized registerReceiver.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver cloudUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAll();
        }
    };

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a section and preloads it at once, on the caller's thread (the downloads run on
     * their own thread).
     */
    public void addImgPathObject(BaseParseCloudData data) {
        // Called on every registration because it does nothing while ContextHolder.mContext is
        // null. Later registrations retry until a context exists.
        registerReceiver();
        // Registering a section that is already present does not preload it again.
        if (objects.addIfAbsent(data)) {
            data.startAsynPreLoadImg();
        }
    }

    /**
     * Preloads every registered section again, in the background.
     */
    public void reloadAll() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                // The loop walks a snapshot, so a section added meanwhile waits for its own
                // registration preload.
                for (BaseParseCloudData data : objects) {
                    data.startAsynPreLoadImg();
                }
            }
        });
    }

    private synchronized void registerReceiver() {
        Context context = ContextHolder.mContext;
        if (!receiverRegistered && context != null) {
            // Registered on the application context, so it outlives any single activity.
            context.getApplicationContext().registerReceiver(cloudUpdateReceiver, new IntentFilter(ACTION_UPDATE_CLOUD_CFG));
            receiverRegistered = true;
        }
    }

    public String getCloudData(int cfgId, String section) {
        return CloudConfigManager.getInstance().getData(cfgId, section);
    }

    /**
     * A listener told of every download's success or failure, besides the one of the request.
     */
    public void setExtendListener(BitmapLoadListener listener) {
        extendListener = listener;
    }

    /**
     * Downloads the URLs not cached yet into the section's folder. Empty URLs are skipped.
     */
    public void runLoadImageList(final String section, ArrayList<String> urls, final BitmapLoadListener listener) {
        for (final String url : urls) {
            // The same URL queued twice before its first download ends passes this test both
            // times. download checks the file again for that case.
            if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(getImgLocalPath(ContextHolder.mContext, section, url))) {
                continue;
            }
            downloader.execute(new Runnable() {
                @Override
                public void run() {
                    download(section, url, listener);
                }
            });
        }
    }

    private void download(String section, String url, BitmapLoadListener listener) {
        File file = getCacheFile(ContextHolder.mContext, section, url);
        // Null when there is no context or the URL is empty.
        if (file == null) {
            return;
        }
        // An already-finished file returns here without calling either listener.
        if (file.exists()) {
            return;
        }
        // Getting the final name only by rename means getImgLocalPath never reports a half-written
        // file.
        File tmp = new File(file.getPath() + ".tmp");
        boolean ok = false;
        try {
            // If the folder cannot be made, opening the output stream throws and the download
            // counts as failed.
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // Both timeouts are in milliseconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Example: a 404 throws and ends in onFailed. Connections that are not HTTP skip this
            // test.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + ((HttpURLConnection) connection).getResponseCode());
            }
            // Both streams are closed before the rename.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                IOUtils.copy(in, out);
            }
            // Success requires the rename to work, not just the copy.
            ok = tmp.renameTo(file);
        } catch (Exception e) {
            DebugLog.d("internal_push", "download failed " + url + " " + e);
        }
        // Read once, so both notifications below reach the same extend listener even if it is
        // replaced meanwhile.
        BitmapLoadListener extend = extendListener;
        if (ok) {
            // BitmapFactory returns null for files it cannot decode, such as videos, so listeners
            // may get a null bitmap.
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            if (listener != null) {
                listener.onSuccessed(bmp, section, file.getPath());
            }
            if (extend != null) {
                extend.onSuccessed(bmp, section, file.getPath());
            }
        } else {
            // Removes any partial temporary file so the next attempt starts fresh.
            tmp.delete();
            if (listener != null) {
                listener.onFailed(url, file.getPath());
            }
            if (extend != null) {
                extend.onFailed(url, file.getPath());
            }
        }
    }

    private static File getCacheFile(Context ctx, String section, String url) {
        if (ctx == null) {
            // Falls back to the holder's context when the caller passes none.
            ctx = ContextHolder.mContext;
        }
        if (ctx == null || TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(new File(ctx.getFilesDir(), "internalpush"), section);
        return new File(dir, ImageCache.getKeyForDisk(url));
    }

    /**
     * The local file of a downloaded URL, or "" when it is not downloaded.
     */
    public static String getImgLocalPath(Context ctx, String section, String url) {
        File file = getCacheFile(ctx, section, url);
        // Returns "" rather than null, which is the value runLoadImageList's isEmpty test relies
        // on.
        return file != null && file.exists() ? file.getPath() : "";
    }
}
