package com.ixvotec.internalpush;

import android.app.Application;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.exitpopup.ExitGameParseCloudData;

/**
 * Start of the promotion module in a process.
 */
public class InternalPush {

    /**
     * Keeps the application for the module. In the UI process, where the promotions show, it also
     * registers every promotion section, the exit popup's among them, which parses it and preloads
     * its files.
     */
    public static void init(Application app) {
        ContextHolder.mContext = app;
        if (ProcessUtil.IsUIProcess()) {
            PromotionSection.loadAll();
            ExitGameParseCloudData.getInstance(app);
        }
    }
}
