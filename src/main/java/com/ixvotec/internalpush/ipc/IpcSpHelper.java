package com.ixvotec.internalpush.ipc;

import com.ixvotec.util.SharedPrefs;

/**
 * Flags of the promotion module that every process reads (kept in SharedPrefs).
 */
public class IpcSpHelper {
    private static final String PREFIX = "internal_push_flag_";
    private static final IpcSpHelper INSTANCE = new IpcSpHelper();

    public static IpcSpHelper getInstance() {
        return INSTANCE;
    }

    public boolean sp_getBooleanValue(String key, boolean def) {
        return SharedPrefs.getBoolean(PREFIX + key, def);
    }

    public void sp_setBooleanValue(String key, boolean value) {
        SharedPrefs.setBoolean(PREFIX + key, value);
    }
}
