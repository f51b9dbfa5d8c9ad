package com.ixvotec;

import com.aiming.mdt.sdk.AdtAds;
import com.android.vending.billing.IInAppBillingService;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookStandIn;
import com.google.android.gms.common.PlayServicesStandIn;
import com.ijinshan.cloudconfig.store.CloudConfigStore;
import com.ironsource.mediationsdk.IronSource;
import com.ixvotec.util.ShadowNativeUtil;
import com.mopub.common.MoPub;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Base of the Robolectric tests. Robolectric keeps static state between tests, so the game's and
 * the SDKs' stand-ins and the default locale are reset after each test; the next test's app start
 * fills them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private final Locale locale = Locale.getDefault();

    @After
    public void resetStandIns() {
        Locale.setDefault(locale);
        ShadowNativeUtil.reset();
        Cocos2dxHelper.reset();
        CloudConfigStore.reset();
        FacebookStandIn.reset();
        PlayServicesStandIn.reset();
        AppLovinSdk.reset();
        IronSource.reset();
        MoPub.reset();
        AdtAds.reset();
        WXAPIFactory.reset();
        AppsFlyerLib.reset();
        IInAppBillingService.Stub.reset();
    }
}
