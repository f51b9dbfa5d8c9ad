package com.ixvotec.internalpush.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.internalpush.data.PushData;
import com.ixvotec.util.GooglePlayNavigator;
import com.ixvotec.util.PackageUtils;

/**
 * Opens the target of a promotion by its jump type: 1 = store page, 2 = web page, anything else =
 * the app when it is installed, otherwise its store page.
 */
public class JumpHelper {
    private static final int JUMP_STORE = 1;
    private static final int JUMP_BROWSER = 2;

    public static void JumpByType(Context ctx, PushData data) {
        if (ctx == null || data == null) {
            return;
        }
        DebugLog.d("internal_push", "JumpByType type:" + data.getJumpType() + " url:" + data.getJumpUrl());
        switch (data.getJumpType()) {
            case JUMP_STORE:
                openStore(ctx, data);
                break;
            case JUMP_BROWSER:
                openUrl(ctx, data.getJumpUrl());
                break;
            default:
                if (PackageUtils.isHasPackage(ctx, data.getPkgName())) {
                    PackageUtils.openApp(ctx, data.getPkgName());
                } else {
                    openStore(ctx, data);
                }
                break;
        }
    }

    /**
     * The jump URL, or the package's store page; the URL opens as a web page when the store app
     * does not take it.
     */
    private static void openStore(final Context ctx, PushData data) {
        String url = data.getJumpUrl();
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(data.getPkgName())) {
            url = "market://details?id=" + data.getPkgName();
        }
        GooglePlayNavigator.go2GooglePlay(ctx, url, new GooglePlayNavigator.OpenCallback() {
            @Override
            public void onOpen(String url, boolean isGooglePlayUrl) {
                openUrl(ctx, url);
            }
        });
    }

    private static void openUrl(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            DebugLog.d("internal_push", "open url failed " + url + " " + e);
        }
    }
}
