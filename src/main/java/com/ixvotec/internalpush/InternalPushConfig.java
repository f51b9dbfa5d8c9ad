package com.ixvotec.internalpush;

import android.text.TextUtils;

import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.util.SharedPrefs;

import java.util.Locale;

/**
 * The language the promotion texts are taken in. It is stored, so every process and the next
 * start use the game's choice.
 */
public class InternalPushConfig {
    private static final String KEY_LANG = "internal_push_lang_key";

    /**
     * Sets the language key (lower case "lang" or "lang_country") and, when it changed, re-reads
     * every registered promotion section.
     */
    public static void pullCloudConfigData(String langKey) {
        if (TextUtils.isEmpty(langKey) || langKey.equals(getLangKey())) {
            return;
        }
        SharedPrefs.setString(KEY_LANG, langKey);
        ImageLoadManager.getInstance().reloadAll();
    }

    /**
     * The game's choice, or the device language until the game sets one.
     */
    public static String getLangKey() {
        String lang = SharedPrefs.getString(KEY_LANG, "");
        if (TextUtils.isEmpty(lang)) {
            Locale locale = Locale.getDefault();
            lang = locale.getLanguage().toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(locale.getCountry())) {
                lang += "_" + locale.getCountry().toLowerCase(Locale.US);
            }
        }
        return lang;
    }
}
