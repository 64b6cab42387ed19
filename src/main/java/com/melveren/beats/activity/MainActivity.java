/*
 * Runs the home screen: it binds views, places a banner, fills a navigation drawer and two lists,
 * and sends button taps to the gallery, creation, share and messaging screens. Content comes from
 * JSON held by CategoryCache. The time of each last fetch is kept through PreferenceHelper under
 * "pref_key_category_wise_theame_" plus a name, and a missing cache or one three or more hours old
 * starts a Retrofit request. Most request callbacks save the JSON through NetworkChecker, store
 * the current time, then call their loader again, which now finds fresh data and builds its list.
 * The drawer layout is held in a static field, and MyApplication's static fields carry selection
 * state to the gallery and Unity screens.
 */
package com.melveren.beats.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;
import app.video.maker.adapter.BundleAdapter;
import app.adapter.NavigationAdapter;
import app.adapter.HomeCategoryAdapter;
import app.video.maker.dialog.LoadingDialog;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.model.BundleItem;
import app.model.NavigationItem;
import app.video.maker.model.ThemeItem;
import app.video.maker.network.NetworkChecker;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import app.video.maker.util.CategoryCache;
import app.util.PreferenceHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.melveren.beats.network.RetrofitApiClient;
import com.melveren.beats.whtsapp.activity.MainActivityWhtsapp;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as MyApplication.homeActivity in onCreate, so other screens can reach this
 * instance through that field.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so closeDrawer and getDrawerLayout work without an instance; it stays null until
     * bindViews runs in onCreate.
     */
    public static DrawerLayout drawerLayout;
    public String[] menuTitles;
    public ArrayList<NavigationItem> menuItems;
    /**
     * Read in step with menuTitles in setupDrawer, so this array needs at least as many entries as
     * the menu string array; each title i takes icon i.
     */
    public int[] menuIcons = new int[]{
            R.drawable.icon_my_video_drawer,
            R.drawable.icon_share_drawer,
            R.drawable.icon_rate_us,
            R.drawable.icon_feedback,
            R.drawable.icon_more,
            R.drawable.icon_privacy,
    };
    public Context context;
    public BundleAdapter bundleAdapter;
    public GridLayoutManager gridLayoutManager;
    public ArrayList<AssetBundleItem> bundleItems = new ArrayList<>();
    public ArrayList<BundleItem> videoItems = new ArrayList<>();
    public ArrayList<AssetBundleItem> transitionItems = new ArrayList<>();
    public ArrayList<ThemeItem> trendingItems = new ArrayList<>();
    public ArrayList<ThemeItem> themeItems = new ArrayList<>();
    /**
     * Assigned when the object is built, before onCreate, and used as the context for the banner
     * and its preferences.
     */
    public Context activityContext = this;
    /**
     * Key into AdPrefs: setupAds reads the banner load status stored under it, and the value "off"
     * hides the banner.
     */
    public String bannerTag = "tag_demo_lovebeat_home_banner";
    public RecyclerView categoryRecycler;
    public RecyclerView storyRecycler;
    public RelativeLayout loadingLayout;
    public LinearLayout retryLayout;
    public ListView navDrawerList;
    public ImageView drawerButton;
    public ImageView shareButton;
    public TextView whatsappText;
    public ImageView slideshowButton;
    public TextView myCreationButton;
    public TextView whatsappButton;
    public LoadingDialog loadingDialog;
    public FrameLayout adContainer;
    /**
     * Set in setupAds when the banner load mode is not "0"; onResume then builds the banner from
     * the application's bannerAd instead.
     */
    public boolean adPending;

    /**
     * Static forwarders like this one let anonymous callbacks reach the instance loaders.
     */
    public static void accessLoadMainTheme(MainActivity mainActivity, boolean fetchIfMissing) {
        mainActivity.loadMainTheme(fetchIfMissing);
    }

    public static void accessLoadTrendingCategory(MainActivity mainActivity, boolean fetchIfMissing) {
        mainActivity.loadTrendingCategory(fetchIfMissing);
    }

    public static DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static void accessLoadTransitionsData(MainActivity mainActivity) {
        mainActivity.loadTransitionsData();
    }

    /**
     * Needs bindViews to have run first, because drawerLayout is read without a null check.
     */
    @SuppressLint("WrongConstant")
    public static void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Close finishes every activity in this task through finishAffinity. Retry stays open and
     * shows a toast until the device is online.
     */
    public final void showNoInternetDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppAlertDialogExit);
        View v = getLayoutInflater().inflate(R.layout.no_internet_connection_dilog, null);
        alertBuilder.setView(v);

        AlertDialog noInternetDialog = alertBuilder.create();
        Button btnClose = (Button) v.findViewById(R.id.btnClose);
        Button btnRetry = (Button) v.findViewById(R.id.btnRetry);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                MainActivity.this.finishAffinity();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry dismisses the dialog only when online, then loads with fetchIfMissing true, which
                // fetches again.
                if (NetworkChecker.isOnline(MainActivity.this)) {
                    noInternetDialog.dismiss();
                    MainActivity.accessLoadMainTheme(MainActivity.this, true);
                    return;
                }
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.please_check_your_internet_connection), 0).show();
            }
        });
        noInternetDialog.show();
    }

    /**
     * Rebuilds bundleItems from a category's JSON, then marks which entries can be used offline.
     * For "Default" the particle items from the asset file go first; for example 3 asset items and
     * 5 from dataJson give 8 items, the asset ones at indices 0 to 2. requireNonNull throws if the
     * asset file cannot be read or parsed.
     */
    public final void loadBundleItems(String dataJson, String categoryName) {
        if (bundleItems == null) {
            bundleItems = new ArrayList<>();
        }
        bundleItems.clear();
        if (categoryName.equalsIgnoreCase("Default")) {
            bundleItems.addAll(Objects.requireNonNull(CategoryCache.parseBundleItems(readAssetFile("asset_particle_bundle.json"))));
        }
        bundleItems.addAll(CategoryCache.parseBundleItems(dataJson));
        refreshBundles();
    }

    /**
     * Needs bindViews to have assigned every button field first. The creation and slideshow taps
     * finish this screen after starting the next one, while WhatsApp, drawer and share leave it
     * open.
     */
    public final void setClickListeners() {
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreationActivity.class));
                finish();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MainActivityWhtsapp.class));
            }
        });

        slideshowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shared flags and lists are reset before the gallery opens. The CropSize extra
                // carries the default crop size just stored in sizeType.
                MyApplication.getInstance().initialized = true;
                if (MyApplication.unityActivity != null) MyApplication.unityActivity.loadPhotoCropAd();
                UnityPlayer.UnitySendMessage("SelectImage", "buttonEnableDisable", "2");

                // sizeType is set before the intent is built, because the CropSize extra reads it.
                MyApplication.sizeType = AppUtils.defaultCropSize;
                MyApplication.isDefaultTemplate = true;
                MyApplication.firstSelection = true;
                MyApplication.interstitialPending = true;
                MyApplication.cacheEnabled = true;
                MyApplication.videoType = AppConstants.DEFAULT_QUERY;
                MyApplication.getInstance().getSelectedImages().clear();
                MyApplication.cropItems.clear();
                // Naming "Default" here matches the synthetic "Default" theme and the extra asset
                // particles that loadBundleItems adds for that name.
                UnityPlayerActivity.selectedParticleCategory = "Default";
                Intent intent = new Intent(MainActivity.this, MainGallaryActivity.class);
                intent.putExtra("CropSize", MyApplication.sizeType);
                startActivity(intent);
                finish();
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getDrawerLayout().openDrawer(Gravity.LEFT);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = MainActivity.this;
                mainActivity.shareApp(mainActivity);
            }
        });
    }

    /**
     * Runs after setContentView, because every lookup searches the inflated layout.
     */
    public final void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        categoryRecycler = (RecyclerView) findViewById(R.id.rvcategoryList);
        storyRecycler = (RecyclerView) findViewById(R.id.rvStroyMaker);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_pager);
        retryLayout = (LinearLayout) findViewById(R.id.llRetry);
        drawerButton = (ImageView) findViewById(R.id.ivDrawer);
        shareButton = (ImageView) findViewById(R.id.ivshare);
        whatsappText = (TextView) findViewById(R.id.txtwhatsapp_downloader);
        slideshowButton = (ImageView) findViewById(R.id.btnSideShow);
        myCreationButton = (TextView) findViewById(R.id.tvMycreation);
        // Looks up the same id as whatsappText, so both fields hold one view.
        whatsappButton = (TextView) findViewById(R.id.txtwhatsapp_downloader);
        String versionName;
        try {
            // If the package lookup fails, versionName stays null and the label shows "null" after
            // the prefix.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }
        ((TextView) findViewById(R.id.tvAppVersion)).setText("Version  " + versionName);
    }

    /**
     * Fetches when nothing is cached or the last fetch is three or more whole hours old. toHours
     * truncates, so 2 h 59 min counts as 2 and keeps the cache, while 3 h 0 min refetches. Reload
     * code "F" matches no branch in fetchCategoryData, so the callback only saves the data.
     */
    public final void loadFrameCategory() {
        if (CategoryCache.getCategoryJson("Frame", AppConstants.FRAME_KEY) == null) {
            fetchCategoryData("Frame", AppConstants.FRAME_ID, "F", AppConstants.FRAME_CODE, AppConstants.FRAME_KEY);
        } else {
            // When no time is stored, the default string is parsed instead; a stored value that is
            // not a number makes parseLong throw.
            long diff = System.currentTimeMillis() - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_Frame", "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(diff) >= 3L) {
                fetchCategoryData("Frame", AppConstants.FRAME_ID, "F", AppConstants.FRAME_CODE, AppConstants.FRAME_KEY);
            }
        }
    }

    /**
     * fetchIfMissing false comes from the fetch callback, so a cache still missing after a fetch neither starts
     * another fetch nor reopens the no-internet dialog. When a cache exists, checkMainTheme
     * decides by its age.
     */
    public final void loadMainTheme(boolean fetchIfMissing) {
        if (CategoryCache.getMainThemeJson() != null) {
            checkMainTheme();
        } else if (fetchIfMissing) {
            // Offline, the dialog's Retry calls back here with true once the device is online.
            if (NetworkChecker.isOnline(this)) {
                fetchMainThemeWithProgress();
            } else {
                showNoInternetDialog();
            }
        }
    }

    /**
     * fetchIfMissing is true on first load and false when called back from fetchMainTheme. With fetchIfMissing false and
     * nothing cached, the retry layout is shown instead of requesting again. A stale cache is
     * refetched whatever fetchIfMissing is.
     */
    public final void loadTrendingCategory(boolean fetchIfMissing) {
        String themeJson = CategoryCache.getThemeJson();
        if (themeJson != null) {
            long currentTime = System.currentTimeMillis();
            // This key is the one fetchMainTheme writes after saving, so a successful fetch makes
            // the next call see fresh data.
            long diff = currentTime - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_" + AppConstants.MAIN_THEME_ID, "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(diff) < 3L) {
                // Only the fresh branch rebuilds themeItems; a stale cache falls through to
                // fetchMainTheme below, whose callback comes back here with false.
                themeItems = new ArrayList<>();
                themeItems.clear();
                ArrayList<AssetBundleItem> trendingItems = CategoryCache.parseBundleItems(CategoryCache.getCategoryJson("Trending", AppConstants.BUNDLE_KEY));
                AppLogger.logDebug("sdajdsalkj", "saj" + trendingItems.size());
                // The "Trending" entry with id "-1" is added only when the cached Trending list is
                // non-empty. Id "-1" makes loadCategoryItems and loadTrendingVideos use the cache
                // whatever its age.
                if (trendingItems.size() != 0) {
                    ThemeItem trendingItem = new ThemeItem();
                    trendingItem.setName("Trending");
                    trendingItem.setId("-1");
                    trendingItem.setParentId("-1");
                    themeItems.add(trendingItem);
                }
                ArrayList<ThemeItem> themeList = CategoryCache.parseThemeItems(themeJson);
                if (themeList != null) {
                    themeItems.addAll(themeList);
                    // Appended last, after the parsed themes. The name "Default" makes
                    // loadBundleItems add the asset particle bundle.
                    ThemeItem dummyTheme = new ThemeItem();
                    dummyTheme.setName("Default");
                    dummyTheme.setId("-100");
                    dummyTheme.setParentId("-100");
                    themeItems.add(dummyTheme);

                    // Seeds a 0 for each theme name only when the map is empty, so values already
                    // there survive later reloads; repeated names share one key.
                    if (MyApplication.remoteIntDefaults.size() == 0) {
                        for (ThemeItem theme : themeItems) {
                            MyApplication.remoteIntDefaults.put(theme.getName(), 0);
                        }
                        return;
                    }
                    return;
                }
                return;
            }

        } else if (!fetchIfMissing) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Reached when the cache is stale, whatever fetchIfMissing is, or when it is missing and
        // fetchIfMissing is true.
        fetchMainTheme();
    }

    /**
     * Same age rule as loadFrameCategory, but under the Overlay name and key. Its request uses
     * FRAME_CODE as the parent code, and reload code "O" matches no branch, so the callback only
     * saves.
     */
    public final void loadOverlayCategory() {
        if (CategoryCache.getCategoryJson("Overlay", AppConstants.OVERLAY_KEY) == null) {
            fetchCategoryData("Overlay", AppConstants.OVERLAY_ID, "O", AppConstants.FRAME_CODE, AppConstants.OVERLAY_KEY);
        } else {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_Overlay", "1570007491990"));
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

            if (diffHours >= 3L) {
                fetchCategoryData("Overlay", AppConstants.OVERLAY_ID, "O", AppConstants.FRAME_CODE, AppConstants.OVERLAY_KEY);
            }
        }
    }

    /**
     * Clears transitionItems, then adds remote items only when the cache is fresh. Asset
     * transitions are always appended last. With a stale cache the list first holds only the asset
     * items; the fetch callback (code "A") calls this again, and with the new timestamp the list
     * becomes remote items followed by asset items.
     */
    public final void loadTransitionsData() {
        String transitionJson = CategoryCache.getCategoryJson("Transition", AppConstants.TRANSITION_KEY);
        if (transitionItems == null) {
            transitionItems = new ArrayList<>();
        }
        transitionItems.clear();

        if (transitionJson != null) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_Transition", "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(diff) >= 3L) {
                fetchCategoryData("Transition", AppConstants.TRANSITION_ID, "A", AppConstants.TRANSITION_CODE, AppConstants.TRANSITION_KEY);
            } else {
                transitionItems.addAll(Objects.requireNonNull(CategoryCache.parseBundleItems(transitionJson)));
            }
        } else {
            fetchCategoryData("Transition", AppConstants.TRANSITION_ID, "A", AppConstants.TRANSITION_CODE, AppConstants.TRANSITION_KEY);
        }

        transitionItems.addAll(Objects.requireNonNull(CategoryCache.parseBundleItems(readAssetFile("asset_transition_bundle.json"))));
        refreshTransitions();
    }

    /**
     * loadingDialog is created before any loader runs, because fetchCategoryData calls
     * loadingDialog.show() and would otherwise dereference null. Both loadMainTheme(true) and
     * loadTrendingCategory(true) may start a request here.
     */
    public final void setupDrawer() {
        loadingDialog = new LoadingDialog(this);
        loadMainTheme(true);
        loadTrendingCategory(true);
        loadTransitionsData();
        loadFrameCategory();
        loadOverlayCategory();
        // Called directly as well as from checkMainTheme, so a fresh main theme can fill the
        // horizontal list twice during one onCreate.
        loadTrendingList();


        UnityPlayer.UnitySendMessage("SelectImage", "fullScreenModeOff", "");
        navDrawerList = (ListView) findViewById(R.id.navdrawerlist);
        menuTitles = getResources().getStringArray(R.array.menuarray);
        menuItems = new ArrayList<>();

        // Uses menuIcons[i] for each title, so an extra title with no icon would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < menuTitles.length; ++i) {
            menuItems.add(new NavigationItem(menuTitles[i], menuIcons[i]));
        }

        navDrawerList.setAdapter(new NavigationAdapter(this, menuItems));
        drawerLayout.addDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            @TargetApi(11)
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            @TargetApi(11)
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // invalidateOptionsMenu rebuilds the options menu once the drawer has closed.
                if (Build.VERSION.SDK_INT >= 11) {
                    MainActivity.this.invalidateOptionsMenu();
                } else {
                    MainActivity.this.supportInvalidateOptionsMenu();
                }

            }
        });
    }

    /**
     * Decision order: an empty banner id hides the container; a stored status of "off" hides it;
     * load mode "0" builds and inserts the banner now; any other mode sets adPending so that
     * onResume inserts it. Any exception, such as a missing container, is printed and the screen
     * carries on without a banner.
     */
    public void setupAds() {

        AppLogger.logInfo("TAG", "prefTage : tag_demo_lovebeat_home_banner");
        adPending = false;

        try {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            if (!MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                String adLoadStatus = AdPrefs.from(activityContext).getString(bannerTag, "0");
                if (!adLoadStatus.equalsIgnoreCase("off")) {
                    if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        View adView = new AdViewBuilder(activityContext, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId, adLoadStatus).build();
                        if (adView != null) {
                            // Old views are removed first, so repeated calls never stack two
                            // banners.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }

                    } else if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        adPending = true;
                    }

                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses its own timestamp key, "MainTheame", which only fetchMainThemeWithProgress writes. If
     * the cache is 3 or more hours old it refetches; otherwise it fills the horizontal list from
     * the cache.
     */
    public void checkMainTheme() {
        if (CategoryCache.getMainThemeJson() != null) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - Long.parseLong(PreferenceHelper.from(this).getString("pref_key_category_wise_theame_MainTheame", "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(diff) >= 3L) {
                fetchMainThemeWithProgress();
            } else {
                loadTrendingList();
            }
        }
    }

    /**
     * Requests the theme by MAIN_THEME_ID, stores it under BUNDLE_KEY, then calls
     * loadTrendingCategory with false, which now sees fresh data and builds themeItems. An
     * unsuccessful HTTP status does nothing here, so the loading and retry layouts stay as they
     * were.
     */
    public final void fetchMainTheme() {
        RetrofitApiClient.getClient(this).create(RetrofitApiClient.ApiInterface.class).getTheme(AppConstants.MAIN_THEME_ID).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        new NetworkChecker().saveThemeData(jsonObject, MainActivity.this, AppConstants.BUNDLE_KEY);
                        long currentTime = System.currentTimeMillis();
                        // The time is written before the loader is called back, so its three-hour
                        // check passes and no second request starts.
                        PreferenceHelper.from(MainActivity.this.context).putString("pref_key_category_wise_theame_" + AppConstants.MAIN_THEME_ID, String.valueOf(currentTime));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Nothing was kept, so a stale theme would be requested again.
                        MainActivity.this.loadingLayout.setVisibility(View.GONE);
                        MainActivity.this.retryLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    MainActivity.accessLoadTrendingCategory(MainActivity.this, false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
                MainActivity.this.retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests by MAIN_THEME_CODE and saves through saveMainThemeData under TRENDING_KEY. After
     * storing the time under "MainTheame" it calls loadMainTheme(false), and with the cache
     * present that goes to checkMainTheme, whose age test now passes and calls loadTrendingList.
     */
    public final void fetchMainThemeWithProgress() {
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitApiClient.getClient(this).create(RetrofitApiClient.ApiInterface.class).getTheme(AppConstants.MAIN_THEME_CODE).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        NetworkChecker networkChecker = new NetworkChecker();
                        networkChecker.saveMainThemeData(jsonObject, MainActivity.this, AppConstants.TRENDING_KEY);
                        Log.e("RetrofitResponce_theame", jsonObject.toString());
                        long currentTime = System.currentTimeMillis();
                        PreferenceHelper.from(MainActivity.this).putString("pref_key_category_wise_theame_MainTheame", String.valueOf(currentTime));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Nothing was kept, so a stale main theme would be requested again.
                        return;
                    }
                    MainActivity.accessLoadMainTheme(MainActivity.this, false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable th) {
                MainActivity mainActivity = MainActivity.this;
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.please_check_your_internet_connection), 0).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a plain-text share intent holding the promotional string and a store link built from
     * this package name. It is started from the context passed in, not from this activity.
     */
    public void shareApp(Context context) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", context.getString(R.string.get_free_) + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Reads the category's cache under BUNDLE_KEY. It uses the cache when it is under three hours
     * old, or when the id is "-1" (the synthetic Trending entry). Otherwise it needs a connection
     * and fetches with reload code "P", whose callback calls this again. For example, id "12"
     * cached 5 hours ago while online fetches; the callback stores the current time, the second
     * call sees 0 hours and loads the bundles.
     */
    public void loadCategoryItems(String categoryName, String categoryId) {
        String categoryJson = CategoryCache.getCategoryJson(categoryName, AppConstants.BUNDLE_KEY);
        if (categoryJson != null) {
            long currentTime = System.currentTimeMillis();
            // The timestamp key depends only on the category name, so loadTrendingVideos shares it
            // for the same name even though the two read different cache keys.
            long time = currentTime - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_" + categoryName, "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(time) < 3L || categoryId.equalsIgnoreCase("-1")) {
                loadBundleItems(categoryJson, categoryName);
                return;
            } else if (!NetworkChecker.isOnline(this)) {
                Toast.makeText(this, getString(R.string.please_check_your_internet_connection), 0).show();
                return;
            }
        } else if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, getString(R.string.please_check_your_internet_connection), 0).show();
            return;
        }
        fetchCategoryData(categoryName, categoryId, "P", AppConstants.MAIN_THEME_ID, AppConstants.BUNDLE_KEY);
    }

    /**
     * Builds trendingItems from the main theme JSON, with a leading "Trending" entry when cached
     * trending bundles exist. It then seeds remoteIntValues the first time and attaches a new
     * adapter to the horizontal list. With no cache, or themes that cannot be parsed, the list is
     * left as it was.
     */
    public final void loadTrendingList() {
        String mainThemeJson = CategoryCache.getMainThemeJson();
        if (mainThemeJson != null) {
            trendingItems = new ArrayList<>();
            trendingItems.clear();
            ArrayList<AssetBundleItem> trendingBundles = CategoryCache.parseBundleItems(CategoryCache.getCategoryJson("Trending", AppConstants.TRENDING_KEY));
            AppLogger.logDebug("sdajdsalkj", "saj" + trendingBundles.size());
            if (trendingBundles.size() != 0) {
                ThemeItem trendingItem = new ThemeItem();
                trendingItem.setName("Trending");
                trendingItem.setId("-1");
                trendingItem.setParentId("-1");
                this.trendingItems.add(trendingItem);
            }
            ArrayList<ThemeItem> themeList = CategoryCache.parseThemeItems(mainThemeJson);
            if (themeList != null) {
                this.trendingItems.addAll(themeList);
                if (MyApplication.remoteIntValues.size() == 0) {
                    for (ThemeItem theme : this.trendingItems) {
                        MyApplication.remoteIntValues.put(theme.getName(), 0);
                    }
                }
            } else {
                return;
            }
            setupTrendingRecycler();
        }
    }

    /**
     * Fills videoItems from the "data" field of the category's TRENDING_KEY cache when it is under
     * three hours old or the id is "-1", then shows the grid. A stale or missing cache needs a
     * connection and fetches with reload code "T", which calls this again after saving.
     */
    public void loadTrendingVideos(String categoryName, String categoryId) {
        String categoryJson = CategoryCache.getCategoryJson(categoryName, AppConstants.TRENDING_KEY);
        if (categoryJson != null) {
            long currentTime = System.currentTimeMillis();
            long time = currentTime - Long.parseLong(PreferenceHelper.from(context).getString("pref_key_category_wise_theame_" + categoryName, "1570007491990"));
            if (TimeUnit.MILLISECONDS.toHours(time) < 3L) {
                if (videoItems == null) {
                    videoItems = new ArrayList<>();
                }
                videoItems.clear();
                videoItems.addAll(CategoryCache.parseVideoItems(categoryJson, "data"));
                setupGridAdapter();
                return;
            } else if (categoryId.equalsIgnoreCase("-1")) {
                if (videoItems == null) {
                    videoItems = new ArrayList<>();
                }
                videoItems.clear();
                videoItems.addAll(CategoryCache.parseVideoItems(categoryJson, "data"));
                setupGridAdapter();
                return;
            } else if (!NetworkChecker.isOnline(this)) {
                Toast.makeText(this, getString(R.string.please_check_your_internet_connection), 0).show();
                return;
            }
        } else if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, getString(R.string.please_check_your_internet_connection), 0).show();
            return;
        }
        fetchCategoryData(categoryName, categoryId, "T", AppConstants.MAIN_THEME_CODE, AppConstants.TRENDING_KEY);
    }

    /**
     * Shows the loading dialog, then asks for one category by parent code and id. The callback
     * saves through NetworkChecker, stores the current time under the category name, then
     * dispatches on reloadCode: "T" to loadTrendingVideos, "A" to loadTransitionsData, "P" to
     * loadCategoryItems; any other code only saves. Every path, including failure, dismisses the
     * dialog.
     */
    public void fetchCategoryData(final String categoryName, final String categoryId, final String reloadCode, String parentCode, final String cacheKey) {
        loadingDialog.show();
        RetrofitApiClient.getClient(this).create(RetrofitApiClient.ApiInterface.class).getCatwiseData(parentCode, categoryId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        Log.d("Respoce ", "Catdata :  : " + jsonObject.toString());
                        NetworkChecker networkChecker = new NetworkChecker();
                        networkChecker.saveCategoryData(jsonObject, MainActivity.this, categoryName, cacheKey);
                        long currentTime = System.currentTimeMillis();
                        // Written after saving and before the reload call, so the called loader
                        // sees fresh data and does not start the same request again.
                        PreferenceHelper.from(MainActivity.this.context).putString("pref_key_category_wise_theame_" + categoryName, String.valueOf(currentTime));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Nothing was kept, so a follow-up loader would find no fresh data and
                        // request it again.
                        MainActivity.this.loadingDialog.dismiss();
                        return;
                    }
                    if (reloadCode.equalsIgnoreCase("T")) {
                        MainActivity.this.loadTrendingVideos(categoryName, categoryId);
                    } else if (reloadCode.equalsIgnoreCase("A")) {
                        MainActivity.accessLoadTransitionsData(MainActivity.this);
                    } else if (reloadCode.equalsIgnoreCase("P")) {
                        MainActivity.this.loadCategoryItems(categoryName, categoryId);
                    }
                }
                MainActivity.this.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable th) {
                Toast.makeText(MainActivity.this, "Please Retry Again", 0).show();
                MainActivity.this.loadingDialog.dismiss();
            }
        });
    }

    /**
     * Reads a whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
     * null when opening or reading throws IOException.
     */
    public String readAssetFile(String fileName) {
        try {
            InputStream open = getAssets().open(fileName);
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * super is never called, so Back never closes this screen by itself: it shows the Unity
     * screen's exit interstitial when that screen exists, and otherwise opens ExitAct. Exceptions
     * from either path are only printed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (MyApplication.unityActivity != null) {
                MyApplication.unityActivity.exitInterstitialAd.show();
            } else {
                startActivity(new Intent(context, ExitAct.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The layout must be set before bindViews finds views, context must be set
     * before the loaders read preferences through it, and bindViews must run before setupDrawer
     * and setClickListeners use the bound fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.new_main);
        MyApplication.homeActivity = this;
        context = this;
        bindViews();
        UnityPlayerActivity unityActivity = MyApplication.unityActivity;
        if (unityActivity != null) {
            unityActivity.resetState();
        }
        setupAds();
        setupDrawer();
        setClickListeners();
    }

    /**
     * Only when setupAds deferred the banner: it rebuilds from the application's bannerAd on every
     * resume and replaces the container's views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adPending) {
            try {
                if (MyApplication.getInstance().bannerAd != null && !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                    View adsview = MyApplication.getInstance().bannerAd.build();
                    if (adsview != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(adsview);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Bundled items are always available. Items whose zip path is empty are skipped and keep their
     * previous flag. Any other item is available when a file exists at either its local path or
     * its zip path.
     */
    public final void markBundlesAvailability() {
        String watchedAdsList = Objects.requireNonNull(PreferenceHelper.from(this)).getString("pref_key_watch_bundle_ads", "");

        if (!watchedAdsList.equals("")) {
            try {
                watchedAdsList.split("\\" + MyApplication.listSeparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < bundleItems.size(); i++) {
            boolean isAvailable;

            if (bundleItems.get(i).isBundled()) {
                isAvailable = true;
            } else {
                // Items without a zip path are left unchanged
                if (bundleItems.get(i).getZipPath().equals("")) {
                    continue;
                }

                File localFile = new File(bundleItems.get(i).getLocalPath());
                File remoteFile = new File(bundleItems.get(i).getZipPath());

                isAvailable = localFile.exists() || remoteFile.exists();
            }

            bundleItems.get(i).setAvailable(isAvailable);
        }
    }

    /**
     * Sets the offline flag for each video from whether a file exists at its local path or its zip
     * path.
     */
    public final void markVideosAvailability() {
        for (int i = 0; i < videoItems.size(); i++) {
            File localFile = new File(videoItems.get(i).getLocalPath());
            File remoteFile = new File(videoItems.get(i).getZipPath());

            boolean isAvailable = localFile.exists() || remoteFile.exists();
            videoItems.get(i).setAvailableOffline(isAvailable);

            Log.d("TTT", "isAvailableOffline : " + videoItems.get(i).isAvailableOffline());
        }
    }

    /**
     * Runs over the whole rebuilt list, so asset and remote transitions are both marked.
     */
    public final void markTransitionsAvailability() {
        for (int i = 0; i < transitionItems.size(); i++) {
            boolean isAvailable;

            // Bundled items are always available; others need a local or zip file
            if (transitionItems.get(i).isBundled()) {
                isAvailable = true;
            } else {
                File localFile = new File(transitionItems.get(i).getLocalPath());
                File remoteFile = new File(transitionItems.get(i).getZipPath());

                isAvailable = localFile.exists() || remoteFile.exists();
            }

            transitionItems.get(i).setAvailable(isAvailable);
        }
    }


    /**
     * Creates a new adapter on every call. The decoration is added only when none is present,
     * because decorations accumulate and would add their offsets again.
     */
    public final void setupTrendingRecycler() {
        HomeCategoryAdapter trendingRecycleAdp = new HomeCategoryAdapter(this, trendingItems);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.context, LinearLayoutManager.HORIZONTAL, false));
        if (categoryRecycler.getItemDecorationCount() == 0) categoryRecycler.addItemDecoration(new EdgeSpacingItemDecoration());
        categoryRecycler.setAdapter(trendingRecycleAdp);
    }

    /**
     * Marks offline availability first, so the adapter binds current flags. The first call sets up
     * a 2-column grid with 12 dp spacing; later calls only notify the existing adapter.
     */
    public final void setupGridAdapter() {
        markVideosAvailability();
        if (MainActivity.this.bundleAdapter == null) {
            MainActivity.this.bundleAdapter = new BundleAdapter(MainActivity.this);
            MainActivity.this.gridLayoutManager = new GridLayoutManager(MainActivity.this, 2);
            MainActivity.this.storyRecycler.setLayoutManager(MainActivity.this.gridLayoutManager);
            MainActivity.this.storyRecycler.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dpToPx(12), 2));
            MainActivity.this.storyRecycler.setItemAnimator(new DefaultItemAnimator());
            MainActivity.this.storyRecycler.setAdapter(bundleAdapter);
        } else {
            MainActivity.this.bundleAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshBundles() {
        markBundlesAvailability();
    }

    public final void refreshTransitions() {
        markTransitionsAvailability();
    }

    /**
     * Horizontal list spacing: the first item has no left gap and every other item 4 dp; each item
     * gets 4 dp on the right, 1 dp on top and none below.
     */
    public class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public EdgeSpacingItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            rect.bottom = 0;
            if (parent.getChildAdapterPosition(view) == 0) {
                rect.left = 0;
            } else {
                rect.left = AppUtils.dpToPx(4);
            }
            rect.top = AppUtils.dpToPx(1);
            rect.right = AppUtils.dpToPx(4);
        }
    }

    /**
     * Gives equal gaps between columns and at both outer edges: the first column takes the full
     * spacing on the left, the last column takes it on the right, and inner sides take half.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int spanCount;

        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            int right;
            rect.bottom = this.spacing;
            int position = parent.getChildLayoutPosition(view);
            int i = this.spanCount;
            // With 2 columns and spacing 36 px, position 0 gets left 36 and right 18, position 1
            // gets left 18 and right 36, and position 2 starts a new row like position 0. The
            // middle gap is therefore 18 + 18 = 36, matching the edges. Odd spacing loses a pixel
            // to integer division, for example 25 / 2 = 12.
            if (i <= 2) {
                if (position != 0 && position % i != 0) {
                    right = this.spacing;
                    rect.left = right / 2;
                } else {
                    rect.left = this.spacing;
                    right = this.spacing / 2;
                }
            } else if (position != 0 && position % i != 0) {
                // With more than 2 columns, the last column takes half on the left and the full
                // spacing on the right, and middle columns take half on each side.
                if (position % i == i - 1) {
                    right = this.spacing;
                    rect.left = right / 2;
                } else {
                    rect.left = this.spacing / 2;
                    right = this.spacing / 2;
                }
            } else {
                rect.left = this.spacing;
                right = this.spacing / 2;
            }
            rect.right = right;
            // Only the first row gets top spacing; every row gets bottom spacing, so rows are
            // separated by exactly one spacing.
            rect.top = position < this.spanCount ? this.spacing : 0;
        }
    }
}
