/*
 * Robolectric tests for how NativeInterface.doAction codes reach billing: 0 asks for prices, 3
 * buys, 6 lists subscriptions, and 7 and 8 buy subscriptions. Each result arrives through a named
 * ShadowNativeUtil callback, which answer() waits for and unwraps. Every test first releases the
 * shared PayUtil instance, then sets up a new AppActivity.
 */
package com.ixvotec.pay;

import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.pay.PayUtil;
import com.ijinshan.cloudconfig.store.CloudConfigStore;
import com.ixvotec.AppTestCase;
import com.ixvotec.base.PayAdapter;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTestCase {
    private final NativeInterface game = NativeUtil.getNativeInterface();

    @Before
    public void startGame() {
        PayUtil.getInstance().release();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static Object answer(String name) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round.
        for (int i = 0; i < 500 && ShadowNativeUtil.calls(name).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShadowNativeUtil.Call> calls = ShadowNativeUtil.calls(name);
        // Exactly one call is required, so a repeated callback fails the test with the callback
        // name as the message.
        assertEquals(name, 1, calls.size());
        // A single argument is returned as itself and several as the whole list. For example,
        // subscribePayCallback's three strings compare against asList("", "", "").
        return calls.get(0).args.size() == 1 ? calls.get(0).args.get(0) : calls.get(0).args;
    }

    @Test
    public void purchaseIsAnsweredUnpaid() throws Exception {
        // A purchase returns "" at once, and its result comes later through payCallback.
        assertEquals("", game.doAction(3, "diamond_100", "", ""));
        assertEquals(PayAdapter.PAY_FAIL, answer("payCallback"));
        // A failed purchase must send no order or consume info and add no items.
        assertTrue(ShadowNativeUtil.calls("sendOrderInfo").isEmpty());
        assertTrue(ShadowNativeUtil.calls("sendConsumeInfo").isEmpty());
        assertTrue(ShadowNativeUtil.items.isEmpty());
    }

    @Test
    public void pricesComeFromTheStoreForTheCloudProducts() throws Exception {
        // The SKU list in section_common is comma-separated with a space; both entries come back
        // as priced products, in list order.
        CloudConfigStore.getInstanse().save("1", new JSONArray().put(new JSONObject().put("id", 2)
                .put("name", "section_common").put("data", "{\"cloud_key_gp_inapp_skus\":\"diamond_100, gold_5\"}")));
        game.doAction(0, "", "", "");
        JSONArray prices = new JSONArray((String) answer("getPriceCallback"));
        assertEquals(2, prices.length());
        assertEquals("gold_5", prices.getJSONObject(1).getString("productId"));
        assertEquals("$0.99", prices.getJSONObject(1).getString("price"));
    }

    @Test
    public void subscriptionInfoListsTheSubscriptionsAndPurchasesFail() throws Exception {
        game.doAction(6, "week_gp_001", "", "");
        String info = (String) answer("getSubscribeInfoCallback");
        assertTrue(info, info.contains("week_gp_001") && info.contains("month_gp_001") && info.contains("year_gp_001"));

        game.doAction(7, "week_gp_001", "{\"uuid\":\"u1\",\"free\":1}", "");
        assertEquals(asList("", "", ""), answer("subscribePayCallback"));
        // Clearing is needed because answer() requires exactly one subscribePayCallback call.
        ShadowNativeUtil.calls.clear();
        game.doAction(8, "month_gp_001", "{\"uuid\":\"u1\"}", "");
        assertEquals(asList("", "", ""), answer("subscribePayCallback"));
    }

    @Test
    public void billingUnavailableAnswersEmptyAndFailed() throws Exception {
        // With billing unsupported, prices and subscription info come back empty and a purchase
        // fails.
        IInAppBillingService.Stub.setBillingSupported(false);
        game.doAction(0, "", "", "");
        assertEquals("", answer("getPriceCallback"));
        game.doAction(3, "diamond_100", "", "");
        assertEquals(PayAdapter.PAY_FAIL, answer("payCallback"));
        game.doAction(6, "week_gp_001", "", "");
        assertEquals("", answer("getSubscribeInfoCallback"));
    }
}
