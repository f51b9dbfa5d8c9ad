/*
 * Fetches the signed-in user's profile off the UI thread. A subclass supplies an OAuth token
 * through getToken, fetchUserInfo sends that token to the profile endpoint, and parseUserInfo
 * turns the reply into the game's login JSON. Results reach the listener through the shared
 * GoogleSignInHelper, and they arrive on the AsyncTask worker thread rather than the UI thread.
 */
package com.ixvotec.login;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoogleAuthTask extends AsyncTask<Void, Void, Void> {
    protected GoogleSignInHelper helper;
    protected String accountName;
    protected String scope;

    GoogleAuthTask(GoogleSignInHelper helper, String authAccount, String scope) {
        this.helper = helper;
        this.scope = scope;
        this.accountName = authAccount;
    }

    /**
     * Reads in 2048-byte chunks until read returns -1 and decodes only once at the end, so a UTF-8
     * character split across two reads still decodes whole.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int l;
        while ((l = is.read(buffer, 0, buffer.length)) >= 0) {
            bo.write(buffer, 0, l);
        }
        return new String(bo.toByteArray(), "UTF-8");
    }

    /**
     * Sets the fixed fields platform 0, isLogin 1 and ab_test_type 1, then copies each profile
     * field that is present and not JSON null, renaming id to playerId and picture to pic. For
     * example, {"id":"42","name":"Ann"} gives playerId "42" and name "Ann". An empty body notifies
     * nobody, and malformed JSON throws to runAuthFlow, which only logs it.
     */
    private void parseUserInfo(String userInfo, String token) throws JSONException {
        if (!TextUtils.isEmpty(userInfo)) {
            JSONObject jObj = new JSONObject(userInfo);
            JSONObject outJobj = new JSONObject();
            try {
                outJobj.put("platform", 0);
                outJobj.put("isLogin", 1);
                outJobj.put("ab_test_type", 1);

                if (!jObj.isNull("id")) {
                    outJobj.put("playerId", jObj.getString("id"));
                }

                if (!jObj.isNull("name")) {
                    outJobj.put("name", jObj.getString("name"));
                }

                if (!jObj.isNull("gender")) {
                    outJobj.put("gender", jObj.getString("gender"));
                }

                if (!jObj.isNull("picture")) {
                    outJobj.put("pic", jObj.getString("picture"));
                }

                if (!jObj.isNull("email")) {
                    outJobj.put("email", jObj.getString("email"));
                }

                if (!jObj.isNull("link")) {
                    outJobj.put("link", jObj.getString("link"));
                }

                if (!jObj.isNull("locale")) {
                    outJobj.put("locale", jObj.getString("locale"));
                }

                outJobj.put("token", token);

                outJobj.put("show_pick_user_account", helper.isShowPickUserAccount());
                outJobj.put("req_authorize", helper.isReqGrantAccessAccount());

                helper.notifyListener(true, outJobj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchUserInfo() throws IOException, JSONException {
        String token = getToken();
        SharedPrefs.setString("gp_auth_token", token);

        // Clearing the saved account makes the next getUserInfo open the account picker again.
        // This path calls no listener, because GoogleTokenTask hands recoverable cases to the
        // helper itself.
        if (token == null) {
            //Error occurred. We've already logged it in getToken() method.
            SharedPrefs.setString("authAccount", "");
            return;
        }
        URL url = new URL("https://www.googleapis.adsnmsl/oauth2/v1/userinfo?" + "access_token=" + token);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request and may throw IOException. A status other than 200 or
        // 401, such as 503, reaches the listener as error_code 503.
        int sc = con.getResponseCode();
        if (sc == HttpURLConnection.HTTP_OK) {
            InputStream is = con.getInputStream();
            String userInfo = readStream(is);
            is.close();
            parseUserInfo(userInfo, token);

        } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
            try {
                // Drops the rejected token from the auth cache so that the next getToken fetches a
                // fresh one instead of returning the same token.
                GoogleAuthUtil.clearToken(GameApp.mContext, token);
            } catch (Exception e) {
                logError("Server auth error, please try again.", e);
            }
            logError("Server auth error, please try again.", null);
            InputStream es = con.getErrorStream();
            Log.i("GameHelper_Task", "Server auth error: " + (es != null ? readStream(es) : ""));
            helper.notifyFail(sc);
        } else {
            logError("Server returned the following error code: " + sc, null);

            helper.notifyFail(sc);
        }
    }

    /**
     * Returns the access token, or null after an auth error it has already handled.
     */
    protected abstract String getToken() throws IOException;

    /**
     * An IOException (network failure) reaches the listener as failure 50006; a JSONException is
     * only logged.
     */
    protected Void runAuthFlow(Void... params) {
        try {
            fetchUserInfo();
        } catch (IOException e) {
            logError("Following Error occured, please try again. " + e.getMessage(), e);
            helper.notifyFail(50006);
        } catch (JSONException e) {
            logError("Bad response: " + e.getMessage(), e);
        }

        return null;
    }

    protected void logError(String msg, Exception e) {
        if (e != null) {
            Log.e("GameHelper_Task", "Exception: ", e);
        }
        Log.i("GameHelper_Task", "onError  msg:" + msg);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runAuthFlow(params);
    }
}
