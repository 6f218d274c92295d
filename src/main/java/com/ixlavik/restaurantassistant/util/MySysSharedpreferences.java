/*
 * Static accessors bound to one preference file, so callers pass only a key. Booleans are read and
 * written here directly in private mode.
 */
package com.ixlavik.restaurantassistant.util;

import android.content.Context;

/**
 * 系统配置: one preference file; missing keys read 0, "" and false. Ints and strings go through
 * SharedpreferencesUtil.
 */
public class MySysSharedpreferences {

    /**
     * Changing this name points every accessor at a different, empty file.
     */
    private static final String NAME = "MySysSharedpreferences";

    public static int getIntPreferences(Context context, String key) {
        return SharedpreferencesUtil.getIntPreferences(context, NAME, key);
    }

    public static void putIntPreferences(Context context, String key, int value) {
        SharedpreferencesUtil.putIntPreferences(context, NAME, key, value);
    }

    public static String getStringPreferences(Context context, String key) {
        return SharedpreferencesUtil.getStringPreferences(context, NAME, key);
    }

    public static void putStringPreferences(Context context, String key, String value) {
        SharedpreferencesUtil.putStringPreferences(context, NAME, key, value);
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        // A missing key reads false, so an unset flag cannot be told apart from a stored false.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
