package com.ixvotec.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a link's redirects until it reaches a store URL. The work runs on its own thread and
 * the listener is told on the main thread.
 */
public class GooglePlayUrlFetcher {
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;

    public interface UrlListener {
        void GetGooglePlayUrlFinished(String url);
    }

    private final Context context;
    private UrlListener listener;

    public GooglePlayUrlFetcher(Context ctx) {
        this.context = ctx;
    }

    public void setRegisterListener(UrlListener l) {
        this.listener = l;
    }

    /**
     * The listener gets the first store URL on the way, or the last URL reached when none is.
     */
    public void AsyncGetGooglePlayUrl(final String url) {
        new Thread("GooglePlayUrlFetcher") {
            @Override
            public void run() {
                final String result = resolve(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.GetGooglePlayUrlFinished(result);
                        }
                    }
                });
            }
        }.start();
    }

    private static String resolve(String url) {
        String current = url;
        for (int i = 0; i < MAX_REDIRECTS && !GooglePlayNavigator.isGooglePlayUrl(current); i++) {
            String next = nextLocation(current);
            if (next == null) {
                break;
            }
            current = next;
        }
        return current;
    }

    /**
     * The redirect target of url, or null when it does not redirect or cannot be reached.
     */
    private static String nextLocation(String url) {
        HttpURLConnection conn = null;
        try {
            URL base = new URL(url);
            conn = (HttpURLConnection) base.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code < 300 || code >= 400 || location == null) {
                return null;
            }
            if (GooglePlayNavigator.isGooglePlayUrl(location)) {
                return location;
            }
            return new URL(base, location).toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
