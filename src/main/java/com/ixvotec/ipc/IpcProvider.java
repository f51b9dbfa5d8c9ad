package com.ixvotec.ipc;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.ixvotec.cloud.config.CloudConfigProvider;
import com.ixvotec.tile2.GameApp;

/**
 * Synchronous calls into the ":service" process. invoke() packs the arguments into a Bundle and
 * goes through ContentResolver.call; the provider, which runs in ":service", hands them to the
 * IpcRequestHandler registered for the caller's id and returns its answer.
 */
public class IpcProvider extends CallProvider {
    private static final String TAG = "IpcProvider";

    public static final String AUTHORITY = "com.ixvotec.lptms1.ipc";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);
    private static final String METHOD_INVOKE = "invoke";
    private static final String KEY_ARGS = "args";
    private static final String KEY_RESULT = "result";

    private final SparseArray<IpcRequestHandler> handlers = new SparseArray<IpcRequestHandler>();

    /**
     * Runs the request in the provider's process and returns the handler's answer, or null on any
     * failure.
     */
    public static String invoke(ContentValues args, IpcCallback cb) {
        try {
            Bundle extras = new Bundle();
            extras.putParcelable(KEY_ARGS, args);
            Bundle res = GameApp.mContext.getContentResolver().call(URI, METHOD_INVOKE,
                    String.valueOf(cb.getIpcId()), extras);
            return res == null ? null : res.getString(KEY_RESULT);
        } catch (Exception e) {
            Log.e(TAG, "invoke failed: " + e);
            return null;
        }
    }

    private static IpcRequestHandler createHandler(int id) {
        switch (id) {
            case 1:
                return new CloudConfigProvider.ConfigRequestHandler();
            default:
                return null;
        }
    }

    private synchronized IpcRequestHandler getHandler(int id) {
        IpcRequestHandler handler = handlers.get(id);
        if (handler == null) {
            handler = createHandler(id);
            if (handler != null) {
                handler.attach(getContext());
                handlers.put(id, handler);
            }
        }
        return handler;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_INVOKE.equals(method) || arg == null || extras == null) {
            return null;
        }
        IpcRequestHandler handler = getHandler(Integer.parseInt(arg));
        ContentValues args = extras.getParcelable(KEY_ARGS);
        if (handler == null || args == null) {
            Log.e(TAG, "no handler or arguments for id " + arg);
            return null;
        }
        Bundle res = new Bundle();
        res.putString(KEY_RESULT, handler.handleRequest(args));
        return res;
    }
}
