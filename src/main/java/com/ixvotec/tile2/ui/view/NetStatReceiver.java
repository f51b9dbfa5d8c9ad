/*
 * Turns connectivity and Wi-Fi broadcasts into calls on one optional listener. A connecting state
 * arms a 20-second timer on the main looper, and a connected or disconnected state cancels it.
 * When no listener is set, Wi-Fi events are dropped, but connectivity events still keep the timer
 * up to date.
 */
package com.ixvotec.tile2.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ixvotec.util.NetworkUtil;

/**
 * Connectivity and Wi-Fi events for the game screen. It registers itself on the context it is
 * built with; the owner unregisters it.
 */
public class NetStatReceiver extends BroadcastReceiver {
    /** How long "connecting" may last before onConnectingTimeOut. */
    private static final long CONNECTING_TIMEOUT_MS = 20000;

    public interface NetStatListener {
        void onNetConnected();

        void onNetConnecting();

        void onConnectingTimeOut();

        void onWifiEnabled();

        void onWifiDisabled();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NetStatListener listener;

    /**
     * Runs on the main thread once the timer expires, and checks the network once more, so a
     * connection made by then suppresses the timeout call.
     */
    private final Runnable connectingTimeout = new Runnable() {
        @Override
        public void run() {
            if (listener != null && !NetworkUtil.isNetworkAvailable(context)) {
                listener.onConnectingTimeOut();
            }
        }
    };

    public NetStatReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    public void setOnNetStatListener(NetStatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Only ENABLED and DISABLED reach the listener; ENABLING, DISABLING and the UNKNOWN
            // default (used when the extra is missing) are ignored.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (listener == null) {
                return;
            }
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                listener.onWifiEnabled();
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiDisabled();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Reads the current active network through the context given at construction rather
            // than from the intent's extras.
            NetworkInfo info = NetworkUtil.getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                handler.removeCallbacks(connectingTimeout);
                if (listener != null) {
                    listener.onNetConnected();
                }
            } else if (info != null && info.isConnectedOrConnecting()) {
                // Removing before posting restarts the timer, so repeated connecting broadcasts
                // move the deadline to 20 s after the latest one instead of queuing several
                // timeouts.
                handler.removeCallbacks(connectingTimeout);
                handler.postDelayed(connectingTimeout, CONNECTING_TIMEOUT_MS);
                if (listener != null) {
                    listener.onNetConnecting();
                }
            } else {
                // With no active network, or one neither connected nor connecting, the timer is
                // cancelled and the listener hears nothing.
                handler.removeCallbacks(connectingTimeout);
            }
        }
    }
}
