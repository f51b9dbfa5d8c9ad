/*
 * Fetches a card's image URL with HttpURLConnection on BackgroundExecutor and decodes it into a
 * Bitmap. The result, or null on any failure, goes to the caller's listener on that background
 * thread.
 */
package com.ixvotec.appcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.IoUtil;
import com.ixvotec.util.async.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads card images off the main thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private static final ImageLoader instance = new ImageLoader();

    public interface ImageResponseListener {
        void onImageResponse(Bitmap bitmap);
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Downloads {@code card.image_url} on the background thread and hands the bitmap, or null on
     * failure, to {@code l} there.
     */
    public void requestImage(final String section, final AwardCard card, final ImageResponseListener l) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(card.image_url);
                if (bitmap == null) {
                    Log.d(TAG, "no image for card " + card.card_id + " of " + section);
                }
                // The listener is called even after a failed download, so it must handle null and
                // switch to the main thread itself before touching views.
                l.onImageResponse(bitmap);
            }
        });
    }

    private static Bitmap download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and reading give up after 15 seconds with an IOException, which ends
            // in a null bitmap.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, such as 404, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            return null;
        } finally {
            // The stream and the connection are released on every path, including the early return
            // for a bad status.
            IoUtil.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
