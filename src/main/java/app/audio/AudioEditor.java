/*
 * create runs ffmpeg once over the whole file to a null output, reading the sample rate and
 * progress from its log, and returns an editor holding the path and that rate. writeFile runs
 * ffmpeg again to cut a range, turning frame numbers into seconds with the stored rate, so it
 * relies on create having set a nonzero sampleRate. Each run merges ffmpeg's error stream into its
 * output, reads it to the end, checks the exit code and destroys the process in a finally block.
 */
package app.audio;

import com.melveren.beats.application.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ffmpeg.FfmpegBinary;
import app.ffmpeg.ProcessUtil;

/**
 * A decoded song that writes a range of its frames to a new mp3. Decoding and writing run the
 * app's ffmpeg; a frame is samplesPerFrame samples.
 */
public class AudioEditor {

    /**
     * Returning false cancels the decode, and create then throws IOException("Cancelled").
     */
    public interface ProgressListener {
        boolean reportProgress(double fraction);
    }

    /**
     * Captures the number just before " Hz" on ffmpeg's stream line, so "Audio: mp3, 44100 Hz"
     * gives 44100.
     */
    public static final Pattern SAMPLE_RATE = Pattern.compile("Audio: .*?(\\d+) Hz");
    /**
     * Matches both the "Duration:" header and the "time=" progress lines, as hours, minutes and
     * fractional seconds.
     */
    public static final Pattern TIME = Pattern.compile("(?:Duration: |time=)(\\d+):(\\d+):(\\d+\\.\\d+)");
    public String path;
    public int sampleRate;
    public int samplesPerFrame = 1024;

    /** Decodes the whole file once, reporting the fraction done; throws if it holds no audio. */
    public static AudioEditor create(String path, ProgressListener listener) throws IOException {
        AudioEditor editor = new AudioEditor();
        editor.path = path;
        Process process = null;
        try {
            // "-f null -" decodes without writing anything, and "-vn" ignores any picture stream
            // such as cover art.
            process = new ProcessBuilder(FfmpegBinary.getBinaryPath(MyApplication.getInstance()), "-hide_banner", "-i", path, "-vn", "-f", "null", "-")
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            double duration = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher rate = SAMPLE_RATE.matcher(line);
                // Only the first rate is kept, since the null output's own stream line also
                // matches later on.
                if (editor.sampleRate == 0 && rate.find()) {
                    editor.sampleRate = Integer.parseInt(rate.group(1));
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    // For "00:01:02.50" this gives 0 * 3600 + 1 * 60 + 2.50 = 62.5 seconds.
                    double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3));
                    // The first time found is the header's total length; each later "time=" value
                    // becomes a fraction of it, capped at 1.
                    if (duration == 0) {
                        duration = seconds;
                    } else if (!listener.reportProgress(Math.min(1, seconds / duration))) {
                        throw new IOException("Cancelled");
                    }
                }
            }
            // A zero exit code is not enough: a file with no audio stream never sets sampleRate,
            // and is refused here too.
            if (process.waitFor() != 0 || editor.sampleRate == 0) {
                throw new IOException("Cannot decode " + path);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            // Also stops ffmpeg when a cancel or read error leaves the loop early.
            ProcessUtil.destroyProcess(process);
        }
        return editor;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Writes numFrames frames from startFrame on, as mp3, to out. */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        // For startFrame 431 at 44100 Hz: 431 * 1024 / 44100 = 10.0078, written as "10.008".
        // Locale.US keeps the decimal point a dot, which ffmpeg needs; some locales would write a
        // comma.
        String start = String.format(Locale.US, "%.3f", (double) startFrame * samplesPerFrame / sampleRate);
        String length = String.format(Locale.US, "%.3f", (double) numFrames * samplesPerFrame / sampleRate);
        Process process = null;
        try {
            // "-y" overwrites an existing out file; "-ss" and "-t" after the input cut by output
            // time; "-ab 320000" sets a 320 kb/s bit rate.
            process = new ProcessBuilder(FfmpegBinary.getBinaryPath(MyApplication.getInstance()), "-y", "-i", path, "-ss", start, "-t", length, "-vn", "-f", "mp3", "-ab", "320000", out.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // ffmpeg's log, read so that it never blocks on a full pipe.
            }
            if (process.waitFor() != 0) {
                // A partial output is removed so a failed cut leaves no file behind.
                out.delete();
                throw new IOException("Cannot write " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            ProcessUtil.destroyProcess(process);
        }
    }
}
