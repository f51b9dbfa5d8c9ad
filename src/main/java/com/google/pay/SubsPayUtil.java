/*
 * Drives Google Play subscription purchases through one shared instance. Callers set a bit in
 * callMethodFlag for each pending request and start an inventory query. When the query returns,
 * owned purchases are cached in subsPurchases, SKUs still free for reuse are kept in
 * mSkuReplaceList, and each flagged request is answered. A purchase first sends the user data,
 * plus lapsed tokens of the same period, to the subscription server, and the server's status
 * decides which SKU doPay launches. Results and failures go back through the PayCallback set
 * beforehand.
 */
package com.google.pay;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ixvotec.base.PayCallback;
import com.google.pay.util.IabHelper;
import com.google.pay.util.IabResult;
import com.google.pay.util.Inventory;
import com.google.pay.util.Purchase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubsPayUtil implements
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.QueryInventoryFinishedListener{

	private static final String URL_HOST = "https://subs-server.example/wtserver/get/req?";
	/**
	 * Passed to both purchase launch flows in doPay.
	 */
	private static final int SUBS_REQUEST_CODE = 1002;
	private static SubsPayUtil instance = null;
	private PayCallback mPayCallback;

	/**
	 * Arguments of screenPageSubscribePay, held until the inventory query finishes and bit 4
	 * replays them into subscribePay; payFailure resets them to empty.
	 */
	private String mScreenPageProId = "";
	private String mScreenPageToken = "";
	private String mScreenPageData = "";
	private String mScreenPageAppid = "";

	private IInAppBillingService billingservice;

	/**
	 * The base SKUs whose details callBackSubscribeInfo requests.
	 */
	public String[] mSubsProductSku = { "week_gp_001", "month_gp_001",
			"year_gp_001" };

	/**
	 * replaceNewSku skips this SKU unless the caller's data carried a nonzero free field.
	 */
	private String mFreeID = "week_gp_001";
	/**
	 * Pool of interchangeable SKUs, nine per period, where the period is the text before the first
	 * underscore; every entry is looked up in the inventory, and the unowned ones become
	 * replacement candidates.
	 */
	public String[] mSkuRotateTable = { "week_gp_001", "week_gp_002",
			"week_gp_003", "week_gp_004", "week_gp_005", "week_gp_006",
			"week_gp_007", "week_gp_008", "week_gp_009",

			"month_gp_001", "month_gp_002", "month_gp_003", "month_gp_004",
			"month_gp_005", "month_gp_006", "month_gp_007", "month_gp_008",
			"month_gp_009",

			"year_gp_001", "year_gp_002", "year_gp_003", "year_gp_004",
			"year_gp_005", "year_gp_006", "year_gp_007", "year_gp_008",
			"year_gp_009",

	};

	private String mAndroidId = "";
	/**
	 * Owned purchases from the last handled inventory query; null until queryAsyFinished first
	 * fills it.
	 */
	private ArrayList<Purchase> subsPurchases;
	private ArrayList<String> mSkuReplaceList = new ArrayList<String>();
	/**
	 * Set when queryAsy starts a query; queryAsyFinished ignores successful results while it is
	 * false.
	 */
	private boolean isQueryInventory = false;

	/**
	 * 待处理调用的位标志：1 订阅状态，2 订阅信息，4 订阅支付
	 */
	private int callMethodFlag = 0;

	private static final int PROID_REPLACE_EXIST = 0;
	/**
	 * Bit values for callMethodFlag; the pay request uses the literal 4 rather than a named
	 * constant.
	 */
	private static final int PROID_HAS_SUBS = 1;
	private static final int PROID_CANCEL_EXIST = 1 << 1;

	private SubsPayUtil() {
	}

	/**
	 * Creates the instance on the first call, so all the fields below are shared by every caller.
	 */
	public static SubsPayUtil getInstance() {
		if (instance == null) {
			instance = new SubsPayUtil();
		}
		return instance;
	}

	public void setPayCallback(PayCallback callback) {
		mPayCallback = callback;
	}

	/**
	 * When billing is not ready, this only calls initInApp, so no query runs on this call; a false
	 * or thrown result answers the pending flags through sendFailure. Without subscription support
	 * it fails at once.
	 */
	private void queryAsy() {
		
		isQueryInventory = true;
		if(PayUtil.getInstance().getIba() == null) {
			PayUtil.getInstance().setIpaIsOk(false);
		}
		if(!PayUtil.getInstance().getIpaIsOk()){
			try {
				if(!PayUtil.getInstance().initInApp()){
					sendFailure();
				}
			} catch(Exception e) {
				isQueryInventory = false;
				sendFailure();
			}
		} else {
			if (!PayUtil.getInstance().subscriptionsSupported()) {
				sendFailure();
				isQueryInventory = false;
				return;
			}
			
			// The result comes back through onQueryInventoryFinished.
			PayUtil.getInstance().getIba().queryInventoryAsync(this);
		}
		
	}

	public void getSubscribeState(String payload) {
		callMethodFlag |= PROID_HAS_SUBS;
		queryAsy();
	}

	/**
	 * Bit 2 makes a finished query call callBackSubscribeInfo.
	 */
	public void getSubscribeInfo(String payload) {
		callMethodFlag |= PROID_CANCEL_EXIST;
		queryAsy();

	}

	/**
	 * Fetches details for the three base SKUs on a worker thread through billing API version 3 and
	 * passes the DETAILS_LIST, in its toString form, to onGetSubscribeInfoCallback; on an
	 * exception or a missing list, the callback gets an empty string.
	 */
	public void callBackSubscribeInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String details = "";
				ArrayList<String> skuSubsList = new ArrayList<String>();

				// 将订阅品名加到搜索列表
				for (int i = 0; i < mSubsProductSku.length; i++) {
					skuSubsList.add(mSubsProductSku[i]);
				}

				billingservice = PayUtil.getInstance().getIba().getService();
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuSubsList);

				try {
					Bundle skuDetails = billingservice.getSkuDetails(3,
							PayUtil.getInstance().getContext().getPackageName(),
							"subs", querySkus);

					ArrayList<String> responeList = skuDetails
							.getStringArrayList("DETAILS_LIST");
					if (responeList != null) {
						details = responeList.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mPayCallback != null) {
					mPayCallback.onGetSubscribeInfoCallback(details);
				}

			}
		}).start();

		// Runs right after the thread starts, not when the details arrive.
		isQueryInventory = false;

	}

	public void subscribePay(final String proId, final String token,
			final String data, final String appid, String payLoad) {

		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(proId)) {
			payFailure("", "");
			return;
		}

		try {
			final JSONObject json = new JSONObject(data);
			JSONArray jsonarray = new JSONArray();
			// The array is added before it is filled, and later puts land in the same array that
			// json serializes.
			json.put("tokens", jsonarray);

			String uuid = json.optString("uuid");
			String socialId = json.optString("socialId");
			int platformType = json.optInt("platformType");
			int free = json.optInt("free");
			json.put("uuid", uuid);
			json.put("socialId", socialId);
			json.put("platformType", platformType);
			// Collects tokens of owned, non-renewing purchases in the same period as proId: for
			// proId month_gp_003 the prefix is month, so a lapsed month_gp_001 is sent as tk and
			// pid, while year_gp_002 is not.
			if (subsPurchases != null && subsPurchases.size() > 0) {

				for (Purchase purchase : subsPurchases) {

					if (!purchase.isAutoRenewing()
							&& TextUtils.equals(proId.split("_")[0],
									purchase.getSku().split("_")[0])) {
						JSONObject jsonOneToken = new JSONObject();
						jsonOneToken.put("tk", purchase.getToken());
						jsonOneToken.put("pid", purchase.getSku());

						jsonarray.put(jsonOneToken);

					}
				}

			}

			// The Android ID read and the blocking server request run off the calling thread;
			// mAndroidId is later returned with a successful purchase.
			new Thread(new Runnable() {

				@Override
				public void run() {

					mAndroidId = getAndroidId();
					requestReplaceSku(proId, token, json.toString(), appid,
							free);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("vip", e.getMessage());
			payFailure("", "");
		}

	}

	/**
	 * Stores the arguments and sets bits 4 and 1, so the purchase starts only after a fresh
	 * inventory query has refreshed subsPurchases and the candidate pool.
	 */
	public void screenPageSubscribePay(String proId, String token,
			String userInfo, String appId) {

		mScreenPageProId = proId;
		mScreenPageToken = token;
		mScreenPageData = userInfo;
		mScreenPageAppid = appId;

		callMethodFlag |= 4;
		getSubscribeState("");
	}

	/**
	 * payLoad is the purchase token of the subscription being replaced. When it matches an owned
	 * purchase with a different SKU, the old SKU is passed so the buy replaces it; otherwise a
	 * plain subscription flow starts.
	 */
	public void doPay(final String sku, String payLoad) {

		boolean failed = false;
		if (!PayUtil.getInstance().getIpaIsOk()
				|| TextUtils.isEmpty(sku)) {
			failed = true;
		}

		if (!failed) {

			// replaceNewSku returns this marker when no candidate is left, and it is forwarded as
			// the first callback argument instead of launching a purchase.
			if (TextUtils.equals(sku, "already_subscribed_tip")) {
				if (mPayCallback != null) {
					mPayCallback.onSubscribePayCallback(sku, "", "");
				}
				return;
			}

			try {

				final ArrayList<String> oldsku = new ArrayList<String>();
				// Kept so that a failed result can be matched against owned purchases.
				mCurrentBuyItem = sku;
				if (subsPurchases != null) {
					for (Purchase purchase : subsPurchases) {

						if (TextUtils.equals(purchase.getToken(), payLoad)) {
							oldsku.add(purchase.getSku());
							break;
						}
					}
				}

				final Activity activity = ((Activity) PayUtil.getInstance()
						.getContext());

				if (oldsku.size() > 0 && !TextUtils.equals(oldsku.get(0), sku)) {
					PayUtil.getInstance().getIba().launchPurchaseFlow(activity, sku, "subs", oldsku,
							SUBS_REQUEST_CODE, this, "");
				} else {
					PayUtil.getInstance().getIba().launchSubscriptionPurchaseFlow(activity, sku,
							SUBS_REQUEST_CODE, this, "");
				}

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

		}

		if (failed) {

			if (mPayCallback != null) {
				mPayCallback.onSubscribePayCallback("", "", "");
			}
		}

	}
	private String mCurrentBuyItem = "";
	/**
	 * On success, passes the signature, the original JSON and the Android ID read in subscribePay.
	 * On failure with error code 6, if the attempted SKU is owned and auto-renewing, reports
	 * already_subscribed_tip; every other failure reports empty strings.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {

		if (result.isSuccess()) {
			if (mPayCallback != null) {
				if (info != null) {
					mPayCallback.onSubscribePayCallback(info.getSignature(),
							info.getOriginalJson(), mAndroidId);
				} else {
					payFailure("", "");
				}

			}
		} else {

			if (null != subsPurchases
					&& !TextUtils.isEmpty(mCurrentBuyItem)) {
				for (Purchase purchase : subsPurchases) {
					if (TextUtils
							.equals(mCurrentBuyItem, purchase.getSku()) && purchase.isAutoRenewing() && result.getError() == 6){
						Log.d("zzb", "该服务已订阅过，不要再订阅了");
						mCurrentBuyItem = "";
						payFailure("already_subscribed_tip", "");
						return;
					}
				}
			}
			payFailure("", "");
		}

	}

	/**
	 * Reports a failed purchase and clears the stored screen-page arguments so they do not carry
	 * into the next request.
	 */
	public void payFailure(String error, String originalInfo) {

		if (mPayCallback != null) {

			mPayCallback.onSubscribePayCallback(error, originalInfo, "");

		}

		mScreenPageProId = "";
		mScreenPageToken = "";
		mScreenPageData = "";
		mScreenPageAppid = "";

	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		queryAsyFinished(result, inv);

	}

	public void queryAsyFinished(IabResult result, Inventory inv) {
		if (result.isFailure()) {
			sendFailure();
			return;
		}

		if (isQueryInventory) {

			// Rebuilds the candidate pool from all 27 rotate SKUs minus every owned one; if
			// week_gp_001 and week_gp_002 are owned, the first week candidate becomes week_gp_003.
			mSkuReplaceList.clear();
			mSkuReplaceList.addAll(Arrays.asList(mSkuRotateTable));

			subsPurchases = new ArrayList<Purchase>();

			for (int i = 0; i < mSkuRotateTable.length; i++) {

				Purchase pr = inv.getPurchase(mSkuRotateTable[i]);

				// 已购买的品名不能再用于替换
				if (pr != null) {
					subsPurchases.add(pr);
					mSkuReplaceList.remove(pr.getSku());
				}
			}

			if ((callMethodFlag & PROID_HAS_SUBS) == PROID_HAS_SUBS) {

			}

			if ((callMethodFlag & PROID_CANCEL_EXIST) == PROID_CANCEL_EXIST) {
				callBackSubscribeInfo();
			}

			if ((callMethodFlag & 4) == 4) {
				subscribePay(mScreenPageProId, mScreenPageToken,
						mScreenPageData, mScreenPageAppid, "");
			}

			// Resets both markers so the next query answers only requests flagged after this
			// point.
			isQueryInventory = false;
			callMethodFlag = 0;
		}

	}

	/**
	 * Answers each pending request with its failure form (state -1, empty details, or payFailure),
	 * then clears all bits.
	 */
	public void sendFailure() {

		if (mPayCallback != null) {
			if ((callMethodFlag & PROID_HAS_SUBS) == PROID_HAS_SUBS) {
				mPayCallback.isSubscribeState(-1, "");
			}
			if ((callMethodFlag & PROID_CANCEL_EXIST) == PROID_CANCEL_EXIST) {
				mPayCallback.onGetSubscribeInfoCallback("");
			}
			if ((callMethodFlag & 4) == 4) {
				payFailure("", "");
			}
		}

		callMethodFlag = 0;
	}

	public void destroy() {

	}

	/**
	 * Sends the URL-encoded JSON as a GET query with protocol_ver 200015 and an appid header,
	 * blocking the calling thread until a reply or an exception; each failure path ends in
	 * payFailure.
	 */
	public void requestReplaceSku(String skucurr, String token, String data,
			String appid, int free) {

		try {

			data = URLEncoder.encode(data, "UTF-8");
			String partUrl = "protocol_ver=200015&data=" + data;
			String strurl = URL_HOST + partUrl;

			URL url = new URL(strurl);

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setConnectTimeout(10000);
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setRequestProperty("appid", appid);
				conn.connect();
				try {
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						StringBuffer sb = new StringBuffer();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"), 8192);
						String s;
						// Reading stops at the first empty line or at end of stream, since isEmpty
						// is true for both.
						while (!TextUtils.isEmpty(s = in.readLine())) {
							sb.append(s);
						}
						in.close();

						String result = sb.toString();
						
						
						
						
						if(!TextUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);

							final String protoVer = json.optString("protocol_ver"); // "protocol_ver":"200015"
							
							// Only replies that echo protocol 200015 with res_code 0 are acted on;
							// status 2 buys the SKU the server picked, 0 buys a local replacement,
							// and anything else fails.
							if(TextUtils.equals(protoVer, "200015")){
								
								int res_code = json.optInt("res_code"); 
								if(res_code == 0) {
									JSONObject jsonData = json.optJSONObject("data");
									int status = jsonData.optInt("status");
									
									final String skuServer = jsonData.optString("pro_id");
									
									if (status == 2) { // 有可以替换的订阅品名
										doPay(skuServer, token);
									} else if (status == 1) { // 不要再订阅了
										payFailure("", "");
									} else if (status == 0) { // 服务器已经记录了他的处方跳转信息，请继续购买
										doPay(replaceNewSku(skucurr, free), token);
									} else{
										payFailure("", "");
										Log.d("zzb", "status error："+status);
									}
									
									
								} else {
									payFailure("", "");
									Log.d("zzb", "res_code ="+res_code);
								}
							} else {
								payFailure("", "");
								Log.d("zzb", "http ="+conn.getResponseCode());
							}
						} else {
							payFailure("", "");
							Log.d("zzb", "result null");
						}
						
						
					} else{
						payFailure("", "");
						Log.d("zzb", "http error："+conn.getResponseCode());
					}
				}finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				payFailure("", "");
				Log.d("zzb", "result ="+e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			payFailure("", "");
			Log.d("zzb", "result ="+e.getMessage());
		}

	}
	

	/**
	 * Returns the first unowned SKU that shares skuCurr's period prefix, skipping mFreeID when
	 * free is 0. For example, with free 0 and week_gp_001 and week_gp_002 both unowned, skuCurr
	 * week_gp_005 gives week_gp_002. If nothing matches, it returns already_subscribed_tip; an
	 * empty skuCurr is returned unchanged.
	 */
	public String replaceNewSku(String skuCurr, int free) {
		if(!TextUtils.isEmpty(skuCurr)) {
			for (int i = 0; i < mSkuReplaceList.size(); i++) {
				if (free != 0 || !TextUtils.equals(mFreeID, mSkuReplaceList.get(i))){
					if (TextUtils.equals(skuCurr.split("_")[0] , mSkuReplaceList.get(i).split("_")[0])) {
		
						return mSkuReplaceList.get(i);
					}
				}
			}
			// 实在找不到订阅品名了
			skuCurr =  "already_subscribed_tip";
		}
		return skuCurr;
	}

	/**
	 * Called on the subscribePay worker thread just before the server request.
	 */
	public String getAndroidId() {
		String androidId = Settings.Secure.getString(PayUtil.getInstance()
				.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}
}
