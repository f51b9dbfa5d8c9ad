/*
 * Sends the share content through the Android chooser and turns the chooser's answer into the
 * share result. shareContent stores the content and builds an ACTION_SEND intent, attaching the
 * image as a stream only when the file exists. It reports the click, then starts the chooser for a
 * result. onActivityResult matches the request code and calls finish, which logs, reports and
 * releases using the stored content. TwitterTarget reuses shareText for its text.
 */
package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;

import java.io.File;

/**
 * Shares through the Android share chooser: the text and link, plus the screenshot when there is
 * one. Apps rarely say whether they shared, so only a RESULT_OK from the chooser counts as done.
 */
public class SystemTarget extends BaseShare {
    /**
     * Only answers carrying this code reach finish; onActivityResult ignores every other request
     * code.
     */
    static final int REQUEST_SYSTEM_SHARE = 3001;

    /**
     * Set by shareContent and read by finish. While it is null, onActivityResult returns early, so
     * an answer that arrives before any share is dropped.
     */
    private ShareContent content;

    public SystemTarget(Activity activity) {
        super(activity, ShareChannel.System);
    }

    @Override
    public void shareContent(ShareContent content) {
        this.content = content;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, shareText(content));
        // An empty path and a path whose file is missing both fall back to a text-only share.
        File image = TextUtils.isEmpty(content.getImgPath()) ? null : new File(content.getImgPath());
        if (image != null && image.exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            send.setType("text/plain");
        }

        logWithScene("clk_system_share", content);
        reportShareData(content, 2);

        try {
            activity.startActivityForResult(Intent.createChooser(send, content.getTitle()), REQUEST_SYSTEM_SHARE);
        } catch (ActivityNotFoundException e) {
            // When no app can take the chooser, the share ends at once as failed instead of
            // waiting for an activity result.
            finish(ShareConfig.RESULT_FAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SYSTEM_SHARE || content == null) {
            return;
        }
        // RESULT_CANCELED and any other code map to RESULT_CANCEL, never to RESULT_FAIL.
        finish(resultCode == Activity.RESULT_OK ? ShareConfig.RESULT_SUCCESS : ShareConfig.RESULT_CANCEL);
    }

    private void finish(int result) {
        logWithScene(result == ShareConfig.RESULT_SUCCESS ? "at_sys_share_valid" : "at_sys_share_invalid", content);
        reportShareStatus(content.getShareType(), result);
        reportShareData(content, shareState(result));
        unregisterLater();
        release();
    }

    /**
     * The description followed by the link, either of which may be missing.
     */
    static String shareText(ShareContent content) {
        String desc = content.getDesc() != null ? content.getDesc() : "";
        String url = content.getTargetUrl();
        if (TextUtils.isEmpty(url)) {
            return desc;
        }
        // A null description counts as empty. With both parts present, the text is the
        // description, one space, then the url; with only one part, that part alone.
        return TextUtils.isEmpty(desc) ? url : desc + " " + url;
    }
}
