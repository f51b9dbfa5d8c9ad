package com.ixvotec.webview.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.image.ImagePreloader;
import com.ixvotec.webview.ipc.store.WebViewStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * In-app web page, run in the ":web" process. The page reads what the UI process stored in
 * WebViewStore through the JavaScript object "ixvotec", and is told of changes (WebBroadcast)
 * through the page functions onLoginStateChanged(status) and onSongLockCallback(json).
 * Modes: 0 plain page, 1 event page, 2 feedback page, 3 page opened from the game's list.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_MODE = "mode";
    private static final String JS_OBJECT = "ixvotec";

    /** The showing instance: set in onCreate, cleared in onDestroy. */
    public static WeakReference<Activity> sWebViewActivity;

    private WebView webView;
    private int mode;

    private final BroadcastReceiver storeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getStringExtra(WebBroadcast.EXTRA_WHAT);
            WebViewStore store = WebViewStore.getInstanse(context);
            if (WebBroadcast.WHAT_LOGIN_STATE.equals(what)) {
                callPage("onLoginStateChanged", JSONObject.quote(store.getLoginStatus()));
            } else if (WebBroadcast.WHAT_SONG_LOCK.equals(what)) {
                String json = store.getSongLockCallback();
                callPage("onSongLockCallback", TextUtils.isEmpty(json) ? "{}" : json);
            }
        }
    };

    public static void StartWebViewActivity(Context ctx, String url, int mode) {
        if (ctx == null) {
            ctx = GameApp.mContext;
        }
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_MODE, mode);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start failed: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sWebViewActivity = new WeakReference<Activity>(this);
        String url = getIntent().getStringExtra(EXTRA_URL);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CachedImageClient());
        webView.addJavascriptInterface(new PageBridge(), JS_OBJECT);

        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        IntentFilter filter = new IntentFilter(WebBroadcast.ACTION_STORE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(storeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(storeReceiver, filter);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share started from the page (webFBShare) gets its result here.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (sWebViewActivity != null && sWebViewActivity.get() == this) {
            sWebViewActivity = null;
        }
        if (webView != null) {
            unregisterReceiver(storeReceiver);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void callPage(String function, String arg) {
        if (webView != null) {
            webView.loadUrl("javascript:if(typeof " + function + "==='function'){" + function + "(" + arg + ");}");
        }
    }

    /**
     * Serves images that ImagePreloader cached; everything else loads from the network.
     */
    private static class CachedImageClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            File cached = ImagePreloader.getCachedFile(url);
            if (cached != null) {
                try {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    return new WebResourceResponse(mime == null ? "image/*" : mime, null,
                            new FileInputStream(cached));
                } catch (IOException e) {
                    Log.e(TAG, "cached image " + url + ": " + e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * What the page can read and do, as the JavaScript object "ixvotec".
     */
    private class PageBridge {
        @JavascriptInterface
        public int getMode() {
            return mode;
        }

        @JavascriptInterface
        public String getLoginStatus() {
            return WebViewStore.getInstanse(WebViewActivity.this).getLoginStatus();
        }

        @JavascriptInterface
        public boolean isLoginGameService() {
            return WebViewStore.getInstanse(WebViewActivity.this).isLoginGameService();
        }

        @JavascriptInterface
        public String getUserInfo() {
            return WebViewStore.getInstanse(WebViewActivity.this).getUseInfo();
        }

        @JavascriptInterface
        public int getIntValue(String key) {
            return WebViewStore.getInstanse(WebViewActivity.this).getIntValue(key);
        }

        @JavascriptInterface
        public String getStringValue(String key) {
            return WebViewStore.getInstanse(WebViewActivity.this).getStringValue(key);
        }

        @JavascriptInterface
        public String getSongLockCallback() {
            return WebViewStore.getInstanse(WebViewActivity.this).getSongLockCallback();
        }

        @JavascriptInterface
        public void fbShare(final int scene, final String title, final String content,
                            final String imageUrl, final String targetUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.getInstance().webFBShare(scene, title, content, imageUrl, targetUrl);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
