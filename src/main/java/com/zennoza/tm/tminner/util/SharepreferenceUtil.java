/*
 * Reads and writes single string, int and boolean values in one private SharedPreferences file
 * that every caller shares. Each write commits synchronously on the calling thread, and each read
 * supplies a fixed default when the key is absent.
 */
package com.zennoza.tm.tminner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferenceUtil {
    private static final String spFileName = "com.zennoza.tm";

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so a later read from any component of the app
        // sees the new value.
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        // An absent key returns the empty string, which cannot be told apart from a stored empty
        // string.
        return sharedPreferences.getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        // -1 stands for an absent key, so a stored -1 looks the same as a missing one.
        return sharedPreferences.getInt(key, -1);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName,
                Context.MODE_PRIVATE);
        // false doubles as the absent value, so a stored false and a missing key read alike.
        return sharedPreferences.getBoolean(key, false);
    }

}
