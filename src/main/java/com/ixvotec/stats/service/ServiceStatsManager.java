package com.ixvotec.stats.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvotec.util.report.DeviceStateCache;

/**
 * Device statistics of the service process, kept in DeviceStateCache. Creating the instance takes
 * one sample: counts a reboot when the boot time changed since the last sample, and appends the
 * battery level, the battery voltage and the debug-mode state to their series.
 */
public class ServiceStatsManager {
    /** Series keep this many latest values. */
    private static final int SERIES_MAX = 10;
    /** Boot times closer than this are the same boot (clock adjustments). */
    private static final int BOOT_TIME_TOLERANCE_SECONDS = 60;

    private static ServiceStatsManager instance = null;

    private final Context context;

    public static synchronized ServiceStatsManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new ServiceStatsManager(ctx.getApplicationContext());
            instance.sample();
        }
        return instance;
    }

    private ServiceStatsManager(Context ctx) {
        this.context = ctx;
    }

    private void sample() {
        DeviceStateCache cache = DeviceStateCache.getInstanse();
        recordBoot(cache);
        recordBattery(cache);
        cache.setDebugModeSerial(append(cache.getDebugModeSerial(), isDebugModeOn() ? "1" : "0"));
    }

    private void recordBoot(DeviceStateCache cache) {
        int bootTime = (int) ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
        int lastBootTime = cache.getDeviceRebootTime();
        if (Math.abs(bootTime - lastBootTime) > BOOT_TIME_TOLERANCE_SECONDS) {
            if (lastBootTime != 0) {
                cache.setDeviceRebootTimes(cache.getDeviceRebootTimes() + 1);
            }
            cache.setDeviceRebootTime(bootTime);
        }
    }

    private void recordBattery(DeviceStateCache cache) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra("level", 0);
        int scale = battery.getIntExtra("scale", 100);
        int voltage = battery.getIntExtra("voltage", 0);
        int percent = scale > 0 ? level * 100 / scale : 0;
        cache.setBatteryPercentSerial(append(cache.getBatteryPercentSerial(), String.valueOf(percent)));
        cache.setBatteryVotageSerial(append(cache.getBatteryVotageSerial(), String.valueOf(voltage)));
    }

    @SuppressWarnings("deprecation")
    private boolean isDebugModeOn() {
        String adb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adb = Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED);
        } else {
            adb = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ADB_ENABLED);
        }
        return "1".equals(adb);
    }

    /**
     * Appends value to a comma-separated series, keeping the latest SERIES_MAX values.
     */
    private static String append(String serial, String value) {
        if (TextUtils.isEmpty(serial)) {
            return value;
        }
        String[] values = (serial + "," + value).split(",");
        int from = Math.max(0, values.length - SERIES_MAX);
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < values.length; i++) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
