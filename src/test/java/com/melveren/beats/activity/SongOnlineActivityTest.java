package com.melveren.beats.activity;

import static com.melveren.beats.activity.SongLocalActivityTest.probeSeconds;
import static com.melveren.beats.activity.SongLocalActivityTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evvario.bridge.AndroidPluginClass;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.network.RetrofitApiClient;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.model.AudioClip;
import app.song.Song;
import app.util.AppConfig;
import contentserver.ContentServer;
import contentserver.TestServer;
import lib.music.app.audio.AudioCopier;
import lib.music.app.audio.SongAssetManager;
import lib.music.app.fragment.SongListFragment;

/**
 * The online song screen as Unity's AddSound opens it, with the song categories of the content
 * server stand-in: bundled songs, download, preview, use, back, and the cut of a returned clip.
 */
@RunWith(RobolectricTestRunner.class)
public class SongOnlineActivityTest {

    ContentServer server;
    ActivityController<SongOnlineActivity> controller;
    SongOnlineActivity songs;

    @Before
    public void setUp() throws Exception {
        // A new server each test. `tearDown` stops it, and tests that stop it themselves start it
        // again.
        server = TestServer.start();
        // Set when a project starts (MainActivity, BundleAdapter), before the editor can ask for songs.
        MyApplication.cacheEnabled = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void open() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drops the screen the Unity activity opens at start, so the next started activity read is
        // the one `AddSound` asked for.
        shadowOf(unity).getNextStartedActivity(); // the home screen it opens at start
        AndroidPluginClass.AddSound(unity);
        controller = Robolectric.buildActivity(SongOnlineActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        songs = controller.get();
        TestServer.await(() -> songs.categories != null && songs.loadingLayout.getVisibility() == View.GONE);
    }

    SongListFragment tab(int i) {
        // Fragments in the pager are found by the tag a FragmentPagerAdapter gives its pages:
        // "android:switcher:", the pager's view id, ":" and the position. A page not yet created
        // gives null.
        return (SongListFragment) songs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    View row(int tab, int position) {
        View list = tab(tab).recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return tab(tab).recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the row and lets its preview start. */
    void tap(int tab, int position) {
        Song song = tab(tab).songs.get(position);
        // The shadow player must know a length for the path (8000 ms, no preparation delay) or the
        // preview cannot prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        row(tab, position).findViewById(R.id.image_layout).performClick();
        // Runs the preparing and starting that the tap posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Lays the list out again so the row views show the state the tap left.
        row(tab, position);
    }

    void goOffline() {
        // With no active network, the app's connectivity check sees no connection.
        shadowOf((ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void addSoundCopiesTheBundledSongsAndShowsTheServersCategories() {
        open();
        assertTrue(SongAssetManager.isAssetsCopied(songs));
        assertTrue(new File(new AudioCopier().getDirectoryPath(), "Slideshowmusic1.mp3").length() > 0);
        // The server gives three categories; the second is "Beats". The first tab holds the three
        // bundled songs, the second tab two songs to download.
        assertEquals(3, songs.categories.size());
        assertEquals("Beats", songs.categories.get(1).getName());
        assertEquals(3, tab(0).recyclerView.getAdapter().getItemCount());
        assertEquals("Slideshowmusic1", tab(0).songs.get(0).name);
        assertEquals(2, tab(1).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aSongDownloadsThenPreviewsAndIsUsed() {
        open();
        tap(0, 0);
        assertTrue(SongOnlineActivity.mediaPlayer.isPlaying());

        Song song = tab(1).songs.get(0);
        // The first tap on a song that is not yet on the device starts its download and shows the
        // row's progress ring.
        tap(1, 0);
        assertEquals(View.VISIBLE, row(1, 0).findViewById(R.id.donut_progress).getVisibility());
        TestServer.await(() -> song.downloaded);
        assertTrue(new File(song.getPath()).length() > 0);
        assertFalse(MyApplication.songDownloadInProgress);

        // Previewing it resets the row that played before.
        tap(1, 0);
        assertTrue(SongOnlineActivity.mediaPlayer.isPlaying());
        assertTrue(row(1, 0).findViewById(R.id.image_content).isSelected());
        assertFalse(row(0, 0).findViewById(R.id.image_content).isSelected());

        // "Use" sends the downloaded file's own path, with no cut, and closes the screen.
        row(1, 0).findViewById(R.id.tvUseMusic).performClick();
        assertTrue(unityMessages().contains("SelectMusic.GetSelectedMusicPath(" + song.getPath() + ")"));
        assertTrue(songs.isFinishing());
    }

    @Test
    public void theMenuIconSendsNoSongAndLeavingStopsThePreview() {
        open();
        tap(0, 1);
        MediaPlayer player = SongOnlineActivity.mediaPlayer;
        assertTrue(player.isPlaying());
        // The menu icon closes the screen and tells Unity that no song was chosen.
        songs.findViewById(R.id.img_menu).performClick();
        assertTrue(unityMessages().contains("SelectMusic.GetNullSong()"));
        assertTrue(songs.isFinishing());
        // After `pause`, the shadow player is in END, the state a MediaPlayer reaches on
        // `release`.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aReturnedClipIsCutIntoTempMp3AndSent() throws Exception {
        open();
        AudioClip clip = new AudioClip(1, "Slideshowmusic2", tab(0).songs.get(1).getPath(), 20000);
        // A start of 5000 ms and a length of 10000 ms give a 10-second cut.
        clip.startMs = 5000;
        clip.durationMs = 10000;
        songs.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("AUDIO_RES", clip));
        TestServer.await(songs::isFinishing);
        File out = new File(Environment.getExternalStorageDirectory(), MyApplication.appFolderName + "/" + AppConfig.musicFolder + "/temp.mp3");
        assertTrue(unityMessages().contains("SelectMusic.GetSelectedMusicPath(" + out.getPath() + ")"));
        assertEquals(10.0, probeSeconds(out), 0.2);
    }

    @Test
    public void aClipThatCannotBeCutIsToldAndNotSent() {
        open();
        songs.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("AUDIO_RES", new AudioClip(1, "gone", "/gone.mp3", 20000)));
        // Waits for either outcome, so the test ends whichever way the app goes; the asserts below
        // then check which one happened.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null || songs.isFinishing());
        assertEquals("File not supported!", ShadowToast.getTextOfLatestToast());
        assertFalse(songs.isFinishing() || unityMessages().toString().contains("GetSelectedMusicPath"));
    }

    @Test
    public void categoriesFallBackToTheCacheElseOnlyDefault() throws Exception {
        // No server on the first open: only the default category is shown.
        server.stop();
        open();
        assertEquals(1, songs.categories.size());

        server = TestServer.start();
        // The server is running again, so this open gets all three categories; the later opens
        // must fall back to them.
        open();
        RetrofitApiClient.baseUrl += "missing/"; // the server answers 404
        open();
        assertEquals(3, songs.categories.size());
        // With no network as well, the three categories still come back.
        goOffline();
        open();
        assertEquals(3, songs.categories.size());
    }

    @Test
    public void oneDownloadAtATimeAndNoneOffline() {
        open();
        Song first = tab(1).songs.get(0);
        Song second = tab(1).songs.get(1);
        // Tapping the first row starts its download, so the second row's download button only
        // shows a toast.
        row(1, 0).findViewById(R.id.image_layout).performClick();
        row(1, 1).findViewById(R.id.iv_dowload).performClick();
        assertEquals("Please wait until another song download finished !", ShadowToast.getTextOfLatestToast());
        TestServer.await(() -> first.downloaded);
        // The refused song was neither started nor finished.
        assertFalse(second.downloading || second.downloaded);

        goOffline();
        // Offline, a tap shows a toast and starts no download.
        row(1, 1).findViewById(R.id.image_layout).performClick();
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.songDownloadInProgress || second.downloading);
    }
}
