/*
 * Static helpers that read and write typed values in a single private SharedPreferences file named
 * by KEY_SHARED_PREFERENCES. Each call opens that file, and each save writes one key with a
 * synchronous commit. Reads fall back to fixed defaults: true for boolean, "" for String, and 0
 * for long and int. Every key constant is prefixed with the file name.
 */
package com.talrilio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * The name of the preferences file, and also the prefix of every key below.
     */
    public static final String KEY_SHARED_PREFERENCES = "COM_TFD_WLP_GN1.PREF";

    public static final String KEY_SPLASH = KEY_SHARED_PREFERENCES + ".KEY.splash";
    public static final String KEY_CHECK_UPDATE = KEY_SHARED_PREFERENCES + ".KEY.checkupdate";
    /**
     * The time of the last update check, in milliseconds, read and written by UpdateRunnable.
     */
    public static final String KEY_LAST_UPDATED = KEY_SHARED_PREFERENCES + ".KEY.lastupdated";
    public static final String KEY_FIRST_TIME = KEY_SHARED_PREFERENCES + ".KEY.firsttime";
    public static final String KEY_NOTIFY_APP_UPDATE = KEY_SHARED_PREFERENCES + ".KEY.notifyappupdate";

    /*
     * SharedPreference Boolean value
     */

    public static void saveBooleanInSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static boolean readBooleanFromSharedPreferences(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The default is true, so a flag such as KEY_NOTIFY_APP_UPDATE reads as on until it is
        // explicitly saved as false.
        return settings.getBoolean(key, true);
    }

    /*
     * SharedPreference String value
     */

    public static void saveStringInSharedPreferences(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String readStringFromSharedPreferences(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as "", so callers can't tell it apart from a stored empty string.
        return settings.getString(key, "");
    }

    /*
     * SharedPreference Long value
     */

    public static void saveLongInSharedPreferences(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long readLongFromSharedPreferences(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 for a missing key; SharedPreferences throws ClassCastException if the key
        // holds a different type.
        return settings.getLong(key, 0);
    }

    /*
     * SharedPreference int value
     */

    public static void saveIntInSharedPreferences(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int readIntFromSharedPreferences(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 for a missing key, which is the same as a stored 0.
        return settings.getInt(key, 0);
    }

}
