package app.ffmpeg;

import android.content.Context;

/**
 * Where the ffmpeg binary the app runs is. A setting: Debian's ffmpeg on these machines.
 */
public class FfmpegBinary {

    public static String binaryPath = "/usr/bin/ffmpeg";

    public static String getBinaryPath(Context context) {
        return binaryPath;
    }
}
