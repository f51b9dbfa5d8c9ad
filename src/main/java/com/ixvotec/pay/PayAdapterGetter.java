package com.ixvotec.pay;

import android.app.Activity;

import com.ixvotec.base.PayAdapter;

/**
 * Creates and holds the pay adapter of this build's flavor (Google Play).
 */
public class PayAdapterGetter {
    private static final PayAdapterGetter INSTANCE = new PayAdapterGetter();

    private GooglePlayPayAdapter adapter;

    private PayAdapterGetter() {
    }

    public static PayAdapterGetter getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the adapter once; each game Activity is handed to it, since purchases start there.
     */
    public synchronized void init(Activity activity) {
        if (adapter == null) {
            adapter = new GooglePlayPayAdapter();
        }
        adapter.attach(activity);
    }

    /**
     * The adapter, or null before init.
     */
    public synchronized PayAdapter getAdapter() {
        return adapter;
    }
}
