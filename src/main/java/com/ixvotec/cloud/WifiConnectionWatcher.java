/*
 * Triggers an unforced cloud config refresh each time Wi-Fi reports a connected state, after the
 * first broadcast following registration. Nothing happens until initWifiReceiver is called; the
 * refresh is then posted through GameApp with a one-second delay.
 */
package com.ixvotec.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixvotec.tile2.GameApp;

public class WifiConnectionWatcher {
    private static WifiConnectionWatcher instance = null;

    public static WifiConnectionWatcher getInstance() {
        if (instance == null) {
            synchronized (WifiConnectionWatcher.class) {
                if (instance == null) {
                    instance = new WifiConnectionWatcher();
                }
            }
        }
        return instance;
    }

    // the first broadcast delivered after registration is skipped
    private boolean initialEvent = true;

    public void initWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        GameApp.mContext.registerReceiver(wifiReceiver, filter);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the
            // current state at once; skipping it means only later changes count as new
            // connections.
            if (initialEvent) {
                initialEvent = false;
            } else {
                // A missing Wi-Fi service ends handling of this broadcast without a refresh.
                WifiManager wifiMgr = (WifiManager) GameApp.mContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr == null) {
                    return;
                }
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    // Intents without the extra, and states that are not connected, cause no
                    // refresh.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // After a one-second delay it refreshes without forcing. In
                        // the service process that path applies the six-hour gap, so reconnects
                        // within six hours do not pull again.
                        GameApp.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CloudConfigManager.getInstance().refreshData(GameApp.mContext, false);
                            }
                        }, 1000);
                    }
                }
            }
        }
    };
}
