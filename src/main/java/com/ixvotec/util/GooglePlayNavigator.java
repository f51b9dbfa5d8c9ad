/*
 * Routes a URL toward the Play Store. Store URLs are launched directly when the store app is
 * available; other pages are first resolved to a store URL by an asynchronous fetcher while a
 * loading toast is shown. go2GooglePlay hands the URL back to an optional callback whenever no
 * store launch succeeded. The loading toast is shared state: a fetched result is acted on only
 * while the toast still exists, so closing it through closeLoadingTipsView drops a pending
 * navigation.
 */
package com.ixvotec.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.tile2.ui.view.ADLoadingTipsView;

/**
 * 跳转到GooglePlay导航器
 *
 * 没能打开Google Play时回调给对应的方法
 */
public class GooglePlayNavigator {
	public interface OpenCallback {
		public void onOpen(String url, boolean isGooglePlayUrl);
	}

	/**
	 * A URL counts as a store link only by its prefix, either of the two web prefixes or the
	 * market: scheme; null or empty yields false.
	 */
	public static boolean isGooglePlayUrl(String url) {
		if(!TextUtils.isEmpty(url)) {
			if(url.startsWith("https://play.google.adsnmsl") ||
                url.startsWith("http://play.google.adsnmsl") ||
				url.startsWith("market:")) {
				return true;
			}
		}
		return false;
	}
	
	public static void closeLoadingTipsView(){
		ADLoadingTipsView.removeMessageToast();
	}
	
	/**
	 * 转到google play 上找到对应的app
	 */
	public static void go2GooglePlay(Context context, String url, final OpenCallback callback){
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		//如果是Google Play的，就发送给google play跳转到google play
		boolean isGooglePlayUrl = isGooglePlayUrl(url);
		// done stays false for non-store URLs, when the store app is unavailable, or when the
		// launcher reports failure, and each of these falls through to the callback together with
		// the classification.
		boolean done = false;
		if (isGooglePlayUrl) {
			if (PackageUtils.isGPAvailable(context)) {
				done = GooglePlayLauncher.startGooglePlayByUrl(url, context);
			}
		}
		if(!done && callback != null) callback.onOpen(url, isGooglePlayUrl);
	}

	/**
	 * 去到GooglePlay相应地方，
	 * 如果传入的本身就是Google地址，直接跳转
	 * 如果是外部页面，那么需要拉取Google地址
	 */
	public static boolean smartGo2GooglePlay(final Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return false;
		}
		
		// A store URL returns false even though navigation was attempted; true only means an
		// asynchronous fetch was started.
		if(isGooglePlayUrl(url)) {
			go2GooglePlay(context, url, null);
		} else {
			GooglePlayUrlFetcher urlFetcher = new GooglePlayUrlFetcher(context);
			
			// 打开loading提示
			ADLoadingTipsView.showMessageToast(10000,false,true);
			urlFetcher.setRegisterListener(new GooglePlayUrlFetcher.UrlListener() {
				
				@Override
				public void GetGooglePlayUrlFinished(String url) {
					// 页面没有被关闭
					if (ADLoadingTipsView.hasLoadingTipsView()){
						// remove掉loading提示
						ADLoadingTipsView.removeMessageToast();
						go2GooglePlay(context, url, null);
					}
				}
			});
			urlFetcher.AsyncGetGooglePlayUrl(url);	
			return true;
		}
		return false;
	}
}
