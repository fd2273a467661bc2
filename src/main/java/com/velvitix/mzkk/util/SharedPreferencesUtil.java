package com.velvitix.mzkk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept across launches (e.g. "isPush").
 */
public class SharedPreferencesUtil {
    private static final String NAME = "mzkk_settings";
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view on the app's settings file. Android caches the file itself, so nothing is kept here
     * that could outlive the application context.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void putSP(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when there is none.
     */
    public String getSP(String key) {
        return mPreferences.getString(key, "");
    }
}
