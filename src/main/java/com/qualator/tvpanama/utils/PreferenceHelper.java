/*
 * Static string get and set for a single private preferences file. Each call reopens that file
 * through the given Context.
 */
package com.qualator.tvpanama.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences
 */
public class PreferenceHelper {

    /**
     * Every value goes into this one preferences file, opened in private mode.
     */
    public static String PREF_NAME = "Video Player";
    /**
     * Reassigned by each call to the file it has just opened.
     */
    public static SharedPreferences AppPreference;

    public static String getValue(Context context, String PREF_KEY, String PREF_DEFAULT_VALUE) {
        AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns PREF_DEFAULT_VALUE when the key has never been stored.
        return AppPreference.getString(PREF_KEY, PREF_DEFAULT_VALUE);
    }

    public static void setValue(Context context, String PREF_KEY, String PREF_VALUE) {
        AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = AppPreference.edit();
        mEditor.putString(PREF_KEY, PREF_VALUE);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        mEditor.commit();
    }

}
