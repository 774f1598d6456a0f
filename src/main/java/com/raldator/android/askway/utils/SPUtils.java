/*
 * Reads and writes boolean flags in a private SharedPreferences file picked by name. Each
 * getInstance call builds a new wrapper over the application context.
 */
package com.raldator.android.askway.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldator.android.askway.MyApplication;

/**
 * SharedPreferences 工具：按文件名取实例
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String spName) {
        sp = MyApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String spName) {
        return new SPUtils(spName);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // apply saves to disk in the background without blocking, and a read right after still
        // sees the new value in memory.
        sp.edit().putBoolean(key, value).apply();
    }
}
