/*
 * Checks the web pages the game opens: a page opened by URL is loaded in WebViewActivity's WebView
 * and then gets login changes and song lock states as javascript calls, while the event page
 * started without a URL gets the player's counts, info and login state put into WebViewStore.
 */
package com.ixvotec.webview.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvotec.GameTestCase;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.webview.ipc.store.WebViewStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends GameTestCase {

    @Test
    public void gamePageOpensAndHearsLoginAndSongLocks() {
        ni.startWebView("http://page.example/a", 2);
        idle();
        Intent intent = next();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The second argument 2 arrives as mode 3; the event page below gets mode 1.
        assertEquals(3, intent.getIntExtra("mode", 0));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The WebView is the first child of the activity's first content view.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("http://page.example/a", shadowOf(web).getLastLoadedUrl());

        ni.sendWebLoginstatus("in");
        idle();
        // The typeof guard skips the call on a page that has no onLoginStateChanged.
        assertEquals("javascript:if(typeof onLoginStateChanged==='function'){onLoginStateChanged(\"in\");}",
                shadowOf(web).getLastLoadedUrl());

        ShadowNativeUtil.unlockedSongs.add(12);
        ni.startGetUnLockState("[\"12\",\"34\"]");
        idle();
        // Song 12 is in the shadow's unlocked set and 34 is not, so the answer maps each requested
        // id string to its state.
        String unlocks = "{\"12\":true,\"34\":false}";
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("onSongLockCallback(" + unlocks + ")"));

        ni.startGetUnLockState("[\"12\",\"x\"]");
        idle();
        // The list with the non-numeric "x" does not replace the stored answer: both it and the
        // page's last load still hold the earlier one.
        assertEquals(unlocks, WebViewStore.getInstanse(page).getSongLockCallback());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("onSongLockCallback(" + unlocks + ")"));
    }

    @Test
    public void eventPageGetsPlayerData() {
        ShadowNativeUtil.items.put("diamond", 5);
        ShadowNativeUtil.items.put("gold", 7);
        ShadowNativeUtil.items.put("energy", 3);
        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"p\",\"name\":\"P\"}}");
        ShadowNativeUtil.answers.put("isLoginGameCenter", true);
        ni.startWebView();
        Intent intent = next();
        assertEquals("http://board.example/dttwt2/christmas.html", intent.getStringExtra("url"));
        assertEquals(1, intent.getIntExtra("mode", 0));
        WebViewStore store = WebViewStore.getInstanse(game);
        // The diamond, gold and energy counts are stored under diamond_count, coin_count and
        // life_count.
        assertEquals(5, store.getIntValue("diamond_count"));
        assertEquals(7, store.getIntValue("coin_count"));
        assertEquals(3, store.getIntValue("life_count"));
        assertEquals("{\"data\":{\"id\":\"p\",\"name\":\"P\"}}", store.getUseInfo());
        assertTrue(store.isLoginGameService());
    }
}
