/*
 * Stores long values in a private SharedPreferences file named albetor_sdk_stat, so they persist
 * across launches.
 */
package com.albetor.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的持久化数值(如CPU统计的上次采样)
 */
public final class StatStore {

    private final SharedPreferences prefs;

    public StatStore(Context context) {
        prefs = context.getSharedPreferences("albetor_sdk_stat", Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        // commit writes to disk synchronously on the calling thread. Its boolean result is
        // ignored, so a failed write goes unnoticed.
        prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
