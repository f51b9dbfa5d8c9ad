/*
 * Checks WechatAuth's login paths against three things: WeChat SDK classes whose sent requests and
 * registered app ids the test reads back, the token cache in SocialAuthManager, and a local HTTPS
 * server. Before each test a LoginListener is installed on ShareManager. It appends every result
 * code, or "asked" when app auth is requested, to heard in arrival order, and it is removed after
 * the test. Network results arrive on other threads and reach the main looper. waitFor therefore
 * polls up to 500 times at 10 ms, about five seconds, idling the looper each round, and then
 * asserts the condition.
 */
package com.ixvotec.tiles2_cn.wxapi.auth;

import android.content.Context;
import android.os.Looper;

import com.ixvotec.AppTestCase;
import com.ixvotec.LocalHttps;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.SocialAuthManager;
import com.ixvotec.sharebase.login.LoginListener;
import com.ixvotec.wechat.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WechatAuthTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks may add entries from worker threads while the test reads the
     * list.
     */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());
    private WechatAuth auth;

    @Before
    public void listen() {
        ShareManager.getInstance().setWechatAuthCallback(new LoginListener() {
            @Override
            public void onLoginResult(int errorCode) {
                heard.add(errorCode);
            }

            @Override
            public void callAppAuth() {
                heard.add("asked");
            }
        });
        auth = new WechatAuth(app, "wxkey", "secret");
    }

    @After
    public void unlisten() {
        ShareManager.getInstance().setWechatAuthCallback(null);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static SendAuth.Resp resp(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Every response carries the same code, so only errCode varies between calls.
        resp.code = "code-1";
        return resp;
    }

    @Test
    public void loginAsksWeChatForCodeAndPassesItsAnswer() {
        // With no cached token, login registers the app id, sends a SendAuth request with the
        // snsapi_userinfo scope, and calls callAppAuth.
        auth.authLogin();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getSentRequests().get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals(asList("wxkey"), WXAPIFactory.getRegisteredAppIds());
        auth.responseCode(resp(BaseResp.ErrCode.ERR_USER_CANCEL));
        auth.responseCode(resp(BaseResp.ErrCode.ERR_AUTH_DENIED));
        // A cancelled answer is reported as 1 and a denied one as 2.
        assertEquals(asList("asked", 1, 2), heard);
    }

    @Test
    public void cachedTokenLogsInAndUnreachableServerFails() throws Exception {
        SocialAuthManager tokens = SocialAuthManager.getInstance();
        // A token expiring in 7200 seconds logs in at once with 0; no request or wait is needed.
        tokens.saveToken(app, "wxkey", "{\"access_token\":\"at\",\"refresh_token\":\"rt\",\"openid\":\"o\",\"expires_in\":7200}");
        auth.authLogin();
        assertEquals(asList(0), heard);

        // With expires_in at -60 the token is already expired, so login goes to the network and
        // fails with 2. The ERR_OK answer that follows fails the same way.
        tokens.saveToken(app, "wxkey", "{\"access_token\":\"at2\",\"refresh_token\":\"rt\",\"openid\":\"o\",\"expires_in\":-60}");
        auth.authLogin();
        waitFor(() -> heard.size() == 2);
        auth.responseCode(resp(BaseResp.ErrCode.ERR_OK));
        waitFor(() -> heard.size() == 3);
        assertEquals(asList(0, 2, 2), heard);
        // Neither failure falls back to asking the WeChat app, and the cached access token is left
        // as at2.
        assertTrue(WXAPIFactory.getSentRequests().isEmpty());
        assertEquals("at2", tokens.getTokenInfo(app, "wxkey").accessToken);

        auth.accessUserInfo("at2", "o", (ok, data) -> heard.add(ok + ":" + data));
        waitFor(() -> heard.size() == 4);
        // With no server to answer, accessUserInfo reports false together with the network_error
        // string.
        assertEquals("false:" + app.getString(R.string.network_error), heard.get(3));
    }

    @Test
    public void userInfoKeepsThePlayerPictureUrlWhole() throws Exception {
        // LocalHttps answers hosts starting with "api.weixin." with status 200 and this profile
        // JSON.
        try (LocalHttps api = new LocalHttps("api.weixin.", 200,
                "{\"nickname\":\"Li\",\"unionid\":\"u1\",\"headimgurl\":\"http://wx.qlogo.cn/mmopen/abc/0\"}")) {
            auth.accessUserInfo("at", "o", (ok, data) -> heard.add(ok + ":" + data));
            waitFor(() -> heard.size() == 1);
        }
        String info = (String) heard.get(0);
        assertTrue(info, info.startsWith("true:"));
        // The trailing "/0" of the picture URL is replaced by "/96", and the rest of the URL is
        // kept unchanged. substring(5) strips the "true:" prefix before the JSON is parsed.
        assertEquals("http://wx.qlogo.cn/mmopen/abc/96",
                new JSONObject(info.substring(5)).getJSONObject("data").getString("url"));
    }
}
