/*
 * Runs the bridge's export calls against the editor activity. ffmpeg and ffprobe on the test
 * machine make a two-second 160 by 120 test video and a three-second 440 Hz tone in the cache
 * folder, then probe the files that result. Messages to Unity are read back from the log. The main
 * looper is idled, or advanced by set amounts, so posted and delayed work runs at a known moment.
 * setUp empties mediaItems and clears the bridge's interstitial ad before each test.
 */
package com.evvario.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.melveren.beats.activity.ShareActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.slideshow.core.model.CropItem;
import base.media.video.VideoCreator;
import modules.slideshow.base.model.SelectedImage;

/**
 * The export as Unity's scripts drive it through the bridge, with the running editor activity and
 * Debian's ffmpeg doing the work on a short recording made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    UnityPlayerActivity editor;
    File dir;

    @Before
    public void setUp() throws Exception {
        editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        dir = editor.getCacheDir();
        MyApplication.mediaItems.clear();
        AndroidPluginClass.interstitialAd = null;
    }

    static String run(String... cmd) throws Exception {
        // Error output is merged into standard output and read in full before waitFor, so the
        // process cannot stall on a full pipe; if the exit code is not 0, that output becomes the
        // failure message.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    File recording() throws Exception {
        File video = new File(dir, "game_capturing.mp4");
        // testsrc at 10 frames per second for 2 seconds gives 20 frames, encoded as mpeg4.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "2", "-c:v", "mpeg4", video.getPath());
        return video;
    }

    File song() throws Exception {
        File song = new File(dir, "song.mp3");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", song.getPath());
        return song;
    }

    static String probe(File file, String entry) throws Exception {
        // csv=p=0 prints bare values one per line, and joining them with commas gives for example
        // "video,audio" for a file with one stream of each type.
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file.getPath()).replace('\n', ',');
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void saveVideoExportsWithPhotosAndOtherwiseShowsTheSaveDialog() {
        // With a photo present, SaveVideo sends ExportVideo at once. With none, it shows a dialog,
        // and only the dialog's positive button sends it, so the count goes from 1 to 2.
        MyApplication.mediaItems.add(new SelectedImage("/photo.jpg"));
        AndroidPluginClass.SaveVideo(editor);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(unityMessages(), "PreviewTexture.ExportVideo()"));

        MyApplication.mediaItems.clear();
        AndroidPluginClass.SaveVideo(editor);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Collections.frequency(unityMessages(), "PreviewTexture.ExportVideo()"));
    }

    @Test
    public void createVideoJoinsRecordingAndSongThreeSecondsLater() throws Exception {
        File out = new File(MyApplication.appFolderPath, "LoveBeats_1.mp4");
        AndroidPluginClass.createVideo(editor, song().getPath(), recording().getPath(), out.getName(), MyApplication.appFolderPath);
        // The output name is stored in audioFileName at once, but the file appears only later:
        // none exists after 2.9 s of looper time, and 0.1 s later it holds a video and an audio
        // stream.
        assertEquals(out.getName(), AndroidPluginClass.audioFileName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(out.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("video,audio", probe(out, "stream=codec_type"));
    }

    @Test
    public void prepareSongCutsTheSongFromItsStartForItsLength() throws Exception {
        File out = new File(dir, "LoveBeats_2.mp4");
        // The two strings are passed as the bridge receives them; the result must hold both
        // streams and last 1.5 s, within 0.15 s.
        AndroidPluginClass.prepareSongForCreateVideo(editor, song().getPath(), recording().getPath(), out.getPath(), "1", "1.5");
        assertEquals("video,audio", probe(out, "stream=codec_type"));
        assertEquals(1.5, Double.parseDouble(probe(out, "format=duration")), 0.15);
    }

    @Test
    public void failedFfmpegRunLeavesNoFile() {
        File out = new File(dir, "LoveBeats_3.mp4");
        // With missing inputs the ffmpeg run fails, createVideo returns false and no output file
        // is left.
        assertFalse(VideoCreator.createVideo(editor, "/missing.mp3", "/missing.mp4", out.getName(), dir.getPath()));
        assertFalse(out.exists());
    }

    @Test
    public void withAudioMovesTheVideoIntoTheAppFolderAndGalleryIsScanned() throws Exception {
        File made = recording();
        // The named file is moved from dir into the app folder and success is reported with
        // addAudioSuccess(1). A missing file sends no message and leaves audioFileName at the last
        // successful name.
        AndroidPluginClass.WithAudiocreateVideo(editor, dir.getPath(), made.getName());
        File moved = new File(MyApplication.appFolder, made.getName());
        assertTrue(moved.exists() && !made.exists());
        assertTrue(unityMessages().contains("addAudio.addAudioSuccess(1)"));

        ShadowLog.clear();
        AndroidPluginClass.WithAudiocreateVideo(editor, dir.getPath(), "missing.mp4");
        assertTrue(unityMessages().isEmpty());
        assertEquals(made.getName(), AndroidPluginClass.audioFileName);

        AndroidPluginClass.RefressGellary(editor, "ignored");
        AndroidPluginClass.RefressGellaryAftrtMove(editor, "/sdcard/x.mp4");
        // Between the two refresh calls, the recorded scans include the moved video and the path
        // passed to the second call.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(moved.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/x.mp4"));
    }

    @Test
    public void loadVideoCleansUpAndOpensShareWithTheNewestVideo() throws Exception {
        // LoadVideo must delete the .CropTempImg folder and the captured file, empty both shared
        // lists and start ShareActivity.
        File crop = new File(MyApplication.appFolderPath, ".CropTempImg/1.jpg");
        crop.getParentFile().mkdirs();
        assertTrue(crop.createNewFile());
        File captured = new File(MyApplication.appFolder, "game_capturing_1.mp4");
        assertTrue(captured.createNewFile());
        MyApplication.mediaItems.add(new SelectedImage("/photo.jpg"));
        MyApplication.cropItems.add(new CropItem());

        AndroidPluginClass.LoadIntAdsForSaveVideo(editor);
        AndroidPluginClass.LoadVideo(editor);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(crop.getParentFile().exists());
        assertFalse(captured.exists());
        assertTrue(MyApplication.mediaItems.isEmpty() && MyApplication.cropItems.isEmpty());
        Intent share = shadowOf(editor).getNextStartedActivity();
        // Other activities may start before the share screen, so the loop skips their intents.
        while (!ShareActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(editor).getNextStartedActivity();
        }
        // The share screen receives a bundle marking it as opened from the preview, with video
        // index 0.
        Bundle info = share.getBundleExtra("video_info");
        assertTrue(info.getBoolean("is_from_preview"));
        assertEquals(0, info.getInt("video_index"));
    }
}
