/*
 * Helpers for push payloads, where nested JSON travels as strings inside a Bundle. getCampaignId
 * pulls the campaign id out of fb_push_payload. multiLanguageAdaptation overwrites the
 * fb_push_card alert text with the entry from multi_language that matches the language stored in
 * shared preferences, which getLanguageCode resolves. getBundle builds the same bundle shape from
 * a bundled asset file.
 */
package com.ixvotec.gcmPush;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;

import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading push payloads and localizing their text.
 */
public class PushUtil {
	public static final String ACTION_DEFAULT = "default";

	public static final String KEY_ALERT = "alert";
	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY = "body";
	public static final String KEY_MULTI_LANGUAGE = "multi_language";
	public static final String KEY_FB_PUSH_CARD = "fb_push_card";
	public static final String KEY_FB_PUSH_PAYLOAD = "fb_push_payload";
	public static final String KEY_FUNCTION_ID = "function_id";


	/**
	 * Upper-case keys of the multi_language JSON object. getLanguageCode returns one of these, and
	 * it is used directly as the lookup key.
	 */
	public static final String KEY_EN = "EN";
	public static final String KEY_TW = "TW";
	public static final String KEY_CN = "CN";
	public static final String KEY_JP = "JP";
	public static final String KEY_KR = "KR";
	public static final String KEY_DE = "DE";
	public static final String KEY_FR = "FR";
	public static final String KEY_ES = "ES";
	public static final String KEY_IT = "IT";
	public static final String KEY_PO = "PO";
	public static final String KEY_RU = "RU";
	public static final String KEY_AR = "AR";


	/**
	 * Lower-case language codes compared against the stored selected language. Dutch and Turkish
	 * have no key of their own and fall back to EN.
	 */
	public static final String EN_LANGUAGE = "en";
	public static final String KR_LANGUAGE = "ko";
	public static final String TR_LANGUAGE = "tr";
	public static final String NL_LANGUAGE = "nl";

	public static final String JP_LANGUAGE = "ja";
	public static final String ZH_LANGUAGE = "zh";
	public static final String DE_LANGUAGE = "de";
	public static final String ES_LANGUAGE = "es";
	public static final String FR_LANGUAGE = "fr";
	public static final String IT_LANGUAGE = "it";
	public static final String PO_LANGUAGE = "pt";

	public static final String AR_LANGUAGE = "ar";

	public static final String RU_LANGUAGE = "ru";

	/**
	 * Country codes that decide between CN and TW when the language is zh.
	 */
	public static final String CN_COUNTRY = "CN";
	public static final String TW_COUNTRY = "TW";


	public static final String KEY_PUSH = "push";
	public static final String KEY_DATA = "data";

	/**
	 * Field inside the fb_push_payload JSON that holds the campaign id used for deduplication.
	 */
	public static final String KEY_PUSH_PAYLOAD_CAMPAIGN_KEY = "campaign";

	@NonNull
	public static Bundle getBundle(int num) {
		Bundle bundle;
		try {
			InputStream inputStream = GameApp.mContext.getAssets().open("example"+num+".json");
			StringWriter writer = new StringWriter();
			IOUtils.copy(inputStream, writer, Charset.forName("UTF-8"));
			JSONObject jsonObject = new JSONObject(writer.toString());
			bundle = new Bundle();
			bundle.putString(KEY_FB_PUSH_PAYLOAD, jsonObject.getJSONObject(KEY_FB_PUSH_PAYLOAD).toString());
			bundle.putString(KEY_FB_PUSH_CARD, jsonObject.getJSONObject(KEY_FB_PUSH_CARD).toString());
			bundle.putString(KEY_MULTI_LANGUAGE, jsonObject.getJSONObject(KEY_MULTI_LANGUAGE).toString());
			bundle.putInt(KEY_FUNCTION_ID, jsonObject.getInt(KEY_FUNCTION_ID));
			writer.close();
			inputStream.close();
		} catch (Exception e) {
			Log.e("GCM_PushUtil", "Error while getting bundle", e);
			bundle = new Bundle();
		}

		return bundle;
	}

	/**
	 * Returns null when the payload is empty or missing, or when the campaign key is absent. In
	 * that last case getString throws a JSONException, which is caught here.
	 */
	public static String getCampaignId(Bundle data) {
		String campaignId = null;
		try {
			String fbPayload = data.getString(PushUtil.KEY_FB_PUSH_PAYLOAD);
			if (!TextUtils.isEmpty(fbPayload)) {
				JSONObject fbpayloadObj = new JSONObject(fbPayload);
				campaignId = fbpayloadObj.getString(PushUtil.KEY_PUSH_PAYLOAD_CAMPAIGN_KEY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return campaignId;
	}

	/**
	 * Edits the given bundle in place and returns that same bundle. Every early exit or caught
	 * exception returns it untouched.
	 */
	public static Bundle multiLanguageAdaptation(Bundle data) {
		try {
			String multLanStr = data.getString(KEY_MULTI_LANGUAGE);
			Log.d("GCM_PushUtil", "PushUtil  multLanStr:" + multLanStr);
			if(TextUtils.isEmpty(multLanStr)){
				return data;
			}
			JSONObject multLan = new JSONObject(multLanStr);
			String lanKey = getLanguageCode();
			Log.d("GCM_PushUtil", "PushUtil  lanKey:" + lanKey);

			// No translation for the selected key leaves the original text.
			if (multLan==null || multLan.isNull(lanKey)) {
				return data;
			}

			JSONObject lanObj = multLan.getJSONObject(lanKey);
			if (lanObj.isNull(KEY_ALERT)) {
				return data;
			}

			JSONObject srcAlert = lanObj.getJSONObject(KEY_ALERT);
			Log.d("GCM_PushUtil", "PushUtil  srcAlert:" + srcAlert.toString());

			String fbPushCard = data.getString(KEY_FB_PUSH_CARD);
			if(TextUtils.isEmpty(fbPushCard)){
				return data;
			}
			JSONObject fbPushCardObj = new JSONObject(fbPushCard);
			if (fbPushCardObj.isNull(KEY_ALERT)) {
				return data;
			}

			JSONObject fbPushAlert = fbPushCardObj.getJSONObject(KEY_ALERT);
			Log.d("GCM_PushUtil", "PushUtil  alert before edit:" + fbPushAlert.toString());

			// Only non-empty translated fields are copied. For example, with German selected and
			// multi_language {"DE":{"alert":{"title":"Hallo"}}}, only the title changes and the
			// original body stays.
			if (!srcAlert.isNull(KEY_TITLE)) {
				String title = srcAlert.getString(KEY_TITLE);
				if(!TextUtils.isEmpty(title)){
					fbPushAlert.put(KEY_TITLE, title);
				}
			}

			if (!srcAlert.isNull(KEY_BODY)) {
				String body = srcAlert.getString(KEY_BODY);
				if(!TextUtils.isEmpty(body)){
					fbPushAlert.put(KEY_BODY, body);
				}
			}

			Log.d("GCM_PushUtil", "PushUtil  alert after  edit:" + fbPushAlert.toString());

			fbPushCardObj.put(KEY_ALERT, fbPushAlert);
			// The card is serialized again, because the bundle stores it as a string; edits to the
			// JSON objects reach the bundle only through this put.
			data.putString(PushUtil.KEY_FB_PUSH_CARD, fbPushCardObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Maps the stored language, default "en", and the stored country to a multi_language key. Any
	 * unlisted language yields EN. For zh, the country CN gives CN, TW gives TW, and any other
	 * country, for example HK, stays EN.
	 */
	private static String getLanguageCode() {
		String language = SharedPrefs.getString("key_language_selected", EN_LANGUAGE);
		String country = SharedPrefs.getString("key_country_selected", "");
		String lankey = KEY_EN;
		switch(language){
			case EN_LANGUAGE:
			case NL_LANGUAGE:
			case TR_LANGUAGE:
				lankey = KEY_EN;
				break;
			case ZH_LANGUAGE:
				switch(country){
					case CN_COUNTRY:
						lankey = KEY_CN;
						break;
					case TW_COUNTRY:
						lankey = KEY_TW;
				}
				break;
			case DE_LANGUAGE:
				lankey = KEY_DE;
				break;
			case FR_LANGUAGE:
				lankey = KEY_FR;
				break;
			case ES_LANGUAGE:
				lankey = KEY_ES;
				break;
			case IT_LANGUAGE:
				lankey = KEY_IT;
				break;
			case PO_LANGUAGE:
				lankey = KEY_PO;
				break;
			case RU_LANGUAGE:
				lankey = KEY_RU;
				break;
			case KR_LANGUAGE:
				lankey = KEY_KR;
				break;
			case AR_LANGUAGE:
				lankey = KEY_AR;
				break;
			case JP_LANGUAGE:
				lankey = KEY_JP;
				break;
		}
		return lankey;
	}
}
