/*
 * Before each test, ffmpeg makes two 20-second tones in Music/Beats and a text file named like an
 * mp3 goes into Music/Calm. All three are listed through `MediaProvider`, and the local screen is
 * reached the way a user would reach it, from the online screen's "From storage" button. The tests
 * click rows through `row`, which lays the list out first. They read the playing state, the
 * selected id and end time, and the toasts. Results are checked through the "Unity" log tag and
 * ffprobe's measured length of the cut file, so /usr/bin/ffmpeg and /usr/bin/ffprobe must exist.
 */
package com.melveren.beats.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.adapter.SongAdapter;
import app.util.AppConfig;
import contentserver.TestServer;

/**
 * Songs on the device: "From storage" on the song screen, the MediaStore list, play/pause, search and
 * the cut of the chosen range with ffmpeg. The songs are made with ffmpeg and listed by a MediaStore
 * provider of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SongLocalActivityTest {

    /** MediaStore's audio table: the rows of the songs the test made. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each row holds the values of the four cursor columns in order: id, title, file path and
         * duration in ms. The list is static and shared by every query.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query returns all rows, so any
            // narrowing of the list happens after the query.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "_data", "duration"});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A tone of the given length (s) as mp3. */
    static File makeSong(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // Runs ffmpeg's lavfi sine source at 440 Hz for the given seconds, mono at 64k,
        // overwriting any file there. A non-zero exit fails the test at once, and `inheritIO` puts
        // ffmpeg's errors in the test output.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "1", "-b:a", "64k", file.getPath()).inheritIO().start().waitFor());
        return file;
    }

    static double probeSeconds(File file) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
        // With csv=p=0, ffprobe prints only the duration in seconds on one line, e.g. "12.000000".
        // If it prints nothing, `readLine` gives null and `parseDouble` throws.
        return Double.parseDouble(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    static String unityMessages() {
        StringBuilder all = new StringBuilder();
        // Joins every message logged under the "Unity" tag, one per line, so a test can look for a
        // sent call with `contains`.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) all.append(item.msg).append('\n');
        return all.toString();
    }

    static void addSong(long id, String title, File file) {
        // Every song is listed and known to the shadow player as 20000 ms long, whatever the real
        // file holds. That includes the text file, and it is the value the end-time asserts rely
        // on. The zero is the player's preparation delay.
        MediaProvider.rows.add(new Object[]{id, title, file.getPath(), 20000L});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    SongLocalActivity local;

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The list is static, so rows left from an earlier test are dropped before this test's
        // three are added.
        MediaProvider.rows.clear();
        addSong(1, "Morning Song", makeSong(new File(music, "Beats/Morning Song.mp3"), 20));
        addSong(2, "Night Beat", makeSong(new File(music, "Beats/Night Beat.mp3"), 20));
        // Text in a file with an mp3 name, in its own folder: it shows as a second folder of songs
        // that ffmpeg cannot cut.
        File broken = new File(music, "Calm/Not a song.mp3");
        broken.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(broken)) {
            w.write("no audio here");
        }
        addSong(3, "Not a song", broken);
        // Registered after the rows are in place, under the "media" authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        // The song screen's "From storage" opens the device's songs.
        SongOnlineActivity online = Robolectric.buildActivity(SongOnlineActivity.class).setup().get();
        // The "From storage" row is only clicked once the online screen has its categories.
        TestServer.await(() -> online.categories != null);
        online.findViewById(R.id.ll_from_storage).performClick();
        Intent intent = shadowOf(online).getNextStartedActivity();
        assertEquals(SongLocalActivity.class.getName(), intent.getComponent().getClassName());
        // The online screen closes itself when it hands over to the local one.
        assertTrue(online.isFinishing());
        local = Robolectric.buildActivity(SongLocalActivity.class, intent).setup().get();
    }

    /**
     * The RecyclerView is measured and laid out at an exact 1080×1920 so its rows are bound.
     * Without this, `findViewByPosition` gives null for rows that have not been laid out.
     */
    View row(int position) {
        RecyclerView list = local.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tvMusicName)).getText().toString();
    }

    @Test
    public void listsDeviceSongsByFolderAndPlaysOrPausesOnTap() throws Exception {
        // One tab per folder: Beats and Calm. The first tab shows Beats' two songs.
        assertEquals(2, local.tabLayout.getTabCount());
        assertEquals("Beats", local.tabLayout.getTabAt(0).getText().toString());
        assertEquals(2, local.recyclerView.getAdapter().getItemCount());
        assertEquals("Morning Song", name(0));
        // The listed 20000 ms shows as hours, minutes and seconds: 00:00:20.
        assertEquals("00:00:20", ((TextView) row(0).findViewById(R.id.tvMusicEndTime)).getText().toString());

        // A second tap on the same row pauses what the first tap started.
        row(0).findViewById(R.id.image_layout).performClick();
        assertTrue(local.isPlaying());
        row(0).findViewById(R.id.image_layout).performClick();
        assertFalse(local.isPlaying());

        // Tapping another row plays it and records its id (2) and its end time, the listed 20000
        // ms.
        row(1).findViewById(R.id.image_layout).performClick();
        assertTrue(local.isPlaying());
        assertEquals(2, SongLocalActivity.selectedSongId);
        assertEquals(20000, SongLocalActivity.endTime);
    }

    @Test
    public void useCutsTheChosenRangeIntoTheMusicFolderAndSendsIt() throws Exception {
        row(1).findViewById(R.id.image_layout).performClick();
        // A range of 3000 to 15000 ms is 12 s, which ffprobe must measure within 0.2 s.
        local.setRange(3000, 15000);
        row(1).findViewById(R.id.tvUseMusic).performClick();

        // The cut always goes to temp.mp3 in the app's music folder, and that path is what is
        // sent.
        File out = new File(Environment.getExternalStorageDirectory(), MyApplication.appFolderName + "/" + AppConfig.musicFolder + "/temp.mp3");
        // The cut runs off the test thread; the screen finishes only after sending its path.
        TestServer.await(() -> local.isFinishing());
        assertTrue(unityMessages().contains("SelectMusic.GetSelectedMusicPath(" + out.getPath() + ")"));
        assertEquals(12.0, probeSeconds(out), 0.2);
    }

    @Test
    public void useNeedsAPlayingSongAndTenSeconds() {
        // No song is playing yet, so "use" only shows a toast.
        row(0).findViewById(R.id.tvUseMusic).performClick();
        assertEquals(local.getString(R.string.first_sel_music), ShadowToast.getTextOfLatestToast());

        row(1).findViewById(R.id.image_layout).performClick();
        // 2000 to 11000 ms is 9 s, under the 10-second minimum, so nothing is cut or sent.
        local.setRange(2000, 11000);
        row(1).findViewById(R.id.tvUseMusic).performClick();
        assertEquals("Please select minimum 10 second sound !", ShadowToast.getTextOfLatestToast());
        assertFalse(unityMessages().contains("GetSelectedMusicPath"));
        assertFalse(local.isFinishing());
    }

    @Test
    public void aFailedTrimSendsNoPath() throws Exception {
        // The Calm tab holds only the text file, which ffmpeg cannot read.
        local.tabLayout.getTabAt(1).select();
        assertEquals("Not a song", name(0));
        row(0).findViewById(R.id.image_layout).performClick();
        row(0).findViewById(R.id.tvUseMusic).performClick();
        // Runs whatever the failed cut posted to the main thread before checking that no path was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unityMessages().contains("GetSelectedMusicPath"));
        assertFalse(local.isFinishing());
    }

    @Test
    public void searchFindsSongsOfEveryFolderAndAnEmptyQueryGivesTheListBack() throws Exception {
        RecyclerView.Adapter<?> adapter = local.recyclerView.getAdapter();
        // "A SONG" matches "Not a song" whatever the case, but not "Morning Song". The one hit
        // comes from the Calm folder while the Beats tab is shown.
        local.searchText.setText("A SONG");
        TestServer.await(() -> adapter.getItemCount() == 1);
        assertEquals("Not a song", name(0));
        // An empty query brings back the shown folder's two songs.
        local.searchText.setText("");
        TestServer.await(() -> adapter.getItemCount() == 2);
        assertEquals("Morning Song", name(0));
    }

    @Test
    public void searchLeavesTheShownListAloneUntilItsResultIsPublished() {
        SongAdapter adapter = (SongAdapter) local.recyclerView.getAdapter();
        // Android runs performFiltering on a worker thread while the list is on screen.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "A SONG"));
        assertEquals(2, adapter.getItemCount());
    }
}
