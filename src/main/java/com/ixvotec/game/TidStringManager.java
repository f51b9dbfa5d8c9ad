package com.ixvotec.game;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;

/**
 * Localized text by text id: the app string resource named by the id, in the current language.
 */
public class TidStringManager {
    private static final TidStringManager instance = new TidStringManager();

    public static TidStringManager getInstance() {
        return instance;
    }

    /**
     * "" when there is no text for tid.
     */
    public String getStringByTid(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return "";
        }
        Context ctx = GameApp.mContext;
        Resources res = ctx.getResources();
        int id = res.getIdentifier(tid, "string", ctx.getPackageName());
        if (id == 0) {
            return "";
        }
        return res.getString(id);
    }
}
