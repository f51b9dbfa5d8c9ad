// Stand-in for the cloudconfig SDK's ConfigValueReader: typed values of a section, read from its first
// entry as a JSON object. An absent, null or unconvertible value gives the default.
package com.ijinshan.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class ConfigValueReader {

    public static boolean getBooleanValue(int cfgId, String section, String key, boolean defValue) {
        Object value = value(cfgId, section, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return defValue;
    }

    public static double getDoubleValue(int cfgId, String section, String key, double defValue) {
        BigDecimal number = number(value(cfgId, section, key));
        return number == null ? defValue : number.doubleValue();
    }

    public static long getLongValue(int cfgId, String section, String key, long defValue) {
        BigDecimal number = number(value(cfgId, section, key));
        try {
            return number == null ? defValue : number.longValueExact();
        } catch (ArithmeticException e) {
            return defValue;
        }
    }

    public static int getIntValue(int cfgId, String section, String key, int defValue) {
        BigDecimal number = number(value(cfgId, section, key));
        try {
            return number == null ? defValue : number.intValueExact();
        } catch (ArithmeticException e) {
            return defValue;
        }
    }

    /** A string as is, any other value as its JSON text. */
    public static String getStringValue(int cfgId, String section, String key, String defValue) {
        Object value = value(cfgId, section, key);
        return value == null ? defValue : value.toString();
    }

    /** The key's value in the section's first entry, or null when absent or JSON null. */
    private static Object value(int cfgId, String section, String key) {
        String data = ConfigDataManager.getInstance().getData(cfgId, section);
        if (TextUtils.isEmpty(data) || key == null) {
            return null;
        }
        try {
            Object value = new JSONObject(data).opt(key);
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A JSON number or a numeric string. */
    private static BigDecimal number(Object value) {
        if (!(value instanceof Number) && !(value instanceof String)) {
            return null;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
