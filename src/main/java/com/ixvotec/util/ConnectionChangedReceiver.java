package com.ixvotec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity for this process and tells the registered listeners the new network code
 * (NetworkUtil.getNetworkState) whenever it changes.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void NetworkChangeNotify(int netStatus);
    }

    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();

    /** The application context the receiver is registered on. */
    private static Context registeredOn = null;
    private static int netState = NetworkUtil.NETWORK_NONE;

    /**
     * Records the current network code and registers the one receiver of this process.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void initNetType(Context ctx) {
        Context app = ctx.getApplicationContext();
        netState = NetworkUtil.getNetworkState(app);
        if (registeredOn != app) {
            registeredOn = app;
            app.registerReceiver(new ConnectionChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void registerNetworkListener(NetworkChangeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static void unregisterNetworkListener(NetworkChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtil.getNetworkState(context);
        synchronized (ConnectionChangedReceiver.class) {
            if (state == netState) {
                return;
            }
            netState = state;
        }
        for (NetworkChangeListener l : listeners) {
            l.NetworkChangeNotify(state);
        }
    }
}
