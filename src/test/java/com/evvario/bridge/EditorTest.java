/*
 * Runs the editor activity against a local content server started for each test. Before the
 * activity is built, the home theme list, the particle theme list and two category lists are
 * fetched over HTTP and saved into the app's store, the same way the home screen saves them. Tests
 * call the static bridge methods that Unity's scripts call, then idle the main looper so posted
 * work runs. They check panels, lists, dialogs, toasts and the messages sent to Unity, which are
 * read back from the log. Downloads really go to the server, so tests poll until they finish and
 * read the server's per-path request counters.
 */
package com.evvario.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.SongOnlineActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.network.RetrofitApiClient;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.AppConfig;
import app.util.PreferenceHelper;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.model.BundleItem;
import app.video.maker.model.CategoryItem;
import app.video.maker.network.NetworkChecker;
import app.video.maker.util.AppConstants;
import contentserver.ContentServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The editor as Unity's scripts drive it through the bridge, with the content server of stubs/
 * serving the lists and the files, kept first as the home screen keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    ContentServer server;
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity editor;

    @Before
    public void setUp() throws Exception {
        // The server serves the files under stubs/contentserver relative to the working directory;
        // the port that start(0) returns becomes part of the base URL the app's client uses.
        server = new ContentServer(new File("stubs/contentserver"));
        RetrofitApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        // Sets up Picasso's content provider so that code loading row images with Picasso can run
        // in the test runner.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context app = MyApplication.getInstance();
        NetworkChecker store = new NetworkChecker();
        // Trending themes and particle bundles are saved under their keys, then one category of
        // each is saved under its display name; the tests later tap the names Love and Sparkle.
        store.saveMainThemeData(get("theme?id=home"), app, AppConstants.TRENDING_KEY);
        store.saveThemeData(get("theme?id=particle"), app, AppConstants.BUNDLE_KEY);
        store.saveCategoryData(get("category?code=home&id=love"), app, "Love", AppConstants.TRENDING_KEY);
        store.saveCategoryData(get("category?code=particle&id=sparkle"), app, "Sparkle", AppConstants.BUNDLE_KEY);
        // Empties the stored list of unlocked ids, which unlockNeedsTheWholeIdAmongTheJoinedOnes
        // fills with ids joined by '?'.
        PreferenceHelper.getInstance(app).putString("pref_key_watch_bundle_ads", "");
        // These static fields outlive any one activity, so they are reset here; otherwise one
        // test's selection would carry into the next.
        UnityPlayerActivity.selectedParticleCategory = "";
        UnityPlayerActivity.selectedThemeCategory = "";
        UnityPlayerActivity.lastTheme = "";
        UnityPlayerActivity.selectedParticleIndex = -1;
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        editor = controller.get();
        // Drops the intents started during setup, so nextStarted sees only the screens a test
        // itself opens.
        shadowOf(editor).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
        // The flag is static; left true, it would make later theme and template taps only show the
        // wait toast.
        MyApplication.bundleDownloadInProgress = false;
    }

    JSONObject get(String path) throws Exception {
        // Fetches a list from the server with a plain blocking HTTP call, so setUp has the JSON
        // before the activity reads the store.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(RetrofitApiClient.baseUrl + path).build()).execute().body().string());
    }

    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // Each message sent toward Unity appears as a log entry under this tag, in the order it
        // was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted UI updates and callbacks have
        // happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about 5 seconds, and idles the main looper each
        // round so results posted back from worker threads are delivered. The final assertTrue
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    View row(int list, int position) {
        // Idling first lets the list lay out, because findViewHolderForAdapterPosition returns
        // null for a position that has no bound holder.
        idle();
        RecyclerView.ViewHolder holder = ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    static List<String> names(List<CategoryItem> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryItem c : categories) names.add(c.getName());
        return names;
    }

    void tapCategory(int list, List<CategoryItem> categories, String name) {
        // Finds the row by the category's index in the list's own order; for example, Love is at
        // index 1 of [Trending, Love].
        row(list, names(categories).indexOf(name)).performClick();
        idle();
    }

    String nextStarted() {
        return shadowOf(editor).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void panelsFollowTheBridgeCalls() {
        // bars[i] is the panel that calls[i] opens. After each call, exactly that bar is visible
        // and the other six are gone.
        int[] bars = {R.id.transitionBar, R.id.frameBar, R.id.particleBar, R.id.overlayBar, R.id.motionBar, R.id.themeBar, R.id.durationBar};
        Runnable[] calls = {() -> AndroidPluginClass.OpenTransection(editor), () -> AndroidPluginClass.OpenFrame(editor),
                () -> AndroidPluginClass.OpenParticale(editor), () -> AndroidPluginClass.OpenOverlay(editor),
                () -> AndroidPluginClass.OpenMotion(editor), () -> AndroidPluginClass.themeopen(editor),
                () -> AndroidPluginClass.OpenDuration(editor)};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            idle();
            for (int bar : bars) {
                assertEquals(bar == bars[i] ? View.VISIBLE : View.GONE, editor.findViewById(bar).getVisibility());
            }
        }
        // Together these calls hide the bottom view, show the motion switch, send ManageMotion(0)
        // to Unity and set themePlayPause; motionVisible with "0" then hides the switch again.
        AndroidPluginClass.hideUIWhenRecord(editor);
        AndroidPluginClass.motionVisible(editor, "1");
        AndroidPluginClass.motionEnable(editor);
        AndroidPluginClass.themeplaypause(editor, true);
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.bottomView).getVisibility());
        assertEquals(View.VISIBLE, editor.motionSwitch.getVisibility());
        assertTrue(sent().contains("SettingController.ManageMotion(0)"));
        assertTrue(editor.themePlayPause);
        AndroidPluginClass.motionVisible(editor, "0");
        idle();
        assertEquals(View.GONE, editor.motionSwitch.getVisibility());
    }

    @Test
    public void panelsOpenOnHomesCategoryAndDefaultParticlesAfterTheSlideshowButton() throws Exception {
        // The home screen loads four trending items from the server. Tapping its second category
        // loads that category's videos, the second of which is kiss. The slideshow button follows,
        // and the editor is paused and resumed before its panels are opened.
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> home.trendingItems.size() == 4 && !home.loadingDialog.isShowing());
        home.categoryRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> home.videoItems.size() == 2 && home.videoItems.get(1).getId().equals("kiss"));
        home.slideshowButton.performClick();
        controller.pause().resume();

        AndroidPluginClass.themeopen(editor);
        idle();
        // The theme panel now lists rose and kiss first. The particle panel opens on the Default
        // category, with Snow and Bubbles after position 0.
        assertEquals("rose", editor.themes.get(0).getId());
        assertEquals("kiss", editor.themes.get(1).getId());
        AndroidPluginClass.OpenParticale(editor);
        idle();
        assertEquals("Default", UnityPlayerActivity.selectedParticleCategory);
        assertEquals("Snow", editor.particleItems.get(1).getName());
        assertEquals("Bubbles", editor.particleItems.get(2).getName());
    }

    @Test
    public void themeIsDownloadedFromItsCard() throws Exception {
        AndroidPluginClass.themeopen(editor);
        assertEquals(Arrays.asList("Trending", "Love"), names(editor.themeCategories));
        // While a bundle download runs, a category tap only shows the wait toast, and a second tap
        // after the flag clears switches to Love.
        MyApplication.bundleDownloadInProgress = true;
        tapCategory(R.id.rvThemeCategories, editor.themeCategories, "Love");
        assertEquals(editor.getString(R.string.please_wait_untill), ShadowToast.getTextOfLatestToast());
        MyApplication.bundleDownloadInProgress = false;
        tapCategory(R.id.rvThemeCategories, editor.themeCategories, "Love");
        assertEquals("Love", UnityPlayerActivity.selectedThemeCategory);
        assertEquals("rose", editor.themes.get(0).getId());
        final BundleItem rose = editor.themes.get(0);
        View download = row(R.id.rvThemes, 0).findViewById(R.id.ivDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        // With the active network set to null, the download button shows a toast and opens no
        // dialog; the saved network info is then restored for the real attempt.
        ConnectivityManager cm = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        download.performClick();
        assertEquals(editor.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        shadowOf(cm).setActiveNetworkInfo(online);
        download.performClick();
        // The progress dialog closes when the download ends. After that, the theme counts as
        // offline, its file is non-empty and the row's download icon is hidden.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(() -> !dialog.isShowing());
        assertTrue(rose.isAvailableOffline());
        assertTrue(new File(rose.getDownloadPath()).length() > 0);
        assertEquals(View.GONE, row(R.id.rvThemes, 0).findViewById(R.id.ivDownload).getVisibility());
        // Waits until the server has counted one fetch of theme/rose.
        await(() -> Integer.valueOf(1).equals(server.counters.get("theme/rose")));
        row(R.id.rvThemes, 0).performClick();
        // Tapping a downloaded theme sends a message made of '?'-joined fields: its id, the bundle
        // and song paths under its unzip folder, and two empty fields.
        assertTrue(sent().contains("AssetBundle.DownloadAssetBundle(rose?" + rose.getUnzipPath() + "/Rose/rose.unity3d?" + rose.getUnzipPath() + "/Rose/song.mp3??)"));

        // The row after the last theme is the see-more card, which opens the home screen.
        row(R.id.rvThemes, editor.themes.size()).findViewById(R.id.cardThemeseemore).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void particlesApplyDownloadAndRevert() throws Exception {
        AndroidPluginClass.OpenParticale(editor);
        assertEquals(Arrays.asList("Trending", "Sparkle", "Default"), names(editor.particleCategories));
        // particleDownloadInProgress blocks category taps the same way, with its own wait toast.
        editor.particleDownloadInProgress = true;
        tapCategory(R.id.rvParticleCategories, editor.particleCategories, "Default");
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        editor.particleDownloadInProgress = false;
        tapCategory(R.id.rvParticleCategories, editor.particleCategories, "Default");
        assertEquals("Snow", editor.particleItems.get(1).getName());
        AssetBundleItem snow = editor.particleItems.get(1);
        // A Default item's tap writes its bundle to the local path and sends changeParticle with
        // the item's id and that path; row 0 sends removeParticle.
        row(R.id.rvParticles, 1).performClick();
        assertTrue(sent().contains("AssetBundle.changeParticle(asset_snow?" + snow.getLocalPath() + ")"));
        assertTrue(new String(Files.readAllBytes(new File(snow.getLocalPath()).toPath())).startsWith("Placeholder Unity asset bundle snow"));
        row(R.id.rvParticles, 0).performClick();
        assertTrue(sent().contains("AssetBundle.removeParticle()"));

        tapCategory(R.id.rvParticleCategories, editor.particleCategories, "Sparkle");
        final AssetBundleItem stars = editor.particleItems.get(1);
        final AssetBundleItem glow = editor.particleItems.get(2);
        View starsRow = row(R.id.rvParticles, 1);
        View glowRow = row(R.id.rvParticles, 2);
        // Stars come from the server: tapping stars starts a download and sets the flag, so a glow
        // tap during that download only shows a toast.
        starsRow.performClick();
        assertTrue(editor.particleDownloadInProgress);
        glowRow.performClick();
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        await(() -> !editor.particleDownloadInProgress);
        assertTrue(stars.isDownloaded() && new File(stars.getLocalPath()).exists());
        assertTrue(sent().contains("AssetBundle.changeParticle(stars?" + stars.getLocalPath() + ")"));

        // Glow downloads on this tap but is never sent with changeParticle. Once the stars file is
        // deleted, a further glow tap opens the unlock dialog titled Glow, and cancelling that
        // dialog sends LoadParticleNow for stars.
        row(R.id.rvParticles, 2).performClick();
        await(() -> !editor.particleDownloadInProgress && glow.isDownloaded());
        assertFalse(sent().contains("AssetBundle.changeParticle(glow?" + glow.getLocalPath() + ")"));
        new File(stars.getLocalPath()).delete();
        row(R.id.rvParticles, 2).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("Glow", ((TextView) unlock.findViewById(R.id.themeName)).getText().toString());
        unlock.findViewById(R.id.btnCancle).performClick();
        assertTrue(sent().contains("LoadTemplate.LoadParticleNow(stars?" + stars.getLocalPath() + ")"));

        row(R.id.rvParticles, 1).performClick();
        // Tapping stars again brings its local file back.
        assertTrue(new File(stars.getLocalPath()).exists());
    }

    @Test
    public void unlockNeedsTheWholeIdAmongTheJoinedOnes() {
        AndroidPluginClass.OpenParticale(editor);
        tapCategory(R.id.rvParticleCategories, editor.particleCategories, "Sparkle");
        // Unlocked ids are stored joined by '?'. Glow stays locked while glow appears only inside
        // another token, as in xglow, and unlocks once glow is a whole token; refreshUi redraws
        // the rows after each change.
        PreferenceHelper.getInstance(editor).putString("pref_key_watch_bundle_ads", "stars?xglow");
        editor.refreshUi();
        assertEquals(View.VISIBLE, row(R.id.rvParticles, 2).findViewById(R.id.ivLock).getVisibility());
        PreferenceHelper.getInstance(editor).putString("pref_key_watch_bundle_ads", "stars?glow");
        editor.refreshUi();
        assertEquals(View.GONE, row(R.id.rvParticles, 2).findViewById(R.id.ivLock).getVisibility());
    }

    @Test
    public void templateStripDownloadsOneAtATimeThenLoadsIt() throws Exception {
        AndroidPluginClass.OpenParticale(editor);
        List<String> keys = new ArrayList<>();
        for (BundleItem item : editor.offlineThemes) keys.add(item.getThemeKey());
        // The template strip holds rose, cake and kiss in that order.
        assertEquals(Arrays.asList("rose", "cake", "kiss"), keys);
        final BundleItem rose = editor.offlineThemes.get(0);
        View roseThumb = row(R.id.rvBundles, 0).findViewById(R.id.ivThumb);
        View cakeThumb = row(R.id.rvBundles, 1).findViewById(R.id.ivThumb);
        roseThumb.performClick();
        // A second tap while rose is downloading only shows the wait toast. Afterwards, rose.zip
        // sits in the download folder and the server has counted one fetch.
        cakeThumb.performClick();
        assertEquals(editor.getString(R.string.please_wait_untill), ShadowToast.getTextOfLatestToast());
        await(() -> !MyApplication.bundleDownloadInProgress);
        assertTrue(rose.isAvailableOffline());
        assertTrue(new File(new AppConfig().getDownloadDir(), "rose.zip").exists());
        await(() -> Integer.valueOf(1).equals(server.counters.get("theme/rose")));

        // Tapping the downloaded thumb sends the bundle and song paths to Unity, sets
        // templateImageCount to 5 as asserted below, and records rose as the current theme.
        row(R.id.rvBundles, 0).findViewById(R.id.ivThumb).performClick();
        String dir = rose.getUnzipPath() + "/Rose/";
        assertTrue(sent().contains("AssetBundle.DownloadAssetBundle(rose?" + dir + "rose.unity3d?" + dir + "song.mp3??)"));
        assertEquals(5, MyApplication.templateImageCount);
        assertEquals("rose", editor.currentTheme);
    }

    @Test
    public void templateDownloadShowsOnItsRowNotOnTheHolderRecycledMeanwhile() throws Exception {
        AndroidPluginClass.OpenParticale(editor);
        RecyclerView list = editor.findViewById(R.id.rvBundles);
        // A holder built by hand lets the test choose what it is bound to while the download runs.
        RecyclerView.ViewHolder holder = editor.bundlePreviewAdapter.createViewHolder(list, 0);
        editor.bundlePreviewAdapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.ivThumb).performClick();
        // Scrolled out during the download, the holder is rebound to the kiss template, not downloaded.
        editor.bundlePreviewAdapter.bindViewHolder(holder, 2);
        await(() -> !MyApplication.bundleDownloadInProgress);
        // The finished download updates the list row at position 0, while the holder rebound to
        // position 2 keeps its download icon.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivDownload).getVisibility());
        assertEquals(View.GONE, row(R.id.rvBundles, 0).findViewById(R.id.ivDownload).getVisibility());
    }

    @Test
    public void dialogsAndMessages() {
        // Stay and cancelling the back dialog both send StayHere, hence the count of 2; the back
        // button sends ExitFromPreview and opens the home screen.
        AndroidPluginClass.backToMain(editor);
        idle();
        Dialog back = ShadowDialog.getLatestDialog();
        back.findViewById(R.id.btnStay).performClick();
        AndroidPluginClass.backToMain(editor);
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(2, Collections.frequency(sent(), "SelectImage.StayHere()"));
        AndroidPluginClass.backToMain(editor);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnback).performClick();
        assertTrue(sent().contains("SelectImage.ExitFromPreview()"));
        assertEquals(MainActivity.class.getName(), nextStarted());

        AndroidPluginClass.fullScreenExit(editor);
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted());

        AndroidPluginClass.TextEmptyDilog(editor, "1");
        idle();
        assertEquals("Sorry,This Particle do not", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMainTitle)).getText().toString());

        // ShowDailog shows the loading view with the given text, and CloseDailog hides it.
        AndroidPluginClass.ShowDailog(editor, "Saving");
        idle();
        assertEquals(View.VISIBLE, editor.loadingView.getVisibility());
        assertEquals("Saving", ((TextView) editor.findViewById(R.id.tvLoading)).getText().toString());
        AndroidPluginClass.CloseDailog(editor);
        idle();
        assertEquals(View.GONE, editor.loadingView.getVisibility());

        // Watch video closes the dialog without sending CheckWatermarkStatus(0); only cancel sends
        // it.
        AndroidPluginClass.RemoveWatermark(editor);
        idle();
        Dialog watermark = ShadowDialog.getLatestDialog();
        watermark.findViewById(R.id.btnWatchVideo).performClick();
        idle();
        assertFalse(watermark.isShowing());
        assertFalse(sent().contains("PreviewTexture.CheckWatermarkStatus(0)"));
        AndroidPluginClass.RemoveWatermark(editor);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
        assertTrue(sent().contains("PreviewTexture.CheckWatermarkStatus(0)"));

        // These four calls answer with a toast or a message: the export back press shows a toast
        // that a video is being made, the other three send the SDK level, the app folder path with
        // a trailing slash, and the navigation height as the last message.
        AndroidPluginClass.BackClickFromExport(editor);
        AndroidPluginClass.CheckVersion(editor);
        AndroidPluginClass.getFolderPath(editor);
        AndroidPluginClass.getNavigationBarHeight(editor);
        idle();
        assertTrue(sent().get(sent().size() - 1).startsWith("ScreenResolutionManage.NavigationHeigth("));
        assertEquals("Please wait, Video creating process running!", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().contains("PreviewTexture.checkAndroidVersion(" + Build.VERSION.SDK_INT + ")"));
        assertTrue(sent().contains("SelectText.LoadText(" + MyApplication.appFolderPath + "/)"));

        // AddSound opens the online song list.
        AndroidPluginClass.AddSound(editor);
        assertEquals(SongOnlineActivity.class.getName(), nextStarted());
    }

    @Test
    public void bundledAssetIsEncryptedWithTheAppKey() throws Exception {
        // decryptAsset writes the plain bundle to the cache; encrypting it again with the app's
        // key must give back the asset's bytes exactly.
        File plain = new File(editor.getCacheDir(), "snow.unity3d");
        editor.particleAdapter.decryptAsset(editor, "asset_particle_bundle/snow.unity3d", plain);
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppConfig.getCipherKey(editor).getBytes(), "Blowfish"));
        byte[] asset = new byte[editor.getAssets().open("asset_particle_bundle/snow.unity3d").available()];
        editor.getAssets().open("asset_particle_bundle/snow.unity3d").read(asset);
        assertArrayEquals(asset, cipher.doFinal(Files.readAllBytes(plain.toPath())));
    }
}
