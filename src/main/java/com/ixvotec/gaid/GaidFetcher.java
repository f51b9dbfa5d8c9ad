/*
 * Obtains the advertising id and stores it in SharedPrefs under key_gaid. asyncGetGAId asks
 * NativeInterfaceImpl first; only an empty answer starts a worker thread that binds to the
 * advertising-id service, waits up to ten seconds for its binder, reads the id through a
 * hand-written binder proxy and unbinds. A main-thread handler carries the timeout that interrupts
 * the waiting worker, and an AtomicBoolean keeps service fetches from overlapping.
 */
package com.ixvotec.gaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.NativeInterfaceImpl;
import com.ixvotec.util.SharedPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the advertising id off the main thread and keeps it in SharedPrefs "key_gaid". It asks
 * the Play services client first, through NativeInterfaceImpl so that the game gets the id too,
 * and Play services' advertising-id service over a binder when the client gives none.
 */
public class GaidFetcher {
    private static final String TAG = "GaidFetcher";
    private static final String KEY_GAID = "key_gaid";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    /** The longest wait for the service to connect. */
    private static final long BIND_TIMEOUT_MS = 10000;
    /**
     * One shared instance created at class load, so the fetching flag guards every caller.
     */
    private static final GaidFetcher INSTANCE = new GaidFetcher();

    /**
     * Bound to the main looper, so the timeout runs there while the wait happens on the worker
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    private GaidFetcher() {
    }

    public static GaidFetcher getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the id through NativeInterfaceImpl, whose cache is what the game's getDeviceAdId()
     * answers; when that gives none, the advertising-id service is asked over a binder.
     */
    public void asyncGetGAId(Context context) {
        if (context == null) {
            return;
        }
        // The application context outlives any activity, and the binding and callback keep it past
        // this call.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NativeInterfaceImpl.getDeviceAdId(app, new NativeInterfaceImpl.GAIDCallback() {
            @Override
            public void onGetGAID(String gaid) {
                // A non-empty id is stored directly; an empty or null one falls back to the
                // service.
                if (!TextUtils.isEmpty(gaid)) {
                    SharedPrefs.setString(KEY_GAID, gaid);
                } else {
                    fetchFromServiceAsync(app);
                }
            }
        });
    }

    /**
     * Starts one service fetch; a call while one is running does nothing.
     */
    private void fetchFromServiceAsync(final Context app) {
        // Only the call that flips false to true starts a thread; the finally below resets the
        // flag even when the fetch throws, so a later empty answer can try again.
        if (!fetching.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = fetchFromService(app);
                    if (!TextUtils.isEmpty(id)) {
                        SharedPrefs.setString(KEY_GAID, id);
                    }
                } finally {
                    fetching.set(false);
                }
            }
        }, "gaid-fetch").start();
    }

    private String fetchFromService(Context context) {
        // The worker that will block; the timeout and the null-binder callback both wake it with
        // an interrupt.
        final Thread waiter = Thread.currentThread();
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                waiter.interrupt();
            }
        };
        BinderServiceConnection connection = new BinderServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    // Nothing to wait for: wake the fetch so it falls back.
                    waiter.interrupt();
                } else {
                    super.onServiceConnected(name, binder);
                }
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // A failed bind returns at once without posting the timeout, and bound stays false so
            // no unbind is tried.
            if (!bound) {
                return null;
            }
            // Posted only after binding, so the ten-second limit covers the wait for the binder
            // and the id call.
            mainHandler.postDelayed(timeout, BIND_TIMEOUT_MS);
            // Getting the binder is the step that throws InterruptedException, so an interrupt
            // from the timeout or the null-binder callback lands here and gives null.
            return new AdvertisingIdProxy(connection.getConnectedBinder()).getId();
        } catch (InterruptedException | RemoteException | SecurityException e) {
            Log.d(TAG, "advertising id service: " + e);
            return null;
        } finally {
            mainHandler.removeCallbacks(timeout);
            // Clears an interrupt that arrived after the wait ended, such as one from the timeout
            // just before its removal, so it does not stay set on the worker thread.
            Thread.interrupted();
            if (bound) {
                try {
                    context.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    // already unbound
                }
            }
        }
    }

    /**
     * Calls the advertising-id service across the binder.
     */
    private static class AdvertisingIdProxy implements AdvertisingIdInterface {
        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        /**
         * The codes follow the service's method order starting at FIRST_CALL_TRANSACTION: the id
         * call first, the limit-tracking query second.
         */
        private static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_IS_LIMIT_AD_TRACKING = IBinder.FIRST_CALL_TRANSACTION + 1;

        private final IBinder binder;

        AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The service checks this token before it runs the call.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Rethrows an exception the service wrote into the reply before the string is
                // read.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool whether the call returned or threw.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Booleans cross the binder as ints, 1 for true; the reply is read back the same
                // way, any nonzero value meaning true.
                data.writeInt(defaultValue ? 1 : 0);
                binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
