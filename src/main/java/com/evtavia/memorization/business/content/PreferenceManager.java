/*
 * Lazily created singleton that reads and writes boolean flags in the default SharedPreferences of
 * QuranApplication._context. It fetches the preferences on every call instead of holding them, so
 * it keeps no state of its own.
 */
package com.evtavia.memorization.business.content;

import android.content.SharedPreferences;

import com.evtavia.memorization.presentation.QuranApplication;

/**
 * Flags kept in the application's default shared preferences.
 */
public class PreferenceManager {
    private static PreferenceManager instance;

    /**
     * Creates the instance on first use; since it carries no fields, every caller works on the
     * same stored preferences.
     */
    public static PreferenceManager getInstance() {
        if (instance == null)
            instance = new PreferenceManager();
        return instance;
    }

    private SharedPreferences getPreferences() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(QuranApplication._context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes before it returns, so a getBoolean made right after this call reads the
        // new value.
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
