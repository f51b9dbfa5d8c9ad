/*
 * Gives the app one process-wide access point for cloud configuration. Typed reads go straight to
 * the ConfigValueReader and ConfigDataManager libraries. Refresh requests are routed by process:
 * the service process calls CloudUpdateScheduler, which pulls and re-arms its alarm, and any other
 * process posts a message to a main-thread Handler that passes the request to a delegate provider.
 * Every read and refresh method is synchronized on the instance, so none of them overlap.
 */
package com.ixvotec.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.ReportService;
import com.ijinshan.cloudconfig.deepcloudconfig.ConfigDataManager;
import com.ijinshan.cloudconfig.deepcloudconfig.ConfigInfo;
import com.ijinshan.cloudconfig.deepcloudconfig.ConfigValueReader;

import java.util.ArrayList;
import java.util.List;

public class CloudConfigManager implements CloudConfigProvider {
    private static CloudConfigManager instance;

    private static final int MSG_REFRESH_DATA = 1;
    private static final int MSG_FORCE_REFRESH_DATA = 2;

    /**
     * Holds whatever setCloudVersion last stored; getCloudVersion turns null or empty into
     * "unknow", so callers never get an empty version back.
     */
    private String cloudVersion = "unknow";

    public void setCloudVersion(String version) {
        cloudVersion = version;
    }

    public String getCloudVersion() {
        if (TextUtils.isEmpty(cloudVersion)) {
            return "unknow";
        }
        return cloudVersion;
    }

    /**
     * Bound to the main looper, so delegate calls always run on the main thread whatever thread
     * asked for the refresh, and the delegate always receives a null context.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA: {
                    // arg1 carries the force flag as 1 or 0 across the message.
                    delegate.refreshData(null, msg.arg1 > 0);
                    break;
                }
                case MSG_FORCE_REFRESH_DATA: {
                    delegate.forceRefreshData(null);
                    break;
                }
                default:
            }
        }
    };

    /**
     * Assigned once in the private constructor, so it is non-null before the handler can deliver
     * any message.
     */
    private CloudConfigProvider delegate;

    private CloudConfigManager() {
        delegate = new com.ixvotec.cloud.config.CloudConfigProvider();
    }

    /**
     * Creates the single instance lazily; the lock stops two threads that both saw null from each
     * building one.
     */
    public static CloudConfigManager getInstance() {
        if (instance == null) {
            synchronized (CloudConfigManager.class) {
                if (instance == null) {
                    instance = new CloudConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context falls back to GameApp.mContext for the scheduler and task clearing. Outside
     * the service process the flag travels as arg1, so true becomes 1, and the handler turns any
     * value above 0 back into true.
     */
    @Override
    public synchronized void refreshData(Context context, boolean forceRefresh) {
        if (context == null) {
            context = GameApp.mContext;
        }
        // In the service process a forced refresh first clears any pending task in
        // ReportService. It then calls execute(true), which skips the six-hour gap check.
        if (ProcessUtil.IsServiceProcess()) {
            if (forceRefresh) {
                ReportService.clearPendingCloudCfgUpdateTask(context);
            }
            CloudUpdateScheduler.getInstance(context).execute(forceRefresh);
        } else {
            Message msg = Message.obtain(handler, MSG_REFRESH_DATA, forceRefresh ? 1 : 0, -1);
            msg.sendToTarget();
        }
    }

    /**
     * Routes the same way as refreshData but is always forced: the service process clears the
     * pending task and lets forceExecute pull on a background thread, while other processes reach
     * delegate.forceRefreshData through the handler.
     */
    @Override
    public synchronized void forceRefreshData(Context context) {
        if (context == null) {
            context = GameApp.mContext;
        }
        if (ProcessUtil.IsServiceProcess()) {
            ReportService.clearPendingCloudCfgUpdateTask(context);
            CloudUpdateScheduler.getInstance(context).forceExecute();
        } else {
            Message msg = Message.obtain(handler, MSG_FORCE_REFRESH_DATA);
            msg.sendToTarget();
        }
    }

    @Override
    public synchronized boolean getBooleanValue(int sourceId, String sectionId, String key, boolean defaultValue) {
        return ConfigValueReader.getBooleanValue(sourceId, sectionId, key, defaultValue);
    }

    @Override
    public synchronized double getDoubleValue(int sourceId, String sectionId, String key, double defaultValue) {
        return ConfigValueReader.getDoubleValue(sourceId, sectionId, key, defaultValue);
    }

    @Override
    public synchronized long getLongValue(int sourceId, String sectionId, String key, long defaultValue) {
        return ConfigValueReader.getLongValue(sourceId, sectionId, key, defaultValue);
    }

    @Override
    public synchronized String getStringValue(int sourceId, String sectionId, String key, String defaultValue) {
        return ConfigValueReader.getStringValue(sourceId, sectionId, key, defaultValue);
    }

    @Override
    public synchronized int getIntValue(int sourceId, String sectionId, String key, int defaultValue) {
        return ConfigValueReader.getIntValue(sourceId, sectionId, key, defaultValue);
    }

    @Override
    public synchronized String getData(int sourceId, String sectionId) {
        return ConfigDataManager.getInstance().getData(sourceId, sectionId);
    }

    /**
     * Flattens the section's ConfigInfo entries to their data strings in order, skipping null
     * entries and null data; a null list from the library gives an empty list, so callers can call
     * size() without a null check.
     */
    @Override
    public synchronized List<String> getDatas(int sourceId, String sectionId) {
        List<ConfigInfo> cinfos = ConfigDataManager.getInstance().getConfigInfoList(sourceId, sectionId);
        List<String> lst = new ArrayList<String>();
        if (cinfos != null) {
            for (ConfigInfo cinfo : cinfos) {
                if (cinfo != null && cinfo.getData() != null) {
                    lst.add(cinfo.getData());
                }
            }
        }
        return lst;
    }
}
