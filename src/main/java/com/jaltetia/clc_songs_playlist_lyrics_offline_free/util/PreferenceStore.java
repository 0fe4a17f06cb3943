/*
 * Wraps one SharedPreferences file named settings, with a typed getter per key and a setter for
 * each value the app changes. Setters use apply(), which writes to disk in the background, while
 * the tests seed the same file directly with commit().
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state, kept in SharedPreferences. Each value has a default. The two help
 * flags stay true until cleared, so each tip shows once.
 */
public class PreferenceStore {
    /**
     * Separate instances over the same file see each other's writes, since the platform keeps one
     * in-memory copy per file name within a process.
     */
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // The file name must match AppTestBase.prefs(), which opens the same file to seed values
        // before launch.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isKeepScreenOn() {
        // Keys without a setter here keep their default until something else writes them;
        // keepScreenOn, for one, reads true on a fresh install.
        return prefs.getBoolean("keepScreenOn", true);
    }

    /**
     * A colour string in a form that Color.parseColor accepts.
     */
    public String getThemeColor() {
        return prefs.getString("themeColor", "#3949AB");
    }

    public String getAccentColor() {
        return prefs.getString("accentColor", "#F5F5F5");
    }

    public boolean isHelpPending() {
        return prefs.getBoolean("helpPending", true);
    }

    public void setHelpPending(boolean value) {
        // apply() updates the in-memory value at once, so a read straight after sees the new flag
        // even before the disk write ends.
        prefs.edit().putBoolean("helpPending", value).apply();
    }

    public boolean isLyricsHelpPending() {
        return prefs.getBoolean("lyricsHelpPending", true);
    }

    public void setLyricsHelpPending(boolean value) {
        prefs.edit().putBoolean("lyricsHelpPending", value).apply();
    }

    public boolean isShakeEnabled() {
        return prefs.getBoolean("shakeEnabled", true);
    }

    public boolean isRemainingTimeShown() {
        return prefs.getBoolean("remainingTimeShown", false);
    }

    public int getCurrentIndex() {
        return prefs.getInt("currentIndex", 0);
    }

    public void setCurrentIndex(int value) {
        prefs.edit().putInt("currentIndex", value).apply();
    }

    public boolean isVibrationEnabled() {
        return prefs.getBoolean("vibrationEnabled", true);
    }

    public boolean isAppsVisible() {
        return prefs.getBoolean("appsVisible", true);
    }

    public void setAppsVisible(boolean value) {
        prefs.edit().putBoolean("appsVisible", value).apply();
    }

    public int getPlayCount() {
        return prefs.getInt("playCount", 0);
    }

    public void setPlayCount(int value) {
        prefs.edit().putInt("playCount", value).apply();
    }

    public boolean isTranslationSelected() {
        return prefs.getBoolean("translationSelected", false);
    }

    public void setTranslationSelected(boolean value) {
        prefs.edit().putBoolean("translationSelected", value).apply();
    }

    public boolean isFormatEnabled() {
        return prefs.getBoolean("formatEnabled", false);
    }

    public void setFormatEnabled(boolean value) {
        prefs.edit().putBoolean("formatEnabled", value).apply();
    }
}
