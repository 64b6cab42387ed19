package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** A new wrapper each call: Android keeps one SharedPreferences per file, of the current app. */
    public static PreferenceHelper from(Context context) {
        return new PreferenceHelper(context);
    }

    public static PreferenceHelper getInstance(Context context) {
        return from(context);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
