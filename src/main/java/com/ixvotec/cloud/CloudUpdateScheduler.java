/*
 * Keeps cloud configuration fresh from the service process by pulling on demand and on a repeating
 * six-hour alarm. execute and DelayTaskReceiver go through pullAndReport, which applies a stored
 * six-hour gap unless forced and then reports and runs pullCloudConfig on BackgroundExecutor. Each
 * caller then re-arms the alarm, whose broadcast returns to DelayTaskReceiver, so the pulls form a
 * chain. The receiver and AlarmManager are set up only when the singleton is first built in the
 * service process, and execute and forceExecute check the process before reaching them.
 */
package com.ixvotec.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.util.PackageUtils;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.report2.CloudReport;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigFetcher;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;
import com.ijinshan.cloudconfig.store.CloudConfigStore;

public class CloudUpdateScheduler {
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, well within int range, and widened to long when added to
     * the current time.
     */
    public static final int MIN_UPDATE_INTERVAL_MILLIS = 6 * 60 * 60 * 1000;
    private Context context;

    private CloudUpdateScheduler(Context c) {
        context = c;
        if (ProcessUtil.IsServiceProcess()) {
            init();
        }
    }

    private static CloudUpdateScheduler instance;

    public static CloudUpdateScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudUpdateScheduler.class) {
                if (instance == null) {
                    instance = new CloudUpdateScheduler(context);
                }
            }
        }
        return instance;
    }

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Unregisters the delay receiver and cancels the last alarm, skipping each step whose objects
     * were never created.
     */
    public void destory() {
        unregisterDelayReceiver();
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public void execute(boolean force) {
        if (ProcessUtil.IsServiceProcess()) {
            pullAndReport(force);
            scheduleAlarm();
        }
    }

    /**
     * In the service process a stored local_version is fetched directly, with code 4 reported and
     * the alarm re-armed; with no stored version it falls back to execute(true). Other processes
     * hand off to CloudConfigManager.forceRefreshData.
     */
    public void forceExecute() {
        if (ProcessUtil.IsServiceProcess()) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    CloudConfigInitializer.setApplicationContext(context);
                    String v = CloudConfigStore.getInstanse().getString("local_version", "");

                    if (TextUtils.isEmpty(v)) {
                        execute(true);
                    } else {
                        CloudConfigFetcher.getInstance().getConfig(v);
                        scheduleAlarm();
                        new CloudReport().report((byte) 4, v);
                    }
                    Log.d("mys", "forceExecute cloud version = " + v);
                }
            });
        } else {
            CloudConfigManager.getInstance().forceRefreshData(context);
        }
    }

    /**
     * Passes the stored version only when one exists and the app version differs from the one
     * saved by saveCloudUpdateAppVersion. For example, with "3.1" saved and "3.2" installed,
     * getConfig(v) runs; with both "3.2", getConfig(false) runs.
     */
    public void pullCloudConfig() {
        String v = CloudConfigStore.getInstanse().getString("local_version", "");
        String app_version = PackageUtils.getAppVersion(context);
        String cached_app_version = SharedPrefs.getString("key_cloud_update_app_version");
        Log.d("cfg", "before cloud version = " + v);
        if (TextUtils.isEmpty(v) || TextUtils.equals(app_version, cached_app_version)) {
            Log.d("cfg", "pullCloudConfig without version");
            CloudConfigFetcher.getInstance().getConfig(false);
        }else{
            Log.d("cfg", "pullCloudConfig with version " + v);
            CloudConfigFetcher.getInstance().getConfig(v);
        }
    }

    public void saveCloudUpdateAppVersion() {
        String app_version = PackageUtils.getAppVersion(context);
        if (!TextUtils.isEmpty(app_version)) {
            SharedPrefs.setString("key_cloud_update_app_version", app_version);
        }
    }

    private void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setAction("tiles2_cloudconfig_delay_task_action");
        intent.setPackage(context.getPackageName());
        // The same action and request code 0 yield the same PendingIntent each time, so cancel
        // clears the previous alarm and at most one stays pending.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0, use setExactAndAllowWhileIdle(int type, long triggerAtMillis, PendingIntent operation)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MIN_UPDATE_INTERVAL_MILLIS, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4 ~ 5.1, use setExact() API
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MIN_UPDATE_INTERVAL_MILLIS, pendingIntent);
        } else { // < 4.4
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MIN_UPDATE_INTERVAL_MILLIS, pendingIntent);
        }
    }

    /**
     * The default of -1 lets the first unforced call through, since now minus -1 exceeds six
     * hours. The timestamp is written before the background pull runs, so a pull at time T blocks
     * others until T plus six hours even if it fails. Forced calls neither check nor update it.
     */
    private void pullAndReport(boolean force) {
        if (!force) {
            long lastPullCfgTime = SharedPrefs.getLong("last_pull_cloud_cfg_time_at_service", -1L);
            if (System.currentTimeMillis() - lastPullCfgTime < MIN_UPDATE_INTERVAL_MILLIS) {
                Log.d("cfg", "service update cloud config interval is too short");
                return;
            } else {
                SharedPrefs.setLong("last_pull_cloud_cfg_time_at_service", System.currentTimeMillis());
            }
        }
        final boolean isForce = force;
        final Context ctx = context;
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                CloudConfigInitializer.setApplicationContext(ctx);
                String v = CloudConfigStore.getInstanse().getString("local_version", "none");
                // Reports the version stored before this pull, with code 4 when forced and 7
                // otherwise.
                new CloudReport().report(isForce ? (byte) 4 : (byte) 7, v);
                pullCloudConfig();
            }
        });
    }

    /**
     * An inner class, so it can call the scheduler's pullAndReport and scheduleAlarm; each alarm
     * pulls without forcing and then arms the next one.
     */
    class DelayTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "tiles2_cloudconfig_delay_task_action".equals(intent.getAction())) {
                pullAndReport(false);
                scheduleAlarm();
            }
        }
    }

    private DelayTaskReceiver delayReceiver;

    /**
     * The null checks ensure the receiver is registered and AlarmManager fetched only once per
     * instance.
     */
    private void init() {

        if (delayReceiver == null) {
            delayReceiver = new DelayTaskReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tiles2_cloudconfig_delay_task_action");
            context.registerReceiver(delayReceiver, filter);
        }
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }
    private void unregisterDelayReceiver(){
        if(delayReceiver!=null&&context!=null){
            context.unregisterReceiver(delayReceiver);
        }
    }
}
