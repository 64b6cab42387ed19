/*
 * Reads ad placement strings from the private "ad_prefs" SharedPreferences file of the application
 * context. Each getInstance or from call builds a new wrapper. getValue and getString do the same
 * lookup and return def when the key is absent.
 */
package lib.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.melveren.beats.application.MyApplication;

/**
 * The ad tags of each placement ("off", or the ad type as a number), kept in SharedPreferences.
 */
public class AdPrefs {

    private final SharedPreferences preferences;

    private AdPrefs(Context context) {
        // The application context is used, so the wrapper keeps no reference to the activity or
        // other context it was given.
        preferences = context.getApplicationContext().getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    public static AdPrefs getInstance(Context context) {
        return new AdPrefs(context);
    }

    public static AdPrefs getInstance() {
        return getInstance(MyApplication.getAppContext());
    }

    public static AdPrefs from(Context context) {
        return getInstance(context);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public String getValue(String key, String def) {
        return getString(key, def);
    }
}
