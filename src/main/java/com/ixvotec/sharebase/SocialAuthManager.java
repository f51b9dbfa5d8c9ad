/*
 * Stores social-login data in Android SharedPreferences. It keeps three kinds of record: QQ user
 * details in a preferences file per code, WeChat tokens in another file per code, and one shared
 * "user_info_name.xml" file holding a user-info JSON string and the time of its last request.
 * saveToken parses a token JSON response, stamps the request time and writes it, and getTokenInfo
 * reads it back. The refresh-token end time is written only by saveRefreshTokenEndTime, so it must
 * be called separately after a save. One instance is shared through getInstance.
 */
package com.ixvotec.sharebase;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialAuthManager {

    public static SocialAuthManager getInstance()
    {
        // The instance is created when SingletonHolder is first initialised, on the first call
        // here, and the JVM runs that class initialisation only once.
        return SingletonHolder.INSTANCE;
    }

    public void clearQQUserInfo(Context context, String code)
    {
        // Each code gets its own preferences file, so code "abc" maps to "qq_infoabc" and clearing
        // it leaves other codes alone.
        String key = "qq_info" + code;
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }

    public void clearToken(Context context, String code) {
        String key = "wechat_token_";
        key += code;
        SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.clear();
        editor.commit();
    }

    public long getLastRequestUserInfoTime(Context context)
    {
        // Returns 0 when no time has ever been stored.
        return context.getSharedPreferences("user_info_name.xml", Context.MODE_PRIVATE).
                getLong("user_info_last_request_time", 0L);
    }

    public QQUserInfo getQQUserInfo(Context context, String code)
    {
        String key = "qq_info" + code;
        SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Missing keys leave the string fields null and endTime 0, so a non-null object comes back
        // even when nothing was saved.
        QQUserInfo info = new QQUserInfo();
        info.payToken = shared.getString("pay_token", null);
        info.openId = shared.getString("open_id", null);
        info.pfKey = shared.getString("pfkey", null);
        info.accessToken = shared.getString("access_token", null);
        info.nickName = shared.getString("nick_name", null);
        info.iconUrl = shared.getString("icon_url", null);
        info.endTime = shared.getLong("end_time", 0L);
        return info;
    }

    public TokenInfo getTokenInfo(Context context, String code) {
        String key = "wechat_token_";
        key += code;
        SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String token = shared.getString("key_access_token", null);
        // Null means no access token is stored for this code, and no other field is read then.
        TokenInfo tokenInfo = null;
        if (token != null) {
            tokenInfo = new TokenInfo();
            // If no expiry is stored, the current time is used, so the token reads as expiring
            // now.
            tokenInfo.endTime = shared.getLong("key_expires", System.currentTimeMillis());
            tokenInfo.accessToken = token;
            tokenInfo.refreshToken = shared.getString("key_refresh_token", null);
            tokenInfo.openId = shared.getString("key_open_id", null);
            tokenInfo.unionid = shared.getString("key_union_id", null);
            tokenInfo.lastRequestTime = shared.getLong("key_request_access_token_time", System.currentTimeMillis());
            // Stays -1 until saveRefreshTokenEndTime has run for this code, because saveTokenInfo
            // never writes this key.
            tokenInfo.refreshTokenEndTime = shared.getLong("key_refresh_token_endtime", -1L);
        }
        return tokenInfo;
    }

    public String getUserInfoJson(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_info_name.xml", Context.MODE_PRIVATE);
        return pref.getString("user_info_json_content", null);
    }

    public void saveQQUserInfo(Context context, QQUserInfo info, String code)
    {
        // A null info leaves any stored record unchanged.
        if (info == null) {
            return;
        }
        String key = "qq_info" + code;
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString("pay_token", info.payToken);
        editor.putString("open_id", info.openId);
        editor.putString("pfkey", info.pfKey);
        editor.putString("access_token", info.accessToken);
        editor.putString("nick_name", info.nickName);
        editor.putString("icon_url", info.iconUrl);
        editor.putLong("end_time", info.endTime);
        editor.commit();
    }

    public void saveRefreshTokenEndTime(Context context, String code) {
        String key = "wechat_token_";
        key += code;
        SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // 30天后过期，提前5秒
        editor.putLong("key_refresh_token_endtime",  2592000000L + System.currentTimeMillis() - 5000L);
        editor.commit();
    }

    public TokenInfo saveToken(Context context, String code, String resp) {
        // Null after a JSONException, in which case saveTokenInfo skips the write and the earlier
        // token stays stored.
        TokenInfo tk = parseTokenJson(resp);
        if (tk != null) {
            tk.lastRequestTime = System.currentTimeMillis();
        }
        saveTokenInfo(context, code, tk);
        return tk;
    }

    /**
     * Only the keys put below are overwritten, so a stored refresh-token end time survives a new
     * save, while clearToken removes it along with everything else.
     */
    public void saveTokenInfo(Context context, String code, TokenInfo data) {
        if (data == null) {
            return;
        }
        String key = "wechat_token_";
        key += code;
        SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("key_access_token", data.accessToken);
        editor.putString("key_refresh_token", data.refreshToken);
        editor.putLong("key_expires", data.endTime);
        editor.putString("key_open_id", data.openId);
        editor.putString("key_union_id", data.unionid);
        editor.putLong("key_request_access_token_time", data.lastRequestTime);
        editor.commit();
    }

    public void setLastRequestUserInfoTime(Context context, long time)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info_name.xml", Context.MODE_PRIVATE).edit();
        editor.putLong("user_info_last_request_time", time);
        editor.commit();
    }

    public void setUserInfoJson(Context context, String json)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info_name.xml", Context.MODE_PRIVATE).edit();
        editor.putString("user_info_json_content", json);
        editor.commit();
    }

    private TokenInfo parseTokenJson(String jsonString) {
        TokenInfo data = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            data = new TokenInfo();
            data.accessToken = json.optString("access_token", null);
            // expires_in is in seconds and is scaled to milliseconds: with 7200 the end time is
            // now plus 7,200,000 ms, and a missing value gives now.
            data.endTime = System.currentTimeMillis() + json.optInt("expires_in", 0) * 1000;
            data.refreshToken = json.optString("refresh_token", null);
            data.openId = json.optString("openid", null);
            data.unionid = json.optString("unionid", null);
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards the half-filled object so that callers receive null on malformed JSON.
            data = null;
        }
        return data;
    }

    public static class QQUserInfo
    {
        public String accessToken;
        public long endTime;
        public String iconUrl;
        public String nickName;
        public String openId;
        public String payToken;
        public String pfKey;
    }

    static final class SingletonHolder
    {
        static final SocialAuthManager INSTANCE = new SocialAuthManager();
    }

    /**
     * Not a static class, so it can only be created with an enclosing SocialAuthManager, as the
     * methods above do.
     */
    public class TokenInfo
    {
        public String accessToken;
        public long endTime;
        public long lastRequestTime;
        public String openId;
        public String refreshToken;
        public long refreshTokenEndTime;
        public String unionid;
    }
}
