// Stand-in for the cloudconfig SDK's CloudConfigFetcher: loads the config document from the location
// set by the `cloudconfig.url` system property or manifest meta-data (a server on this machine or a
// file: URL), synchronously on the caller's thread. A valid document with a new version is stored
// (CloudConfigStore) and announced with the broadcast com.ixvotec.activesdk.cloud_cfg.update.
// Document: {"version":"<v>","sections":[{"id":2,"name":"<section>","data":<JSON value or string>},...]}
package com.ijinshan.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ijinshan.cloudconfig.debug.CloudConfigLogConfig;
import com.ijinshan.cloudconfig.store.CloudConfigStore;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class CloudConfigFetcher {
    private static final String TAG = "cloudconfig";
    private static final String URL_SETTING = "cloudconfig.url";
    private static final String ACTION_UPDATE = "com.ixvotec.activesdk.cloud_cfg.update";
    private static final int TIMEOUT_MS = 15000;
    private static final CloudConfigFetcher INSTANCE = new CloudConfigFetcher();

    public static CloudConfigFetcher getInstance() {
        return INSTANCE;
    }

    /** Fetches sending this version; true when a new document was stored. */
    public boolean getConfig(String version) {
        return fetch(version);
    }

    /** Fetches with the stored version, or with none when false. */
    public boolean getConfig(boolean withVersion) {
        return fetch(withVersion ? CloudConfigStore.getInstanse().getString("local_version", null) : null);
    }

    private boolean fetch(String version) {
        Context context = CloudConfigStore.getContext();
        String location = context == null ? null : location(context);
        if (TextUtils.isEmpty(location)) {
            log("no " + URL_SETTING + " set, nothing fetched");
            return false;
        }
        try {
            String url = location;
            if (!TextUtils.isEmpty(version)) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + "version=" + URLEncoder.encode(version, "UTF-8");
            }
            JSONObject doc = new JSONObject(download(url));
            String newVersion = doc.getString("version");
            if (TextUtils.isEmpty(newVersion)) {
                throw new JSONException("empty version");
            }
            JSONArray sections = sections(doc.getJSONArray("sections"));
            CloudConfigStore store = CloudConfigStore.getInstanse();
            if (newVersion.equals(store.getString("local_version", null))) {
                log("config version " + newVersion + " already stored");
                return false;
            }
            if (!store.save(newVersion, sections)) {
                return false;
            }
            log("config version " + newVersion + " stored");
            context.sendBroadcast(new Intent(ACTION_UPDATE).setPackage(context.getPackageName()));
            return true;
        } catch (Exception e) {
            log("fetch from " + location + " failed: " + e);
            return false;
        }
    }

    /** The system property, else the manifest meta-data. */
    private static String location(Context context) {
        String url = System.getProperty(URL_SETTING);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString(URL_SETTING);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stored form of the sections: each entry's data as text (JSON text, or a string as is). */
    private static JSONArray sections(JSONArray in) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject entry = in.getJSONObject(i);
            Object data = entry.get("data");
            if (data == JSONObject.NULL) {
                throw new JSONException("null data in section " + i);
            }
            JSONObject stored = new JSONObject();
            stored.put("id", entry.getInt("id"));
            stored.put("name", entry.getString("name"));
            stored.put("data", data.toString());
            out.put(stored);
        }
        return out;
    }

    private static String download(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, "UTF-8");
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static void log(String msg) {
        if (CloudConfigLogConfig.isDebug) {
            Log.d(TAG, msg);
        }
    }
}
