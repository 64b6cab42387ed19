/*
 * Hosts the Unity player view and the editor's bottom panels, and passes the motion switch and the
 * export request to the Unity scene through UnitySendMessage. onCreate builds the player,
 * registers the activity in MyApplication.unityActivity and wires the lists through setupEditor.
 * It then starts MainActivity on top, so this activity stays underneath the home screen.
 * loadOfflineCategories fills the category strips from CategoryCache's stored JSON and runs again
 * on each onResume, before refreshUi tells every adapter to rebind. Opening a category fills
 * themes or particleItems, marking each entry by whether its files exist on the device. Selections
 * sit in static fields, so other screens can read and reset them without a reference to this
 * activity.
 */
package com.melveren.beats.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.bridge.AndroidPluginClass;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.view.DonutProgress;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.adapter.BundlePreviewAdapter;
import app.adapter.CategoryAdapter;
import app.adapter.ParticleAdapter;
import app.adapter.SubCategoryAdapter;
import app.adapter.ThemeAdapter;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.model.BundleItem;
import app.video.maker.model.CategoryItem;
import app.video.maker.model.ThemeItem;
import app.video.maker.util.AppConstants;
import app.video.maker.util.CategoryCache;
import lib.ads.interstitial.InterstitialAdLoader;
import lib.ads.interstitial.InterstitialListener;
import lib.music.app.audio.AudioCopier;

/**
 * The editor: hosts the Unity player and the panels around it. At its start it registers itself
 * as MyApplication.unityActivity and opens the home screen on top of itself.
 */
public class UnityPlayerActivity extends AppCompatActivity {

    /**
     * Created in onCreate and added to the unity_container frame; it is the only view this class
     * puts there.
     */
    public UnityPlayer mUnityPlayer;

    // Editor selections shared with the lists and the gallery.
    public static String selectedParticleCategory = "";
    public static String selectedThemeCategory = "";
    public static String lastTheme = "";
    /**
     * -1 means no row is chosen. resetState, resetParticleSelection and resetTransitionSelection
     * put the indexes back to -1 and the positions back to 0.
     */
    public static int selectedParticleIndex = -1;
    public static int selectedTransitionIndex = -1;
    public static int transitionPosition;
    public static int particlePosition;

    public boolean particleDownloadInProgress;
    public boolean themePlayPause;
    public String currentTheme = "";
    public String transitionBundle = "";
    /**
     * Starts as NO_PARTICLE, and resetState puts it back to that value.
     */
    public String selectedParticle = NO_PARTICLE;
    public List<AssetBundleItem> particleItems = new ArrayList<>();
    /**
     * Filled by loadOfflineCategories with every template found across the home categories, kept
     * once per theme key, in the order first met.
     */
    public List<BundleItem> offlineThemes = new ArrayList<>();
    public View loadingView;

    // Editor panels and lists. The particle string "path?themeId" of no particle names the "none" row.
    public static final String NO_PARTICLE = MyApplication.listSeparator + "none";
    public List<CategoryItem> particleCategories = new ArrayList<>();
    public List<CategoryItem> themeCategories = new ArrayList<>();
    public List<BundleItem> themes = new ArrayList<>();
    public View bottomView;
    /**
     * The seven panels showBar switches between. Only membership matters to showBar, not their
     * order.
     */
    public View[] bars;
    public SwitchCompat motionSwitch;
    public CategoryAdapter categoryAdapter;
    public SubCategoryAdapter subCategoryAdapter;
    public ThemeAdapter themeAdapter;
    public ParticleAdapter particleAdapter;
    public BundlePreviewAdapter bundlePreviewAdapter;
    public AlertDialog downloadDialog;
    public DonutProgress downloadProgress;

    // Ads (stand-ins: none loads, each reports so through its listener).
    public InterstitialAdLoader exitInterstitialAd;
    public InterstitialAdLoader photoCropAd;
    public InterstitialAdLoader homeThemeAd;
    public InterstitialListener photoCropAdCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_player);
        // Created after setContentView, because the container it is added to must already be
        // inflated for findViewById to find it.
        mUnityPlayer = new UnityPlayer(this);
        ((FrameLayout) findViewById(R.id.unity_container)).addView(mUnityPlayer);
        // Registered before setupEditor and before MainActivity starts, so screens started from
        // here can already reach this instance through MyApplication.
        MyApplication.unityActivity = this;
        setupEditor();
        // The exit ad's close opens ExitAct. Unless that ad reports a close, this path never
        // starts ExitAct.
        exitInterstitialAd = loadInterstitial(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(UnityPlayerActivity.this, ExitAct.class));
            }
        });
        // Home is opened on top of the editor, so the user sees it first while this activity and
        // its Unity player stay below it in the back stack.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer editor instance
        // registered in the meantime is not dropped.
        if (MyApplication.unityActivity == this) {
            MyApplication.unityActivity = null;
        }
        super.onDestroy();
    }

    /** An interstitial (stand-in: none loads) whose close runs onClosed. */
    public InterstitialAdLoader loadInterstitial(final Runnable onClosed) {
        // Each call builds a new loader. Load and failure are ignored; only a close runs onClosed,
        // which may be null.
        return new InterstitialAdLoader(this, "", "", 0, new InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClosed() {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
    }

    /**
     * Replaces photoCropAd. Its close forwards to photoCropAdCallback as read at close time, so a
     * callback set after loading still gets the call.
     */
    public void loadPhotoCropAd() {
        photoCropAd = loadInterstitial(new Runnable() {
            @Override
            public void run() {
                if (photoCropAdCallback != null) {
                    photoCropAdCallback.onAdClosed();
                }
            }
        });
    }

    /**
     * If no crop ad has been made, the callback is told at once that the ad closed, so the
     * caller's flow goes on. If neither is set, nothing happens.
     */
    public void showInterstitialAd() {
        if (photoCropAd != null) {
            photoCropAd.show();
        } else if (photoCropAdCallback != null) {
            photoCropAdCallback.onAdClosed();
        }
    }

    public void loadHomeThemeAd() {
        // Built with no close action, so closing this ad only dismisses it.
        homeThemeAd = loadInterstitial(null);
    }

    /**
     * Clears the transition and particle choices and sets the particle back to NO_PARTICLE. Unlike
     * resetEditor, it leaves the theme fields as they are.
     */
    public void resetState() {
        transitionPosition = 0;
        particlePosition = 0;
        selectedParticleIndex = -1;
        selectedTransitionIndex = -1;
        selectedParticle = NO_PARTICLE;
    }

    // Editor panels and lists.
    public void setupEditor() {
        // Must run after setContentView, because every lookup here reads the inflated layout.
        // showBar, hideBottomView and setMotionSwitch rely on the fields set here.
        bottomView = findViewById(R.id.bottomView);
        bars = new View[]{findViewById(R.id.transitionBar), findViewById(R.id.frameBar), findViewById(R.id.particleBar),
                findViewById(R.id.overlayBar), findViewById(R.id.motionBar), findViewById(R.id.themeBar), findViewById(R.id.durationBar)};
        loadingView = findViewById(R.id.loadingView);
        motionSwitch = findViewById(R.id.motionSwitch);
        motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unity's SettingController object receives "1" for on and "0" for off as the
                // ManageMotion argument.
                UnityPlayer.UnitySendMessage("SettingController", "ManageMotion", isChecked ? "1" : "0");
            }
        });
        categoryAdapter = new CategoryAdapter(this, new CategoryAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(String categoryName, String cacheKey) {
                // Only the name is kept; the cache key passed alongside is not stored.
                selectedParticleCategory = categoryName;
            }
        });
        subCategoryAdapter = new SubCategoryAdapter(this, new SubCategoryAdapter.SubItemSelectListener() {
            @Override
            public void onItemSelected(String categoryName, String cacheKey) {
                // Only the name is kept; the cache key is not stored.
                selectedThemeCategory = categoryName;
            }
        });
        themeAdapter = new ThemeAdapter(this, themes, new ThemeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Only templates already on the device reach the preview list. Tapping one that is
                // not offline does nothing here.
                if (themes.get(pos).isAvailableOffline()) {
                    bundlePreviewAdapter.prepareBundle(themes.get(pos));
                }
            }
        });
        particleAdapter = new ParticleAdapter(this);
        bundlePreviewAdapter = new BundlePreviewAdapter(this);
        // All five lists get the same horizontal, non-reversed layout through setupList.
        setupList(R.id.rvThemeCategories, subCategoryAdapter);
        setupList(R.id.rvThemes, themeAdapter);
        setupList(R.id.rvParticleCategories, categoryAdapter);
        setupList(R.id.rvParticles, particleAdapter);
        setupList(R.id.rvBundles, bundlePreviewAdapter);
        // Loads the category data after every adapter exists. The adapters are not notified here;
        // onResume's refreshUi rebinds them.
        loadOfflineCategories();
    }

    /**
     * The id must name a RecyclerView in the current layout.
     */
    public void setupList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    public void setMotionSwitch(String visible) {
        // Accepts "1" or "true" in any letter case. Any other value, such as "0" or "yes", removes
        // the switch with GONE.
        motionSwitch.setVisibility(visible.equals("1") || visible.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
    }

    /** Shows the bottom view with the given panel alone. */
    public void showBar(int id) {
        // An id that is not among bars still shows bottomView, but with every panel hidden.
        bottomView.setVisibility(View.VISIBLE);
        for (View bar : bars) {
            bar.setVisibility(bar.getId() == id ? View.VISIBLE : View.GONE);
        }
    }

    public void showTransitionBar() {
        showBar(R.id.transitionBar);
    }

    public void showFrameBar() {
        showBar(R.id.frameBar);
    }

    public void showParticleBar() {
        showBar(R.id.particleBar);
    }

    public void showOverlayBar() {
        showBar(R.id.overlayBar);
    }

    public void showMotionBar() {
        showBar(R.id.motionBar);
    }

    public void showThemeBar() {
        showBar(R.id.themeBar);
    }

    public void showDurationBar() {
        showBar(R.id.durationBar);
    }

    public void hideBottomView() {
        bottomView.setVisibility(View.GONE);
    }

    public void showLoadingOverlay(String text) {
        ((TextView) findViewById(R.id.tvLoading)).setText(text);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingOverlay() {
        loadingView.setVisibility(View.GONE);
    }

    /** The dialog ThemeDownloader shows its progress in and closes. */
    public void showDownloadProgressDialog() {
        View content = getLayoutInflater().inflate(R.layout.download_progress_dialog, null);
        downloadProgress = content.findViewById(R.id.downloadProgress);
        // Not cancelable, so the dialog stays until code dismisses downloadDialog. Each call
        // replaces both downloadDialog and downloadProgress with a new pair.
        downloadDialog = new AlertDialog.Builder(this, R.style.AppAlertDialogExit).setView(content).setCancelable(false).show();
    }

    /**
     * SubCategoryAdapter's selected row: lists the templates of a home category, marked by whether
     * their zip is on the device.
     */
    public void openThemeCategory(String name, String cacheKey) {
        // Clearing and refilling keeps the same list object that ThemeAdapter was built with, so
        // its notify shows the new rows.
        themes.clear();
        themes.addAll(markOffline(CategoryCache.parseVideoItems(CategoryCache.getCategoryJson(name, cacheKey), "data")));
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * CategoryAdapter's selected row: lists "none" and the bundles of a bundle category ("Default"
     * starts with the bundled ones).
     */
    public void openParticleCategory(String name, String cacheKey) {
        particleItems.clear();
        // The "none" row has an empty path and the id "none". It is marked available so it can be
        // picked without a download.
        AssetBundleItem none = new AssetBundleItem("", getString(R.string.editor_none), "none", "", "", "", "", "", false, false);
        none.setAvailable(true);
        particleItems.add(none);
        List<AssetBundleItem> items = CategoryCache.parseBundleItems(CategoryCache.getCategoryJson(name, cacheKey));
        // Matched in any letter case. The bundled items are inserted at index 0, so they come
        // before the server's items.
        if (name.equalsIgnoreCase("Default")) {
            items.addAll(0, CategoryCache.parseBundleItems(readAsset("asset_particle_bundle.json")));
        }
        for (AssetBundleItem item : items) {
            // Creates each item's parent folder on the device before its availability is checked.
            new File(item.getLocalPath()).getParentFile().mkdirs();
            // An item counts as available if it comes from assets, if its extracted file exists,
            // or if only its zip has been downloaded.
            item.setAvailable(item.isFromAssets() || new File(item.getLocalPath()).exists() || new File(item.getZipPath()).exists());
            particleItems.add(item);
        }
        particleAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the category tabs and the templates strip from the content server's data the app keeps.
     * CategoryAdapter (particleCategories, selectedParticleCategory) is the particle panel's strip
     * of bundle categories, SubCategoryAdapter (themeCategories,
     * selectedThemeCategory, set by home's category strip) the theme panel's strip of home's
     * categories.
     */
    public void loadOfflineCategories() {
        particleCategories.clear();
        themeCategories.clear();
        offlineThemes.clear();
        // Lets a template listed in several categories be kept once, under the first category that
        // lists it.
        HashSet<String> themeKeys = new HashSet<>();
        ArrayList<ThemeItem> homeCategories = new ArrayList<>();
        // "Trending" is always the first home category looked up, ahead of the parsed main themes.
        ThemeItem trending = new ThemeItem();
        trending.setName("Trending");
        homeCategories.add(trending);
        if (CategoryCache.parseThemeItems(CategoryCache.getMainThemeJson()) != null) {
            homeCategories.addAll(CategoryCache.parseThemeItems(CategoryCache.getMainThemeJson()));
        }
        for (ThemeItem category : homeCategories) {
            String json = CategoryCache.getCategoryJson(category.getName(), AppConstants.TRENDING_KEY);
            // A category is listed only if JSON for it is cached; every home category is looked up
            // under TRENDING_KEY.
            if (json != null) {
                themeCategories.add(new CategoryItem(category.getName(), AppConstants.TRENDING_KEY));
                for (BundleItem item : markOffline(CategoryCache.parseVideoItems(json, "data"))) {
                    if (themeKeys.add(item.getThemeKey())) offlineThemes.add(item);
                }
            }
        }
        // As home's bundle categories: "Trending" first, then the themes; each that has bundles kept.
        ArrayList<ThemeItem> bundleCategories = new ArrayList<>();
        // Reuses the same "Trending" item, this time looked up under BUNDLE_KEY.
        bundleCategories.add(trending);
        if (CategoryCache.parseThemeItems(CategoryCache.getThemeJson()) != null) {
            bundleCategories.addAll(CategoryCache.parseThemeItems(CategoryCache.getThemeJson()));
        }
        for (ThemeItem category : bundleCategories) {
            // Only categories with at least one bundle item are added to the particle strip.
            if (CategoryCache.parseBundleItems(CategoryCache.getCategoryJson(category.getName(), AppConstants.BUNDLE_KEY)).size() != 0) {
                particleCategories.add(new CategoryItem(category.getName(), AppConstants.BUNDLE_KEY));
            }
        }
        // "Default" is always appended last, so the particle strip has at least this entry even
        // when no server data is cached.
        particleCategories.add(new CategoryItem("Default", AppConstants.BUNDLE_KEY));
    }

    /**
     * Changes the items in place and returns the same list, so the call can be chained into addAll
     * or a loop.
     */
    public List<BundleItem> markOffline(List<BundleItem> items) {
        for (BundleItem item : items) {
            item.setAvailableOffline(new File(item.getLocalPath()).exists() || new File(item.getZipPath()).exists());
        }
        return items;
    }

    public String readAsset(String name) {
        // The try-with-resources closes the stream on both paths. A missing asset or a read error
        // returns null.
        try (InputStream in = getAssets().open(name)) {
            byte[] data = new byte[in.available()];
            in.read(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the category data from the device, then rebinds, so downloads finished on other
        // screens show up on return.
        loadOfflineCategories();
        refreshUi();
    }

    /** Rebinds every editor list; a bound selected category reopens its list. */
    public void refreshUi() {
        // Only notifies the adapters; no list contents are reloaded here.
        categoryAdapter.notifyDataSetChanged();
        subCategoryAdapter.notifyDataSetChanged();
        themeAdapter.notifyDataSetChanged();
        particleAdapter.notifyDataSetChanged();
        bundlePreviewAdapter.notifyDataSetChanged();
    }

    // Export.
    public void exportVideo() {
        // Export runs in the Unity scene: the message names the PreviewTexture object and its
        // ExportVideo method, with an empty argument.
        UnityPlayer.UnitySendMessage("PreviewTexture", "ExportVideo", "");
    }

    public void showSaveDialog() {
        // The positive button exports straight away; the negative one opens photo selection
        // through AndroidPluginClass instead.
        new AlertDialog.Builder(this, R.style.AppAlertDialogExit)
                .setTitle(R.string.save_video_title)
                .setMessage(R.string.save_video_no_photos)
                .setPositiveButton(R.string.save_video_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportVideo();
                    }
                })
                .setNegativeButton(R.string.save_video_choose_photos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidPluginClass.SelectPhotos(UnityPlayerActivity.this);
                    }
                })
                .show();
    }

    // Back from photo selection: the editor takes the new photos with its
    // panels closed; the reset* calls of a new project clear the editor's selections.
    public void resumeAfterSelection() {
        // Only closes the panels; no selection is cleared here.
        hideBottomView();
    }

    /**
     * This method and the next three only rebind the editor lists; no image data is handled in
     * this class.
     */
    public void applyDefaultImages() {
        refreshUi();
    }

    public void applySelectedImages() {
        refreshUi();
    }

    public void reloadImages() {
        refreshUi();
    }

    public void loadImages() {
        refreshUi();
    }

    public void resetMusicSelection() {
        // -1 clears AudioCopier's chosen song row.
        AudioCopier.selectedPosition = -1;
    }

    public void selectParticleTab() {
        showParticleBar();
    }

    public void selectTransitionTab() {
        showTransitionBar();
    }

    public void resetTransitionSelection() {
        selectedTransitionIndex = -1;
        transitionPosition = 0;
    }

    public void resetParticleSelection() {
        selectedParticleIndex = -1;
        particlePosition = 0;
    }

    public void resetThemeSelection() {
        // currentTheme belongs to this instance, while lastTheme is static and shared with other
        // screens.
        currentTheme = "";
        lastTheme = "";
    }

    public void resetFilterSelection() {
        // The filters live in the Unity scene, which resets them with the new images.
    }

    public void refreshPreview() {
        refreshUi();
    }

    public void loadTransitions() {
        // Reloads the category data without notifying the adapters; a later refreshUi shows the
        // result.
        loadOfflineCategories();
    }

    public void loadParticles() {
        // Fills the particle list from "Default", with the bundled assets ahead of the server's
        // bundles.
        openParticleCategory("Default", AppConstants.BUNDLE_KEY);
    }

    public void refreshControls() {
        refreshUi();
    }

    public void refreshDuration() {
        refreshUi();
    }

    public void resetPlayback() {
        // Only rewinds the positions; the selected indexes stay as they are, unlike in resetState.
        transitionPosition = 0;
        particlePosition = 0;
    }

    public void refreshThemes() {
        themeAdapter.notifyDataSetChanged();
    }

    public void refreshFrames() {
        bundlePreviewAdapter.notifyDataSetChanged();
    }

    public void resetEditor() {
        // Clears transitions, particles and themes, but leaves selectedParticle and the music
        // choice untouched.
        resetTransitionSelection();
        resetParticleSelection();
        resetThemeSelection();
    }

    public void refreshTransitions() {
        themeAdapter.notifyDataSetChanged();
    }

    public void refreshParticles() {
        particleAdapter.notifyDataSetChanged();
    }

    public void updatePreview() {
        refreshUi();
    }
}
