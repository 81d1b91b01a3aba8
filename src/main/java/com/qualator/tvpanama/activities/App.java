/*
 * Application subclass that publishes itself and its context through static getters, keeps an
 * introduction flag in the "LiveTV" shared preferences, installs MultiDex and configures Casty
 * with the app's Cast receiver id at startup.
 */
package com.qualator.tvpanama.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.qualator.tvpanama.R;

import pl.droidsonroids.casty.Casty;

public class App  extends Application {

    protected static Context context;
    private static App mInstance;
    public SharedPreferences preferences;
    public String prefName = "LiveTV"; // name of Shared Preferences

    /**
     * The instance is set in the constructor, while context is set only in onCreate, so getContext
     * returns null until onCreate has run.
     */
    public App() {
        mInstance = this;
    }
    public static Context getContext() {
        return context;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }


    /**
     * apply writes in the background; getIsIntroduction returns false until a value has been
     * saved.
     */
    public void saveIsIntroduction(boolean isIntroduction) {
        preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsIntroduction", isIntroduction);
        editor.apply();
    }

    public boolean getIsIntroduction() {
        preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        return preferences.getBoolean("IsIntroduction", false);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Cast is configured here at startup, before any activity creates its own Casty instance.
        Casty.configure(getString(R.string.google_cast_app_id));
    }
}
