package base.media.video;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ffmpeg.FfmpegBinary;
import app.util.AppLogger;

/**
 * Joins the video that Unity recorded with the song into the saved video, by running ffmpeg.
 */
public class VideoCreator {

    /**
     * The recorded video and the whole song go into filePath/output; the video is kept as it is.
     */
    public static boolean createVideo(Context context, String audioInput, String videoInput, String output, String filePath) {
        return mux(context, audioInput, videoInput, new File(filePath, output), null, null);
    }

    /**
     * Like createVideo, with the part of the song that starts at start and lasts length
     * (seconds), into the output path.
     */
    public static boolean createSongVideo(Context context, String audioInput, String videoInput, String output, String start, String length) {
        return mux(context, audioInput, videoInput, new File(output), start, length);
    }

    public static boolean mux(Context context, String audioInput, String videoInput, File out, String start, String length) {
        List<String> cmd = new ArrayList<>(Arrays.asList(FfmpegBinary.getBinaryPath(context), "-y", "-i", videoInput));
        if (start != null && !start.isEmpty()) {
            cmd.addAll(Arrays.asList("-ss", start));
        }
        if (length != null && !length.isEmpty()) {
            cmd.addAll(Arrays.asList("-t", length));
        }
        cmd.addAll(Arrays.asList("-i", audioInput, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy",
                "-c:a", "aac", "-shortest", "-metadata", "creation_time=now", out.getAbsolutePath()));
        out.getParentFile().mkdirs();
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(new File(context.getCacheDir(), "ffmpeg.log")).start();
            if (process.waitFor() == 0) {
                AppLogger.info("VideoCreator", "created " + out);
                return true;
            }
            AppLogger.error("VideoCreator", "ffmpeg exit " + process.exitValue() + " for " + out);
        } catch (IOException | InterruptedException e) {
            AppLogger.error("VideoCreator", "ffmpeg failed: " + e);
        }
        out.delete();
        return false;
    }
}
