/*
 * Wraps one private SharedPreferences file with typed getters and setters, one key per setting.
 * Every write goes through edit().apply(), which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a set sees the new value. Each getter carries its
 * own default, returned until that key is first written.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and stored state, one SharedPreferences file. Defaults: first launch true,
 * consent form still to show, romanization shown, sound on, word notification every
 * DEFAULT_NOTIFICATION hours.
 */
public class Prefs {
    /** Notification dialog index, which is also the interval in hours (0 = disabled). */
    public static final int DEFAULT_NOTIFICATION = 3;

    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences("korean_prefs", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing int key reads as 0, which is what version, db_version and each high score return
     * before their first write.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getFirst() {
        return getBoolean("first", true);
    }

    public void setFirst(boolean first) {
        putBoolean("first", first);
    }

    /** True when the user chose non-personalised ads. */
    public boolean getConsents() {
        return getBoolean("consents", false);
    }

    public void setConsents(boolean consents) {
        putBoolean("consents", consents);
    }

    public boolean getShowConsents() {
        return getBoolean("show_consents", true);
    }

    public void setShowConsents(boolean show) {
        putBoolean("show_consents", show);
    }

    /**
     * Stored as a string. The default "0" keeps the ads area hidden until a config writes "1", the
     * only value initBanner shows it for.
     */
    public String getShowBanner() {
        return preferences.getString("show_banner", "0");
    }

    public void setShowBanner(String showBanner) {
        putString("show_banner", showBanner);
    }

    public void setShowSplash(String showSplash) {
        putString("show_splash", showSplash);
    }

    /** The remote config's version; 0 until a config has been loaded. */
    public int getVersion() {
        return getInt("version");
    }

    public void setVersion(int version) {
        putInt("version", version);
    }

    public int getDbVersion() {
        return getInt("db_version");
    }

    public void setDbVersion(int version) {
        putInt("db_version", version);
    }

    public boolean getRoman() {
        return getBoolean("roman", true);
    }

    public void setRoman(boolean roman) {
        putBoolean("roman", roman);
    }

    /** The sound setting: words are played when it is on. */
    public boolean getVolumes() {
        return getBoolean("volumes", true);
    }

    public void setVolumes(boolean on) {
        putBoolean("volumes", on);
    }

    public int getNotification() {
        // Unlike getInt, this key falls back to DEFAULT_NOTIFICATION, so a new install gets the
        // 3-hour alarm.
        return preferences.getInt("notification", DEFAULT_NOTIFICATION);
    }

    public void setNotification(int index) {
        putInt("notification", index);
    }

    public int getHighScore(String title) {
        // Each quiz title gets its own key, e.g. title "Food" reads "high_score_Food", so two
        // quizzes with the same title share one score.
        return getInt("high_score_" + title);
    }

    public void setHighScore(String title, int score) {
        putInt("high_score_" + title, score);
    }
}
