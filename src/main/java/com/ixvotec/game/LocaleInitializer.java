/*
 * Applies a saved language choice through AppServiceUtil, leaving the system language in place
 * when none was saved.
 */
package com.ixvotec.game;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.util.AppServiceUtil;

/**
 * Applies the language the player chose (saved as key_language_selected/key_country_selected).
 */
public class LocaleInitializer {
    private static final LocaleInitializer instance = new LocaleInitializer();

    public static LocaleInitializer getInstance() {
        return instance;
    }

    public void init(Context ctx, String language, String country) {
        // The country is passed on as given, even when empty.
        if (!TextUtils.isEmpty(language)) {
            AppServiceUtil.setLanguage(ctx, language, country);
        }
    }
}
