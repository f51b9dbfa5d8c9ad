package com.google.pay;

import android.content.Context;

import com.google.pay.util.IabHelper;
import com.google.pay.util.IabResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the billing helper and the Activity billing runs on. Setup answers SubsPayUtil (its
 * inventory on success, a failure otherwise) and anyone else waiting for it.
 */
public class PayUtil {
    private static final PayUtil INSTANCE = new PayUtil();

    private Context context;
    private IabHelper iabHelper;
    private volatile boolean ipaIsOk = false;
    private boolean setupRunning = false;
    private final List<IabHelper.OnIabSetupFinishedListener> setupWaiters = new ArrayList<>();

    private PayUtil() {
    }

    public static PayUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The Activity purchases run on; set by the pay adapter.
     */
    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized Context getContext() {
        return context;
    }

    /**
     * The helper, or null before initInApp.
     */
    public synchronized IabHelper getIba() {
        return iabHelper;
    }

    public void setIpaIsOk(boolean ok) {
        ipaIsOk = ok;
    }

    /**
     * True once billing setup has succeeded.
     */
    public boolean getIpaIsOk() {
        return ipaIsOk;
    }

    public synchronized boolean subscriptionsSupported() {
        return iabHelper != null && iabHelper.subscriptionsSupported();
    }

    public boolean initInApp() {
        return initInApp(null);
    }

    /**
     * Creates the helper and starts its setup; a setup already running is joined instead. Returns
     * false when setup cannot start (no context, or the billing service cannot be bound); then
     * then is not called.
     */
    public synchronized boolean initInApp(IabHelper.OnIabSetupFinishedListener then) {
        if (setupRunning) {
            if (then != null) {
                setupWaiters.add(then);
            }
            return true;
        }
        if (context == null) {
            return false;
        }
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        final IabHelper helper = new IabHelper(context);
        iabHelper = helper;
        ipaIsOk = false;
        setupRunning = true;
        if (then != null) {
            setupWaiters.add(then);
        }
        boolean started = helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setupFinished(helper, result);
            }
        });
        if (!started) {
            setupRunning = false;
            setupWaiters.clear();
        }
        return started;
    }

    private void setupFinished(IabHelper helper, IabResult result) {
        List<IabHelper.OnIabSetupFinishedListener> waiters;
        synchronized (this) {
            if (helper != iabHelper) {
                return;
            }
            setupRunning = false;
            ipaIsOk = result.isSuccess();
            waiters = new ArrayList<>(setupWaiters);
            setupWaiters.clear();
        }
        if (result.isSuccess()) {
            helper.queryInventoryAsync(SubsPayUtil.getInstance());
        } else {
            SubsPayUtil.getInstance().sendFailure();
        }
        for (IabHelper.OnIabSetupFinishedListener waiter : waiters) {
            waiter.onIabSetupFinished(result);
        }
    }

    /**
     * Unbinds billing and lets go of the Activity (it is being destroyed). The application context
     * stays for work still running, such as SubsPayUtil's ANDROID_ID read.
     */
    public synchronized void release() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        ipaIsOk = false;
        setupRunning = false;
        setupWaiters.clear();
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
    }
}
