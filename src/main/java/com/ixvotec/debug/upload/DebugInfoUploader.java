/*
 * Sends a debug report off the main thread: a new thread builds a JSON body of type, info and
 * extra, signs the upload URL for a PUT, sends it, and then reports 1 or 0 to the game through the
 * native interface.
 */
package com.ixvotec.debug.upload;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.SignatureUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a debug blob from the game to the share server ("/debug_info", signed like the other
 * share requests) and tells the game the result: 1 uploaded, 0 failed.
 */
public class DebugInfoUploader {
    private static final String UPLOAD_URL = "http://api.share.example/debug_info";

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;

    public static void uploadDebugInfo(final Context ctx, final String info, final String type, final String extra) {
        new Thread("DebugInfoUploader") {
            @Override
            public void run() {
                int result = RESULT_FAILED;
                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("info", info);
                    body.put("extra", extra);
                    // The signature goes in the sig query parameter and is computed from the PUT
                    // method and the base URL only; the body is not passed to it.
                    String url = UPLOAD_URL + "?sig=" + SignatureUtil.sign(SignatureUtil.HttpMethod.PUT, UPLOAD_URL);
                    String response = ShareUploadHelper.httpPut(url, body.toString());
                    // Any non-empty response counts as success; an empty one, or a JSON error
                    // before sending, leaves RESULT_FAILED.
                    if (!TextUtils.isEmpty(response)) {
                        result = RESULT_OK;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a failed JSON build too, so that case also reports RESULT_FAILED
                // to the game.
                NativeUtil.getNativeInterface().onDebugInfoUploadRes(result);
            }
        }.start();
    }
}
