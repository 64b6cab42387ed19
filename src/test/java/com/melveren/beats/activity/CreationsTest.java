/*
 * Tests the My Creations list (CreationActivity), its player (MyCreationPlayer) and the share
 * screen (ShareActivity) under Robolectric. The video helper writes files under
 * AppUtils.creationDir and records MediaStore rows for them through MediaRows. It also registers a
 * duration with the shadow MediaMetadataRetriever. The activities are then built, and the tests
 * check list contents, row text, dialogs and the intents each tap starts. Shared steps are grouped
 * into helpers: withInfo builds the "video_info" bundle intent, shared unwraps a chooser, and row
 * lays out the RecyclerView so view holders exist.
 */
package com.melveren.beats.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.model.VideoItem;
import app.util.AppUtils;

/**
 * My Creations, its player and the share screen, over MediaStore rows as Android's scanner writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    @Before
    public void setUp() throws Exception {
        MediaRows.install();
        // FileProvider keeps its roots per authority; each test has another storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed and get(null) reads it without
        // an instance. Clearing it forces the next FileProvider lookup to read its roots again.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The path is taken relative to creationDir. getCanonicalFile resolves "..", so
     * "../LoveBeats_outside.mp4" ends up in the parent folder. With onDisk false, only the
     * MediaStore row is written and no file, which is how a deleted video is modelled.
     */
    static File video(String path, long dateTaken, boolean onDisk) throws Exception {
        File file = new File(AppUtils.creationDir, path).getCanonicalFile();
        if (onDisk) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // 1536 bytes is 1.5 × 1024, which the share screen shows as "1.5 KB".
            out.write(new byte[1536]);
            out.close();
        }
        // The row gets a 65000 ms duration and the given dateTaken. The tests set dateTaken to
        // order videos: a higher value means a newer video.
        MediaRows.scan(file, 65000, dateTaken);
        // The duration is keyed by the file's Uri, so a MediaMetadataRetriever opened on that file
        // reports 65000. ShadowMediaMetadataRetriever.reset() in a later test removes it again.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        return file;
    }

    /**
     * The "video_info" bundle carries the same two keys that CreationActivity puts on the player
     * intent, as the first test asserts.
     */
    static Intent withInfo(Class<?> screen, boolean fromPreview, int index) {
        Bundle info = new Bundle();
        info.putBoolean("is_from_preview", fromPreview);
        info.putInt("video_index", index);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("video_info", info);
    }

    /**
     * The share actions wrap their SEND intent in a chooser. This helper asserts the chooser
     * action and returns the inner EXTRA_INTENT.
     */
    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out, so
     * findViewHolderForAdapterPosition would return null without these two calls. An id of 0
     * returns the whole row view instead of a child.
     */
    static View row(CreationActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    @Test
    public void myCreationsListsTheAppsVideosNewestFirstAndPlaysAndSharesThem() throws Exception {
        // Only two of these seven videos are expected in the list. The game capture and "Other"
        // fail the name check, and the community video sits in a subfolder. The "gone" video has
        // no file, and the "outside" one resolves outside creationDir.
        File older = video("LoveBeats_older.mp4", 1000, true);
        File newer = video("LoveBeats_newer.mp4", 3000, true);
        video("game_capturing_1.mp4", 4000, true);
        video("Other.mp4", 5000, true);
        video("VideoCommunityDir/LoveBeats_community.mp4", 6000, true);
        video("LoveBeats_gone.mp4", 7000, false);
        video("../LoveBeats_outside.mp4", 8000, true);

        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (VideoItem item : creations.videos) {
            titles.add(item.title);
        }
        // Newest first by dateTaken: 3000 before 1000.
        assertEquals(Arrays.asList("LoveBeats_newer", "LoveBeats_older"), titles);
        assertEquals("LoveBeats_newer", ((TextView) row(creations, 0, R.id.tvTitle)).getText().toString());
        // 65000 ms is 65 s, which is 1 min 5 s, so the row shows "01:05".
        assertEquals("01:05", ((TextView) row(creations, 0, R.id.tvDuration)).getText().toString());

        // Row 1 holds the older video because of the newest-first order. Its share intent carries
        // a content Uri whose authority is the app package, not a file Uri.
        row(creations, 1, R.id.ivShare).performClick();
        Intent send = shared(shadowOf(creations).getNextStartedActivity());
        assertEquals("LoveBeats_older", send.getStringExtra(Intent.EXTRA_TITLE));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(creations.getPackageName(), stream.getAuthority());

        // Tapping the row itself opens the player with index 0 and is_from_preview false, and the
        // list finishes.
        row(creations, 0, 0).performClick();
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertTrue(creations.isFinishing());
        assertFalse(play.getBundleExtra("video_info").getBoolean("is_from_preview"));
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));

        MyCreationPlayer player = Robolectric.buildActivity(MyCreationPlayer.class, play).setup().get();
        // Index 0 resolves to the newer file, the same order as the list.
        assertEquals(newer.getPath(), shadowOf(player.videoView).getVideoPath());
        player.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(0, share.getBundleExtra("video_info").getInt("video_index"));
        player = Robolectric.buildActivity(MyCreationPlayer.class, play).setup().get();
        player.findViewById(R.id.ivBack).performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // None of the taps above deletes a file.
        assertTrue(older.exists());
    }

    @Test
    public void deletingRowsEmptiesTheListThenCreateNowAndBackOpenHome() throws Exception {
        File older = video("LoveBeats_older.mp4", 1000, true);
        File newer = video("LoveBeats_newer.mp4", 3000, true);
        // AsyncTask work now runs inline on the calling thread, so by the time idle() has run,
        // each delete is done and its result delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();

        // Deleting row 0 removes the newer file. The adapter drops from 2 items to 1, and the
        // older video moves up to position 0.
        row(creations, 0, R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, creations.videoAdapter.getItemCount());
        assertEquals("LoveBeats_older", ((TextView) row(creations, 0, R.id.tvTitle)).getText().toString());
        row(creations, 0, R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        // Once the last video is deleted, the empty-state layout shows and the list is hidden.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.rl_novideo).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.rvAlubmPhotos).getVisibility());

        creations.findViewById(R.id.iv_create_now).performClick();
        Intent home = shadowOf(creations).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        creations.findViewById(R.id.ivback).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
        assertTrue(creations.isFinishing());
    }

    @Test
    public void findVideoIndexSkipsHiddenVideosAndTakesTheLastMatchAndHiddenOnesAreRemoved() {
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // Traced with "b" hidden: the visible entries are a, a (original index 3) and c, at
        // visible positions 0, 1 and 2. The last "a" is therefore at 1 and "c" at 2, and "b" has
        // no visible match, so the result is -1. Removing the two hidden entries leaves 5 − 2 = 3.
        String[] titles = {"a", "b", "b", "a", "c"};
        for (int i = 0; i < titles.length; i++) {
            VideoItem item = new VideoItem();
            item.title = titles[i];
            item.hidden = titles[i].equals("b");
            creations.videos.add(item);
        }
        assertEquals(1, creations.findVideoIndex("a"));
        assertEquals(2, creations.findVideoIndex("c"));
        assertEquals(-1, creations.findVideoIndex("b"));
        creations.removeHiddenVideos();
        assertEquals(3, creations.videos.size());
    }

    @Test
    public void shareScreenShowsTheNewestVideoAndSharesItToAnAppOrAnyApp() throws Exception {
        video("LoveBeats_older.mp4", 1000, true);
        File newer = video("LoveBeats_newer.mp4", 3000, true);
        // This file has the highest dateTaken but lies in another folder, so index 0 still means
        // the newer LoveBeats video.
        video("Whatsapp Status Saver/status.mp4", 9000, true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, withInfo(ShareActivity.class, true, 0)).setup().get();
        assertEquals("LoveBeats_newer.mp4", ((TextView) share.findViewById(R.id.videoName)).getText().toString());
        // The label is the duration followed by the size in parentheses. After reset() removes the
        // duration, only "(1.5 KB)" is left.
        assertEquals("01:05(1.5 KB)", ((TextView) share.findViewById(R.id.videoSize)).getText().toString());
        assertEquals(0, ((FrameLayout) share.findViewById(R.id.ad_view_container)).getChildCount());
        ShadowMediaMetadataRetriever.reset(); // a video without duration metadata
        share = Robolectric.buildActivity(ShareActivity.class, withInfo(ShareActivity.class, true, 0)).setup().get();
        assertEquals("(1.5 KB)", ((TextView) share.findViewById(R.id.videoSize)).getText().toString());

        // While package "com.whatsapp" is not installed, the tap only shows a toast. Once it is
        // installed, a chooser wraps a SEND intent aimed at that package, with a content Uri and a
        // read grant.
        share.findViewById(R.id.ivVideoShareWhatsApp).performClick();
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.ivVideoShareWhatsApp).performClick();
        Intent send = shared(shadowOf(share).getNextStartedActivity());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(share.getPackageName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The "more" action targets no package and passes a file Uri built from the newer video
        // instead of a content Uri.
        share.findViewById(R.id.ivVideoShareMore).performClick();
        send = shared(shadowOf(share).getNextStartedActivity());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the top panel opens the player with is_from_preview true.
        share.findViewById(R.id.llTopPanel).performClick();
        Intent play = shadowOf(share).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBundleExtra("video_info").getBoolean("is_from_preview"));
    }

    @Test
    public void shareScreenRatingMoreAppsAndBackToMyCreations() throws Exception {
        File newer = video("LoveBeats_newer.mp4", 3000, true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, withInfo(ShareActivity.class, true, 0)).setup().get();
        RatingBar rating = share.findViewById(R.id.rateBar);
        // A rating of 3 opens the feedback dialog, and Submit closes it. A rating of 5 instead
        // opens the store page for the app's own package.
        rating.setRating(3);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertFalse(feedback.isShowing());
        rating.setRating(5);
        assertEquals("market://details?id=" + share.getPackageName(), shadowOf(share).getNextStartedActivity().getDataString());

        share.findViewById(R.id.btnmoreapp).performClick();
        assertEquals(MoreAppActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // Back from the share screen opens My Creations with the newest video's path in "path" and
        // finishes the share screen.
        share.findViewById(R.id.img_back).performClick();
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(newer.getPath(), back.getStringExtra("path"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareScreenWithoutVideosOffersOnlyGoBack() {
        // With no video written, the screen shows an AlertDialog whose positive button finishes
        // it. The same happens when the intent has no "video_info" at all.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, withInfo(ShareActivity.class, true, 0)).setup().get();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());

        share = Robolectric.buildActivity(ShareActivity.class).setup().get(); // without video_info
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
    }

    @Test
    public void durationAndSizeFormats() {
        assertEquals("01:05", ShareActivity.formatDuration(65000));
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, so the hours field appears only here. The 65000
        // ms case stays at mm:ss.
        assertEquals("01:02:05", ShareActivity.formatDuration(3725000));
        // 1572864 is 1.5 × 1048576 bytes. A size of zero is written as a bare "0" with no unit.
        assertEquals("1.5 MB", ShareActivity.formatFileSize(1572864));
        assertEquals("0", ShareActivity.formatFileSize(0));
    }
}
