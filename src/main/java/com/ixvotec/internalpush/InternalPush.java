package com.ixvotec.internalpush;

import android.app.Application;

import com.ixvotec.channel.ProcessUtil;

/**
 * Start of the promotion module in a process.
 */
public class InternalPush {

    /**
     * Keeps the application for the module. In the UI process, where the promotions show, it also
     * registers every promotion section, which parses it and preloads its files; the exit popup's
     * section registers itself when it is first used.
     */
    public static void init(Application app) {
        ContextHolder.mContext = app;
        if (ProcessUtil.IsUIProcess()) {
            PromotionSection.loadAll();
        }
    }
}
