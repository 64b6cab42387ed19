/*
 * Holds the app folder and the static state that the screens share: the live editor activity, the
 * project being made, download flags and the chosen photos. onCreate sets instance, creates
 * appFolder with a hidden .asset_bundle folder inside it and hands the folder to
 * AppUtils.creationDir. getInstance, getAppContext and the folder fields therefore work only after
 * the application has been created. loadImageFolders reads MediaStore into a folder map and keeps
 * a selected folder in step with it. sendThemeCounter pings the content server without blocking,
 * and the two delete helpers remove files under the app folder.
 */
package com.melveren.beats.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.melveren.beats.activity.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.slideshow.core.model.CropItem;
import modules.slideshow.base.model.SelectedImage;

import app.util.AppLogger;
import app.util.AppUtils;
import base.ads.RewardCallback;
import com.melveren.beats.network.RetrofitApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import lib.ads.banner.AdViewBuilder;

/**
 * The application: its folders and the state the screens share.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and null before it.
     */
    public static MyApplication instance;

    // Screens that others finish or call back.
    public static UnityPlayerActivity unityActivity;
    public static Activity homeActivity;
    public static Activity galleryActivity;
    public static Activity manualCropActivity;
    public static Activity songOnlineActivity;
    public static Activity songLocalActivity;

    // Folders.
    public static String appFolderName = "PhotoMusicVideos";
    public static String appFolderPath;
    public static File appFolder;

    // Separator of the "a?b" strings sent to Unity and kept in preferences.
    public static String listSeparator = "?";

    // State of the project being made.
    public static boolean firstSelection;
    public static boolean isDefaultTemplate;
    public static String videoType = "";
    public static String sizeType = "";
    public static String cropSize = AppUtils.defaultCropSize;
    public static int noOfImages;
    public static int sizeOneImageCount;
    public static int templateImageCount;
    public static int selectedIndex;
    public static int selectedBucketIndex;
    public String assetBundleMessage = "";
    public boolean initialized;

    // Downloads and caches.
    public static boolean bundleDownloadInProgress;
    public static boolean songDownloadInProgress;
    public static boolean cacheEnabled;
    public static long adReloadIntervalMinutes = 60;
    public static Map<String, Integer> remoteIntDefaults = new HashMap<>();
    public static Map<String, Integer> remoteIntValues = new HashMap<>();

    // Ads: ids and tags (none are set in this build, so no ad is asked for).
    public static boolean interstitialPending;
    public static boolean bannerShown;
    public static boolean interstitialLoaded;
    public static boolean remoteConfigReady;
    public static String lastRemoteTag = "";
    public static String admobBannerLoadMode = "1";
    public static int creationCount;
    public String remoteTagValue = "";
    public String themeSongPath = "";
    public String splashIntId = "";
    public String splashFbIntId = "";
    public String myCreationBackIntId = "";
    public String myCreationBackFbIntId = "";
    public String admobBannerId = "";
    public String fbBannerId = "";
    public AdViewBuilder bannerAd;

    // Photo selection: the chosen photos, their crops, and the device's image folders.
    public static List<CropItem> cropItems = new ArrayList<>();
    public static ArrayList<SelectedImage> mediaItems = new ArrayList<>();
    public static List<SelectedImage> autoCropImages = new ArrayList<>();
    /**
     * Insertion order is kept, and the query sorts newest first, so folders come out ordered by
     * their newest photo.
     */
    private Map<String, ArrayList<SelectedImage>> imageFolders = new LinkedHashMap<>();
    /**
     * Null when the device has no readable photos.
     */
    private String selectedFolder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // For example, the external storage root followed by "/PhotoMusicVideos". mkdirs on the
        // next lines does nothing if the folders already exist.
        appFolderPath = Environment.getExternalStorageDirectory() + File.separator + appFolderName;
        appFolder = new File(appFolderPath);
        appFolder.mkdirs();
        new File(appFolder, ".asset_bundle").mkdirs();
        AppUtils.creationDir = appFolder;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Requires onCreate to have run, because instance is null before it.
        return instance.getApplicationContext();
    }

    public static void initActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setTransparentStatusBar(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public ArrayList<SelectedImage> getSelectedImages() {
        // Returns the shared static list itself, so changes made by the caller are seen by every
        // screen.
        return mediaItems;
    }

    public void addSelectedImage(SelectedImage image) {
        mediaItems.add(image);
    }

    /** Reads the device's photos from MediaStore, grouped by folder, newest first. Blocking. */
    public void loadImageFolders() {
        Map<String, ArrayList<SelectedImage>> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Column 0 is the file path and column 1 the bucket name, with the newest images first.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop and leaves an empty map.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String folder = cursor.getString(1);
                // Skips rows whose file no longer exists on the device.
                if (path == null || !new File(path).exists()) continue;
                // With no bucket name, the image's parent folder name is used instead.
                if (folder == null) folder = new File(path).getParentFile().getName();
                if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<SelectedImage>());
                folders.get(folder).add(new SelectedImage(path));
            }
        } catch (Exception e) {
            // Whatever was gathered before the error is still kept below.
            e.printStackTrace();
        }
        imageFolders = folders;
        // Keeps the previous choice if that folder still exists. Otherwise it picks the first
        // folder, the one with the newest photo, or null when there are none.
        if (selectedFolder == null || !folders.containsKey(selectedFolder)) {
            selectedFolder = folders.isEmpty() ? null : folders.keySet().iterator().next();
        }
    }

    public Map<String, ArrayList<SelectedImage>> getImageFolders() {
        return imageFolders;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public void setSelectedFolder(String folder) {
        selectedFolder = folder;
    }

    public static String getFileName(String path) {
        // "/a/b/c.jpg" gives "c.jpg". A path without '/' is returned whole, because lastIndexOf
        // gives -1 and adding 1 gives 0.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Tells the content server that a download of the theme started; the server counts them. */
    public void sendThemeCounter(String counterPath, String id) {
        HttpUrl url = HttpUrl.get(RetrofitApiClient.baseUrl).resolve(counterPath).newBuilder().addQueryParameter("id", id).build();
        // enqueue runs the call on OkHttp's own threads, so this method returns at once. A new
        // client is built for each call.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                AppLogger.error("ThemeCounter", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is ignored; closing the response releases its connection.
                response.close();
            }
        });
    }

    /** Analytics is not rebuilt: the event is logged. */
    public void logEvent(String name, String value) {
        AppLogger.info("Analytics", name + ": " + value);
    }

    /** Rewarded ads are not rebuilt: there is never an ad to show, which the callback hears. */
    public void showRewardedAdOrFallback(int position, RewardCallback callback) {
        callback.onFailed();
    }

    /**
     * Children are deleted before their parent, because a directory must be empty to be deleted.
     * listFiles returns null for a plain file, which ends the recursion.
     */
    public void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // The temporary recordings ("game_capturing...") that the export leaves in the app folder.
    public void deleteCapturedGames() {
        // Only the folder's top level is scanned. listFiles returns null if the folder is missing.
        File[] files = appFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("game_capturing")) {
                    file.delete();
                }
            }
        }
    }
}
