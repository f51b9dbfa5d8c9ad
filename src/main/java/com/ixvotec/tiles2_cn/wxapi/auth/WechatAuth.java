/*
 * Drives a WeChat OAuth login. requestCode opens the SDK authorization request, and responseCode
 * takes the SDK result and hands the authorization code to requestToken, which exchanges it for
 * tokens stored through SocialAuthManager. authLogin picks the path from the stored token: with
 * none it starts a new authorization, with an expired access token it calls refreshToken, and with
 * a valid one it reports success at once. accessUserInfo fetches the profile and caches a reduced
 * JSON form. Network work runs on new threads through the blocking httpGet helper, and results go
 * to the listener taken from ShareManager, which is fetched again on each use and may be null.
 */
package com.ixvotec.tiles2_cn.wxapi.auth;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.SocialAuthManager;
import com.ixvotec.sharebase.login.LoginListener;
import com.ixvotec.sharebase.login.RespCallback;
import com.ixvotec.wechat.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one IWXAPI bound to the app key; the key and secret are kept for formatting the token
 * endpoint URLs.
 */
public class WechatAuth {
    private Context mContext;

    private static final String TAG = "WechatAuth";

    private String mAppKey;

    private String mAppSecret;

    private IWXAPI mApi = null;

    public WechatAuth(Context context, String wechatAppKey, String wechatAppSecret) {
        this.mContext = context;
        // The API object is created and registered with the same key in the constructor, before
        // requestCode can call sendReq on it.
        mApi = WXAPIFactory.createWXAPI(context, wechatAppKey, true);
        mApi.registerApp(wechatAppKey);
        this.mAppKey = wechatAppKey;
        this.mAppSecret = wechatAppSecret;
    }

    /**
     * Notifies the listener through callAppAuth first, then sends a SendAuth request for the
     * snsapi_userinfo scope. The reply arrives asynchronously and must be passed to responseCode
     * to continue the login. In OAuth the state value comes back unchanged in that reply.
     */
    private void requestCode() {
        DebugLog.d("DL", " request code");
        LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
        if (callback != null) {
            callback.callAppAuth();
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "studio_piano_tiles2_for_gp";
        mApi.sendReq(req);
    }

    /**
     * Fetches the profile on a new thread and reports through resp, which may be null. The early
     * return happens only when cached JSON exists and the current time is not later than the
     * stored request time. In that case resp is never called.
     */
    public void accessUserInfo(final String accessToken, final String openid, final RespCallback resp) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SocialAuthManager authManager = SocialAuthManager.getInstance();
                long time = authManager.getLastRequestUserInfoTime(mContext);
                long now = System.currentTimeMillis();
                String userInfoJson = authManager.getUserInfoJson(mContext);
                if (!TextUtils.isEmpty(userInfoJson) && now - time <= 0) {
                    return;
                }
                String url = String.format(URL_ACCESS_USER_INFO, accessToken, openid);
                String result = httpGet(url);
                if (TextUtils.isEmpty(result)) {
                    if (resp != null) {
                        resp.onResp(false, mContext.getString(R.string.network_error));
                    }
                } else {
                    // A body containing the text errorcode is reported as a data error without
                    // being parsed.
                    if (result.contains("errorcode")) {
                        if (resp != null) {
                            resp.onResp(false, mContext.getString(R.string.data_error));
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String name = jsonObject.optString("nickname", "");
                            // A missing or empty nickname counts as bad data, so nothing is
                            // cached.
                            if (TextUtils.isEmpty(name)) {
                                if (resp != null) {
                                    resp.onResp(false, mContext.getString(R.string.data_error));
                                }
                                return;
                            }
                            String unionid = jsonObject.optString("unionid", "");
                            String headImg = jsonObject.optString("headimgurl", "");
                            int len = headImg.length();
                            // A head image URL ending in 0 has that last character replaced by 96;
                            // e.g. ".../abc/0" becomes ".../abc/96". Any other URL, including an
                            // empty one, is kept as is.
                            boolean endsWith = headImg.endsWith("0");
                            if (endsWith) {
                                len = len - 1;
                                headImg = headImg.subSequence(0, len) + "96";
                            }
                            // Builds {"data":{"id":unionid,"name":name,"url":headImg}}; unionid is
                            // an empty string when absent.
                            JSONObject userInfo = new JSONObject();
                            JSONObject data = new JSONObject();
                            data.put("id", unionid);
                            data.put("name", name);
                            data.put("url", headImg);
                            userInfo.put("data", data);
                            String userInfoJsonStr = userInfo.toString();
                            // The cache and its timestamp are written before resp runs, so a
                            // callback that reads the cache sees the new profile.
                            authManager.setUserInfoJson(mContext, userInfoJsonStr);
                            authManager.setLastRequestUserInfoTime(mContext, System.currentTimeMillis());
                            if (resp != null) {
                                resp.onResp(true, userInfoJsonStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resp != null) {
                                resp.onResp(false, mContext.getString(R.string.parse_json_error));
                            }
                        }
                    }
                }
            }
        }.start();
    }


    // Login results: 0 success, 1 cancelled, 2 failed
    public void authLogin() {
        // With no stored token a fresh authorization starts and nothing is logged. With a stored
        // token, endTime is compared to the current time in milliseconds. A passed end time goes
        // through refreshToken, whose result arrives later on its own thread. Otherwise ERR_OK is
        // reported at once on the caller's thread.
        SocialAuthManager.TokenInfo info = SocialAuthManager.getInstance().getTokenInfo(mContext, mAppKey);
        if (info == null) {
            requestCode();
        } else {
            long endTime = info.endTime;
            //accessToken过期了
            if (endTime < System.currentTimeMillis()) {
                refreshToken();
            } else {
                LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
                if (callback != null) {
                    callback.onLoginResult(LoginListener.ERR_OK);
                }
            }
            DebugLog.d("WechatAuth", "unionid=" + info.unionid);

        }
    }


    /**
     * Full refresh: reports success or failure to the listener and falls back to a new
     * authorization when the server rejects the refresh token.
     */
    public void refreshToken() {
        refreshToken(false);
    }

    /**
     * With isJustRefreshToken true this becomes a silent refresh. On success the stored token is
     * still updated, but no listener result is sent and a rejection does not start a new
     * authorization. With no stored token, nothing is requested and no callback fires in either
     * mode.
     */
    public void refreshToken(final boolean isJustRefreshToken) {
        new Thread() {
            @Override
            public void run() {
                SocialAuthManager authManager = SocialAuthManager.getInstance();
                SocialAuthManager.TokenInfo info = authManager.getTokenInfo(mContext, mAppKey);
                if (info != null) {
                    String refreshToken = info.refreshToken;
                    String url = String.format(URL_REFRESH_TOKEN, mAppKey, refreshToken);
                    String result = httpGet(url);
                    LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
                    if (TextUtils.isEmpty(result)) {
                        if (callback != null && !isJustRefreshToken) {
                            callback.onLoginResult(LoginListener.ERR_FAILED);
                        }
                    } else {
                        // Any body containing errcode counts as a rejection and is not parsed.
                        if (result.contains("errcode")) {
                            // refreshToken过期了，需要重新获取accessToken（请求授权‘snsapi_userinfo’）
                            if (!isJustRefreshToken) {
                                requestCode();
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Missing fields become null and still overwrite the stored
                                // values.
                                String accessToken = jsonObject.optString("access_token", null);
                                String newRefreshToken = jsonObject.optString("refresh_token", null);
                                String openId = jsonObject.optString("openid", null);
                                long start = System.currentTimeMillis();
                                // The end time is now plus expires_in seconds in milliseconds;
                                // e.g. expires_in 7200 gives start + 7,200,000. A missing
                                // expires_in makes the end equal to start, so the next authLogin
                                // treats the token as expired.
                                long end = start + jsonObject.optInt("expires_in", 0) * 1000;
                                info.accessToken = accessToken;
                                info.refreshToken = newRefreshToken;
                                info.openId = openId;
                                info.endTime = end;
                                info.lastRequestTime = System.currentTimeMillis();
                                // The same TokenInfo object loaded above is changed in place and
                                // saved back under the app key.
                                authManager.saveTokenInfo(mContext, mAppKey, info);
                                if (callback != null && !isJustRefreshToken) {
                                    callback.onLoginResult(LoginListener.ERR_OK);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null && !isJustRefreshToken) {
                                    callback.onLoginResult(LoginListener.ERR_FAILED);
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * Exchanges an authorization code for tokens using the app key and secret. An empty body or
     * one containing errcode reports ERR_FAILED. Otherwise the stored token is cleared first, the
     * raw body is handed to saveToken, and the refresh-token end time is recorded before ERR_OK is
     * sent.
     */
    public void requestToken(final String code) {
        new Thread() {
            @Override
            public void run() {
                String url = String.format(URL_REQUEST_TOKEN, mAppKey, mAppSecret, code);
                String result = httpGet(url);
                if (TextUtils.isEmpty(result)) {
                    LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
                    if (callback != null) {
                        callback.onLoginResult(LoginListener.ERR_FAILED);
                    }
                } else {
                    if (result.contains("errcode")) {
                        LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
                        if (callback != null) {
                            callback.onLoginResult(LoginListener.ERR_FAILED);
                        }
                    } else {
                        SocialAuthManager manager = SocialAuthManager.getInstance();
                        manager.clearToken(mContext, mAppKey);
                        DebugLog.d(TAG, "token response received");
                        SocialAuthManager.TokenInfo info = manager.saveToken(mContext, mAppKey, result);
                        manager.saveRefreshTokenEndTime(mContext, mAppKey);
                        LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
                        if (callback != null) {
                            callback.onLoginResult(LoginListener.ERR_OK);
                            DebugLog.d(TAG, "unionid=" + info.unionid);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Maps the SDK result onto listener results. Denial and any unlisted code report ERR_FAILED,
     * and cancellation reports ERR_USER_CANCEL. Only ERR_OK goes on to the token exchange, which
     * reports the final result itself from its own thread.
     */
    public void responseCode(SendAuth.Resp resp) {
        LoginListener callback = ShareManager.getInstance().getWechatAuthCallback();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (callback != null) {
                    callback.onLoginResult(LoginListener.ERR_FAILED);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (callback != null) {
                    callback.onLoginResult(LoginListener.ERR_USER_CANCEL);
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                DebugLog.d(TAG, String.format("response code result :"
                                + "country %s,lang %s, state %s,url %s,openId %s ",
                        resp.country, resp.lang, resp.state, resp.url, resp.openId));
                requestToken(resp.code);
                break;
            default:
                if (callback != null) {
                    callback.onLoginResult(LoginListener.ERR_FAILED);
                }
                break;
        }
    }

    /**
     * Filled in order with the access token, then the openid.
     */
    private static final String URL_ACCESS_USER_INFO = "https://api.weixin.qq"
            + ".adsnmsl/sns/userinfo?access_token=%s&openid=%s";

    /**
     * Filled in order with the app key, then the refresh token.
     */
    private static final String URL_REFRESH_TOKEN = "https://api.weixin.qq"
            + ".adsnmsl/sns/oauth2/refresh_token?appid=%s"
            + "&grant_type=refresh_token&refresh_token=%s";

    /**
     * Filled in order with the app key, the secret, then the authorization code.
     */
    private static final String URL_REQUEST_TOKEN = "https://api.weixin.qq"
            + ".adsnmsl/sns/oauth2/access_token?appid=%s"
            + "&secret=%s&code=%s&grant_type=authorization_code";


    /**
     * Blocking GET used by every network call in this class, which is why callers run it on their
     * own threads. It returns an empty string on any exception or on a status other than 200 or
     * 201, and callers treat that as failure through TextUtils.isEmpty. Reading stops at the first
     * empty line or at the end of the stream, and lines are joined without separators, e.g. a body
     * of "a\nb" returns "ab".
     */
    public static String httpGet(String uri) {
        String result = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Connecting may take up to 10 seconds and each read up to 5 seconds before an
            // exception is thrown, which then yields the empty result.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                        .getInputStream(), "UTF-8"), 2048);
                String line = null;
                while (!TextUtils.isEmpty((line = reader.readLine()))) {
                    buffer.append(line);
                }
                reader.close();
                result = buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including failures that happen before the response
            // was read.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }


}
