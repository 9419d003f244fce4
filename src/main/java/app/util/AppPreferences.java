/*
 * Typed getters and setters over the default SharedPreferences, one key each, with the defaults
 * used before anything is stored. The single instance holds the application context's preferences.
 * Setters use apply, so their writes are seen at once by the getters on the same instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences that the settings screen writes.
 */
public class AppPreferences {
    /**
     * Built once from the application context and then shared, as FavoritesStore is.
     */
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    // The defaults here match the defaultValue of each switch in res/xml/pref.
    public boolean isDarkTheme() {
        return prefs.getBoolean("darkTheme", false);
    }

    public boolean isEnterToTranslate() {
        return prefs.getBoolean("enterToTranslate", true);
    }

    public boolean isFocusOnStart() {
        return prefs.getBoolean("focusOnStart", false);
    }

    public boolean isRestoreInput() {
        return prefs.getBoolean("restoreInput", false);
    }

    public int getTextSize() {
        // Text size in whole units, 18 until it is changed.
        return prefs.getInt("textSize", 18);
    }

    public void setTextSize(int size) {
        prefs.edit().putInt("textSize", size).apply();
    }

    public int getSortIndex() {
        // Index into the sort spinner; in the test suite's orders, index 2 lists the newest
        // entries first.
        return prefs.getInt("sortIndex", 2);
    }

    public void setSortIndex(int index) {
        prefs.edit().putInt("sortIndex", index).apply();
    }

    public int getLanguageMode() {
        // The mode HistoryAdapter writes on a tap; 0 is one of the two modes
        // AndroidUtils.isSupported accepts.
        return prefs.getInt("languageMode", 0);
    }

    public void setLanguageMode(int mode) {
        prefs.edit().putInt("languageMode", mode).apply();
    }

    /** Epoch seconds of the first call, stored then. */
    public long getFirstLaunchTime() {
        // The first call stores the current time divided by 1000; apply updates the in-memory
        // values at once, so the read below returns it.
        if (!prefs.contains("firstLaunchTime"))
            prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis() / 1000).apply();
        return prefs.getLong("firstLaunchTime", 0);
    }

    public boolean isWithoutAdsPromptShown() {
        return prefs.getBoolean("withoutAdsPromptShown", false);
    }

    public void setWithoutAdsPromptShown(boolean shown) {
        prefs.edit().putBoolean("withoutAdsPromptShown", shown).apply();
    }
}
