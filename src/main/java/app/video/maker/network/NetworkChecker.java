package app.video.maker.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.video.maker.util.CategoryCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connectivity check, and the store of the content server's answers read back by CategoryCache.
 */
public class NetworkChecker {

    public NetworkChecker() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context, boolean flag) {
        return isOnline(context);
    }

    /** Keeps a category's list; an answer without a "data" list is not kept. */
    public void saveCategoryData(JSONObject json, Context context, String name, String key) throws JSONException {
        json.getJSONArray("data");
        CategoryCache.put(context, name, key, json.toString());
    }

    /** Keeps the bundle categories and their "trending" list, read back as ("Trending", key). */
    public void saveThemeData(JSONObject json, Context context, String key) throws JSONException {
        json.getJSONArray("data");
        CategoryCache.put(context, "bundle", "theme", json.toString());
        saveTrending(json, context, key);
    }

    /** Keeps the home categories and their "trending" list, read back as ("Trending", key). */
    public void saveMainThemeData(JSONObject json, Context context, String key) throws JSONException {
        json.getJSONArray("data");
        CategoryCache.put(context, "main", "theme", json.toString());
        saveTrending(json, context, key);
    }

    public void saveTrending(JSONObject json, Context context, String key) throws JSONException {
        JSONArray trending = json.optJSONArray("trending");
        CategoryCache.put(context, "Trending", key, new JSONObject().put("data", trending == null ? new JSONArray() : trending).toString());
    }

    /** Keeps the song categories, read back by CategoryCache.loadCachedJson. */
    public void parseCategories(JSONObject json, Context context) throws JSONException {
        json.getJSONArray("data");
        CategoryCache.store(context).edit().putString("sound_categories", json.toString()).apply();
    }
}
