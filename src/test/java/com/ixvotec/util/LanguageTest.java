package com.ixvotec.util;

import android.app.Application;
import android.content.Intent;

import com.ixvotec.AppTestCase;
import com.ixvotec.internalpush.InternalPushConfig;
import com.ixvotec.tile2.ui.ReportService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The game's language choice, and the service taking it up. */
public class LanguageTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameLanguageAppliedStoredAndGivenToPromotions() {
        NativeInterface game = NativeUtil.getNativeInterface();
        String deviceCountry = app.getResources().getConfiguration().locale.getCountry();
        game.setLanguage("FR", "");
        assertEquals("fr", InternalPushConfig.getLangKey());
        assertEquals("FR", SharedPrefs.getString("key_language_selected"));
        assertEquals(deviceCountry, SharedPrefs.getString("key_country_selected"));
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(new Locale("fr", deviceCountry), Locale.getDefault());
        game.setLanguage("pt", "BR");
        assertEquals("pt_br", InternalPushConfig.getLangKey());

        assertEquals(app.getString(com.ixvotec.lptms1.R.string.app_name), game.getStringByTid("app_name"));
        assertEquals("", game.getStringByTid("no_such_tid"));
        assertEquals("", game.getStringByTid(""));
    }

    @Test
    public void serviceRestoresStoredLanguageAndTakesNewOne() {
        SharedPrefs.setString("key_language_selected", "de");
        SharedPrefs.setString("key_country_selected", "AT");
        Intent setLan = new Intent(app, ReportService.class).putExtra("command_start_report", "command_start_set_lan")
                .putExtra("languageCode", "es").putExtra("countryCode", "MX");
        ServiceController<ReportService> s = Robolectric.buildService(ReportService.class, setLan).create();
        assertEquals(new Locale("de", "AT"), Locale.getDefault());
        s.startCommand(0, 1);
        assertEquals(new Locale("es", "MX"), Locale.getDefault());
        assertEquals("es", SharedPrefs.getString("key_language_selected"));
        assertEquals("MX", SharedPrefs.getString("key_country_selected"));
    }
}
