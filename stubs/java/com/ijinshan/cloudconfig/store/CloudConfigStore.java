// Stand-in for the cloudconfig SDK's CloudConfigStore: the persisted config document, kept in the
// app's files directory (files/cloudconfig/store.json = {"local_version", "sections"}) so every
// process reads what the fetcher stored. It holds all of the SDK's state; reset() is the test hook.
package com.ijinshan.cloudconfig.store;

import android.content.Context;
import android.util.Log;

import com.ijinshan.cloudconfig.debug.CloudConfigLogConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class CloudConfigStore {
    private static final String TAG = "cloudconfig";
    private static final String KEY_LOCAL_VERSION = "local_version";
    private static final String KEY_SECTIONS = "sections";
    private static final CloudConfigStore INSTANCE = new CloudConfigStore();

    private static Context sContext;
    // The loaded document and the file state it was read from, so a write by another process is seen.
    private static String sStamp;
    private static String sVersion;
    private static JSONArray sSections = new JSONArray();

    public static CloudConfigStore getInstanse() {
        return INSTANCE;
    }

    /** Only "local_version" is kept: the stored document's version, or defValue. */
    public String getString(String key, String defValue) {
        if (!KEY_LOCAL_VERSION.equals(key)) {
            return defValue;
        }
        synchronized (CloudConfigStore.class) {
            load();
            return sVersion != null ? sVersion : defValue;
        }
    }

    /** The data texts of the entries with this config id and section name, in document order. */
    public List<String> getDataList(int cfgId, String section) {
        List<String> datas = new ArrayList<String>();
        synchronized (CloudConfigStore.class) {
            load();
            for (int i = 0; i < sSections.length(); i++) {
                JSONObject entry = sSections.optJSONObject(i);
                if (entry != null && entry.optInt("id", -1) == cfgId
                        && entry.optString("name").equals(section)) {
                    datas.add(entry.optString("data"));
                }
            }
        }
        return datas;
    }

    /**
     * Makes this document the stored one: sections are {"id", "name", "data" (text)} entries. Written
     * to a temp file and renamed over the old one, so readers never see half a document.
     */
    public boolean save(String version, JSONArray sections) {
        synchronized (CloudConfigStore.class) {
            File file = file();
            if (file == null) {
                return false;
            }
            File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
            try {
                JSONObject doc = new JSONObject();
                doc.put(KEY_LOCAL_VERSION, version);
                doc.put(KEY_SECTIONS, sections);
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(doc.toString().getBytes("UTF-8"));
                    out.getFD().sync();
                } finally {
                    out.close();
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return false;
                }
            } catch (Exception e) {
                log("store write failed: " + e);
                tmp.delete();
                return false;
            }
            load();
            return true;
        }
    }

    public static synchronized void setApplicationContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /** The context given to setApplicationContext, else the current Application, else null. */
    public static synchronized Context getContext() {
        if (sContext != null) {
            return sContext;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Test hook: forgets the context and the loaded document (the file stays). */
    public static synchronized void reset() {
        sContext = null;
        sStamp = null;
        sVersion = null;
        sSections = new JSONArray();
    }

    private static File file() {
        Context context = getContext();
        if (context == null || context.getFilesDir() == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "cloudconfig"), "store.json");
    }

    /** Re-reads the file when it changed since the last read. */
    private static void load() {
        File file = file();
        String stamp = null;
        try {
            if (file != null && file.isFile()) {
                BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                stamp = file.getPath() + "|" + attrs.fileKey() + "|" + attrs.lastModifiedTime() + "|" + attrs.size();
            }
        } catch (Exception e) {
            stamp = null;
        }
        if (stamp != null && stamp.equals(sStamp)) {
            return;
        }
        sStamp = stamp;
        sVersion = null;
        sSections = new JSONArray();
        if (stamp == null) {
            return;
        }
        try {
            JSONObject doc = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            sVersion = doc.optString(KEY_LOCAL_VERSION, null);
            JSONArray sections = doc.optJSONArray(KEY_SECTIONS);
            if (sections != null) {
                sSections = sections;
            }
        } catch (Exception e) {
            log("store read failed: " + e);
        }
    }

    private static void log(String msg) {
        if (CloudConfigLogConfig.isDebug) {
            Log.d(TAG, msg);
        }
    }
}
