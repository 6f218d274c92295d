package com.ixlavik.restaurantassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统配置: one preference file; missing keys read 0, "" and false.
 */
public class MySysSharedpreferences {

    private static final String NAME = "MySysSharedpreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPreferences(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void putIntPreferences(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    public static String getStringPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putStringPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
