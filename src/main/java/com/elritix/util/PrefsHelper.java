/*
 * A lazily created singleton over one private SharedPreferences file, opened through the
 * application context. Getters pass defaults straight through: getString returns null and getLong
 * returns -1 for a missing key. Each put builds its own editor and commits synchronously,
 * returning commit's success flag.
 */
package com.elritix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elritix.base.MultiApp;

public class PrefsHelper {

    private static PrefsHelper instance;
    private static String PREFS_NAME = "TrineaAndroidCommon";
    private SharedPreferences prefs;

    /**
     * Public, so further instances can be created, and each one opens the same preferences file.
     */
    public PrefsHelper() {
        this.prefs = MultiApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            // Only the first caller creates the instance; callers after that skip the lock.
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * guideTime is read before the clear so it survives. For example, a stored 5000 is written
     * back as 5000 and is_first is set to true, while every other key is erased. This takes three
     * separate commits.
     */
    public void clearKeepGuide() {
        long time = getLongWithDefault("guideTime", 0);
        prefs.edit().clear().commit();
        putBoolean("is_first", true);
        putLong("guideTime", time);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key) {
        return getLongWithDefault(key, -1l);
    }

    public long getLongWithDefault(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key) {
        return getStringWithDefault(key, null);
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

}
