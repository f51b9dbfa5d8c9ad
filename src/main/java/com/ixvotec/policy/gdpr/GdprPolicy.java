package com.ixvotec.policy.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * GDPR: whether the device is in a country where it applies, the consent dialog, and the stored
 * answer that the ad providers read.
 */
public class GdprPolicy {
    private static final String KEY_AGREED = "key_gdpr_agreed";
    private static final String EVENT = "gdpr_dialog";

    /** EU member states, the other EEA states and the United Kingdom (ISO 3166 codes). */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    private static GdprReportListener reportListener;

    public interface GdprAgreeListener {
        void onGDPRAgreed(boolean isAgreed);
    }

    public interface GdprReportListener {
        void doReport(String event, String param);
    }

    /**
     * The country is taken from the SIM, then the network, then the locale.
     */
    public static boolean checkIsGDPREnforcedCountry(Context ctx) {
        String country = null;
        if (ctx != null) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    country = tm.getSimCountryIso();
                    if (TextUtils.isEmpty(country)) {
                        country = tm.getNetworkCountryIso();
                    }
                }
            } catch (Exception e) {
                country = null;
            }
        }
        if (TextUtils.isEmpty(country)) {
            Locale locale = ctx != null ? ctx.getResources().getConfiguration().locale : Locale.getDefault();
            country = locale.getCountry();
        }
        return !TextUtils.isEmpty(country) && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    /**
     * Asks for consent, stores the answer and passes it to {@code l}. Consent given earlier is not
     * asked again.
     */
    public static void showGDPRDialog(Activity act, final GdprAgreeListener l) {
        if (SharedPrefs.getBoolean(KEY_AGREED, false)) {
            l.onGDPRAgreed(true);
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean agreed = which == DialogInterface.BUTTON_POSITIVE;
                SharedPrefs.setBoolean(KEY_AGREED, agreed);
                report(agreed ? "agree" : "decline");
                dialog.dismiss();
                l.onGDPRAgreed(agreed);
            }
        };
        new AlertDialog.Builder(act)
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_agree, answer)
                .setNegativeButton(R.string.gdpr_decline, answer)
                .show();
        report("show");
    }

    public static void setReport(GdprReportListener l) {
        reportListener = l;
    }

    /**
     * True when personalised ads are allowed: consent was given, or none is needed here.
     */
    public static boolean checkIfGDPRAgreedAdStayInformed(Context ctx) {
        if (SharedPrefs.getBoolean(KEY_AGREED, false)) {
            return true;
        }
        return !checkIsGDPREnforcedCountry(ctx != null ? ctx : GameApp.mContext);
    }

    private static void report(String param) {
        if (reportListener != null) {
            reportListener.doReport(EVENT, param);
        }
    }
}
