// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app and no network. The IWXAPI it creates
// records registerApp and every request sent, and never answers by itself: a run or test answers a
// login by building a SendAuth.Resp and handing it to WechatAuth.responseCode. Holds the SDK's
// static state, with reset() for tests.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    private static final List<String> sRegisteredAppIds = new ArrayList<String>();
    private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                synchronized (sRegisteredAppIds) {
                    sRegisteredAppIds.add(id);
                }
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (sSentRequests) {
                    sSentRequests.add(req);
                }
                return true;
            }
        };
    }

    /** Test hook: the app ids registerApp was called with, in order. */
    public static List<String> getRegisteredAppIds() {
        synchronized (sRegisteredAppIds) {
            return Collections.unmodifiableList(new ArrayList<String>(sRegisteredAppIds));
        }
    }

    /** Test hook: every request sent, in order (the last one is the latest login request). */
    public static List<BaseReq> getSentRequests() {
        synchronized (sSentRequests) {
            return Collections.unmodifiableList(new ArrayList<BaseReq>(sSentRequests));
        }
    }

    /** Test hook: forgets all WeChat stand-in state (Robolectric keeps statics between tests). */
    public static void reset() {
        synchronized (sRegisteredAppIds) {
            sRegisteredAppIds.clear();
        }
        synchronized (sSentRequests) {
            sSentRequests.clear();
        }
    }
}
