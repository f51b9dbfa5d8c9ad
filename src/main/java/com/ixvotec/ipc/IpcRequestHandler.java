package com.ixvotec.ipc;

import android.content.ContentValues;
import android.content.Context;

/**
 * Server side of one IPC id. IpcProvider creates it in its own process and gives it its context.
 */
public abstract class IpcRequestHandler {
    private Context context;

    public IpcRequestHandler() {
    }

    void attach(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String handleRequest(ContentValues args);
}
