/*
 * Reacts to the cloud-config update broadcast by copying fresh values into SharedPrefs and
 * starting work that depends on them, split by process. The singleton registers itself for the
 * action when it is first built, so getInstance must be called once with a live context before any
 * broadcast can arrive. The service process reports the new local version on the main thread,
 * stores the SDK-load flag and the first ad payloads, and notifies native code. The UI process
 * stores the cache count, preloads app cards and queues a native notification.
 */
package com.ixvotec.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixvotec.appcard.CardManager;
import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.message.MsgImageLoader;
import com.ixvotec.notification.NotificationIds;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.TaskQueue;
import com.ixvotec.util.report2.CloudReport;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;
import com.ijinshan.cloudconfig.store.CloudConfigStore;

import java.util.List;

public class CloudUpdateReceiver extends BroadcastReceiver {
    private static CloudUpdateReceiver instance = null;

    /**
     * The context is used only by the first call, to register the receiver; later calls ignore it.
     */
    public static CloudUpdateReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized(CloudUpdateReceiver.class) {
                if (instance == null) {
                    instance = new CloudUpdateReceiver(context);
                }
            }
        }
        return instance;
    }

    private CloudUpdateReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_CLOUD_CFG);
        context.registerReceiver(this, filter);
    }

    /**
     * Runs on the main thread. It saves the current app version, which pullCloudConfig later
     * compares against, then reports the stored local_version with code 5, falling back to "none".
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA: {
                    CloudUpdateScheduler.getInstance(GameApp.mContext).saveCloudUpdateAppVersion();
                    CloudConfigInitializer.setApplicationContext(GameApp.mContext);
                    String v = CloudConfigStore.getInstanse().getString("local_version", "none");
                    new CloudReport().report((byte) 5, v);
                    Log.d("cfg", "after cloud version = " + v);
                    break;
                }
            }
        }
    };

    private static final String ACTION_UPDATE_CLOUD_CFG =
            "com.ixvotec.activesdk.cloud_cfg.update";
    private static final int MSG_REFRESH_DATA = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Runs first so the IsServiceProcess and IsUIProcess checks below have the context they
        // need.
        ProcessUtil.init(context);
        if (ProcessUtil.IsServiceProcess()) {
            updateHandler.sendEmptyMessage(MSG_REFRESH_DATA);
            boolean laterSDKLoad = CloudConfigManager.getInstance().getBooleanValue(2,
                    "section_common",
                    "cloud_android_sdk_later_load",
                    false);
            SharedPrefs.setBoolean("key_android_sdk_later_load", laterSDKLoad);

            List<String> configInfoList = CloudConfigManager.getInstance().getDatas(2, "section_ad_interception");
            // getDatas never returns null, so only the size is checked, and only the first entry
            // of each section is stored.
            if (configInfoList.size() >= 1) {
                String adInterception = configInfoList.get(0);
                Logger.info("ly","AD_INTERCEPTION = " + adInterception);
                SharedPrefs.setString("key_ad_interception",adInterception);
            }
            List<String> adNewList = CloudConfigManager.getInstance().getDatas(2, "section_ad_new");
            if (adNewList.size() >= 1) {
                String adNew = adNewList.get(0);
                Logger.info("ly","ad_new = " + adNew);
                SharedPrefs.setString("key_ad_new",adNew);
            }
            NativeUtil.notifyCloudDataChanged();
        }
        // Read in every process but written to SharedPrefs only in the UI process.
        int num_force_cache = CloudConfigManager.getInstance().getIntValue(2, "section_common", "cloud_key_unityads_force_cache_num", 0);
        if(ProcessUtil.IsUIProcess()){
            SharedPrefs.setInt("key_unityads_force_cache_num", num_force_cache);
        }
        if(ProcessUtil.IsServiceProcess()){
            // Notification and image loading run on BackgroundExecutor, off the thread that
            // delivered the broadcast.
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    NotificationIds.checkAndShowNotification(context);
                    MsgImageLoader.loadMsgImage();
                }
            });
        }
        if (ProcessUtil.IsUIProcess()) {
            CardManager.getInstance().preloadAppCardData();
               TaskQueue.addTask(new TaskQueue.Task() {
                   @Override
                   public void execute() {
                       NativeUtil.cloudUpdateNotify();
                   }
               });
        }
    }
}
