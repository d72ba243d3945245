/*
 * Wraps one named private SharedPreferences file with typed save and get helpers. Every call looks
 * up the file again through getSharedPreferences. When no context was passed, that lookup uses
 * FTManager.application, so FTManager.initApplication must have run first. The save methods use
 * apply, which returns before the disk write finishes; clear uses commit, which waits for it.
 */
package com.prirator.android.lib.capability.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.android.lib.FTManager;

/**
 * 数据缓存类
 *
 */
public class BaseSharedPreference {
    /**
     * 缓存文件名称
     */
    private String fileName;
    /**
     * Either value may be null. When it is null, each access goes through the Application stored
     * in FTManager.
     */
    private Context context;


    public BaseSharedPreference(Context context, String fileName) {
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Looks up the file again on every call instead of caching it, so a null context only matters
     * at the moment of use.
     */
    private SharedPreferences getSharedPreferences() {
        if (context == null) {
            return FTManager.application.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }

    public void saveBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defaultValue when the key has never been saved. The other getters follow the same
     * rule.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void saveString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    /**
     * Removes every key in this file only, and blocks until the write completes.
     */
    public void clear(){
        getSharedPreferences().edit().clear().commit();
    }

}
