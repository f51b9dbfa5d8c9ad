package com.ixvotec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

/**
 * Connectivity, network kind, MCC and host lookups.
 */
public class NetworkUtil {
    public static final byte NETWORK_NONE = 0;
    public static final byte NETWORK_WIFI = 1;
    public static final byte NETWORK_2G = 2;
    public static final byte NETWORK_3G = 3;
    public static final byte NETWORK_4G = 4;
    public static final byte NETWORK_OTHER = 5;

    @SuppressWarnings("deprecation")
    public static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active connection: 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 any other.
     */
    @SuppressWarnings("deprecation")
    public static byte getNetworkState(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * The first three digits of the SIM operator, or "".
     */
    public static String getMCC(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = tm == null ? null : tm.getSimOperator();
        if (numeric != null && numeric.length() >= 3) {
            return numeric.substring(0, 3);
        }
        return "";
    }

    public static String getHostNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * The address the host resolves to, or "". This blocks, so it is called off the main thread.
     */
    public static String getServerIP(String host) {
        if (host == null || host.length() == 0) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
