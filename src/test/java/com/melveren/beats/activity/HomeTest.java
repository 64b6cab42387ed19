/*
 * Opens the home screen (MainActivity), its drawer and MoreAppActivity under Robolectric, against
 * a ContentServer that TestServer.start() runs on a free port for each test. Home is opened the
 * way the app opens it: the Unity activity is built, and the intent it starts is used to build
 * MainActivity. Requests complete off the main thread, so results are waited for with
 * TestServer.await before asserting. Connectivity is switched by replacing the shadow
 * ConnectivityManager's active NetworkInfo. Messages the code sends to Unity are read back from
 * the "Unity" log tag.
 */
package com.melveren.beats.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.model.BundleItem;
import app.video.maker.model.ThemeItem;
import app.video.maker.util.AppConstants;
import app.video.maker.util.CategoryCache;

import com.melveren.beats.application.MyApplication;
import com.evvario.bridge.AndroidPluginClass;
import com.melveren.beats.foldergallery.activity.GalleryTest;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.melveren.beats.network.RetrofitApiClient;
import com.melveren.beats.whtsapp.activity.MainActivityWhtsapp;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import contentserver.ContentServer;
import contentserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen, drawer and More apps, opened as the app opens them, against the content
 * server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests that stop the server start a new one into this field, so tearDown always stops the
     * most recent server.
     */
    ContentServer server;
    /**
     * The NetworkInfo that is active at setUp. online(true) restores it after online(false) has
     * set it to null.
     */
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // This is a static field, so it is reset to false before each test instead of keeping an
        // earlier test's value.
        MyApplication.bundleDownloadInProgress = false;
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void online(boolean on) {
        // A null active NetworkInfo is how the shadow reports that there is no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    /** The Unity activity starts and opens home, as after the splash. */
    static MainActivity openHome() {
        // The Unity activity is built without an intent. The intent it starts next is the one that
        // opens home.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    static MainActivity openLoadedHome() {
        final MainActivity main = openHome();
        // Loading is complete once both lists hold what the server returns (2 templates and 4
        // transitions) and the loading dialog has closed.
        TestServer.await(() -> main.videoItems.size() == 2 && main.transitionItems.size() == 4 && !main.loadingDialog.isShowing());
        return main;
    }

    /**
     * Each item must be a ThemeItem, BundleItem or AssetBundleItem. Any other type fails the final
     * cast with ClassCastException.
     */
    static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(o instanceof ThemeItem ? ((ThemeItem) o).getName()
                    : o instanceof BundleItem ? ((BundleItem) o).getName() : ((AssetBundleItem) o).getName());
        }
        return names;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no bound holder, so
     * asking for such a row throws NullPointerException here.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The no_internet_connection_dilog among the shown dialogs (the loading dialog may be on top). */
    static Dialog noInternetDialog() {
        // The loading dialog may be showing at the same time, so the no-internet dialog is found
        // by its close button, not by its order.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btnClose) != null) return d;
        }
        throw new AssertionError("no dialog");
    }

    static String unityMessages() {
        StringBuilder s = new StringBuilder();
        // Each message ends with a newline, so endsWith(... + "\n") checks the latest message
        // only.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) s.append(item.msg).append('\n');
        return s.toString();
    }

    @Test
    public void categoriesStripWithTrendingAndTapLoadsTemplates() {
        final MainActivity main = openLoadedHome();
        // The strip starts with a "Trending" entry followed by the server's categories. The first
        // load fills the templates from it.
        assertEquals(Arrays.asList("Trending", "Love", "Birthday", "Wedding"), names(main.trendingItems));
        assertEquals(Arrays.asList("Rose", "Cake"), names(main.videoItems));

        // Row 1 is "Love". Tapping it records the category for Unity and replaces the templates
        // with that category's two.
        row(main.categoryRecycler, 1).performClick();
        TestServer.await(() -> names(main.videoItems).equals(Arrays.asList("Rose", "Kiss")));
        assertEquals("Love", UnityPlayerActivity.selectedThemeCategory);
        assertEquals(2, main.storyRecycler.getAdapter().getItemCount());
    }

    @Test
    public void templateDownloadsThenOpensPhotoSelection() throws Exception {
        final MainActivity main = openLoadedHome();
        final BundleItem rose = main.videoItems.get(0);
        assertEquals(View.VISIBLE, row(main.storyRecycler, 0).findViewById(R.id.ivDownload).getVisibility());

        // The first tap on a template that is not downloaded starts a download. The download icon
        // hides only after progress reaches 100 and the zip file exists.
        row(main.storyRecycler, 0).performClick();
        assertTrue(rose.isDownloading());
        TestServer.await(() -> rose.isAvailableOffline() && row(main.storyRecycler, 0).findViewById(R.id.ivDownload).getVisibility() == View.GONE);
        assertEquals(100, rose.getProgress());
        assertTrue(new File(rose.getDownloadPath()).exists());

        // A second tap on the downloaded template sends Unity a DownloadAssetBundle message. It
        // carries the bundle name, scene path and song path separated by '?'. The tap then opens
        // photo selection for 5 images and finishes home.
        row(main.storyRecycler, 0).performClick();
        String scene = rose.getUnzipPath() + "/Rose/rose.unity3d";
        String song = rose.getUnzipPath() + "/Rose/song.mp3";
        assertTrue(unityMessages().contains("AssetBundle.DownloadAssetBundle(rose?" + scene + "?" + song + "??)"));
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(MainGallaryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(5, gallery.getIntExtra("NoOfImages", 0));
        assertTrue(main.isFinishing());
        assertEquals("Default", UnityPlayerActivity.selectedParticleCategory);

        // Photo selection reads from the GalleryTest.Images provider. Its AsyncTask work runs
        // inline, so the five 40×30 photos are loaded at once. After auto-crop, the same
        // DownloadAssetBundle message must be the latest again, preceded by a ChangeImages
        // message, with 5 crop items stored.
        Robolectric.setupContentProvider(GalleryTest.Images.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[] photos = new String[5];
        for (int i = 0; i < photos.length; i++) photos[i] = GalleryTest.photo("Camera", "p" + i, 40, 30);
        MainGallaryActivity selection = GalleryTest.gallery(gallery);
        GalleryTest.done(selection, photos);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAutoCropDialog).performClick();
        TestServer.await(() -> unityMessages().endsWith("AssetBundle.DownloadAssetBundle(rose?" + scene + "?" + song + "??)\n"));
        assertTrue(unityMessages().contains("AssetBundle.ChangeImages("));
        assertEquals(5, MyApplication.cropItems.size());

        // Starting from the Unity side, SelectPhotos opens the gallery again for the same 5
        // images.
        AndroidPluginClass.SelectPhotos(MyApplication.unityActivity);
        Intent again = shadowOf(MyApplication.unityActivity).getNextStartedActivity();
        assertEquals(5, again.getIntExtra("NoOfImages", 0));
    }

    @Test
    public void backgroundFramesOverlaysTransitionsAndDefaultParticles() {
        final MainActivity main = openLoadedHome();
        assertNotNull(CategoryCache.getCategoryJson("Frame", AppConstants.FRAME_KEY));
        assertNotNull(CategoryCache.getCategoryJson("Overlay", AppConstants.OVERLAY_KEY));
        assertNotNull(PreferenceHelper.from(main).getString("pref_key_category_wise_theame_Overlay", null));
        // The transitions keep the server's order. Only the third, "Fade", is already marked
        // downloaded.
        assertEquals(Arrays.asList("Zoom", "Slide", "Fade", "Wipe"), names(main.transitionItems));
        assertTrue(main.transitionItems.get(2).isDownloaded());
        assertFalse(main.transitionItems.get(0).isDownloaded());

        // "-100" is the id passed for the "Default" particle category, which loads two bundles.
        main.loadCategoryItems("Default", "-100");
        TestServer.await(() -> main.bundleItems.size() == 2);
        assertEquals(Arrays.asList("Snow", "Bubbles"), names(main.bundleItems));
    }

    @Test
    public void offlineWithNothingCachedShowsDialogWhoseCloseEndsTheApp() {
        // Offline with nothing cached, home shows the no-internet dialog. Its close button
        // dismisses it and finishes home.
        online(false);
        MainActivity main = openHome();
        Dialog dialog = noInternetDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineDialogRetryToastsWhileOfflineAndReloadsOnline() {
        online(false);
        final MainActivity main = openHome();
        Dialog dialog = noInternetDialog();
        // While still offline, Retry only toasts and leaves the dialog open. Once online, Retry
        // closes it and the four trending entries load.
        dialog.findViewById(R.id.btnRetry).performClick();
        assertEquals(main.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        online(true);
        dialog.findViewById(R.id.btnRetry).performClick();
        assertFalse(dialog.isShowing());
        TestServer.await(() -> main.trendingItems.size() == 4);
    }

    @Test
    public void loadingDialogShowsWhileCategoryIsFetched() {
        final MainActivity main = openLoadedHome();
        // Counts how many times the loading dialog has been shown so far. Tapping "Birthday" (row
        // 2) must show it exactly once more and close it again after the load.
        final int shown = java.util.Collections.frequency(ShadowDialog.getShownDialogs(), main.loadingDialog);
        row(main.categoryRecycler, 2).performClick();
        TestServer.await(() -> names(main.videoItems).equals(Arrays.asList("Cake", "Balloons")));
        assertEquals(shown + 1, java.util.Collections.frequency(ShadowDialog.getShownDialogs(), main.loadingDialog));
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void failedFetchToastsAndDismissesDialog() throws Exception {
        final MainActivity main = openLoadedHome();
        // With the server stopped, the request fails: the dialog first shows, then closes with a
        // toast. A new server is started so tearDown has one to stop.
        server.stop();
        main.loadTrendingVideos("Wedding", "wedding");
        assertTrue(main.loadingDialog.isShowing());
        TestServer.await(() -> !main.loadingDialog.isShowing());
        assertEquals("Please Retry Again", ShadowToast.getTextOfLatestToast());
        server = TestServer.start();
    }

    @Test
    public void errorStatusDismissesDialog() {
        final MainActivity main = openLoadedHome();
        // Nothing is served under "none/", so each request answers 404.
        RetrofitApiClient.baseUrl += "none/";
        main.loadTrendingVideos("Wedding", "wedding");
        assertTrue(main.loadingDialog.isShowing());
        TestServer.await(() -> !main.loadingDialog.isShowing());
    }

    @Test
    public void answerWithoutDataIsFetchedOnce() throws Exception {
        final MainActivity main = openLoadedHome();
        // The counter path answers 200 with {"count":n}, which has no data list to keep.
        RetrofitApiClient.baseUrl += "counter/";
        main.loadTrendingVideos("Wedding", "wedding");
        // The 300 ms sleep leaves time for a repeated request to arrive, so the count of 1 shows
        // the empty answer is not requested again.
        TestServer.await(() -> server.counters.containsKey("category/wedding") && !main.loadingDialog.isShowing());
        Thread.sleep(300);
        assertEquals(Integer.valueOf(1), server.counters.get("category/wedding"));

        // The current time minus 3 × 3600 × 1000 = 10,800,000 ms, exactly three hours old. This
        // counts as stale, so the main theme is fetched again.
        String stale = String.valueOf(System.currentTimeMillis() - 3 * 3600 * 1000L);
        PreferenceHelper.from(main).putString("pref_key_category_wise_theame_MainTheame", stale);
        PreferenceHelper.from(main).putString("pref_key_category_wise_theame_" + AppConstants.MAIN_THEME_ID, stale);
        main.checkMainTheme();
        main.loadTrendingCategory(true);
        TestServer.await(() -> main.retryLayout.getVisibility() == View.VISIBLE && server.counters.size() == 3);
        Thread.sleep(300);
        // A TreeMap sorts the keys so the string is stable. Each of the three paths must have been
        // requested once.
        assertEquals("{category/wedding=1, theme/home=1, theme/particle=1}", new java.util.TreeMap<>(server.counters).toString());
    }

    @Test
    public void themeRequestFailingOnFirstLoadShowsRetry() throws Exception {
        server.stop();
        final MainActivity main = openHome();
        // When the theme request fails on the first load, the retry layout shows.
        TestServer.await(() -> main.retryLayout.getVisibility() == View.VISIBLE);
        server = TestServer.start();
    }

    @Test
    public void threeHourRuleReadsFreshCacheAndFetchesStaleOne() {
        final MainActivity main = openLoadedHome();
        // A cache entry with a current timestamp is used at once, without a request: the list is
        // checked with no await. An entry exactly three hours old is fetched again and replaced by
        // the server's "Love" templates.
        CategoryCache.put(main, "Love", AppConstants.TRENDING_KEY, "{\"data\":[{\"id\":\"old\",\"name\":\"Old\"}]}");
        String now = String.valueOf(System.currentTimeMillis());
        PreferenceHelper.from(main).putString("pref_key_category_wise_theame_Love", now);
        main.loadTrendingVideos("Love", "love");
        assertEquals(Arrays.asList("Old"), names(main.videoItems));

        String stale = String.valueOf(System.currentTimeMillis() - 3 * 3600 * 1000L);
        PreferenceHelper.from(main).putString("pref_key_category_wise_theame_Love", stale);
        main.loadTrendingVideos("Love", "love");
        TestServer.await(() -> names(main.videoItems).equals(Arrays.asList("Rose", "Kiss")));
    }

    @Test
    public void staleTrendingIsServedFromCacheOfflineOtherCategoriesAreNot() {
        final MainActivity main = openLoadedHome();
        CategoryCache.put(main, "Love", AppConstants.TRENDING_KEY, "{\"data\":[{\"id\":\"old\",\"name\":\"Old\"}]}");
        online(false);
        // Offline, loading "Love" only toasts and leaves the list unchanged. Loading "Trending"
        // ("-1") offline still fills the list from what the first load cached.
        main.loadTrendingVideos("Love", "love");
        assertEquals(main.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Rose", "Cake"), names(main.videoItems));

        main.videoItems.clear();
        main.loadTrendingVideos("Trending", "-1");
        assertEquals(Arrays.asList("Rose", "Cake"), names(main.videoItems));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = openLoadedHome();
        main.whatsappButton.performClick();
        assertEquals(MainActivityWhtsapp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.shareButton.performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link for the app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));

        main.drawerButton.performClick();
        // Opening the drawer is animated. Five steps of 100 ms, each followed by computeScroll,
        // advance it until the start drawer is visible.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            MainActivity.getDrawerLayout().computeScroll();
        }
        assertTrue(MainActivity.getDrawerLayout().isDrawerVisible(GravityCompat.START));

        main.slideshowButton.performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(MainGallaryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(AppUtils.defaultCropSize, gallery.getStringExtra("CropSize"));
        assertEquals(AppConstants.DEFAULT_QUERY, MyApplication.videoType);
        assertEquals("Default", UnityPlayerActivity.selectedParticleCategory);
        // Slideshow opens the gallery with the default crop size and sets the default video type
        // and particle category. It also tells Unity buttonEnableDisable(2).
        assertTrue(unityMessages().contains("SelectImage.buttonEnableDisable(2)"));

        main.myCreationButton.performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void slideshowOpensGalleryWithoutUnityActivity() {
        MainActivity main = openHome();
        // With no Unity activity stored, slideshow must still open the gallery.
        MyApplication.unityActivity = null;
        main.slideshowButton.performClick();
        assertEquals(MainGallaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsRunTheirActions() {
        MainActivity main = openLoadedHome();
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // checkActivities(true) makes startActivity throw when no activity resolves the
            // intent. It is switched on only for row 2, whose store link then fails and shows the
            // toast checked below.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(i == 2);
            View row = main.navDrawerList.getAdapter().getView(i, null, main.navDrawerList);
            row.findViewById(R.id.item_navigation_container).performClick();
            started.add(shadowOf(main).getNextStartedActivity());
        }
        assertEquals(CreationActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(started.get(1).getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.app_full_name)));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // Row 3 wraps a mailto intent in a chooser. Row 5 starts a plain ACTION_VIEW intent.
        Intent mail = started.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(MoreAppActivity.class.getName(), started.get(4).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.get(5).getAction());
    }

    @Test
    public void backShowsExitAdWhenUnityRunsElseExitScreen() {
        MainActivity main = openLoadedHome();
        // While the Unity activity exists, back starts ExitAct from that activity. Once it is
        // cleared, back starts ExitAct from home.
        main.onBackPressed();
        assertEquals(ExitAct.class.getName(), shadowOf(MyApplication.unityActivity).getNextStartedActivity().getComponent().getClassName());

        MyApplication.unityActivity = null;
        main.onBackPressed();
        assertEquals(ExitAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsServerAppsAndOpensLink() {
        final MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // The adapter is set once the server's two apps arrive. idle() lets the list lay out its
        // rows before row 1 is tapped.
        TestServer.await(() -> more.adsRecycler.getAdapter() != null && more.adsRecycler.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        row(more.adsRecycler, 1).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        // Row 1 opens the store page of the second app's package.
        assertEquals("market://details?id=com.example.photo.two", open.getDataString());

        more.onBackPressed();
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreAppsOfflineWithoutCacheShowsRetryWhichReloads() {
        online(false);
        final MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // Offline with no cache, the retry layout is visible right after setup. Going online and
        // tapping Retry loads both apps and hides it.
        assertEquals(View.VISIBLE, more.retryLayout.getVisibility());
        online(true);
        more.retryButton.performClick();
        TestServer.await(() -> more.ads != null && more.ads.size() == 2);
        assertEquals(View.GONE, more.retryLayout.getVisibility());
    }
}
