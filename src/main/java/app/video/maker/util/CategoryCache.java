/*
 * Stores the content server's lists as JSON text in one private preferences file and turns that
 * text into model lists. Writers call put, and readers look the text up again under the same
 * composed key, so put(ctx, "main", "theme", json) is what getMainThemeJson later returns. The
 * parsers map each JSON entry to a song, theme, asset bundle, video bundle or More apps item, and
 * derive local file paths from each entry's id. Most parsers return whatever they collected before
 * bad input stopped them, while parseThemeItems and parseMoreApps return null instead.
 */
package app.video.maker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.model.AdItem;
import app.song.Song;
import app.song.SongManager;
import app.util.AppConfig;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.model.BundleItem;
import app.video.maker.model.ThemeItem;

import com.melveren.beats.application.MyApplication;

import lib.music.app.model.SoundCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The content server's lists as last fetched (kept in preferences by NetworkChecker and
 * AdResponseParser), and their parsers.
 */
public class CategoryCache {

    /**
     * Goes through the application context, so every caller opens the same "category_cache" file
     * whatever Context it passes.
     */
    public static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("category_cache", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String name, String key, String json) {
        // The stored key is key, then an underscore, then name, so put(ctx, "bundle", "theme",
        // json) writes "theme_bundle", which getThemeJson reads; apply writes in the background.
        store(context).edit().putString(key + "_" + name, json).apply();
    }

    public static String getCategoryJson(String name, String key) {
        // Needs MyApplication's instance, because no Context is passed in; the result is null when
        // nothing was stored under the composed key.
        return store(MyApplication.getInstance()).getString(key + "_" + name, null);
    }

    /** Categories of the home strip (getTheme(MAIN_THEME_CODE)). */
    public static String getMainThemeJson() {
        return getCategoryJson("main", "theme");
    }

    /** Categories of the bundles (getTheme(MAIN_THEME_ID)). */
    public static String getThemeJson() {
        return getCategoryJson("bundle", "theme");
    }

    /** The More apps list, or null when none was fetched. */
    public static String getMoreAppsJson() {
        return getCategoryJson("slider", AppConstants.DEFAULT_SLIDER);
    }

    public static String loadCachedJson(Context context) {
        // Reads a fixed key directly rather than through getCategoryJson's composition, and
        // returns null when it is absent.
        return store(context).getString("sound_categories", null);
    }

    /** Song categories ("data": name and "songs", each a name and url); empty for unreadable JSON. */
    public static ArrayList<SoundCategory> parseCategories(String json) {
        ArrayList<SoundCategory> categories = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                SoundCategory category = new SoundCategory();
                category.setName(o.getString("name"));
                JSONArray songs = o.getJSONArray("songs");
                for (int j = 0; j < songs.length(); j++) {
                    String url = songs.getJSONObject(j).getString("url");
                    // Each song's local path comes from SongManager.getSongPath applied to its
                    // url, so the same url always maps to the same file.
                    category.getSongs().add(new Song(songs.getJSONObject(j).getString("name"), url, SongManager.getSongPath(url)));
                }
                categories.add(category);
            }
        } catch (JSONException e) {
            // Only a JSONException is caught: the categories completed before the bad entry stay
            // in the returned list, and the rest are dropped.
            e.printStackTrace();
        }
        return categories;
    }

    public static ArrayList<ThemeItem> parseThemeItems(String json) {
        // Unlike parseCategories, any entry missing "id" or "name", or a null json, gives null
        // rather than a partial list.
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            ArrayList<ThemeItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                ThemeItem item = new ThemeItem();
                item.setId(o.getString("id"));
                item.setName(o.getString("name"));
                // "parent_id" is optional and becomes the empty string when absent.
                item.setParentId(o.optString("parent_id"));
                items.add(item);
            }
            return items;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Bundles of a category or asset list; empty for null or unreadable JSON. */
    public static ArrayList<AssetBundleItem> parseBundleItems(String json) {
        ArrayList<AssetBundleItem> items = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            String bundleDir = MyApplication.appFolderPath + File.separator + ".asset_bundle";
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                String id = o.getString("id");
                String asset = o.optString("asset");
                String url = o.optString("zip");
                // With no "asset" the file is named after the id (id "fire" gives "fire.unity3d");
                // otherwise the last segment of the asset path is used, so "a/b/fire.unity3d"
                // gives "fire.unity3d" under .asset_bundle.
                String file = asset.equals("") ? id + ".unity3d" : new File(asset).getName();
                // An entry without a "zip" url gets an empty zip path; otherwise the path is the
                // download directory plus id plus ".zip".
                String zip = url.equals("") ? "" : new AppConfig().getDownloadDir() + File.separator + id + ".zip";
                // theme_key falls back to the id, and "encrypted" and "locked" default to false
                // when missing.
                items.add(new AssetBundleItem(id, o.getString("name"), o.optString("theme_key", id), o.optString("thumb"),
                        asset, url, bundleDir + File.separator + file, zip, o.optBoolean("encrypted"), o.optBoolean("locked")));
            }
        } catch (JSONException | NullPointerException e) {
            // nothing to list
        }
        // Null or bad JSON ends the loop: entries already added are kept, so the list may be
        // partial or empty but is never null.
        return items;
    }

    /**
     * arrayKey names the array to read, so the same parser serves lists that are not under "data".
     */
    public static ArrayList<BundleItem> parseVideoItems(String json, String arrayKey) {
        ArrayList<BundleItem> items = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray(arrayKey);
            // The trailing separator lets bundleDir + id form the paths: id "abc" gives
            // .bundle/abc.zip and the folder .bundle/abc, while the download copy is
            // downloadDir/abc.zip.
            String bundleDir = MyApplication.appFolderPath + File.separator + ".bundle" + File.separator;
            String downloadDir = new AppConfig().getDownloadDir() + File.separator;
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                String id = o.getString("id");
                // Defaults when a field is missing: theme_key is the id, images is the string "0",
                // and the colour is #444444.
                items.add(new BundleItem(id, o.getString("name"), o.optString("theme_key", id), o.optString("thumb"),
                        o.optString("zip"), downloadDir + id + ".zip", bundleDir + id + ".zip", bundleDir + id,
                        o.optString("images", "0"), Color.parseColor(o.optString("color", "#444444")),
                        o.optString("video_type"), o.optString("size_type")));
            }
        } catch (JSONException | NullPointerException e) {
            // nothing to list
        }
        return items;
    }

    /** The More apps list, or null for unreadable JSON. */
    public static ArrayList<AdItem> parseMoreApps(String json) {
        try {
            // This list is a bare top-level JSON array, not an object with "data" like the other
            // lists.
            JSONArray data = new JSONArray(json);
            ArrayList<AdItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                items.add(new AdItem(o.getString("icon"), o.getString("link")));
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            // Any bad entry discards the whole list and returns null.
            return null;
        }
    }
}
