/*
 * Resolves and persists two channel values: a main channel id and a child channel id. Each getter
 * reads SharedPrefs first. When that value is empty, it takes the first line of a bundled asset
 * through readAssetLine, falls back to a default, and stores the result so later calls skip the
 * fallback. Every public method is static synchronized on the class, so the read, fallback and
 * write in a getter cannot interleave with another caller. Two separate boolean keys hold the
 * "needs report" and "has reported" flags.
 */
package com.ixvotec.channel;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixvotec.lptms1.R;
import com.ixvotec.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Channel ids live in SharedPrefs. The first lookup falls back to bundled assets, writes the
 * result back and marks the channel for its one report.
 */
public class ChannelConfig {
    /**
     * Returns the trimmed first line of the named asset, or null when there is no AssetManager,
     * the asset cannot be opened or any other exception occurs. An empty asset gives null because
     * readLine returns null at end of stream.
     */
    private static String readAssetLine(Context context, String assetsName) {
        try {
            AssetManager am = context.getAssets();
            if (am == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(assetsName)));
            String channel;
            try {
                channel = reader.readLine();
                if (!TextUtils.isEmpty(channel)) {
                    channel = channel.trim();
                }
            } finally {
                // Closing in finally releases the stream even when readLine throws.
                reader.close();
            }
            return channel;
        } catch (IOException e) {
        } catch (Exception e2) {

        }
        return null;
    }

    public static synchronized String getChannelId(Context context) {
        String channelId = SharedPrefs.getString("key_channel_id", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = readAssetLine(context, "cn");
            if (TextUtils.isEmpty(channelId)) {
                Resources rs = context.getResources();
                // With no Resources the id becomes "gp". An empty resource string is still stored,
                // so the fallback and the report flag would repeat on the next call.
                channelId = rs != null ? rs.getString(R.string.channel_id) : "gp";
            }
            // Storing before returning means only this first resolution sets the report flag
            // below.
            setChannelId(channelId);
            setNeedReport(true);
        }
        return channelId;
    }

    public static synchronized void setChannelId(String channelId) {
        SharedPrefs.setString("key_channel_id", channelId);
    }

    public static synchronized void setChildChannelId(String channel) {
        SharedPrefs.setString("key_app_child_channel_id", channel);
    }

    public static synchronized String getChildChannelId(Context context) {
        String channelId = SharedPrefs.getString("key_app_child_channel_id", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = readAssetLine(context, "cn2");
            if (TextUtils.isEmpty(channelId)) {
                // The child id never stays empty, so the asset is read at most once per stored
                // value, and unlike the main id no report flag is raised.
                channelId = "0";
            }
            setChildChannelId(channelId);
        }
        return channelId;
    }

    public static synchronized void setNeedReport(boolean need) {
        SharedPrefs.setBoolean("key_n_r_channel", need);
    }

    /**
     * Reads a different key from hasReportChannel; both default to false when never written.
     */
    public static synchronized boolean needReport() {
        return SharedPrefs.getBoolean("key_n_r_channel", false);
    }

    public static synchronized void setHasReportChannel(boolean has) {
        SharedPrefs.setBoolean("k_h_r_channel", has);
    }

    public static synchronized boolean hasReportChannel() {
        return SharedPrefs.getBoolean("k_h_r_channel", false);
    }
}
